package com.zaldavia.discovery.snmp.utils;

/**
 * Byte and hexadecimal conversions of SNMP values.
 */
public class AtiSnmpUtilities {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /** The bytes of a string of hexadecimal digit pairs. */
    public static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The bytes as hexadecimal digit pairs. */
    public static String toHexString(byte[] bytes) {
        StringBuilder s = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            s.append(HEX_DIGITS[(b >> 4) & 15]).append(HEX_DIGITS[b & 15]);
        }
        return s.toString();
    }
}
