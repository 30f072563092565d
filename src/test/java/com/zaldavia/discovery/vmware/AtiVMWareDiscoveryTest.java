/*
 * Drives the VMware extension against a local inventory server and checks what it ships. A good
 * run ships one data-center shipment with host and virtual-machine orders plus relate orders. A
 * refused password or a server that never answers ships nothing and logs a reason.
 */
package com.zaldavia.discovery.vmware;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldavia.discovery.domain.AtiVMWareHostSystem;
import com.zaldavia.discovery.domain.AtiVMWareVirtualMachine;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;
import org.junit.Test;

/**
 * VMware discovery of 127.0.0.70 against the VMware host stand-in (.ci/services: 127.0.0.70:18443,
 * inventory src/test/resources/vmware/inventory.tsv), the extension joined as the engine joins it.
 */
public class AtiVMWareDiscoveryTest {

	/**
	 * The engine hands the extension the host (a server, not a network device) and then the end of the
	 * discovery; the extension's worker ships the data centers once every probe is done.
	 */
	static ExtensionRun discover(String credential, int port, int timeoutMillis) throws Exception {
		Properties settings = new Properties();
		settings.setProperty("0", credential); // the extension's credential keys: hidden prefix + index
		settings.setProperty("vmwarePort", String.valueOf(port));
		return ExtensionRun.run(settings, run -> {
			AtiVMWareDiscovery ext = new AtiVMWareDiscovery(run.agent);
			// settings whose keys are hidden: probes at a time (-1 on the hidden value) and the timeout
			ext.maxProbes = 2;
			ext.timeout = timeoutMillis;
			ext.addHost(ExtensionRun.snmpHost("127.0.0.70"));
			ext.addDiscoveryComplete();
			// Polls every 100 ms for up to 300 tries, about 30 seconds, and the assert below fails
			// if the worker never finished.
			for (int i = 0; i < 300 && !ext.extensionCompleted(); i++)
				Thread.sleep(100);
			assertTrue(ext.extensionCompleted());
			ext.cleanup();
		});
	}

	@Test
	public void hostAndVirtualSystemsAreShipped() throws Exception {
		ExtensionRun run = discover("root:vm-secret-1", 18443, 0);
		AtiFactoryShipment dc = run.shipment("DC-Lab");
		assertNotNull("data center shipment", dc);
		assertNotNull(dc.entityOrder(AtiVMWareHostSystem.orderClass, "esx-lab-1"));
		assertNotNull(dc.entityOrder(AtiVMWareVirtualMachine.orderClass, "web-01"));
		assertNotNull(dc.entityOrder(AtiVMWareVirtualMachine.orderClass, "db-01"));
		// At least one relate order must come with the entity orders.
		assertFalse(dc.relateOrders().isEmpty());
	}

	@Test
	public void wrongPasswordAndSilentHostEndWithoutInventory() throws Exception {
		ExtensionRun refused = discover("root:not-the-password", 18443, 0);
		assertNull(refused.shipment("DC-Lab"));
		assertTrue(refused.said("no VMware credential was accepted"));

		// a host that takes the connection and never answers: the watchdog ends the probe
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.70"))) {
			ExtensionRun timedOut = discover("root:vm-secret-1", silent.getLocalPort(), 1500);
			assertNull(timedOut.shipment("DC-Lab"));
			assertTrue(timedOut.said("did not answer in time"));
		}
	}
}
