/*
 * Walks a fixed series of SNMP tables on each SNMP-capable host, one table per state, to collect
 * neighbour IP and MAC addresses and hand new ones to the discovery agent for expansion.
 * processHost puts the host in STATE_0. For the current state, setSnmpType picks the request type,
 * addVars adds that table's columns, processRow parses each returned row, and anotherTable moves
 * to the next state or ends the host. addressSet lives for the whole processor instance, so an
 * address seen on one host is not expanded again for a later one. finishedHost copies the per-host
 * tables into the node's saved vendor info and then resets them.
 */
package com.zaldavia.discovery.addressDiscovery;

import com.zaldavia.discovery.basicDiscovery.vendor.CiscoCDPConnection;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSNMPTableProcessor;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnObjectId;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class AtiIPDConnectivityProcessor extends AtiIPDSNMPTableProcessor
		implements AtiSnmpConsts {

	private static final String UNUSED_TEXT_13 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_15 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_17 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_10 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_8 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_11 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_2 = decodeChars(xorChars(""));
	static final String SHARED_TEXT_5 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_12 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_5 = decodeChars(xorChars(""));
	static final String SHARED_TEXT_2 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_4 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_14 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_19 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_6 = decodeChars(xorChars(""));
	static final String SHARED_TEXT_3 = decodeChars(xorChars(""));
	static final String SHARED_TEXT_4 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_1 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_20 = decodeChars(xorChars(""));
	static final String SHARED_TEXT_1 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_16 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_3 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_18 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_9 = decodeChars(xorChars(""));
	private static final String UNUSED_TEXT_7 = decodeChars(xorChars(""));
	/**
	 * Debug texts, OID prefixes and profile property keys are fetched by position in this array,
	 * so reordering it changes what every strings[n] reference reaches.
	 */
	private static final String strings[] = { 
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")) };

	/**
	 * Empty index list handed to indexPortion when the bridge row's OID suffix is turned into the
	 * macByPort key.
	 */
	static final int[] noIndexes = {};
	/**
	 * Holds IP strings and hex MAC strings together; finishedHost never clears it, and
	 * anotherTable reads its size to decide whether STATE_1 is skipped.
	 */
	HashSet<String> addressSet = new HashSet<String>();
	// node addresses found here
	Hashtable<Integer, Vector<CiscoCDPConnection>> vendorConnections;
	/**
	 * Port key to 12-character hex MAC for the current host; created lazily by processBridgeMacRow
	 * and set back to null in finishedHost.
	 */
	Hashtable<String, String> macByPort;
	/**
	 * Addresses grouped by the integer status taken from forwarding and bridge rows; built in the
	 * constructor and rebuilt in finishedHost, so it is never null while rows are read.
	 */
	Hashtable<Integer, Vector<String>> addressesByVlan;
	/**
	 * State numbers stored on the host through h.processorState; each one picks the row parser in
	 * processRow, the request type in setSnmpType, the columns in addVars and the next step in
	 * anotherTable.
	 */
	private static final int STATE_0 = 0;
	private static final int STATE_1 = 1;
	private static final int STATE_2 = 2;
	private static final int STATE_3 = 3;
	private static final int STATE_4 = 4;
	private static final int STATE_5 = 5;
	private static final int STATE_6 = 6;
	private static final int STATE_7 = 7;
	private static final int STATE_8 = 8;
	private static final int STATE_9 = 9;
	private static final int STATE_10 = 10;

	public AtiIPDConnectivityProcessor(AtiIPDDiscovery _agent) {
		super(_agent);
		addressesByVlan = new Hashtable<Integer, Vector<String>>();
	}

	public String name() {
		return strings[52];
	}

	/**
	 * Hosts without SNMP are declined with false; any other host is logged and starts its table
	 * walk at STATE_0.
	 */
	public boolean processHost(AtiIPDHost h) {
		if (!h.doesSNMP()) {
			return false;
		}
		AtiIPDDebug.msg(h, name, strings[51]);
		h.processorState(STATE_0);
		return true;
	}

	public void initialize() {
		super.initialize();
	}

	/**
	 * Each parser returns false once the returned OID no longer starts with the prefix expected
	 * for its table, and true for rows it used or skipped; an unknown state also yields true.
	 */
	public boolean processRow(AtiPdu pdu, AtiIPDHost h, int index) {

		// state machine for table processing - see anotherTable() for state changes
		switch (h.processorState()) {
		case STATE_0:
			return processForwardingRow(pdu, h, index);
		case STATE_1:
			return processBridgeAddressRow(pdu, h, index);
		case STATE_2:
			return processIpAddressDebugRow(pdu, h, index);
		case STATE_3:
			return processRouteRow(pdu, h, index);
		case STATE_4:
			return processArpRow(pdu, h, index);
		case STATE_5:
			return processHexAddressRow(pdu, h, index);
		case STATE_6:
			return processCdpRow(pdu, h, index);
		case STATE_7:
			return processAddressTypeRow(pdu, h, index);
		case STATE_8:
			return processMacOctetsRow(pdu, h, index);
		case STATE_9:
			return processBridgeMacRow(pdu, h, index);
		case STATE_10:
			return processIpAddrRow(pdu, h, index);
		}
		return true;
	}

	/**
	 * With the ping processor flag clear, STATE_0, 1, 8 and 9 use GetBulk with 20, STATE_2 to 7
	 * use GetBulk with 10, and every other state uses GetNext. With the flag set, each path goes
	 * on past its first call and ends with setMsgTypeGetNext.
	 */
	public void setSnmpType(AtiPdu pdu, AtiIPDHost h) {
		boolean b = AtiIPDPingProcessor.processorLoadFailed;
		switch (h.processorState()) {
		case STATE_0:
		case STATE_1:
		case STATE_8:
		case STATE_9:
			pdu.setMsgTypeGetBulk(20);
			if(b)break;
			return;
		case STATE_2:
		case STATE_3:
		case STATE_4:
		case STATE_5:
		case STATE_6:
		case STATE_7:
			break;
		default:
			pdu.setMsgTypeGetNext();
			return;
		}
		pdu.setMsgTypeGetBulk(10);
		if (!b) return;
		pdu.setMsgTypeGetNext();
	}

	/**
	 * Normal order with the flag clear: STATE_0 goes to STATE_2 when addressSet already has
	 * entries, else to STATE_1; STATE_1 does the same check and falls back to STATE_10; then 2, 3,
	 * 4, 10. STATE_10 goes to STATE_5 (no profile or first property true), STATE_6 (second
	 * property true) or STATE_7. STATE_5 leads to 6 or 7, STATE_6 to 7. STATE_7 continues to 8
	 * only for nodes that might be bridges, and 8 leads to 9, which ends the host.
	 */
	public boolean anotherTable(AtiIPDHost h) {
		// When this flag is set, each early return is passed over, so the assignment after it
		// replaces the state just chosen.
		boolean b = AtiIPDPingProcessor.processorLoadFailed;
		switch (h.processorState()) {
		case STATE_0:
			if (addressSet != null && addressSet.size() > 0) {
				h.processorState(STATE_2);
				if(!b) return true;
			}
			h.processorState(STATE_1);
			return true;
		case STATE_1:
			if (addressSet != null && addressSet.size() > 0)  {
				h.processorState(STATE_2);
				if(!b) return true;
			}
			h.processorState(STATE_10);
			return true;
		case STATE_2:
			h.processorState(STATE_3);
			return true;
		case STATE_3:
			h.processorState(STATE_4);
			return true;
		case STATE_4:
			h.processorState(STATE_10);
			return true;
		case STATE_5:
			// A missing profile is treated like a true property and still leads to STATE_6.
			if (h.profile() == null) {
				h.processorState(STATE_6);
				if(!b) return true;
			}
			if (h.profile().getPropertyAsBoolean(strings[68], false)) {
				h.processorState(STATE_6);
				if(!b) return true;
			}
			h.processorState(STATE_7);
			return true;
		case STATE_6:
			h.processorState(STATE_7);
			return true;
		case STATE_7:
			if (h.node.mightBeBridge()) {
				h.processorState(STATE_8);
				if(!b) return true;
			}
			// Returning false tells the caller there are no more tables for this host.
			return false; // done with this host
		case STATE_8:
			h.processorState(STATE_9);
			return true;
		case STATE_9:
			return false;// done with this host
		case STATE_10:
			if (h.profile() == null) {
				h.processorState(STATE_5);
				if(!b) return true;
			}
			if (h.profile().getPropertyAsBoolean(strings[66], false)) {
				h.processorState(STATE_5);
				if(!b) return true;
			}
			if (h.profile().getPropertyAsBoolean(strings[67], false)) {
				h.processorState(STATE_6);
				if(!b) return true;
			}
			h.processorState(STATE_7);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Column order matters: the parsers read getValue(index + 1) and getValue(index + 2) as the
	 * second and third columns added here for their state.
	 */
	public void addVars(AtiPdu pdu, AtiIPDHost h) {
		boolean b = AtiIPDPingProcessor.processorLoadFailed;
		// each state adds its own columns; with the flag set, the following states' columns are added too
		switch (h.processorState()) {
		case STATE_0:
			pdu.addVar(strings[16]);
			pdu.addVar(strings[26]);
			pdu.addVar(strings[22]);
			if(!b) return;
		case STATE_1:
			pdu.addVar(strings[15]);
			pdu.addVar(strings[11]);
			pdu.addVar(strings[10]);
			if(!b) return;
		case STATE_2:
			pdu.addVar(strings[13]);
			if(!b) return;
		case STATE_3:
			pdu.addVar(strings[23]);
			if(!b) return;
		case STATE_4:
			pdu.addVar(strings[12]);
			pdu.addVar(strings[20]);
			if(!b) return;
		case STATE_5:
			pdu.addVar(strings[8]);
			pdu.addVar(strings[18]);
			if(!b) return;
		case STATE_6:
			pdu.addVar(strings[24]);
			pdu.addVar(strings[25]);
			pdu.addVar(strings[14]);
			if(!b) return;
		case STATE_7:
			pdu.addVar(strings[9]);
			pdu.addVar(strings[17]);
			if(!b) return;
		case STATE_8:
			pdu.addVar(strings[21]);
			if(!b) return;
		case STATE_9:
			pdu.addVar(strings[7]);
			if(!b) return;
		case STATE_10:
			pdu.addVar(strings[19]);
		}
	}

	/**
	 * Skips a converted address shorter than eight characters (seven fails, eight passes) or equal
	 * to strings[4]; a new address is added to addressSet before expandToAddress is called.
	 */
	private boolean processIpAddrRow(AtiPdu pdu, AtiIPDHost h, int index) {
		AtiAsnObjectId oid = pdu.getOid(index);
		if (!oid.toString().startsWith(strings[2]))
		{
			return false;
		}
		byte[] octets = ((AtiAsnOctets) pdu.getValue(index)).getValue();
		String addr = AtiConvert.bytesToIPAddr(octets);
		if (addr == null || addr.length() < 8) {
			return true;
		}
		if (addr.equals(strings[4])) {
			return true;
		}
		if (agent().debug) {
			AtiIPDDebug.msg(h, name, strings[3] + addr);
		}
		// skip if addr is on list
		if (!addressSet.contains(addr)) {
			addressSet.add(addr);
			agent().expandToAddress(h, addr);
		}
		return true;
	}

	/**
	 * Keeps only a value whose hex form is exactly 12 characters and not equal to strings[34],
	 * records it under the OID index in macByPort, then expands the MAC once through addressSet.
	 */
	private boolean processBridgeMacRow(AtiPdu pdu, AtiIPDHost h, int index) {
		AtiAsnObjectId oid = pdu.getOid(index);
		if (!oid.toString().startsWith(strings[35])) {
			return false;
		}
		String idx = oid.indexPortion(noIndexes);
		byte[] octets = ((AtiAsnOctets) pdu.getValue(index)).getValue();
		String s = AtiConvert.byteToHexString(octets);
		if (s.length() != 12) {
			return true;
		}
		if (s.equals(strings[34])) {
			return true;
		}
		if (macByPort == null) { // lazy initialization
			macByPort = new Hashtable<String, String>();
		}
		macByPort.put(idx, s);
		if (agent().debug) {
			AtiIPDDebug.msg(h, name, strings[37] + s + strings[36] + idx);
		}
		if (!addressSet.contains(s)) {
			addressSet.add(s);
			agent().expandToMACAddress(h, s);
		}
		return true;
	}

	/**
	 * The hex value must be exactly 16 characters; substring(4) drops the first four, leaving a
	 * 12-character MAC, so a 16-character value yields the last 12 characters. Any other length is
	 * reported through AtiIPDError and the row is skipped.
	 */
	private boolean processMacOctetsRow(AtiPdu pdu, AtiIPDHost h, int index) {
		AtiAsnObjectId oid = pdu.getOid(index);
		if (!oid.toString().startsWith(strings[72])) {
			return false;
		}
		byte[] octets = ((AtiAsnOctets) pdu.getValue(index)).getValue();
		String s = AtiConvert.byteToHexString(octets);
		if (s.length() != 16) {
			AtiIPDError.msg(h, name, strings[69] + s);
			return true;
		}
		String mac = s.substring(4);
		if (mac.equals(strings[71])) {
			return true;
		}
		if (agent().debug) {
			AtiIPDDebug.msg(h, name, strings[70] + mac);
		}
		if (!addressSet.contains(mac)) {
			addressSet.add(mac);
			agent().expandToMACAddress(h, mac);
		}
		return true;
	}

	/**
	 * Reads the address type from the first column and the address bytes from the second; a
	 * six-byte value is turned into hex. Only type 4 is expanded, as a MAC, and this path neither
	 * checks nor updates addressSet. The debug message is logged even when agent().debug is off.
	 */
	private boolean processAddressTypeRow(AtiPdu pdu, AtiIPDHost h, int index) {
		AtiAsnObjectId oid = pdu.getOid(index);
		String s = oid.toString();
		if (!s.startsWith(strings[63])) {
			return false;
		}
		String addr = null;
		int addrtype = ((AtiAsnInteger) pdu.getValue(index)).value();
		byte[] octets = ((AtiAsnOctets) pdu.getValue(index + 1)).getValue();
		if (octets.length == 6) {
			addr = AtiConvert.byteToHexString(octets);
		} else {
			addr = octets.toString();
		}
		AtiIPDDebug.msg(h, name, strings[65] + addrtype + strings[64] + addr);
		if (4 == addrtype ||  5 == addrtype) {
				if(4 == addrtype){ agent.expandToMACAddress(h,addr);	}		
		}
		return true;
	}

	/**
	 * Only rows whose first column equals 1 are used; the second column gives the IP address and
	 * the third the device text.
	 */
	private boolean processCdpRow(AtiPdu pdu, AtiIPDHost h, int index) {
		AtiAsnObjectId oid = pdu.getOid(index);
		String s = oid.toString();
		if (!s.startsWith(strings[55])) {
			return false;
		}
		if (((AtiAsnInteger) pdu.getValue(index)).value() != 1) {
			return true;
		}
		byte[] octets = ((AtiAsnOctets) pdu.getValue(index + 1)).getValue();
			String addr = AtiConvert.bytesToIPAddr(octets);
			String dev = ((AtiAsnOctets) pdu.getValue(index + 2)).toString();
			// The part of the OID after the prefix and one separator must contain a '.' and start
			// with an integer; for a suffix of 3.7 the key becomes 3. Without a '.', substring
			// throws, and a non-numeric head makes Integer.valueOf throw NumberFormatException.
			String relative = s.substring(strings[57].length() + 1);
			String idx = relative.substring(0, relative.indexOf('.'));
			Integer indexKey = Integer.valueOf(idx);
			AtiIPDDebug.msg(h, name, strings[59] + addr + strings[56] + indexKey
					+ strings[58] + dev);
			// Connections are kept, grouped by that integer key, only outside minimal discovery;
			// the address is expanded either way.
			if (!AtiDiscoveryState.getState().minimalDiscovery) {
				if (vendorConnections == null) {
					vendorConnections = new Hashtable<Integer, Vector<CiscoCDPConnection>>();
				}
				Vector<CiscoCDPConnection> vec = vendorConnections.get(indexKey);
				if (vec == null) {
					vec = new Vector<CiscoCDPConnection>();
					vendorConnections.put(indexKey, vec);
				}
				vec.add(new CiscoCDPConnection(indexKey, addr, dev));
			}
			if (!addressSet.contains(addr)) {
				addressSet.add(addr);
				agent().expandToAddress(h, addr);
			}
		return true;
	}

	/**
	 * Rows whose first column is not 1 are skipped; the second column's text is parsed by
	 * hexTokensToIPAddress as space-separated hex tokens.
	 */
	private boolean processHexAddressRow(AtiPdu pdu, AtiIPDHost h, int index) {
		AtiAsnObjectId oid = pdu.getOid(index);
		String s = oid.toString();
		if (!s.startsWith(strings[50])) {
			return false;
		}
		if (((AtiAsnInteger) pdu.getValue(index)).value() != 1) {
			return true;
		}
		String addr = null;
		String hexAddress = ((AtiAsnOctets) pdu.getValue(index + 1)).toString();
		addr = AtiConvert.hexTokensToIPAddress(hexAddress, " ");
		AtiIPDDebug.msg(h, name, strings[49] + addr);
		if (!addressSet.contains(addr)) {
			addressSet.add(addr);
			agent().expandToAddress(h, addr);
		}
		return true;
	}
  
	/**
	 * Same pattern as the CDP parser without the device data: first column must be 1, second
	 * column holds the address bytes.
	 */
	private boolean processArpRow(AtiPdu pdu, AtiIPDHost h, int index) {
		AtiAsnObjectId oid = pdu.getOid(index);
		String s = oid.toString();
		if (!s.startsWith(strings[0])) {
			return false;
		}
		if (((AtiAsnInteger) pdu.getValue(index)).value() != 1) {
			return true;
		}
		byte[] octets = ((AtiAsnOctets) pdu.getValue(index + 1)).getValue();
		String addr = AtiConvert.bytesToIPAddr(octets);
		if (agent().debug) {
			AtiIPDDebug.msg(h, name, strings[1] + addr);
		}
		if (!addressSet.contains(addr)) {
			addressSet.add(addr);
			agent().expandToAddress(h, addr);
		}
		return true;
	}

	/**
	 * The next-hop type must be 1; the address itself is taken from the OID text after the prefix
	 * and one separator, not from a value column.
	 */
	private boolean processRouteRow(AtiPdu pdu, AtiIPDHost h, int index) {
		AtiAsnObjectId oid = pdu.getOid(index);
		String candidateAddress = oid.toString();
		if (!candidateAddress.startsWith(strings[38])) {
			return false;
		}
		int nextHopType = ((AtiAsnInteger) pdu.getValue(index)).value();
		if (1 != nextHopType) {
			return true;
		}
		String s = candidateAddress.substring(strings[40].length() + 1);
		candidateAddress = s.substring(0, s.lastIndexOf(""));
		if (agent().debug) {
			AtiIPDDebug.msg(h, name, strings[39] + candidateAddress);
		}
		if (!addressSet.contains(candidateAddress)) {
			addressSet.add(candidateAddress);
			agent().expandToAddress(h, candidateAddress);
		}
		return true;
	}

	private boolean processIpAddressDebugRow(AtiPdu pdu, AtiIPDHost h, int index) {
		AtiAsnObjectId oid = pdu.getOid(index);
		if (!oid.toString().startsWith(strings[54])) {
			return false;
		}
		byte[] octets = ((AtiAsnOctets) pdu.getValue(index)).getValue();
		String candidateAddress = AtiConvert.bytesToIPAddr(octets);
		if (agent().debug) {
			AtiIPDDebug.msg(h, name, strings[53] + candidateAddress);
		}
		if (!addressSet.contains(candidateAddress)) {
			addressSet.add(candidateAddress);
			agent().expandToAddress(h, candidateAddress);
		}
		return true;
	}

	/**
	 * The status becomes the grouping key in recordEntry, and the requestor is the OID suffix
	 * after the prefix and one separator. If the second column cannot be read as octets, the
	 * method returns false, the same result as leaving the table.
	 */
	private boolean processBridgeAddressRow(AtiPdu pdu, AtiIPDHost h, int index) {
		AtiAsnObjectId oid = pdu.getOid(index);
		String s = oid.toString();
		try {
			if (!s.startsWith(strings[31])) {
				return false;
			}
		} catch (Exception ex) {
			throw ex;
		}
		int status = ((AtiAsnInteger) pdu.getValue(index)).value();
			String requestor = null;
		requestor = s.substring(strings[33].length() + 1, s.length());
		byte[] octets = null;
			try {
				octets = ((AtiAsnOctets) pdu.getValue(index + 1)).getValue();
			} catch (Exception ex) {
				return false;
			}
		String gateway = AtiConvert.bytesToIPAddr(octets);
		try {
			if (gateway.equals(strings[32])) {
				return true;
			}
		} catch (Exception ex) {
			throw ex;
		}
		// The third column's address goes into recordEntry's gateway parameter, while the second
		// column's converted value goes into its address parameter.
		String me = AtiConvert.bytesToIPAddr(((AtiAsnOctets) pdu.getValue(index + 2)).getValue());
		recordEntry(h, status, requestor, me, gateway);
		return true;
	}

	/**
	 * Rows are skipped unless the third column equals 1; they are also skipped when the learned
	 * value is 2 or the OID suffix ends with strings[30].
	 */
	private boolean processForwardingRow(AtiPdu pdu, AtiIPDHost h, int index) {
		AtiAsnObjectId oid = pdu.getOid(index);
		String s = oid.toString();
		if (!s.startsWith(strings[29])) {
			return false;
		}
		int status = ((AtiAsnInteger) pdu.getValue(index)).value();
		int learned = ((AtiAsnInteger) pdu.getValue(index + 1)).value();
		if (1 != ((AtiAsnInteger) pdu.getValue(index + 2)).value()) {
			return true;
		}
		if (2 == learned) {
			return true;
		}
		String myRelative = s.substring(strings[27].length() + 1, s.length());
		if (myRelative.endsWith(strings[30])) {
			return true;
		}
		// Thirteen nextToken calls follow: four for the requestor, four for the gateway, one
		// discarded, four for the address. With fewer tokens, nextToken throws
		// NoSuchElementException.
		StringTokenizer st = new StringTokenizer(myRelative, "");
		String myRequestor = "" + st.nextToken() + "" + st.nextToken() + ""
				+ st.nextToken() + "" + st.nextToken();
		String myGateway = "" + st.nextToken() + "" + st.nextToken() + ""
				+ st.nextToken() + "" + st.nextToken();
		st.nextToken();
		String myAddress = "" + st.nextToken() + "" + st.nextToken() + ""
				+ st.nextToken() + "" + st.nextToken();
		if (agent().debug) {
			AtiIPDDebug.msg(h, name, strings[28] + learned);
		}
		recordEntry(h, status, myRequestor, myGateway, myAddress);
		return true;
	}

	/**
	 * The address is expanded once through addressSet; the requestor is expanded as well only when
	 * the gateway equals strings[42]. The address is then filed under its status in
	 * addressesByVlan, with no duplicates per status.
	 */
	private void recordEntry(AtiIPDHost h, int status, String requestor, String gateway,String address) {
		if (!addressSet.contains(address)) {
			addressSet.add(address);
			agent().expandToAddress(h, address);
		}
		if(gateway.equals(strings[42])) {
			if(!addressSet.contains(requestor)){
				addressSet.add(requestor);
				agent().expandToAddress(h,requestor);
			}
		}
				// The size is zero only before this host's first entry, so this message appears at
				// most once per host.
				if(addressesByVlan.size() == 0 ){ AtiIPDDebug.msg(h, name, strings[43]); }
		Vector<String> v = addressesByVlan.get(status); 
		if (v == null) {
			v = new Vector<String>();
			addressesByVlan.put(status, v);
		}
		if (!v.contains(address)) {
			v.add(address);
			// A note is logged each time a nonzero status gains a second or later address: status
			// 5 holding a and then getting b reaches size 2 and logs, while status 0 never logs.
			if ((v.size() > 1) && (status != 0)) {
				AtiIPDDebug.msg(h, name, strings[47] + status + strings[44] + v);
			}
		}
		if (agent().debug)
			AtiIPDDebug.msg(h, name, strings[46] + status + strings[48]
					+ address + strings[45] + requestor + strings[41] + gateway);
	}

	/**
	 * The three tables are stored on the node even for a discarded host. The discarded path then
	 * only releases the host and skips addSubnetsFrom and agent.finishedHost.
	 */
	public void finishedHost(AtiIPDHost h) {
		//save vendor data for later use
		if (vendorConnections != null) {
			h.node.savedVendorInfo().put(strings[61], vendorConnections);
			}
		if(macByPort != null) {
			h.node.savedVendorInfo().put(strings[60]   , macByPort);
			}
		if (addressesByVlan != null) {
			h.node.savedVendorInfo().put(strings[62] , addressesByVlan);
		}
		// the next host starts with tables of its own
		vendorConnections = null;
		macByPort = null;
		addressesByVlan = new Hashtable<Integer, Vector<String>>();
		
		if (h.discard()) {
			super.releaseTimedoutHost(h);
			return;
		}

		agent.addSubnetsFrom(h);
		agent.finishedHost(this, h); // tell agent we're done with the host
	}

	/**
	 * Logs the timeout with the host address as an argument and returns false.
	 */
	public boolean processTimeout(AtiIPDHost h) {
		Object[] argsTimeout = new Object[] {strings[6], h.address() };
		AtiIPDError.msg(h, name, strings[5], argsTimeout);
		return false;
	}

/**
 * Only a one-character input is changed, by XOR with one constant; any longer array is returned as
 * converted.
 */
private static char[] xorChars (String string) {
char[] chars = string.toCharArray();
if (chars.length == 1) {
  chars[0] ^= 0x53;
  }
return chars;
}
/**
 * XORs each character in place with a key chosen by position modulo 5, so a seven-character array
 * uses keys 0, 1, 2, 3, 4, 0, 1. The result is interned, so equal results share one String
 * instance.
 */
private static String decodeChars (char[] chars) {
for (int i = 0, n = chars.length; i < n; i++) {
  switch (i % 5) {
  case 0: chars[i] ^= 0x25; break;
  case 1: chars[i] ^= 0x19; break;
  case 2: chars[i] ^= 0x3b; break;
  case 3: chars[i] ^= 0x0c; break;
  default : chars[i] ^= 0x53; break;
  }
}
return new String(chars).intern();
}

}
