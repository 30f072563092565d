/*
 * Supplies the SHA-1 variant of the SNMP authentication protocol. isSHA1 reports true,
 * createDigest hands out a new Bouncy Castle SHA1Digest on each call, and toString returns a
 * display name that the static initializer derives, along with NAME, through prepare and decode.
 */
package com.zaldavia.discovery.snmp.utils;

import org.bouncycastle.crypto.digests.GeneralDigest;
import org.bouncycastle.crypto.digests.SHA1Digest;

public class AtiSnmpAuthProtocol_SHA1 extends AtiSnmpAuthProtocol
{
    public static final long serialVersionUID = 12L;
    public static final String NAME;
    private static final String displayName;
    
    @Override
    public String toString() {
        return AtiSnmpAuthProtocol_SHA1.displayName;
    }
    
    @Override
    public boolean isSHA1() {
        return true;
    }
    
    /**
     * A new digest per call means no hashing state carries over from one caller to the next.
     */
    @Override
    GeneralDigest createDigest() {
        return new SHA1Digest();
    }
    
	// strings shorter than two characters get an extra XOR on their first character
	private static char[] prepare(final String str)
    {
    	// toCharArray returns a new array each call, so decode's in-place rewrite touches no
    	// shared data.
    	final char[] chars = str.toCharArray();
    	if (chars.length == 1)
        	chars[0] = (char)((int)(chars[0] ^ 114));
		return chars;
    }
    
    // XOR with a repeating five-value key
    private static String decode(final char[] cArray)
    {
		final int length = cArray.length;
		for (int i = 0; i < length; ++i) {
			switch (i % 5) {
				case 0: { cArray[i] ^= 66; break; }
				case 1: { cArray[i] ^= 90; break; }
				case 2: { cArray[i] ^= 10; break; }
				case 3: { cArray[i] ^= 52; break; }
				default: { cArray[i] ^= 114; break; }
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
