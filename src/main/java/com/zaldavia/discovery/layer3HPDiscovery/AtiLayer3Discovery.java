/*
 * Takes the router hosts and models each router's interfaces, addresses and subnets, then passes
 * the router through the vendor, routing protocol and MPLS processors. Once every router has left
 * the chain, it links routers that share subnets and lets a PollScheduler match frame relay DLCIs.
 * It then builds each router and sends one shipment per router. A static map from discovery run to
 * instance lets other extensions reach this one through forAgent, and cleanup removes the entry.
 * hostFinished counts the hosts that leave the chain, and monitorProgress compares that count with
 * the hosts list.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.connectionDiscovery.AtiConnectionLink;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDDiscoveryExtension;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDProcessor;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDPWEndpoint;
import com.zaldavia.discovery.domain.AtiIPDVirtualCircuit;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.io.BufferedWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Layer 3 discovery: takes the routers the engine found, builds their
 * interfaces and subnets from the addresses and masks, runs them through the
 * vendor, routing protocol and MPLS processors, links the routers that share a
 * subnet (and the frame relay DLCIs that carry the same traffic) and ships one
 * shipment per router.
 */
public class AtiLayer3Discovery extends AtiIPDDiscoveryExtension implements AtiFactoryNames {

	/**
	 * Static and shared by all runs: an instance is reachable through forAgent only between its
	 * construction and its cleanup.
	 */
	private static final Hashtable<AtiIPDDiscovery, AtiLayer3Discovery> byAgent = new Hashtable<AtiIPDDiscovery, AtiLayer3Discovery>();

	String logAddr;
	/**
	 * Filled by addRouter; its size is the count that finishedCount must reach before the build.
	 */
	Vector<AtiLayer3Host> hosts = new Vector<AtiLayer3Host>();
	/**
	 * Every address of every router, plus each host address; a later router with the same address
	 * replaces the earlier one.
	 */
	Hashtable<String, AtiLayer3Router> routersByAddress = new Hashtable<String, AtiLayer3Router>();
	/**
	 * Keyed "network/prefix", so all addresses in one network share one Subnet.
	 */
	Hashtable<String, Subnet> subnets = new Hashtable<String, Subnet>();
	/**
	 * Rows are collected by writeHTMLInterfaceConnectivity and written out by writeConnectivity.
	 */
	Vector<String> connectivityRows = new Vector<String>();
	Hashtable<AtiLayer3Router, HashSet<AtiIPDPWEndpoint>> pwEndpoints = new Hashtable<AtiLayer3Router, HashSet<AtiIPDPWEndpoint>>();
	private int connectionId = 0;
	private int finishedCount = 0;

	AtiLayer3VendorProcessor vendorProcessor;
	AtiLayer3RoutingProtocolProcessor protocolProcessor;
	AtiLayer3MPLSProcessor mplsProcessor;
	private AtiIPDProcessor[] chain;

	public AtiLayer3Discovery(AtiIPDDiscovery parent) {
		super(parent);
		logAddr = name();
		// A null parent registers nothing, so forAgent cannot find that instance.
		if (parent != null)
			byAgent.put(parent, this);
		vendorProcessor = new AtiLayer3VendorProcessor(parent, this);
		protocolProcessor = new AtiLayer3RoutingProtocolProcessor(parent, this);
		mplsProcessor = new AtiLayer3MPLSProcessor(parent, this);
		// Each router passes the vendor, routing protocol and MPLS processors in that order; the
		// MPLS processor is given no next processor.
		chain = new AtiIPDProcessor[] { vendorProcessor, protocolProcessor, mplsProcessor };
		for (int i = 1; i < chain.length; i++)
			chain[i - 1].nextProcessor(chain[i]);
	}

	/** The layer 3 discovery of a discovery run, null if it has none. */
	public static AtiLayer3Discovery forAgent(AtiIPDDiscovery agent) {
		return agent == null ? null : byAgent.get(agent);
	}

	@Override
	public String name() {
		return getClass().getSimpleName();
	}

	/* ---- routers coming in ---- */

	@Override
	public Object acceptHost(AtiIPDHost host) {
		// Only routers are accepted; other nodes get null.
		if (!host.node.isRouter())
			return null;
		return addRouter(host);
	}

	/** Makes the router of a host: its interfaces, addresses, subnets and frame relay DLCIs. */
	AtiLayer3Host addRouter(AtiIPDHost host) {
		AtiLayer3Host l3host = new AtiLayer3Host(host.addressAsInt(), host.address(), host.subnet());
		try {
			l3host.copyFrom(host);
		} catch (Exception e) {
			AtiIPDDebug.msg(host, name, e.toString());
		}
		AtiLayer3Router router = new AtiLayer3Router(this, host.address());
		router.host = l3host;
		router.label = host.node.sysName();
		router.routerId = host.address();
		router.shipment.type(ENT_SUBNET);
		l3host.node = router;
		// All interfaces are made first, so the second loop can point an interface at the one
		// below it whatever their order.
		for (Enumeration<AtiIPDInterface> e = host.node.interfaces(); e.hasMoreElements();) {
			AtiIPDInterface iface = e.nextElement();
			Layer3Interface l3iface = new Layer3Interface(router, iface.index(), iface.snmpType());
			router.interfacesByIndex.put(iface.index(), l3iface);
		}
		for (Enumeration<AtiIPDInterface> e = host.node.interfaces(); e.hasMoreElements();) {
			AtiIPDInterface iface = e.nextElement();
			// An interface over itself, or with overIndex 0, gets no parent; when overIndex names
			// no known interface, the parent is null.
			if (iface.overIndex() > 0 && iface.overIndex() != iface.index())
				router.interfacesByIndex.get(iface.index()).parent = router.interfacesByIndex.get(iface.overIndex());
		}
		Vector<String> addresses = host.node.ipAddresses();
		// Addresses, interface indexes and masks are matched by position; ipInterfaceIndexes must
		// be at least as long as the addresses, and a missing mask gives null, so that address
		// gets no subnet.
		for (int i = 0; addresses != null && i < addresses.size(); i++) {
			int ifIndex = host.node.ipInterfaceIndexes().elementAt(i);
			String mask = i < host.node.ipMasks().size() ? host.node.ipMasks().elementAt(i) : null;
			addAddress(router, addresses.elementAt(i), mask, ifIndex);
		}
		// This runs after the addresses are added, so the host address can be found on its
		// interface.
		router.ifIndex = router.interfaceIndexForIpAddress(host.address());
		// The host address maps to the router even when it is not among the node's IP addresses.
		routersByAddress.put(host.address(), router);
		Vector<AtiIPDVirtualCircuit> circuits = host.node.virtualCircuits();
		for (int i = 0; circuits != null && i < circuits.size(); i++) {
			AtiIPDVirtualCircuit vc = circuits.elementAt(i);
			Layer3Interface source = router.interfacesByIndex.get(vc.ifIndex());
			// Only frame relay circuits on a known interface become DLCI connections; the target
			// sub-interface may be null.
			if (!vc.isFrame() || source == null)
				continue;
			RouteCollector rc = new RouteCollector(router, vc.snmpIndex(), source, vc.circuitState());
			rc.target = router.interfacesByIndex.get(vc.subIfIndex());
			router.connectionsByKey.put(rc.key, rc);
		}
		HashSet<AtiIPDPWEndpoint> endpoints = new HashSet<AtiIPDPWEndpoint>();
		// Saved vendor info values that are Hashtables are scanned for pseudowire endpoints, and
		// the set drops duplicates.
		for (Iterator<?> i = host.node.savedVendorInfo().values().iterator(); i.hasNext();) {
			Object info = i.next();
			if (!(info instanceof Hashtable))
				continue;
			for (Iterator<?> j = ((Hashtable<?, ?>) info).values().iterator(); j.hasNext();) {
				Object o = j.next();
				if (o instanceof AtiIPDPWEndpoint)
					endpoints.add((AtiIPDPWEndpoint) o);
			}
		}
		if (!endpoints.isEmpty())
			pwEndpoints.put(router, endpoints);
		hosts.add(l3host);
		return l3host;
	}

	/**
	 * Records an address of a router on its interface and puts the interface in
	 * the subnet that the address and mask give.
	 */
	void addAddress(AtiLayer3Router router, String address, String mask, int ifIndex) {
		// ipAddresses and ifIndexes stay parallel; addSubnetOrders pairs them by position.
		router.ipAddresses.add(address);
		router.ifIndexes.add(ifIndex);
		routersByAddress.put(address, router);
		Layer3Interface iface = router.interfacesByIndex.get(ifIndex);
		// An address on an unknown interface index makes an interface of SNMP type 0.
		if (iface == null) {
			iface = new Layer3Interface(router, ifIndex, 0);
			router.interfacesByIndex.put(ifIndex, iface);
		}
		Subnet subnet = subnetFor(address, mask);
		// With no valid mask, the address is still recorded on the router and interface but joins
		// no subnet.
		if (subnet == null)
			return;
		subnet.addIP(new Ip(iface, address, mask));
		iface.addSubnet(subnet);
		router.hasSubnet = true;
	}

	/** The subnet of an address and mask ("10.1.2.0/24"), made on first use; null for no valid mask. */
	Subnet subnetFor(String address, String mask) {
		if (mask == null || !AtiConvert.validMask(mask))
			return null;
		String network = AtiConvert.subnetFrom(address, mask);
		if (network == null)
			return null;
		int prefix = AtiConvert.maskSize(mask);
		String key = network + "/" + prefix;
		Subnet subnet = subnets.get(key);
		if (subnet == null) {
			subnet = new Subnet(key, network, prefix);
			subnets.put(key, subnet);
		}
		return subnet;
	}

	@Override
	public void processQueueObject(Object o) {
		chain[0].addHost((AtiLayer3Host) o);
	}

	/** Hands the host to the next processor of the chain; past the last one it is finished. */
	synchronized void hostFinished(AtiIPDProcessor processor, AtiLayer3Host host) {
		// The method is synchronized, so processors finishing hosts at the same time do not lose
		// increments of finishedCount.
		if (processor.nextProcessor() != null)
			processor.nextProcessor().addHost(host);
		else
			finishedCount++;
	}

	/* ---- lookups the routers and extensions make ---- */

	Vector<AtiLayer3Host> getHosts() {
		return hosts;
	}

	AtiLayer3Router routerForAddress(String address) {
		if (address == null)
			return null;
		return routersByAddress.get(address);
	}

	AtiLayer3Router findRouterByAddress(String address) {
		return routerForAddress(address);
	}

	/** A router by one of its addresses, else by its name. */
	AtiLayer3Router findRouter(String nameOrAddress) {
		// Router addresses are tried first, then router labels in the order the hosts were added.
		AtiLayer3Router router = routerForAddress(nameOrAddress);
		if (router != null || nameOrAddress == null)
			return router;
		for (int i = 0; i < hosts.size(); i++)
			if (nameOrAddress.equals(hosts.elementAt(i).node.label))
				return hosts.elementAt(i).node;
		return null;
	}

	AtiLayer3Router findRouterById(String routerId) {
		if (routerId == null)
			return null;
		// Router ids are searched before the id is tried as an address.
		for (int i = 0; i < hosts.size(); i++)
			if (routerId.equals(hosts.elementAt(i).node.routerId))
				return hosts.elementAt(i).node;
		return routerForAddress(routerId);
	}

	/** The router of a neighbor address: one that holds it, else one on the same subnet. */
	AtiLayer3Router routerForNeighborAddress(String address) {
		AtiLayer3Router router = routerForAddress(address);
		if (router != null)
			return router;
		for (Enumeration<Subnet> e = subnets.elements(); e.hasMoreElements();) {
			Subnet subnet = e.nextElement();
			Ip first = subnet.firstIP();
			if (first != null && first.mask != null
					&& subnet.address.equals(AtiConvert.subnetFrom(address, first.mask)))
				return first.iface.router;
		}
		return null;
	}

	AtiLayer3Router routerForSysId(String sysId) {
		if (sysId == null)
			return null;
		for (int i = 0; i < hosts.size(); i++) {
			AtiLayer3Router router = hosts.elementAt(i).node;
			// A match on either the local system id or the system id is enough.
			if (sysId.equals(router.localSysId) || sysId.equals(router.systemId))
				return router;
		}
		return null;
	}

	/** The LDP id (router id and label space) when it names a router of this discovery, else null. */
	String findLdpId(String label) {
		if (label == null)
			return null;
		for (int i = 0; i < hosts.size(); i++) {
			String id = hosts.elementAt(i).node.routerId;
			if (id != null && label.startsWith(id))
				return label;
		}
		return null;
	}

	/** The pseudowire endpoints the MPLS extensions saved for a router, null if none. */
	HashSet<AtiIPDPWEndpoint> pwEndpointsFor(AtiLayer3Router router) {
		return pwEndpoints.get(router);
	}

	/**
	 * The VLAN ("id" separator "name") of the router interface with this MAC. No
	 * VLAN of a router interface reaches layer 3, so there is none to give.
	 */
	public String macInfo(String mac) {
		return null;
	}

	public String macInfoWithConnector(String mac) {
		return macInfo(mac);
	}

	public String macInfoWithoutConnector(String mac) {
		return macInfo(mac);
	}

	/**
	 * Ids start at 1 and are distinct within this discovery.
	 */
	synchronized int nextConnectionId() {
		return ++connectionId;
	}

	void addConnectionLink(AtiConnectionLink link) {
		agent.addConnectionLink(link);
	}

	void writeHTMLInterfaceConnectivity(String router, String ifIndex, String peer, String peerIfIndex) {
		// Rows are stored as HTML table rows and written in the order they were added.
		connectivityRows.add("<tr><td>" + router + "</td><td>" + ifIndex + "</td><td>" + peer + "</td><td>"
				+ peerIfIndex + "</td></tr>");
	}

	int getPollInterval() {
		// The poll interval and the retry count each default to 5.
		return properties().getPropertyAsInt("pollInterval", "5");
	}

	int getPollRetries() {
		return properties().getPropertyAsInt("pollRetries", "5");
	}

	/* ---- linking ---- */

	/** Links the interfaces of the routers that share a subnet, each to each. */
	void linkSubnets() {
		// Every pair of IPs on different routers in a subnet links A's interface to B's router; a
		// subnet with three routers gives each interface two links.
		for (Enumeration<Subnet> e = subnets.elements(); e.hasMoreElements();) {
			Subnet subnet = e.nextElement();
			HashSet<AtiLayer3Router> routers = new HashSet<AtiLayer3Router>();
			for (Enumeration<Ip> a = subnet.ips(); a.hasMoreElements();) {
				Ip ipA = a.nextElement();
				routers.add(ipA.iface.router);
				for (Enumeration<Ip> b = subnet.ips(); b.hasMoreElements();) {
					Ip ipB = b.nextElement();
					// Two addresses of the same router on one subnet never link to each other.
					if (ipA.iface.router == ipB.iface.router)
						continue;
					ipA.iface.addConnection(new RouterLink(ipB.iface.router, ipB.iface, true));
				}
			}
			// WAN or LAN is judged from the first IP's interface; a subnet with fewer than two
			// routers is a cloud, and one with two or more is direct.
			boolean wan = subnet.firstIP() != null && subnet.firstIP().iface.isWAN();
			if (routers.size() < 2)
				subnet.type = wan ? Subnet.TYPE_WANCLOUD : Subnet.TYPE_LANCLOUD;
			else
				subnet.type = wan ? Subnet.TYPE_WANDIRECT : Subnet.TYPE_LANDIRECT;
		}
	}

	/**
	 * Links the two DLCI connections whose traffic matched: their interfaces are
	 * linked to each other.
	 */
	void linkConnections(AtiLayer3Router router, String key, AtiLayer3Router peer, String peerKey) {
		RouteCollector local = router.connectionsByKey.get(key);
		RouteCollector remote = peer.connectionsByKey.get(peerKey);
		if (local == null || remote == null)
			return;
		// The target sub-interface is preferred, and the source interface is used when there is
		// none; both directions are linked.
		Layer3Interface localIface = local.target != null ? local.target : local.source;
		Layer3Interface remoteIface = remote.target != null ? remote.target : remote.source;
		localIface.addConnection(new RouterLink(peer, remoteIface, true));
		remoteIface.addConnection(new RouterLink(router, localIface, true));
		// Each connection records the router at its far end.
		local.parent = peer;
		remote.parent = router;
	}

	/** Adds the interface and subnet orders of a router to its shipment. */
	void addSubnetOrders(AtiLayer3Router router) {
		for (int i = 0; i < router.ipAddresses.size(); i++) {
			String address = router.ipAddresses.elementAt(i);
			// addAddress always creates the interface for an index, so this lookup finds one.
			Layer3Interface iface = router.interfacesByIndex.get(router.ifIndexes.elementAt(i));
			AtiEntityOrder order = new AtiEntityOrder(ENT_IPSTACK, address);
			order.put(ATTR_ADDRESS, address);
			order.put(ATTR_IFINDEX, iface.index);
			router.shipment.addOrder(order);
			if (iface.subnets() == null)
				continue;
			for (Iterator<Subnet> s = iface.subnets().iterator(); s.hasNext();) {
				Subnet subnet = s.next();
				// When the interface has several subnets, the address order keeps the name of the
				// last one iterated.
				order.put(ATTR_SUBNET, subnet.name);
				AtiEntityOrder subnetOrder = new AtiEntityOrder(ENT_SUBNET, subnet.name);
				subnetOrder.put(ATTR_ADDRESS, subnet.address);
				subnetOrder.put(ATTR_PREFIX_LTH, subnet.prefixLength);
				subnetOrder.put(ATTR_TYPE, subnet.type);
				Vector<String> peers = new Vector<String>();
				for (Enumeration<Ip> e = subnet.ips(); e.hasMoreElements();) {
					Ip ip = e.nextElement();
					// Only the other routers on the subnet are listed, each by getIpAddress, and
					// they are joined with commas.
					if (ip.iface.router != router)
						peers.add(ip.iface.router.getIpAddress());
				}
				if (!peers.isEmpty())
					subnetOrder.put(ATTR_REMOTE_ADDRESSES, String.join(",", peers));
				router.shipment.addOrder(subnetOrder);
			}
		}
	}

	/* ---- progress ---- */

	@Override
	public void monitorProgress() {
		if (extensionCompleted())
			return;
		for (int i = 0; i < chain.length; i++)
			unitsWorked += chain[i].unitsWorked();
		// Nothing is built until the last host has been seen and every router has left the chain.
		if (!seenLastHost() || finishedCount < hosts.size())
			return;
		try {
			// The order matters: subnets are linked, then DLCIs are polled, and only then are
			// routers built and ordered. A failure anywhere is logged, the remaining steps are
			// skipped, and the extension still completes.
			linkSubnets();
			PollScheduler scheduler = new PollScheduler(this);
			scheduler.buildPeers();
			scheduler.run();
			for (int i = 0; i < hosts.size(); i++) {
				AtiLayer3Router router = hosts.elementAt(i).node;
				router.build(this);
				addSubnetOrders(router);
			}
			// Shipments go out only after every router has been built.
			for (int i = 0; i < hosts.size(); i++)
				sendShipment(hosts.elementAt(i).node.shipment);
			writeConnectivity();
		} catch (Exception e) {
			AtiIPDError.msg(logAddr, name, name(), e);
		}
		extensionCompleted(true);
	}

	private void writeConnectivity() {
		// No file is written when there are no rows or HTML output is off.
		if (connectivityRows.isEmpty() || !shouldOpenHTMLFiles())
			return;
		BufferedWriter bw = openHTMLFile(name() + ".html");
		if (bw == null)
			return;
		try {
			bw.write("<table>");
			for (int i = 0; i < connectivityRows.size(); i++)
				bw.write(connectivityRows.elementAt(i));
			bw.write("</table>");
		} catch (Exception e) {
			AtiIPDError.msg(logAddr, name, name(), e);
		}
		closeFile(bw);
	}

	@Override
	public void updateProgress() {
		// Integer percent: 2 of 3 routers finished gives 66; no hosts gives 0.
		percentCompleted = hosts.isEmpty() ? 0 : finishedCount * 100 / hosts.size();
	}

	@Override
	public void cleanup() {
		for (int i = 0; i < chain.length; i++)
			chain[i].cleanup();
		// After this, forAgent returns null for this run.
		if (agent != null)
			byAgent.remove(agent);
		super.cleanup();
	}
}
