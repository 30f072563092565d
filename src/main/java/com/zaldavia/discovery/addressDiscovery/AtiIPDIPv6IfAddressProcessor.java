/*
 * Walks two SNMP tables on each SNMP host, in a fixed order tracked by the host's processor state.
 * processHost resets the state to STATE_FIRST. addVars requests the first table's column,
 * processRow only logs its rows, and anotherTable then advances to STATE_SECOND, whose rows
 * processAddressRow parses and logs with their interface index. anotherTable returns false after
 * the second table, and finishedHost reports the host to the agent.
 */
package com.zaldavia.discovery.addressDiscovery;

import com.zaldavia.discovery.core.AtiBasicDiscoveryHost;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSNMPTableProcessor;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class AtiIPDIPv6IfAddressProcessor extends AtiIPDSNMPTableProcessor {
	
	/**
	 * *************************************************************
	 * STATIC INFORMATION
	 * Includes:
	 * 	Processor State Values
	 * **************************************************************
	 */
	
	private static final int STATE_FIRST = 1;
	/**
	 * The state lives on the host, so processRow, addVars and anotherTable all read the same value
	 * during one walk.
	 */
	private static final int STATE_SECOND = 2;
	
	
	/**
	 * *************************************************************
	 * CONSTRUCTOR
	 *  **************************************************************
	 */
	public AtiIPDIPv6IfAddressProcessor(AtiIPDDiscovery discovery) {
		super(discovery);
	}
	
	
	/**
	 * *************************************************************
	 * SNMP OPERATIONS
	 *  **************************************************************
	 */
	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
		AtiBasicDiscoveryHost h = (AtiBasicDiscoveryHost) host;
		// Rows from the first table return false and rows from the second return true; any other
		// state returns false.
		switch (h.processorState()) {
			case STATE_FIRST:
				return logUnsupportedRow(pdu,h);
			case STATE_SECOND:
				return processAddressRow(pdu,h);
		}
		return false;
	}
	
	
	
	@Override
	public boolean anotherTable(AtiIPDHost host) {
		// Advances at most once: from first to second returns true, and from second returns false,
		// so each reset by processHost yields exactly two tables.
		switch (host.processorState()) {
			case STATE_FIRST:
				host.processorState(STATE_SECOND);
				return true;
			case STATE_SECOND:
				return false;
		}
		return false;
	}
	
	
	
	/**
	 * *************************************************************
	 * ORDERED OPERATION
	 *  **************************************************************
	 */
	@Override
	public boolean processHost(AtiIPDHost host) {
		// IF THIS IS NOT AN SNMP-ABLE DEVICE, QUIT
		if (!host.doesSNMP()) {return false;}
		
		// RESET STATE TO FIRST PROCESSING STATE
		host.processorState(STATE_FIRST);
		
		// Without a profile an SNMP host always proceeds; with one, the profile's boolean setting
		// decides, and it defaults to true when unset.
		if (host.profile() != null) {
			if (host.doesSNMP() && host.profile().getPropertyAsBoolean(strings[4],true)) {
				return true;
			}	else {
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * *************************************************************
	 * COMMAND OPERATIONS
	 *  **************************************************************
	 */
	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host) {
		boolean j = AtiIPDPingProcessor.j;
		// Selects the variable to request from the current state: strings[2] for the first table
		// and strings[1] for the second.
		switch(((AtiBasicDiscoveryHost) host).processorState()) {
			case STATE_FIRST:
				pdu.addVar(strings[2]);
				if (j) {
					/* FALL THROUGH */
				} else {
					return;
				}
			case STATE_SECOND:
				pdu.addVar(strings[1]);
		}
	}
	
	
	
	/**
	 * *************************************************************
	 * COMPLETED OPERATION
	 *  **************************************************************
	 */
	@Override
	public void finishedHost(AtiIPDHost host) {
		// There is no requeue path here, so every host that reaches this point is reported to the
		// agent.
		agent.finishedHost(this,host);
	}
	
	
	/**
	 * *************************************************************
	 * ACCESSOR METHODS
	 *  **************************************************************
	 */
	@Override
	public String name() {
		return strings[3];
	}
	
	
	/**
	 * Constants built once at class load; the strings array supplies variable names for addVar,
	 * property keys and message text by position.
	 */
	private static final String rootOid = xorChars(decodeChars("")),
		prefixOid = xorChars(decodeChars("")),
		strings[] = {
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars(""))
		};
	
	/**
	 * Only a one-character input is changed.
	 */
	private static char[] decodeChars(String c) {
		char[] ca = c.toCharArray();
		if (ca.length == 1) {
			ca[0] = (char)(ca[0] ^ 0x17);
		}
		return ca;
	}
	
	/**
	 * XORs each char in place with a key chosen by index mod 5 and interns the result.
	 */
	private static String xorChars(char[] ca) {
		int limit = ca.length;
		for (int i = 0; i < limit; i++) {
			ca[i] = (char)(ca[i] ^ ((i%5==0) ? 0x5b : (i%5==1) ? 0x07 : (i%5==2) ? 0x71 : (i%5==3) ? 0x37 : 0x17));
		}
		return (new String(ca)).intern();
	}
	
	
	/**
	 * *************************************************************
	 * INTERNAL OPERATIONS
	 *  **************************************************************
	 */
	private boolean logUnsupportedRow(AtiPdu pdu, AtiIPDHost host) {
		// Rows of the first table are only logged, and each returns false.
		AtiIPDDebug.msg(host,name,strings[0]);
		return false;
	}
	
	
	private boolean processAddressRow(AtiPdu pdu, AtiIPDHost host) {
		// Strips the table's OID prefix plus one separator character, so the OID must be longer
		// than strings[7]; with a 20-character prefix, the suffix starts at index 21.
		String oid = pdu.getOid(0).toString().substring(strings[7].length()+1);
		// The value looked up by strings[9] must be an AtiAsnInteger, or the cast throws
		// ClassCastException.
		Integer ifIdx = new Integer(((AtiAsnInteger) pdu.getValue(strings[9])).value());
		
		// LOG THE ADDRESS IF IT MATCHES EITHER PREFIX
		if (oid.startsWith(strings[6])||oid.startsWith("")) {
			// Only logs the OID suffix and interface index; nothing is stored.
			AtiIPDDebug.msg(host,name,strings[5] + oid + strings[8] + ifIdx);
		}
		
		// Returns true for every address row.
		return true;
	}
}
