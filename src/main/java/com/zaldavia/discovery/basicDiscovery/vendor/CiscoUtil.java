/*
 * Shared helpers that fill in a node's OS type, OS version and chassis type from its SNMP object
 * identifier and system description. A static initializer loads three lookup tables from
 * enumeration files while holding the discovery state's file lock. setChassisType reads the
 * product table, and the OS helper relies on the version parser below.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class CiscoUtil {

    static Hashtable iosTypes;

    public static Hashtable chassisTypes;

    /**
     * setChassisType looks this table up with an Integer key taken from the node's object
     * identifier.
     */
    public static Hashtable chassisProducts;

    private static final String strings[];

    static {
        String as[] = new String[13];
        as[0] = xorDecode(stringToChars(""));
        as[1] = xorDecode(stringToChars(""));
        as[2] = xorDecode(stringToChars(""));
        as[3] = xorDecode(stringToChars(""));
        as[4] = xorDecode(stringToChars(""));
        as[5] = xorDecode(stringToChars(""));
        as[6] = xorDecode(stringToChars(""));
        as[7] = xorDecode(stringToChars(""));
        as[8] = xorDecode(stringToChars(""));
        as[9] = xorDecode(stringToChars(""));
        as[10] = xorDecode(stringToChars(""));
        as[11] = xorDecode(stringToChars(""));
        as[12] = xorDecode(stringToChars(""));
        strings = as;
    }

    // The enumeration files are loaded once, under the shared file lock.
    static {
        synchronized (AtiDiscoveryState.getState().fileLock) {
            // The three tables are created together, so a non-null chassisTypes means all of them
            // exist and the loading is skipped.
            if (chassisTypes == null) {
                AtiIPDDebug.msg(xorDecode(stringToChars("")), xorDecode(stringToChars("")));
                chassisTypes = new Hashtable<>();
                AtiVendorExtension.parseNumericEnumFile(xorDecode(stringToChars("")),
                        chassisTypes, xorDecode(stringToChars("")));
                chassisProducts = new Hashtable<>();
                AtiVendorExtension.parseOIDEnumFile(xorDecode(stringToChars("")), chassisProducts,
                        xorDecode(stringToChars("")));
                iosTypes = new Hashtable<>();
                AtiVendorExtension.parseNumericEnumFile(xorDecode(stringToChars("")), iosTypes,
                        xorDecode(stringToChars("")));
            }
        }
    }

    public static void setIOSVersionForHost(AtiIPDHost ipdhost, String s) {

        // Object identifiers with this prefix get the first OS type, which is replaced by the
        // second when branchFlag is nonzero; all others get the second type directly. The version
        // is parsed from sysDescr regardless of which type was chosen.
        if (ipdhost.node.objectId().startsWith(strings[3])) {
            ipdhost.node.os().setType(strings[1]);
            if (DiscoveryProtocolConnection.branchFlag != 0) {
                ipdhost.node.os().setType(strings[2]);
            }
        } else {
            ipdhost.node.os().setType(strings[2]);
        }

        String version = IOSVersion(ipdhost.node.sysDescr());
        if (version != null) {
            ipdhost.node.os().setVersion(version);
            AtiIPDDebug.msg(ipdhost, s, strings[0] +
                    version);
        }
    }

    public static void setChassisType(AtiIPDHost ipdhost, String s) {
        String objectId = ipdhost.node.objectId();
        if (!objectId.startsWith(strings[10])) {
            AtiIPDDebug.msg(ipdhost, s, strings[11] +
                    objectId);
            return;
        }
        // With the given delimiters, the first two tokens are skipped and the third is parsed as
        // the product number. Fewer tokens throw NoSuchElementException, and non-numeric text
        // throws NumberFormatException.
        StringTokenizer stringtokenizer = new StringTokenizer(objectId, "");
        stringtokenizer.nextToken();
        stringtokenizer.nextToken();
        Integer integer = Integer.valueOf(stringtokenizer.nextToken());
        String chassisType = (String) chassisProducts.get(integer);
        // An unknown product number is logged. With branchFlag zero the method stops here;
        // otherwise it goes on and passes the null lookup result to setType.
        if (chassisType == null) {
            AtiIPDDebug.msg(ipdhost, s, strings[12] +
                    integer);
            if (DiscoveryProtocolConnection.branchFlag == 0) {
                return;
            }
        }
        ipdhost.node.setType(chassisType);
        AtiIPDDebug.msg(ipdhost, s, strings[9] +
                chassisType);
    }

    /**
     * Finds a marker, starts eight characters after it, ends at the first terminator found, and
     * trims at two separators. Returns null for null input, for a marker that is absent or at
     * position 0, and for an end that is not past the start.
     */
    public static String IOSVersion(String s) {
        String version = null;
        if (s == null) {
            return (null);
        }
        int i = s.indexOf(strings[6]);
        if (i <= 0) {
            return (null);
        }
        int j = i + 8;
        if (j <= 8) {
            return (null);
        }
        // Each terminator is tried only when the one before was not found after the start.
        int k = s.indexOf("", j);
        if (k <= 0) {
            k = s.indexOf(strings[7], j);
        }
        // The length cap is skipped only when the third terminator was used and branchFlag is
        // zero.
        boolean checkLength = true;
        if (k <= 0) {
            k = s.indexOf(strings[8], j);
            if (DiscoveryProtocolConnection.branchFlag == 0) {
                checkLength = false;
            }
        }
        // An overly long version is cut at the next space.
        if (checkLength && k > 0 && k > j && k - j > 20) {
            // For example, a marker at 10 gives a start of 18; a terminator at 45 spans 27
            // characters, which is over 20, so the end moves to the first space after 18. If there
            // is no such space, indexOf returns -1 and the method returns null.
            k = s.indexOf(" ", j);
        }
        if (k <= 0 || k <= j) {
            return (null);
        }
        version = s.substring(j, k);
        // Cuts at the first occurrence of each separator; a separator at position 0 is ignored,
        // because only indexes above 0 cause a cut.
        int l = 0;
        int i1 = version.indexOf(strings[5], l);
        if (i1 > 0) {
            version = version.substring(l, i1);
        }
        int j1 = version.indexOf(strings[4], l);
        if (j1 > 0) {
            version = version.substring(l, j1);
        }
        return (version);
    }

    /**
     * Copies the text into a char array, XORing a single character with 0x2e.
     */
    private static char[] stringToChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = ((char) (ac[0] ^ 0x2e));
        }
        return (ac);
    }

    /**
     * XORs each character with a key chosen by its position modulo 5; for example, position 3 uses
     * 83.
     */
    private static String xorDecode(char[] ac) {
        int i = ac.length;

        for (int j = 0; i > j; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 46;
                    break;
            }
            ac[j] = ((char) (ac[j] ^ key));
        }

        return (new String(ac)).intern();
    }
}
