package com.zaldavia.discovery.atmDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

class AtmInterfaceNameProcessor extends AtiATMProcessor {

    private static final String tableOid;

    private static final String columnOid;

    // processor states
    static private final int TABLE_STATE = 1;

    private static final String[] strings;
    
    static {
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
            decodeChars(xorChars(""))
        };
    }
    
    /**
     * Create an object to process an discovered ATM host's ifName table
     * The purpose is to identify the interface's ifIndex with a name associated with the network.
     * No need to keep track of what VP/VCs go with each interface.
     * 
     * @param discovery The AtiIPDDiscovery object we're associated with
     * @param mydiscovery The AtiATMDiscovery object we're associated with
     */
    public AtmInterfaceNameProcessor(AtiIPDDiscovery discovery, AtiATMDiscovery mydiscovery) {
        super(discovery, mydiscovery);
    }
    
    /**
     * Add any variables processor wants us to request per host discovered
     * 
     *  In charge of adding to the request, our PDU.
     */
    public void addVars(AtiPdu v, AtiIPDHost h) {
        switch (h.processorState()) {
        // processor state is not changed by adding vars
        case TABLE_STATE:
            v.addVar(strings[1]);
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
        // nothing to do.  One processor per table, so stay on the same state.

        case TABLE_STATE:
        default:
        }

        return ret;
    }

    /**
     * We're passed a message indicating all the hosts in this processor's queue have been processed
     * This gives the discovery code a chance to reroute the requeue the host on another processor.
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
     * false if you do not intend to process this host.
     * 
     * @return true if host will be processed, false otherwise
     */
    public boolean checkForTable(AtiIPDHost h) {
        return true;
    }

    /**
     * returns processor name
     * @return Processor name
     */
    public String name() {
        return strings[0];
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
        AtiIPDDebug.msg(h, name, strings[2]);

        h.processorState(TABLE_STATE);
        return true;
    }
    
    /**
     * Apply the ifName from the SNMP var/value pair to the matching ATM interface
     * 
     * @param v  AtiPdu vars/vals
     * @param h  AtiIPDHost object under discovery
     * 
     * @return Always true for now
     */
    private boolean applyIfName(AtiPdu v, AtiIPDHost h) {
    	AtmHost ah = (AtmHost) h;
    	AtmSwitch node;
    	int ifIndex;
    	String ifNameVal;
    	AtmInterface intfc;
    	
    	node = ah.node;
    	ifIndex = Integer.parseInt(v.getOid(strings[6]).toString().substring(strings[5].length() + 1));
    	
    	intfc = node.getAtmInterfaceByIndex(ifIndex);
    	
    	if (intfc != null) {
    		ifNameVal = v.getValue(strings[4]).toString();
    		intfc.setIfName(ifNameVal);
    		node.setAtmInterfaceByName(ifNameVal, intfc);
    		AtiIPDDebug.msg(h, name, strings[7] + ifIndex + strings[3] + ifNameVal);
    	}
    	
    	return true;
    }
    
    /**
     *  Process a row of data.
     */
    public boolean processRow(AtiPdu v, AtiIPDHost h) {
    	AtmHost ah = (AtmHost) h;
        boolean ret = true;

        switch (ah.processorState()) {
        case TABLE_STATE:
        	ret = this.applyIfName(v, h);
            break;
        }

        return ret;
    }

    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();

        if (c.length == 1) {
            c[0] ^= 0x40;
        }

        return c;
    }

    private static String decodeChars(char[] c) {
        int key;
        int len = c.length;

        for (int i = 0; len > i; i++) {
            switch (i % 5) {
                case 0:     key = 39;
                            break;
                case 1:     key = 95;
                            break;
                case 2:     key = 106;
                            break;
                case 3:     key = 17;
                            break;
                default:    key = 64;
                            break;
            }

            c[i] ^= key;
        }

        return (new String(c)).intern();
    }
}
