/*
 * Extends the IP address model for IPv6: before the inherited build runs it records the address
 * scope as a property, and afterwards it links the address to its interface when ifIndex names one
 * on the scan host's node. Its identifier prefers the SNMP index over the address.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.utils.utils.AtiConvert;

public class AtiIPDIPv6 extends AtiIPDIP {
	private static final String[] keys;
	/**
	 * Zero or negative means no interface is known, and build adds no relationship.
	 */
	public int ifIndex;

	public String version() {
		return "";
	}

	public String uniqueIdentifier() {
		// snmpIndex() is called a second time on return, so it is relied on to give the same value
		// twice.
		if (snmpIndex() == null) {
			return this.address;
		}
		return snmpIndex();
	}

	public AtiEntityOrder build(AtiIPDHost scanHost,
			AtiFactoryShipment shipment) {
		// Stored before super.build so the scope property is in place before the order is created.
		setProperty(keys[0], AtiConvert.scopeForV6Address(this.address));
		AtiEntityOrder anOrder = super.build(scanHost, shipment);
		if (this.ifIndex <= 0) {
			return anOrder;
		}

		// Either lookup can end the method early: no interface with this index, or an interface
		// without an order, leaves the address unlinked but still returns its order.
		AtiIPDInterface iface = scanHost.node.interfaceWithIndex(this.ifIndex);
		if (iface == null) {
			return anOrder;
		}
		AtiEntityOrder ifaceOrder = iface.order();
		if (ifaceOrder == null) {
			return anOrder;
		}
		// The relationship points from the interface's order to the address's order and goes to
		// the shipment parameter.
		shipment.addOrder(new AtiRelationshipOrder(
				keys[1], 
				ifaceOrder, 
				anOrder));

		return anOrder;
	}

	// Prepares an obfuscated literal for decoding
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'c';
		}
		return chars;
	}

	// Decodes an obfuscated literal with a repeating five-character XOR key
	private static String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= '^';
				break;
			case 1:
				chars[i] ^= 't';
				break;
			case 2:
				chars[i] ^= 24;
				break;
			case 3:
				chars[i] ^= 16;
				break;
			case 4:
				chars[i] ^= 'c';
			}
		}
		return new String(chars).intern();
	}

	static {
		keys = new String[] { xorDecode(toXorChars("")),
				xorDecode(toXorChars("")) };
	}
}
