/*
 * Limits a vendor processor to hosts that speak SNMP and otherwise leaves eligibility and
 * initialization to the inherited vendor processor. Its name and property prefix come from a
 * static table that is XOR-decoded once when the class loads, using a five-element key.
 */
package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.vendorcore.AtiIPDVendorProcessor;

/**
 
The AtiIPDCFMProcessor is the vendor processor for CFM during discovery.
*/

public class AtiIPDCFMProcessor extends AtiIPDVendorProcessor
{
	
  public AtiIPDCFMProcessor(AtiIPDDiscovery discoveryObject)
  {
    super(discoveryObject);
  }
  
  
    //
    // Check whether this host is eligible to be processed.
    @Override
    public boolean processHost(AtiIPDHost host)
    {
        // Hosts without SNMP are turned away before the superclass check runs.
        if (!host.doesSNMP())
            return false;
                
        return super.processHost(host);
    }
  
    @Override
    public void initialize() {
                
        super.initialize();
        
    };

    @Override
    public String name() {
                
        return strings[1];
    }

    @Override
    public String propertyPrefix() {

    	return strings[0];
    }
    
    /**
     * A one-character input is XORed with 59 here and then decoded again, so it is transformed
     * twice.
     */
    private static char[] xorChars(String in) {
       char[] out = in.toCharArray();
       if (out.length == 1) {
           out[0] = (char) (out[0] ^ 59);
       }
       return out;
    }
 
 
    /**
     * Char i is XORed with xorKey[i % 5], so index 6 uses xorKey[1], which is 98. The result is
     * interned.
     */
    private static String decodeChars(char[] decodeArray) {
       int len=decodeArray.length;
       for (int i1=0;len>i1;i1++) {
           decodeArray[i1] = (char)(decodeArray[i1] ^ (xorKey[i1%xorKey.length]));
       }
       return (new String(decodeArray)).intern();
    }
 
    /**
     * This must stay above strings. Static fields initialize in textual order, so the key has to
     * exist before the table is built.
     */
    private static final int[]  xorKey =   {56,98,59,124,59};

    private static final String[] strings = {
        decodeChars(xorChars("")),
        decodeChars(xorChars("")),
    };
}
