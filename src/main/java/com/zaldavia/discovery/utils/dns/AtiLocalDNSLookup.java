/*
 * Turns a name into address text, or an address literal into a name, through the JDK resolver;
 * empty input or any lookup failure gives null.
 */
package com.zaldavia.discovery.utils.dns;

import java.net.InetAddress;

/**
 * Name lookups made with the JDK's resolver on this machine: a host name gives its
 * address, an address gives its name (the address itself when it has none).
 */
public class AtiLocalDNSLookup implements AtiDNSLookup {

	public String lookup(String hostname) {
		if (hostname == null || hostname.length() == 0) {
			return null;
		}
		try {
			InetAddress address = InetAddress.getByName(hostname);
			if (hostname.indexOf(':') >= 0 || hostname.matches("[0-9.]+")) {
				return address.getCanonicalHostName();
			}
			return address.getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
