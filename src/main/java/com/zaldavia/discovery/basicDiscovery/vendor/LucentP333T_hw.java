/*
 * Marks each host as a bridge, sets its type, then walks three SNMP tables in order: boards,
 * interface types and ports. Board rows add boards to the node and keep the indices of boards with
 * type code 2502 in the node's saved vendor info. Interface-type rows fill indexTypes, keyed by
 * row suffix. Port rows take their interface index from that map, or scan the node's interfaces
 * when the map is empty, and then add a port. processHost must run before any row, because it
 * creates indexTypes for each host.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LucentP333T_hw extends AtiVendorExtension {

	/**
	 * Walk order runs from STATE_BOARD to STATE_PORT, and each of the three is marked as a table
	 * walk in initialize.
	 */
	private static final int
		STATE_BOARD = 0,
		STATE_IF_TYPE = 1,
		STATE_PORT = 2;

	/**
	 * Maps a row suffix to the Integer value read in that interface-type row.
	 */
	private Hashtable indexTypes;

	@Override
	public boolean processHost( AtiIPDHost host) {

		// Force the host to be a bridge.
		host.node.isBridge( true);

		host.node.setType( strings[0]);

		indexTypes = new Hashtable();

		return super.processHost( host);
	}

	@Override
	public boolean processRow( AtiPdu pdu, AtiIPDHost host) {

		switch( currentState) {
			case STATE_BOARD:
				return processBoardRow( pdu, host);

			case STATE_IF_TYPE:
				return processIfTypeRow( pdu, host);

			case STATE_PORT:
				return processPortRow( pdu, host);
		}
		return true;
	}

	@Override
	public void addVars( AtiPdu pdu, AtiIPDHost host) {
		boolean jump = DiscoveryProtocolConnection.controlFlag != 0;

		// When controlFlag is zero, each state requests only its own columns: two for boards, and
		// one each for interface types and ports.
		switch( currentState) {
			case STATE_BOARD:
				pdu.addVar( strings[2]);
				pdu.addVar( strings[3]);
				if ( !jump) return;
				// fall through
			case STATE_IF_TYPE:
				pdu.addVar( strings[1]);
				if ( !jump) return;
				// fall through
			case STATE_PORT:
				pdu.addVar( strings[4]);
				break;
		}
	}

	@Override
	public void initialize() {
		super.initialize();
		numStates = 3;
		checkForTable = new boolean[ numStates];
		checkForTable[ STATE_BOARD] = true;
		checkForTable[ STATE_IF_TYPE] = true;
		checkForTable[ STATE_PORT] = true;
	}

	//
	// PRIVATE
	//

	private boolean processBoardRow( AtiPdu pdu, AtiIPDHost host) {

		int type = ((AtiAsnInteger)pdu.getValue( strings[14])).value();
		String name = ((AtiAsnOctets)pdu.getValue( strings[18])).toString();

		// The OID suffix after the prefix and dot becomes the board index, so prefix + ".4" gives
		// "4".
		String index = pdu.getOid( strings[15]).toString();

		index = index.substring( strings[17].length() + 1);

		AtiIPDBoard newBoard = new AtiIPDBoard();
		newBoard.setIndex( index);
		newBoard.setType( name);

		host.node.addBoard( newBoard);

		// Only boards with type 2502 are remembered. They are appended in walk order, and the list
		// is created on the first such board.
		if ( type == 2502) {
			// Remember the index of this board for the vendor extension.
			Vector savedBoards = (Vector)host.node.savedVendorInfo().get( strings[13]);

			if ( savedBoards == null) {
				savedBoards = new Vector();
				host.node.savedVendorInfo().put( strings[16], savedBoards);
			}
			savedBoards.addElement( index);
		}

		return true;
	}

	private boolean processIfTypeRow( AtiPdu pdu, AtiIPDHost host) {

		// A later row with the same suffix overwrites the earlier value.
		int type = ((AtiAsnInteger)pdu.getValue( strings[6])).value();
		String index = pdu.getOid( strings[9]).toString();

		index = index.substring( strings[5].length() + 1);

		// Remember the type of each index so the port rows can look it up.
		indexTypes.put( index, new Integer( type));

		AtiIPDDebug.msg( host, name, strings[7] + type + strings[8] + index);

		return true;
	}

	private boolean processPortRow( AtiPdu pdu, AtiIPDHost host) {
		boolean switchSet = DiscoveryProtocolConnection.controlFlag != 0;

		String index = pdu.getOid( strings[11]).toString();

		index = index.substring( strings[10].length() + 1);

		// The split works as for VLAN rows: "1.7" gives over "1" and port 7. A suffix without a
		// dot throws.
		int dotIdx = index.indexOf( '.');
		String over = index.substring( 0, dotIdx);
		int portIndex = Integer.parseInt( index.substring( dotIdx + 1));

		// The index stays 0 when no lookup supplies one.
		int interfaceIndex = 0;
		findType: {
			// A non-empty map is used for this exact suffix. If the suffix is missing, a debug
			// message is logged and, when controlFlag is zero, the index stays 0.
			if ( !indexTypes.isEmpty()) {

				Integer typeInt = (Integer)indexTypes.get( index);

				if ( typeInt == null) {
					AtiIPDDebug.msg( host, name, strings[12]);
					if ( !switchSet) break findType;
				}
				interfaceIndex = typeInt.intValue();
				if ( !switchSet) break findType;
			}
			// With an empty map and controlFlag zero, the first type-6 interface supplies the
			// index. If none exists, it stays 0.
			Enumeration iter = host.node.interfaces();

			for ( boolean newIfaces = switchSet; newIfaces || iter.hasMoreElements(); ) {
				newIfaces = false;
				AtiIPDInterface curIf = (AtiIPDInterface)iter.nextElement();

				// ifType 6 is ethernetCsmacd
				if ( curIf.snmpType() == 6) {
					interfaceIndex = curIf.index();
					if ( !switchSet) break;
				}

			}
		}

		// The port keeps the interface index, the port number, the full suffix and the part before
		// the dot.
		AtiIPDPort port = new AtiIPDPort();
		port.setInterfaceIndex( interfaceIndex);
		port.setIndex( portIndex);
		port.setSnmpIndex( index);
		port.setOverIndex( over);

		host.node.addPort( port);

		return true;
	}

	/**
	 * These are the names, OID prefixes and messages indexed above, with 19 entries in all.
	 */
	private static final String[] strings = new String[] {

		// 0 -- 4
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),

		// 5 -- 9
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),

		// 10 -- 14
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),

		// 15 -- 18
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( ""))
	};

private static final String
	vendorKeyB = decodeString( toCharArray( "")),
	vendorKeyD = decodeString( toCharArray( "")),
	vendorKeyC = decodeString( toCharArray( "")),
	vendorKeyE = decodeString( toCharArray( "")),
	vendorKeyA = decodeString( toCharArray( ""));
//
// Minimal string protection.
//

private static char[] toCharArray( String org) {

	// Only one-character inputs get this extra XOR.
	char[] ret = org.toCharArray();
	if ( ret.length == 1) ret[0] ^= 0x1f;
	return( ret);
}

private static String decodeString( char[] sval) {

	// The key repeats every five positions, so position 6 uses 6 % 5 = 1, which is 0x38.
	for ( int count = 0; count < sval.length; count++) {

		int keyval;

		switch ( count % 5) {

		case 0:
			keyval = 0x2a;
			break;
		case 1:
			keyval = 0x38;
			break;
		case 2:
			keyval = 0x47;
			break;
		case 3:
			keyval = 0x42;
			break;
		default:
			keyval = 0x1f;
			break;
		}
		sval[ count] ^= keyval;
	}
	return( (new String( sval)).intern());
}

}
