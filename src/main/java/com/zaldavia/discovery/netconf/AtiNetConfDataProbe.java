/*
 * Runs one NetConf data probe for a host. When the host has no NC file, legacy mode is off and
 * vendor code is enabled, it first opens a session under a work timer. It then hands control to
 * the vendor-specific code that the data processor attached to the probe. Failures in the session
 * step or in the vendor code are logged and never propagate.
 */
package com.zaldavia.discovery.netconf;

import com.zaldavia.discovery.message.AtiIPDDebug;

public class AtiNetConfDataProbe extends AtiNetConfProbe {
	/**
	 * Set by AtiNetConfDataProcessor.getProbe; it stays null when no vendor class could be
	 * resolved or created.
	 */
	AtiNetConfVendorCode vendorCode;
	boolean vendorCodeEnabled;
	boolean logDetails;

	private static final String[] strings = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

	public AtiNetConfDataProbe(ThreadGroup probeThreadGroup, String name, boolean ssh) {
		super(probeThreadGroup, name, ssh);
		this.vendorCodeEnabled = false;
		this.logDetails = false;
	}

	@Override
	public void doWork() {
		this.name = strings[2];
		// All three conditions must hold; otherwise no session is opened here.
		if ((this.host.ncFile() == null) && (!this.legacyMode) && this.vendorCodeEnabled) {
			AtiIPDDebug.msg(this.host, this.name, strings[6]);
			setWorkTimer(new AtiNetConfProbeTimer());
			try {
				openSession();
			} catch (Exception e) {

				AtiIPDDebug.msg(this.host, this.name, new StringBuilder(strings[0]).append(e).toString());
			}
			// Cancels the timer even after a failed open, so it cannot fire during the vendor
			// step.
			cancelWorkTimer();
			AtiIPDDebug.msg(this.host, this.name, strings[4]);
		}

		if (this.vendorCode == null) {
			AtiIPDDebug.msg(this.host, this.name, strings[1]);
			return;
		}

		// Back-link so the vendor code can reach this probe's host and session.
		this.vendorCode.probe = this;
		AtiIPDDebug.msg(this.host, this.name,
				new StringBuilder(strings[7]).append(this.vendorCode.name()).toString());
		try {
			this.vendorCode.doWork();
		} catch (Exception e) {
			AtiIPDDebug.msg(this.host, this.name, new StringBuilder(strings[5]).append(e).toString());
		}
		// A second cancel can follow the one above, so any exception from it is ignored.
		try {
			cancelWorkTimer();
		} catch (Exception e) {
		}
		AtiIPDDebug.msg(this.host, this.name, new StringBuilder(strings[3]).append(this.vendorCode.name).toString());
	}

	/**
	 * Changes only a one-character string, XORing it with ','.
	 */
	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ ',');
		return chars;
	}

	/**
	 * Same position-keyed XOR scheme as in the other processors, using this class's own five keys.
	 */
	private static String xorDecode(char[] chars) {
		int j = chars.length;
		for (int i = 0; i < j; ++i) {
			switch (i % 5) {
			case 0:
				chars[i] = ((char) (chars[i] ^ '/'));
				break;
			case 1:
				chars[i] = ((char) (chars[i] ^ '\022'));
				break;
			case 2:
				chars[i] = ((char) (chars[i] ^ '['));
				break;
			case 3:
				chars[i] = ((char) (chars[i] ^ '\007'));
				break;
			default:
				chars[i] = ((char) (chars[i] ^ ','));
			}
		}
		return new String(chars).intern();
	}
}
