/*
 * Represents the DES privacy protocol. isDES reports true and keyLength reports 24. The display
 * and name strings are produced once at class load by the private XOR helpers below.
 */
package com.zaldavia.discovery.snmp.utils;

/**
 * Privacy protocol for DES.<br>
 *
 * @see AtiSnmpPrivProtocol
 */

public class AtiSnmpPrivProtocol_DES extends AtiSnmpPrivProtocol {

	@Override
	public boolean isDES() { return true; }
	@Override
	public String toString() { return this.displayName; }
	public static final String NAME = decodeString(stringToChars(""));
	private static final String displayName = decodeString(stringToChars(""));

	/**
	 * Callers that size key material from keyLength get 24 bytes here, not the 32 of the AES256
	 * subclass.
	 */
	@Override
	public int keyLength() { return 24; }

	public static final long serialVersionUID =12;

	/* ************************************************************************
	 * This section contains private methods used to decode strings shipped
	 * with in the class file.
	 */
	private static char[] stringToChars(final String s) {
		final char[] chars = s.toCharArray();

		// The extra XOR runs only for single-character input.
		if (chars.length == 1) chars[0] ^= 0x19;
		return chars;
	}

	private static String decodeString(final char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			// The key value comes from index mod 5, so index 7 uses the third value.
			chars[i] ^= ((i % 5) == 0 ? 0x58 : ((i % 5) == 1 ? 0x69 : ((i % 5) == 2 ? 0x57
					: ((i % 5) == 3 ? 0x16 : 0x19))));
		}

		return new String(chars).intern();
	}
}
