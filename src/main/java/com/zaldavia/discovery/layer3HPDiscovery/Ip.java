/*
 * Pairs an address and mask with the Layer3Interface they are configured on; the text form is the
 * address alone.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

/** An address of a router interface in a subnet. */
class Ip {
	Layer3Interface iface;
	String address;
	String mask;

	Ip(Layer3Interface iface, String address, String mask) {
		this.iface = iface;
		this.address = address;
		this.mask = mask;
	}

	public String toString() {
		return address;
	}
}
