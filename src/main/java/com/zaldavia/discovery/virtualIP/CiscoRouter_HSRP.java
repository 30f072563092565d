/*
 * Extends the VRRP extension with a fourth walk state that reads a standby-group table. stateCount
 * adds one state, and initialize enables table walking for it after the base class has built
 * checkForTable. In that state, each row whose state column is 1 yields an interface number and a
 * group number from its last two OID sub-identifiers, plus an address built from four octets. A
 * row whose address equals the host's own address may mark the host as virtual and return false.
 * Other rows add a virtual router holding the virtual IP to the host's node, or only the IP when
 * skipRouters is set.
 */
package com.zaldavia.discovery.virtualIP;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDVirtualIP;
import com.zaldavia.discovery.domain.AtiIPDVirtualRouter;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class CiscoRouter_HSRP extends Generic_VRRP {
	boolean skipRouters;
	
	private static final String[] labels = {
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray(""))
	};	

	/**
	 * Index 3 comes right after the base's states 0 to 2, so stateCount must return 4 for
	 * checkForTable[activeState] to be in range.
	 */
	final static private int activeState         = 3;
	
	private final static int[] ipOid = {
	};

	
	private final static int[] standbyStateOid = {
	};

	@Override
	int stateCount() {
		return super.stateCount() + 1;
	}

	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host) {
		switch (currentState) {
		case activeState: // Process standby table
			pdu.addVar(ipOid);
			pdu.addVar(standbyStateOid);
			// Without variantMode, only the two standby columns are requested. With it, control
			// falls into the base addVars, whose switch has no case 3 and so adds nothing.
			if (!AtiIPDVirtualIPProcessor.variantMode)
				return;
		default:
			super.addVars(pdu, host);
			break;
		}
	}

	@Override
	public void initialize() {
		super.initialize();

		// This must follow super.initialize(), which allocates checkForTable with stateCount()
		// entries.
		checkForTable[activeState] = true;
	}

	private boolean processStandbyRow(AtiPdu pdu, AtiIPDHost host) {
		// variantMode is captured once, so the whole row uses the value it had on entry.
		boolean ret = AtiIPDVirtualIPProcessor.variantMode;
		long[] oid = pdu.getOid(0).asIntegerArray();
		// A row too short to hold the interface and group indexes returns false, while a row that
		// is not in state 1 returns true.
		if (oid.length < ipOid.length + 2) {
			return false;
		}
		if (1 != ((AtiAsnInteger)pdu.getValue(standbyStateOid)).value()) {
			return true;
		}
		int ifIndex = (int)oid[oid.length - 2];
		int groupIndex = (int)oid[oid.length - 1];
		// The two indexes are joined as text, so interface 12 and group 3 give "123".
		String snmpIndex = ifIndex+"" + groupIndex;

		byte[] ipAddrBytes = ((AtiAsnOctets)pdu.getValue(ipOid)).getValue();
		// Each byte is masked with 0xff so that octets above 127 print as 128 to 255 instead of
		// negative numbers. The value must hold at least four bytes.
		String ip = (ipAddrBytes[0] & 0xff) + "" 
				+ (ipAddrBytes[1] & 0xff) + ""
				+ (ipAddrBytes[2] & 0xff) + ""
				+ (ipAddrBytes[3] & 0xff);
		
		AtiIPDDebug.msg(host, name, labels[2] +
				ip +
				labels[5] +
				ifIndex +
				labels[4] +
				groupIndex
				);
		
		if (host.address().equals(ip)) {
			AtiIPDDebug.msg(host, name, labels[1]);
			// If the setting is off, the host is marked virtual and no objects are created. If it
			// is on, this happens only when variantMode was set at row start.
			if (!((AtiIPDVirtualIPProcessor)processor).virtualIpEnabled) {
				host.setAsVirtualIP();
				return false;
			}
			AtiIPDDebug.msg(host, name, labels[3]);
			if (ret) {
				host.setAsVirtualIP();
				return false;
			}
		}
		AtiIPDVirtualRouter group = new AtiIPDVirtualRouter();
		AtiIPDVirtualIP virtualIP = new AtiIPDVirtualIP();
		virtualIP.setSnmpIndex(snmpIndex);
		virtualIP.setAddress(ip);

		// With skipRouters set, only the virtual IP is attached to the node and no group is built.
		if (skipRouters) 
		{
			host.node.addMO(virtualIP);
			return true;
		}
		
		group.setSnmpIndex(snmpIndex);
		group.setVRID(groupIndex);
		group.setIfIndex(ifIndex);
		group.setType(labels[0]);
		// Standby groups get version 0, unlike VRRP groups, which take the version read in state
		// 0.
		group.setVersion(0);
		host.node.addMO(group);
		group.addIP(virtualIP);
		// In variantMode the address is also placed on the node directly, in addition to being
		// held by its group.
		if (ret)
			host.node.addMO(virtualIP);	

		return true;
	}



	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
		// Only the standby state is handled here; states 0 to 2 go to Generic_VRRP.
		switch (currentState) {
		case activeState: // Process standby table
			return processStandbyRow(pdu, host);

		default:
			return super.processRow(pdu, host);
		}
	}
	
	// Prepares an encoded string table entry for decoding
	private static char[] toCharArray(String chars) {
		char[] cs = chars.toCharArray();
		// Only a single-character input is altered, using key 0x6d.
		if (cs.length == 1) { cs[0] ^= 0x6d;  }
		return cs;
	}
	
	// Decodes an encoded string table entry with a rotating XOR key
	private static String decodeString(char[] chars) {
		char[] cs  = chars;
		int len = cs.length;
		for (int i = 0; len > i; i++) {
			// The key cycles 96, 35, 123, 119, 109 by position, so index 6 uses 6 % 5 = 1, giving
			// key 35.
			switch (i % 5) {
			case 0:
				cs[i]  ^= 96;
				break;
			case 1:
				cs[i]  ^= 35;
				break;
			case 2:
				cs[i]  ^= 123;
				break;
			case 3:
				cs[i]  ^= 119;
				break;
			default:
				cs[i]  ^= 109;
				break;
			}
		}
		return new String(cs).intern();
	}
}
