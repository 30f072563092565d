package com.zaldavia.discovery.lag;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.vendorcore.AtiIPDVendorProcessor;

/**
 * Vendor processor for link aggregation (LAG) data, run on
 * SNMP-capable routers and bridges.
 */
public class AtiIPDLAGProcessor extends AtiIPDVendorProcessor {
    
    private static final String [] lookupStrings = {
    	AtiIPDLAGProcessor.decodeChars(
AtiIPDLAGProcessor.xorChars("")), 
    	AtiIPDLAGProcessor.decodeChars(
AtiIPDLAGProcessor.xorChars("")),
        AtiIPDLAGProcessor.decodeChars(
AtiIPDLAGProcessor.xorChars("")), 
        AtiIPDLAGProcessor.decodeChars(
AtiIPDLAGProcessor.xorChars("")), 
        AtiIPDLAGProcessor.decodeChars(
AtiIPDLAGProcessor.xorChars(""))};
    
    public AtiIPDLAGProcessor( AtiIPDDiscovery disco ) {
        super(disco);
    }

    /* name
     * This method returns the name of this module.
     */
    @Override
    public String name() {
        return lookupStrings[ 3 ];
    }

    /* propertyPrefix
     * This method returns the prefix used to find the name of
     * the vendor specific classes to be used in this discovery
     * session.
     */
    @Override
    public String propertyPrefix() {
        return lookupStrings[0 ];
    }

    /* initialize
     * Defers to the base class.
     */
    @Override
    public void initialize() {
        super.initialize();
    }
    
    /* processHost
     * Only SNMP-capable routers and bridges are processed.
     */
    @Override
    public boolean processHost(AtiIPDHost host) {
        if ( host.doesSNMP() )
            if ( host.node.isRouter() || host.node.isBridge() ) {
                AtiIPDDebug.msg(host, name, lookupStrings[ 4 ]);
                return super.processHost(host);
            }
        return false;
    }
    
    /* processTimeout
     * This method is called when a timeout occurs processing.  It
     * outputs an error.
     */
    @Override
	public boolean processTimeout(AtiIPDHost host) {
        AtiIPDError.msg(
            host,
            name,
            lookupStrings[ 1 ],
            new Object [] { lookupStrings[ 2 ], host.address() } );
		return false;
	}

    private static char [] xorChars(String s)
    {
        char [] arr = s.toCharArray();
        if (arr.length == 1)
            arr[0] ^= 29;
        return arr;
    }

    private static String decodeChars(char [] arr)
    {
        for (int ix = 0, size = arr.length; ix < size; ix++)
        {
            int c;
            switch (ix % 5)
            {
                case 0:
                    c = 73;
                    break;
                case 1:
                    c = 12;
                    break;
                case 2:
                    c = 114;
                    break;
                case 3:
                    c = 93;
                    break;
                default:
                    c = 29;
                    break;
            }
            arr[ix] ^= c;
        }
        return new String(arr).intern();
    }
}
