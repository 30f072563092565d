/*
 * Holds SNMP object identifiers and a few protocol constants as shared static values, with no
 * behaviour beyond building arrays. Most OIDs appear as int arrays (the _b fields), some as dotted
 * strings, and several in both forms with identical components. Scalar OIDs come from the static
 * build methods and are stored once in fields when the interface is initialized. Table-column OIDs
 * are literal arrays or strings without an instance suffix. Classes that implement or import the
 * interface read these fields directly; nothing here holds changing state or needs a call order.
 */
package com.zaldavia.discovery.core;

/**
 * Every field declared in an interface is implicitly public static final, so implementing classes
 * see these names unqualified.
 */
public interface AtiSnmpConsts {
	public static final String COMMUNITY = "public";
	/**
	 * Every dotted-string OID in this interface begins with this prefix. The dot3ad arrays,
	 * PRIVATE_b and the engine-ID OID lie outside it.
	 */
	public static final String MIB2 = "1.3.6.1.2.1";
	public static final int VALID_ROW = 1;
	public static final int ADDRTYPE_V4 = 1;
	public static final int ADDRTYPE_V6 = 2;
	/**
	 * Octet length of a MAC address.
	 */
	public static final int MACADDRESSSIZE = 6;
	/**
	 * Set once, during interface initialization, by calling the matching build method. The field
	 * keeps that single array, while each later call to the build method returns a new one.
	 */
	public static final int[] sysDescr_b = buildSysDescrOid();
	public static final int[] sysObjectID_b = buildSysObjectIDOid();
	public static final int[] sysContact_b = buildSysContactOid();
	public static final int[] sysName_b = buildSysNameOid();
	public static final int[] sysLocation_b = buildSysLocationOid();
	public static final int[] sysServices_b = buildSysServicesOid();
	public static final int[] v3EngineId_b = buildV3EngineIdOid();
	/**
	 * The trailing comma adds no element, so this prefix has six components. Enterprise-specific
	 * OIDs are formed by appending components after it.
	 */
	public static final int[] PRIVATE_b = { 1, 3, 6, 1, 4, 1, };
	/**
	 * Column OIDs in this group carry no instance suffix. A value for one interface is addressed
	 * by appending its index: ifDescr_b followed by 3 names the description of interface 3.
	 */
	public static final int[] ifIndex_b = { 1, 3, 6, 1, 2, 1, 2, 2, 1, 1, };
	public static final int[] ifDescr_b = { 1, 3, 6, 1, 2, 1, 2, 2, 1, 2, };
	public static final int[] ifType_b = { 1, 3, 6, 1, 2, 1, 2, 2, 1, 3, };//Integer
	public static final int[] ifSpeed_b = { 1, 3, 6, 1, 2, 1, 2, 2, 1, 5, };
	public static final int[] ifPhysAddress_b = { 1, 3, 6, 1, 2, 1, 2, 2, 1, 6, };
	public static final int[] ifAdminStatus_b = { 1, 3, 6, 1, 2, 1, 2, 2, 1, 7, };
	public static final int[] ifOperStatus_b = { 1, 3, 6, 1, 2, 1, 2, 2, 1, 8, };
	/**
	 * The ifName, ifHighSpeed, ifConnector and ifAlias columns sit under 1.3.6.1.2.1.31.1.1.1, so
	 * unlike the columns above they do not start with ifTable_b.
	 */
	public static final int[] ifName_b = { 1, 3, 6, 1, 2, 1, 31, 1, 1, 1, 1, };//String
	public static final int[] ifHighSpeed_b = { 1, 3, 6, 1, 2, 1, 31, 1, 1, 1, 15, };//Gauge32
	public static final int[] ifConnector_b = { 1, 3, 6, 1, 2, 1, 31, 1, 1, 1, 17, };//TruthValue
	public static final int[] ifAlias_b = { 1, 3, 6, 1, 2, 1, 31, 1, 1, 1, 18, };//String
	/**
	 * Common prefix of ifIndex_b through ifOperStatus_b and of ifMTU_b. Each of those is this
	 * array plus one more component; for example, ifSpeed_b adds 5.
	 */
	public static final int[] ifTable_b = { 1, 3, 6, 1, 2, 1, 2, 2, 1, };
	public static final int[] ifMTU_b = {1,3,6,1,2,1,2,2,1,4,};//32bit integer
	/**
	 * Dotted-string forms, each with the same components as the _b array of the same base name,
	 * for callers that take OIDs as text.
	 */
	public static final String ifIndex = "1.3.6.1.2.1.2.2.1.1";
	public static final String ifDescr = "1.3.6.1.2.1.2.2.1.2";
	public static final String ifType = "1.3.6.1.2.1.2.2.1.3";
	public static final String ifSpeed = "1.3.6.1.2.1.2.2.1.5";
	public static final String ifPhysAddress = "1.3.6.1.2.1.2.2.1.6";
	public static final String ifAdminStatus = "1.3.6.1.2.1.2.2.1.7";
	public static final String ifOperStatus = "1.3.6.1.2.1.2.2.1.8";
	public static final String ifName = "1.3.6.1.2.1.31.1.1.1.1";
	public static final String ifHighSpeed = "1.3.6.1.2.1.31.1.1.1.15";
	public static final String ifConnector = "1.3.6.1.2.1.31.1.1.1.17";
	public static final String ifAlias = "1.3.6.1.2.1.31.1.1.1.18";
	public static final int[] ipAdEntAddr_b = { 1, 3, 6, 1, 2, 1, 4, 20, 1, 1, };
	public static final int[] ipAdEntIndex_b = { 1, 3, 6, 1, 2, 1, 4, 20, 1, 2, };
	public static final int[] ipAdNetMask_b = { 1, 3, 6, 1, 2, 1, 4, 20, 1, 3, };
	public static final String ipAdEntAddr = "1.3.6.1.2.1.4.20.1.1";
	public static final String ipAdEntIndex = "1.3.6.1.2.1.4.20.1.2";
	public static final String ipAdNetMask = "1.3.6.1.2.1.4.20.1.3";
	/**
	 * Only the ifIndex column of this table has a string form here. The type and prefix columns
	 * exist only as arrays.
	 */
	public static final String v6IpAddrIfIndex = "1.3.6.1.2.1.4.34.1.3";
	public static final int[] v6IpAddrIfIndex_b = { 1, 3, 6, 1, 2, 1, 4, 34, 1, 3, };
	public static final int[] v6IpAddrType_b = { 1, 3, 6, 1, 2, 1, 4, 34, 1, 4, };
	public static final int[] v6IpAddrPrefix_b = { 1, 3, 6, 1, 2, 1, 4, 34, 1, 5, };//PrefixNum
	/**
	 * Lies under 1.3.6.1.2.1.55 rather than the 4.34 table used by the other v6 arrays.
	 */
	public static final int[] v655IpAddrPrefix_b = { 1, 3, 6, 1, 2, 1, 55, 1, 8, 1, 2, };//Prefix Value
	public static final int[] ipNetToMediaPhysAddress_b = { 1, 3, 6, 1, 2, 1, 4, 22, 1, 2, };
	public static final int[] ipNetToMediaType_b = {1,3,6,1,2,1,4,22,1,4,};
	/**
	 * These columns come from the 1.3.6.1.2.1.4.35.1 table, distinct from the ipNetToMedia columns
	 * under 4.22.1 above.
	 */
	public static final int[] v4v6MAC_b = {1,3,6,1,2,1,4,35,1,4,};
	public static final int[] v4v6Type_b = {1,3,6,1,2,1,4,35,1,6,};
	public static final int[] v4v6RowStatus_b = {1,3,6,1,2,1,4,35,1,8,};
	/**
	 * Columns of the same 47.1.1.1.1 table, told apart only by their last component, which runs
	 * from 2 to 13.
	 */
	public static final int[] entDescription_b = {1,3,6,1,2,1,47,1,1,1,1,2,};
	public static final int[] entVendorType_b = {1,3,6,1,2,1,47,1,1,1,1,3,};
	public static final int[] entContainedIn_b = {1,3,6,1,2,1,47,1,1,1,1,4,};
	public static final int[] entClass_b = {1,3,6,1,2,1,47,1,1,1,1,5,};
	public static final int[] entRelPos_b = {1,3,6,1,2,1,47,1,1,1,1,6,};
	public static final int[] entPhyName_b = {1,3,6,1,2,1,47,1,1,1,1,7,};
	public static final int[] entFWRev_b = {1,3,6,1,2,1,47,1,1,1,1,9,};
	public static final int[] entSWRev_b = {1,3,6,1,2,1,47,1,1,1,1,10,};
	public static final int[] entSerial_b = {1,3,6,1,2,1,47,1,1,1,1,11,};
	public static final int[] entModel_b = {1,3,6,1,2,1,47,1,1,1,1,13,};
	public static final int[] alias_b = { 1,3,6,1,2,1,47,1,3,2,1,2,};
	/**
	 * Same value as ifIndex, so code comparing against either string gets the same result.
	 */
	public static final String ifIndexMatch = "1.3.6.1.2.1.2.2.1.1";
	public static final int[] frCircuitDlci_b = { 1,3,6,1,2,1,10,32,2,1,2, };
	public static final int[] frCircuitIfIndex_b = { 1,3,6,1,2,1,10,32,2,1,1, };
	public static final int[] frCircuitState_b = { 1,3,6,1,2,1,10,32,2,1,3, };
	/**
	 * The ATM status OIDs exist only as strings, with no array form.
	 */
	public static final String atmVplOperStatus = "1.3.6.1.2.1.37.1.6.1.3";
	public static final String atmVclOperStatus = "1.3.6.1.2.1.37.1.7.1.4";
	public static final String atmVpCrossConnectAdminStatus = "1.3.6.1.2.1.37.1.9.1.6";
	public static final String atmVcCrossConnectAdminStatus = "1.3.6.1.2.1.37.1.11.1.8";
	public static final int[] ipFwd_b = buildIpFwdOid();
	public static final int[] ipFwdV6_b = buildIpFwdV6Oid();
	public static final int[] ifNumber_b = buildIfNumberOid();
	public static final String ipRouteNextHop = "1.3.6.1.2.1.4.21.1.7";
	public static final String ipNetToMediaPhysAddress = "1.3.6.1.2.1.4.22.1.2";
	/**
	 * Names the whole 1.3.6.1.2.1.22 subtree rather than a column, and each rptr string below
	 * starts with it.
	 */
	public static final String rptrExistence = "1.3.6.1.2.1.22";
	public static final String rptrGroupCapacity = "1.3.6.1.2.1.22.1.1.1";
	public static final String rptrGroupIndex = "1.3.6.1.2.1.22.1.2.1.1.1";
	public static final String rptrGroupDescr = "1.3.6.1.2.1.22.1.2.1.1.2";
	public static final String rptrGroupObjectID = "1.3.6.1.2.1.22.1.2.1.1.3";
	public static final String rptrGroupPortCapacity = "1.3.6.1.2.1.22.1.2.1.1.6";
	public static final String rptrAddrTrackGroupIndex = "1.3.6.1.2.1.22.3.3.1.1.1";
	public static final String rptrAddrTrackPortIndex = "1.3.6.1.2.1.22.3.3.1.1.2";
	public static final String rptrAddrTrackLastSourceAddress = "1.3.6.1.2.1.22.3.3.1.1.3";
	public static final String rptrAddrTrackSourceAddrChanges = "1.3.6.1.2.1.22.3.3.1.1.4";
	public static final String rptrAddrTrackLastNewLastSrcAddress = "1.3.6.1.2.1.22.3.3.1.1.5";
	public static final String rptrMauStatus = "1.3.6.1.2.1.26.1.1.1.6";
	public static final String dot1dBaseBridgeAddress = "1.3.6.1.2.1.17.1.1";
	/**
	 * Unlike the arrays from the build methods, these bridge scalars end without the .0 instance
	 * suffix.
	 */
	public static final int[] dot1dBaseBridgeAddress_b = { 1,3,6,1,2,1,17,1,1, };
	public static final int[] dot1dBaseNumbPorts_b = { 1,3,6,1,2,1,17,1,2, };
	public static final int[] dot1dBasePortIfIndex_b = { 1,3,6,1,2,1,17,1,4,1,2, };
	public static final int[] dot1TpFdbAddress_b = { 1,3,6,1,2,1,17,4,3,1,1, };
	public static final int[] dot1TpFdbPort_b = { 1,3,6,1,2,1,17,4,3,1,2, };
	public static final int[] dot1TpFdbStatus_b = { 1,3,6,1,2,1,17,4,3,1,3, };
	/**
	 * The dot1q forwarding-table columns have 13 components, two more than the dot1d ones above.
	 * The prefix length to strip from a returned OID therefore differs between the two forms.
	 */
	public static final int[] dot1qTpFdbAddress_b = { 1,3,6,1,2,1,17,7,1,2,2,1,1, };
	public static final int[] dot1qTpFdbPort_b = { 1,3,6,1,2,1,17,7,1,2,2,1,2, };
	public static final int[] dot1qTpFdbStatus_b = { 1,3,6,1,2,1,17,7,1,2,2,1,3, };
	public static final String dot1dStpPortDesignatedBridge = "1.3.6.1.2.1.17.2.15.1.8";
	public static final String dot1dStpPortDesignatedPort = "1.3.6.1.2.1.17.2.15.1.9";
	public static final int[] dot1dStpPortEnabled_b = { 1,3,6,1,2,1,17,2,15,1,4, };
	public static final int[] dot1dStpPortDesignatedRoot_b = { 1,3,6,1,2,1,17,2,15,1,6, };
	public static final int[] dot1dStpPortDesignatedBridge_b = { 1,3,6,1,2,1,17,2,15,1,8, };
	public static final int[] dot1dStpPortDesignatedPort_b = { 1,3,6,1,2,1,17,2,15,1,9, };
	public static final int[] dot3adAggActorSystemId_b = {1,2,840,10006,300,43,1,1,1,1,4,};
	public static final int[] dot3adAggAggregateOrIndividual_b = {1,2,840,10006,300,43,1,1,1,1,5,};
	public static final int[] dot3adAggOperKey_b = {1,2,840,10006,300,43,1,1,1,1,7,};
	public static final int[] dot3adAggPartnerSystemId_b = {1,2,840,10006,300,43,1,1,1,1,8,};
	public static final int[] dot3adAggPartnerOperKey_b = {1,2,840,10006,300,43,1,1,1,1,10,};
	public static final int[] dot3adAggPortListPorts_b = {1,2,840,10006,300,43,1,1,2,1,1,};
	public static final int[] dot3adAggPortAttachedAggId_b = {1,2,840,10006,300,43,1,2,1,1,13,};
	public static final int[] dot3adAggPortActorPort_b = {1,2,840,10006,300,43,1,2,1,1,14,};
	public static final int[] dot3adAggPortPartnerOperPort_b = {1,2,840,10006,300,43,1,2,1,1,17,};

	// Scalar OIDs below end with the .0 instance suffix.
	public static int[] buildSysDescrOid() {
		// Returns a new array on every call, while sysDescr_b keeps the one built at
		// initialization.
		return new int[] { 1, 3, 6, 1, 2, 1, 1, 1, 0, };
	}

	public static int[] buildSysObjectIDOid() {
		return new int[] { 1, 3, 6, 1, 2, 1, 1, 2, 0, };
	}

	public static int[] buildSysContactOid() {
		return new int[] { 1, 3, 6, 1, 2, 1, 1, 4, 0, };
	}

	public static int[] buildSysNameOid() {
		return new int[] { 1, 3, 6, 1, 2, 1, 1, 5, 0, };
	}

	public static int[] buildSysLocationOid() {
		return new int[] { 1, 3, 6, 1, 2, 1, 1, 6, 0, };
	}

	public static int[] buildSysServicesOid() {
		return new int[] { 1, 3, 6, 1, 2, 1, 1, 7, 0, };
	}

	/**
	 * Lies under 1.3.6.1.6.3 rather than MIB2, and has 11 components including the .0 suffix.
	 */
	public static int[] buildV3EngineIdOid() {
		return new int[] { 1, 3, 6, 1, 6, 3, 10, 2, 1, 1, 0, };
	}

	/**
	 * ipFwd_b, ipFwdV6_b and ifNumber_b are assigned from these methods in their field
	 * declarations. Because the methods read no fields, the order of the field declarations does
	 * not affect the values.
	 */
	public static int[] buildIpFwdOid() {
		return new int[] { 1, 3, 6, 1, 2, 1, 4, 1, 0, };
	}

	public static int[] buildIpFwdV6Oid() {
		return new int[] { 1, 3, 6, 1, 2, 1, 4, 25, 0, };
	}

	public static int[] buildIfNumberOid() {
		return new int[] { 1, 3, 6, 1, 2, 1, 2, 1, 0, };
	}
}
