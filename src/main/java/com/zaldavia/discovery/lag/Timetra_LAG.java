/*
 * Walks SNMP tables through a state machine to build link aggregators on a host. State 0 rows
 * create aggregators. State 1 rows attach member interfaces. Two states appended by initialize set
 * a property on each aggregator and record IP addresses per interface. addVars and processRow
 * branch on currentState in the same order, so each state requests one column and parses that same
 * column. initialize must run first, because it fixes dataState and ipState.
 */
package com.zaldavia.discovery.lag;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregator;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class Timetra_LAG extends AtiIPDLAGVendorExtension {

    /**
     * Set by initialize to the base class's state count before it grows. Until then it is 0, and
     * the earlier state-0 branches take precedence over it in addVars and processRow.
     */
    int dataState;
    int ipState;
    static final int[] aggregatorOid = new int[]{};
    static final int[] propertyOid = new int[]{};
    static final int[] ipOid = new int[]{};

    static final int[] ifIndexOid = new int[]{};

    @Override
    public void addVars(final AtiPdu pdu, final AtiIPDHost host) {
        // These branches mirror processRow, so the column added here is the one whose rows reach
        // the matching handler.
        if (currentState == 0) {
            pdu.addVar(aggregatorOid);
        } else if (currentState == 1) {
            pdu.addVar(ifIndexOid);
        } else if (currentState == dataState) {
            pdu.addVar(propertyOid);
        } else if (currentState == this.ipState) {
            pdu.addVar(ipOid);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // two extra states are appended after those of the base class
        final boolean[] flags = new boolean[super.numStates + 2];
        int i = 0;
        // Copies the base flags so the earlier states keep their table-check settings. For
        // example, a base numStates of 2 gives dataState 2, ipState 3, numStates 4, and flags of
        // length 4 with indexes 2 and 3 true.
        while (i < super.numStates) {
            flags[i] = super.checkForTable[i];
            ++i;
        }
        this.dataState = super.numStates;
        this.ipState = super.numStates + 1;
        // numStates grows only after both new indexes are taken from its old value. Growing it
        // first would push both indexes two slots further and past the end of flags.
        super.numStates += 2;
        flags[this.dataState] = true;
        flags[this.ipState] = true;
        super.checkForTable = flags;
    }

    private boolean handleAggregatorRow(final AtiPdu pdu, final AtiIPDHost atiIPDHost) {
        // The first index part is the aggregator's index, and the row value as a string is passed
        // to createAggregator.
        final int[] numberParts = pdu.indexPortionArrayOf(aggregatorOid);
        final String vipOid = pdu.getValueAsString(aggregatorOid);
        this.createAggregator(atiIPDHost, numberParts[0], atiIPDHost.address(), Timetra_LAG.lookupStrings[5], 0, vipOid);
        atiIPDHost.node.savedVendorInfo().put(Timetra_LAG.lookupStrings[4], "");
        return true;
    }

    private boolean handlePropertyRow(final AtiPdu pdu, final AtiIPDHost atiIPDHost) {
        final int currentValue = pdu.getValueAsInt(propertyOid);
        final int firstDimension = 0;
        // The full index suffix is the key for getAggregator, and rows with no matching aggregator
        // change nothing.
        final String indexPortionOf = pdu.indexPortionOf(propertyOid);
        final AtiIPDLinkAggregator aggregator = this.getAggregator(indexPortionOf);
        if (aggregator != null) {
            // firstDimension is 0, so the property name is lookupStrings[6].
            aggregator.setProperty(Timetra_LAG.lookupStrings[firstDimension + 6], currentValue);
        }
        return true;

    }

    private boolean handleIpRow(final AtiPdu pdu, final AtiIPDHost atiIPDHost) {
        final int[] indexPortionArrayOf = pdu.indexPortionArrayOf(this.ipOid);
        // The index must read interface index, then 1, then an address length of 4, then the
        // octets. Any other shape is skipped, and returning true still lets the walk continue.
        if (indexPortionArrayOf[1] != 1) {
            return true;
        }
        final int addressLength = indexPortionArrayOf[2];
        if (addressLength != 4) {
            return true;
        }
        final String ipAddressForInterfaceIndex = atiIPDHost.node.ipAddressForInterfaceIndex(indexPortionArrayOf[0]);
        if (ipAddressForInterfaceIndex == null) {
            return true;
        }
        int i=0;

        // the address octets follow the first three index parts
        String address = "";
        // Reads index parts 3 through 6. The break on the last octet ends the loop before i is
        // incremented again.
        while(i<addressLength){
            address += indexPortionArrayOf[i+3];
            if(i!=addressLength-1){
                address+="";
            }else{
                break;
            }
            i++;
        }
        // Nothing is recorded when the built string matches the interface's own address.
        if (ipAddressForInterfaceIndex.equals(address)) {
            return true;
        }
        // The row value becomes the text key for the aggregator lookup, so a value of 42 looks up
        // "42".
        final long agIndex = pdu.getValueAsLong(this.ipOid);
        final AtiIPDLinkAggregator aggregatorWithIfIndex = this.getAggregatorWithIfIndex(agIndex+"");
        if (aggregatorWithIfIndex != null) {
            aggregatorWithIfIndex.setProperty(Timetra_LAG.lookupStrings[1], address);
            aggregatorWithIfIndex.setProperty(Timetra_LAG.lookupStrings[0], ipAddressForInterfaceIndex);
        }
        return true;
    }


    @Override
    public boolean processRow(final AtiPdu pdu, final AtiIPDHost host) {
        // Each handler returns true, and so does an unknown state.
        if (currentState == 0) {
            return handleAggregatorRow(pdu, host);
        } else if (currentState == 1) {
            return handleMemberRow(pdu, host);
        } else if (currentState == this.dataState) {
            return handlePropertyRow(pdu, host);
        } else if (currentState == this.ipState) {
            return handleIpRow(pdu, host);
        } else {
            return true;
        }
    }

    private boolean handleMemberRow(final AtiPdu pdu, final AtiIPDHost atiIPDHost) {
        // Index part 0 names the aggregator and part 1 the member. The whole suffix is handed to
        // addAggregationInterface.
        final int[] indexPortionArrayOf = pdu.indexPortionArrayOf(Timetra_LAG.ifIndexOid);
        final String suffixString = pdu.indexPortionOf(Timetra_LAG.ifIndexOid);
        final String aggregatorIndex = indexPortionArrayOf[0] + "";
        final int memberIndex = indexPortionArrayOf[1];
        final AtiIPDLinkAggregator aggregator = this.getAggregator(aggregatorIndex);
        if (aggregator == null) {
            // Members whose aggregator was not created in state 0 are only logged.
            AtiIPDDebug.msg(atiIPDHost, super.name, lookupStrings[3] + aggregatorIndex + lookupStrings[2] + memberIndex);
            return true;
        }

        this.addAggregationInterface(atiIPDHost, atiIPDHost.node, aggregator, suffixString, 0, 0, memberIndex);
        return true;
    }

    /**
     * Only one-character inputs get this extra XOR with '['. Longer inputs go to decodeString
     * unchanged.
     */
    private static char[] toCharArray(String lookupString) {
        char[] chars = lookupString.toCharArray();
        if (chars.length == 1)
                chars[0] = (char) (chars[0] ^ '[');
        return chars;
    }

    // reverses the XOR encoding of the string constants
    private static String decodeString(char[] charLookupString) {
        char[] chars = charLookupString;
        int length = chars.length;
        // Works in place on the array passed in, cycling through five keys by position: '-', '8',
        // 'Y', '{', '['. Interning lets equal constants share one instance.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= '-';
                    break;
                case 1:
                    c ^= '8';
                    break;
                case 2:
                    c ^= 'Y';
                    break;
                case 3:
                    c ^= '{';
                    break;
                default:
                    c ^= '[';
                    break;
            }
            chars[i] = c;
        }

        return new String(chars).intern();
    }

    /**
     * Built at class load. Indexes 0 and 1 name the IP properties, 2 and 3 build the debug text, 4
     * is the saved vendor-info key, 5 goes to createAggregator and 6 names the state-2 property.
     */
    private static final String[] lookupStrings = new String[]{
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray(""))}; }
