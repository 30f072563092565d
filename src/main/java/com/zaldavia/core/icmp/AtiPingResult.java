/*
 * Holds one ICMP answer as five final ints, all set once in the constructor and read directly by
 * the code that consumes pings.
 */
package com.zaldavia.core.icmp;

/**
 * One answer from an ICMP socket (native, pure Java or remote): the response type
 * (0 an echo reply, -1 an error), the address pinged and the one that answered
 * (as ints, 0 when not known) and the ping id given to ping().
 */
public class AtiPingResult {
	/** When set, each native socket made is counted. */
	public static boolean countingEnabled = false;

	public final int responseType;
	/**
	 * AtiIPDPingProcessor matches answers by pingedHost and hands the host on only when
	 * responseType is 0.
	 */
	public final int pingedHost;
	public final int respondHost;
	public final int id;
	public final int id2;

	public AtiPingResult(int responseType, int pingedHost, int respondHost, int id, int id2) {
		this.responseType = responseType;
		this.pingedHost = pingedHost;
		this.respondHost = respondHost;
		this.id = id;
		this.id2 = id2;
	}
}
