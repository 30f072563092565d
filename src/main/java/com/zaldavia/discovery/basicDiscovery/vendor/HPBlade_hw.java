/*
 * Walks three SNMP tables for a chassis-style device, covering the rack, its blades and its NICs,
 * and records what it finds on the host's node. The superclass supplies currentState; addVars
 * fills the request PDU with that state's columns, and processRow hands each response row to the
 * matching parser. The rack parser sets the node description, type, serial, OS version and
 * capability flags. The blade and NIC parsers add one board per present row, and NIC boards are
 * also kept in the node's saved vendor info. A malformed row index sets tableAborted, which
 * anotherTable checks to stop requesting further tables.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Vector;

public class HPBlade_hw extends AtiVendorExtension
								implements AtiSnmpConsts, AtiFactoryNames {

	//	OIDs used in the discovery process
	/*
	 * The following acronyms are used:
	 * PS - Power Supply
	 */
	
	protected static final int[] rackDesc_b = {};
	protected static final int[] rackType_b = {};
	protected static final int[] rackSerial_b = {};
	protected static final int[] rackVersion_b = {};
	protected static final int[] rackHasBlades_b = {};
	protected static final int[] rackHasPS_b = {};
	protected static final int[] rackHasNetwork_b = {};
	protected static final int[] rackHasTemp_b = {};
	protected static final int[] rackHasFans_b = {};
	
	/**
	 * Blade OIDs are table columns; the index read from bladeName_b is the row number that also
	 * identifies the board.
	 */
	protected static final int[] bladeName_b = {};
	protected static final int[] bladePosition_b = {};
	protected static final int[] bladePresent_b = {};
	protected static final int[] bladeSerial_b = {};
	protected static final int[] bladeType_b = {};
	protected static final int[] bladeVersion_b = {};
	
	protected static final int[] nicType_b = {};
	protected static final int[] nicSerial_b = {};
	protected static final int[] nicPresent_b = {};
	
	//	indices of needed tables
	private static final int RACK_STATE = 0;
	/**
	 * These values are both positions in checkForTable and the currentState cases in processRow
	 * and addVars, so they must stay within 0 to numStates-1.
	 */
	private static final int BLADE_STATE = 1;
	private static final int NIC_STATE = 2;
	
	//	state variables used in discovery
	private boolean tableAborted = false;
	/**
	 * Only parseRack changes these flags, and only to true when the matching rack column reads 2;
	 * nothing here resets them.
	 */
	boolean hasBlades = false;
	boolean hasPowerSupplies = false;
	boolean hasNetwork = false;
	boolean hasTemperature = false;
	boolean hasFans = false;

	/**
	 * The entries are decoded once during class initialization and used by position as messages,
	 * keys or OS type, so reordering them changes every use below.
	 */
	private static final String[] strings = {
												decodeString(
												toCharArray("")),
												decodeString(
												toCharArray("")),
												decodeString(
										toCharArray("")),
												decodeString(
										toCharArray("")),
												decodeString(
										toCharArray("")),
												decodeString(
									toCharArray("")),
												decodeString(
										toCharArray("")),
												decodeString(
												toCharArray("")),
												decodeString(
												toCharArray("")),
												decodeString(
												toCharArray("")),
												decodeString(
										toCharArray("")),
												decodeString(
										toCharArray("")),
									decodeString(
										toCharArray("")) };
	
	
	/*
	*	Set the OS type of the host
	*/
	public boolean processHost(AtiIPDHost host){
		// Every host passed to this extension gets the same constant OS type, without its data
		// being inspected.
		host.node.os().setType(strings[4]);
		return true;
	}//end process host

	/**
	 * Calling super first means the state count and table flags set below take effect over
	 * whatever the superclass prepares.
	 */
	public void initialize () {
		
		//	call super class first
		super.initialize();
		
		//	this vendor has 3 states
		numStates = 3;
		
		//	make and init array for the states 
        checkForTable = new boolean[numStates];
        
        checkForTable[RACK_STATE] = true;
        checkForTable[BLADE_STATE] = true;
        checkForTable[NIC_STATE] = true;
         
	}//end initialize
	  
	//	stop walking tables once a table has been aborted
	public boolean anotherTable (AtiIPDHost host) {
		// Once tableAborted is set it is only ever set true again, so every later call declines
		// another table.
		if (tableAborted)
			return false;
		
		return super.anotherTable(host);
	}
	
    /**
     * An unknown state returns false, the same result a parser gives when it aborts.
     */
    public boolean processRow (AtiPdu pdu, AtiIPDHost host) {
		boolean rc = false;
		
		switch (currentState) {
			
		case RACK_STATE:
			rc = parseRack(pdu, host);
			break;
			
		case BLADE_STATE:
			rc = parseBlade(pdu, host);
			break;
			
		case NIC_STATE:
			rc = parseNic(pdu, host);
			break;
			
		default:
			break;
		}
		return rc;
    }

    //	Add in the oids we want for the next
    //	state, the current state is set for use
    public void addVars (AtiPdu pdu, AtiIPDHost host) {
		// Parsers read values back by OID rather than by position, so the order of columns within
		// a case is not relied on.
		switch (currentState) {
			case RACK_STATE:
				
				pdu.addVar(rackDesc_b);
				pdu.addVar(rackType_b);
				pdu.addVar(rackSerial_b);
				pdu.addVar(rackVersion_b);
				pdu.addVar(rackHasBlades_b);
				pdu.addVar(rackHasPS_b);
				pdu.addVar(rackHasNetwork_b);
				pdu.addVar(rackHasTemp_b);
				pdu.addVar(rackHasFans_b);			
				break;
				
			case BLADE_STATE:
				pdu.addVar(bladeName_b);
				pdu.addVar(bladePosition_b);
				pdu.addVar(bladePresent_b);
				pdu.addVar(bladeSerial_b);
				pdu.addVar(bladeType_b);
				pdu.addVar(bladeVersion_b);
				break;
				
			case NIC_STATE:
				pdu.addVar(nicType_b);
				pdu.addVar(nicSerial_b);
				pdu.addVar(nicPresent_b);
				break;
		}

    }

    private boolean parseRack(AtiPdu pdu, AtiIPDHost host) {
    	String serialNumber;
    	String sysdescr;
    	String type;
    	String version;
    	
    	// The rack row must have exactly one index component equal to 1; for example {1} proceeds,
    	// while {}, {1,2} or {2} each abort all further tables.
    	int[] index = pdu.indexPortionArrayOf(rackDesc_b);
    	
 		if (index.length == 0) {
			AtiIPDDebug.msg(host, name, strings[6]);
			tableAborted = true;
			return false;
		}
		
		if (index.length > 1) {
			AtiIPDDebug.msg(host, name, strings[7] + index);
			tableAborted = true;
			return false;
		}
		
		int in = index[0];
		
		if (in != 1) {
			AtiIPDDebug.msg(host, name, strings[5] + in);
			tableAborted = true;
			return false;
		}

		sysdescr = pdu.getValueAsString(rackDesc_b);
		type = pdu.getValueAsString(rackType_b);
		serialNumber = pdu.getValueAsString(rackSerial_b);
		version = pdu.getValueAsString(rackVersion_b);
		// Only the value 2 sets a capability flag; any other value leaves the flag as it was.
		if(pdu.getValueAsInt(rackHasBlades_b) == 2)
			hasBlades = true;
		if(pdu.getValueAsInt(rackHasPS_b) == 2)
			hasPowerSupplies = true;
		if(pdu.getValueAsInt(rackHasNetwork_b) == 2)
			hasNetwork = true;
		if(pdu.getValueAsInt(rackHasTemp_b) == 2)
			hasTemperature = true;
		if(pdu.getValueAsInt(rackHasFans_b) == 2)
			hasFans = true;		
		
		// The node is updated only after every column has been read, and a rejected index returns
		// before anything is written.
		host.node.setSysDescr(sysdescr);
		host.node.setType(type);
		host.node.setSerial(serialNumber);
		host.node.os().setVersion(version);

		return true;
    }

    private boolean parseBlade(AtiPdu pdu, AtiIPDHost host) {
    	String bladeName;
    	String bladeSerial;
    	String bladeType;
    	
    	int index[] = pdu.indexPortionArrayOf(bladeName_b);
    	if (index.length == 0) {
    		AtiIPDDebug.msg(host, name, strings[0]);
    		tableAborted = true;
    		return false;
    	}
    	if (index.length > 1) {
    		AtiIPDDebug.msg(host, name, strings[2] + index);
    		tableAborted = true;
    		return false;
    	}
    	int in = index[0];
    	
    	// A present value other than 3, for example 2, adds no board but returns true, so the walk
    	// continues to the next row.
    	if (3 != pdu.getValueAsInt(bladePresent_b))
    		return true;

    	bladeName = pdu.getValueAsString(bladeName_b);
    	bladeSerial = pdu.getValueAsString(bladeSerial_b);
    	bladeType = pdu.getValueAsString(bladeType_b);
    	
    	AtiIPDBoard b = new AtiIPDBoard();

    	b.setIndex(in);
        // The identifier is a decoded prefix followed by the row index, so index 4 appends "4";
        // the same index also serves as board index and SNMP index.
        b.setUniqueIdentifier(strings[3] + in);
        b.setSnmpIndex(in);
        b.setType(bladeType);
        b.setSerial(bladeSerial);
        b.setProperty(strings[1], bladeName);
        host.node.addBoard(b);
    	
    	return true;
    }

    private boolean parseNic(AtiPdu pdu, AtiIPDHost host) {
    	String nicSerial;
    	String nicType;
    	
    	// Unlike the blade table, the row index here is taken from the present column.
    	int index[] = pdu.indexPortionArrayOf(nicPresent_b);
    	if (index.length == 0) {
    		AtiIPDDebug.msg(host, name, strings[9]);
    		tableAborted = true;
    		return false;
    	}
    	if (index.length > 1) {
    		AtiIPDDebug.msg(host, name, strings[12] + index);
    		tableAborted = true;
    		return false;
    	}
    	int in = index[0];
    	
    	if (3 != pdu.getValueAsInt(nicPresent_b))
    		return true;
    	
    	nicType = pdu.getValueAsString(nicType_b);
    	nicSerial = pdu.getValueAsString(nicSerial_b);
    	
       	AtiIPDBoard b = new AtiIPDBoard();

    	b.setIndex(in);
        b.setUniqueIdentifier(strings[11] + in);
        b.setSnmpIndex(in);
        b.setType(nicType);
        b.setSerial(nicSerial);
        host.node.addBoard(b);
        
    	
    	// Each NIC board is also appended to a Vector in the node's saved vendor info; when the
    	// lookup returns null, a new Vector is stored before the add.
    	Vector save = (Vector)host.node.savedVendorInfo().get(strings[8]);
    	if (save == null){
    		save = new Vector();
    		host.node.savedVendorInfo().put(strings[10], save);
    	}
    	save.add(b);
    	
    	return true;
    }
    
	//	XOR encode strings to keep them characters stored in data segment non-legible
	private static char[] toCharArray(String s) {
		//	get array from string
		char[] b = s.toCharArray();
		
		//	a string shorter than two characters gets its first element xored
		if (b.length == 1) {
			// A one-character input is XORed here and again with the position-0 mask 0x7a in
			// decodeString, so 0x51 ^ 0x7a = 0x2b is applied overall.
			b[0] ^= 0x51;
		}
		return b;
	}
	//	xor cycling mask
	private static String decodeString(char[] b) {
		int count = b.length;
		for (int i = 0; count > i; i++) {
			//	the mask cycles every five characters
			int mask;
			// Position 7 gives 7 % 5 = 2 and so mask 0x50; XOR is its own inverse, so applying the
			// same mask sequence twice restores the input.
			switch (i % 5) {
			case 0:
				mask = 0x7a;
				break;
			case 1:
				mask = 0x54;
				break;
			case 2:
				mask = 0x50;
				break;
			case 3:
				mask = 0x5b;
				break;
			default:
				mask = 0x51;
				break;
			}
			b[i] ^= mask;
		}
		// The array passed in is changed in place, which is harmless because toCharArray returns a
		// new array; intern makes equal results share one instance.
		return new String(b).intern();
	}	

}//end HP blade
