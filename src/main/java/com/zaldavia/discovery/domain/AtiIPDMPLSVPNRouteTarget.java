/*
 * Route-target type for a VPN that only overrides the class tag.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDMPLSVPNRouteTarget extends AtiIPDMPLSVRFRouteTarget
{
    public static String orderClass = decodeString(encodeChars(""));
    
    @Override
    public String orderClass()
    {
        return orderClass;
    }
	
	/**
	 * XORs the char only when the input has exactly one character.
	 */
	private static char[] encodeChars(String str) {
		char chars[] = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x17);
		}
		return chars;
	}

	/**
	 * Keys repeat every five positions; the interned result is shared by equal strings.
	 */
	private static String decodeString(char chars[]) {

		for (int x = 0, ii = chars.length; x < ii; x++) {
			char ch = chars[x];
			switch (x % 5) {
			case 0:
				ch = (char) (ch ^ 0x4B);
				break;
			case 1:
				ch = (char) (ch ^ 0x40);
				break;
			case 2:
				ch = (char) (ch ^ 0x08);
				break;
			case 3:
				ch = (char) (ch ^ 0x0D);
				break;
			case 4:
			default:
				ch = (char) (ch ^ 0x17);
				break;
			}
			chars[x] = ch;
		}
		return (new String(chars)).intern();
	}

}
