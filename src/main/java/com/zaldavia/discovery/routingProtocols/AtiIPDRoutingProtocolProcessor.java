/*
 * Runs the inherited vendor processing only for hosts that answer SNMP and whose node is flagged
 * as a router, and reports a timeout as an error naming the host's address. Its name and property
 * prefix are entries of a static table built at class load.
 */
package com.zaldavia.discovery.routingProtocols;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.vendorcore.AtiIPDVendorProcessor;

public class AtiIPDRoutingProtocolProcessor extends AtiIPDVendorProcessor {
    public AtiIPDRoutingProtocolProcessor(AtiIPDDiscovery inDiscovery)
    {
        super(inDiscovery);
    }

    //-----------------------------------------------------------------------------------------------
    //	This processor runs on any node with SNMP and is flagged as a router
    //-----------------------------------------------------------------------------------------------

    @Override
    public String name()
    {
        return strings[2];
    }

    @Override
    public String propertyPrefix()
    {
        return strings[3];
    }

    @Override
    public boolean processHost(AtiIPDHost inHost)
    {
        // Any other host returns false without reaching super; inHost.node must be non-null for
        // the router test.
        if (inHost.doesSNMP() == true && inHost.node.isRouter() == true)
            return super.processHost(inHost);
        else
            return false;
    }

    @Override
    public boolean processTimeout(AtiIPDHost inHost)
    {
        // The error arguments pair a table entry with the host's address; the method always
        // returns false.
        Object errorArgs[] = new Object[] {strings[1], inHost.address()};
        AtiIPDError.msg(inHost, name, strings[0], errorArgs);

        return false;
    }
    
    private static char[] xorChars(String s) {
        char[] dstChars = s.toCharArray();
        // A one-character string gets an extra XOR with 73 before the positional step.
        if(dstChars.length == 1) dstChars[0] ^= 73;
        return dstChars;
    }

    private static String decodeChars(char[] chArr) {
        // Each character is XORed with a key picked by its index mod 5, cycling 82, 6, 13, 84, 73.
        for(int i = 0, len = chArr.length; i < len; i++)
            chArr[i] = (char)(chArr[i] ^ (char)(i % 5 == 0 ? 82 : (i % 5 == 1 ? 6  : (i % 5 == 2 ? 13 : (i % 5 == 3 ? 84    : 73)))));
        return new String(chArr).intern();
    }

    private static final String[] strings = {
            decodeChars(xorChars("")),
            decodeChars(xorChars("")),
            decodeChars(xorChars("")),
            decodeChars(xorChars(""))
    };
}
