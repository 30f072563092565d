/*
 * Asks a host for one fixed scalar OID with a single SNMP get and stores the returned string as a
 * property of the host's node. The inherited counter currentState picks the step in preparePDU,
 * processRow and processError, and initialize declares one state, so only case 0 does any work. A
 * reply goes through handleSysDescr, which logs and stores the value; a noSuchName error in state
 * 0 is logged instead. The message and property-name strings in encryptedStrings are built once at
 * class load by toCharArray and then decodeString.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

/** Detects DellIDRAC_hw devices.
 **/
public class DellIDRAC_hw extends AtiVendorExtension implements AtiSnmpConsts, AtiFactoryNames
{
    /**
     * Ends in instance 0, so a plain get addresses a scalar; state 0 sends it as is.
     */
    final static int[] idracOid = { 1, 3, 6, 1, 4, 1, 674, 10892, 5, 1, 3, 1, 0 };

    private static final int zeroIndex = 0;
    /**
     * Index 0 is the noSuchName debug message, 1 the node property name and 2 the prefix of the
     * reply debug line.
     */
    private static final String[] encryptedStrings = {
    	decodeString(toCharArray("")),
    	decodeString(toCharArray("")),
    	decodeString(toCharArray("")) };


    /* (non-Javadoc)
     * @see com.zaldavia.discovery.vendorcore.AtiVendorExtension#initialize()
     */
    @Override
    public void initialize()
    {
        super.initialize();
        // numStates sizes checkForTable, one slot per state.
        numStates = 1;
        checkForTable = new boolean[numStates];
        checkForTable[0] = false;
    }



    /* (non-Javadoc)
     * @see com.zaldavia.discovery.vendorcore.AtiVendorExtension#preparePDU(com.zaldavia.discovery.snmp.protocol.AtiPdu, com.zaldavia.discovery.core.AtiIPDHost)
     */
    @Override
    public void preparePDU(AtiPdu pdu, AtiIPDHost host)
    {
        // For any state other than 0 the PDU is left unchanged.
        switch (currentState)
        {
            case 0:
                pdu.setMsgTypeGet();
                // The only requested variable, so handleSysDescr reads the reply at position
                // zeroIndex.
                pdu.addVar(idracOid);
        }
    }



    /* (non-Javadoc)
     * @see com.zaldavia.discovery.vendorcore.AtiVendorExtension#processRow(com.zaldavia.discovery.snmp.protocol.AtiPdu, com.zaldavia.discovery.core.AtiIPDHost)
     */
    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host)
    {
        switch (currentState)
        {
            case 0:
                // The false from handleSysDescr is passed back as is, while any other state
                // returns true.
                return handleSysDescr(pdu, host);

            default:
                return true;
        }
    }



    private boolean handleSysDescr(AtiPdu pdu, AtiIPDHost host)
    {
        String sysDescr = pdu.getValueAsString(zeroIndex);

        AtiIPDDebug.msg(host, this.name, new StringBuilder(encryptedStrings[2]).append(sysDescr).toString());
        // The same raw string that was logged is stored, under the name held in
        // encryptedStrings[1].
        host.node.setProperty(encryptedStrings[1], sysDescr);

        return false;

    }



    /* (non-Javadoc)
     * @see com.zaldavia.discovery.vendorcore.AtiVendorExtension#processError(com.zaldavia.discovery.snmp.protocol.AtiPdu, com.zaldavia.discovery.core.AtiIPDHost)
     */
    @Override
    public boolean processError(AtiPdu pdu, AtiIPDHost host)
    {
        switch (currentState)
        {
            case 0:
                // SNMP error status 2: noSuchName
                if (pdu.getErrorStatus() == 2)
                {
                    AtiIPDDebug.msg(host, this.name, encryptedStrings[0]);
                    // In state 0 only status 2 is handled here, and it returns false like a normal
                    // reply; any other status, or any other state, goes to the superclass.
                    return false;
                }

        }
        return super.processError(pdu, host);
    }

    
    /**
     * Only a one-character input has that character XORed with 24 first; empty and longer input
     * pass through. String.toCharArray returns a new array, so decodeString may change it in
     * place.
     */
    private static char[] toCharArray(String s) {
    	char[] chars = s.toCharArray();
    	if(chars.length == 1) {
    	 chars[0] ^= (char)24;
    	}
    	return chars;
    }
    
    /**
     * Each char is XORed in place with a key picked by its position modulo 5; for example position
     * 7 gives 7 % 5 = 2 and key 24, the same key as positions 4 and 9. Interning lets equal
     * results share one instance.
     */
    private static String decodeString(char[] encrypted) {
    char[] chars = encrypted;
    for (int i = 0; i < chars.length; i++) {
    int key;
    switch(i % 5) {
    case 0:
    	key = 122;
    	break;
    case 1:
    	key = 116;
    	break;
    case 2:
    	key = 24;
    	break;
    case 3:
    	key = 71;
    	break;
    default:
    	key = 24;
    	break;
    }
    
    chars[i] = (char)(chars[i] ^ key);
    }
    
    return (new String(chars)).intern();
    }


}
