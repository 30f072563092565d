/*
 * Discovers a device's node type and OS version, its power sources, boards and ports over SNMP, as
 * a four-state vendor extension whose state machine is driven by the AtiVendorExtension
 * superclass. When the class loads, one static block decodes the constant strings into the strings
 * array and nine key fields, and a later block fills three lookup tables that map decimal type
 * codes to type names. For the current state, addVars names the variables to request and
 * processRow hands each response row to the matching discover method. Each discover method reads a
 * value and the index part of the OID, then adds a node setting, board, port or power source to
 * host.node.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDPowerSource;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Discover Marconi Power Hubs
 */

public class MarconiPowerHubOLD_hw extends AtiVendorExtension {
   //
//==============================================================================
//==--------------------------------------------------------------------------==
//==                          STATE MACHINE STATES                            ==
//==--------------------------------------------------------------------------==
//
    /** The node state. */
    final private static int STATE_NODE = 0;
    /** The power source state. */
    final private static int STATE_POWER_SOURCE = 1;
    /** The board state. */
    final private static int STATE_BOARD = 2;
    /** The port state. */
    final private static int STATE_PORT = 3;
    //
//==============================================================================
//==--------------------------------------------------------------------------==
//==                             CONSTANT STRINGS                             ==
//==--------------------------------------------------------------------------==
//
    private static final String commonTypeKey1;
    private static final String commonTypeKey2;
    private static final String commonTypeKey3;
    private static final String commonTypeKey4;
    private static final String commonTypeKey5;
    private static final String commonTypeKey6;
    private static final String commonTypeKey7;
    private static final String commonTypeKey8;
    private static final String commonTypeKey9;

    /** Resource strings */
    private static final String[] strings;

    static {
        // The array holds 246 entries, indices 0 to 245, and every strings[...] lookup elsewhere
        // in the class must stay inside that range; adding a constant means enlarging this size as
        // well as adding an assignment.
        String[] decoded = new String[246];
        // Each key field is final, so the language requires exactly one assignment to each inside
        // this static initializer before the class can be used.
        commonTypeKey7 = decodeString(toCharArray(""));
        commonTypeKey5 = decodeString(toCharArray(""));
        commonTypeKey6 = decodeString(toCharArray(""));
        commonTypeKey9 = decodeString(toCharArray(""));
        commonTypeKey8 = decodeString(toCharArray(""));
        commonTypeKey3 = decodeString(toCharArray(""));
        commonTypeKey1 = decodeString(toCharArray(""));
        commonTypeKey4 = decodeString(toCharArray(""));
        commonTypeKey2 = decodeString(toCharArray(""));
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
        decoded[34] = decodeString(toCharArray(""));
        decoded[35] = decodeString(toCharArray(""));
        decoded[36] = decodeString(toCharArray(""));
        decoded[37] = decodeString(toCharArray(""));
        decoded[38] = decodeString(toCharArray(""));
        decoded[39] = decodeString(toCharArray(""));
        decoded[40] = decodeString(toCharArray(""));
        decoded[41] = decodeString(toCharArray(""));
        decoded[42] = decodeString(toCharArray(""));
        decoded[43] = decodeString(toCharArray(""));
        decoded[44] = decodeString(toCharArray(""));
        decoded[45] = decodeString(toCharArray(""));
        decoded[46] = decodeString(toCharArray(""));
        decoded[47] = decodeString(toCharArray(""));
        decoded[48] = decodeString(toCharArray(""));
        decoded[49] = decodeString(toCharArray(""));
        decoded[50] = decodeString(toCharArray(""));
        decoded[51] = decodeString(toCharArray(""));
        decoded[52] = decodeString(toCharArray(""));
        decoded[53] = decodeString(toCharArray(""));
        decoded[54] = decodeString(toCharArray(""));
        decoded[55] = decodeString(toCharArray(""));
        decoded[56] = decodeString(toCharArray(""));
        decoded[57] = decodeString(toCharArray(""));
        decoded[58] = decodeString(toCharArray(""));
        decoded[59] = decodeString(toCharArray(""));
        decoded[60] = decodeString(toCharArray(""));
        decoded[61] = decodeString(toCharArray(""));
        decoded[62] = decodeString(toCharArray(""));
        decoded[63] = decodeString(toCharArray(""));
        decoded[64] = decodeString(toCharArray(""));
        decoded[65] = decodeString(toCharArray(""));
        decoded[66] = decodeString(toCharArray(""));
        decoded[67] = decodeString(toCharArray(""));
        decoded[68] = decodeString(toCharArray(""));
        decoded[69] = decodeString(toCharArray(""));
        decoded[70] = decodeString(toCharArray(""));
        decoded[71] = decodeString(toCharArray(""));
        decoded[72] = decodeString(toCharArray(""));
        decoded[73] = decodeString(toCharArray(""));
        decoded[74] = decodeString(toCharArray(""));
        decoded[75] = decodeString(toCharArray(""));
        decoded[76] = decodeString(toCharArray(""));
        decoded[77] = decodeString(toCharArray(""));
        decoded[78] = decodeString(toCharArray(""));
        decoded[79] = decodeString(toCharArray(""));
        decoded[80] = decodeString(toCharArray(""));
        decoded[81] = decodeString(toCharArray(""));
        decoded[82] = decodeString(toCharArray(""));
        decoded[83] = decodeString(toCharArray(""));
        decoded[84] = decodeString(toCharArray(""));
        decoded[85] = decodeString(toCharArray(""));
        decoded[86] = decodeString(toCharArray(""));
        decoded[87] = decodeString(toCharArray(""));
        decoded[88] = decodeString(toCharArray(""));
        decoded[89] = decodeString(toCharArray(""));
        decoded[90] = decodeString(toCharArray(""));
        decoded[91] = decodeString(toCharArray(""));
        decoded[92] = decodeString(toCharArray(""));
        decoded[93] = decodeString(toCharArray(""));
        decoded[94] = decodeString(toCharArray(""));
        decoded[95] = decodeString(toCharArray(""));
        decoded[96] = decodeString(toCharArray(""));
        decoded[97] = decodeString(toCharArray(""));
        decoded[98] = decodeString(toCharArray(""));
        decoded[99] = decodeString(toCharArray(""));
        decoded[100] = decodeString(toCharArray(""));
        decoded[101] = decodeString(toCharArray(""));
        decoded[102] = decodeString(toCharArray(""));
        decoded[103] = decodeString(toCharArray(""));
        decoded[104] = decodeString(toCharArray(""));
        decoded[105] = decodeString(toCharArray(""));
        decoded[106] = decodeString(toCharArray(""));
        decoded[107] = decodeString(toCharArray(""));
        decoded[108] = decodeString(toCharArray(""));
        decoded[109] = decodeString(toCharArray(""));
        decoded[110] = decodeString(toCharArray(""));
        decoded[111] = decodeString(toCharArray(""));
        decoded[112] = decodeString(toCharArray(""));
        decoded[113] = decodeString(toCharArray(""));
        decoded[114] = decodeString(toCharArray(""));
        decoded[115] = decodeString(toCharArray(""));
        decoded[116] = decodeString(toCharArray(""));
        decoded[117] = decodeString(toCharArray(""));
        decoded[118] = decodeString(toCharArray(""));
        decoded[119] = decodeString(toCharArray(""));
        decoded[120] = decodeString(toCharArray(""));
        decoded[121] = decodeString(toCharArray(""));
        decoded[122] = decodeString(toCharArray(""));
        decoded[123] = decodeString(toCharArray(""));
        decoded[124] = decodeString(toCharArray(""));
        decoded[125] = decodeString(toCharArray(""));
        decoded[126] = decodeString(toCharArray(""));
        decoded[127] = decodeString(toCharArray(""));
        decoded[128] = decodeString(toCharArray(""));
        decoded[129] = decodeString(toCharArray(""));
        decoded[130] = decodeString(toCharArray(""));
        decoded[131] = decodeString(toCharArray(""));
        decoded[132] = decodeString(toCharArray(""));
        decoded[133] = decodeString(toCharArray(""));
        decoded[134] = decodeString(toCharArray(""));
        decoded[135] = decodeString(toCharArray(""));
        decoded[136] = decodeString(toCharArray(""));
        decoded[137] = decodeString(toCharArray(""));
        decoded[138] = decodeString(toCharArray(""));
        decoded[139] = decodeString(toCharArray(""));
        decoded[140] = decodeString(toCharArray(""));
        decoded[141] = decodeString(toCharArray(""));
        decoded[142] = decodeString(toCharArray(""));
        decoded[143] = decodeString(toCharArray(""));
        decoded[144] = decodeString(toCharArray(""));
        decoded[145] = decodeString(toCharArray(""));
        decoded[146] = decodeString(toCharArray(""));
        decoded[147] = decodeString(toCharArray(""));
        decoded[148] = decodeString(toCharArray(""));
        decoded[149] = decodeString(toCharArray(""));
        decoded[150] = decodeString(toCharArray(""));
        decoded[151] = decodeString(toCharArray(""));
        decoded[152] = decodeString(toCharArray(""));
        decoded[153] = decodeString(toCharArray(""));
        decoded[154] = decodeString(toCharArray(""));
        decoded[155] = decodeString(toCharArray(""));
        decoded[156] = decodeString(toCharArray(""));
        decoded[157] = decodeString(toCharArray(""));
        decoded[158] = decodeString(toCharArray(""));
        decoded[159] = decodeString(toCharArray(""));
        decoded[160] = decodeString(toCharArray(""));
        decoded[161] = decodeString(toCharArray(""));
        decoded[162] = decodeString(toCharArray(""));
        decoded[163] = decodeString(toCharArray(""));
        decoded[164] = decodeString(toCharArray(""));
        decoded[165] = decodeString(toCharArray(""));
        decoded[166] = decodeString(toCharArray(""));
        decoded[167] = decodeString(toCharArray(""));
        decoded[168] = decodeString(toCharArray(""));
        decoded[169] = decodeString(toCharArray(""));
        decoded[170] = decodeString(toCharArray(""));
        decoded[171] = decodeString(toCharArray(""));
        decoded[172] = decodeString(toCharArray(""));
        decoded[173] = decodeString(toCharArray(""));
        decoded[174] = decodeString(toCharArray(""));
        decoded[175] = decodeString(toCharArray(""));
        decoded[176] = decodeString(toCharArray(""));
        decoded[177] = decodeString(toCharArray(""));
        decoded[178] = decodeString(toCharArray(""));
        decoded[179] = decodeString(toCharArray(""));
        decoded[180] = decodeString(toCharArray(""));
        decoded[181] = decodeString(toCharArray(""));
        decoded[182] = decodeString(toCharArray(""));
        decoded[183] = decodeString(toCharArray(""));
        decoded[184] = decodeString(toCharArray(""));
        decoded[185] = decodeString(toCharArray(""));
        decoded[186] = decodeString(toCharArray(""));
        decoded[187] = decodeString(toCharArray(""));
        decoded[188] = decodeString(toCharArray(""));
        decoded[189] = decodeString(toCharArray(""));
        decoded[190] = decodeString(toCharArray(""));
        decoded[191] = decodeString(toCharArray(""));
        decoded[192] = decodeString(toCharArray(""));
        decoded[193] = decodeString(toCharArray(""));
        decoded[194] = decodeString(toCharArray(""));
        decoded[195] = decodeString(toCharArray(""));
        decoded[196] = decodeString(toCharArray(""));
        decoded[197] = decodeString(toCharArray(""));
        decoded[198] = decodeString(toCharArray(""));
        decoded[199] = decodeString(toCharArray(""));
        decoded[200] = decodeString(toCharArray(""));
        decoded[201] = decodeString(toCharArray(""));
        decoded[202] = decodeString(toCharArray(""));
        decoded[203] = decodeString(toCharArray(""));
        decoded[204] = decodeString(toCharArray(""));
        decoded[205] = decodeString(toCharArray(""));
        decoded[206] = decodeString(toCharArray(""));
        decoded[207] = decodeString(toCharArray(""));
        decoded[208] = decodeString(toCharArray(""));
        decoded[209] = decodeString(toCharArray(""));
        decoded[210] = decodeString(toCharArray(""));
        decoded[211] = decodeString(toCharArray(""));
        decoded[212] = decodeString(toCharArray(""));
        decoded[213] = decodeString(toCharArray(""));
        decoded[214] = decodeString(toCharArray(""));
        decoded[215] = decodeString(toCharArray(""));
        decoded[216] = decodeString(toCharArray(""));
        decoded[217] = decodeString(toCharArray(""));
        decoded[218] = decodeString(toCharArray(""));
        decoded[219] = decodeString(toCharArray(""));
        decoded[220] = decodeString(toCharArray(""));
        decoded[221] = decodeString(toCharArray(""));
        decoded[222] = decodeString(toCharArray(""));
        decoded[223] = decodeString(toCharArray(""));
        decoded[224] = decodeString(toCharArray(""));
        decoded[225] = decodeString(toCharArray(""));
        decoded[226] = decodeString(toCharArray(""));
        decoded[227] = decodeString(toCharArray(""));
        decoded[228] = decodeString(toCharArray(""));
        decoded[229] = decodeString(toCharArray(""));
        decoded[230] = decodeString(toCharArray(""));
        decoded[231] = decodeString(toCharArray(""));
        decoded[232] = decodeString(toCharArray(""));
        decoded[233] = decodeString(toCharArray(""));
        decoded[234] = decodeString(toCharArray(""));
        decoded[235] = decodeString(toCharArray(""));
        decoded[236] = decodeString(toCharArray(""));
        decoded[237] = decodeString(toCharArray(""));
        decoded[238] = decodeString(toCharArray(""));
        decoded[239] = decodeString(toCharArray(""));
        decoded[240] = decodeString(toCharArray(""));
        decoded[241] = decodeString(toCharArray(""));
        decoded[242] = decodeString(toCharArray(""));
        decoded[243] = decodeString(toCharArray(""));
        decoded[244] = decodeString(toCharArray(""));
        decoded[245] = decodeString(toCharArray(""));
        // The array is published only after every slot is filled, so code that reads strings after
        // class loading never sees a null entry from this block.
        strings = decoded;
    }


//==============================================================================
//==--------------------------------------------------------------------------==
//==                        CORE MIB NODE/BOARD TYPES                         ==
//==--------------------------------------------------------------------------==
//
    /** Node types map */
    private static Hashtable nodeTypes = new Hashtable();
    
    /** Board types map */
    private static Hashtable boardTypes = new Hashtable();
    
    /** Port types map */
    private static Hashtable portTypes = new Hashtable();

    /**
     * Public Constructor
     */
    public MarconiPowerHubOLD_hw() {
    }

// ------------------------------------------------------------------------
    
    /**
     * Called in response to a build query
     * @param pdu The PDU to add vars to
     * @param host The host being discovered
     */
    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
         // currentState is inherited and chooses which variables go into the request; a value
         // outside the four state constants adds nothing to the PDU.
         switch ( currentState ) {
           case STATE_NODE:
             // The node state asks for two variables in one request, unlike the power source
             // state, which asks for one.
             pdu.addVar(strings[4]);
             pdu.addVar(strings[3]);
             break;
             
           case STATE_POWER_SOURCE:
             // A single variable is enough here, because discoverPowerSource takes its index from
             // the OID of the returned value rather than from a separate column.
             pdu.addVar(strings[1]);
             break;

           case STATE_BOARD:
             // The board state asks for three variables in the same PDU, so the response row for
             // each board carries all three at once.
             pdu.addVar(strings[7]);
             pdu.addVar(strings[6]);
             pdu.addVar(strings[0]);
             break;

           case STATE_PORT:
             // The port state asks for two variables, which discoverPort reads as the port type
             // code and the interface index.
             pdu.addVar(strings[2]);
             pdu.addVar(strings[5]);
             break;
        }
     }
     
// ------------------------------------------------------------------------
     
    /**
     * Called in response to processing a row
     * @param pdu The PDU to process
     * @param host The host being discovered
     */
    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
       
       // Holds the result of the chosen discover method, which is handed straight back to the
       // caller of processRow.
       boolean b;
       
       // The same inherited currentState that shaped the request in addVars chooses the parser
       // here, so a row is always read by the method that belongs to the state that asked for it.
       switch ( currentState ) {
         case STATE_NODE:
            // discoverNode always returns false, while the board, port and power source handlers
            // always return true.
            b = discoverNode(pdu, host);
            break;

         case STATE_POWER_SOURCE:
            b = discoverPowerSource(pdu, host);
            break;
            
         case STATE_BOARD:
            b = discoverBoard(pdu, host);
            break;

         case STATE_PORT:
            b = discoverPort(pdu, host);
            break;
            
         // An unknown state parses nothing and still reports true, as the table handlers do.
         default:
            b = true;
       }
       
       return b;
     }
     
// ------------------------------------------------------------------------
   
    /** Called to let the Extension do any special initializing */
    @Override
    public void initialize() {
        // it is critical that the superclass initalize get called first or
        // other stuff is not there
        super.initialize();

        // set the number of protocol states needed 
        numStates = 4; 
        
        // The array is sized from numStates, so numStates must be set before this line; it holds
        // one flag for each state constant, 0 to 3.
        checkForTable = new boolean[numStates];
        // The node state is the only one flagged false; the power source, board and port states
        // are flagged true.
        checkForTable[STATE_NODE] = false;
        checkForTable[STATE_POWER_SOURCE] = true;
        checkForTable[STATE_BOARD] = true;
        checkForTable[STATE_PORT] = true;
        
        
    }
     
//=============================================================================            
//==--------------------------------------------------------------------------==
//==                             DISCOVER BOARD                               ==
//==--------------------------------------------------------------------------==
//
    private boolean discoverBoard(AtiPdu pdu, AtiIPDHost host) {

        // Get the type from the type value and look it up in the map.
        // If it is not there, use the default type.
        String key = ((AtiAsnInteger)pdu.getValue(strings[13])).value() + "";
        // The key is the decimal text of the integer, so a type code of 7 is looked up as "7";
        // Hashtable.get returns null for an absent key.
        String typeString = (String)boardTypes.get(key);
        if (typeString == null) {
          // Any board type code missing from boardTypes falls back to this one default name, so a
          // board is still added rather than skipped.
          typeString = strings[12];
        }
        
        // Get the actual board slot index. Its just the last part of the OID
        // and we don't need the dotted string version.
        int boardIndex = Integer.parseInt(pdu.getOid(strings[11]).toString().substring(strings[14].length() + 1));
        
        // Create the board
        AtiIPDBoard b = new AtiIPDBoard();
        // The slot index is read from the OID, not from the returned values, so each board row
        // needs only the type value in its body.
        b.setIndex(boardIndex);
        b.setType(typeString);
        // Each processed row adds one board, so duplicate rows would add duplicate boards.
        host.node.addBoard(b);                  
        
        // Done
        return true;
   }
   
// ------------------------------------------------------------------------

//=============================================================================            
//==--------------------------------------------------------------------------==
//==                              DISCOVER NODE                               ==
//==--------------------------------------------------------------------------==
//
    private boolean discoverNode(AtiPdu pdu, AtiIPDHost host) {
      
      // Get the type from the type value and look it up in the map.
      // If not found, use the default type.
      int typeCode = ((AtiAsnInteger)pdu.getValue(strings[239])).value();
      // The integer code becomes a decimal string key, so code 12 is looked up as "12", the same
      // form that discoverBoard and discoverPort use.
      String typeString = (String)nodeTypes.get(typeCode + "");
      // Codes not found in nodeTypes take a default name, so the node always gets a non-null type.
      if (typeString == null) {
        typeString = strings[238];
      }
      
      // Log the resolved node type.
      AtiIPDDebug.msg(host, name, new StringBuilder(strings[241]).append(typeString).toString());


      // Set the node's type.
      host.node.setType(typeString);

        
      
      // Build node by getting OS level from OID.
      String osLevel =((AtiAsnOctets)pdu.getValue(strings[240])).toString();
      // The text form of the octet value becomes the OS version of the node's OS object.
      host.node.os().setVersion(osLevel);

      // This handler always returns false, while the handlers of the other three states always
      // return true.
      return false;
   }
   
// ------------------------------------------------------------------------


//=============================================================================            
//==--------------------------------------------------------------------------==
//==                            DISCOVER PORT                                 ==
//==--------------------------------------------------------------------------==
//
   private boolean discoverPort(AtiPdu pdu, AtiIPDHost host) {
        
      // Get the port's type.
      int typeCode = ((AtiAsnInteger)pdu.getValue(strings[242])).value();
      // No default is used here, unlike the board and node handlers, so a code missing from
      // portTypes leaves typeString null, and that null is passed to p.setType below.
      String typeString = (String)portTypes.get(typeCode + "");

      // Get interface index from the PDU value.
      int ifIndex = ((AtiAsnInteger)pdu.getValue(strings[245])).value();


      // Determine board index and port number from the index part
      // of the read OID.
      String dottedIndexString = pdu.getOid(strings[244]).toString().substring(strings[243].length() + 1);
      // The tokenizer splits the index text on the characters of its second argument, and the
      // first two tokens are read as numbers.
      StringTokenizer tokenizer = new StringTokenizer(dottedIndexString, "");
      // The first token is the board index; if the text holds no token, nextToken throws
      // NoSuchElementException.
      int boardIndex = Integer.parseInt(tokenizer.nextToken());
      // The second token is the port number; any tokens after it are ignored.
      int portNumber = Integer.parseInt(tokenizer.nextToken());

      // See if there is an interface with this index on file for
      // this host.  If so, and it has no bridge port index yet, set
      // one from the board index and port number.
      AtiIPDInterface i = host.node.interfaceWithIndex(ifIndex);
      // interfaceWithIndex gives null when no interface matches, and in that case the port is
      // still built but no interface is updated.
      if (i != null) {
        // An index that is already set is kept, so an earlier source of the bridge port index
        // takes priority over this one.
        if (i.bridgePortIndex() == null) {
          // The two numbers are joined as text with no separator, so board 2, port 15 becomes
          // "215".
          i.setBridgePortIndex(boardIndex + "" + portNumber);
        }
      }
      

      // Build the port
      AtiIPDPort p = new AtiIPDPort();
      // The port carries the interface index, its port number, the board index as its over index,
      // and the same joined board and port text as its SNMP index.
      p.setInterfaceIndex(ifIndex);
      p.setIndex(portNumber);
      // The same joined form as the bridge port index: board 2, port 15 gives "215".
      p.setSnmpIndex(boardIndex + "" + portNumber );
      // The over index ties the port to its board through the board index parsed from the OID.
      p.setOverIndex(boardIndex);
      p.setType(typeString);
      host.node.addPort(p);                

   
      // Returning true here matches the board and power source handlers.
      return true;
   }
   
// ------------------------------------------------------------------------
   
//=============================================================================            
//==--------------------------------------------------------------------------==
//==                  DISCOVER POWER SOURCE                                   ==
//==--------------------------------------------------------------------------==
//
    private boolean discoverPowerSource(AtiPdu pdu, AtiIPDHost host) {

       // Get the MO index from the OID
       int powerIndex = Integer.parseInt(pdu.getOid(strings[8]).toString().substring(strings[10].length() + 1));

       // Check the state value. If it is 3, skip this supply.
       int state = ((AtiAsnInteger) pdu.getValue(strings[9])).value();
       // A state value of 3 returns at once, so no power source object is created for that entry;
       // every other value goes on to build one.
       if (state == 3) return true; // skip MO
       
       // Build new power source MO
       AtiIPDPowerSource ps = new AtiIPDPowerSource();
       // The SNMP index is the number parsed from the OID, so each power source is keyed by the
       // instance part of its OID.
       ps.setSnmpIndex(powerIndex);
       // Every power source added here gets the internal direction; no returned value affects it.
       ps.setDirectionInternal();
       
       // Add the power source
       host.node.addMO(ps);
       
       // The skipped entry above and the added one both return true.
       return true;
   }
   
// ------------------------------------------------------------------------
   
    // Decoding of the obfuscated string constants.
    private static char[] toCharArray(final String str) {
        // String.toCharArray returns a new array, so the XOR steps below change only that copy,
        // never the input string.
        final char[] carr = str.toCharArray();
        // A one-character input gets an extra XOR with 0x19 before decodeString runs; longer
        // inputs come back unchanged.
        if(carr.length == 1) carr[0] ^= 0x19;
        return carr;
    }
    
    private static String decodeString(final char[] arr) {
        // Each character is XORed in place with one of five keys, chosen by its position modulo 5.
        for(int len = arr.length, i = 0; i < len; i++) {
            // The key repeats every five characters: index 7 gives 7 % 5 = 2 and uses 58, index 10
            // gives 0 and uses 104.
            switch(i % 5) {
                case 0 : arr[i] ^= 104;
                    break;
                case 1 : arr[i] ^= 51;
                    break;
                case 2 : arr[i] ^= 58;
                    break;
                case 3 : arr[i] ^= 66;
                    break;
                // Position remainder 4 is the last case, so no break is needed after it.
                case 4 : arr[i] ^= 25;
            }
        }
        // intern returns the canonical instance of the result, so equal constants decoded from
        // different inputs share one String object.
        return new String(arr).intern();
    }
     
     static {
 // Static initializers run in the order they appear in the text, so this block runs after the
 // strings array and the three Hashtable fields have been set; moving it above them would make
 // populateMaps fail with NullPointerException.
 populateMaps();
                                                                          }
    /**
     * Fills the three maps from pairs of constants, with keys matched against the decimal text of
     * SNMP type codes and values used as type names.
     */
    static void populateMaps() {
 // Hashtable.put replaces the value stored under an existing key, so when keys repeat, the last
 // put for that key is the one a lookup sees.
 nodeTypes.put("",strings[82]);
 nodeTypes.put("",strings[190]);
 nodeTypes.put("",strings[91]);
 nodeTypes.put("",strings[26]);
 nodeTypes.put("",strings[55]);
 nodeTypes.put("",strings[140]);
 nodeTypes.put("",strings[169]);
 nodeTypes.put("",strings[95]);
 nodeTypes.put("",strings[51]);
 // Hashtable refuses null keys and values, and decodeString never returns null, so these puts
 // cannot fail on that account.
 nodeTypes.put(strings[226],strings[17]);
 nodeTypes.put(strings[114],strings[170]);
 nodeTypes.put(strings[235],strings[144]);
 nodeTypes.put(strings[86],strings[128]);
 nodeTypes.put(strings[36],strings[141]);
 nodeTypes.put(strings[83],strings[231]);
 nodeTypes.put(strings[19],strings[30]);
 nodeTypes.put(strings[112],strings[64]);
 nodeTypes.put(strings[195],strings[62]);
 nodeTypes.put(strings[214],strings[52]);
 nodeTypes.put(strings[16],strings[99]);
 nodeTypes.put(strings[222],strings[27]);
 nodeTypes.put(strings[171],strings[98]);
 nodeTypes.put(strings[74],strings[126]);
 nodeTypes.put(strings[66],strings[45]);
 nodeTypes.put(strings[61],strings[219]);
 nodeTypes.put(strings[197],strings[105]);
 nodeTypes.put(strings[229],strings[230]);
 nodeTypes.put(strings[181],strings[76]);
 nodeTypes.put(strings[111],strings[138]);
 nodeTypes.put(strings[103],strings[166]);
 // Board entries map board type codes to names; codes not listed here fall back to the default in
 // discoverBoard.
 boardTypes.put("",strings[180]);
 boardTypes.put("",strings[221]);
 boardTypes.put("",strings[143]);
 boardTypes.put("",strings[119]);
 boardTypes.put("",strings[104]);
 boardTypes.put("",strings[182]);
 boardTypes.put("",strings[122]);
 boardTypes.put("",strings[87]);
 boardTypes.put("",strings[18]);
 boardTypes.put(strings[22],strings[118]);
 boardTypes.put(strings[192],strings[183]);
 boardTypes.put(strings[237],strings[101]);
 boardTypes.put(strings[107],strings[84]);
 boardTypes.put(strings[129],strings[179]);
 boardTypes.put(strings[97],strings[92]);
 boardTypes.put(strings[225],strings[148]);
 boardTypes.put(strings[201],strings[174]);
 boardTypes.put(strings[133],strings[54]);
 boardTypes.put(strings[236],strings[217]);
 boardTypes.put(strings[213],strings[224]);
 boardTypes.put(strings[158],strings[151]);
 boardTypes.put(strings[43],strings[79]);
 boardTypes.put(strings[205],strings[145]);
 boardTypes.put(strings[227],strings[167]);
 boardTypes.put(strings[75],strings[94]);
 boardTypes.put(strings[157],strings[33]);
 boardTypes.put(strings[109],strings[223]);
 boardTypes.put(strings[147],strings[185]);
 boardTypes.put(strings[159],strings[116]);
 boardTypes.put(strings[177],strings[176]);
 // Port entries map port type codes to names; any code not listed here gives a null type in
 // discoverPort, since no default is applied there.
 portTypes.put("",strings[39]);
 portTypes.put("",strings[108]);
 portTypes.put("",strings[132]);
 portTypes.put("",strings[31]);
 portTypes.put("",strings[160]);
 portTypes.put("",strings[63]);
 portTypes.put("",strings[188]);
 portTypes.put("",strings[113]);
 portTypes.put("",strings[134]);
 portTypes.put(strings[137],strings[120]);
 portTypes.put(strings[23],strings[67]);
 portTypes.put(strings[90],strings[59]);
 portTypes.put(strings[85],strings[123]);
 portTypes.put(strings[106],strings[15]);
 portTypes.put(strings[125],strings[68]);
 portTypes.put(strings[38],strings[88]);
 portTypes.put(strings[189],strings[34]);
 portTypes.put(strings[150],strings[100]);
 portTypes.put(strings[164],strings[32]);
 portTypes.put(strings[131],strings[153]);
 portTypes.put(strings[96],strings[56]);
 portTypes.put(strings[202],strings[154]);
 portTypes.put(strings[28],strings[146]);
 portTypes.put(strings[47],strings[77]);
 portTypes.put(strings[184],strings[206]);
 portTypes.put(strings[25],strings[208]);
 portTypes.put(strings[155],strings[78]);
 portTypes.put(strings[161],strings[199]);
 portTypes.put(strings[233],strings[175]);
 portTypes.put(strings[211],strings[93]);
 portTypes.put(strings[42],strings[24]);
 portTypes.put(strings[53],strings[73]);
 portTypes.put(strings[178],strings[162]);
 portTypes.put(strings[48],strings[29]);
 portTypes.put(strings[81],strings[168]);
 portTypes.put(strings[220],strings[130]);
 portTypes.put(strings[69],strings[191]);
 portTypes.put(strings[37],strings[102]);
 portTypes.put(strings[142],strings[186]);
 portTypes.put(strings[124],strings[203]);
 portTypes.put(strings[228],strings[117]);
 portTypes.put(strings[41],strings[121]);
 portTypes.put(strings[165],strings[173]);
 portTypes.put(strings[204],strings[193]);
 portTypes.put(strings[196],strings[232]);
 portTypes.put(strings[127],strings[198]);
 portTypes.put(strings[60],strings[152]);
 portTypes.put(strings[50],strings[218]);
 portTypes.put(strings[135],strings[71]);
 portTypes.put(strings[210],strings[58]);
 portTypes.put(strings[80],strings[209]);
 portTypes.put(strings[149],strings[200]);
 portTypes.put(strings[89],strings[110]);
 portTypes.put(strings[35],strings[57]);
 portTypes.put(strings[139],strings[46]);
 portTypes.put(strings[234],strings[70]);
 portTypes.put(strings[194],strings[216]);
 portTypes.put(strings[207],strings[187]);
 portTypes.put(strings[40],strings[49]);
 portTypes.put(strings[172],strings[72]);
 portTypes.put(strings[136],strings[65]);
 portTypes.put(strings[215],strings[115]);
 portTypes.put(strings[21],strings[20]);
 portTypes.put(strings[212],strings[163]);
 // This is the last port entry; the maps are complete once this line runs, before any instance can
 // call a discover method.
 portTypes.put(strings[44],strings[156]);
                                          }


}
