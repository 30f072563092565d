/*
 * Polls a switch over SNMP in two states. processHost counts the passes over a host and sets the
 * state: initial on the first pass when skipFlag is zero, link otherwise. addVars puts that
 * state's variables into the request. processRow sends each returned row to processIfRow or
 * processPortRow. Those methods build Layer2Port records on the host's device and add the MAC
 * addresses seen on each port; most device types key them by vlan and port number joined as text.
 * finishedHost stamps the host with the current time and hands it to Layer2Collector.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

/**
 * This processor models the MAC Table.  The MAC table is the set of MAC
 * address that each switch has sent/received packets from.
 */
class MacTableProcessor extends AtiLayer2Processor
{
	/**
	 * Text constants built once in the static block; the entries of strings serve both as pdu
	 * variable names, passed to addVar and getValue, and as debug message text.
	 */
	static private final String macAddressOid, vlanOid, portStatusOid, bridgePortOid, fdbOid, ifIndexOid, 
	                            statusOid, mibPrefix, ifNameOid, sysNameOid;	
	static {
		// The array is filled completely before it is assigned to strings, so it is whole once
		// class initialization ends.
		String [] s = new String [45];	
		mibPrefix = decodeChars(xorChars(""));
		ifNameOid = decodeChars(xorChars(""));
		sysNameOid = decodeChars(xorChars(""));
	
		bridgePortOid = decodeChars(xorChars(""));
		ifIndexOid = decodeChars(xorChars(""));
		statusOid = decodeChars(xorChars(""));
		fdbOid = decodeChars(xorChars(""));
	
		keyPrefix = decodeChars(xorChars(""));
		macAddressOid = decodeChars(xorChars(""));
		vlanOid = decodeChars(xorChars(""));
		prefixString = decodeChars(xorChars(""));
		separatorString = decodeChars(xorChars(""));
		portStatusOid = decodeChars(xorChars(""));
	
		s[0] = decodeChars(xorChars(""));
		s[1] = decodeChars(xorChars(""));
		s[2] = decodeChars(xorChars(""));
		s[3] = decodeChars(xorChars(""));
		s[4] = decodeChars(xorChars(""));
		s[5] = decodeChars(xorChars(""));
		s[6] = decodeChars(xorChars(""));
		s[7] = decodeChars(xorChars(""));
		s[8] = decodeChars(xorChars(""));
		s[9] = decodeChars(xorChars(""));
		s[10] = decodeChars(xorChars(""));
		s[11] = decodeChars(xorChars(""));
		s[12] = decodeChars(xorChars(""));
		s[13] = decodeChars(xorChars(""));
		s[14] = decodeChars(xorChars(""));
		s[15] = decodeChars(xorChars(""));
		s[16] = decodeChars(xorChars(""));
		s[17] = decodeChars(xorChars(""));
		s[18] = decodeChars(xorChars(""));
		s[19] = decodeChars(xorChars(""));
		s[20] = decodeChars(xorChars(""));
		s[21] = decodeChars(xorChars(""));
		s[22] = decodeChars(xorChars(""));
		s[23] = decodeChars(xorChars(""));
		s[24] = decodeChars(xorChars(""));
		s[25] = decodeChars(xorChars(""));
		s[26] = decodeChars(xorChars(""));
		s[27] = decodeChars(xorChars(""));
		s[28] = decodeChars(xorChars(""));
		s[29] = decodeChars(xorChars(""));
		s[30] = decodeChars(xorChars(""));
		s[31] = decodeChars(xorChars(""));
		s[32] = decodeChars(xorChars(""));
		s[33] = decodeChars(xorChars(""));
		s[34] = decodeChars(xorChars(""));
		s[35] = decodeChars(xorChars(""));
		s[36] = decodeChars(xorChars(""));
		s[37] = decodeChars(xorChars(""));
		s[38] = decodeChars(xorChars(""));
		s[39] = decodeChars(xorChars(""));
		s[40] = decodeChars(xorChars(""));
		s[41] = decodeChars(xorChars(""));
		s[42] = decodeChars(xorChars(""));
		s[43] = decodeChars(xorChars(""));
		s[44] = decodeChars(xorChars(""));
		strings = s;
	}

	/**
	 * Values stored with processorState; processRow ignores rows in any other state.
	 */
	static final private int
		STATE_INITIAL = 0,
		STATE_LINK = 1;

	static final private String
		keyPrefix,
		prefixString,
		separatorString;

	static final private String
		strings[];

	public MacTableProcessor(AtiIPDDiscovery parent, AtiLayer2Discovery layer2)
	{
		super(parent, layer2);
	}

	/**
     * Adds the processor-specific varbinds for the host's current state.
	 */
	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost x)
	{
		// The initial state requests four variables; with skipFlag zero it stops there, while a
		// nonzero skipFlag falls through and adds the link variables to the same request.
		int z = AtiLayer2Device.skipFlag;
		AtiLayer2Host h = (AtiLayer2Host)x;

		switch(h.processorState()) {
		case STATE_INITIAL:
			pdu.addVar(strings[41]);
			pdu.addVar(strings[31]);
			pdu.addVar(strings[43]);
			pdu.addVar(strings[33]);
			if (z != 0) { }
			else { break; }
		case STATE_LINK:
			// These two device type names get three extra variables, and with skipFlag zero only
			// those three; every other type gets the five below.
			if (h.node.typeName.equals(strings[32])
			    || h.node.typeName.equals(strings[34])) {
				pdu.addVar(strings[38]);
				pdu.addVar(strings[36]);
				pdu.addVar(strings[35]);
				if (z == 0) { break; }
			}
			pdu.addVar(strings[37]);
			pdu.addVar(strings[40]);
			pdu.addVar(strings[44]);
			pdu.addVar(strings[42]);
			pdu.addVar(strings[39]);
			
		}
	}

	@Override
	public void finishedHost(AtiIPDHost x)
	{
		AtiLayer2Host h = (AtiLayer2Host)x;
		// The timestamp is set before Layer2Collector sees the host.
		h.setTimestamp(System.currentTimeMillis());
		Layer2Collector.hostFinished(this,h);
	}

	@Override
	public String name()
	{
		return strings[16];
	}

	/**
	 * Counts the pass over the host and picks the state for the next pass.
	 */
	@Override
	public boolean processHost(AtiIPDHost x)
	{
		AtiLayer2Host h = (AtiLayer2Host)x;
		AtiIPDDebug.msg(h, name, strings[18]);
		h.increment();

		// Example: if getCount reports 1 after increment, the state is initial; from the next pass
		// on it is link. With skipFlag nonzero even the first pass ends in link.
		if (1 == h.getCount()) {
			AtiIPDDebug.msg(h,name,strings[19]);
			h.processorState(STATE_INITIAL);
			if (AtiLayer2Device.skipFlag == 0) { return(true); }
		}
		AtiIPDDebug.msg(h,name,strings[17] + h.getCount());
		h.processorState(STATE_LINK);
		return(true);
	}

	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost h)
	{
		switch (h.processorState()) {
		// Every path that returns gives true; an unexpected value type in a row still surfaces as
		// a cast exception.
		case STATE_INITIAL: return(processIfRow(pdu, h)); 
		case STATE_LINK: return(processPortRow(pdu, h)); 
		default: return(true);
		}
	}

	/**
	 * Records a MAC address seen on a port of the given device.
	 *
	 * @param pdu -- the SNMP pdu being processed
	 * @param d -- the device owning the port
	 */
	private boolean learnMacEntry(AtiPdu pdu, AtiLayer2Device d)
	{
		int z = AtiLayer2Device.skipFlag;
		byte [] b = ((AtiAsnOctets)pdu.getValue(strings[10])).getValue();
		// Only six-byte values, the size of a MAC address, are recorded; anything else is skipped
		// and true is still returned, so the rest of the rows are processed.
		if (6 != b.length) {
			return(true);
		}

		String macEntry = AtiConvert.byteToHexString(b);

		if (z != 0) { return(true); }

		// Rows whose integer value under strings[12] is odd are skipped.
		if (((AtiAsnInteger)pdu.getValue(strings[12])).value() % 2 != 0) {
			return(true);
		}

		// The port number is the part of the instance id after the prefix
		String portNumber = pdu.getOid(strings[14]).toString().substring(strings[11].length() + 1);
		// The substring drops the prefix and the one separator character after it; for an instance
		// id of the prefix plus ".12", portNumber is "12" and the key is strings[13] followed by
		// 12.
		String key = strings[13] + portNumber;
		AtiIPDDebug.msg(macEntry, name, strings[15] + portNumber + strings[9] + macEntry);

		// A port is created once per key; later rows for the same key only add the MAC to it.
		if (d.getPortByKey(key) == null) {
			// Integer.parseInt throws if the rest of the instance id is not a plain decimal
			// number, such as one with further dotted parts.
			Layer2Port port = new Layer2Port(d, Integer.parseInt(portNumber), key);
			port.addMACSeen(macEntry);
			d.putPort(port,key);
			if (z == 0) { return(true); }
		}
		d.getPortByKey(key).addMACSeen(macEntry);
		return(true);
	}

	/**
	 * Process a row (one PDU) of the total result set.
	 * The results are connection information, mostly from the MAC table.
	 *
	 * @param pdu -- the SNMP pdu being processed
	 * @param x -- the host being processed
	 */
	private boolean processPortRow(AtiPdu pdu, AtiIPDHost x)
	{
		int z = AtiLayer2Device.skipFlag;
		AtiLayer2Host h = (AtiLayer2Host)x;

		// These two device types take their entries from learnMacEntry, keyed by port instance id
		// rather than by vlan and port.
		if (h.node.typeName.equals(strings[5])) {
			return( learnMacEntry(pdu, h.node));
		}
		if (h.node.typeName.equals(strings[4])) {
			return( learnMacEntry(pdu, h.node));
		}
		
		int vlan = ((AtiAsnInteger)pdu.getValue(strings[2])).value();
		int p = ((AtiAsnInteger)pdu.getValue(strings[0])).value();
            
		int status = ((AtiAsnInteger)pdu.getValue(strings[8])).value();
		// Only rows whose status value is 3 are kept; any other value drops the row.
		if (3 != status) {
			return(true);
		}
            
		byte [] b = ((AtiAsnOctets)pdu.getValue(strings[6])).getValue();
		if (6 != b.length) {
			return(true);
		}
            
		String macEntry = AtiConvert.byteToHexString(b);
            
		if (z != 0) { return(true); }
            
		// The interface index is read as an integer first. If that throws, the text of a second
		// variable is parsed, and if that also fails the index stays 0.
		int interfaceIndex = 0;
		try {
			interfaceIndex = ((AtiAsnInteger)pdu.getValue(strings[1])).value();
		} catch (Exception ex) {
			try {
				String indexText = (pdu.getValue(strings[7]).toString());
				interfaceIndex = (new Integer(indexText)).intValue();
			} catch (Exception ex2) { }
		}
            
		// Example: vlan 10 and port 4 give key "104".
		String key = vlan + "" + p;
		if (h.node.getPortByKey(key) == null) {
			AtiIPDDebug.msg(h,name,strings[3] + key);
			Layer2Port port = new Layer2Port(h.node,p, vlan + "" +p);
			port.addMACSeen(macEntry);
			port.interfaceIndex = interfaceIndex;
			h.node.putPort(port,key);
			if (z == 0) { return(true); }
		}
		// An existing port takes the interface index of the latest row, overwriting the earlier
		// one, and gains the MAC.
		Layer2Port port = h.node.getPortByKey(key);
		port.interfaceIndex = interfaceIndex;
		port.addMACSeen(macEntry);
		return( true);
	}

	/**
	 * Tracks the interface index each vlan and port key reports from one pass to the next. The
	 * first pass stores it in peerIndex and later passes store it in lastIndex, and the port is
	 * dropped when the two disagree in the ways tested below.
	 */
	private boolean processIfRow(AtiPdu pdu, AtiIPDHost x)
	{
		int z = AtiLayer2Device.skipFlag;
		AtiLayer2Host h = (AtiLayer2Host)x;
		int vlan = ((AtiAsnInteger)pdu.getValue(strings[20])).value();
		int p = ((AtiAsnInteger)pdu.getValue(strings[26])).value();

		int status = ((AtiAsnInteger)pdu.getValue(strings[29])).value();
		if (3 != status) {
			return(true);
		}
	            
		String key = vlan + "" + p;
		int interfaceIndex = 0;

		try {
			interfaceIndex = ((AtiAsnInteger)pdu.getValue(strings[27])).value();
		} catch (Exception ex) {
			try {
				String indexText = (pdu.getValue(strings[24]).toString());
				interfaceIndex = (new Integer(indexText)).intValue();
			} catch (Exception ex2) { }
		}

		// A missing port is created here, so a key seen in only one pass still gets an entry.
		Layer2Port port = h.node.getPortByKey(key);
		if (port == null) {
			port = new Layer2Port(h.node,p, vlan + "" +p);
			h.node.putPort(port,key);
		}

		// With skipFlag zero, the first pass ends once peerIndex is stored.
		if (1 == h.getCount()) {
			AtiIPDDebug.msg(h, name, strings[30] + key
							+ strings[22] + interfaceIndex);
			port.peerIndex = interfaceIndex;
			if (z == 0) { return(true); }
		}

		AtiIPDDebug.msg(h, name, strings[21] + key
								+ strings[23] + interfaceIndex);

		port.lastIndex = interfaceIndex;

		/*
		* Drop the port when both passes saw the same index
		*/
		if (port.peerIndex == port.lastIndex) {
			// Example: indexes 5 then 5 remove the port; 5 then 7 keep it with lastIndex 7; -1
			// then -1 skip this removal.
			if (port.peerIndex != -1) {
				h.node.removePortByKey(key);
				AtiIPDDebug.msg(h, name, strings[28] + key);
				if (z == 0) { return(true); }
			}
		}
			
		/*
		* Also drop it when exactly one of the passes saw no index
		*/
		if ((port.peerIndex == -1) == (port.lastIndex == -1)) {
			// When both or neither index is -1 the port is kept; -1 then 4 falls through to
			// removal.
			return(true);
		}
		h.node.removePortByKey(key);
		AtiIPDDebug.msg(h, name, strings[25] + key);
		return(true);
	}
	private static char [] xorChars(String text) {
		char [] a = text.toCharArray();
		if (a.length == 1) {
			a[0] = (char)(a[0] ^ 'X');
		}
		return(a);
	}
	/**
	 * XORs each character in place with a key that repeats every five positions, then interns the
	 * result.
	 */
	private static String decodeChars( char[] chars ) {
		for ( int i = 0, j = chars.length; i < j; ++i ) {
			chars[i] ^= ( i % 5 == 0 ) ? 27 : ( i % 5 == 1 ) ? 104 : ( i % 5 == 2 ) ? 86 : ( i % 5 == 3 ) ? 95 : 88;
		}
		return ( new String( chars ) ).intern();
	}
}
