/*
 * Identifies a device's hardware model and OS version over SNMP in a single system state. addVars
 * requests two values: a GET when the control flag is zero, and otherwise a GET-NEXT set by
 * setSnmpType. processSystemRow reads the reply by position. It maps an integer code to a model
 * name through the static hwTypeNames table and builds a version string from the first four bytes
 * of an octet value. That table is filled once, when the class loads, with codes between 30 and
 * 109 (some codes in that range are absent).
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;

public class Xyplex_hw extends AtiVendorExtension {

	// Generic
	private static final String sysOidPrefix;
	private static final String modelOid;
	private static final String versionOid;

	/**
	 * The only state: it is index 0 of checkForTable, and it is the value that currentState is
	 * compared against in every method.
	 */
	private static final int STATE_SYSTEM = 0;
	
	// Translation tables.
	static Hashtable<Integer,String> hwTypeNames;

	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host) {		
		// Any state other than the system state returns true without reading the row.
		switch(currentState) {
		case STATE_SYSTEM:
			return processSystemRow(pdu, host);
		}
		return true;
	}

	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host) {
		switch(currentState) {
		case STATE_SYSTEM:
			// processSystemRow takes value 0 as the octet version and value 1 as the integer model
			// code. The order of these two addVar calls has to match those positions.
			pdu.addVar(stringTable[2]);
			pdu.addVar(stringTable[1]);
		}		
	}
	
	@Override
	public void initialize() {
		super.initialize();
		// With one state whose checkForTable entry is false, the device is read as a single set of
		// values and not walked as a table.
		numStates = 1;
		checkForTable = new boolean[numStates];
		checkForTable[STATE_SYSTEM] = false;
	}
	
	@SuppressWarnings("boxing")
	private boolean processSystemRow(AtiPdu pdu, AtiIPDHost host) {				
		
		// The second value must be an integer; a value of another type would make this cast throw.
		int hwTypeInt = ((AtiAsnInteger)(pdu.getValue(1))).value();

		String hwType = hwTypeNames.get(hwTypeInt);
		// Unmapped codes fall back to a single constant name, so the node type is always set.
		if(hwType == null) hwType = stringTable[0];
		host.node.setType(hwType);
		
		byte versionBytes[] = ((AtiAsnOctets)pdu.getValue(0)).getValue();
		
		// Needs at least four bytes. The first three are written as unsigned decimals with no
		// separator, so the bytes 5, 2, 1 give "521". The & 0xFF makes a byte such as -1 read as
		// 255.
		String version = ""+(versionBytes[0]&0xFF) + ""+(versionBytes[1]&0xFF)+ ""+(versionBytes[2]&0xFF);
		// The fourth byte is appended only when it is non-zero. For example, 5, 2, 1, 3 gives
		// "5213", while 5, 2, 1, 0 stays "521".
		if(versionBytes[3]!=0) version += ""+(versionBytes[3]&0xFF);
		
		host.node.os().setVersion(version);

		// Returns false once the single system row has been handled.
		return false;
	}
	
	@Override
	public void setSnmpType(AtiPdu pdu, AtiIPDHost host) {
		// In the system state the request starts as a GET. When the control flag is zero the
		// method returns and the GET stays; otherwise the GET-NEXT below replaces it.
		if (this.currentState == STATE_SYSTEM){
			pdu.setMsgTypeGet();
			if(DiscoveryProtocolConnection.controlFlag==0) return;			
		}
		// Reached in any state other than the system state, and in the system state when the
		// control flag is non-zero.
		pdu.setMsgTypeGetNext();
		return;
	}
	
	// String constants are stored XOR-encoded and decoded on class load
	private static final String[] stringTable = new String[]{decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray(""))};  private static char[] toCharArray(String s) {    char[] c = s.toCharArray();    if(c.length==1) { c[0] ^=31; }    return c;  }  private static String decodeString(char[] c) {	    int length=c.length;	    int index=0;	    int key=0;    for ( index = 0;(length = length)>index; index++ ) {switch (index % 5) {		case 0: key=64;     break;		case 1: key=126;     break;		case 2: key=51;     break;		case 3: key=47;     break;	    default: key=31;     break;	    }c[index] = (char) (((int)c[index]) ^ ((int)key)); }return new String(c).intern();}static{ versionOid=decodeString(toCharArray(""));sysOidPrefix=decodeString(toCharArray(""));modelOid=decodeString(toCharArray(""));hwTypeNames = new Hashtable<Integer, String>(); hwTypeNames.put(new Integer(30), decodeString(toCharArray("")));hwTypeNames.put(new Integer(31), decodeString(toCharArray("")));hwTypeNames.put(new Integer(32), decodeString(toCharArray("")));hwTypeNames.put(new Integer(33), decodeString(toCharArray("")));hwTypeNames.put(new Integer(34), decodeString(toCharArray("")));hwTypeNames.put(new Integer(35), decodeString(toCharArray("")));hwTypeNames.put(new Integer(36), decodeString(toCharArray("")));hwTypeNames.put(new Integer(37), decodeString(toCharArray("")));hwTypeNames.put(new Integer(38), decodeString(toCharArray("")));hwTypeNames.put(new Integer(39), decodeString(toCharArray("")));hwTypeNames.put(new Integer(40), decodeString(toCharArray("")));hwTypeNames.put(new Integer(41), decodeString(toCharArray("")));hwTypeNames.put(new Integer(42), decodeString(toCharArray("")));hwTypeNames.put(new Integer(43), decodeString(toCharArray("")));hwTypeNames.put(new Integer(44), decodeString(toCharArray("")));hwTypeNames.put(new Integer(45), decodeString(toCharArray("")));hwTypeNames.put(new Integer(46), decodeString(toCharArray("")));hwTypeNames.put(new Integer(49), decodeString(toCharArray("")));hwTypeNames.put(new Integer(50), decodeString(toCharArray("")));hwTypeNames.put(new Integer(51), decodeString(toCharArray("")));hwTypeNames.put(new Integer(52), decodeString(toCharArray("")));hwTypeNames.put(new Integer(53), decodeString(toCharArray("")));hwTypeNames.put(new Integer(54), decodeString(toCharArray("")));hwTypeNames.put(new Integer(55), decodeString(toCharArray("")));hwTypeNames.put(new Integer(56), decodeString(toCharArray("")));hwTypeNames.put(new Integer(57), decodeString(toCharArray("")));hwTypeNames.put(new Integer(58), decodeString(toCharArray("")));hwTypeNames.put(new Integer(59), decodeString(toCharArray("")));hwTypeNames.put(new Integer(60), decodeString(toCharArray("")));hwTypeNames.put(new Integer(61), decodeString(toCharArray("")));hwTypeNames.put(new Integer(62), decodeString(toCharArray("")));hwTypeNames.put(new Integer(63), decodeString(toCharArray("")));hwTypeNames.put(new Integer(64), decodeString(toCharArray("")));hwTypeNames.put(new Integer(65), decodeString(toCharArray("")));hwTypeNames.put(new Integer(66), decodeString(toCharArray("")));hwTypeNames.put(new Integer(67), decodeString(toCharArray("")));hwTypeNames.put(new Integer(68), decodeString(toCharArray("")));hwTypeNames.put(new Integer(69), decodeString(toCharArray("")));hwTypeNames.put(new Integer(70), decodeString(toCharArray("")));hwTypeNames.put(new Integer(71), decodeString(toCharArray("")));hwTypeNames.put(new Integer(74), decodeString(toCharArray("")));hwTypeNames.put(new Integer(75), decodeString(toCharArray("")));hwTypeNames.put(new Integer(76), decodeString(toCharArray("")));hwTypeNames.put(new Integer(77), decodeString(toCharArray("")));hwTypeNames.put(new Integer(78), decodeString(toCharArray("")));hwTypeNames.put(new Integer(79), decodeString(toCharArray("")));hwTypeNames.put(new Integer(80), decodeString(toCharArray("")));hwTypeNames.put(new Integer(81), decodeString(toCharArray("")));hwTypeNames.put(new Integer(83), decodeString(toCharArray("")));hwTypeNames.put(new Integer(84), decodeString(toCharArray("")));hwTypeNames.put(new Integer(85), decodeString(toCharArray("")));hwTypeNames.put(new Integer(86), decodeString(toCharArray("")));hwTypeNames.put(new Integer(87), decodeString(toCharArray("")));hwTypeNames.put(new Integer(88), decodeString(toCharArray("")));hwTypeNames.put(new Integer(90), decodeString(toCharArray("")));hwTypeNames.put(new Integer(91), decodeString(toCharArray("")));hwTypeNames.put(new Integer(92), decodeString(toCharArray("")));hwTypeNames.put(new Integer(93), decodeString(toCharArray("")));hwTypeNames.put(new Integer(94), decodeString(toCharArray("")));hwTypeNames.put(new Integer(95), decodeString(toCharArray("")));hwTypeNames.put(new Integer(96), decodeString(toCharArray("")));hwTypeNames.put(new Integer(97), decodeString(toCharArray("")));hwTypeNames.put(new Integer(98), decodeString(toCharArray("")));hwTypeNames.put(new Integer(99), decodeString(toCharArray("")));hwTypeNames.put(new Integer(100), decodeString(toCharArray("")));hwTypeNames.put(new Integer(102), decodeString(toCharArray("")));hwTypeNames.put(new Integer(103), decodeString(toCharArray("")));hwTypeNames.put(new Integer(109), decodeString(toCharArray(""))); }
}
