/*
 * Adds one state, after the inherited ones, that requests five columns. For each active row it
 * unpacks a byte list of member interface indexes and attaches each one to an aggregator already
 * in the map. It never creates aggregators: a row with a wrong byte count, or with no matching
 * aggregator, is logged and skipped. Error status 2 in this state moves on through anotherTable.
 */
package com.zaldavia.discovery.lag;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregator;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class Foundry_LAG extends AtiIPDLAGVendorExtension {
    /**
     * Each array is added as a request variable in the added state and is also the key for reading
     * that column's value from the response.
     */
    static final int[] ifIndexOid = {};
    static final int[] ifDescrOid = {};
    static final int[] aggregatorIndexOid = {};
    static final int[] portCountOid = {};
    static final int[] statusOid = {};

    /**
     * Index of the added state, always the last one after initialize.
     */
    int aggregatorState;

    private static final String[] lookupStrings = {
        decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
        decodeString(toCharArray("")), decodeString(toCharArray(""))
    };

    public void initialize() {
        super.initialize();
        // Grows checkForTable by one slot. For example, numStates 4 gives a 5-slot array,
        // aggregatorState 4 and numStates 5.
        boolean[] arr = new boolean[this.numStates + 1];
        for(int i=0;i<this.numStates;++i) {
            arr[i] = checkForTable[i];
        }
        checkForTable = arr;
        aggregatorState = numStates;
        checkForTable[aggregatorState] = true;
        ++numStates;
    }

    public void addVars(AtiPdu snmpPDU, AtiIPDHost host) {
        if (currentState == aggregatorState) {
            snmpPDU.addVar(ifIndexOid);
            snmpPDU.addVar(ifDescrOid);
            snmpPDU.addVar(aggregatorIndexOid);
            snmpPDU.addVar(portCountOid);
            snmpPDU.addVar(statusOid);
            return;
        }
        super.addVars(snmpPDU, host);
    }

    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        if (currentState == aggregatorState) return processAggregatorRow(pdu, host);
        return super.processRow(pdu, host);
    }

    boolean processAggregatorRow(AtiPdu pdu, AtiIPDHost host) {
        // Only rows whose status value is exactly 1 are used. Any other row returns true with no
        // effect.
        if (1 != pdu.getValueAsInt(statusOid)) return true;
        int index = pdu.getValueAsInt(aggregatorIndexOid);
        long n = pdu.getValueAsLong(portCountOid);
        byte[] interfaces = pdu.getValueAsBytes(ifIndexOid);
        // Each member takes four bytes, so the count must equal length/4 under integer division.
        // 12 bytes with n 3 passes. 10 bytes gives 2, so it fails for n 3, but it passes for n 2
        // and the last two bytes are ignored.
        if (n != (interfaces.length / 4)) {
            AtiIPDDebug.msg(host, this.name, lookupStrings[3] + interfaces.length + lookupStrings[2] + n);
            return true;
        }
        // Keyed by the decimal aggregator index. The aggregator must already have been created by
        // an earlier state.
        AtiIPDLinkAggregator aggregator = aggregators.get(index + "");
        if (aggregator == null) {
            AtiIPDDebug.msg(host, this.name, lookupStrings[1] + index);
            return true;
        }
        AtiIPDDebug.msg(host, this.name, lookupStrings[0] + index +
                 lookupStrings[4] + interfaces);
        // each member interface index is packed as 4 big-endian bytes
        for(int i=0,length=(int) n,offset=0;i<length;++i,offset=i*4) {
            long interfaceIndex = 0;
            byte[] temp = {interfaces[offset], interfaces[offset + 1], interfaces[offset + 2], interfaces[offset + 3]};
            // This loop has an empty body and shifts one byte in per step. & 0xFF stops bytes
            // above 0x7F from sign-extending, so 00 00 01 02 yields 258.
            for(int j = 0,length1=temp.length;j < length1; interfaceIndex = (interfaceIndex << 8) + (temp[j++] & 0xFF));
            // The member key is the decimal interface index. The same value is passed as both int
            // arguments, with -1 between them.
            addAggregationInterface(host, host.node, aggregator, interfaceIndex + "",
                    (int) interfaceIndex, -1, (int) interfaceIndex);
        }
        return true;
    }

    /**
     * In the added state, error status 2 (noSuchName in SNMP) moves on through anotherTable. Every
     * other case goes to the superclass.
     */
    public boolean processError(AtiPdu snmpPDU, AtiIPDHost host) {
        if ((currentState == aggregatorState) && (snmpPDU.getErrorStatus()
                == 2)) return anotherTable(host);
        return super.processError(snmpPDU,host);
    }

    /**
     * A one-character input gets 0x36 here and 0x27 from decodeString, a net key of 0x11.
     */
    private static char[] toCharArray(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) result[0]^=0x36;
        return result;
    }

    /**
     * XORs each char in place with one of five keys chosen by position mod 5, then interns the
     * result.
     */
    private static String decodeString(char[] result) {
        int mask = 0x0;
        for(int i=0,length=result.length;i<length;++i) {
            mask = (i % 5);
            switch(mask) {
                case 0: result[i]^=0x27;break;
                case 1: result[i]^=0x6f;break;
                case 2: result[i]^=0x1d;break;
                case 3: result[i]^=0x11;break;
                default: result[i]^=0x36;break;
            }
        }
        return new String(result).intern();
    }
}
