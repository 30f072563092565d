/*
 * Gives another managed-object type its class tag, built when the class loads.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDMPLSLabelSpaceInterface extends AtiIPDManagedObject
{
    public static String orderClass = decodeString(encodeChars(""));
    
    @Override
    public String orderClass()
    {
	return orderClass;
    }
    
	/**
	 * Copies the string to a char array and XORs the char only when the length is exactly one.
	 */
	private static char[] encodeChars(String str) {
		char chars[] = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x53);
		}
		return chars;
	}

	/**
	 * Key repeats every five positions, so indexes 0 and 5 get the same XOR; the result is
	 * interned.
	 */
	private static String decodeString(char chars[]) {

		for (int x = 0, ii = chars.length; x < ii; x++) {
			char ch = chars[x];
			switch (x % 5) {
			case 0:
				ch = (char) (ch ^ 0x7E);
				break;
			case 1:
				ch = (char) (ch ^ 0x5F);
				break;
			case 2:
				ch = (char) (ch ^ 0x6A);
				break;
			case 3:
				ch = (char) (ch ^ 0x39);
				break;
			case 4:
			default:
				ch = (char) (ch ^ 0x53);
				break;
			}
			chars[x] = ch;
		}
		return (new String(chars)).intern();
	}

}
