/*
 * Walks an SNMP table of interface-stack rows with GetBulk requests and links each active pair of
 * interface indexes on the host's node. The framework-facing overrides set up the request:
 * setSnmpType asks for up to 30 repetitions and addVars adds the requested variables. processRow
 * then sends each returned variable, by its position in the PDU, to processInterfaceStack. That
 * method splits the row's index into two interface numbers. It checks the row's OID against a stop
 * OID kept in the node's saved vendor info, and it records the last OID it accepted there.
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

public class AtiIPDIfStackProcessor extends AtiIPDSNMPTableProcessor
{
	static final int[] requestVars = {};
	static final int[] indexBaseOid = {};

	private static final int maxRepetitions = 30;

	/**
	 * Message, property and OID-prefix texts, built once at class load by passing each literal
	 * through xorChars and then decodeChars. Every other method reads them by position, so
	 * reordering entries changes which text each call uses.
	 */
	private static final String[] strings;
	static
	{
		strings = new String[] {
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
			decodeChars( xorChars( "" ) ),
			decodeChars( xorChars( "" ) ),
			decodeChars( xorChars( "" ) ),
			decodeChars( xorChars( "" ) )
		};
	}

	// Constructors
	public AtiIPDIfStackProcessor( AtiIPDDiscovery disc )
	{
		super( disc );
	}

	// Public methods
	public String name()
	{
		return strings[0];
	}

	public boolean checkForTable( AtiIPDHost ah )
	{
		return( false );
	}

	public boolean processRow( AtiPdu pdu, AtiIPDHost ah, int pduIndex )
	{
		return( processInterfaceStack( pdu, ah, pduIndex ) );
	}

	/**
	 * Hosts without SNMP are refused first. With a profile and traceEnabled at zero, the profile's
	 * boolean property decides, defaulting to true when it is unset. A host without a profile
	 * falls through to true.
	 */
	public boolean processHost( AtiIPDHost ah )
	{
		if( !ah.doesSNMP() )
			return( false );

		boolean wantToProcess;

		if( ah.profile() != null )
		{
			wantToProcess = ah.doesSNMP() && ah.profile().getPropertyAsBoolean( strings[20], true );

			if( AtiEntityMIBRecord.traceEnabled == 0 )
				return( wantToProcess );
		}

		wantToProcess = true;				// hosts without a profile are always processed

		return( wantToProcess );
	}

	public void addVars( AtiPdu pdu )
	{
		pdu.addVar( requestVars );
	}

	private boolean processInterfaceStack( AtiPdu pdu, AtiIPDHost ah, int pduIndex )
	{
		AtiBasicDiscoveryHost ipdh = (AtiBasicDiscoveryHost)ah;

		// The debug line reports this variable's position and the PDU's variable count before the
		// prefix check, so rows outside the table are logged too.
		String returnedOID = pdu.getOid( pduIndex ).toString();
		if( agent.debug )
		{
			AtiIPDDebug.msg( ah, name, strings[15] + pduIndex + strings[3] + pdu.getNumVars() + strings[6] + returnedOID.toString() );
		}

		// An OID outside the expected prefix gives false before any node state is touched.
		if( !returnedOID.startsWith( strings[18] ) )
			return( false );

		// An OID stored in the node's saved vendor info acts as a stop point, and a built-in
		// default is used when none is stored. A row whose OID matches it is logged and rejected.
		String largeStack = (String)ah.node.savedVendorInfo().get( strings[7] );
		if( largeStack == null )
			largeStack = strings[16];

		if( returnedOID.toString().equals( largeStack ) )
		{
			AtiIPDDebug.msg( ah, name, strings[5] + returnedOID.toString() + strings[14] );
			return( false );
		}

		// The OID is recorded only after the stop check passes, so a rejected row leaves the
		// earlier recorded value in place.
		ah.node.savedVendorInfo().put( strings[11], returnedOID.toString() );

		int ifUp = pdu.getValueAsInt( pduIndex );

		// The index must hold two components split at the first dot. For "3.5", dotLoc is 1,
		// lowerIfIndex 3 and higherIfIndex 5, while a single component such as "7" is logged and
		// rejected. A non-numeric component makes parseInt throw NumberFormatException, which this
		// method does not catch.
		String oidIndex = pdu.indexPortionOf( pduIndex, indexBaseOid );
		int dotLoc = oidIndex.indexOf( '.' );
		if( -1 == dotLoc )
		{
			AtiIPDDebug.msg( ah, name, strings[17] + oidIndex + strings[10] );
			return( false );
		}

		int lowerIfIndex = Integer.parseInt( oidIndex.substring( 0, dotLoc ) );
		int higherIfIndex = Integer.parseInt( oidIndex.substring( dotLoc + 1 ) );

		// Only rows whose value is 1 and whose two indexes are both non-zero link interfaces.
		// Other well-formed rows still return true and change nothing beyond the recorded OID.
		if( 1 == ifUp && lowerIfIndex != 0 && higherIfIndex != 0 )
		{
			// Per-row logging is limited to hosts with fewer than 300 interfaces unless debugging
			// is on.
			if( ipdh.numInts < 300 || agent.debug )
			{
				AtiIPDDebug.msg( ah, name, strings[8] + ifUp + strings[19] + oidIndex + strings[12] + lowerIfIndex + strings[4] + higherIfIndex );
			}

			// The interface found by the first index component receives the second component as
			// its over-index. If no interface has the second index, an inferred one is created
			// first; if the first has none, the row is ignored. In the example, interface 3 gets
			// over-index 5.
			AtiIPDInterface ifHigher = ah.node.interfaceWithIndex( lowerIfIndex );
			if( ifHigher != null )
			{
				AtiIPDInterface ifLower = ah.node.interfaceWithIndex( higherIfIndex );
				if( ifLower == null )
				{
					AtiIPDDebug.msg( ah, name, strings[13] + higherIfIndex + strings[9] + lowerIfIndex );
					ah.node.createInferredInterface( higherIfIndex );
				}

				ifHigher.setOverIndex( higherIfIndex );
			}
		}

		return( true );
	}

	/**
	 * A timeout is logged with the host's address and reported as false.
	 */
	public boolean processTimeout( AtiIPDHost ah )
	{
		Object[] errorFmtArgs = { strings[2], ah.address() };

		AtiIPDError.msg( ah, name, strings[1], errorFmtArgs );
		return( false );
	}

	public boolean treatNoSuchNameAsEndOfTable()
	{
		return( true );
	}

	protected void setSnmpType( AtiPdu pdu, AtiIPDHost ah )
	{
		pdu.setMsgTypeGetBulk( maxRepetitions );
	}

	// First step of decoding an obfuscated string constant
	private static char[] xorChars( String s)
	{
		// A one-character input has its character XORed with 32, and any other length comes back
		// unchanged as a char array.
		int xorKey = 32;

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
		// Character i is XORed with xorKeys[i % 5], so the sixth character reuses the first key.
		// The result is interned so equal texts share one instance.
		int[] xorKeys = {17, 61, 12, 108, 32};

		for(int i = 0, len = charArray.length; i < len; i++)
		{
			char charKey = (char) xorKeys[i % xorKeys.length];
			charArray[i] ^= charKey;
		}

		return (new String(charArray)).intern();
	}
}
