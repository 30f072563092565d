/*
 * Adds four consecutive states after the inherited ones, each with its own request columns and row
 * parser. The first state creates aggregators keyed by the first OID index component. The second
 * and third store a row value as a property on an aggregator already in the map. The fourth
 * attaches member ports. Each parser returns false once the OID at the given position no longer
 * starts with its expected prefix, and true otherwise. setSnmpType uses GetBulk in all four
 * states, and anotherTable returns false before the first of them if aggregators are already
 * known.
 */
package com.zaldavia.discovery.lag;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregator;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class Huawei_LAG extends AtiIPDLAGVendorExtension {
    static final int[] ifIndexOids = {};
    static final int[] ifAdminOids = {};
    static final int[] ifNameOids = {};
    static final int[] aggregatorOids = {};
    static final int[] memberOids = {};
    static final int[] portIndexOids = {};

    /**
     * Consecutive state indexes set by initialize, in the order interface, admin, name, member,
     * all above the inherited states.
     */
    int interfaceState;
    int adminState;
    int nameState;
    int memberState;

    private static final String[] lookupStrings = {
        decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
        decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
        decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
        decodeString(toCharArray(""))
    };

    public void initialize() {
        super.initialize();
        // Grows checkForTable by four slots. For example, numStates 3 gives states 3, 4, 5 and 6,
        // with numStates ending at 7.
        boolean[] arr = new boolean[this.numStates + 4];
        for(int i=0;i<this.numStates;++i) {
            arr[i] = checkForTable[i];
        }
        checkForTable = arr;
        interfaceState = numStates;
        adminState = numStates + 1;
        nameState = numStates + 2;
        memberState = numStates + 3;
        checkForTable[interfaceState] = true;
        checkForTable[adminState] = true;
        checkForTable[nameState] = true;
        checkForTable[memberState] = true;
        numStates += 4;
    }

    public boolean anotherTable(AtiIPDHost host) {
        // Returns false, bypassing the superclass, only when the state just before the first added
        // one is current and the aggregator map is non-empty.
        if ((currentState == interfaceState - 1) && (aggregators.size() > 0)) return false;
        return super.anotherTable(host);
    }

    public void addVars(AtiPdu snmpPDU, AtiIPDHost host) {
        // Each added state requests different columns, and the parser for that state reads them.
        // The interface state asks for two, which is why its parser reads positions index and
        // index+1.
        if (currentState == interfaceState) {
            snmpPDU.addVar(ifIndexOids);
            snmpPDU.addVar(ifAdminOids);
            return;
        }
        if (currentState == adminState) {
            snmpPDU.addVar(ifNameOids);
            return;
        }
        if (currentState == nameState) {
            snmpPDU.addVar(aggregatorOids);
            return;
        }
        if (currentState == memberState) {
            snmpPDU.addVar(portIndexOids);
            return;
        }
        super.addVars(snmpPDU, host);
    }

    /**
     * index selects the variable within the PDU. Inherited states fall back to the two-argument
     * superclass method, which ignores index.
     */
    public boolean processRow(AtiPdu pdu, AtiIPDHost host, int index) {
        if (currentState == interfaceState) return parseInterfaceRow(pdu, host, index);
        if (currentState == adminState) return parseAdminRow(pdu, host, index);
        if (currentState == nameState) return parseNameRow(pdu, host, index);
        if (currentState == memberState) return  parseMemberRow(pdu, host, index);
        return super.processRow(pdu, host);
    }

    boolean parseInterfaceRow(AtiPdu pdu, AtiIPDHost host, int index) {
        // Stops when the OID leaves the lookupStrings[0] column. A row counts only if its value is
        // 1, and the ifIndex comes from the next variable.
        if (!pdu.getOid(index).toString().startsWith(lookupStrings[0])) return false;
        if (1 != pdu.getValueAsInt(index)) return true;
        int ifIndex = pdu.getValueAsInt(index + 1);
        AtiIPDInterface iface = host.node.interfaceWithIndex(ifIndex);
        int[] oidIndexes = pdu.indexPortionArrayOf(index, ifIndexOids);
        // The first index component after the ifIndexOids prefix keys the aggregator. A row whose
        // aggregator already exists changes nothing.
        AtiIPDLinkAggregator aggregator = aggregators.get("" + oidIndexes[0]);
        if (aggregator != null) return true;
        // The default MAC is lookupStrings[2] plus the host address. It is replaced by the
        // interface's own MAC when the node has an interface with that ifIndex.
        String mac = lookupStrings[2] + host.address();
        if (iface!=null) mac = iface.macAddress();
        createAggregator(host, oidIndexes[0], mac, lookupStrings[1], ifIndex);
        return true;
    }

    boolean parseAdminRow(AtiPdu pdu, AtiIPDHost host, int index) {
        if (!pdu.getOid(index).toString().startsWith(lookupStrings[9])) return false;
        // Stores the row value under property lookupStrings[8]. Rows for unknown aggregators are
        // ignored, but the walk continues.
        int adminStatus = pdu.getValueAsInt(index);
        int[] oidIndexes = pdu.indexPortionArrayOf(index, ifNameOids);
        AtiIPDLinkAggregator aggregator = aggregators.get("" + oidIndexes[0]);
        if (aggregator != null) {
            aggregator.setProperty(lookupStrings[8], adminStatus);
        }
        return true;
    }

    boolean parseNameRow(AtiPdu pdu, AtiIPDHost host, int index) {
        if (!pdu.getOid(index).toString().startsWith(lookupStrings[4])) return false;
        // Read as an int and stored as property lookupStrings[3] on an existing aggregator. Rows
        // for unknown aggregators are dropped.
        int nameLength = pdu.getValueAsInt(index);
        int[] oidIndexes = pdu.indexPortionArrayOf(index, aggregatorOids);
        AtiIPDLinkAggregator aggregator = aggregators.get("" + oidIndexes[0]);
        if (aggregator != null) {
            aggregator.setProperty(lookupStrings[3], nameLength);
        }
        return true;
    }

    // Member Aggregation Index | Member Index
    boolean parseMemberRow(AtiPdu pdu, AtiIPDHost host, int index) {
        // Only rows with value 1 are used. The index has two components, aggregator then member,
        // so a suffix such as 7.12 looks up aggregator "7" and member 12.
        if (!pdu.getOid(index).toString().startsWith(lookupStrings[7])) return false;
        if (1 != pdu.getValueAsInt(index)) return true;
        int[] portIndex = pdu.indexPortionArrayOf(index, portIndexOids);
        // The whole index portion, as a string, becomes the member's key.
        String portKey = pdu.indexPortionOf(index, portIndexOids);
        AtiIPDLinkAggregator aggregator = this.aggregators.get("" + portIndex[0]);
        if (aggregator == null) {
            AtiIPDDebug.msg(host, name,lookupStrings[5] + portIndex[0] + lookupStrings[6] + portIndex[1]);
            return true;
        }
        // Both interface indexes are passed as -1, and only the member index from the OID is
        // given.
        addAggregationInterface(host, host.node, aggregator, portKey, -1, -1, portIndex[1]);
        return true;
    }

    public void setSnmpType(AtiPdu snmpPDU,AtiIPDHost host) {
        // The added states are the highest indexes, so this test covers all four of them. It uses
        // GetBulk with argument 20, while inherited states keep the superclass choice.
        if (currentState >= interfaceState) {
            snmpPDU.setMsgTypeGetBulk(20);
            return;
        }
        super.setSnmpType(snmpPDU,host);
    }

    private static char[] toCharArray(String string) {
        char[] result = string.toCharArray();
        // A one-character input gets 0x64 here and 0x30 from decodeString, a net key of 0x54.
        if (result.length == 1) result[0]^=0x64;
        return result;
    }

    /**
     * XORs each char in place with a key that cycles every five positions, then interns the string
     * so equal values share one instance.
     */
    private static String decodeString(char[] result) {
        int mask = 0x0;
        for(int i=0,length=result.length;i<length;++i) {
            mask = (i % 5);
            switch(mask) {
                case 0: result[i]^=0x30;break;
                case 1: result[i]^=0x15;break;
                case 2: result[i]^=0x61;break;
                case 3: result[i]^=0x1b;break;
                default: result[i]^=0x64;break;
            }
        }
        return new String(result).intern();
    }

}
