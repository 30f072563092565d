/*
 * Sets a fixed OS type on the node, then takes the OS version from the system description text
 * between two markers and logs it when found. Only processHost is overridden, and it returns false
 * on every path.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class DellFirewall_hw extends AtiVendorExtension implements AtiSnmpConsts {

    /**
     * Entry 0 is the log prefix for the version and entry 1 is the OS type.
     */
    private static final String[] strings = { decodeString(toCharArray("")), decodeString(toCharArray(""))
    };

    public DellFirewall_hw() {
    }

    @Override
    public boolean processHost(AtiIPDHost ipdhost) {
        String version = null;
        int i = 0;
        int j = 0;
        int l = 0;
        ipdhost.node.os().setType(strings[1]);
        String sysDescr = ipdhost.node.sysDescr();
        // The version starts two characters past the first marker and ends at the next terminator
        // after that. For example, a marker at 5 gives a start of 7, and a terminator at 12 yields
        // the five characters at positions 7 to 11.
        l = sysDescr.indexOf("");
        if (l >= 0) {
            i = l + 2;
            j = sysDescr.indexOf("", i);
            if (j > 0) {
                version = sysDescr.substring(i, j);
                ipdhost.node.os().setVersion(version, ipdhost);
                AtiIPDDebug.msg(ipdhost, name, strings[0] +
                        version);
            }
        }
        return false;
    }

    /**
     * Copies the text into a char array, XORing a single character with 0x2d.
     */
    private static char[] toCharArray(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = ((char) (ac[0] ^ 0x2d));
        }
        return (ac);
    }

    /**
     * XORs each character with a key chosen by its position modulo 5; for example, position 1 uses
     * 108.
     */
    private static String decodeString(char[] ac) {
        int i = ac.length;

        for (int j = 0; i > j; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 45;
                    break;
            }
            ac[j] = ((char) (ac[j] ^ key));
        }

        return (new String(ac)).intern();
    }

}
