/*
 * Builds a device's node model over three states: host, board and port. Each handler reads values
 * from the row by identifiers in the decoded string table. The host and board types come straight
 * from octet-string values. Board and port numbers are parsed from the part of the returned OIDs
 * that follows a fixed prefix. Port rows also set the bridge port index on the node's interface
 * with the same interface index.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.StringTokenizer;

/**
 * This subclass of AtiVendorExtension defines new methods to be used when
 * processing rows retrieved from snmp tables for this particular discovery.
 *
 */
public class MarconiES3810_hw extends AtiVendorExtension{
    private static final String keyC;
    private static final String keyD;
    private static final String keyE;

    /**
     * Decoded string table read by position everywhere in the class; the static block fills it at
     * class load.
     */
    private static final String[] strings;
    static{
        keyC = decodeString(toCharArray(""));
        keyE = decodeString(toCharArray(""));
        keyD = decodeString(toCharArray(""));
        strings = new String[]{
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray(""))};
    }

    private static final int STATE_HOST = 0,
                             STATE_BOARD = 1,
                             STATE_PORT = 2;


// Adds the variables for the current state to the PDU.

    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host){
        // A zero flag stops after the current state's variable; any other value lets the switch
        // fall through.
        int ctrl = DiscoveryProtocolConnection.controlFlag;

        // With a nonzero flag, STATE_HOST adds three variables and STATE_BOARD adds two, because
        // the cases fall through.
        switch(currentState){
            case STATE_HOST:
                pdu.addVar(strings[4]);
                if (ctrl == 0)
                    break;

            case STATE_BOARD:
                pdu.addVar(strings[6]);
                if (ctrl == 0)
                    break;

            case STATE_PORT:
                pdu.addVar(strings[5]);
                break;
        }
    }


//-----------------------

    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host){
        // States outside 0–2 are passed to the base class.
        switch(currentState){
        case STATE_HOST:
            return processHostRow(pdu, host);
        case STATE_BOARD:
            return processBoardRow(pdu, host);
        case STATE_PORT:
            return processPortRow(pdu, host);
        }
        return super.processRow(pdu, host);
    }



    //make sure to set these
    @Override
    public void initialize(){
        super.initialize();
        numStates         = 3;
        // Indexed by the state constants, so the length must cover all three states; the host
        // state is false and the other two are true.
        checkForTable     = new boolean[numStates];
        checkForTable[STATE_HOST]  = false; //for state 0
        checkForTable[STATE_BOARD]  = true;
        checkForTable[STATE_PORT]  = true; //for state 2
    }

    private boolean processBoardRow(AtiPdu pdu, AtiIPDHost host){
        // The board description becomes the board type as it stands, with no lookup table.
        String        boardDescr = ((AtiAsnOctets)pdu.getValue(strings[0])).toString();
        String        boardOid = pdu.getOid(strings[2]).toString();
        // Skips the prefix plus one separator character; an OID shorter than that throws
        // StringIndexOutOfBoundsException.
        boardOid = boardOid.substring(strings[1].length() + 1);
        StringTokenizer toker = new StringTokenizer(boardOid, "");
        // The first token of the suffix is the board index; a non-numeric token throws
        // NumberFormatException.
        int         index = Integer.parseInt(toker.nextToken());

        AtiIPDBoard board = new AtiIPDBoard();
        board.setIndex(index);
        // The internal name joins the board index and the node name, so it differs from node to
        // node.
        board.setInternalName(index + "" + host.node.name());
        board.setType(boardDescr);

        host.node.addBoard(board);

        return true;
    }

    private boolean processHostRow(AtiPdu pdu, AtiIPDHost host){
        String          type = ((AtiAsnOctets)pdu.getValue(strings[3])).toString();
        host.node.setType(type);
        return false;         // Don't send out table walk if we get this far.
    }


    private boolean processPortRow(AtiPdu pdu, AtiIPDHost host){
        int           ifIndex   = ((AtiAsnInteger)pdu.getValue(strings[8])).value();

        // The node's interface with this ifIndex gets the same value as its bridge port index.
        host.node.interfaceWithIndex(ifIndex).setBridgePortIndex(ifIndex);

        String          brpOid = pdu.getOid(strings[9]).toString();
        // Drops the prefix plus one separator from the returned OID before the suffix is
        // tokenized.
        brpOid = brpOid.substring(strings[7].length() + 1);
        StringTokenizer toker = new StringTokenizer(brpOid, "");
        // Tokens are read in order, slot and then port; fewer than two tokens throws
        // NoSuchElementException.
        int           slot = Integer.parseInt(toker.nextToken());
        int           port = Integer.parseInt(toker.nextToken());

        AtiIPDPort       ipdPort = new AtiIPDPort();
        ipdPort.setInterfaceIndex(ifIndex);
        ipdPort.setIndex(port);
        // The over-index ties the port to the board with the matching slot number.
        ipdPort.setOverIndex(slot);

        host.node.addPort(ipdPort);

        return true;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char[] valRoot){
        // Works in place on the passed array, and each character is XORed with a key chosen by its
        // position modulo 5.
        char[] val = valRoot;
        for(int i=0, n=val.length; n>i; i++){
            char ret = 'm';
            switch(i % 5){
            case 0:
                ret = 'I';
                break;
            case 1:
                ret = 'u';
                break;
            case 2:
                ret = (char)29;
                break;
            case 3:
                ret = (char)78;
                break;
            default :
                ret = (char)96;
                break;
            }
            val[i] = (char)(val[i]^ret);
        }
        return(new String(val).intern());
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toCharArray(String strVals){
        char[] val = strVals.toCharArray();
        // Only a one-character input gets an extra XOR with a fixed value before decoding.
        if(val.length == 1){
            val[0] = (char)((int)val[0]^(int)0x60);
        }
        return(val);
    }
}
