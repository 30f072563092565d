/*
 * Holds a discovered system's address and a back-link to its VMware host; acceptHost sets both
 * sides of the link.
 */
package com.zaldavia.discovery.vmware;

public class AtiVMWareSystem {
	AtiVMWareHost host;
	String address;
	/**
	 * Computed once when the class loads, through the two XOR helpers below.
	 */
	static String systemLabel =
					AtiVMWareSystem.xorDecode(
									AtiVMWareSystem.toCharsForXor(""));
	
	AtiVMWareSystem(String addr) {
		this.address = addr;
	}
	
	private static char[] toCharsForXor(String string) {
		char[] arrc = string.toCharArray();
		if (arrc.length == 1) {
			arrc[0] = (char) (arrc[0] ^ 2);
		}
		return arrc;
	}
	
	private static String xorDecode(char[] arrc) {
		char arrc2[] = arrc;
		int bl = arrc2.length;
		int n = 0;
		// Each character is XORed with a key chosen by its index modulo 5. For example, index 3
		// uses key 23.
		for (bl = bl; bl > n; ++n) {
			char[] c = arrc2;
			n = n;
			char c2 = c[n];
			int xor = 0;
			switch (n % 5) {
				case 0: {
					xor = 111;
					break;
				}
				case 1: {
					xor = 55;
					break;
				}
				case 2: {
					xor = 40;
					break;
				}
				case 3: {
					xor = 23;
					break;
				}
				default:
					xor = 2;
			}
			c[n] = (char) (c2 ^ xor);
		}
		return new String(arrc2).intern();
	}
	
}
