/*
 * Drives TopologyTester's main and the stored topology and discovery objects in a temporary root.
 * The tests create and delete numbered versions, and check that missing definitions, missing roots
 * and short argument lists are refused. A last test compares two recorded discovery runs shipment
 * by shipment.
 */
package com.zaldavia.topology.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.message.AtiIPDRecorder;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command words TopologyTester compares are hidden (""), so the empty words select its first branch:
 * create a version of a topology definition. The definitions' subdirectory and data file names are hidden
 * too: a definition is the directory of its name in the web root, and its attributes cannot be written.
 */
public class TopologyTesterTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void createsNumberedVersionsAndDeletesThem() throws Exception {
		File root = tmp.getRoot();
		assertTrue(new File(root, "net").mkdir());

		TopologyTester.main(new String[] {root.getPath(), "", "", "", "net", "1"});
		TopologyTester.main(new String[] {root.getPath(), "", "", "", "net", ""});   // "" = the next number
		// Each version is a numbered subdirectory of its definition's directory.
		assertTrue(new File(root, "net/1").isDirectory());
		assertTrue(new File(root, "net/2").isDirectory());

		TopologyDefinition net = new TopologyDefinition("net");
		// delete reports true and removes the version; deleting the definition then removes its
		// directory too.
		assertTrue(new TopologyInstance(net, "2").delete());
		assertFalse(new TopologyInstance(net, "2").exists());
		assertTrue(net.delete());
		assertFalse(new File(root, "net").exists());
	}

	@Test
	public void anInstanceOfAMissingDefinitionAMissingRootAndTooFewArguments() throws Exception {
		File root = tmp.getRoot();
		// A definition whose directory does not exist gets no version, and nothing is created in
		// the root.
		TopologyTester.main(new String[] {root.getPath(), "", "", "", "ghost", "1"});
		assertEquals(0, root.list().length);

		StoredObject.setRootDirectory(root);
		assertNull(new DiscoveryDefinition("ghost").getVersion("1"));
		assertFalse(new DiscoveryInstance(new DiscoveryDefinition("ghost"), "1").exists());

		// A root that does not exist is not created either.
		TopologyTester.main(new String[] {new File(root, "absent").getPath(), "", "", "", "net", "1"});
		assertFalse(new File(root, "absent").exists());

		// Two arguments are too few, and the run leaves the root empty.
		TopologyTester.main(new String[] {root.getPath(), ""});
		assertEquals(0, root.list().length);
	}

	/**
	 * Builds a node shipment whose orders are the node itself plus one interface order per name,
	 * so adding a name changes what a comparison sees.
	 */
	private static AtiFactoryShipment shipment(String node, String... interfaces) {
		AtiFactoryShipment s = new AtiFactoryShipment();
		s.type("node");
		s.node(node);
		s.addOrder(new AtiEntityOrder("node", node));
		// attributes do not count in an order's check sum (the key prefix it skips is hidden), orders do
		for (String name : interfaces) s.addOrder(new AtiEntityOrder("interface", name));
		return s;
	}

	private static void record(File dir, AtiFactoryShipment... shipments) {
		// mkdirs must create the directory afresh; a directory left from earlier makes the test
		// fail.
		assertTrue(dir.mkdirs());
		AtiIPDRecorder recorder = new AtiIPDRecorder();
		recorder.initialize(dir.getPath(), "", "discovery.rec");
		for (AtiFactoryShipment s : shipments) recorder.shipment(s);
		// The recorder is closed after all shipments are written and before any instance reads the
		// file.
		recorder.close();
	}

	@Test
	public void aDiscoveryInstanceComparesTheShipmentsItsRecorderFileHolds() throws Exception {
		StoredObject.setRootDirectory(tmp.getRoot());
		DiscoveryDefinition scan = new DiscoveryDefinition("scan");
		record(new File(tmp.getRoot(), "scan/1"), shipment("R1", "R1.1"), shipment("R2"));
		record(new File(tmp.getRoot(), "scan/2"), shipment("R1", "R1.1", "R1.2"), shipment("R3"));

		DiscoveryInstance second = new DiscoveryInstance(scan, "2");
		// R1 gained interface R1.2, R3 is only in run 2, and R2 is only in run 1. Shipments are
		// looked up by node name and type joined by a space.
		second.compare(new DiscoveryInstance(scan, "1"));
		assertTrue(second.getShipment("R1 node").isChanged());
		assertTrue(second.getShipment("R3 node").isNew());
		assertTrue(second.getShipment("R2 node").isMissing());
	}
}
