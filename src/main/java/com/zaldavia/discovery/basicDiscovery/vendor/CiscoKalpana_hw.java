/*
 * Describes a bridge node's boards and ports by reading three SNMP tables in turn, one per state:
 * board rows, board-type rows and port rows. The base extension keeps currentState. For that
 * state, addVars picks the column OIDs to request and processRow sends each returned row to the
 * matching parser. Each parser builds an AtiIPDBoard or AtiIPDPort from the row's OID suffix and
 * values and adds it to host.node. Every OID and label is built when the class loads, by passing a
 * literal through toCharArray and then decodeString.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;

public class CiscoKalpana_hw
    extends AtiVendorExtension {

    private final static String boardTableOid =
        decodeString(toCharArray(""));
    private final static String boardTypeOid =
        decodeString(toCharArray(""));
    private final static String portTableOid =
        decodeString(toCharArray(""));
    private final static String portIndexOid =
        decodeString(toCharArray(""));
    private final static String nodeTypeName =
        decodeString(toCharArray(""));
    private final static String bridgeTypeName =
        decodeString(toCharArray(""));

    /**
     * These state numbers serve both as indexes into checkForTable and as the cases in processRow
     * and addVars, so they must stay within 0 to numStates - 1.
     */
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
        /* 13 */ decodeString(toCharArray("")),
        /* 14 */ decodeString(toCharArray("")),
        /* 15 */ decodeString(toCharArray("")),
        /* 16 */ decodeString(toCharArray(""))
    };

    /**
     * Maps the integer board type read in parseBoardTypeRow to its label; keys run 1 to 14, and
     * any other value gets strings[6] instead.
     */
    static Hashtable boardTypes = new Hashtable();
    static {
        boardTypes.put(new Integer(1), decodeString(toCharArray("")));
        boardTypes.put(new Integer(2), decodeString(toCharArray("")));
        boardTypes.put(new Integer(3), decodeString(toCharArray("")));
        boardTypes.put(new Integer(4), decodeString(toCharArray("")));
        boardTypes.put(new Integer(5), decodeString(toCharArray("")));
        boardTypes.put(new Integer(6), decodeString(toCharArray("")));
        boardTypes.put(new Integer(7), decodeString(toCharArray("")));
        boardTypes.put(new Integer(8), decodeString(toCharArray("")));
        boardTypes.put(new Integer(9), decodeString(toCharArray("")));
        boardTypes.put(new Integer(10), decodeString(toCharArray("")));
        boardTypes.put(new Integer(11), decodeString(toCharArray("")));
        boardTypes.put(new Integer(12), decodeString(toCharArray("")));
        boardTypes.put(new Integer(13), decodeString(toCharArray("")));
        boardTypes.put(new Integer(14), decodeString(toCharArray("")));
    }

    /**
     * Maps the integer port type read in parsePortRow to its label; keys run 1 to 14, and any
     * other value gets strings[11].
     */
    static Hashtable portTypes = new Hashtable();
    static {
        portTypes.put(new Integer(1),  decodeString(toCharArray("")));
        portTypes.put(new Integer(2),  decodeString(toCharArray("")));
        portTypes.put(new Integer(3),  decodeString(toCharArray("")));
        portTypes.put(new Integer(4),  decodeString(toCharArray("")));
        portTypes.put(new Integer(5),  decodeString(toCharArray("")));
        portTypes.put(new Integer(6),  decodeString(toCharArray("")));
        portTypes.put(new Integer(7),  decodeString(toCharArray("")));
        portTypes.put(new Integer(8),  decodeString(toCharArray("")));
        portTypes.put(new Integer(9),  decodeString(toCharArray("")));
        portTypes.put(new Integer(10), decodeString(toCharArray("")));
        portTypes.put(new Integer(11), decodeString(toCharArray("")));
        portTypes.put(new Integer(12), decodeString(toCharArray("")));
        portTypes.put(new Integer(13), decodeString(toCharArray("")));
        portTypes.put(new Integer(14), decodeString(toCharArray("")));
    }

    @Override
    public boolean processHost(AtiIPDHost host) {
        // The node is marked as a bridge and given its type label before the base processing runs;
        // the base result is returned unchanged.
        host.node.isBridge(true);
        host.node.setType(strings[16]);
        return super.processHost(host);
    }

    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        // A state with no case here, which can only happen outside 0 to 2, returns true without
        // touching the host.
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
        // The cases have no break, so with the flag set a call in STATE_BOARDS requests five
        // columns, STATE_BOARD_TYPES requests four, and STATE_PORTS always requests its three.
        switch (currentState) {
            case STATE_BOARDS:
                pdu.addVar(strings[4]);
                 if(stopDebugDeepInRecursion)return;
            case STATE_BOARD_TYPES:
                pdu.addVar(strings[2]);
                if(stopDebugDeepInRecursion)return;
            case STATE_PORTS:
                pdu.addVar(strings[3]);
                pdu.addVar(strings[1]);
                pdu.addVar(strings[0]);
                break;
        }
    }

    @Override
    public void initialize() {
        // These values are assigned after super.initialize returns, so they are the ones that hold
        // afterwards: three states, each with its table check turned on.
        super.initialize();
        numStates = 3;
        checkForTable =  new boolean[numStates];
        checkForTable[STATE_BOARDS]      = true;
        checkForTable[STATE_BOARD_TYPES] = true;
        checkForTable[STATE_PORTS]       = true;
    }

    private boolean parseBoardRow(AtiPdu pdu, AtiIPDHost host) {
        String index;
        String snmpIndex;
        String oid;

        oid = pdu.getOid(strings[9]).toString();
        // The + 1 skips the dot after the table prefix; if the suffix after it is "3.1", snmpIndex
        // becomes "3.1".
        snmpIndex = oid.substring(strings[8].length() + 1);
        // The board index is the first component, "3" in that example; a suffix without a dot
        // makes indexOf return -1 and substring throw.
        index = snmpIndex.substring(0, snmpIndex.indexOf('.'));
        AtiIPDBoard b = new AtiIPDBoard();
        b.setIndex(index);
        b.setSnmpIndex(snmpIndex);
        host.node.addBoard(b);
        return true;
    }

    private boolean parseBoardTypeRow(AtiPdu pdu, AtiIPDHost host) {
        Integer type = ((AtiAsnInteger)pdu.getValue(strings[7])).value();
        int typeVal = type.intValue();
        // Rows whose type is 10 are accepted without creating a board, so the walk goes on but
        // adds nothing for them.
        if(typeVal == 10)
            return true;

        String desc = (String)boardTypes.get(new Integer(typeVal));
        if(desc == null)
            desc = strings[6];

        // The index comes from the first variable's OID, not a named column; a suffix of "2.5"
        // gives index "2.5" and overIndex "2".
        String oid = pdu.getOid(0).toString();
        String index = oid.substring(strings[5].length() + 1);
        String overIndex = index.substring(0, index.indexOf('.'));

        AtiIPDBoard b = new AtiIPDBoard();
        b.setIndex(index);
        b.setOverIndex(overIndex);
        b.setType(desc);
        host.node.addBoard(b);
        return true;
    }

    private boolean parsePortRow(AtiPdu pdu, AtiIPDHost host) {
        // The port's own number comes from a column value, not from the OID, and is kept as text
        // so it can be joined into overIndex below.
        Integer intVal = ((AtiAsnInteger)pdu.getValue(strings[14])).value();
        String index = intVal.toString();

        intVal = ((AtiAsnInteger)pdu.getValue(strings[15])).value();
        String desc = (String)portTypes.get(new Integer(intVal));
        if(desc == null)
            desc = strings[11];

        intVal = ((AtiAsnInteger)pdu.getValue(strings[12])).value();
        int ifIndex = intVal.intValue();

        String oid = pdu.getOid(strings[13]).toString();
        String overIndex = oid.substring(strings[10].length() + 1);

        // A suffix of "4.7" gives atIndex "4" and idx 7; anything after the first dot must parse
        // as one integer, or parseInt throws NumberFormatException.
        int idx = overIndex.indexOf('.');
        String atIndex = overIndex.substring(0, idx);
        overIndex = overIndex.substring(idx + 1);
        idx = Integer.parseInt(overIndex);

        AtiIPDPort port = new AtiIPDPort();
        port.setInterfaceIndex(ifIndex);
        port.setIndex(idx);
        // The empty string makes this plain text joining: atIndex "4" and a port number of 12 give
        // overIndex "412".
        port.setOverIndex(atIndex + "" + index);
        port.setType(desc);
        host.node.addPort(port);

        return true;
    }

    /**
     * A one-character literal is XORed with 59 here and then again by decodeString at position 0;
     * longer literals pass through unchanged.
     */
    private static char[] toCharArray(String string )
    {
        char ac[] = string .toCharArray();
        if(ac.length == 1)
            ac[0] = (char)(ac[0] ^ 59);
        return ac;
    }

    /**
     * Each character is XORed in place with a key chosen by position mod 5: 9, 47, 125, 126, then
     * 59 for position 4; applying the same pass twice gives back the input.
     */
    private static String decodeString(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
            switch(i % 5)
            {
            default:
                ac[i] = (char)(ac[i] ^ 59);
                break;

            case 0:
                ac[i] = (char)(ac[i] ^ 9);
                break;

            case 1:
                ac[i] = (char)(ac[i] ^ 47);
                break;

            case 2:
                ac[i] = (char)(ac[i] ^ 125);
                break;

            case 3:
                ac[i] = (char)(ac[i] ^ 126);
                break;
            }

        // Interning means equal results share one String instance.
        return (new String(ac)).intern();
    }
}
