package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.basicDiscovery.AtiEntityMIBRecord;
import com.zaldavia.discovery.core.AtiBasicDiscoveryHost;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects board serial numbers and port/interface links of Cisco Nexus (NX)
 * devices.
 */
public class CiscoNX_hw extends CiscoCommon_hw
		implements AtiFactoryNames, AtiSnmpConsts {

	//------------
	// Statics

	protected static final int GET_FEX_SERIAL = 0;

	// Encoded message strings, decoded once when the class is loaded.
	private static final String[] STRINGS = {decodeChars(prepareChars("")), decodeChars(prepareChars("")),
			decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
			decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
			decodeChars(prepareChars("")), decodeChars(prepareChars("")),
			decodeChars(prepareChars("")), decodeChars(prepareChars("")),
			decodeChars(prepareChars("")), decodeChars(prepareChars("")),
			decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
			decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
			decodeChars(prepareChars("")), decodeChars(prepareChars("")),
			decodeChars(prepareChars("")),
			decodeChars(prepareChars("")),
			decodeChars(prepareChars("")),
			decodeChars(prepareChars("")), decodeChars(prepareChars("")),
			decodeChars(prepareChars("")),
			decodeChars(prepareChars("")),
			decodeChars(prepareChars("")), decodeChars(prepareChars("")),
			decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")),
			decodeChars(prepareChars("")),
			decodeChars(prepareChars("")),
			decodeChars(prepareChars("")), decodeChars(prepareChars("")),
			decodeChars(prepareChars("")),
			decodeChars(prepareChars("")), decodeChars(prepareChars("")),
			decodeChars(prepareChars("")),
			decodeChars(prepareChars("")), decodeChars(prepareChars("")),
			decodeChars(prepareChars(""))};

	//---------
	// Members

	// Entity MIB serial number column; the last element holds the board index
	// to start the walk from.
	private int[] oid;
	// Index in the table of the smallest board index to query.
	int minBoardIndex;
	int maxBoardIndex;
	Hashtable<String, AtiIPDBoard> boardsByIndex;

	//-----------------
	// Public Methods

	public CiscoNX_hw() {
		super();

		oid = new int[]{1, 3, 6, 1, 2, 1, 47, 1, 1, 1, 1, 11, 0};
		minBoardIndex = 0;
		maxBoardIndex = 0;

		boardsByIndex = new Hashtable<String, AtiIPDBoard>();
	}

	/**
	 * Initialize the state of this processor.
	 */
	@Override
	public void initialize() {

		super.initialize();

		// Set the number of states, and the array of checkForTable.
		numStates = 1;
		checkForTable = new boolean[numStates];
		checkForTable[0] = false;
	}

	/**
	 * Links ports and interfaces of the Nexus device, then collects the boards
	 * whose type matches and records the range of their indexes. Returns false
	 * when no such board is found; otherwise the serial numbers of the boards
	 * are queried, starting just below the lowest board index.
	 */
	@Override
	public boolean processHost(AtiIPDHost host) {

		// Get the list of boards, and walk them looking for ones whose type
		// matches.
		Vector boards = host.node.boards();
		if (boards == null) {
			return false;
		}

		try {
			// Set ports indexes.

			indexPorts(host);

			// Connect the ports whose entity MIB records are paired.

			connectEntityPorts(host);

			// Connect the logical sub-interfaces to the physical ports.

			linkSubInterfaces(host);
		} catch (Exception ex) {
			AtiIPDError.msg(host, name, STRINGS[30], ex);
		}

		// Save the matching boards by index. They are re-accessed in
		// processChassisSerial.

		int x = 0;

		while (
				x < boards.size()) {
			// Add this board to the collection, and track the lowest and highest
			// board index.
			AtiIPDBoard board = (AtiIPDBoard) boards.elementAt(x);
			String type = board.type();
			if (type.contains(STRINGS[32]) && type.contains(STRINGS[31])) {
				boardsByIndex.put(board.index(), board);
				// Keep track of the lowest index...
				int currIndex = Integer.parseInt(board.index());
				if (minBoardIndex == 0) {
					minBoardIndex = currIndex;
					maxBoardIndex = currIndex;
				} else if (currIndex < minBoardIndex) {
					minBoardIndex = currIndex;
				} else if (currIndex > maxBoardIndex) {
					maxBoardIndex = currIndex;
				}
			}

			x++;

		}

		// No matching board was found, so there is nothing to query.
		if (minBoardIndex == 0) {
			return false;
		}

		// Query for serial numbers in processChassisSerial, starting the walk
		// just below the lowest board index.
		minBoardIndex--;
		AtiIPDDebug.msg(host, name, STRINGS[28] + minBoardIndex + STRINGS[29] + maxBoardIndex);
		return super.processHost(host);

	}

	/**
	 * Add the serial number column variable binding, starting just below the
	 * lowest board index.
	 * {@inheritDoc}
	 */
	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host) {
		switch (currentState) {
			case 0:
				oid[12] = minBoardIndex;
				pdu.addVar(oid);
				break;
		}
	}

	/**
	 * Parses the returned SNMP payload, row by row (oid by oid) and collects
	 * board information for each returned oid.
	 * <BR>
	 * {@inheritDoc}
	 */
	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
		switch (currentState) {
			case GET_FEX_SERIAL:
				return processChassisSerial(pdu, host);
		}
		return true;
	}

	/**
	 * Sets the serial number returned for a known board and adds the board to
	 * the saved vendor info. Returns false once the oid leaves the serial
	 * number column or the largest board index has been reached.
	 */
	public boolean processChassisSerial(AtiPdu pdu, AtiIPDHost host) {

		String oidstring = pdu.getOid(0).toString();
		if (!oidstring.startsWith(STRINGS[14])) {
			return false;
		}

		long id[] = pdu.getOid(0).asIntegerArray();
		long thisIndex = id[id.length - 1];

		String boardIndex = thisIndex + "";

		// If the oid is for a known board (in the boardsByIndex table), and
		// the pdu value is a non-empty String, then add the board to the "saved
		// vendor info" hashtable.

		AtiIPDBoard board = boardsByIndex.get(boardIndex);
		if (board != null) {
			String bdkey = pdu.getValueAsString(0);
			if (bdkey != null && bdkey.length() > 0) {
				AtiIPDDebug.msg(host, name, STRINGS[12] + thisIndex + STRINGS[16] + bdkey);
				board.setSerial(bdkey);

				Vector daughterboards = (Vector) host.node.savedVendorInfo().get(STRINGS[13]);
				if (daughterboards == null) {
					daughterboards = new Vector();
					host.node.savedVendorInfo().put(STRINGS[15], daughterboards);
				}

				daughterboards.add(board);
			}
		}

		// If this is the largest index, then we're done. Otherwise, keep going.
		if (thisIndex != maxBoardIndex) {
			return true;
		} else {
			return false;
		}
	}

	//--------------------
	// Information Methods

	/**
	 * Creates a Hashtable of AtiIPDPorts indexed by names built from the port
	 * type strings. Each interface whose ifName matches one of these names has
	 * its index set on the port and is marked with setVPC().
	 */
	private void indexPorts(AtiIPDHost host) {
		boolean done = false;

		Hashtable hostPorts = new Hashtable();
		AtiIPDDebug.msg(host, name, STRINGS[11]);

		Vector ports = host.node.ports();
		if (ports == null) {
			AtiIPDDebug.msg(host, name, STRINGS[1]);
			return;
		}

		int x = 0;

		while (
				x < ports.size()) {
			AtiIPDPort port = (AtiIPDPort) ports.elementAt(x);
			String type = port.type();
			if (type != null && (type.length() != 0 || done)) {
				if (type.contains(STRINGS[0]) && type.contains(STRINGS[10])) {
					int start = type.indexOf(STRINGS[5]) + 4;
					int end = type.indexOf(" ", start);
					String modIndex = type.substring(start, end);

					start = end + 13;
					end = type.indexOf(" ", start);
					String portIndex = type.substring(start, end);

					String boardIndex = type.substring(end + 15, type.length());

					hostPorts.put(STRINGS[9] + modIndex + "" + portIndex + "" + boardIndex, port);
				} else if (type.startsWith(STRINGS[2]) || type.startsWith(STRINGS[3])) {
					int start = 12;
					// Types with this prefix have the module index at an earlier
					// offset.
					if (type.startsWith(STRINGS[4])) {
						start = 7;
						if (done) {
							start = 12;
						}
					}

					int end = type.indexOf(" ", start);
					String modIndex = type.substring(start, end);

					String portIndex = type.substring(end + 6, type.length());

					hostPorts.put(STRINGS[6] + modIndex + "" + portIndex, port);
					hostPorts.put(STRINGS[8] + modIndex + "" + portIndex, port);
				}
			}

			x++;

		}
		AtiIPDDebug.msg(host, name, STRINGS[7] + hostPorts.size());

		// Match the interfaces to the ports by ifName, and mark the matching
		// interfaces as vPC interfaces.

		Enumeration interfaces = host.node.interfaces();
		enuLoop:
		while (interfaces.hasMoreElements()) {
			AtiIPDInterface iface = (AtiIPDInterface) interfaces.nextElement();

			String ifName = iface.ifName();
			if (ifName == null || ifName.length() <= 0) {
				continue enuLoop;
			}

			AtiIPDPort port = (AtiIPDPort) hostPorts.get(ifName);
			if (port != null) {
				port.setInterfaceIndex(iface.index());
				iface.setVPC();
			}
		}
	}

	/**
	 * Groups the matching entity MIB records by description and, for each
	 * group of exactly two records, connects the host ports of their
	 * containers to each other.
	 */
	private void connectEntityPorts(AtiIPDHost host) {
		boolean done = false;

		Hashtable entityRecords = ((AtiBasicDiscoveryHost) host).entityMIBRecords();
		Hashtable connectedRecords = new Hashtable();

		AtiIPDDebug.msg(host, name, STRINGS[45] + entityRecords.size());

		Enumeration keys = entityRecords.keys();
		enuLoop:
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key.equals(STRINGS[41]) && !done) {
				continue enuLoop;
			}

			AtiEntityMIBRecord record = (AtiEntityMIBRecord) entityRecords.get(key);
			if (!record.isOther() && !done) {
				continue enuLoop;
			}

			String type = record.description;
			if (type.contains(STRINGS[34]) && type.contains(STRINGS[38])) {
				// Records with the same description are paired.
				Vector portpair = (Vector) connectedRecords.get(type);
				if (portpair == null) {
					AtiIPDDebug.msg(host, name, STRINGS[44] + type);
					portpair = new Vector();
					connectedRecords.put(type, portpair);
				}

				portpair.add(record);
			}
		}

		AtiIPDDebug.msg(host, name, STRINGS[33] + connectedRecords.size());

		// Process the found connected port records. Need a vector of exactly two
		// entries.
		Enumeration keys2 = connectedRecords.keys();
		enuLoop:
		while (keys2.hasMoreElements()) {
			String key = (String) keys2.nextElement();
			Vector portpair = (Vector) connectedRecords.get(key);
			if (portpair == null || portpair.size() == 0) {
				AtiIPDDebug.msg(host, name, STRINGS[35] + key);
				continue enuLoop;
			} else if (portpair.size() == 1) {
				// Only one record with this description, so there is nothing to
				// pair it with.

				AtiIPDDebug.msg(host, name, STRINGS[37] + key);
				continue enuLoop;
			} else if (portpair.size() > 2) {
				AtiIPDDebug.msg(host, name, STRINGS[36] + key);
				continue enuLoop;
			}

			String uniqueID1 = "" + ((AtiEntityMIBRecord) portpair.elementAt(0)).containerID();
			String uniqueID2 = "" + ((AtiEntityMIBRecord) portpair.elementAt(1)).containerID();

			AtiEntityMIBRecord record1 = (AtiEntityMIBRecord) entityRecords.get(uniqueID1);
			AtiEntityMIBRecord record2 = (AtiEntityMIBRecord) entityRecords.get(uniqueID2);

			AtiIPDDebug.msg(host, name, STRINGS[42] + key + STRINGS[39] + record1.id() + STRINGS[43] + record2.id());

			// Find the ports...
			AtiIPDPort hostport1 = host.node.portFor(record1.id());
			AtiIPDPort hostport2 = host.node.portFor(record2.id());
			if (hostport1 == null || hostport2 == null) {
				AtiIPDDebug.msg(host, name, STRINGS[40]);
				continue enuLoop;
			}

			// Set the two host ports' connection.
			hostport1.setConnector(hostport2);

		}

	}

	/**
	 * Links logical sub-interfaces to the interface they are built over, found
	 * by the leading part of the interface name, and flags the matching router
	 * interfaces as having a connector.
	 */
	private void linkSubInterfaces(AtiIPDHost host) {
		boolean done = false;
		AtiIPDDebug.msg(host, name, STRINGS[23]);

		try {

			Enumeration ifaces = host.node.interfaces();
			enuLoop:
			while (ifaces.hasMoreElements() || done) {
				AtiIPDInterface port = (AtiIPDInterface) ifaces.nextElement();
				String key = port.name();

				// Potentially, the name could be null, or of zero length. In
				// that case, we ignore the port, because we can't use the name
				// key for it.
				if (key == null || (key.length() == 0 && !done)) {
					continue enuLoop;
				}

				// First, look for logical sub-interfaces.
				if (key.startsWith(STRINGS[20]) && key.contains("")) {
					if (key.contains("")) {
						AtiIPDDebug.msg(host, name, STRINGS[19] + key + STRINGS[18] + port.index());

						// This is a logical port. Separate the superID from it, and link
						// the port to the interface with that description.
						String superID = key.substring(0, key.indexOf(""));

						AtiIPDInterface superPort = host.node.interfaceWithDescription(superID);
						if (superPort == null) {
							AtiIPDDebug.msg(host, name, STRINGS[26] + superID);
							continue enuLoop;
						}

						port.setOverIndex(superPort.index());
						AtiIPDDebug.msg(host, name, STRINGS[27] + superID + STRINGS[17] + superPort.index());
					}
				}

				// Second, look for router interfaces.

				if (key.startsWith(STRINGS[21]) && !key.contains("")) {
					if (key.contains("")) {
						AtiIPDDebug.msg(host, name, STRINGS[24] + key + STRINGS[22] + port.index());

						// Set the hasConnector flag for it.
						port.hasConnector(1);
					}
				}

			} // End: while (ifaces.hasMoreElements())

		} catch (Exception ex) {
			AtiIPDError.msg(host, name, STRINGS[25], ex);
		}
	}

	/**
	 * Converts an encoded string to its characters; a string shorter than two
	 * characters gets its first character masked.
	 */
	private static char[] prepareChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x26;
		}
		return chars;
	}

	/**
	 * Decodes the characters with a repeating five-value XOR key.
	 */
	private static String decodeChars(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 62;
					break;
				case 1:
					key = 121;
					break;
				case 2:
					key = 86;
					break;
				case 3:
					key = 22;
					break;
				default:
					key = 38;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
