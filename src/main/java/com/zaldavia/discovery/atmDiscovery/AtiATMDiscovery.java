/*
 * Discovers ATM switches and links their ATM interfaces to each other, then ships the links as
 * factory orders. acceptHost keeps only ATM switches, copies each into an AtmHost with an
 * AtmSwitch model and its ATM interfaces, and stores it in hosts. Hosts then pass through three
 * processors in turn, with routeHost moving each one to the next stage and counting those that
 * leave the last. monitorProgress waits until that count equals switchCount, then links
 * still-unlinked interfaces by RFC1695 data, vendor extensions and PNNI data, in that order.
 * Finally it turns the links into orders in the shared shipment, optionally dumps it, and sends
 * it.
 */
package com.zaldavia.discovery.atmDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDDiscoveryExtension;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDProcessor;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.message.AtiIPDProgress;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.io.BufferedWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 *  This class provides discovery of ATM interfaces and RFC1695/Vendor MIB
 *  extension driver.
 */
public class AtiATMDiscovery extends AtiIPDDiscoveryExtension
                            implements AtiFactoryNames   {

	/* ---- Private Class Variables ---- */

	/** The logger source tag */
	private static String logSource       = charsToString(stringToChars(""));

	/** The internal storage for ATM hosts */
	private HashMap<String,AtmHost> hosts = new HashMap<String,AtmHost>();

	/* ---- Factory Order Creation Variables ---- */
	/** The factoryOrder shipment being built */
	AtiFactoryShipment shipment;

	/* ---- Private Instance Variables ---- */

	/** The total number of switches seen */
	private int switchCount = 0;
	/** The number of switches that have been processed */
	private int processedCount = 0;
	/** Processors for the successive discovery phases */
	private AtmInterfaceNameProcessor hostProcessor;
	/**
	 * Second stage; routeHost hands it each host that hostProcessor passes on.
	 */
	private AtmRfc1695NeighborProcessor interfaceProcessor;
	/**
	 * Last stage; a host routed from here only raises processedCount, which monitorProgress
	 * compares with switchCount.
	 */
	private AtmVendorProcessor linkProcessor;
	/** The raw dump output file, if enabled */
	private BufferedWriter dumpWriter = null;

	/* --- Constant strings --- */
	private static final String[] decodedStrings = new String[] {
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars(""))
	};

	/* ---- Constructor ---- */
	public AtiATMDiscovery(AtiIPDDiscovery parent) {
		super(parent);
		// Creates the shipment, dump file and processors here, so they exist before any other
		// method of this class uses them.
		initProcessors();
	}

	/* ---- External Control Methods ---- */

	@Override
	public Object acceptDiscoveryComplete() {
		Object[] scratchArguments = new Object[1];

		// Reports the number of switches accepted by acceptHost, not the number processed.
		scratchArguments[0] = new Integer(switchCount);
		AtiIPDProgress.msg(logSource, name, decodedStrings[30], scratchArguments);
		return null;
	} // acceptDiscoveryComplete()


	@Override
	public Object acceptHost(AtiIPDHost host) {
		// Non-switch hosts are only logged and get null, so they never enter hosts or the
		// counters.
		if (host.node.isATMSwitch()) {
			AtiIPDDebug.msg(host, name, decodedStrings[0]);
			// The AtmHost is built from the numeric address, while the switch and the hosts key
			// use the string forms.
			AtmHost ahost = new AtmHost(host.addressAsInt(), null);
			AtmSwitch asw = new AtmSwitch(host.address());
			hosts.put(ahost.address(), ahost);

			// ahost.node names the AtmSwitch field declared in AtmHost, which hides the inherited
			// node field read from host, so setting it after copyFrom attaches the model on top of
			// the copied host data.
			ahost.copyFrom(host);
			ahost.node = asw;
			asw.setSysName(host.node.sysName());
			asw.setIps(host.node.ipAddresses());

			/* Bulk create all the ATM interfaces */
			for (Enumeration<?> j = host.node.interfaces(); j.hasMoreElements();) {
				AtiIPDInterface i = (AtiIPDInterface) j.nextElement();

				// Only ATM interfaces get a model; createAtmInterface returns the existing model
				// if an index repeats, so a duplicate index yields one interface, with the later
				// type and address.
				if (i.isATM()) {
					AtmInterface ai = asw.createAtmInterface(i.index());

					ai.setIfType(i.snmpType());
					ai.setIfPhysAddress(i.macAddress());
				}
			}
			// Counted for every accepted switch; monitorProgress uses this as the target for
			// processedCount.
			switchCount++;
			return ahost;
		}
		AtiIPDDebug.msg(host, name, decodedStrings[1]);
		return null;
	} // acceptHost(AtiIPDHost)


	@Override
	public void cleanup() {
		hostProcessor.cleanup();
		interfaceProcessor.cleanup();
		linkProcessor.cleanup();
		// Processors are cleaned before the dump file closes and before the superclass cleanup.
		closeDumpFile();
		super.cleanup();
	} // cleanup()


	private void closeDumpFile() {
		closeFile(dumpWriter);
		// Cleared so the writer is not closed twice.
		dumpWriter = null;
	}

	void routeHost(AtiIPDProcessor processor, AtmHost host) {
		// The checks are separate ifs, but the three processors are distinct objects, so at most
		// one branch runs for a given processor.
		if (processor == hostProcessor) {
			interfaceProcessor.addHost(host);
		}
		if (processor == interfaceProcessor) {
			linkProcessor.addHost(host);
		}
		if (processor == linkProcessor) {
			processedCount++;
		}
	}

	/**
	 *  Build a map of ATM neighbors using the PNNI MIB data, and link ATM
	 *  devices together.
	 */
	private void matchPnniNeighbors(Collection<AtmInterface> unlinked) {
		AtiIPDDebug.msg(logSource, name, decodedStrings[24]);
		Iterator<AtmInterface> it = unlinked.iterator();
		// Keys are node id followed by port id as text; for node id N and port 3 the key is "N3",
		// and a later interface with the same key replaces the earlier one.
		Map<String,AtmInterface> neighborMap = new HashMap<String,AtmInterface>();
		List<AtmInterface> pnniConnectedList = new LinkedList<AtmInterface>();

		// Create a map between PNNI node ids and port ids with their interfaces
		while (it.hasNext()) {
			AtmInterface ai = it.next();

			// The input holds only unlinked interfaces, so this keeps all of them; the check
			// repeats the rule in case the collection changes.
			if (!ai.hasNeighbor()) {
				String pnniRemotePeerName = "" + ai.getPnniIfNodeId() + "" +
						ai.getPnniIfPortId();
				AtiIPDDebug.msg(
						logSource,
						name,
						decodedStrings[18]
						+ pnniRemotePeerName
						+ decodedStrings[23]
						+ ai.getIndex()
						+ decodedStrings[16]
						+ ai.getAtmDevice().getNodeName()
						);
				neighborMap.put(pnniRemotePeerName, ai);
				pnniConnectedList.add(ai);
			}
		}
		it = pnniConnectedList.iterator();

		// Process the collected and aggregated interfaces
		while (it.hasNext()) {
			AtmInterface ai = it.next();

			// Checked again because setNeighborInterface also links the neighbor back, so an
			// interface met later in this loop may already be linked.
			if (!ai.hasNeighbor()) {
				String pnniRemoteDeviceName = ai.getPnniLinkRemoteNodeId();

				// Interfaces with no remote node id are left unlinked for this stage.
				if (pnniRemoteDeviceName != null) {
					String pnniDeviceName =
							pnniRemoteDeviceName + "" + ai.getPnniLinkRemotePortId();

					AtiIPDDebug.msg(
							logSource,
							name,
							decodedStrings[22]
							+ pnniDeviceName
							+ decodedStrings[20]
							+ ai.getIndex()
							+ decodedStrings[17]
							+ ai.getAtmDevice().getNodeName()
							);
					AtmInterface neighbor;
					// The lookup key mirrors the first loop: remote node N and remote port 3 give
					// "N3", matching the interface whose own node id is N and port id is 3.
					neighbor = neighborMap.get(pnniDeviceName);

					if (neighbor != null) {
						AtiIPDDebug.msg(
								logSource,
								name,
								decodedStrings[15]
								+ ai.getIndex()
								+ decodedStrings[21]
								+ ai.getAtmDevice().getNodeName()
								+ decodedStrings[14]
								+ neighbor.getIndex()
								+ decodedStrings[19]
								+ neighbor.getAtmDevice().getNodeName()
								);
						ai.setNeighborInterface(neighbor);
					}
				}
			}
		}
	}

	/**
	 *  Lets each distinct vendor extension class hook up the interfaces
	 *  that are still unlinked.
	 */
	private void hookupVendorExtensions() {
		Iterator<AtmHost> hosts;
		// Holds the extension classes already run, so each distinct class hooks up at most once
		// even when many switches share it.
		HashSet<Class<?>> votedExtensions = new HashSet<Class<?>>();

		for (hosts = this.hosts.values().iterator(); hosts.hasNext(); ) {
			AtmHost host = hosts.next();
			AtiATMVendorExtension e = host.node.getVendorExtension();

			if (e != null) {
				Class<?> eClass = e.getClass();
				if (!votedExtensions.contains(eClass)) {
					votedExtensions.add(eClass);
					// The unlinked list is rebuilt for each extension, so each one sees only what
					// earlier extensions left unlinked.
					e.hookup(findUnlinkedInterfaces());
				}
			}
		}
	}

	private void matchRfc1695Neighbors(Collection<AtmInterface> unlinked) {
		AtiIPDDebug.msg(logSource, name, decodedStrings[29]);
		Iterator<AtmInterface> it = unlinked.iterator();
		Map<String,AtmInterface> neighborMap = new HashMap<String,AtmInterface>();
		List<AtmInterface> linkedList = new LinkedList<AtmInterface>();

		while (it.hasNext()) {
			AtmInterface ai = it.next();

			// Only interfaces with a neighbor IP are indexed, so a far end lacking RFC1695 data
			// cannot be found here.
			if (ai.getRfc1695NeighborIp() != null) {
				linkedList.add(ai);
				Iterator<String> ips = ai.getAtmDevice().getIps();

				while(ips.hasNext()) {
					String addr = ips.next();
					// Every IP of the owning device is paired with the interface name, so a
					// neighbor that names any of the device's addresses matches; IP X and ifName Y
					// give key XY.
					neighborMap.put(addr + ai.getIfName(), ai);
				}
			}
		}
		Iterator<AtmInterface> linked = linkedList.iterator();

		while (linked.hasNext()) {
			AtmInterface ai = linked.next();

			if (!ai.hasNeighbor() && (ai.getRfc1695NeighborIp() != null)) {
				AtmInterface neighbor = neighborMap.get(
					"" + ai.getRfc1695NeighborIp() + ai.getRfc1695NeighborIfName());

				if (neighbor != null) {
					AtiIPDDebug.msg(
							logSource,
							name,
							decodedStrings[27]
							+ ai.getIndex()
							+ decodedStrings[26]
							+ ai.getAtmDevice().getNodeName()
							+ decodedStrings[28]
							+ neighbor.getIndex()
							+ decodedStrings[25]
							+ neighbor.getAtmDevice().getNodeName()
							);
					ai.setNeighborInterface(neighbor);
				}
			}
		}
	}

	/**
	 *  Looks for ATM interfaces that do not have a neighbor, then links them
	 *  using their RFC1695 neighbor data.
	 */
	private void linkRfc1695Neighbors() {
		// Works on a fresh snapshot of interfaces still without a neighbor when the call starts.
		Collection<AtmInterface> unlinked = findUnlinkedInterfaces();
		matchRfc1695Neighbors(unlinked);
	}

	private void emitNeighborOrders() {
		// needOrders marks interfaces not yet emitted, while ll keeps a fixed order to walk;
		// removing both ends after a link means each pair gives one set of orders, not one per
		// side.
		Set<AtmInterface> needOrders = new HashSet<AtmInterface>();
		List<AtmInterface> ll = new LinkedList<AtmInterface>();

		for (Iterator<?> j = hosts.values().iterator(); j.hasNext(); ) {
			AtmHost host = (AtmHost) j.next();

			for (Iterator<?> k = host.node.getAtmInterfaces(); k.hasNext(); ) {
				AtmInterface ai = (AtmInterface) k.next();
				needOrders.add(ai);
				ll.add(ai);
			}
		}
		for (ListIterator<?> lli = ll.listIterator(); lli.hasNext(); ) {
			AtmInterface ai = (AtmInterface) lli.next();

			if (needOrders.contains(ai) && ai.hasNeighbor()) {
				AtmInterface neighbor = ai.getNeighborInterface();
				AtiEntityOrder localOrder;
				int index;
				String host;
				String hostName;
				String s;

				index = ai.getIndex();
				host  = ai.getAtmDevice().getNodeName();
				hostName = ai.getAtmDevice().getSysName();
				// Entity identity is node name followed by interface index, so the same interface
				// always gets the same key.
				localOrder = new AtiEntityOrder(AtiIPDInterface.orderClass, host + "" + index);
				localOrder.put(decodedStrings[2],host);
				// The sysName attribute is added only when it is non-null and non-empty.
				if ((hostName != null) && (hostName.length() > 0)) {
					localOrder.put(decodedStrings[8], hostName);
				}
				s = "" + index;
				localOrder.put(decodedStrings[6], s);
				shipment.addOrder(localOrder);
				index = neighbor.getIndex();
				host  = neighbor.getAtmDevice().getNodeName();
				hostName = neighbor.getAtmDevice().getSysName();

				/* Neighbor interface */
				AtiEntityOrder neighborOrder = new AtiEntityOrder(
						AtiIPDInterface.orderClass, host + "" + index);
				neighborOrder.put(decodedStrings[4], host);
				if ((hostName != null) && (hostName.length() > 0)) {
					neighborOrder.put(decodedStrings[5], hostName);
				}
				s = "" + index;
				neighborOrder.put(decodedStrings[7], s);
				shipment.addOrder(neighborOrder);
				AtiRelationshipOrder linkOrder = new AtiRelationshipOrder(
						decodedStrings[3], localOrder, neighborOrder);
				// The relationship joins the two entity orders just added, so it comes after them
				// in the shipment.
				shipment.addOrder(linkOrder);
				needOrders.remove(ai);
				needOrders.remove(neighbor);
			}
		}

	}

	/**
	 * Adds up the work done by the processors and, once every switch has been
	 * processed, links the neighbors and sends the shipment
	 */
	@Override
	public void monitorProgress() {
		try {
			// Work from all three processors is added on every call, even before linking begins.
			unitsWorked = unitsWorked + hostProcessor.unitsWorked()
				+ interfaceProcessor.unitsWorked()
				+ linkProcessor.unitsWorked();

			// Returns early until every accepted switch has left the last processor, and also
			// after linking has run; with zero switches the counts match at once and the stages
			// run over no interfaces.
			if (processedCount != switchCount || extensionCompleted()) {
				return;
			}

			AtiIPDProgress.msg(logSource, name, decodedStrings[10], new Object[0]);
			// The order matters: each stage only sees interfaces the earlier ones left unlinked,
			// so RFC1695 matches win over vendor and PNNI matches.
			linkRfc1695Neighbors();
			hookupVendorExtensions();
			Collection<AtmInterface> unlinked = findUnlinkedInterfaces();
			matchPnniNeighbors(unlinked);
			emitNeighborOrders();
			// The dump is written before the shipment is sent; a null dumpWriter is passed as-is
			// when dumping is off.
			writeRawDump(dumpWriter, shipment);
			agent.sendShipment(shipment);
			AtiIPDProgress.msg(logSource, name, decodedStrings[9], new Object[0]);
			extensionCompleted(true);
		} catch (Exception e) {
			AtiIPDError.msg(logSource, name, decodedStrings[11], e);
			// Marked complete on failure too, so a failed linking pass is not retried on the next
			// call.
			extensionCompleted(true);
		}
	}


	@Override
	public String name() {
		return decodedStrings[35];
	} // name()

	private void openDumpFile() {
		boolean answer;

		// The dump needs both the general CSV switch and its own boolean property.
		if (!shouldOpenCSVFiles()) {
			return;
		}
		answer = AtiProperties.config().getPropertyAsBoolean(decodedStrings[34], decodedStrings[33]);
		if (answer) {
			dumpWriter = openFile(decodedStrings[32]);
			try {
				// A header line is written once, right after the file opens.
				dumpWriter.write(decodedStrings[31]);
				dumpWriter.newLine();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void processQueueObject(Object queueObject) {
		AtmHost host = (AtmHost) queueObject;

		// Every queued object must be an AtmHost; it enters the first of the three stages here.
		hostProcessor.addHost(host);
	} // processQueueObject(Object)



	@Override
	public void updateProgress() {
	} // updateProgress()




	/**
	 * Create and initialize processors for all phases of discovery
	 */
	private void initProcessors() {
		// The shipment is created once and filled by emitNeighborOrders before being sent.
		shipment = new AtiFactoryShipment();
		shipment.node(decodedStrings[12]);
		shipment.type(decodedStrings[13]);
		openDumpFile();
		hostProcessor      = new AtmInterfaceNameProcessor(agent, this);
		interfaceProcessor = new AtmRfc1695NeighborProcessor(agent, this);
		linkProcessor      = new AtmVendorProcessor(agent, this);
	}


	/*
	 * This returns all interfaces that do not have a neighbor
	 */
	private Collection<AtmInterface> findUnlinkedInterfaces() {
		// Returns a new list on each call, so linking done later does not change a list already
		// handed out.
		LinkedList<AtmInterface> ll = new LinkedList<AtmInterface>();

		for (Iterator<?> j = hosts.values().iterator(); j.hasNext(); ) {
			AtmHost host = (AtmHost) j.next();

			for (Iterator<?> k = host.node.getAtmInterfaces(); k.hasNext(); ) {
				AtmInterface ai = (AtmInterface) k.next();

				if (!ai.hasNeighbor()) {
					ll.add(ai);
				}
			}
		}
		return ll;
	}

	/** Turns an encoded constant into its characters, flipping a lone character */
	private static char[] stringToChars(String s) {
		char[] chars = s.toCharArray();
		// Only one-character strings get this extra XOR with 0x30; other lengths, empty included,
		// pass through unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x30;
		}
		return chars;
	}

	/** Decodes the characters with a repeating five-value XOR and interns the result */
	private static String charsToString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles with the character position modulo 5, so positions 0 and 5 share a
			// key; the array is changed in place.
			switch (i % 5) {
				case 0:
					key = 45;
					break;
				case 1:
					key = 118;
					break;
				case 2:
					key = 20;
					break;
				case 3:
					key = 105;
					break;
				default:
					key = 48;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
}
