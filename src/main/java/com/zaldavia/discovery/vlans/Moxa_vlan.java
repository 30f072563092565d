/*
 * Builds VLAN records for a host from SNMP table rows handled in a single state, 0. initialize
 * sets up that state, addVars puts two variables into each request, and processRow hands each
 * returned row to addVlanFromRow. That method takes the VLAN id from the row's OID, reuses or
 * creates the VLAN, and passes the row's two octet-string values to addBridgePorts. addBridgePorts
 * matches each octet against the bridge port index of the host's interfaces. All log and variable
 * text comes from textTable, which the static block fills once through toCharArray and
 * decodeString.
 */
package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Enumeration;

public class Moxa_vlan extends AtiVLANVendorExtension implements AtiSnmpConsts {

    private static final String vendorLabel;
    private static final String vendorTag;
    private static final String vendorKey;
    private static final int initialIndex = 0;
    /**
     * Filled once in the static block; entries 0 to 8 are read by addVars, addVlanFromRow and
     * addBridgePorts, so their order must stay as the block builds it.
     */
    private static final String[] textTable;

    static {
        String[] strings = new String[9];
        vendorLabel = decodeString(toCharArray(""));
        vendorTag = decodeString(toCharArray(""));
        vendorKey = decodeString(toCharArray(""));
        strings[0] = decodeString(toCharArray(""));
        strings[1] = decodeString(toCharArray(""));
        strings[2] = decodeString(toCharArray(""));
        strings[3] = decodeString(toCharArray(""));
        strings[4] = decodeString(toCharArray(""));
        strings[5] = decodeString(toCharArray(""));
        strings[6] = decodeString(toCharArray(""));
        strings[7] = decodeString(toCharArray(""));
        strings[8] = decodeString(toCharArray(""));
        textTable = strings;
    }

    public Moxa_vlan() {
    }

    @Override
    public void initialize() {
        super.initialize();
        // Only state 0 exists, and addVars and processRow act on that state alone; the flag array
        // is sized to numStates so each state has one entry.
        numStates = 1;
        checkForTable = new boolean[numStates];
        checkForTable[0] = true;
    }

    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        // Rows for any state other than 0 are ignored and reported as handled by returning true.
        switch (currentState) {
            case 0:
                return addVlanFromRow(pdu, host);
        }
        return true;
    }

    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        switch (currentState) {
            case 0:
                // These are the two variables requested per row in state 0; addVlanFromRow reads
                // the response back through other textTable entries.
                pdu.addVar(textTable[7]);
                pdu.addVar(textTable[8]);
                break;
        }
    }

    private boolean addVlanFromRow(AtiPdu pdu, AtiIPDHost host) {
        String oidText = pdu.getOid(textTable[1]).toString();
        // The VLAN id is the OID text after the textTable[0] prefix and one more character; with a
        // 20-character prefix and 23 characters of OID text, the id is the last 2 characters.
        String vlanId = oidText.substring(textTable[0].length() + 1);
        AtiIPDDebug.msg(host, name, new StringBuilder(textTable[4]).append(vlanId).toString());
        // Looking up by SNMP index first lets several rows with the same id add ports to one VLAN
        // instead of creating a second one.
        AtiIPDVLAN aipdvlan = vlanWithSNMPIndex(vlanId);
        if (aipdvlan == null) {
            AtiIPDDebug.msg(host, name, new StringBuilder(textTable[3]).append(vlanId).toString());

            aipdvlan = new AtiIPDVLAN();
            // A new VLAN uses the id text as its name, VLAN index and SNMP index; addVlan is
            // called only for new VLANs.
            aipdvlan.setName(new StringBuilder().append(vlanId).toString());
            aipdvlan.setVlanIndex(vlanId);
            aipdvlan.setSnmpIndex(vlanId);

            addVlan(aipdvlan);
        }

        // For the first value, each listed bridge port that matches an interface becomes a port of
        // the VLAN.
        addBridgePorts(host, aipdvlan, ((AtiAsnOctets) pdu.getValue(textTable[5])).getValue(), false);

        // For the second value, supported is set, so matching interfaces are marked as supporting
        // the VLAN rather than added as ports.
        addBridgePorts(host, aipdvlan, ((AtiAsnOctets) pdu.getValue(textTable[2])).getValue(), true);

        return true;
    }

    // Each octet is a bridge port index; matching interfaces are added to (or marked as supporting) the VLAN.
    private void addBridgePorts(AtiIPDHost host, AtiIPDVLAN aipdvlan, byte[] octets, boolean supported) {
        // With controlFlag false, the loop walks the octets in order and checks index against the
        // length before each read, stopping at the end; an empty array returns at once.
        boolean moved = controlFlag;
        int index = 0;
        boolean checkBounds = !moved;
        octetLoop:
        while (true) {
            if (checkBounds) {
                if (index >= octets.length) {
                    return;
                }
                checkBounds = false;
                continue;
            }
            byte bpi = octets[index];
            // The octet is compared as decimal text, so octet 5 matches an interface whose
            // bridgePortIndex() is "5".
            String bpiString = new StringBuilder().append(bpi).toString();
            Enumeration en = host.node.interfaces();
            boolean bridgePortFound = false;
            boolean checkNext = !moved;
            while (true) {
                boolean hasMore = false;
                boolean finishOctet;
                if (checkNext) {
                    hasMore = en.hasMoreElements();
                    finishOctet = false;
                } else {
                    AtiIPDInterface aipdi = (AtiIPDInterface) en.nextElement();
                    // Interfaces with no bridge port index, or a different one, are skipped; the
                    // next element is taken only after hasMoreElements has been checked.
                    if (aipdi == null || aipdi.bridgePortIndex() == null && !moved || !aipdi.bridgePortIndex().equals(bpiString)) {
                        checkNext = true;
                        continue;
                    }
                    if (supported) {
                        aipdvlan.supportedByInterface(aipdi);
                        if (moved) {
                            aipdvlan.addPort(aipdi.index());
                        }
                    } else {
                        aipdvlan.addPort(aipdi.index());
                    }
                    bridgePortFound = true;
                    if (moved) {
                        checkNext = true;
                        continue;
                    }
                    // Only the first matching interface is used for this octet, and the search for
                    // it ends here.
                    finishOctet = true;
                }
                while (true) {
                    if (finishOctet) {
                        // When no interface matched, the octet is logged before the loop moves on
                        // to the next one.
                        hasMore = bridgePortFound;
                        if (!moved) {
                            if (!hasMore) {
                                AtiIPDDebug.msg(host, name, new StringBuilder(textTable[6]).append(bpi).toString());
                            }
                            index++;
                            checkBounds = true;
                            continue octetLoop;
                        }
                        finishOctet = false;
                        continue;
                    }
                    if (hasMore) {
                        checkNext = false;
                        break;
                    }
                    finishOctet = true;
                }
            }
        }
    }

    private static char[] toCharArray(String text) {
        char[] charArray = text.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char) (charArray[0] ^ 'r');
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
                    key = 125;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 114;
                    break;
            }
            text[index] = (char) (text[index] ^ key);
        }
        return new String(text).intern();
    }
}
