/*
 * Adds router hardware discovery as a vendor extension with two table states. Before the walk,
 * processHost builds the set of interface indexes of interest for the host and clears the
 * containing-node flag. In state zero, addVars requests one variable and processRow maps the
 * returned chassis type number to a name, which it stores as the node type. In state one,
 * processRow hands each row to handleContainingNode. That method records the row's address as the
 * containing node when the description contains the profile filter text and the row's ifIndex is
 * selected. finishedHost logs an error if no row matched.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.snmp.utils.AtiSnmpUtilities;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Enumeration;
import java.util.Vector;

public class CiscoRouterModule_hw extends AtiVendorExtension {
    protected static final String chassisType;

    /**
     * Decoded once in the static block, like the strings table.
     */
    private static final String chassisKey, moduleKey, vendorName;

    /**
     * State numbers index checkForTable and are matched against currentState in processRow and
     * addVars, so their values must stay 0 and 1.
     */
    private static final int stateZero = 0;
    private static final int stateOne = 1;

    /**
     * Read from the profile with a default; it is matched against the lowercased description, so
     * only its lowercase letters can match.
     */
    private String filterText;

    /**
     * Rebuilt for every host in processHost, holding Integer interface indexes that
     * handleContainingNode requires a row's ifIndex to be in.
     */
    private Vector selectedIndexes;
    /**
     * Cleared in processHost before each walk and set only when handleContainingNode accepts an
     * address; finishedHost reads it.
     */
    private boolean containingNodeFound;

    private static final String[] strings;

    // Static Block

    static {
        String[] stringArray = new String[18];

        vendorName      = xorDecode(stringToChars(""));
        chassisKey      = xorDecode(stringToChars(""));
        moduleKey       = xorDecode(stringToChars(""));
        chassisType     = xorDecode(stringToChars(""));
        stringArray[0]  = xorDecode(stringToChars(""));
        stringArray[1]  = xorDecode(stringToChars(""));
        stringArray[2]  = xorDecode(stringToChars(""));
        stringArray[3]  = xorDecode(stringToChars(""));
        stringArray[4]  = xorDecode(stringToChars(""));
        stringArray[5]  = xorDecode(stringToChars(""));
        stringArray[6]  = xorDecode(stringToChars(""));
        stringArray[7]  = xorDecode(stringToChars(""));
        stringArray[8]  = xorDecode(stringToChars(""));
        stringArray[9]  = xorDecode(stringToChars(""));
        stringArray[10] = xorDecode(stringToChars(""));
        stringArray[11] = xorDecode(stringToChars(""));
        stringArray[12] = xorDecode(stringToChars(""));
        stringArray[13] = xorDecode(stringToChars(""));
        stringArray[14] = xorDecode(stringToChars(""));
        stringArray[15] = xorDecode(stringToChars(""));
        stringArray[16] = xorDecode(stringToChars(""));
        stringArray[17] = xorDecode(stringToChars(""));
        strings = stringArray;
    }

    public CiscoRouterModule_hw() {
    }

    @Override
    public void initialize() {
        super.initialize();

        // Two states are declared, and both are marked true in checkForTable.
        numStates = 2;
        checkForTable = new boolean[numStates];

        checkForTable[stateZero] = true;
        checkForTable[stateOne] = true;

        filterText = profile().getProperty(strings[7], strings[6]);
    }

    @Override
    public void finishedHost(AtiIPDHost theHost) {
        if (!containingNodeFound) {
            AtiIPDError.msg(theHost, name, strings[14]);
        }

        super.finishedHost(theHost);
    }

    @Override
    public boolean processHost(AtiIPDHost theHost) {
        theHost.node.resetInvalidLanInterfaces();

        selectedIndexes = new Vector();

        // For one specific objectId the set is seeded with indexes 1, 2, 4 and 5, and every IP
        // interface index not already present is appended. For example, IP indexes 2 and 3 give 1,
        // 2, 4, 5, 3.
        if (theHost.node.objectId().equals(strings[9])) {
            selectedIndexes.addElement(new Integer(1));
            selectedIndexes.addElement(new Integer(2));
            selectedIndexes.addElement(new Integer(4));
            selectedIndexes.addElement(new Integer(5));

            int inc = 0;

            while (inc < theHost.node.ipInterfaceIndexes().size()) {
                int intIndex = ((Integer) theHost.node.ipInterfaceIndexes().elementAt(inc)).intValue();

                if (!selectedIndexes.contains(new Integer(intIndex))) {
                    selectedIndexes.addElement(new Integer(intIndex));
                }

                inc++;
            }

            CiscoUtil.setIOSVersionForHost(theHost, name);
            containingNodeFound = false;
            return super.processHost(theHost);
        }

        // For any other objectId, an interface is selected only if its lowercased name contains a
        // fixed fragment; unnamed interfaces are skipped.
        Enumeration interfaces = theHost.node.interfaces();
        while (interfaces.hasMoreElements()) {
            AtiIPDInterface interfaze = (AtiIPDInterface) interfaces.nextElement();

            if (interfaze.name() != null
                    && interfaze.name().toLowerCase().indexOf(strings[8]) != -1) {
                selectedIndexes.addElement(new Integer(interfaze.index()));
            }
        }

        CiscoUtil.setIOSVersionForHost(theHost, name);
        containingNodeFound = false;
        return super.processHost(theHost);
    }

    @Override
    public boolean processRow(AtiPdu thePdu, AtiIPDHost theHost) {
        // Returns false after using a row, meaning the chassis row in state zero or an accepted
        // address in state one, and true when a row is skipped or the state is unknown.
        switch (currentState) {
        case stateZero:
            AtiAsnInteger asni = (AtiAsnInteger) thePdu.getValue(strings[12]);
            Integer chasType = new Integer(asni.value());
            // A chassis number missing from CiscoUtil.chassisTypes falls back to a fixed label, so
            // setType always receives a non-null name.
            String chasTypeString = (String) CiscoUtil.chassisTypes
                    .get(chasType);

            if (chasTypeString == null) {
                chasTypeString = strings[11];
            }

            AtiIPDDebug.msg(theHost, name, strings[10] + chasType + strings[13] + chasTypeString);
            theHost.node.setType(chasTypeString);

            return false;

        case stateOne:
            return handleContainingNode(thePdu, theHost);

        default:
            break;
        }

        return true;
    }

    @Override
    public void addVars(AtiPdu thePdu, AtiIPDHost theHost) {
        switch (currentState) {
        case stateZero:
            thePdu.addVar(strings[16]);
            break;

        case stateOne:
            thePdu.addVar(strings[15]);
            thePdu.addVar(strings[17]);
            break;

        default:
        }
    }

    private boolean handleContainingNode(AtiPdu thePdu, AtiIPDHost theHost) {
        // Description

        String description = ((AtiAsnOctets) thePdu.getValue(strings[3])).toString()
                .toLowerCase();
        // The ifIndex is the first OID component after the prefix and its dot; for example,
        // prefix.12.3 yields 12. With no further dot, indexOf returns -1 and substring throws.
        String oidString = thePdu.getOid(strings[4])
                .toString().substring(strings[2].length() + 1);
        String ifIndex = oidString.substring(0, oidString.indexOf('.'));

        if (description.indexOf(filterText) == -1) {
            return true;
        }

        // new Integer parses the text, and a non-numeric ifIndex throws NumberFormatException
        // here.
        if (!selectedIndexes.contains(new Integer(ifIndex))) {
            return true;
        }

        // Address

        String ipAddress = "";

        byte[] addrBytes = ((AtiAsnOctets) thePdu.getValue(strings[0])).getValue();

        // A four-byte value is used directly as an IPv4 address.
        if (addrBytes.length == 4) {
            ipAddress = AtiConvert.bytesToIPAddr(addrBytes);
        } else if (addrBytes.length == 10) {
            addrBytes = AtiSnmpUtilities.toBytes(
                    new String(addrBytes).substring(2));
            ipAddress = AtiConvert.bytesToIPAddr(addrBytes);
        } else {
            // Any other length is reported as hex and the row is skipped without setting the flag.
            AtiIPDError.msg(theHost, name, strings[1] + AtiSnmpUtilities.toHexString(addrBytes));
            return true;
        }

        containingNodeFound = true;

        AtiIPDDebug.msg(theHost, name, strings[5] + ipAddress);

        theHost.node.setContainingNode(ipAddress);

        return false;
    }

    private static char[] stringToChars(String s) {
        // A one-character input gets an extra XOR with 0x24 before the positional XOR in
        // xorDecode.
        char[] ca = s.toCharArray(); if (ca.length == 1) ca[0] ^= 0x24;
        return ca;
    }

    /**
     * The array is changed in place with a key that cycles every five positions; for example,
     * index 6 gives 6 % 5 = 1 and is XORed with 0x1A. The result is interned.
     */
    private static String xorDecode(char[] ctext) {
        char[] ctextCopy = ctext;
        char[] ctextLocalCopy = ctextCopy;
        for (int i = 0, length = ctextCopy.length; i < length; i++) {
            ctextLocalCopy[i] ^= switch (i % 5) {   case 4: yield 0x24; case 3: yield 0x14; case 2: yield 0x37; case 1: yield 0x1A; default: yield 0x7A; };
        }
        String decodedString = new String(ctextLocalCopy);

        return decodedString.intern();
    }
}
