/*
 * Walks several SNMP tables for MPLS discovery by adding seven states to the superclass's
 * table-walk state machine, which is driven by currentState. initialize appends the states, and
 * anotherTable may skip some of them depending on what the node already holds. For each state,
 * preparePDU builds the request and processRow sends every response row to a handler for that
 * table. The handlers feed superclass helpers (processLSRID, processLS, storeVrf, addVrfInterface,
 * addRouteTarget) or build pseudowire endpoints. The pseudowire-table state must run before the
 * pseudowire-interface state, because the second one fills in ifIndex values on endpoints the
 * first one created.
 */
package com.zaldavia.discovery.mpls;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDMPLSL2VPN;
import com.zaldavia.discovery.domain.AtiIPDMPLSVPLS;
import com.zaldavia.discovery.domain.AtiIPDMPLSVPN;
import com.zaldavia.discovery.domain.AtiIPDMPLSVRF;
import com.zaldavia.discovery.domain.AtiIPDPWEndpoint;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class JuniperMRouter_mpls2 extends AtiMPLSVendorExtension2
{
    /**
     * The one object fetched with a plain GET in the RID state; the raw bytes of its value go to
     * processLSRID.
     */
    private static final int[] juniperVpnOid = { 1,3,6,1,4,1,2636,3,36,1,1,1,0 };
    private static final int[] lspNameOid = { };
    private static final int[] lspLocalIdOid = { };
    private static final int[] lspRemoteIdOid = { };
    private static final int[] lspTypeOid = { };
    private static final int[] lspStatusOid = { };
    /**
     * These state numbers are not fixed here; initialize assigns them just past the superclass's
     * states, and each method compares them against currentState.
     */
    int ridState, lspState, lspBulkState;
    private static final int[] pwIndexOid = { };
    private static final int[] localSiteIdOid = { };
    private static final int[] remoteSiteIdOid = { };
    private static final int[] pwAdminStatusOid = { };
    private static final int[] peerAddrOid = { };
    private static final int[] pwRemoteOid = { };
    private static final int[] pwOperStatusOid = { };
    /**
     * processPwRow fills pwEndpointsByKey in this state, and processPwIfRow needs that map
     * afterwards to attach interface indexes.
     */
    int pwState;
    private static final int[] pwIfIndexOid = { };
    int pwIfState;	// must be after pw state
    private static final int[] vrfIndexOid = { };
    private static final int[] vrfPeerAddrOid = { };
    private static final int[] vpnTypeOid = { };
    private static final int[] routeDistinguisherOid = { };
    int vrfState;
    private static final int[] routingInstanceOid = { };
    int ipState;
    private static final int[] ipIndexOid = { };
    private static final int[] ipNameOid = { };
    private static final int[] ipStatusOid = { };
    /**
     * Pseudowire endpoints keyed by their SNMP index string; on first use the map is also stored
     * in the node's savedVendorInfo, so it outlives this walk.
     */
    Hashtable<String,AtiIPDPWEndpoint> pwEndpointsByIndex;
    /**
     * Groups endpoints under the key vcType followed directly by the VC name, so that several
     * endpoints can share one interface row.
     */
    Hashtable<String,Vector<AtiIPDPWEndpoint>> pwEndpointsByKey;

	/**
	 * Grows the per-state flag array and takes the next seven state numbers after whatever the
	 * superclass set up.
	 */
	@Override
	public void initialize()
	{
		super.initialize();
        // The superclass's flags are copied over first so its own states keep their settings after
        // the array is replaced.
        final boolean[] table = new boolean[numStates+7];
        for (int i=0; i<numStates; i++)
            table[i] = checkForTable[i];
        checkForTable = table;
        // For example, if the superclass leaves numStates at 6, then ridState is 6, lspState 7,
        // lspBulkState 8, pwState 9, pwIfState 10, vrfState 11, ipState 12, and numStates becomes
        // 13.
        ridState = numStates;
        lspState = numStates+1;
        lspBulkState = numStates+2;
        pwState = numStates+3;
        pwIfState = numStates+4;
        vrfState = numStates+5;
        ipState = numStates+6;
        numStates += 7;
        checkForTable[ridState] = false;
        checkForTable[lspState] = checkForTable[lspBulkState] = true;
        checkForTable[pwState] = checkForTable[pwIfState] = true;
        checkForTable[vrfState] = true;
        checkForTable[ipState] = true;
	}
    /**
     * Before the superclass advances to the next table, this may push currentState further ahead,
     * based on a node property and on managed objects the node already has.
     */
    @Override
    public boolean anotherTable(AtiIPDHost host)
    {
        if (currentState == ridState-1) {
            final String nodeProperty = host.node.getProperty(messageTable[4]);
            if ((nodeProperty != null) && (nodeProperty.length() > 0)) {
                AtiIPDDebug.msg(host, name, messageTable[8]);
                // Starting from ridState-1, three increments leave currentState at ridState+2,
                // which is lspBulkState, so the lspState check below does not apply in the same
                // call.
                currentState++;		// skip ahead three states
                currentState++;
                currentState++;
            } else {
                AtiIPDDebug.msg(host, name, messageTable[6]);
            }
        }
        // If matching managed objects already exist, the state moves from lspState to
        // lspBulkState, whose request leaves out the type column.
        if (currentState == lspState) {
            final Vector managedObjects =
            	host.node.otherMOsOfType(messageTable[3]);
            if ((managedObjects != null) && (managedObjects.size() > 0)) {
                AtiIPDDebug.msg(host, name, messageTable[5]);
                currentState++;
            } else {
                AtiIPDDebug.msg(host, name, messageTable[7]);
            }
        }
        return super.anotherTable(host);
    }
	/**
	 * Picks the row handler by currentState; a handler's return value tells the caller whether to
	 * keep reading rows of the current table.
	 */
	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host)
	{
		if (ridState == currentState) return processRidRow(pdu, host);
        if (lspState == currentState || lspBulkState == currentState)
            return processLspRow(pdu, host);
		if (pwState == currentState) return processPwRow(pdu, host);
		if (pwIfState == currentState) return processPwIfRow(pdu, host);
		// State 5 is sent to the VPN handler, which reads columns by position in the order the
		// state-5 branch of preparePDU adds them.
		if (5 == currentState) return processVpnRow(pdu, host);
		if (vrfState == currentState) return processVrfRow(pdu, host);
		if (ipState == currentState) return processIpRow(pdu, host);
		return super.processRow(pdu, host);
	}
	/**
	 * Builds the request for the current state: a single GET in the RID state and GETBULK for the
	 * table states; any other state goes to the superclass.
	 */
	@Override
	public void preparePDU(AtiPdu pdu, AtiIPDHost host)
	{
		if (ridState == currentState) {
		    pdu.setMsgTypeGet();
	        pdu.addVar(juniperVpnOid);
	        return;
		}
        if (lspState == currentState || lspBulkState == currentState) {
	        pdu.setMsgTypeGetBulk(6, true);
	        pdu.addVar(lspNameOid);
	        pdu.addVar(lspLocalIdOid);
	        pdu.addVar(lspRemoteIdOid);
	        // Only lspState asks for the type column; processLspRow reads columns by OID, so
	        // leaving it out does not shift the others, and it uses type 2 instead.
	        if (lspState == currentState) {
		        pdu.addVar(lspTypeOid);
	        }
	        pdu.addVar(lspStatusOid);
	        return;
		}
	    // processPwRow and processPwIfRow read these columns by OID, so the order here does not
	    // matter to them.
	    if (pwState == currentState) {
	        pdu.setMsgTypeGetBulk(4, true);
	        pdu.addVar(pwIndexOid);
	        pdu.addVar(localSiteIdOid);
	        pdu.addVar(remoteSiteIdOid);
	        pdu.addVar(pwAdminStatusOid);
	        pdu.addVar(peerAddrOid);
	        pdu.addVar(pwRemoteOid);
	        pdu.addVar(pwOperStatusOid);
	        return;
	    }
	    if (pwIfState == currentState) {
	        pdu.setMsgTypeGetBulk(4, true);
	        pdu.addVar(pwIfIndexOid);
	        return;
	    }
	    // processVpnRow reads these by position: 0 is status, 1 router name, 2 the distinguisher
	    // type, 3 the route distinguisher, so changing the order changes what it reads.
	    if (5 == currentState) {
	        pdu.setMsgTypeGetBulk(6, true);
	        pdu.addVar(vrfIndexOid);
	        pdu.addVar(vrfPeerAddrOid);
	        pdu.addVar(vpnTypeOid);
	        pdu.addVar(routeDistinguisherOid);
	        return;
	    }
	    if (vrfState == currentState) {
	        pdu.setMsgTypeGetBulk(20, true);
	        pdu.addVar(routingInstanceOid);
	        return;
	    }
        if (ipState == currentState) {
            pdu.setMsgTypeGetBulk(6, true);
            pdu.addVar(ipIndexOid);
            pdu.addVar(ipNameOid);
            pdu.addVar(ipStatusOid);
            return;
        }
        super.preparePDU(pdu, host);
    }
    /**
     * Turns an active row into a route target entry unless that VRF index and owner type pair is
     * already known; every path returns true, so the walk goes on to the next row.
     */
    private boolean processIpRow(AtiPdu pdu, AtiIPDHost host)
    {
        final int statusCol = pdu.getValueAsInt(0);
        if (1 != statusCol) return true;	// only rows with status 1
        final String ifName = pdu.getValueAsString(1);
        final int ownerType = pdu.getValueAsInt(2);
        final String indexOid = pdu.indexPortionOf(0, ipIndexOid);
        final int dot = indexOid.indexOf('.');
        if (dot < 0)
            return true;	// index without separator
        final String vrfIndex = indexOid.substring(dot+1);
        // The lookup key joins the VRF part and the owner type directly, for example "1.97.5" and
        // 2 give "1.97.52".
        if (hasVrf(vrfIndex + "" + ownerType))
            return true;
        /*
         * The index components after the first one are characters,
         * the last one is a number.
         */
        String targetString = "";
        int targetInt = 0;
        final StringTokenizer vrfTokenizer = new StringTokenizer(vrfIndex, "");
        vrfTokenizer.nextToken();	// skip the first index component
        while (vrfTokenizer.hasMoreTokens()) {
            targetInt = Integer.parseInt(vrfTokenizer.nextToken());
            if (vrfTokenizer.hasMoreTokens())
                targetString += (char)targetInt;
        }
        // The full index, the VRF part, the owner type and the interface name from column 1 are
        // passed on to the superclass's addRouteTarget.
        addRouteTarget(host, indexOid, vrfIndex, targetInt + "", ownerType, ifName, null);
        return true;
    }
	/**
	 * Records a VRF interface for each active row whose VRF part is not already known to hasVRFI;
	 * a known one is only logged.
	 */
	private boolean processVrfRow(AtiPdu pdu, AtiIPDHost host)
	{
        final int statusCol = pdu.getValueAsInt(0);
        if (1 != statusCol) return true;	// only rows with status 1
        boolean notLeaf = false;
        final String indexOid = pdu.indexPortionOf(0, routingInstanceOid);
        final int dot = indexOid.indexOf('.');
        if (dot < 0)
            return true;	// index without separator
        final String indexPrefix = indexOid.substring(0, dot);
        final String vrfIndex = indexOid.substring(dot+1);
        notLeaf = hasVRFI(vrfIndex);
        if (notLeaf) {
            AtiIPDDebug.msg(host, name, (messageTable[9]) + vrfIndex);
            return true;
        }
        String targetString = "";
        int targetInt = 0;
        final StringTokenizer vrfTokenizer = new StringTokenizer(vrfIndex, "");
        vrfTokenizer.nextToken();	// skip the first index component
        while (vrfTokenizer.hasMoreTokens()) {
            targetInt = Integer.parseInt(vrfTokenizer.nextToken());
            if (vrfTokenizer.hasMoreTokens())
                targetString += (char)targetInt;
        }
        // The full index and VRF part are passed to addVrfInterface; the three trailing arguments
        // are always null here.
        addVrfInterface(host, indexOid, vrfIndex, targetInt, null, null, null);
        return true;	// done with this row
    }
    /**
     * Creates one VPN-type object per active row whose VRF part has not been stored yet, filling
     * it with the router name, the route distinguisher in raw and display form, and a type name.
     */
    private boolean processVpnRow(AtiPdu pdu, AtiIPDHost host)
    {
        final int statusCol = pdu.getValueAsInt(0);
        if (1 != statusCol) return true;	// only rows with status 1
        final String routerName = pdu.getValueAsString(1);
        final byte[] rdBytes = pdu.getValueAsBytes(3);
        boolean isByteRd = false;
        String routeDistinguisher = "";
        // A value of exactly eight bytes is handled as binary and turned into hex; a value of any
        // other length is read as a string, and the display formatting below is skipped.
        if (rdBytes.length == 8) {	// 8 raw bytes, shown as hex
            isByteRd = true;
            routeDistinguisher = AtiConvert.byteToHexString(rdBytes);
        } else {
            routeDistinguisher = pdu.getValueAsString(3);
        }
        final String indexOid = pdu.indexPortionOf(0, vrfIndexOid);
        final int dot = indexOid.indexOf('.');
        if (dot < 0)
            return true;	// index without separator
        // The first index component is the VPN type; for index "4.1.97" the type is 4 and the VRF
        // part is "1.97".
        int vpnType = Integer.parseInt(indexOid.substring(0, dot));
        String vpnTypeName = "";
        // Types 1 to 10 each get their own name; any other value, including 0 or a negative
        // number, falls to the default entry.
        switch (vpnType) {
        case 1:
        	vpnTypeName = messageTable[25];
        	break;
        case 2:
        	vpnTypeName = messageTable[24];
        	break;
        case 3:
    		vpnTypeName = messageTable[17];
        	break;
        case 5:
    		vpnTypeName = messageTable[28];
        	break;
        case 4:
    		vpnTypeName = messageTable[30];
        	break;
        case 6:
    		vpnTypeName = messageTable[19];
        	break;
        case 7:
    		vpnTypeName = messageTable[36];
    		break;
    	case 8:
			vpnTypeName = messageTable[35];
			break;
		case 9:
			vpnTypeName = messageTable[33];
			break;
		case 10:
			vpnTypeName = messageTable[32];
			break;
		default:
			vpnTypeName = messageTable[34];
			break;
        }
        final String vrfIndex = indexOid.substring(dot+1);
        boolean notLeaf = false;
        String rt = "";
        final StringTokenizer vrfTokenizer = new StringTokenizer(vrfIndex, "");
        vrfTokenizer.nextToken();	// skip the first index component
        while (vrfTokenizer.hasMoreTokens()) {
            final int targetInt = Integer.parseInt(vrfTokenizer.nextToken());
            rt += (char)targetInt;
        }
        // The same VRF part is the key that storeVrf uses below, so a second row with an equal VRF
        // part is ignored.
        notLeaf = hasVrf(vrfIndex);
        if (notLeaf) {
            return true;
        }
        String displayRd = routeDistinguisher;
        if (isByteRd) {
	    	final int ridType = pdu.getValueAsInt(2);
	    	// For example, bytes 00 01 0A 00 00 01 00 64 take the address from 0A 00 00 01, and
	    	// the trailing hex "0064" is parsed as 100 and appended.
	    	if (ridType == 4) {	// address in bytes 2-5, number from byte 6 on
                final byte[] displayBytes = new byte[4];
                displayBytes[0] = rdBytes[2];
                displayBytes[1] = rdBytes[3];
                displayBytes[2] = rdBytes[4];
                displayBytes[3] = rdBytes[5];
                final String leftPart = AtiConvert.byteToHexString(rdBytes).substring(12);
                displayRd = AtiConvert.bytesToIPAddr(displayBytes) + "" +
                	Long.parseLong(leftPart, 16);
                AtiIPDDebug.msg(host, name, (messageTable[37]) + displayRd);
	    	}
	    	// Here the last four bytes give the number; a long is used so that a value up to
	    	// FFFFFFFF stays positive.
	    	if (ridType == 10) {	// address in bytes 0-3 reversed, number from byte 4 on
                final byte[] displayBytes = new byte[4];
                displayBytes[0] = rdBytes[3];
                displayBytes[1] = rdBytes[2];
                displayBytes[2] = rdBytes[1];
                displayBytes[3] = rdBytes[0];
                final String leftPart = AtiConvert.byteToHexString(rdBytes).substring(8);
                displayRd = AtiConvert.bytesToIPAddr(displayBytes) + "" +
                	Long.parseLong(leftPart, 16);
                AtiIPDDebug.msg(host, name, (messageTable[29]) + displayRd);
	    	}
        }
        new AtiIPDMPLSVRF();
    	AtiIPDMPLSVRF newVpn;
    	// Types 3 and 5 become L2VPN objects, 4 and 6 VPLS, 2 a plain VRF, and every other type,
    	// including the default, a VPN.
    	if (vpnType == 3 || vpnType == 5) {
    		newVpn = new AtiIPDMPLSL2VPN();
    	} else if (vpnType == 4 || vpnType == 6) {
    		newVpn = new AtiIPDMPLSVPLS();
    	} else if (vpnType == 2) {
    		newVpn = new AtiIPDMPLSVRF();
    	} else {
    		newVpn = new AtiIPDMPLSVPN();
    	}
    	newVpn.setSnmpIndex(indexOid);
    	newVpn.setProperty(messageTable[23], routerName);
        newVpn.setProperty(messageTable[21], displayRd);
        newVpn.setProperty(messageTable[18], vpnTypeName);
        newVpn.setProperty(messageTable[38], routeDistinguisher);
        newVpn.setProperty(messageTable[26], rt);
    	// The object is stored under its VRF part, which is what hasVrf checks for later rows.
    	storeVrf(vrfIndex, newVpn);
    	AtiIPDDebug.msg(host, name, (messageTable[20]) + indexOid +
    	    	(messageTable[27]) + vrfIndex + (messageTable[22]) + routerName +
    	    	(messageTable[31]) + displayRd);
        return true;	// done with this row
    }
	/**
	 * Builds a pseudowire endpoint from each row that has status 1 and admin status 1, and indexes
	 * it both by SNMP index and by type-plus-name key.
	 */
	private boolean processPwRow(AtiPdu pdu, AtiIPDHost host)
	{
		final int statusCol = pdu.getValueAsInt(pwIndexOid);
		if (1 != statusCol) return true;	// only rows with status 1
		final int adminCol = pdu.getValueAsInt(pwAdminStatusOid);
		if (1 != adminCol) return true;	// only rows with admin status 1
		final String remoteVal = pdu.getValueAsString(peerAddrOid);
		// The maps are created at the first row that passes both status checks, even if its index
		// is rejected below, so processPwIfRow later finds a non-null map.
		if (pwEndpointsByIndex == null) {
			pwEndpointsByIndex = new Hashtable<String,AtiIPDPWEndpoint>();
			host.node.savedVendorInfo().put(messageTable[12], pwEndpointsByIndex);
			pwEndpointsByKey = new Hashtable<String,Vector<AtiIPDPWEndpoint>>();
		}
		final String indexOid = pdu.indexPortionOf(pwIndexOid);
		final int[] indexOidValues = pdu.indexPortionArrayOf(pwIndexOid);
		if (indexOidValues == null)
			return true;
		if (indexOidValues.length < 2)
			return true;
		// The index layout is type, name length, name characters, then VC id; for example {5, 2,
		// 97, 98, 100} has length 5 = 3 + 2, gives name "ab", type 5 and VC id 100.
		if (indexOidValues.length != 3 + indexOidValues[1])
			return true;
		String vcName = "";
		for (int i=0; i<indexOidValues[1]; i++) {
			vcName += (char)indexOidValues[i+2];
		}
		final AtiIPDPWEndpoint newEndpoint = new AtiIPDPWEndpoint();
		newEndpoint.vcIndex = indexOid;
		newEndpoint.vcType = indexOidValues[0];
		newEndpoint.remoteAddress = remoteVal;
		newEndpoint.localSiteId = pdu.getValueAsLong(localSiteIdOid);
		newEndpoint.remoteSiteId = pdu.getValueAsLong(remoteSiteIdOid);
		newEndpoint.name = vcName;
		newEndpoint.description = vcName;
		newEndpoint.operStatus = pdu.getValueAsInt(pwOperStatusOid);
		newEndpoint.vcId = indexOidValues[indexOidValues.length-1];
		AtiIPDDebug.msg(host, name, (messageTable[15]) + newEndpoint.vcId + 
			(messageTable[16]) + newEndpoint.localSiteId + "" + newEndpoint.remoteSiteId +
			(messageTable[14]) + newEndpoint.remoteAddress + (messageTable[13]) +
			newEndpoint.name + (messageTable[11]) + newEndpoint.vcIndex);
		// A repeated index replaces the earlier endpoint in this map, while the key map below
		// keeps adding to its Vector.
		pwEndpointsByIndex.put(indexOid, newEndpoint);
		final String endpointKey = "" + newEndpoint.vcType + "" + vcName;
		Vector<AtiIPDPWEndpoint> foundEndpoint = pwEndpointsByKey.get(endpointKey);
		if (foundEndpoint == null) {
			foundEndpoint = new Vector<AtiIPDPWEndpoint>();
			pwEndpointsByKey.put(endpointKey, foundEndpoint);
		}
		foundEndpoint.add(newEndpoint);
		return true;	// go to next row, in any case
	}
	/**
	 * Copies the interface index from each active row onto every endpoint with the same type and
	 * name; it returns false, ending the table, only if no pseudowire row got past the status
	 * checks.
	 */
	private boolean processPwIfRow(AtiPdu pdu, AtiIPDHost host)
	{
		if (pwEndpointsByKey == null)
			return false;	// pseudowires required to affect
		final int statusCol = pdu.getValueAsInt(pwIfIndexOid);
		if (1 != statusCol) return true;	// only rows with status 1
		final int[] indexOidValues = pdu.indexPortionArrayOf(pwIfIndexOid);
		if (indexOidValues == null)
			return true;
		if (indexOidValues.length < 2)
			return true;
		if (indexOidValues.length != 3 + indexOidValues[1])
			return true;
		String vcName = "";
		for (int i=0; i<indexOidValues[1]; i++) {
			vcName += (char)indexOidValues[i+2];
		}
		final int vcType = indexOidValues[0];
		// This index uses the same type, length and name layout as the pseudowire table, but its
		// last component is the ifIndex, so {5, 2, 97, 98, 12} sets ifIndex 12 on every endpoint
		// keyed "5ab".
		final int ifIndex = indexOidValues[indexOidValues.length-1];
		final String endpointKey = "" + vcType + "" + vcName;
		final Vector<AtiIPDPWEndpoint> foundEndpoints = pwEndpointsByKey.get(endpointKey);
		if (foundEndpoints == null) return true;
		for (int i=0; i<foundEndpoints.size(); i++) {
			foundEndpoints.elementAt(i).derivedIfIndex = ifIndex;
		}
		AtiIPDDebug.msg(host, name, messageTable[0] + ifIndex + messageTable[2] +
			foundEndpoints.size() + messageTable[1] + endpointKey);
		return true;	// go to next row, in any case
	}
	/**
	 * Reads one active LSP row and passes the values to processLS, whose result decides whether
	 * the walk continues.
	 */
	private boolean processLspRow(AtiPdu pdu, AtiIPDHost host)
	{
		final int statusCol = pdu.getValueAsInt(lspStatusOid);
		if (1 != statusCol) return true;	// only rows with status 1
		String snmpIndex = pdu.indexPortionOf(lspNameOid);
		final int pathLen = pdu.getValueAsInt(lspNameOid);
		// Casting the long values to int keeps only their low 32 bits.
		final int inId = (int)pdu.getValueAsLong(lspLocalIdOid);
		final int outId = (int)pdu.getValueAsLong(lspRemoteIdOid);
		final int lspType = (currentState == lspState)?
			pdu.getValueAsInt(lspTypeOid) : 2;
		return processLS(host, snmpIndex, pathLen, inId, outId, lspType);
	}
	/**
	 * The GET returns a single value, so returning false ends this state after that one row.
	 */
	private boolean processRidRow(AtiPdu pdu, AtiIPDHost host)
	{
		final byte[] raw = pdu.getValueAsBytes(0);
		processLSRID(host, raw);
		return false;	// single row only
	}
	/**
	 * In the RID state, a noSuchName reply is logged and the walk moves straight to the next table
	 * instead of using the superclass's error handling.
	 */
	@Override
	public boolean processError(AtiPdu pdu, AtiIPDHost host)
	{
		if ((ridState == currentState) && pdu.hasNoSuchNameError()) {
			AtiIPDDebug.msg(host, name, messageTable[10]);
			return anotherTable(host);
		}
		return super.processError(pdu, host);
	}

	/**
	 * Only a one-character string is changed, by XOR with 0xc; a longer or empty string comes back
	 * as its plain characters.
	 */
	private static final char[] toMaskedChars(String str)
	{
		char[] chars = str.toCharArray();
		if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0xc);
		return chars;
	}
	/**
	 * Each character is XORed with a five-value mask that repeats by position, so index 7 uses
	 * mask[2], which is 44; the result is interned so that equal strings share one instance.
	 */
	private static final String fromMaskedChars(char[] chars)
	{
        final int mask[] = { 28, 40, 44, 38, 12 };
		for (int i=0, size=chars.length; i<size; i++) {
			chars[i] = (char)(chars[i] ^ mask[i%5]);
		}
		return new String(chars).intern();
	}
	/**
	 * Built once when the class loads; the methods use its entries by index as property names, log
	 * fragments and VPN type names, so reordering the entries changes every one of those uses.
	 */
	private static final String[] messageTable = {
		/*  0 */ fromMaskedChars(toMaskedChars("")),
		/*  1 */ fromMaskedChars(toMaskedChars("")),
		/*  2 */ fromMaskedChars(toMaskedChars("")),
		/*  3 */ fromMaskedChars(toMaskedChars("")),
		/*  4 */ fromMaskedChars(toMaskedChars("")),
		/*  5 */ fromMaskedChars(toMaskedChars("")),
        /*  6 */ fromMaskedChars(toMaskedChars("")),
		/*  7 */ fromMaskedChars(toMaskedChars("")),
		/*  8 */ fromMaskedChars(toMaskedChars("")),
		/*  9 */ fromMaskedChars(toMaskedChars("")),
		/* 10 */ fromMaskedChars(toMaskedChars("")),
		/* 11 */ fromMaskedChars(toMaskedChars("")),
		/* 12 */ fromMaskedChars(toMaskedChars("")),
		/* 13 */ fromMaskedChars(toMaskedChars("")),
		/* 14 */ fromMaskedChars(toMaskedChars("")),
		/* 15 */ fromMaskedChars(toMaskedChars("")),
		/* 16 */ fromMaskedChars(toMaskedChars("")),
        /* 17 */ fromMaskedChars(toMaskedChars("")),
        /* 18 */ fromMaskedChars(toMaskedChars("")),
        /* 19 */ fromMaskedChars(toMaskedChars("")),
        /* 20 */ fromMaskedChars(toMaskedChars("")),
        /* 21 */ fromMaskedChars(toMaskedChars("")),
        /* 22 */ fromMaskedChars(toMaskedChars("")),
        /* 23 */ fromMaskedChars(toMaskedChars("")),
        /* 24 */ fromMaskedChars(toMaskedChars("")),
        /* 25 */ fromMaskedChars(toMaskedChars("")),
        /* 26 */ fromMaskedChars(toMaskedChars("")),
        /* 27 */ fromMaskedChars(toMaskedChars("")),
        /* 28 */ fromMaskedChars(toMaskedChars("")),
        /* 29 */ fromMaskedChars(toMaskedChars("")),
        /* 30 */ fromMaskedChars(toMaskedChars("")),
        /* 31 */ fromMaskedChars(toMaskedChars("")),
    	/* 32 */ fromMaskedChars(toMaskedChars("")),
    	/* 33 */ fromMaskedChars(toMaskedChars("")),
    	/* 34 */ fromMaskedChars(toMaskedChars("")),
    	/* 35 */ fromMaskedChars(toMaskedChars("")),
    	/* 36 */ fromMaskedChars(toMaskedChars("")),
    	/* 37 */ fromMaskedChars(toMaskedChars("")),
    	/* 38 */ fromMaskedChars(toMaskedChars("")),
	};
	
}
