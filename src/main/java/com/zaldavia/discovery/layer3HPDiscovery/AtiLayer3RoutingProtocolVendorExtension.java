/*
 * Gathers routing-protocol neighbor data from SNMP tables for a layer-3 router host: BGP peers,
 * OSPF neighbors and IS-IS adjacencies. The inherited currentState picks one of four table states.
 * For that state, addVars puts the state's column identifiers into a request PDU, and processRow
 * sends each returned row to the handler that reads those same columns. Each handler builds a
 * domain object and attaches it to the host's AtiLayer3Router node, looking up known routers
 * through the processor's layer3Discovery where it can. finishedHost then adjusts the IS-IS
 * results, and every message and property key comes from the shared strings table by index.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiBGPPeer;
import com.zaldavia.discovery.domain.AtiIPDISISInterface;
import com.zaldavia.discovery.domain.AtiISISAdjacency;
import com.zaldavia.discovery.domain.AtiOSPFNeighbor;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class AtiLayer3RoutingProtocolVendorExtension extends AtiVendorExtension
	implements AtiFactoryNames, AtiSnmpConsts {

	/**
	 * Column identifiers are used twice: once as request variables in addVars and once as lookup
	 * keys when a handler reads a row value. A handler can only read columns that addVars added
	 * for the same state.
	 */
	private static final int [] bgpRemoteAddrOid = { };

	private static final int [] bgpAdminStateOid = { };
	private static final int [] bgpStateOid = { };
	private static final int [] bgpLocalAddrOid = { };
	private static final int [] bgpConfigOid = { };
	private static final int [] bgpIdentifierOid = { };
	private static final int [] bgpFsmOid = { };
	private static final int [] bgpEstablishedOid = { };
	private static final int [] ospfNbrIdOid = { };
	private static final int [] ospfNbrStateOid = { };
	private static final int [] ospfNbrOptionOid = { };
	private static final int [] isisCircOid = { };
	private static final int [] isisAdjOid = { };
	private static final int [] isisCircIdOid = { };
	private static final int [] isisIfOid = { };
	private static final int [] isisMacOid = { };

	/**
	 * These values index checkForTable and are the values processRow and addVars switch on. They
	 * must stay within 0..3, because initialize sizes checkForTable to numStates = 4.
	 */
	static final int STATE_BGP = 0;
	static final int STATE_OSPF = 1;
	static final int STATE_ISIS = 2;
	static final int STATE_ISIS_IFINDEX = 3;

	/**
	 * Set to true after any BGP row has been handled.
	 */
	boolean bgpSeen = false;

	/**
	 * Built once at class load by passing each literal through toXorChars and then decodeString.
	 * Code elsewhere reads entries only by position, so reordering or removing an entry changes
	 * which message or property key every reference gets.
	 */
	private static final String [] strings = {
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars(""))
	};


	@Override
	public boolean processHost(AtiIPDHost host) {

		// Only logs entry 7 and returns true, without doing any SNMP work of its own.
		AtiIPDDebug.msg((AtiLayer3Host) host, name, strings[7]);
		return true;
	}


	@Override
	public void initialize() {

		// Base initialization runs first, so the assignments below override whatever it left in
		// numStates and checkForTable.
		super.initialize();

		// All four states are flagged, so each protocol's table is enabled; the flags are indexed
		// by the STATE constants.
		numStates = 4;
		checkForTable = new boolean [numStates];
		checkForTable[STATE_BGP] = true;
		checkForTable[STATE_OSPF] = true;
		checkForTable[STATE_ISIS] = true;
		checkForTable[STATE_ISIS_IFINDEX] = true;
	}


	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host) {

		// Every handler returns true, and an unknown state returns true without touching the row.
		switch ( currentState ) {
		case STATE_BGP:
			return handleBgpRow(pdu, host);

		case STATE_OSPF:
			return handleOspfRow(pdu, host);

		case STATE_ISIS:
			return handleIsisRow(pdu, host);

		case STATE_ISIS_IFINDEX:
			return handleIsisIfIndexRow(pdu, host);

		default:
			return true;

		}
	}


	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host) {

		// Each state's column set must match what its handler reads, e.g. STATE_OSPF adds the
		// three columns that handleOspfRow reads.
		switch ( currentState ) {
		case STATE_BGP:
			pdu.addVar(bgpRemoteAddrOid);

			pdu.addVar(bgpAdminStateOid);
			pdu.addVar(bgpStateOid);
			pdu.addVar(bgpLocalAddrOid);
			pdu.addVar(bgpConfigOid);
			pdu.addVar(bgpIdentifierOid);
			pdu.addVar(bgpFsmOid);
			pdu.addVar(bgpEstablishedOid);
			break;

		case STATE_OSPF:
			pdu.addVar(ospfNbrIdOid);
			pdu.addVar(ospfNbrStateOid);
			pdu.addVar(ospfNbrOptionOid);
			break;

		case STATE_ISIS:
			pdu.addVar(isisCircOid);
			pdu.addVar(isisAdjOid);
			pdu.addVar(isisCircIdOid);
			break;

		case STATE_ISIS_IFINDEX:
			pdu.addVar(isisIfOid);
			pdu.addVar(isisMacOid);
			break;

		default:
			break;

		}
	}


	/**
	 * Maps states 1 through 6 to table entries; any other value keeps entry 13. For example, 3
	 * gives entry 8 and 0 gives entry 13. Case 6 falls through into default, which only breaks, so
	 * the value set for 6 stands.
	 */
	public String translateBGPState(int state) {

		String state_string = strings[13];

		switch ( state ) {
		case 1:
			state_string = strings[14];
			break;
		case 2:
			state_string = strings[12];
			break;
		case 3:
			state_string = strings[8];
			break;
		case 4:
			state_string = strings[9];
			break;
		case 5:
			state_string = strings[11];
			break;
		case 6:
			state_string = strings[10];

		default:
			break;
		}

		return state_string;
	}


	/**
	 * Logs the row's values, turns the numeric state into text, and stores every value as a
	 * property on a new AtiBGPPeer. It then tries to link the peer to a known router. The peer is
	 * added to the node whether or not a router is found.
	 */
	void addBgpPeerEntry(AtiIPDHost host, String localAddr,
				String peerIdentifier, String remoteAddr,
				long adminStatus, int bgpState, long holdTime,
				long sentCount, long receivedCount) {

		AtiLayer3Host layer3Host = null;
		AtiLayer3Router node = null;
		String stateString, msg;
		AtiBGPPeer bgpPeer = null;
		AtiLayer3Router peer = null;
		AtiLayer3RoutingProtocolProcessor protocolProcessor = null;

		layer3Host = (AtiLayer3Host) host;
		node = layer3Host.node;

		msg = new StringBuilder(strings[43]).append(remoteAddr).append(strings[39]).append(localAddr).append(strings[44]).append(sentCount).append(strings[37]).append(peerIdentifier).append(strings[32]).append(receivedCount).append(strings[42]).append(adminStatus).append(strings[40]).append(holdTime).append(strings[30]).append(bgpState).toString();


		AtiIPDDebug.msg(layer3Host, name, msg);

		stateString = translateBGPState(bgpState);
		bgpPeer = new AtiBGPPeer();
		// The peer identifier serves both as the SNMP index and as a property value.
		bgpPeer.setSnmpIndex(peerIdentifier);
		bgpPeer.setProperty(strings[35], peerIdentifier);
		bgpPeer.setProperty(strings[29], remoteAddr);
		bgpPeer.setProperty(strings[34], adminStatus);
		bgpPeer.setProperty(strings[28], stateString);
		bgpPeer.setProperty(strings[31], holdTime);
		bgpPeer.setProperty(strings[27], localAddr);
		bgpPeer.setProperty(strings[41], sentCount);
		bgpPeer.setProperty(strings[38], receivedCount);

		// Assumes the inherited processor is an AtiLayer3RoutingProtocolProcessor; any other type
		// fails here with a ClassCastException.
		protocolProcessor = (AtiLayer3RoutingProtocolProcessor)processor;
		// Lookup order is remote address first, then peer identifier only if that misses; each
		// miss is logged.
		peer = protocolProcessor.layer3Discovery.findRouterByAddress(remoteAddr);

		if ( peer == null ) {
			msg = new StringBuilder(strings[45]).append(remoteAddr).toString();

			AtiIPDDebug.msg(layer3Host, name, msg);
			peer = protocolProcessor.layer3Discovery.findRouter(peerIdentifier);

			if ( peer == null ) {
				msg = new StringBuilder(strings[36]).append(peerIdentifier).toString();

				AtiIPDDebug.msg(layer3Host, name, msg);
			}
		}

		// Only a found router supplies the address property and the remoteRouter link; otherwise
		// both stay unset.
		if ( peer != null ) {
			bgpPeer.setProperty(strings[33], peer.getIpAddress());
			bgpPeer.remoteRouter = peer;
		}

		node.addBgpPeer(bgpPeer);
	}


	/**
	 * Reads three address columns through bytesToIPAddr and five integer columns, then hands them
	 * to addBgpPeerEntry. The pairing follows the calls below: adminStatus comes from
	 * bgpEstablishedOid, bgpState from bgpAdminStateOid, holdTime from bgpStateOid, sentCount from
	 * bgpConfigOid, and receivedCount from bgpFsmOid.
	 */
	boolean handleBgpRow(AtiPdu pdu, AtiIPDHost host) {

		String localAddr = null;
		String remoteAddr = null;
		String peerIdentifier = null;
		int bgpState = 0;

		long adminStatus = 0;
		long holdTime = 0;
		long sentCount = 0;
		long receivedCount = 0;

		byte [] bytes = pdu.getValueAsBytes(bgpRemoteAddrOid);

		remoteAddr = AtiConvert.bytesToIPAddr(bytes);

		bytes = pdu.getValueAsBytes(bgpLocalAddrOid);
		localAddr = AtiConvert.bytesToIPAddr(bytes);

		bytes = pdu.getValueAsBytes(bgpIdentifierOid);
		peerIdentifier = AtiConvert.bytesToIPAddr(bytes);

		// The int values widen to long for the long parameters of addBgpPeerEntry.
		adminStatus = pdu.getValueAsInt(bgpEstablishedOid);
		bgpState = pdu.getValueAsInt(bgpAdminStateOid);
		holdTime = pdu.getValueAsInt(bgpStateOid);
		sentCount = pdu.getValueAsInt(bgpConfigOid);
		receivedCount = pdu.getValueAsInt(bgpFsmOid);

		addBgpPeerEntry(host, localAddr, peerIdentifier, remoteAddr,
				adminStatus, bgpState, holdTime, sentCount,
				receivedCount);

		bgpSeen = true;

		return true;
	}


	/**
	 * Maps states 1 through 8 to table entries; any other value keeps entry 69. For example, 5
	 * gives entry 66 and 9 gives entry 69.
	 */
	public String translateOSPFv2State(int stateInt) {

		String state_string = strings[69];

		switch ( stateInt ) {
		case 1:
			state_string = strings[68];
			break;
		case 2:
			state_string = strings[62];
			break;
		case 3:
			state_string = strings[67];
			break;
		case 4:
			state_string = strings[64];
			break;
		case 5:
			state_string = strings[66];
			break;
		case 6:
			state_string = strings[65];
			break;
		case 7:
			state_string = strings[63];
			break;
		case 8:
			state_string = strings[61];

		default:
			break;
		}

		return state_string;
	}


	/**
	 * Skips rows whose option value is not 1. For the rest, it splits the row index into areaId
	 * and ifIndex, builds a version-2 AtiOSPFNeighbor, and adds it to the node before any router
	 * lookup. It then resolves a peer router by areaId and falls back to the neighbor id.
	 */
	boolean handleOspfRow(AtiPdu pdu, AtiIPDHost host) {

		AtiLayer3Host layer3Host = null;
		AtiLayer3Router node = null;
		byte [] nbrIdBytes = null;
		String stateString = null;
		String index = null;
		String neighborId = null;
		AtiOSPFNeighbor neighbor = null;
		int optionFlags = 0;
		int ifIndex = 0;
		String areaId = null;
		AtiLayer3RoutingProtocolProcessor protocolProcessor = null;
		AtiLayer3Router peer = null;
		int intfIndex = 0;
		String msg = null;

		layer3Host = (AtiLayer3Host) host;
		node = layer3Host.node;
		protocolProcessor = (AtiLayer3RoutingProtocolProcessor) processor;
		optionFlags = pdu.getValueAsInt(ospfNbrOptionOid);

		// Only an option value of exactly 1 continues; for example, 0 or 2 logs entry 48 and adds
		// nothing.
		if ( 1 != optionFlags ) {
			AtiIPDDebug.msg(layer3Host, name, strings[48]);
			return true;
		}

		nbrIdBytes = pdu.getValueAsBytes(ospfNbrIdOid);
		neighborId = AtiConvert.bytesToIPAddr(nbrIdBytes);
		// areaId is the part of the row index before dotLoc, and ifIndex is parsed as a decimal
		// from the part after it.
		index = pdu.indexPortionOf(ospfNbrIdOid);
		int dotLoc = index.lastIndexOf("");
		areaId = index.substring(0, dotLoc);
		ifIndex = Integer.parseInt(index.substring(dotLoc + 1));
		stateString = translateOSPFv2State(pdu.getValueAsInt(ospfNbrStateOid));

		AtiIPDDebug.msg(layer3Host, name, new StringBuilder(strings[54]).append(areaId).append(strings[56]).append(ifIndex).append(strings[55]).append(neighborId).append(strings[47]).append(stateString).toString());

		neighbor = new AtiOSPFNeighbor();
		neighbor.version = 2;
		neighbor.setProperty(strings[59], 2);
		neighbor.setSnmpIndex(index);
		neighbor.setProperty(strings[49], stateString);
		neighbor.setProperty(strings[51], neighborId);
		neighbor.setProperty(strings[53], ifIndex);
		neighbor.setProperty(strings[57], areaId);

		// The neighbor is already stored here, so the early return below still keeps it, just
		// without a remote address.
		node.addOSPFNeighbor(neighbor);

		// An areaId equal to entry 50 ends processing with no router lookup.
		if ( areaId.equals(strings[50]) ) {
			return true;
		}

		// areaId is the first key used to look up a router. When that succeeds and ifIndex is 0,
		// the interface index is recovered from the peer by address, and it is recorded only if
		// that result is nonzero.
		peer = protocolProcessor.layer3Discovery.findRouter(areaId);

		if ( peer == null ) {
			msg = new StringBuilder(strings[60]).append(areaId).toString();
			AtiIPDDebug.msg(layer3Host, name, msg);
		}
		else if ( ifIndex == 0 ) {
			intfIndex = peer.interfaceIndexForIpAddress(areaId);

			if ( intfIndex != 0 ) {
				neighbor.setProperty(strings[52],
					intfIndex);
			}
		}

		// fall back to a lookup by the neighbor id
		if ( peer == null ) {
			peer = protocolProcessor.layer3Discovery.findRouter(neighborId);

			if ( peer == null ) {
				msg = new StringBuilder(strings[46]).append(neighborId).toString();

				AtiIPDDebug.msg(layer3Host, name, msg);
			}
		}

		// The remote address is taken from whichever lookup succeeded and is stored both as a
		// field and as a property.
		if ( peer != null ) {
			neighbor.remoteAddress = peer.getIpAddress();
			neighbor.setProperty(strings[58],
				peer.getIpAddress());
		}

		return true;
	}


	/**
	 * Reads the remote system id and MAC as hex strings, takes the local circuit index from the
	 * row index, and reads the remote circuit from a column. An adjacency is built only when the
	 * node already has an IS-IS interface for that local circuit.
	 */
	boolean handleIsisRow(AtiPdu pdu, AtiIPDHost host) {

		AtiLayer3Host layer3Host = (AtiLayer3Host) host;
		AtiLayer3Router node = layer3Host.node;
		String remoteSysId = null;
		String remoteMAC = null;
		String index = null;
		long localCircIdx = 0;
		long remoteCircIdx = 0;
		AtiISISAdjacency adjacency = null;
		AtiIPDISISInterface iface = null;
		String msg = null;

		byte [] sysId = pdu.getValueAsBytes(isisAdjOid);
		remoteSysId = AtiConvert.byteToHexString(sysId);

		byte [] mac = pdu.getValueAsBytes(isisCircOid);
		remoteMAC = AtiConvert.byteToHexString(mac);

		index = pdu.indexPortionOf(isisAdjOid);
		int dotLoc = index.lastIndexOf("");
		// Integer.parseInt throws NumberFormatException if this part of the index is not a decimal
		// number.
		localCircIdx = Integer.parseInt(index.substring(0, dotLoc));

		remoteCircIdx = pdu.getValueAsLong(isisCircIdOid);

		iface = layer3Host.node.isisInterfaceWithCircuit(
				localCircIdx);

		// With no matching interface the row is logged and skipped, and no adjacency is added.
		if ( iface == null ) {
			msg = new StringBuilder(strings[0]).append(localCircIdx).toString();

			AtiIPDDebug.msg(layer3Host, name, msg);
			return true;
		}

		msg = new StringBuilder(strings[3]).append(node.localSysId).append(strings[4]).append(remoteSysId).append(strings[2]).append(localCircIdx).append(strings[5]).append(remoteCircIdx).append(strings[1]).append(remoteMAC).toString();

		AtiIPDDebug.msg(layer3Host, name, msg);

		adjacency = new AtiISISAdjacency();
		adjacency.setSnmpIndex(index);
		adjacency.remoteSysId = remoteSysId;
		adjacency.remoteExtCircuit = remoteCircIdx;
		// localExtCircuit comes from the interface's property entry 6, not from localCircIdx.
		// Long.parseLong throws NumberFormatException if that property is null or not numeric.
		String circIdx = iface.getProperty(strings[6]);
		adjacency.localExtCircuit = Long.parseLong(circIdx);
		adjacency.remoteMAC = remoteMAC;
		adjacency.ourInterface = iface;

		node.addISISAdjacency(adjacency);

		return true;
	}


	/**
	 * Builds an adjacency keyed by the local ifIndex instead of a circuit index. The value under
	 * isisMacOid carries both the remote system id and the remote circuit id.
	 */
	boolean handleIsisIfIndexRow(AtiPdu pdu, AtiIPDHost host) {

		AtiLayer3Host layer3Host = (AtiLayer3Host) host;
		AtiLayer3Router node = layer3Host.node;
		String circIdxRemoteMAC = null;
		String remoteMAC = null;
		String index = null;
		String remoteSysId = null;
		long remoteCircId = 0;
		int localIfIdx = 0;
		AtiISISAdjacency adjacency = null;
		AtiIPDISISInterface iface = null;
		String msg = null;

		byte [] sysIdCircuitBytes = pdu.getValueAsBytes(isisMacOid);

		circIdxRemoteMAC = AtiConvert.byteToHexString(sysIdCircuitBytes);

		// expects 12 hex digits of system id followed by 8 hex digits of circuit id
		if ( circIdxRemoteMAC == null || circIdxRemoteMAC.length() != 20 ) {
			// A null value or a hex string of any other length skips the row without logging.
			return true;
		}

		// Example: "0000000000010000000a" gives remoteSysId "000000000001" and remoteCircId 10,
		// parsed in base 16.
		remoteCircId = Long.parseLong(circIdxRemoteMAC.substring(12),
				16);
		remoteSysId = circIdxRemoteMAC.substring(0, 12);

		byte [] macBytes = pdu.getValueAsBytes(isisIfOid);
		remoteMAC = AtiConvert.byteToHexString(macBytes);

		index = pdu.indexPortionOf(isisMacOid);
		int firstDot = index.indexOf("");
		int secondDot = index.lastIndexOf("");
		// localIfIdx is parsed from the part of the index between firstDot and secondDot.
		localIfIdx = Integer.parseInt(index.substring(firstDot + 1, secondDot));

		msg = new StringBuilder(strings[25]).append(node.localSysId).append(strings[26]).append(remoteSysId).append(strings[22]).append(localIfIdx).append(strings[24]).append(remoteCircId).append(strings[23]).append(remoteMAC).toString();

		AtiIPDDebug.msg(layer3Host, name, msg);

		// Unlike handleIsisRow, localExtCircuit here is the ifIndex itself, not an interface
		// property.
		iface = layer3Host.node.isisInterfaceWithIfIndex(localIfIdx);

		if ( iface == null ) {
			msg = new StringBuilder(strings[21]).append(localIfIdx).toString();

			AtiIPDDebug.msg(layer3Host, name, msg);

			return true;
		}

		adjacency = new AtiISISAdjacency();
		adjacency.setSnmpIndex(index);
		adjacency.remoteSysId = remoteSysId;
		adjacency.remoteExtCircuit = remoteCircId;
		adjacency.localExtCircuit = localIfIdx;
		adjacency.remoteMAC = remoteMAC;
		adjacency.ourInterface = iface;
		node.addISISAdjacency(adjacency);

		return true;
	}


	/**
	 * If IS-IS adjacencies exist and level 1 is enabled, it switches the node to level 2 only. If
	 * none exist, it builds one adjacency per known IS-IS interface from that interface's
	 * properties. Every path reaches super.finishedHost exactly once.
	 */
	@Override
	public void finishedHost(AtiIPDHost host) {

		AtiLayer3Host layer3Host = (AtiLayer3Host) host;
		AtiLayer3Router node = layer3Host.node;

		if ( node.isisAdjacencies().size() != 0 ) {

			if ( node.isisLevel1Enabled ) {
				AtiIPDDebug.msg(layer3Host, name, strings[18]);

				node.isisLevel1Enabled = false;
				node.isisLevel2Enabled = true;
			}
		}
		else {
			// no adjacencies found: build one per known IS-IS interface
			AtiIPDDebug.msg(layer3Host, name, strings[20]);

			if ( node.isisInterfaceList == null ) {
				AtiIPDDebug.msg(layer3Host, name, strings[16]);

				// Returning right after the base call keeps the base call at the end from running
				// a second time.
				super.finishedHost(layer3Host);
				return;
			}

			// Any exception while building adjacencies is reported through AtiIPDError.
			// Adjacencies added before the failure stay on the node.
			try {
				for ( int i = 0; i < node.isisInterfaceList.size(); i++ ) {
					AtiIPDISISInterface isisIntf = node.isisInterfaceList.elementAt(i);

					AtiISISAdjacency adjacency = new AtiISISAdjacency();

					adjacency.ourInterface = isisIntf;
					adjacency.setSnmpIndex(isisIntf.snmpIndex());
					adjacency.remoteSysId = isisIntf.getProperty(strings[15]);
					String tmp = isisIntf.getProperty(strings[17]);

					// A null or empty property leaves localExtCircuit at its default value.
					if ( tmp != null && tmp.length() > 0 ) {
						adjacency.localExtCircuit = Long.parseLong(tmp);
					}
					node.addISISAdjacency(adjacency);
				}
			}
			catch (Exception e) {
				AtiIPDError.msg(layer3Host, name, strings[19], e);
			}
		}
		super.finishedHost(layer3Host);
	}

	// first step of the string table decoding
	private static char[] toXorChars(String encodedData)
	{
		// Only single-character input is XORed with the constant; longer input is returned
		// unchanged as a char array.
		char[] characters = encodedData.toCharArray();
		if (characters.length == 1) {
			characters[0] = (char) (characters[0] ^ '\031');
		}
		return characters;
	}

	// XORs each character with a five-value rotating key
	private static String decodeString(char[] characters)
	{
		// XORs each character in place with a key chosen by position modulo 5. For example,
		// position 7 gives 7 % 5 = 2, so key 9 is used. The result is interned, so equal decoded
		// strings share one instance.
		int length = characters.length;
		for (int i = 0; i < length; i++)
		{
			int key;
			switch (i % 5)
			{
			case 0:
				key = 109;
				break;
			case 1:
				key = 110;
				break;
			case 2:
				key = 9;
				break;
			case 3:
				key = 38;
				break;
			default:
				key = 25;
			}
			characters[i] = ((char)(characters[i] ^ key));
		}
		return new String(characters).intern();
	}
}
