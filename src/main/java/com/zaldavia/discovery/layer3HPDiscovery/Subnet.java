/*
 * Holds one subnet's name, address, prefix length, type label and the ordered list of its IPs.
 * Layer3Interface keeps Subnets in a HashSet, prints them through toString and relabels them with
 * setSubnetTypes. Subnet defines no equals or hashCode, so those sets and sameSubnetsAs compare
 * Subnets by object identity, not by address.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import java.util.Enumeration;
import java.util.Vector;

class Subnet {
	
	private static final String strings = xorDecode(toXorChars(""));
	
	public static final String
		TYPE_WANCLOUD		= xorDecode(toXorChars("")),
		TYPE_LANCLOUD		= xorDecode(toXorChars("")),
		TYPE_LANDIRECT		= xorDecode(toXorChars("")),
		TYPE_LANINDIRECT	= xorDecode(toXorChars("")),
		TYPE_WANDIRECT		= xorDecode(toXorChars(""));
	
	public static final String TYPE_UNKNOWN			= xorDecode(toXorChars(""));

	
	String	name;
	String	address;
	int		prefixLength;
	/**
	 * Kept in insertion order, so firstIP and secondIP return the first two IPs added; duplicates
	 * are not filtered out.
	 */
	Vector<Ip>	ips = new Vector<Ip>();
	String	type;
	
	public Subnet (String name, String address, int prefixLength) {
		this.name = name;
		this.address = address;
		this.prefixLength = prefixLength;
		// A new subnet starts with the default type held in strings until setSubnetTypes or a
		// direct write changes it.
		this.type = strings;
	}
	
	// Add an IP to this Subnet
	public void addIP(Ip ip) {
		ips.add(ip);
	}

	// Return number of IPs in this Subnet
	public int numIPs() {
		return ips.size();
	}

	// Return an Enumeration of the IPs in this Subnet
	public Enumeration<Ip> ips() {
		return ips.elements();
	}

	// Return First IP of this Subnet
	public Ip firstIP() {
		// Returns null instead of throwing when no IP has been added yet.
		if (ips.size() == 0) return null;
		return ips.elementAt(0);
	}

	// Return Second IP of this Subnet
	public Ip secondIP() {
		if (ips.size() < 2) return null;
		return ips.elementAt(1);
	}

	public String toString() { 
		return name;
	}

	private static char[] toXorChars(String s) {
		char[] chars= s.toCharArray();
		if (chars.length == 1)
			chars[0] ^=  0x11;
		return chars;
	}
	private static String xorDecode(char[] cyphertext) {
		 for(int i=0, c=cyphertext.length; i<c; i++) {
			switch (i % 5) {
			case 0:
				cyphertext[i] ^= 24;
				break;
			case 1:
				cyphertext[i] ^= '=';
				break;
			case 2:
				cyphertext[i] ^= 'k';
				break;
			case 3:
				cyphertext[i] ^= 'i';
				break;
			case 4:
				cyphertext[i] ^= 17;
				break;
		}
	}
	return new String(cyphertext).intern();
	}
}
