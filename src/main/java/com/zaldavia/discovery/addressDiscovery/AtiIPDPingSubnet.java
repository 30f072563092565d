package com.zaldavia.discovery.addressDiscovery;

import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.Vector;

public class AtiIPDPingSubnet {

    protected String sAddress;
    protected int iAddress;
    protected int maxAddress;
    protected String sMask;
    protected int iMask;
    protected String key;

    // -- stores the ranges as triples: start, end and a third value starting at 0
    protected Vector<Integer> ranges;
    // -- stores specific v4 host addresses
    protected Vector<Integer> addressesV4;
    // -- stores specific v6 host addresses
    protected Vector<String> addressesV6;

    // -- count of the number of addresses to discover in this subnet
    protected int numAddressesToDiscover = 0;
    protected boolean entireSubnet = false;

    // -- marks the subnet done when total work done
    protected boolean doneWork = false;
    private static final String randomAddress = decodeString(toKeyedChars(""));

    public AtiIPDPingSubnet(String key, String s, String sMask) {
        ranges = new Vector<Integer>();
        addressesV4 = new Vector<Integer>();
        addressesV6 = new Vector<String>();
        this.key = key;

        sAddress = s;
        try {
            iAddress = AtiConvert.IPAddrToInt(sAddress);
        } catch (Exception e) {
        }
        this.sMask = sMask;
        try {
            iMask = AtiConvert.IPAddrToInt(this.sMask);
        } catch (Exception e) {
        }

        // -- now find the max address in this subnet
        int complement = ~iMask;
        maxAddress = iAddress + complement;

    }

    public String address() {
        return sAddress;
    }

    public String mask() {
        return sMask;
    }

    public String key() {
        return key;
    }

    /*
     * Find the total number of addresses that go into here.  This includes
     * all ranges as well as single addresses, or the whole mask when the
     * entire subnet is set.
     */
    void countAddresses() {

        int lowRange;
        int highRange;

        // -- get the number of addresses from the mask.
        if (entireSubnet == true) {
            numAddressesToDiscover = ~iMask;
            return;
        }

        for (int i = 0; i < ranges().size(); i += 3) {
            lowRange = ranges().elementAt(i).intValue();
            highRange = ranges().elementAt(i + 1).intValue();
            numAddressesToDiscover += highRange - lowRange + 1;
        }
        numAddressesToDiscover += addressesV4().size();
        numAddressesToDiscover += addressesV6().size();
    }

    /**
     * has addresses listed in ranges or singly
     */
    public boolean hasSpecificAddresses() {
        if (ranges.size() > 0) {
            return true;
        }
        if (addressesV4.size() > 0) {
            return true;
        }
        if (addressesV6.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean addressInSubnet(int theAddress) {
        if (!(theAddress >= iAddress && theAddress <= maxAddress)) {
            return false;
        }
        if (checkEntireSubnet()) {
            return true; // we know we are in the address range.
        }

        // now that we know they are in theory in the subnet, we need to
        // see if they are also in the ranges or specific addresses
        int lowRange, highRange;

        // -- step through each range of addresses
        for (int i = 0; i < ranges.size(); i += 3) {
            lowRange = ranges.elementAt(i).intValue();
            highRange = ranges.elementAt(i + 1).intValue();

            if (theAddress >= lowRange && theAddress <= highRange) {
                return true;
            }
        }

        // see if we have listed them
        Integer testAddress = new Integer(theAddress);
        if (addressesV4.size() > 0 && addressesV4.contains(testAddress)) {
            return true;
        }

        return false;
    }

    /**
     * Set to mark the entire subnet - no need to look
     * at any ranges or specific addresses.
     */
    public void setEntireSubnet() {
        entireSubnet = true;
        // -- drop the ranges and addresses
        ranges = new Vector<Integer>();
        addressesV4 = new Vector<Integer>();
        addressesV6 = new Vector<String>();
    }

    /**
     * return if entire subnet set.
     */
    public boolean checkEntireSubnet() {
        return entireSubnet;
    }

    /**
     * If an entire subnet, don't allow ranges to be set.
     */
    public void addRange(int start, int end) {
        if (checkEntireSubnet()) return;

        ranges.add(new Integer(start));
        ranges.add(new Integer(end));

        // -- third value of the range, starts at 0
        ranges.add(new Integer(0));
    }

    public boolean hasRanges() {
        if (ranges.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns a Vector of triples: the start and end addresses of each
     * of the ranges followed by a third value.
     * Indexes must be incremented by 3s.
     */
    public Vector<Integer> ranges() {
        return ranges;
    }

    /**
     * A specific v4 address to be used.  Ignored if the entire subnet is
     * set or the address is 0.
     */
    public void addAddress(int address) {
        if (checkEntireSubnet()) return;
        if (address == 0) return;
        // -- permit only unique values
        Integer newAddress = new Integer(address);
        if (addressesV4.contains(newAddress)) {
            return;
        }
        addressesV4.add(address);
    }

    /**
     * A specific v6 address to be used.  Ignored if the entire subnet is
     * set or the address is empty.
     */
    public void addAddress(String address) {
        if (checkEntireSubnet()) return;
        if (address == null || address.length() == 0) {
            return;
        }

        // -- permit only unique values
        if (addressesV6.contains(address)) {
            return;
        }

        addressesV6.add(address);
    }

    public boolean hasV4Addresses() {
        if (addressesV4.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean hasV6Addresses() {
        if (addressesV6.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * has any v4 or v6 addresses
     */
    public boolean hasAnyAddresses() {
        if (hasV4Addresses() || hasV6Addresses()) {
            return true;
        }
        return false;
    }

    /**
     * A Vector of the singular addresses as ints.
     */
    public Vector<Integer> addressesV4() {
        return addressesV4;
    }

    /**
     * A Vector of the singular addresses as strings.
     */
    public Vector<String> addressesV6() {
        return addressesV6;
    }

    public boolean isRandom() {
        if (sAddress == null) {
            return false;
        }
        return sAddress.equals(randomAddress);
    }

private static char[] toKeyedChars(String target) {
        char[] chars = target.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (124 ^ chars[0]);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] out = chars;
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            char ch = out[i];
            short b;
            switch (i % 5) {
                case 0: b = 28; break;
                case 1: b = 23; break;
                case 2: b = 25; break;
                case 3: b = 107; break;
                default: b = 124; break;
            }
            out[i] = (char)(ch ^ b);
        }
        return new String(out).intern();
    }

}
