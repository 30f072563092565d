/*
 * Builds a device's VLAN list from SNMP table rows in two passes chosen by currentState. State 0
 * creates an AtiIPDVLAN per row and registers it with addVlan; state 1 maps a row's interface
 * index to a port and attaches that port to VLANs already registered, found through vlan().
 * addVars picks the variables to request for the current state, and processRow sends each response
 * row to the matching handler. VLANs must therefore be created before ports are assigned, because
 * an index not yet registered is logged as an error instead of getting the port.
 */
package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class AccelarSwitch_vlan extends AtiVLANVendorExtension {

    private static final String stringQ;
    private static final String stringR;
    private static final String stringS;
    private static final String stringT;
    private static final String stringU;
    private static final String stringV;
    private static final String stringW;
    private static final String stringX;
    private static final String stringY;

    /**
     * Values of currentState handled by processRow and addVars; initialize declares exactly these
     * two states.
     */
    private static final int STATE_CREATE_VLAN = 0;
    private static final int STATE_ADD_PORTS = 1;

    /**
     * Routes the row by state; a state other than 0 or 1 returns true without reading the row.
     */
    @Override
    public boolean processRow(AtiPdu responsePdu, AtiIPDHost host) {
        switch (currentState) {
            case STATE_CREATE_VLAN:
                return createVlan(responsePdu, host);
            case STATE_ADD_PORTS:
                return addPortsToVlans(responsePdu, host);
            default:
                break;
        }
        return true;
    }

    /**
     * State 0 requests three variables, and when controlFlag is set it falls through to also
     * request the five that state 1 uses; state 1 requests only those five, and any other state
     * adds nothing.
     */
    @Override
    public void addVars(AtiPdu requestPdu, AtiIPDHost host) {
        switch (currentState)
        {
        case STATE_CREATE_VLAN:
            requestPdu.addVar(strings5[5]);
            requestPdu.addVar(strings5[10]);
            requestPdu.addVar(strings5[7]);
            if (controlFlag)
                break;
            return;

        case STATE_ADD_PORTS:
            break;

        default:
            return;
        }
        // Reached from state 1, or from state 0 when controlFlag is set.
        requestPdu.addVar(strings5[6]);
        requestPdu.addVar(strings5[9]);
        requestPdu.addVar(strings5[4]);
        requestPdu.addVar(strings5[3]);
        requestPdu.addVar(strings5[8]);
    }

    /**
     * numStates is set after super.initialize, and checkForTable is sized from it, so there is one
     * flag per state and every flag is true.
     */
    @Override
    public void initialize() {
        super.initialize();
        numStates = 2;
        checkForTable = new boolean[numStates];
        for (int i = 0; i < numStates; i++)
            checkForTable[i] = true;

    }

    /**
     * Reads the interface index, the VLAN count and a packed byte array of VLAN ids from one row,
     * then attaches the interface's port to each listed VLAN; every return here is true.
     */
    private boolean addPortsToVlans(AtiPdu responsePdu, AtiIPDHost host)
    {
        boolean deadFlag = controlFlag;
        int ifindex = ((AtiAsnInteger)responsePdu.getValue(strings5[21])).value();
        int vlanCount = ((AtiAsnInteger)responsePdu.getValue(strings5[17])).value();
        byte vlanBytes[] = ((AtiAsnOctets)responsePdu.getValue(strings5[16])).getValue();
        AtiIPDDebug.msg(host, name, (new StringBuilder()).append(strings5[19]).append(ifindex).append(strings5[14]).append(vlanCount).append(strings5[15]).append(vlanBytes).toString());
        AtiIPDPort port = host.node.portForInterfaceIndex(ifindex);
        // An interface index with no matching port is logged and the whole row is skipped.
        if (port == null)
        {
            AtiIPDError.msg(host, name, (new StringBuilder()).append(strings5[18]).append(ifindex).toString());
            return true;
        }
        // Each VLAN id takes two bytes, so a count of 3 needs at least 6 bytes; a shorter array is
        // logged and the row dropped rather than read past its end.
        if (vlanBytes.length < vlanCount * 2)
        {
            AtiIPDError.msg(host, name, strings5[13]);
            return true;
        }
        for (int i = 0; deadFlag || i < vlanCount; i++)
        {
            // each VLAN id is stored as two bytes, high byte first
            byte firstByte = deadFlag && i != 0 && i >= vlanCount ? (byte) 1 : vlanBytes[i * 2];
            // Masking with 0xff keeps a byte such as 0x80 at 128 instead of -128; for bytes 0x01,
            // 0x2C this gives (1 << 8) + 44 = 300.
            int vlanIndex = ((firstByte & 0xff) << 8) + (vlanBytes[i * 2 + 1] & 0xff);
            AtiIPDDebug.msg(host, name, (new StringBuilder()).append(strings5[11]).append(ifindex).append(strings5[12]).append(vlanIndex).toString());
            // Looks up a VLAN registered earlier by createVlan under the same index.
            AtiIPDVLAN vlan = vlan(vlanIndex);
            if (vlan == null)
            {
                AtiIPDError.msg(host, name, (new StringBuilder()).append(strings5[20]).append(vlanIndex).toString());
                if (deadFlag)
                    vlan.addPort(port);
            } else
            {
                vlan.addPort(port);
            }
        }

        return true;
    }

    /**
     * Returns false when the row carries no VLAN id, the only path in this class that reports
     * false to processRow's caller.
     */
    private boolean createVlan(AtiPdu responsePdu, AtiIPDHost host)
    {
        AtiAsnInteger vlanID = (AtiAsnInteger)responsePdu.getValue(strings5[2]);
        if (vlanID == null)
            return false;
        int vlanIndex = vlanID.value();
        AtiAsnOctets vlanName = (AtiAsnOctets)responsePdu.getValue(strings5[0]);
        AtiIPDVLAN aVlan = new AtiIPDVLAN();
        // The name is optional; a VLAN without one is still registered.
        if (vlanName != null)
            aVlan.setName(vlanName.toString());
        aVlan.setVlanIndex(vlanIndex);
        // The same number serves as both VLAN index and SNMP index.
        aVlan.setSnmpIndex(vlanIndex);
        addVlan(aVlan);
        AtiIPDDebug.msg(host, name, (new StringBuilder()).append(strings5[1]).append(vlanIndex).toString());
        return true;
    }

	static {
		stringW = decodeString(toCharArray(
				""));
		stringU = decodeString(toCharArray(
				""));
		stringX = decodeString(toCharArray(""));
		stringQ = decodeString(toCharArray(
				""));
		stringR = decodeString(toCharArray(
				""));
		stringY = decodeString(toCharArray(
				""));
		stringS = decodeString(toCharArray(
				""));
		stringT = decodeString(toCharArray(
				""));
		stringV = decodeString(toCharArray(""));
		
	}
	
	
	
	/**
	 * Request variable names and log message prefixes, read by fixed position in the methods
	 * above, so reordering the entries changes which variable each method reads.
	 */
	private static final String[] strings5;
	
	static {
		strings5 = new String[] {
	    		decodeString(toCharArray("")), 
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		
	    		decodeString(toCharArray("")),
	    		};
	}

	/**
	 * A one-character string gets an extra XOR with 0x4D here; longer strings are returned
	 * unchanged as a char array.
	 */
	private static char[] toCharArray(String string) {
	    char[] charArray = string.toCharArray();
	    if (charArray.length == 1)
	      charArray[0] = (char)(charArray[0] ^ 0x4D);
	    return charArray;
	  }
	  
	  /**
	   * XORs each character in place with one of five keys chosen by its position mod 5, so the
	   * key pattern repeats every five characters and applying it twice restores the input; the
	   * result is interned so equal strings share one instance.
	   */
	  private static String decodeString(char[] paramArrayOfChar)
	  {
	    for (int i = 0; i < paramArrayOfChar.length; i++)
	      switch (i % 5) {
	      case 0:
	        paramArrayOfChar[i] = (char)(paramArrayOfChar[i] ^ 0x26);
	        break;
	      case 1:
	        paramArrayOfChar[i] = (char)(paramArrayOfChar[i] ^ 0x33);
	        break;
	      case 2:
	        paramArrayOfChar[i] = (char)(paramArrayOfChar[i] ^ 0x10);
	        break;
	      case 3:
	        paramArrayOfChar[i] = (char)(paramArrayOfChar[i] ^ 0x20);
	        break;
	      default:
	        paramArrayOfChar[i] = (char)(paramArrayOfChar[i] ^ 0x4D);
	      }
	    return new String(paramArrayOfChar).intern();
	  }

}
