/*
 * Timer that openSession arms to bound a NETCONF connect attempt. It adds only a type name, built
 * once at class load, to the inherited timer behaviour.
 */
package com.zaldavia.discovery.netconf;

import com.zaldavia.discovery.core.AtiIPDSynchronousProbeTimer;

/**
 * This class implements the timer method for AtiNetConfProbe.
 * 
 */
public class AtiNetConfProbeTimer extends AtiIPDSynchronousProbeTimer {
	private static final String typeName = decodeChars(xorChars(""));
    public String type() { return typeName; }
	private static char[] xorChars(String source) {
        char[] current = source.toCharArray();
        int xorkey = 103;
        if (current.length == 1) {
        	current[0] ^= xorkey;
        }
        return current;
    }
    /**
     * Each character is XORed in place with the key entry at index mod 5. A one-character input
     * has already been XORed with 103 by xorChars.
     */
    private static String decodeChars(char[] source) {
        char[] result = source;
        for (int i = 0, len = source.length; i < len; i++) {
            result[i] ^= new char[] { 0x48, 0x54, 0x5b, 0x77, 0x67 } [ i % 5 ];
        }
        return (new String(result)).intern();
    }
}
