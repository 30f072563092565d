package com.zaldavia.discovery.connectionDiscovery;

import com.zaldavia.discovery.basicDiscovery.vendor.CiscoCDPConnection;
import com.zaldavia.discovery.basicDiscovery.vendor.FoundryFDPConnection;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSNMPTableProcessor;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/***********************************************************************
File: ConnectionTableProcessor.java
Handles SNMP tables used to learn connectivity information for
discovered hosts. Tables include:
- cef peer table
- Cisco CDP for Cisco devices
- Foundry discovery protocol for Foundry devices
***********************************************************************/

class ConnectionTableProcessor extends AtiIPDSNMPTableProcessor {

	AtiConnectionDiscovery owner;
	
	// OIDs

	protected final static String CISCOMGMT = decodeChars(xorChars(""));
	
	private static final String[] decodedStrings = {
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars("")),
		decodeChars(xorChars(""))
	};

	
	// table definitions
	
	// cefpeertable
	// cdpCache table
	// fdp table
	
	private static final int[] cefPeerTable = {}; 
	
	// cdpCache table
	
	private static final int[] ifIndexColumn = {};
	private static final int[] cdpAddressColumn = {};
	private static final int[] cdpDeviceIdColumn = {};
	private static final int[] cdpPortColumn = {};
	

	// fdp table
	
	private static final int[] fdpNameColumn = {};
	private static final int[] fdpIndexColumn = {};
	private static final int[] fdpAddressColumn = {};
	private static final int[] fdpPortColumn = {};
	private static final int[] fdpStatusColumn = {};


	// internal states
	
	private static final int STATE_CEF = 1;
	private static final int STATE_FOUNDRY_FDP = 2;
	private static final int STATE_CDP_ADDRESS = 3;
	private static final int STATE_CDP_NAME = 4;
	
	
	public ConnectionTableProcessor( AtiIPDDiscovery discovery, AtiConnectionDiscovery owner ) {
		super( discovery );		
		this.owner = owner;
	}
	
	
	@Override
	public boolean processHost( AtiIPDHost host ) {

		// possible tables to process
		// - cef
		// - cisco cdp
		// - foundry fdp
		
		AtiIPDDebug.msg( host, name, decodedStrings[17] );
		
		AtiConnectionHost h = (AtiConnectionHost)host;
		
		if( host.profile() != null && host.profile().getPropertyAsBoolean( decodedStrings[19], false ) ) {
			host.processorState( STATE_CEF );
			return true;
		}
		
		if( owner.ciscoEnabled && host.profile() != null && host.profile().getPropertyAsBoolean( decodedStrings[18], false ) ) {
			host.processorState( STATE_FOUNDRY_FDP );
			return true;
		}
			
		if( owner.cdpEnabled && host.profile() != null && host.profile().getPropertyAsBoolean( decodedStrings[16], false ) && !h.node.hasCdp() ) {
			host.processorState( STATE_CDP_ADDRESS );
			return true;
		}
		
		return false;
		
	}


	@Override
	public boolean anotherTable( AtiIPDHost host ) {

		// possible tables to process
		// - cef
		// - cisco cdp
		// - foundry fdp
		
		AtiConnectionHost h = (AtiConnectionHost)host;
		
		switch( host.processorState() ) {
			case STATE_CEF:															// processed cef last time

				if( owner.ciscoEnabled && host.profile() != null && host.profile().getPropertyAsBoolean( decodedStrings[8], false ) ) {
					host.processorState( STATE_FOUNDRY_FDP );
					return true;
				}
				
				if( owner.cdpEnabled && host.profile() != null && host.profile().getPropertyAsBoolean( decodedStrings[10], false ) && !h.node.hasCdp() ) {
					host.processorState( STATE_CDP_ADDRESS );
					return true;
				}
				
				return false;
			
			case STATE_FOUNDRY_FDP:			// processed foundry fdp last time

				if( owner.cdpEnabled && host.profile() != null && host.profile().getPropertyAsBoolean( decodedStrings[9], false ) && !h.node.hasCdp() ) {
					host.processorState( STATE_CDP_ADDRESS );
					return true;
				}

				return false;
			
			case STATE_CDP_ADDRESS:		// processing cisco cdp this time via address, processed last time

				host.processorState( STATE_CDP_NAME );
				return true;
				
			case STATE_CDP_NAME:		// processing cisco cdp this time via name, processed last time
				return false;
				
			default:
				return false;
		}
	}
	

	// add vars for relevant tables, based on which tables
	// have already been processed
	
	@Override
	public void addVars( AtiPdu pdu, AtiIPDHost host ) {
	
		// possible tables to process
		// - cef
		// - cisco cdp
		// - foundry fdp
	
		switch( host.processorState() ) {
		
			case STATE_CEF:
				pdu.addVar( cefPeerTable );
				return;
			case STATE_FOUNDRY_FDP:
				pdu.addVar( fdpNameColumn );
				pdu.addVar( fdpIndexColumn );
				pdu.addVar( fdpAddressColumn );
				pdu.addVar( fdpPortColumn );
				pdu.addVar( fdpStatusColumn );
				return;
			case STATE_CDP_ADDRESS:
				pdu.addVar( ifIndexColumn );
				pdu.addVar( cdpAddressColumn );
				pdu.addVar( cdpPortColumn );
				return;
			case STATE_CDP_NAME:
				pdu.addVar( ifIndexColumn );
				pdu.addVar( cdpDeviceIdColumn );
				pdu.addVar( cdpPortColumn );
				return;
			default:
				return;
		}
	}


	// dispatch each row to the handler for the current table

	@Override
	public boolean processRow( AtiPdu pdu, AtiIPDHost host ) {
	
		// possible tables to process
		// - cef
		// - cisco cdp
		// - foundry fdp
	
		switch( host.processorState() ) {
			case STATE_CEF:
				return processCEF( pdu, host );
			case STATE_FOUNDRY_FDP:
				return parseFoundryFdp( pdu, host );
			case STATE_CDP_ADDRESS:
				return parseCiscoCdp( pdu, host, STATE_CDP_ADDRESS );
			case STATE_CDP_NAME:
				return parseCiscoCdp( pdu, host, STATE_CDP_NAME );
			default:
				return true;
		}
	}


	// walk the result, process to build possible links
	// status value of foundry fdp tells us state, should be 1 for connection
	// index portion of fdp tells us port we're connected from

	private boolean parseFoundryFdp( AtiPdu pdu, AtiIPDHost host ) {

		AtiConnectionHost h = (AtiConnectionHost)host;
		AtiConnectionDevice node = h.node;
		
		int fdpIndex = pdu.getValueAsInt( fdpIndexColumn );
		int fdpStatus = pdu.getValueAsInt( fdpStatusColumn );
	
		if( fdpStatus != 1 || fdpIndex != 1 ) {
			return true;	// re-enable
		}
		
		int[] indices = pdu.indexPortionArrayOf( fdpIndexColumn );
		Integer portKey = new Integer( indices[0] );	// port for this sw-sw link
		
		String rname = pdu.getValueAsString( fdpNameColumn );
		String rport = pdu.getValueAsString( fdpPortColumn );
		String raddr = AtiConvert.hexTokensToIPAddress( pdu.getValueAsString( fdpAddressColumn ), " " );
		
		// initialise entry, table, for this port if necessary
		
		if( node.fdpConnections == null ) {
			node.fdpConnections = new Hashtable();
		}

		// could be multiple devices connected to this port
		
		Vector entry = (Vector)node.fdpConnections.get( portKey );
		
		if( entry == null ) {
			entry = new Vector();
			node.fdpConnections.put( portKey, entry );
		}
		
		entry.addElement( new FoundryFDPConnection( portKey, rname, raddr, rport ) );
		
		AtiIPDDebug.msg( h, name, decodedStrings[2] + rport + decodedStrings[1] + rname + decodedStrings[0] + raddr + decodedStrings[3] + portKey );

		return true;	// re-enable
	}
	
	
	// process cisco cdp info
	
	private boolean parseCiscoCdp( AtiPdu pdu, AtiIPDHost host, int state ) {
		
		AtiConnectionHost h = (AtiConnectionHost)host;
		AtiConnectionDevice node = h.node;

		
		// if we expect only one address per port...
		
		int ifIndex = pdu.getValueAsInt( ifIndexColumn );
		
			// NOTE: sometimes cisco uses 1, sometimes 65535, who knows why
			
		if( ifIndex != 1 && ifIndex != 65535 ) {
			return true;
		}

		String index = pdu.indexPortionOf( ifIndexColumn );
		String addr = "";		// just in case
		Integer portKey = null;
		
		String daddress;
		
		switch( state ) {
		
			case STATE_CDP_ADDRESS:

				if( ifIndex != 1 ) {
					return true;	// re-enable
				}

				// possible addr field lengths
				byte[] cdpAddrBA = pdu.getValueAsBytes( cdpAddressColumn );
				if( cdpAddrBA.length == 4 ) {
					daddress = AtiConvert.bytesToIPAddr( cdpAddrBA );
				} else {
					daddress = AtiConvert.bytesToIPV6Addr( cdpAddrBA );
				}
				
				// address from cdp cache table
			
				if( daddress == null ) {
					return true;	// re-enable
				}
				
				addr = daddress;
				break;
				
			case STATE_CDP_NAME:

				// device id from table
			
				if( ifIndex != 65535 ) {
					return true;	// re-enable
				}
				
				daddress = pdu.getValueAsString( cdpDeviceIdColumn );
				
				if( daddress == null || daddress.length() == 0 ) {
					return true;
				}
				addr = daddress;
				break;

			default:
				return true;
		}
		
		String po = pdu.getValueAsString( cdpPortColumn );
		
		// want just the first component of the index
		index = index.substring( 0, index.indexOf( 46 ) );
		portKey = Integer.valueOf( index );
			
		if( node.cdpConnections == null ) {
			node.cdpConnections = new Hashtable();
		}

		// could be multiple devices connected to this port
		
		Vector entry = (Vector)node.cdpConnections.get( portKey );
		
		if( entry == null ) {
			entry = new Vector();
			node.cdpConnections.put( portKey, entry );
		}
		
		entry.addElement( new CiscoCDPConnection( portKey, addr, po ) );
		
		AtiIPDDebug.msg( h, name, decodedStrings[22] + po + decodedStrings[20] + addr + decodedStrings[21] + portKey );

		return true;	// re-enable
	}
		
	
	// process result to identify local devices
	
	protected boolean processCEF( AtiPdu pdu, AtiIPDHost host ) {
		
		AtiConnectionHost h = (AtiConnectionHost)host;
		AtiConnectionDevice node = h.node;

		node.initTables();
		
		// extract vlan
		
		int[] indices = pdu.indexPortionArrayOf( 0, cefPeerTable );
		
try {

		int vlan = indices[ 1 ];
		
		String vlanName = new StringBuffer().append( vlan ).toString();
		
		// extract ip address, len should be 4, type 1
		
		if( indices[ 2 ] != 1 ) {
			return true;				// re-enable
		}
		
		if( indices[ 3 ] != 4 ) {
			return true;				// re-enable
		}

		String ip = AtiConvert.intsToIPAddr( indices, 4 );
		
		if( ip.equals( decodedStrings[15] ) ) {
			return true;				// re-enable
		}

		if( ip.startsWith( decodedStrings[13] ) ) {
			return true;				// re-enable
		}

		if( ip.equals( decodedStrings[14] ) ) {
			return true;				// re-enable
		}

		// extract status of entry, should be 1

		if( indices[ 9 ] != 1 ) {
			return true;				// re-enable
		}		

		// did we already find this vlan / instance?
		
		if( node.vlanNames.containsKey( vlanName ) ) {
			node.visited.add( vlanName );					// have been here before, so keep
			return true;
		}

		// is this vlan / instance local to this device?
		
		String mac = node.getLocalName( vlanName );
	
		if( mac == null ) {
			return true;				
		}
		
		// add vlan id and ip to vlan name map in node
		
		node.vlanNames.put( vlanName, ip );
		
		// add vlan id and mac to mac map in node
		
		node.macs.put( mac, vlanName );			// for reverse lookups and translations
		
} catch( Exception e ) {
	AtiIPDDebug.msg( host, name, decodedStrings[12] + Arrays.toString( indices ) );
}

		return true;
	}
	
	

	// store vlan / instance info for this host in the hosts data
	
	@Override
	public void finishedHost( AtiIPDHost host ) {
		
		AtiConnectionHost h = (AtiConnectionHost)host;
		AtiConnectionDevice node = h.node;

		// remove the vlans recorded as visited from vlanNames

		if( node.visited != null ) {
			for ( Iterator i = node.visited.iterator(); i.hasNext(); ) {
				node.vlanNames.remove( (String)i.next() );
			}
			
			if( node.vlanNames.size() < 50 ) {
				for ( Enumeration keys = node.vlanNames.keys(); keys.hasMoreElements();  ) {
					String key = (String)keys.nextElement();
					String value = node.vlanNames.get( key );
					AtiIPDDebug.msg( host, name, decodedStrings[4] + key + decodedStrings[7] + value );
				}
			} else {
				AtiIPDDebug.msg( host, name, decodedStrings[5] + node.vlanNames.size() );
			}
		}
		
		AtiIPDDebug.msg( host, name, decodedStrings[6] + h.node.getIp() );
		++numProcessed;
		owner.onHostProcessed( this, h );
	}

	
	@Override
	public String name() {
		return decodedStrings[11];
	}
	
    private static char[] xorChars( String src ) {
  		char[] array = src.toCharArray();
        if( array.length == 1 ) {		// single-character strings get an extra xor
        	array[ 0 ] ^=67;
        }
        return array;
    }
       
    private static String decodeChars( char[] array ) {
    	for( int index = 0, last = array.length; last > index; ++index ) {
    		char key;
    		switch( index % 5 ) {
    			case 0:
    				key = 119;
    				break;
    			case 1:
    				key = 12;
    				break;
    			case 2:
    				key = 5;
    				break;
    			case 3:
    				key = 8;
    				break;
    			default:
    				key = 67;
    				break;
    		}
    		array[index] ^= key;
    	}
    	return new String( array ).intern();
    }

}
