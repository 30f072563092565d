/*
 * Timetra MPLS extension that adds a SAP table to the base vendor walk and replaces its state-5
 * VRF handling. initialize appends one extra state after those the superclass set up and keeps its
 * number in tableState. addVars then requests the VRF or SAP columns for the matching state, and
 * processRow sends those rows to processVrfRow2 or processSapRow. These record VRF objects and VRF
 * interfaces through base-class calls, and all other states go to the superclass.
 */
package com.zaldavia.discovery.mpls;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDMPLSVPLS;
import com.zaldavia.discovery.domain.AtiIPDMPLSVRF;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

public class Timetra_mpls extends AtiMPLSVendorExtension
	{

	/**
	 * Column OIDs as int arrays, used both to request columns in addVars and to read the matching
	 * values back from each row.
	 */
	static final int[] vrfIndexOid2 = {};
	static final int[] vrfNameOid2 = {};
	static final int[] vrfRouteDistinguisherOid = {},
	vrfAddressOid = {},
	vrfDescriptionOid = {},
	vrfTypeOid = {},
	vrfUpTimeOid = {},
	vrfMtuOid = {},
	vrfLabelOid = {},
	vrfStatusOid = {},
	vrfAdminStateOid = {},
	sapIndexOid = {},
	sapPortOid = {},
	sapDescriptionOid = {},
	sapFlagsOid = {},
	sapEncapOid = {},
	sapAdminOid = {};

	/**
	 * Number of the appended SAP state. It is set only by initialize and is 0 before that runs.
	 */
	int tableState;

	@Override
	public void initialize()
		{
		super.initialize();
		// The new array has six spare slots beyond the current states, so growing numStates by one
		// fits.
		boolean[] newChecks = new boolean[numStates+6];
		int i=0;
		boolean checkBound = branchFlag==0;
		// Copy the existing table checks, then add one more state for the SAP table.
		while (true)
			{
			if (checkBound)
				{
				if (i<numStates)
					{
					checkBound = false;
					continue;
					}
				checkForTable=newChecks;
				tableState=numStates++;
				checkForTable[tableState]=true;
				if (branchFlag==0) return;
				}
			else newChecks[i]=checkForTable[i];
			i++;
			checkBound = true;
			}
		}

	@Override
	public boolean anotherTable(AtiIPDHost host)
		{
		return super.anotherTable(host);
		}

	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host)
		{
		if (5==currentState) return processVrfRow2(pdu, host);
		// The SAP state number is known only at run time, so it is matched by comparison rather
		// than by a case label.
		if (tableState==currentState) return processSapRow(pdu, host);
		return super.processRow(pdu, host);
		}

	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host)
		{
		/*_____________________________________________________

			Add the OIDs of the table for the current state
			to the request.
		_____________________________________________________*/

		if (5==currentState)
			{
			// These are the eleven VRF columns that processVrfRow2 reads back.
			pdu.addVar(vrfIndexOid2);
			pdu.addVar(vrfNameOid2);
			pdu.addVar(vrfRouteDistinguisherOid);
			pdu.addVar(vrfAddressOid);
			pdu.addVar(vrfDescriptionOid);
			pdu.addVar(vrfTypeOid);
			pdu.addVar(vrfUpTimeOid);
			pdu.addVar(vrfMtuOid);
			pdu.addVar(vrfLabelOid);
			pdu.addVar(vrfStatusOid);
			pdu.addVar(vrfAdminStateOid);
			// With branchFlag nonzero, the SAP check below and the superclass variables are also
			// applied.
			if (branchFlag==0) return;
			}
		if (tableState==currentState)
			{
			// These are the six SAP columns that processSapRow reads back.
			pdu.addVar(sapIndexOid);
			pdu.addVar(sapPortOid);
			pdu.addVar(sapDescriptionOid);
			pdu.addVar(sapFlagsOid);
			pdu.addVar(sapEncapOid);
			pdu.addVar(sapAdminOid);
			if (branchFlag==0) return;
			}

		super.addVars(pdu, host);
		}
	private boolean processSapRow(AtiPdu pdu, AtiIPDHost host)
		{
		// Rows whose index column does not hold 1 are skipped with a true result.
		if (1!=pdu.getValueAsInt(sapIndexOid)) return true;
		long portId = pdu.getValueAsLong(sapPortOid);
		int[] ifIndex = pdu.indexPortionArrayOf(sapIndexOid);
		if (ifIndex.length!=2) return true;							// expect a two-part index
		String description = pdu.getValueAsString(sapDescriptionOid),
			   encapValue = ""+pdu.getValueAsLong(sapEncapOid),
			   vt = ""+pdu.getValueAsLong(sapAdminOid);
		byte[] flagsBytes = pdu.getValueAsBytes(sapFlagsOid);

		String flags = "";
		// Only a two-byte value is decoded. The top eight bits of byte 0 and the top four bits of
		// byte 1 each append one label, so bytes 0xC0 0x00 give S[11] then S[12]. Other lengths
		// leave flags empty.
		if (2==flagsBytes.length) {
			if ((flagsBytes[0]&0x80)>0) flags += S[11];
			if ((flagsBytes[0]&0x40)>0) flags += S[12];
			if ((flagsBytes[0]&0x20)>0) flags += S[14];
			if ((flagsBytes[0]&0x10)>0) flags += S[21];
			if ((flagsBytes[0]&0x08)>0) flags += S[16];
			if ((flagsBytes[0]&0x04)>0) flags += S[9];
			if ((flagsBytes[0]&0x02)>0) flags += S[17];
			if ((flagsBytes[0]&0x01)>0) flags += S[15];
			if ((flagsBytes[1]&0x80)>0) flags += S[18];
			if ((flagsBytes[1]&0x40)>0) flags += S[13];
			if ((flagsBytes[1]&0x20)>0) flags += S[10];
			if ((flagsBytes[1]&0x10)>0) flags += S[20];
			}
		if (flags.startsWith("")) flags = flags.substring(1);
		// An empty result is replaced by the default label S[19].
		if (flags.length()==0) flags = S[19];
		// The interface key joins both index parts with no separator. Index 3.17 gives key 317,
		// with 3 passed as the second argument and 17 as the third.
		addVrfInterface(host, ifIndex[0]+""+ifIndex[1], ifIndex[0]+"", ifIndex[1],
					   null,
					   flags,
					   null);
		return true;
		}
	private boolean processVrfRow2(AtiPdu pdu, AtiIPDHost host)
		{

		/*_____________________________________________________

			Build the VRF (or VPLS) object for this row and
			store it.
		_____________________________________________________*/

		if (1!=pdu.getValueAsInt(vrfIndexOid2)) return true;
		String vplsName = pdu.getValueAsString(vrfNameOid2);
		String description = pdu.getValueAsString(vrfDescriptionOid);
		String address = AtiConvert.byteToHexString(pdu.getValueAsBytes(vrfAddressOid));
		String upTime = ""+pdu.getValueAsLong(vrfUpTimeOid);
		String vrfId = pdu.indexPortionOf(vrfIndexOid2);
		int type = pdu.getValueAsInt(vrfTypeOid);
		int adminState = pdu.getValueAsInt(vrfAdminStateOid);
		AtiIPDMPLSVRF vrf = new AtiIPDMPLSVRF();
		// Type 2 rows are stored as AtiIPDMPLSVPLS, and every other type as a plain AtiIPDMPLSVRF.
		if (type==2) vrf = new AtiIPDMPLSVPLS();
		vrf.setSnmpIndex(vrfId);
		vrf.setProperty(S[4], description);
		vrf.setProperty(S[6], address);
		// Type and admin state are concatenated, so type 2 with admin state 1 stores 21.
		vrf.setProperty(S[8], type+""+adminState);
		vrf.setProperty(S[5], upTime);
		vrf.setProperty(S[0], vplsName);
		// Keyed by the row's index suffix, which is also set as the SNMP index.
		storeVrf(vrfId, vrf);
		AtiIPDDebug.msg(host, name, S[3]+vrfId+S[7]+vplsName+S[1]+description+S[2]+address);
		return true;
		}
	@Override
	public boolean processError(AtiPdu pdu, AtiIPDHost host)
		{
		return super.processError(pdu, host);
		}
	static {
	// Twenty-two labels and property keys used by the row handlers, built once at class load.
	final String[] strings = {
	decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),
	decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),
	decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),
	decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),
	decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),
	decodeString(toCharArray("")),decodeString(toCharArray(""))
	};
	S=strings;
	}

// Decode obfuscated strings shipped in class files.
private static char[] toCharArray(String s){
  char[] ca = s.toCharArray();
  // Only single-character inputs get this extra XOR with 73.
  if (ca.length!=1) return ca; else {ca[0]^=73; return ca;}}

private static String decodeString(char[] ca){
	// The positional key cycles through 34, 39, 53, 22 and 73 by index modulo 5, and the results
	// are interned.
	for (int i=0, mod, l=ca.length;i<l;i++) ca[i]^=(mod=i%5)==0?34:mod==1?39:mod==2?53:mod==3?22:73;
	return new String(ca).intern();}

	/**
	 * The static initializer above assigns this field, which Java allows before the declaration.
	 */
	private static final String[] S;
	}
