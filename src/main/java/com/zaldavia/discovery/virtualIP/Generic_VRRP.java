/*
 * Reads virtual-router data over SNMP in up to three states: a scalar GET of a version value, a
 * walk of a router table, and a walk of an address table. processHost resets the state to 0 before
 * the base extension runs, and addVars, setSnmpType and processRow each dispatch on currentState.
 * Accepted router rows become AtiIPDVirtualRouter objects that are added to the host's node and
 * kept in routersByIndex, keyed by interface and group text. Address rows are attached only to a
 * router found there, so the router table must be read before the address table. A noSuchName
 * error on the version request jumps straight to the address table.
 */
package com.zaldavia.discovery.virtualIP;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.domain.AtiIPDVirtualIP;
import com.zaldavia.discovery.domain.AtiIPDVirtualRouter;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;

public class Generic_VRRP extends AtiVendorExtension {
	private static final String[] labels = { 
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

	final static private int stateVersion 	= 0;
	final static private int stateRouterRow 	= 1;
	final static private int stateIpRow 		= 2;

	/**
	 * Starts at -1 and keeps that value until readVersion stores a value; each router group copies
	 * it.
	 */
	int snmpVersion = -1;

	private final static int[] versionOid = {
		1, 3, 6, 1, 2, 1, 68, 1, 1, 0
	};
	private final static int[] rowStatusOid = {
	};
	private final static int[] addressOid = {
	};
	private final static int[] enabledOid = {
	};
	private final static int[] ipRowOid = {
	};

	/**
	 * Subclasses add states by overriding this, and initialize sizes checkForTable from it.
	 */
	int stateCount() {
		return 3;
	}
	
	private Hashtable<String, AtiIPDVirtualRouter> routersByIndex;


	@Override
	public void initialize() {

		// variantMode is read before super.initialize() runs, and it controls the counter
		// increment below.
		boolean ret = AtiIPDVirtualIPProcessor.variantMode;  
		super.initialize();

		numStates = stateCount();
		// A new array is built on every initialize, so subclasses must set their own entries after
		// calling this method.
		checkForTable = new boolean[numStates];

		// The version is a single GET, so state 0 is not walked as a table.
		checkForTable[stateVersion] = false;
		checkForTable[stateRouterRow] = true;
		checkForTable[stateIpRow] = true;

		// The counter grows only in variantMode, and processError later tests whether it is
		// non-zero.
		if (ret)
			AtiIPDManagedObject.counter++;
	}

	@Override
	public boolean processHost(AtiIPDHost host) {
		// Every host starts at the version state.
		currentState = stateVersion;
		return super.processHost(host);
	}

	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host) {
		boolean ret = AtiIPDVirtualIPProcessor.variantMode;  
		switch (currentState) {
		case stateVersion: // Get version
			pdu.addVar(versionOid);
			// Without variantMode, only the version is requested. With it, the router columns and
			// the address column are also added to the same PDU.
			if (!ret) return;
		case stateRouterRow: // Process router table
			pdu.addVar(rowStatusOid);
			pdu.addVar(addressOid);
			pdu.addVar(enabledOid);
			if (ret)
				pdu.addVar(ipRowOid);
			// Returning here keeps the router state from falling into the address-table case.
			return;
		case stateIpRow: // Process ip table
			pdu.addVar(ipRowOid);
			return;
		}
	}

	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
		switch (currentState) {
		case stateVersion: // Read version
			return readVersion(pdu, host);

		case stateRouterRow: // Process router table
			return processRouterRow(pdu, host);

		case stateIpRow: // Process ip table
			return processIpRow(pdu, host);

		}
		// This is reached only for a state above 2 that a subclass does not handle itself.
		return true;
	}

	private boolean readVersion(AtiPdu pdu, AtiIPDHost host) {
		// The value is stored for use by the router rows read later, and the method always returns
		// false.
		snmpVersion = ((AtiAsnInteger)pdu.getValue(versionOid)).value();
		AtiIPDDebug.msg(host, name, labels[5] + snmpVersion);
		return false;
	}

	private boolean processRouterRow(AtiPdu pdu, AtiIPDHost host) {
		long[] oid = pdu.getOid(0).asIntegerArray();
		// A row without two index sub-identifiers after the column OID is skipped.
		if (oid.length < rowStatusOid.length + 2) {
			return true;
		} 
		// A row continues only if its enabled column is 1 and its row-status column is not 1. For
		// example, enabled 1 with row-status 2 is kept, and enabled 2 is skipped.
		if (1 != ((AtiAsnInteger)pdu.getValue(enabledOid)).value()) {
			return true;
		}
		if (1 == ((AtiAsnInteger)pdu.getValue(rowStatusOid)).value()) {
			return true;
		}
		int ifIndex = (int)oid[oid.length - 2];
		int groupIndex = (int)oid[oid.length - 1];
		byte[] ipAddrBytes = ((AtiAsnOctets)pdu.getValue(addressOid)).getValue();
		String ip = (ipAddrBytes[0] & 0xff) + "" 
				+ (ipAddrBytes[1] & 0xff) + ""
				+ (ipAddrBytes[2] & 0xff) + ""
				+ (ipAddrBytes[3] & 0xff);
		AtiIPDDebug.msg(host, name, labels[2] +
				ifIndex +
				labels[3] +
				groupIndex +
				labels[1] + 
				ip);
		String snmpIndex = ifIndex+"" + groupIndex;
		// A repeated interface and group pair is logged and returns false; the first group stays
		// and no second one is added.
		if (routersByIndex != null && routersByIndex.get(snmpIndex) != null) {
			AtiIPDDebug.msg(host, name, labels[4]);
			return false;
		}
		AtiIPDVirtualRouter group = new AtiIPDVirtualRouter();
		group.setSnmpIndex(snmpIndex);
		group.setVRID(groupIndex);
		group.setIfIndex(ifIndex);
		group.setAddress(ip);
		group.setType(labels[0]);
		group.setVersion(snmpVersion);
		host.node.addMO(group);
		// The map is created on first use and only grows; each key points to the group just added
		// to the node.
		if (routersByIndex == null)
			routersByIndex = new Hashtable<String, AtiIPDVirtualRouter>();
		routersByIndex.put(snmpIndex, group);
		return true;
	}

	private boolean processIpRow(AtiPdu pdu, AtiIPDHost host) {
		long[] oid = pdu.getOid(0).asIntegerArray();
		if (oid.length < ipRowOid.length + 4) {
			return true;
		}
		if (1 != ((AtiAsnInteger)pdu.getValue(ipRowOid)).value()) {
			return true;
		}
		
		// The last six sub-identifiers are interface, group and four address octets. A suffix
		// 5.2.10.0.0.1 gives interface 5, group 2, router key "52", and the address built from 10,
		// 0, 0 and 1.
		int ifIndex = (int)oid[oid.length - 6];
		int groupIndex = (int)oid[oid.length - 5];
		String routerIndex = ifIndex + ""  + groupIndex;
		String ip = (oid[oid.length - 4] & 0xff) + "" 
				+ (oid[oid.length - 3] & 0xff) + ""
				+ (oid[oid.length - 2] & 0xff) + ""
				+ (oid[oid.length - 1] & 0xff);
		// The address key extends the router key with the address text, so it is unique per
		// address within one group.
		String snmpIndex = ifIndex +"" + groupIndex + "" + ip;
		AtiIPDDebug.msg(host, name, labels[10] + ifIndex +				
				labels[9] + groupIndex  +
				labels[7] + ip);
		
		if (host.address().equals(ip)) {
			AtiIPDDebug.msg(host, name, labels[8]);
			// This follows the same own-address rule as the standby rows: with the setting off, or
			// in variantMode, the host is marked virtual and the row is dropped.
			if (!((AtiIPDVirtualIPProcessor)processor).virtualIpEnabled) {
				host.setAsVirtualIP();
				return false;
			}
			AtiIPDDebug.msg(host, name, labels[6]);
			if (AtiIPDVirtualIPProcessor.variantMode) {
				host.setAsVirtualIP();
				return false;
			}
		}
		
		
		AtiIPDVirtualIP virtualIP = new AtiIPDVirtualIP();
		virtualIP.setSnmpIndex(snmpIndex);
		virtualIP.setAddress(ip);

		// An address whose router row was never recorded is discarded, but true is still returned.
		if (routersByIndex == null) return true;
		AtiIPDVirtualRouter group = routersByIndex.get(routerIndex);
		if (group == null) return true;
		group.addIP(virtualIP);
		return true;
	}
	
	@Override
	public void setSnmpType(AtiPdu pdu, AtiIPDHost host) {
		switch (currentState) {
		case stateVersion: // Get version
			// The version state uses GET. In variantMode the base setSnmpType also runs and may
			// change the type.
			pdu.setMsgTypeGet();
			if (!AtiIPDVirtualIPProcessor.variantMode) return;
		default:
			super.setSnmpType(pdu, host);
		}
	}

	@Override
	public boolean processError(AtiPdu pdu, AtiIPDHost host) {
		boolean ret = AtiIPDVirtualIPProcessor.variantMode;
		int status = pdu.getErrorStatus(); 
		// noSuchName on the version variable: go on with the ip table
		if (currentState == stateVersion 
				&& status == 2 && pdu.getErrorIndex() == 1) {
			// Update state
			currentState = stateIpRow;
			// Skipping the router table means address rows attach only to routers already in
			// routersByIndex.
			return anotherTable(host);
		}
		boolean retVal = super.processError(pdu, host);
		// When the counter is non-zero, variantMode is set to the opposite of its value on entry.
		if (AtiIPDManagedObject.counter != 0)
			AtiIPDVirtualIPProcessor.variantMode = !ret;
		return retVal;
	}
	
	
	// Prepares an encoded string table entry for decoding
	private static char[] toCharArray(String chars) {
		char[] cs = chars.toCharArray();
		// Only a single-character input is altered, using key 0x3d.
		if (cs.length == 1) { cs[0] ^= 0x3d;  }
		return cs;
	}
	
	// Decodes an encoded string table entry with a rotating XOR key
	private static String decodeString(char[] chars) {
		char[] cs  = chars;
		int len = cs.length;
		for (int i = 0; len > i; i++) {
			// The key cycles 82, 87, 46, 56, 61 by position, so index 9 uses 9 % 5 = 4, giving key
			// 61.
			switch (i % 5) {
			case 0:
				cs[i]  ^= 82;
				break;
			case 1:
				cs[i]  ^= 87;
				break;
			case 2:
				cs[i]  ^= 46;
				break;
			case 3:
				cs[i]  ^= 56;
				break;
			default:
				cs[i]  ^= 61;
				break;
			}
		}
		return new String(cs).intern();
	}
	
}
