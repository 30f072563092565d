/*
 * Runs a discovery of three local agents with the layer 3 and layer 2 extensions and searches the
 * recorded shipments for port orders showing the switch link and the host's place. discover
 * collects every shipment from DiscoveryRun.records. portOrder finds, among one node's shipments,
 * the order of a given port whose attributes contain a given text. The test uses it both to find
 * expected links and to prove others absent.
 */
package com.zaldavia.discovery.layer2Discovery;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zaldavia.discovery.core.DiscoveryRun;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.layer3HPDiscovery.AtiLayer3Discovery;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** Layer 2 topology through the start: switches sw-a (.20) and sw-b (.21), host-h (.22) behind sw-b port 2. */
public class AtiLayer2DiscoveryJobTest {

	/** The order of a port in a shipment of the node whose value is the given text, or null. */
	static AtiEntityOrder portOrder(Vector<AtiFactoryShipment> shipments, String node, String port, String value) {
		for (AtiFactoryShipment s : shipments) {
			if (!node.equals(s.node()))
				continue;
			// Each entity class maps order keys to orders; the port number is used as the key in
			// every class.
			for (Enumeration<Hashtable<String, AtiEntityOrder>> e = s.entityOrders().elements(); e.hasMoreElements();) {
				AtiEntityOrder order = e.nextElement().get(port);
				// A plain substring test on the attribute text, so the first matching order of any
				// class is returned.
				if (order != null && order.attributes().toString().contains(value))
					return order;
			}
		}
		return null;
	}

	/** Runs a discovery of the seeds with community public and these extensions; returns the shipments recorded. */
	public static Vector<AtiFactoryShipment> discover(String seeds, String extensions) throws Exception {
		Vector<AtiFactoryShipment> found = new Vector<AtiFactoryShipment>();
		// Extensions are passed as one comma-separated value.
		for (Object[] record : DiscoveryRun.records(DiscoveryRun.directory("topo"), "seeds = " + seeds
				+ "\nsnmp.credential.1 = 2:161:public\nsnmp.timeout = 400\nsnmp.retries = 0\n"
				+ "ping.timeout = 500\nextensions = " + extensions))
			if (record[2] instanceof AtiFactoryShipment)
				found.add((AtiFactoryShipment) record[2]);
		return found;
	}

	@Test
	public void discoveryRecordsTheSwitchLinkAndWhereTheHostSits() throws Exception {
		Vector<AtiFactoryShipment> shipments = discover("127.0.0.20-127.0.0.22",
				AtiLayer3Discovery.class.getName() + "," + AtiLayer2DiscoveryMaster.class.getName());

		// a link order names the peer switch by its DNS name
		String swA = InetAddress.getByName("127.0.0.20").getCanonicalHostName();
		String swB = InetAddress.getByName("127.0.0.21").getCanonicalHostName();
		assertNotNull("sw-a port 1 linked to sw-b", portOrder(shipments, "127.0.0.20", "1", swB));
		assertNotNull("sw-b port 1 linked to sw-a", portOrder(shipments, "127.0.0.21", "1", swA));
		// host-h sits on sw-b port 2 (its address on the port, its MAC in the port's MAC list), not on sw-a
		String hostH = InetAddress.getByName("127.0.0.22").getCanonicalHostName();
		assertNotNull("host-h on sw-b port 2", portOrder(shipments, "127.0.0.21", "2", hostH));
		// The MAC appears as twelve hex digits without separators.
		assertNotNull("host-h's MAC on sw-b port 2", portOrder(shipments, "127.0.0.21", "2", "00005E002201"));
		// The MAC must show up only on the port the host sits behind, not on sw-a's port 2 nor on
		// the link port sw-b 1.
		assertNull(portOrder(shipments, "127.0.0.20", "2", "00005E002201"));
		assertNull(portOrder(shipments, "127.0.0.21", "1", "00005E002201"));
	}
}
