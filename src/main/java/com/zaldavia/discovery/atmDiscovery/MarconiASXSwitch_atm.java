/*
 * Discovers ATM interfaces on one switch and links them to neighbouring switches. It reads seven
 * SNMP tables, one per state: addVars asks for the columns of the current state, and processRow
 * sends each returned row to the matching read method. Each reader fills maps that a later state
 * looks up, so the states must run in ascending order. The chain runs from port number to ATM
 * address, to port/VPI/VCI address, to interface registration, to ifName index, then PNNI node
 * ids, PNNI interfaces and PNNI links. initialize must run first to create the maps, processHost
 * preloads interface names, and hookup matches interfaces across switches through two static
 * address tables.
 */
package com.zaldavia.discovery.atmDiscovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiAsnUnsInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class MarconiASXSwitch_atm extends AtiATMVendorExtension
{
	/**
	 * Column requested in state 0; readAtmAddress reads its value as an interface type and takes
	 * the port and address from its row index.
	 */
	private static String atmfIfNameOid = MarconiASXSwitch_atm.decodeString(MarconiASXSwitch_atm.toCharArray(""));
    /**
     * Interface type value that readAtmAddress accepts; rows with any other type are skipped.
     */
    private static final int ONE = 1;
	
	/**
	 * Columns requested in state 1; readPhyPtAddress reads the port number, VPI and VCI from one
	 * row of them.
	 */
	private static String ptNumOid = MarconiASXSwitch_atm.decodeString(MarconiASXSwitch_atm.toCharArray(""));

	private static String ptVpiOid = MarconiASXSwitch_atm.decodeString(MarconiASXSwitch_atm.toCharArray(""));

	private static String ptVciOid = MarconiASXSwitch_atm.decodeString(MarconiASXSwitch_atm.toCharArray(""));

	private static final String pnniNodeIdOid = MarconiASXSwitch_atm.decodeString(MarconiASXSwitch_atm.toCharArray(""));

	private static final String pnniIfTableOid = MarconiASXSwitch_atm.decodeString(MarconiASXSwitch_atm.toCharArray(""));

	private static final String pnniIfPortOid = MarconiASXSwitch_atm.decodeString(MarconiASXSwitch_atm.toCharArray(""));

	private static final String pnniIfNodeOid = MarconiASXSwitch_atm.decodeString(MarconiASXSwitch_atm.toCharArray(""));

	private static final String pnniLinkTableOid = MarconiASXSwitch_atm.decodeString(MarconiASXSwitch_atm.toCharArray(""));

	private static final String atmIfIndexOid = MarconiASXSwitch_atm.decodeString(MarconiASXSwitch_atm.toCharArray(""));

	/**
	 * Columns requested in state 2; readAtmInterfaceAddress reads the interface index from the
	 * first and the interface name from the second.
	 */
	private static String atmAddrOid = MarconiASXSwitch_atm.decodeString(MarconiASXSwitch_atm.toCharArray(""));

	private static String atmAddrValueOid = MarconiASXSwitch_atm.decodeString(MarconiASXSwitch_atm.toCharArray(""));

	private static final String marconiIfIndexOid = MarconiASXSwitch_atm.decodeString(MarconiASXSwitch_atm.toCharArray(""));

	private static final String vendorTableOid = MarconiASXSwitch_atm.decodeString(MarconiASXSwitch_atm.toCharArray(""));
	
	/**
	 * State numbers 0 to 6 select both the columns in addVars and the reader in processRow, so the
	 * two switches must keep the same numbering.
	 */
	private static final int STATE_ZERO = 0;
	
	private static final int STATE_ONE = 1;
	
	private static final int STATE_TWO = 2;
	
	private static final int STATE_THREE = 3;
	
	private static final int STATE_FOUR = 4;
	
	private static final int STATE_FIVE = 5;
	
	private static final int STATE_SIX = 6;
	
	/**
	 * Shared string table, filled once in the static block. Some entries serve as OIDs for addVar,
	 * getOid and getValue, and others as debug message text; its entries are picked by fixed
	 * positions.
	 */
	private static final String[] labels;

	/**
	 * Every entry passes through toCharArray and then decodeString, as the single OID fields above
	 * do.
	 */
	static
	{
		labels = new String[] { decodeString(toCharArray("")),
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
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")) };
	}

	// AtmInterfaces; key is the pnni node followed by the pnni port
	private Map<String, AtmInterface> atmInterfaces;

	// Matches AtmfIfIndex to MARCONI proprietary ifNumbers
	private Map<Integer, Integer> atmfIfIndexToMarconiIndex;

	// Pnni Node Ids - key: the pnniIfNode, value: the pnniNodeId
	private Map<Integer, String> pnniNodeIds;

	// MIB ifNames and ifIndices
	private Map<String, Integer> ifNameToIndex;

	// Matches MARCONI proprietary "ifNumbers" to ifIndices
	private Map<Integer, Integer> marconiIndexToIfIndex;
	
	// Port numbers to atm addresses
	private Map<String, String> ptAtmAddrs;
	
	// Physical port keys to atm addresses
	private Map<String, String> phyPtAtmAddrs;

	/**
	 * Static table keyed by full ATM address. It is shared by every instance and filled in
	 * readAtmInterfaceAddress; initialize does not clear it, so entries from earlier hosts stay
	 * available to hookup.
	 */
	private static Hashtable<String, AtmInterface> atmAddrToInterface = new Hashtable<>();

	/**
	 * Same as the address table, but keyed by the address without its last character, so hookup
	 * can fall back to a match on everything except the final hex digit.
	 */
	private static Hashtable<String, AtmInterface> atmPrefixToInterface = new Hashtable<>();

	// Converts a string representation of a number (0-255) into a HEX format
	// (CC)
	public String convertNumToHex(String decNum)
	{
		// Integer.parseInt throws NumberFormatException for input that is not numeric; that
		// exception is not caught here.
		int b = Integer.parseInt(decNum);

		if ((b > 255) | (b < 0))
			return null;

		// The cast keeps the low eight bits, so "200" becomes byte -56 with bit pattern 0xC8,
		// which is then formatted as hex.
		return AtiConvert.byteToHexString((byte) b);
	}

	// Try to match atm interfaces to discovered neighbors
	@Override
	public void hookup(Collection<AtmInterface> interfaces)
	{
		// With the debug flag at zero, the loop ends once the iterator is used up.
		int debug = AtiATMProcessor.debugFlag;

		Iterator<AtmInterface> i = interfaces.iterator();
		boolean checkNext = (debug != 0) ? false : true;

		while (true)
		{
			if (checkNext && !i.hasNext())
			{
				if (debug == 0)
					return;

				continue;
			}

			checkNext = true;

			AtmInterface ai = i.next();
			// The physical address of each interface is looked up first as a full address in the
			// static table.
			String atmAddr = ai.getIfPhysAddress();

			if ((atmAddr.length() == 0) && (debug == 0))
				continue;

			AtmInterface neighbor = atmAddrToInterface.get(atmAddr);

			// Fallback lookup: for "47AB" the prefix table is tried with "47A".
			if (neighbor == null)
				neighbor = atmPrefixToInterface
						.get(atmAddr.substring(0, atmAddr.length() - 1));

			// The switch interface registered under that address records the current interface as
			// its neighbour, so the link is set on the registered side only.
			if (neighbor != null)
				neighbor.setNeighborInterface(ai);
		}
	}

	// Looks up the ifIndex of the named interface and maps it to the
	// MARCONI index in both directions
	public void addAtmfIfNameAndMarconiIfIndex(String ifName, int id)
	{
		// Needs ifNameToIndex to be filled first, which processHost does before the states run;
		// names that are unknown are silently ignored.
		Integer ifIdInteger = ifNameToIndex.get(ifName);

		if (ifIdInteger == null)
			return;

		int ifId = ifIdInteger.intValue();

		// Both directions are stored so that getMarconiIfIndex and getIfIndex each work with a
		// single lookup.
		atmfIfIndexToMarconiIndex.put(new Integer(ifId), new Integer(id));
		marconiIndexToIfIndex.put(new Integer(id), new Integer(ifId));

		return;
	}

    public void addAtmInterface(int pnniIfNode, long pnniIfPort, AtmInterface ai)
    {
        // The key is built the same way as in getAtmInterface; the two methods must stay in step
        // or lookups in readPnniLink will miss.
        String key = pnniIfNode + "" + pnniIfPort;
        atmInterfaces.put(key, ai);
    }

    public void addIfNameAndIfIndex(String ifName, int ifIndex)
    {
        ifNameToIndex.put(ifName, new Integer(ifIndex));
    }

    /**
     * Key is the port/VPI/VCI string built in readPhyPtAddress; the value is read back by
     * readAtmInterfaceAddress.
     */
    public void addPhyPtWithAtmAddr(String bdPtNum, String atmAddr)
    {
    	phyPtAtmAddrs.put(bdPtNum, atmAddr);
    }

    public void addPnniNodeId(int ifNode, String nodeId)
    {
        pnniNodeIds.put(new Integer(ifNode), nodeId);
        return;
    }

    /**
     * Key is the port number as text from readAtmAddress; the value is read back by
     * readPhyPtAddress.
     */
    public void addPtWithAtmAddr(String ptNum, String atmAddr)
    {
    	ptAtmAddrs.put(ptNum, atmAddr);
        return;
    }

	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host)
	{
        int debug = AtiATMProcessor.debugFlag;
        try
        {
            // With the debug flag at zero, each case adds only its own state's columns and
            // returns. Otherwise the cases fall through, adding the columns of every later state
            // as well.
            switch (currentState)
            {
            case STATE_ZERO:
                pdu.addVar(atmfIfNameOid);
                if (debug == 0) return;
            case STATE_ONE:
                pdu.addVar(ptNumOid);
                pdu.addVar(ptVpiOid);
                pdu.addVar(ptVciOid);
                if (debug == 0) return;
            case STATE_TWO:
                pdu.addVar(atmAddrOid);
                pdu.addVar(atmAddrValueOid);
                if (debug == 0) return;
            case STATE_THREE:
                pdu.addVar(labels[45]);
                if (debug == 0) return;
            case STATE_FOUR:
                pdu.addVar(labels[40]);
                if (debug == 0) return;
            case STATE_FIVE:
                pdu.addVar(labels[43]);
                pdu.addVar(labels[42]);
                if (debug == 0) return;
            case STATE_SIX:
                pdu.addVar(labels[41]);
                pdu.addVar(labels[44]);
                return;
            default:
                return;
            }
        }
        catch (IllegalArgumentException iae)
        {
            throw iae;
        }
	}

    public String getAtmAddrFromBdPt(String bdPtNum)
    {
        // Returns null when state 1 stored nothing under this key; readAtmInterfaceAddress then
        // skips the row.
        return phyPtAtmAddrs.get(bdPtNum);
    }

    public String getAtmAddrFromPtNum(String ptNum)
    {
        return ptAtmAddrs.get(ptNum);
    }

    public AtmInterface getAtmInterface(int pnniIfNode, long pnniIfPort)
    {
        String key = pnniIfNode + "" + pnniIfPort;
        return atmInterfaces.get(key);
    }

    public int getIfIndex(int marconiIndex)
    {
        // Returns -1 for an unknown index, and readPnniIfNode checks for that value.
        Integer i = marconiIndexToIfIndex
                .get((new Integer(marconiIndex)));
        if (i != null) return i.intValue();
        else return -1;
    }

    public int getMarconiIfIndex(int ifId)
    {

        // Unlike getIfIndex, a missing mapping here throws IllegalArgumentException instead of
        // returning a sentinel.
        Integer i = atmfIfIndexToMarconiIndex
                .get((new Integer(ifId)));
        if (i != null) return i.intValue();
        else throw new IllegalArgumentException(labels[34]);
    }

    public String getPnniNodeId(int ifNode)
    {
        // May return null if state 4 returned no row for this node; readPnniIfNode stores that
        // null on the interface as it is.
        return pnniNodeIds.get(new Integer(ifNode));
    }

    // Returns the vendor name
    public String getVendorName()
    {
        return labels[46];
    }

	@Override
	public void initialize()
	{
		int debug = AtiATMProcessor.debugFlag;
		// The base class is set up before the maps here are created.
		super.initialize();

        ptAtmAddrs = new HashMap<>();
        phyPtAtmAddrs = new HashMap<>();
		ifNameToIndex = new HashMap<>();
		atmfIfIndexToMarconiIndex = new HashMap<>();
		marconiIndexToIfIndex = new HashMap<>();
		// TreeMaps keep the PNNI interface keys and node ids in sorted key order.
		atmInterfaces = new TreeMap<>();
		pnniNodeIds = new TreeMap<>();
        // Seven states, 0 to 6, matching the cases in addVars and processRow; a flag is set for
        // each of them.
        numStates = 7;
        checkForTable = new boolean[numStates];
        checkForTable[STATE_ZERO] = true;
        checkForTable[STATE_ONE] = true;
        checkForTable[STATE_TWO] = true;
        checkForTable[STATE_THREE] = true;
        checkForTable[STATE_FOUR] = true;
        checkForTable[STATE_FIVE] = true;
        checkForTable[STATE_SIX] = true;
		if (debug != 0)
			AtiIPDManagedObject.counter++;

		return;
	}

	private boolean readAtmfIfIndex(AtiPdu pdu, AtiIPDHost host)
	{
		// Every reader casts the host to AtmHost, so callers must pass that subtype or a
		// ClassCastException follows.
		AtmHost atmHost = (AtmHost) host;

		String rowOid = pdu.getOid(labels[4]).toString();
		// The row index is the part of the OID after the column prefix and one separator
		// character, and it is parsed as the numeric index.
		int atmfIfIndex = Integer.parseInt(rowOid
				.substring(labels[0].length() + 1));
        String ifName = pdu.getValue(labels[1]).toString();

		AtiIPDDebug.msg(atmHost, name, new StringBuilder(labels[3])
				.append(ifName).append(labels[2]).append(atmfIfIndex)
				.toString());
		// The parsed index becomes the proprietary index mapped against the ifIndex looked up by
		// the name in the row value.
		addAtmfIfNameAndMarconiIfIndex(ifName, atmfIfIndex);

		return true;
	}

	// Builds the atm address from the OID index and stores it under the
	// port number taken from the first index part
	private boolean readAtmAddress(AtiPdu pdu, AtiIPDHost host)
	{
		int debug = AtiATMProcessor.debugFlag;

        AtmHost atmHost = (AtmHost) host;
        // Only rows whose value equals ONE go on; the rest return true so the table walk
        // continues.
        int ifType = ((AtiAsnInteger) pdu.getValue(atmfIfNameOid)).value();

        if (ifType != ONE) return true;
        
		String atmAddr = "";
		String oid = pdu.getOid(atmfIfNameOid).toString();

		oid = oid.substring(atmfIfNameOid.length());

		StringTokenizer st = new StringTokenizer(oid, "");
		// The top bits of the first token carry the port number: 196608 is 0x00030000, and
		// shifting right by 16 gives port 3.
		int ptNum = Integer.parseInt(st.nextToken()) >> 16;
        boolean checkNext = (debug != 0) ? false : true;
        
        while (true)
        {
            if (checkNext && !st.hasMoreTokens())
            {
                AtiIPDDebug.msg(atmHost, name, new StringBuilder(labels[6])
                        .append(oid).append(labels[7]).append(atmAddr)
                        .append(labels[5]).append(ptNum).toString());
                
                // The port number is stored as text, which is the key readPhyPtAddress later looks
                // up from its own row index.
                addPtWithAtmAddr(ptNum + "", atmAddr);
                break;
            }

            // Each further token is turned into two hex digits and appended, building the address
            // one byte at a time.
            atmAddr += convertNumToHex(st.nextToken());
            checkNext = true;
        }
		
		return true;
	}
	
    @Override
    public boolean processHost(AtiIPDHost host)
    {
        int debug = AtiATMProcessor.debugFlag;

        AtmHost atmHost = (AtmHost) host;
        AtmSwitch atmNode = atmHost.node;

        // Every known interface name and index is recorded first, because readAtmfIfIndex in state
        // 3 resolves names through that map.
        Iterator j = atmNode.getAtmInterfaces();
        boolean checkNext = (debug == 0) ? true : false;

        while (true)
        {
            try
            {
                Object next;

                if (checkNext && !j.hasNext())
                {
                    // Once the names are loaded, the inherited processHost takes over.
                    if (debug == 0) return super.processHost(atmHost);
                    next = this;
                }
                else next = j.next();

                AtmInterface ai = (AtmInterface) next;
                addIfNameAndIfIndex(ai.getIfName(), ai.getIndex());

                checkNext = true;
            }
            catch (IllegalArgumentException iae)
            {
                throw iae;
            }
        }
    }

	// Registers the atm interface of this row under its atm address and
	// its atm address prefix
	private boolean readAtmInterfaceAddress(AtiPdu pdu, AtiIPDHost host)
	{
		AtmHost atmHost = (AtmHost) host;
		AtmSwitch atmNode = atmHost.node;
		String interfaceId = pdu.getOid(atmAddrOid).toString();
		String interfaceName = pdu.getValue(atmAddrValueOid).toString();

		// The row index after the column prefix and separator is used as the key that
		// readPhyPtAddress stored, so the two tables must share index formats.
		interfaceId = interfaceId.substring(atmAddrOid.length() + 1);
		int ifIndex = ((AtiAsnInteger) pdu.getValue(atmAddrOid)).value();
		String atmAddr = getAtmAddrFromBdPt(interfaceId);
		
        try
        {
            AtiIPDDebug.msg(atmHost, name, new StringBuilder(labels[51])
                    .append(ifIndex).append(labels[47]).append(interfaceName)
                    .append(labels[48]).append(interfaceId).append(
                            labels[50]).append(atmAddr).toString());
            
            if (atmAddr != null)
            {
                AtmInterface ai = null;

                // An index of 0 means the interface is found by its name instead of being created
                // or fetched by index.
                if (ifIndex == 0)
                    ai = atmNode.getAtmInterfaceByName(interfaceName);
                else ai = atmNode.createAtmInterface(ifIndex);

                if (ai != null)
                {
                    // The interface is registered under both its full address and its address
                    // without the last character, so hookup can match either form.
                    atmAddrToInterface.put(atmAddr, ai);
                    atmPrefixToInterface.put(atmAddr.substring(0,
                            atmAddr.length() - 1), ai);

                    if (AtiATMProcessor.debugFlag == 0)
                        return true;
                }
                // Reached when no interface was found for the address, or always when the debug
                // flag is set.
                AtiIPDDebug.msg(atmHost, name, labels[49]);
            }
        }
        catch (IllegalArgumentException iae)
        {
            throw iae;
        }

        return true;
    }

    private boolean readPnniIfNode(AtiPdu pdu, AtiIPDHost host)
    {
        AtmHost atmHost = (AtmHost) host;
        AtmSwitch atmNode = atmHost.node;

        String interfaceId = pdu.getOid(labels[10]).toString();
        interfaceId = interfaceId.substring(labels[14].length() + 1);
        // The index is parsed and shifted right by 16, just as the port number is in
        // readAtmAddress, to get the proprietary interface number.
        int ifId = Integer.parseInt(interfaceId);
        ifId = ifId >> 16;
        int ifIndex = getIfIndex(ifId);

        // Without a mapping from state 3 the row is logged and skipped, so no PNNI data is stored
        // for that interface.
        if (-1 == ifIndex)
        {
            AtiIPDDebug.msg(host, name, new StringBuilder(labels[9])
                    .append(ifId).toString());
            
            return true;
        }

        AtmInterface ai = atmNode.createAtmInterface(ifIndex);
        int pnniIfNode = ((AtiAsnInteger) pdu.getValue(labels[16])).value();
        long pnniIfPort = ((AtiAsnUnsInteger) pdu.getValue(labels[11]))
                .value();
        // Resolved through the node ids gathered in state 4.
        String pnniIfNodeId = getPnniNodeId(pnniIfNode);
        
        ai.setPnniIfNodeId(pnniIfNodeId);
        ai.setPnniIfPortId(pnniIfPort);

        AtiIPDDebug.msg(atmHost, name, new StringBuilder(labels[17]).append(
                ifIndex).append(labels[8]).append(pnniIfNode).append(
                labels[13]).append(pnniIfNodeId).append(labels[15])
                .append(pnniIfPort).toString());
        
        AtiIPDDebug.msg(atmHost, name, new StringBuilder(labels[12]).append(
                pnniIfNodeId).append("").append(pnniIfPort).toString());
        
        // Registers the interface under its PNNI node and port so readPnniLink in state 6 can find
        // it.
        addAtmInterface(pnniIfNode, pnniIfPort, ai);

        return true;
    }

    private boolean readPnniLink(AtiPdu pdu, AtiIPDHost host)
    {
        AtmHost atmHost = (AtmHost) host;

        String index = pdu.getOid(labels[23]).toString();

        index = index.substring(labels[24].length() + 1);
        StringTokenizer st = new StringTokenizer(index, "");
        // The row index holds the local PNNI node followed by the port; these are the same two
        // values readPnniIfNode used as the interface key.
        int pnniIfNode = Integer.parseInt(st.nextToken());
        long pnniIfPort = Long.parseLong(st.nextToken());

        // The remote node id is stored as hex text, in the same form readPnniNodeId uses for local
        // node ids.
        String remoteNodeId = AtiConvert
                .byteToHexString((((AtiAsnOctets) pdu.getValue(labels[18]))
                        .getValue()));
        
        long remoteIf = ((AtiAsnUnsInteger) pdu.getValue(labels[26])).value();
        AtmInterface ai = getAtmInterface(pnniIfNode, pnniIfPort);
        
        try
        {
            // Links whose local interface was not registered in state 5 are logged and skipped.
            if (ai == null)
            {
                AtiIPDDebug.msg(atmHost, name, new StringBuilder(labels[20])
                        .append(pnniIfNode).append(labels[19]).append(
                                pnniIfPort).append(labels[28]).append(
                                remoteNodeId).append(labels[30]).append(
                                remoteIf).append(labels[29]).toString());
                
                return true;
            }
        }
        catch (IllegalArgumentException iae)
        {
            throw iae;
        }

        AtiIPDDebug.msg(atmHost, name, new StringBuilder(labels[22]).append(
                ai.getIndex()).append(labels[21]).append(remoteNodeId)
                .append(labels[27]).append(remoteIf).toString());
        AtiIPDDebug.msg(atmHost, name, new StringBuilder(labels[25]).append(
                remoteNodeId).append("").append(remoteIf).toString());

        // Stores the far end of the link on the local interface.
        ai.setPnniLinkRemoteNodeId(remoteNodeId);
        ai.setPnniLinkRemotePortId(remoteIf);

        return true;
    }

    private boolean readPnniNodeId(AtiPdu pdu, AtiIPDHost host)
    {
        AtmHost atmHost = (AtmHost) host;

        String index = pdu.getOid(labels[36]).toString();

        index = index.substring(labels[39].length() + 1);

        // The whole row index is the PNNI node number that readPnniIfNode later passes to
        // getPnniNodeId.
        int ifNode = Integer.parseInt(index);
        String pnniNodeId = AtiConvert
                .byteToHexString((((AtiAsnOctets) pdu.getValue(labels[35]))
                        .getValue()));

        AtiIPDDebug.msg(atmHost, name, new StringBuilder(labels[37]).append(
                ifNode).append(labels[38]).append(pnniNodeId).toString());
        
        addPnniNodeId(ifNode, pnniNodeId);

        return true;
    }

	// Stores the atm address of the port under the key built from the
	// port number, vpi and vci
	private boolean readPhyPtAddress(AtiPdu pdu, AtiIPDHost host)
	{
		AtmHost atmHost = (AtmHost) host;
		String bdPtNum = pdu.getOid(ptNumOid).toString();

		// The row index after the prefix and separator must equal the port number text stored by
		// readAtmAddress.
		bdPtNum = bdPtNum.substring(ptNumOid.length() + 1);

		int ptNum = ((AtiAsnInteger) pdu.getValue(ptNumOid)).value();

		int ptVpi = ((AtiAsnInteger) pdu.getValue(ptVpiOid)).value();
		int ptVci = ((AtiAsnInteger) pdu.getValue(ptVciOid)).value();

		String atmAddr = getAtmAddrFromPtNum(bdPtNum);
		
		try
        {
            AtiIPDDebug.msg(atmHost, name, new StringBuilder(labels[31])
                    .append(ptNum).append("").append(ptVpi).append("")
                    .append(ptVci).append(labels[33]).append(bdPtNum)
                    .append(labels[32]).append(atmAddr).toString());
            
            // Only ports with an address from state 0 are stored, under the key made of port
            // number, VPI and VCI joined together.
            if (atmAddr != null)
                addPhyPtWithAtmAddr(ptNum + "" + ptVpi + "" + ptVci, atmAddr);
        }
        catch (IllegalArgumentException iae)
        {
            throw iae;
        }

		return true;
	}

    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host)
    {
        try
        {
            // Every reader returns true. Only a state outside 0 to 6 reaches the false return
            // below.
            switch (currentState)
            {
            case STATE_ZERO:
                return readAtmAddress(pdu, host);
            case STATE_ONE:
                return readPhyPtAddress(pdu, host);
            case STATE_TWO:
                return readAtmInterfaceAddress(pdu, host);
            case STATE_THREE:
                return readAtmfIfIndex(pdu, host);
            case STATE_FOUR:
                return readPnniNodeId(pdu, host);
            case STATE_FIVE:
                return readPnniIfNode(pdu, host);
            case STATE_SIX:
                return readPnniLink(pdu, host);
            }
        }
        catch (IllegalArgumentException iae)
        {
            throw iae;
        }
        return false;
    }
	
	private static char[] toCharArray(String value)
    {
        char[] chars = value.toCharArray();

        // A one-character string is XORed with 'e' here, before decodeString applies its own key
        // to it.
        if (chars.length == 1) chars[0] ^= 'e';

        return chars;
    }

    // Reverses the string obfuscation: XOR with a five character key
    private static String decodeString(char[] chars)
    {
        // Each character is XORed with one of five fixed values chosen by its position modulo 5:
        // for example position 7 gives 7 % 5 = 2 and uses 64. The result is interned, so equal
        // strings share one instance.
        for (int i = 0; i < chars.length; i++)
        {
            int key;

            switch (i % 5)
            {
            case 0:
                key = 83;
                break;
            case 1:
                key = 76;
                break;
            case 2:
                key = 64;
                break;
            case 3:
                key = 127;
                break;
            default:
                key = 101;
                break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
