/*
 * Resolves a processor class name from a vendor specification to a full class name by asking the
 * class loader which candidate exists, and returns the trimmed name unchanged when no candidate
 * loads.
 */
package com.zaldavia.discovery.domain;

/**
 * Turns a processor class name from a vendor specification into a full class name:
 * a full name stays, a name relative to com.zaldavia.discovery ("vlans.Cisco_vlan")
 * gets that prefix, and a bare name ("Cisco_hw") is looked for in the packages that
 * hold the vendor processors.
 */
public class VendorClassNames {
	private static final String ROOT = "com.zaldavia.discovery.";
	private static final String[] VENDOR_PACKAGES = { "basicDiscovery.vendor", "layer2Discovery", "layer3HPDiscovery",
			"lag", "vlans", "mpls", "virtualIP", "routingProtocols", "atmDiscovery", "netconf" };

	public static String resolve(String className) {
		if (className == null) {
			return null;
		}
		String name = className.trim();
		if (name.startsWith(ROOT) || exists(name)) {
			return name;
		}
		// A dotted name that did not load is still given the root prefix without a check, e.g.
		// "vlans.Cisco_vlan" becomes "com.zaldavia.discovery.vlans.Cisco_vlan".
		if (name.indexOf('.') > 0) {
			return ROOT + name;
		}
		for (String pkg : VENDOR_PACKAGES) {
			if (exists(ROOT + pkg + "." + name)) {
				return ROOT + pkg + "." + name;
			}
		}
		return name;
	}

	private static boolean exists(String name) {
		try {
			// Passing false for initialize only tests that the class loads, so no static
			// initializer runs; any Throwable, linkage errors included, counts as not found.
			Class.forName(name, false, VendorClassNames.class.getClassLoader());
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
