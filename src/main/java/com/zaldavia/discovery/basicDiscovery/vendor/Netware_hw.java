/*
 * Decides whether a node already flagged as a router routes beyond its own subnets. processHost
 * clears the router flag and stops for nodes with at most one valid interface or fewer than two
 * LAN-type IP interfaces. It also records each IP's network address and mask in two parallel
 * vectors. It then sets state 0, where addVars requests one table column and processRow sends each
 * row to checkRouteEntry. A type-4 route to a destination outside every recorded network sets the
 * router flag back and returns false.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.utils.utils.AtiIPAddressException;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Vector;

public class Netware_hw extends AtiVendorExtension{
	private static final int unusedZero = 0;
	private static final String vendorLabel = decodeString(toCharArray(""));
	/**
	 * Parallel to networkMasks: index i holds address & mask of the node's i-th IP. Both are
	 * rebuilt on each processHost and read by checkRouteEntry, so that method needs processHost to
	 * have run first.
	 */
	private Vector<Integer> networkAddresses;
	private Vector<Integer> networkMasks;
	private static final String[] strings = {
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray(""))
	};


	public Netware_hw(){
	}

	public boolean processHost(AtiIPDHost _host){
		if(!(_host.node.isRouter())){
			return false;
		}
		_host.node.isRouter(false);
		// The count is interfaces minus invalid LAN interfaces; one or none ends the check with
		// the router flag left cleared.
		if(_host.node.numInterfaces()-_host.node.invalidLanInterfaces()<=1){
			AtiIPDDebug.msg(_host, name, strings[3]);
			return false;
		}
		int lanCount = 0;
		networkAddresses = new Vector();
		networkMasks = new Vector();

		for(int i=0;i<_host.node.ipAddresses().size();i++){
			int ipAddress = 0;
			int ipMask = 0;
			int netAddress = 0;

			String address=_host.node.ipAddresses().elementAt(i);
			String mask=_host.node.ipMasks().elementAt(i);
			try{
				ipAddress = AtiConvert.IPAddrToInt(address);
				ipMask = AtiConvert.IPAddrToInt(mask);
				netAddress = ipAddress & ipMask;
			}catch(AtiIPAddressException ex){}
			networkAddresses.addElement(new Integer(netAddress));
			networkMasks.addElement(new Integer(ipMask));

			if((ipAddress|ipMask)!=-1){
				int ifIndex=_host.node.ipInterfaceIndexes().elementAt(i);
				AtiIPDInterface aipdinterface=_host.node.interfaceWithIndex(ifIndex);
				if(aipdinterface!=null){
					// count interfaces of LAN-like SNMP types
					if(aipdinterface.snmpType()==6||aipdinterface.snmpType()==7
							||aipdinterface.snmpType()==9||aipdinterface.snmpType()==15
							||aipdinterface.snmpType()==49||aipdinterface.snmpType()==62
							||aipdinterface.snmpType()==69||aipdinterface.snmpType()==117){
						lanCount++;
					}
				}
			}
		}
		// At least two LAN-type interfaces start state 0; otherwise the count is logged and the
		// flag stays cleared.
		if(lanCount>1){
			currentState=0;
			return true;
		}
		String msg=(new StringBuilder(strings[1])).append(lanCount).append(strings[2]).toString();
		AtiIPDDebug.msg(_host, name, msg);
		return false;
	}

	public boolean processRow(AtiPdu pdu, AtiIPDHost _host){
		switch(currentState){
			case 0:
				return checkRouteEntry(pdu,_host);
		}
		return true;
	}

	public void addVars(AtiPdu pdu, AtiIPDHost _host){
		switch(currentState){
			case 0:
				pdu.addVar(strings[0]);
				break;
		}
	}

	public void initialize(){

		super.initialize();

		numStates = 1;
		checkForTable=new boolean[numStates];
		checkForTable[0]=true;
	}

	private boolean checkRouteEntry(AtiPdu pdu, AtiIPDHost _host) {
		String routeDest;

		int routeType = ((AtiAsnInteger) pdu.getValue(strings[8])).value();

		// Rows of any other route type return true, like every other skipped row.
		if (routeType != 4) {
			return true;
		}

		routeDest = pdu.getOid(strings[10]).toString();
		// Drops the strings[6] prefix plus one separator character, leaving the destination part
		// of the row's OID.
		routeDest = routeDest.substring(strings[6].length() + 1);

		if (routeDest.equals(strings[9]) || routeDest.equals(strings[5])) {
			return true;
		}

		int ipAddress = 0;

		try {
			ipAddress = AtiConvert.IPAddrToInt(routeDest);
		} catch (AtiIPAddressException ex) {
		}

		if (this.networkAddresses.contains(new Integer(ipAddress))) {
			return true;
		}

		for (int i = 0; i < this.networkAddresses.size(); i++) {
			int netAddress = this.networkAddresses.elementAt(i).intValue();
			if ((ipAddress & networkMasks.elementAt(i).intValue()) == netAddress) {
				return true;
			}
		}

		StringBuilder sb = new StringBuilder(strings[4]);
		sb = sb.append(routeDest);
		sb = sb.append(strings[7]);

		AtiIPDDebug.msg(_host, name, sb.toString());

		// Restores the flag processHost cleared, but only for a route leaving every local network;
		// false is this method's result for that case alone.
		_host.node.isRouter(true);

		return false;
	}

	private static char[] toCharArray(String str) {
		char[] buf = str.toCharArray();
		if (buf.length == 1) {
			// A one-character input gets an extra XOR with 0x75 before decoding; others pass
			// through unchanged.
			buf[0] ^= 0x75;
		}
		return buf;
	}

	// XOR with a repeating five-character key
	private static String decodeString(char[] chars) {
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			int key;
			// Index 6 uses the case 1 key, since 6 % 5 is 1.
			switch (i % 5) {
				case 0:
					key = 123;
					break;
				case 1:
					key = 11;
					break;
				case 2:
					key = 127;
					break;
				case 3:
					key = 61;
					break;
				default:
					key = 117;
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
