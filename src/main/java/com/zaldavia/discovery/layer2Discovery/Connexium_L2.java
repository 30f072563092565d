/*
 * Turns the SNMP table rows returned by each agent into Connexium_Node records and later links the
 * ports of those records into layer-2 connections. initialize registers a protocol data table
 * holding two Vectors and a Hashtable, and sets up three table states. For each state, addVars
 * chooses the columns to request and processRow passes each returned row to a handler, which
 * stores a node record in the protocol data. Once the rows are gathered, processDiscoveryProtocol
 * first links the ports in each segment and then resolves a chain of bridges for each node by
 * cross-referencing the MAC addresses seen on ports.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class Connexium_L2 extends
		
		AtiLayer2VendorExtension {
	
	/**
	 * Picks the columns to request from the inherited currentState: two columns for the ports
	 * table, three for the remote table and one for the links table. Any other state adds nothing
	 * to the PDU.
	 */
	@Override
	public void addVars (AtiPdu pdu, AtiIPDHost agent) {
	
		switch (currentState) {
		
			case STATE_PORTS:
				pdu.addVar(strings[46]);
				pdu.addVar(strings[47]);
			break;
			
			case STATE_REMOTE:
				pdu.addVar(strings[43]);
				pdu.addVar(strings[42]);
				pdu.addVar(strings[45]);
			break;
			
			case STATE_LINKS:
				pdu.addVar(strings[44]);
			break;

		}
		
	}

	/**
	 * Stops table scanning once a row handler has set the agent's processorState. addPortRow sets
	 * STATE_SCANNED and addRemoteRow sets STATE_RECORDED. In every other state the decision is
	 * left to the superclass.
	 */
	@Override
	public boolean anotherTable (AtiIPDHost agent) {
		
		//	While a row has been scanned or recorded, the table is not checked
		//	for further rows.
		if (
			(agent.processorState() == STATE_SCANNED) ||
			(agent.processorState() == STATE_RECORDED)
		)
			return false;
	
		return super.anotherTable(agent);
	}
	
	@Override
	public void initialize () {
		// The superclass runs first, so the numStates and checkForTable values set below replace
		// whatever it set up.
		super.initialize();
		
		// numStates must stay equal to the number of STATE_ constants, because they are used
		// directly as indices into checkForTable.
		numStates = 3;
		checkForTable = new boolean[numStates];
		checkForTable[STATE_PORTS] = true;
		checkForTable[STATE_REMOTE] = true;
		// Only the ports and remote states are flagged in checkForTable.
		checkForTable[STATE_LINKS] = false;
		
		//	Create a port table ready for loading information from the agents.
		Hashtable  l2ProtocolDataTable = new Hashtable();
		// The registered table holds two Vectors of node records and a Hashtable of segments. The
		// static processDiscoveryProtocol expects exactly these three shapes.
		l2ProtocolDataTable.put (strings[0], new Vector());
		l2ProtocolDataTable.put (strings[1], new Vector());
		l2ProtocolDataTable.put (strings[3], new Hashtable());
		
		registerDiscoveryProtocol (strings[2], l2ProtocolDataTable);
	}
	
	/**
	 * Forwards to the static version, supplying this extension's name and the processor's
	 * layer2Discovery. The cast throws ClassCastException if the processor is not an
	 * AtiLayer2VendorProcessor.
	 */
	@Override
	public void processDiscoveryProtocol (String tag, Object l2ProtocolDataTable) {
		processDiscoveryProtocol (
			tag,
			name,
			l2ProtocolDataTable,
			((AtiLayer2VendorProcessor) processor).layer2Discovery
		);
	}
	
	/**
	 * The order of steps matters. linkSegment sets the linked flag on the ports it joins, and
	 * connectTraversedPorts later reads that flag when it picks each start port, so every segment
	 * is linked before any node chain is resolved.
	 */
	public static void processDiscoveryProtocol (
		String tag,
		String name,
		Object proto,
		AtiLayer2Discovery l2disc
	)
	{
		// The casts throw ClassCastException if an entry has another type. A missing entry leaves
		// a null that fails with NullPointerException at seg.keys() or node.size().
		Hashtable l = (Hashtable) proto;
		
		Vector node = (Vector) l.get (strings[67]);
		Vector rem_node = (Vector) l.get (strings[68]);
		Hashtable seg = (Hashtable) l.get (strings[66]);
		
		//	Configure the segments.
		AtiIPDDebug.msg (tag, name, strings[65]);
		// Each segment key maps to a Vector of Connexium_Node records, and each segment is linked
		// on its own.
		Enumeration keys = seg.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			linkSegment (tag, name, l2disc, key, (Vector) seg.get (key));
		}
		
		// Every record in the first Vector is resolved against all records in the second Vector.
		for (int i = 0; i < node.size(); i++) {
			Connexium_Node n = (Connexium_Node) node.elementAt(i);
			resolveNodeLinks (tag, name, n, rem_node, l2disc);
		}
	}
	
	/**
	 * Returns null, and logs the node id, when the device has no port with index 1; callers must
	 * handle that null.
	 */
	private static String deriveBridgeMac (String tag, String name, AtiLayer2Device node) {
		Layer2Port p = node.findPortByIndex (1);
		if (p == null) {
			AtiIPDDebug.msg (
				tag,
				name,
				strings[70] + node.getNodeId()
			);
			return null;
		}
		
		//	The bridge MAC lies three below the address of port 1.
		String m = Long.toString(Long.parseLong (p.alias, 16) - 3, 16);
		// Long.toString gives lowercase hex without leading zeros. For example, alias 00A0000010
		// parses to 0xA0000010, minus 3 is 0xA000000D, formatted as "a000000d" and uppercased to
		// "A000000D". A non-hex alias makes Long.parseLong throw NumberFormatException.
		m = m.toUpperCase ();
		m = strings[69] + m;
		return m;
	}
	
	/**
	 * Links a segment only when exactly two unlinked ports are found among its nodes. Ports are
	 * gathered in node order, with the entry port before the alternate port. Zero, one or more
	 * than two candidate ports are logged and leave the segment unlinked.
	 */
	private static void linkSegment (
		String tag,
		String name,
		AtiLayer2Discovery l2disc,
		String key,
		Vector segment_node
	)
	{
		AtiIPDDebug.msg (tag, name, strings[74] + key);
		
		Vector ep = new Vector();
		Vector pt = new Vector();
		for (int i = 0; i < segment_node.size(); i++) {
			Connexium_Node node = (Connexium_Node) segment_node.elementAt(i);
			// A node can supply both of its ports, so a single node whose two ports are both
			// unlinked provides both ends.
			if (node.entry.linked == false) {
				AtiIPDDebug.msg (
					tag,
					name,
					strings[73] + node.device.getNodeId() + strings[72] + node.index + strings[79]
				);
				ep.add (node.device);
				pt.add (node.entry);
			}
			
			if (node.alternateEntry.linked == false) {
				AtiIPDDebug.msg (
					tag,
					name,
					strings[81] + node.device.getNodeId() + strings[76] + node.alternateIndex + strings[80]
				);
				ep.add (node.device);
				pt.add (node.alternateEntry);
			}
		}
		
		if (ep.size() == 0) {
			AtiIPDDebug.msg (
				tag,
				name,
				strings[78]
			);
			return;
		}
		
		if (ep.size() == 1) {
			AtiIPDDebug.msg (
				tag,
				name,
				strings[71]
			);
			return;
		}
		
		if (ep.size() > 2) {
			AtiIPDDebug.msg (
				tag,
				name,
				strings[82]
			);
			return;
		}
		
		// pt is filled in step with ep, so the first two candidate ports become the ends.
		Layer2Port endA = (Layer2Port) pt.elementAt(0);
		Layer2Port endB = (Layer2Port) pt.elementAt(1);
		
		AtiIPDDebug.msg (
			tag,
			name,
			strings[75] + endA.getDevice().getNodeId() + "" + endA.getPortName() + strings[77] + endB.getDevice().getNodeId() + "" + endB.getPortName()
		);
		
		// Both ends share one connection id and point at each other through peerPort and
		// peerDevice. Setting linked removes them from later candidate lists.
		int connectionId = l2disc.nextConnectionId();
		endA.peerPort = endB;
		endA.peerDevice = endB.getDevice();
		endA.linked = true;
		endA.linkIndex = connectionId;
		
		endB.peerPort = endA;
		endB.peerDevice = endA.getDevice();
		endB.linked = true;
		endB.linkIndex = connectionId;
	}
	
	private static void resolveNodeLinks (
		String tag,
		String name,
		Connexium_Node node,
		Vector l2proto,
		AtiLayer2Discovery l2disc
	)
	{
		//	This method connects ports using only the MAC addresses seen on those ports and the segment
		//	that the ports are located on.
		HashSet addrset = new HashSet();
	
		// entryPorts and alternateEntryPorts hold candidate ports sorted by direction relative to
		// this node. portMap lets a matched port lead back to the node record that owns it.
		HashSet entryPorts = new HashSet();
		HashSet alternateEntryPorts = new HashSet();
		
		Hashtable portMap = new Hashtable ();
		
		// portA1 and portA2 are the two open ends to join. portB1 is the other port of the remote
		// node that supplied portA1, and stays null when portA1 comes from this node itself.
		Layer2Port portA1 = null;
		Layer2Port portA2 = null;
		Layer2Port portB1 = null;
		Connexium_Node nodeA1 = null;
		Connexium_Node nodeA2 = null;
		Connexium_Node ultimateSourceNode = null;
		Connexium_Node ultimateDestNode = null;
		
		//	Collect the ports of this device.  A port that has not seen any MACs is an open end.
		alternateEntryPorts.add (node.alternateEntry);
		portMap.put (node.alternateEntry, node);
		if (node.alternateEntry.numMACsSeen() == 0) {
			portA1 = node.alternateEntry;
			nodeA1 = node;
			ultimateSourceNode = node;
		}
		
		// If both of this node's ports have seen no MACs, the entry port replaces the alternate
		// one as portA1, and the node becomes both the source and the destination.
		entryPorts.add (node.entry);
		portMap.put (node.entry, node);
		if (node.entry.numMACsSeen() == 0) {
			portA1 = node.entry;
			nodeA1 = node;
			ultimateDestNode = node;
		}
		
		//	Add the MAC address for this device to a set.  Later, we'll cross reference this
		//	set against the fdb bindings seen on other devices.
		if ((node.device.bridgeMac == null) || (node.device.bridgeMac.length() == 0))
			node.device.bridgeMac = deriveBridgeMac (tag, name, node.device);
		// Without a bridge MAC the node is skipped and none of its ports are connected.
		if (node.device.bridgeMac == null)
			return;
		// The stored bridgeMac must parse as hexadecimal, or Long.parseLong throws
		// NumberFormatException.
		long bMac = Long.parseLong (node.device.bridgeMac, 16);
		
		String descr = node.device.sysDescr;
		
		long mac = 0;
		AtiIPDDebug.msg (
			tag, 
			name,
			strings[28] + descr
		);
		
		// The sysDescr suffix picks the offsets from the base address. With base 0x1000, the label
		// becomes 1001 and the name 1002 when the suffix matches, and 1003 and 1004 otherwise. A
		// null sysDescr throws NullPointerException.
		if (descr.endsWith(strings[33])) {
			mac = bMac + 1;
			bMac = bMac + 2;
		} else {
			mac = bMac + 3;
			bMac = bMac + 4;
		}
		
		node.label = Long.toString (mac, 16);
		node.label = node.label.toUpperCase ();
		node.label = strings[37] + node.label;
		
		node.name = Long.toString (bMac, 16);
		node.name = node.name.toUpperCase ();
		node.name = strings[39] + node.name;
		
		// Both derived addresses are registered as bridge MACs, while addrset keeps only the base
		// bridgeMac.
		l2disc.addBridgeMAC (node.label);
		l2disc.addBridgeMAC (node.name);

		addrset.add (node.device.bridgeMac);
		
		AtiIPDDebug.msg (
			tag, 
			name,
			strings[26] + node.device.getNodeId() + strings[41] + node.label + strings[24] + node.name
		);

		AtiIPDDebug.msg (
			tag,
			name,
			strings[35] + node.entry.macsSeen()
		);

		AtiIPDDebug.msg (
			tag,
			name,
			strings[29] + node.alternateEntry.macsSeen()
		);
		
		//	Search through the remote bridges for connections.
		for (int j = 0; j < l2proto.size(); j++) {
			Connexium_Node remNode = (Connexium_Node) l2proto.elementAt(j);
			
			//	If this remote bridge describes connections to or from this bridge, then
			//	we push the related MAC addresses into a set to consider later.
			boolean mark = false;
			if (
				remNode.entry.hasMACBeenSeen (node.label) || remNode.entry.hasMACBeenSeen (node.name) ||
				remNode.alternateEntry.hasMACBeenSeen (node.label) || remNode.alternateEntry.hasMACBeenSeen (node.name)
			) {
				mark = true;
				// deriveBridgeMac can return null here, and the null is then added to addrset.
				if ((remNode.device.bridgeMac == null) || (remNode.device.bridgeMac.length() == 0))
					remNode.device.bridgeMac = deriveBridgeMac (tag, name, remNode.device);
				addrset.add (remNode.device.bridgeMac);
				
				// Orients the remote ports. If its entry port saw this node's label, its alternate
				// port is treated as an entry candidate and its entry port as an alternate
				// candidate; otherwise each port keeps its own role.
				if (remNode.entry.hasMACBeenSeen (node.label)) {
					entryPorts.add (remNode.alternateEntry);
					alternateEntryPorts.add (remNode.entry);
				} else {
					entryPorts.add (remNode.entry);
					alternateEntryPorts.add (remNode.alternateEntry);
				}
				
				portMap.put (remNode.entry, remNode);
				portMap.put (remNode.alternateEntry, remNode);

				AtiIPDDebug.msg (
					tag,
					name,
					strings[34] + remNode.device.getNodeId() + strings[27] + remNode.device.bridgeMac
				);
			}
			
			if (mark == false)
				continue;
			
			//	Collect "open" ports: ports that have seen no MACs, or only the MACs of this bridge.
			if (
				(remNode.entry.numMACsSeen() == 0) ||
				((remNode.entry.numMACsSeen() == 1) && remNode.entry.hasMACBeenSeen (node.name)) ||
				((remNode.entry.numMACsSeen() == 2) && remNode.entry.hasMACBeenSeen (node.name) && remNode.entry.hasMACBeenSeen (node.entry.alias))		
			) {
				// The first open port found becomes portA1, with its sibling as portB1. Each later
				// open port other than portA1 overwrites portA2, so portA2 ends up as the last one
				// found.
				if (portA1 == null) {
					portA1 = remNode.entry;
					nodeA1 = remNode;
					
					portB1 = remNode.alternateEntry;
				}
				
				if (portA1 != remNode.entry) {
					portA2 = remNode.entry;
					nodeA2 = remNode;
				}
			}
			
			if (
				(remNode.alternateEntry.numMACsSeen() == 0) ||
				((remNode.alternateEntry.numMACsSeen() == 1) && remNode.alternateEntry.hasMACBeenSeen (node.name)) ||
				((remNode.alternateEntry.numMACsSeen() == 2) && remNode.alternateEntry.hasMACBeenSeen (node.name) && remNode.alternateEntry.hasMACBeenSeen (node.alternateEntry.alias))
			) {
				if (portA1 == null) {
					portA1 = remNode.alternateEntry;
					nodeA1 = remNode;
					
					portB1 = remNode.entry;
				}
				
				if (portA1 != remNode.alternateEntry) {
					portA2 = remNode.alternateEntry;
					nodeA2 = remNode;
				}
			}
		}
		
		// remMacs collects the ports joined here and is passed on as connectedPorts, so the walks
		// can tell which linked start ports to avoid.
		HashSet remMacs = new HashSet(); 
		if ((portA1 != null) && (portA2 != null)) {
			AtiIPDDebug.msg (
				tag,
				name,
				strings[40] + portA1.device.getNodeId() + "" + portA1.level + strings[32] + portA2.device.getNodeId() + "" + portA2.level
			);
			
			portA1.connect (portA2, l2disc.nextConnectionId());
			remMacs.add (portA1);
			remMacs.add (portA2);
		}
		else {
			AtiIPDDebug.msg (
				tag,
				name,
				strings[25]
			);
		}
		
		//	Pick the two ends of the chain.
		if (ultimateSourceNode != null) {
			ultimateDestNode = nodeA2;
		} else if (ultimateDestNode != null) {
			ultimateSourceNode = nodeA2;
		} else if (portB1 != null) {
			if (portB1.hasMACBeenSeen (node.name)) {
				ultimateSourceNode = nodeA1;
				ultimateDestNode = nodeA2;
			} else {
				ultimateSourceNode = nodeA2;
				ultimateDestNode = nodeA1;
			}
		}
		
		// When nodeA2 was never found, one end stays null and no chain is walked.
		if (ultimateSourceNode == null) {
			AtiIPDDebug.msg (
				tag,
				name,
				strings[38]
			);
			return;
		}
		
		if (ultimateDestNode == null) {
			AtiIPDDebug.msg (
				tag,
				name,
				strings[31]
			);
			return;
		}
		
		AtiIPDDebug.msg (
			tag,
			name,
			strings[30] + ultimateSourceNode.device.getNodeId() + strings[36] + ultimateDestNode.device.getNodeId()
		);

		// The two ends already joined are removed from the candidate sets so that the walks cannot
		// match them again.
		entryPorts.remove (portA1);
		entryPorts.remove (portA2);
		alternateEntryPorts.remove (portA1);
		alternateEntryPorts.remove (portA2);
		connectTraversedPorts (
			tag,
			name,
			l2disc,
			ultimateSourceNode,
			ultimateDestNode,
			portMap,
			addrset,
			entryPorts,
			alternateEntryPorts,
			remMacs
		);
		
	}
	
	/**
	 * Each candidate port's MAC set is cut down to the bridge addresses in addrset. The walk then
	 * starts at dst, adding each visited bridge's MAC to a path. At every step it joins the
	 * current node to the entry port whose reduced set equals the path, then moves to that port's
	 * owner. If the walk from dst does not reach src, a second walk starts at src over the
	 * alternate ports until no match is found or it meets dst.
	 */
	private static void connectTraversedPorts (
		String tag,
		String name,
		AtiLayer2Discovery l2disc,
		Connexium_Node src,
		Connexium_Node dst,
		Hashtable portMap,
		HashSet addrset,
		HashSet entryPorts,
		HashSet alternateEntryPorts,
		HashSet connectedPorts
	)
	{
		Hashtable portBindings = new Hashtable();
		
		AtiIPDDebug.msg (
			tag,
			name,
			strings[18]
		);
		
		AtiIPDDebug.msg (
			tag,
			name,
			strings[20]
		);
		
		//	Reduce the bindings of each alternate entry port to the addresses of the bridges involved.
		Iterator it = alternateEntryPorts.iterator();
		while (it.hasNext()) {
			Layer2Port altPort = (Layer2Port) it.next();
			// The clone is edited while the original is iterated, which avoids
			// ConcurrentModificationException and leaves the port's own MAC set untouched.
			HashSet copy = (HashSet) altPort.macsSeen().clone();
			portBindings.put (altPort, copy);
			
			Iterator macIt = altPort.macsSeen().iterator();
			while (macIt.hasNext ()) {
				String mac = (String) macIt.next();
				if (addrset.contains (mac) == false) {
					copy.remove (mac);
				}
			}
			
			AtiIPDDebug.msg (
				tag,
				name,
				altPort.device.getNodeId() + "" + altPort.level + strings[17] + copy
			);
		}
		
		//	Reduce the bindings of each entry port the same way.
		AtiIPDDebug.msg (
			tag,
			name,
			strings[23]
		);

		it = entryPorts.iterator();
		while (it.hasNext()) {
			Layer2Port port = (Layer2Port) it.next();
			HashSet copy = (HashSet) port.macsSeen().clone();
			portBindings.put (port, copy);
			
			Iterator macIt = port.macsSeen().iterator();
			while (macIt.hasNext()) {
				String mac = (String) macIt.next();
				if (addrset.contains (mac) == false)
					copy.remove (mac);
			}
			
			AtiIPDDebug.msg (
				tag,
				name,
				port.device.getNodeId() + "" + port.level + strings[21] + copy
			);
		}

		//	Walk from the destination, matching the addresses collected so far against
		//	the bindings of the entry ports.
		Vector path = new Vector();
		while (true) {
			// The alternate port is the default start port. The entry port is used instead only
			// when the alternate port is linked and already recorded in connectedPorts.
			Layer2Port startPort = dst.alternateEntry;
			if (startPort.linked) {
				if (connectedPorts.contains(startPort))
					startPort = dst.entry;
			}
			
			path.add (dst.device.bridgeMac);
			
			Layer2Port bestPort = null;
			it = entryPorts.iterator();
			while (it.hasNext()) {
				Layer2Port entryPort = (Layer2Port) it.next();
				HashSet sym = (HashSet) portBindings.get (entryPort);
				// Matching the size and containing every element means the two sets are equal when
				// the path has no repeated MAC. For example, path [D] matches a port reduced to
				// {D}, and the next step needs a port reduced to exactly {D, X}. Every port in
				// entryPorts has a binding, because the bindings were built from the same set and
				// the set only shrinks afterwards.
				if ((sym.size() == path.size()) && sym.containsAll (path)) {
					bestPort = entryPort;
					break;
				}
			}
			
			if (bestPort == null) {
				break;
			}
			
			startPort.connect (bestPort, l2disc.nextConnectionId());
			AtiIPDDebug.msg (
				tag,
				name,
				strings[19] + startPort.device.getNodeId() + "" + startPort.level + strings[22] + bestPort.device.getNodeId() + "" + bestPort.level
			);
			
			// Removing the matched port means it cannot be matched again. Because entryPorts
			// shrinks on each pass, the loop always ends.
			dst = (Connexium_Node) portMap.get (bestPort);
			entryPorts.remove (bestPort);
			
			connectedPorts.add (startPort);
			connectedPorts.add (bestPort);
		}
			
		// If the walk from the destination reached the source, the whole chain is connected.
		if (dst == src)
			return;
		
		//	Walk from the source, matching against the bindings of the alternate entry ports.
		Vector aggPorts = new Vector();
		while (true) {
			Layer2Port startPort = src.alternateEntry;
			if (startPort.linked) {
				if (connectedPorts.contains(startPort))
					startPort = src.entry;
			}
			
			aggPorts.add (src.device.bridgeMac);
			
			Layer2Port bestPort = null;
			it = alternateEntryPorts.iterator();
			while (it.hasNext()) {
				Layer2Port altPort = (Layer2Port) it.next();
				HashSet sym = (HashSet) portBindings.get (altPort);
				if ((sym.size() == aggPorts.size()) && sym.containsAll (aggPorts)) {
					bestPort = altPort;
					break;
				}
			}
		
			if (bestPort == null) {
				return;
			}
			
			startPort.connect (bestPort, l2disc.nextConnectionId());
			AtiIPDDebug.msg (
				tag,
				name,
				strings[16] + startPort.device.getNodeId() + "" + startPort.level + strings[15] + bestPort.device.getNodeId() + "" + bestPort.level
			);
			
			src = (Connexium_Node) portMap.get (bestPort);
			alternateEntryPorts.remove (bestPort);
			
			connectedPorts.add (startPort);
			connectedPorts.add (bestPort);
			
			// Stops as soon as the source walk reaches the current destination node.
			if (src == dst)
				return;
		}
	}
	
	/**
	 * The state is set to STATE_SCANNED before any check, so anotherTable stops further rows even
	 * when this row is rejected. The method returns true in every case.
	 */
	private boolean addPortRow (AtiPdu pdu, AtiIPDHost agent) {
		AtiLayer2Host a = (AtiLayer2Host) agent;
		AtiLayer2Device node = a.node;
		
		a.processorState (STATE_SCANNED);
		
		// Skips the OID prefix and one more character. With a prefix of length n, the vendor key
		// is the OID text from position n+1 on.
		String vendor = pdu.getOid(strings[8]).toString().substring (strings[14].length() + 1);
		AtiIPDDebug.msg (
			a,
			name,
			strings[7] + vendor
		);
		
		AtiAsnInteger v = (AtiAsnInteger) pdu.getValue(strings[5]);
		int index = v.value();
		
		v = (AtiAsnInteger) pdu.getValue(strings[13]);
		int agCtrl = v.value();
		
		// Both the row's port index and its second index must match existing ports; otherwise the
		// row is logged and dropped.
		Layer2Port port = node.findPortByIndex (index);
		if (port == null) {
			AtiIPDDebug.msg (
				a,
				name,
				strings[10] + index
			);
			return true;
		}
		
		Layer2Port agPort = node.findPortByIndex (agCtrl);
		if (agPort == null) {
			AtiIPDDebug.msg (
				a,
				name,
				strings[6] + agCtrl
			);
			return true;
		}
		
		AtiIPDDebug.msg (
			a,
			name,
			strings[12] + index + strings[11] + agCtrl
		);
		
		Connexium_Node cn = new Connexium_Node();
		cn.device = node;
		cn.index = index;
		cn.entry = port;
		cn.alternateIndex = agCtrl;
		cn.alternateEntry = agPort;

		
		Hashtable ph = (Hashtable) discoveryProtocolData (strings[4]);
		ph = (Hashtable) ph.get (strings[9]);
		
		// Records are grouped into one Vector per vendor key, and each Vector is created the first
		// time its key appears.
		Vector nv = (Vector) ph.get (vendor);
		if (nv == null) {
			nv = new Vector();
			ph.put (vendor, nv);
		}
		nv.add (cn);
		
		return true;
		
	}
	
	/**
	 * A row whose ports cannot both be found returns before processorState is set, so scanning can
	 * continue. Every accepted row goes into one Vector, and rows of type 3 also go into a second
	 * Vector.
	 */
	private boolean addRemoteRow (AtiPdu pdu, AtiIPDHost agent) {
		AtiLayer2Host a = (AtiLayer2Host) agent;
		AtiLayer2Device node = a.node;
		
		AtiAsnInteger v = (AtiAsnInteger) pdu.getValue(strings[64]);
		int type = v.value();
		
		v = (AtiAsnInteger) pdu.getValue(strings[55]);
		int index = v.value();
		
		v = (AtiAsnInteger) pdu.getValue(strings[62]);
		int agCtrl = v.value();
		
		Connexium_Node cn = new Connexium_Node();
		cn.device = node;
		cn.index = index;
		cn.entry = node.findPortByIndex (index);
		cn.alternateIndex = agCtrl;
		cn.alternateEntry = node.findPortByIndex (agCtrl);
		if (cn.entry == null || cn.alternateEntry == null)
			return true;

		
		Hashtable ph = (Hashtable) discoveryProtocolData (strings[58]);
		Vector aggPorts = (Vector) ph.get (strings[60]);
		aggPorts.add (cn);
		
		a.processorState (STATE_RECORDED);
		
		if (type != 3) {
			AtiIPDDebug.msg (
				a,
				name,
				strings[57] + index + strings[61] + agCtrl
			);
			
			return true;
		}
		
		aggPorts = (Vector) ph.get (strings[63]);
		aggPorts.add (cn);
		AtiIPDDebug.msg (
			a,
			name,
			strings[59] + type + strings[54] + index + strings[56] + agCtrl
		);
		
		return true;
		
	}
	
	/**
	 * Returns false when the link-type column is missing. Ports 7 and 6 are fixed as the entry and
	 * alternate ports. A record is stored whenever both ports exist, and link types 4 and 5 also
	 * put it in a second Vector. Every stored record ends in a false return, while a missing port
	 * returns true.
	 */
	private boolean addLinkRow (AtiPdu pdu, AtiIPDHost agent) {
		AtiLayer2Host a = (AtiLayer2Host) agent;
		AtiLayer2Device node = a.node;
		
		AtiAsnInteger v = (AtiAsnInteger) pdu.getValue(strings[51]);
		if (v == null) {
			return false;
		}
		
		int linkType = v.value();
		
		Connexium_Node cn = new Connexium_Node();
		cn.device = node;
		cn.index = 7;
		cn.entry = node.findPortByIndex (7);
		cn.alternateIndex = 6;
		cn.alternateEntry = node.findPortByIndex (6);
		if (cn.entry == null || cn.alternateEntry == null)
			return true;
		
		Hashtable ph = (Hashtable) discoveryProtocolData (strings[49]);
		Vector allNodes = (Vector) ph.get (strings[53]);
		allNodes.add (cn);
		
		if ((linkType != 4) && (linkType != 5)) {
			AtiIPDDebug.msg (
				a,
				name,
				strings[48] + linkType
			);
			return false;
		}
		
		Vector cv = (Vector) ph.get (strings[52]);
		cv.add (cn);
		
		AtiIPDDebug.msg (
			a,
			name,
			strings[50] + linkType
		);
		
		return false;
		
	}
	
	@Override
	public boolean processRow (AtiPdu pdu, AtiIPDHost agent) {
	
		// Dispatches on the inherited currentState; a state outside the three handled ones returns
		// true without reading the row.
		switch (currentState) {
			case STATE_PORTS:
				return addPortRow (pdu, agent);
		
			case STATE_REMOTE:
				return addRemoteRow (pdu, agent);
		
			case STATE_LINKS:
				return addLinkRow (pdu, agent);
		}

		return true;
	}

	//-----------------------------------------------------------
	//	Constants
	//-----------------------------------------------------------

	private static char[] toCharArray (String s) {
		char[] ch = s.toCharArray();
		if (ch.length == 1)
			ch[0] = (char) (ch[0] ^ 60);
		return ch;
	}

	/**
	 * XORs each char in place with a five-value key repeated by position, then interns the result
	 * so equal texts share one String instance.
	 */
	private static String decodeString (char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= (i%5 == 0) ? 85 :
			            (i%5 == 1) ? 126 :
			            (i%5 == 2) ? 119 :
			            (i%5 == 3) ? 32 :
			            60;
		}
		return new String(chars).intern();
	}

	/**
	 * These values index checkForTable and are the values of currentState that addVars and
	 * processRow switch on.
	 */
	private static final int STATE_PORTS		= 0;
	private static final int STATE_REMOTE		= 1;
	private static final int STATE_LINKS		= 2;

/**
 * These processorState values lie outside 0 to 2, so they never equal a table state index.
 */
private static final int STATE_SCANNED = 98;
private static final int STATE_RECORDED = 99;

/**
 * These constants are computed once, when the class is initialised.
 */
private static final String portsTableName = decodeString (toCharArray(""));
private static final String remoteTableName = decodeString (toCharArray(""));
private static final String linksTableName = decodeString (toCharArray(""));
private static final String bridgeTableName = decodeString (toCharArray(""));
private static final String connectionTableName = decodeString (toCharArray(""));
private static final String nodeTableName = decodeString (toCharArray(""));
private static final String rowIndexName = decodeString (toCharArray(""));
private static final String statusTableName = decodeString (toCharArray(""));
/**
 * Code throughout refers to this array by position, so inserting or removing an entry shifts every
 * later index the methods use.
 */
private static final String[] strings = {
	decodeString (toCharArray("")),  // 0
	decodeString (toCharArray("")),  // 1
	decodeString (toCharArray("")),  // 2
	decodeString (toCharArray("")),  // 3
	decodeString (toCharArray("")),  // 4
	decodeString (toCharArray("")),  // 5
	decodeString (toCharArray("")),  // 6
	decodeString (toCharArray("")),  // 7
	decodeString (toCharArray("")),  // 8
	decodeString (toCharArray("")),  // 9
	decodeString (toCharArray("")),  // 10
	decodeString (toCharArray("")),  // 11
	decodeString (toCharArray("")),  // 12
	decodeString (toCharArray("")),  // 13
	decodeString (toCharArray("")),  // 14
	decodeString (toCharArray("")),  // 15
	decodeString (toCharArray("")),  // 16
	decodeString (toCharArray("")),  // 17
	decodeString (toCharArray("")),  // 18
	decodeString (toCharArray("")),  // 19
	decodeString (toCharArray("")),  // 20
	decodeString (toCharArray("")),  // 21
	decodeString (toCharArray("")),  // 22
	decodeString (toCharArray("")),  // 23
	decodeString (toCharArray("")),  // 24
	decodeString (toCharArray("")),  // 25
	decodeString (toCharArray("")),  // 26
	decodeString (toCharArray("")),  // 27
	decodeString (toCharArray("")),  // 28
	decodeString (toCharArray("")),  // 29
	decodeString (toCharArray("")),  // 30
	decodeString (toCharArray("")),  // 31
	decodeString (toCharArray("")),  // 32
	decodeString (toCharArray("")),  // 33
	decodeString (toCharArray("")),  // 34
	decodeString (toCharArray("")),  // 35
	decodeString (toCharArray("")),  // 36
	decodeString (toCharArray("")),  // 37
	decodeString (toCharArray("")),  // 38
	decodeString (toCharArray("")),  // 39
	decodeString (toCharArray("")),  // 40
	decodeString (toCharArray("")),  // 41
	decodeString (toCharArray("")),  // 42
	decodeString (toCharArray("")),  // 43
	decodeString (toCharArray("")),  // 44
	decodeString (toCharArray("")),  // 45
	decodeString (toCharArray("")),  // 46
	decodeString (toCharArray("")),  // 47
	decodeString (toCharArray("")),  // 48
	decodeString (toCharArray("")),  // 49
	decodeString (toCharArray("")),  // 50
	decodeString (toCharArray("")),  // 51
	decodeString (toCharArray("")),  // 52
	decodeString (toCharArray("")),  // 53
	decodeString (toCharArray("")),  // 54
	decodeString (toCharArray("")),  // 55
	decodeString (toCharArray("")),  // 56
	decodeString (toCharArray("")),  // 57
	decodeString (toCharArray("")),  // 58
	decodeString (toCharArray("")),  // 59
	decodeString (toCharArray("")),  // 60
	decodeString (toCharArray("")),  // 61
	decodeString (toCharArray("")),  // 62
	decodeString (toCharArray("")),  // 63
	decodeString (toCharArray("")),  // 64
	decodeString (toCharArray("")),  // 65
	decodeString (toCharArray("")),  // 66
	decodeString (toCharArray("")),  // 67
	decodeString (toCharArray("")),  // 68
	decodeString (toCharArray("")),  // 69
	decodeString (toCharArray("")),  // 70
	decodeString (toCharArray("")),  // 71
	decodeString (toCharArray("")),  // 72
	decodeString (toCharArray("")),  // 73
	decodeString (toCharArray("")),  // 74
	decodeString (toCharArray("")),  // 75
	decodeString (toCharArray("")),  // 76
	decodeString (toCharArray("")),  // 77
	decodeString (toCharArray("")),  // 78
	decodeString (toCharArray("")),  // 79
	decodeString (toCharArray("")),  // 80
	decodeString (toCharArray("")),  // 81
	decodeString (toCharArray("")),  // 82
};
}
