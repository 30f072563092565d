/*
 * Extends the base LAG table walk with one extra state, placed after the inherited states, that
 * reads aggregator rows over SNMP. initialize appends the state. addVars, processRow and
 * processError handle only that state and pass every other state to the superclass. Each row that
 * passes the filters creates an aggregator keyed by its interface index, unless one already
 * exists. anotherTable returns false early when the state just before the extra one finishes with
 * aggregators already found.
 */
package com.zaldavia.discovery.lag;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregator;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

public class Cisco_LAG extends AtiIPDLAGVendorExtension {
    static final String lagNameOid = decodeString(toCharArray(""));
    static final String lagDescrOid = decodeString(toCharArray(""));
    static final String lagPortOid = decodeString(toCharArray(""));
    static final String lagMemberOid = decodeString(toCharArray(""));

    /**
     * Position of the added state in checkForTable. initialize sets it to the inherited numStates,
     * so it is always the last state.
     */
    int aggregatorState;

    /**
     * Built once at class load. Indexes 6 to 8 are the columns requested in the added state, 0 and
     * 2 to 4 are read from its rows, 1 gives the prefix length to strip, and 5 is passed to
     * createAggregator.
     */
    private static final String[] lookupStrings = {
        decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
        decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
        decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray(""))
    };

    public void initialize() {
        super.initialize();
        // An array cannot grow, so the flags are copied into one a slot longer. For example,
        // numStates 3 gives a 4-slot array, aggregatorState 3 and numStates 4. This must run after
        // super.initialize, which sets numStates and checkForTable.
        boolean[] arr = new boolean[this.numStates + 1];
        for(int i=0;i<this.numStates;++i) {
            arr[i] = checkForTable[i];
        }
        checkForTable = arr;
        aggregatorState = numStates;
        checkForTable[aggregatorState] = true;
        ++numStates;
    }

    public boolean anotherTable(AtiIPDHost host) {
        // Returns false without consulting the superclass only when the state just before the
        // added one is current and the aggregator map is already non-empty.
        if ((currentState == aggregatorState - 1) && (aggregators.size() > 0)) return false;
        return super.anotherTable(host);
    }

    public void addVars(AtiPdu snmpPDU, AtiIPDHost host) {
        if (currentState == aggregatorState) {
            snmpPDU.addVar(lookupStrings[7]);
            snmpPDU.addVar(lookupStrings[6]);
            snmpPDU.addVar(lookupStrings[8]);
            return;
        }
        super.addVars(snmpPDU, host);
    }

    public boolean processRow(AtiPdu snmpPDU, AtiIPDHost host) {
        if (currentState == aggregatorState) return processAggregatorRow(snmpPDU, host);
        return super.processRow(snmpPDU, host);
    }

    boolean processAggregatorRow(AtiPdu snmpPDU, AtiIPDHost host) {
        // A row whose lookupStrings[2] value is 1 is passed over. It still returns true and
        // records nothing.
        if (1 == ((AtiAsnInteger)snmpPDU.getValue(lookupStrings[2])).value()) return true;
        int ifIndex = ((AtiAsnInteger)snmpPDU.getValue(lookupStrings[0])).value();
        // Strips the lookupStrings[1] prefix plus one more character from the row's OID and keeps
        // the suffix. parseInt throws if that suffix is not a single integer.
        String oidIndex = snmpPDU.getOid(lookupStrings[4]).toString().substring(lookupStrings[1].length() + 1);
        int memberIndex = Integer.parseInt(oidIndex);
        // Member index 0, or a member equal to the row's own ifIndex, adds nothing.
        if (memberIndex == 0 || memberIndex == ifIndex) return true;
        String mac = AtiConvert.byteToHexString(((AtiAsnOctets)snmpPDU.getValue(lookupStrings[3])).getValue());
        // The map key is the decimal ifIndex, so only the first qualifying row per ifIndex creates
        // an aggregator. ifIndex is passed both as the index and as the last argument.
        AtiIPDLinkAggregator aggregator = aggregators.get("" + ifIndex);
        if (aggregator == null) createAggregator(host, ifIndex, mac, lookupStrings[5], ifIndex);
        return true;
    }

    public boolean processError(AtiPdu snmpPDU, AtiIPDHost host) {
        // In the added state, error status 2 (noSuchName in SNMP) moves on through anotherTable
        // instead of the base error handling.
        if ((currentState == aggregatorState) && (snmpPDU.getErrorStatus()
                == 2)) return anotherTable(host);
        return super.processError(snmpPDU,host);
    }

    /**
     * A one-character input is XORed with 0x60 here, and again at position 0 by decodeString
     * (0x54), giving a net key of 0x34.
     */
    private static char[] toCharArray(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) result[0]^=0x60;
        return result;
    }

    /**
     * XORs each char in place with a key picked by its position mod 5, so the keys cycle every
     * five chars, then interns the result.
     */
    private static String decodeString(char[] result) {
        int mask = 0x0;
        for(int i=0,length=result.length;i<length;++i) {
            mask = (i % 5);
            switch(mask) {
                case 0: result[i]^=0x54;break;
                case 1: result[i]^=0x28;break;
                case 2: result[i]^=0x0e;break;
                case 3: result[i]^=0x54;break;
                default: result[i]^=0x60;break;
            }
        }
        return new String(result).intern();
    }

}
