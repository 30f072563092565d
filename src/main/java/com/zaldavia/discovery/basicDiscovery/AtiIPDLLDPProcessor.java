/*
 * Adapts the vendor-processor base for its own table. processHost refuses hosts without SNMP
 * before deferring to the base class, initialize only delegates, and name and propertyPrefix
 * return fixed texts. Those texts are built at class load by running each literal through xorChars
 * and then decodeChars.
 */
package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.vendorcore.AtiIPDVendorProcessor;

public class AtiIPDLLDPProcessor extends AtiIPDVendorProcessor
{
	private static final String[] strings = {
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) )
	};

	// Constructors
	public AtiIPDLLDPProcessor( AtiIPDDiscovery disc )
	{
		super( disc );
	}

	// Public methods
	public boolean processHost( AtiIPDHost ah )
	{
		// The SNMP check runs before the base class sees the host, so hosts without SNMP never
		// reach the base processing.
		if( !ah.doesSNMP() )
			return( false );

		return super.processHost(ah);
	}

	public void initialize()
	{
		super.initialize();
	}

	public String name()
	{
		return( strings[0] );
	}
	public String propertyPrefix()
	{
		return( strings[1] );
	}

	// First step of decoding an obfuscated string constant
	private static char[] xorChars( String s)
	{
		// Only a one-character input is XORed, with key 19.
		int xorKey = 19;

		char[] charArray = s.toCharArray();

		if(charArray.length == 1)
		{
			charArray[0] ^= xorKey;
		}

		return charArray;
	}

	// Second step: XOR with a rotating five-value key
	private static String decodeChars( char[] charArray )
	{
		// Character i is XORed with xorKeys[i % 5], and the result is interned.
		int[] xorKeys = {28, 80, 36, 37, 19};

		for(int i = 0, len = charArray.length; i < len; i++)
		{
			char charKey = (char) xorKeys[i % xorKeys.length];
			charArray[i] ^= charKey;
		}

		return (new String(charArray)).intern();
	}
}
