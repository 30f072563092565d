/*
 * Specializes the VRF so its two factory methods yield VPLS interface and route-target objects;
 * build and the member lists are inherited from AtiIPDMPLSVRF.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDMPLSVPLS extends AtiIPDMPLSVRF
{
    public static String orderClass = decodeString(encodeChars(""));
    
    @Override
    public String orderClass()
    {
        return orderClass;
    }
    
    @Override
    public AtiIPDMPLSVRFInterface newInterface()
    {
        // Replaces the base factory, which returns a plain AtiIPDMPLSVRFInterface.
        return new AtiIPDMPLSVPLSInterface();
    }
    
    @Override
    public AtiIPDMPLSVRFRouteTarget newRouteTarget()
    {
        return new AtiIPDMPLSVPLSRouteTarget();
    }
    
	/**
	 * A single-char input is XORed here with the index-4 key before decodeString runs.
	 */
	private static char[] encodeChars(String str) {
		char chars[] = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x07);
		}
		return chars;
	}

	/**
	 * Each char is XORed with the key for its index modulo 5, and the result is interned.
	 */
	private static String decodeString(char chars[]) {

		for (int x = 0, ii = chars.length; x < ii; x++) {
			char ch = chars[x];
			switch (x % 5) {
			case 0:
				ch = (char) (ch ^ 0x16);
				break;
			case 1:
				ch = (char) (ch ^ 0x05);
				break;
			case 2:
				ch = (char) (ch ^ 0x3F);
				break;
			case 3:
				ch = (char) (ch ^ 0x66);
				break;
			case 4:
			default:
				ch = (char) (ch ^ 0x07);
				break;
			}
			chars[x] = ch;
		}
		return (new String(chars)).intern();
	}

}
