/*
 * Walks a bridge's SNMP tables as a state machine held in the host's processorState. processHost
 * starts each host at STATE_INIT, addVars and setSnmpType build each request for the current
 * state, processRow passes every returned row to that state's reader, and anotherTable picks the
 * next state when a table ends. The order is bridge MAC, then GVRP if collectGVRP allows it, then
 * the forwarding database, the 802.1Q forwarding database when reached, and spanning-tree port
 * data; after that anotherTable returns false. readBridgeMac stores the node's bridge MAC, which
 * readStpRoot later compares against to skip rows that point back at the node itself.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnObjectId;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

/**
 * Bridge discovery processor.
 */
class Layer2BridgeProcessor extends AtiLayer2Processor implements AtiSnmpConsts
{

    /**
     * Bridge discovery steps
     */
    private static final int STATE_INIT          = 1;
    private static final int STATE_GVRP          = 2;
    private static final int STATE_FDB           = 3;
    private static final int STATE_QFDB          = 4;
    private static final int STATE_STP           = 5;
    /**
     * processRow sets this state when the first plain FDB row arrives, so anotherTable can tell
     * the plain table returned rows; addVars has no case for it.
     */
    private static final int STATE_FDB_EXTENDED  = 99;

    /**
     * Used as the get-bulk max-repetitions value in setSnmpType for the table-walking states.
     */
    private static final int MAX_REPETITIONS = 20;

    public Layer2BridgeProcessor(AtiIPDDiscovery parent, AtiLayer2Discovery layer2)
    {
        super(parent, layer2);

    }

    /**
     * Called to add vars to each SNMP PDU request.
     */
    @Override
    public void addVars(AtiPdu pkt, AtiIPDHost host)
    {
        /**
         * Override to add variables before processing.
         */
        switch (host.processorState()) {
           // Each case adds its table's column OIDs. When AtiLayer2Device.skipFlag is nonzero, the
           // return is skipped and control falls into the next case, so the request also carries
           // every later state's columns.
           case STATE_INIT:
               pkt.addVar(strings[1]);
               if (AtiLayer2Device.skipFlag == 0) return;

           case STATE_GVRP:
               pkt.addVar(strings[0]);
               if (AtiLayer2Device.skipFlag == 0) return;

           case STATE_FDB:
               // Port is added before status because readFdbEntry reads the port at idx and the
               // status at idx+1.
               pkt.addVar(dot1TpFdbPort_b);
               pkt.addVar(dot1TpFdbStatus_b);
               if (AtiLayer2Device.skipFlag == 0) return;

           case STATE_QFDB:
               pkt.addVar(dot1qTpFdbPort_b);
               pkt.addVar(dot1qTpFdbStatus_b);
               if (AtiLayer2Device.skipFlag == 0) return;

           case STATE_STP:
               // readStpRoot looks these four columns up by OID, not by position.
               pkt.addVar(dot1dStpPortEnabled_b);
               pkt.addVar(dot1dStpPortDesignatedRoot_b);
               pkt.addVar(dot1dStpPortDesignatedBridge_b);
               pkt.addVar(dot1dStpPortDesignatedPort_b);
               return;

           default:
               return;
        }
    }

    /**
     * Called when we have reached the end of the current MIB.
     * Gives the processor the chance to transition to another MIB.
     */
    @Override
    public boolean anotherTable(AtiIPDHost host)
    {
        // Returns true after moving to a new state, and false only after the STP table or for an
        // unknown state, which ends the walk for this host.
        switch (host.processorState()) {
        case STATE_INIT:
           // GVRP is collected only when collectGVRP() is true. Otherwise, or when skipFlag is
           // nonzero, the state moves on to FDB.
           if (layer2Discovery.collectGVRP()) {
               host.processorState(STATE_GVRP);
               if (AtiLayer2Device.skipFlag == 0) return true;
           }
           host.processorState(STATE_FDB);
           return true;

        case STATE_GVRP:
           host.processorState(STATE_FDB);
           return true;

        case STATE_FDB:
           // If none was found we will try 1q MIBs
           AtiIPDDebug.msg(host, name, strings[18]);
           host.processorState(STATE_QFDB);
           return true;

        case STATE_QFDB:
           host.processorState(STATE_STP);
           return true;

        case STATE_STP:
           return false;

        // Reached only when processRow saw at least one plain FDB row; otherwise the state is
        // still STATE_FDB and the 802.1Q table is always tried.
        case STATE_FDB_EXTENDED:
           // Don't collect the extended MIB (1q) unless requested
           if (host.profile().getPropertyAsBoolean(strings[20], false)) {
               AtiIPDDebug.msg(host, name, strings[19]);
               host.processorState(STATE_QFDB);
               if (AtiLayer2Device.skipFlag == 0) return true;
           }
           host.processorState(STATE_STP);
           return true;

        default:
           return false;
        }
    }

    /**
     * Called when we are finished processing this device.
     */
    @Override
    public void finishedHost(AtiIPDHost host)
    {
        // The host must be an AtiLayer2Host, or the cast throws ClassCastException.
        AtiLayer2Host layer2Host = (AtiLayer2Host)host;
        layer2Discovery.processorFinished(this, layer2Host);
    }

    /**
     * Return the name of this processor for logging purposes.
     */
    @Override
    public String name()
    {
        return strings[6];
    }

    /*
     * Called when we receive the results for all of the vars...
     */
    private boolean readBridgeMac(AtiPdu pkt, AtiIPDHost host)
    {
        // Always returns false, the value the other readers give once a row leaves their column,
        // so the INIT step reads only its first response.
        AtiLayer2Host layer2Host = (AtiLayer2Host)host;
        AtiAsnOctets mac = (AtiAsnOctets)pkt.getValue(strings[17]);
        if (mac != null) {
            // The tweak defaults to 0 and is added to the sixth octet with byte wrap-around: 0xFF
            // plus 2 gives 0x01. Shorter values are stored unchanged.
            int theTweak = layer2Host.profile().getPropertyAsInt(strings[16], 0);
            if (theTweak != 0)
                AtiIPDDebug.msg(layer2Host, name, strings[14]+theTweak);
            byte[] macBytes = mac.getValue();
            // Add the MAC tweak value to the last octet of the MAC address
            if (macBytes.length > 5)
                macBytes[5] += (byte)theTweak;
            layer2Host.node.bridgeMac = AtiConvert.byteToHexString(macBytes);
            AtiIPDDebug.msg(layer2Host, name, strings[15]+layer2Host.node.bridgeMac);

            // Cache the MAC address
            layer2Discovery.cacheMac(layer2Host.node.bridgeMac, layer2Host.node);
            // Every bridge MAC is cached, but only tweaked ones are passed to addBridgeMAC.
            if (theTweak != 0)
                layer2Discovery.addBridgeMAC(layer2Host.node.bridgeMac);
        }
        return false;
    }

    /*
     * Called initially for a host
     */
    @Override
    public boolean processHost(AtiIPDHost host)
    {
        AtiLayer2Host layer2Host = (AtiLayer2Host)host;
        // The profile flag defaults to true; when it is false the host is skipped and no state is
        // set.
        if (!layer2Host.profile().getPropertyAsBoolean(strings[21], true))
            return false;
        AtiIPDDebug.msg(layer2Host, name, strings[22]);
        // Starting at STATE_INIT makes the first request ask for the bridge MAC.
        layer2Host.processorState(STATE_INIT);
        return true;
    }

    /*
     * Called for each row in the MIB table
     */
    private boolean readFdbEntry(AtiPdu pkt, AtiIPDHost host, int idx, int[] subidList)
    {
        AtiLayer2Host layer2Host = (AtiLayer2Host)host;
        int port;
        String macStr;

        // Returns false once the row's OID leaves the column prefix, which ends this table.
        if (!pkt.getOid(idx).startsWith(subidList))
            return false;

        port = ((AtiAsnInteger)pkt.getValue(idx)).value();
        // Only entries whose status column is 3
        if ((((AtiAsnInteger)pkt.getValue(idx+1)).value()) != 3)
            return true;
        // Rows for ports the node does not already know are skipped, so this step only adds MACs
        // to existing ports.
        if (layer2Host.node.getPort(port) == null)
            return true;
        // The MAC is the last six sub-identifiers of the row's OID. For example, an OID ending
        // .0.17.34.51.68.85 gives addr {0,17,34,51,68,85}; rows with fewer than six
        // sub-identifiers are skipped.
        long[] mac = pkt.getOid(idx).asIntegerArray();
        if (mac.length < 6)
            return true;

        // Add the mac to the port...
        long[] addr = new long[6];
        addr[0] = mac[mac.length-6];
        addr[1] = mac[mac.length-5];
        addr[2] = mac[mac.length-4];
        addr[3] = mac[mac.length-3];
        addr[4] = mac[mac.length-2];
        addr[5] = mac[mac.length-1];
        macStr = AtiConvert.longToHexString(addr);
        Layer2Port.getOrCreatePort(port, ""+port, macStr, layer2Host.node);
        return true;
    }

    /*
     * Called for each row in the MIB table
     */
    private boolean readStpRoot(AtiPdu pkt, AtiIPDHost host)
    {
        AtiLayer2Host layer2Host = (AtiLayer2Host)host;
        int port;
        String rootStr, bridgeStr, bpStr;

        // Only rows whose port-enabled value is 1 are read.
        if (1 != pkt.getValueAsInt(dot1dStpPortEnabled_b))
            return true;
        rootStr = AtiConvert.byteToHexString(((AtiAsnOctets)pkt.getValue(dot1dStpPortDesignatedRoot_b)).getValue());
        // The designated root must be 16 hex characters. substring(4) drops the first four and
        // leaves the last twelve to compare with bridgeMac.
        if (rootStr.length() != 16) {
            AtiIPDDebug.msg(layer2Host, name, strings[10] + rootStr);
            return true;
        }
        // Ports whose designated root is this node itself are skipped.
        if (rootStr.substring(4).equals(layer2Host.node.bridgeMac))
            return true;
        bridgeStr = AtiConvert.byteToHexString(((AtiAsnOctets)pkt.getValue(dot1dStpPortDesignatedBridge_b)).getValue());
        if (bridgeStr.length() != 16) {
            AtiIPDError.msg(layer2Host, name, strings[7] + bridgeStr);
            return true;
        }
        bridgeStr = bridgeStr.substring(4);
        // Rows are skipped when the designated bridge matches strings[9] or is the node itself, so
        // only links to another bridge are recorded.
        if (bridgeStr.equals(strings[9]) || bridgeStr.equals(layer2Host.node.bridgeMac))
            return true;

        // Port number is the OID part after the column prefix
        bpStr = pkt.getOid(dot1dStpPortDesignatedPort_b).toString().substring(strings[8].length() + 1);
        port = Integer.parseInt(bpStr);
        if (port == 0)
            return true;
        // Creates the port with a null MAC if it is missing, so the getPort lookup below can find
        // it.
        Layer2Port.getOrCreatePort(port, ""+port, null, layer2Host.node);

        byte[] raw = ((AtiAsnOctets)pkt.getValue(dot1dStpPortDesignatedPort_b)).getValue();
        Layer2Port rPort = layer2Host.node.getPort(port);
        if (rPort != null) {
            // raw must hold at least two bytes, because raw[0] and raw[1] are read here.
            AtiIPDDebug.msg(layer2Host, name, strings[11]+raw[0]+" "+raw[1]+
                            strings[13]+bridgeStr + strings[12]+bpStr);
            // The designated bridge's MAC becomes the port's aggKey, and the raw designated-port
            // bytes are kept as well.
            rPort.aggKey = bridgeStr;
            rPort.rawId = raw;
        }
        return true;
    }

    /*
     * Called for each row in the MIB table
     */
    private boolean readGvrpPort(AtiPdu pkt, AtiIPDHost host, int idx)
    {
        AtiLayer2Host layer2Host = (AtiLayer2Host)host;
        AtiAsnObjectId oid = pkt.getOid(idx);
        // Returns false once the OID leaves the strings[2] prefix, which ends the GVRP table.
        if (!oid.toString().startsWith(strings[2]))
            return false;
        String index = oid.indexPortion(emptyOidSuffix);
        String vlanId = AtiConvert.byteToHexString(((AtiAsnOctets)pkt.getValue(idx)).getValue());
        // Only 12-character values that differ from strings[3] are kept.
        if ((vlanId.length() != 12) || (vlanId.equals(strings[3])))
            return true;
        Layer2Port port = layer2Host.node.getPortByKey(index);
        if (port == null)
            return true;
        // The tag is set before addGVRPPort, so the node receives the port with typeTag already
        // filled in.
        port.typeTag = vlanId;
        
        layer2Host.node.addGVRPPort(port);
        AtiIPDDebug.msg(layer2Host, name, strings[5]+vlanId+strings[4]+index);
        return true;
    }

    /*
     * Called for each row in the MIB table
     */
    @Override
    public boolean processRow(AtiPdu pkt, AtiIPDHost host, int idx)
    {
        AtiLayer2Host layer2Host = (AtiLayer2Host)host;
        // Every case returns, so the loop body runs exactly once.
        while (true)
            switch (layer2Host.processorState()) {
                case STATE_INIT:
                    return readBridgeMac(pkt, host);
                case STATE_STP:
                    return readStpRoot(pkt, host);
                case STATE_GVRP:
                    return readGvrpPort(pkt, host, idx);
                case STATE_FDB:
                    // The first plain FDB row switches the state, then falls through to read that
                    // same row.
                    layer2Host.processorState(STATE_FDB_EXTENDED);
                case STATE_FDB_EXTENDED:
                    // Uses the plain FDB column prefix unless that constant is null, in which case
                    // the 802.1Q prefix is used.
                    return readFdbEntry(pkt, host, idx, 
                                        (dot1TpFdbPort_b!=null?dot1TpFdbPort_b:dot1qTpFdbPort_b));
                case STATE_QFDB:
                    return readFdbEntry(pkt, host, idx, dot1qTpFdbPort_b);
                default:
                    return true;
            }
    }

    @Override
    protected void setSnmpType(AtiPdu pkt, AtiIPDHost host)
    {
        // INIT and STP use get-next. When skipFlag is nonzero they fall through to get-bulk like
        // the table states.
        switch (((AtiLayer2Host)host).processorState()) {
            case STATE_INIT:
            case STATE_STP:
                pkt.setMsgTypeGetNext();
                if (AtiLayer2Device.skipFlag == 0) return;

            case STATE_GVRP:
            case STATE_FDB:
            case STATE_FDB_EXTENDED:
            case STATE_QFDB:
                pkt.setMsgTypeGetBulk(MAX_REPETITIONS);
                return;

            default:
                return;
        }
    }

    // Encoded string table and its decoding helpers
    static final String defaultKey = decodeChars(xorChars(""));    
    private static final String[] strings = new String[] {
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
        decodeChars(xorChars(""))};
    /**
     * Passed to indexPortion in readGvrpPort.
     */
    static final int[] emptyOidSuffix = new int[]{};
    /**
     * Only single-character input is changed, by XOR with 0x59; any other input is returned as its
     * char array unchanged.
     */
    private static char[] xorChars(String diff) {
        char[] chars = diff.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x59;
        return chars;
    }
    /**
     * XORs each character with one of five key values chosen by i%5, so index 7 takes the i%5==2
     * value. The result is interned.
     */
    private static String decodeChars(char[] signed) {
        for (int i=0, len=signed.length; i<len; i++)
            signed[i] ^= (i%5)==0?43:(i%5)==1?65:(i%5)==2?87:(i%5)==3?78:89;
        return new String(signed).intern();
    }
}
