/*
 * Stands for the no-privacy choice: usesPrivacy returns false, so callers can skip encryption. The
 * name strings come from the private XOR helpers, run at class load.
 */
package com.zaldavia.discovery.snmp.utils;

public class AtiSnmpPrivProtocol_NOPRIV extends AtiSnmpPrivProtocol {

	@Override
	public boolean usesPrivacy() { return false; }
	@Override
	public String toString() { return this.displayName; }
	public static final String NAME = decodeString(stringToChars(""));
	private static final String displayName = decodeString(stringToChars(""));
	public static final long serialVersionUID =12;

	/* ************************************************************************
	 * This section contains private methods used to decode strings shipped
	 * with in the class file.
	 */
	private static char[] stringToChars(final String s) {
		final char[] chars = s.toCharArray();

		// Single-character input alone gets this first XOR.
		if (chars.length == 1) chars[0] ^= 0x23;
		return chars;
	}

	private static String decodeString(final char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			// The index mod 5 picks the key, so the value cycles every five chars.
			chars[i] ^= ((i % 5) == 0 ? 0x1A : ((i % 5) == 1 ? 0x63 : ((i % 5) == 2 ? 0x65
					: ((i % 5) == 3 ? 0x43 : 0x23))));
		}

		return new String(chars).intern();
	}

}
