/*
 * Turns SNMP replies from a switch into the host's chassis type, boards and ports, stepping
 * through states 0 to 2 held in the inherited currentState. For each state, addVars puts the
 * variables to fetch into the request, and processRow hands each reply row to the matching parser.
 * State 0 sets the node type from the chassis lookup in CiscoUtil, state 1 adds a board and state
 * 2 adds a port; any other state goes to CiscoSwitch_hw. The static block fills lookupStrings
 * before building the boardTypes map from it, and every parser names its variables through those
 * shared strings.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class Cisco2900XLSwitch_hw
    extends CiscoSwitch_hw
{


	
	private static final String typeOid;
	private static final String boardOid;
	private static final String portOid;
	private static final String chassisOid;
	private static final String versionOid;
	
	/**
	 * Keyed by the string form of the board-type integer that parseBoard reads, with board type
	 * names as values; filled only by initializeAllLookups.
	 */
	private static Hashtable boardTypes;
	
	private static final String[] lookupStrings;
	static
	{
		String[] strings = new String[38];
		
		chassisOid = decodeString(toCharArray(""));
		versionOid = decodeString(toCharArray(""));
		portOid = decodeString(toCharArray(""));
		boardOid = decodeString(toCharArray(""));
		typeOid = decodeString(toCharArray(""));
		
		strings[0] = decodeString(toCharArray(""));
		strings[1] = decodeString(toCharArray(""));
		strings[2] = decodeString(toCharArray(""));
		strings[3] = decodeString(toCharArray(""));
		strings[4] = decodeString(toCharArray(""));
		strings[5] = decodeString(toCharArray(""));
		strings[6] = decodeString(toCharArray(""));
		
		strings[7] = decodeString(toCharArray(""));
		strings[8] = decodeString(toCharArray(""));
		strings[9] = decodeString(toCharArray(""));
		strings[10] = decodeString(toCharArray(""));
		strings[11] = decodeString(toCharArray(""));
		strings[12] = decodeString(toCharArray(""));
		strings[13] = decodeString(toCharArray(""));
		strings[14] = decodeString(toCharArray(""));
		strings[15] = decodeString(toCharArray(""));
		strings[16] = decodeString(toCharArray(""));
		strings[17] = decodeString(toCharArray(""));
		strings[18] = decodeString(toCharArray(""));
		strings[19] = decodeString(toCharArray(""));
		strings[20] = decodeString(toCharArray(""));
		strings[21] = decodeString(toCharArray(""));
		strings[22] = decodeString(toCharArray(""));
		strings[23] = decodeString(toCharArray(""));
		strings[24] = decodeString(toCharArray(""));
		strings[25] = decodeString(toCharArray(""));
		strings[26] = decodeString(toCharArray(""));
		strings[27] = decodeString(toCharArray(""));
		strings[28] = decodeString(toCharArray(""));
		strings[29] = decodeString(toCharArray(""));
		strings[30] = decodeString(toCharArray(""));
		strings[31] = decodeString(toCharArray(""));
		strings[32] = decodeString(toCharArray(""));
		strings[33] = decodeString(toCharArray(""));
		strings[34] = decodeString(toCharArray(""));
		strings[35] = decodeString(toCharArray(""));
		strings[36] = decodeString(toCharArray(""));
		strings[37] = decodeString(toCharArray(""));
		
		lookupStrings = strings;
		
		// Must run after lookupStrings is assigned, because initializeAllLookups reads its
		// entries; calling it earlier would hit a null array.
		initializeAllLookups();

	}
	
	public Cisco2900XLSwitch_hw()
	{

	}
	
	/**
	 * Builds a fresh map on every call, so calling it again rebuilds the same ten pairs instead of
	 * adding to an old map.
	 */
	public static void initializeAllLookups()
	{
		boardTypes = new Hashtable();
		
		boardTypes.put(lookupStrings[10],lookupStrings[19]);
		boardTypes.put(lookupStrings[8],lookupStrings[12]);
		boardTypes.put(lookupStrings[17],lookupStrings[4]);
		boardTypes.put(lookupStrings[11],lookupStrings[18]);
		boardTypes.put(lookupStrings[0],lookupStrings[1]);
		boardTypes.put(lookupStrings[2],lookupStrings[14]);
		boardTypes.put(lookupStrings[3],lookupStrings[5]);
		boardTypes.put(lookupStrings[7],lookupStrings[13]);
		boardTypes.put(lookupStrings[6],lookupStrings[9]);
		boardTypes.put(lookupStrings[16],lookupStrings[15]);
		
	}
	
	/**
	 * The cases fall through on purpose: when controlFlag is 0 only the current state's variables
	 * are added; otherwise later states' variables are added too. For example, state 1 with a
	 * nonzero flag adds entries 37, 36 and 34, then lets the parent add its own. With flag 0 in
	 * state 2, the parent's addVars is never reached.
	 */
	@Override
	public void addVars(AtiPdu request, AtiIPDHost host)
	{
		int success = DiscoveryProtocolConnection.controlFlag;

		switch( currentState )
		{
			case 0:
				request.addVar(lookupStrings[35]);
				if( success == 0 )
					return;
			case 1:
				request.addVar(lookupStrings[37]);
                request.addVar(lookupStrings[36]);
				if( success == 0 )
					return;
			case 2:
				request.addVar(lookupStrings[34]);
				if( success == 0 )
					return;

			default:
				super.addVars(request,host);
				return;
		}

	}

	/**
	 * Returns false without adding anything when the board-type value is missing from the row;
	 * otherwise it adds one board whose over-index is fixed at 0 and returns true.
	 */
	private boolean parseBoard(AtiPdu response, AtiIPDHost host)
	{
		AtiAsnInteger o = (AtiAsnInteger)response.getValue(lookupStrings[22]);
		int index = ((AtiAsnInteger)response.getValue(lookupStrings[20])).value();
		String actualType;

		if( o == null ) return false;

		// An unknown board-type code is reported through AtiIPDError and still produces a board,
		// typed with the fallback name in entry 23.
		if( boardTypes.containsKey(o.toString()) )
		{
			actualType = (String)boardTypes.get(o.toString());
		}
		else
		{
			AtiIPDError.msg(host,name,lookupStrings[21] + o);
			actualType = lookupStrings[23];
		}

		AtiIPDBoard board = new AtiIPDBoard();
		board.setIndex(index);
		board.setOverIndex(0);
		board.setType(actualType);
		host.node.addBoard(board);

		return true;
	}

	/**
	 * Adds at most one port per interface index: a row whose ifIndex already has a port on the
	 * node is logged and skipped with false.
	 */
	private boolean parsePort(AtiPdu response, AtiIPDHost host)
	{
		int ifIndex = ((AtiAsnInteger)response.getValue(lookupStrings[29])).value();
		
		if( host.node.portWithInterfaceIndex(ifIndex) != null )
		{
			AtiIPDDebug.msg(host,name,lookupStrings[32] + ifIndex);
			AtiIPDDebug.msg(host,name,lookupStrings[33]);
			return false;
		}
		
		String oidStr = response.getOid(lookupStrings[30]).toString();
		
		// The text after the prefix and the following separator character is split into tokens.
		// Each token, parsed as an int, fills i in turn: i[0] becomes the over-index and i[1] the
		// port index. A slot with no token stays 0, a third token would overrun the two-element
		// array, and a non-numeric token throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(oidStr.substring(lookupStrings[31].length()+1),"");
		int[] i = new int[2];
		// This condition is always true, so the loop ends only through the break when tokens run
		// out.
		boolean bool = !(false ^ false);
		
		int counted = 0;
		
		while( bool )
		{
			if( st.hasMoreTokens() )
			{
				i[counted] = Integer.parseInt(st.nextToken());
			}
			else
			{
				break;
			}
			counted++;
			bool = !(false ^ false);
		}
		
		AtiIPDPort port = new AtiIPDPort();
		port.setInterfaceIndex(ifIndex);
		port.setIndex(i[1]);
		port.setOverIndex(i[0]);
		
		host.node.addPort(port);
		
		return true;
	}


	@Override
	public boolean processRow(AtiPdu response, AtiIPDHost host)
	{
		switch( currentState )
		{
			case 0:
				return parseHostType(response,host);
				
			case 1:
				return parseBoard(response,host);
				
			case 2:
				return parsePort(response,host);
				
			default:
				return super.processRow(response,host);
		}
	}

	/**
	 * Leaves an already set node type untouched and only logs. Otherwise it maps the chassis
	 * integer through CiscoUtil.chassisTypes, falling back to entry 27, and stores the result. It
	 * returns false on both paths.
	 */
	private boolean parseHostType(AtiPdu packet, AtiIPDHost host)
	{
		// Check for existence of type in domain
		String type = host.node.type();
		// If type exists, bail.
		if( ( type != null ) && ( type.length() > 0 ) )
		{
			AtiIPDDebug.msg(host,name,lookupStrings[25]);
			return false;
		}
		
		AtiAsnInteger o = (AtiAsnInteger)packet.getValue(lookupStrings[24]);
		Integer chassisKey = new Integer(o.value());
		String chassisType = (String)CiscoUtil.chassisTypes.get(chassisKey);
		if( chassisType == null )
		{
			chassisType = lookupStrings[27];
		}
		
		AtiIPDDebug.msg(host,name,lookupStrings[26] + chassisKey + lookupStrings[28] + chassisType);
		
		host.node.setType(chassisType);

		return false;
	}

	/**
	 * Only a one-character input is changed here, XORed with 'P'; decodeString then applies its
	 * own XOR on top.
	 */
	private static char[] toCharArray(String str)
	{
		char[] cArray = str.toCharArray();
		if( cArray.length==1 )
		{
			cArray[0] ^= 'P';
		}
		return cArray;
	}

	/**
	 * Works in place on the given array, XORing each character with a key picked by its position
	 * mod 5; for example, position 7 gives 7 % 5 == 2, so key 46. The result is interned, so equal
	 * results share one String instance.
	 */
	private static String decodeString(char[] cArray)
	{

		int j = cArray.length;
		char[] chars2 = cArray;
		int i = 0;

		while (j > i)
		{
			chars2[i] ^= i % 5 == 0 ? 12 : i % 5 == 1 ? 104 : i % 5 == 2 ? 46 : i % 5 == 3 ? 15 : 'P';
			i++;
		}

		return (new String(chars2)).intern();
	}


}
