/*
 * Carries one LDP peer in public fields, a remote router reference and a connected flag, that
 * other code sets and reads directly. Its only override reports the order class, decoded once when
 * the class loads.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.layer3HPDiscovery.AtiLayer3Router;

public class AtiLDPPeer extends AtiIPDManagedObject
{
	public AtiLayer3Router remoteRouter;
	
	/**
	 * No initializer, so it starts false like any boolean field.
	 */
	public boolean connected;
	
	public static String orderClass = decode(toKeyedChars(""));
	
	@Override
	public String orderClass()
	{
		return orderClass;
	}
	
	/**
	 * Only a one-character input is pre-XORed, with '_', before decode.
	 */
	private static char[] toKeyedChars( String string_in )
	{
		char[] char_array = string_in.toCharArray();
		if( char_array.length == 1 )
		{
			char_array[0] = (char)(char_array[0] ^ '_');
		}
		return char_array;
	}
	
	/**
	 * Keys 59, 12, 113, 103, 95 are chosen by position modulo 5; position 6 uses 12. The array is
	 * changed in place and the result is interned.
	 */
	private static String decode( char[] char_array )
	{
		int i = char_array.length;
		for( int j = 0; i > j; j++ )
		{
			int key;
			switch( j % 5 )
			{
				case 0: key = 59; break;
				case 1: key = 12; break;
				case 2: key = 113; break;
				case 3: key = 103; break;
				default: key = 95; break;
			}
			char_array[j] = (char)(char_array[j] ^ key);
		}
		
		String string_out = new String( char_array );
		String interned_string_out = string_out.intern(); // to conserve memory...
		return interned_string_out;
	}	
}
