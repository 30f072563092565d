/*
 * Acts as a vendor extension that identifies a switch family during SNMP discovery: processHost
 * sets the OS type and picks a node type by matching object-id suffixes, then hands control to the
 * base class. Discovery then runs as a two-state machine driven by the inherited currentState. In
 * state 0, addVars asks for the version variable and readVersion stores the OS version. In state
 * 1, each board-table row goes to addBoard, which records a board and derives ports from
 * interfaces already on the node. processError moves to another table when the agent answers with
 * error status 2.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Enumeration;
import java.util.Hashtable;

public class Extreme_hw extends AtiVendorExtension {

	private static final String SPARE_TEXT;

	private static final String SPARE_LABEL;

	private static final String SPARE_NAME;

	private static final int STATE_VERSION = 0;

	private static final int STATE_BOARDS = 1;

	/**
	 * Maps each board code to a display name; it is filled once in the static block with codes 2
	 * to 11 and 18 to 31, and addBoard falls back to STRINGS[57] for any code not present.
	 */
	private static Hashtable boardTypes;

	/**
	 * Every SNMP variable name, node type and message in the methods below is picked from here by
	 * index, so moving an entry changes which value each method uses.
	 */
	private static final String[] STRINGS;

	static {
		// Sized for indexes 0 to 60, the highest index the methods read.
		String[] strings = new String[61];
		SPARE_NAME = decodeString(toCharArray(""));
		SPARE_LABEL = decodeString(toCharArray(""));
		SPARE_TEXT = decodeString(toCharArray(""));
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
		strings[19] = decodeString(toCharArray(""));
		strings[20] = decodeString(toCharArray(""));
		strings[21] = decodeString(toCharArray(""));
		strings[22] = decodeString(toCharArray(""));
		strings[23] = decodeString(toCharArray(""));
		strings[24] = decodeString(toCharArray(""));
		strings[25] = decodeString(toCharArray(""));
		strings[26] = decodeString(toCharArray(""));
		strings[27] = decodeString(toCharArray(""));
		strings[28] = decodeString(toCharArray(""));
		strings[29] = decodeString(toCharArray(""));
		strings[30] = decodeString(toCharArray(""));
		strings[31] = decodeString(toCharArray(""));
		strings[32] = decodeString(toCharArray(""));
		strings[33] = decodeString(toCharArray(""));
		strings[34] = decodeString(toCharArray(""));
		strings[35] = decodeString(toCharArray(""));
		strings[36] = decodeString(toCharArray(""));
		strings[37] = decodeString(toCharArray(""));
		strings[38] = decodeString(toCharArray(""));
		strings[39] = decodeString(toCharArray(""));
		strings[40] = decodeString(toCharArray(""));
		strings[41] = decodeString(toCharArray(""));
		strings[42] = decodeString(toCharArray(""));
		strings[43] = decodeString(toCharArray(""));
		strings[44] = decodeString(toCharArray(""));
		strings[45] = decodeString(toCharArray(""));
		strings[46] = decodeString(toCharArray(""));
		strings[47] = decodeString(toCharArray(""));
		strings[48] = decodeString(toCharArray(""));
		strings[49] = decodeString(toCharArray(""));
		strings[50] = decodeString(toCharArray(""));
		strings[51] = decodeString(toCharArray(""));
		strings[52] = decodeString(toCharArray(""));
		strings[53] = decodeString(toCharArray(""));
		strings[54] = decodeString(toCharArray(""));
		strings[55] = decodeString(toCharArray(""));
		strings[56] = decodeString(toCharArray(""));
		strings[57] = decodeString(toCharArray(""));
		strings[58] = decodeString(toCharArray(""));
		strings[59] = decodeString(toCharArray(""));
		strings[60] = decodeString(toCharArray(""));
		STRINGS = strings;
		// board type code -> board type name
		boardTypes = new Hashtable<>();
		// Keys are boxed Integers, so lookups in addBoard must also pass an Integer and not a
		// primitive.
		Extreme_hw.boardTypes.put(new Integer(2), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(3), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(4), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(5), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(6), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(7), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(8), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(9), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(10), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(11), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(18), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(19), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(20), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(21), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(22), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(23), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(24), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(25), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(26), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(27), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(28), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(29), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(30), decodeString(toCharArray("")));
		Extreme_hw.boardTypes.put(new Integer(31), decodeString(toCharArray("")));
	}

	@Override
	public void finishedHost(AtiIPDHost host) {
		super.finishedHost(host);
	}

	@Override
	public boolean processHost(AtiIPDHost host) {
		// The control flag is read once so that every suffix test in this call sees the same
		// value.
		int flag = DiscoveryProtocolConnection.controlFlag;
		// The OS type is set before any suffix test, so it is applied even when no suffix matches
		// and the node type stays as it was.
		host.node.os().setType(Extreme_hw.STRINGS[29]);
		// the node type is taken from the suffix of its object id; the first match wins
		matched: {
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[10])) {
				host.node.setType(Extreme_hw.STRINGS[12]);
				// With a flag of zero the block is left at this point; with any other value the
				// later tests still run, and each further match overwrites the type, so the last
				// match stands.
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[19])) {
				host.node.setType(Extreme_hw.STRINGS[3]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[15])) {
				host.node.setType(Extreme_hw.STRINGS[24]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[45])) {
				host.node.setType(Extreme_hw.STRINGS[35]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[22])) {
				host.node.setType(Extreme_hw.STRINGS[50]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[5])) {
				host.node.setType(Extreme_hw.STRINGS[27]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[9])) {
				host.node.setType(Extreme_hw.STRINGS[44]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[41])) {
				host.node.setType(Extreme_hw.STRINGS[47]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[14])) {
				host.node.setType(Extreme_hw.STRINGS[34]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[48])) {
				host.node.setType(Extreme_hw.STRINGS[49]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[36])) {
				host.node.setType(Extreme_hw.STRINGS[43]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[1])) {
				host.node.setType(Extreme_hw.STRINGS[8]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[28])) {
				host.node.setType(Extreme_hw.STRINGS[32]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[11])) {
				host.node.setType(Extreme_hw.STRINGS[25]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[16])) {
				host.node.setType(Extreme_hw.STRINGS[6]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[4])) {
				host.node.setType(Extreme_hw.STRINGS[31]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[37])) {
				host.node.setType(Extreme_hw.STRINGS[33]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[23])) {
				host.node.setType(Extreme_hw.STRINGS[46]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[20])) {
				host.node.setType(Extreme_hw.STRINGS[30]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[38])) {
				host.node.setType(Extreme_hw.STRINGS[26]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[42])) {
				host.node.setType(Extreme_hw.STRINGS[13]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[17])) {
				host.node.setType(Extreme_hw.STRINGS[2]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[39])) {
				host.node.setType(Extreme_hw.STRINGS[0]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[18])) {
				host.node.setType(Extreme_hw.STRINGS[21]);
				if (flag == 0) {
					break matched;
				}
			}
			if (host.node.objectId().endsWith(Extreme_hw.STRINGS[7])) {
				host.node.setType(Extreme_hw.STRINGS[40]);
			}
		}
		// The base class still processes the host after classification, whatever the outcome of
		// the suffix tests.
		return super.processHost(host);
	}

	/**
	 * Routes each response row to the handler for the current state; states outside 0 and 1 return
	 * true without reading the row.
	 */
	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
		switch (this.currentState) {
		case STATE_VERSION: {
			return this.readVersion(pdu, host);
		}
		case STATE_BOARDS: {
			return this.addBoard(pdu, host);
		}
		default: {
			return true;
		}
		}
	}

	/**
	 * Builds the request for the current state; it must stay in step with processRow, because
	 * readVersion and addBoard read back exactly the variables added here.
	 */
	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host) {
		switch (this.currentState) {
		case STATE_VERSION: {
			pdu.addVar(Extreme_hw.STRINGS[55]);
			// With a flag of zero the version request carries only STRINGS[55]; otherwise it also
			// asks for the board variable STRINGS[56].
			if (DiscoveryProtocolConnection.controlFlag == 0) {
				return;
			}
			pdu.addVar(Extreme_hw.STRINGS[56]);
			return;
		}
		case STATE_BOARDS: {
			pdu.addVar(Extreme_hw.STRINGS[56]);
			return;
		}
		default: {
			return;
		}
		}
	}

	// interfaces of a slot are indexed slot * 1000 + port
	private boolean addPortsForSlot(AtiIPDHost host, int slot) {
		// Ports are derived from the interfaces the node already holds, so interface discovery has
		// to run before this method is called.
		int flag = DiscoveryProtocolConnection.controlFlag;
		Enumeration interfaces = host.node.interfaces();
		boolean skipCheck = flag != 0;
		while (true) {
			if (!skipCheck && !interfaces.hasMoreElements() && flag == 0) {
				return true;
			}
			skipCheck = false;
			AtiIPDInterface iface = (AtiIPDInterface) interfaces.nextElement();
			// Both bounds are strict: for slot 3, interfaces 3001 to 3999 qualify, while 3000 and
			// 4000 do not.
			if (iface.index() > slot * 1000 && iface.index() < (slot + 1) * 1000) {
				// For example, interface 3005 in slot 3 becomes port 5, with slot 3 as its
				// over-index and 3005 as its interface index.
				int portIndex = iface.index() - slot * 1000;
				AtiIPDPort port = new AtiIPDPort();
				port.setInterfaceIndex(iface.index());
				port.setIndex(portIndex);
				port.setOverIndex(slot);
				host.node.addPort(port);
			}
		}
	}

	@Override
	public void initialize() {
		super.initialize();
		// Two states, matching STATE_VERSION (0) and STATE_BOARDS (1); the array below is sized
		// from this count, so both must change together.
		this.numStates = 2;
		// A flag is kept per state, false for the version lookup and true for the board walk.
		this.checkForTable = new boolean[this.numStates];
		this.checkForTable[STATE_VERSION] = false;
		this.checkForTable[STATE_BOARDS] = true;
	}

	/**
	 * Turns one board-table row into a board and, for most board codes, into ports as well; it
	 * returns true for every row it handles.
	 */
	private boolean addBoard(AtiPdu pduInstance, AtiIPDHost host) {
		AtiAsnInteger typeValue = (AtiAsnInteger) pduInstance.getValue(Extreme_hw.STRINGS[59]);
		int boardCode = typeValue.value();
		// Code 1 is skipped entirely, so no board and no ports are recorded for that row.
		if (boardCode == 1) {
			return true;
		}
		String boardType = (String) Extreme_hw.boardTypes.get(new Integer(boardCode));
		if (boardType == null) {
			boardType = Extreme_hw.STRINGS[57];
		}
		// The row's OID is cut after the STRINGS[60] prefix plus one separator character; with a
		// 20-character prefix, an OID of prefix + ".4" gives substring(21) = "4".
		String slotText = pduInstance.getOid(Extreme_hw.STRINGS[58]).toString()
				.substring(Extreme_hw.STRINGS[60].length() + 1);
		// parseInt throws NumberFormatException if the remaining OID text is not a plain integer.
		int slot = Integer.parseInt(slotText);
		AtiIPDBoard board = new AtiIPDBoard();
		board.setIndex(slotText);
		board.setType(boardType);
		host.node.addBoard(board);

		// Boards with codes 6 and 18 are recorded, but no ports are created for them.
		if (boardCode == 6 || boardCode == 18) {
			return true;
		}
		this.addPortsForSlot(host, slot);
		return true;
	}

	/**
	 * Error status 2 in either state logs a message and moves to another table; any other status,
	 * or any other state, goes to the base handler.
	 */
	@Override
	public boolean processError(AtiPdu pdu, AtiIPDHost host) {
		switch (this.currentState) {
		case STATE_VERSION: {
			// When the status is not 2, control falls through into the board case, which repeats
			// the same test, and then reaches the base handler.
			if (pdu.getErrorStatus() == 2) {
				AtiIPDDebug.msg(host, this.name, Extreme_hw.STRINGS[53]);
				return this.anotherTable(host);
			}
		}
		case STATE_BOARDS: {
			if (pdu.getErrorStatus() == 2) {
				AtiIPDDebug.msg(host, this.name, Extreme_hw.STRINGS[54]);
				return this.anotherTable(host);
			}
		}
		}
		return super.processError(pdu, host);
	}

	/**
	 * Stores the agent's version text as the node's OS version and logs it.
	 */
	private boolean readVersion(AtiPdu pduInstance, AtiIPDHost hostInstance) {
		AtiAsnOctets versionValue = (AtiAsnOctets) pduInstance.getValue(Extreme_hw.STRINGS[52]);
		String version = versionValue.toString();
		if (version != null) {
			hostInstance.node.os().setVersion(version);
			AtiIPDDebug.msg(hostInstance, this.name, Extreme_hw.STRINGS[51] + version);
		}
		// This always returns false, while addBoard always returns true, so the two states report
		// differently to the caller.
		return false;
	}

	/**
	 * Prepares a literal for decodeString; input of any length other than one is passed through
	 * unchanged.
	 */
	private static char[] toCharArray(String text) {
		char[] chars = text.toCharArray();
		// A single character is XORed with ':' here and again by decodeString with key 104 at
		// position 0, so it undergoes both XORs.
		if (chars.length == 1) {
			chars[0] ^= ':';
		}
		return chars;
	}

	// XOR with a repeating five-value key
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles with position: index 7 gives 7 % 5 = 2 and so key 4, while index 10
			// starts the cycle again at key 104. Applying the same XOR twice restores the original
			// characters.
			switch (i % 5) {
			case 0:
				key = 104;
				break;
			case 1:
				key = 8;
				break;
			case 2:
				key = 4;
				break;
			case 3:
				key = 14;
				break;
			default:
				key = 58;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded values share a single String instance; an empty array
		// skips the loop and yields an empty string.
		return new String(chars).intern();
	}

}
