/*
 * Reads a device's system description and model with a single SNMP GET and copies them onto the
 * discovered node. Before the inherited host processing, it gives the node's Ethernet bridge ports
 * one shared MAC address. initialize declares one state. For that state, addVars names the two
 * variables, setSnmpType makes the request a GET, and processRow hands the response to
 * readSystemInfo. processHost runs assignMacAddresses before the superclass's own processHost.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Enumeration;

public class Moxa_hw extends AtiVendorExtension{
	private static final String vendorPrefix = decodeString(toCharArray(""));
	private static final String vendorLabel = decodeString(toCharArray(""));
	private static final String vendorKey = decodeString(toCharArray(""));
	private static final int unusedZero = 0;
	private static final String[] strings = {
		decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray("")), decodeString(toCharArray("")),
		decodeString(toCharArray(""))
	};


	public Moxa_hw(){}
	
	public void initialize(){
		super.initialize();

		// Only state 0 exists, and addVars, processRow and setSnmpType each act on it.
		numStates = 1;
		checkForTable = new boolean[numStates];
		checkForTable[0] = false;
	}

	public void addVars(AtiPdu pdu, AtiIPDHost _host){
		switch(currentState){
			case 0:
				pdu.addVar(strings[8]);
				pdu.addVar(strings[7]);
				break;
		}
	}
	
	public boolean processRow(AtiPdu pdu, AtiIPDHost _host){
		switch(currentState){
			case 0:
				return readSystemInfo(pdu, _host);
		}
		return true;
	}
	
	private boolean readSystemInfo(AtiPdu pdu, AtiIPDHost _host){
		String descr = ((AtiAsnOctets)pdu.getValue(strings[4],false)).toString();
		// A non-empty description sets both the OS type, to a fixed string, and the OS version, to
		// the description itself; an empty one leaves both unchanged.
		if(descr != null && descr.length() > 0){
			_host.node.os().setType(strings[6]);
			_host.node.os().setVersion(descr);
		}
		String model = ((AtiAsnOctets)pdu.getValue(strings[5],false)).toString();
		// An empty model leaves the node type as it was.
		if(model != null && model.length() > 0){
			_host.node.setType(model);
		}
		
		return false;
	}

	public void setSnmpType(AtiPdu pdu, AtiIPDHost _host){
		// State 0, the only one initialize defines, is sent as a GET; the GET-NEXT branch applies
		// only to higher states.
		if(currentState==0){
			pdu.setMsgTypeGet();
		}else{
			pdu.setMsgTypeGetNext();
		}
	}

	public boolean processHost(AtiIPDHost _host){
		assignMacAddresses(_host);
		return super.processHost(_host);
	}

	// Takes the first usable Ethernet MAC and assigns it to every Ethernet bridge port
	private void assignMacAddresses(AtiIPDHost _host){
		// In the first pass, mac ends as the MAC of the first Ethernet interface whose address is
		// non-empty and differs from strings[3]. If none qualifies, it is reset to null, and that
		// null is what the second pass assigns.
		String mac = null;
		for(Enumeration ifenum=_host.node.interfaces();ifenum.hasMoreElements();){
			AtiIPDInterface aipdinterface=(AtiIPDInterface)ifenum.nextElement();
			if(!aipdinterface.isEthernet()){
				continue;
			}
			mac=aipdinterface.macAddress();
			if(mac==null||mac.length()==0||mac.equals(strings[3])){
				mac=null;
				continue;
			}
			AtiIPDDebug.msg(_host,name,new StringBuilder(strings[2]).append(mac).toString());
			break;
		}

		for(Enumeration ifenum=_host.node.interfaces();ifenum.hasMoreElements();){
			AtiIPDInterface aipdinterface=(AtiIPDInterface)ifenum.nextElement();
			if(!aipdinterface.isEthernet()){
				continue;
			}
			String portIndex=aipdinterface.bridgePortIndex();
			// Only interfaces with a positive bridge port index get the MAC, so "0" or an empty
			// index is skipped. A non-numeric index makes Integer.parseInt throw
			// NumberFormatException, which this method does not catch.
			if(portIndex!=null&&portIndex.length()!=0&&Integer.parseInt(portIndex)>0){
				aipdinterface.setMACAddress(mac);
				AtiIPDDebug.msg(_host,name,new StringBuilder(strings[0]).append(mac).append(strings[1]).append(aipdinterface.index()).toString());
			}
		}
	}		

	// XOR with a repeating five-character key
	private static String decodeString(char[] chars) {
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			int key;
			// The key depends on i % 5, so characters 0, 5 and 10 share the case 0 key, and index
			// 7 uses the case 2 key.
			switch (i % 5) {
				case 0:
					key = 115;
					break;
				case 1:
					key = 51;
					break;
				case 2:
					key = 33;
					break;
				case 3:
					key = 51;
					break;
				default:
					key = 119;
					break;
			}
			chars[i] ^= key;
		}
		// Interning lets equal decoded strings share one instance.
		return new String(chars).intern();
	}

	private static char[] toCharArray(String str) {
		char[] buf = str.toCharArray();
		// A one-character input gets an extra XOR with 0x77 before decodeString applies its own
		// key; longer or empty inputs pass through unchanged.
		if (buf.length == 1) {
			buf[0] ^= 0x77;
		}
		return buf;
	}
}
