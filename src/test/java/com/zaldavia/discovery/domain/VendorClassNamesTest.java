/*
 * Checks that VendorClassNames.resolve turns bare, padded and package-relative vendor class names
 * into full names under com.zaldavia.discovery, leaves full names untouched and returns unknown
 * names as given.
 */
package com.zaldavia.discovery.domain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VendorClassNamesTest {

	@Test
	public void bareRelativeAndFullNamesResolveToTheVendorClass() {
		assertEquals("com.zaldavia.discovery.vlans.Avaya_vlan", VendorClassNames.resolve("Avaya_vlan"));
		// Surrounding spaces are trimmed before the lookup.
		assertEquals("com.zaldavia.discovery.basicDiscovery.vendor.UCD_hw", VendorClassNames.resolve(" UCD_hw "));
		// A relative name gets only the base package prefixed.
		assertEquals("com.zaldavia.discovery.mpls.Timetra_mpls", VendorClassNames.resolve("mpls.Timetra_mpls"));
		assertEquals("com.zaldavia.discovery.lag.Foo", VendorClassNames.resolve("com.zaldavia.discovery.lag.Foo"));
		// an unknown name comes back as it is, for Class.forName's ClassNotFoundException path
		assertEquals("NoSuch_hw", VendorClassNames.resolve("NoSuch_hw"));
	}
}
