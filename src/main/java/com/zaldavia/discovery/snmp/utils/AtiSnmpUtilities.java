/*
 * Converts between byte arrays and hexadecimal text; toHexString leaves the formatting to
 * AtiConvert.
 */
package com.zaldavia.discovery.snmp.utils;

import com.zaldavia.discovery.utils.utils.AtiConvert;

/**
 * Byte and hexadecimal conversions of SNMP values.
 */
public class AtiSnmpUtilities {
    /** The bytes of a string of hexadecimal digit pairs. */
    public static byte[] toBytes(String hex) {
        // Two digits per byte: "0a1f" gives {10, 31}; an odd final digit is dropped, and a pair
        // that is not hexadecimal throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The bytes as hexadecimal digit pairs. */
    public static String toHexString(byte[] bytes) {
        return AtiConvert.byteToHexString(bytes);
    }
}
