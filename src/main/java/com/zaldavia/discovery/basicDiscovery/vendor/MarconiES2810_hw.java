/*
 * Builds a device's node model over three discovery states: host, board and port. addVars picks
 * the SNMP variables for the current state, and processRow sends each returned row to the host,
 * board or port handler. Those handlers set the node type, add boards, or add ports linked to a
 * board by index. Host and board type labels come from two static lookup tables, filled once at
 * class load from the decoded string table, and unknown keys fall back to default labels.
 * processHost also takes an OS version from the system description before handing on to the base
 * class.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;

/**
 * Performs extended discovery for Marconi
 *
 */
public class MarconiES2810_hw extends AtiVendorExtension{

    private static final String keyC;
    private static final String keyD;
    private static final String keyE;
    private static final String keyF;
    private static final String keyG;
    private static final String keyH;
    private static final String keyI;
    private static final String keyJ;
    private static final String keyK;

    /**
     * Decoded string table that the rest of the class reads by position, so reordering entries
     * changes which variable or label each use gets; the first static block fills it before the
     * lookup tables are built.
     */
    private static final String[] strings;
    static{
        keyE = decodeString(toCharArray(""));
        keyF = decodeString(toCharArray(""));
        keyC = decodeString(toCharArray(""));
        keyJ = decodeString(toCharArray(""));
        keyH = decodeString(toCharArray(""));
        keyG = decodeString(toCharArray(""));
        keyI = decodeString(toCharArray(""));
        keyD = decodeString(toCharArray(""));
        keyK = decodeString(toCharArray(""));
        // Each entry goes through toCharArray and then decodeString, in that order.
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
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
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

    /**
     * Fills both lookup tables; Hashtable.put replaces any earlier value under an equal key, so
     * when keys repeat the last put wins.
     */
    public static void initializeAllLookUps(){
        // hostTypes maps the host model key, as read by processHostRow, to a host type label.
        hostTypes.put("",strings[50]);
        hostTypes.put("",strings[43]);
        hostTypes.put("",strings[40]);
        hostTypes.put("",strings[22]);
        hostTypes.put("",strings[49]);
        hostTypes.put("",strings[11]);
        hostTypes.put("",strings[48]);
        // boardTypes maps the board type key, as read by processBoardRow, to a board type label.
        boardTypes.put("",strings[27]);
        boardTypes.put("",strings[28]);
        boardTypes.put("",strings[13]);
        boardTypes.put("",strings[25]);
        boardTypes.put("",strings[29]);
        boardTypes.put("",strings[21]);
        boardTypes.put("",strings[38]);
        boardTypes.put("",strings[46]);
        boardTypes.put(strings[18],strings[35]);
        boardTypes.put(strings[16],strings[36]);
        boardTypes.put(strings[24],strings[12]);
        boardTypes.put(strings[39],strings[19]);
        boardTypes.put(strings[47],strings[32]);
        boardTypes.put(strings[30],strings[31]);
        boardTypes.put(strings[52],strings[26]);
        boardTypes.put(strings[34],strings[23]);
        boardTypes.put(strings[51],strings[45]);
        boardTypes.put(strings[14],strings[37]);
        boardTypes.put(strings[17],strings[15]);
        boardTypes.put(strings[41],strings[20]);
        boardTypes.put(strings[44],strings[33]);
        boardTypes.put(strings[42],strings[10]);
    }

//  These are for MarconiES2810
    private static Hashtable hostTypes = 
                new Hashtable();
    /**
     * Raw Hashtable holding String keys and values; processBoardRow casts lookups back to String.
     */
    private static Hashtable boardTypes = 
                new Hashtable();

    /**
     * State numbers are the case labels in addVars and processRow and the indexes into
     * checkForTable.
     */
    private static final int STATE_HOST = 0,
                             STATE_BOARD = 1,
                             STATE_PORT = 2;


   static{
        // Static initializers run in textual order, so this block must stay below both Hashtable
        // declarations and the string table block, or initializeAllLookUps would find null tables
        // or an unfilled array.
        initializeAllLookUps();
    }

// Adds the variables for the current state to the PDU.

    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host){
        // A zero flag limits each state to its own variables; any other value lets the switch fall
        // through.
        int ctrl = DiscoveryProtocolConnection.controlFlag;
        // Cases fall through when ctrl is nonzero. For example, in STATE_HOST with ctrl 1 the PDU
        // gets 1 + 3 + 4 = 8 variables, while with ctrl 0 it gets only the first one.
        switch(currentState){
            case STATE_HOST:
                pdu.addVar(strings[3]);            
                if (ctrl == 0)
                    break;

            case STATE_BOARD:
                pdu.addVar(strings[2]);
                pdu.addVar(strings[7]);
                pdu.addVar(strings[0]);
                if (ctrl == 0)
                    break;

            // The port state always ends the switch, since it is the last state.
            case STATE_PORT:
                pdu.addVar(strings[6]);
                pdu.addVar(strings[4]);
                pdu.addVar(strings[5]);
                pdu.addVar(strings[1]);
                break;
        }   
    }


//-----------------------

// Takes the OS version from the system description.
    @Override
    public boolean processHost(AtiIPDHost host){  
        // The version is the tail of sysDescr that follows the found position, offset by the
        // length of strings[9].
        String descr=host.node.sysDescr();
        int index;
        index = descr.indexOf(strings[8]);
        // indexOf returns -1 when the marker is absent, and then the OS version is left as it was.
        if (index >= 0){
            String version = descr.substring(index + strings[9].length());
            host.node.os().setVersion(version);
        }

        // Base host processing runs whether or not a version was found.
        return super.processHost(host);
    }


    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host){
        // Any state outside 0–2 is passed to the base class.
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
        // The base setup runs first, then the state count and per-state flags are set for this
        // device.
        super.initialize();
        numStates         = 3;
        // checkForTable is indexed by the state constants, so its length must cover all three
        // states.
        checkForTable     = new boolean[numStates];
        checkForTable[STATE_HOST]  = false; //for state 0
        checkForTable[STATE_BOARD]  = true;
        checkForTable[STATE_PORT]  = true; //for state 2
    }

    private boolean processBoardRow(AtiPdu pdu, AtiIPDHost host){     
        // The cast throws ClassCastException if the row holds a non-integer value under this
        // variable.
        int index = ((AtiAsnInteger)pdu.getValue(strings[56])).value();
        // The board type key is the string form of the integer value, matching the String keys of
        // boardTypes.
        String boardTypeKey = ((AtiAsnInteger)pdu.getValue(strings[57])).toString();
        String boardType = (String)boardTypes.get(boardTypeKey);
        // Board types missing from the table get a default label instead of null.
        if (boardType == null){
            boardType = strings[58];
        }

        AtiIPDBoard board = new AtiIPDBoard();
        board.setIndex(index);
        board.setType(boardType);

        host.node.addBoard(board);

        return true;
    }

//--------------------

    private boolean processHostRow(AtiPdu pdu, AtiIPDHost host){
        // The model key is the string form of the integer value and is looked up in hostTypes,
        // with a default label when it is missing.
        String model = ((AtiAsnInteger)pdu.getValue(strings[60])).toString();
        String type = (String)hostTypes.get(model);
        if (type == null){
            type = strings[59];
        }
        host.node.setType(type);

        return false;         // Don't send out table walk if we get this far.
    }           


    private boolean processPortRow(AtiPdu pdu, AtiIPDHost host){
        // Board number, port number and interface index each come from their own integer variable
        // in the row.
        int board           = ((AtiAsnInteger)pdu.getValue(strings[54])).value();
        int nport           = ((AtiAsnInteger)pdu.getValue(strings[55])).value();
        int interfaceIndex  = ((AtiAsnInteger)pdu.getValue(strings[53])).value();
        AtiIPDPort port = new AtiIPDPort();
        port.setInterfaceIndex(interfaceIndex);
        port.setIndex(nport);
        // The over-index ties the port to the board whose index matches the board number.
        port.setOverIndex(board);
        host.node.addPort(port);
        return true;
    }
    
    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char[] valRoot){
        // Works in place on the passed array, so the caller's array is changed too.
        char[] val = valRoot;
        // Each character is XORed with a key chosen by its position modulo 5, so the key repeats
        // every five characters.
        for(int i=0, n=val.length; n>i; i++){
            char ret = (char)50;
            switch(i % 5){
            case 0:
                ret = (char)85;
                break;
            case 1:
                ret = (char)50;
                break;
            case 2:
                ret = (char)48;
                break;
            case 3:
                ret = (char)78;
                break;
            default :
                ret = (char)126;
                break;
            }
            val[i] = (char)(val[i]^ret);
        }
        // Interning lets equal decoded strings share one instance.
        return(new String(val).intern());
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toCharArray(String strVals){
        char[] val = strVals.toCharArray();
        // Only a one-character input gets an extra XOR with a fixed value before decoding; longer
        // inputs are passed through unchanged.
        if(val.length == 1){
            val[0] = (char)((int)val[0]^(int)0x7e);
        }
        return(val);
    }

}
