/*
 * Builds a device's VLAN list in two states chosen by currentState. State 0 registers one VLAN per
 * row, taking the VLAN index as text from the tail of the row's OID. State 1 reads a VLAN index
 * and an interface index, splits the OID tail into tokens, builds a bridge port key from the first
 * two, stores that key on the matching interface and adds the port found under it to the VLAN.
 * State 0 has to run first, since ports are only added to VLANs already registered.
 */
package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.StringTokenizer;

public class Alcatel_vlan extends AtiVLANVendorExtension {

    private static final String stringQ;
    private static final String stringR;
    private static final String stringS;
    private static final String stringT;

    /**
     * Values of currentState handled by processRow and addVars.
     */
    private static final int STATE_CREATE_VLAN = 0;
    private static final int STATE_ADD_PORT = 1;

    /**
     * A state other than 0 or 1 leaves ok at true, so the row is accepted unread.
     */
    @Override
    public boolean processRow(AtiPdu responsePdu, AtiIPDHost host) {
        boolean ok;
        ok = true;
        switch (currentState)
        {
        case STATE_CREATE_VLAN:
            ok = createVlan(responsePdu, host);
            break;

        case STATE_ADD_PORT:
            ok = addPortToVlan(responsePdu, host);
            break;
        }
        return ok;
    }

    /**
     * State 0 requests one variable and, when controlFlag is set, falls through to also request
     * the two that state 1 uses; any other state adds nothing.
     */
    @Override
    public void addVars(AtiPdu requestPdu, AtiIPDHost host) {
        switch (currentState)
        {
        case STATE_CREATE_VLAN:
            requestPdu.addVar(strings[13]);
            if (controlFlag)
                break;
            return;

        case STATE_ADD_PORT:
            break;

        default:
            return;
        }
        requestPdu.addVar(strings[11]);
        requestPdu.addVar(strings[12]);
    }

    /**
     * numStates is set after super.initialize and checkForTable is sized from it, giving one true
     * flag per state.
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
     * Ties one row to a port and a VLAN; every return here is true, so a bad row never stops
     * processing.
     */
    private boolean addPortToVlan(AtiPdu responsePdu, AtiIPDHost host)
    {
        int dot1qVlanIndex = ((AtiAsnInteger)responsePdu.getValue(strings[1])).value();
        int dot1dTpFdbPort = ((AtiAsnInteger)responsePdu.getValue(strings[4])).value();
        // The + 1 skips the prefix and the one separator character after it; with a 10-character
        // prefix the tail starts at index 11.
        String dot1qOid = responsePdu.getOid(strings[0]).toString().substring(strings[5].length() + 1);
        StringTokenizer tok = new StringTokenizer(dot1qOid, "");
        String vlanID = tok.nextToken();
        String Mac = tok.nextToken();
        String padding = tok.nextToken();
        // Rows whose third token is non-empty are skipped.
        if (!padding.equals(""))
            return true;
        String dot1dBasePort = (new StringBuilder(String.valueOf(vlanID))).append("").append(Mac).toString();
        // The interface picked by the row's interface index gets the bridge port key even if no
        // port is found for that key below.
        AtiIPDInterface iface = host.node.interfaceWithIndex(dot1dTpFdbPort);
        if (iface != null)
            iface.setBridgePortIndex(dot1dBasePort);
        AtiIPDPort port = host.node.portFor(dot1dBasePort);
        // A key with no port is logged and the row skipped.
        if (port == null)
        {
            AtiIPDError.msg(host, name, (new StringBuilder(strings[3])).append(dot1dBasePort).toString());
            return true;
        }
        AtiIPDVLAN vlan = vlan(dot1qVlanIndex);
        if (vlan == null)
        {
            AtiIPDError.msg(host, name, (new StringBuilder(strings[2])).append(dot1qVlanIndex).toString());
            // An unknown VLAN index is logged; without controlFlag the row is then dropped.
            if (!controlFlag)
                return true;
        }
        vlan.addPort(port);
        return true;
    }

    /**
     * The VLAN index stays a string cut from the OID tail and is used as both VLAN index and SNMP
     * index; every return here is true.
     */
    private boolean createVlan(AtiPdu responsePdu, AtiIPDHost host)
    {
        String vlanName = ((AtiAsnOctets)responsePdu.getValue(strings[7])).toString();
        if (vlanName == null)
            return true;
        String vlanIndex = responsePdu.getOid(strings[6]).toString().substring(strings[8].length() + 1);
        AtiIPDVLAN aVlan = new AtiIPDVLAN();
        aVlan.setName(vlanName);
        aVlan.setVlanIndex(vlanIndex);
        aVlan.setSnmpIndex(vlanIndex);
        addVlan(aVlan);
        AtiIPDDebug.msg(host, name, (new StringBuilder(strings[10])).append(vlanIndex).append(strings[9]).append(vlanName).toString());
        return true;
    }

	static {
		stringS = decodeString(toCharArray(
				""));
		stringR = decodeString(toCharArray(
				""));
		stringQ = decodeString(toCharArray(
				""));
		stringT = decodeString(toCharArray(
				""));
	}
	
	
	/**
	 * Variable names and message prefixes read by fixed position, so reordering the entries
	 * changes which variable each method reads.
	 */
	private static final String[] strings;
	
	static {
		strings = new String[] {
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
	 * A one-character string gets an extra XOR with 0x5E; longer strings are returned unchanged.
	 */
	private static char[] toCharArray(String string) {
	    char[] charArray = string.toCharArray();
	    if (charArray.length == 1)
	      charArray[0] = (char)(charArray[0] ^ 0x5E);
	    return charArray;
	  }
	  
	  /**
	   * XORs each character in place with one of five keys chosen by position mod 5, so applying
	   * it twice restores the input; the result is interned.
	   */
	  private static String decodeString(char[] paramArrayOfChar)
	  {
	    for (int i = 0; i < paramArrayOfChar.length; i++)
	      switch (i % 5) {
	      case 0:
	        paramArrayOfChar[i] = (char)(paramArrayOfChar[i] ^ 0x3D);
	        break;
	      case 1:
	        paramArrayOfChar[i] = (char)(paramArrayOfChar[i] ^ 0x53);
	        break;
	      case 2:
	        paramArrayOfChar[i] = (char)(paramArrayOfChar[i] ^ 0x7E);
	        break;
	      case 3:
	        paramArrayOfChar[i] = (char)(paramArrayOfChar[i] ^ 0x65);
	        break;
	      default:
	        paramArrayOfChar[i] = (char)(paramArrayOfChar[i] ^ 0x5E);
	      }
	    return new String(paramArrayOfChar).intern();
	  }

}
