/*
 * Represents the SNMP authentication choice that uses none: usesAuthentication returns false, and
 * toString gives a display name that the static initializer derives, together with NAME, through
 * prepare and decode.
 */
package com.zaldavia.discovery.snmp.utils;

public class AtiSnmpAuthProtocol_NOAUTH extends AtiSnmpAuthProtocol
{
    public static final long serialVersionUID = 12L;
    public static final String NAME;
    private static final String displayName;
    
    @Override
    public boolean usesAuthentication() {
        return false;
    }
    
    @Override
    public String toString() {
        return AtiSnmpAuthProtocol_NOAUTH.displayName;
    }

    // strings shorter than two characters get an extra XOR on their first character
    private static char[] prepare(final String str)
    {
    	// toCharArray returns a new array each call, so decode's in-place rewrite touches no
    	// shared data.
    	final char[] chars = str.toCharArray();
    	if (chars.length == 1)
        	chars[0] = (char)((int)(chars[0] ^ 75));
		return chars;
    }
    
    // XOR with a repeating five-value key
    private static String decode(final char[] cArray)
    {
		final int length = cArray.length;
		for (int i = 0; i < length; ++i) {
			switch (i % 5) {
				case 0: { cArray[i] ^= 108; break; }
				case 1: { cArray[i] ^= 50; break; }
				case 2: { cArray[i] ^= 87; break; }
				case 3: { cArray[i] ^= 6; break; }
				default: { cArray[i] ^= 75;break; }
				}
			}
		// Interning makes equal results share one String instance.
		String to_return = new String(cArray).intern();
		return to_return;
    }
    
	static {
		displayName = decode(prepare(""));
        NAME = decode(prepare(""));
	}

}
