/*
 * Checks the layer 3 rules on a discovery built by hand rather than by a run: subnets derived from
 * address and mask, links between routers that share a subnet, and the pairing of frame relay
 * DLCIs whose traffic counts mirror each other. Each test hands its body to check, which builds a
 * fresh discovery, runs the body and always cleans up. The router and dlci helpers put routers,
 * interfaces and DLCI collectors straight into the discovery's and the routers' own collections.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import com.zaldavia.discovery.vmware.ExtensionRun;

import java.util.Properties;

import org.junit.Test;

/** The rules layer 3 discovery rests on: subnets from addresses and masks, links from shared subnets, DLCI grouping. */
public class AtiLayer3RulesTest {

	private AtiLayer3Discovery discovery;

	/** Runs a rule check on a layer 3 discovery whose agent is an engine, in a discovery's thread group. */
	private void check(Runnable rule) throws Exception {
		// The discovery is built inside the run so it gets the run's agent; cleanup sits in
		// finally so it still runs when an assertion fails.
		ExtensionRun.run(new Properties(), run -> {
			discovery = new AtiLayer3Discovery(run.agent);
			try {
				rule.run();
			} finally {
				discovery.cleanup();
			}
		});
	}

	/**
	 * Links the router and its host both ways and registers the host with the discovery before any
	 * address is added.
	 */
	private AtiLayer3Router router(String address) {
		AtiLayer3Router r = new AtiLayer3Router(discovery, address);
		r.host = new AtiLayer3Host(0, address, null);
		r.host.node = r;
		discovery.hosts.add(r.host);
		return r;
	}

	@Test
	public void subnetComesFromAddressAndMask() throws Exception {
		check(() -> {
			Subnet s = discovery.subnetFor("10.1.2.3", "255.255.255.0");
			assertEquals("10.1.2.0/24", s.name);
			assertEquals("10.1.2.0", s.address);
			assertEquals(24, s.prefixLength);
			assertSame(s, discovery.subnetFor("10.1.2.200", "255.255.255.0"));
			assertEquals("10.1.2.0/25", discovery.subnetFor("10.1.2.3", "255.255.255.128").name);
			assertEquals("10.9.9.9/32", discovery.subnetFor("10.9.9.9", "255.255.255.255").name);
			// A mask whose one bits are not contiguous, or no mask at all, yields null instead of
			// a subnet.
			assertNull(discovery.subnetFor("10.1.2.3", "255.0.255.0"));
			assertNull(discovery.subnetFor("10.1.2.3", null));
		});
	}

	@Test
	public void routersSharingASubnetAreLinkedAndOthersAreNot() throws Exception {
		check(() -> {
			AtiLayer3Router r1 = router("127.0.0.1"), r2 = router("127.0.0.2");
			discovery.addAddress(r1, "10.0.12.1", "255.255.255.0", 1);
			discovery.addAddress(r1, "10.0.1.1", "255.255.255.0", 2);
			discovery.addAddress(r2, "10.0.12.2", "255.255.255.0", 1);

			// Called after every address has been added, so both ends of the shared subnet are
			// known.
			discovery.linkSubnets();

			Layer3Interface i1 = r1.getInterfaceByIndex(1), i2 = r2.getInterfaceByIndex(1);
			// There is exactly one connection, seen from both ends; r1's second interface is alone
			// on its subnet and stays unconnected.
			assertEquals(1, i1.numConnections());
			assertNotNull(i1.findConnection(r2, i2));
			assertNotNull(i2.findConnection(r1, i1));
			assertFalse(r1.getInterfaceByIndex(2).hasConnections());
			assertEquals(Subnet.TYPE_LANDIRECT, discovery.subnets.get("10.0.12.0/24").type);
			// r2 is found by its address on the shared subnet, and r1 by an address on a subnet no
			// other router has.
			assertSame(r2, discovery.routerForNeighborAddress("10.0.12.2"));
			assertSame(r1, discovery.findRouter("10.0.1.1"));
		});
	}

	/**
	 * Reuses the router's interface for that index, or creates and registers one, then registers a
	 * collector for the DLCI under its key on the router.
	 */
	private RouteCollector dlci(AtiLayer3Router r, int ifIndex, String key) {
		Layer3Interface iface = r.getInterfaceByIndex(ifIndex);
		if (iface == null) {
			iface = new Layer3Interface(r, ifIndex, 32);
			r.interfacesByIndex.put(ifIndex, iface);
		}
		RouteCollector rc = new RouteCollector(r, key, iface, 2);
		r.connectionsByKey.put(key, rc);
		return rc;
	}

	private static void count(AtiLayer3DLCIGroup.groupDLCI d, long in, long out) {
		d.inCount = in;
		d.outCount = out;
	}

	@Test
	public void dlcisWhoseTrafficMirrorsAreGroupedIntoLinks() throws Exception {
		check(() -> {
			AtiLayer3Router hub = router("127.0.0.1"), spoke1 = router("127.0.0.2"), spoke2 = router("127.0.0.3");
			RouteCollector h1 = dlci(hub, 1, "1.101"), h2 = dlci(hub, 2, "2.102");
			RouteCollector s1 = dlci(spoke1, 1, "1.201"), s2 = dlci(spoke2, 1, "1.301");
			Vector<RouteCollector> primary = new Vector<RouteCollector>(), secondary = new Vector<RouteCollector>();
			primary.add(h1);
			primary.add(h2);
			secondary.add(s1);
			secondary.add(s2);
			// The hub on the primary side and the two spokes on the secondary side make three
			// distinct routers.
			FrameRelayDlciDiscovery group = new FrameRelayDlciDiscovery(new PollScheduler(discovery), 1, primary, secondary);
			assertEquals(3, group.routers.size());

			// The counts are set after the reset, so they are what computeRoutes compares.
			group.resetDlciStats();
			// h1 receives 40000 and sends 90000, exactly what s2 sends and receives; h2's 30000 in
			// and 70000 out match s1's 30000 out and 70000 in. h1 and s1 do not mirror, so they
			// get no link.
			count(group.primaryDlcis.elementAt(0), 40000, 90000);
			count(group.primaryDlcis.elementAt(1), 30000, 70000);
			count(group.secondaryDlcis.elementAt(0), 70000, 30000);
			count(group.secondaryDlcis.elementAt(1), 90000, 40000);
			group.computeRoutes(false, 20000);

			assertTrue(h1.resolved && h2.resolved && s1.resolved && s2.resolved);
			RouterLink link = h1.source.findConnection(spoke2, s2.source);
			assertNotNull(link);
			assertTrue(link.frameRelay);
			assertTrue(s2.source.findConnection(hub, h1.source).frameRelay);
			assertNotNull(h2.source.findConnection(spoke1, s1.source));
			assertNull(h1.source.findConnection(spoke1, s1.source));
		});
	}
}
