/*
 * Walks a switch through four SNMP table states in a loop: the VLAN list, then for each VLAN its
 * forwarding-database rows, the bridge base address and the STP designated-port rows. addVars
 * picks the variables for currentState, processRow routes each returned row to the matching
 * reader, and anotherTable moves currentState to the next table. setCommunity takes the next VLAN
 * id off node.ifNames and builds a VLAN-specific community for the per-VLAN queries. node.ifNames
 * is the shared work list: readVlanRow fills it, setCommunity empties it one id at a time, and an
 * empty list ends the loop. processTimeout and processError can skip a VLAN or set
 * allVlansUnavailable, and anotherTable checks that flag before each move.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.Vector;

/**
 * Discover the Spanning Tree Calculated bridges.
 */
public class CiscoSwitch_L2 extends AtiLayer2VendorExtension
							implements AtiSnmpConsts {
	/**
	 * Highest VLAN number kept by readVlanRow, or -1 for no limit; processHost reloads it from the
	 * host profile on every call.
	 */
	private int vlanLimit=-1;
	/**
	 * Inclusive bounds for isFddiVlan: 1002 and 1005 are skipped, while 1001 and 1006 are kept.
	 */
	private static final int fddiVlanMin = 1002;
	private static final int fddiVlanMax = 1005;
	/**
	 * Makes readVlanRow drop the first accepted VLAN row once when skipFlag is 0; nothing in this
	 * class sets it back to true.
	 */
	boolean firstRow=true;
	/**
	 * Built in GET_BRGMAC and returned again for GET_BRIDGEID and GET_DESIGNATED_PORTS, so all
	 * three queries run against the same VLAN.
	 */
	private String communityWithVlan;
	/**
	 * Id most recently removed from ifNames; only used in the timeout messages.
	 */
	private String currentVlanId;

	/** The bridge node id */
	private String bridgeMac;
	/**
	 * Set by readFdbEntry for any FDB row, cleared by anotherTable before the next VLAN, and
	 * checked by processTimeout to tell an empty VLAN from a slow one.
	 */
	private boolean fdbSeen=false;
	/**
	 * Once true, setCommunity returns the plain community and anotherTable returns false instead
	 * of looping back to another VLAN.
	 */
	private boolean allVlansUnavailable=false;
	/**
	 * Entries recorded for the current VLAN; anotherTable adds it to totalFdbEntries and then
	 * resets it to zero.
	 */
	private int fdbEntryCount;
	private int totalFdbEntries;

	/**
	 * State values, which also index checkForTable and must stay below numStates (4).
	 */
	protected static final int GET_VLAN=0;
	protected static final int GET_BRGMAC=1;
	protected static final int GET_BRIDGEID=2;
	protected static final int GET_DESIGNATED_PORTS=3;
	
	/* ---------------------------------------------------------------------
	 *   Encoded Strings Information
	 * ------------------------------------------------------------------- */

	private static final String encodedTextC;
	private static final String encodedTextD;
	private static final String[] encodedTexts;
	
	/**
	 * Builds every text once at class load; other code reads encodedTexts by position, so the
	 * array order must not change.
	 */
	static	// decodeStrings
	{
		encodedTextD = decodeString(toCharArray(""));
		encodedTextC  = decodeString(toCharArray(""));
		encodedTexts = new String[]
		{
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
			decodeString(toCharArray("")),
			decodeString(toCharArray(""))
		};
	}

	/**
	 * Returns false in every case.
	 */
	public static boolean bridgeVendorSpecificMacs()
	{
		return false;
	}

	@Override
	public void addVars(
    	AtiPdu pdu,
    	AtiIPDHost host)
	{
		// When skipFlag is 0, each case adds only its own variables and returns; otherwise control
		// falls through and later states' variables are added too, e.g. GET_BRIDGEID would also
		// add the three designated-port columns.
		final boolean skipping = AtiLayer2Device.skipFlag == 0;
		switch (currentState)
		{
		case GET_VLAN:
			pdu.addVar(encodedTexts[16]);
			if (skipping)
				return;
		case GET_BRGMAC:
			// These three columns are read together, row by row, in readFdbEntry.
			pdu.addVar(dot1TpFdbPort_b);
			pdu.addVar(dot1TpFdbAddress_b);
			pdu.addVar(dot1TpFdbStatus_b);
			if (skipping)
				return;
		case GET_BRIDGEID:
			pdu.addVar(dot1dBaseBridgeAddress_b);
			if (skipping)
				return;
        case GET_DESIGNATED_PORTS:
			pdu.addVar(dot1dStpPortDesignatedRoot_b);
			pdu.addVar(dot1dStpPortDesignatedBridge_b);
			pdu.addVar(dot1dStpPortDesignatedPort_b);
		}
	}
	
	@Override
	public boolean anotherTable(AtiIPDHost host)
	{
		// Returns true when another table should be walked. With skipFlag 0, each case makes a
		// single move and returns; otherwise it falls into the next case.
		final boolean skipping = AtiLayer2Device.skipFlag == 0;
		AtiLayer2Host lHost = (AtiLayer2Host)host;
		switch (currentState)
		{
		case GET_VLAN:
			// The loop stops when no VLANs were collected or the host uses SNMPv3.
			if (lHost.node.ifNames.isEmpty()
					|| lHost.doesSNMPv3()
				)
				return false;
			currentState = GET_BRGMAC;
			if (skipping)
				return true;
		case GET_BRGMAC:
			// The count is captured before the reset so the log line reports this VLAN's entries.
			final int vlanCount = fdbEntryCount;
			totalFdbEntries += fdbEntryCount;
			fdbEntryCount = 0;

			if (allVlansUnavailable)
				return false;
			
			// A VLAN that returned FDB rows moves on to the bridge address, with bridgeMac cleared
			// so the next value comes only from readBridgeAddress; a VLAN with no rows stays in
			// GET_BRGMAC and the next VLAN is tried.
			if (fdbSeen)
			{
				final String msg = new StringBuilder(encodedTexts[15])
														.append(vlanCount)
														.append(encodedTexts[14])
														.append(totalFdbEntries)
														.toString();
				AtiIPDDebug.msg(lHost, name, msg);
				currentState = GET_BRIDGEID;
				bridgeMac = null;
				if (skipping)
					return true;
			}
			if (lHost.node.ifNames.isEmpty())
				return false; // Nothing left to check
			fdbSeen = false;
			if (skipping)
				return true;
		case GET_BRIDGEID:
			// A null bridgeMac means the bridge address read gave nothing usable, so the STP step
			// is skipped and the loop goes back to the FDB for the next VLAN, if any remain.
			if (bridgeMac == null)
			{
				if (!lHost.node.ifNames.isEmpty() && !allVlansUnavailable)
				{
					currentState = GET_BRGMAC;
					if (skipping)
						return true;
				}
				return false;
			}
			currentState = GET_DESIGNATED_PORTS;
			if (skipping)
				return true;
		case GET_DESIGNATED_PORTS:
			// After the designated ports are read, the loop returns to GET_BRGMAC while VLAN ids
			// remain in ifNames.
			if (lHost.node.ifNames.isEmpty() || allVlansUnavailable)
				return false;
			currentState = GET_BRGMAC;
			if (skipping)
				return true;
			return false;
		default:
			return true;
		}
	}

	/**
	 * Set up the states for this host.
	 * <p>
	 * This method calls initialize of the base.
	 */
	@Override
	public void initialize()
	{
		// The base runs first, and the array is sized only after numStates is set, because it is
		// indexed by the state values.
		super.initialize();
		numStates=4;

		checkForTable = new boolean[numStates];
		checkForTable[GET_VLAN]=true;
		checkForTable[GET_BRGMAC]=true;
		checkForTable[GET_BRIDGEID]=false;  // No table.  Only 1 entry
		checkForTable[GET_DESIGNATED_PORTS]=true;
	}

	private boolean readBridgeAddress(AtiPdu pdu, AtiIPDHost host)
	{
		// Reads the single bridge-address value, stores its hex form in bridgeMac and reports it
		// through layer2Discovery.recordBridgeAddress; it returns false in every case.
		AtiLayer2Host lHost = (AtiLayer2Host)host;
		final AtiLayer2Device node = lHost.node;
		final AtiLayer2VendorProcessor proc = 
			(AtiLayer2VendorProcessor)processor;
		final AtiAsnOctets bridgeOID = 
			(AtiAsnOctets)pdu.getValue(dot1dBaseBridgeAddress_b);
		if (bridgeOID != null)
		{
			final byte[] buf = bridgeOID.getValue();
			// An empty octet string leaves bridgeMac null, which anotherTable treats as no bridge
			// for this VLAN.
			if (buf.length > 0)
			{
				bridgeMac = AtiConvert.byteToHexString(buf);
				AtiIPDDebug.msg(
					  lHost, name,
					  new StringBuilder(encodedTexts[9])
							.append(bridgeMac).toString() );
				proc.layer2Discovery.recordBridgeAddress(bridgeMac,node);
			}
		}
		if (bridgeMac == null)
			AtiIPDDebug.msg(lHost, name, encodedTexts[10]);
		return false;
	}

	// Read an individual entry from the FDB
	private boolean readFdbEntry(AtiPdu pdu, AtiIPDHost host)
	{
		final AtiLayer2Device node = 
			((AtiLayer2Host)host).node;
		// This is set before any filter, so even a discarded row counts as a response in
		// processTimeout.
		fdbSeen=true;

		// Discard if status not learned
		final int port = 
			((AtiAsnInteger)pdu.getValue(dot1TpFdbPort_b)).value();
		final int status =
			((AtiAsnInteger)pdu.getValue(dot1TpFdbStatus_b)).value();
		// Only rows whose status equals 3 go on.
		if (status != 3)
			return true;
		
		// Skip ports unknown to the node.
		if (node.getPort(port) == null)
			return true;
			
		// Add System record of MAC and port
		final byte[] macBin =
			((AtiAsnOctets)pdu.getValue(dot1TpFdbAddress_b)).getValue();
		// Only 6-byte addresses are recorded; any other length is skipped.
		if (6 != macBin.length)
			return true;
		final String macAddress = AtiConvert.byteToHexString(macBin);
		// Ports are created and counted only when skipFlag is 0; the port number is passed both as
		// an int and as its decimal string.
		if (AtiLayer2Device.skipFlag == 0)
		{
			Layer2Port.getOrCreatePort(port, 
								new StringBuilder().append(port).toString(), 
								macAddress, 
								node);
			fdbEntryCount++;
		}
		return true;
	}

	@Override
	public boolean processError(AtiPdu pdu, AtiIPDHost host)
	{
		// SNMP error status 2 (noSuchName) in GET_VLAN logs a message and ends the walk; in
		// GET_BRGMAC it skips to the next table through anotherTable. Any other status falls
		// through to the base handler.
		switch (currentState)
		{
		case GET_VLAN:
			if (pdu.getErrorStatus() == 2)
			{
				AtiIPDDebug.msg(host, name, encodedTexts[11]);
				return false;
			}
		case GET_BRGMAC:
			if (pdu.getErrorStatus() == 2)
				return anotherTable(host);
		default:
			return super.processError(pdu,host);
		}
	}

	@Override
	public boolean processHost(AtiIPDHost host)
	{
		final boolean skipping = AtiLayer2Device.skipFlag == 0;
		final AtiLayer2Host lHost = (AtiLayer2Host)host;
		// The profile value replaces vlanLimit on every call, with -1 as the default.
		vlanLimit = lHost.profile().getPropertyAsInt(encodedTexts[13], -1);

		// If the list does not exist yet, create it and run the base
		if (lHost.node.ifNames == null)
		{
			lHost.node.ifNames = new Vector<String>();
			if (skipping)
				return super.processHost(lHost);
		}
		
		final String msg = 
			new StringBuilder(encodedTexts[12])
								.append(lHost.node.ifNames.size()).toString();
		AtiIPDDebug.msg(lHost, name, msg);
		// On later visits, an empty list means there is nothing to do; otherwise processing
		// restarts at GET_BRGMAC and the VLAN walk is skipped.
		if (lHost.node.ifNames.size() <= 0)
			return false;
		currentState = GET_BRGMAC;
		if (!skipping)
			return false;
		return super.processHost(lHost);
	}
	

	private boolean readStpPortDesignation(AtiPdu pdu, AtiIPDHost host)
	{
		// Records on a port the designated bridge learned through it, but only when both the root
		// and the designated bridge differ from this bridge.
		AtiLayer2Host lHost = (AtiLayer2Host)host;
		final AtiLayer2Device node = lHost.node;

		// Make sure this is valid
		final byte[] rec = 
			((AtiAsnOctets)pdu.getValue(dot1dStpPortDesignatedRoot_b)).getValue();
		final String rootMac = AtiConvert.byteToHexString(rec);
		// Drops the first four hex characters before comparing with bridgeMac; for example,
		// "8000001122334455" becomes "001122334455".
		String rootVendor = rootMac.substring(4);
		if (rootVendor.equals(bridgeMac))
			return true;

		final byte[] recs =
			((AtiAsnOctets)pdu.getValue(dot1dStpPortDesignatedBridge_b)).getValue();
		final String brdgMac = AtiConvert.byteToHexString(recs);
		String brdgVendor = brdgMac.substring(4);
		if (brdgVendor.equals(encodedTexts[5]))
			return true;
		if (brdgVendor.equals(bridgeMac))
			return true; 
		
		// The port index is the OID suffix after the prefix and its dot; for example,
		// "<prefix>.12" gives 12.
		final String portId = pdu.getOid(dot1dStpPortDesignatedPort_b).toString();
		
		final String stpPort = portId.substring(encodedTexts[4].length()+1);
		final int portIdx = Integer.parseInt(stpPort);
		if (portIdx == 0)
			return true;

		// Read the port from table
		byte[] bytes =
			((AtiAsnOctets)pdu.getValue(dot1dStpPortDesignatedPort_b)).getValue();
		final Layer2Port p = node.getPort(portIdx);
		// Ports unknown to the node are ignored. The log message reads bytes[0] and bytes[1], so
		// the value must have at least two bytes.
		if (p != null)
		{
			final StringBuilder msg = 
				new StringBuilder(encodedTexts[1])
					.append(bytes[0])
					.append(" ")
					.append(bytes[1])
					.append(encodedTexts[3])
					.append(brdgVendor)
					.append(encodedTexts[2])
					.append(stpPort);
			AtiIPDDebug.msg(lHost, name, msg.toString());
			// aggKey takes the designated bridge's trimmed hex address, and rawId takes the raw
			// designated-port octets.
			p.aggKey = brdgVendor;
			p.rawId = bytes;
		}
		return true;
	}

	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host)
	{
		// Rows are routed by currentState; in any other state the row is ignored and true is
		// returned.
		switch (currentState)
		{
		case GET_VLAN:
			return readVlanRow(pdu, host);
		case GET_BRGMAC:
			return readFdbEntry(pdu, host);
		case GET_BRIDGEID:
			return readBridgeAddress(pdu, host);
		case GET_DESIGNATED_PORTS:
			return readStpPortDesignation(pdu, host);
		default:
			return true;
		}
	}

	@Override
	public boolean processTimeout(AtiIPDHost host)
	{
		// In the FDB state with no rows yet, the VLAN is skipped when queryAllVLANs is true;
		// otherwise the whole VLAN walk is abandoned.
		if (currentState == GET_BRGMAC && !fdbSeen)
		{
			final AtiLayer2VendorProcessor proc = 
				(AtiLayer2VendorProcessor)processor;
			if (proc.layer2Discovery.queryAllVLANs())
			{
			    final StringBuilder msg = 
			    	new StringBuilder(encodedTexts[0]).append(currentVlanId);
			    AtiIPDDebug.msg(host, name, msg.toString());
			    return true;
			}
			// After this, setCommunity stops adding VLAN ids and anotherTable returns false from
			// the GET_BRGMAC, GET_BRIDGEID and GET_DESIGNATED_PORTS paths.
			allVlansUnavailable = true;	// This is subtle how it affects our
										// flow.  Watch it!!
			return true;
		}
		// Timeouts in the FDB state after rows were seen are only logged, and true is returned.
		if (currentState != GET_BRGMAC)
			return super.processTimeout(host);
		final StringBuilder msg =
			new StringBuilder(encodedTexts[0]).append(currentVlanId);
		AtiIPDDebug.msg(host, name, msg.toString());
		return true;
	}

	private boolean isFddiVlan (int vlanId) {
		if ((vlanId >= fddiVlanMin) && (vlanId <= fddiVlanMax)) {
			// This is a VLAN-ID in the reserved range for fddi-ports.
			return true;
		}
		return false;
	}

	private boolean readVlanRow(AtiPdu pdu, AtiIPDHost host)
	{
		AtiLayer2Host lHost = (AtiLayer2Host)host;
		// Get index from the OID
		final String vlanLong = pdu.getOid(0).toString();
		final String prefix = vlanLong.substring(encodedTexts[7].length() + 1);
		final int idx = prefix.indexOf('.');
		final String vlanId = prefix.substring(idx + 1);
		final int vlanNum = Integer.parseInt(vlanId);
		
		// Skip VLANs above the configured limit
		if (vlanLimit != -1 && vlanNum > vlanLimit)
			return true;
		
		// Skip FDDI VLAN-IDs.
		if (isFddiVlan(vlanNum))
			return true;
		
		// Skip the first row
		if (firstRow)
		{
			firstRow=false;
			if (AtiLayer2Device.skipFlag == 0)
				return true;
		}
		final StringBuilder msg = 
			new StringBuilder(encodedTexts[6]).append(vlanId);
		AtiIPDDebug.msg(lHost, name, msg.toString());
		// Ids are appended, so setCommunity uses them in the order the rows arrived.
		lHost.node.ifNames.addElement(vlanId);
		return true;
	}

	@Override
	public String setCommunity(String community, AtiIPDHost host)
	{
		AtiLayer2Host lHost = (AtiLayer2Host)host;
		if (allVlansUnavailable)
			return community;
		
		switch (currentState)
		{
		case GET_BRGMAC:
			// Concat the VLAN with the community
			currentVlanId = lHost.node.ifNames.elementAt(0);
			communityWithVlan = new StringBuilder(String.valueOf(community)).append("")
														.append(currentVlanId)
														.toString();
			// Removing the id here is what moves the walk forward: each FDB pass uses up one VLAN.
			lHost.node.ifNames.removeElementAt(0);
			final StringBuilder msg = 
				new StringBuilder(encodedTexts[8]).append(currentVlanId);
			AtiIPDDebug.msg(lHost, name, msg.toString());
			return communityWithVlan;
		// The same VLAN context is reused so that the bridge address and STP rows match the FDB
		// just read.
		case GET_BRIDGEID:
		case GET_DESIGNATED_PORTS:
			return communityWithVlan;
		default:
			return community;
		}
	}

	private static char[] toCharArray(final String string) {
	    final char chars[] = string.toCharArray();
	    // A single character is XORed once here, then again in decodeString.
	    if (chars.length == 1) chars[0] ^= (byte)'B';
	    return chars;
	}

	private static String decodeString(final char[] chars) {
	    char xorCode;
	    for (int i=0, length = chars.length; i < length; ++i) {
	        // The XOR key cycles every five characters through the five constants below.
	        switch (i % 5) {
	            case 0: xorCode = 0x0000000e; break;
	            case 1: xorCode = 0x0000001e; break;
	            case 2: xorCode = 0x0000006a; break;
	            case 3: xorCode = 0x0000006d; break;
	            default: xorCode = 0x00000042; break;
	        }
	        chars[i] ^= xorCode;
	    }
	    // Interned, so equal texts share one instance.
	    return new String(chars).intern();
	}

}
