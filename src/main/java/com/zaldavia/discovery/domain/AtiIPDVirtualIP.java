/*
 * Holds a virtual IP entirely in the inherited properties map, with no fields of its own. The
 * accessors read and write fixed keys from the decoded table. The virtual router compares
 * getAddress against its own address and builds each of these through the inherited build.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDVirtualIP extends AtiIPDManagedObject
{	
    private static final String[] lookup =  {
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
    };
    
	public static String orderClass = decode(toKeyedChars(""));

	
	/**
	 * Returns whatever the properties map holds under the table key, or null if nothing was
	 * stored.
	 */
	public String name()
	{
		return properties().get( lookup[1] );
	}
		
	@Override
	public String orderClass()
	{
		return orderClass;
	}
	
	public void setAddress( String a )
	{
		properties().put( lookup[0], a );
	}
	
	public String getAddress()
	{
		return properties().get( lookup[2] );
	}	
	
	/**
	 * Only one-character inputs are pre-XORed, with 'L'; decode then XORs with its position keys.
	 */
	private static char[] toKeyedChars( String string_in )
	{
		char[] char_array = string_in.toCharArray();
		if( char_array.length == 1 )
		{
			char_array[0] = (char)(char_array[0] ^ 'L');
		}
		return char_array;
	}
	
	/**
	 * Each position j is XORed with 81, 58, 15, 110 or 76 by j modulo 5, and the result is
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
				case 0: key = 81; break;
				case 1: key = 58; break;
				case 2: key = 15; break;
				case 3: key = 110; break;
				default: key = 76; break;
			}
			char_array[j] = (char)(char_array[j] ^ key);
		}
		
		String string_out = new String( char_array );
		String interned_string_out = string_out.intern(); // to conserve memory...
		return interned_string_out;
	}
}
