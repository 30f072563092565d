package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

public class Alcatel_L2 extends AtiLayer2VendorExtension
{
    private static final String portStateOid, bridgeAddressOid, vlanIdOid, macTableOid, fdbTableOid, portIndexOid,
            macAddressOid, macCountOid, ifIndexOid, vlanNameOid, statusOid;

    private static final int STATE_FIRST = 0;
    private static final int STATE_SECOND = 1;
    private static final int STATE_THIRD = 2;

    private String lastMacHex;

    private static final String[] strTable = {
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

    /**
     * add variable OIDs to packet to get ready to go out on the wire
     *
     * @param pdu  - the packet we are adding to, depending on state of scans
     * @param host - a host we are looking at
     */
    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host)
    {
        /**
         * based on current scan state we will or won't add
         * particular variable OIDs to be sent
         */
        int skip = AtiLayer2Device.skipFlag;
        switch (currentState)
        {
            case STATE_FIRST:
                pdu.addVar(strTable[6]);
                pdu.addVar(strTable[9]);
                pdu.addVar(strTable[11]);
                pdu.addVar(strTable[13]);
                if (skip == 0)
                {
                    return;
                }
                // falls through
            case STATE_SECOND:
                pdu.addVar(strTable[10]);
                if (skip == 0)
                {
                    return;
                }
                // falls through
            case STATE_THIRD:
                pdu.addVar(strTable[4]);
                pdu.addVar(strTable[8]);
                pdu.addVar(strTable[5]);
                pdu.addVar(strTable[12]);
                pdu.addVar(strTable[7]);
                break;
        }
    }

    @Override
    public void initialize()
    {
        super.initialize();
        numStates = 3;
        checkForTable = new boolean[numStates];
        checkForTable[STATE_FIRST] = true;
        checkForTable[STATE_SECOND] = false;
        checkForTable[STATE_THIRD] = true;
    }

    /**
     * handles processing of an SNMP packet, based on
     * current state of process
     *
     * @param pdu  - the thing we are getting stuff out of
     * @param host - the host we are looking at
     * @return boolean - true if we should continue, false if not
     */
    private boolean handleMacAddress(AtiPdu pdu, AtiIPDHost host)
    {
        AtiLayer2Host devHost = (AtiLayer2Host) host;
        AtiLayer2Device thisDevice = devHost.node;
        AtiLayer2VendorProcessor p = (AtiLayer2VendorProcessor) processor;
        AtiAsnOctets macOctets = (AtiAsnOctets) pdu.getValue(strTable[15]);

        if (macOctets != null)
        {
            lastMacHex = AtiConvert.byteToHexString(macOctets.getValue());
            AtiIPDDebug.msg(devHost, name, strTable[14] + lastMacHex);
            p.layer2Discovery.addMacAddress(lastMacHex, thisDevice);
        }
        return (false);
    }

    /**
     * handles processing of an SNMP packet, based on
     * current state of process
     *
     * @param pdu  - the thing we are getting stuff out of
     * @param host - the host we are looking at
     * @return boolean - true if we should continue, false if not
     */
    private boolean handleVlanEntry(AtiPdu pdu, AtiIPDHost host)
    {
        AtiLayer2Host devHost = (AtiLayer2Host) host;
        AtiLayer2Device thisDevice = devHost.node;
        AtiAsnInteger asnInt = (AtiAsnInteger) pdu.getValue(strTable[2]);
        int portStatus = asnInt.value();
        if (3 != portStatus)
        {
            return (true);
        }
        asnInt = (AtiAsnInteger) pdu.getValue(strTable[3]);
        int macCount = asnInt.value();
        asnInt = (AtiAsnInteger) pdu.getValue(strTable[0]);
        int portNum = asnInt.value();
        String vlanTag = macCount + "" + portNum;
        AtiAsnOctets nameOctets = (AtiAsnOctets) pdu.getValue(strTable[1]);
        byte[] vBytes = nameOctets.getValue();
        String vlanName;

        if (6 == vBytes.length)
        {
            vlanName = AtiConvert.byteToHexString(vBytes);
            if (AtiLayer2Device.skipFlag == 0)
            {
                Layer2Port.getOrCreatePort(portNum, vlanTag, vlanName, thisDevice);
                return true;
            }
        }
        vlanName = new String(vBytes);
        Layer2Port.getOrCreatePort(portNum, vlanTag, vlanName, thisDevice);
        return true;
    }

    /**
     * handles processing of an SNMP packet, based on
     * current state of process
     *
     * @param pdu  - the thing we are getting stuff out of
     * @param host - the host we are looking at
     * @return boolean - true if we should continue, false if not
     */
    private boolean handleNoOp(AtiPdu pdu, AtiIPDHost host)
    {
        return false;
    }

    /**
     * handles processing of an SNMP packet, based on
     * current state of process
     *
     * @param pdu  - the thing we are getting stuff out of
     * @param host - the host we are looking at
     * @return boolean - true if we should continue, false if not
     */
    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host)
    {
        switch (currentState)
        {
            case STATE_FIRST:
                return handleVlanEntry(pdu, host);
            case STATE_SECOND:
                return handleMacAddress(pdu, host);
            case STATE_THIRD:
                return handleNoOp(pdu, host);
        }
        return true;
    }

    static {
        portStateOid = decodeString(toCharArray(""));
        bridgeAddressOid = decodeString(toCharArray(""));
        vlanIdOid = decodeString(toCharArray(""));
        macTableOid = decodeString(toCharArray(""));
        fdbTableOid = decodeString(toCharArray(""));
        portIndexOid = decodeString(toCharArray(""));
        macAddressOid = decodeString(toCharArray(""));
        macCountOid = decodeString(toCharArray(""));
        ifIndexOid = decodeString(toCharArray(""));
        vlanNameOid = decodeString(toCharArray(""));
        statusOid = decodeString(toCharArray(""));
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            chars[i] = (char) (chars[i] ^ getKey(i % 5));
        }
        return new String(chars).intern();
    }

    // single-character strings get an extra XOR before decoding
    private static char[] toCharArray(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ 8 ^ 16);
        }
        return arr;
    }

    private static int getKey(int i) {
        switch (i) {
            case 0:
                return 0x60;
            case 1:
                return 0x5D;
            case 2:
                return 0x59;
            case 3:
                return 0x3E;
            default:
                return 0x18;
        }
    }
}
