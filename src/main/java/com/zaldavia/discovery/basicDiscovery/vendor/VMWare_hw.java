/*
 * Reads OS details from a host in a single state. initialize sets up that one state, and addVars
 * puts three entries from lookupStrings into the PDU. processRow hands the reply to readOsInfo,
 * which copies a type, a version and a named property onto host.node.os() and logs them.
 * processHost does no work of its own and returns true.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class VMWare_hw
        extends AtiVendorExtension
    implements AtiFactoryNames {

	private static final String nameOid =
		decodeString( toCharArray( "" ) );
		
	private static final String descriptionOid =
		decodeString( toCharArray( "" ) );
		
	private static final String typeOid =
		decodeString( toCharArray( "" ) );
		
	private static final String versionOid =
		decodeString( toCharArray( "" ) );

    // States

    private static final int stateOsInfo = 0;

    // string lookup constants

    private static final String lookupStrings[] = {

        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray(""))
    };
    
    // **************************************************************************
    
    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost h) {
        // Only stateOsInfo requests anything, adding entries 2, 1 and 0 of lookupStrings; any
        // other state leaves the PDU unchanged.
        switch (currentState) {
            case stateOsInfo:    // Type lookup

                pdu.addVar(lookupStrings[2]);
                pdu.addVar(lookupStrings[1]);
                pdu.addVar(lookupStrings[0]);
                break;

            default:
                break;
        }       

    }

    // ***********************************************************************
    
    @Override
    public void initialize() {

        super.initialize();

        // Base setup runs first; the state count then sizes checkForTable, whose single entry for
        // stateOsInfo is false.
        this.numStates = 1;
        checkForTable = new boolean[numStates];
        checkForTable[stateOsInfo] = false;

    }

    // **************************************************************************

    @Override
    public boolean processHost(AtiIPDHost host) {
		// Returns true without reading or changing the host.
		return true;
	}

    // ***********************************************************************

    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {

        boolean vbRet = true; // return value

        // Only stateOsInfo has a handler, whose result (always false) is returned; other states
        // keep vbRet true.
        switch (currentState) {

            case stateOsInfo:    // Process OS info

                vbRet = readOsInfo(pdu, host);
                break;
            
            default:
                break;
        }

        return vbRet;

    }

    // **************************************************************************
    
    private boolean readOsInfo(AtiPdu pdu, AtiIPDHost host) {

        // Retrieve type PDUs

        AtiAsnOctets atiOct = (AtiAsnOctets) pdu.getValue(
            lookupStrings[ 7 ] );
        // The value read with entry 7 is cast to AtiAsnOctets and becomes the OS type. Entry 5
        // gives the version, and entry 8 gives a property stored under entry 4's name. Each setter
        // is skipped when its string is null.
        String typeStr = atiOct.toString();

        if (typeStr != null)
            host.node.os().setType(typeStr);

        atiOct = (AtiAsnOctets) pdu.getValue(
            lookupStrings[ 5 ] );
        String versionStr = atiOct.toString();

        if (versionStr != null) {

            host.node.os().setVersion(versionStr);
        }

        atiOct = (AtiAsnOctets) pdu.getValue(
            lookupStrings[ 8 ] );
        String nameStr = atiOct.toString();

        if (nameStr != null)
            host.node.os().setProperty(lookupStrings[ 4 ], nameStr);
        

        // The log line is built from all three strings, null ones included, interleaved with
        // entries 3, 9 and 6.
        AtiIPDDebug.msg(host, name,
                lookupStrings[ 3 ] + typeStr +
                lookupStrings[ 9 ] + versionStr +
                lookupStrings[ 6 ] + nameStr);

        // Returns false after one row, whereas processHost and the unknown-state path return true.
        return false;
    }

    
    // **************************************************************************

    private static char[] toCharArray( String str ) {

        // Only a one-character string is changed, by an XOR with 0x28; other lengths are returned
        // as their plain characters.
        char b[] = str.toCharArray();
        if (  b.length == 1 ) {
            b[ 0 ] = (char)( (int)b[ 0 ] ^ 0x28 );
        }
        return b;
    }

    //**************************************************************************

    private static String decodeString( char b[] ) {

        // Each character is XORed in place with a value picked by its position modulo 5, and the
        // result is interned, so equal results share one String instance.
        for (  int i = 0, c = b.length; i < c; i++ ) {
            int x = 0;
            switch ( i % 5 ) {
                case 0:
                    x = 36;
                    break;
                case 1:
                    x = 28;
                    break;
                case 2:
                    x = 37;
                    break;
                case 3:
                    x = 26;
                    break;
                default:
                    x = 40;
            }
            b[ i ] = (char)( (int)b[ i ] ^ x );
        }

        return ( new String( b ) ).intern();

    }


}
