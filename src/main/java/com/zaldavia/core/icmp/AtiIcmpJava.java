/*
 * Sends pings from Java by turning each int address into an InetAddress through AtiConvert and
 * starting a new PingThread per ping. Results reach the instance's shared AtiQueue through
 * queueResult, and getPingResponse takes them back out by id without blocking. The constructor
 * opens nothing, so close has nothing to release.
 */
package com.zaldavia.core.icmp;

import com.zaldavia.discovery.utils.queue.AtiQueue;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;

public class AtiIcmpJava implements AtiIcmpPing {
	public static final int INFINITE = -1;
	
	private int pingLimit;
	private int timeout;
	/**
	 * Queue shared by queueResult, which adds to it, and getPingResponse, which takes from it by
	 * id.
	 */
	private AtiQueue results = new AtiQueue();
	
	public AtiIcmpJava(int limit, int timeout) throws SocketException {
		this.pingLimit = limit;
		this.timeout = timeout;
	}
	
	public int maxPings() {
		return pingLimit;
	}
	
	/**
	 * Each call starts its own thread and returns at once; a name lookup failure surfaces as an
	 * IOException from getByName before any thread starts.
	 */
	public void ping(int dest_addr, int ping_id) throws IOException {
		InetAddress ia = InetAddress.getByName(AtiConvert.IPAddrToString(dest_addr));
		PingThread pt = new PingThread(this, dest_addr, ia, ping_id, timeout);
		pt.start();
	}
	
	/**
	 * Null results are dropped, so the queue holds only real results.
	 */
	void queueResult(AtiPingResult result) {
		if (null != result) {
			results.putQ(result);
		}
	}

	// This returns a result if it's available or null otherwise
	public AtiPingResult getPingResponse(int id) throws SocketException {
		if (null == results) {
			return null;
		}

		AtiPingResult presult = null;
		// An id of 0 on an empty queue returns null without calling getQ; for other ids any
		// exception from getQ is also turned into null.
		if ((0 == id) && (0 == results.size())) {
			return presult;
		}
		
		try {
			presult = (AtiPingResult)results.getQ(id);
		} catch (Exception e) {
			presult = null;
		}

		return presult;
	}

	public synchronized boolean close() {
		return true;
	}

	public String description() {
		return descriptionText;
	}
	
	
	private static final String descriptionText = decodeToString(decodeToChars(""));
	
	/**
	 * toCharArray gives a new array; only an array of exactly one char is changed, by XOR with 58,
	 * and any other length passes through as is.
	 */
	private static char[] decodeToChars(String encodedValue) {
		char[] decoded = encodedValue.toCharArray();
		if (decoded.length==1) { // assume first char contains encoded value
			decoded[0] ^= 58;
		}
		return decoded;
	}

	/**
	 * XORs each char in place with a key that repeats every five entries, e.g. index 7 uses
	 * xorInt[7 % 5] = xorInt[2] = 65; the result is interned.
	 */
	private static String decodeToString(char[] encodedChars) {
		final char xorInt[] = { 59, 105, 65, 22, 58 };
		for (int i = 0, len = encodedChars.length; i<len; i++) {
			encodedChars[i] ^= xorInt[i%xorInt.length];
		}
		return new String(encodedChars).intern();
	}
}
