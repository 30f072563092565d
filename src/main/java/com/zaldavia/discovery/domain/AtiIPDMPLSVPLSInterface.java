/*
 * Interface member of a VPLS. Unlike the base no-op, setFlagInInterface calls the inherited
 * applyL2vpnFlag, which calls setL2VPN on the given parent interface. A null parent therefore
 * throws there.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDMPLSVPLSInterface extends AtiIPDMPLSVRFInterface
{
    public static String orderClass = decodeString(encodeChars(""));
    
    @Override
    public String orderClass()
    {
        return orderClass;
    }
    
    /** @see AtiIPDMPLSVRFInterface#setFlagInInterface(AtiIPDInterface) */
    @Override
    public void setFlagInInterface(AtiIPDInterface parent)
    {
        //Sets flag in AtiIPDInterface
        applyL2vpnFlag(parent);
    }
    
	/**
	 * Leaves arrays of any length other than one unchanged.
	 */
	private static char[] encodeChars(String str) {
		char chars[] = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x4A);
		}
		return chars;
	}

	/**
	 * XOR keys cycle every five chars; the interned result lets equal strings share one instance.
	 */
	private static String decodeString(char chars[]) {

		for (int x = 0, ii = chars.length; x < ii; x++) {
			char ch = chars[x];
			switch (x % 5) {
			case 0:
				ch = (char) (ch ^ 0x5B);
				break;
			case 1:
				ch = (char) (ch ^ 0x49);
				break;
			case 2:
				ch = (char) (ch ^ 0x18);
				break;
			case 3:
				ch = (char) (ch ^ 0x21);
				break;
			case 4:
			default:
				ch = (char) (ch ^ 0x4A);
				break;
			}
			chars[x] = ch;
		}
		return (new String(chars)).intern();
	}

    
}
