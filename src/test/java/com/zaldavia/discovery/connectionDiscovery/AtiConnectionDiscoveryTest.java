/*
 * Exercises the connection discovery extension in two ways. The first is a whole discovery with
 * other extensions named in the settings, counting shipments and reading the timeout flag. The
 * second works by hand inside ExtensionRun, building two bridges that each list the other in a CDP
 * row, then analysing and reporting them. The hand-made test needs its calls in order: the
 * reporter marked finished, hosts accepted, monitorProgressAnalysis before monitorProgressReport,
 * and cleanup last. The link list, the partner fields on each interface and the run's shipments
 * are the shared state the assertions read.
 */
package com.zaldavia.discovery.connectionDiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import com.zaldavia.discovery.basicDiscovery.vendor.CiscoCDPConnection;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.DiscoveryRun;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.message.AtiIPDHTMLReporter;
import com.zaldavia.discovery.vmware.ExtensionRun;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import org.junit.Test;

public class AtiConnectionDiscoveryTest {

	/**
	 * From the start: the ATM, connection and interface-group extensions that the settings name are
	 * created, handed the discovered switches (snmpsim 127.0.0.60-65) and finish before the wait ends.
	 * Their SNMP tables have hidden OIDs, so from SNMP they learn no neighbour and no group.
	 */
	@Test
	public void theStartRunsTheExtensionsToTheirEnd() throws Exception {
		// Counts only shipments of the six seeded switches, so exactly one per address is
		// expected.
		int nodes = 0;
		Boolean timedOut = null;
		for (Object[] r : DiscoveryRun.records(DiscoveryRun.directory("extensions"),
				"seeds = 127.0.0.60-127.0.0.65\nsnmp.credential.1 = 2:161:public\nextension.wait = 60000\n"
				+ "extensions = com.zaldavia.discovery.atmDiscovery.AtiATMDiscovery " + AtiConnectionDiscovery.class.getName()
				+ " com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsDiscovery " + AtiIPDHTMLReporter.class.getName())) {
			if (r[2] instanceof AtiFactoryShipment && ((AtiFactoryShipment) r[2]).node().startsWith("127.0.0.6"))
				nodes++;
			if (r[2] instanceof Boolean)
				timedOut = (Boolean) r[2];
		}
		assertEquals(6, nodes);
		assertEquals(Boolean.FALSE, timedOut);
	}

	/**
	 * A bridge handed to the extension as the engine does, with the interface names of a host whose
	 * profile enables CDP and the cdpCacheTable row that ConnectionTableProcessor stores for it.
	 */
	private static AtiConnectionDevice bridge(AtiConnectionDiscovery ext, String address, String sysName, int port,
			String ifName, String neighbour, String neighbourPort) {
		AtiIPDHost h = ExtensionRun.snmpHost(address);
		// The host is marked a bridge before acceptHost, whose result is cast to AtiConnectionHost
		// to reach the device.
		h.node.isBridge(true);
		h.node.setSysName(sysName);
		AtiConnectionDevice d = ((AtiConnectionHost) ext.acceptHost(h)).node;
		// ifSpeeds maps the interface name to the port number as text, for example "Gi0/1" to "1".
		d.ifSpeeds = new Hashtable<String, String>();
		d.ifSpeeds.put(ifName, port + "");
		d.ifStatus = new Hashtable<String, String>();
		// The CDP row is keyed by the local port and names the neighbour's address and its port
		// name.
		d.cdpConnections = new Hashtable<Integer, Vector<CiscoCDPConnection>>();
		Vector<CiscoCDPConnection> row = new Vector<CiscoCDPConnection>();
		row.add(new CiscoCDPConnection(port, neighbour, neighbourPort));
		d.cdpConnections.put(port, row);
		return d;
	}

	@Test
	public void aLinkSeenFromBothEndsIsRecordedOnce() throws Exception {
		ExtensionRun.run(new Properties(), run -> {
			AtiConnectionDiscovery ext = new AtiConnectionDiscovery(run.agent);
			AtiIPDHTMLReporter.finished(true); // no HTML report to wait for
			// a's port 1 sees .63 on Gi0/2 and b's port 2 sees .62 on Gi0/1, so the same link is
			// reported from both ends.
			AtiConnectionDevice a = bridge(ext, "127.0.0.62", "cdp-sw-1", 1, "Gi0/1", "127.0.0.63", "Gi0/2");
			AtiConnectionDevice b = bridge(ext, "127.0.0.63", "cdp-sw-2", 2, "Gi0/2", "127.0.0.62", "Gi0/1");

			ext.monitorProgressAnalysis();
			ext.monitorProgressReport();

			// Two sightings of one link must yield a single entry, with .62 port 1 as the local
			// end.
			assertEquals(1, run.agent.connectionLinks().size());
			AtiConnectionLink link = (AtiConnectionLink) run.agent.connectionLinks().elementAt(0);
			assertEquals("127.0.0.62", link.localDevice.ip);
			assertEquals("1", link.localDevice.intr);
			assertEquals("127.0.0.63", link.remoteDevice.ip);
			assertEquals("2", link.remoteDevice.intr);
			assertSame(b, a.getInterface("1").partnerDevice);
			assertSame(a.getInterface("1"), b.getInterface("2").partnerPort);
			// each device ships its linked port
			assertTrue(run.shipments.contains(a.shipment()));
			assertTrue(run.shipments.contains(b.shipment()));
			ext.cleanup();
		});
	}
}
