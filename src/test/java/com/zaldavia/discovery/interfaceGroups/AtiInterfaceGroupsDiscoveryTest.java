package com.zaldavia.discovery.interfaceGroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vmware.ExtensionRun;
import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;
import org.junit.Test;

/**
 * Interface groups over the snmpsim devices 127.0.0.64/65 (counters that grow between polls, the
 * out rates of one the in rates of the other; community quiet: the multicast counters stand still, and
 * ports 1 and 2 of each come near both of the other's, the same port nearest) and 127.0.0.66 (counters a test sets).
 */
public class AtiInterfaceGroupsDiscoveryTest {

	/**
	 * The host-wide group that groupHostInterfaces makes of the gigabit ports with connectors; the
	 * third (its counters stand still) answers slowly, which spaces the two polls
	 */
	static AtiInterfaceGroupsGroup hostGroup(AtiInterfaceGroupsDiscovery ext, String address) {
		AtiInterfaceGroupsGroup g = new AtiInterfaceGroupsGroup();
		g.discovery = ext;
		g.host = ExtensionRun.snmpHost(address);
		for (int i = 1; i <= 3; i++) {
			AtiInterfaceGroupsInterface gi = new AtiInterfaceGroupsInterface();
			gi.index = i;
			gi.connectorSet = true;
			gi.hasConnector = true;
			gi.highSpeed = false;
			gi.speedKey = 1000000000L;
			gi.group = g;
			g.interfaces.add(gi);
		}
		ext.groupByHost.put(address, g);
		return g;
	}

	/** The extension with the settings whose keys are hidden: the match tolerance (percent) and no wait between polls */
	static AtiInterfaceGroupsDiscovery extension(ExtensionRun run, int matchPercent) {
		AtiInterfaceGroupsDiscovery ext = new AtiInterfaceGroupsDiscovery(run.agent);
		ext.interfaceMatchPercent = matchPercent;
		ext.minConnectorCount = 0;
		ext.speedTolerance = 0;
		return ext;
	}

	/** Steps the extension as the engine's monitor does until it completes */
	static void complete(AtiInterfaceGroupsDiscovery ext) throws InterruptedException {
		for (int i = 0; i < 600 && !ext.extensionCompleted(); i++) {
			ext.monitorProgress();
			Thread.sleep(100);
		}
		assertTrue(ext.extensionCompleted());
	}

	@Test
	public void deltasOfTwoPollsPairTheFacingPorts() throws Exception {
		ExtensionRun.run(new Properties(), run -> {
			AtiInterfaceGroupsDiscovery ext = extension(run, 10);
			AtiInterfaceGroupsGroup a = hostGroup(ext, "127.0.0.64");
			AtiInterfaceGroupsGroup b = hostGroup(ext, "127.0.0.65");
			complete(ext);
			for (int i = 0; i < 2; i++) {
				AtiInterfaceGroupsInterface ia = a.interfaces.elementAt(i);
				// deltas of the second poll against the first
				assertTrue(ia.inOctets > 0 && ia.outOctets > ia.inOctets);
				assertTrue(ia.inHighOctets > 0 && ia.outHighOctets > 0);
				assertEquals(ia.currentInOctets - ia.startInOctets, ia.inOctets);
				AtiInterfaceGroupsInterface ib = b.interfaces.elementAt(i);
				assertSame(ib, ia.partner);
				assertSame(ia, ib.partner);
				assertEquals(ia.connectionId, ib.connectionId);
				assertNotNull(ia.partnerAddress);
			}
			// shipped: each side's paired ports with the connection and the partner
			assertEquals(2, run.shipments.size());
			for (String host : new String[] { "127.0.0.64", "127.0.0.65" }) {
				assertNotNull(run.shipment(host).entityOrder(AtiIPDInterface.orderClass, "1"));
				assertNotNull(run.shipment(host).entityOrder(AtiIPDInterface.orderClass, "2"));
				assertNull(run.shipment(host).entityOrder(AtiIPDInterface.orderClass, "3"));
			}
			ext.cleanup();
		});
	}

	/** Through the community "quiet" the multicast counters (the high deltas) stand still: the ports pair all the same */
	@Test
	public void portsWithoutHighCounterTrafficPairToo() throws Exception {
		ExtensionRun.run(new Properties(), run -> {
			AtiInterfaceGroupsDiscovery ext = extension(run, 10);
			AtiInterfaceGroupsGroup a = hostGroup(ext, "127.0.0.64");
			AtiInterfaceGroupsGroup b = hostGroup(ext, "127.0.0.65");
			a.host.snmpCredential().setCommunity("quiet");
			b.host.snmpCredential().setCommunity("quiet");
			for (int i = 0; i < 3; i++) // high speed: the high deltas are compared
				a.interfaces.elementAt(i).highSpeed = b.interfaces.elementAt(i).highSpeed = true;
			complete(ext);
			for (int i = 0; i < 2; i++) {
				AtiInterfaceGroupsInterface ia = a.interfaces.elementAt(i);
				assertTrue(ia.inOctets > 0 && ia.inHighOctets == 0 && ia.outHighOctets == 0);
				assertSame(b.interfaces.elementAt(i), ia.partner);
			}
			ext.cleanup();
		});
	}

	/** Matched whole as groups of one size, the ports of "quiet", each near two others, are linked in the loose pass */
	@Test
	public void portsNearSeveralOthersAreLinkedInTheLoosePass() throws Exception {
		ExtensionRun.run(new Properties(), run -> {
			AtiInterfaceGroupsDiscovery ext = extension(run, 50);
			ext.matchPercentLimit = 10;
			AtiInterfaceGroupsGroup a = hostGroup(ext, "127.0.0.64");
			AtiInterfaceGroupsGroup b = hostGroup(ext, "127.0.0.65");
			for (AtiInterfaceGroupsGroup g : new AtiInterfaceGroupsGroup[] { a, b }) {
				g.host.snmpCredential().setCommunity("quiet");
				g.index = 1; // a group of three ports, as groupInterface makes them, not the host-wide one
				for (AtiInterfaceGroupsInterface gi : g.interfaces)
					gi.speedKey = 3L;
			}
			complete(ext);
			for (int i = 0; i < 2; i++)
				assertSame(b.interfaces.elementAt(i), a.interfaces.elementAt(i).partner);
			ext.cleanup();
		});
	}

	/**
	 * Through the community "near" 127.0.0.65's ports 1, 2 and 4 all come near 127.0.0.64's port 1: port 2
	 * is better than port 1 in one direction only, so the match is ambiguous, and port 4, worse in both,
	 * doesn't end that
	 */
	@Test
	public void aWorseCandidateDoesNotEndAnAmbiguousMatch() throws Exception {
		ExtensionRun.run(new Properties(), run -> {
			AtiInterfaceGroupsDiscovery ext = extension(run, 50);
			AtiInterfaceGroupsGroup a = hostGroup(ext, "127.0.0.64");
			AtiInterfaceGroupsGroup b = hostGroup(ext, "127.0.0.65");
			b.host.snmpCredential().setCommunity("near");
			AtiInterfaceGroupsInterface b4 = new AtiInterfaceGroupsInterface();
			b4.index = 4;
			b4.connectorSet = b4.hasConnector = true;
			b4.speedKey = 1000000000L;
			b4.group = b;
			b.interfaces.add(b4);
			complete(ext);
			assertTrue(b4.inOctets > 0);
			assertNull(a.interfaces.elementAt(0).partner);
			ext.cleanup();
		});
	}

	/** GET of the group's request to its host; the reply as the poller hands it to the group */
	static AtiPdu poll(AtiInterfaceGroupsGroup g) throws Exception {
		g.buildGetRequest();
		byte[] request = g.pdu.encodeSNMP();
		try (DatagramSocket s = new DatagramSocket()) {
			s.setSoTimeout(3000);
			s.send(new DatagramPacket(request, request.length, InetAddress.getByName(g.host.address()), 161));
			DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
			s.receive(p);
			AtiPdu reply = new AtiPdu();
			reply.preDecodeSNMP(new ByteArrayInputStream(p.getData(), 0, p.getLength()));
			return reply;
		}
	}

	static void setCounters(long in, long out) throws Exception {
		Process p = new ProcessBuilder("snmpset", "-v2c", "-c", "public", "127.0.0.66",
				"1.3.6.1.2.1.2.2.1.10.1", "u", "" + in, "1.3.6.1.2.1.2.2.1.16.1", "u", "" + out).start();
		assertEquals(0, p.waitFor());
	}

	@Test
	public void countersThatWrapBetweenPollsGiveTheTrafficInBetween() throws Exception {
		ExtensionRun.run(new Properties(), run -> {
			AtiInterfaceGroupsDiscovery ext = new AtiInterfaceGroupsDiscovery(run.agent);
			AtiInterfaceGroupsGroup g = new AtiInterfaceGroupsGroup();
			g.discovery = ext;
			g.host = ExtensionRun.snmpHost("127.0.0.66");
			g.index = 1;
			g.use64BitCounters = false; // the 32 bit ifInOctets / ifOutOctets
			AtiInterfaceGroupsInterface gi = new AtiInterfaceGroupsInterface();
			gi.index = 1;
			g.interfaces.add(gi);

			setCounters(4294967000L, 1000L);
			g.processResponse(poll(g), true);
			setCounters(200L, 3500L); // in wrapped, out did not
			g.processResponse(poll(g), false);

			assertEquals(496L, gi.inOctets);
			assertEquals(2500L, gi.outOctets);
			assertEquals(496L, g.inOctets);
			assertEquals(2500L, g.outOctets);
			ext.cleanup();
		});
	}
}
