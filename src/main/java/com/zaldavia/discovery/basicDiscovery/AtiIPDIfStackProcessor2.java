/*
 * Handles the same interface-stack rows as AtiIPDIfStackProcessor but builds each request in
 * preparePDU and reads only the first variable of each response. preparePDU sizes the GetBulk by
 * the node's interface count and adds the requested variables. processRow passes the response to
 * processInterfaceStack, which splits the row's index into two interface numbers and links them on
 * the node. The node's saved vendor info holds a stop OID, checked before each row, and the last
 * OID accepted.
 */
package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.core.AtiBasicDiscoveryHost;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSNMPTableProcessor;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class AtiIPDIfStackProcessor2 extends AtiIPDSNMPTableProcessor
{
	static final int[] requestVars = {};
	static final int[] indexBaseOid = {};
	private static final int maxRepetitions = 30;

	private static final String[] strings = {
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) ),
		decodeChars( xorChars( "" ) )
	};

	// Constructors
	public AtiIPDIfStackProcessor2( AtiIPDDiscovery disc )
	{
		super( disc );
	}

	// Public methods
	public String name()
	{
		return( strings[0] );
	}

	/**
	 * Hosts without SNMP are refused. With a profile and traceEnabled at zero, the profile
	 * property decides, defaulting to true; a host without a profile gets true.
	 */
	public boolean processHost( AtiIPDHost ah )
	{
		if( !ah.doesSNMP() )
			return( false );

		boolean wantToProcess;

		if( ah.profile() != null )
		{
			wantToProcess = ah.doesSNMP() && ah.profile().getPropertyAsBoolean( strings[1], true );

			if( AtiEntityMIBRecord.traceEnabled == 0 )
				return( wantToProcess );
		}

		wantToProcess = true;				// hosts without a profile are always processed

		return( wantToProcess );
	}

	public boolean checkForTable( AtiIPDHost ah )
	{
		return( false );
	}

	public boolean processRow( AtiPdu pdu, AtiIPDHost ah )
	{
		return( processInterfaceStack( pdu, ah ) );
	}
	/**
	 * Asks for two repetitions per known interface, never fewer than 2 nor more than
	 * maxRepetitions. For example, 4 interfaces give 8, none gives 2, and 20 give 40, which is cut
	 * to 30.
	 */
	public void preparePDU( AtiPdu pdu, AtiIPDHost ah )
	{
		int bulkSize = ah.node.numInterfaces() * 2;

		if( bulkSize == 0 )
			bulkSize = 2;

		if( bulkSize > maxRepetitions )
			bulkSize = maxRepetitions;

		pdu.setMsgTypeGetBulk( bulkSize, true );

		pdu.addVar( requestVars );
	}

	private boolean processInterfaceStack( AtiPdu pdu, AtiIPDHost ah )
	{
		AtiBasicDiscoveryHost ipdh = (AtiBasicDiscoveryHost)ah;

		// Only variable 0 of the response is examined; any further variables in a bulk reply are
		// not read here.
		String returnedOID = pdu.getOid( 0 ).toString();

		if( !returnedOID.startsWith( strings[12] ) )
			return( false );

		// A row matching the stored stop OID, or the built-in default when none is stored, is
		// logged and rejected before anything is recorded.
		String largeStack = (String)ah.node.savedVendorInfo().get( strings[15] );
		if( largeStack == null )
			largeStack = strings[6];

		if( returnedOID.toString().equals( largeStack ) )
		{
			AtiIPDDebug.msg( ah, name, strings[14] + returnedOID.toString() + strings[13] );
			return( false );
		}

		// Recorded only after the prefix and stop checks pass.
		ah.node.savedVendorInfo().put( strings[17], returnedOID.toString() );

		int ifUp = pdu.getValueAsInt( 0 );

		// The index "3.5" gives lowerIfIndex 3 and higherIfIndex 5, and an index without a dot is
		// logged and rejected. Non-numeric parts make parseInt throw NumberFormatException, which
		// is not caught here.
		String oidIndex = pdu.indexPortionOf( 0, indexBaseOid );
		int dotLoc = oidIndex.indexOf( '.' );
		if( -1 == dotLoc )
		{
			AtiIPDDebug.msg( ah, name, strings[7] + oidIndex + strings[5] );
			return( false );
		}

		int lowerIfIndex = Integer.parseInt( oidIndex.substring( 0, dotLoc ) );
		int higherIfIndex = Integer.parseInt( oidIndex.substring( dotLoc + 1 ) );

		// Rows need value 1 and two non-zero indexes to link anything; other parsed rows still
		// return true.
		if( 1 == ifUp && lowerIfIndex != 0 && higherIfIndex != 0 )
		{
			if( ipdh.numInts < 300 || agent.debug )
			{
				AtiIPDDebug.msg( ah, name, strings[8] + ifUp + strings[16] + oidIndex + strings[10] + lowerIfIndex + strings[9] + higherIfIndex );
			}

			// In the example, interface 3 gets over-index 5, with interface 5 created as inferred
			// when the node lacks it. Nothing happens if interface 3 is missing.
			AtiIPDInterface ifHigher = ah.node.interfaceWithIndex( lowerIfIndex );
			if( ifHigher != null )
			{
				AtiIPDInterface ifLower = ah.node.interfaceWithIndex( higherIfIndex );
				if( ifLower == null )
				{
					AtiIPDDebug.msg( ah, name, strings[4] + higherIfIndex + strings[11] + lowerIfIndex );
					ah.node.createInferredInterface( higherIfIndex );
				}

				ifHigher.setOverIndex( higherIfIndex );
			}
		}

		return( true );
	}

	/**
	 * A timeout is logged with the host's address and returns false.
	 */
	public boolean processTimeout( AtiIPDHost ah )
	{
		Object[] errorFmtArgs = { strings[3], ah.address() };

		AtiIPDError.msg( ah, name, strings[2], errorFmtArgs );
		return( false );
	}

	public boolean treatNoSuchNameAsEndOfTable()
	{
		return( true );
	}

	// First step of decoding an obfuscated string constant
	private static char[] xorChars( String s)
	{
		// Only a one-character input is XORed, with key 81; other inputs pass through unchanged.
		int xorKey = 81;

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
		int[] xorKeys = {100, 4, 121, 11, 81};

		for(int i = 0, len = charArray.length; i < len; i++)
		{
			char charKey = (char) xorKeys[i % xorKeys.length];
			charArray[i] ^= charKey;
		}

		return (new String(charArray)).intern();
	}
}
