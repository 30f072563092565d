/*
 * Walks an SNMP agent's object tree from a start OID, sending GETNEXT requests over UDP and
 * printing each returned OID and value. execute drives the run. For SNMPv3 it first sends a
 * discovery GET to learn the engine id. Then startWalk sends the first request, and
 * processResponse is called in a loop: each call receives one reply, prints it and sends the next
 * GETNEXT. lastPdu, requestId, retryCount and currentTimeout are shared by these methods, so a
 * timed-out request can be resent with a doubled timeout.
 */
package com.zaldavia.discovery.snmp.utils;

import com.zaldavia.discovery.snmp.protocol.AtiAsnObject;
import com.zaldavia.discovery.snmp.protocol.AtiAsnObjectId;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.snmp.protocol.AtiSnmpV3Security;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class MIBWalker {
	// CONSTANTS
	private static final String[] messages = { decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")) };

	static final int DEFAULT_PORT = 161;
	static final String DEFAULT_COMMUNITY = decodeString(stringToChars(""));
	/**
	 * When restrictToBaseOid is set, processResponse compares each next OID against this prefix.
	 */
	static final AtiAsnObjectId BASE_OID = new AtiAsnObjectId(decodeString(stringToChars("")));
	static final String DEFAULT_USER = decodeString(stringToChars(""));
	static final int DEFAULT_DELAY = 0;
	static final int DEFAULT_RETRIES = 3;
	/**
	 * Milliseconds; passed on through recv to DatagramSocket.setSoTimeout.
	 */
	static final int DEFAULT_TIMEOUT = 1000;
	/**
	 * Receive buffer size; a longer datagram is cut to this length by DatagramPacket.
	 */
	static final int MAX_PACKET_SIZE = 1500;
	static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
			'B', 'C', 'D', 'E', 'F' };

	int timeout;
	int maxRetries;
	int delay;
	/**
	 * Resends of lastPdu so far; it is reset to 0 whenever a new request goes out.
	 */
	int retryCount;
	/**
	 * Doubles on each resend and returns to timeout after a matching reply.
	 */
	int currentTimeout;
	private int port = DEFAULT_PORT;
	private int requestId;

	// Input parameters
	String host;
	String community;
	String startOid;
	boolean restrictToBaseOid;

	private AtiPdu lastPdu;

	AtiSnmpV3Security security;
	/**
	 * One socket on a local port chosen by the system, used for every send and receive so that
	 * replies come back to the port the requests left from.
	 */
	DatagramSocket socket = null; // use device's default ip address/port

	public MIBWalker() {
		setRequestId(1);

		try {
			socket = new DatagramSocket();
		} catch (final Exception ex) {
			System.out.println(messages[6]);
			ex.printStackTrace(System.out);
		}
	}

	void startWalk() {
		// Sets up the retry state and lastPdu before sending, so processResponse can resend this
		// first request if no reply comes.
		final AtiPdu pdu = new AtiPdu(host, null, 0);

		pdu.setMsgTypeGetNext();
		pdu.addVar(startOid);
		pdu.setCommunity(community);
		pdu.setSecurity(security);
		pdu.setReqId(requestId);
		currentTimeout = timeout;
		retryCount = 0;
		lastPdu = pdu;

		try {
			sendPdu(pdu);
		} catch (final Exception ex) {
			System.out.println(messages[17]);
			ex.printStackTrace(System.out);
		}
	}

	private static String formatHex(final byte[] payload) {
		final String asciiHexString = AtiConvert.byteToHexString(payload);
		final StringBuffer hex = new StringBuffer(asciiHexString.length() * 2);

		hex.append(messages[7]);

		// Hex digits come in pairs, one pair per byte, so bytes 0x0A 0xFF become "0A FF " after
		// the messages[7] prefix.
		for (int i = 0; i < asciiHexString.length(); i += 2) {
			hex.append(asciiHexString.charAt(i));
			hex.append(asciiHexString.charAt(i + 1));
			hex.append(' ');
		}

		return hex.toString();
	}

	public void execute(final String address, final String secStr, final String oid) {
		host = address;

		// The SNMPv3 path needs the discovery exchange before the walk can start; if discovery
		// fails, nothing is walked.
		if (-1 != secStr.indexOf("")) {
			// It's SNMPv3
			security = AtiSnmpV3Security.fromSecurityString(secStr);

			if (!sendDiscovery()) return;
		} else {
			// It's SNMPv1 or SNMPv2
			community = secStr;
		}

		startOid = oid;
		startWalk(); // start up our SNMP message processor

		// Runs until processResponse reports the end of the walk, an error, or no reply after the
		// last retry.
		for (;;) {
			if (!processResponse()) break;
		}
	}

	boolean sendDiscovery() {
		final AtiPdu pdu = new AtiPdu(host, null, 0);

		pdu.setMsgTypeGet();
		// The discovery GET carries discovery security, not the user's settings; the engine id in
		// its reply is stored in security for the walk's later requests.
		pdu.setDiscoverySecurity();
		pdu.setReqId(requestId);
		currentTimeout = timeout;
		retryCount = 0;
		lastPdu = pdu;

		try {
			sendPdu(pdu);
		} catch (final Exception ex) {
			System.out.println(messages[15]);
			ex.printStackTrace(System.out);

			return false;
		}

		try {
			AtiPdu response = recv(currentTimeout);
			// With timeout 1000 and maxRetries 3, it waits 1000, 2000, 4000 and 8000 ms, that is
			// 15000 ms in all, before giving up.
			while (response == null) {
				if (retryCount == maxRetries) {
					System.out.println(messages[14]);

					return false;
				}
				sendPdu(lastPdu);
				currentTimeout *= 2; // timeout incremental back-off
				retryCount++;
				response = recv(currentTimeout);
			}
			response.setSecurity(security);
			response.decodeSNMP();
			security.setEngineId(response.getEngineId());
			return true;
		} catch (final Exception ex) {
			System.out.println(messages[16]);
			ex.printStackTrace(System.out);

			return false;
		}
	}

	/**
	 * Handles one receive per call. It returns true to keep the walk going, even after a resend or
	 * a reply with a different request id, and false to stop.
	 */
	private boolean processResponse() {
		try {
			final AtiPdu response = recv(currentTimeout);

			if (response == null) {
				if (retryCount == maxRetries) {
					System.out.println(messages[1] + lastPdu.getOid(0));
					return false;
				} else {
					sendPdu(lastPdu);
					currentTimeout *= 2; // timeout incremental back-off
					retryCount++;
					return true;
				}
			} else if (response.hasError()) {
				// noSuchName ends the walk without a message, since SNMPv1 agents answer a GETNEXT
				// past the last object this way; other error statuses are printed.
				if (response.hasNoSuchNameError()) {
					return false;
				} else {
					System.out.println(messages[3] + response.getErrorStatus());

					return false;
				}
			} else if (response.getReqId() == requestId) {
				// The reply is decoded with the security of the request that got it.
				response.setSecurity(lastPdu.getSecurity()); // to use same
																										// security as last req
				response.decodeSNMP();
				printResponse(response);

				// now send the next request
				currentTimeout = timeout;
				retryCount = 0;

				// The next request asks for the OID just returned, which moves the walk forward.
				AtiPdu pdu = response.toGetNext(host);
				if (restrictToBaseOid) // When restricted, replace the next request once it falls under the base OID
					if (pdu.getOid(0).startsWith(BASE_OID)) {
						pdu = new AtiPdu(host, null, 0);
						pdu.setMsgTypeGetNext();
						pdu.addVar(messages[2]);
						pdu.setCommunity(community);
					}

				// Ids cycle from 1 to 100: at 100 the id is set to 0, then the increment makes it
				// 1.
				if (100 == requestId) setRequestId(0);

				requestId++;

				pdu.setReqId(requestId);
				lastPdu = pdu;
				sendPdu(pdu);
			}

			return true;
		} catch (final Exception e) {
			System.out.println(messages[0]);
			e.printStackTrace(System.out);

			return false;
		}
	}

	public static void main(final String[] args) {
		final MIBWalker snmp = new MIBWalker();
		final String address = args[0];
		final String secStr = args[1];
		final String oid = args[2];
		// System properties named by messages[9] to messages[12] override the defaults; when they
		// are absent, the DEFAULT_ constants apply.
		final int timeout = Integer.getInteger(messages[11], DEFAULT_TIMEOUT).intValue();
		final int retries = Integer.getInteger(messages[12], DEFAULT_RETRIES).intValue();
		final int delay = Integer.getInteger(messages[10], DEFAULT_DELAY).intValue();
		final Boolean restrict = Boolean.valueOf((System.getProperty(messages[9],
																																							messages[8])));
		snmp.setTimeout(timeout);
		snmp.setMaxRetries(retries);
		snmp.setDelay(delay);
		snmp.setRestrictToBaseOid(restrict.booleanValue());

		// let's go
		snmp.execute(address, secStr, oid);
	}

	private void printResponse(final AtiPdu resp) {
		System.out.print(" "); // indentation
		System.out.print(resp.getOid(0) + messages[5]);

		final AtiAsnObject response = resp.getValue(0);
		if (response.isPrintable()) {
			System.out.println(response);
		} else {
			System.out.println(formatHex(response.getValue()));
		}
	}

	public AtiPdu recv(final int timeout) throws IOException, SocketException {
		// setSoTimeout treats 0 as waiting forever, so 0 is mapped to 1 ms to keep recv bounded.
		final int toVal = (timeout == 0) ? 1 : timeout;

		// Set the socket receive timeout
		socket.setSoTimeout(toVal);

		// length of maximum MTU on Ethernet is 1500
		final byte[] buf = new byte[MAX_PACKET_SIZE];

		final DatagramPacket pkt = new DatagramPacket(buf, buf.length);
		try {
			socket.receive(pkt);

			final ByteArrayInputStream bais = new ByteArrayInputStream(pkt.getData(), 0, pkt
					.getLength());
			final AtiPdu resp = new AtiPdu();

			resp.setHost(pkt.getAddress().getHostAddress());

			// Decode bytes to AtiPdu but do not decrypt
			resp.preDecodeSNMP(bais);
			resp.setNetworkBytes(pkt.getLength());

			return resp;
		} catch (final InterruptedIOException iioe) {
			return null;
		} catch (final SocketException se) {
			// A socket error whose message equals messages[13] also counts as no reply; any other
			// is rethrown.
			if (se.getMessage().equals(messages[13]))
				return null;
			else
				throw se;
		}
	}

	private int sendPdu(final AtiPdu p) throws IOException, UnknownHostException {
		final byte[] buf = p.encodeSNMP();

		// The delay slows every send, resends included; if the sleep is interrupted, the send
		// still goes out.
		if (delay != 0) try {
			Thread.sleep(delay);
		} catch (final Exception ex) {
			System.out.println(messages[4]);
			ex.printStackTrace(System.out);
		}

		final DatagramPacket pkt = new DatagramPacket(buf, buf.length, InetAddress
				.getByName(p.getHost()), port);
		socket.send(pkt);
		// The encoded size is stored on the PDU after the send succeeds.
		p.setNetworkBytes(buf.length);

		return buf.length;
	}

	private void setMaxRetries(final int retries) {
		maxRetries = retries;
	}

	private void setTimeout(final int timeout) {
		this.timeout = timeout;
	}

	private void setRequestId(final int id) {
		requestId = id;
	}

	private void setDelay(final int ms) {
		delay = ms;
	}

	private void setRestrictToBaseOid(final boolean b) {
		restrictToBaseOid = b;
	}

	/* ************************************************************************
	 * This section contains private methods used to decode strings shipped
	 * with in the class file.
	 */
	private static char[] stringToChars(final String s) {
		final char[] chars = s.toCharArray();

		if (chars.length == 1) chars[0] ^= 0x3F;
		return chars;
	}

	private static String decodeString(final char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= ((i % 5) == 0 ? 0x6C : ((i % 5) == 1 ? 0x20 : ((i % 5) == 2 ? 0x68
					: ((i % 5) == 3 ? 0x11 : 0x3F))));
		}

		return new String(chars).intern();
	}
}
