/*
 * Describes the AES privacy protocol with a 32-byte key that may be non-standard, and gives
 * AtiSnmpPrivProtocol.getAES256NS() as its non-standard form. The name strings are built once at
 * class load by running literals through decodeChars and then decodeString.
 */
package com.zaldavia.discovery.snmp.utils;

public class AtiSnmpPrivProtocol_AES256 extends AtiSnmpPrivProtocol_AES {

	@Override
	public String toString() { return displayName; }
	public static final String NAME = decodeString(decodeChars(""));
	private static final String displayName = decodeString(decodeChars(""));

	@Override
	public int keyLength() { return 32; }

	@Override
	public boolean couldBeNonStandard() { return true; }

	@Override
	public AtiSnmpPrivProtocol getNonStandardVersion() {
		return AtiSnmpPrivProtocol.getAES256NS();
	}

	public static final long serialVersionUID =12;

	/* ************************************************************************
	 * This section contains private methods used to decode strings shipped
	 * with in the class file.
	 */
	private static char[] decodeChars(final String s) {
		final char[] chars = s.toCharArray();

		// Only a one-character input gets this extra XOR; empty and longer inputs pass to
		// decodeString unchanged.
		if (chars.length == 1) chars[0] ^= 0x32;
		return chars;
	}

	private static String decodeString(final char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			// Each char is XORed with one of five key values chosen by index mod 5, so indexes 0,
			// 5 and 10 share the first value.
			chars[i] ^= ((i % 5) == 0 ? 0x37 : ((i % 5) == 1 ? 0x2C : ((i % 5) == 2 ? 0x50
					: ((i % 5) == 3 ? 0x5C : 0x32))));
		}

		return new String(chars).intern();
	}
}
