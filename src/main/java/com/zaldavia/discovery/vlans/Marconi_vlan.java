package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class Marconi_vlan extends AtiVLANVendorExtension {
	// state API
	protected static final int GET_VLAN = 0;
	protected static final int GET_VLANPORT = 1;
	
	// state management
	public void initialize() {
		super.initialize();
		numStates = 2;
		checkForTable = new boolean[numStates];
		checkForTable[GET_VLAN] = true;
		checkForTable[GET_VLANPORT] = true; 
	}
	
	/**
	 * The index must parse as an int, because it is passed to orderWithIndex through
	 * Integer.parseInt.
	 */
	public void createMultiplexRel(AtiIPDHost host, Hashtable hashtable, String index, AtiEntityOrder order) {
		if (hashtable.get(index) == null) {
			hashtable.put(index, order);
			if (!controlFlag) return;
		}
		AtiEntityOrder previous;
		try {
			previous = (AtiEntityOrder)hashtable.get(index);
			AtiEntityOrder conn = host.node.orderWithIndex(Integer.parseInt(index));
			AtiRelationshipOrder r1 = new AtiRelationshipOrder(messages[6], conn, order);
			AtiRelationshipOrder r2 = new AtiRelationshipOrder(messages[8], conn, previous);
			host.node.shipment().addOrder(r1);
			host.node.shipment().addOrder(r2);
			hashtable.put(index, messages[5]);
		} catch (ClassCastException cce) {
			AtiEntityOrder conn = host.node.orderWithIndex(Integer.parseInt(index));
			AtiRelationshipOrder r1 = new AtiRelationshipOrder(messages[7], conn, order);
			host.node.shipment().addOrder(r1);
		}
	}
	
	/**
	 * GET_VLAN requests two columns and GET_VLANPORT requests one; any other state adds nothing.
	 * With controlFlag set, GET_VLAN also falls through to add the GET_VLANPORT column.
	 */
	public void addVars(AtiPdu pdu, AtiIPDHost host) {
		switch (currentState) {
			default: 
				return;
			case GET_VLAN: pdu.addVar(messages[15]);
				pdu.addVar(messages[13]);
				if (!controlFlag) return;
			case GET_VLANPORT: pdu.addVar(messages[14]);
		}
	}

	public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
		switch (currentState) {
			default: return true;
			case GET_VLAN: return addVlanFromOid(pdu, host);			
			case GET_VLANPORT: return addPortToVlan(pdu, host);
		}
	}
	
	private boolean addVlanFromOid(AtiPdu pdu, AtiIPDHost host) {
		char workChar;
		String oidIndex, vlanName = "";
		boolean bail = ! controlFlag;
		// Both values are read by column name and must be AtiAsnInteger, or the cast throws
		// ClassCastException.
		int charCode, vlanId = ((AtiAsnInteger)pdu.getValue(messages[11])).value();
		int portIndex = ((AtiAsnInteger)pdu.getValue(messages[9])).value();
		oidIndex = pdu.getOid(messages[12]).toString();
		// The column prefix and one more character are cut off, leaving only the index components
		// for the name.
		StringTokenizer tokens = new StringTokenizer(oidIndex.substring(messages[10].length()+1), "");
		while (true) {
			while (! bail || tokens.hasMoreTokens()) {
				charCode = Integer.parseInt(tokens.nextToken());
				// Components outside 32..126 become '?', so 7 gives '?' and 65 gives 'A'.
				if (charCode < 32 || charCode > 126) { // translate unviewable characters to ?
					charCode = 63;
				} 
				workChar = (char)charCode;
				vlanName += workChar;
				bail = true;
			}
			
			// create the VLAN object
			AtiIPDVLAN newVlan = new AtiIPDVLAN();
			newVlan.setName(vlanName);
			newVlan.setVlanIndex(vlanId);
			// The SNMP index joins the two numbers as text, so vlanId 10 with portIndex 3 gives
			// "103".
			newVlan.setSnmpIndex(vlanId+""+portIndex);
			addVlan(newVlan);
			if (!controlFlag) return true;
			vlanName += '?';
		}
	}
	
	private boolean addPortToVlan(AtiPdu pdu, AtiIPDHost host) {
		String assuredIndex = pdu.getOid(messages[4]).toString();
		// After the column prefix and one character are removed, the first token is read as the
		// VLAN id and the second as the port index.
		StringTokenizer tokens = new StringTokenizer(assuredIndex.substring(messages[1].length()+1), "");
		
		// the OID index contains the VLAN id and the interface index
		int portId, vlanId = Integer.parseInt(tokens.nextToken());
		portId = Integer.parseInt(tokens.nextToken());
		AtiIPDDebug.msg(host, name,
			messages[3] + portId + messages[2] + vlanId);

		AtiIPDVLAN refVlan = vlan(vlanId);
		// Rows for a VLAN id that GET_VLAN did not create are logged as errors and dropped.
		if (refVlan == null) {
			AtiIPDError.msg(host, name,
				messages[0] + vlanId);
			return true;
		}			

		AtiIPDPort refPort = host.node.portWithInterfaceIndex(portId);		
		// When no port object matches, the port is added by its numeric index instead.
		if (refPort == null) {
			refVlan.addPort(portId);
			if (!controlFlag) return true;
		}
		refVlan.addPort(refPort);
		return true;
	}
	
	// static block
	public static final String PREDOT1QVLANID = decodeString(toCharArray(""));
	public static final String PREDOT1QVLANPORTGROUPINSTANCE = decodeString(toCharArray(""));
	public static final String PREDOT1QVLANPORTSTATUS = decodeString(toCharArray(""));
	static private final String[] messages = {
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
	  decodeString(toCharArray("")),
	  decodeString(toCharArray("")),
	  decodeString(toCharArray("")),
	  decodeString(toCharArray("")),
	  decodeString(toCharArray("")),
	  decodeString(toCharArray("")) };
	
	static private char[] toCharArray(String s) {
		char[] tmp = s.toCharArray();
		if (tmp.length == 1) { tmp[0] ^= 0x7F; }
		return tmp;
	}

	/**
	 * Each char is XORed with one of five keys chosen by position modulo 5, then the result is
	 * interned.
	 */
	static private String decodeString(char[] src) {
		int l = src.length;
		char[] dest = src;
		char key;
		for(int i=0; i < l; i++ ) {
			switch (i % 5) {
				case 0 : { key = (char) 0x15; break; }
				case 1 : { key = (char) 0x4A; break; }	
				case 2 : { key = (char) 0x5F; break; }	
				case 3 : { key = (char) 0x26; break; }
				default: { key = (char) 0x7F; }	
			}

			dest[i] = (char) (src[i] ^ key);
		}
		return new String(dest).intern();	
	}
	
}
