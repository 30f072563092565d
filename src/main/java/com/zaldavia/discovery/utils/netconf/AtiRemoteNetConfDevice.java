/*
 * Carries every NETCONF operation to the proxy as text chunks and parses the replies. open must
 * run first: it sends the open request and keeps the capabilities chunk that follows "ok", which
 * the version checks then read. Every call that needs an answer goes through request, which is
 * synchronized so one request and its answer chunks never interleave with another thread's. close
 * sends "close" and then calls cleanup.
 */
package com.zaldavia.discovery.utils.netconf;

import com.tailf.jnc.Element;
import com.tailf.jnc.NodeSet;
import com.tailf.jnc.YangXMLParser;
import com.zaldavia.discovery.utils.commproxy.AtiAbstractProxyClient;

import java.io.IOException;
import java.io.StringReader;
import java.net.SocketException;

import org.xml.sax.InputSource;

/**
 * The AtiNetConfDevice that talks to the device through a remote proxy, which opens the NETCONF session:
 * "open", host, port, user, password is answered by "ok" and the server's capabilities; "rpc", xml by the
 * rpc-reply; "ssh", wantShell, initialLine, command by the output; any of them by "error" and a message instead.
 */
public class AtiRemoteNetConfDevice extends AtiAbstractProxyClient implements AtiNetConfDevice {
	private static final String BASE_1_0 = "urn:ietf:params:netconf:base:1.0";
	private static final String BASE_1_1 = "urn:ietf:params:netconf:base:1.1";

	private String capabilities;

	public AtiRemoteNetConfDevice(String deviceList, String ipList) throws SocketException {
		super(deviceList, ipList);
	}

	@Override
	protected byte leafIdentifier() {
		return 7;
	}

	@Override
	protected byte cascadeIdentifier() {
		return 8;
	}

	@Override
	public void open(String aDeviceName, String aUserName, String aPassword, int port) throws Exception {
		String answer = request("open", aDeviceName, String.valueOf(port), aUserName, aPassword);
		// Any other first chunk, including null, ends the open; an "error" answer has already
		// thrown inside request, carrying the proxy's message.
		if (!"ok".equals(answer))
			throw new IOException("no answer from " + description());
		// The capabilities come as a second chunk right after "ok". They stay null until then, so
		// isVersion10 and isVersion11 answer false before a successful open.
		capabilities = getChunk();
	}

	@Override
	public void close() {
		sendChunk("close");
		cleanup();
	}

	@Override
	public String capabilitiesString() {
		return capabilities;
	}

	@Override
	public boolean isVersion10() {
		return capabilities != null && capabilities.contains(BASE_1_0);
	}

	@Override
	public boolean isVersion11() {
		return capabilities != null && capabilities.contains(BASE_1_1);
	}

	@Override
	public String customMethodAsString(String aCommand) throws Exception {
		return customMethodAsNodeSet(aCommand).toXMLString();
	}

	@Override
	public NodeSet customMethodAsNodeSet(String aCommand) throws Exception {
		String reply = request("rpc", aCommand);
		if (reply == null)
			throw new IOException("no answer from " + description());
		// The reply is parsed whole, and the root's children become the node set; for example, an
		// rpc-reply holding one data element gives a set of that one element. rawResult keeps the
		// unparsed reply text alongside.
		Element root = new YangXMLParser().parse(new InputSource(new StringReader(reply)));
		NodeSet nodes = new NodeSet();
		nodes.addAll(root.getChildren());
		nodes.rawResult = reply;
		return nodes;
	}

	@Override
	public String customSSHCmd(boolean wantShell, String anInitialLine, String aCommand) throws Exception {
		// A null initial line is sent as an empty chunk, so the request always carries its three
		// fields after "ssh".
		return request("ssh", String.valueOf(wantShell), anInitialLine == null ? "" : anInitialLine, aCommand);
	}

	/** Sends a request and returns the first chunk of the answer; throws with the message of an "error" answer. */
	private synchronized String request(String... chunks) throws IOException {
		// Without a proxy socket nothing is sent.
		if (socket == null)
			throw new SocketException("not connected to a proxy");
		for (String chunk : chunks)
			sendChunk(chunk);
		String answer = getChunk();
		// On "error" the next chunk is the message. It is read here so that the stream stays in
		// step for the next request.
		if ("error".equals(answer))
			throw new IOException(getChunk());
		return answer;
	}
}
