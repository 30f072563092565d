/*
 * Holds the discovery package's message keys and texts as a ListResourceBundle, with every literal
 * stored masked and restored while the class initializes. Each public String constant, and each
 * key and value in the STRINGS table, goes through the same two-step chain. First, xorChars turns
 * the literal into a char array and applies an extra XOR when it holds one char. Then xorString
 * XORs each char with a repeating five-value key and interns the result. All decoding happens
 * once, during static initialization, in the textual order of the fields. Afterwards getContents
 * only hands the prepared table to ListResourceBundle, which performs the key lookup.
 */
package com.zaldavia.discovery.message;

import java.util.ListResourceBundle;

/**
 * Resource (String) Bundle containing locale-specific objects. The keys and messages are stored
 * masked and decoded when the class is loaded.
 * 
 * @see java.util.ListResourceBundle
 * @see java.util.ResourceBundle
 */
public class AtiStringBundle extends ListResourceBundle {

    /**
     * Constants like this are public static final but are not compile-time constants, because
     * their value comes from a method call. Callers therefore read the decoded value at run time
     * instead of having it inlined into their own class files. The first access to any of them
     * initializes the whole class, which includes decoding the full STRINGS table.
     */
    public static final String SUBNETS_IN_CONFIG = xorString(xorChars(""));

    public static final String SEED_ROUTER = xorString(xorChars(""));

    public static final String DISCOVERY_COMPLETE = xorString(xorChars(""));

    public static final String DONE_EXTENSIONS = xorString(xorChars(""));

    public static final String DONE_BASIC_DISCOVERY = xorString(xorChars(""));

    public static final String ATM_COMPLETE = xorString(xorChars(""));

    public static final String L2_COMPLETE = xorString(xorChars(""));

    public static final String L3_COMPLETE = xorString(xorChars(""));

    public static final String PING_SUBNET = xorString(xorChars(""));

    public static final String SUBNET_COMPLETE = xorString(xorChars(""));

    public static final String ATM_DONE_GATHERING = xorString(xorChars(""));

    public static final String REPEATER_FINISHED = xorString(xorChars(""));

    public static final String SWITCH_FINISHED = xorString(xorChars(""));

    public static final String L2_DONE_GATHERING = xorString(xorChars(""));

    public static final String REPEATER_PROGRESS = xorString(xorChars(""));

    public static final String SWITCH_PROGRESS = xorString(xorChars(""));

    public static final String L3_BEGIN_ROUTING = xorString(xorChars(""));

    public static final String COPYRIGHT = xorString(xorChars(""));

    public static final String L2_NO_DEVICES = xorString(xorChars(""));

    public static final String NO_MORE_SUBNETS = xorString(xorChars(""));

    public static final String PING_PROGRESS = xorString(xorChars(""));

    public static final String ATM_BEGIN = xorString(xorChars(""));

    public static final String L3_BEGIN = xorString(xorChars(""));

    public static final String L2_BEGIN = xorString(xorChars(""));

    public static final String READ_RECORDER = xorString(xorChars(""));

    public static final String DISCOVERY_PAUSE = xorString(xorChars(""));

    public static final String DISCOVERY_RESUME = xorString(xorChars(""));

    public static final String DISCOVERY_STOP = xorString(xorChars(""));

    public static final String DISCOVERY_STOPNOW = xorString(xorChars(""));

    public static final String SEED_ROUTER_NOT_ROUTER = xorString(xorChars(""));

    public static final String SUBNET_STARTING = xorString(xorChars(""));

    public static final String SUBNET_NOT_EXIST = xorString(xorChars(""));

    public static final String HOST_FINISHED = xorString(xorChars(""));

    public static final String SUBNET_EXCLUDED = xorString(xorChars(""));

    public static final String REMOVE_HOST = xorString(xorChars(""));

    public static final String COPYRIGHT_AD = xorString(xorChars(""));

    public static final String VMWARE_BEGIN = xorString(xorChars(""));

    public static final String VMWARE_COMPLETE = xorString(xorChars(""));

    public static final String CONN_BEGIN = xorString(xorChars(""));

    public static final String CONN_COMPLETE = xorString(xorChars(""));

    public static final String CONN_NO_DEVICES = xorString(xorChars(""));

    public static final String CONN_DONE_GATHERING = xorString(xorChars(""));

    /**
     * Values such as this one are independent of the STRINGS rows: each is decoded from its own
     * literal, so changing a key in STRINGS does not change any constant. If callers look messages
     * up with these constants, the two must be kept in step by hand.
     */
    public static final String ERR_DISCARD = xorString(xorChars(""));

    public static final String ERR_NO_CREDENTIALS = xorString(xorChars(""));

    public static final String ERR_BAD_OID = xorString(xorChars(""));

    public static final String ERR_NO_MIB = xorString(xorChars(""));

    public static final String ERR_NO_ROUTER = xorString(xorChars(""));

    public static final String ERR_MIBDUMP = xorString(xorChars(""));

    public static final String ERR_DUPENT = xorString(xorChars(""));

    public static final String ERR_NO_ROUTER2 = xorString(xorChars(""));

    public static final String ERR_NONPRINT = xorString(xorChars(""));

    public static final String ERR_SPINNING = xorString(xorChars(""));

    public static final String ERR_BADSNMP = xorString(xorChars(""));

    public static final String ERR_TIMEOUT_PROCEED = xorString(xorChars(""));

    public static final String ERR_JUMPBACK = xorString(xorChars(""));

    public static final String ERR_ENT_MIB = xorString(xorChars(""));

    public static final String ERR_ADDR_ZERO = xorString(xorChars(""));

    public static final String ERR_ADDR_SAME = xorString(xorChars(""));

    public static final String ERR_ADDR_CONVERT = xorString(xorChars(""));

    public static final String ERR_ADDR_FORMAT = xorString(xorChars(""));

    public static final String ERR_ADDR_RANGE = xorString(xorChars(""));

    public static final String ERR_ADDR_STAR = xorString(xorChars(""));

    public static final String ERR_ADDR_SUBNETS = xorString(xorChars(""));

    public static final String ERR_SEED_CONVERT = xorString(xorChars(""));

    public static final String ERR_ADDR_WILD = xorString(xorChars(""));

    public static final String ERR_DNS = xorString(xorChars(""));

    public static final String ERR_EX_NOCLASS = xorString(xorChars(""));

    public static final String ERR_EX_CLASSNOTLOAD = xorString(xorChars(""));

    public static final String ERR_EX_CLASSNOTINST = xorString(xorChars(""));

    public static final String ERR_DISCOVERY_HUNG = xorString(xorChars(""));

    public static final String ERR_DISCOVERYEX_HUNG = xorString(xorChars(""));

    public static final String ERR_DUP_OID = xorString(xorChars(""));

    public static final String ERR_NO_COMMSTRPARM = xorString(xorChars(""));

    public static final String ERR_COMMSTRREAD = xorString(xorChars(""));

    public static final String ERR_COMMSTRWRITE = xorString(xorChars(""));

    public static final String ERR_HOST_OPEN = xorString(xorChars(""));

    public static final String ERR_HOST_READ = xorString(xorChars(""));

    public static final String ERR_PING_SEND = xorString(xorChars(""));

    public static final String ERR_ARP_WAIT = xorString(xorChars(""));

    public static final String ERR_ARP_PARSE = xorString(xorChars(""));

    public static final String ERR_ICMP_INIT = xorString(xorChars(""));

    public static final String ERR_HOST_EMPTY = xorString(xorChars(""));

    public static final String ERR_BAD_V3CRED = xorString(xorChars(""));

    public static final String ERR_NO_COMMSTR = xorString(xorChars(""));

    public static final String ERR_NO_VENDORPARM = xorString(xorChars(""));

    public static final String ERR_PRC_NOCLASS = xorString(xorChars(""));

    public static final String ERR_PRC_CLASSNOTLOAD = xorString(xorChars(""));

    public static final String ERR_PRC_CLASSNOTINST = xorString(xorChars(""));

    public static final String ERR_ARP_RUN = xorString(xorChars(""));

    public static final String ERR_VENDOR_NOCLASS = xorString(xorChars(""));

    public static final String ERR_VENDOR_CLASSNOTLOAD = xorString(xorChars(""));

    public static final String ERR_VENDOR_CLASSNOTINST = xorString(xorChars(""));

    public static final String ERR_NO_VENDORROOT = xorString(xorChars(""));

    public static final String ERR_DEL_TEMP = xorString(xorChars(""));

    public static final String ERR_SNMP_POLL = xorString(xorChars(""));

    public static final String ERR_BAD_ID = xorString(xorChars(""));

    public static final String ERR_RT_TBL = xorString(xorChars(""));

    public static final String ERR_INVALID_MASK = xorString(xorChars(""));

    public static final String ERR_NO_ICMP = xorString(xorChars(""));

    public static final String ERR_COMSTR_INT = xorString(xorChars(""));

    public static final String ERR_CRED_BAD_FORMAT = xorString(xorChars(""));

    public static final String ERR_CRED_BAD_VERSION = xorString(xorChars(""));

    public static final String ERR_MN_IP = xorString(xorChars(""));

    public static final String ERR_PORT_NOCLASS = xorString(xorChars(""));

    public static final String ERR_PORT_CLASSNOTLOAD = xorString(xorChars(""));

    public static final String ERR_PORT_CLASSNOTINST = xorString(xorChars(""));

    public static final String ERR_ENUM_NOTEXIST = xorString(xorChars(""));

    public static final String ERR_ENUM_NOOPEN = xorString(xorChars(""));

    public static final String ERR_ENUM_READ = xorString(xorChars(""));

    public static final String ERR_ENUM_READLINE = xorString(xorChars(""));

    public static final String ERR_NO_VENDORSPEC = xorString(xorChars(""));

    public static final String ERR_VENDORSPEC_NOOPEN = xorString(xorChars(""));

    public static final String ERR_SEND_SHIPMENT = xorString(xorChars(""));

    public static final String ERR_DISC_COMP = xorString(xorChars(""));

    public static final String ERR_BASDISC_COMP = xorString(xorChars(""));

    public static final String ERR_DUMP_OPEN = xorString(xorChars(""));

    public static final String ERR_DUMP_LOOP = xorString(xorChars(""));

    public static final String ERR_COMMSTR_PARSE = xorString(xorChars(""));

    public static final String ERR_PING_TIMEOUT = xorString(xorChars(""));

    /**
     * Fields declared before STRINGS are initialized first, but nothing in the table reads them,
     * and xorString keeps no state between calls. Each decoded value therefore depends only on its
     * own literal, so reordering fields in this class changes no result.
     */
    public static final String ERR_NO_FQDN = xorString(xorChars(""));

    /**
     * Each row is a two-element pair, key first and value second, which is the shape
     * ListResourceBundle expects from getContents. Every key must be a non-null String and every
     * value non-null, or ListResourceBundle throws NullPointerException when it loads its
     * contents. Keys should also be distinct, because rows with the same key map to a single
     * entry.
     */
    public static final Object[][] STRINGS = {
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))},
            {xorString(xorChars("")), xorString(xorChars(""))}};

    // Second decoding step: XORs each char with a five-value repeating key.
    private static String xorString(char[] chars) {
        // keyStart fixes which key slot the first char uses. At 0, index i meets slot i % 5, so
        // every call restarts the key at 109 no matter what earlier calls decoded.
        int keyStart = 0;

        // ctr advances together with i, so it always equals keyStart + i; it exists only to select
        // the key slot.
        int ctr = keyStart;
        // Despite its name, keyLen is the length of the text being decoded, not of the key. The
        // key length is the fixed 5 used in the modulo below.
        int keyLen = chars.length;

        for (int i = 0; i < keyLen; i++, ctr++) {
            // Worked example: for a six-char input, positions 0 to 4 use 109, 40, 35, 16 and 50,
            // and position 5 gives 5 % 5 = 0, so it reuses 109. Since ctr is never negative,
            // mState stays in 0..4 and the default branch serves only slot 4.
            int mState = ctr % 5;
            int mod;
            switch (mState) {
                case 0:
                    mod = 109;
                    break;
                case 1:
                    mod = 40;
                    break;
                case 2:
                    mod = 35;
                    break;
                case 3:
                    mod = 16;
                    break;
                default:
                    mod = 50;
                    break;
            }

            // XOR is its own inverse, so applying the same key value at the same position to a
            // plain char yields the masked char that the literal must hold. New entries have to be
            // prepared that way, including the extra single-char step in xorChars. Every key value
            // is below 128, so only the low seven bits change and the cast back to char loses
            // nothing; for example 'A' (65) ^ 109 = 44.
            chars[i] = (char) (chars[i] ^ mod);
        }
        // The array is modified in place, which leaves the literal untouched only because
        // toCharArray returned a new array. Interning makes equal decoded texts share one String
        // instance, so a constant and a STRINGS key with the same text are the same object.
        return (new String(chars)).intern();
    }

    // First decoding step: single-char strings get an extra XOR.
    private static char[] xorChars(String text) {
        // A null text would throw NullPointerException here. During static initialization that
        // surfaces as ExceptionInInitializerError and leaves the class unusable for the rest of
        // the run, so every literal passed in must be non-null.
        char[] chars = text.toCharArray();
        // Only single-char texts get this extra step; longer texts pass through unchanged, and
        // their first char is masked by the key alone.
        if (chars.length == 1) {
            // Combined with xorString, where slot 0 of the key is 109, a stored char c decodes to
            // c ^ 50 ^ 109, which equals c ^ 95. For example, a stored 48 yields 48 ^ 95 = 111,
            // while the same 48 as the first char of a longer text yields 48 ^ 109 = 93.
            chars[0] = (char) (chars[0] ^ 50);
            return chars;
        }
        return chars;
    }

    /**
     * Returns the contents of this AtiStringBundle in a two-dimensional array of Objects, where
     * each Object[] is a pair containing a key String and a value String.
     * 
     * @return an Object[][] containing the contents of this AtiStringBundle.
     */
    @Override
    public Object[][] getContents() {

        // Returns the shared table itself, not a copy. ListResourceBundle calls this when it first
        // builds its lookup, and by then static initialization has already decoded every row, so
        // no decoding happens per call.
        return STRINGS;

    }
}
