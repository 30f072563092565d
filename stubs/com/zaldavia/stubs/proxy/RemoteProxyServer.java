/*
 * Stand-in for the remote discovery proxy (the "Cascade" that the remote clients of
 * com.zaldavia.discovery.utils.commproxy talk to). It is not part of the product: a small
 * server for tests and manual runs that speaks the clients' chunk protocol and does the work on
 * this machine: pings (InetAddress.isReachable, as the pure-Java pinger does), UDP datagrams
 * (SNMP), DNS lookups (the JDK resolver) and NETCONF sessions (through the com.tailf.jnc stand-in
 * library) or SSH commands (ganymed-ssh2).
 *
 * Run:  java -cp <classes>:<ganymed-ssh2.jar> com.zaldavia.stubs.proxy.RemoteProxyServer [port] [bind address]
 * (defaults 18600, 127.0.0.1). It logs one line for each request on standard output.
 *
 * Protocol: the client sends one byte naming its kind (1 UDP, 3 ICMP, 5 DNS, 7 NETCONF) and the
 * proxy answers that byte + 1 (0 and a closed connection for a kind it does not serve). Then
 * chunks: UTF-8 text ended by a zero byte, an empty chunk meaning "no value"; raw bytes where said.
 * - UDP: client: address, port, length chunks + the payload bytes -> the datagram is sent from one
 *   UDP socket per connection; each datagram received on it -> length chunk, 4 address bytes, payload.
 * - ICMP: client: address (32-bit int), ping id -> on a reply: chunks "0", address, ping id.
 * - DNS: client: a name or an address -> its address or name, or an empty chunk.
 * - NETCONF: "open" host port user password -> "ok" + the capabilities | "error" + message;
 *   "rpc" xml -> the rpc-reply | "error" + message; "ssh" wantShell initialLine command -> the
 *   output (an SSH login made on the first one) | "error" + message; "close".
 */
package com.zaldavia.stubs.proxy;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import com.tailf.jnc.Device;
import com.tailf.jnc.DeviceUser;
import com.tailf.jnc.NetconfSession;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class RemoteProxyServer {
	private final ServerSocket server;

	public RemoteProxyServer(int port, String bindAddress) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(bindAddress, port));
	}

	public static void main(String[] args) throws IOException {
		RemoteProxyServer proxy = new RemoteProxyServer(args.length > 0 ? Integer.parseInt(args[0]) : 18600,
				args.length > 1 ? args[1] : "127.0.0.1");
		log("listening on " + proxy.server.getLocalSocketAddress());
		proxy.serve();
	}

	/** Accepts clients until the server socket is closed, each in its own thread. */
	public void serve() {
		while (!server.isClosed()) {
			try {
				Socket client = server.accept();
				new Thread(() -> handle(client), "proxy " + client.getRemoteSocketAddress()).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	public int port() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	static synchronized void log(String line) {
		System.out.println(java.time.Instant.now() + " " + line);
		System.out.flush();
	}

	private void handle(Socket client) {
		try (Socket socket = client) {
			socket.setTcpNoDelay(true);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			int kind = in.read();
			if (kind != 1 && kind != 3 && kind != 5 && kind != 7) {
				log("refused client kind " + kind);
				out.write(0);
				return;
			}
			out.write(kind + 1);
			out.flush();
			Peer peer = new Peer(in, out);
			if (kind == 1) {
				udp(peer);
			} else if (kind == 3) {
				icmp(peer);
			} else if (kind == 5) {
				dns(peer);
			} else {
				netconf(peer);
			}
		} catch (Exception e) {
			log("client " + client.getRemoteSocketAddress() + " ended: " + e);
		}
	}

	/** The chunk side of one client connection. */
	static class Peer {
		final InputStream in;
		final OutputStream out;

		Peer(InputStream in, OutputStream out) {
			this.in = in;
			this.out = out;
		}

		/** The next chunk ("" for an empty one), or null at the end of the connection. */
		String read() throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b = in.read(); b != 0; b = in.read()) {
				if (b < 0) {
					return null;
				}
				bytes.write(b);
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}

		synchronized void send(byte[] raw, String... chunks) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (String chunk : chunks) {
				bytes.write((chunk == null ? "" : chunk).getBytes(StandardCharsets.UTF_8));
				bytes.write(0);
			}
			if (raw != null) {
				bytes.write(raw);
			}
			out.write(bytes.toByteArray());
			out.flush();
		}
	}

	private void udp(Peer peer) throws IOException {
		try (DatagramSocket datagrams = new DatagramSocket()) {
			Thread receiver = new Thread(() -> {
				byte[] buffer = new byte[65535];
				while (!datagrams.isClosed()) {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					try {
						datagrams.receive(packet);
						log("udp recv from " + packet.getAddress().getHostAddress() + ":" + packet.getPort() + " "
								+ packet.getLength() + " bytes");
						ByteArrayOutputStream raw = new ByteArrayOutputStream();
						raw.write(packet.getAddress().getAddress(), 0, 4);
						raw.write(buffer, 0, packet.getLength());
						peer.send(raw.toByteArray(), String.valueOf(packet.getLength()));
					} catch (IOException e) {
						return;
					}
				}
			}, "proxy udp receiver");
			receiver.setDaemon(true);
			receiver.start();
			String address;
			while ((address = peer.read()) != null) {
				int port = Integer.parseInt(peer.read());
				byte[] payload = new byte[Integer.parseInt(peer.read())];
				for (int n = 0; n < payload.length;) {
					int r = peer.in.read(payload, n, payload.length - n);
					if (r < 0) {
						return;
					}
					n += r;
				}
				log("udp send to " + address + ":" + port + " " + payload.length + " bytes");
				datagrams.send(new DatagramPacket(payload, payload.length, InetAddress.getByName(address), port));
			}
		}
	}

	private void icmp(Peer peer) throws IOException {
		String address;
		while ((address = peer.read()) != null) {
			String pingId = peer.read();
			String pinged = address;
			int value = Integer.parseInt(address);
			InetAddress target = InetAddress.getByAddress(new byte[] { (byte) (value >>> 24), (byte) (value >>> 16),
					(byte) (value >>> 8), (byte) value });
			log("icmp ping " + target.getHostAddress() + " id " + pingId);
			new Thread(() -> {
				try {
					// isReachable sends an ICMP echo only when the process is allowed to, and
					// otherwise tries a TCP connection to port 7, so a reply here does not prove
					// the host answers pings.
					if (target.isReachable(2000)) {
						log("icmp reply from " + target.getHostAddress());
						peer.send(null, "0", pinged, pingId);
					}
				} catch (IOException e) {
					// no reply
				}
			}, "proxy ping " + target.getHostAddress()).start();
		}
	}

	private void dns(Peer peer) throws IOException {
		String name;
		while ((name = peer.read()) != null) {
			String answer = null;
			try {
				InetAddress address = InetAddress.getByName(name);
				// A reverse lookup that finds no name makes getCanonicalHostName return the
				// address text itself, so an address query gets back its own address rather than
				// the empty chunk the protocol allows.
				answer = name.indexOf(':') >= 0 || name.matches("[0-9.]+") ? address.getCanonicalHostName()
						: address.getHostAddress();
			} catch (IOException e) {
				// no answer
			}
			log("dns lookup " + name + " -> " + answer);
			peer.send(null, answer);
		}
	}

	private void netconf(Peer peer) throws IOException {
		Device device = null;
		NetconfSession session = null;
		Connection ssh = null;
		String host = null, user = null, password = null;
		int port = 22;
		try {
			String request;
			while ((request = peer.read()) != null && !request.equals("close")) {
				log("netconf " + request + (host == null ? "" : " " + host + ":" + port));
				try {
					if (request.equals("open")) {
						host = peer.read();
						port = Integer.parseInt(peer.read());
						port = port <= 0 ? 22 : port;
						user = peer.read();
						password = peer.read();
						device = new Device("proxy", new DeviceUser(user, user, password), host, port);
						device.connect(user, 10000);
						device.newSession("proxy");
						session = device.getSession("proxy");
						peer.send(null, "ok", session.getCapabilities().capas.toString());
					} else if (request.equals("rpc")) {
						String xml = peer.read();
						if (session == null) {
							throw new IOException("no NETCONF session");
						}
						peer.send(null, session.customMethod(xml).rawResult);
					} else if (request.equals("ssh")) {
						boolean wantShell = Boolean.parseBoolean(peer.read());
						String initialLine = peer.read(), command = peer.read();
						if (ssh == null) {
							ssh = new Connection(host, port);
							ssh.connect(null, 10000, 10000);
							if (!ssh.authenticateWithPassword(user, password)) {
								ssh.close();
								ssh = null;
								throw new IOException("SSH login refused");
							}
						}
						peer.send(null, sshCommand(ssh, wantShell, initialLine, command));
					} else {
						throw new IOException("unknown request " + request);
					}
				} catch (Exception e) {
					log("netconf " + request + " failed: " + e);
					peer.send(null, "error", String.valueOf(e.getMessage()));
				}
			}
		} finally {
			if (device != null) {
				device.close();
			}
			if (ssh != null) {
				ssh.close();
			}
		}
	}

	private static String sshCommand(Connection ssh, boolean wantShell, String initialLine, String command)
			throws IOException {
		Session session = ssh.openSession();
		try {
			if (wantShell) {
				session.startShell();
				OutputStream stdin = session.getStdin();
				String lines = (initialLine == null || initialLine.isEmpty() ? "" : initialLine + "\n") + command
						+ "\nexit\n";
				stdin.write(lines.getBytes(StandardCharsets.UTF_8));
				stdin.flush();
			} else {
				session.execCommand(command);
			}
			return new String(session.getStdout().readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			session.close();
		}
	}
}
