/*
 * Filters discovered hosts before the virtual-address checks run. Only SNMP-capable routers reach
 * the base vendor processor, and seed routers and nodes already mapped to a multi-node under IP
 * uniqueness are turned away first. initialize stores a boolean setting in virtualIpEnabled, which
 * the extensions in this package read through their processor reference. A finished host that is
 * marked for discard has its router confirmation cleared and is released as timed out instead of
 * taking the normal completion path.
 */
package com.zaldavia.discovery.virtualIP;

import com.zaldavia.discovery.core.AtiBasicDiscoveryHost;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.utils.utils.AtiProperties;
import com.zaldavia.discovery.vendorcore.AtiIPDVendorProcessor;

public class AtiIPDVirtualIPProcessor extends AtiIPDVendorProcessor {
	boolean virtualIpEnabled;
	/**
	 * Static and shared with Generic_VRRP and CiscoRouter_HSRP, which read it in several methods,
	 * and Generic_VRRP.processError can invert it.
	 */
	public static boolean variantMode;
	
	
	/**
	 * Decoded once at class load and read by index, for the name, the property prefix, the setting
	 * lookup and the debug text.
	 */
	private static final String[] labels = {
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars(""))
	};

	
	public AtiIPDVirtualIPProcessor(AtiIPDDiscovery discovery) {
		super(discovery);
	}
	
	@Override
	public String name() {
		return labels[3];
	}
	
	@Override
	public String propertyPrefix() {
		return labels[4];
	}

	@Override
	public void initialize() {
		super.initialize();
		// This runs after super.initialize(), and until it does virtualIpEnabled stays false for
		// every extension that reads it.
		virtualIpEnabled = AtiProperties.config().getPropertyAsBoolean(labels[2], labels[1]);
	}
	
	@Override
	public boolean processHost(AtiIPDHost host) {
		// Hosts that are not SNMP-capable or not routers are rejected before any other check.
		if (host.doesSNMP() && host.node.isRouter()) {	
			if (host.isSeedRouter()) {
				return false;
			} else if (agent.uniquenessIsIP() 
					&& (agent.multiNodeFor(host.node) != null)) {
				return false;
			} else {
				boolean ret = super.processHost(host);
				// The debug line is written only when the base processor accepted the host.
				if (ret)
					AtiIPDDebug.msg(host, name, labels[0]);	
				return ret;
			}
		} else {
			return false;
		}
	}

	@Override
	public void finishedHost(AtiIPDHost host) { 
		// The cast assumes that every host reaching here is an AtiBasicDiscoveryHost; any other
		// type throws ClassCastException.
		AtiBasicDiscoveryHost dh = (AtiBasicDiscoveryHost) host;
		if (host.discard()) {
			if (host.node.isRouter()) {
				dh.confirmRouter(false);
			}
			super.releaseTimedoutHost(host);
		} else {
			super.finishedHost(host);	
		}
	}
	
	
	// Prepares an encoded string table entry for decoding
	private static char[] xorChars(String chars) {
		char[] cs = chars.toCharArray();
		// Only a single-character input is altered, using key 6. Longer inputs are returned
		// unchanged as a fresh array.
		if (cs.length == 1) { cs[0] ^= 6; }
		return cs;
	}
	
	// Decodes an encoded string table entry with a rotating XOR key
	private static String decodeChars(char[] chars) {
		char[] cs  = chars;
		int len = cs.length;
		for (int i = 0; len > i; i++) {
			// The key repeats every five positions (85, 7, 27, 103, 6), so index 7 uses 7 % 5 = 2,
			// giving key 27.
			switch (i % 5) {
			case 0:
				cs[i]  ^= 85;
				break;
			case 1:
				cs[i]  ^= 7;
				break;
			case 2:
				cs[i]  ^= 27;
				break;
			case 3:
				cs[i]  ^= 103;
				break;
			default:
				cs[i]  ^= 6;
				break;
			}
		}
		// Interning makes equal decoded strings share one instance.
		return new String(cs).intern();
	}
}
