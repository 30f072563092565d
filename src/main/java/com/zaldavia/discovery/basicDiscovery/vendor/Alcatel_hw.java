/*
 * Walks three SNMP table states for one kind of switch and turns each response row into data on
 * the host's node: the chassis state sets the node type, the board state adds boards and the port
 * state adds ports. The inherited currentState decides two things: which column variables addVars
 * puts into each GET-NEXT PDU, and which reader processRow sends the returned row to. Numeric type
 * codes from the rows become display strings through three static Hashtables keyed by the code's
 * decimal text. Unknown chassis and board codes get a fixed fallback string; unknown port codes
 * get none. Every string constant and table entry is built once, at class load, by passing a
 * literal through toChars and then decodeString. initialize sets the state count and the per-state
 * checkForTable flags to match the three state constants.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Vendor plugin for Alcatel switches.
 */
public class Alcatel_hw extends AtiVendorExtension {
    
    private static final String oidModule;
    private static final String oidChassis;
    private static final String oidPort;
    private static final String oidPortName;
    private static final String oidBoard;
    
    /**
     * The three state constants are the values currentState is compared against in addVars and
     * processRow. They are also the indices into checkForTable set in initialize, so they must
     * stay 0, 1 and 2 while numStates is 3. Adding a state means changing all of these places
     * together.
     */
    private final static int stateChassis = 0;
    private final static int stateBoard = 1;
    private final static int statePort = 2;
    
    /**
     * Sixteen constants, indices 0 to 15, and every one is used. addVars puts 4 to 7 into PDUs,
     * readBoard uses 0 to 3, readChassis uses 8 to 11 and readPort uses 12 to 15. A new index
     * needs both a slot in the array below and an assignment in the static block.
     */
    private static final String[] strings;
    
    static {
        // The entries are written into a local array and published to strings only after all
        // sixteen are set. decodeString and toChars are static methods, so calling them here works
        // even though they are declared further down the class.
        String[] ss = new String[16];
        oidChassis = decodeString(toChars(""));
        oidPortName = decodeString(toChars(""));
        oidPort = decodeString(toChars(""));
        oidModule = decodeString(toChars(""));
        oidBoard = decodeString(toChars(""));
        ss[0] = decodeString(toChars(""));
        ss[1] = decodeString(toChars(""));
        ss[2] = decodeString(toChars(""));
        ss[3] = decodeString(toChars(""));
        ss[4] = decodeString(toChars(""));
        ss[5] = decodeString(toChars(""));
        ss[6] = decodeString(toChars(""));
        ss[7] = decodeString(toChars(""));
        ss[8] = decodeString(toChars(""));
        ss[9] = decodeString(toChars(""));
        ss[10] = decodeString(toChars(""));
        ss[11] = decodeString(toChars(""));
        ss[12] = decodeString(toChars(""));
        ss[13] = decodeString(toChars(""));
        ss[14] = decodeString(toChars(""));
        ss[15] = decodeString(toChars(""));
        strings = ss;
    }
        
//******************************************************************************
    
    public static Hashtable portTypes;
        
    /**
     * Keys here are decimal strings, not Integer objects, because readBoard builds its lookup key
     * by appending the int code to a StringBuilder. An Integer key would never equal that String,
     * and the lookup would always fall back to strings[1].
     */
    public static Hashtable moduleTypes;
    
    /**
     * readChassis looks this table up with the chassis code as decimal text, so code 42 becomes
     * the key "42". A miss makes readChassis use strings[11] instead.
     */
    public static Hashtable chassisTypes;
    
    static {
        // readPort reads this table with String.valueOf of the type code, which gives the same
        // text as the StringBuilder keys used by the other two readers; code 6, for example, gives
        // "6". When the key is missing, the port's type is left unset rather than given a
        // fallback.
        portTypes = new Hashtable();        
        portTypes.put("", decodeString(toChars("")));
        portTypes.put("", decodeString(toChars("")));
        portTypes.put("", decodeString(toChars("")));
        portTypes.put("", decodeString(toChars("")));
        portTypes.put("", decodeString(toChars("")));
        portTypes.put("", decodeString(toChars("")));
        portTypes.put("", decodeString(toChars("")));
        portTypes.put("", decodeString(toChars("")));
        portTypes.put("", decodeString(toChars("")));
        // Hashtable.put replaces the value when an equal key is already present. So among entries
        // here whose keys come out as the same text, only the last one written survives. Hashtable
        // throws on a null key or value, and decodeString never returns null, so none of these
        // puts can fail that way.
        portTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        portTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        portTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        portTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        portTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        portTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        portTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        portTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        portTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        portTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        
        // Board type codes 2 and 3 never reach this table, because readBoard returns before its
        // lookup for them. Any other code missing from here makes readBoard use strings[1].
        moduleTypes = new Hashtable();
        moduleTypes.put("", decodeString(toChars("")));
        moduleTypes.put("", decodeString(toChars("")));
        moduleTypes.put("", decodeString(toChars("")));
        moduleTypes.put("", decodeString(toChars("")));
        moduleTypes.put("", decodeString(toChars("")));
        moduleTypes.put("", decodeString(toChars("")));
        moduleTypes.put("", decodeString(toChars("")));
        moduleTypes.put("", decodeString(toChars("")));
        moduleTypes.put("", decodeString(toChars("")));
        // Entries follow the same rule as in portTypes: a later put with a key equal to an earlier
        // one overwrites that earlier value.
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        moduleTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        
        // This is the last table filled in the static initializer. Class initialization completes
        // before any instance of the class runs addVars or processRow, so all three tables are
        // complete before the first lookup.
        chassisTypes = new Hashtable();
        
        chassisTypes.put("", decodeString(toChars("")));
        chassisTypes.put("", decodeString(toChars("")));
        chassisTypes.put("", decodeString(toChars("")));
        chassisTypes.put("", decodeString(toChars("")));
        chassisTypes.put("", decodeString(toChars("")));
        chassisTypes.put("", decodeString(toChars("")));
        chassisTypes.put("", decodeString(toChars("")));
        chassisTypes.put("", decodeString(toChars("")));
        chassisTypes.put("", decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
        chassisTypes.put(decodeString(toChars("")), decodeString(toChars("")));
    }
    
    
    /** Adds the GET-NEXT PDU variables for the current state
     *
     * @param pdu - SNMP PDU to the populated
     * @param host - DNA of host being processed
     */
    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) 
    {
        // The static control flag is read once, so both checks below see the same value for the
        // whole call even if the field changes meanwhile. Traced through the switch: chassis with
        // flag 0 adds only strings[5]. Chassis with flag non-zero adds strings[5], [4], [6] and
        // [7]. Board adds strings[4], plus [6] and [7] when the flag is non-zero. Port always adds
        // exactly [6] and [7], and any other state adds nothing.
        int flag = DiscoveryProtocolConnection.controlFlag;
        // The board case and a chassis case with a non-zero flag leave the switch by break and
        // continue to the shared tail after it. The other cases return directly.
        switch(currentState) {
        case stateChassis:            
            // The chassis variable is added before the flag check, so it is in the PDU whatever
            // the flag is.
            pdu.addVar(strings[5]);
            if(flag != 0)
                break;
            return;
            
        // The board state adds nothing of its own inside the switch; its only variables come from
        // the shared tail.
        case stateBoard:
            break;
            
        case statePort:
            // The port state adds its two variables and returns at once, so it never reaches the
            // tail and is not affected by the flag.
            pdu.addVar(strings[6]);
            pdu.addVar(strings[7]);
            return;
            
        // An unknown currentState leaves the PDU untouched.
        default:            
            return;
        }
        
        // The tail is reached only from the board state or from a chassis state with a non-zero
        // flag. Since that chassis path already required a non-zero flag, it always goes on to add
        // strings[6] and [7] as well.
        pdu.addVar(strings[4]);
        if(flag == 0)
            return;
        
        pdu.addVar(strings[6]);
        pdu.addVar(strings[7]);
    }
    

    
    /** Initializes this vendor plugin 
     */
    @Override
    public void initialize() 
    {
        // The base initialization is called first, so numStates and checkForTable as set below are
        // the last values this call writes.
        super.initialize();
        
        // Three matches the state constants 0 to 2 used by addVars and processRow.
        numStates = 3;
        
        // The array is sized from numStates, so each state constant is a valid index into it.
        checkForTable = new boolean[numStates];
        
        // Chassis, index 0, gets false; board and port, indices 1 and 2, get true. These flags are
        // the only per-state difference this class sets for the inherited processing.
        checkForTable[0] = false;
        checkForTable[1] = true;
        checkForTable[2] = true;        
    }
    
    /** Reads a board row 
     * @param pdu the PDU
     * @param host - node's DNA
     * @return always true
     */
    private boolean readBoard(AtiPdu pdu, AtiIPDHost host) 
    {        
        
        // The cast throws ClassCastException if the row's value for this column is not an
        // AtiAsnInteger. An exception here ends readBoard before anything is added to the node.
        AtiAsnInteger type = (AtiAsnInteger)pdu.getValue(strings[2]);
        int slotType = type.value();
        
        
        // Slot codes 2 and 3 are dropped: no board is created, yet the method still returns true,
        // the same result as for a stored row.
        if(2 == slotType ||
           3 == slotType) {
            
            return true;
        }
        
        // The decimal text of the code is the key format of moduleTypes; slot code 17, for
        // example, gives the key "17".
        String key = new StringBuilder().append(slotType).toString();
        String slotString = (String)moduleTypes.get(key);
        
        // An unknown code still produces a board, typed with the fallback strings[1], so rows are
        // never lost just because the table lacks their code.
        if(slotString == null) 
            slotString = strings[1];
        

        
        // The row's OID minus the table prefix yields the instance suffix that identifies the
        // slot.
        String oid = pdu.getOid(strings[0]).toString();
        // The extra 1 skips the single separator character after the prefix. With a prefix of
        // length 20, the suffix starts at character 21. An OID no longer than the prefix makes
        // substring throw StringIndexOutOfBoundsException.
        oid = oid.substring(strings[3].length() + 1);
        
        // The suffix is split with the delimiter given here. At least two tokens must come out, or
        // nextToken below throws NoSuchElementException.
        StringTokenizer st = new StringTokenizer(oid, "");
        
        // The first token is the slot number and the second the level. Both must be plain
        // integers, or parseInt throws NumberFormatException and no board is added.
        int slotNumber = Integer.parseInt(st.nextToken());
        int level = Integer.parseInt(st.nextToken());
        
        // Each row creates a new board, so a repeated row adds a second board rather than updating
        // the first.
        AtiIPDBoard slot = new AtiIPDBoard();
        
        slot.setType(slotString);
        
        
        // A level-1 board is indexed by its slot number alone. If the suffix splits into tokens 4
        // and 1, the board's index is 4. This is the same number readPort stores as a port's
        // over-index.
        if(level == 1) {
            slot.setIndex(slotNumber);
        }
        
        // For deeper levels the index is the whole suffix string and the over-index is the slot
        // number. Tokens 4 and 2 give over-index 4 and the full suffix as index. A level of 0 or
        // below sets neither, yet the board is still added.
        if(level > 1) {
            slot.setIndex(oid);
            slot.setOverIndex(slotNumber);
        }
        
        host.node.addBoard(slot);
        
        return true;
    }
    
    /**
     * Reads one chassis row. It maps the chassis code to a type string, logs the code and the
     * chosen string through AtiIPDDebug, and writes that string as the node type. It is the only
     * reader that returns false; processRow hands that result straight back to its caller.
     */
    private boolean readChassis(AtiPdu pdu, AtiIPDHost host) 
    {        
        
        // Throws ClassCastException if this column's value is not an AtiAsnInteger.
        AtiAsnInteger type = (AtiAsnInteger)pdu.getValue(strings[9]);
        
        
        int chassisType = type.value();
        
        
        // The decimal text of the code is the key format of chassisTypes; code 42 gives "42".
        String key = new StringBuilder().append(chassisType).toString();
        
        String chassisString = (String)chassisTypes.get(key);
        
        // A code missing from the table still sets a node type, using the fallback strings[11].
        if(chassisString == null) 
            chassisString = strings[11];
        
        // The debug line holds the raw numeric code as well as the string chosen for it, so it
        // shows when the fallback was taken.
        AtiIPDDebug.msg(host, name, new StringBuilder(strings[8]).append(chassisType).append(strings[10]).append(chassisString).toString());
        
        // Each chassis row overwrites the node type, so if several rows arrive, the last one wins.
        host.node.setType(chassisString);
        
        
        // A row in the chassis state adds nothing to the node's board or port lists; its only
        // effects are the log line and the node type.
        return false;
    }
    
    /**
     * Marks every host handled by this extension as a bridge, then hands the host to the inherited
     * processing and returns its result unchanged.
     */
    @Override
    public boolean processHost(AtiIPDHost host) 
    {
        // This device is a bridge
        host.node.isBridge(true);
        
        // The bridge flag is set before delegating, so it is already on the node whatever
        // super.processHost returns.
        return super.processHost(host);
    }
    
    /**
     * Reads one port row and adds one port to the node. The port gets its type from portTypes when
     * the code is known, its interface index from the row, the full OID suffix as its SNMP index
     * and the suffix's first token as its over-index. It returns true for every row that parses.
     */
    private boolean readPort(AtiPdu pdu, AtiIPDHost host) 
    {        
        
        // Both casts throw ClassCastException if the row holds a different value type for these
        // columns. The type code is read first, but a failure in either cast stops the row before
        // a port is added.
        AtiAsnInteger type = (AtiAsnInteger)pdu.getValue(strings[13]);
        AtiAsnInteger index = (AtiAsnInteger)pdu.getValue(strings[15]);
        
        // String.valueOf gives the same decimal text used as keys in portTypes. A miss leaves
        // portString null.
        String portString = (String)portTypes.get(String.valueOf(type.value()));
        
        
        // extract the slot index
        String oid = pdu.getOid(strings[12]).toString();
        // As in readBoard, the extra 1 skips the separator after the prefix. An OID no longer than
        // the prefix throws StringIndexOutOfBoundsException.
        oid = oid.substring(strings[14].length() + 1);
        
        // Only the first token is used here, so a suffix needs just one token, unlike readBoard,
        // which needs two.
        StringTokenizer st = new StringTokenizer(oid, "");
        
        // A non-numeric first token throws NumberFormatException and the port is not added.
        int slotNumber = Integer.parseInt(st.nextToken());
        
        
        // connect slots and ports
        AtiIPDPort port = new AtiIPDPort();
        
        // Unlike boards and chassis, a port with an unknown type code gets no fallback, so its
        // type is simply never set.
        if(portString != null) 
            port.setType(portString);
        
        // The interface index comes from the row's own value, not from the OID, so it may differ
        // from the suffix stored just below.
        port.setInterfaceIndex(index.value());
        // The whole suffix is kept as the SNMP index, so two ports with the same slot number still
        // get distinct indices when their suffixes differ.
        port.setSnmpIndex(oid);
        // The over-index is the same slot number that readBoard stores as the index of a level-1
        // board.
        port.setOverIndex(slotNumber);
        
        host.node.addPort(port);
        
        return true;
        
    }
    
    
    /**
     * Sends each returned row to the reader for currentState and returns that reader's result.
     * Board and port rows give true and chassis rows give false. An unknown state gives true
     * without touching the row or the host.
     */
    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) 
    {
        
        switch(currentState) {
        
        case stateChassis:
            return readChassis(pdu, host);
        case stateBoard:
            return readBoard(pdu, host);
        case statePort:
            return readPort(pdu, host);
        default:
            return true;
            
        }
        
    }
    
    // First step of the string decoding: single characters get an extra mask
    private static char[] toChars(String s) {
        // toCharArray returns a new array, so the in-place writes in decodeString never touch the
        // literal passed in.
        char[] chars = s.toCharArray();
        // Only one-character input gets this mask. Combined with the index-0 mask in decodeString,
        // a single character is XORed with 42 and then 92, a net mask of 118. Longer input is
        // passed through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x2a;
        }
        return chars;
    }
    
    /**
     * XORs each character with a mask chosen by its position modulo 5: 92, 51, 10, 115 and 42 for
     * positions 0 to 4. The cycle then repeats, so position 5 uses 92 again. The input array is
     * overwritten in place and then turned into the returned String. Empty input yields an empty
     * result.
     */
    private static String decodeString(char[] temp) {
        int i = 0;
        for (int length = temp.length; i < length; i++) {
            char chr = temp[i];
            // Example: a character 'A', code 65, at position 0 becomes 65 XOR 92, which is 29.
            // Because XOR undoes itself, applying the same mask again to 29 gives 65 back.
            switch (i % 5) {
                case 0:
                    chr ^= 92;
                    break;
                case 1:
                    chr ^= 51;
                    break;
                case 2:
                    chr ^= 10;
                    break;
                case 3:
                    chr ^= 115;
                    break;
                default:
                    chr ^= 42;
            }
            // The result is written back into the caller's array, so that array no longer holds
            // its original content afterwards.
            temp[i] = chr;
        }
        // intern returns the canonical pooled instance, so results with equal text are the same
        // String object. The Hashtable lookups compare with equals and do not depend on this.
        return new String(temp).intern();
    }
    
}
