/*
 * Handles one kind of device in SNMP discovery as a two-state vendor extension. processHost first
 * reads an OS version and a device type out of the host's system description text. For the current
 * state, addVars adds the wanted columns to a PDU, and processRow turns each returned row into a
 * board or a port on host.node. Board rows come from three board columns, and port rows come from
 * one column whose index parts give the slot and the port. The tags, the property name and the log
 * text come from lookupStrings, which is built once when the class loads.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class Unisphere_hw
        extends AtiVendorExtension
        implements AtiSnmpConsts, AtiFactoryNames {
    // SNMP constants

    private static final int boardOids[] = new int[]{};
    /**
     * The three board columns are added to the PDU together in the board state and read back per
     * row by addBoardRow, where the name column's index portion becomes the board index.
     */
    private static final int boardNameOids[] = new int[]{};
    private static final int boardSerialOids[] = new int[]{};
    /**
     * The value of the port column is an interface index, and its index portion must have at least
     * three parts (two for the slot, one for the port).
     */
    private static final int portOids[] = new int[]{};

    // States

    private static final int stateBoards = 0;
    /**
     * State numbers are also indexes into checkForTable, so each must stay below the numStates set
     * in initialize.
     */
    private static final int statePorts = 1;

    // string lookup constants

    private static final String lookupStrings[] = {

        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray(""))
    };

    // **************************************************************************

    @Override
    public void initialize() {

        // Base setup runs first, then the state count and flag array are replaced; checkForTable
        // needs one entry per state constant, so adding a state means raising numStates too.
        super.initialize();

        this.numStates = 2;
        checkForTable = new boolean[numStates];
        checkForTable[stateBoards] = true;
        checkForTable[statePorts] = true;
    }

    // **************************************************************************

    @Override
    public boolean processHost( AtiIPDHost host ) {

        // When the node already has a type, a message is logged, and with the control flag at zero
        // the description is not parsed, so the earlier type and version are kept.
        if ( host.node.type() != null ) {
            AtiIPDDebug.msg( host, name, lookupStrings[ 4 ] );
            if (  DiscoveryProtocolConnection.controlFlag == 0 )
                return true;
        }

        // Find the version in the description and update host

        String description = host.node.sysDescr();
        String tag = lookupStrings[ 5 ];
        int i = description.indexOf( tag );
        if ( i >= 0 ) {
            // The version starts 10 characters after the position where the tag begins, so a tag
            // found at 20 gives a start of 30. The substring includes the character at j, hence j
            // + 1, and no version is set when the end search returns -1.
            i += 10;
            int j = description.indexOf( "", i );
            if ( j > 0 ) {
                String version = description.substring( i, j + 1 );
                host.node.os().setVersion( version );
                AtiIPDDebug.msg( host, name, lookupStrings[ 3 ] +
                    version );
            }
        }

        // Find the type in the description and update host

        tag = lookupStrings[ 1 ];
        i = description.indexOf( tag );
        if ( i >= 0 ) {
            // The type starts 5 characters after the tag's position and stops before the next
            // space; with the tag at 12 and a space at 24, it is characters 17 to 23. A type with
            // no space after it is not set.
            i += 5;
            int j = description.indexOf( " ", i );
            if ( j > 0 ) {
                String type = description.substring( i, j );
                host.node.setType( type );
                AtiIPDDebug.msg( host, name, lookupStrings[ 2 ] +
                    type );

            }
        }

        // return true, we don't do anything else

        return true;
    }

    // ***********************************************************************

    @Override
    public void addVars( AtiPdu pdu, AtiIPDHost h ) {

        // In the board state the three board columns are always added; a non-zero control flag
        // breaks out to add the port column as well, otherwise it returns. The port state adds
        // only the port column, and any other state adds nothing.
        switch ( currentState ) {

            case stateBoards:   // Gather keys for boards

                pdu.addVar( boardOids );
                pdu.addVar( boardNameOids );
                pdu.addVar( boardSerialOids );
                if ( DiscoveryProtocolConnection.controlFlag != 0 )
                    break;
                return;

            case statePorts:    // Gather ports

                break;

            default:
                return;

        }

        pdu.addVar( portOids );

    }

    // ***********************************************************************

    @Override
    public boolean processRow( AtiPdu pdu, AtiIPDHost host ) {

        boolean vbRet = true; // return value

        // Rows are routed by the current state; an unrecognised state leaves vbRet true, and both
        // row handlers here also return true for every row.
        switch ( currentState ) {

            case stateBoards:   // Process boards

                vbRet = addBoardRow( pdu, host );
                break;

            case statePorts:    // Process ports

                vbRet = addPortRow( pdu, host );
                break;

        }

        return vbRet;

    }

    // ***********************************************************************

    // Adds a board from one row of the first state, skipping rows whose
    // first value is 1.

    private boolean addBoardRow( AtiPdu pdu, AtiIPDHost host ) {

        int boardKey = pdu.getValueAsInt( boardOids );
        if (  boardKey == 1 )
            return true;

        String boardName = pdu.getValueAsString( boardNameOids );
        String serial = pdu.getValueAsString( boardSerialOids );
        // This one index serves as both the SNMP index and the board index; the board name fills a
        // named property and the board type.
        String index = pdu.indexPortionOf( boardNameOids ); // index

        AtiIPDBoard board = new AtiIPDBoard();
        board.setSnmpIndex( index );
        board.setIndex( index );
        board.setProperty( lookupStrings[ 0 ], boardName );
        board.setType( boardName );
        board.setSerial( serial );
        host.node.addBoard( board );
        return true;

    }

    // ***********************************************************************

    private boolean addPortRow( AtiPdu pdu, AtiIPDHost host ) {

        int ifIndex = pdu.getValueAsInt( portOids );

        // If interface with matching index does not exist, leave now!

        if ( host.node.interfaceWithIndex( ifIndex ) == null )
            return true;

        int subs[] = pdu.indexPortionArrayOf( portOids );
        // The slot joins the first two index parts as text, and the port is the third, so parts 1,
        // 2, 3 give slot "12" and port "3". Fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String slot = subs[ 0 ] + "" + subs[ 1 ];
        String port = subs[ 2 ] + "";

        AtiIPDPort pport = new AtiIPDPort();
        pport.setInterfaceIndex( ifIndex );
        pport.setIndex( port );
        pport.setOverIndex( slot );
        host.node.addPort( pport );

        return true;
    }

    //**************************************************************************

    private static char[] toCharArray( String str ) {

        // Returns the characters of str; only a one-character string has its character XORed with
        // 0x35, and other lengths come back unchanged.
        char b[] = str.toCharArray();
        if (  b.length == 1 ) {
            b[ 0 ] = (char)( (int)b[ 0 ] ^ 0x35 );
        }
        return b;
    }

    //**************************************************************************

    private static String decodeString( char b[] ) {

        // Each character is XORed in place with one of five values chosen by its position modulo
        // 5, so the pattern repeats every five characters; the result is interned.
        for (  int i = 0, c = b.length; i < c; i++ ) {
            int x = 0;
            switch ( i % 5 ) {
                case 0:
                    x = 2;
                    break;
                case 1:
                    x = 123;
                    break;
                case 2:
                    x = 100;
                    break;
                case 3:
                    x = 50;
                    break;
                default:
                    x = 53;
            }
            b[ i ] = (char)( (int)b[ i ] ^ x );
        }

        return ( new String( b ) ).intern();

    }

    //**************************************************************************
}
