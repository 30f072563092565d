/*
 * Specializes the VRF so its factory methods yield VPN interface and route-target objects; build
 * and member lists come from AtiIPDMPLSVRF.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDMPLSVPN extends AtiIPDMPLSVRF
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
	// Overrides the base factory, which would return the generic VRF interface.
	return new AtiIPDMPLSVPNInterface();
    }
    
    @Override
    public AtiIPDMPLSVRFRouteTarget newRouteTarget()
    {
	// Overrides the base factory, which would return the generic route target.
	return new AtiIPDMPLSVPNRouteTarget();
    }
    
	/**
	 * Only a one-character array gets its char XORed here.
	 */
	private static char[] encodeChars(String str) {
		char chars[] = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x4F);
		}
		return chars;
	}

	/**
	 * XOR keys are chosen by index modulo 5; the result is interned.
	 */
	private static String decodeString(char chars[]) {

		for (int x = 0, ii = chars.length; x < ii; x++) {
			char ch = chars[x];
			switch (x % 5) {
			case 0:
				ch = (char) (ch ^ 0x6D);
				break;
			case 1:
				ch = (char) (ch ^ 0x2F);
				break;
			case 2:
				ch = (char) (ch ^ 0x61);
				break;
			case 3:
				ch = (char) (ch ^ 0x10);
				break;
			case 4:
			default:
				ch = (char) (ch ^ 0x4F);
				break;
			}
			chars[x] = ch;
		}
		return (new String(chars)).intern();
	}

}
