/*
 * Holds what discovery learned about one layer-3 router (its interfaces, addresses,
 * routing-protocol peers, BFD endpoints and MPLS paths) and turns it into entity orders in its own
 * shipment. Add and lookup methods fill and query per-protocol collections, most of them created
 * on first add. build works through the collections in a fixed order. Each protocol linking step
 * pairs a local record with the matching record on a remote router found through
 * AtiLayer3Discovery, gives both one shared connection id and marks both connected. Interface and
 * pseudowire links write orders into both routers' shipments, and each section of build catches
 * and logs its own exceptions.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.connectionDiscovery.AtiConnectionLink;
import com.zaldavia.discovery.domain.AtiBGPPeer;
import com.zaldavia.discovery.domain.AtiIPDBFDEndpoint;
import com.zaldavia.discovery.domain.AtiIPDISISInterface;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDMPLSLabelSpacePath;
import com.zaldavia.discovery.domain.AtiIPDPWEndpoint;
import com.zaldavia.discovery.domain.AtiISISAdjacency;
import com.zaldavia.discovery.domain.AtiLDPPeer;
import com.zaldavia.discovery.domain.AtiOSPFNeighbor;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Routers are compared by identity (==) throughout the linking code, as in this ==
 * theOne.remoteRouter, so the discovery must hand out a single instance per router for those
 * back-pointer checks to succeed.
 */
public class AtiLayer3Router implements AtiFactoryNames {

	/**
	 * Tag passed with every debug and error message from this class, built by the same decoding as
	 * the string pool.
	 */
	static String logTag = xorDecodeToString(xorStringToChars(""));

	/**
	 * Discovery that created this router; linkInterfaces records connection links through this
	 * field rather than through its parameter.
	 */
	private AtiLayer3Discovery discovery;
	/**
	 * Host used for messages, builds and host.address() in the ISIS matchers; the constructor does
	 * not set it, so it must be assigned before build or any ISIS linking runs.
	 */
	AtiLayer3Host host;
	String ipAddress;

	String label;

	String displayName;
	String aliasName = null;
	/**
	 * Orders for this router's entities. Other routers add to it too: linkInterfaces and
	 * linkPseudowires running on a peer put the far-side order here.
	 */
	public AtiFactoryShipment shipment;
	/**
	 * Layer-3 interfaces keyed by interface index; getInterfaceByIndex, the type 0x20 scans and
	 * linkInterfaces all read it.
	 */
	Hashtable<Integer, Layer3Interface> interfacesByIndex;
	Hashtable<Integer, Layer3Interface> interfacesByKey;
	Hashtable<AtiLayer3Router, Integer> routerIds;
	/**
	 * Parallel to ipAddresses: the interface index at position i belongs to the address at
	 * position i, which interfaceIndexForIpAddress relies on.
	 */
	Vector<Integer> ifIndexes;
	Vector<String> ipAddresses;
	Vector<String> extraAddresses;
	int counter;
	Layer3Interface primaryInterface;
	int lastSeenIndex;
	int pendingCount;
	Vector<String> labels;

	String systemId;
	boolean hasSubnet;
	Hashtable<Integer, Vector<String>> addressesByIndex;
	/**
	 * Route collectors searched by findActivePwsFor and findUniqueEndpoint; only the values are
	 * read here, so the key plays no part in those searches.
	 */
	Hashtable<String, RouteCollector> connectionsByKey;

	Vector<AtiBGPPeer> bgpPeerList;
	Vector<AtiOSPFNeighbor> ospfNeighborList;
	Vector<AtiIPDISISInterface> isisInterfaceList;
	Vector<AtiISISAdjacency> isisAdjacencyList;

	/**
	 * This router's own ISIS system ID, compared with a remote adjacency's remoteSysId in the
	 * full-match case and copied onto both sides of a link.
	 */
	String localSysId;
	/**
	 * The two level flags choose the ISIS matcher in linkIsisAdjacencies: level 1 wins over level
	 * 2, and neither set selects the general matcher. The remote router's flags also pick the rule
	 * used while scanning its adjacencies.
	 */
	boolean isisLevel1Enabled = false;
	boolean isisLevel2Enabled = false;

	/**
	 * BFD endpoints keyed by the decimal text of their local discriminator, e.g. localDisc 42 is
	 * stored under "42"; created on first use by bfdEndpoints.
	 */
	Hashtable<String, AtiIPDBFDEndpoint> bfdEndpointMap;

	Vector<AtiLDPPeer> ldpPeerList;

	/**
	 * setMplsLabelSpaceName sets this name and creates mplsPaths together, and only for a
	 * non-empty name.
	 */
	String mplsLabelSpaceName;
	Hashtable<String, AtiIPDMPLSLabelSpacePath> mplsPaths;

	/**
	 * Zero means unassigned; setRouterIndex writes only while it is still zero.
	 */
	int routerIndex;
	String routerId;
	int ifIndex;

	/**
	 * Creates the collections that the lookup code reads without null checks and registers
	 * ipAddress as the shipment's node. The protocol lists, bfdEndpointMap and mplsPaths stay null
	 * until first use, and their accessors return empty or null results until then.
	 */
	AtiLayer3Router(AtiLayer3Discovery discovery, String ipAddress) {
		this.discovery = discovery;
		interfacesByIndex = new Hashtable();
		routerIds = new Hashtable();
		this.ipAddress = ipAddress;
		ifIndexes = new Vector<Integer>();
		ipAddresses = new Vector<String>();
		extraAddresses = new Vector<String>();
		connectionsByKey = new Hashtable();
		counter = 0;
		shipment = new AtiFactoryShipment();
		shipment.node(ipAddress);
	}

	/**
	 * Collects the route collectors whose source is exactly iface, that are still unresolved and
	 * whose index is 2. Sources are compared by identity, so passing a parent does not pick up
	 * collectors whose source is one of its sub-interfaces. With a non-zero debugLevel the loop
	 * returns the empty vector before looking at any element.
	 */
	Vector<RouteCollector> findActivePwsFor(Layer3Interface iface) {
		final int debugLevel = AtiLayer3Host.debugLevel;
		Vector<RouteCollector> result = new Vector();
		Enumeration<RouteCollector> rcs = connectionsByKey.elements();
		boolean go;
		if (debugLevel == 0)
			go = true;
		else
			go = false;
		while (go ? rcs.hasMoreElements() : true) {
			RouteCollector rc;
			if (go)
				rc = rcs.nextElement();
			else
				return result;
			if (rc.source == iface && !rc.resolved && rc.index == 2)
				result.addElement(rc);
			if (debugLevel != 0)
				break;
			go = true;
		}
		return result;
	}

	/**
	 * Gathers the far-end interfaces reachable over non-dirty links from iface and from its child
	 * interfaces, looking only at interfaces of type 0x20. Each far end is reduced to its parent
	 * when it has one, so two sub-interfaces of the same remote port yield a single entry.
	 */
	Vector<Layer3Interface> findConnectedInterfaces(Layer3Interface iface) {
		final int debugLevel = AtiLayer3Host.debugLevel;
		Vector<Layer3Interface> result = new Vector();
		Enumeration<Layer3Interface> ifaces = interfacesByIndex.elements();
		boolean go = debugLevel == 0;

		outer: while (go ? ifaces.hasMoreElements() : true) {
			Layer3Interface candidate;
			if (!go)
				return result;
			candidate = ifaces.nextElement();

			if (candidate.interfaceType == 0x20 && (candidate == iface || candidate.parent == iface || debugLevel != 0)) {
				Enumeration<RouterLink> links = candidate.connections();
				boolean more = debugLevel == 0;
				while (more ? links.hasMoreElements() : true) {
					RouterLink link;
					if (!more)
						break outer;

					link = links.nextElement();
					// Dirty links are ignored; result.contains keeps each far end once, at the
					// cost of a linear scan per link.
					if (!link.dirty) {
						Layer3Interface peerIface;
						if (link.peer.parent != null)
							peerIface = link.peer.parent;
						else
							peerIface = link.peer;
						if (!result.contains(peerIface)) {
							result.addElement(peerIface);
						}
					}
					if (debugLevel != 0)
						break;
					more = true;
				}
			}
			if (debugLevel != 0)
				break;
			go = true;
		}
		return result;
	}

	/**
	 * Returns the single unresolved collector that ends at iface: one whose target is iface, or
	 * one with no target whose source is iface's parent (iface itself when it has no parent). No
	 * candidate gives null, and so does a second candidate of either kind. For example, two
	 * unresolved collectors targeting iface yield null, while one targeting iface plus a resolved
	 * one yields the first.
	 */
	RouteCollector findUniqueEndpoint(Layer3Interface iface) {
		final int debugLevel = AtiLayer3Host.debugLevel;
		RouteCollector found = null;
		// Untargeted collectors are matched on the parent, so a sub-interface shares them with its
		// parent.
		Layer3Interface parent = (iface.parent != null ? iface.parent : iface);

		Enumeration<RouteCollector> rcs = connectionsByKey.elements();
		boolean skip = debugLevel == 0;

		while (skip ? rcs.hasMoreElements() : true) {
			RouteCollector rc = skip ? rcs.nextElement() : null;
			skip = true;
			if (rc.resolved && debugLevel == 0)
				continue;
			// A targeted collector counts only when its target is iface itself, never its parent.
			if (rc.target != null) {
				if (rc.target == iface) {
					if (found != null)
						return null;
					found = rc;
				}
			}
			if (rc.target == null && rc.source == parent) {
				if (found != null)
					return null;
				found = rc;
			}
			if (debugLevel != 0)
				break;
		}
		return found;
	}

	/**
	 * True as soon as any interface has type 0x20; false for an empty table or a non-zero
	 * debugLevel.
	 */
	boolean hasHostInterface() {
		final int debugLevel = AtiLayer3Host.debugLevel;
		Enumeration<Layer3Interface> ifaces = interfacesByIndex.elements();
		boolean go = debugLevel == 0;

		while (go ? ifaces.hasMoreElements() : true) {
			boolean hostIface = go ? ifaces.nextElement().interfaceType == 0x20 : false;
			go = true;
			if (hostIface && debugLevel == 0)
				return true;
			if (debugLevel != 0)
				break;
		}
		return false;
	}

	String getIpAddress() {
		return ipAddress;
	}

	public int interfaceIndexForIpAddress(String ip) {
		final int debugLevel = AtiLayer3Host.debugLevel;
		int i = 0;
		boolean go = debugLevel == 0;

		while ((go ? i < ipAddresses.size() : false)) {
			String addr;
			if (go)
				addr = ipAddresses.elementAt(i);
			else
				return 0;

			if (addr != null && addr.equals(ip)) {
				return ifIndexes.elementAt(i);
			}
			if (debugLevel != 0)
				break;
			go = true;
			i++;
		}
		return 0;
	}

	/**
	 * Autoboxes index for the Hashtable lookup; an unknown index gives null.
	 */
	Layer3Interface getInterfaceByIndex(int index) {
		return interfacesByIndex.get(index);
	}

	/**
	 * Creates the list on first add. There is no duplicate check, so adding the same peer twice
	 * makes build process it twice.
	 */
	public void addBgpPeer(AtiBGPPeer peer) {
		if (bgpPeerList == null) {
			bgpPeerList = new Vector<AtiBGPPeer>();
		}
		bgpPeerList.add(peer);
	}

	public void addLdpPeer(AtiLDPPeer peer) {
		if (ldpPeerList == null) {
			ldpPeerList = new Vector<AtiLDPPeer>();
		}
		ldpPeerList.add(peer);
	}

	/**
	 * Linear search for the LDP peer whose snmpIndex equals index; the first hit wins. Returns
	 * null for no list, a null index or no match. Because equals is called on index, a peer with a
	 * null snmpIndex simply does not match.
	 */
	public AtiLDPPeer peerWithIndex(String index) {
		final int debugLevel = AtiLayer3Host.debugLevel;

		if (ldpPeerList == null)
			return null;
		if (index == null)
			return null;

		int i = 0;
		boolean go = debugLevel == 0;

		while (go ? i < ldpPeerList.size() : true) {
			AtiLDPPeer peer;
			if (go)
				peer = ldpPeerList.elementAt(i);
			else
				return null;
			if (index.equals(peer.snmpIndex()))
				return peer;
			if (debugLevel != 0)
				break;
			go = true;
			i++;
		}
		return null;
	}

	public void addOSPFNeighbor(AtiOSPFNeighbor neighbor) {
		if (ospfNeighborList == null) {
			ospfNeighborList = new Vector<AtiOSPFNeighbor>();
		}
		ospfNeighborList.add(neighbor);
	}

	/**
	 * Returns the live list, or a new empty vector when none was added; adding to that empty
	 * vector stores nothing on the router.
	 */
	public Vector<AtiOSPFNeighbor> ospfNeighbors() {
		if (ospfNeighborList == null)
			return new Vector<AtiOSPFNeighbor>();
		return ospfNeighborList;
	}

	/**
	 * Creates the map on first call, so asking for it also allocates it;
	 * bfdEndpointWithDiscriminator avoids this by checking the field first.
	 */
	public Hashtable<String, AtiIPDBFDEndpoint> bfdEndpoints() {
		if (bfdEndpointMap == null)
			bfdEndpointMap = new Hashtable<String, AtiIPDBFDEndpoint>();
		return bfdEndpointMap;
	}

	/**
	 * Converts the discriminator to decimal text to match the keys written by addBFDEndpoint, e.g.
	 * 42 becomes "42".
	 */
	public AtiIPDBFDEndpoint bfdEndpointWithDiscriminator(long key) {
		if (bfdEndpointMap == null)
			return null;
		return bfdEndpoints().get("" + key);
	}

	/**
	 * Keyed by localDisc, so a second endpoint with the same local discriminator replaces the
	 * first.
	 */
	public void addBFDEndpoint(AtiIPDBFDEndpoint endpoint) {
		bfdEndpoints().put("" + endpoint.localDisc, endpoint);
	}

	/**
	 * Insertion order is the order in which linkIsisAdjacencies and build walk the adjacencies.
	 */
	public void addISISAdjacency(AtiISISAdjacency adjacency) {
		if (isisAdjacencyList == null) {
			isisAdjacencyList = new Vector<AtiISISAdjacency>();
		}
		isisAdjacencyList.add(adjacency);
	}

	public Vector<AtiISISAdjacency> isisAdjacencies() {
		if (isisAdjacencyList == null) {
			return new Vector<AtiISISAdjacency>();
		}
		return isisAdjacencyList;
	}

	/**
	 * Compares the decimal text of circuit with a string property of each ISIS interface and
	 * returns the first hit; null when there is no list or no match. The comparison is textual, so
	 * a stored "042" would not match circuit 42.
	 */
	public AtiIPDISISInterface isisInterfaceWithExtendedCircuit(long circuit) {
		final int debugLevel = AtiLayer3Host.debugLevel;
		String key = "" + circuit;

		if (isisInterfaceList == null) {
			return null;
		}
		int i = 0;
		boolean go = debugLevel == 0;

		while (go ? i < isisInterfaceList.size() : true) {
			AtiIPDISISInterface iface;
			if (go)
				iface = isisInterfaceList.elementAt(i);
			else
				return null;
			if (key.equals(iface.getProperty(stringPool[111])))
				return iface;
			if (debugLevel != 0)
				break;
			go = true;
			i++;
		}

		return null;
	}

	/**
	 * Same scan as isisInterfaceWithExtendedCircuit, but against a different interface property
	 * holding the interface index.
	 */
	public AtiIPDISISInterface isisInterfaceWithIfIndex(long ifIndex) {
		final int debugLevel = AtiLayer3Host.debugLevel;
		if (isisInterfaceList == null) {
			return null;
		}
		String key = "" + ifIndex;
		int i = 0;
		boolean go = debugLevel == 0;

		while (go ? (i < isisInterfaceList.size()) : (true)) {
			AtiIPDISISInterface iface;
			if (go)
				iface = isisInterfaceList.elementAt(i);
			else
				return null;
			if (key.equals(iface.getProperty(stringPool[110])))
				return iface;
			if (debugLevel != 0)
				break;
			go = true;
			i++;
		}
		return null;
	}

	/**
	 * Matches index against each interface's snmpIndex, and the first hit wins. The call is made
	 * on snmpIndex(), so every interface in the list is expected to carry one.
	 */
	public AtiIPDISISInterface isisInterfaceWithSNMPIndex(String index) {
		final int debugLevel = AtiLayer3Host.debugLevel;
		if (isisInterfaceList == null)
			return null;
		if (index == null)
			return null;
		int i = 0;
		boolean go = debugLevel == 0;

		while (go ? i < isisInterfaceList.size() : true) {
			AtiIPDISISInterface iface;
			if (go)
				iface = isisInterfaceList.elementAt(i);
			else
				return null;
			if (iface.snmpIndex().equals(index))
				return iface;
			if (debugLevel != 0)
				break;
			go = true;
			i++;
		}
		return null;
	}

	/**
	 * Compares the decimal text of circuit with snmpIndex, so a circuit number is looked up
	 * through the SNMP index; a null snmpIndex just fails the comparison.
	 */
	public AtiIPDISISInterface isisInterfaceWithCircuit(long circuit) {
		final int debugLevel = AtiLayer3Host.debugLevel;
		String key = "" + circuit;
		if (isisInterfaceList == null) {
			return null;
		}
		int i = 0;
		boolean go = debugLevel == 0;

		while ((go ? i < isisInterfaceList.size() : true)) {
			AtiIPDISISInterface iface;
			if ((go))
				iface = isisInterfaceList.elementAt(i);
			else
				return null;
			if ((key.equals(iface.snmpIndex())))
				return iface;
			if ((debugLevel != 0))
				break;
			go = true;
			i++;
		}
		return null;
	}

	/**
	 * Same empty-vector fallback as ospfNeighbors; linkBgpPeer reads this on the remote router.
	 */
	public Vector<AtiBGPPeer> bgpPeers() {
		if (bgpPeerList == null)
			return new Vector<AtiBGPPeer>();
		return bgpPeerList;
	}

	/**
	 * Same empty-vector fallback; linkLdpPeer reads this on the remote router.
	 */
	public Vector<AtiLDPPeer> ldpPeers() {
		if (ldpPeerList == null)
			return new Vector<AtiLDPPeer>();
		return ldpPeerList;
	}

	/**
	 * Pairs source with the OSPF neighbor on the router at source.remoteAddress that points back
	 * at this router's address and is not yet connected. A connection id is drawn and stored on
	 * source before any check, so every call takes a new id even when no link results.
	 */
	private void linkOspfNeighbor(AtiLayer3Discovery discovery, AtiOSPFNeighbor source) {

		final int debugLevel = AtiLayer3Host.debugLevel;

		int id = discovery.nextConnectionId();
		source.setProperty(stringPool[119], id);

		String destIP = source.remoteAddress;
		if (destIP == null || destIP.length() == 0)
			return;

		AtiIPDDebug.msg(host, logTag, stringPool[113] + destIP);
		// The address is resolved through the discovery's neighbor-address lookup; with no router
		// found, source stays unconnected.
		AtiLayer3Router remoteRouter = discovery.routerForNeighborAddress(destIP);
		if (remoteRouter == null) {
			AtiIPDDebug.msg(host, logTag,  stringPool[124]);
			return;
		}

		// Try to find the corresponding remote OSPF adjacency that matches this
		// one
		AtiOSPFNeighbor dest = null;

		Vector<AtiOSPFNeighbor> neighbors = remoteRouter.ospfNeighbors();

		int i = 0;
		boolean go = debugLevel == 0;

		// Takes the first unconnected neighbor whose remoteAddress equals this router's ipAddress.
		// Skipping connected ones keeps a remote neighbor from being paired twice when several
		// local neighbors point at the same router.
		while (go ? i < neighbors.size() : true) {
			AtiOSPFNeighbor theOne;

			if (go) {
				theOne = neighbors.elementAt(i);

				if (theOne.remoteAddress != null || debugLevel != 0)
					if (theOne.remoteAddress.equals(getIpAddress()))
						if (theOne.connected == false) {
							dest = theOne;

							break;
						}
			} else
				break;

			go = true;
			i++;
		}

		if (dest == null) {
			AtiIPDDebug.msg(host, logTag, stringPool[125]);
			return;
		}

		// Each side receives properties read from the other and both get the same id, so the two
		// built records describe one connection. Marking both connected stops either router's
		// build from linking them again.
		source.setProperty(stringPool[122], dest.getProperty(stringPool[118]));
		source.setProperty(stringPool[112], dest.getProperty(stringPool[123]));
		source.setProperty(stringPool[114], id);
		source.connected = true;

		dest.setProperty(stringPool[117], source.getProperty(stringPool[115]));
		dest.setProperty(stringPool[116], source.getProperty(stringPool[120]));
		dest.setProperty(stringPool[121], id);
		dest.connected = true;
	}

	// Splits a twelve-character system ID into four groups of three
	// characters, strips a leading prefix from each group and joins them again.
	private String normalizeSystemId(String in) {

		if (in == null)
			return in;
		if (in.length() < 12)
			return in;
		if (in.contains(""))
			return in;

		// Groups are cut at fixed positions: for ABCDEFGHIJKL they are ABC, DEF, GHI and JKL, and
		// anything past the twelfth character is dropped.
		String g1 = in.substring(0, 3);
		String g2 = in.substring(3, 6);
		String g3 = in.substring(6, 9);
		String g4 = in.substring(9, 12);

		// Each group is tested against its own pool prefix (entries 2, 3, 4 and 1 for groups one
		// to four), and a matching prefix removes the group's first two characters.
		if (g1.startsWith(stringPool[2]))
			g1 = g1.substring(2);
		else if (g1.startsWith(""))
			g1 = g1.substring(1);
		if (g2.startsWith(stringPool[3]))
			g2 = g2.substring(2);
		else if (g2.startsWith(""))
			g2 = g2.substring(1);
		if (g3.startsWith(stringPool[4]))
			g3 = g3.substring(2);
		else if (g3.startsWith(""))
			g3 = g3.substring(1);
		if (g4.startsWith(stringPool[1]))
			g4 = g4.substring(2);
		else if (g4.startsWith(""))
			g4 = g4.substring(1);
		in = g1 + "" + g2 + "" + g3 + "" + g4;
		return in;
	}

	// Link by remote system IDs and local/remote extended circuit IDs
	private void linkIsisAdjacency(AtiLayer3Discovery discovery, AtiISISAdjacency source) {

		// Runs when this router has neither ISIS level flag set. It stamps source with an id, this
		// router's system ID, host address and an interface property, finds the remote router by
		// system ID, and scans that router's adjacencies with a rule chosen by the remote router's
		// level flags. It then writes both sides' link properties and may connect the two
		// Layer3Interfaces.
		final int debugLevel = AtiLayer3Host.debugLevel;
		int id = discovery.nextConnectionId();
		source.setProperty(stringPool[25], id);
		source.setProperty(stringPool[19], localSysId);
		source.setProperty(stringPool[37], this.host.address());

		AtiIPDISISInterface sI = source.ourInterface;
		if (sI == null) {
			AtiIPDDebug.msg(host, logTag, stringPool[17] + source.localExtCircuit);
			return;
		}
		source.setProperty(stringPool[24], sI.getProperty(stringPool[41]));

		// Get the remote system ID for this adjacency
		String destSysId = source.remoteSysId;
		if (destSysId == null || destSysId.length() == 0) {
			AtiIPDDebug.msg(host, logTag, stringPool[26]);
			return;
		}
		source.setProperty(stringPool[42], destSysId);
		AtiIPDDebug.msg(host, logTag, stringPool[16] + destSysId + stringPool[30] + source.localExtCircuit + stringPool[54]
				+ source.remoteExtCircuit);

		// Stops when either extended circuit is zero, since the matching below compares both
		// circuit values.
		if ((0L == source.localExtCircuit) || (0L == source.remoteExtCircuit)) {
			AtiIPDDebug.msg(host, logTag, stringPool[46]);
			return;
		}

		AtiLayer3Router destRouter = null;

		// Look up the remote router by system ID, falling back to the
		// normalized system ID
		destRouter = discovery.routerForSysId(destSysId);

		if (destRouter == null) {

			// Only twelve-character IDs get the normalized fallback, and that fallback searches by
			// address, not by system ID.
			if (destSysId.length() == 12) {
				String normalizedId = normalizeSystemId(destSysId);
				AtiIPDDebug.msg(host, logTag, stringPool[47] + normalizedId);
				destRouter = discovery.routerForAddress(normalizedId);
			}
			if (destRouter == null) {
				AtiIPDDebug.msg(host, logTag, stringPool[43] + destSysId);
				return;
			}
		}

		// Now search through the remote router ISIS adjacencies to find the one
		// that matches us
		Vector<AtiISISAdjacency> adjacencies = destRouter.isisAdjacencies();
		AtiISISAdjacency match = null;
		AtiISISAdjacency circuitMatch = null;

		search: for (int i = 0; i < adjacencies.size(); i++) {

			AtiISISAdjacency dest = adjacencies.elementAt(i);
			// Connected adjacencies were paired earlier, and those without a remote system ID
			// cannot be checked against this router.
			if (dest.connected && debugLevel == 0)
				continue;
			if (dest.remoteSysId == null && debugLevel == 0)
				continue;

			// Remote router on level 1: the candidate's normalized remoteSysId must resolve by
			// address to this very router. A missing, empty or prefix-marked MAC on either side is
			// accepted outright; otherwise the candidate's remoteMAC must equal the MAC of its own
			// ISIS interface.
			if (destRouter.isisLevel1Enabled == true) {

				// Use mac address matching
				String destSysIdNorm = normalizeSystemId(dest.remoteSysId);
				AtiLayer3Router maybeThis = discovery.routerForAddress(destSysIdNorm);
				if (maybeThis == null || maybeThis != this)
					continue;

				AtiIPDDebug.msg(host, logTag,  stringPool[55]);
				AtiIPDISISInterface dI = dest.ourInterface;

				if (dI != null) {
					AtiIPDDebug.msg(host, logTag, stringPool[38] + dI.localLowIntMAC);
				}
				if (dI != null) {
					if (dest.remoteMAC == null || dest.remoteMAC.startsWith(stringPool[27])
							|| dest.remoteMAC.length() == 0 || dI.localLowIntMAC == null
							|| dI.localLowIntMAC.startsWith(stringPool[48]) || dI.localLowIntMAC.length() == 0) {
						AtiIPDDebug.msg(host, logTag, stringPool[44]);
						match = dest;
						break;
					}
					if (dest.remoteMAC != null && (dI.localLowIntMAC != null
							& dest.remoteMAC.equals(dI.localLowIntMAC))) {
						AtiIPDDebug.msg(host, logTag, stringPool[56]);
						match = dest;
						break;
					}
				}
				// A level-1 candidate that fails both MAC tests is dropped without trying the full
				// match below.
				continue;
			} else if (destRouter.isisLevel2Enabled == true) {

				// Use extended circuit ID matching
				// The remote extended circuit ID ought to be the same as
				// our extended circuit ID
				if (dest.remoteExtCircuit != source.localExtCircuit)
					continue;

				AtiIPDDebug.msg(host, logTag, stringPool[52]);

				// A circuit match is remembered even if its MAC test then fails; later circuit
				// matches overwrite it, so the last one seen becomes the fallback after the loop.
				match = dest;
				circuitMatch = dest;

				// We ought to find a destination ISIS adjacency with the same
				// MAC address as our ISIS interface.
				if (dest.remoteMAC != null && source.ourInterface.localLowIntMAC != null) {
					if (dest.remoteMAC.equals(source.ourInterface.localLowIntMAC)) {
						AtiIPDDebug.msg(host, logTag,  stringPool[34]);

						if (debugLevel == 0)
							break;
					}
					// A MAC mismatch or a missing MAC clears match but keeps circuitMatch, and the
					// loop moves on to the next candidate.
					match = null;
				} else
					match = null;

				if (debugLevel == 0)
					continue;
			}

			// Full match for remote routers with neither flag: the candidate's remoteSysId must
			// equal localSysId and the extended circuits must agree crosswise, e.g. our local 5
			// and remote 9 against their remote 5 and local 9. A failing test breaks out of the do
			// block and the for loop continues; success leaves both loops.
			do {

				// The local system ID ought to be the same as the remote
				// system ID
				if (!(dest.remoteSysId.equals(localSysId)) && debugLevel == 0)
					break;

				// The extended circuit IDs must match in both directions
				if (dest.remoteExtCircuit != source.localExtCircuit && debugLevel == 0)
					break;
				if (dest.localExtCircuit != source.remoteExtCircuit && debugLevel == 0)
					break;

				// Take the first full adjacency match we find
				match = dest;
				AtiIPDDebug.msg(host, logTag, stringPool[39]);

				break search;
			} while ((debugLevel == 0));
		}
		// Order of preference: a MAC-confirmed or full match first, then the last circuit-only
		// match.
		if (match == null && circuitMatch != null) {
			// Fall back to the adjacency matched by extended circuit ID
			AtiIPDDebug.msg(host, logTag, stringPool[20]);
			match = circuitMatch;
		}
		if (match == null) {
			AtiIPDDebug.msg(host, logTag, stringPool[49]);
			return;
		}

		// dI is the remote side's ISIS interface; its properties go onto both records and its
		// lowest interface index is used for interface linking below.
		AtiIPDISISInterface dI = match.ourInterface;

		if (dI == null) {
			AtiIPDDebug.msg(host, logTag, stringPool[50]);
			return;
		}

		// Fill in the link properties
		source.setProperty(stringPool[40], destRouter.host.address());
		source.setProperty(stringPool[18], dI.getProperty(stringPool[36]));
		source.connected = true;

		match.setProperty(stringPool[23], destRouter.localSysId);
		match.setProperty(stringPool[33], destRouter.host.address());
		match.setProperty(stringPool[28], dI.getProperty(stringPool[32]));
		match.setProperty(stringPool[51], localSysId);
		match.setProperty(stringPool[21], this.host.address());
		match.setProperty(stringPool[45], sI.getProperty(stringPool[53]));
		match.setProperty(stringPool[35], id);
		match.connected = true;

		// Interface linking needs both lowest interface indexes; zero on either side ends the
		// method with only the protocol records linked.
		if ((sI.localLowIntIfIndex == 0) || (dI.localLowIntIfIndex == 0))
			return;

		// Interfaces with an aggregator on either side are left unlinked.
		if (sI.hasAggregator() || dI.hasAggregator()) {
			AtiIPDDebug.msg(host, logTag, stringPool[22]);
			return;
		}

		// Link the interfaces together without replacing an existing
		// connection.
		Layer3Interface sourceIface = this.getInterfaceByIndex(sI.localLowIntIfIndex);
		Layer3Interface destIface = destRouter.getInterfaceByIndex(dI.localLowIntIfIndex);
		if (sourceIface == null || destIface == null)
			return;

		if (sI.localLowIntMAC == null || dI.localLowIntMAC == null)
			return;

		// The MACs must agree crosswise: our interface MAC must equal what the remote adjacency
		// reports, and theirs must equal what source reports.
		if ((sI.localLowIntMAC.equals(match.remoteMAC))
				&& (dI.localLowIntMAC.equals(source.remoteMAC))) {
			// Only link up the interfaces if there are no existing connections
			if ((sourceIface.hasConnections()) || (destIface.hasConnections()))
				return;

			AtiIPDDebug.msg(host, logTag,  stringPool[29]
					+ sI.localLowIntIfIndex + stringPool[31] + dI.localLowIntIfIndex);
			// A link is added on each interface so that each can find the other; linkInterfaces
			// later requires that reverse link before it emits orders.
			sourceIface.addConnection(new RouterLink(destRouter,destIface,false));
			destIface.addConnection(new RouterLink(this,sourceIface,false));
		}
	}

	// Link by remote system IDs and remote MAC addresses
	private void linkIsisAdjacencyByMac(AtiLayer3Discovery discovery, AtiISISAdjacency source) {

		// Used when this router has the level-2 flag and not level 1. Setup and remote-router
		// lookup follow linkIsisAdjacency. The search differs: a candidate must name this router
		// through its normalized remoteSysId and is then accepted by MAC rules alone, with no
		// circuit comparison.
		final int debugLevel = AtiLayer3Host.debugLevel;
		int id = discovery.nextConnectionId();
		source.setProperty(stringPool[222], id);
		source.setProperty(stringPool[224], localSysId);
		source.setProperty(stringPool[203], this.host.address());

		AtiIPDISISInterface sI = source.ourInterface;
		if (sI == null) {
			AtiIPDDebug.msg(host, logTag, stringPool[211] + source.localExtCircuit);
			return;
		}
		source.setProperty(stringPool[219], sI.getProperty(stringPool[193]));

		// Get the remote system ID for this adjacency
		String destSysId = source.remoteSysId;
		if (destSysId == null || destSysId.length() == 0) {
			AtiIPDDebug.msg(host, logTag, stringPool[208]);
			return;
		}
		source.setProperty(stringPool[183], destSysId);
		AtiIPDDebug.msg(host, logTag, stringPool[210] + destSysId + stringPool[223] + source.localExtCircuit
				+ stringPool[192] + source.remoteExtCircuit);

		if ((0L == source.localExtCircuit) || (0L == source.remoteExtCircuit)) {
			AtiIPDDebug.msg(host, logTag, stringPool[217]);
			return;
		}

		AtiLayer3Router destRouter = null;
		destRouter = discovery.routerForSysId(destSysId);
		if (destRouter == null) {

			// Fall back to the normalized system ID
			if (destSysId.length() == 12) {
				String normalizedId = normalizeSystemId(destSysId);
				AtiIPDDebug.msg(host, logTag, stringPool[179] + normalizedId);
				destRouter = discovery.routerForAddress(normalizedId);
			}
			if (destRouter == null) {
				AtiIPDDebug.msg(host, logTag, stringPool[220] + source.remoteSysId);
				return;
			}
		} else {
			AtiIPDDebug.msg(host, logTag, stringPool[184]);
		}
		AtiISISAdjacency match = null;

		// Now search through the remote router ISIS adjacencies to find the
		// one that matches us
		Vector<AtiISISAdjacency> adjacencies = destRouter.isisAdjacencies();

		int i = 0;
		boolean go = debugLevel == 0;

		while (go ? i < adjacencies.size() : true) {
			AtiISISAdjacency dest;

			if (go)
				dest = adjacencies.elementAt(i);
			else
				break;

			go = true;
			i++;

			if (dest.remoteSysId != null || debugLevel != 0) {

				// maybeThis can only be this router past this check, so the branches below follow
				// this router's own level-2 flag, not the remote one.
				String destSysIdNorm = normalizeSystemId(dest.remoteSysId);
				AtiLayer3Router maybeThis = discovery.routerForAddress(destSysIdNorm);
				if (maybeThis == null || maybeThis != this)
					continue;

				String msg = !maybeThis.isisLevel2Enabled ? stringPool[207] + destSysIdNorm
						: stringPool[194] + destSysIdNorm;
				AtiIPDDebug.msg(host, logTag, msg);
				AtiIPDISISInterface dI = dest.ourInterface;

				if (maybeThis.isisLevel2Enabled == false) {

					if (dI != null) {
						AtiIPDDebug.msg(host, logTag, stringPool[221] + dI.localLowIntMAC);
					}
				} else if (dI != null) {
					// Level 2: when our interface MAC is null, empty or starts with the pool
					// prefix, the candidate is taken only if its own interface MAC is in the same
					// state; otherwise it is skipped.
					if (sI.localLowIntMAC == null || (sI.localLowIntMAC.length() == 0)
							|| sI.localLowIntMAC.startsWith(stringPool[189])) {
						if (dI.localLowIntMAC == null || (dI.localLowIntMAC.length() == 0)
								|| dI.localLowIntMAC.startsWith(stringPool[206])) {
							AtiIPDDebug.msg(host, logTag, stringPool[214]);
							match = dest;
							break;
						}
						AtiIPDDebug.msg(host, logTag, stringPool[180]);
						if (debugLevel == 0)
							continue;
					}
					// With our MAC present, a candidate whose own interface MAC is null, empty or
					// prefix-marked is skipped.
					if (dI.localLowIntMAC == null || (dI.localLowIntMAC.length() == 0)
							|| dI.localLowIntMAC.startsWith(stringPool[195])) {
						AtiIPDDebug.msg(host, logTag, stringPool[197]);
						if (debugLevel == 0)
							continue;
					}
				}
				// With the level-2 flag off, the level-1 rule of linkIsisAdjacency applies; with
				// it on, the two MACs must match crosswise, our interface MAC against the
				// candidate's remoteMAC and theirs against source.remoteMAC.
				if (dI != null) {
					if (maybeThis.isisLevel2Enabled == false) {
						if (dest.remoteMAC == null || (dest.remoteMAC.startsWith(stringPool[186]))
								|| (dest.remoteMAC.length() == 0) || (dI.localLowIntMAC == null)
								|| (dI.localLowIntMAC.startsWith(stringPool[218]))
								|| (dI.localLowIntMAC.length() == 0)) {
							AtiIPDDebug.msg(host, logTag, stringPool[188]);
							match = dest;
							break;
						}
						if (dest.remoteMAC != null && (dI.localLowIntMAC != null
								& dest.remoteMAC.equals(dI.localLowIntMAC))) {
							AtiIPDDebug.msg(host, logTag, stringPool[200]);
							match = dest;
							break;
						}
					} else if (sI.localLowIntMAC.equals(dest.remoteMAC)
							&& dI.localLowIntMAC.equals(source.remoteMAC)) {
						AtiIPDDebug.msg(host, logTag, stringPool[181]);
						match = dest;
						break;
					}
				}
			}
		}
		if (match == null) {
			AtiIPDDebug.msg(host, logTag, stringPool[185]);
			return;
		}

		AtiIPDISISInterface dI = match.ourInterface;

		if (dI == null) {
			AtiIPDDebug.msg(host, logTag, stringPool[187] + match.localExtCircuit);
			return;
		}
		// Fill in the link properties
		source.setProperty(stringPool[215], destRouter.host.address());
		source.setProperty(stringPool[205], dI.getProperty(stringPool[201]));
		source.connected = true;

		match.setProperty(stringPool[216], destRouter.localSysId);
		match.setProperty(stringPool[198], destRouter.host.address());
		match.setProperty(stringPool[191], dI.getProperty(stringPool[190]));
		match.setProperty(stringPool[199], localSysId);
		match.setProperty(stringPool[196], this.host.address());
		match.setProperty(stringPool[202], sI.getProperty(stringPool[204]));
		match.setProperty(stringPool[209], id);
		match.connected = true;

		// A remote router on level 1 gets only the protocol link; for the rest, interface linking
		// runs under the same conditions as in linkIsisAdjacency.
		if (destRouter.isisLevel1Enabled == true)
			return;
		if ((sI.localLowIntIfIndex == 0) || (dI.localLowIntIfIndex == 0))
			return;

		if (sI.hasAggregator() || dI.hasAggregator()) {
			AtiIPDDebug.msg(host, logTag,  stringPool[212]);
			return;
		}

		// Link the interfaces together without replacing an existing
		// connection.
		Layer3Interface sourceIface = this.getInterfaceByIndex(sI.localLowIntIfIndex);
		Layer3Interface destIface = destRouter.getInterfaceByIndex(dI.localLowIntIfIndex);
		if (sourceIface == null || destIface == null)
			return;

		if (sI.localLowIntMAC == null || dI.localLowIntMAC == null)
			return;

		if (sI.localLowIntMAC.equals(match.remoteMAC)
				&& dI.localLowIntMAC.equals(source.remoteMAC)) {
			// Only link up the interfaces if there are no existing
			// connections
			if (sourceIface.hasConnections() || destIface.hasConnections())
				return;

			AtiIPDDebug.msg(host, logTag, stringPool[213]
					+ sI.localLowIntIfIndex + stringPool[182] + dI.localLowIntIfIndex);
			sourceIface.addConnection(new RouterLink(destRouter,destIface,false));
			destIface.addConnection(new RouterLink(this,sourceIface,false));
		}
	}

	// Link by remote system IDs and remote IP addresses
	private void linkIsisAdjacencyByIp(AtiLayer3Discovery discovery, AtiISISAdjacency source) {

		// Used when this router has the level-1 flag. The remote router is looked up by address,
		// using the system ID normalized when it has twelve characters, and must itself be on
		// level 1. A candidate matches when its normalized remoteSysId resolves to this router and
		// equals the local IP of source's ISIS interface. Only the protocol records are linked; no
		// Layer3Interface connection is made.
		final int debugLevel = AtiLayer3Host.debugLevel;
		int id = discovery.nextConnectionId();
		source.setProperty(stringPool[162], id);
		source.setProperty(stringPool[156], localSysId);
		source.setProperty(stringPool[155], this.host.address());

		AtiIPDISISInterface sI = source.ourInterface;
		if (sI == null) {
			AtiIPDDebug.msg(host, logTag, stringPool[173] + source.localExtCircuit);
			return;
		}
		source.setProperty(stringPool[157], sI.getProperty(stringPool[166]));

		// Get the remote system ID for this adjacency
		String destSysId = source.remoteSysId;
		// A missing remote system ID ends here without a message, unlike the other ISIS matchers.
		if (destSysId == null || destSysId.length() == 0) {
			return;
		}

		// Twelve-character system IDs are normalized first
		if (destSysId.length() == 12) {
			destSysId = normalizeSystemId(destSysId);
		}
		source.setProperty(stringPool[170], destSysId);
		AtiIPDDebug.msg(host, logTag, stringPool[158] + destSysId);

		AtiLayer3Router destRouter = null;
		destRouter = discovery.routerForAddress(destSysId);

		if (destRouter == null) {
			AtiIPDDebug.msg(host, logTag, stringPool[165] + destSysId);
			return;
		}

		if (destRouter.isisLevel1Enabled == false) {
			AtiIPDDebug.msg(host, logTag, stringPool[167]);
			return;
		}
		AtiISISAdjacency match = null;

		// Now search through the remote router ISIS adjacencies to find the one
		// that matches us
		Vector<AtiISISAdjacency> adjacencies = destRouter.isisAdjacencies();

		int i = 0;
		boolean go = debugLevel == 0;

		while (go ? i < adjacencies.size() : true) {
			AtiISISAdjacency dest;

			if (go)
				dest = adjacencies.elementAt(i);
			else
				break;

			go = true;
			i++;

			if (dest.remoteSysId != null || debugLevel != 0) {
				String destSysIdNorm;
				AtiLayer3Router maybeThis = null;

				destSysIdNorm = normalizeSystemId(dest.remoteSysId);
				if (destRouter.isisLevel1Enabled) {
					maybeThis = discovery.routerForAddress(destSysIdNorm);
					if (maybeThis == null || maybeThis != this)
						continue;

					// The normalized system ID is compared with an IP address, so a match depends
					// on normalizeSystemId producing text in the same form as localIP.
					if (destSysIdNorm.equals(sI.localIP)) {
						match = dest;
						break;
					}
				}
			}
		}

		if (match == null) {
			AtiIPDDebug.msg(host, logTag, stringPool[163]);
			return;
		}

		AtiIPDISISInterface dI = match.ourInterface;

		if (dI == null) {
			AtiIPDDebug.msg(host, logTag, stringPool[164] + match.localExtCircuit);
			return;
		}
		// Fill in the link properties
		source.setProperty(stringPool[169], destRouter.host.address());
		source.setProperty(stringPool[161], dI.getProperty(stringPool[160]));
		source.connected = true;

		match.setProperty(stringPool[168], destRouter.localSysId);
		match.setProperty(stringPool[172], destRouter.host.address());
		match.setProperty(stringPool[177], dI.getProperty(stringPool[176]));
		match.setProperty(stringPool[178], localSysId);
		match.setProperty(stringPool[174], this.host.address());
		match.setProperty(stringPool[175], sI.getProperty(stringPool[171]));
		match.setProperty(stringPool[159], id);
		match.connected = true;
	}

	/**
	 * Pairs source with the endpoint on the router at source.remoteAddress whose local
	 * discriminator equals source.remoteDisc. The remote endpoint is taken by key alone, and its
	 * connected flag plays no part. Both ends end up connected, carrying the same id and each
	 * other's router address.
	 */
	private void linkBfdEndpoint(AtiLayer3Discovery discovery, AtiIPDBFDEndpoint source) {

		int id = discovery.nextConnectionId();
		source.setProperty(stringPool[98], id);

		if (source.remoteAddress == null)
			return;

		// Resolved with routerForAddress, whereas OSPF uses the neighbor-address lookup.
		AtiLayer3Router remoteRouter = discovery.routerForAddress(source.remoteAddress);

		if (remoteRouter == null)
			return;

		AtiIPDBFDEndpoint dest = remoteRouter.bfdEndpointWithDiscriminator(source.remoteDisc);

		if (dest == null)
			return;

		source.connected = true;
		source.setProperty(stringPool[101], remoteRouter.getIpAddress());

		dest.connected = true;
		dest.setProperty(stringPool[100], id);
		dest.setProperty(stringPool[99], getIpAddress());
	}

	/**
	 * Pairs source with an unconnected BGP peer on source.remoteRouter that points back at this
	 * router and whose two name properties match source's values crosswise: remoteAS against the
	 * candidate's peerNameExt and eName against its peerName. A missing remote router, remote list
	 * or local value ends the attempt after the id is already stored on source.
	 */
	private void linkBgpPeer(AtiLayer3Discovery discovery, AtiBGPPeer source) {

		final int debugLevel = AtiLayer3Host.debugLevel;
		int id = discovery.nextConnectionId();
		source.setProperty(stringPool[226], id);

		if (source.remoteRouter == null)
			return;

		if (source.remoteRouter.bgpPeerList == null)
			return;

		String remoteAS = source.getProperty(stringPool[232]);

		if (remoteAS == null || remoteAS.length() == 0)
			return;

		String eName = source.getProperty(stringPool[227]);

		if (eName == null || eName.length() == 0)
			return;

		// Try to find the corresponding remote BGP peer that matches this one.
		AtiBGPPeer dest = null;

		Vector<AtiBGPPeer> neighbors = source.remoteRouter.bgpPeers();

		int i = 0;
		boolean go = debugLevel == 0;

		while (go ? i < neighbors.size() : true) {
			AtiBGPPeer theOne;

			if (go)
				theOne = neighbors.elementAt(i);
			else
				break;

			// Make sure the peer is pointing at us
			if ((this == theOne.remoteRouter) || (debugLevel != 0)) {

				String peerName = theOne.getProperty(stringPool[231]);
				if (peerName != null || debugLevel != 0) {
					if (peerName.length() != 0 || debugLevel != 0) {

						String peerNameExt = theOne.getProperty(stringPool[230]);
						if (peerNameExt != null || debugLevel != 0) {
							if (peerNameExt.length() != 0 || debugLevel != 0) {

								if (remoteAS.equals(peerNameExt) && eName.equals(peerName) && !theOne.connected) {
									dest = theOne;
									break;
								}
							}
						}
					}
				}
			}
			i++;
			go = true;
		}

		if (dest == null) {
			AtiIPDDebug.msg(host, logTag,  stringPool[229] + source.remoteRouter.getIpAddress());
			return;
		}

		// Once matched, the id is written on source under a second key and on dest under its own
		// key, and both become connected, so the remote router's build only emits dest.
		source.setProperty(stringPool[225], id);
		source.connected = true;

		dest.setProperty(stringPool[228], id);
		dest.connected = true;
	}

	/**
	 * Same pairing scheme as linkBgpPeer, for LDP: ldpId must equal the candidate's peerName and
	 * ldpRemoteId its peerRemoteName. The candidate must point back at this router and be
	 * unconnected, and the first such peer is taken.
	 */
	private void linkLdpPeer(AtiLayer3Discovery discovery, AtiLDPPeer source) {

		final int debugLevel = AtiLayer3Host.debugLevel;
		int id = discovery.nextConnectionId();
		source.setProperty(stringPool[104], id);

		if (source.remoteRouter == null)
			return;

		if (source.remoteRouter.ldpPeerList == null)
			return;

		String ldpId = source.getProperty(stringPool[108]);

		if (ldpId == null || ldpId.length() == 0)
			return;

		String ldpRemoteId = source.getProperty(stringPool[103]);

		if (ldpRemoteId == null || ldpRemoteId.length() == 0)
			return;

		// Try to find the corresponding remote LDP peer that matches this one.
		AtiLDPPeer dest = null;

		Vector<AtiLDPPeer> neighbors = source.remoteRouter.ldpPeers();
		int i = 0;
		boolean go = debugLevel == 0;

		while (go ? i < neighbors.size() : true) {
			AtiLDPPeer theOne;

			if (go)
				theOne = neighbors.elementAt(i);
			else
				break;

			// Make sure the peer is pointing at us
			if ((this == theOne.remoteRouter) || (debugLevel != 0)) {

				String peerRemoteName = theOne.getProperty(stringPool[102]);
				if (peerRemoteName != null || debugLevel != 0) {
					if (peerRemoteName.length() != 0 || debugLevel != 0) {

						String peerName = theOne.getProperty(stringPool[107]);
						if (peerName != null || debugLevel != 0) {
							if (peerName.length() != 0 || debugLevel != 0) {

								if (ldpId.equals(peerName) && ldpRemoteId.equals(peerRemoteName) && !theOne.connected) {
									dest = theOne;
									break;
								}
							}
						}
					}
				}
			}
			i++;
			go = true;
		}

		if (dest == null) {
			AtiIPDDebug.msg(host, logTag,  stringPool[109] + source.remoteRouter.getIpAddress());
			return;
		}

		source.setProperty(stringPool[106], id);
		source.connected = true;

		dest.setProperty(stringPool[105], id);
		dest.connected = true;
	}

	/**
	 * Turns each two-way interface connection into a pair of entity orders, one in each router's
	 * shipment, plus one connection record and two connectivity lines written through the
	 * discovery. type selects the interfaces: one pool value admits only those with two or more
	 * connections, another only those with exactly one, and any other value admits all.
	 */
	private void linkInterfaces(AtiLayer3Discovery discovery, String type) {

		final int debugLevel = AtiLayer3Host.debugLevel;
		Enumeration<Layer3Interface> ifaces = this.interfacesByIndex.elements();
		boolean go = debugLevel == 0;

		while (go ? ifaces.hasMoreElements() : true) {
			Layer3Interface iface = go ? ifaces.nextElement() : null;
			
			go = true;
			if (type.equals(stringPool[149]) && iface.numConnections() < 2 && debugLevel == 0)
				continue;
			else if (type.equals(stringPool[154]) && iface.numConnections() != 1 && debugLevel == 0)
				continue;
			
			Enumeration<RouterLink> links = iface.connections();
			boolean more = debugLevel == 0;
			while (more ? links.hasMoreElements() : true) {
				RouterLink link;
				
				if (more)
					link = links.nextElement();
				else
					break;
				// Links already marked stale by an earlier emission, on this router or its peer,
				// are skipped.
				if (link.stale && debugLevel == 0)
					continue;
				
				// A link counts only when the peer interface holds a link back to this router and
				// interface; one-sided links are logged and skipped.
				RouterLink reverseLink = link.peer.findConnection(this,iface);
				if(reverseLink == null){
					AtiIPDDebug.msg(host,logTag,stringPool[141]
							+ (link.active?stringPool[138]:stringPool[136])+type+ stringPool[134]+ iface.index + stringPool[146]+this.ipAddress + stringPool[137]
							+ stringPool[152]+link.router.ipAddress);
					if(debugLevel == 0)
							continue;
				}
				Layer3Interface peerIface = link.peer;
				AtiLayer3Router peerRouter = link.router;

				AtiIPDDebug.msg(host,logTag, stringPool[153]
						+ (link.active ? stringPool[148] : stringPool[133]) + type + stringPool[140] + iface.index
						+ stringPool[145] + this.ipAddress + stringPool[135] + peerIface.index
						+ stringPool[144] + link.router.ipAddress);

				// One sequence id is shared by both orders, so the two interface records name the
				// same connection.
				int seq = discovery.nextConnectionId();
				// Keyed by this interface's index, the order carries its connector, the id, and
				// the far-end index and router address; the peer's label is added only when
				// non-empty.
				AtiEntityOrder theOrder = new AtiEntityOrder(AtiIPDInterface.orderClass, iface.index + "");

				theOrder.put(stringPool[142], iface.index + "");
				theOrder.put(stringPool[139], iface.hasConnector());
				theOrder.put(stringPool[147], seq + "");
				theOrder.put(stringPool[127], peerIface.index + "");
				theOrder.put(stringPool[126], peerRouter.getIpAddress());

				if (peerRouter.label != null && peerRouter.label.length() > 0)
					theOrder.put(stringPool[129], peerRouter.label);

				shipment.addOrder(theOrder);

				// The mirror order for the far interface goes into the peer router's shipment, so
				// that router's output includes the link even though the link is found here.
				theOrder = new AtiEntityOrder(AtiIPDInterface.orderClass, peerIface.index + "");
				theOrder.put(stringPool[132], peerIface.index + "");
				theOrder.put(stringPool[128], peerIface.hasConnector());
				theOrder.put(stringPool[130], seq + "");
				theOrder.put(stringPool[131], iface.index + "");
				theOrder.put(stringPool[151], this.getIpAddress());

				if (label != null && label.length() > 0)
					theOrder.put(stringPool[143], label);

				peerRouter.shipment.addOrder(theOrder);

				// Marking both directions stale keeps the peer router from emitting this
				// connection again when it runs linkInterfaces, and keeps the second type pass
				// here from repeating it.
				link.stale = true;
				reverseLink.stale = true;

				// The connection is recorded once, from this router's side, with this router as
				// the local device.
				AtiConnectionLink connectionLink = new AtiConnectionLink();
				connectionLink.connectionMethod = stringPool[150];
				connectionLink.localDevice.ip = this.ipAddress;
				connectionLink.localDevice.intr = iface.index + "";
				connectionLink.remoteDevice.ip = link.router.ipAddress;
				connectionLink.remoteDevice.intr = peerIface.index + "";
				this.discovery.addConnectionLink(connectionLink);
				
				// Connectivity is written for both directions, each call naming one end's router
				// and interface before the other's.
				discovery.writeHTMLInterfaceConnectivity(reverseLink.getRouter().getIpAddress(), reverseLink.getPeer().indexAsString(), 
						link.getRouter().getIpAddress(), link.getPeer().indexAsString());
				
				discovery.writeHTMLInterfaceConnectivity(link.getRouter().getIpAddress(), link.getPeer().indexAsString(),
						reverseLink.getRouter().getIpAddress(), reverseLink.getPeer().indexAsString());
			}
			// With debugLevel at zero, go is restored to true and the scan continues; otherwise
			// the outer loop stops after this interface.
			if(go){
				go = false;
				if(debugLevel != 0)
					break;
				else
					go = true;
			}else
				break;
		}
	}

	/**
	 * Pairs each unconnected local pseudowire endpoint with one on its remote router and writes an
	 * order pair sharing one connection id into both shipments. The first endpoint from the set's
	 * iterator decides for all of them whether matching uses site IDs (its localSiteId is
	 * positive) or VC IDs, so a set mixing both kinds is matched by one rule.
	 */
	private void linkPseudowires(AtiLayer3Discovery discovery) {

		final int debugLevel = AtiLayer3Host.debugLevel;
		boolean areSiteIds = false;

		HashSet<AtiIPDPWEndpoint> localEndpoints = discovery.pwEndpointsFor(this);

		if (localEndpoints == null)
			return;

		AtiIPDPWEndpoint anEndpoint = localEndpoints.iterator().next();

		// Decide whether to use the site IDs or the VC IDs
		// for matching local and remote PW endpoints
		if (anEndpoint.localSiteId > 0) {
			areSiteIds = true;
			AtiIPDDebug.msg(host, logTag, stringPool[93]);
		} else {
			areSiteIds = false;
			AtiIPDDebug.msg(host, logTag,  stringPool[95]);
		}

		// Match up all the local pseudowire tunnel endpoints with their
		// corresponding remote peers and create links

		Iterator<AtiIPDPWEndpoint> localIterator = localEndpoints.iterator();

		boolean linkable = debugLevel == 0;

		while (linkable ? localIterator.hasNext() : true) {
			AtiIPDPWEndpoint localPE;
			AtiLayer3Router remoteRouter;
			
			if (linkable)
				localPE = localIterator.next();
			else
				break;
			
			linkable = true;
			// Endpoints already paired when the remote router linked its own endpoints are
			// skipped.
			if (localPE.connected && debugLevel == 0)
				continue;

			// Find the router of the remote PE
			remoteRouter = discovery.routerForAddress(localPE.remoteAddress);
			
			if (remoteRouter == null){
				AtiIPDDebug.msg(host, logTag, stringPool[76]
						+ localPE.remoteAddress + stringPool[81]
								+ localPE.vcIndex);
				if (debugLevel == 0)
					continue;
			}

			// A remote router without an endpoint set gets a message, and the local endpoint is
			// skipped.
			HashSet<AtiIPDPWEndpoint> remotePwEndpoints = discovery.pwEndpointsFor(remoteRouter);
			if (remotePwEndpoints == null){
				AtiIPDDebug.msg(host, logTag, stringPool[92]
						+ localPE.remoteAddress + stringPool[73]
								+ localPE.vcIndex);
				if (debugLevel == 0)
					continue;
			}

			AtiIPDPWEndpoint remotePE = null;

			if (areSiteIds)
				remotePE = findRemotePwBySite(discovery, localPE, remotePwEndpoints);
			else
				remotePE = findRemotePwByVcId(discovery, localPE, remotePwEndpoints);

			// No remote match, or one already connected, leaves the local endpoint unconnected.
			if (remotePE == null){
				AtiIPDDebug.msg(host, logTag, stringPool[70]
						+ localPE.vcId + stringPool[61]
								+ localPE.remoteAddress + stringPool[90]
										+ localPE.vcIndex);
				continue;	
			}
			
			if (remotePE.connected){
				AtiIPDDebug.msg(host, logTag, stringPool[69]
						+ localPE.vcId + stringPool[91]
								+ localPE.remoteAddress + stringPool[78]);
				continue;
			}

			// We have a match!
			AtiIPDDebug.msg(host, logTag, stringPool[65]
					+ localPE.vcIndex + stringPool[64]
							+ remotePE.vcIndex + stringPool[88] + remoteRouter.ipAddress);

			int id = discovery.nextConnectionId();

			// The local order is keyed by the endpoint's vcIndex and names the far endpoint by its
			// vcIndex and router address; optional fields are written only when present or
			// positive.
			AtiEntityOrder myOrder = new AtiEntityOrder(AtiIPDPWEndpoint.orderClass, localPE.vcIndex);

			myOrder.put(stringPool[94], localPE.vcId + "");
			myOrder.put(stringPool[68], localPE.vcIndex);
			myOrder.put(stringPool[59], localPE.portIfIndex + "");
			myOrder.put(stringPool[75], localPE.vcIfIndex + "");
			myOrder.put(stringPool[84], localPE.vlan + "");
			if (localPE.serviceInstance != null)
				myOrder.put(stringPool[67], localPE.serviceInstance);
			if (localPE.derivedIfIndex > 0)
				myOrder.put(stringPool[96], localPE.derivedIfIndex + "");
			myOrder.put(stringPool[58], id + "");
			myOrder.put(stringPool[79], localPE.adminStatus + "");
			myOrder.put(stringPool[66], localPE.operStatus + "");
			myOrder.put(stringPool[72], remotePE.vcIndex);
			myOrder.put(stringPool[87], remoteRouter.getIpAddress());
			if (localPE.description != null)
				if (localPE.description.length() > 0)
					myOrder.put(stringPool[89], localPE.description);

			shipment.addOrder(myOrder);

			// The mirror order for the remote endpoint goes straight into the remote router's
			// shipment.
			AtiEntityOrder remoteOrder = new AtiEntityOrder(AtiIPDPWEndpoint.orderClass, remotePE.vcIndex);

			remoteOrder.put(stringPool[74], remotePE.vcId + "");
			remoteOrder.put(stringPool[57], remotePE.vcIndex);
			remoteOrder.put(stringPool[97], remotePE.portIfIndex + "");
			remoteOrder.put(stringPool[62], remotePE.vcIfIndex + "");
			remoteOrder.put(stringPool[63], remotePE.vlan + "");
			if (remotePE.serviceInstance != null)
				remoteOrder.put(stringPool[85], remotePE.serviceInstance);
			if (remotePE.derivedIfIndex > 0)
				remoteOrder.put(stringPool[86], remotePE.derivedIfIndex + "");
			remoteOrder.put(stringPool[71], id + "");
			remoteOrder.put(stringPool[77], remotePE.adminStatus + "");
			remoteOrder.put(stringPool[60], remotePE.operStatus + "");
			remoteOrder.put(stringPool[83], localPE.vcIndex);
			remoteOrder.put(stringPool[82], this.getIpAddress());
			if (remotePE.description != null)
				if (remotePE.description.length() > 0)
					remoteOrder.put(stringPool[80], remotePE.description);

			remoteRouter.shipment.addOrder(remoteOrder);

			// Marking both ends connected keeps either from being matched again, here or when the
			// remote router links its own endpoints.
			localPE.connected = true;
			remotePE.connected = true;
		}
	}

	// Find remote pseudowire endpoint matching localPE identified by
	// the pseudowire site IDs
	private AtiIPDPWEndpoint findRemotePwBySite(AtiLayer3Discovery discovery, AtiIPDPWEndpoint localPE,
			HashSet<AtiIPDPWEndpoint> remotePwEndpoints) {

		// Returns the first unconnected remote endpoint whose site IDs mirror localPE's and whose
		// remote address resolves to this router. For example, a local endpoint with local site 5
		// and remote site 9 matches a candidate with local site 9 and remote site 5. Iteration
		// follows HashSet order, so among several matches the chosen one is not fixed.
		final int debugLevel = AtiLayer3Host.debugLevel;
		AtiIPDPWEndpoint remotePE = null;

		Iterator<AtiIPDPWEndpoint> remoteIterator = remotePwEndpoints.iterator();

		boolean go = debugLevel == 0;

		while (go ? remoteIterator.hasNext() : true) {
			AtiIPDPWEndpoint potentialPE;

			if (go)
				potentialPE = remoteIterator.next();
			else
				return remotePE;

			if (potentialPE.connected && debugLevel == 0)
				continue;

			if (localPE.remoteSiteId != potentialPE.localSiteId && debugLevel == 0)
				continue;

			if (potentialPE.remoteSiteId != localPE.localSiteId && debugLevel == 0)
				continue;

			AtiLayer3Router remoteRouter = discovery.routerForAddress(potentialPE.remoteAddress);

			if (this != remoteRouter && debugLevel == 0)
				continue;

			remotePE = potentialPE;
			break;
		}
		return remotePE;
	}

	// Find remote pseudowire endpoint matching localPE identified by
	// the pseudowire vc IDs
	private AtiIPDPWEndpoint findRemotePwByVcId(AtiLayer3Discovery discovery, AtiIPDPWEndpoint localPE,
			HashSet<AtiIPDPWEndpoint> remotePwEndpoints) {

		// Same search keyed on an equal vcId instead of site IDs, again requiring the candidate to
		// point back at this router; the first unconnected hit in set order is returned.
		final int debugLevel = AtiLayer3Host.debugLevel;
		AtiIPDPWEndpoint remotePE = null;

		Iterator<AtiIPDPWEndpoint> remoteIterator = remotePwEndpoints.iterator();

		boolean go = debugLevel == 0;

		while (go ? remoteIterator.hasNext() : true) {

			AtiIPDPWEndpoint potentialPE;

			if (go)
				potentialPE = remoteIterator.next();
			else
				return remotePE;

			if (potentialPE.connected && debugLevel == 0)
				continue;

			if (localPE.vcId != potentialPE.vcId && debugLevel == 0)
				continue;

			AtiLayer3Router remoteRouter = discovery.routerForAddress(potentialPE.remoteAddress);
			if (this != remoteRouter && debugLevel == 0)
				continue;

			remotePE = potentialPE;
			break;
		}
		return remotePE;
	}

	/**
	 * Links each unconnected ISIS adjacency with the matcher picked by this router's level flags:
	 * level 1 uses the IP matcher, otherwise level 2 the MAC matcher, otherwise the general one.
	 * build only emits adjacencies, so linking must come before a router's build for these
	 * properties to be present. One try covers the whole loop, so an exception is logged once and
	 * the remaining adjacencies stay unlinked.
	 */
	void linkIsisAdjacencies(AtiLayer3Discovery discovery) {

		final int debugLevel = AtiLayer3Host.debugLevel;
		try {
			if (isisAdjacencyList != null) {
				int i = 0;
				boolean go = debugLevel == 0;

				while (go ? i < isisAdjacencyList.size() : true) {
					AtiISISAdjacency adjacency;
					if (go)
						adjacency = isisAdjacencyList.elementAt(i);
					else
						break;
					if (!adjacency.connected) {
						if (isisLevel1Enabled)
							linkIsisAdjacencyByIp(discovery, adjacency);
						else if (isisLevel2Enabled)
							linkIsisAdjacencyByMac(discovery, adjacency);
						else
							linkIsisAdjacency(discovery, adjacency);
					}
					go = true;
					i++;
				}
			}
		} catch (Exception e) {
			AtiIPDError.msg(getIpAddress(), logTag,
					stringPool[0],
					e);
		}
	}

	/**
	 * Emits everything this router holds into shipment: ISIS adjacencies, interface links for two
	 * type values, pseudowires, then BGP, OSPF and LDP peers (each linked first if still
	 * unconnected), MPLS paths and BFD endpoints. Each section has its own try, so an exception
	 * skips the rest of that section only and is logged with a section-specific message. Whichever
	 * of two routers builds first links both sides of a peer pair, so the later one just emits its
	 * connected record.
	 */
	public void build(AtiLayer3Discovery discovery) {

		final int debugLevel = AtiLayer3Host.debugLevel;

		try {
			if (isisAdjacencyList != null) {

				// Build the ISIS adjacencies
				int i = 0;
				boolean go = debugLevel == 0;

				while (go ? i < isisAdjacencyList.size() : true) {
					AtiISISAdjacency adjacency;

					if (go)
						adjacency = isisAdjacencyList.elementAt(i);
					else
						break;

					adjacency.build(host, shipment);
					go = true;
					i++;
				}
			}
		} catch (Exception e) {
			AtiIPDError.msg(getIpAddress(), logTag,
					stringPool[6],
					e);
		}

		try {
			// Two passes with different type values; links emitted in the first are stale by the
			// second.
			linkInterfaces(discovery, stringPool[12]);
		} catch (Exception e) {
			AtiIPDError.msg(getIpAddress(), logTag,
					stringPool[9],
					e);
		}

		try {
			linkInterfaces(discovery, stringPool[8]);
		} catch (Exception e) {
			AtiIPDError.msg(getIpAddress(), logTag,
					stringPool[7],
					e);
		}

		try {
			linkPseudowires(discovery);
		} catch (Exception e) {
			AtiIPDError.msg(getIpAddress(), logTag,
					stringPool[10],
					e);
		}

		try {

			if (bgpPeerList != null) {
				int i = 0;
				boolean go = debugLevel == 0;

				while (go ? i < bgpPeerList.size() : true) {
					AtiBGPPeer bgpPeer;

					if (go)
						bgpPeer = bgpPeerList.elementAt(i);
					else
						break;

					// Linking before building lets this peer's record carry the link properties; a
					// peer connected earlier by its partner only needs building.
					if (!bgpPeer.connected) {
						linkBgpPeer(discovery, bgpPeer);
					}
					bgpPeer.build(host, shipment);
					go = true;
					i++;
				}
			}
		} catch (Exception e) {
			AtiIPDError.msg(getIpAddress(), logTag,
					stringPool[13],
					e);
		}

		try {

			if (ospfNeighborList != null) {
				int i = 0;
				boolean go = debugLevel == 0;

				while (go ? i < ospfNeighborList.size() : true) {
					AtiOSPFNeighbor adjacency;

					if (go)
						adjacency = ospfNeighborList.elementAt(i);
					else
						break;

					if (!adjacency.connected) {
						linkOspfNeighbor(discovery, adjacency);
					}
					adjacency.build(host, shipment);
					go = true;
					i++;
				}
			}
		} catch (Exception e) {
			AtiIPDError.msg(getIpAddress(), logTag,
					stringPool[15],
					e);
		}

		try {

			if (ldpPeerList != null) {
				int i = 0;
				boolean go = debugLevel == 0;

				while (go ? i < ldpPeerList.size() : true) {
					AtiLDPPeer ldpPeer;

					if (go)
						ldpPeer = ldpPeerList.elementAt(i);
					else
						break;

					if (!ldpPeer.connected) {
						linkLdpPeer(discovery, ldpPeer);
					}
					ldpPeer.build(host, shipment);
					go = true;
					i++;
				}
			}
		} catch (Exception e) {
			AtiIPDError.msg(getIpAddress(), logTag,
					stringPool[14],
					e);
		}

		try {
			if (mplsPaths != null) {
				Enumeration<AtiIPDMPLSLabelSpacePath> paths = mplsPaths.elements();
				boolean go = debugLevel == 0;

				while (go ? paths.hasMoreElements() : true) {
					AtiIPDMPLSLabelSpacePath path;
					
					if(go)
						path = paths.nextElement();
					else
						break;
					
					// MPLS paths are built as stored; they have no linking step.
					path.build(host, shipment);
					go = true;
				}
			}
		} catch (Exception e) {
			AtiIPDError.msg(getIpAddress(), logTag,
					stringPool[5],
					e);
		}

		try {

			if (bfdEndpointMap != null) {

				Iterator<AtiIPDBFDEndpoint> i = bfdEndpointMap.values().iterator();

				boolean go = debugLevel == 0;

				while (go ? i.hasNext() : true) {
					AtiIPDBFDEndpoint bfdEndpoint;
					
					if (go)
						bfdEndpoint = i.next();
					else
						break;
					
					if (!bfdEndpoint.connected) {
						linkBfdEndpoint(discovery, bfdEndpoint);
					}
					bfdEndpoint.build(host, shipment);
					
					go = true;
				}
			}
		} catch (Exception e) {
			AtiIPDError.msg(getIpAddress(), logTag,
					stringPool[11],
					e);
		}
	}

	/**
	 * A null or empty name is ignored. A valid name always replaces mplsPaths with a new empty
	 * table, so calling this again discards paths added through getOrCreateMplsPath.
	 */
	void setMplsLabelSpaceName(String name) {
		if (name != null && name.length() != 0) {
			mplsLabelSpaceName = name;
			mplsPaths = new Hashtable<String, AtiIPDMPLSLabelSpacePath>();
		}
	}

	/**
	 * Tests the name alone; setMplsLabelSpaceName sets it only with a non-empty value and creates
	 * mplsPaths alongside.
	 */
	boolean hasMplsLabelSpace() {
		if (mplsLabelSpaceName != null)
			return true;
		return false;
	}

	String getMplsLabelSpaceName() {
		return mplsLabelSpaceName;
	}

	/**
	 * Looks up a path by the key that AtiIPDMPLSLabelSpacePath.keyFrom builds from tunnel index,
	 * ingress and egress; with create set, a miss adds a new path holding those three values.
	 * Returns null when keyFrom gives null, when no label space was set, or on a miss with create
	 * false.
	 */
	AtiIPDMPLSLabelSpacePath getOrCreateMplsPath(int tunnelIndex, String ingress, String egress,
			boolean create) {
		String key = AtiIPDMPLSLabelSpacePath.keyFrom(tunnelIndex, ingress, egress);

		if (key == null || mplsPaths == null)
			return null;
		AtiIPDMPLSLabelSpacePath result = mplsPaths.get(key);
		if (result == null && create) {
			result = new AtiIPDMPLSLabelSpacePath();
			mplsPaths.put(key, result);
			result.tunnelIndex = tunnelIndex;
			result.ingressIP = ingress;
			result.egressIP = egress;
		}
		return result;
	}

	/**
	 * The first non-zero value sticks: setRouterIndex(5) then setRouterIndex(9) leaves 5, while
	 * setRouterIndex(0) changes nothing, so a later call can still set it.
	 */
	void setRouterIndex(int value) {
		if (routerIndex == 0)
			routerIndex = value;
	}

	/**
	 * Copies the string to a char array and XORs it with 'z' only when it is a single character;
	 * longer strings pass through unchanged to xorDecodeToString.
	 */
	private static char[] xorStringToChars(String in) {
		char out[] = in.toCharArray();
		char k = 'z';
		if (out.length == 1)
			out[0] ^= k;
		return out;
	}

	/**
	 * XORs the passed array in place with a five-character key chosen by position (i % 5), so the
	 * sixth character reuses the first key character, then interns the result so equal strings
	 * share one instance.
	 */
	private static String xorDecodeToString(char[] in) {
		char key[] = { '\'', '\007', 'H', '?', 'z' };

		for (int i = 0, l = in.length; i < l; i++)
			in[i] ^= key[i % 5];
		return new String(in).intern();
	}

	/**
	 * Decoded once at class initialization and read by index throughout, as property keys and log
	 * text. Methods refer to entries by position, so inserting or removing an entry shifts the
	 * meaning of every later index.
	 */
	private static final String stringPool[] = { xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")),
			xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")), xorDecodeToString(xorStringToChars("")) };
}
