/*
 * Represents one discovered layer-2 device, whose ports are stored by name, and turns those ports
 * into two shipments of entity orders for the node. build(ipTable) makes one order for each linked
 * port. That order is a MAC order for uplinks, a VLAN order, a location-name order or a peer-link
 * order, and extra link orders are added for further peers. buildMacShipment makes one order per
 * port listing the MACs seen on it. shipment() and macShipment() return null until the matching
 * build method has run. The static skipFlag is shared by every device and changes several of these
 * branches.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.layer3HPDiscovery.AtiLayer3Discovery;
import com.zaldavia.discovery.message.AtiIPDDebug;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The constructor is package-private, so instances are created only from within this package.
 */
public class AtiLayer2Device implements AtiFactoryNames {
	

	/**
	 * logAddress is the first argument of every debug message and stays null until setLogAddress
	 * is called.
	 */
	private String logAddress, nodeId;
	private AtiLayer2Discovery discovery;
	/**
	 * Set to false in the constructor; in this class it is only read back by blowAway().
	 */
	private boolean blownAway;
		/**
		 * Each build call replaces orderShipment and each buildMacShipment call replaces
		 * macOrderShipment. The private add*Order helpers write into orderShipment, so they may
		 * only run inside buildShipment.
		 */
		private AtiFactoryShipment orderShipment, macOrderShipment;

	String bridgeMac, sysName, sysDescr, snmpName, alias, typeName;
	Vector<String> pendingAddresses;
	/**
	 * getPort(int) looks up the decimal string of the index. A port meant to be found that way
	 * must be stored by putPort under that same string.
	 */
	private Hashtable<String, Layer2Port> ports;
	int entryCount, index;		
	boolean closed = false;
	HashSet<String> seenMacs = new HashSet<String>();
	
	Vector<String> ifNames;
	/**
	 * aggregatorMap and aggPortMap stay null until their accessors create them on first use.
	 */
	Hashtable<String, Layer2Node> aggregatorMap;
	Hashtable<String, NeighborEntry> aggPortMap;
	Vector<Layer2Port> gvrpPorts;	
	
	/**
	 * Used as the tag argument of every debug message this class logs.
	 */
	private static String debugTag =
		xorDecode(toXorChars(""));

	/**
	 * Static, so setting it changes the behaviour of every device. When nonzero, reported ports
	 * are rebuilt, ports with no MACs still get a MAC order, and link orders always take the
	 * suffixed form. VLAN orders then also carry the name, and marked uplinks use the
	 * connector-less MAC lookup.
	 */
	public static int skipFlag;
	public static int flowFlag;
	public static int xruntime;

	
	/**
	 * alias starts out equal to nodeId until something overwrites it.
	 */
	AtiLayer2Device(String nodeId, AtiLayer2Discovery discovery) {
		this.discovery = discovery;
		ports = new Hashtable<String, Layer2Port>();
		blownAway = false;
		this.nodeId = nodeId;
		alias = nodeId;		
		pendingAddresses = new Vector<String>();
	}
	
	public void setLogAddress(String addr) {
		logAddress = addr;
	}
	
	/**
	 * Emits a VLAN order for a port whose vlanName is set, pointing at the port's peer device. The
	 * debug line is written before the null check, so ports that are skipped are still traced.
	 */
	private void addIpOrder(AtiLayer2Device device, Layer2Port originPort) {
		
		String originIndex = originPort.portName;
		int level = originPort.getLevel();
		AtiLayer2Device peerDevice = originPort.peerDevice;
		String name = originPort.vlanName;
		
		AtiIPDDebug.msg(logAddress, debugTag, 
				new StringBuilder(encodedStrings[64]).append(device.getNodeId()).append( 
				encodedStrings[62]).append(originIndex).append(encodedStrings[61]).
				append(peerDevice.getNodeId()).append( 
				encodedStrings[57]).append(name).toString());
		
		if (name == null) {
			return;
		}

		AtiEntityOrder order = new AtiEntityOrder(encodedStrings[56], originIndex);
		
		order.put(encodedStrings[66], originIndex);
		order.put(encodedStrings[63], new StringBuilder().append(level).toString());
		
		order.put(encodedStrings[59], peerDevice.getNodeId());
		order.put(encodedStrings[58], discovery.d(peerDevice.getNodeId()));
		order.put(encodedStrings[55], new StringBuilder().append(originPort.linkIndex).toString());

		// The VLAN id is added only when positive, and the name is added alongside it only when
		// skipFlag is set. For example, vlanId 10 with skipFlag 0 yields an order with the id but
		// no name, while vlanId 0 yields the name alone.
		int vlanId = originPort.vlanId;
		if (vlanId > 0) {
			order.put(encodedStrings[60], new StringBuilder().append(vlanId).toString());
			if (skipFlag != 0) order.put(encodedStrings[65], name);
		} else {		
			order.put(encodedStrings[65], name);
		}

		orderShipment.addOrder(order);		
	}	

	/**
	 * Builds a link order between originPort and one peer port and returns it, so the caller can
	 * add a visited marker and a MAC list. With a suffix, the order key is the port name followed
	 * by the suffix; port "5" with suffix "2" gives "52".
	 */
	private AtiEntityOrder addLinkOrder(AtiLayer2Device device, 
			Layer2Port originPort, AtiLayer2Device peerDevice,
				Layer2Port peerPort, String suffix) {
			

		AtiIPDDebug.msg(logAddress, debugTag, 
				new StringBuilder(encodedStrings[35]).append(device.getNodeId()).append( 
				encodedStrings[37]).append(originPort.portName).append(encodedStrings[38]).
				append(peerDevice.getNodeId()).append(encodedStrings[31]).
				append(peerPort.portName).toString());
					
		AtiEntityOrder order = null;
		
		if (suffix == null) {
			order = new AtiEntityOrder(encodedStrings[29],
					originPort.portName);
		}
		if (suffix != null || skipFlag != 0) {
			order = new AtiEntityOrder(encodedStrings[36],
					new StringBuilder(String.valueOf(originPort.portName)).append(suffix).toString());
		}
		
		order.put(encodedStrings[30], originPort.portName);					
		order.put(encodedStrings[27], new StringBuilder().append(originPort.level).toString());		
		order.put(encodedStrings[34], new StringBuilder().append(originPort.linkIndex).toString());
		order.put(encodedStrings[25], originPort.fallbackLabel);
		order.put(encodedStrings[28], peerPort.portName);			
		order.put(encodedStrings[26], new StringBuilder().append(peerPort.level).toString());		
		order.put(encodedStrings[32], peerDevice.getNodeId());
		order.put(encodedStrings[33], discovery.d(peerDevice.getNodeId()));
		// The peer's SNMP name is added only when it is known.
		if (peerDevice.snmpName != null) {
			order.put(encodedStrings[39], peerDevice.snmpName);
		}
		
		orderShipment.addOrder(order);
		
		return order;
	}

	void putPort(Layer2Port port, String portName) {
		ports.put(portName, port);
	}

	void buildMacShipment() {
		fillMacShipment();
	}

	/**
	 * Makes a fresh MAC shipment for this node with one order per port listing that port's MACs in
	 * sorted order.
	 */
	private void fillMacShipment() {

		AtiIPDDebug.msg(logAddress, debugTag, new StringBuilder(encodedStrings[5]).append(getNodeId()).toString());
		
		macOrderShipment = new AtiFactoryShipment();
		
		macOrderShipment.node(getNodeId());
		macOrderShipment.type(encodedStrings[3]);
		
		for (Enumeration eg = ports.elements(); eg.hasMoreElements(); ) {
			
			Layer2Port port = (Layer2Port)eg.nextElement();
			
			if (port == null) {
				AtiIPDDebug.msg(logAddress, debugTag, encodedStrings[2]);
				continue;
			}
			
			// Copying into a TreeSet sorts the MACs and drops duplicates, so the list is the same
			// whatever order macsSeen() returns them in.
			TreeSet<String> macTree = new TreeSet<String>(port.macsSeen());

			// A port with no MACs is skipped unless skipFlag is set, in which case it gets an
			// order with an empty list.
			if (macTree.size() == 0 && skipFlag == 0) {
				continue;
			}
				
			String portList = "";

			// join the sorted MACs seen on this port
			for (Iterator e = macTree.iterator(); e.hasNext();) {
				String mac = (String)e.next();
				if (e.hasNext()) {
					portList = new StringBuilder(String.valueOf(portList)).append(
							mac).append("").toString();
				} else {
					portList = new StringBuilder(String.valueOf(portList)).append(mac).toString();
				}
			}

			String originIndex = port.portName;
			int level = port.getLevel();
							
			AtiEntityOrder order = new AtiEntityOrder(encodedStrings[4], originIndex);
		
			order.put(encodedStrings[1], originIndex);
			order.put(encodedStrings[0], new StringBuilder().append(level).toString());	
			order.put(encodedStrings[6], portList);					

			macOrderShipment.addOrder(order);
		}
	}

	public void build(Hashtable<String, Vector<String>> ipTable) {
		buildShipment(ipTable);
	}

	/**
	 * Picks one primary order per port in priority order: uplink, then VLAN name, then location
	 * tag, then peer link. It skips ports that are unlinked or blocked, and ports already reported
	 * unless skipFlag is set. Only MAC and link orders are returned, so only they can receive the
	 * port's MAC list afterwards.
	 */
	private void buildShipment(Hashtable<String, Vector<String>> ipTable) {

		AtiEntityOrder order = null;

		AtiIPDDebug.msg(logAddress, debugTag, new StringBuilder(encodedStrings[46]).append(getNodeId()).toString());
		
		orderShipment = new AtiFactoryShipment();
		
		orderShipment.node(getNodeId());
		orderShipment.type(encodedStrings[41]);
		
		
		for (Enumeration eg = ports.elements(); eg.hasMoreElements(); ) {
			
			Layer2Port port = (Layer2Port)eg.nextElement();
			// Reset for each port so the MAC list of this port is never added to the previous
			// port's order.
			order = null;
			
			if (port == null) {
				AtiIPDDebug.msg(logAddress, debugTag, encodedStrings[44]);
				continue;
			}
			
			if (!port.linked || port.isBlocked) continue;
			if (port.reported && skipFlag == 0) continue;
			
			if (port.isUplink) {
				order = addMacOrder(ipTable, getNodeId(), port);
			} else if (port.vlanName != null) {
				addIpOrder(this, port);
			} else if (port.locationTag != null) {
				addNameOrder(this, port);
			} else {
				// A plain link port with no peer port is logged and skipped entirely, including
				// its extra peers and its MAC list.
				if (port.peerPort == null) {
					AtiIPDDebug.msg(logAddress, debugTag, 
						new StringBuilder(encodedStrings[42]).append(port.getPortName()).toString());
					continue;
				}
				order = addLinkOrder(this, port, port.peerDevice,
						port.peerPort, null);

				if (port.visited) {
					order.put(encodedStrings[40], "");
				}
			}
		
			// peerDevices and peerPorts are read as parallel vectors by index, and the suffixes
			// start at 1. If peerPorts is shorter than peerDevices, elementAt throws
			// ArrayIndexOutOfBoundsException.
			if (port.peerDevices != null) {
				for (int i = 0; i < port.peerDevices.size(); i++) {
					AtiEntityOrder extraOrder = addLinkOrder(this, port,
							port.peerDevices.elementAt(i), port.peerPorts.elementAt(i),
								new StringBuilder("").append(i + 1).toString());
					if (port.visited) {
						extraOrder.put(encodedStrings[43], "");
					}
				}
			}
			
			// order is null for VLAN and name orders, and for an uplink whose description was
			// null.
			if (order != null && port.macList != null) {
				
				String macs = "";
			
				for (int j = 0; j < port.macList.size(); j++) {
					macs = new StringBuilder(String.valueOf(macs)).append(
							port.macList.elementAt(j)).toString();
					if (j != port.macList.size() - 1) {
						macs = new StringBuilder(String.valueOf(macs)).append("").toString();
					}
				}
				order.put(encodedStrings[45], macs);
							
			}
		}

	}
	
	/**
	 * Treats the uplink port's description as a MAC address. If it is null, the method returns
	 * null and adds no order. Otherwise it adds VLAN details from layer-3 discovery and the
	 * addresses that ipTable lists for that MAC.
	 */
	private AtiEntityOrder addMacOrder(
			Hashtable<String, Vector<String>> ipTable, 
			String device, Layer2Port originPort) {

		String originIndex = originPort.portName;
		int level = originPort.getLevel();

		String macAddress = originPort.description;			
		
		AtiIPDDebug.msg(logAddress, debugTag, 
				new StringBuilder(encodedStrings[8]).append(device
				).append(encodedStrings[13]
				).append(originIndex).append(encodedStrings[18]).append(macAddress).toString());
		
		if (macAddress == null) {
			return null;
		}

		AtiEntityOrder order = new AtiEntityOrder(encodedStrings[16], originIndex);
		
		order.put(encodedStrings[7], originIndex);
		order.put(encodedStrings[22], new StringBuilder().append(level).toString());
		order.put(encodedStrings[12], macAddress);
		order.put(encodedStrings[24], new StringBuilder().append(originPort.linkIndex).toString());
		
		AtiLayer3Discovery l3 = discovery.l3();
		
		if (l3 != null) {
			
			String macInfo = l3.macInfo(macAddress);
			
			// For a marked port with no traffic, the connector-less lookup is used. For a marked
			// port with traffic, the connector lookup is used, unless skipFlag is set, in which
			// case the connector-less one is used. An unmarked port keeps the plain macInfo
			// result.
			if (originPort.marked) {
				if (!originPort.sawTraffic) {
					macInfo = l3.macInfoWithoutConnector(macAddress);
				} else {
					macInfo = l3.macInfoWithConnector(macAddress);
					if (skipFlag != 0) {
						macInfo = l3.macInfoWithoutConnector(macAddress);
					}
				}
			}
			
			// Text before the separator is taken as the VLAN id and text after it as the name. For
			// example, parts "20" and "Sales" put name Sales and id 20 into the order and set the
			// port's vlanId to 20. A non-numeric id part makes parseInt throw
			// NumberFormatException, which aborts the whole build.
			if (macInfo != null) {
				int separator = macInfo.indexOf("");
				if (separator >= 0) {
					String vlanId = macInfo.substring(0,
							separator);
					String vlanName =
							macInfo.substring(separator + 1);

					order.put(encodedStrings[17], vlanName);
					order.put(encodedStrings[9], vlanId);
					
					AtiIPDDebug.msg(logAddress, debugTag, 
							new StringBuilder(encodedStrings[10]).append(vlanName
							).append(encodedStrings[20]).append(vlanId).toString());
					
					originPort.vlanName = vlanName;
					originPort.vlanId = Integer.parseInt(vlanId);
				}
			}
		}
		

		// firstPingedAddress picks one address as the primary. It is removed from
		// discovery.unbuiltIPs so that address is recorded as already built. The full list is
		// added only when the MAC maps to more than one address.
		Vector<String> ipAddresses = ipTable.get(macAddress);
		
		if (ipAddresses != null) {

			String selectedIPAddress = discovery.firstPingedAddress(ipAddresses); 			
			order.put(encodedStrings[14], selectedIPAddress);
			discovery.unbuiltIPs().remove(selectedIPAddress);
			order.put(encodedStrings[23],
						discovery.d(selectedIPAddress));					

			if (ipAddresses.size() > 1) {
				String addresses = "";
				
				for (int i = 0; i < ipAddresses.size(); i++) {	
					
					String ipAddress = ipAddresses.elementAt(i);
					
					if (i == ipAddresses.size() - 1) {
						addresses = new StringBuilder(String.valueOf(addresses)).append(
								ipAddress).toString();
					} else {
						addresses = new StringBuilder(String.valueOf(addresses)).append(
								ipAddress).append("").toString();
					}
				}
				
				order.put(encodedStrings[15], addresses);
			}
			
			// add ifIndex if available
			
			String ifIndex = discovery.ifIndexForMAC(macAddress);
			
			if (ifIndex != null) {
				
				AtiIPDDebug.msg(logAddress, debugTag, 
						new StringBuilder(encodedStrings[21]).append(macAddress).append(encodedStrings[11]).append(ifIndex).toString());
				
				order.put(encodedStrings[19], ifIndex);
			}
		}

		// The order is added even when ipTable has no entry for the MAC; it then just lacks the
		// address fields.
		orderShipment.addOrder(order);
		
		return order;
	}

	/**
	 * Emits an order carrying the port's location tag in place of a peer; buildShipment calls it
	 * only when the tag is non-null.
	 */
	private void addNameOrder(AtiLayer2Device device, Layer2Port originPort) {
		
		String originIndex = originPort.portName;
		int level = originPort.getLevel();
		String name = originPort.locationTag;
		
		AtiIPDDebug.msg(logAddress, debugTag,
				new StringBuilder(encodedStrings[51]).append(device.
				getNodeId()).append(encodedStrings[49]).
				append(originIndex).append(encodedStrings[47]).append(name).toString());
		
		AtiEntityOrder order = new AtiEntityOrder(encodedStrings[50], originIndex);
		
		order.put(encodedStrings[54], originIndex);
		order.put(encodedStrings[48], new StringBuilder().append(level).toString());
		order.put(encodedStrings[53], name);
		order.put(encodedStrings[52], new StringBuilder().append(originPort.linkIndex).toString());
		
		orderShipment.addOrder(order);		
	}	
	
	String getNodeId() {
		return nodeId;
	}

	int portCount() {
		return ports.size();
	}
	
	/**
	 * Counts only ports whose linked flag is set, whether or not they are blocked.
	 */
	int countActivePorts() {
		
		int count = 0;
		
		for (Enumeration eg = ports.elements(); eg.hasMoreElements();) {

			Layer2Port port =
				(Layer2Port)eg.nextElement();
			
			if (port.linked) {
				count++;
			}
		}
		
		return count;
	}
	
	Enumeration<String> portKeys() {
		return ports.keys();
	}
	
	Enumeration<Layer2Port> portElements() {
		return ports.elements();
	}
	
	/**
	 * Matches on the port's level, not on its map key. If several ports share a level, the first
	 * one in Hashtable enumeration order wins, and that order is unspecified.
	 */
	Layer2Port findPortByIndex(int index) {
		
		for (Enumeration eg = portElements(); eg.hasMoreElements();) {
			Layer2Port port = (Layer2Port)eg.nextElement();
			if (port.level == index) return port;
		}
		
		return null;
	}

	/**
	 * Matches on the port's alias rather than its map key; a null name or an unmatched alias
	 * returns null.
	 */
	Layer2Port findPortByName(String portName) {
		
		if (portName == null) return null;
		
		for (Enumeration eg = portElements(); eg.hasMoreElements();) {
			Layer2Port port = (Layer2Port)eg.nextElement();
			if (port.alias != null && port.alias.equals(portName))
					return port;
		}
		
		return null;
	}

	/**
	 * Converts the index to its decimal string key, so 7 looks up "7".
	 */
	Layer2Port getPort(int index) {
		return getPortByKey(new StringBuilder().append(index).toString());
	}
	
	Layer2Port getPortByKey(String portName) {
		return ports.get(portName);
	}
	
	void removePort(int index) {
		removePortByKey(new StringBuilder().append(index).toString());
	}
	
	void removePortByKey(String portName) {
		ports.remove(portName);
	}
	
	public String toString() {
		return getNodeId();
	}

	public AtiFactoryShipment shipment() {
		return orderShipment;
	}
	
	public AtiFactoryShipment macShipment() {
		return macOrderShipment;
	}
	
	public boolean blowAway() {
		return blownAway;
	}
	
	/**
	 * Created on first call, so hasAggregators() returns true after any aggregators() or
	 * aggregator() call, even if nothing was ever stored.
	 */
	public Hashtable<String, Layer2Node> aggregators() {
		if (aggregatorMap == null) {
			aggregatorMap = new Hashtable<String, Layer2Node>();
		}
		return aggregatorMap;
	}
	
	public Layer2Node aggregator(String name) {
		return aggregators().get(name);
	}
	
	public boolean hasAggregators() {
		return aggregatorMap != null ? true : false;
	}

	public Hashtable<String, NeighborEntry> aggPorts() {
		if (aggPortMap == null) {
			aggPortMap = new Hashtable<String, NeighborEntry>();
		}
		return aggPortMap;
	}
	
	public NeighborEntry aggPortWithIndex(String index) {
		return aggPorts().get(index);
	}
	

	/**
	 * Null ports are ignored. The vector is created on first use and accepts the same port more
	 * than once.
	 */
	public void addGVRPPort(Layer2Port port) {
		if (port == null) {
			return;
		}
		if (gvrpPorts == null) {
			gvrpPorts = new Vector<Layer2Port>();
		}
		gvrpPorts.add(port);
	}
	
	/**
	 * XORs each char of the array in place with one of five constants chosen by its position
	 * modulo 5, then returns the interned string. The caller's array is modified.
	 */
	private static String xorDecode(char[] encoded) {
		int length = encoded.length;
		for (int i = 0; length > i; i++) {
			char[] cp = encoded;
			int n = i;
			int mod = i % 5;
			cp[n] ^= mod == 0 ? 107 : 
				mod == 1 ? 112 : mod == 2 ? 11 :
					mod == 3 ? 87 : 92;
		}
		return new String(encoded).intern();
	}

	/**
	 * A one-character input gets one extra XOR before it reaches xorDecode; longer inputs pass
	 * through unchanged.
	 */
	private static char[] toXorChars(String strData) {
		char[] charArray = strData.toCharArray();
		if (charArray.length == 1) {
			charArray[0] ^= '\\';
		}
		return charArray;
	}
	
	/**
	 * A static table shared by all instances and built once when the class loads. Its indexes
	 * supply order keys, order types and debug message fragments, so reordering entries changes
	 * which key each put writes.
	 */
	private static final String[] encodedStrings = {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};
}
