/*
 * Juniper MPLS extension that overrides the first two table states of the base vendor walk. State
 * 0 reads the LSR router id and state 1 reads LS rows, while every other state falls back to the
 * superclass. Walking stops once currentState reaches 10.
 */
package com.zaldavia.discovery.mpls;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiAsnUnsInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class JuniperMRouter_OS76_mpls extends AtiMPLSVendorExtension
	{

@Override
public boolean processRow(AtiPdu pdu, AtiIPDHost host)
	{
	switch(currentState)
		{
		case 0: return processRouterIdRow2(pdu, host);
		case 1: return processLsRow(pdu, host);
		default: return super.processRow(pdu, host);
		}
	}

	@Override
	public boolean anotherTable(AtiIPDHost host)
		{
		if (10==currentState) return false;
		return super.anotherTable(host);
		}
	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host)
		{
		/*_____________________________________________________

			Add the OIDs of the table for the current state
			to the request.
		_____________________________________________________*/

		switch(currentState)
			{
			// With branchFlag zero, state 0 requests only S[7]. With branchFlag nonzero, control
			// falls through to the state 1 columns and then to the superclass's variables.
			case 0:
				pdu.addVar(S[7]);
				if (branchFlag!=0) break;
				return;
			case 1:
				break;
			default: super.addVars(pdu, host); return;
			}
		// These are the three columns processLsRow reads back. In state 1 with branchFlag zero,
		// nothing more is added.
		pdu.addVar(S[9]);
		pdu.addVar(S[6]);
		pdu.addVar(S[8]);
		if (branchFlag==0) return;
		super.addVars(pdu, host);
		}

	private boolean processLsRow(AtiPdu pdu, AtiIPDHost host)
		{
		// The LS id is the row OID with the column prefix S[4] and one separator character cut
		// off; a prefix of length 20, for example, leaves the text from index 21. The two unsigned
		// values are narrowed to int.
		processLS(host,
				pdu.getOid(S[5]).toString().substring(S[4].length()+1),
				((AtiAsnInteger)pdu.getValue(S[1])).value(),
				(int)((AtiAsnUnsInteger)pdu.getValue(S[2])).value(),
				(int)((AtiAsnUnsInteger)pdu.getValue(S[3])).value(), 0);
		return true;
		}
	private boolean processRouterIdRow2(AtiPdu pdu, AtiIPDHost host)
		{

		/*_____________________________________________________

			Record the LSR router id found in this row.
		_____________________________________________________*/

		processLSRID(host,
			((AtiAsnOctets)pdu.getValue(S[0],false)).getValue());
		// processRow returns this false unchanged, unlike the true returned for LS rows.
		return false;
		}
	static final String lsIdOid;
	static final String lsStatusOid;
	static final String lsPeerOid;
	static final String lsRouterIdOid;
	static final String lsAdjacencyOid;
	private static final String[] S;
	static {
	lsIdOid=decodeString(toCharArray(""));
	lsStatusOid=decodeString(toCharArray(""));
	lsPeerOid=decodeString(toCharArray(""));
	lsRouterIdOid=decodeString(toCharArray(""));
	lsAdjacencyOid=decodeString(toCharArray(""));
	String[] strings = {
	decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
	decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
	decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
	decodeString(toCharArray(""))
	};
	// S holds the column OIDs and the prefix that the methods above select by index.
	S=strings;
	}

// Decode obfuscated strings shipped in class files.
private static char[] toCharArray(String s){
  char[] ca = s.toCharArray();
  // Only single-character inputs get the extra XOR with 14.
  if (ca.length!=1) return ca; else {ca[0]^=14; return ca;}}

private static String decodeString(char[] ca){
	// The positional XOR key cycles through 64, 37, 26, 114 and 14 by index modulo 5, and the
	// result is interned.
	for (int i=0, mod, l=ca.length;i<l;i++) ca[i]^=(mod=i%5)==0?64:mod==1?37:mod==2?26:mod==3?114:14;
	return new String(ca).intern();}
	}
