/*
 * Checks the layer 2 linking rules on forwarding tables built by hand. check creates an
 * AtiLayer2Discovery inside ExtensionRun and always cleans it up. device registers a device and
 * caches its MAC, and port adds the MACs a port has seen. Each test then calls linkDevices and
 * reads the peer, uplink, repeater and location fields it sets.
 */
package com.zaldavia.discovery.layer2Discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import com.zaldavia.discovery.vmware.ExtensionRun;

import java.util.Properties;

import org.junit.Test;

/** The rules layer 2 discovery links switches and places hosts by, on hand-made forwarding tables. */
public class AtiLayer2LinkRulesTest {

	/**
	 * Set anew by each check, so the helpers use the discovery of the running test.
	 */
	private AtiLayer2Discovery discovery;

	/** Runs a rule check on a layer 2 discovery whose agent is an engine, in a discovery's thread group. */
	private void check(Runnable rule) throws Exception {
		ExtensionRun.run(new Properties(), run -> {
			discovery = new AtiLayer2Discovery(run.agent);
			try {
				rule.run();
			} finally {
				// In finally so a failed assertion still cleans up the discovery.
				discovery.cleanup();
			}
		});
	}

	private AtiLayer2Device device(String id, String mac) {
		AtiLayer2Device d = new AtiLayer2Device(id, discovery);
		discovery.devices.put(id, d);
		// Caching the MAC lets a MAC seen on another port be traced back to this device.
		discovery.cacheMac(mac, d);
		return d;
	}

	private Layer2Port port(AtiLayer2Device d, int n, String... macsSeen) {
		Layer2Port p = Layer2Port.getOrCreatePort(n, "" + n, null, d);
		for (String mac : macsSeen)
			p.addMACSeen(mac);
		return p;
	}

	@Test
	public void macSeenOnBothEndsMakesOneLinkBetweenNeighboursOnly() throws Exception {
		check(() -> {
			// A chain A, B, C with host H behind C: a1 sees everything beyond A, b1 sees A, b2
			// sees C and H, c1 sees A and B, and c2 sees H.
			AtiLayer2Device a = device("10.0.0.1", "A"), b = device("10.0.0.2", "B"), c = device("10.0.0.3", "C");
			Layer2Port a1 = port(a, 1, "B", "C", "H");
			Layer2Port b1 = port(b, 1, "A");
			Layer2Port b2 = port(b, 2, "C", "H");
			Layer2Port c1 = port(c, 1, "A", "B");
			Layer2Port c2 = port(c, 2, "H");

			discovery.linkDevices();

			// Only direct neighbours pair, so a1 links to b1 and not to c1, although c1 also sees
			// A.
			assertSame(b1, a1.peerPort);
			assertSame(a1, b1.peerPort);
			assertEquals(a1.linkIndex, b1.linkIndex);
			assertSame(c1, b2.peerPort);
			assertSame(b2, c1.peerPort);
			assertTrue(a1.linkIndex != b2.linkIndex);
			// c2 sees only the host MAC, so it is an uplink described by that MAC.
			assertTrue(c2.isUplink);
			assertEquals("H", c2.description);
			assertFalse(a1.isUplink);
			assertTrue(discovery.repeaters.isEmpty());
		});
	}

	@Test
	public void portWithManyHostMacsIsARepeaterUplinkAndOneMacIsAHost() throws Exception {
		check(() -> {
			AtiLayer2Device a = device("10.0.0.1", "A");
			// Three host MACs on one port mean a repeater, one means a host, and none leaves the
			// port unlinked.
			Layer2Port many = port(a, 1, "H1", "H2", "H3");
			Layer2Port one = port(a, 2, "H4");
			Layer2Port none = port(a, 3);

			discovery.linkDevices();

			assertEquals(1, discovery.repeaters.size());
			AtiLayer2DumbRepeater repeater = discovery.repeaters.firstElement();
			assertEquals(Arrays.asList(many), repeater.uplinks());
			assertEquals(new HashSet<String>(Arrays.asList("H1", "H2", "H3")), repeater.ifNames());
			assertEquals(repeater.name(), many.locationTag);
			assertTrue(many.linked);
			// A repeater port counts as linked but not as an uplink.
			assertFalse(many.isUplink);
			assertTrue(one.isUplink);
			assertEquals("H4", one.description);
			assertFalse(none.linked);
		});
	}

	@Test
	public void hostsSeenFromBothSwitchPortsPutARepeaterBetweenThem() throws Exception {
		check(() -> {
			AtiLayer2Device a = device("10.0.0.1", "A"), b = device("10.0.0.2", "B");
			// Both ports see each other and the same two hosts, so a repeater between them
			// replaces a direct link and gives both ports its location tag.
			Layer2Port a1 = port(a, 1, "B", "H1", "H2");
			Layer2Port b1 = port(b, 1, "A", "H1", "H2");

			discovery.linkDevices();

			assertNull(a1.peerPort);
			assertEquals(1, discovery.repeaters.size());
			AtiLayer2DumbRepeater repeater = discovery.repeaters.firstElement();
			assertEquals(new HashSet<Layer2Port>(Arrays.asList(a1, b1)), new HashSet<Layer2Port>(repeater.uplinks()));
			assertEquals(new HashSet<String>(Arrays.asList("H1", "H2")), repeater.ifNames());
			assertTrue(a1.linked && b1.linked);
			assertEquals(a1.locationTag, b1.locationTag);
		});
	}
}
