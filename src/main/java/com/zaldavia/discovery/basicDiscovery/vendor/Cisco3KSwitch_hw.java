/*
 * Maps SNMP rows from a switch onto boards and ports of the host node, using three states held in
 * the inherited currentState: entity rows (0), board rows (1) and port rows (2). The static block
 * fills lookupStrings, which names every variable requested and read, plus three code-to-type-name
 * tables. processHost marks the node as a bridge and sets its type and IOS version before the
 * parent runs. initialize declares three states that each check for a table. For each state,
 * addVars chooses the variables to request and processRow sends every reply row to the matching
 * add method.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnObjectId;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;

public class Cisco3KSwitch_hw
	extends AtiVendorExtension
{


	private static final String sysObjectPrefix;
	private static final String boardOidPrefix;
	private static final String portOidPrefix;
	private static final String entityOid;
	private static final String moduleOid;
	private static final String portTypeOid;

	private static final String[] lookupStrings;

	private static final int STATE_ENTITY = 0;
	private static final int STATE_BOARD = 1;
	private static final int STATE_PORT = 2;

	/**
	 * boardTypesByOid is keyed by an object-id string, while boardTypesByIndex and
	 * portTypesByIndex are keyed by the Integers 1 through 14; codes outside those keys fall back
	 * to a default name in the add methods.
	 */
	static Hashtable boardTypesByOid;
	static Hashtable boardTypesByIndex;
	static Hashtable portTypesByIndex;
	
	static
	{
		String[] strings = new String[19];
		
		entityOid = decodeString(toCharArray(""));
		portTypeOid = decodeString(toCharArray(""));
		boardOidPrefix = decodeString(toCharArray(""));
		moduleOid = decodeString(toCharArray(""));
		portOidPrefix = decodeString(toCharArray(""));
		sysObjectPrefix = decodeString(toCharArray(""));
		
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
		strings[18] = decodeString(toCharArray(""));
		
		lookupStrings = strings;

		//  Map OIDs to board types
		boardTypesByOid = new Hashtable();
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		boardTypesByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		
		
		//  Map indexes to board types
		boardTypesByIndex = new Hashtable();
		boardTypesByIndex.put(new Integer(1), decodeString(toCharArray("")));
		boardTypesByIndex.put(new Integer(2), decodeString(toCharArray("")));
		boardTypesByIndex.put(new Integer(3), decodeString(toCharArray("")));
		boardTypesByIndex.put(new Integer(4), decodeString(toCharArray("")));
		boardTypesByIndex.put(new Integer(5), decodeString(toCharArray("")));
		boardTypesByIndex.put(new Integer(6), decodeString(toCharArray("")));
		boardTypesByIndex.put(new Integer(7), decodeString(toCharArray("")));
		boardTypesByIndex.put(new Integer(8), decodeString(toCharArray("")));
		boardTypesByIndex.put(new Integer(9), decodeString(toCharArray("")));
		boardTypesByIndex.put(new Integer(10), decodeString(toCharArray("")));
		boardTypesByIndex.put(new Integer(11), decodeString(toCharArray("")));
		boardTypesByIndex.put(new Integer(12), decodeString(toCharArray("")));
		boardTypesByIndex.put(new Integer(13), decodeString(toCharArray("")));
		boardTypesByIndex.put(new Integer(14), decodeString(toCharArray("")));
		
		
		//  Map indexes to port types
		portTypesByIndex = new Hashtable();
		portTypesByIndex.put(new Integer(1), decodeString(toCharArray("")));
		portTypesByIndex.put(new Integer(2), decodeString(toCharArray("")));
		portTypesByIndex.put(new Integer(3), decodeString(toCharArray("")));
		portTypesByIndex.put(new Integer(4), decodeString(toCharArray("")));
		portTypesByIndex.put(new Integer(5), decodeString(toCharArray("")));
		portTypesByIndex.put(new Integer(6), decodeString(toCharArray("")));
		portTypesByIndex.put(new Integer(7), decodeString(toCharArray("")));
		portTypesByIndex.put(new Integer(8), decodeString(toCharArray("")));
		portTypesByIndex.put(new Integer(9), decodeString(toCharArray("")));
		portTypesByIndex.put(new Integer(10), decodeString(toCharArray("")));
		portTypesByIndex.put(new Integer(11), decodeString(toCharArray("")));
		portTypesByIndex.put(new Integer(12), decodeString(toCharArray("")));
		portTypesByIndex.put(new Integer(13), decodeString(toCharArray("")));
		portTypesByIndex.put(new Integer(14), decodeString(toCharArray("")));
		
		
	}

	public Cisco3KSwitch_hw()
	{

	}

	/**
	 * Sets the bridge flag, a fixed node type from entry 9 and the IOS version before the parent's
	 * processHost runs, so that work sees them already in place.
	 */
	@Override
	public boolean processHost( AtiIPDHost host )
	{
		host.node.isBridge(true);
		host.node.setType(lookupStrings[9]);
		
		CiscoUtil.setIOSVersionForHost(host,name);
		
		return super.processHost(host);
	}

	/**
	 * Each add method returns true once it has handled a row, including the skipped board case in
	 * addBoardByIndex. A state outside 0 to 2 also yields true.
	 */
	@Override
	public boolean processRow(AtiPdu response, AtiIPDHost host)
	{
		switch( currentState )
		{
			case STATE_ENTITY:
				return addBoardByOid(response,host);
			case STATE_BOARD:
				return addBoardByIndex(response,host);
			case STATE_PORT:
				return addPortEntry(response,host);
			default:
				/**
				 * This case should never be reached.
				 */
				return true;
		}
	}

	/**
	 * The cases fall through: with controlFlag 0 only the current state's variables are added, and
	 * otherwise every later state's are added too. Starting at STATE_ENTITY with a nonzero flag
	 * puts all six variables in one request. STATE_PORT always falls into default, which just
	 * returns.
	 */
	@Override
	public void addVars(AtiPdu request, AtiIPDHost host)
	{

		int success = DiscoveryProtocolConnection.controlFlag;

		switch( currentState )
		{
			case STATE_ENTITY:
				request.addVar(lookupStrings[4]);
				if( success == 0 )
					return;
			case STATE_BOARD:
				request.addVar(lookupStrings[3]);
				if( success == 0 )
					return;
			case STATE_PORT:
				request.addVar(lookupStrings[0]);
				request.addVar(lookupStrings[1]);
				request.addVar(lookupStrings[2]);
			default:
				return;
		}
	}

	/**
	 * numStates must match the three STATE_ constants used as indices, because checkForTable is
	 * sized from it; a smaller value would make these writes go out of bounds.
	 */
	@Override
	public void initialize()
	{
		super.initialize();
		
		numStates = 3;
		checkForTable = new boolean[numStates];
		checkForTable[ STATE_ENTITY ] = true;
		checkForTable[ STATE_BOARD ] = true;
		checkForTable[ STATE_PORT ] = true;
	}

	/**
	 * The board type comes from the object-id value in the row and falls back to entry 8 when that
	 * id has no entry in boardTypesByOid.
	 */
	private boolean addBoardByOid( AtiPdu response, AtiIPDHost host )
	{
		AtiAsnObjectId moduleOid = (AtiAsnObjectId)response.getValue(lookupStrings[7]);
		String hardwareType = (String)boardTypesByOid.get(moduleOid.toString());
		
		if( hardwareType == null )
		{
			hardwareType = lookupStrings[8];
		}
		
		// Removes the prefix plus the separator right after it. For a remaining suffix "3.1", the
		// board index becomes "3" and the SNMP index "3.1". The suffix must contain a '.', or
		// substring(0, -1) throws StringIndexOutOfBoundsException.
		String oid = response.getOid(lookupStrings[5]).toString();
		oid = oid.substring(lookupStrings[6].length() + 1);
		
		int dotIndex = oid.indexOf('.');
		String overIndex = oid.substring( 0, dotIndex );
		
		AtiIPDBoard board = new AtiIPDBoard();
		board.setIndex(overIndex);
		board.setSnmpIndex(oid);
		board.setType(hardwareType);
		host.node.addBoard(board);
		
		return( true );
	}

	/**
	 * The contained-in value picks the board type from boardTypesByIndex, falling back to entry 17
	 * for codes outside 1 to 14.
	 */
	private boolean addBoardByIndex( AtiPdu response, AtiIPDHost host )
	{
		int entPhysicalContainedIn = ((AtiAsnInteger)response.getValue(lookupStrings[18])).value();
		
		// A board contained in 10 is not added, yet the row still counts as handled by returning
		// true.
		if( entPhysicalContainedIn == 10 )
		{
			return true;
		}
		
		String hardwareType = (String)boardTypesByIndex.get(new Integer( entPhysicalContainedIn));
		
		if( hardwareType == null )
		{
			hardwareType = lookupStrings[17];
		}
		
		// Uses the OID of the row's first variable. After the prefix and separator are removed, a
		// suffix "2.5" becomes index "2.5" and over-index "2"; a suffix with no '.' throws.
		String oid = response.getOid(0).toString();
		oid = oid.substring(lookupStrings[16].length() + 1);
		
		int firstDotIndex = oid.indexOf('.');
		String overIndex = oid.substring( 0, firstDotIndex );

		AtiIPDBoard board = new AtiIPDBoard();
		board.setIndex(oid);
		board.setOverIndex(overIndex);
		board.setType(hardwareType);
		host.node.addBoard(board);
		
		return( true );
	}

	/**
	 * Builds one port from the board index, the port-type code (falling back to entry 11 when it
	 * is outside 1 to 14), the ifIndex, and the bridge and port numbers taken from the OID suffix.
	 */
	private boolean addPortEntry( AtiPdu response, AtiIPDHost host )
	{
		//  Get boardIndex
		AtiAsnInteger o = (AtiAsnInteger)response.getValue(lookupStrings[12]);
		String boardIndex = "" + o.value();

		
		//  Decode port type
		AtiAsnInteger portType = (AtiAsnInteger)response.getValue(lookupStrings[13]);
		String type = (String)portTypesByIndex.get(new Integer(portType.value()));
		if( type == null )
		{
			type = lookupStrings[11];
		}
		
		int ifIndex = ((AtiAsnInteger)response.getValue(lookupStrings[15])).value();
		
		// The suffix after the prefix and separator must look like "bridge.port". For "1.24", the
		// bridge index is "1" and the port index is 24. A missing '.' throws
		// StringIndexOutOfBoundsException, and a non-numeric port part throws
		// NumberFormatException.
		String portStr = response.getOid(lookupStrings[10]).toString();
		portStr = portStr.substring(lookupStrings[14].length() + 1);
		
		int firstDotIndex = portStr.indexOf('.');
		String bridgeIndex = portStr.substring( 0, firstDotIndex );
		int portIndex = Integer.parseInt( portStr.substring(firstDotIndex + 1) );
		

		AtiIPDPort port = new AtiIPDPort();
		port.setInterfaceIndex(ifIndex);
		port.setIndex(portIndex);
		// The over-index joins the bridge and board indices with no separator, so bridge "1" and
		// board "3" give "13".
		port.setOverIndex(bridgeIndex + "" + boardIndex);
		port.setType(type);

		host.node.addPort(port);
		
		return( true );
	}

	/**
	 * Only a one-character input is changed here, XORed with 'C'; decodeString then applies its
	 * own XOR on top.
	 */
	private static char[] toCharArray(String str)
	{
		char[] cArray = str.toCharArray();
		if( cArray.length==1 )
		{
			cArray[0] ^= 'C';
		}
		return cArray;
	}

	/**
	 * Works in place on the given array, XORing each character with a key chosen by position mod
	 * 5; for example, position 3 gives key 85 and position 4 gives 'C'. The interned result lets
	 * equal strings share one instance.
	 */
	private static String decodeString(char[] cArray)
	{

		int j = cArray.length;
		char[] chars2 = cArray;
		int i = 0;

		while (j > i)
		{
			chars2[i] ^= i % 5 == 0 ? 97 : i % 5 == 1 ? 13 : i % 5 == 2 ? 49 : i % 5 == 3 ? 85 : 'C';
			i++;
		}

		return (new String(chars2)).intern();
	}
	
}
