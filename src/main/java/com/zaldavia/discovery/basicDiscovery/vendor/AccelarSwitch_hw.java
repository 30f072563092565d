/*
 * Builds a host's node type, boards and ports from SNMP reply rows, as a three-state extension of
 * AtiVendorExtension. It works on inherited fields: initialize sets numStates to three, and
 * addVars, processRow and processError each branch on currentState. addVars chooses the variables
 * to request for a state, and processRow hands each reply row to the reader for that state.
 * readNodeType names the node through nodeTypes, readBoard adds a board per row through
 * boardTypes, and readPort adds a port per row, splitting the interface index into a group and a
 * port number. processHost reads a profile flag first; when the flag is false, readPort also marks
 * the node as a bridge.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;

public class AccelarSwitch_hw extends AtiVendorExtension {
    
    /**
     * Five labels set once in the static block; the methods shown here read their text from
     * stringTable instead.
     */
    private static final String hostTypeLabel;
    private static final String boardLabel;
    private static final String portLabel;
    private static final String nodeLabel;
    private static final String bridgeLabel;
    /**
     * Set to true by processHost when the profile flag is false; readPort reads it to decide
     * whether to mark the node as a bridge and to set bridge port indexes on interfaces.
     */
    private boolean bridgeMode = false;
    /**
     * The three STATE_ values match the case labels 0, 1 and 2 used by the switches on
     * currentState.
     */
    private static final int STATE_NODE_TYPE = 0;
    private static final int STATE_BOARD = 1;
    private static final int STATE_PORT = 2;
    /**
     * Both maps are keyed by Integer type codes and hold display names, filled once in the static
     * block; a code missing from a map falls back to a default name from stringTable.
     */
    static Hashtable nodeTypes;
    static Hashtable boardTypes;
    /**
     * Holds sixteen strings built in the static block; each use below picks its entry by a fixed
     * index, so reordering the entries changes what every method logs or requests.
     */
    private static final String[] stringTable;
    
    public boolean processHost(AtiIPDHost host) {
        // The property defaults to true, so a profile that does not set it takes the else branch
        // and leaves bridgeMode unchanged.
        if(!host.profile().getPropertyAsBoolean(stringTable[15], true)) {
            AtiIPDDebug.msg(host, this.name, stringTable[13]);
            bridgeMode = true;
            // With controlFlag non-zero, a host in bridge mode gets both messages (13 and 14)
            // logged; with it zero, only message 13 is logged.
            if(DiscoveryProtocolConnection.controlFlag != 0)
                AtiIPDDebug.msg(host, this.name, stringTable[14]);
        } else {
            AtiIPDDebug.msg(host, this.name, stringTable[14]);
        }
        // The vendor-specific setup above runs before the inherited host processing, so bridgeMode
        // is already set when rows reach readPort.
        return super.processHost(host);
    }
    
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        // Routes each row to the reader for the current state; any other state value takes no
        // action and returns true.
        switch(currentState) {
            case 0: // '\0'
                return readNodeType(pdu, host);

            case 1: // '\001'
                return readBoard(pdu, host);

            case 2: // '\002'
                return readPort(pdu, host);
        }
        return true;
    }
    
    /**
     * Adds to the outgoing request the variables the current state needs; cases 0 and 1 have no
     * break after them, so which variables go in depends on both currentState and
     * DiscoveryProtocolConnection.controlFlag.
     */
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        switch(currentState) {
            case 0: // '\0'
                pdu.addVar(stringTable[12]);

            case 1: // '\001'
                pdu.addVar(stringTable[9]);
                pdu.addVar(stringTable[11]);
                if(DiscoveryProtocolConnection.controlFlag == 0)
                    break;

            case 2: // '\002'
                 pdu.addVar(stringTable[10]);
                break;
        }
    }
    
    public void initialize() {
        // Runs the inherited initialization first so that the assignments below come after it.
        super.initialize();
        numStates = 3;
        // One flag per state, sized from numStates, so the array must be rebuilt if the number of
        // states changes.
        checkForTable = new boolean[numStates];
        checkForTable[0] = true;
        checkForTable[1] = true;
        checkForTable[2] = true;
    }
    
    private boolean readBoard(AtiPdu pdu, AtiIPDHost host) {
        // Both values are cast to AtiAsnInteger, so the reply must carry integers under these
        // names.
        int bIndex = ((AtiAsnInteger)pdu.getValue(stringTable[7])).value();
        AtiAsnInteger bType = (AtiAsnInteger)pdu.getValue(stringTable[8]);
        // A fresh Integer still finds its key, because Hashtable compares keys with equals and
        // Integer compares by value.
        Integer iBType = new Integer(bType.value());
        String bTypeString = (String)boardTypes.get(iBType);
        if(bTypeString == null)
            bTypeString = stringTable[6];
        AtiIPDBoard board = new AtiIPDBoard();
        board.setIndex(bIndex);
        // Boards are placed at top level with an over-index of 0, unlike ports, whose over-index
        // comes from the interface index.
        board.setOverIndex(0);
        board.setType(bTypeString);
        host.node.addBoard(board);
        return true;
    }
    
    private boolean readNodeType(AtiPdu pdu, AtiIPDHost host) {
        AtiAsnInteger type = (AtiAsnInteger)pdu.getValue(stringTable[1]);
        Integer iType = new Integer(type.value());
        String typeString = (String)nodeTypes.get(iType);
        if(typeString == null)
            typeString = stringTable[0];
        // Builds the log text as prefix, numeric code, separator and type name, so an unknown code
        // can still be identified by its number.
        String infoMessage = (new StringBuilder(stringTable[3])).append(iType).append(stringTable[2]).append(typeString).toString();
        AtiIPDDebug.msg(host, name, infoMessage);
        host.node.setType(typeString);
        // Returns false after its row, whereas readBoard and readPort return true for every row
        // they handle.
        return false;
    }
    
    private boolean readPort(AtiPdu pdu, AtiIPDHost host) {
        int iIndex = ((AtiAsnInteger)pdu.getValue(stringTable[5])).value();
        // Splits the interface index into blocks of 16: for example, iIndex 35 gives oIndex 35 /
        // 16 = 2 and pIndex 35 - 32 + 1 = 4, and iIndex 16 gives oIndex 1 and pIndex 1, so port
        // numbers run from 1 to 16 within each block.
        int oIndex = iIndex / 16;
        int pIndex = iIndex - oIndex * 16 + 1;
        AtiIPDPort p = new AtiIPDPort();
        p.setInterfaceIndex(iIndex);
        p.setIndex(pIndex);
        p.setOverIndex(oIndex);
        host.node.addPort(p);
        // In bridge mode each port row also sets the node's bridge flag, and the matching
        // interface, if interfaceWithIndex finds one, gets the same 1-based port number as its
        // bridge port index.
        if(bridgeMode) {
            host.node.isBridge(true);
            AtiIPDInterface aipdi = host.node.interfaceWithIndex(iIndex);
            if(aipdi != null)
                aipdi.setBridgePortIndex(pIndex);
        }
        return true;
    }
    
    public boolean processError(AtiPdu pdu, AtiIPDHost host) {
        switch(currentState) {
            case 0: // '\0'
                // SNMP defines error-status 2 as noSuchName; in state 0 that reply is logged and
                // answered with false instead of the inherited error handling.
                if(pdu.getErrorStatus() == 2) {
                    AtiIPDDebug.msg(host, name, stringTable[4]);
                    return false;
                }
        }
        // Errors in states 1 and 2, and other error codes in state 0, go to the inherited handler.
        return super.processError(pdu, host);
    }

    static { 
        // Runs once at class load and fills every constant before any instance method can read
        // them; each string passes through toCharArray and then decodeString.
        String[] as = new String[16];
        portLabel = decodeString(toCharArray(""));
        boardLabel = decodeString(toCharArray(""));
        bridgeLabel = decodeString(toCharArray(""));
        nodeLabel = decodeString(toCharArray(""));
        hostTypeLabel = decodeString(toCharArray(""));
        as[0] = decodeString(toCharArray(""));
        as[1] = decodeString(toCharArray(""));
        as[2] = decodeString(toCharArray(""));
        as[3] = decodeString(toCharArray(""));
        as[4] = decodeString(toCharArray(""));
        as[5] = decodeString(toCharArray(""));
        as[6] = decodeString(toCharArray(""));
        as[7] = decodeString(toCharArray(""));
        as[8] = decodeString(toCharArray(""));
        as[9] = decodeString(toCharArray(""));
        as[10] = decodeString(toCharArray(""));
        as[11] = decodeString(toCharArray(""));
        as[12] = decodeString(toCharArray(""));
        as[13] = decodeString(toCharArray(""));
        as[14] = decodeString(toCharArray(""));
        as[15] = decodeString(toCharArray(""));
        stringTable = as;
        // Node type codes, ten entries, looked up by readNodeType with the value read from the
        // reply.
        nodeTypes = new Hashtable();
        nodeTypes.put(new Integer(1), decodeString(toCharArray("")));
        nodeTypes.put(new Integer(2), decodeString(toCharArray("")));
        nodeTypes.put(new Integer(6), decodeString(toCharArray("")));
        nodeTypes.put(new Integer(7), decodeString(toCharArray("")));
        nodeTypes.put(new Integer(8), decodeString(toCharArray("")));
        nodeTypes.put(new Integer(9), decodeString(toCharArray("")));
        nodeTypes.put(new Integer(280887558), decodeString(toCharArray("")));
        nodeTypes.put(new Integer(280887562), decodeString(toCharArray("")));
        nodeTypes.put(new Integer(1623064842), decodeString(toCharArray("")));
        nodeTypes.put(new Integer(280887555), decodeString(toCharArray("")));
        // Board type codes, looked up by readBoard; a code not listed here yields the default name
        // from stringTable.
        boardTypes = new Hashtable();
        boardTypes.put(new Integer(1), decodeString(toCharArray("")));
        boardTypes.put(new Integer(2), decodeString(toCharArray("")));
        boardTypes.put(new Integer(3), decodeString(toCharArray("")));
        boardTypes.put(new Integer(4), decodeString(toCharArray("")));
        boardTypes.put(new Integer(5), decodeString(toCharArray("")));
        boardTypes.put(new Integer(6), decodeString(toCharArray("")));
        boardTypes.put(new Integer(12), decodeString(toCharArray("")));
        boardTypes.put(new Integer(13), decodeString(toCharArray("")));
        boardTypes.put(new Integer(14), decodeString(toCharArray("")));
        boardTypes.put(new Integer(15), decodeString(toCharArray("")));
        boardTypes.put(new Integer(16), decodeString(toCharArray("")));
        boardTypes.put(new Integer(17), decodeString(toCharArray("")));
        boardTypes.put(new Integer(18), decodeString(toCharArray("")));
        boardTypes.put(new Integer(19), decodeString(toCharArray("")));
        boardTypes.put(new Integer(20), decodeString(toCharArray("")));
        boardTypes.put(new Integer(21), decodeString(toCharArray("")));
        boardTypes.put(new Integer(22), decodeString(toCharArray("")));
        boardTypes.put(new Integer(23), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1028), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1025), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1026), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1537), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1538), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1153), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1154), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1282), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1665), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1666), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1041), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1042), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1553), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1554), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1169), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1170), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1298), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1681), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1682), decodeString(toCharArray("")));
        boardTypes.put(new Integer(537788672), decodeString(toCharArray("")));
        boardTypes.put(new Integer(539033904), decodeString(toCharArray("")));
        boardTypes.put(new Integer(539033880), decodeString(toCharArray("")));
        boardTypes.put(new Integer(539033888), decodeString(toCharArray("")));
        boardTypes.put(new Integer(539099400), decodeString(toCharArray("")));
        boardTypes.put(new Integer(539099408), decodeString(toCharArray("")));
        boardTypes.put(new Integer(540082456), decodeString(toCharArray("")));
        boardTypes.put(new Integer(540147976), decodeString(toCharArray("")));
        boardTypes.put(new Integer(540147984), decodeString(toCharArray("")));
        boardTypes.put(new Integer(540156168), decodeString(toCharArray("")));
        boardTypes.put(new Integer(540164360), decodeString(toCharArray("")));
        boardTypes.put(new Integer(540168452), decodeString(toCharArray("")));
        boardTypes.put(new Integer(540168456), decodeString(toCharArray("")));
        boardTypes.put(new Integer(540168464), decodeString(toCharArray("")));
        boardTypes.put(new Integer(540180744), decodeString(toCharArray("")));
        boardTypes.put(new Integer(540188936), decodeString(toCharArray("")));
        boardTypes.put(new Integer(541327624), decodeString(toCharArray("")));
        boardTypes.put(new Integer(541393154), decodeString(toCharArray("")));
        boardTypes.put(new Integer(541401350), decodeString(toCharArray("")));
        boardTypes.put(new Integer(542441732), decodeString(toCharArray("")));
        boardTypes.put(new Integer(542441736), decodeString(toCharArray("")));
        boardTypes.put(new Integer(545128704), decodeString(toCharArray("")));
        boardTypes.put(new Integer(807469360), decodeString(toCharArray("")));
        boardTypes.put(new Integer(807473440), decodeString(toCharArray("")));
        boardTypes.put(new Integer(808522000), decodeString(toCharArray("")));
        boardTypes.put(new Integer(808583432), decodeString(toCharArray("")));
        boardTypes.put(new Integer(808603912), decodeString(toCharArray("")));
        boardTypes.put(new Integer(817955120), decodeString(toCharArray("")));
        boardTypes.put(new Integer(1899102468), decodeString(toCharArray("")));
        }
    
    private static char[] toCharArray(String s) {
        // Returns a new array each call, which decodeString then changes in place.
        char ac[] = s.toCharArray();
        // Only single-character strings get this extra XOR with '^' before the positional XOR in
        // decodeString; longer strings pass through unchanged.
        if(ac.length == 1)
            ac[0] ^= '^';
        return ac;
    }
    
    // XOR-decodes an obfuscated string constant with a repeating 5-char key.
    private static String decodeString(char ac[]) {
        // Works on the given array in place: each char is XORed with the key char at position i %
        // 5, so index 7 uses 'F' and index 9 uses '^'. Applying the same key twice restores the
        // input.
        int l = ac.length;
        for(int i = 0; l > i; i++) {
            char c = ac[i];
            switch( i % 5) {
                case 0: // '\0'
                    c ^= 'a';
                    break;

                case 1: // '\001'
                    c ^= '3';
                    break;

                case 2: // '\002'
                    c ^= 'F';
                    break;

                case 3: // '\003'
                    c ^= 'E';
                    break;

                default:
                    c ^= '^';
                    break;
            }
            ac[i] = c;
        }
        // Interning makes equal results share one String instance.
        return (new String(ac)).intern();
    }
}
