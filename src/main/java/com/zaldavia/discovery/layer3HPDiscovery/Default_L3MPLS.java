/*
 * Collects MPLS LDP data from a router over SNMP in walk states selected by the inherited
 * currentState. addVars names the columns to request, and processRow sends each returned row to
 * the handler for that state. In state 0 each row becomes an LDP peer with its address, its label
 * space and, when one is known, the matching discovered router, and the peer is added to the node.
 * In state 1 each row is matched by its index to a peer the node already holds and fills in
 * session details; a row with no such peer returns false. Column names and message prefixes come
 * from the lookupStrings table, which is built once when the class loads.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiLDPPeer;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiAsnUnsInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

public class Default_L3MPLS  extends AtiLayer3MPLSVendorExtension implements AtiSnmpConsts 
{
	/**
	 * Filled by the static initializer; methods index it for SNMP variable names passed to addVar
	 * and getValue and for debug message prefixes.
	 */
	private static final String[] lookupStrings;
    private static final String encodedLabelQ;
	private static final String encodedLabelP;
	private static final String encodedLabelO;
	private static final String encodedLabelN;
	private static final String encodedLabelR;
	private static final String encodedLabelS;
	private static final String encodedLabelU;
	private static final String encodedLabelT;
	
	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host)
	{
		// At debug level 0 each state requests only its own columns. At any other level the switch
		// falls through, so state 0 also adds the four state-1 columns and then the inherited
		// ones.
		int debugLvl = AtiLayer3Host.debugLevel;
		switch(currentState)
		{
		case 0:
			pdu.addVar(lookupStrings[30]);
			pdu.addVar(lookupStrings[31]);
			if(0 == debugLvl) return; //otherwise, fall through intentionally
		case 1:
			pdu.addVar(lookupStrings[29]);
			pdu.addVar(lookupStrings[27]);
			pdu.addVar(lookupStrings[26]);
			pdu.addVar(lookupStrings[28]);

			if(0 == debugLvl) return;
		default:
			super.addVars(pdu, host);
		}

	}

	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host)
	{
		// States 0 and 1 return their handler's result; any other state is passed to the
		// superclass, its result is ignored, and true is returned.
		switch(currentState)
		{
			case 0: return this.processLdpPeerRow(pdu, host);
			case 1: return this.processSessionRow(pdu, host);
			default:
				super.processRow(pdu, host);
		}

		return true;
	}

	/**
	 * Every path through this method returns true, so an unusable row is only logged and skipped.
	 */
	boolean processLdpPeerRow(AtiPdu pdu, AtiIPDHost host)
	{
		
		int debugLvl = AtiLayer3Host.debugLevel;
		AtiLayer3Host ipdHost = (AtiLayer3Host)host;
		AtiLayer3Router l3Node = ipdHost.node;
		int addrType = ((AtiAsnInteger)pdu.getValue(lookupStrings[3])).value();
		String ldpPeerAddr = null;
		
		// Only address types 1 and 2 are handled; a row with type 3, for example, is logged with
		// its type and no peer is created.
		if(addrType != 1 && addrType != 2)
		{
			AtiIPDDebug.msg(ipdHost, name,
				lookupStrings[9] + addrType);

			return true;
		}
		
		byte[] bytes = ((AtiAsnOctets)pdu.getValue(lookupStrings[0])).getValue();
		// Type 1 is converted as IPv4 and type 2 as IPv6. At a non-zero debug level, the IPv4
		// result is replaced by the IPv6 conversion of the same bytes.
		if(1 == addrType)
		{
			ldpPeerAddr = AtiConvert.bytesToIPAddr(bytes);
			if(0 != debugLvl) ldpPeerAddr = AtiConvert.bytesToIPV6Addr(bytes);
		}
		else
		{
			ldpPeerAddr = AtiConvert.bytesToIPV6Addr(bytes);
		}

		// A null result from the converter ends the row here, with the byte array appended to the
		// message.
		if(ldpPeerAddr == null)
		{
			AtiIPDDebug.msg(ipdHost, name, lookupStrings[7] + bytes);
			return true;
		}

		AtiLDPPeer ldpPeer = new AtiLDPPeer();

		AtiIPDDebug.msg(ipdHost, name, lookupStrings[5] + ldpPeerAddr);

		ldpPeer.setProperty(lookupStrings[10], ldpPeerAddr);
		// The label space is the OID text after the prefix in lookupStrings[1] plus one separator
		// character; with a 20-character prefix, the substring starts at index 21.
		String labelOidString = pdu.getOid(lookupStrings[6]).toString();

		//find the label space
		String labelSpace = labelOidString.substring(lookupStrings[1].length() + 1);
		setLabelSpaces(ipdHost, ldpPeer, labelSpace);
		
		//check if this is a router we already know
		String lsrId = ldpPeer.getProperty(lookupStrings[8]);
		// The LSR id is read back from the peer after setLabelSpaces has been given the peer. It
		// is then looked up among the routers held by the processor's shared layer3Discovery.
		AtiLayer3Router l3Peer = ((AtiLayer3MPLSProcessor)
				processor).layer3Discovery.findRouter(lsrId);
		// At debug level 0 an unmatched peer is still added to the node, but without remoteRouter
		// and without the remote address property.
		if(l3Peer == null)
		{
			AtiIPDDebug.msg(ipdHost, name,
				lookupStrings[4] + lsrId);
			//in this case, we are going to assume that this LDP peer
			// is not in discovery domain

			if(debugLvl != 0)
			{
				ldpPeer.setProperty(lookupStrings[2], l3Peer.getIpAddress());
				ldpPeer.remoteRouter = l3Peer;
			}

		}
		else
		{
			// A matched router gives the peer its IP address under lookupStrings[2] and a direct
			// remoteRouter link.
			ldpPeer.setProperty(lookupStrings[2], l3Peer.getIpAddress());
			ldpPeer.remoteRouter = l3Peer;

		}

		//add the peer to the router
		l3Node.addLdpPeer(ldpPeer);
		
		return true;
	}
	
	/**
	 * Finds the peer on the node by the index portion of the row's OID. It then records a flag,
	 * the operational state, the session time, the protocol version and the admin state as
	 * properties.
	 */
	boolean processSessionRow(AtiPdu pdu, AtiIPDHost host)
	{
		AtiLayer3Host ipdHost = (AtiLayer3Host)host;
		AtiLayer3Router l3Node = ipdHost.node;
		String peerIndex = pdu.indexPortionOf(lookupStrings[15]);
		AtiLDPPeer ldpPeer = l3Node.peerWithIndex(peerIndex);
		
		// This is the only false return in the class: a row whose index matches no peer on the
		// node is logged and nothing is stored.
		if(ldpPeer == null)
		{
			AtiIPDDebug.msg(ipdHost, name,
				lookupStrings[23] + peerIndex);

			return false;
		}
		
		// Time and version are read as unsigned values into longs. Both state columns pass through
		// the inherited translateSessionState to become strings.
		long seconds = ((AtiAsnUnsInteger)pdu.getValue(lookupStrings[25])).value();
		String adminMode = translateSessionState(((AtiAsnInteger)pdu.getValue(lookupStrings[20])).value());

		String operMode = translateSessionState(((AtiAsnInteger)pdu.getValue(lookupStrings[24])).value());
		long version = ((AtiAsnUnsInteger) pdu.getValue(lookupStrings[13])).value();
		
		AtiIPDDebug.msg(ipdHost, name, lookupStrings[22] + adminMode
			+ lookupStrings[17] + operMode + lookupStrings[11] + version + lookupStrings[21] + seconds);
		// Every peer that reaches this point gets boolean true under lookupStrings[16], alongside
		// its operational state string.
		ldpPeer.setProperty(lookupStrings[16], true);
		ldpPeer.setProperty(lookupStrings[12], operMode);
		//session time
		ldpPeer.setProperty(lookupStrings[14], seconds);
		//protocol version
		ldpPeer.setProperty(lookupStrings[19], version);
		//session admin mode
		ldpPeer.setProperty(lookupStrings[18], adminMode);
		return true;

	}




    /**
     * Builds each constant when the class loads by passing its text through toCharArray and then
     * decodeString. The 32 table entries keep their positions, so the index a method uses selects
     * the constant.
     */
    static
    	{ 
    	String[] str = new String[32];
    	
    	encodedLabelQ = decodeString(toCharArray(""));
    	encodedLabelP = decodeString(toCharArray(""));
    	encodedLabelO = decodeString(toCharArray(""));
    	encodedLabelN = decodeString(toCharArray(""));
    	encodedLabelR = decodeString(toCharArray(""));
    	encodedLabelS = decodeString(toCharArray(""));
    	encodedLabelU = decodeString(toCharArray(""));
    	encodedLabelT = decodeString(toCharArray(""));
    	str[0] = decodeString(toCharArray(""));
    	str[1] = decodeString(toCharArray(""));
    	str[2] = decodeString(toCharArray(""));
    	str[3] = decodeString(toCharArray(""));
    	str[4] = decodeString(toCharArray(""));
    	str[5] = decodeString(toCharArray(""));
    	str[6] = decodeString(toCharArray(""));
    	str[7] = decodeString(toCharArray(""));
    	str[8] = decodeString(toCharArray(""));
    	str[9] = decodeString(toCharArray(""));
    	str[10] = decodeString(toCharArray(""));
    	str[11] = decodeString(toCharArray(""));
    	str[12] = decodeString(toCharArray(""));
    	str[13] = decodeString(toCharArray(""));
    	str[14] = decodeString(toCharArray(""));
    	str[15] = decodeString(toCharArray(""));
    	str[16] = decodeString(toCharArray(""));
    	str[17] = decodeString(toCharArray(""));
    	str[18] = decodeString(toCharArray(""));
    	str[19] = decodeString(toCharArray(""));
    	str[20] = decodeString(toCharArray(""));
    	str[21] = decodeString(toCharArray(""));
    	str[22] = decodeString(toCharArray(""));
    	str[23] = decodeString(toCharArray(""));
    	str[24] = decodeString(toCharArray(""));
    	str[25] = decodeString(toCharArray(""));
    	str[26] = decodeString(toCharArray(""));
    	str[27] = decodeString(toCharArray(""));
    	str[28] = decodeString(toCharArray(""));
    	str[29] = decodeString(toCharArray(""));
    	str[30] = decodeString(toCharArray(""));
    	str[31] = decodeString(toCharArray(""));
       lookupStrings = str;
       }
    
    //XOR-decodes an obfuscated string constant with a repeating 5 character key
    private static String decodeString(char[] arr)
    	{
    	// The array is changed in place: each character is XORed with the key character chosen by
    	// its position mod 5, so position 7 uses the third key, 'p', and position 10 wraps back to
    	// 'q'.
    	int i = 0;
    	int j = arr.length;
    	while(i < j)
    		{
    		switch(i % 5)
    			{
    			case 0:
    				arr[i] = (char)(arr[i] ^ 'q');
    				break;
				case 1:
					arr[i] = (char)(arr[i] ^ 'i');
					break;
				case 2:
					arr[i] = (char)(arr[i] ^ 'p');
					break;
				case 3:
					arr[i] = (char)(arr[i] ^ '5');
					break;
				default:
					arr[i] = (char)(arr[i] ^ 'B');
    			}
    		i++;
    		}
    	// Interning makes equal decoded constants share a single String instance.
    	return (new String(arr)).intern();
    	}
    
    private static char[] toCharArray(String str)
    	{
    	char[] arr = str.toCharArray();
    	// A single-character input gets an extra XOR with 'B' here, before decodeString XORs it
    	// again with 'q' at position 0. Longer inputs pass through unchanged.
    	if (arr.length == 1) arr[0] = (char)(arr[0] ^ 'B');
    	return arr;
    	}
}
