/*
 * Holds what discovery gathered about one device (interface tables, neighbor and aggregator data,
 * CFM end points) and turns it into a shipment of entity orders plus connection links handed to
 * the owning discovery. The discovery fills the tables, then build() runs buildOrders: first one
 * order per entry of interfaceIds, then interface orders and one report per link for the ports,
 * then one order per CFM end point. The shipment is created on the first order, so it stays null
 * when nothing was added. The find*Aggregator methods match link aggregators against this device's
 * aggregators table, and reset() drops most references once the device is done.
 */
package com.zaldavia.discovery.connectionDiscovery;

import com.zaldavia.discovery.basicDiscovery.vendor.CiscoCDPConnection;
import com.zaldavia.discovery.basicDiscovery.vendor.FoundryFDPConnection;
import com.zaldavia.discovery.basicDiscovery.vendor.LLDPConnection;
import com.zaldavia.discovery.domain.AtiIPDCFMMaintenanceEndPoint;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregationInterface;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregator;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.message.AtiIPDDebug;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AtiConnectionDevice implements AtiFactoryNames {
	
	/**
	 * Tag passed with every debug message this class writes through AtiIPDDebug, built once at
	 * class load through xorToString.
	 */
	static String debugTag = xorToString(toXorBuffer(""));

	/**
	 * Owning discovery: supplies the log address, maps device ids to entity ids, and collects
	 * reported links and HTML connectivity lines; reset() clears it.
	 */
	private AtiConnectionDiscovery discovery;

	AtiConnectionHost host;

	String description;

	private String ip;

	Hashtable<String, String> localNames = new Hashtable<String, String>();

	/**
	 * Keyed by interface label; addInterfaceLinks copies the entry for the reported port, and the
	 * partner device's entry for the partner port, into the link's bp fields.
	 */
	Hashtable<String, String> bridgePorts = new Hashtable<String, String>();

	/**
	 * Keyed by interface label and created lazily by getInterfaces, so null means no interface was
	 * ever looked up, which buildOrders treats as having no interfaces.
	 */
	Hashtable<String, ConnectionPort> ports;

	AtiFactoryShipment shipment;

	/**
	 * initTables creates this together with vlanNames, macs and ipAddresses, and uses visited ==
	 * null as the sign that none of the four exist yet.
	 */
	HashSet<String> visited;

	Hashtable<String, String> vlanNames;

	Hashtable<String, String> macs;

	Hashtable<String, String> ipAddresses;

	Hashtable<String, String> aliases;

	Hashtable<String, String> ifIndexes;

	Hashtable<String, String> ifNames;

	Hashtable<String, String> ifTypes;

	Hashtable<String, String> ifSpeeds;

	Hashtable<String, String> ifStatus;

	Hashtable<Integer, Vector<CiscoCDPConnection>> cdpConnections;

	/**
	 * Each entry is a device id that addInterfaceIdOrders maps to an entity id through
	 * discovery.discoveryIpFor.
	 */
	Vector<String> interfaceIds;

	Hashtable<Integer, Vector<FoundryFDPConnection>> fdpConnections;

	public Vector<ConnectionPort> interfacesWithOverIndexes;

	Hashtable<String, String> neighbors;

	Hashtable<String, HashSet<String>> neighborSets;

	String sysName;

	/**
	 * Searched by all three find*Aggregator methods, which iterate it without a null check, so it
	 * must be set before any of them is called.
	 */
	Hashtable<String, AtiIPDLinkAggregator> aggregators;
	Hashtable<String, AtiIPDLinkAggregator> aggregatorsById = new Hashtable<String, AtiIPDLinkAggregator>();

	String location;

	// LLDP properties:

	Vector<LLDPConnection> lldpConnections;

	Hashtable<String, String> macByName = new Hashtable<String, String>();

	public Hashtable<String, String> lldpMACs = new Hashtable<String, String>();

	/**
	 * Keyed by ifIndex; addCfmOrders writes one order per entry and stores the key in that order.
	 */
	Hashtable<Integer, AtiIPDCFMMaintenanceEndPoint> cfmEndPoints = new Hashtable<Integer, AtiIPDCFMMaintenanceEndPoint>();

	// Constructor
	AtiConnectionDevice(String ip, AtiConnectionDiscovery pDiscovery) {
		// Only the tables initialized at their declarations exist now; the rest stay null until
		// initTables, getInterfaces or the discovery fills them.
		this.discovery = pDiscovery;
		this.ip = ip;
	}
	
	/**
	 * Clears the partner references of every port before dropping the tables; ip, description,
	 * shipment, bridgePorts, aggregators, aliases and cfmEndPoints are kept, so shipment() still
	 * returns the built result afterwards.
	 */
	void reset() {
		this.discovery = null;
		this.host = null;
		
		if (null != this.ports) {
			Enumeration<ConnectionPort> portList = getInterfaces().elements();
			while (portList.hasMoreElements()) {
				ConnectionPort current = portList.nextElement();
				current.partnerDevice = null;
				current.partnerPort = null;
			}
		}
		this.localNames = null;
		this.ports = null;
		this.visited = null;
		this.vlanNames = null;
		this.macs = null;
		this.ipAddresses = null;
		this.ifIndexes = null;
		this.ifNames = null;
		this.ifTypes = null;
		this.ifSpeeds = null;
		this.ifStatus = null;
		this.cdpConnections = null;
		this.fdpConnections = null;
		this.interfaceIds = null;
	}

	/**
	 * Creates the four tables only while visited is null, so a second call keeps existing
	 * contents, while a call after reset() starts from fresh tables.
	 */
	void initTables() {
		if (visited == null) {
			visited = new HashSet<String>();
			vlanNames = new Hashtable<String, String>();
			macs = new Hashtable<String, String>();
			ipAddresses = new Hashtable<String, String>();
		}
	}

	// IP accessor

	String getIp() {
		return ip;
	}

	// Discovery ID accessor

	String getDiscoveryId() {
		return discovery.getLogAddr();
	}

	// Interfaces accessor
	Hashtable<String, ConnectionPort> getInterfaces() {
		// Creates the table on first use; because reset() nulls it, a later call starts from an
		// empty table.
		if (ports == null)
			ports = new Hashtable<String, ConnectionPort>();

		return ports;
	}

	/**
	 * Also creates and registers the port when it is absent, leaving forced false.
	 */
	ConnectionPort getInterface(String name) {
		return getOrCreateInterface(name, false);
	}

	/**
	 * Looks up by label and creates and registers a port when missing; forced only marks a newly
	 * created port, and an existing one keeps its flag. A null name returns null without touching
	 * the table, which as a Hashtable rejects null keys.
	 */
	ConnectionPort getOrCreateInterface(String name, boolean forced) {
		if (name == null)
			return null;
		ConnectionPort iface = getInterfaces().get(name);
		if (iface == null) {
			iface = new ConnectionPort(name);
			if (forced) {
				iface.forced = true;
			}
			getInterfaces().put(name, iface);
		}
		return iface;
	}

	/**
	 * Builds the shipment for this device: orders for its interfaces and CFM
	 * end points, and links describing how its interfaces are connected to
	 * interfaces on other devices.
	 */
	public void build() {
		buildOrders();
	}

	/**
	 * Every path that adds an order calls this first; the shipment gets the device ip as its node
	 * and a fixed type.
	 */
	private void ensureShipment() {
		if (shipment == null) {
			shipment = new AtiFactoryShipment();
			shipment.node(getIp());
			shipment.type(encodedStrings[30]);
		}
	}

	/**
	 * Builds the order for this device. The order includes interface
	 * properties.
	 */

	private void buildOrders() {
		// ports is read directly rather than through getInterfaces, which would create an empty
		// table as a side effect.
		if (ports == null && cfmEndPoints.size() == 0)
			return;

		AtiIPDDebug.msg(getDiscoveryId(), debugTag, new StringBuilder(
				encodedStrings[27]).append(getIp()).toString());

		// Interface orders and links need the port table; CFM orders are added regardless, so a
		// device with only end points still gets a shipment.
		if (ports != null) {
			addInterfaceIdOrders();
			addInterfaceLinks();
		}
		addCfmOrders();
	}

	private void addInterfaceIdOrders() {
		if (interfaceIds != null) {
			ensureShipment();
			int i = 0;
			while (i < interfaceIds.size()) {
				String deviceId = interfaceIds.elementAt(i);
				String entityId = discovery.discoveryIpFor(deviceId);
				AtiEntityOrder order = new AtiEntityOrder(
						encodedStrings[29], entityId);
				shipment.addOrder(order);
				i++;
			}
		}
	}

	/**
	 * While skipFlag is 0, only ports with linked set produce anything: an order for the port, an
	 * order for each child, and a link report. The link is reported by whichever side is visited
	 * first, and both ends are marked.
	 */
	private void addInterfaceLinks() {
		Enumeration<ConnectionPort> ifList = getInterfaces().elements();
		while (ifList.hasMoreElements()) {
			ConnectionPort iface = ifList.nextElement();
			if (iface == null) {
				AtiIPDDebug.msg(getDiscoveryId(), debugTag, encodedStrings[26]);
				if (AtiConnectionLinkDevice.skipFlag == 0)
					continue;
			}
			// A nonzero skipFlag lets every port through, linked or not.
			if (iface.linked || AtiConnectionLinkDevice.skipFlag != 0) {
				// Create an order for the interface itself.
				addInterfaceOrder(iface, 0);

				// If the interface is not already linked, construct a link that
				// describes it and report it.
				if (!iface.reported) {
					iface.reported = true;

					// Construct an AtiConnectionLink.
					AtiConnectionLink link = new AtiConnectionLink();

					link.connectionMethod = iface.connectionType;

					link.localDevice.ip = ip;
					link.localDevice.intr = iface.label;
					link.localDevice.bp = bridgePorts
							.get(iface.label);
					link.localDevice.bottomIndexes = iface.bottomIndexes;
					// A remote address means the far end is not a discovered device, so the link
					// records only that address and remoteDevice stays empty; otherwise
					// partnerPort and partnerDevice must both be set.
					if (iface.remoteAddress != null) {
						link.unknownConnection = iface.remoteAddress;
					} else {
						// Marking the partner's port stops the partner device's own
						// addInterfaceLinks from reporting the same link in the opposite
						// direction.
						iface.partnerPort.reported = true;

						link.remoteDevice.ip = iface.partnerDevice.ip;
						link.remoteDevice.intr = iface.partnerPort.label;
						link.remoteDevice.bp = iface.partnerDevice.bridgePorts
								.get(iface.partnerPort.label);
						link.remoteDevice.bottomIndexes = iface.partnerPort.bottomIndexes;
					}
					discovery.addConnectionLink(link);
				}

				// Also create an order for each child.
				if (iface.children != null || AtiConnectionLinkDevice.skipFlag != 0) {
					int i = 0;
					while (i < iface.children.size()) {
						// Children share the parent's label, so they are numbered from 1 to keep
						// their entity ids distinct: a port "p" with two children gives ids "p",
						// "p1" and "p2".
						addInterfaceOrder(
								iface.children.elementAt(i),
								i + 1);
						i++;
					}
				}
			}
		}
	}

	/**
	 * The entity id joins the end point's snmpIndex() with one of its properties. Besides its own
	 * properties, the order copies values from endPoint.ma, endPoint.ma.md and endPoint.otherEnd,
	 * including otherEnd.ma.md.ip, so all of these must be set.
	 */
	private void addCfmOrders() {
		if (cfmEndPoints != null && cfmEndPoints.size() != 0) {
			ensureShipment();
			Enumeration<Integer> cfmEps = cfmEndPoints.keys();
			while (cfmEps.hasMoreElements()) {
				Integer ifIndex = cfmEps.nextElement();
				AtiIPDCFMMaintenanceEndPoint endPoint = cfmEndPoints
						.get(ifIndex);
				String index = endPoint.getProperty(encodedStrings[18]);
				// String concatenation: an snmpIndex of 3 and an index of "7" give "37".
				String entityId = endPoint.snmpIndex() + "" + index;
				AtiEntityOrder order = new AtiEntityOrder(
						AtiIPDCFMMaintenanceEndPoint.orderClass, entityId);
				order.put(encodedStrings[15], entityId);
				order.put(encodedStrings[17], ifIndex.toString());
				order.put(encodedStrings[7], encodedStrings[13]);
				order.put(encodedStrings[1],
						endPoint.ma.md.getProperty(encodedStrings[19]));
				order.put(encodedStrings[12],
						endPoint.ma.md.getProperty(encodedStrings[25]));
				order.put(encodedStrings[5],
						endPoint.ma.getProperty(encodedStrings[24]));
				order.put(encodedStrings[22],
						endPoint.getProperty(encodedStrings[21]));
				order.put(encodedStrings[10],
						endPoint.ma.getProperty(encodedStrings[8]));
				order.put(encodedStrings[20], index);
				order.put(encodedStrings[11],
						endPoint.getProperty(encodedStrings[23]));
				order.put(encodedStrings[2],
						endPoint.otherEnd.getProperty(encodedStrings[14]));
				order.put(encodedStrings[16], endPoint.otherEnd.ma.md.ip);
				order.put(encodedStrings[9],
						endPoint.otherEnd.ma.getProperty(encodedStrings[3]));
				order.put(encodedStrings[6],
						endPoint.otherEnd.getProperty(encodedStrings[4]));
				shipment.addOrder(order);
			}
		}
	}

	/**
	 * n is 0 for the port itself and the 1-based position for a child. Partner fields are written
	 * only when both partner port and device are set, and the partner description only when it is
	 * non-empty.
	 */
	private void addInterfaceOrder(ConnectionPort iface, int n) {
		ensureShipment();

		String entityId = iface.label;
		if (n > 0)
			entityId += "" + n;

		AtiEntityOrder order = new AtiEntityOrder(AtiIPDInterface.orderClass,
				entityId);
		order.put(encodedStrings[32], iface.label);
		order.put(encodedStrings[36], iface.ifIndex + "");
		order.put(encodedStrings[35], iface.connectionType);

		if (iface.partnerPort != null && iface.partnerDevice != null) {
			order.put(encodedStrings[37], iface.partnerPort.label);
			order.put(encodedStrings[31], iface.partnerDevice.getIp());
			if (iface.partnerDevice.description != null
					&& iface.partnerDevice.description.length() > 0)
				order.put(encodedStrings[33], iface.partnerDevice.description);
		}
		if (iface.remoteAddress != null) {
			order.put(encodedStrings[34], iface.remoteAddress);
		}
		shipment.addOrder(order);

		// Only n == 0 writes the HTML line, so a port with children appears there once.
		if (iface.partnerPort != null && iface.partnerDevice != null && n == 0) {
			discovery.writeHTMLInterfaceConnectivity(getIp(), iface.getLabel(),
					iface.partnerDevice.getIp(), iface.partnerPort.label);
		}
	}

	/**
	 * Null until build() has added at least one order.
	 */
	public AtiFactoryShipment shipment() {
		return shipment;
	}

	String getLocalName(String deviceId) {
		return localNames.get(deviceId);
	}

	/**
	 * True once the CDP table exists, even if it holds no entries.
	 */
	boolean hasCdp() {
		if (cdpConnections != null)
			return true;
		else
			return false;
	}

	/**
	 * First looks for exactly one local aggregator whose partner system id equals the given
	 * aggregator's system id. With candidates A then B, match becomes A, B resets it to null and
	 * the loop stops, so an ambiguous result falls through to the interface search. That search
	 * returns the aggregator holding the first of the given aggregator's interfaces found locally,
	 * or null.
	 */
	AtiIPDLinkAggregator findPartnerAggregator(AtiIPDLinkAggregator aggregator) {
		if (aggregator == null) {
			return null;
		}

		String systemId = aggregator.systemId();
		AtiIPDLinkAggregator match = null;

		Iterator<AtiIPDLinkAggregator> aggs = aggregators.values().iterator();

		while (aggs.hasNext()) {
			AtiIPDLinkAggregator current = aggs.next();
			String currentPartner = current.partnerSystemId();
			// Null partner ids are always skipped; empty ones are skipped only while skipFlag is
			// 0.
			if (currentPartner == null || ((currentPartner.length() == 0) && AtiConnectionLinkDevice.skipFlag == 0)
					|| !currentPartner.equals(systemId)) {
				continue;
			}
			
			// Did we find two matching aggregators?
			if (match != null) {
				match = null;
				break;
			}
			match = current;
		}

		// Found only one match!
		if (match != null) {
			return match;
		}

		// Otherwise find the local aggregator that contains one of the
		// interfaces of the given aggregator.
		Iterator<AtiIPDLinkAggregationInterface> partnerIfaces = aggregator.interfaces
				.iterator();
		while (partnerIfaces.hasNext()) {
			AtiIPDLinkAggregationInterface pi = partnerIfaces.next();

			String intr = pi.getProperty(encodedStrings[28]);
			AtiIPDLinkAggregator match2 = findAggregatorByInterface(intr);
			if (match2 != null) {
				return match2;
			}
		}

		return null;
	}

	/**
	 * Returns the first aggregator, in table iteration order, that points back at the given one:
	 * partner system id equal to its system id and operational keys crossed. Given operKey 5 and
	 * partnerOperKey 9, only a local aggregator with operKey 9 and partnerOperKey 5 qualifies. A
	 * null partner id or an operKey of -1 is skipped whatever skipFlag is; the other exclusions
	 * apply only while it is 0.
	 */
	AtiIPDLinkAggregator findMatchingAggregator(
			AtiIPDLinkAggregator aggregator) {
		if (aggregator == null) {
			return null;
		}
		String systemId = aggregator.systemId();
		Iterator<AtiIPDLinkAggregator> aggs = aggregators.values().iterator();
		while (aggs.hasNext()) {
			AtiIPDLinkAggregator current = aggs.next();
			String currentPartner = current.partnerSystemId();
			if (currentPartner == null || ((currentPartner.length() == 0) && AtiConnectionLinkDevice.skipFlag == 0)
					|| current.operKey == -1
					|| (current.partnerOperKey == -1 && AtiConnectionLinkDevice.skipFlag == 0)
					|| current.master() != null && AtiConnectionLinkDevice.skipFlag == 0) {
				continue;
			}
			if (currentPartner.equals(systemId)
					&& current.operKey == aggregator.partnerOperKey
					&& current.partnerOperKey == aggregator.operKey) {
				return current;
			}
		}
		return null;
	}

	/**
	 * Linear scan of every member interface of every aggregator. intr is the receiver of equals,
	 * so it must be non-null; aggregators without an interface list are skipped while skipFlag is
	 * 0.
	 */
	AtiIPDLinkAggregator findAggregatorByInterface(String intr) {
		Iterator<AtiIPDLinkAggregator> aggs = aggregators.values().iterator();
		while (aggs.hasNext()) {
			AtiIPDLinkAggregator current = aggs.next();
			if (current.interfaces == null && AtiConnectionLinkDevice.skipFlag == 0) {
				continue;
			}
			Iterator<AtiIPDLinkAggregationInterface> linkIfaces = current.interfaces
					.iterator();
			while (linkIfaces.hasNext()) {
				AtiIPDLinkAggregationInterface li = linkIfaces.next();
				String linkIntr = li.getProperty(encodedStrings[0]);
				if (intr.equals(linkIntr)) {
					return current;
				}
			}
		}
		return null;
	}
	
	/**
	 * XORs a one-character input with 0x3d; input of any other length comes back as its
	 * characters, unchanged.
	 */
	private static char[] toXorBuffer(final String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x3d;
		}
		return chars;
	}
	
	/**
	 * XORs each character in place with a key picked by its position modulo 5, so the key cycles
	 * every five characters, and returns the interned result. The loop condition reduces to i <
	 * len because value stays false, and the array passed in is overwritten.
	 */
	private static String xorToString(final char[] chars) {
		boolean value = false;
		char[] xorchars = chars;
		int len = xorchars.length;
		for (int i=0; (len > i) != value;i++) {
			int key;
			switch(i % 5) {
			case 0:
				key = 0x69;
				break;
			case 1:
				key = 0x10;
				break;
			case 2:
				key = 0x62;
				break;
			case 3:
				key = 0x7d;
				break;
			default:
				key = 0x3d;
			}
			xorchars[i] = (char)(chars[i] ^ key);
		}
		return new String(xorchars).intern();
	}

	/**
	 * Built once at class load through the two helpers above; code here reads entries by index for
	 * debug text, order keys and fixed order values.
	 */
	private static final String[] encodedStrings = {
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")),
		xorToString(toXorBuffer("")), xorToString(toXorBuffer("")) };
}
