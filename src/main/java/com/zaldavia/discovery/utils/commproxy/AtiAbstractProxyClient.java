/*
 * Opens a TCP connection to the first proxy in a list that answers the handshake, then lets
 * subclasses exchange zero-terminated UTF-8 chunks over it. The constructor parses the host and
 * port lists, falling back to the remote.proxy setting, and tries each pair through connect, which
 * sends leafIdentifier and expects cascadeIdentifier back. The socket and streams are shared
 * state: a read or write failure calls cleanup, which nulls them all, after which sendChunk does
 * nothing, getChunk returns null and waitForInput throws. A one-byte pushback lets waitForInput
 * look at the next byte without taking it away from getChunk.
 */
package com.zaldavia.discovery.utils.commproxy;

import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

/**
 * <pre>
 * Base of the clients that do their network work through a remote proxy (a "Cascade"):
 * the ICMP, UDP, DNS and NETCONF clients. It holds the TCP connection to the proxy.
 *
 * Protocol:
 * - the client connects and sends one byte, its leafIdentifier(); the proxy answers one byte,
 *   the matching cascadeIdentifier(). Any other answer (or none) and the client tries the next
 *   proxy of its list, and fails with a SocketException when none is left;
 * - then both sides exchange chunks: a chunk is UTF-8 text ended by a zero byte, an empty chunk
 *   means "no value"; raw bytes (datagram payloads, addresses) go between chunks where a
 *   client's protocol says so.
 *
 * The proxies are "host1,host2" and "port1,port2"; when none are given they are taken from the
 * setting remote.proxy ("host:port,host:port"), which turns remote mode on.
 * </pre>
 */
public abstract class AtiAbstractProxyClient {
	/** The setting that names the proxies when the caller gives none. */
	public static final String PROXY_SETTING = "remote.proxy";

	/**
	 * Milliseconds allowed for connecting and for the handshake answer.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	/**
	 * Read timeout for each byte while one chunk is being read.
	 */
	private static final int CHUNK_TIMEOUT = 60000;

	/** The proxy connected to. */
	protected String host;
	protected int port;
	protected Socket socket;
	protected InputStream inStream;
	protected OutputStream outStream;
	private PushbackInputStream pushback;

	public AtiAbstractProxyClient(String hosts, String ports) throws SocketException {
		// The setting "a:1,b:2" builds hosts ",a,b" and ports ",1,2", and the tokenizers below
		// skip the leading commas; lastIndexOf keeps any other colons in the host part, and
		// entries without a colon are skipped.
		if (hosts == null || hosts.trim().length() == 0) {
			hosts = "";
			ports = "";
			StringTokenizer entries = new StringTokenizer(AtiProperties.config().getProperty(PROXY_SETTING, ""), ",");
			while (entries.hasMoreTokens()) {
				String entry = entries.nextToken().trim();
				int colon = entry.lastIndexOf(':');
				if (colon > 0) {
					hosts += "," + entry.substring(0, colon);
					ports += "," + entry.substring(colon + 1);
				}
			}
		}
		// Commas and spaces both separate entries; hosts and ports pair by position, and the extra
		// entries of the longer list are ignored.
		StringTokenizer hostList = new StringTokenizer(hosts, ", ");
		StringTokenizer portList = new StringTokenizer(ports == null ? "" : ports, ", ");
		String failure = "no proxy";
		while (hostList.hasMoreTokens() && portList.hasMoreTokens()) {
			String proxyHost = hostList.nextToken();
			String proxyPort = portList.nextToken();
			try {
				// Any failure, including a port that is not a number, closes the half-made
				// connection and moves on to the next pair.
				connect(proxyHost, Integer.parseInt(proxyPort));
				return;
			} catch (Exception e) {
				cleanup();
				failure = proxyHost + ":" + proxyPort + " " + e.getMessage();
			}
		}
		// Reports only the last failure, or "no proxy" when no pair was tried.
		throw new SocketException(failure);
	}

	private void connect(String proxyHost, int proxyPort) throws IOException {
		this.socket = new Socket();
		this.socket.connect(new InetSocketAddress(proxyHost, proxyPort), CONNECT_TIMEOUT);
		this.socket.setTcpNoDelay(true);
		this.outStream = this.socket.getOutputStream();
		// One byte of pushback is all waitForInput needs to put back the byte it looks at.
		this.pushback = new PushbackInputStream(this.socket.getInputStream(), 1);
		this.inStream = this.pushback;
		this.outStream.write(leafIdentifier());
		this.outStream.flush();
		// Set after the identifier is written, so this limits only the wait for the one-byte
		// answer; the connect call has its own limit.
		this.socket.setSoTimeout(CONNECT_TIMEOUT);
		int answer = this.inStream.read();
		// The identifier is masked because read returns 0 to 255 while a byte is signed; the -1 of
		// a closed stream never matches.
		if (answer != (cascadeIdentifier() & 0xff)) {
			throw new SocketException("proxy answered " + answer + " for " + leafIdentifier());
		}
		// Host and port are set only after a good handshake, so description names the proxy
		// actually in use.
		this.host = proxyHost;
		this.port = proxyPort;
	}

	/** The identifier the proxy answers for this kind of client. */
	protected abstract byte cascadeIdentifier();

	/** The identifier this kind of client sends the proxy. */
	protected abstract byte leafIdentifier();

	public String description() {
		return "remote proxy " + this.host + ":" + this.port;
	}

	/** Sends one chunk; a failure closes the connection. */
	protected synchronized void sendChunk(String text) {
		if (this.outStream == null) {
			return;
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		// The extra array slot stays zero and is the terminator, so the text must not contain a
		// zero character, which the reader takes as the end.
		byte[] chunk = new byte[bytes.length + 1];
		System.arraycopy(bytes, 0, chunk, 0, bytes.length);
		try {
			this.outStream.write(chunk);
			this.outStream.flush();
		} catch (IOException e) {
			// Write errors do not reach the caller; the closed connection shows at the next
			// getChunk or waitForInput.
			cleanup();
		}
	}

	/**
	 * Reads one chunk, however the bytes arrive.
	 * @return its text, or null for an empty chunk, a closed connection or no chunk within a minute
	 */
	protected String getChunk() {
		if (this.inStream == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// The minute applies to each read, so a chunk whose bytes keep trickling in can take
			// longer in total.
			this.socket.setSoTimeout(CHUNK_TIMEOUT);
			// Reading byte by byte lets chunk boundaries fall anywhere in the TCP stream and
			// leaves everything after the terminator unread for the next call.
			for (int b = this.inStream.read(); b != 0; b = this.inStream.read()) {
				if (b < 0) {
					cleanup();
					return null;
				}
				bytes.write(b);
			}
		} catch (SocketTimeoutException e) {
			cleanup();
			return null;
		} catch (IOException e) {
			cleanup();
			return null;
		}
		// An empty chunk and a failure both give null, so the result alone cannot tell them apart.
		return bytes.size() == 0 ? null : new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Waits up to timeout milliseconds for the proxy to send something, and leaves it unread.
	 * @return "" when input has come, null when the time ran out
	 * @throws SocketException when the connection is closed or broken
	 */
	protected String waitForInput(int timeout) throws SocketException {
		if (this.pushback == null) {
			throw new SocketException("not connected to a proxy");
		}
		try {
			// Replaces the chunk timeout; getChunk sets its own again before reading.
			this.socket.setSoTimeout(timeout);
			int b = this.pushback.read();
			if (b < 0) {
				cleanup();
				throw new SocketException("proxy closed the connection");
			}
			// Putting the byte back means the next getChunk or raw read sees it first.
			this.pushback.unread(b);
			return "";
		} catch (SocketTimeoutException e) {
			return null;
		} catch (SocketException e) {
			// Socket errors, including the closed-connection one raised above, pass through
			// unchanged rather than being wrapped below.
			throw e;
		} catch (IOException e) {
			cleanup();
			throw new SocketException(e.toString());
		}
	}

	/** Closes the connection to the proxy. */
	protected void cleanup() {
		try {
			if (this.socket != null) {
				this.socket.close();
			}
		} catch (IOException e) {
			// closed anyway
		}
		// The fields are nulled even when close fails, which the null checks in the chunk methods
		// rely on.
		this.socket = null;
		this.inStream = null;
		this.outStream = null;
		this.pushback = null;
	}
}
