/*
 * Runs one discovery over three seeds before the tests and checks the layer 3 entity orders it
 * ships: each router's interface addresses, the subnets made from them and the subnet that links
 * the two routers. The setup fills the shared shipment list once, and both tests only search it
 * through order.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.layer2Discovery.AtiLayer2DiscoveryJobTest;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Layer 3 topology and MPLS through the start: routers r1 (.30: 10.30.12.1/24, 10.30.1.1/24 and a VRF) and r2
 * (.31: 10.30.12.2/24, a route to 127.0.0.39, which answers no SNMP).
 */
public class AtiLayer3DiscoveryJobTest implements AtiFactoryNames {

	private static Vector<AtiFactoryShipment> shipments;

	@BeforeClass
	public static void discoverRouters() throws Exception {
		// The layer 3 discovery class is passed by name to the helper shared with the layer 2
		// tests, which runs it over the comma-separated seeds.
		shipments = AtiLayer2DiscoveryJobTest.discover("127.0.0.30,127.0.0.31,127.0.0.39", AtiLayer3Discovery.class.getName());
	}

	/**
	 * Returns the first matching order among all shipments of that node, or null, so a missing
	 * order fails an assertNotNull instead of throwing.
	 */
	private static AtiEntityOrder order(String node, String orderClass, String name) {
		for (AtiFactoryShipment s : shipments)
			if (node.equals(s.node()) && s.entityOrder(orderClass, name) != null)
				return s.entityOrder(orderClass, name);
		return null;
	}

	@Test
	public void discoveryRecordsRoutersAddressesSubnetsAndTheirLink() {
		assertNotNull(order("127.0.0.30", ENT_IPSTACK, "10.30.12.1"));
		assertNotNull(order("127.0.0.30", ENT_IPSTACK, "10.30.1.1"));
		assertNotNull(order("127.0.0.31", ENT_IPSTACK, "10.30.12.2"));
		// Each side of the shared subnet records the other router's seed address as its remote
		// address.
		assertEquals("127.0.0.31", order("127.0.0.30", ENT_SUBNET, "10.30.12.0/24").attributes().get(ATTR_REMOTE_ADDRESSES));
		assertEquals("127.0.0.30", order("127.0.0.31", ENT_SUBNET, "10.30.12.0/24").attributes().get(ATTR_REMOTE_ADDRESSES));
		// The subnet that only r1 has gets no remote-address attribute at all, rather than an
		// empty one.
		assertFalse(order("127.0.0.30", ENT_SUBNET, "10.30.1.0/24").attributes().containsKey(ATTR_REMOTE_ADDRESSES));
		for (AtiFactoryShipment s : shipments)
			assertFalse("no router at the route's dead end", "127.0.0.39".equals(s.node()) && !s.entityOrders(ENT_SUBNET).isEmpty());
	}

	@Test
	public void mplsProcessorsHandTheVrfRouterOnInTheSameDiscovery() {
		AtiEntityOrder vrfInterface = order("127.0.0.30", ENT_IPSTACK, "10.30.1.1");
		assertNotNull("r1 went through the MPLS processors, the last of layer 3", vrfInterface);
		// The interface index is kept as a string attribute.
		assertEquals("2", vrfInterface.attributes().get(ATTR_IFINDEX));
	}
}
