/*
 * Builds VLAN records from an SNMP table walked in state 0, finding each VLAN's member ports by
 * following interface stacking. addVars requests two variables, and processRow sends each row to
 * addVlanWithPorts. processError logs SNMP error status 2 in that state and returns false rather
 * than passing the error to the base handler. addVlanWithPorts reads the name, SNMP index and VLAN
 * index from the row and adds the VLAN. It then climbs from the VLAN's interface to its over
 * indexes and maps each one to its bottom interface and port, using a set of visited bottom
 * indexes so a port is added only once per VLAN.
 */
package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class ThreeCom_vlan extends AtiVLANVendorExtension {
    private static final String vendorLabel;
    private static final String vendorTag;
    private static final String vendorKey;
    private static final int defaultIndex = 0;
    /**
     * Built once by the static block; entries 1 to 9 are read by addVars and addVlanWithPorts, and
     * entry 0 by processError.
     */
    private static final String[] textTable;

    static {
        String[] strings = new String[10];
        vendorLabel = decodeString(toCharArray(""));
        vendorKey = decodeString(toCharArray(""));
        vendorTag = decodeString(toCharArray(""));
        strings[0] = decodeString(toCharArray(""));
        strings[1] = decodeString(toCharArray(""));
        strings[2] = decodeString(toCharArray(""));
        strings[3] = decodeString(toCharArray(""));
        strings[4] = decodeString(toCharArray(""));
        strings[5] = decodeString(toCharArray(""));
        strings[6] = decodeString(toCharArray(""));
        strings[7] = decodeString(toCharArray(""));
        strings[8] = decodeString(toCharArray(""));
        strings[9] = decodeString(toCharArray(""));
        textTable = strings;
    }

    public ThreeCom_vlan() {
    }

    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        switch (currentState) {
            case 0:
                pdu.addVar(textTable[1]);
                pdu.addVar(textTable[2]);
                break;
        }
    }

    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        switch (currentState) {
            case 0:
                return addVlanWithPorts(pdu, host);
        }
        return true;
    }

    private boolean addVlanWithPorts(AtiPdu pdu, AtiIPDHost host) {
        boolean moved = controlFlag;
        // The row's octet value at textTable[4] gives the VLAN name.
        String vlanName = ((AtiAsnOctets) pdu.getValue(textTable[4])).toString();

        String oid = pdu.getOid(textTable[3]).toString();
        // The SNMP index is the OID text after the textTable[8] prefix and one more character; a
        // 15-character prefix in 18 characters of OID text leaves the last 2 characters.
        String snmpIndex = oid.substring(textTable[8].length() + 1);
        // The VLAN index comes from the integer value, so it can differ from the SNMP index.
        int vlanIndex = ((AtiAsnInteger) pdu.getValue(textTable[6])).value();

        AtiIPDDebug.msg(host, name, new StringBuilder(textTable[9]).append(vlanIndex).append(textTable[7]).append(snmpIndex).append(textTable[5]).append(vlanName).toString());

        AtiIPDVLAN aipdvlan = new AtiIPDVLAN();
        aipdvlan.setName(vlanName);
        aipdvlan.setVlanIndex(vlanIndex);
        aipdvlan.setSnmpIndex(snmpIndex);

        addVlan(aipdvlan);

        // The VLAN has already been added at this point, so a missing interface leaves it with no
        // ports.
        AtiIPDInterface aipdi = host.node.interfaceWithIndex(snmpIndex);
        if (aipdi == null) {
            return true;
        }
        Vector otherOverIndexes = aipdi.otherOverIndexes();
        // If the VLAN interface has no over indexes, the interface at its overIndex is tried; if
        // that one has none either, its own overIndex becomes the only entry.
        if (otherOverIndexes == null) {
            AtiIPDInterface bridge_aipdi = host.node.interfaceWithIndex(aipdi.overIndex());
            if (bridge_aipdi == null) {
                return true;
            }
            otherOverIndexes = bridge_aipdi.otherOverIndexes();
            if (otherOverIndexes == null) {
                otherOverIndexes = new Vector();
                otherOverIndexes.add(new Integer(bridge_aipdi.overIndex()));
            }
        }
        HashSet visitedIndexHash = new HashSet();

        Iterator enOverIndexes = otherOverIndexes.iterator();
        // With controlFlag false, the loop checks hasNext before each next and returns true when
        // the indexes run out.
        int index = moved ? 0 : 1;
        while (true) {
            int currentOverInterfaceIndex;
            if (index != 0) {
                if (enOverIndexes.hasNext()) {
                    index = 0;
                    continue;
                }
                currentOverInterfaceIndex = 1;
                if (!moved) {
                    return true;
                }
            } else {
                currentOverInterfaceIndex = (Integer) enOverIndexes.next();
            }
            // Each over index is mapped to its bottom interface; if over indexes 12 and 14 both
            // resolve to 3, interface 3 is added once.
            int bottomInterfaceIndex = host.node.bottomInterfaceIndexFor(currentOverInterfaceIndex);
            // Each bottom interface is added to the VLAN only once.
            if (visitedIndexHash.contains(new Integer(bottomInterfaceIndex)) && !moved) {
                index = 1;
                continue;
            }
            visitedIndexHash.add(new Integer(bottomInterfaceIndex));
            AtiIPDPort port = host.node.portWithInterfaceIndex(bottomInterfaceIndex);
            // With no port record for the bottom interface, the bare index is added; otherwise the
            // port object itself is added.
            if (port == null) {
                aipdvlan.addPort(bottomInterfaceIndex);
                if (!moved) {
                    index = 1;
                    continue;
                }
            }
            aipdvlan.addPort(port);
            index = 1;
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // Only state 0 exists, and each state-specific method acts on that state alone.
        numStates = 1;
        checkForTable = new boolean[numStates];
        checkForTable[0] = true;
    }

    @Override
    public boolean processError(AtiPdu pdu, AtiIPDHost host) {
        switch (currentState) {
            case 0:
                // SNMP error status 2 is noSuchName; in state 0 it is logged and false is returned
                // instead of the base handling.
                if (pdu.getErrorStatus() == 2) {
                    AtiIPDDebug.msg(host, name, textTable[0]);
                    return false;
                }
        }
        return super.processError(pdu, host);
    }

    private static char[] toCharArray(String text) {
        char[] charArray = text.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char) (charArray[0] ^ '9');
        }
        return charArray;
    }

    // XOR-decodes a string with a repeating five-value key.
    private static String decodeString(char[] text) {
        int index = 0;
        for (int length = text.length; length > index; ++index) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 57;
                    break;
            }
            text[index] = (char) (text[index] ^ key);
        }
        return new String(text).intern();
    }
}
