/*
 * Drives the ATM extension through ExtensionRun with two switches that name each other as RFC 1695
 * neighbours. It then checks that the neighbour links point both ways and that they were shipped
 * as one relationship. The test polls for completion, because the extension only finishes some
 * time after addDiscoveryComplete.
 */
package com.zaldavia.discovery.atmDiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.vmware.ExtensionRun;
import java.util.Properties;
import java.util.Vector;
import org.junit.Test;

public class AtiATMDiscoveryTest {

	/**
	 * An ATM switch handed to the extension as the engine does, with the ifName and the RFC 1695
	 * neighbour of its ATM interface 1 as AtmInterfaceNameProcessor and AtmRfc1695NeighborProcessor
	 * store them (their table OIDs are hidden, so over SNMP they read nothing); then it goes through
	 * the extension's three processors.
	 */
	private static AtmHost atmSwitch(AtiATMDiscovery ext, String address, String ifName, String neighbour,
			String neighbourIfName) {
		AtiIPDHost h = ExtensionRun.snmpHost(address);
		h.node.isATMSwitch(true);
		h.node.ipAddresses().add(address);
		AtmHost ah = (AtmHost) ext.acceptHost(h);
		AtmInterface ai = ah.node.createAtmInterface(1);
		ai.setIfName(ifName);
		ah.node.setAtmInterfaceByName(ifName, ai);
		ai.setRfc1695NeighborIp(neighbour);
		ai.setRfc1695NeighborIfName(neighbourIfName);
		ext.processQueueObject(ah);
		return ah;
	}

	@Test
	public void switchesNamingEachOtherAsRfc1695NeighboursAreLinkedOnce() throws Exception {
		ExtensionRun.run(new Properties(), run -> {
			AtiATMDiscovery ext = new AtiATMDiscovery(run.agent);
			AtmHost a = atmSwitch(ext, "127.0.0.60", "atm-1/1", "127.0.0.61", "atm-2/1");
			AtmHost b = atmSwitch(ext, "127.0.0.61", "atm-2/1", "127.0.0.60", "atm-1/1");
			ext.addDiscoveryComplete();
			// Polls up to 300 times at 100 ms, about 30 seconds, before the assertion below gives
			// up.
			for (int i = 0; i < 300 && !ext.extensionCompleted(); i++)
				Thread.sleep(100);
			assertTrue(ext.extensionCompleted());

			AtmInterface ai = a.node.getAtmInterfaceByIndex(1);
			// assertSame compares identity, so each end must hold the other switch's very
			// interface object, not an equal copy.
			assertSame(b.node.getAtmInterfaceByIndex(1), ai.getNeighborInterface());
			assertSame(ai, b.node.getAtmInterfaceByIndex(1).getNeighborInterface());
			// shipped: an order for each end and one link between them
			assertTrue(run.shipments.contains(ext.shipment));
			assertEquals(2, ext.shipment.entityOrders(AtiIPDInterface.orderClass).size());
			assertNotNull(ext.shipment.entityOrder(AtiIPDInterface.orderClass, "127.0.0.60" + "" + 1));
			int links = 0;
			for (Vector<AtiRelationshipOrder> v : ext.shipment.relateOrders().values())
				links += v.size();
			// Both switches name each other, yet exactly one relationship order may be shipped,
			// counted across all relationship kinds.
			assertEquals(1, links);
			ext.cleanup();
		});
	}
}
