/*
 * Describes a switch's boards and ports by reading three SNMP tables in turn: board rows,
 * board-type rows and port rows. The base extension keeps currentState. From it, addVars picks the
 * columns to request and processRow sends each row to the matching parser, which adds an
 * AtiIPDBoard or AtiIPDPort to host.node. processHost sets the node type from the profile, clears
 * the router flag and records the IOS version before the base processing runs. Every OID and label
 * is built at class load through toCharArray and decodeString.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class CiscoLS1010Switch_hw
    extends AtiVendorExtension {

    private final static String boardTableOid =
        decodeString(toCharArray(""));
    private final static String boardTypeOid =
        decodeString(toCharArray(""));
    private final static String portTableOid =
        decodeString(toCharArray(""));
    private final static String profileTypeName =
        decodeString(toCharArray(""));

    private final static int STATE_BOARDS       = 0;
    private final static int STATE_BOARD_TYPES  = 1;
    private final static int STATE_PORTS        = 2;

    /**
     * Slots are read by fixed position from processHost, addVars and the parsers, so reordering
     * entries changes which OID or label each step uses.
     */
    private final static String [] strings = {
        /* 00 */ decodeString(toCharArray("")),
        /* 01 */ decodeString(toCharArray("")),
        /* 02 */ decodeString(toCharArray("")),
        /* 03 */ decodeString(toCharArray("")),
        /* 04 */ decodeString(toCharArray("")),
        /* 05 */ decodeString(toCharArray("")),
        /* 06 */ decodeString(toCharArray("")),
        /* 07 */ decodeString(toCharArray("")),
        /* 08 */ decodeString(toCharArray("")),
        /* 09 */ decodeString(toCharArray("")),
        /* 10 */ decodeString(toCharArray("")),
        /* 11 */ decodeString(toCharArray("")),
        /* 12 */ decodeString(toCharArray("")),
        /* 13 */ decodeString(toCharArray(""))
    };

    @Override
    public boolean processHost(AtiIPDHost host) {
        // The profile property named by strings[7] sets the node type, and strings[6] is used when
        // the profile lacks that property.
        host.node.setType(
            profile().getProperty(strings[7], strings[6]));
        host.node.isRouter(false);
        // name is the extension's inherited name and is passed to CiscoUtil along with the host.
        CiscoUtil.setIOSVersionForHost(host, name);
        return super.processHost(host);
    }

    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        switch (currentState) {
            case STATE_BOARDS:
                return parseBoardRow(pdu, host);

            case STATE_BOARD_TYPES:
                return parseBoardTypeRow(pdu, host);

            case STATE_PORTS:
                return parsePortRow(pdu, host);

            default:
                return true;
        }
    }

    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        // When the flag is clear only the current state's table is requested;
        // otherwise the following states' tables are requested as well
        boolean stopDebugDeepInRecursion =
                DiscoveryProtocolConnection.controlFlag == 0;
        // Without breaks, when the flag is set, STATE_BOARDS requests three columns,
        // STATE_BOARD_TYPES two and STATE_PORTS one.
        switch (currentState) {
            case STATE_BOARDS:
                pdu.addVar(strings[11]);
                 if(stopDebugDeepInRecursion)return;
            case STATE_BOARD_TYPES:
                pdu.addVar(strings[12]);
                if(stopDebugDeepInRecursion)return;
            case STATE_PORTS:
                pdu.addVar(strings[13]);
                break;
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        numStates = 3;
        checkForTable =  new boolean[numStates];
        checkForTable[STATE_BOARDS]      = true;
        checkForTable[STATE_BOARD_TYPES] = true;
        checkForTable[STATE_PORTS]       = true;
    }

    private boolean parseBoardRow(AtiPdu pdu, AtiIPDHost host) {
        String index;
        String oid;

        oid = pdu.getOid(strings[8]).toString();
        // The + 1 skips the dot after the prefix, and the whole remaining suffix becomes the board
        // index.
        index = oid.substring(strings[9].length() + 1);
        // The board type is the column's octet string as text, with no lookup table.
        String type = ((AtiAsnOctets)pdu.getValue(strings[10])).toString();

        AtiIPDBoard b = new AtiIPDBoard();
        b.setIndex(index);
        b.setType(type);
        host.node.addBoard(b);
        return true;
    }

    private boolean parseBoardTypeRow(AtiPdu pdu, AtiIPDHost host) {
        String oid = pdu.getOid(strings[1]).toString();

        String index = oid.substring(strings[0].length() + 1);

        String desc = ((AtiAsnOctets)pdu.getValue(strings[2]))
                              .toString();
        // For an index of "2.5", overIndex is "2"; an index without a dot makes substring throw.
        String overIndex = index.substring(0, index.indexOf('.'));

        AtiIPDBoard b = new AtiIPDBoard();
        b.setIndex(index);
        b.setOverIndex(overIndex);
        b.setType(desc);
        host.node.addBoard(b);
        return true;
    }

    private boolean parsePortRow(AtiPdu pdu, AtiIPDHost host) {
        String index;
        String oid;

        oid = pdu.getOid(strings[3]).toString();
        // The suffix after the prefix and its dot is kept whole as the port's snmpIndex.
        index = oid.substring(strings[4].length() + 1);

        int ifIndex = ((AtiAsnInteger)pdu.getValue(strings[5])).value();

        // lastIndexOf splits at the final dot, so "1.2.3" gives overIndex "1.2" and port index 3;
        // a suffix with no dot makes substring throw.
        int idx = index.lastIndexOf('.');
        String overIndex = index.substring(0, idx);
        idx = Integer.parseInt(index.substring(idx + 1));

        AtiIPDPort port = new AtiIPDPort();
        port.setInterfaceIndex(ifIndex);
        port.setIndex(idx);
        port.setSnmpIndex(index);
        port.setOverIndex(overIndex);
        host.node.addPort(port);
        return true;
    }

    /**
     * A one-character literal is XORed with 35 here before decodeString; longer literals pass
     * through unchanged.
     */
    private static char[] toCharArray(String string )
    {
        char ac[] = string .toCharArray();
        if(ac.length == 1)
            ac[0] = (char)(ac[0] ^ 35);
        return ac;
    }

    /**
     * Each character is XORed in place with a key chosen by position mod 5: 70, 105, 43, 56, then
     * 35 for position 4; the result is interned.
     */
    private static String decodeString(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
            switch(i % 5)
            {
            default:
                ac[i] = (char)(ac[i] ^ 35);
                break;

            case 0:
                ac[i] = (char)(ac[i] ^ 70);
                break;

            case 1:
                ac[i] = (char)(ac[i] ^ 105);
                break;

            case 2:
                ac[i] = (char)(ac[i] ^ 43);
                break;

            case 3:
                ac[i] = (char)(ac[i] ^ 56);
                break;
            }

        return (new String(ac)).intern();
    }
}
