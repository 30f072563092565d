/*
 * Records which NETCONF versions a connected device supports on the probe's credential and reports
 * that credential to the host as verified. It uses state inherited from AtiNetConfProbe:
 * isConnected from the connect step, device from openSession, and the credential given before
 * connecting. Any failure is only logged.
 */
package com.zaldavia.discovery.netconf;

import com.zaldavia.discovery.message.AtiIPDDebug;

public class AtiNetConfPreferredCredentialProbe extends AtiNetConfProbe {
	private static final String prefix = decodeChars(xorChars(""));

	public AtiNetConfPreferredCredentialProbe (ThreadGroup tg, String name, boolean legacyMode) {
		super(tg, name, legacyMode);
	}

	/**
	 * Does nothing unless connected. Version 1.1 wins when present, and otherwise 1.0 is set only
	 * for a device that lacks 1.1.
	 */
	public void doWork() {
		try {
			if (isConnected) {
				if (device.isVersion11()) {
					credential.setVersion1_1();
					// version 1.0 is only checked as well when the flag is set
					if (verbose && device.isVersion10()) {
						credential.setVersion1_0();
					}
				} else if (device.isVersion10()) {
					credential.setVersion1_0();
				}
				// This runs even when neither version matched, so the verified credential may
				// carry no version mark.
				host.netconfCredentialVerified(credential);
			}
		} catch (Exception e) {
			// Every exception ends the work with a debug line made of the prefix and the exception
			// text. Nothing is rethrown.
			AtiIPDDebug.msg(host, processor.name(), prefix + e);
		}
	}
	/**
	 * Only a one-character input is changed, by XOR with 6. Longer or empty input is returned
	 * unchanged.
	 */
	private static char[] xorChars(String source) {
        char[] current = source.toCharArray();
        int xorkey = 6;
        if (current.length == 1) {
        	current[0] ^= xorkey;
        }
        return current;
    }
	/**
	 * XORs each character in place with a five-entry key picked by index mod 5, then returns the
	 * interned string.
	 */
	private static String decodeChars(char[] source) {
        char[] result = source;
        for (int i = 0, len = source.length; i < len; i++) {
            result[i] ^= new char[] { 0x1b, 0x28, 0x7f, 0x61, 0x06 } [ i % 5 ];
        }
        return (new String(result)).intern();
    }
}
