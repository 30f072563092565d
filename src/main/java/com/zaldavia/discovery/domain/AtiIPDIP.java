/*
 * Turns an IP address with an optional mask into an entity order. build lets the superclass create
 * the order, then adds the subnet derived from address and mask, the address, the mask and a
 * version value under four keys resolved at class load. The address doubles as the unique
 * identifier.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.utils.utils.AtiConvert;

public class AtiIPDIP extends AtiIPDManagedObject {
	private static final String[] keys;
	public static String orderClass;
	/**
	 * Package-private so the IPv6 subclass can read it for its identifier and scope.
	 */
	String address;
	private String mask;

	public AtiEntityOrder build(AtiIPDHost scanHost,
			AtiFactoryShipment shipment) {
		AtiEntityOrder anOrder = super.build(scanHost, shipment);
		String subnet = null;
		// Without a mask no subnet is computed and neither subnet nor mask is written; if
		// AtiConvert returns null, only the subnet entry is left out.
		if (this.mask != null) {
			subnet = AtiConvert.subnetFrom(this.address, this.mask);
		}
		if (subnet != null) {
			anOrder.put(keys[1], subnet);
		}
		// Written unconditionally, so a null address is still put under its key.
		anOrder.put(keys[2], this.address);
		if (this.mask != null) {
			anOrder.put(keys[0], this.mask);
		}
		// Calls the overridable version(), so a subclass changes this value without redefining
		// build.
		anOrder.put(keys[3], version());
		return anOrder;
	}

	public String orderClass() {
		return orderClass;
	}

	public String version() {
		return "";
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setMask(String mask) {
		this.mask = cacheFor(mask);
	}

	public String uniqueIdentifier() {
		return this.address;
	}

	// Prepares an obfuscated literal for decoding
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '@';
		}
		return chars;
	}

	// Decodes an obfuscated literal with a repeating five-character XOR key
	private static String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 'p';
				break;
			case 1:
				chars[i] ^= 'n';
				break;
			case 2:
				chars[i] ^= 'B';
				break;
			case 3:
				chars[i] ^= 'S';
				break;
			case 4:
				chars[i] ^= '@';
			}
		}
		return new String(chars).intern();
	}

	static {
		orderClass = xorDecode(toXorChars(""));

		keys = new String[] { xorDecode(toXorChars("")),
				xorDecode(toXorChars("")), xorDecode(toXorChars("")),
				xorDecode(toXorChars("")) };
	}
}
