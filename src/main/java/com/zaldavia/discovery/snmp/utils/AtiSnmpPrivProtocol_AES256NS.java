/*
 * Marks the non-standard AES256 variant. It keeps its parent's 32-byte key length, reports
 * isNonStandard as true, and returns itself as its own non-standard version, so lookups stop here.
 */
package com.zaldavia.discovery.snmp.utils;

public class AtiSnmpPrivProtocol_AES256NS extends AtiSnmpPrivProtocol_AES256 {

	@Override
	public String toString() { return displayName; }
	public static final String NAME = decodeString(decodeChars(""));
	private static final String displayName = decodeString(decodeChars(""));

	@Override
	public boolean isNonStandard() { return true; }

	/**
	 * Returning this, not the parent's getAES256NS() result, makes calling getNonStandardVersion
	 * again on the result give the same object.
	 */
	@Override
	public AtiSnmpPrivProtocol getNonStandardVersion() { return this; }

	public static final long serialVersionUID =12;

	/* ************************************************************************
	 * This section contains private methods used to decode strings shipped
	 * with in the class file.
	 */
	private static char[] decodeChars(final String s) {
		final char[] chars = s.toCharArray();

		// Applies only to one-character input; other lengths are left for decodeString.
		if (chars.length == 1) chars[0] ^= 0x18;
		return chars;
	}

	private static String decodeString(final char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= ((i % 5) == 0 ? 0x25 : ((i % 5) == 1 ? 0x6A : ((i % 5) == 2 ? 0x18
					: ((i % 5) == 3 ? 0x11 : 0x18))));
		}

		return new String(chars).intern();
	}

}
