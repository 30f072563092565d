/*
 * Models an IS-IS routing instance that collects its interfaces in a lazily created list. build
 * creates the instance's order through the superclass and then adds one relationship order per
 * collected interface, pointing from that interface's order to the instance. Router id and version
 * are kept as properties, and the identifier is read from another property.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;

import java.util.Vector;

public class AtiIPDISIS extends AtiIPDManagedObject {
	private static final String[] keys;
	public static String orderClass;

	/**
	 * Stays null until addInterface is first called; interfaces() then hands back this same list,
	 * so callers see and can alter it.
	 */
	private Vector<AtiIPDISISInterface> interfaces;

	public String orderClass() {
		return orderClass;
	}

	public AtiEntityOrder build(AtiIPDHost scanHost, AtiFactoryShipment shipment) {
		AtiIPDISISInterface iface = null;
		AtiEntityOrder anOrder = super.build(scanHost, shipment);
		// With no interfaces added nothing is queued; otherwise the loop walks indices 0 to size
		// minus 1, so three interfaces give three relationship orders.
		if (this.interfaces != null) {
			int j = 0;
			for (;;) {
				if (j >= this.interfaces.size())
					break;
				iface = this.interfaces.elementAt(j);
				shipment.addOrder(new AtiRelationshipOrder(
						keys[2], 
						iface.order(), 
						anOrder));

				j++;
			}
		}

		return anOrder;
	}

	public String uniqueIdentifier() {
		return getProperty(keys[0]);
	}

	public void addInterface(AtiIPDISISInterface iface) {
		if (this.interfaces == null) {
			this.interfaces = new Vector<>();
		}
		this.interfaces.add(iface);
	}

	public Vector<AtiIPDISISInterface> interfaces() {
		return this.interfaces;
	}

	public void setVersion(String version) {
		// The same version text is stored under two keys; appending a null version to a
		// StringBuilder yields the text "null", not null.
		setProperty(keys[3], cacheFor(new StringBuilder().append(version).toString()));
		setProperty(keys[4], cacheFor(new StringBuilder().append(version).toString()));
	}

	public void setRouterId(String rtrId) {
		setProperty(keys[1], rtrId);
	}

	// Prepares an obfuscated literal for decoding
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '\t';
		}
		return chars;
	}

	// Decodes an obfuscated literal with a repeating five-character XOR key
	private static String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= '<';
				break;
			case 1:
				chars[i] ^= '^';
				break;
			case 2:
				chars[i] ^= 15;
				break;
			case 3:
				chars[i] ^= 'o';
				break;
			case 4:
				chars[i] ^= '\t';
			}
		}
		return new String(chars).intern();
	}

	static {
		orderClass = xorDecode(toXorChars(""));

		keys = new String[] { xorDecode(toXorChars("")),
				xorDecode(toXorChars("")), xorDecode(toXorChars("")),
				xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
	}
}
