package com.zaldavia.discovery.atmDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

class AtmRfc1695NeighborProcessor extends AtiATMProcessor {

    private static final String tableOid;

    private static final String entryOid;

    private static final String columnOid;

    // processor states
    static private final int ROW_STATE = 1;

    private static final String[] strings;

    static {
        entryOid = decodeChars(xorChars(""));
        tableOid = decodeChars(xorChars(""));
        columnOid = decodeChars(xorChars(""));
    	strings = new String[] {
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
            decodeChars(xorChars(""))
        };
    }

    /**
     * Create an object to process a discovered ATM host's RFC 1695 neighbor table
     * The purpose is to record each interface's neighbor IP address and ifName
     * No need to keep track of what VP/VCs go with each interface.
     *
     * @param discovery		The AtiIPDDiscovery object we're associated with
     * @param mydiscovery	The AtiATMDiscovery object we're associated with
     */
    public AtmRfc1695NeighborProcessor(AtiIPDDiscovery discovery, AtiATMDiscovery mydiscovery) {
        super(discovery, mydiscovery);
    }

    /**
     * Add any variables processor wants us to request per host discovered
     *
     *  In charge of adding to the request, our PDU.
     *  
     * @param v 	AtiPdu Var/Val to be set
     * @param h 	AtiIPDHost object to set them on
     */
    public void addVars(AtiPdu v, AtiIPDHost h) {
        switch (h.processorState()) {
        case ROW_STATE:
        	v.addVar(strings[9]);
        	v.addVar(strings[10]);
        	break;
        default:
        }
    }

    /**
     *  Should we start up another discoverTableGet() for this host?
     *
     * Generally, this is false most of the time.
     * One exception is to continue to look for additional ways to
     * discover a particular object before giving up.  For example,
     * a multihome host where one network isn't accessible.
     *
     * */
    public boolean anotherTable(AtiIPDHost h) {
        boolean ret = false;

        switch (h.processorState()) {
        case ROW_STATE:
        default:
        }

        return ret;
    }

    /**
     * We're passed a message indicating all the hosts in this processor's queue have been processed
     * This gives the discovery code a chance to reroute the requeue the host on another processor
     *
     * @param h		Host to be reprocessed.
     */
    public void finishedHost(AtiIPDHost h) {
       	discovery.routeHost(this, (AtmHost) h);
    }

    /**
     *  A host is waiting to be processed.
     *  See if case this particular set of vars were discovered.
     *
     * Put them in the DiscoveryHost object and return true
     * if you intend to process this host, or
     * false if you do not intend to process this host
     * 
     * @param h AtiIPDHost object in question
     * 
     * @return true if host will be processed, false otherwise 
     */
    public boolean checkForTable(AtiIPDHost h) {
        boolean ret = false;

        switch (h.processorState()) {
        case ROW_STATE:
            ret = true;
            break;
        }

        return ret;
    }

    /**
     * returns processor name
     */
    public String name() {
        return strings[8];
    }

    /**
     * We have control
     * Processing starts here, by default we'll do discovery
     *
     *  we start with the first table we'd like to process
     *
     * @return True if another SNMP request was generated, false if no more processing needed.
     */
    public boolean processHost(AtiIPDHost h) {
        // put in default initializer
        AtiIPDDebug.msg(h, name, strings[11]);

        h.processorState(ROW_STATE);
        return true;
    }
    
    /**
     * Add the translated IP address and IfName of any rfc1695 neighbors
     * 
     * @param v 	AtiPdu Object with the var/vals
     * @param h 	AtiIPDHost object that we're building a node for
     * 
     * @return Always true
     */
    private boolean readRfc1695Neighbor(AtiPdu v, AtiIPDHost h) {
    	AtmHost ah = (AtmHost) h;
    	AtmSwitch node = ah.node;
    	int ifIndex;
    	String ipAddrVal;
    	String ifNameVal;
    	AtmInterface intfc;
    	byte[] octetStr = ((AtiAsnOctets) v.getValue(strings[2])).getValue();
    	int ip = 0;
    	
        // build the address from its first four octets
        for (int i = 0; i <= 3; i++) ip = (ip << 8) + (octetStr[i] & 0xFF);
    	ipAddrVal = AtiConvert.IPAddrToString(ip);
    	ifIndex = Integer.parseInt(v.getOid(strings[1]).toString().substring(strings[3].length() + 1));
    	ifNameVal = v.getValue(strings[5]).toString();
    	
    	if (    (!ipAddrVal.equals(strings[4]))
    		&&  (!ifNameVal.equals(""))) {
    		AtiIPDDebug.msg(h, name, strings[7] + ifIndex + strings[6] + ipAddrVal + strings[0] + ifNameVal);
    		intfc = node.createAtmInterface(ifIndex);
    		intfc.setRfc1695NeighborIfName(ifNameVal);
    		intfc.setRfc1695NeighborIp(ipAddrVal);
    	}
    	
        return true;
    }

    /* 
     * Processs a row of data.

     * @return True if another row request was generated, false if no more rows to process.
     */
    public boolean processRow(AtiPdu v, AtiIPDHost h) {
        boolean ret = true;

        switch (((AtmHost) h).processorState()) {
        case ROW_STATE:
        	ret = this.readRfc1695Neighbor(v, h);
        	break;
        }

        return ret;
    }

    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();

        if (c.length == 1) {
            c[0] ^= 0x33;
        }

        return c;
    }

    private static String decodeChars(char[] c) {
        int key;
        int len = c.length;

        for (int i = 0; len > i; i++) {
            switch (i % 5) {
                case 0:     key = 21;
                            break;
                case 1:     key = 105;
                            break;
                case 2:     key = 50;
                            break;
                case 3:     key = 111;
                            break;
                default:    key = 51;
                            break;
            }

            c[i] ^= key;
        }

        return (new String(c)).intern();
    }
}
