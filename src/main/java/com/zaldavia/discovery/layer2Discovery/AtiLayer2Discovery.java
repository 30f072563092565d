/*
 * Takes the bridge hosts from the discovery engine and passes each through a fixed chain of
 * processors. When every host has left the end of the chain, it links the switches, places hosts
 * and dumb repeaters on ports, and sends the shipments. primAcceptHost builds the switch model and
 * saveHost counts it. processQueueObject feeds the first processor, and each processor calls
 * processorFinished to pass the host on. The processors fill the shared MAC maps that linking
 * reads later. monitorProgress builds once, after seenLastHost and after finishedCount has reached
 * hostCount, then marks the extension completed so later calls return at once.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDDiscoveryExtension;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDProcessor;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDNode;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.layer3HPDiscovery.AtiLayer3Discovery;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.utils.dns.AtiDNSLookup;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;

import java.io.BufferedWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Layer 2 discovery: takes the bridges the engine found, runs them through the
 * layer 2 processors (forwarding tables, vendor and LAG extensions, MAC tables),
 * then links the switches to one another, places the hosts on switch ports and
 * ships one shipment per switch and per dumb repeater.
 */
public class AtiLayer2Discovery extends AtiIPDDiscoveryExtension implements AtiFactoryNames {

	/** Label of the links found from the forwarding tables. */
	static final String FDB_LINK = "fdb";

	/**
	 * Switches keyed by node id, which is the host address; primAcceptHost skips any address
	 * already here.
	 */
	Hashtable<String, AtiLayer2Device> devices = new Hashtable<String, AtiLayer2Device>();
	/**
	 * MAC to owning switch: a MAC found here on a port means the port sees that switch, and
	 * hostMacs leaves it out of the hosts; a later put for the same MAC replaces the earlier
	 * switch.
	 */
	Hashtable<String, AtiLayer2Device> switchMacs = new Hashtable<String, AtiLayer2Device>();
	/**
	 * Read only by hostMacs, to keep bridge MACs out of the host MACs of a port.
	 */
	HashSet<String> bridgeMacs = new HashSet<String>();
	/**
	 * Anything added by markAddressLinked; hostMacs drops a port MAC that equals an entry here.
	 */
	HashSet<String> linkedAddresses = new HashSet<String>();
	Hashtable<String, AtiLayer2Device> aggParticipants = new Hashtable<String, AtiLayer2Device>();
	/**
	 * Both maps are keyed by protocol name and filled together by registerDiscoveryProtocol; a
	 * second registration of a protocol replaces the first.
	 */
	Hashtable<String, Object> protocolData = new Hashtable<String, Object>();
	Hashtable<String, AtiLayer2VendorExtension> protocolExtensions = new Hashtable<String, AtiLayer2VendorExtension>();
	/**
	 * Each repeater is added once by attach; buildShipments ships them after the switches.
	 */
	Vector<AtiLayer2DumbRepeater> repeaters = new Vector<AtiLayer2DumbRepeater>();
	/**
	 * Filled by buildSwitchGroups; each inner vector is one set of switches joined by peer links.
	 */
	Vector<Vector<AtiLayer2Device>> switchGroups = new Vector<Vector<AtiLayer2Device>>();
	Vector<AtiFactoryShipment> shipments = new Vector<AtiFactoryShipment>();
	/**
	 * Raised only in the synchronized nextConnectionId, so the first id is 1.
	 */
	private int connectionId = 0;
	/**
	 * The build starts only when finishedCount, the hosts that left the last processor, reaches
	 * hostCount, the switches saved.
	 */
	private int hostCount = 0;
	private int finishedCount = 0;

	Layer2PauseProcessor pauseProcessor;
	Layer2BridgeProcessor bridgeProcessor;
	AtiLayer2VendorProcessor vendorProcessor;
	AtiLayer2LAGVendorProcessor lagProcessor;
	Layer2ThrottleProcessor throttleProcessor;
	MacTableProcessor macTableProcessor;
	private AtiIPDProcessor[] chain;

	public AtiLayer2Discovery(AtiIPDDiscovery parent) {
		super(parent);
		pauseProcessor = new Layer2PauseProcessor(parent, this);
		bridgeProcessor = new Layer2BridgeProcessor(parent, this);
		vendorProcessor = new AtiLayer2VendorProcessor(parent, this);
		lagProcessor = new AtiLayer2LAGVendorProcessor(parent, this);
		throttleProcessor = new Layer2ThrottleProcessor(parent, this);
		macTableProcessor = new MacTableProcessor(parent, this);
		// The order is the path of every host: pause, bridge, vendor, LAG, throttle, then MAC
		// table; Layer2Collector sends a host from the MAC table processor back to the throttle
		// processor for its second pass.
		chain = new AtiIPDProcessor[] { pauseProcessor, bridgeProcessor, vendorProcessor, lagProcessor,
				throttleProcessor, macTableProcessor };
		// Each processor is linked to the one after it; this constructor gives macTableProcessor
		// no next processor.
		for (int i = 1; i < chain.length; i++)
			chain[i - 1].nextProcessor(chain[i]);
	}

	@Override
	public String name() {
		return getClass().getSimpleName();
	}

	String getTag() {
		return name();
	}

	/* ---- hosts coming in ---- */

	/**
	 * Makes the layer 2 host and switch of a bridge; null (no switch group) for a
	 * node that is no bridge or whose switch is already known.
	 */
	AtiLayer2Host primAcceptHost(AtiIPDHost host) {
		// A node that is not a bridge, or an address already saved, gives null, so the same
		// address yields one switch.
		String nodeId = host.address();
		if (!host.node.isBridge() || devices.containsKey(nodeId))
			return null;
		AtiLayer2Host l2host = new AtiLayer2Host(host.addressAsInt(), nodeId, host.subnet());
		// A failed copy is only logged; the switch is still built from the node.
		try {
			l2host.copyFrom(host);
		} catch (Exception e) {
			AtiIPDDebug.msg(host, name, e.toString());
		}
		AtiLayer2Device device = new AtiLayer2Device(nodeId, this);
		device.setLogAddress(nodeId);
		device.sysName = host.node.sysName();
		device.sysDescr = host.node.sysDescr();
		device.typeName = host.node.vendor();
		device.ifNames = new Vector<String>();
		// Each interface adds its name, registers its MAC as this switch's, and makes a port if it
		// has a bridge port index.
		for (Enumeration<AtiIPDInterface> e = host.node.interfaces(); e.hasMoreElements();) {
			AtiIPDInterface iface = e.nextElement();
			if (iface.name() != null)
				device.ifNames.add(iface.name());
			String mac = iface.macAddress();
			if (mac != null && mac.length() > 0)
				cacheMac(mac, device);
			String bridgePort = iface.bridgePortIndex();
			if (bridgePort == null)
				continue;
			try {
				// The bridge port index must parse as a decimal int: "12" makes port 12, while
				// "a1" is logged and that interface gets no port.
				Layer2Port port = Layer2Port.getOrCreatePort(Integer.parseInt(bridgePort), bridgePort, null, device);
				port.level = iface.index();
				port.snmpPortId = iface.index();
				port.alias = iface.name();
			} catch (NumberFormatException ex) {
				AtiIPDDebug.msg(host, name, ex.toString());
			}
		}
		l2host.node = device;
		return l2host;
	}

	/** Records the switch and counts its host as one the processors must finish. */
	void saveHost(AtiLayer2Host host) {
		devices.put(host.node.getNodeId(), host.node);
		hostCount++;
	}

	/** Routers' interface MACs are kept so a MAC seen on a port can name the router interface. */
	void addRoutedInterfaces(AtiIPDHost host, AtiFactoryShipment shipment) {
		// Every interface of the router goes into the shared ARP cache of the discovery state, so
		// a MAC later seen on a switch port can be mapped to that router interface.
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		for (Enumeration<AtiIPDInterface> e = host.node.interfaces(); e.hasMoreElements();)
			state.arpCache.addInterfaceMACMapping(host, e.nextElement());
	}

	@Override
	public void processQueueObject(Object o) {
		// The queued object must be the AtiLayer2Host that primAcceptHost returned; anything else
		// fails the cast.
		chain[0].addHost((AtiLayer2Host) o);
	}

	/* ---- the processors hand the hosts on ---- */

	/** Hands the host to the next processor of the chain; past the last one it is finished. */
	synchronized void processorFinished(AtiIPDProcessor processor, AtiLayer2Host host) {
		// The method is synchronized, so callers that finish hosts at the same time do not lose
		// increments of finishedCount.
		if (processor.nextProcessor() != null)
			processor.nextProcessor().addHost(host);
		else
			finishedCount++;
	}

	/**
	 * This and recordHost are named entry points for the vendor and LAG processors, and both only
	 * pass the host on.
	 */
	void vendorHostFinished(AtiLayer2VendorProcessor processor, AtiLayer2Host host) {
		processorFinished(processor, host);
	}

	void recordHost(AtiLayer2LAGVendorProcessor processor, AtiLayer2Host host) {
		processorFinished(processor, host);
	}

	/* ---- what the processors and extensions record ---- */

	void cacheMac(String mac, AtiLayer2Device device) {
		// registerMac, addMacAddress and recordBridgeAddress all end here; a null MAC or switch is
		// ignored.
		if (mac != null && device != null)
			switchMacs.put(mac, device);
	}

	void registerMac(String mac, AtiLayer2Device device) {
		cacheMac(mac, device);
	}

	void addMacAddress(String mac, AtiLayer2Device device) {
		cacheMac(mac, device);
	}

	void recordBridgeAddress(String mac, AtiLayer2Device device) {
		cacheMac(mac, device);
	}

	void addBridgeMAC(String mac) {
		if (mac != null)
			bridgeMacs.add(mac);
	}

	void markAddressLinked(String address) {
		linkedAddresses.add(address);
	}

	/**
	 * This reads the same map that cacheMac fills, so any MAC registered for a switch finds it,
	 * not only a bridge id.
	 */
	AtiLayer2Device switchWithBridgeId(String mac) {
		if (mac == null)
			return null;
		return switchMacs.get(mac);
	}

	/**
	 * A linear scan of the switches: the first sysName match wins, and Hashtable order decides
	 * among duplicate names.
	 */
	AtiLayer2Device switchWithSysName(String sysName) {
		if (sysName == null)
			return null;
		for (Enumeration<AtiLayer2Device> e = devices.elements(); e.hasMoreElements();) {
			AtiLayer2Device d = e.nextElement();
			if (sysName.equals(d.sysName))
				return d;
		}
		return null;
	}

	Hashtable<String, AtiLayer2Device> aggParticipants() {
		return aggParticipants;
	}

	void registerDiscoveryProtocol(String protocol, AtiLayer2VendorExtension extension, Object data) {
		protocolData.put(protocol, data);
		protocolExtensions.put(protocol, extension);
	}

	Object discoveryProtocolData(String protocol) {
		return protocolData.get(protocol);
	}

	boolean collectGVRP() {
		// Both switches default to false when the property is not set.
		return properties().getPropertyAsBoolean("collectGVRP", "false");
	}

	boolean queryAllVLANs() {
		return properties().getPropertyAsBoolean("queryAllVLANs", "false");
	}

	/**
	 * Ids are shared by switch links, host ports and repeaters, so each connection of a run gets a
	 * distinct number.
	 */
	synchronized int nextConnectionId() {
		return ++connectionId;
	}

	/* ---- what the devices ask while they build ---- */

	AtiLayer3Discovery l3() {
		// Returns null when the run has no layer 3 discovery, because forAgent finds nothing.
		return AtiLayer3Discovery.forAgent(agent);
	}

	Hashtable<String, String> unbuiltIPs() {
		return agent.unbuiltIPs();
	}

	/** MAC to IP addresses, from the ARP cache. */
	Hashtable<String, Vector<String>> rarp() {
		return AtiDiscoveryState.getState().arpCache.reverseArpCache();
	}

	String ifIndexForMAC(String mac) {
		return AtiDiscoveryState.getState().arpCache.ifIndexForMAC(mac);
	}

	String firstPingedAddress(Vector<String> addresses) {
		return agent.firstPingedAddress(addresses);
	}

	/** The DNS name of an address, the address itself when there is no lookup or no name. */
	String d(String address) {
		AtiDNSLookup lookup = AtiIPDNode.dnsLookup();
		String name = lookup == null ? null : lookup.lookup(address);
		return name == null ? address : name;
	}

	/** All addresses of the node at the given address, comma separated. */
	String collectPropertyNames(String address) {
		Hashtable<String, Vector<String>> rarp = rarp();
		for (Enumeration<Vector<String>> e = rarp.elements(); e.hasMoreElements();) {
			Vector<String> ips = e.nextElement();
			if (ips.contains(address))
				return String.join(",", ips);
		}
		return address;
	}

	/* ---- linking ---- */

	/** The switches whose MACs a port has seen, other than its own. */
	HashSet<AtiLayer2Device> switchesSeen(Layer2Port port) {
		// A new set is built on each call, which lets linkPort run retainAll on the result; the
		// port's own switch is never included.
		HashSet<AtiLayer2Device> seen = new HashSet<AtiLayer2Device>();
		for (Iterator<String> i = port.macsSeen().iterator(); i.hasNext();) {
			AtiLayer2Device d = switchMacs.get(i.next());
			if (d != null && d != port.device)
				seen.add(d);
		}
		return seen;
	}

	/** The MACs a port has seen that belong to no switch. */
	HashSet<String> hostMacs(Layer2Port port) {
		HashSet<String> macs = new HashSet<String>();
		for (Iterator<String> i = port.macsSeen().iterator(); i.hasNext();) {
			String mac = i.next();
			// A host MAC belongs to no switch, is no bridge MAC, and is not marked linked.
			if (!switchMacs.containsKey(mac) && !bridgeMacs.contains(mac) && !linkedAddresses.contains(mac))
				macs.add(mac);
		}
		return macs;
	}

	/**
	 * Links the switches (port A.P sees switch B, port B.Q sees switch A and no
	 * switch is seen through both: one link, or a repeater between them when both
	 * ends see the same hosts), then places the hosts: a port that sees no switch
	 * and one host MAC holds that host, one that sees many host MACs is the uplink
	 * of a dumb repeater. The vendor extensions' discovery protocols and the link
	 * aggregations are hooked up first.
	 */
	void linkDevices() {
		// Extensions and LAG processing run before the forwarding table passes, so what they
		// record is in place when the ports are examined.
		for (Enumeration<String> e = protocolExtensions.keys(); e.hasMoreElements();) {
			String protocol = e.nextElement();
			protocolExtensions.get(protocol).processDiscoveryProtocol(protocol, protocolData.get(protocol));
		}
		lagProcessor.processLinkAggregation();
		// First pass: every port not yet linked is tried against the switches it sees.
		for (Enumeration<AtiLayer2Device> e = devices.elements(); e.hasMoreElements();) {
			AtiLayer2Device a = e.nextElement();
			for (Enumeration<Layer2Port> pe = a.portElements(); pe.hasMoreElements();) {
				Layer2Port p = pe.nextElement();
				if (!p.linked)
					linkPort(a, p);
			}
		}
		// Second pass: only ports still unlinked that see no switch at all, which are edge ports.
		for (Enumeration<AtiLayer2Device> e = devices.elements(); e.hasMoreElements();) {
			for (Enumeration<Layer2Port> pe = e.nextElement().portElements(); pe.hasMoreElements();) {
				Layer2Port p = pe.nextElement();
				if (p.linked || !switchesSeen(p).isEmpty())
					continue;
				HashSet<String> macs = hostMacs(p);
				// Exactly one host MAC means a directly attached host: the port keeps that MAC as
				// its description and gets its own connection id.
				if (macs.size() == 1) {
					p.isUplink = true;
					p.description = macs.iterator().next();
					p.linked = true;
					p.linkIndex = nextConnectionId();
				} else if (macs.size() > 1) {
					AtiLayer2DumbRepeater repeater = new AtiLayer2DumbRepeater(this);
					repeater.addUplink(p, nextConnectionId());
					repeater.setIfNames(macs);
					attach(repeater, p);
				}
			}
		}
	}

	private void linkPort(AtiLayer2Device a, Layer2Port p) {
		// For chain A–B–C: A's port p sees {B, C}, and B's port q toward A sees {A}, so the
		// overlap {A}∩{B, C} is empty and they link; C's port toward B sees {A, B}, and its
		// overlap with p is {B}, so C is skipped.
		HashSet<AtiLayer2Device> seenFromP = switchesSeen(p);
		for (Iterator<AtiLayer2Device> i = seenFromP.iterator(); i.hasNext();) {
			AtiLayer2Device b = i.next();
			for (Enumeration<Layer2Port> qe = b.portElements(); qe.hasMoreElements();) {
				Layer2Port q = qe.nextElement();
				if (q.linked)
					continue;
				HashSet<AtiLayer2Device> seenFromQ = switchesSeen(q);
				// q qualifies only if it looks back at a.
				if (!seenFromQ.contains(a))
					continue;
				seenFromQ.retainAll(seenFromP);
				if (!seenFromQ.isEmpty())
					continue;
				// When both ends see the same host MACs, a hub sits between them: one repeater
				// with both uplinks under one id.
				HashSet<String> shared = hostMacs(p);
				shared.retainAll(hostMacs(q));
				int id = nextConnectionId();
				if (shared.isEmpty()) {
					p.connect(q, id);
					p.fallbackLabel = FDB_LINK;
					q.fallbackLabel = FDB_LINK;
					AtiIPDDebug.msg(getTag(), name, "link " + a + " " + p.portName + " - " + b + " " + q.portName);
				} else {
					AtiLayer2DumbRepeater repeater = new AtiLayer2DumbRepeater(this);
					repeater.addUplink(p, id);
					repeater.addUplink(q, id);
					repeater.setIfNames(shared);
					attach(repeater, p);
					attach(repeater, q);
				}
				// After the first match p has its link, and its other candidate switches are not
				// tried.
				return;
			}
		}
	}

	private void attach(AtiLayer2DumbRepeater repeater, Layer2Port port) {
		// A repeater shared by two ports is listed once.
		if (!repeaters.contains(repeater))
			repeaters.add(repeater);
		// Setting linked keeps the second pass of linkDevices away from this port.
		port.linked = true;
		port.locationTag = repeater.name();
		AtiIPDDebug.msg(getTag(), name, "repeater " + repeater.name() + " on " + port.device + " " + port.portName);
	}

	/** Builds the shipments of the switches and repeaters from the links made. */
	void buildShipments() {
		// The reverse ARP table is fetched once and given to every switch and repeater build.
		Hashtable<String, Vector<String>> ipTable = rarp();
		for (Enumeration<AtiLayer2Device> e = devices.elements(); e.hasMoreElements();) {
			AtiLayer2Device device = e.nextElement();
			// A switch that fails is logged, its shipments are left out, and the other switches go
			// on.
			try {
				device.build(ipTable);
				device.buildMacShipment();
				shipments.add(device.shipment());
				shipments.add(device.macShipment());
			} catch (Exception ex) {
				AtiIPDError.msg(getTag(), name, device.getNodeId(), ex);
			}
		}
		// Repeater builds are outside the per-switch try, so a failure here ends buildShipments
		// and is caught in monitorProgress.
		for (int i = 0; i < repeaters.size(); i++) {
			repeaters.elementAt(i).buildOrders(ipTable);
			shipments.add(repeaters.elementAt(i).shipment);
		}
	}

	/** Ships the addresses that no switch port holds, one subnet order each. */
	void createUnconnectedIPs() {
		// One subnet shipment collects an IP stack order per unbuilt address, carrying the subnet
		// stored for it; the shipment is added only when it holds orders.
		AtiFactoryShipment s = new AtiFactoryShipment();
		s.node(getTag());
		s.type(ENT_SUBNET);
		for (Enumeration<String> e = unbuiltIPs().keys(); e.hasMoreElements();) {
			String ip = e.nextElement();
			AtiEntityOrder order = new AtiEntityOrder(ENT_IPSTACK, ip);
			order.put(ATTR_ADDRESS, ip);
			order.put(ATTR_SUBNET, unbuiltIPs().get(ip));
			s.addOrder(order);
		}
		if (!s.isEmpty())
			shipments.add(s);
	}

	/** Groups the switches that links join. */
	void buildSwitchGroups() {
		// A breadth-first walk over peerDevice: group grows while it is scanned, and done.add
		// fails for switches already placed. Links A–B and B–C plus a lone D give [A, B, C] and
		// [D].
		HashSet<AtiLayer2Device> done = new HashSet<AtiLayer2Device>();
		for (Enumeration<AtiLayer2Device> e = devices.elements(); e.hasMoreElements();) {
			AtiLayer2Device start = e.nextElement();
			if (done.contains(start))
				continue;
			Vector<AtiLayer2Device> group = new Vector<AtiLayer2Device>();
			group.add(start);
			done.add(start);
			for (int i = 0; i < group.size(); i++) {
				for (Enumeration<Layer2Port> pe = group.elementAt(i).portElements(); pe.hasMoreElements();) {
					AtiLayer2Device peer = pe.nextElement().peerDevice;
					if (peer != null && done.add(peer))
						group.add(peer);
				}
			}
			switchGroups.add(group);
		}
	}

	/** Writes one line per switch group to the layer 2 report file, when reports are on. */
	void writeSwitchGroups() {
		// Nothing is written unless CSV reports are on and the file opens.
		if (!shouldOpenCSVFiles())
			return;
		BufferedWriter bw = openFile(name() + ".csv");
		if (bw == null)
			return;
		try {
			for (int i = 0; i < switchGroups.size(); i++) {
				// Each line is the group's 1-based number and the vector's toString, e.g. "1,[A,
				// B]".
				bw.write((i + 1) + "," + switchGroups.elementAt(i).toString());
				bw.newLine();
			}
		} catch (Exception e) {
			AtiIPDError.msg(getTag(), name, name(), e);
		}
		closeFile(bw);
	}

	/* ---- progress ---- */

	@Override
	public void monitorProgress() {
		// Once the extension is completed, every later call returns here.
		if (extensionCompleted())
			return;
		for (int i = 0; i < chain.length; i++)
			unitsWorked += chain[i].unitsWorked();
		// The build waits until the last host has been seen and every saved switch has left the
		// chain.
		if (!seenLastHost() || finishedCount < hostCount)
			return;
		// A linking or build failure is logged; the shipments built so far are still sent and the
		// extension still completes.
		try {
			linkDevices();
			buildShipments();
		} catch (Exception e) {
			AtiIPDError.msg(getTag(), name, name(), e);
		}
		monitorProgress_finished();
		monitorProgress_report();
	}

	/** Sends the shipments built. */
	public void monitorProgress_finished() {
		for (int i = 0; i < shipments.size(); i++)
			sendShipment(shipments.elementAt(i));
	}

	/** Closes layer 2 discovery. */
	public void monitorProgress_report() {
		// After this, monitorProgress returns at its first check.
		extensionCompleted(true);
	}

	@Override
	public void updateProgress() {
		// Integer percent: 3 of 8 hosts finished gives 300 / 8 = 37; no hosts gives 0.
		percentCompleted = hostCount == 0 ? 0 : finishedCount * 100 / hostCount;
	}

	@Override
	public void cleanup() {
		// The processors are cleaned up before the base extension.
		for (int i = 0; i < chain.length; i++)
			chain[i].cleanup();
		super.cleanup();
	}
}
