/*
 * Reads the OS type and version from the host's stored sysDescr, upper-cased, when it starts with
 * one of two known prefixes. The version is the third whitespace-separated token; for the second
 * prefix, the fourth token is also stored as an OS property. Nothing is queried over SNMP, and
 * processHost always returns false.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.StringTokenizer;

public class UCD_hw extends AtiVendorExtension implements AtiFactoryNames {

    public UCD_hw() {
        super();
    }

    @Override
    public boolean processHost(AtiIPDHost host) {

        String sysDescr = host.node.sysDescr();
        // Upper-casing makes the prefix tests below ignore the case of the device's text.
        sysDescr = sysDescr.toUpperCase();

        // This block and the next are independent if statements, so a string that matches both
        // prefixes is processed twice, with the second block's values winning.
        if (sysDescr.startsWith(labels[3])) {
            host.node.os().setType(labels[6]);
            StringTokenizer tokens = new StringTokenizer(sysDescr);
            tokens.nextToken();
            tokens.nextToken();
            String version = tokens.nextToken();
            host.node.os().setVersion(version);
            AtiIPDDebug.msg(host, name, labels[7] + version);
        }
        // Requires at least four tokens, or nextToken throws NoSuchElementException. For example,
        // "A B 5.4 X" gives version "5.4" and remainder "X".
        if (sysDescr.startsWith(labels[1])) {
            host.node.os().setType(labels[5]);
            StringTokenizer tokens = new StringTokenizer(sysDescr);
            tokens.nextToken();
            tokens.nextToken();
            String version = tokens.nextToken();
            host.node.os().setVersion(version);
            String remainder = tokens.nextToken();
            host.node.os().setProperty(labels[2], remainder);
            AtiIPDDebug.msg(host, name, labels[4] + version + labels[0] + remainder);
        }

        return false;
    }
    /**
     * Built at class load and indexed by position in processHost.
     */
    private static final String[] labels = {
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray(""))
    };

    /**
     * Only a one-character string is changed, by XOR with 2, before the per-position pass.
     */
    private static char[] toCharArray(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        // The constant for each character cycles through five values by position modulo 5, and the
        // array is changed in place.
        for (int i = 0; length > i; i++) {
            switch (i % 5) {
                case 0:
                    result[i] ^= 53;
                    break;
                case 1:
                    result[i] ^= 117;
                    break;
                case 2:
                    result[i] ^= 124;
                    break;
                case 3:
                    result[i] ^= 54;
                    break;
                default:
                    result[i] ^= 2;
            }
        }
        return new String(result).intern();
    }
}
