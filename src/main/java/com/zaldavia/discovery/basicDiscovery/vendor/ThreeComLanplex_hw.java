/*
 * Discovers hardware on a node over SNMP, first deciding whether a node already flagged as a
 * router really is one, then adding boards, interface-index mappings, ports and power sources.
 * processHost picks the starting state, initialize declares five states, and currentState chooses
 * both the columns addVars requests and the handler processRow calls for each returned row.
 * snmpIndexByInterface is filled in the index-map state and read in the port state, so ports only
 * get an SNMP index if the mapping rows were processed first in the same object. The networks and
 * masks built in processHost are read by checkRouterRow.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDPowerSource;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.utils.utils.AtiIPAddressException;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;
import java.util.Vector;

public class ThreeComLanplex_hw extends AtiVendorExtension{
	private static final String oidPrefix1;
	private static final String oidPrefix2;
	private static final String oidPrefix3;
	private static final String oidPrefix4;
	private static final String oidPrefix5;
	private static final String oidPrefix6;
	private static final String oidPrefix7;
	private static final String oidPrefix8;
	
	private static final int STATE_ROUTER_CHECK = 0;  // check for router
	private static final int STATE_BOARDS = 1;  // add boards
	private static final int STATE_INDEX_MAP = 2;  // map SNMP indices
	private static final int STATE_PORTS = 3;  // add ports
	private static final int STATE_POWER = 4;  // add power

	/**
	 * Keys are the Integer interface numbers read by mapIndexRow; values are the OID suffix
	 * strings. A repeated key replaces the earlier suffix.
	 */
	private Hashtable snmpIndexByInterface	= new Hashtable();
	/**
	 * networks and masks are parallel: element i of each comes from the node's address i. They are
	 * rebuilt only on the router path of processHost.
	 */
	private Vector networks;
	private Vector masks;
	
	@Override
	public boolean processHost (AtiIPDHost host){
		// The superclass runs first, then the node is marked as a bridge regardless of what
		// follows.
		super.processHost(host);

		// assume it is a bridge
		host.node.isBridge(true);
		
		// typeNames is keyed by the node's objectId string. A node with no entry gets strings[35]
		// as its type.
		String str = (String)typeNames.get(host.node.objectId());
		if (str==null) str = strings[35];	
		AtiIPDDebug.msg(host,name,  strings[32] + str);
		host.node.setType(str);

		// only continue if the node was previously marked as a router
		if (!host.node.isRouter()) {
			// Nodes not already flagged as routers skip the router check and go straight to board
			// discovery.
			currentState = STATE_BOARDS;
			return(true);
		}

		// The router flag is cleared here and is set again only if checkRouterRow finds an address
		// outside the node's own networks.
		host.node.isRouter(false);
		// The router check is considered only when more than one interface remains after invalid
		// LAN interfaces are subtracted.
		if ((host.node.numInterfaces()-host.node.invalidLanInterfaces()) > 1) { 
						
			int lanInterfaces = 0;

			// save all ip addresses and masks for later
			// when rows are processed in STATE_ROUTER_CHECK
			networks = new Vector();
			masks    = new Vector();
			for (int i = 0; i < host.node.ipAddresses().size(); i++){
				
				int ip = 0;   // in integer format
				int mask = 0; // in integer format
				int net = 0;  // in integer format
				
				String ipAddr = host.node.ipAddresses().elementAt(i);
				String ipMask = host.node.ipMasks().elementAt(i);
				// If either conversion throws, net stays 0 because it is assigned only after both
				// conversions succeed. ip keeps its value only if its own conversion succeeded.
				try{
					// store all the network addresses
					ip = AtiConvert.IPAddrToInt(ipAddr);
					mask = AtiConvert.IPAddrToInt(ipMask);
					net = ip & mask;
				}
				catch (AtiIPAddressException ignored){}
				
				// always store network values
				// because they are used to determine router status
				networks.addElement(new Integer(net));
				masks.addElement(new Integer(mask));

				// addresses whose ip and mask together set every bit
				// are not counted as LAN interfaces
				if ((ip | mask) == 0xFFFFFFFF){
					continue;
				}

				// ipInterfaceIndexes is read at position i, so it is assumed to line up with
				// ipAddresses. Addresses whose index has no interface are skipped.
				int ndx = host.node.ipInterfaceIndexes().elementAt(i).intValue();
				AtiIPDInterface iface = host.node.interfaceWithIndex(ndx);
				if (iface == null )
					continue;
					
				// determine if it is a LAN interface
				switch(iface.snmpType()){
					case 6:
					case 7:
					case 9:
					case 15:
					case 49:
					case 62:
					case 69:
					case 117:
						lanInterfaces = lanInterfaces + 1;
				}
			}

			// Two or more qualifying LAN interfaces trigger the router-check walk. Otherwise a
			// debug line with the count is logged and discovery moves to boards.
			if (lanInterfaces > 1) {	
				currentState = STATE_ROUTER_CHECK;
				return true;
			}

			AtiIPDDebug.msg(host,name,  strings[31] + lanInterfaces + strings[33]);
			currentState = STATE_BOARDS;
			return true;
		}

		AtiIPDDebug.msg(host,name,  strings[34]);

		// don't take time to do full discovery when we know it is not a router
		currentState = STATE_BOARDS;


		return(true);
	}


	@Override
	public boolean processRow (AtiPdu pdu, AtiIPDHost host) {
		// Each state has its own row handler. An unrecognised state accepts the row and returns
		// true.
		switch (currentState){

			case STATE_ROUTER_CHECK:
				return(checkRouterRow(pdu, host));
		
			case STATE_BOARDS:
				return(addBoardRow(pdu, host));
		
			case STATE_INDEX_MAP:
				return(mapIndexRow(pdu, host));
		
			case STATE_PORTS:
				return(addPortRow(pdu, host));
			
			case STATE_POWER:
				return(addPowerRow(pdu, host));
		}
		
		return (true);
	}

	
	@Override
	public void addVars (AtiPdu pdu, AtiIPDHost host){
		// The port state requests three columns because addPortRow reads all three from the same
		// row.
		switch (currentState){

			case STATE_ROUTER_CHECK:		
				pdu.addVar(strings[3]);
				break;
			case STATE_BOARDS:	
				pdu.addVar(strings[5]);
				break;
			case STATE_INDEX_MAP:	
				pdu.addVar(strings[1]);
				break;
			case STATE_PORTS:	
				pdu.addVar(strings[2]);
				pdu.addVar(strings[0]);
				pdu.addVar(strings[6]);
				break;
			case STATE_POWER:	
				pdu.addVar(strings[4]);
				break;
		}
	
	}


	@Override
	public void initialize(){
		super.initialize();

		// Five states cover the constants 0 through 4, so each constant can index checkForTable.
		numStates = 5;

		checkForTable = new boolean[numStates];
		checkForTable[STATE_BOARDS] = true;
		checkForTable[STATE_ROUTER_CHECK] = true;
		checkForTable[STATE_INDEX_MAP] = true;		
		checkForTable[STATE_PORTS] = true;
		checkForTable[STATE_POWER] = true;
	}


	private boolean addBoardRow(
		AtiPdu pdu, 
		AtiIPDHost host
	){
		// Rows with an empty value are skipped. Otherwise the OID minus its prefix and one
		// separator character becomes the board index; for example, an OID of prefix plus ".3"
		// gives index "3". The over-index is fixed at 0.
		String temp = pdu.getOid(strings[16]).toString();
		
		String s = (((AtiAsnOctets)(pdu.getValue(strings[15])))).toString();
		if (s.length() ==  0)
		return(true);
			
		int start = 1 + strings[14].length();
		temp = temp.substring(start);
		
		AtiIPDBoard MO = new AtiIPDBoard();
		MO.setIndex(temp);
		MO.setOverIndex(0);
		MO.setType(s);
		
		host.node.addBoard(MO);
		return(true);
	}


	private boolean mapIndexRow(
		AtiPdu pdu, 
		AtiIPDHost host
	){
		
		String index = pdu.getOid(strings[28]).toString();
		
		int ifNum = (((AtiAsnInteger)(pdu.getValue(strings[29])))).value();
		// The suffix after the prefix and separator is kept as the SNMP index string for interface
		// ifNum.
		index = index.substring(1 + strings[26].length());
		AtiIPDDebug.msg(host,
					   name,  strings[27] + ifNum + strings[30] + index);
					   
		snmpIndexByInterface.put(new Integer(ifNum), index);
		
		return(true);
		}

	
	private boolean addPortRow(
		AtiPdu pdu, 
		AtiIPDHost host
	){

		AtiAsnInteger ai;
		AtiAsnInteger over;
		int index;
		int type;
		AtiAsnInteger typeInt;
		
		// The over-index, port index and type are all taken from the same row as the interface
		// OID.
		over = (((AtiAsnInteger)(pdu.getValue(strings[18]))));
		ai = (((AtiAsnInteger)(pdu.getValue(strings[20]))));
		typeInt = (((AtiAsnInteger)(pdu.getValue(strings[22]))));

		// ifIndex
		String ns = pdu.getOid(strings[21]).toString();
		ns = ns.substring(1+strings[17].length());
		// parseInt needs a plain decimal suffix. A suffix such as "12" gives ifIndex 12, while a
		// dotted suffix would throw NumberFormatException.
		int ifIndex = Integer.parseInt(ns);

		int overIndex = over.value();		
		index = ai.value();
		type = typeInt.value();
	  
		// portTypeNames only holds keys 1 to 4. Any other type value falls back to strings[19].
		String typeString = (String)portTypeNames.get (new Integer(type));
		if (typeString == null)
			typeString = strings[19];
	  		
		// Ports whose interface was never mapped get an empty SNMP index instead of null.
		String s = (String)snmpIndexByInterface.get(new Integer(ifIndex));
		if (s==null) s = "";
		AtiIPDPort port = new AtiIPDPort();
		port.setInterfaceIndex(ifIndex);
		port.setIndex(index);
		port.setSnmpIndex(s);
		port.setOverIndex(overIndex);
		port.setType(typeString);
		host.node.addPort(port);
		
		return(true);
	}
	

	private boolean addPowerRow(
		AtiPdu pdu, 
		AtiIPDHost host
	){

		String index = pdu.getOid(strings[25]).toString();
		// The OID suffix becomes the power source's SNMP index, and each source is added with an
		// internal direction.
		index = index.substring(1 + strings[24].length());
	
		AtiIPDDebug.msg(host,name,  strings[23] + index);
	
		AtiIPDPowerSource mo = new AtiIPDPowerSource();
		mo.setSnmpIndex(index);
		mo.setDirectionInternal();
		host.node.addMO(mo);
	
		return(true);
	}


	private boolean checkRouterRow(
		AtiPdu pdu, 
		AtiIPDHost host
	){
		
		// Only rows whose protocol column equals 4 are examined. All other rows are accepted
		// unchanged.
		AtiAsnInteger ai = (((AtiAsnInteger)(pdu.getValue(strings[13]))));
		int protocolTypeNdx = (ai).value();
		if (protocolTypeNdx != 4) 
			return(true);
			
		//	probably worth the extra effort to make sure we have an ip address
		//  to get the index of, but assume we do
		String ipAddr = pdu.getOid(strings[11]).toString();

		ipAddr = ipAddr.substring( 1 + strings[10].length() );
			
		// ignore the two excluded addresses
		if ( (ipAddr.equals(strings[9])) 
			||
			 (ipAddr.equals(strings[8])) 
		) 
			return(true);
			
		// An address that fails to convert is treated as 0 for the comparisons below.
		int ip = 0;
		try{
			ip = AtiConvert.IPAddrToInt(ipAddr);
		}
		catch (AtiIPAddressException ignored){}

		// if address matches network address, then
		// don't mark it as a router, and return true
		if ( networks.contains (new Integer(ip)) )
			return(true);
			
		for (int i = 0; i < networks.size(); i++){
			// to find network address for our hosts address
			int net = ((Integer)networks.elementAt(i)).intValue();
			
			// check against other networks for matching
			if ( (ip & ((Integer)masks.elementAt(i)).intValue()) == net )
				return(true);
		}
		
		// This is reached only when the address matches no stored network. It is the only path in
		// the row handlers that returns false.
		AtiIPDDebug.msg(host,
						name,  strings[7] +
						ipAddr + strings[12]);
		host.node.isRouter(true);
		return(false);
	}
	
	// single-character input gets its first character pre-masked
	private static char[] toChars(
		final String param1
	){
		char[] chars = param1.toCharArray();
		if (chars.length == 1) {
			// Because intern then XORs position 0 with 28, a one-character input is XORed by both
			// values.
			chars[0] ^= 0x5f;
		}
		return(chars);
	}
	
	// xor-decodes the characters with a repeating five-value key
	private static String intern(
		final char[] chars
	){
		// The key is picked by position modulo 5. For example, position 7 gives 7 % 5 = 2, so that
		// character is XORed with 89. The array is changed in place before the interned String is
		// built.
		for (int i1 = 0; i1 < chars.length; i1++){
			char c = chars[i1];
			int i;
			switch (i1 % 5){
				case 0:
					i = 28;
					break;
				case 1:
					i = 27;
					break;
				case 2:
					i = 89;
					break;
				case 3:
					i = 115;
					break;
				default:
					i = 95;
					break;
			}
			chars[i1] = (char)(c ^ i);
		}
		return(new String(chars).intern());
	}
	
	static Hashtable typeNames;
	static Hashtable portTypeNames;
	
	private static final String[] strings;
	
	static {
		// All 36 entries are set before strings is assigned, and the rest of the class reads only
		// indices 0 to 35.
		final String[] s = new String[36];
		oidPrefix1 = intern(toChars(""));
		oidPrefix6 = intern(toChars(""));
		oidPrefix8 = intern(toChars(""));
		oidPrefix5 = intern(toChars(""));
		oidPrefix7 = intern(toChars(""));
		oidPrefix2 = intern(toChars(""));
		oidPrefix4 = intern(toChars(""));
		oidPrefix3 = intern(toChars(""));
		s[0] = intern(toChars(""));
		s[1] = intern(toChars(""));
		s[2] = intern(toChars(""));
		s[3] = intern(toChars(""));
		s[4] = intern(toChars(""));
		s[5] = intern(toChars(""));
		s[6] = intern(toChars(""));
		s[7] = intern(toChars(""));
		s[8] = intern(toChars(""));
		s[9] = intern(toChars(""));
		s[10] = intern(toChars(""));
		s[11] = intern(toChars(""));
		s[12] = intern(toChars(""));
		s[13] = intern(toChars(""));
		s[14] = intern(toChars(""));
		s[15] = intern(toChars(""));
		s[16] = intern(toChars(""));
		s[17] = intern(toChars(""));
		s[18] = intern(toChars(""));
		s[19] = intern(toChars(""));
		s[20] = intern(toChars(""));
		s[21] = intern(toChars(""));
		s[22] = intern(toChars(""));
		s[23] = intern(toChars(""));
		s[24] = intern(toChars(""));
		s[25] = intern(toChars(""));
		s[26] = intern(toChars(""));
		s[27] = intern(toChars(""));
		s[28] = intern(toChars(""));
		s[29] = intern(toChars(""));
		s[30] = intern(toChars(""));
		s[31] = intern(toChars(""));
		s[32] = intern(toChars(""));
		s[33] = intern(toChars(""));
		s[34] = intern(toChars(""));
		s[35] = intern(toChars(""));
		strings = s;
	}
	
	static {
		// typeNames maps objectId strings to type names for processHost. A key put twice keeps
		// only its last value.
		typeNames = new Hashtable();
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
		typeNames.put(intern(toChars("")), intern(toChars("")));
	}
	
	static {
		// Keys are boxed Integers, matching the boxed type value that addPortRow uses for its
		// lookup.
		portTypeNames = new Hashtable();
		portTypeNames.put(new Integer(1), intern(toChars("")));
		portTypeNames.put(new Integer(2), intern(toChars("")));
		portTypeNames.put(new Integer(3), intern(toChars("")));
		portTypeNames.put(new Integer(4), intern(toChars("")));
	}

}
