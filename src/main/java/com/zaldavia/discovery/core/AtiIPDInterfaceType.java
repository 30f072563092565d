/*
 * Maps an SNMP interface type code to a specific name, a general name and a bit set of handling
 * flags, all built once from a flat table in the static initializer. Codes not in the table fall
 * back to one shared kind, so every query answers for any int. Each static predicate looks up the
 * kind and tests one flag bit.
 */
package com.zaldavia.discovery.core;

import java.util.HashMap;

/**
 * The kinds of interface by their SNMP ifType (IANAifType-MIB): a general and a specific
 * name, and what discovery does with an interface of that kind.
 */
public class AtiIPDInterfaceType {
	/**
	 * Distinct powers of two, so a kind's handling is their OR and each predicate masks one bit;
	 * MAC | ARP | IP is 1 + 2 + 16 = 19.
	 */
	private static final int MAC = 1, ARP = 2, WAN = 4, P2P = 8, IP = 16;
	private static final HashMap<Integer, AtiIPDInterfaceType> TYPES = new HashMap<Integer, AtiIPDInterfaceType>();
	/**
	 * Returned for any code not in TYPES; with only IP set, an unknown interface still takes part
	 * in IP discovery but gets no MAC, ARP, WAN or point-to-point handling.
	 */
	private static final AtiIPDInterfaceType OTHER = new AtiIPDInterfaceType("other", "Other", IP);

	static {
		// Rows of four cells: code, specific name, general name, flags. A row added with a cell
		// missing shifts every later row, and the casts below then fail.
		Object[] table = {
			6, "ethernetCsmacd", "Ethernet", MAC | ARP | IP,
			7, "iso88023Csmacd", "Ethernet", MAC | ARP | IP,
			62, "fastEther", "Ethernet", MAC | ARP | IP,
			69, "fastEtherFX", "Ethernet", MAC | ARP | IP,
			117, "gigabitEthernet", "Ethernet", MAC | ARP | IP,
			161, "ieee8023adLag", "Ethernet", MAC | ARP | IP,
			9, "iso88025TokenRing", "Token Ring", MAC | ARP | IP,
			15, "fddi", "FDDI", MAC | ARP | IP,
			71, "ieee80211", "Wireless", MAC | ARP | IP,
			135, "l2vlan", "VLAN", MAC | ARP | IP,
			136, "l3ipvlan", "VLAN", MAC | ARP | IP,
			209, "bridge", "Bridge", MAC,
			18, "ds1", "Serial", WAN | P2P | IP,
			19, "e1", "Serial", WAN | P2P | IP,
			22, "propPointToPointSerial", "Serial", WAN | P2P | IP,
			30, "ds3", "Serial", WAN | P2P | IP,
			81, "ds0", "Serial", WAN | P2P,
			23, "ppp", "PPP", WAN | P2P | IP,
			108, "pppMultilinkBundle", "PPP", WAN | P2P | IP,
			118, "hdlc", "Serial", WAN | P2P | IP,
			20, "basicISDN", "ISDN", WAN | P2P | IP,
			21, "primaryISDN", "ISDN", WAN | P2P | IP,
			63, "isdn", "ISDN", WAN | P2P | IP,
			94, "adsl", "DSL", WAN | P2P | IP,
			32, "frameRelay", "Frame Relay", WAN | P2P | IP,
			44, "frameRelayService", "Frame Relay", WAN | IP,
			37, "atm", "ATM", WAN | IP,
			49, "aal5", "ATM", WAN,
			134, "atmSubInterface", "ATM", WAN | P2P | IP,
			24, "softwareLoopback", "Loopback", IP,
			53, "propVirtual", "Virtual", IP,
			131, "tunnel", "Tunnel", P2P | IP,
			166, "mpls", "MPLS", IP };
		// Steps four cells at a time; a code listed twice keeps its last row, because put replaces
		// the earlier entry.
		for (int i = 0; i < table.length; i += 4) {
			int code = (Integer) table[i];
			TYPES.put(code, new AtiIPDInterfaceType((String) table[i + 1], (String) table[i + 2], (Integer) table[i + 3]));
		}
	}

	private final String specificName;
	private final String generalName;
	private final int handling;

	private AtiIPDInterfaceType(String specificName, String generalName, int handling) {
		this.specificName = specificName;
		this.generalName = generalName;
		this.handling = handling;
	}

	/** The kind for an ifType; "Other" for a type not in the table. */
	public static AtiIPDInterfaceType getType(int snmpType) {
		AtiIPDInterfaceType type = TYPES.get(snmpType);
		return type == null ? OTHER : type;
	}

	public String generalName() {
		return generalName;
	}

	public String specificName() {
		return specificName;
	}

	/**
	 * Code 209 carries only MAC, so it gives true here but false for shouldProcessARP and
	 * shouldDiscoverAndBuildIP; an unknown code gives false here.
	 */
	public static boolean shouldHaveMAC(int snmpType) {
		return (getType(snmpType).handling & MAC) != 0;
	}

	public static boolean shouldProcessARP(int snmpType) {
		return (getType(snmpType).handling & ARP) != 0;
	}

	public static boolean shouldExpandWAN(int snmpType) {
		return (getType(snmpType).handling & WAN) != 0;
	}

	public static boolean processForL3p2p(int snmpType) {
		return (getType(snmpType).handling & P2P) != 0;
	}

	public static boolean shouldDiscoverAndBuildIP(int snmpType) {
		return (getType(snmpType).handling & IP) != 0;
	}
}
