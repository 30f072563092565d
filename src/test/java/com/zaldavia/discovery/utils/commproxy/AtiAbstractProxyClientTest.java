package com.zaldavia.discovery.utils.commproxy;

import static org.junit.Assert.*;

import com.zaldavia.core.icmp.AtiPingResult;
import com.zaldavia.discovery.core.DiscoveryRun;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.core.icmp.AtiRemoteIcmpSocket;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.dns.AtiRemoteDNSLookup;
import com.zaldavia.discovery.utils.udp.AtiUDPSocket;
import com.zaldavia.discovery.utils.udp.AtiUDPSocketFactory;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;

public class AtiAbstractProxyClientTest {
	/**
	 * The proxy service appends its requests to this file; the test reads only what was added
	 * during its own run.
	 */
	private static final File PROXY_LOG = new File("/tmp/zaldavia-services/proxy.log");

	/** Runs a discovery from the start with these settings; each host it shipped with its interface orders. */
	private static TreeMap<String, Object> discover(String name, String settings) throws Exception {
		// Sorted maps and sets make two runs comparable whatever order the hosts ship in.
		TreeMap<String, Object> hosts = new TreeMap<String, Object>();
		// The settings text is appended to a fixed base of seeds, two v1 communities, short
		// timeouts and no extensions.
		for (Object[] record : DiscoveryRun.records(DiscoveryRun.directory("proxy-" + name),
				"seeds = 127.0.0.80-127.0.0.82, 198.51.100.1\n"
				+ "snmp.credential.1 = 1:161:public\nsnmp.credential.2 = 1:161:private\n"
				+ "snmp.timeout = 400\nsnmp.retries = 0\nping.timeout = 500\nextensions =\n" + settings)) {
			if (record[2] instanceof AtiFactoryShipment) {
				AtiFactoryShipment shipment = (AtiFactoryShipment) record[2];
				// Each shipped host maps to the sorted keys of all its entity orders.
				hosts.put(shipment.node(), new TreeSet<Object>(shipment.entityOrders("").keySet()));
			}
		}
		return hosts;
	}

	@Test
	public void aDiscoveryThroughTheProxyFindsTheHostsOfADirectOne() throws Exception {
		TreeMap<String, Object> direct = discover("direct", "");
		// The log length is taken before the proxied run, so only that run's requests are
		// searched.
		long logStart = PROXY_LOG.length();
		TreeMap<String, Object> remote;
		Properties off = new Properties();
		off.setProperty(AtiAbstractProxyClient.PROXY_SETTING, "");
		try {
			remote = discover("remote", AtiAbstractProxyClient.PROXY_SETTING + " = 127.0.0.1:18600\n");
		} finally {
			// The proxy setting is cleared even if the run fails, so later discoveries go direct.
			AtiProperties.loadProperties(off);
		}
		// the agents (no agent on .82, nothing at all at 198.51.100.1), with the same orders either way
		assertEquals("[127.0.0.80, 127.0.0.81]", direct.keySet().toString());
		assertEquals(direct, remote);
		byte[] log = new byte[(int) (PROXY_LOG.length() - logStart)];
		try (RandomAccessFile file = new RandomAccessFile(PROXY_LOG, "r")) {
			file.seek(logStart);
			file.readFully(log);
		}
		String requests = new String(log, StandardCharsets.UTF_8);
		// A send to .82 is logged even though no agent answers there; receives are logged only
		// from the two agents.
		for (String request : new String[] { "icmp ping 127.0.0.80", "icmp ping 198.51.100.1", "udp send to 127.0.0.82:161",
				"udp recv from 127.0.0.80:161", "udp recv from 127.0.0.81:161" }) {
			assertTrue(request, requests.contains(request));
		}
	}

	/** A one-client proxy that answers the handshake with answer, then writes pieces with a pause between. */
	private static int fakeProxy(int answer, String... pieces) throws Exception {
		// Port 0 takes a free port, and a backlog of one fits the single client.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket s = server; Socket client = s.accept()) {
				// One byte from the client is the handshake, and the one-byte answer is the
				// identifier the client checks.
				client.getInputStream().read();
				OutputStream out = client.getOutputStream();
				out.write(answer);
				out.flush();
				for (String piece : pieces) {
					// The pauses tend to put each piece in its own read, so the client has to join
					// them.
					Thread.sleep(50);
					out.write(piece.getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
				// Waits for the client's request, then holds the connection open briefly so the
				// pieces already sent are read before it closes.
				client.getInputStream().read(new byte[4096]);
				Thread.sleep(500);
			} catch (Exception e) {
				// the test ends the connection
			}
		}).start();
		return server.getLocalPort();
	}

	@Test
	public void aProxyAnsweringAnotherIdentifierIsRefusedAndTheNextOneTried() throws Exception {
		try {
			// Identifier 4 is what the ICMP client accepts in the next test, so the DNS client
			// refuses it.
			new AtiRemoteDNSLookup("127.0.0.1", String.valueOf(fakeProxy(4)));
			fail("a DNS client took an ICMP proxy");
		} catch (SocketException expected) {
		}
		// Hosts and ports are comma lists tried in turn: the first proxy answers 2 and is refused,
		// the second answers 6 and is kept.
		AtiRemoteDNSLookup dns = new AtiRemoteDNSLookup("127.0.0.1,127.0.0.1", fakeProxy(2) + "," + fakeProxy(6));
		assertNotNull(dns.socket);
		dns.cleanup();
	}

	@Test
	public void chunksSplitOverReadsAreJoinedAndAnEmptyChunkIsNoValue() throws Exception {
		AtiRemoteIcmpSocket icmp = new AtiRemoteIcmpSocket("127.0.0.1",
				String.valueOf(fakeProxy(4, "0", "\0" + "21307", "06512\0" + "9", "\0")));
		AtiPingResult result = icmp.getPingResponse(2000);
		assertEquals(0, result.responseType);
		assertEquals(0x7f000050, result.pingedHost);
		assertEquals(9, result.id);
		// The empty chunk gives no result, so the second call returns null.
		assertNull(icmp.getPingResponse(100));
		icmp.close();

		// "host.ex" and "ample" join into one name, and the empty chunk after it answers the next
		// lookup with null.
		AtiRemoteDNSLookup dns = new AtiRemoteDNSLookup("127.0.0.1", String.valueOf(fakeProxy(6, "host.ex", "ample\0", "\0")));
		assertEquals("host.example", dns.lookup("10.0.0.1"));
		assertNull(dns.lookup("no.such.name"));
		dns.cleanup();
	}

	@Test
	public void anSnmpGetGoesThroughTheProxyThatTheSettingNames() throws Exception {
		Properties settings = new Properties();
		// Opening and then closing a server socket gives a port with nothing listening.
		ServerSocket stopped = new ServerSocket(0);
		stopped.close();
		try {
			settings.setProperty(AtiAbstractProxyClient.PROXY_SETTING, "127.0.0.1:" + stopped.getLocalPort());
			AtiProperties.loadProperties(settings);
			assertFalse("no proxy answers: the local socket stays", AtiUDPSocketFactory.getUDPSocket().isRemote());

			// With the real proxy on 18600, the factory hands out a remote socket.
			settings.setProperty(AtiAbstractProxyClient.PROXY_SETTING, "127.0.0.1:18600");
			AtiProperties.loadProperties(settings);
			AtiUDPSocket socket = AtiUDPSocketFactory.getUDPSocket();
			assertTrue(socket.isRemote());
			AtiPdu get = new AtiPdu("127.0.0.80", "public", 0);
			get.setSNMPV2();
			get.setMsgTypeGet();
			get.addVar("1.3.6.1.2.1.1.5.0");
			get.setReqId(4711);
			byte[] bytes = get.encodeSNMP();
			// the request in the middle of a larger buffer: only its own bytes go to the proxy
			byte[] buffer = new byte[bytes.length + 20];
			System.arraycopy(bytes, 0, buffer, 10, bytes.length);
			// Offset 10 and the encoded length pick just the request out of the padded buffer.
			socket.send(new DatagramPacket(buffer, 10, bytes.length, InetAddress.getByName("127.0.0.80"), 161));
			DatagramPacket answer = socket.recv(5000);
			// The answer carries the agent's address, not the proxy's.
			assertEquals("127.0.0.80", answer.getAddress().getHostAddress());
			AtiPdu reply = new AtiPdu();
			reply.preDecodeSNMP(new ByteArrayInputStream(answer.getData(), 0, answer.getLength()));
			assertEquals(4711, reply.getReqId());
			assertEquals("proxied-80", reply.getValue(0).toString());
			socket.close();
		} finally {
			// The empty setting is loaded again so later sockets are local.
			settings.setProperty(AtiAbstractProxyClient.PROXY_SETTING, "");
			AtiProperties.loadProperties(settings);
		}
	}
}
