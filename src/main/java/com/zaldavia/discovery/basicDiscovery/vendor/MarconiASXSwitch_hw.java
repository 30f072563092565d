/*
 * Implements discovery for an ATM switch as a vendor extension that steps through five SNMP
 * states: system, board, board description, port and power source. For each state, addVars puts
 * the MIB variables to request into the PDU, and processRow sends each returned row to the
 * matching discover or read method. Those methods turn numeric type codes into names through three
 * shared static tables, taking a fallback name when a code is absent. They then attach boards,
 * ports or power sources to host.node. The base class decides which state is current, and
 * initialize marks all five states as table states.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDPowerSource;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class MarconiASXSwitch_hw extends AtiVendorExtension implements AtiSnmpConsts
{
	private static final String typeKey1 = decodeString(toCharArray(""));
	private static final String typeKey2 = decodeString(toCharArray(""));
	private static final String typeKey3 = decodeString(toCharArray(""));
	private static final String typeKey4 = decodeString(toCharArray(""));
	private static final String typeKey5 = decodeString(toCharArray(""));
	private static final String typeKey6 = decodeString(toCharArray(""));
	private static final String typeKey7 = decodeString(toCharArray(""));
	private static final String typeKey8 = decodeString(toCharArray(""));
	private static final String typeKey9 = decodeString(toCharArray(""));

	// Discovery states
	private static final int stateSystem = 0;
	/**
	 * These values index checkForTable and are the case labels in addVars and processRow, so their
	 * order matters: the fall-through in addVars adds variables in ascending state order from the
	 * current state onward.
	 */
	private static final int stateBoard = 1;
	private static final int stateBoardDescr = 2;
	private static final int statePort = 3;
	private static final int statePowerSource = 4;

	/**
	 * These tables map a type code, kept as the decimal text of an SNMP integer, to a display
	 * type. They are created once in the static block and then only read, except when
	 * initializeAllLookUps is called again. The board table also serves readSystemInfo.
	 */
	private static Hashtable sysBoardAndSubBoardTypes;
	private static Hashtable sysPortTypes;
	private static Hashtable sysPowerSrcTypes;

	/**
	 * Static fields initialize in textual order, so this array is filled before the static block
	 * below calls initializeAllLookUps, which reads it by index.
	 */
	private static final String[] strings = new String[] { 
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
		decodeString(toCharArray(""))
	};

	public MarconiASXSwitch_hw()
	{
		super();
	}

	/**
	 * Loads the fixed code-to-name pairs into the three tables, which must already exist.
	 * Hashtable.put replaces the value for a key it already holds, so calling this again leaves
	 * the same content.
	 */
	public static void initializeAllLookUps()
	{
		sysBoardAndSubBoardTypes.put("", strings[22]);
		sysBoardAndSubBoardTypes.put("", strings[37]);
		sysBoardAndSubBoardTypes.put("", strings[23]);
		sysBoardAndSubBoardTypes.put("", strings[76]);
		sysBoardAndSubBoardTypes.put("", strings[41]);
		sysBoardAndSubBoardTypes.put("", strings[21]);
		sysBoardAndSubBoardTypes.put("", strings[45]);
		sysBoardAndSubBoardTypes.put("", strings[64]);
		sysBoardAndSubBoardTypes.put(strings[16], strings[29]);
		sysBoardAndSubBoardTypes.put(strings[70], strings[77]);
		sysBoardAndSubBoardTypes.put(strings[74], strings[40]);
		sysBoardAndSubBoardTypes.put(strings[58], strings[49]);
		sysBoardAndSubBoardTypes.put(strings[15], strings[19]);
		sysBoardAndSubBoardTypes.put(strings[75], strings[35]);
		sysBoardAndSubBoardTypes.put(strings[54], strings[62]);
		sysBoardAndSubBoardTypes.put(strings[67], strings[43]);
		sysBoardAndSubBoardTypes.put(strings[72], strings[33]);
		sysBoardAndSubBoardTypes.put(strings[56], strings[30]);
		sysBoardAndSubBoardTypes.put(strings[36], strings[47]);
		sysPortTypes.put("", strings[31]);
		sysPortTypes.put("", strings[13]);
		sysPortTypes.put("", strings[24]);
		sysPortTypes.put("", strings[57]);
		sysPortTypes.put("", strings[26]);
		sysPortTypes.put("", strings[28]);
		sysPortTypes.put("", strings[71]);
		sysPortTypes.put("", strings[32]);
		sysPortTypes.put("", strings[53]);
		sysPortTypes.put(strings[42], strings[60]);
		sysPortTypes.put(strings[20], strings[39]);
		sysPortTypes.put(strings[73], strings[68]);
		sysPortTypes.put(strings[14], strings[25]);
		sysPortTypes.put(strings[27], strings[61]);
		sysPortTypes.put(strings[55], strings[65]);
		sysPortTypes.put(strings[44], strings[63]);
		sysPortTypes.put(strings[12], strings[34]);
		sysPortTypes.put(strings[46], strings[18]);
		sysPortTypes.put(strings[51], strings[48]);
		sysPortTypes.put(strings[69], strings[59]);
		sysPowerSrcTypes.put("", strings[17]);
		sysPowerSrcTypes.put("", strings[52]);
		sysPowerSrcTypes.put("", strings[50]);
		sysPowerSrcTypes.put("", strings[66]);
		sysPowerSrcTypes.put("", strings[38]);
	}

	/**
	 * The tables must be created before initializeAllLookUps runs, because each put there would
	 * otherwise fail on a null table.
	 */
	static
	{
		sysBoardAndSubBoardTypes = new Hashtable();
		sysPortTypes = new Hashtable();
		sysPowerSrcTypes = new Hashtable();
		initializeAllLookUps();
	}

	/**
	 * Add new MIBs row indexes and variables to SNMP request PDU.
	 * When the control flag is set, the variables of the following states are added as well.
	 */
	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host)
	{
		// The flag is read once per call, so every case below sees the same value.
		int flag = DiscoveryProtocolConnection.controlFlag;
		switch ( currentState )
		{
			// The cases have no break: when the flag is not zero, control falls from the current
			// state through every later case. For example, starting in statePort it adds three
			// port variables and then the power-source variable.
			case stateSystem:
				pdu.addVar(strings[6]);
				pdu.addVar(strings[2]);
				if (flag == 0)
					return;
			case stateBoard:
				pdu.addVar(strings[7]);
				if (flag == 0)
					return;
			case stateBoardDescr:
				pdu.addVar(strings[3]);
				if (flag == 0)
					return;
			case statePort:
				pdu.addVar(strings[1]);
				pdu.addVar(strings[5]);
				pdu.addVar(strings[0]);
				if (flag == 0)
					return;
			// Last state, so it goes straight to the default return whatever the flag.
			case statePowerSource:
				pdu.addVar(strings[4]);
			default:
				return;
		}
	}

	/**
	 * The host is not router, but it is an ATM Switch.
	 */
	@Override
	public boolean processHost(AtiIPDHost host)
	{
		// Both node flags are set before the base class processes the host, and its result is
		// passed back unchanged.
		host.node.isATMSwitch(true);
		host.node.isRouter(false);
		return (super.processHost(host));
	}

	/**
	 * Process the PDU row of the current state.
	 */
	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host)
	{
		// The system state returns the result of readSystemInfo, which is always false, while the
		// board, port and power-source handlers always return true. A state outside 0 to 4 returns
		// true without reading the row.
		switch ( currentState )
		{
			case stateBoard:
				return (discoverBoard(pdu, host));
			case stateBoardDescr:
				return (discoverBoardWithDescr(pdu, host));
			case statePort:
				return (discoverPort(pdu, host));
			case stateSystem:
				return (readSystemInfo(pdu, host));
			case statePowerSource:
				return (discoverPowerSource(pdu, host));
		}
		return (true);
	}

	/**
	 * Initializing the process states.
	 */
	@Override
	public void initialize()
	{
		super.initialize();
		// The count must match the five state constants, because checkForTable is indexed by them.
		// An index of 5 or more would throw ArrayIndexOutOfBoundsException.
		numStates = 5;
		checkForTable = new boolean[numStates];
		checkForTable[stateSystem] = true;
		checkForTable[stateBoard] = true;
		checkForTable[stateBoardDescr] = true;
		checkForTable[statePort] = true;
		checkForTable[statePowerSource] = true;
	}

	private boolean discoverBoard(AtiPdu pdu, AtiIPDHost host)
	{
		// The integer value is turned into text because the type tables are keyed by strings. A
		// value that is not an AtiAsnInteger throws ClassCastException here.
		String boardSourceStr = "" + ((AtiAsnInteger)pdu.getValue(strings[9])).value();
		// Removes the table prefix plus one separator character from the OID text, so only the row
		// index is left. For example, with a 5-character prefix, "1.2.3.4.7" becomes "4.7".
		String snmpIndex = pdu.getOid(strings[10]).toString().substring(strings[8].length() + 1);
		// A code missing from the table does not drop the board: the fallback type is used and the
		// board is still added.
		String nmeType = (String)sysBoardAndSubBoardTypes.get(boardSourceStr);
		if (nmeType == null)
			nmeType = strings[11];
		AtiIPDBoard board = new AtiIPDBoard();
		board.setIndex(snmpIndex);
		board.setType(nmeType);
		host.node.addBoard(board);
		return (true);
	}

	private boolean readSystemInfo(AtiPdu pdu, AtiIPDHost host)
	{
		// The description must be an AtiAsnOctets, or the cast throws ClassCastException.
		String sDescr = (((AtiAsnOctets)pdu.getValue(strings[82]))).toString();
		host.node.os().setType(strings[81]);
		// If the marker text is found at position i, everything before i + 12 is dropped: a match
		// at 5 keeps the text from 17 on. If there is no match, the whole description becomes the
		// version.
		int i = sDescr.indexOf(strings[78]);
		if (i >= 0)
			sDescr = sDescr.substring(i + 12);
		host.node.os().setVersion(sDescr);
		AtiIPDDebug.msg(host, name, strings[83] + sDescr);
		// The same board and sub-board table that names boards also names the node type, so one
		// code set serves both.
		String sObjId = "" + ((AtiAsnInteger)pdu.getValue(strings[79])).value();
		String nmeType = (String)sysBoardAndSubBoardTypes.get(sObjId);
		if (nmeType == null)
			nmeType = strings[80];
		host.node.setType(nmeType);
		return (false);
	}

	private boolean discoverBoardWithDescr(AtiPdu pdu, AtiIPDHost host)
	{
		String descr = (((AtiAsnOctets)pdu.getValue(strings[85]))).toString();
		String snmpIndex = pdu.getOid(strings[86]).toString().substring(strings[84].length() + 1);
		// Only the first token of the row index becomes the over-index, and it must be numeric, or
		// Integer.parseInt throws NumberFormatException. The full index is kept as both index and
		// SNMP index.
		String boardIndexStr = (new StringTokenizer(snmpIndex, "")).nextToken();
		int boardIndex = Integer.parseInt(boardIndexStr);
		AtiIPDBoard board = new AtiIPDBoard();
		board.setIndex(snmpIndex);
		board.setOverIndex(boardIndex);
		board.setSnmpIndex(snmpIndex);
		board.setType(descr);
		host.node.addBoard(board);
		return (true);
	}

	private boolean discoverPort(AtiPdu pdu, AtiIPDHost host)
	{
		// An unknown port code falls back to a default type, so every row still yields a port.
		String portTypeStr = "" + ((AtiAsnInteger)pdu.getValue(strings[95])).value();
		String nmePortType = (String)sysPortTypes.get(portTypeStr);
		if (nmePortType == null)
			nmePortType = strings[94];
		int interfaceIndex = ((AtiAsnInteger)pdu.getValue(strings[93])).value();
		String snmpIndex = pdu.getOid(strings[92]).toString().substring(strings[91].length() + 1);
		// The row index must give at least three tokens, in the order board, over-board, port.
		// Fewer throws NoSuchElementException, and any tokens after the third are ignored.
		StringTokenizer st = new StringTokenizer(snmpIndex, "");
		String boardIndex = st.nextToken();
		String overboardIndex = st.nextToken();
		String portIndex = st.nextToken();
		AtiIPDPort port = new AtiIPDPort();
		port.setInterfaceIndex(interfaceIndex);
		port.setIndex(portIndex);
		port.setSnmpIndex(snmpIndex);
		// The over-index joins the board and over-board tokens, so a port refers to its parent by
		// a key built from two parts.
		port.setOverIndex(boardIndex + "" + overboardIndex);
		port.setType(nmePortType);
		host.node.addPort(port);
		return (true);
	}

	private boolean discoverPowerSource(AtiPdu pdu, AtiIPDHost host)
	{
		// The power-source code is looked up the same way as ports, with its own table and
		// fallback name.
		String PowerSrcTypeStr = "" + ((AtiAsnInteger)pdu.getValue(strings[89])).value();
		String nmePowerSrcType = (String)sysPowerSrcTypes.get(PowerSrcTypeStr);
		if (nmePowerSrcType == null)
			nmePowerSrcType = strings[90];
		String snmpIndex = pdu.getOid(strings[87]).toString().substring(strings[88].length() + 1);
		AtiIPDPowerSource ips = new AtiIPDPowerSource();
		ips.setSnmpIndex(snmpIndex);
		ips.setType(nmePowerSrcType);
		// Each discovered power source is marked internal before it is added to the node as a
		// managed object.
		ips.setDirectionInternal();
		host.node.addMO(ips);
		return (true);
	}

	/**
	 * Only a one-character string is changed here, by XOR with the code of '>' (62). Longer and
	 * zero-length strings pass through unchanged.
	 */
	private static char[] toCharArray(String text)
	{
		char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			chars[0] = (char) (chars[0] ^ '>');
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key that repeats every five positions: 28, 87, 51, 120,
	 * 62. For example, index 7 gives 7 % 5 = 2, so key 51. A one-character input already masked by
	 * toCharArray is XORed again with 28, a combined mask of 62 ^ 28 = 34.
	 */
	private static String decodeString(char[] chars)
	{
		int length = chars.length;
		char[] buffer = chars;
		int limit = length;
		for (int index = 0; limit > index; index = index + 1)
		{
			char[] target = buffer;
			int position = index;
			char current = target[index];
			int key = 0;
			switch (index % 5)
			{
			case 0:
				key = 28;
				break;
			case 1:
				key = 87;
				break;
			case 2:
				key = 51;
				break;
			case 3:
				key = 120;
				break;
			default:
				key = 62;
			}
			// XOR is its own inverse, so applying the same key to the result would give the input
			// character back.
			target[position] = (char) (current ^ key);
			limit = length;
		}
		// Interning returns the shared canonical instance, so equal table keys and values are
		// stored as one String object.
		return new String(buffer).intern();
	}
}
