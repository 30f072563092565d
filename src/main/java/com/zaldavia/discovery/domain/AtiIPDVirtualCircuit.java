/*
 * Models a virtual circuit on a numbered interface, identified by interface index, circuit index
 * and an optional secondary index. The setters fill the fields, and build turns them into an
 * entity order. build then links that order to the order of the interface, or of the sub-interface
 * when one is set and found. If the node has no interface with the stored index, build returns
 * null and ships nothing.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.message.AtiIPDDebug;

public class AtiIPDVirtualCircuit extends AtiIPDManagedObject
{
	/**
	 * -1 marks "no secondary index"; snmpIndex and build both test for that value.
	 */
	private int secondaryIndexValue = -1;
	private int ifIndexNumber;
	private int circuitIndex;
	private int circuitStateValue = 0;
	/**
	 * 0 marks "no sub-interface"; build skips the sub-interface property and lookup when it is 0.
	 */
	private int subIfIndexValue = 0;

    private static final String[] lookup = {
	decode(toKeyedChars("")),
	decode(toKeyedChars("")),
	decode(toKeyedChars("")),
	decode(toKeyedChars("")),
	decode(toKeyedChars("")),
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
    
	private static final String spareLabel = decode(toKeyedChars(""));

	public static String orderClass = decode(toKeyedChars(""));

	
	@Override
	public String snmpIndex()
	{
		// The parts are joined with no separator. With ifIndex 3 and circuit 12 the result is
		// "312"; adding secondary index 5 gives "3125".
		if( secondaryIndexValue == -1 )
		{
			return ifIndexNumber + "" + circuitIndex;
		}
		else
		{
			return ifIndexNumber + "" + circuitIndex + "" + secondaryIndexValue;
		}
	}
	
	@Override
	public AtiEntityOrder build( AtiIPDHost host, AtiFactoryShipment shipment )
	{
		AtiIPDDebug.msg( host, lookup[3], new StringBuilder(lookup[9]).append(snmpIndex()).toString() );
		
		// get our ifOrder
		AtiIPDInterface interf = host.node.interfaceWithIndex( ifIndexNumber );
		
		// The interface is checked before the inherited build, so a missing interface leaves no
		// entity order at all, only a debug message.
		if( interf == null )
		{
			AtiIPDDebug.msg( host, lookup[2], new StringBuilder(lookup[5]).append(ifIndexNumber).toString() );
			return null;
		}
		
		AtiEntityOrder ifOrder = interf.order();
		
		AtiEntityOrder order = super.build( host, shipment );
		order.put( lookup[11], snmpIndex() );
		
		// A frame circuit stores circuitIndex under one key. Any other circuit stores it under a
		// different key, together with the secondary index when set.
		boolean frame = isFrame();
		
		if( frame )
		{
			order.put( lookup[4], "" + circuitIndex );
		}
		
		// with buildCount set, frame circuits also get these properties
		if( !frame || AtiIPDNode.buildCount != 0 )
		{
			order.put( lookup[6], "" + circuitIndex );
			
			if( -1 != secondaryIndexValue )
			{
				order.put( lookup[8], "" + secondaryIndexValue );
			}
		}
		
		if( 0 != subIfIndexValue )
		{
			order.put( lookup[10], "" + subIfIndexValue );

			// If the sub-interface is missing, the relationship falls back to the main interface's
			// order while the sub-interface index property is still recorded.
			AtiIPDInterface subInterface = host.node.interfaceWithIndex( subIfIndexValue );
			
			// use the sub-interface's order only if it's there
			if( null != subInterface ) ifOrder = subInterface.order();
		}
		
		// The relationship runs from the interface (or sub-interface) order to this circuit's
		// order.
		AtiRelationshipOrder rel_order = new AtiRelationshipOrder( lookup[7], ifOrder, order );
		shipment.addOrder( rel_order );
		
		return order;
	}
	
	public int circuitState()
	{
		return circuitStateValue;
	}
	
	public int ifIndex()
	{
		return ifIndexNumber;
	}
	
	public int index()
	{
		return circuitIndex;
	}
	
	/**
	 * Compares the inherited type() with a table entry; equals throws if type() is null.
	 */
	public boolean isATM()
	{
		return type().equals(lookup[1]);
	}
	
	public boolean isFrame()
	{
		return type().equals(lookup[12]);
	}
	
	@Override
	public String orderClass()
	{
		return orderClass;
	}
	
	public int secondaryIndex()
	{
		return secondaryIndexValue;
	}
	
	public void setATM()
	{
		setType( lookup[0] );
	}
	
	public void setCircuitState( int cs )
	{
		circuitStateValue = cs;
	}
	
	public void setFrame()
	{
		setType( lookup[13] );
	}

	public void setIfIndex( int i )
	{
		ifIndexNumber = i;
	}

	public void setIndex( int i )
	{
		circuitIndex = i;
	}
	
	public void setSecondaryIndex( int i )
	{
		secondaryIndexValue = i;
	}
	
	public void setSubIfIndex( int i )
	{
		subIfIndexValue = i;
	}
	
	public int subIfIndex()
	{
		return subIfIndexValue;
	}

	/**
	 * Only a one-character input is pre-XORed, with '`', before decode applies its own first key
	 * of 98.
	 */
	private static char[] toKeyedChars( String string_in )
	{
		char[] char_array = string_in.toCharArray();
		if( char_array.length == 1 )
		{
			char_array[0] = (char)(char_array[0] ^ '`');
		}
		return char_array;
	}
	
	/**
	 * XORs each position in place with keys 98, 1, 125, 30, 96 chosen by position modulo 5;
	 * position 7 uses 125. The result is interned.
	 */
	private static String decode( char[] char_array )
	{
		int i = char_array.length;
		for( int j = 0; i > j; j++ )
		{
			int key;
			switch( j % 5 )
			{
				case 0: key = 98; break;
				case 1: key = 1; break;
				case 2: key = 125; break;
				case 3: key = 30; break;
				default: key = 96; break;
			}
			char_array[j] = (char)(char_array[j] ^ key);
		}
		
		String string_out = new String( char_array );
		String interned_string_out = string_out.intern(); // to conserve memory...
		return interned_string_out;
	}
}
