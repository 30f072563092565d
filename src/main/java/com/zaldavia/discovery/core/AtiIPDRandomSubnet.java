/*
 * Subnet variant for addresses treated as random. It reports itself random, treats every address
 * as having a known subnet, has no ARP checking left and never creates a VLSM subnet. Its string
 * constants are built once at class load.
 */
package com.zaldavia.discovery.core;

public class AtiIPDRandomSubnet extends AtiIPDSubnet {
    
    public static final String REPORTING_ADDRESS;
    public static final String HOSTFILE_ADDRESS;
    public static final String PREFERRED_LIST_ADDRESS;
    public static final String EXPANSION_ADDRESS;
    public static final String DEFAULT_MASK;
    private static final String [] randomAddresses;

    static {
        REPORTING_ADDRESS = decodeChars(xorChars(""));
        HOSTFILE_ADDRESS = decodeChars(xorChars(""));
        PREFERRED_LIST_ADDRESS = decodeChars(xorChars(""));
        EXPANSION_ADDRESS = decodeChars(xorChars(""));
        DEFAULT_MASK = decodeChars(xorChars(""));
        randomAddresses = new String [] {
            decodeChars(xorChars("")),
            decodeChars(xorChars("")),
            decodeChars(xorChars("")),
            decodeChars(xorChars("")),
        };
    }
    
    public AtiIPDRandomSubnet(int far, int mask) { super(far, mask); }

    /**
     * Returns the fourth entry of randomAddresses, the one isAddressRandom does not compare
     * against.
     */
    public static String defaultMask() { return randomAddresses[3]; }

    @Override
    public boolean isRandom() { return true; }

    public static boolean isAddressRandom(String address) {
        // address must not be null, since equals is called on it; a match with any of the first
        // three entries counts as random.
        if (address.equals(
                randomAddresses[1]))
            return true;
        else if (address.equals(
                randomAddresses[2]))
            return true;
        else if (address.equals(
                randomAddresses[0]))
            return true;

        return false;
    }

    @Override
    AtiIPDVLSMSubnet findOrCreateSubnet( String s ) { return null; }

    @Override
    public boolean isSubnetKnownForAddress( String s ) { return true; }
    @Override
    public boolean doneCheckingARPs() { return true; }

    private static char [] xorChars( String text ) {
        char [] cs = text.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 66;
        return cs;
    }

    private static String decodeChars( char [] cs ) {
        // Each character is XORed with a key picked by its position modulo 5, and the result is
        // interned.
        for ( int i = 0, n = cs.length; i < n; i++ )
            cs[i] ^= (i % 5) == 0 ? 31 : (i % 5) == 1 ? 39 : (i % 5) == 2 ? 46 : (i % 5) == 3 ? 116 : 66;
        return new String(cs).intern();
    }


}  // end class AtiIPDRandomSubnet
