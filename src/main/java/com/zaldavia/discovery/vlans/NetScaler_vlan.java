/*
 * Builds VLAN records from one SNMP table walked in state 0. addVars requests the column given by
 * indexOid, and processRow passes each row to addVlanFromDescriptions. That method takes the VLAN
 * index from the row's OID after indexOid and reads the row value as a list of interface
 * descriptions. Each description that names one of the host's interfaces becomes a VLAN port, and
 * that interface's bridge port index is set to its own interface index.
 */
package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.StringTokenizer;

public class NetScaler_vlan extends AtiVLANVendorExtension {

    static final int[] indexOid = {};
    private static final int defaultIndex = 0;
    /**
     * Log text used by addVlanFromDescriptions, built once when the class loads; entries 2 and 3
     * frame the per-row debug line, and entries 0 and 1 frame the unmatched-description line.
     */
    private static final String[] textTable = new String[] {
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray(""))};

    public NetScaler_vlan() {
    }

    @Override
    public void initialize() {
        super.initialize();
        numStates = 1;
        checkForTable = new boolean[numStates];
        checkForTable[0] = true;
    }

    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        switch (currentState) {
            case 0:
                pdu.addVar(indexOid);
                break;
        }
    }

    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        switch (currentState) {
            case 0:
                return addVlanFromDescriptions(pdu, host);
        }
        return true;
    }

    private boolean addVlanFromDescriptions(AtiPdu pdu, AtiIPDHost host) {
        boolean moved = controlFlag;
        // The index part of the first variable's OID, taken relative to indexOid, serves as the
        // VLAN's name, VLAN index and SNMP index.
        String vlanIndex = pdu.indexPortionOf(0, indexOid);
        String vlanName = pdu.getValueAsString(0);
        AtiIPDDebug.msg(host, name, new StringBuilder(textTable[2]).append(vlanIndex).append(textTable[3]).append(vlanName).toString());

        // No existing VLAN is looked up here; each row adds a new VLAN through addVlan.
        AtiIPDVLAN aipdvlan = new AtiIPDVLAN();
        aipdvlan.setName(vlanIndex);
        aipdvlan.setVlanIndex(vlanIndex);
        aipdvlan.setSnmpIndex(vlanIndex);

        addVlan(aipdvlan);

        // A row with no value still keeps its VLAN, just without ports.
        if (vlanName == null) {
            return true;
        }

        // The value lists the member interfaces by description, separated by spaces.
        StringTokenizer st = new StringTokenizer(vlanName, " ");
        // With controlFlag false, the loop checks hasMoreTokens before each nextToken and returns
        // true once the tokens run out; a value of "eth1 eth2" gives two lookups.
        int index = moved ? 0 : 1;
        while (true) {
            if (index != 0) {
                boolean hasMoreTokens = st.hasMoreTokens();
                while (!hasMoreTokens) {
                    hasMoreTokens = true;
                    if (!moved) {
                        return hasMoreTokens;
                    }
                }
                index = 0;
                continue;
            }
            String portDescription = st.nextToken();
            AtiIPDInterface aipdi = host.node.interfaceWithDescription(portDescription);
            if (aipdi != null) {
                // Setting the bridge port index to the interface index makes the two equal for
                // interfaces found this way.
                aipdi.setBridgePortIndex(aipdi.index());
                aipdvlan.addPort(aipdi.index());
                if (!moved) {
                    index = 1;
                    continue;
                }
            }
            // Descriptions that match no interface are logged with the VLAN index and otherwise
            // skipped.
            AtiIPDDebug.msg(host, name, new StringBuilder(textTable[0]).append(portDescription).append(textTable[1]).append(vlanIndex).toString());
            index = 1;
        }
    }

    private static char[] toCharArray(String text) {
        char[] charArray = text.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char) (charArray[0] ^ 's');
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
                    key = 119;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 115;
                    break;
            }
            text[index] = (char) (text[index] ^ key);
        }
        return new String(text).intern();
    }
}
