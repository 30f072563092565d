/*
 * Prepares NetConf data collection for hosts already known to speak NetConf. processHost accepts a
 * host only if it supports NetConf and has a vendor profile, and it saves that profile in a field.
 * getProbe reads the field to build a data probe, set flags for non-SSH hosts, and load the vendor
 * class named in the profile by reflection. getProbe therefore depends on processHost having run
 * first for the same host. If the class cannot be found or created, the probe is still returned
 * with no vendor code.
 */
package com.zaldavia.discovery.netconf;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSynchronousProbe;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.domain.VendorClassNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.vendorcore.AtiVendorSpecification;
import com.tailf.jnc.NetconfSession;

public class AtiNetConfDataProcessor extends AtiNetConfProcessor

{

	/**
	 * Profile of the host most recently accepted by processHost; getProbe uses it without a null
	 * check.
	 */
	AtiVendorSpecification profile;
	private static final String[] strings = new String[] { decodeChars(xorChars("")),

			decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")),

			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),

			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),

			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")),

			decodeChars(xorChars("")),

			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")),

			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),

			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")) };

	public AtiNetConfDataProcessor(AtiIPDDiscovery discovery) {
		super(discovery);
	}

	@Override
	public String name() {
		return strings[20];
	}

	@Override
	public void initialize() {
		super.initialize();

		// Replaces the static bad-string list in the JNC NetconfSession class, so every session in
		// the process sees it, not just sessions from this processor.
		NetconfSession.BADXMLSTRINGS = new String[] { strings[21], strings[25], strings[29], strings[27],
				strings[30], strings[22], strings[32], strings[24], strings[26], strings[23], strings[28],
				strings[31], };

		// A process-wide counter is bumped once per initialize call, and only while probe
		// verbosity is on.
		if (AtiNetConfProbe.verbose)
			AtiIPDManagedObject.counter += 1;
	}

	@Override
	public void setCredentialsForProbe(AtiIPDHost host, AtiIPDSynchronousProbe probe) {
		((AtiNetConfProbe) probe).setCredential(host.getNetConfCredential());
	}

	@Override
	public AtiNetConfProbe getProbe(AtiIPDHost host, ThreadGroup probeThreadGroup, String name) {
		AtiNetConfDataProbe probe = new AtiNetConfDataProbe(probeThreadGroup, name, host.doSSH());
		// The vendor-code and log-details flags are read only for non-SSH hosts; SSH probes keep
		// both false from the constructor.
		if (!host.doSSH()) {
			probe.vendorCodeEnabled = this.profile.getPropertyAsBoolean(strings[14], false);
			if (probe.vendorCodeEnabled)
				AtiIPDDebug.msg(host, name(), strings[6]);

			probe.logDetails = this.profile.getPropertyAsBoolean(strings[4], false);
			if (probe.logDetails)
				AtiIPDDebug.msg(host, name(), strings[19]);
		}

		String vendorPKey = null;
		String vendorPName = null;
		// The transport decides which pair of profile properties names the vendor class.
		if (host.doSSH()) {
			vendorPKey = this.profile.getProperty(strings[15]);
			vendorPName = this.profile.getProperty(strings[18]);
		} else {
			vendorPKey = this.profile.getProperty(strings[16]);
			vendorPName = this.profile.getProperty(strings[7]);
		}

		// A missing key or name is not an error: the probe is returned without vendor code, and
		// its doWork logs that and stops.
		if ((vendorPKey == null) || (vendorPKey.length() == 0)) {
			AtiIPDDebug.msg(host, name(), strings[8]);
			return probe;
		}
		if ((vendorPName == null) || (vendorPName.length() == 0)) {
			AtiIPDDebug.msg(host, name(), strings[9]);
			return probe;
		}

		if (vendorPName.indexOf("") == -1)
			vendorPName = new StringBuilder(String.valueOf(vendorPKey)).append("").append(vendorPName).toString();
		Class vendorClass = null;
		try {
			// The name is mapped through VendorClassNames.resolve before loading; a missing class
			// and any other failure are reported under different messages.
			vendorClass = Class.forName(VendorClassNames.resolve(vendorPName));
		} catch (ClassNotFoundException vce) {
			AtiIPDError.msg(name(), strings[11],
					new Object[] { vendorPName, strings[17] }, vce);
			return probe;
		} catch (Exception e) {
			Object[] args = { vendorPName, strings[5] };
			AtiIPDError.msg(name(), strings[10], args, e);
			return probe;
		}

		AtiNetConfVendorCode vendorCode = null;
		try {
			// The class needs an accessible no-argument constructor and must implement
			// AtiNetConfVendorCode; a failed cast or constructor leaves vendorCode null.
			vendorCode = (AtiNetConfVendorCode) vendorClass.newInstance();
			if (vendorCode != null)
				AtiIPDDebug.msg(host, name(), new StringBuilder(strings[13]).append(vendorClass.getName()).toString());
		}

		catch (Exception ex) {
			AtiIPDError.msg(host, name(), strings[12],
					new Object[] { vendorClass.getName() }, ex);
		}
		// Always assigned, even when null, so the probe can tell that no vendor code is present.
		probe.vendorCode = vendorCode;

		return probe;
	}

	@Override
	public boolean processHost(AtiIPDHost host) {
		// Only hosts already marked as NetConf-capable go on to data collection.
		if (!host.doesNetConf()) {
			AtiIPDDebug.msg(host, this.name, strings[3]);
			return false;
		}

		this.profile = host.profile();
		if (this.profile == null) {
			AtiIPDDebug.msg(host, this.name, strings[0]);
			return false;
		}
		// A missing property here is only logged; the host is still passed to the superclass.
		String kvClass = this.profile.getProperty(strings[1]);
		if ((kvClass == null) || (kvClass.length() == 0)) {
			AtiIPDDebug.msg(host, this.name, strings[2]);
		}
		return super.processHost(host);
	}

	@Override
	public long workTimeout() {
		// A fixed per-probe work timeout, the same for every host.
		return 60_000;
	}
	
	private static char[] xorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ '\'');
		return chars;
	}

	/**
	 * Decodes the string table by XORing each char with a key picked by position modulo 5, then
	 * interns the result.
	 */
	private static String decodeChars(char[] chars) {
		int j = chars.length;
		for (int i = 0; i < j; ++i) {
			char[] target = chars;
			int index = i;
			char current = target[index];
			switch (i % 5) {
			case 0:
				target[index] = ((char) (current ^ 'g'));
				break;
			case 1:
				target[index] = ((char) (current ^ 'i'));
				break;
			case 2:
				target[index] = ((char) (current ^ 'g'));
				break;
			case 3:
				target[index] = ((char) (current ^ 'e'));
				break;
			default:
				target[index] = ((char) (current ^ '\''));
			}
		}
		return new String(chars).intern();
	}

}
