/*
 * Turns rows from a set of vendor SNMP tables into entity and relationship orders on each
 * discovered host's shipment. processHost runs only for hosts whose saved vendor info has a
 * particular key, and then hands control to the base class. The base class then calls addVars and
 * processRow once per table state, and processError when a request fails. processStateRow and
 * processRelatedRow share the lastParentKey and currentParentOrder fields, so rows of one host's
 * tables feed one running parent context. Every label, column name and key is read from the static
 * strings array, which is filled when the class loads.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles seven table states, numbered 0 to 6, through the base class's currentState and numStates
 * fields. Each state pairs one group of columns in addVars with one row handler in processRow.
 */
public class CompaqInsight_ex extends AtiVendorExtension  implements AtiFactoryNames {
	/**
	 * State numbers double as indexes into checkForTable, so they must stay contiguous from 0 up
	 * to numStates - 1.
	 */
	private final static int STATE_0 = 0;
	private final static int STATE_1 = STATE_0 + 1;
	private final static int STATE_2 = STATE_0 + 2;
	private final static int STATE_3 = STATE_0 + 3;
	private final static int STATE_4 = STATE_0 + 4;
	private final static int STATE_5 = STATE_0 + 5;
	private final static int STATE_6 = STATE_0 + 6;
	/**
	 * Parent key taken from the previous state-table row. A row whose key differs from it starts a
	 * new parent order, and processHost sets it back to null for each host.
	 */
	String lastParentKey;
	/**
	 * Parent order that later rows are attached to. processStateRow sets it when it creates a
	 * parent, and processRelatedRow replaces it with the result of a shipment lookup, which may be
	 * null.
	 */
	AtiEntityOrder currentParentOrder;
	
	/**
	 * Maps status integers 1 to 9 to labels. Any other value makes processStatusRow use its
	 * fallback label.
	 */
	static Hashtable statusNames;
	/**
	 * Maps state integers 1 to 6 to labels. Any other value makes processStateRow use its fallback
	 * label.
	 */
	static Hashtable stateNames;

	@Override
	public boolean processHost(AtiIPDHost host) {
	
		// Only hosts whose saved vendor info holds this key get the extra entity order and the
		// table walk. All other hosts return false at once and add nothing to their shipment.
		if ( host.node.savedVendorInfo().get( strings[23] ) != null ) {
			// each host's state table starts its own parent orders
			lastParentKey = null;
			// One entity order per matching host, with a single fixed property, added before any
			// table rows are processed.
			AtiEntityOrder entOrd =  new AtiEntityOrder(strings[22], strings[24]);
			entOrd.put(strings[21], strings[20]);
			host.node.shipment().addOrder(entOrd);
			// The base class's result is passed back unchanged to the caller.
			return (super.processHost(host));
		}
		
		return false;
		

	}

    /**
     * Removes only the first relationship of the given name whose child is the same object as
     * child, compared by reference, and then returns. Any further matches stay in place.
     */
    private void removeRelationsToChild(AtiFactoryShipment shipment , String relName , AtiEntityOrder child) {
    	// The element is removed from the vector returned here. This changes the shipment only if
    	// relateOrders hands back its own storage and not a copy.
    	Vector vec = shipment.relateOrders(relName);
        for(int inx=0 ; inx < vec.size(); inx++) {
            AtiRelationshipOrder relOrder = (AtiRelationshipOrder) vec.elementAt(inx);
            if ( relOrder.child == child ) {
            	// Returning right after the removal keeps the index loop from skipping the element
            	// that shifts into slot inx.
            	vec.removeElementAt(inx);
            	return ;
            }
        }
        
    }
	
	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host) {

		// Sends each row to the handler for the table being walked. Every handler shown returns
		// true.
		switch ( currentState ) {
			case STATE_1 :
				return( processMilliValueRow(pdu,host) );		
			case STATE_0 :
				return ( processPortIndexRow(pdu,host) );
			case STATE_2 :
				return  ( processStatusRow(pdu,host) );
			case STATE_3 :
				return  ( processCountRow(pdu,host) );
			case STATE_4 :
				return  ( processNamedRow(pdu,host) );
			case STATE_5 :
				return  ( processStateRow(pdu,host) );
			case STATE_6 :
				return  ( processRelatedRow(pdu,host) );
			default :
				break;
			
		}
		
		// An unknown state adds no orders and still reports true.
		return true;
	}

	

	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host) {
	
		// columns requested for the table of the current state
		switch ( currentState ) {

			// State 0 asks for three columns, which processPortIndexRow reads as an octet string
			// of indexes, a board integer and the row's OID suffix.
			case STATE_0 :
				pdu.addVar(strings[1]);
				pdu.addVar(strings[9]);
				pdu.addVar(strings[0]);
				break;
			case STATE_1 :
				pdu.addVar(strings[4]);
				break;
			case STATE_2 :
				pdu.addVar(strings[5]);
				pdu.addVar(strings[3]);
				break;
			case STATE_3 :
				pdu.addVar(strings[6]);
				break;
			case STATE_4 :
				pdu.addVar(strings[8]);
				break;
			case STATE_5 :
				pdu.addVar(strings[2]);
				pdu.addVar(strings[10]);
				break;
			case STATE_6 :
				pdu.addVar(strings[7]);
				break;
			default :
		}
	}

	
	@Override
	public void initialize() {
		
        super.initialize();
        
        // Seven states are set after super.initialize(), so these values replace whatever the base
        // class set for numStates and checkForTable.
        numStates = 7;
        // All seven entries are set to true, so every state's table is checked for.
        checkForTable = new boolean[numStates];
        checkForTable[STATE_5] = true;
        checkForTable[STATE_6] = true;
        checkForTable[STATE_1] = true;
        checkForTable[STATE_0] = true;
        checkForTable[STATE_4] = true;
        checkForTable[STATE_2] = true;
        checkForTable[STATE_3] = true;
        
	}

	
	@Override
	public boolean processError(AtiPdu pdu, AtiIPDHost host) {
		// noSuchName: move on to the next table
		if ( pdu.getErrorStatus() == 2 ) {

			// Any other error status goes to the base class's handling.
			return anotherTable(host);
						
		}
   
		// default error handling
		return (super.processError(pdu, host));
	}
       
	/**
	 * Builds one entity order per row, labelled through stateNames. It attaches the row under a
	 * parent order keyed by the first OID component, and it creates that parent and links it to
	 * the node whenever the key changes.
	 */
	private boolean processStateRow(AtiPdu pdu, AtiIPDHost host) {
		// Strips the column prefix and its following dot from the OID. If the OID is the prefix
		// followed by .3.2, then oid is "3.2".
		String oid = pdu.getOid(strings[44]).toString().substring(strings[54].length()+1);
		// Takes the text before the first dot, so "3.2" gives parentKey "3". An OID with no dot
		// after the prefix makes indexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		String parentKey =  oid.substring(0,oid.indexOf('.')) ;
		int stateVal = ((AtiAsnInteger) pdu.getValue(strings[45])).value();
		// The map is keyed by Integer objects, so a new Integer with the same value finds the
		// entry.
		String state  = (String) stateNames.get( new Integer( stateVal ));
		if ( state == null )
		 	state = strings[56];
		AtiIPDDebug.msg( host,name, new StringBuilder(strings[51]).append(oid).append(strings[59]).append(state).toString() );

		AtiEntityOrder powerOrder = new AtiEntityOrder(strings[49], new StringBuilder(strings[41]).append(oid).toString());
		powerOrder.put(strings[52], strings[47]);
		powerOrder.put(strings[48], state );
		powerOrder.put( strings[50], oid );
		
		host.node.shipment().addOrder(powerOrder);
	
		// Parents are tracked only against the previous row. Rows with keys 3, 3, 4, 3 create
		// three parent orders, the last one again for key 3.
		if ( ! parentKey.equals(lastParentKey) ) {
			// create parent order
			lastParentKey = parentKey ;
			currentParentOrder =  new AtiEntityOrder(strings[46], new StringBuilder(strings[42]).append(parentKey).toString());
			currentParentOrder.put(strings[58], strings[53]);
			currentParentOrder.put(strings[43], parentKey);
			host.node.shipment().addOrder(currentParentOrder);
			// Only newly created parents are linked to the host's factory node. Later rows with
			// the same key reuse currentParentOrder.
			AtiRelationshipOrder nodeToParentPowerOrder = new AtiRelationshipOrder(strings[57], host.node.factoryNode(), currentParentOrder);
			host.node.shipment().addOrder(nodeToParentPowerOrder);
		}
		
		// add relationship with parent
		AtiRelationshipOrder rel = new AtiRelationshipOrder(strings[55], currentParentOrder, powerOrder );
		// Each state row is linked to the current parent, including the first row that created
		// that parent.
		host.node.shipment().addOrder(rel);
		return true;
	}

	/**
	 * Records a count value for each row and, when the shipment already holds an entity for the
	 * row's first OID component, links the row under it. That entity is the kind processStateRow
	 * creates for its parents.
	 */
	private boolean processRelatedRow(AtiPdu pdu, AtiIPDHost host) {
		String oid = pdu.getOid(strings[109]).toString().substring(strings[116].length()+1);
		// Like processStateRow, it needs at least one dot after the prefix. For "3.2" the parent
		// key is "3".
		String parentKey =  oid.substring(0,oid.indexOf('.')) ;
		int relatedCount = ((AtiAsnInteger) pdu.getValue(strings[107])).value();
		AtiIPDDebug.msg( host,name, new StringBuilder(strings[113]).append(oid).append(strings[114]).append(relatedCount).toString() );
					
		AtiEntityOrder relatedOrder = new AtiEntityOrder(strings[105], new StringBuilder(strings[119]).append(oid).toString());
		relatedOrder.put(strings[111], strings[108]);
		relatedOrder.put(strings[117], strings[120] );
		relatedOrder.put( strings[106], "" + relatedCount );
		relatedOrder.put( strings[118], oid );
		
		host.node.shipment().addOrder(relatedOrder);

		
		// The lookup result overwrites the shared currentParentOrder. After a miss, the field
		// stays null until processStateRow sets it again.
		currentParentOrder = host.node.shipment().entityOrder(strings[115], new StringBuilder(strings[110]).append(parentKey).toString());
		
		// Rows with no matching parent in the shipment are still added, but no relationship is
		// made for them.
		if ( currentParentOrder != null ) {		
			// add relationship with parent
			AtiRelationshipOrder rel = new AtiRelationshipOrder(strings[112], currentParentOrder, relatedOrder );
			host.node.shipment().addOrder(rel);
		}
		return true;

	}
	/**
	 * Adds one entity order per row, with no parent relationship. The stored value is the raw
	 * integer divided by 1000.
	 */
	private boolean processMilliValueRow(AtiPdu pdu, AtiIPDHost host) {
	
		String oid = pdu.getOid(strings[101]).toString().substring(strings[100].length()+1);
		int volts = ((AtiAsnInteger) pdu.getValue(strings[99])).value();
		AtiIPDDebug.msg( host,name, new StringBuilder(strings[102]).append(oid).append(strings[104]).append(volts).toString() );
					
		AtiEntityOrder powerOrder = new AtiEntityOrder(strings[98], new StringBuilder(strings[103]).append(oid).toString());
		powerOrder.put(strings[93], strings[94]);
		powerOrder.put(strings[92], strings[96] );
		// Integer division truncates toward zero, so 12500 becomes "12", 999 becomes "0" and -1500
		// becomes "-1".
		powerOrder.put( strings[97], "" + (volts / 1000) );
		powerOrder.put( strings[95], oid );
		
		host.node.shipment().addOrder(powerOrder);

		return true;
		
	}
	/**
	 * For every interface index packed in the octet string, finds the node's port order. It stores
	 * the row's subindex on that port, and when the board number matches a board order it replaces
	 * the port's existing relationship of one name with a new one to that board.
	 */
	private boolean processPortIndexRow(AtiPdu pdu, AtiIPDHost host)  {

		// The octet string holds 4-byte little-endian interface indexes placed one after another.
		byte[] indexes = ((AtiAsnOctets) pdu.getValue(strings[11])).getValue();
		int board = ((AtiAsnInteger) pdu.getValue(strings[16])).value();
		String subindex = pdu.getOid(strings[15]).toString().substring(strings[19].length()+1);

		
		if ( indexes.length == 0 ) {
			// derive ifindex from subindex for this port
			int ifindex = Integer.parseInt(subindex);
			// Packs the value low byte first, so 260 becomes bytes 0x04, 0x01, 0x00, 0x00, which
			// the loop below reads back as 260.
			indexes  = new byte[4];
			indexes[0] =  (byte) (ifindex & 0x000000ff) ; 
			indexes[1] =  (byte) ((ifindex & 0x0000ff00) >> 8);
			indexes[2] =  (byte) ((ifindex & 0x00ff0000) >> 16);
			indexes[3] =  (byte) ((ifindex & 0xff000000) >> 24);
		}
			
		// Only whole groups of four bytes are read. A 10-byte value yields two indexes, and its
		// last two bytes are ignored.
		for(int inx=0; inx + 3 < indexes.length ; ) {
		   // Each byte is masked after shifting, so a signed byte such as (byte)0x80 adds 128 and
		   // not a negative value.
		   int ifIndex = (int) ( (indexes[inx + 3] << 24) & 0xff000000 )
		   	+    ( (indexes[inx + 2] << 16) & 0x00ff0000 )
		   	+    ( (indexes[inx + 1] << 8) & 0x0000ff00 )
		   	+    ( (indexes[inx] ) & 0x000000ff );  
		   // Index values with no port order on this node are skipped silently.
		   AtiEntityOrder port = host.node.portOrderByIndex(ifIndex);
		   if ( port != null ) {
		   	port.put(strings[14], "" + subindex);
		   	AtiIPDDebug.msg( host,name, new StringBuilder(strings[13]).append(ifIndex).append(strings[17]).append(board).toString() );
		   	// replace the port's existing relationship with a relationship to the board
			AtiEntityOrder boardOrder = host.node.boardOrderWithIndex("" + board);
			// Without a matching board order, the port keeps its existing relationship but still
			// gets the subindex property.
			if ( boardOrder != null ) {
				// The old relationship is removed before the board relationship is added, so the
				// port ends up with one parent link of this kind and not two.
				removeRelationsToChild(host.node.shipment(), strings[12] , port);		   	
			
				AtiRelationshipOrder boardRelationship = new AtiRelationshipOrder(strings[18], boardOrder, port);
				host.node.shipment().addOrder(boardRelationship);
			}
		   }	
		   // advance to next index value
		   inx = inx + 4;
		}
			
		return true;
	}

	/**
	 * Adds an entity order holding the row's octet-string value. It attaches that order to an
	 * existing entity keyed by the OID with its last two components removed.
	 */
	private boolean processNamedRow(AtiPdu pdu, AtiIPDHost host) {
		String oid = pdu.getOid(strings[82]).toString().substring(strings[83].length()+1);
		// For oid "1.4.7", parentKey is "1.4" and grandparentKey is "1". An OID with fewer than
		// three components makes lastIndexOf return -1, and substring then throws.
		String parentKey =  oid.substring(0,oid.lastIndexOf('.')) ;
		String grandparentKey =  parentKey.substring(0,parentKey.lastIndexOf('.'));
			
		// The local variable name hides the inherited name field, so the debug call below passes
		// this.name explicitly.
		String name = ((AtiAsnOctets) pdu.getValue(strings[87])).toString();
		AtiIPDDebug.msg( host,this.name, new StringBuilder(strings[89]).append(oid).append(strings[84]).append(name).toString() );
					
		AtiEntityOrder funcOrder = new AtiEntityOrder(strings[81], new StringBuilder(strings[88]).append(oid).toString());
		funcOrder.put(strings[85], strings[80]);
		funcOrder.put(strings[77], strings[90] );
		funcOrder.put( strings[76], name );
		funcOrder.put( strings[91], oid );
		
		host.node.shipment().addOrder(funcOrder);
	
		// The parent is looked up by the grandparent key, skipping one OID level. When nothing
		// matches, the order is added with no relationship.
		AtiEntityOrder parentOrder = host.node.shipment().entityOrder(strings[86], new StringBuilder(strings[78]).append(grandparentKey).toString());
		if ( parentOrder != null) {
			AtiRelationshipOrder childOrder = new AtiRelationshipOrder(strings[79], parentOrder, funcOrder );
			host.node.shipment().addOrder(childOrder);
		}
		
		return true;

	}
	/**
	 * Adds an entity order labelled through statusNames and attaches it to the node's board order
	 * whose index equals a second integer column of the same row.
	 */
	private boolean processStatusRow(AtiPdu pdu, AtiIPDHost host) {
		String oid = pdu.getOid(strings[65]).toString().substring(strings[62].length()+1);
		int status = ((AtiAsnInteger) pdu.getValue(strings[68])).value();
		// Status values outside 1 to 9 find no entry, so the fallback label is used.
		String temp = (String) statusNames.get( new Integer( status ));
		int index =  ((AtiAsnInteger) pdu.getValue(strings[64])).value();
		if ( temp == null )
		 	temp = strings[72];

		AtiIPDDebug.msg( host,name, new StringBuilder(strings[67]).append(oid).append(strings[69]).append(temp).append(strings[66]).append(index).toString() );
	
		AtiEntityOrder tempOrder = new AtiEntityOrder(strings[73], new StringBuilder(strings[70]).append(oid).toString());
		tempOrder.put(strings[71], "" + index);
		tempOrder.put( strings[74], temp );
		tempOrder.put( strings[75], strings[61] );
		tempOrder.put( strings[60], oid );
		
		host.node.shipment().addOrder(tempOrder);
	
		// The board is matched by the string form of the index column, so an index of 3 looks up
		// "3".
		AtiEntityOrder parentOrder = host.node.boardOrderWithIndex("" + index);
		if ( parentOrder != null) {
			AtiRelationshipOrder childOrder = new AtiRelationshipOrder(strings[63], parentOrder, tempOrder );
			host.node.shipment().addOrder(childOrder);
		}
		return true;	
	}

	/**
	 * Adds an entity order holding the row's integer count, linked to an existing shipment entity
	 * keyed by the OID with its last component removed.
	 */
	private boolean processCountRow(AtiPdu pdu, AtiIPDHost host) {
		String subid = pdu.getOid(strings[30]).toString().substring(strings[40].length()+1);
		// For subid "2.5" the parent id is "2". A subid with no dot makes lastIndexOf return -1,
		// and substring throws.
		String parentid =  subid.substring(0,subid.lastIndexOf('.'));
		int count = ((AtiAsnInteger) pdu.getValue(strings[37])).value();
		AtiIPDDebug.msg( host,name, new StringBuilder(strings[28]).append(subid).append(strings[38]).append(count).toString() );
		
		AtiEntityOrder countOrder = new AtiEntityOrder(strings[33], new StringBuilder(strings[29]).append(subid).toString());
		countOrder.put(strings[27], strings[25]);
		countOrder.put(strings[31], strings[39] );
		countOrder.put( strings[34], "" + count );
		countOrder.put( strings[36], subid );
		
		host.node.shipment().addOrder(countOrder);
		
		// If no entity exists for parentid, the count order stays in the shipment with no
		// relationship.
		AtiEntityOrder parentOrder = host.node.shipment().entityOrder(strings[26], new StringBuilder(strings[35]).append(parentid).toString());
		if ( parentOrder != null) {
			// add relationship with parent
			AtiRelationshipOrder rel = new AtiRelationshipOrder(strings[32], parentOrder, countOrder );
			host.node.shipment().addOrder(rel);
		}
				
		return true;
	}

	static {
		
	 
		// Filled once when the class loads and only read afterwards. Each label comes from the
		// same decodeString path as the strings array.
		statusNames = new Hashtable();
		statusNames.put(new Integer(1), decodeString( toCharArray( "" )));
		statusNames.put(new Integer(2), decodeString( toCharArray( "" )));
		statusNames.put(new Integer(3), decodeString( toCharArray( "" )));
		statusNames.put(new Integer(4), decodeString( toCharArray( "" )));
		statusNames.put(new Integer(5), decodeString( toCharArray( "" )));
		statusNames.put(new Integer(6), decodeString( toCharArray( "" )));
		statusNames.put(new Integer(7), decodeString( toCharArray( "" )));
		statusNames.put(new Integer(8), decodeString( toCharArray( "" )));
		statusNames.put(new Integer(9), decodeString( toCharArray( "" )));


		// Six entries, so stateNames.get returns null for any other state value.
		stateNames = new Hashtable();
		stateNames.put(new Integer(1), decodeString( toCharArray( "" )));
		stateNames.put(new Integer(2), decodeString( toCharArray( "" )));
		stateNames.put(new Integer(3), decodeString( toCharArray( "" )));
		stateNames.put(new Integer(4), decodeString( toCharArray( "" )));
		stateNames.put(new Integer(5), decodeString( toCharArray( "" )));
		stateNames.put(new Integer(6), decodeString( toCharArray( "" )));
			
		


		
	}

    /**
     * 0x79 is 121 slots, for indexes 0 through 120, and the static block below fills every one of
     * them.
     */
    private static final String[] strings = new String[ 0x79 ];

    private static final String decodedTextG = decodeString( toCharArray( "" ));
    private static final String decodedTextK = decodeString( toCharArray( "" ));
    private static final String decodedTextE = decodeString( toCharArray( "" ));
    private static final String decodedTextM = decodeString( toCharArray( "" ));
    private static final String decodedTextL = decodeString( toCharArray( "" ));
    private static final String decodedTextF = decodeString( toCharArray( "" ));
    private static final String decodedTextI = decodeString( toCharArray( "" ));
    private static final String decodedTextJ = decodeString( toCharArray( "" ));
    private static final String decodedTextD = decodeString( toCharArray( "" ));
    private static final String decodedTextC = decodeString( toCharArray( "" ));
    private static final String decodedTextN = decodeString( toCharArray( "" ));
    private static final String decodedTextH = decodeString( toCharArray( "" ));

    static {
        // These must be assigned before any instance method runs. Static initializers run in
        // source order when the class loads, before any instance is used.
        strings[0] = decodeString( toCharArray( "" ));
        strings[1] = decodeString( toCharArray( "" ));
        strings[2] = decodeString( toCharArray( "" ));
        strings[3] = decodeString( toCharArray( "" ));
        strings[4] = decodeString( toCharArray( "" ));
        strings[5] = decodeString( toCharArray( "" ));
        strings[6] = decodeString( toCharArray( "" ));
        strings[7] = decodeString( toCharArray( "" ));
        strings[8] = decodeString( toCharArray( "" ));
        strings[9] = decodeString( toCharArray( "" ));
        strings[10] = decodeString( toCharArray( "" ));
        strings[11] = decodeString( toCharArray( "" ));
        strings[12] = decodeString( toCharArray( "" ));
        strings[13] = decodeString( toCharArray( "" ));
        strings[14] = decodeString( toCharArray( "" ));
        strings[15] = decodeString( toCharArray( "" ));
        strings[16] = decodeString( toCharArray( "" ));
        strings[17] = decodeString( toCharArray( "" ));
        strings[18] = decodeString( toCharArray( "" ));
        strings[19] = decodeString( toCharArray( "" ));
        strings[20] = decodeString( toCharArray( "" ));
        strings[21] = decodeString( toCharArray( "" ));
        strings[22] = decodeString( toCharArray( "" ));
        strings[23] = decodeString( toCharArray( "" ));
        strings[24] = decodeString( toCharArray( "" ));
        strings[25] = decodeString( toCharArray( "" ));
        strings[26] = decodeString( toCharArray( "" ));
        strings[27] = decodeString( toCharArray( "" ));
        strings[28] = decodeString( toCharArray( "" ));
        strings[29] = decodeString( toCharArray( "" ));
        strings[30] = decodeString( toCharArray( "" ));
        strings[31] = decodeString( toCharArray( "" ));
        strings[32] = decodeString( toCharArray( "" ));
        strings[33] = decodeString( toCharArray( "" ));
        strings[34] = decodeString( toCharArray( "" ));
        strings[35] = decodeString( toCharArray( "" ));
        strings[36] = decodeString( toCharArray( "" ));
        strings[37] = decodeString( toCharArray( "" ));
        strings[38] = decodeString( toCharArray( "" ));
        strings[39] = decodeString( toCharArray( "" ));
        strings[40] = decodeString( toCharArray( "" ));
        strings[41] = decodeString( toCharArray( "" ));
        strings[42] = decodeString( toCharArray( "" ));
        strings[43] = decodeString( toCharArray( "" ));
        strings[44] = decodeString( toCharArray( "" ));
        strings[45] = decodeString( toCharArray( "" ));
        strings[46] = decodeString( toCharArray( "" ));
        strings[47] = decodeString( toCharArray( "" ));
        strings[48] = decodeString( toCharArray( "" ));
        strings[49] = decodeString( toCharArray( "" ));
        strings[50] = decodeString( toCharArray( "" ));
        strings[51] = decodeString( toCharArray( "" ));
        strings[52] = decodeString( toCharArray( "" ));
        strings[53] = decodeString( toCharArray( "" ));
        strings[54] = decodeString( toCharArray( "" ));
        strings[55] = decodeString( toCharArray( "" ));
        strings[56] = decodeString( toCharArray( "" ));
        strings[57] = decodeString( toCharArray( "" ));
        strings[58] = decodeString( toCharArray( "" ));
        strings[59] = decodeString( toCharArray( "" ));
        strings[60] = decodeString( toCharArray( "" ));
        strings[61] = decodeString( toCharArray( "" ));
        strings[62] = decodeString( toCharArray( "" ));
        strings[63] = decodeString( toCharArray( "" ));
        strings[64] = decodeString( toCharArray( "" ));
        strings[65] = decodeString( toCharArray( "" ));
        strings[66] = decodeString( toCharArray( "" ));
        strings[67] = decodeString( toCharArray( "" ));
        strings[68] = decodeString( toCharArray( "" ));
        strings[69] = decodeString( toCharArray( "" ));
        strings[70] = decodeString( toCharArray( "" ));
        strings[71] = decodeString( toCharArray( "" ));
        strings[72] = decodeString( toCharArray( "" ));
        strings[73] = decodeString( toCharArray( "" ));
        strings[74] = decodeString( toCharArray( "" ));
        strings[75] = decodeString( toCharArray( "" ));
        strings[76] = decodeString( toCharArray( "" ));
        strings[77] = decodeString( toCharArray( "" ));
        strings[78] = decodeString( toCharArray( "" ));
        strings[79] = decodeString( toCharArray( "" ));
        strings[80] = decodeString( toCharArray( "" ));
        strings[81] = decodeString( toCharArray( "" ));
        strings[82] = decodeString( toCharArray( "" ));
        strings[83] = decodeString( toCharArray( "" ));
        strings[84] = decodeString( toCharArray( "" ));
        strings[85] = decodeString( toCharArray( "" ));
        strings[86] = decodeString( toCharArray( "" ));
        strings[87] = decodeString( toCharArray( "" ));
        strings[88] = decodeString( toCharArray( "" ));
        strings[89] = decodeString( toCharArray( "" ));
        strings[90] = decodeString( toCharArray( "" ));
        strings[91] = decodeString( toCharArray( "" ));
        strings[92] = decodeString( toCharArray( "" ));
        strings[93] = decodeString( toCharArray( "" ));
        strings[94] = decodeString( toCharArray( "" ));
        strings[95] = decodeString( toCharArray( "" ));
        strings[96] = decodeString( toCharArray( "" ));
        strings[97] = decodeString( toCharArray( "" ));
        strings[98] = decodeString( toCharArray( "" ));
        strings[99] = decodeString( toCharArray( "" ));
        strings[100] = decodeString( toCharArray( "" ));
        strings[101] = decodeString( toCharArray( "" ));
        strings[102] = decodeString( toCharArray( "" ));
        strings[103] = decodeString( toCharArray( "" ));
        strings[104] = decodeString( toCharArray( "" ));
        strings[105] = decodeString( toCharArray( "" ));
        strings[106] = decodeString( toCharArray( "" ));
        strings[107] = decodeString( toCharArray( "" ));
        strings[108] = decodeString( toCharArray( "" ));
        strings[109] = decodeString( toCharArray( "" ));
        strings[110] = decodeString( toCharArray( "" ));
        strings[111] = decodeString( toCharArray( "" ));
        strings[112] = decodeString( toCharArray( "" ));
        strings[113] = decodeString( toCharArray( "" ));
        strings[114] = decodeString( toCharArray( "" ));
        strings[115] = decodeString( toCharArray( "" ));
        strings[116] = decodeString( toCharArray( "" ));
        strings[117] = decodeString( toCharArray( "" ));
        strings[118] = decodeString( toCharArray( "" ));
        strings[119] = decodeString( toCharArray( "" ));
        strings[120] = decodeString( toCharArray( "" ));
    }

    /**
     * Copies the string into a new char array that decodeString may change freely. When the string
     * is exactly one character long, that character is first XORed with 0x5a.
     */
    private static char[] toCharArray( String s ) {
        char[] chars = s.toCharArray( );
        if ( chars.length == 1 ) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    /**
     * Changes the given array in place, then builds the result from it. The caller must not reuse
     * the array, and toCharArray always passes a new one.
     */
    private static String decodeString( char[] cryptedString ) {
        int size = cryptedString.length;
        for ( int i = 0; size > i; i++ ) {
            // The XOR key repeats every five characters by position: positions 0, 5, 10 use 0x78,
            // then 0x60, 0x4f, 0x6f and 0x5a. So position 7 uses 0x4f.
            cryptedString[i] ^= (char) ((i % 5 == 0) ? 0x78 : (i % 5 == 1) ? 0x60 : (i % 5 == 2) ? 0x4f : (i % 5 == 3) ? 0x6f : 0x5a);
        }
        // intern() returns the one shared instance for equal text, so equal values decoded in
        // different places are the same String object.
        return new String( cryptedString ).intern( );
    }
}
