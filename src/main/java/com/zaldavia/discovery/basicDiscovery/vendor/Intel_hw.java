/*
 * Drives a four-state SNMP discovery pass for one vendor's devices. For each state, addVars
 * chooses which variables go into the request PDU, and processRow hands each returned row to a
 * reader for that state. The first state reads the OS version, the second only counts rows into
 * rowPass, and the third and fourth build boards and ports whose index layout depends on whether
 * that count went above one. processHost separately sets the node type from the chassisTypes
 * table, keyed by the node's object ID. Every variable name, table entry and message fragment is
 * stored as encoded text and turned into a String by decodeString when the class loads.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Relies on the base class for currentState, numStates, checkForTable and name, which the methods
 * below read or set.
 */
public class Intel_hw
extends AtiVendorExtension
{
    private static final String textF = decodeString(toCharArray(""));
    private static final String textD = decodeString(toCharArray(""));
    private static final String textE = decodeString(toCharArray(""));
    private static final String textG = decodeString(toCharArray(""));
    private static final String textH = decodeString(toCharArray(""));
    private static final String textC = decodeString(toCharArray(""));
    /**
     * State numbers run from 0 to 3 in declaration order, each one more than the last. They index
     * checkForTable and select the branches in addVars and processRow, so they must stay below
     * numStates.
     */
    private static final int stateOsVersion = 0;				// read OS version
    private static final int stateRowCount = stateOsVersion + 1;		// count rows
    private static final int stateModules = stateRowCount + 1;		// read modules
    private static final int statePorts = stateModules + 1;	// read ports
    /**
     * Counts the rows seen in the row-count state; readModule and readPort switch to the
     * shelf-style index layout once it is greater than one. It starts at zero in the constructor
     * and only countRow increments it.
     */
    private int rowPass;
    /**
     * Lookup tables filled once by the static block. Readers turn integer type codes into strings
     * with value + "" before calling get, so code 6 is looked up as "6".
     */
    public static Hashtable portTypes;
    public static Hashtable moduleTypes;
    public static Hashtable chassisTypes;
    /**
     * Decoded variable names, lookup defaults and message fragments used by the methods below; the
     * static block assigns all 18 slots, indices 0 to 17.
     */
    private static final String strings[] = new String[18];
    static
    {
        strings[0] = decodeString(toCharArray(""));
        strings[1] = decodeString(toCharArray(""));
        strings[2] = decodeString(toCharArray(""));
        strings[3] = decodeString(toCharArray(""));
        strings[4] = decodeString(toCharArray(""));
        strings[5] = decodeString(toCharArray(""));
        strings[6] = decodeString(toCharArray(""));
        strings[7] = decodeString(toCharArray(""));
        strings[8] = decodeString(toCharArray(""));
        strings[9] = decodeString(toCharArray(""));
        strings[10] = decodeString(toCharArray(""));
        strings[11] = decodeString(toCharArray(""));
        strings[12] = decodeString(toCharArray(""));
        strings[13] = decodeString(toCharArray(""));
        strings[14] = decodeString(toCharArray(""));
        strings[15] = decodeString(toCharArray(""));
        strings[16] = decodeString(toCharArray(""));
        strings[17] = decodeString(toCharArray(""));
        // Port type names used by readPort; a code with no entry leaves the port type unset.
        portTypes = new Hashtable();
        portTypes.put("", decodeString(toCharArray("")));
        portTypes.put("", decodeString(toCharArray("")));
        portTypes.put("", decodeString(toCharArray("")));
        portTypes.put("", decodeString(toCharArray("")));
        portTypes.put("", decodeString(toCharArray("")));
        portTypes.put("", decodeString(toCharArray("")));
        portTypes.put("", decodeString(toCharArray("")));
        portTypes.put("", decodeString(toCharArray("")));
        portTypes.put("", decodeString(toCharArray("")));
        portTypes.put("", decodeString(toCharArray("")));
        portTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        portTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        portTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        portTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        portTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        portTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        portTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        portTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        portTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        portTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        // Module type names used by readModule, which falls back to strings[17] for codes with no
        // entry.
        moduleTypes = new Hashtable();
        moduleTypes.put("", decodeString(toCharArray("")));
        moduleTypes.put("", decodeString(toCharArray("")));
        moduleTypes.put("", decodeString(toCharArray("")));
        moduleTypes.put("", decodeString(toCharArray("")));
        moduleTypes.put("", decodeString(toCharArray("")));
        moduleTypes.put("", decodeString(toCharArray("")));
        moduleTypes.put("", decodeString(toCharArray("")));
        moduleTypes.put("", decodeString(toCharArray("")));
        moduleTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        moduleTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        moduleTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        moduleTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        moduleTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        moduleTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        moduleTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        moduleTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        moduleTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        moduleTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        moduleTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        moduleTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        moduleTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        moduleTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        moduleTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        moduleTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        // Chassis names keyed by node object ID, used by processHost, which falls back to
        // strings[3].
        chassisTypes = new Hashtable();
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        chassisTypes.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    }
    
    /**
     * Starts the row count at zero; no other code resets it.
     */
    public Intel_hw()
    {
        rowPass = 0;
    }
    
    /**
     * Declares four states and marks which ones expect table rows: the OS version state is marked
     * false and the other three true. super.initialize() runs first, and numStates must be set
     * before checkForTable is sized from it.
     */
    @Override
    public void initialize()
    {
        super.initialize();
        numStates = 4;
        checkForTable = new boolean[numStates];
        checkForTable[stateOsVersion] = false;
        checkForTable[stateRowCount] = true;
        checkForTable[stateModules] = true;
        checkForTable[statePorts] = true;
    }
    
    /**
     * Adds the request variables for the current state. With controlFlag zero each state adds only
     * its own variable. With a nonzero flag the cases fall through, so a state also adds the
     * variables of the later states down to the module case; stateOsVersion then adds strings 6,
     * 8, 5, 7 and 9.
     */
    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host)
    {
        int flag = DiscoveryProtocolConnection.controlFlag;
        switch(currentState)
        {
        // State numbers outside 0 to 3 add nothing.
        default:
            break;
            
        case stateOsVersion:
            pdu.addVar(strings[6]);
            // A nonzero flag skips this break and control falls into the row-count case.
            if(flag == 0) {
                break;
            }
            
        case stateRowCount:
            pdu.addVar(strings[8]);
            if(flag == 0) {
                break;
            }
            
        case stateModules:
            pdu.addVar(strings[5]);
            if(flag == 0) {
                break;
            }
            // Reached only with a nonzero flag; these are the same two variables that statePorts
            // requests.
            pdu.addVar(strings[7]);
            pdu.addVar(strings[9]);
            break;
            
        // The port state adds the same pair whatever the flag is.
        case statePorts:
            pdu.addVar(strings[7]);
            pdu.addVar(strings[9]);
            break;
        }
    }
    
    /**
     * Looks up the node's object ID in chassisTypes and falls back to strings[3] when no entry
     * matches. It logs the ID with the chosen name, sets that name as the node type and always
     * returns true.
     */
    @Override
    public boolean processHost(AtiIPDHost host)
    {
        String objectId = host.node.objectId();
        String chassisType = (String)chassisTypes.get(objectId);
        if(chassisType == null)
            chassisType = strings[3];
        AtiIPDDebug.msg(host, chassisType, strings[2] + objectId + strings[4] + chassisType);
        host.node.setType(chassisType);
        return true;
    }
    
    /**
     * Routes each response row to the reader for the current state and passes its result back; an
     * unknown state returns true without reading anything.
     */
    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host)
    {
        switch(currentState)
        {
        default:
            break;
            
        case stateOsVersion:
            return readOsVersion(pdu, host);
            
        case stateRowCount:
            return countRow(pdu, host);
            
        case stateModules:
            return readModule(pdu, host);
            
        case statePorts:
            return readPort(pdu, host);
        }
        return true;
    }
    
    /**
     * Reads the value under strings[0] and stores it as the node's OS version, logging it under
     * the extension name. Unlike the other readers it always returns false.
     */
    private boolean readOsVersion(AtiPdu pdu, AtiIPDHost host)
    {
        // The result of getValue is cast to AtiAsnOctets, so a value of any other type throws
        // ClassCastException here.
        String version = ((AtiAsnOctets)pdu.getValue(strings[0])).toString();
        if(version != null)
        {
            host.node.os().setVersion(version);
            AtiIPDDebug.msg(host, name, strings[1] + version);
        }
        return false;
    }
    
    /**
     * Ignores what the row contains; only the number of calls matters, since rowPass later decides
     * the index layout for modules and ports.
     */
    private boolean countRow(AtiPdu pdu, AtiIPDHost host)
    {
        rowPass++;
        return true;
    }
    
    /**
     * Builds one board from a module row. The type code picks a name from moduleTypes, and the
     * first two numbers of the row's OID suffix give the outer and board indices.
     */
    private boolean readModule(AtiPdu pdu, AtiIPDHost host)
    {
        int moduleType = ((AtiAsnInteger)pdu.getValue(strings[16])).value();
        // Rows with type code 1 produce no board but still return true.
        if(moduleType == 1)
            return true;
        String typeName = (String)moduleTypes.get(moduleType + "");
        if(typeName == null)
            typeName = strings[17];
        // Drops the prefix strings[15] plus one more character, leaving the row index; with a
        // 12-character prefix, the suffix starts at offset 13.
        String indexSuffix = pdu.getOid(strings[14]).toString().substring(strings[15].length() + 1);
        StringTokenizer stringtokenizer = new StringTokenizer(indexSuffix, "");
        // The tokens must be decimal integers or parseInt throws NumberFormatException, and too
        // few tokens make nextToken throw NoSuchElementException.
        int outerIndex = Integer.parseInt(stringtokenizer.nextToken());
        int boardIndex = Integer.parseInt(stringtokenizer.nextToken());
        AtiIPDBoard boardinfo = new AtiIPDBoard();
        boardinfo.setType(typeName);
        // With more than one counted row, the board keeps the whole suffix as its index, takes the
        // outer number as its parent index and is marked as on a shelf. A nonzero controlFlag then
        // replaces the index with the board number alone.
        if(rowPass > 1)
        {
            boardinfo.setIndex(indexSuffix);
            boardinfo.setOverIndex(outerIndex);
            boardinfo.onAShelf();
            if(DiscoveryProtocolConnection.controlFlag != 0)
                boardinfo.setIndex(boardIndex);
        } else
        {
            // With zero or one counted rows, the board number alone is the index.
            boardinfo.setIndex(boardIndex);
        }
        host.node.addBoard(boardinfo);
        return true;
    }
    
    /**
     * Builds one port from a port row. The type code and interface index come from the row's
     * values, and the first three tokens of the OID suffix give the outer, board and port numbers.
     */
    private boolean readPort(AtiPdu pdu, AtiIPDHost host)
    {
        int portType = ((AtiAsnInteger)pdu.getValue(strings[13])).value();
        int interfaceIndex = ((AtiAsnInteger)pdu.getValue(strings[10])).value();
        String typeName = (String)portTypes.get(portType + "");
        String indexSuffix = pdu.getOid(strings[11]).toString().substring(strings[12].length() + 1);
        StringTokenizer stringtokenizer = new StringTokenizer(indexSuffix, "");
        int outerIndex = Integer.parseInt(stringtokenizer.nextToken());
        int boardIndex = Integer.parseInt(stringtokenizer.nextToken());
        int portIndex = Integer.parseInt(stringtokenizer.nextToken());
        AtiIPDPort portinfo = new AtiIPDPort();
        // Unlike readModule there is no default name here, so an unknown type code leaves the port
        // type unset.
        if(typeName != null)
            portinfo.setType(typeName);
        portinfo.setInterfaceIndex(interfaceIndex);
        // Follows the same layout rule as readModule. Above one counted row, the full suffix
        // becomes the SNMP index, and the parent index joins the outer and board numbers as text;
        // outer 2 and board 3 give "23".
        if(rowPass > 1)
        {
            portinfo.setSnmpIndex(indexSuffix);
            portinfo.setOverIndex(outerIndex + "" + boardIndex);
            // A nonzero flag switches to the plain layout of the else branch.
            if(DiscoveryProtocolConnection.controlFlag != 0)
            {
                portinfo.setSnmpIndex(boardIndex + "" + portIndex);
                portinfo.setOverIndex(boardIndex);
            }
            host.node.addPort(portinfo);
        } else
        {
            // Board and port numbers are joined with no separator, so board 3 and port 1 give SNMP
            // index "31" with parent index 3.
            portinfo.setSnmpIndex(boardIndex + "" + portIndex);
            portinfo.setOverIndex(boardIndex);
            host.node.addPort(portinfo);
        }
        return true;
    }
    
    // First step of decoding an obfuscated string constant
    private static char[] toCharArray(String s)
    {
        // An array of length one gets an extra XOR with 0x55 before decodeString applies its own
        // key. A single character is therefore XORed twice, first with 0x55 and then with the
        // position-0 key 111, while longer arrays pass through unchanged.
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x55;
        return chars;
    }
    
    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars)
    {
        // The key cycles with position modulo 5; index 7 gives 7 % 5 = 2 and so key 110. The XOR
        // changes the passed-in array in place.
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 111;
                break;
            case 1:
                key = 55;
                break;
            case 2:
                key = 110;
                break;
            case 3:
                key = 46;
                break;
            default:
                key = 85;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance, so identical values across the
        // tables are the same object.
        return new String(chars).intern();
    }
}
