package com.zaldavia.discovery.core;

import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.snmp.protocol.AtiSnmpV3Security;

public abstract class AtiIPDSNMPTableProcessorCS extends AtiIPDSNMPTableProcessor {
    
    private static final String [] messages = {
        AtiIPDSNMPTableProcessorCS.decodeChars( AtiIPDSNMPTableProcessorCS.xorChars("") ),
        AtiIPDSNMPTableProcessorCS.decodeChars( AtiIPDSNMPTableProcessorCS.xorChars("") ),
        AtiIPDSNMPTableProcessorCS.decodeChars( AtiIPDSNMPTableProcessorCS.xorChars("") ),
    };
    
    public AtiIPDSNMPTableProcessorCS(AtiIPDDiscovery agent) {
        super(agent);
        
    }  // end constructor
    
    /*
     * Moves the host on to its next v3 context and restarts it from its
     * initial state.  Returns false once all contexts have been tried.
     */
    @Override
    public boolean switchContexts( AtiIPDHost host ) {
        if ( host.numV3Contexts == 0 )
            return false;
        
        if (host.currentV3Context >= host.numV3Contexts) {
            host.currentV3Context = 0;
            host.getSecurity().setContextName("");
            AtiIPDDebug.msg( host, name(), messages[0]);
            return false;
        }
        
        ++host.currentV3Context;
        host.processorState( host.initialState );
        AtiIPDDebug.msg( host, name(), messages[1] +host.currentV3Context);

        return true;
    }  // end switchContexts()
    
    /*
     * This method is called to set the security for the PDU being sent to the
     * host, naming the current v3 context if there is one.
     */    
    @Override
    public void setSecurity(AtiIPDHost host, AtiPdu pdu) {
        super.setSecurity(host,  pdu);
        String contextIdString = null;
        
        if (host.currentV3Context != 0) {
            AtiSnmpV3Security sec = pdu.getSecurity();
            contextIdString = host.contextPrefix + host.currentV3Context;
            sec.setContextName(contextIdString);
        }
        
        if (host.numV3Contexts > 0 && host.processorState() == host.initialState) {
            AtiIPDDebug.msg( host, name(), messages[2] + contextIdString);
        }
    }  // end setSecurity()
    
    private static char [] xorChars( String text ) {
        char [] cs = text.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 112;
        return cs;
    }

    private static String decodeChars( char [] cs ) {
        for ( int i = 0, n = cs.length; i < n; i++ )
            cs[i] ^= (i % 5) == 0 ? 73 : (i % 5) == 1 ? 68 : (i % 5) == 2 ? 37 : (i % 5) == 3 ? 83 : 112;
        return new String(cs).intern();
    }


}
