/*
 * Generic route-target type that overrides only the class tag; the VPN and VPLS route targets
 * extend it.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDMPLSVRFRouteTarget extends AtiIPDManagedObject
{
    public static String orderClass = decodeString(encodeChars(""));
    
    @Override
    public String orderClass()
    {
        return orderClass;
    }
    
	/**
	 * Changes only a one-character array, XORing its single char.
	 */
	private static char[] encodeChars(String str) {
		char chars[] = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x64);
		}
		return chars;
	}

	/**
	 * Uses five XOR keys in turn by index, then returns the interned string.
	 */
	private static String decodeString(char chars[]) {

		for (int x = 0, ii = chars.length; x < ii; x++) {
			char ch = chars[x];
			switch (x % 5) {
			case 0:
				ch = (char) (ch ^ 0x7D);
				break;
			case 1:
				ch = (char) (ch ^ 0x5C);
				break;
			case 2:
				ch = (char) (ch ^ 0x1F);
				break;
			case 3:
				ch = (char) (ch ^ 0x51);
				break;
			case 4:
			default:
				ch = (char) (ch ^ 0x64);
				break;
			}
			chars[x] = ch;
		}
		return (new String(chars)).intern();
	}

    
}
