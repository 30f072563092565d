/*
 * Represents a virtual machine's network interface, identified by its MAC address, together with
 * the IP addresses seen on it. addIP skips blank input and creates an IPv6 object for any address
 * containing a colon, or a plain IP object otherwise. When an order is populated, the MAC is
 * written under a property key decoded at class load, and only if the MAC is non-blank.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;

import java.util.Vector;

@SuppressWarnings("serial")
public class AtiVMWareInterface extends AtiIPDInterface {

	// ===== PROPERTY
	private static final String macAddressKey;
	static {
		macAddressKey = decodeString(toXorChars(""));
	}

	@Override
	public String uniqueIdentifier()
	{
		// Identified by MAC address
		return this.macAddressValue;
	}

	/**
	 * The public field and ips() expose the same live vector, and the virtual machine's build
	 * reads the field directly.
	 */
	public Vector<AtiIPDIP> ips = new Vector<AtiIPDIP>();
	public void addIP(String address)
	{
		// Weed out blank strings
		if (address == null || address.length() == 0)
			return;

		AtiIPDIP ip = null;
		if (address.contains(":"))
			ip = new AtiIPDIPv6();
		else
			ip = new AtiIPDIP();
		ip.setAddress(address);
		ips.add(ip);
	}
	public Vector<AtiIPDIP> ips()
	{
		return ips;
	}

	@Override
	void populateOrder(AtiIPDHost host, AtiFactoryShipment fs, AtiEntityOrder newOrder)
	{
		// A null or blank MAC adds no property; the check reads the inherited field, while the
		// stored value comes from macAddress().
		if (macAddressValue != null
			&& !macAddressValue.equals(""))
			newOrder.put(macAddressKey, macAddress());
	}

	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();

		if (chars.length == 1)
			chars[0]^=0x68;

		return chars;
	}

	private static String decodeString(char[] c)
	{
		int n=0;

		while (n<c.length)
		{

			
			// Index 5 wraps to case 0 and is XORed with 82.
			switch (n % 5)
			{
				case 0: c[n]^=82; break;
				case 1: c[n]^=46; break;
				case 2: c[n]^=99; break;
				case 3: c[n]^=70; break;
				default: c[n]^=104; break;
			}
			
			n++;
		}

		return new String(c).intern();
	}
}
