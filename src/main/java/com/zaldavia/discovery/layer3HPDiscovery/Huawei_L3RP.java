/*
 * Extends the routing-protocol vendor extension to read IS-IS adjacencies over SNMP. In state 3,
 * addVars requests three extra columns. handleIsisRow turns each returned row into an adjacency:
 * it reads the neighbour's system id, extended circuit id and MAC, finds the local IS-IS interface
 * from the row's OID index, and registers the link on the node. Unusable rows are skipped with a
 * true result, most of them after a debug message. Names and message prefixes come from a
 * lookupStrings table built when the class loads.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDISISInterface;
import com.zaldavia.discovery.domain.AtiISISAdjacency;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiAsnUnsInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

public class Huawei_L3RP extends AtiLayer3RoutingProtocolVendorExtension
{

	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host)
	{
		// In state 3 three columns are added. At debug level 0 the switch stops there; at any
		// other level the inherited columns are requested too. Every other state uses only the
		// superclass.
		switch(currentState)
		{
		case 3:
			pdu.addVar(lookupStrings[2]);
			pdu.addVar(lookupStrings[1]);
			pdu.addVar(lookupStrings[0]);
			if(0 == AtiLayer3Host.debugLevel) break;
		default:
			super.addVars(pdu, host);
		}

	}

	@Override
	boolean handleIsisRow(AtiPdu pdu, AtiIPDHost host)
	{
		AtiLayer3Host ipdHost = (AtiLayer3Host)host;
		AtiLayer3Router l3Node = ipdHost.node;
		
		String remoteSys = AtiConvert.byteToHexString(
				((AtiAsnOctets)pdu.getValue(lookupStrings[13])).getValue());
		
		//only 6 byte system ids are handled
		if(remoteSys == null || remoteSys.length() != 12) return true;
		// The id starts at -1 and is first read as an unsigned value. If that read throws, for
		// example because the cast fails on another ASN type, a signed integer column is tried
		// instead. If both fail, the row is dropped.
		long remoteEi = -1;
		try 
		{
			remoteEi = ((AtiAsnUnsInteger)pdu.getValue(lookupStrings[17])).value();
		} 
		catch (Exception e)
		{ 
			AtiIPDDebug.msg(ipdHost, name,
					lookupStrings[12]);
			
			try 
			{
				remoteEi = ((AtiAsnInteger)pdu.getValue(lookupStrings[5])).value();				
			} 
			catch (Exception e2) 
			{
				AtiIPDDebug.msg(ipdHost, name,
						lookupStrings[6]);

				return true;

			}
		}

		
		String remoteMac = AtiConvert.byteToHexString(((AtiAsnOctets)
					pdu.getValue(lookupStrings[18])).getValue());
		
		// The OID text, minus its table prefix and one separator, becomes the adjacency's SNMP
		// index. The part between p1 and p2, prefixed by lookupStrings[8], is the key for the
		// local interface.
		String oidString = pdu.getOid(lookupStrings[10]).toString();
		
		oidString = oidString.substring(lookupStrings[14].length() + 1);
		int p1 = oidString.indexOf("");
		int p2 = oidString.lastIndexOf("");
		String interfaceIndex = lookupStrings[8] + oidString.substring(p1+1, p2);
		
		AtiIPDDebug.msg(ipdHost, name, 
			lookupStrings[11] + 
				l3Node.localSysId + lookupStrings[3] + remoteSys + 
				lookupStrings[7] + interfaceIndex + 
				lookupStrings[15] + remoteEi + lookupStrings[9] + remoteMac);
		
		// An adjacency is only built when the node already has an IS-IS interface under that key;
		// otherwise the row is logged and skipped.
		AtiIPDISISInterface our = ipdHost.node.isisInterfaceWithSNMPIndex(interfaceIndex);
		if(our == null)
		{
			AtiIPDDebug.msg(ipdHost, name,
				lookupStrings[16] + interfaceIndex);
 			return true;
		}
		
		AtiISISAdjacency adjacency = new AtiISISAdjacency();
		adjacency.setSnmpIndex(oidString);
		adjacency.remoteSysId = remoteSys;
		adjacency.remoteExtCircuit = remoteEi;
		String localEi = our.getProperty(lookupStrings[4]);
		// Long.parseLong throws NumberFormatException if the interface property is null or not a
		// decimal number, and that exception is not caught in this method.
		adjacency.localExtCircuit = java.lang.Long.parseLong(localEi);
		adjacency.remoteMAC = remoteMac;
		adjacency.ourInterface = our;
		
		// The adjacency is registered only after all of its fields, including the link to the
		// local interface, have been set.
		l3Node.addISISAdjacency(adjacency);
		
		return true;
	}


	/**
	 * Decoded constants for this class, kept apart from other extensions' tables and built with
	 * this class's own five-character key.
	 */
	private static final String[] lookupStrings;
	private static final String encodedLabelZ;
	private static final String encodedLabelY;
	private static final String encodedLabelA;
	private static final String encodedLabelX;
    
	 static
    {
    	// Builds 19 table entries in order at class load; each index used above selects one
    	// decoded constant.
    	String[] str = new String[19];
    	
    	encodedLabelZ = decodeString(toCharArray(""));
    	encodedLabelY = decodeString(toCharArray(""));
    	encodedLabelA = decodeString(toCharArray(""));
    	encodedLabelX = decodeString(toCharArray(""));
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
       lookupStrings = str;
    }
    
    //XOR-decodes an obfuscated string constant with a repeating 5 character key
    private static String decodeString(char[] arr)
    	{
    	// Decodes in place, XORing each character with the key chosen by position mod 5; positions
    	// 3 and 8 both use '\001'.
    	int i = 0;
    	int j = arr.length;
    	while(i < j)
    		{
    		switch(i % 5)
    			{
    			case 0:
    				arr[i] = (char)(arr[i] ^ '5');
    				break;
				case 1:
					arr[i] = (char)(arr[i] ^ 'I');
					break;
				case 2:
					arr[i] = (char)(arr[i] ^ 's');
					break;
				case 3:
					arr[i] = (char)(arr[i] ^ '\001');
					break;
				default:
					arr[i] = (char)(arr[i] ^ 'v');
    			}
    		i++;
    		}
    	return (new String(arr)).intern();
    	}
    
    private static char[] toCharArray(String str)
    	{
    	char[] arr = str.toCharArray();
    	// A single-character input gets an extra XOR with 'v' before decodeString applies '5' at
    	// position 0.
    	if (arr.length == 1) arr[0] = (char)(arr[0] ^ 'v');
    	return arr;
    	}
	
}
