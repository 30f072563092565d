/*
 * Walks three SNMP link-aggregation tables for a layer-2 host, driven by the host's processor
 * state. processHost sets the first state. For each state, addVars fills the request and
 * processRow hands every returned row to that table's handler. anotherTable then moves to the next
 * table. Aggregator rows become Layer2Node objects on the host's device. Detail rows fill in
 * NeighborEntry objects stored under the decimal port key that createAggPort uses. All OIDs and
 * log texts come from labels, built once in the static block.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

class LagVendorExtension extends AtiLayer2VendorExtension implements AtiSnmpConsts {

    /**
     * With skipFlag at zero, only the current state's own variables are added. Otherwise control
     * falls through the later cases, so STATE_AGGREGATORS adds six variables (labels 23, 24, 25,
     * 22, 21, 20) instead of three. An unknown state adds nothing.
     */
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        int flag = AtiLayer2Device.skipFlag;
        switch (host.processorState()) {
            case STATE_AGGREGATORS:
                pdu.addVar(labels[23]);
                pdu.addVar(labels[24]);
                pdu.addVar(labels[25]);
                if (flag == 0) {
                    return;
                }
                // falls through when the flag is set

            case STATE_PORTS:
                pdu.addVar(labels[22]);
                if (flag == 0) {
                    return;
                }

            case STATE_PORT_DETAILS:
                pdu.addVar(labels[21]);
                pdu.addVar(labels[20]);
                return;
        }
    }

    /**
     * Steps the state 1 to 2 to 3 and returns true while another table remains. The third table
     * and any unknown state return false, which ends the walk.
     */
    public boolean anotherTable(AtiIPDHost a) {
        switch (a.processorState()) {
            case STATE_AGGREGATORS:
                a.processorState(STATE_PORTS);
                return true;

            case STATE_PORTS:
                a.processorState(STATE_PORT_DETAILS);
                return true;

            case STATE_PORT_DETAILS:
                return false;
        }
        return false;
    }

    public String name() {
        return labels[26];
    }

    /**
     * Any host that is not an AtiLayer2Host throws ClassCastException here. The state must be set
     * because addVars, processRow and anotherTable all branch on it.
     */
    public boolean processHost(AtiIPDHost ipdHost) {
        AtiLayer2Host host = (AtiLayer2Host) ipdHost;
        AtiIPDDebug.msg(host, name, labels[0]);
        host.processorState(STATE_AGGREGATORS);
        return true;
    }

    private boolean handleAggregatorRow(AtiPdu pdu, AtiIPDHost host) {
        int status = ((AtiAsnInteger) pdu.getValue(labels[6])).value();
        // Only rows with status exactly 1 become aggregators. Ignored rows still return true.
        if (1 != status)
            return true;
        String mac = AtiConvert.byteToHexString(((AtiAsnOctets) pdu.getValue(labels[3])).getValue());
        String portId = AtiConvert.byteToHexString(((AtiAsnOctets) pdu.getValue(labels[7])).getValue());
        if (portId.equals(labels[5]) || portId.equals(labels[1]))
            return true;
        String indexString = pdu.getOid(labels[2]).toString();
        // The index is the OID text after the labels[4] prefix and one more character. For that
        // prefix, one character and "12", index is 12. A non-numeric suffix makes parseInt throw
        // NumberFormatException.
        indexString = indexString.substring(1 + labels[4].length());
        int index = Integer.parseInt(indexString);
        createAggregator(host, index, mac, portId);
        return true;
    }

    /**
     * Returns the node already stored under i's decimal key, so a repeated index builds no second
     * node. A new node takes the device port with that index as its default port, which may be
     * null. The node is recorded both on the device and in the discovery-wide participant map,
     * keyed by MAC.
     */
    protected Layer2Node createAggregator(AtiIPDHost ipdHost, int i, String mac, String portId) {
        AtiLayer2Host host = (AtiLayer2Host) ipdHost;
        AtiLayer2Device node = host.node;
        AtiLayer2LAGVendorProcessor lagVendorProcessor = (AtiLayer2LAGVendorProcessor) processor;
        // The key is the index in decimal, so i = 5 gives "5". The put below builds the same
        // string.
        String key = (new StringBuilder(49)).append(i).toString();
        if (node.aggregators().containsKey(key))
            return node.aggregator(key);
        AtiIPDDebug.msg(host, name, (new StringBuilder(96)).append(labels[32]).append(i).append(labels[28]).append(mac).append(labels[30]).append(portId).toString());
        Layer2Port p = node.findPortByIndex(i);
        if (null == p)
            AtiIPDDebug.msg(host, name, (new StringBuilder(59)).append(labels[29]).append(i).append(labels[31]).toString());
        if (null != p || AtiLayer2Device.skipFlag != 0)
            AtiIPDDebug.msg(host, name, (new StringBuilder(59)).append(labels[33]).append(i).append(labels[27]).append(p.portName).toString());
        Layer2Node aggregator = new Layer2Node(node, i, mac, portId);
        aggregator.defaultPort = p;
        node.aggregators().put((new StringBuilder(49)).append(i).toString(), aggregator);
        lagVendorProcessor.layer2Discovery.aggParticipants().put(mac, node);
        return aggregator;
    }

    /**
     * Rows of the second table are only logged. This handler returns false, while the other two
     * handlers return true.
     */
    boolean skipRow(AtiPdu pdu, AtiIPDHost host) {
        AtiIPDDebug.msg((AtiLayer2Host) host, name, labels[8]);
        return false;
    }

    /**
     * The remote name is the OID suffix after labels[17] and one more character. Two integer
     * columns supply the port number and remote type.
     */
    private boolean updateAggPort(AtiPdu pdu, AtiIPDHost ipdHost) {
        AtiLayer2Host host = (AtiLayer2Host) ipdHost;
        AtiLayer2Device node = host.node;
        String s = pdu.getOid(labels[14]).toString();
        s = s.substring(1 + labels[17].length());
        int portNum = ((AtiAsnInteger) pdu.getValue(labels[11])).value();
        int remoteType = ((AtiAsnInteger) pdu.getValue(labels[15])).value();
        String portKey = (new StringBuilder(53)).append(portNum).toString();
        // Uses the decimal port number, the same key form createAggPort stores under. A row with
        // no matching entry is only logged.
        NeighborEntry entry = node.aggPortWithIndex(portKey);
        if (null == entry) {
            AtiIPDDebug.msg(host, name, (new StringBuilder(103)).append(labels[19]).append(portNum).append(labels[12]).toString());
        } else {
            AtiIPDDebug.msg(host, name, (new StringBuilder(120)).append(labels[18]).append(s).append(labels[16]).append(portNum).append(labels[13]).append(remoteType).toString());
            entry.remoteType = remoteType;
            entry.remotePort = portNum;
            entry.remoteName = s;
        }
        return true;
    }

    /**
     * Stores the entry under the decimal form of i in both the aggregator node and the device's
     * aggPorts, and uses that same form as its macAddress. With i = 3, all three hold "3".
     */
    NeighborEntry createAggPort(AtiLayer2Host host, AtiLayer2Device node, Layer2Node l2Node, int i) {
        NeighborEntry entry = new NeighborEntry();
        entry.macAddress = (new StringBuilder()).append(i).toString();
        l2Node.putEntry((new StringBuilder()).append(i).toString(), entry);
        entry.owner = l2Node;
        node.aggPorts().put((new StringBuilder()).append(i).toString(), entry);
        AtiIPDDebug.msg(host, name, (new StringBuilder(28)).append(labels[9]).append(i).append(labels[10]).append(l2Node.portId).toString());
        return entry;
    }

    /**
     * An unknown state accepts the row by returning true.
     */
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        switch (((AtiLayer2Host) host).processorState()) {
            case STATE_AGGREGATORS:
                return handleAggregatorRow(pdu, host);

            case STATE_PORTS:
                return skipRow(pdu, host);

            case STATE_PORT_DETAILS:
                return updateAggPort(pdu, host);
        }
        return true;
    }

    /**
     * A one-character string is XORed with 0x76 before decodeString applies its key. Other lengths
     * pass through unchanged.
     */
    private static char[] toCharArray(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0x76;
        return ac;
    }

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decodeString(char ac[]) {
        // The key repeats every five chars. The array is changed in place and the result is
        // interned.
        for (int i = 0; i < ac.length; i++) {
            ac[i] ^= (new int[]{
                    47, 45, 82, 57, 118
            })[i % 5];
        }
        return (new String(ac)).intern();
    }

    static final String slotK;
    static final String slotG;
    static final String slotH;
    static final String slotI;
    static final String slotJ;
    static final String slotL;
    static final String slotF;
    private static final String labels[];
    private static final int STATE_AGGREGATORS = 1;
    private static final int STATE_PORTS = 2;
    private static final int STATE_PORT_DETAILS = 3;

    static {
        // All 34 entries are decoded during class initialization, before any instance method can
        // read labels.
        String[] decoded = new String[34];
        slotK = decodeString(toCharArray(""));
        slotG = decodeString(toCharArray(""));
        slotH = decodeString(toCharArray(""));
        slotI = decodeString(toCharArray(""));
        slotJ = decodeString(toCharArray(""));
        slotL = decodeString(toCharArray(""));
        slotF = decodeString(toCharArray(""));
        decoded[0] = decodeString(toCharArray(""));
        decoded[1] = decodeString(toCharArray(""));
        decoded[2] = decodeString(toCharArray(""));
        decoded[3] = decodeString(toCharArray(""));
        decoded[4] = decodeString(toCharArray(""));
        decoded[5] = decodeString(toCharArray(""));
        decoded[6] = decodeString(toCharArray(""));
        decoded[7] = decodeString(toCharArray(""));
        decoded[8] = decodeString(toCharArray(""));
        decoded[9] = decodeString(toCharArray(""));
        decoded[10] = decodeString(toCharArray(""));
        decoded[11] = decodeString(toCharArray(""));
        decoded[12] = decodeString(toCharArray(""));
        decoded[13] = decodeString(toCharArray(""));
        decoded[14] = decodeString(toCharArray(""));
        decoded[15] = decodeString(toCharArray(""));
        decoded[16] = decodeString(toCharArray(""));
        decoded[17] = decodeString(toCharArray(""));
        decoded[18] = decodeString(toCharArray(""));
        decoded[19] = decodeString(toCharArray(""));
        decoded[20] = decodeString(toCharArray(""));
        decoded[21] = decodeString(toCharArray(""));
        decoded[22] = decodeString(toCharArray(""));
        decoded[23] = decodeString(toCharArray(""));
        decoded[24] = decodeString(toCharArray(""));
        decoded[25] = decodeString(toCharArray(""));
        decoded[26] = decodeString(toCharArray(""));
        decoded[27] = decodeString(toCharArray(""));
        decoded[28] = decodeString(toCharArray(""));
        decoded[29] = decodeString(toCharArray(""));
        decoded[30] = decodeString(toCharArray(""));
        decoded[31] = decodeString(toCharArray(""));
        decoded[32] = decodeString(toCharArray(""));
        decoded[33] = decodeString(toCharArray(""));
        labels = decoded;
    }

}
