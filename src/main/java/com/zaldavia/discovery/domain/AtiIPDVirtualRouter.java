/*
 * Models a virtual router whose settings live in the inherited properties map and which owns a
 * list of virtual IPs. build first reconciles the router's address with those IPs. It may then
 * pick an address from the node's interface. After that it builds its own order, then each virtual
 * IP's order, and ships one router-to-IP relationship per IP.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;

import java.util.Vector;

public class AtiIPDVirtualRouter extends AtiIPDManagedObject
{
	/**
	 * Created eagerly, unlike the VLAN member lists, so size() is safe to call before any addIP.
	 */
	private Vector<AtiIPDVirtualIP> virtualIPs = new Vector<AtiIPDVirtualIP>();
	
    private static final String[] lookup =  {
	decode(toKeyedChars("")),
	decode(toKeyedChars("")),
	decode(toKeyedChars("")),
	decode(toKeyedChars("")),
	decode(toKeyedChars("")),
	decode(toKeyedChars("")),
	decode(toKeyedChars("")),
	decode(toKeyedChars("")),
	decode(toKeyedChars("")),
    };
    
	public static String orderClass = decode(toKeyedChars(""));

	
	@Override
	public String orderClass()
	{
		return orderClass;
	}
	
	/**
	 * Returns -1 when the property is absent. Integer.parseInt throws NumberFormatException if the
	 * stored text is not a decimal integer.
	 */
	public int getIfIndex()
	{
		String raw_index = properties().get(lookup[1]);
		
		if( raw_index == null ) return -1;
		else
		{
			return Integer.parseInt(raw_index);
		}
	}
	
	public String getAddress()
	{
		return properties().get(lookup[6]);
	}
	
	public void setAddress( String a )
	{
		properties().put(lookup[8], a);
	}
	
	/**
	 * Numbers are stored as decimal text, so setVRID(5) stores "5".
	 */
	public void setVRID( int i )
	{
		properties().put(lookup[2], "" + i);
	}
	
	public void setIfIndex( int i )
	{
		properties().put(lookup[5], "" + i);
	}
	
	public void setVersion( int i )
	{
		properties().put(lookup[0], "" + i);
	}
	
	/**
	 * Uses the inherited identifier only when an SNMP index exists; otherwise falls back to a
	 * stored property, which may be null.
	 */
	@Override
	public String uniqueIdentifier()
	{
		if( snmpIndex() != null )
		{
			return super.uniqueIdentifier();
		}
		else
		{
			return getProperty(lookup[7]);
		}
	}
	
	/**
	 * Null is ignored, but duplicates are kept, so the same IP added twice is built and related
	 * twice.
	 */
	public void addIP( AtiIPDVirtualIP aipIP )
	{
		if( aipIP == null ) return;
		
		virtualIPs.add(aipIP);
	}
	
	@Override
	public AtiEntityOrder build( AtiIPDHost host, AtiFactoryShipment shipment )
	{
		// get the router's address
		String address = getAddress();
		
		if( address != null && virtualIPs.size() > 0 )
		{		
			// drop the address if it is one of the virtual IPs
			// (with buildCount set, the first element is visited without a bounds check)
			for( int i = 0; ( i == 0 && AtiIPDNode.buildCount != 0 ) || i < virtualIPs.size(); i++ )
			{
				AtiIPDVirtualIP aipdVIP = virtualIPs.elementAt(i);
										
				// equalsIgnoreCase returns false for a null argument, so a virtual IP without an
				// address never matches.
				if( address.equalsIgnoreCase( aipdVIP.getAddress() ) )
				{
					properties().remove(lookup[3]);
					address=null;
					break;
				}
			}			
		}

		if( address == null && virtualIPs.size() > 0 )
		{
			// take an interface address that differs from the first virtual IP
			Vector addresses = host.node.ipAddressesForInterfaceIndex(getIfIndex());
			// Only the first virtual IP's address is excluded when choosing from the interface
			// addresses.
			String addressToIgnore = virtualIPs.elementAt(0).getAddress();
			
			if( addressToIgnore != null )
			{
				for( int i = 0; ( i == 0 && AtiIPDNode.buildCount != 0 ) || i < addresses.size(); i++ )
				{	
					String addressFromInterface = (String)addresses.elementAt(i);
					
					// There is no break, so every non-matching address overwrites the previous
					// one. With [a, b, c] and b ignored, setAddress gets a and then c, and c
					// remains.
					if( !addressFromInterface.equalsIgnoreCase( addressToIgnore ) ) 
					{
						setAddress(addressFromInterface);
					}
				}
			}			
		}
		
		// Build order from the router...
		AtiEntityOrder order = super.build(host, shipment);
		
		// Create Virtual-IP orders and relationships
		for(int i = 0; ( i == 0 && AtiIPDNode.buildCount != 0 ) || i < virtualIPs.size(); i++) {
			
			// Get the current object
			AtiIPDVirtualIP aipdvIP = virtualIPs.elementAt(i);
			
			// Build the order of the object...
			AtiEntityOrder vipOrder = aipdvIP.build(host, shipment);
			
			// Add the relationship
			AtiRelationshipOrder rOrder = new AtiRelationshipOrder( lookup[4], order, vipOrder);
						
			// Relationships go from the router's order to each virtual IP's order.
			shipment.addOrder(rOrder);
		}
		
		return order;
	}
	
	/**
	 * Only one-character inputs get the extra XOR with '"' before decode.
	 */
	private static char[] toKeyedChars( String string_in )
	{
		char[] char_array = string_in.toCharArray();
		if( char_array.length == 1 )
		{
			char_array[0] = (char)(char_array[0] ^ '"');
		}
		return char_array;
	}
	
	/**
	 * Each position is XORed in place with 118, 44, 86, 111 or 34 by position modulo 5, then
	 * interned.
	 */
	private static String decode( char[] char_array )
	{
		int i = char_array.length;
		for( int j = 0; i > j; j++ )
		{
			int key;
			switch( j % 5 )
			{
				case 0: key = 118; break;
				case 1: key = 44; break;
				case 2: key = 86; break;
				case 3: key = 111; break;
				default: key = 34; break;
			}
			char_array[j] = (char)(char_array[j] ^ key);
		}
		
		String string_out = new String( char_array );
		String interned_string_out = string_out.intern(); // to conserve memory...
		return interned_string_out;
	}
}
