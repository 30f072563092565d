package com.zaldavia.discovery.domain;

public class AtiIPDMPLSVRFInterface extends AtiIPDManagedObject
{
    public static String orderClass = decodeString(encodeChars(""));
    
    @Override
    public String orderClass()
    {
        return orderClass;
    }
    
    /**
     * Sets a flag in the given AtiIPDInterface; does nothing here.
     * This method is overriden by {@link AtiIPDMPLSVPLSInterface}.
     * 
     * @param parent
     *         <code>AtiIPDInterface</code> to flag.
     * @see AtiIPDMPLSVPLSInterface#setFlagInInterface(AtiIPDInterface)
     */
    public void setFlagInInterface(AtiIPDInterface parent)
    {
    }
    
    /**
     * Sets the L2VPN flag in the given AtiIPDInterface.
     */
    void applyL2vpnFlag(AtiIPDInterface parent)
    {
        parent.setL2VPN();
    }
    
	private static char[] encodeChars(String str) {
		char chars[] = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x3A);
		}
		return chars;
	}

	private static String decodeString(char chars[]) {

		for (int x = 0, ii = chars.length; x < ii; x++) {
			char ch = chars[x];
			switch (x % 5) {
			case 0:
				ch = (char) (ch ^ 0x58);
				break;
			case 1:
				ch = (char) (ch ^ 0x6D);
				break;
			case 2:
				ch = (char) (ch ^ 0x71);
				break;
			case 3:
				ch = (char) (ch ^ 0x56);
				break;
			case 4:
			default:
				ch = (char) (ch ^ 0x3A);
				break;
			}
			chars[x] = ch;
		}
		return (new String(chars)).intern();
	}

}
