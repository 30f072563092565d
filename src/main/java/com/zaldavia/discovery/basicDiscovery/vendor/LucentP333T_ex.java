/*
 * Builds a fixed set of entity and relationship orders for each board index saved in the host
 * node's vendor info, then walks one SNMP table that assigns ports to VLANs. processHost must run
 * before any row or finishedHost call, because it is the only place the vlans map is created.
 * initialize declares the single GET_VLAN state, addVars asks for its column, and processRow sends
 * each reply to processVlanRow. processVlanRow creates one VLAN order per VLAN number and links
 * each row's port order to it. finishedHost empties the map once the host is done.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;
import java.util.Vector;

public class LucentP333T_ex extends AtiVendorExtension {

	/**
	 * Index of the only walk state; initialize sets numStates to 1, so no other state is reached.
	 */
	protected static final int GET_VLAN = 0;

	/**
	 * A new map is made in each processHost. Keys are Integer, so later rows for the same VLAN
	 * reuse the order created by the first row.
	 */
	protected Hashtable vlans; // vlan index -> AtiEntityOrder

	@Override
	public void finishedHost(AtiIPDHost host) {
		// The map is only non-null after processHost, so calling this first throws
		// NullPointerException.
		vlans.clear();
		super.finishedHost(host);
	}

	@Override
	public boolean processHost(AtiIPDHost host) {
		
		boolean switchSet = DiscoveryProtocolConnection.controlFlag != 0;

		// The base call's result is ignored; this method returns true in every case.
		super.processHost(host);

		// The entry is a Vector of String board indices; when it is absent, no board orders are
		// made and only the VLAN map is set up.
		Vector savedBoards = (Vector)host.node.savedVendorInfo().get( strings[26]);

		if ( savedBoards != null) {

			boolean newOrders = switchSet;

			for ( int count = 0; newOrders || count < savedBoards.size(); count++) {
				newOrders = false;

				// Every board adds five entities (IP, process, two ports, CPU) and seven
				// relationships, so two saved boards add 24 orders. Each entity name is a prefix,
				// then the index, then the node name, so index "3" on node "sw1" gives prefix +
				// "3sw1", which is unique per board and node.
				String index = (String)savedBoards.elementAt( count);

				AtiEntityOrder ip = new AtiEntityOrder( strings[27],
					strings[13] + index + "" + host.node.name());
				ip.put( strings[33], strings[20]);
				host.node.shipment().addOrder( ip);

				// Ties the board order found by this index to the new IP entity.
				AtiRelationshipOrder bp = new AtiRelationshipOrder( strings[25],
					host.node.boardOrderWithIndex( index), ip);
				host.node.shipment().addOrder( bp);

				AtiEntityOrder proc = new AtiEntityOrder( strings[31],
					strings[23] + index + "" + host.node.name());
				host.node.shipment().addOrder( proc);
				proc.put( strings[19], strings[18]);

				// Hangs the process entity under the node's factory order.
				AtiRelationshipOrder procOrder = new AtiRelationshipOrder( strings[32],
					host.node.factoryNode(), proc);
				host.node.shipment().addOrder( procOrder);

				AtiEntityOrder pqPort = new AtiEntityOrder( strings[21],
					strings[24] + index + "" + host.node.name());
				host.node.shipment().addOrder( pqPort);

				// The resulting links are process to first port to CPU, process to Ethernet port,
				// Ethernet port to CPU, and Ethernet port to the IP entity.
				AtiRelationshipOrder ppProc = new AtiRelationshipOrder( strings[29],
					proc, pqPort);
				host.node.shipment().addOrder( ppProc);

				AtiEntityOrder cpu = new AtiEntityOrder( strings[30],
					strings[22] + index + "" + host.node.name());
				host.node.shipment().addOrder( cpu);

				AtiRelationshipOrder cpPort = new AtiRelationshipOrder( strings[12],
					pqPort, cpu);
				host.node.shipment().addOrder( cpPort);

				AtiEntityOrder ethPort = new AtiEntityOrder( strings[14],
					strings[16] + index + "" + host.node.name());
				host.node.shipment().addOrder( ethPort);

				AtiRelationshipOrder epProc = new AtiRelationshipOrder( strings[28],
					proc, ethPort);
				host.node.shipment().addOrder( epProc);

				AtiRelationshipOrder epCPort = new AtiRelationshipOrder( strings[17],
					ethPort, cpu);
				host.node.shipment().addOrder( epCPort);

				AtiRelationshipOrder epIp = new AtiRelationshipOrder( strings[15],
					ethPort, ip);
				host.node.shipment().addOrder( epIp);
			}
		}
		vlans = new Hashtable();

		return true;
	}

	@Override
	public boolean processRow( AtiPdu pdu, AtiIPDHost host) {
		// Any state other than GET_VLAN just returns true without reading the row.
		switch( currentState) {
			case GET_VLAN:
				return processVlanRow( pdu, host);
		}
		return true;
	}

	@Override
	public void addVars( AtiPdu pdu, AtiIPDHost host) {

		switch( currentState) {
			case GET_VLAN:
				pdu.addVar( strings[11]);
				break;
		}
	}

	@Override
	public void initialize() {
		super.initialize();
		// There is one state, and it is marked as a table walk.
		numStates = 1;
		checkForTable = new boolean[ numStates];
		checkForTable[ GET_VLAN] = true;
	}

	//
	// PRIVATE
	//

	private boolean processVlanRow( AtiPdu pdu, AtiIPDHost host) {

		int vlanIndex = ((AtiAsnInteger)pdu.getValue( strings[3])).value();
		// Dropping the column prefix and its dot leaves the row suffix. For example, prefix +
		// ".5.12" gives "5.12".
		String portIndex = pdu.getOid( strings[7]).toString();

		// Get rid of the OID prefix so we get the octets describing the port.
		portIndex = portIndex.substring( strings[10].length() + 1);

		AtiIPDDebug.msg( host, name, strings[1] + vlanIndex
			+ strings[6] + portIndex);

		AtiEntityOrder vo = (AtiEntityOrder)vlans.get( new Integer( vlanIndex));

		// Only the first row seen for a VLAN creates and ships its order, so the stored port
		// attribute comes from that row.
		if ( vo == null) {
			vo = new AtiEntityOrder( strings[8],
				strings[9] + vlanIndex + "" + host.node.name());

			vo.put( strings[2], vlanIndex + "");
			vo.put( strings[4], portIndex);

			host.node.shipment().addOrder( vo);
			vlans.put( new Integer( vlanIndex), vo);
		}
		// Lookup the port through the node object.
		int dotIdx = portIndex.indexOf( '.');
		// The suffix is split at its first dot: "5.12" gives over "5" and index 12. A suffix with
		// no dot throws StringIndexOutOfBoundsException, and "5.12.1" throws
		// NumberFormatException.
		String over = portIndex.substring( 0, dotIdx);
		int index = Integer.parseInt( portIndex.substring( dotIdx + 1));

		AtiEntityOrder po;

		// When no port order exists, an error is logged, and if controlFlag is zero the row ends
		// there with true.
		if ( (po = host.node.portOrderFor( over, index)) == null) {
			// No such port order.

			AtiIPDError.msg( host, name, strings[5]);

			if ( DiscoveryProtocolConnection.controlFlag == 0) return( true);
		}

		// One relationship is added per row, so a VLAN listed with three ports gets three links to
		// one VLAN order.
		AtiRelationshipOrder pvo = new AtiRelationshipOrder( strings[0], vo, po);
		host.node.shipment().addOrder( pvo);

		return( true);
	}

	/**
	 * These are the names, keys and messages indexed above; every entry passes through
	 * decodeString when the class loads.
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

		// 15 -- 19
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),

		// 20 -- 24
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),

		// 25 -- 29
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),

		// 30 -- 33
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( "")),
		decodeString( toCharArray( ""))
	};

private static final String
	vendorKeyB = decodeString( toCharArray( "")),
	vendorKeyA = decodeString( toCharArray( ""));
//
// Minimal string protection.
//

private static char[] toCharArray( String org) {

	// Only a one-character input gets this extra XOR; empty and longer inputs come back unchanged.
	char[] ret = org.toCharArray();
	if ( ret.length == 1) ret[0] ^= 0x57;
	return( ret);
}

private static String decodeString( char[] sval) {

	// Each character is XORed in place with a key that repeats every five positions. For example,
	// position 7 uses 7 % 5 = 2, which is 0x6f.
	for ( int count = 0; count < sval.length; count++) {

		int keyval;

		switch ( count % 5) {

		case 0:
			keyval = 0x54;
			break;
		case 1:
			keyval = 0x07;
			break;
		case 2:
			keyval = 0x6f;
			break;
		case 3:
			keyval = 0x63;
			break;
		default:
			keyval = 0x57;
			break;
		}
		sval[ count] ^= keyval;
	}
	// Interning makes equal results share one String instance.
	return( (new String( sval)).intern());
}

}
