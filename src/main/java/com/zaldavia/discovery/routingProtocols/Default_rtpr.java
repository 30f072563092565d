package com.zaldavia.discovery.routingProtocols;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDISIS;
import com.zaldavia.discovery.domain.AtiIPDISISInterface;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregator;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.domain.AtiIPDOSPF;
import com.zaldavia.discovery.domain.AtiIPDOSPFInterface;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * 
 * Reads the standard OSPF, BGP and IS-IS MIB data of a router. <br><br>
 * OSPF router and interface data is read for versions 2 and 3, followed by the
 * BGP scalars and the IS-IS system, circuit and adjacency tables.
 */
public class Default_rtpr extends AtiRoutingProtocolVendorExtension
							implements AtiSnmpConsts
							
{

	private final static String lookupName7;
	private final static String lookupName1;
	private final static String lookupName5;
	private final static String lookupName2;
	private final static String lookupName8;
	private final static String lookupName3;
	private final static String lookupName4;
	private final static String lookupName6;
	private final static String lookupName9;
	
   	
	private final static String[] lookupStrings;
	private final static int[] routerOptionsOid;
	private final static int[] asNumberOid;
	private final static int[] ipAddressOid;
	private final static int[] isisLevelOid;
	private final static int[] isisVersionOid;
	private final static int[] systemIdOid;
	private final static int[] isisFlagsOid;
	private final static int[] circuitIndexOid;
	private final static int[] circuitTypeOid;
	private final static int[] circuitMetricOid;
	private final static int[] adjacencyOid;


	static {

		lookupName7 = decodeString(toCharArray(""));
		lookupName1 = decodeString(toCharArray(""));
		lookupName5 = decodeString(toCharArray(""));
		
		lookupName2 = decodeString(toCharArray(""));
		lookupName8 = decodeString(toCharArray(""));
		lookupName3 = decodeString(toCharArray(""));
		lookupName4 = decodeString(toCharArray(""));
		lookupName6 = decodeString(toCharArray(""));
		
		lookupName9 = decodeString(toCharArray(""));
		
		lookupStrings = new String[90];
		lookupStrings[0] = decodeString(toCharArray(""));
		lookupStrings[1] = decodeString(toCharArray(""));
		lookupStrings[2] = decodeString(toCharArray(""));
		lookupStrings[3] = decodeString(toCharArray(""));
		lookupStrings[4] = decodeString(toCharArray(""));
		lookupStrings[5] = decodeString(toCharArray(""));
		lookupStrings[6] = decodeString(toCharArray(""));
		lookupStrings[7] = decodeString(toCharArray(""));
		lookupStrings[8] = decodeString(toCharArray(""));
		lookupStrings[9] = decodeString(toCharArray(""));
		lookupStrings[10] = decodeString(toCharArray(""));
		lookupStrings[11] = decodeString(toCharArray(""));
		lookupStrings[12] = decodeString(toCharArray(""));
		lookupStrings[13] = decodeString(toCharArray(""));
		lookupStrings[14] = decodeString(toCharArray(""));
		lookupStrings[15] = decodeString(toCharArray(""));
		lookupStrings[16] = decodeString(toCharArray(""));
		lookupStrings[17] = decodeString(toCharArray(""));
		lookupStrings[18] = decodeString(toCharArray(""));
		lookupStrings[19] = decodeString(toCharArray(""));
		lookupStrings[20] = decodeString(toCharArray(""));
		lookupStrings[21] = decodeString(toCharArray(""));
		lookupStrings[22] = decodeString(toCharArray(""));
		lookupStrings[23] = decodeString(toCharArray(""));
		lookupStrings[24] = decodeString(toCharArray(""));
		lookupStrings[25] = decodeString(toCharArray(""));
		lookupStrings[26] = decodeString(toCharArray(""));
		lookupStrings[27] = decodeString(toCharArray(""));
		lookupStrings[28] = decodeString(toCharArray(""));
		lookupStrings[29] = decodeString(toCharArray(""));
		lookupStrings[30] = decodeString(toCharArray(""));
		lookupStrings[31] = decodeString(toCharArray(""));
		lookupStrings[32] = decodeString(toCharArray(""));
		lookupStrings[33] = decodeString(toCharArray(""));
		lookupStrings[34] = decodeString(toCharArray(""));
		lookupStrings[35] = decodeString(toCharArray(""));
		lookupStrings[36] = decodeString(toCharArray(""));
		lookupStrings[37] = decodeString(toCharArray(""));
		lookupStrings[38] = decodeString(toCharArray(""));
		lookupStrings[39] = decodeString(toCharArray(""));
		lookupStrings[40] = decodeString(toCharArray(""));
		lookupStrings[41] = decodeString(toCharArray(""));
		lookupStrings[42] = decodeString(toCharArray(""));
		lookupStrings[43] = decodeString(toCharArray(""));
		lookupStrings[44] = decodeString(toCharArray(""));
		lookupStrings[45] = decodeString(toCharArray(""));
		lookupStrings[46] = decodeString(toCharArray(""));
		lookupStrings[47] = decodeString(toCharArray(""));
		lookupStrings[48] = decodeString(toCharArray(""));
		lookupStrings[49] = decodeString(toCharArray(""));
		lookupStrings[50] = decodeString(toCharArray(""));
		lookupStrings[51] = decodeString(toCharArray(""));
		lookupStrings[52] = decodeString(toCharArray(""));
		lookupStrings[53] = decodeString(toCharArray(""));
		lookupStrings[54] = decodeString(toCharArray(""));
		lookupStrings[55] = decodeString(toCharArray(""));
		lookupStrings[56] = decodeString(toCharArray(""));
		lookupStrings[57] = decodeString(toCharArray(""));
		lookupStrings[58] = decodeString(toCharArray(""));
		lookupStrings[59] = decodeString(toCharArray(""));
		lookupStrings[60] = decodeString(toCharArray(""));
		lookupStrings[61] = decodeString(toCharArray(""));
		lookupStrings[62] = decodeString(toCharArray(""));
		lookupStrings[63] = decodeString(toCharArray(""));
		lookupStrings[64] = decodeString(toCharArray(""));
		
		lookupStrings[65] = decodeString(toCharArray(""));
		lookupStrings[66] = decodeString(toCharArray(""));
		lookupStrings[67] = decodeString(toCharArray(""));
		lookupStrings[68] = decodeString(toCharArray(""));
		lookupStrings[69] = decodeString(toCharArray(""));
		lookupStrings[70] = decodeString(toCharArray(""));
		lookupStrings[71] = decodeString(toCharArray(""));
		lookupStrings[72] = decodeString(toCharArray(""));
		lookupStrings[73] = decodeString(toCharArray(""));
		lookupStrings[74] = decodeString(toCharArray(""));
		lookupStrings[75] = decodeString(toCharArray(""));
		lookupStrings[76] = decodeString(toCharArray(""));
		lookupStrings[77] = decodeString(toCharArray(""));
		lookupStrings[78] = decodeString(toCharArray(""));
		lookupStrings[79] = decodeString(toCharArray(""));
		lookupStrings[80] = decodeString(toCharArray(""));
		lookupStrings[81] = decodeString(toCharArray(""));
		lookupStrings[82] = decodeString(toCharArray(""));
		lookupStrings[83] = decodeString(toCharArray(""));
		lookupStrings[84] = decodeString(toCharArray(""));
		lookupStrings[85] = decodeString(toCharArray(""));
		lookupStrings[86] = decodeString(toCharArray(""));
		lookupStrings[87] = decodeString(toCharArray(""));
		lookupStrings[88] = decodeString(toCharArray(""));
		lookupStrings[89] = decodeString(toCharArray(""));
		
		
		routerOptionsOid = new int[] { 1, 3, 6, 1, 2, 1, 15, 1, 0 };
		asNumberOid      = new int[] { 1, 3, 6, 1, 2, 1, 15, 2, 0 };
		ipAddressOid     = new int[] { 1, 3, 6, 1, 2, 1, 15, 4, 0 };
		isisLevelOid 	 = new int[] { 1, 3, 6, 1, 2, 1, 138, 1, 1, 1, 2, 0 };
		isisVersionOid 	 = new int[] { 1, 3, 6, 1, 2, 1, 138, 1, 1, 1, 1, 0 };
		systemIdOid 	 = new int[] { 1, 3, 6, 1, 2, 1, 138, 1, 1, 1, 3, 0 };
		isisFlagsOid 	 = new int[] { 1, 3, 6, 1, 2, 1, 138, 1, 1, 1, 12, 0 };
		circuitIndexOid  = new int[] {  };
		circuitTypeOid   = new int[] {  };
		circuitMetricOid = new int[] {  };
		adjacencyOid 	 = new int[] {  };

	}

	static final int stateIndex0 = 0,		///< @brief The snmp state index
			 stateIndex1 = 1,				///< @brief The snmp state index
			 stateIndex2 = 2,				///< @brief The snmp state index
			 stateIndex3 = 3,				///< @brief The snmp state index
			 stateIndex4 = 4,			///< @brief The snmp state index
			 stateIndex5 = 5,				///< @brief The snmp state index
			 stateIndex6 = 6,				///< @brief The snmp state index
			 stateIndex7 = 7;				///< @brief The snmp state index

	/**
	 * Prepares internal variables before they are used. <br>
	 * Here we initialise the table-checker and reset state counter.
	 */
	@Override
	public void initialize() {
		super.initialize();

		numStates = 8;	// set number of states

		checkForTable = new boolean[numStates];
		checkForTable[stateIndex0] = false;
		checkForTable[stateIndex1] = true;
		checkForTable[stateIndex2] = false;
		checkForTable[stateIndex3] = true;
		checkForTable[stateIndex4] = false;
		checkForTable[stateIndex5] = false;
		checkForTable[stateIndex6] = true;
		checkForTable[stateIndex7] = true;
	}

	/**
	 * Adds variables to be read from the host.
	 * @param ipdPdu AtiPdu SNMP data unit
	 * @param host Net host
	 */
	@Override
	public void addVars(AtiPdu ipdPdu, AtiIPDHost host)
	{
		int ci = AtiRoutingProtocolVendorExtension.flag; 
		switch (currentState)
		{
			case stateIndex0: // OSPF router
				ipdPdu.addVar(lookupStrings[57]);
				ipdPdu.addVar(lookupStrings[58]);
				if(ci == 0)
					return;
			case stateIndex1: // OSPF IF
				ipdPdu.addVar(lookupStrings[51]);
				ipdPdu.addVar(lookupStrings[55]);
				ipdPdu.addVar(lookupStrings[49]);
				ipdPdu.addVar(lookupStrings[50]);
				ipdPdu.addVar(lookupStrings[60]);
				if(ci == 0)
					return;
			case stateIndex2: // OSPFv3 router
				ipdPdu.addVar(lookupStrings[62]);
				ipdPdu.addVar(lookupStrings[59]);
				if(ci == 0)
					return;
			case stateIndex3: // OSPFv3 IF
				ipdPdu.addVar(lookupStrings[54]);
				ipdPdu.addVar(lookupStrings[61]);
				ipdPdu.addVar(lookupStrings[53]);
				ipdPdu.addVar(lookupStrings[56]);
				ipdPdu.addVar(lookupStrings[52]);
				if(ci == 0)
					return;
			case stateIndex4: // BGP peer
				ipdPdu.addVar(ipAddressOid);
				ipdPdu.addVar(routerOptionsOid);
				ipdPdu.addVar(asNumberOid);
				if(ci == 0)
					return;
			case stateIndex5: // ISIS ST
				ipdPdu.addVar(systemIdOid);
				ipdPdu.addVar(isisVersionOid);
				ipdPdu.addVar(isisLevelOid);
				ipdPdu.addVar(isisFlagsOid);
				if(ci == 0)
					return;
			case stateIndex6: // ISIS IF
				ipdPdu.addVar(circuitIndexOid);
				ipdPdu.addVar(circuitTypeOid);
				ipdPdu.addVar(circuitMetricOid);
				if(ci == 0)
					return;
			case stateIndex7: // ISIS neighbors
				ipdPdu.addVar(adjacencyOid);
				return;
		}
	}

	/**
	 * Adds information to the host for the row being processed. The data for
	 * the row is within the pdu.
	 * @param pdu AtiPdu SNMP data unit
	 * @param host Net host
	 * @return true for processing further rows false for no more rows
	 */
	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host)
	{
		switch (currentState)
		{
			case stateIndex0: // OSPF ST
				return readOspfRouter(pdu, host, lookupStrings[47], 2);
			case stateIndex1: // OSPF IF
				return readOspfInterface(pdu, host, lookupStrings[48], 2);
			case stateIndex2: // OSPFv3 ST
				return readOspfRouter(pdu, host, lookupStrings[45], 3);
			case stateIndex3: // OSPFv3 IF
				return readOspfInterface(pdu, host, lookupStrings[46], 3);
			case stateIndex4: // BGP peer
				return readBgpPeer(pdu, host);
			case stateIndex5: // ISIS ST
				return readIsisSystem(pdu, host);
			case stateIndex6: // ISIS IF
				return readIsisInterface(pdu, host);
			case stateIndex7: // ISIS adjacency
				return readIsisAdjacency(pdu, host);
		}
		return true;
	}

	/**
	 * Stores the BGP identifier, version flags and local AS number on the node.
	 * @param pdu The API to peruse the argument pdu (The SNMP interface)
	 * @param host A class to build the new host
	 * @return false for processing is finished here
	 */
	private boolean readBgpPeer(AtiPdu pdu, AtiIPDHost host)
	{
		String id = AtiConvert.bytesToIPAddr(pdu.getValueAsBytes(ipAddressOid)),
			   flags = "";

		int asNo;
		byte[] b;
		b = pdu.getValueAsBytes(routerOptionsOid);

		if ((b[0] & 0x80) > 0)
			flags += "";
		if ((b[0] & 0x40) > 0)
			flags += lookupStrings[75];
		if ((b[0] & 0x20) > 0)
			flags += lookupStrings[68];
		if ((b[0] & 0x10) > 0)
			flags += lookupStrings[71];
		if ((b[0] & 0x08) > 0)
			flags += lookupStrings[66];
		if ((b[0] & 0x04) > 0)
			flags += lookupStrings[67];
		if ((b[0] & 0x02) > 0)
			flags += lookupStrings[69];
		if ((b[0] & 0x01) > 0)
			flags += lookupStrings[63];
		if (flags.startsWith(""))
			flags = flags.substring(1);
		asNo   = pdu.getValueAsInt(asNumberOid);

		AtiIPDDebug.msg(host, name, lookupStrings[64] + id + lookupStrings[72] + flags + lookupStrings[74] + asNo);

		host.node.setProperty(lookupStrings[65], id);
        host.node.setProperty(lookupStrings[70], flags+"");
        host.node.setProperty(lookupStrings[73], asNo+"");
		host.node.doesBGP(true);
		
		return false;
	}

	/**
	 * Reads the OSPF router id and stores a new OSPF object of the given version.
	 * @param pdu SNMP data unit
	 * @param host AtiIPDHost
	 * @param line prefix of the variable names
	 * @param ver version
	 * @return false for processing is finished here
	 */
	private boolean readOspfRouter(AtiPdu pdu, AtiIPDHost host, String line, int ver)
	{
		String rid = "";
		final AtiAsnOctets aso = (AtiAsnOctets) pdu.getValue(line + lookupStrings[12], false);
		byte[] b = aso.getValue();
		rid = (b[0] & 0xFF) + "" + (b[1] & 0xFF) + "" + (b[2] & 0xFF) + "" + (b[3] & 0xFF);
		int ride = ((AtiAsnInteger) pdu.getValue(line + lookupStrings[14], false)).value();
		AtiIPDDebug.msg(host, name, lookupStrings[11] + rid
				+ lookupStrings[13] + ride);

		AtiIPDOSPF ospf = new AtiIPDOSPF();
		ospf.setVersion(ver);
		ospf.setRouterId(rid);
		setOSPF(ospf, ver);
		host.node.doesOSPF(true);
		return false;
	}

	/**
	 * reads the ospf interface table. <br>
	 * @param pdu SNMP data unit
	 * @param host AtiIPDHost
	 * @param line prefix of the variable names
	 * @param ver version
	 * @return false if there is no OSPF object of that version, else true
	 */
	private boolean readOspfInterface(AtiPdu pdu, AtiIPDHost host, String line, int ver) {

		int ci = AtiRoutingProtocolVendorExtension.flag; 
		String ip, sn, ste;
		int ifIndex, pr, t = 0;

		byte[] b;
		AtiIPDOSPF ospfRouterData = getOSPF(ver);
		String snmp_index;
		if (ospfRouterData == null) {
			return false;
		}
		b = ((AtiAsnOctets) pdu.getValue(line + lookupStrings[17])).getValue();
		ip = (b[0] & 0xFF) + "" + (b[1] & 0xFF) + "" + (b[2] & 0xFF) + ""
				+ (b[3] & 0xFF);

		ifIndex = ((AtiAsnInteger) pdu.getValue(line + lookupStrings[33])).value();
		snmp_index = ip + "" + ifIndex;

		if (ifIndex == 0) {
			ifIndex = host.node.interfaceIndexForIpAddress(ip);
			if(ci != 0)
				ip = lookupStrings[18];
		} else
			ip = lookupStrings[18];

		b = ((AtiAsnOctets) pdu.getValue(line + lookupStrings[23])).getValue();
		sn = (b[0] & 0xFF) + "" + (b[1] & 0xFF) + "" + (b[2] & 0xFF) + ""
				+ (b[3] & 0xFF);

		t = ((AtiAsnInteger) pdu.getValue(line + lookupStrings[27])).value();
		ste = "";
		switch (t) {
		case 1:
			ste = lookupStrings[31];
			if (ci == 0)
				break;
		case 2:
			ste = lookupStrings[35];
			if (ci == 0)
				break;
		case 3:
			ste = lookupStrings[21];
			if (ci == 0)
				break;
		default:
			ste = lookupStrings[30] + t;
		}
		pr = ((AtiAsnInteger) pdu.getValue(line + lookupStrings[28])).value();
		
		AtiIPDOSPFInterface ri = new AtiIPDOSPFInterface();
		ri.setSnmpIndex(snmp_index);
		ri.setProperty(lookupStrings[24], ip);
		ri.setProperty(lookupStrings[29], ifIndex + "");
		ri.setProperty(lookupStrings[25], ste);
		ri.setProperty(lookupStrings[32], sn);
		ri.setProperty(lookupStrings[26], pr + "");
		ri.setProperty(lookupStrings[16], ip + "" + ifIndex);
		addOSPFInterface(ri);
		ospfRouterData.addInterface(ri);
		AtiIPDDebug.msg(host, name, lookupStrings[19] + snmp_index
				+ lookupStrings[15] + ip + lookupStrings[34] + ifIndex
				+ lookupStrings[20] + ste + lookupStrings[22] + sn);

		return true;
	}

	/**
	 * Reads the IS-IS system id, level, version and flags into a new IS-IS object.
	 * @param pdu SNMP data unit
	 * @param host AtiIPDHost
	 * @return false for processing is finished here
	 */
	boolean readIsisSystem(AtiPdu pdu, AtiIPDHost host) {
		
		int ci = AtiRoutingProtocolVendorExtension.flag; 
		int level = 0, version = 0;
		String system_id = "", flags = "";

		// read the system id
		system_id = AtiConvert.byteToHexString(pdu.getValueAsBytes(systemIdOid));
		
		level = pdu.getValueAsInt(isisLevelOid);
		version = pdu.getValueAsInt(isisVersionOid);
		byte[] b = pdu.getValueAsBytes(isisFlagsOid);
		if (b.length > 0) {
			if ((b[0] & 0x01) > 0)
				flags += lookupStrings[40];
			if ((b[0] & 0x02)>0){
				if(flags.length()>0) flags += "";
			}
				
			if ((b[0] & 0x02) > 0)
				flags += lookupStrings[43];
			if ((b[0] & 0x04)>0){
				if(flags.length()>0) flags += "";
				flags += lookupStrings[39];
			}
		}
		
		AtiIPDDebug.msg(host, name, lookupStrings[37] + system_id
				+ lookupStrings[42] + level + lookupStrings[44] + version
				+ lookupStrings[41] + flags);
		AtiIPDISIS isi = new AtiIPDISIS();
		if (system_id != null && system_id.length() > 0)
			isi.setProperty(lookupStrings[38], system_id);
		isi.setVersion(level + "" + version);
		isi.setProperty(lookupStrings[36], flags);
		setISIS(isi, host);
		host.node.doesISIS(true);
		
		if(AtiIPDManagedObject.counter!=0){
			ci++;
			AtiRoutingProtocolVendorExtension.flag = ci;
		}
		return false;
	}

	/**
	 * read the interface table
	 * @param pdu SNMP data unit
	 * @param host AtiIPDHost
	 * @return boolean
	 */
	boolean readIsisInterface(AtiPdu pdu, AtiIPDHost host) {
		
		int ci = AtiRoutingProtocolVendorExtension.flag; 
		AtiIPDISIS is = isis();
		if (is == null) {
			return false;
		}
		int index=0, type=0; 
		String snmp_index="";
		long cost = 0;

		snmp_index = pdu.indexPortionOf(circuitIndexOid);
		index = pdu.getValueAsInt(circuitIndexOid);
		type = pdu.getValueAsInt(circuitTypeOid);
		cost=pdu.getValueAsLong(circuitMetricOid);
		
		AtiIPDISISInterface ii = new AtiIPDISISInterface();
		ii.setSnmpIndex(snmp_index);
		ii.setPropertyCached(lookupStrings[0], index + "");
		ii.setPropertyCached(lookupStrings[10], type + ""); 
		ii.setProperty(lookupStrings[9], cost + "");
		ii.localLowIntIfIndex = host.node.bottomInterfaceIndexFor(index);
		if (ii.localLowIntIfIndex != 0)
		{
			AtiIPDInterface ipdi = host.node.interfaceWithIndex(ii.localLowIntIfIndex);
			if (ipdi != null)
				ii.localLowIntMAC = ipdi.macAddress();
		}
		
		addISISInterface(ii);
		is.addInterface(ii);
		
		AtiIPDDebug.msg(host, name, lookupStrings[8] + snmp_index
				+ lookupStrings[3] + index + lookupStrings[2] + type
				+ lookupStrings[5] + cost + lookupStrings[7] + ii.localLowIntIfIndex + lookupStrings[4] + ii.localLowIntMAC);

		// link the interface to the aggregator that holds its bottom interface
		Hashtable hashtable = (Hashtable) host.node.savedVendorInfo().get(lookupStrings[6]);
		if (hashtable != null)
		{
			boolean skipHasNext = ci != 0;
			for (Iterator iterator = hashtable.values().iterator(); skipHasNext || iterator.hasNext(); skipHasNext = false)
			{			
				AtiIPDLinkAggregator lagg = (AtiIPDLinkAggregator) iterator.next();
				if (lagg.hasInterfaceWithBottomIndex(ii.localLowIntIfIndex))
				{
					AtiIPDDebug.msg(host, name, lookupStrings[1] + lagg.snmpIndex());
					ii.setAggregator(lagg.snmpIndex());
					if(ci == 0)
						break;
				}
			}
		}
		
		return true;
	}
 
	/**
	 * read Adjacency table
	 * @param pdu SNMP data unit
	 * @param host AtiIPDHost
	 * @return boolean
	 */
	private boolean readIsisAdjacency(AtiPdu pdu, AtiIPDHost host) {

		int ci = AtiRoutingProtocolVendorExtension.flag; 
		String snmp_index,neighbourIP=null;
		String ifIndex=null;
		StringTokenizer tokenizer;
		AtiIPDISISInterface ii = null;
		AtiIPDISIS is = null;
		AtiIPDInterface ipdi = null;
			
		byte[] b =null;
		try {
			b = pdu.getValueAsBytes(adjacencyOid);
			if (b.length == 4)
			{
				neighbourIP = AtiConvert.bytesToIPAddr(b);
			}
			else
			{
				neighbourIP = pdu.getValueAsString(adjacencyOid);
				if (neighbourIP.contains("") )
				{
					if (neighbourIP.length() < 7)
						return true;
					
				}
				else
					return true;
			}
		} catch (Exception e1) {
			return true;
		}

			snmp_index = pdu.indexPortionOf(adjacencyOid);
			tokenizer = new StringTokenizer(snmp_index, "");
			String system_id = tokenizer.nextToken();
			// ifIndex
			ifIndex = tokenizer.nextToken();

			ipdi = host.node.interfaceWithIndex(ifIndex);
			if(ipdi==null)
			{
				AtiIPDDebug.msg(host, name, lookupStrings[87]+ifIndex);
				return true;
			}
			is = isis();
			if (is == null)
			{
				AtiIPDDebug.msg(host, name, lookupStrings[86]+system_id+lookupStrings[80]);
				// we just need a container so
				AtiIPDISIS inode = new AtiIPDISIS();
				inode.setProperty(lookupStrings[78], host.node.discoveryIP());
				inode.setVersion("");
				setISIS(inode, host);
				host.node.doesISIS(true);
				is = inode;
			}
			ii = new AtiIPDISISInterface();
			ii.setSnmpIndex(snmp_index);
			ii.setProperty(lookupStrings[81], ifIndex);
			ii.setProperty(lookupStrings[79], neighbourIP);
			ii.localIP = host.node.ipAddressForInterfaceIndex(Integer.parseInt(ifIndex));
			ii.localLowIntIfIndex = host.node.bottomInterfaceIndexFor(Integer.parseInt(ifIndex));
			if (ii.localLowIntIfIndex != 0)
			{
				ipdi = host.node.interfaceWithIndex(ii.localLowIntIfIndex);
				if (ipdi != null)
					ii.localLowIntMAC = ipdi.macAddress();
			}
			addISISInterface(ii);
			is.addInterface(ii);
			AtiIPDDebug.msg(host, name,
					lookupStrings[82] + snmp_index + lookupStrings[88] + ifIndex
							+ lookupStrings[84] + ii.localIP + lookupStrings[76]
							+ neighbourIP + lookupStrings[83] + ii.localLowIntIfIndex + lookupStrings[77] +  ii.localLowIntMAC);

			// put the interface onto the aggregator that holds its bottom interface
			Hashtable hashtable = (Hashtable) host.node.savedVendorInfo().get(lookupStrings[89]);
			if (hashtable != null)
			{
				boolean skipHasNext = ci != 0;
				for (Iterator iterator = hashtable.values().iterator(); skipHasNext || iterator.hasNext(); skipHasNext = false)
				{			
					AtiIPDLinkAggregator lagg = (AtiIPDLinkAggregator) iterator.next();
					if (lagg.hasInterfaceWithBottomIndex(ii.localLowIntIfIndex))
					{
						AtiIPDDebug.msg(host, name, lookupStrings[85] + lagg.snmpIndex());
						ii.setAggregator(lagg.snmpIndex());
						if(ci == 0)
							break;
					}
				}
			}
		return true;
	}
	/**
	 * Choose SNMP message type.
	 *	 <br>Table hosts use getNext while SingleVars use get
	 * @param pdu SNMP data unit
	 * @param host AtiIPDHost
	 */
	@Override
	public void setSnmpType(AtiPdu pdu, AtiIPDHost host) {
		int ci = AtiRoutingProtocolVendorExtension.flag; 
		switch (currentState) {
		case stateIndex0: // these are single variables
		case stateIndex2:
		case stateIndex4:
		case stateIndex5:
			pdu.setMsgTypeGet();
			if(ci == 0)
				return;
		}
		pdu.setMsgTypeGetNext();
	}

	/**
	 * Investigates an error message.
	 * @param pdu SNMP data unit
	 * @param host AtiIPDHost
	 * @return boolean
	 */
	@Override
	public boolean processError(AtiPdu pdu, AtiIPDHost host) {
		switch (currentState) {
		case stateIndex0: // single variables that may not exist
		case stateIndex2:
		case stateIndex4:
		case stateIndex5:
			if (pdu.getErrorStatus() == 2)
				return anotherTable(host);
		}
		return super.processError(pdu, host);
	}
	
	private static char[] toCharArray(String s)
	{
		char [] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 23;
		}
		return chars;
	}
	
	private static String decodeString(char []s)
	{
		int l = s.length;
		for (int i = 0; i < l; i++)
		{
			int k;
			switch (i % 5)
			{
			case 0:
				k = 81; break;
			case 1:
				k = 31; break;
			case 2:
				k = 82; break;
			case 3:
				k = 73; break;
			default:
				k = 23; 
			}
			s[i] ^= k;
		}
		return new String(s).intern();
	}
}
