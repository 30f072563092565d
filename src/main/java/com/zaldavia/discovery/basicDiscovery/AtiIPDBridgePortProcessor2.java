package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSNMPTableProcessor;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;

/**
 AtiIPDBridgePortProcessor2 maps bridge ports to interfaces, sizing its GETBULK
 requests by a value saved in the node's vendor info.
 */

public class AtiIPDBridgePortProcessor2 extends AtiIPDSNMPTableProcessor
{
    private final static int stateProbing = 1;
    private final static int stateTable = 2;

    // Prefer not to ask for more than 30 varbinds.
    private final static int maxRepetitions = 30;

    private static final int[]  xorKey =   {3,72,15,43,101};

    private final static String[] strings = {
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
        decodeChars(xorChars(""))
    };


    @Override
    public String name()
    {
        return strings[16];
    }
    
    
    public AtiIPDBridgePortProcessor2(AtiIPDDiscovery discoveryObject)
    {
        super(discoveryObject);
    }

    //
    // Check whether this host is eligible to be processed.
    @Override
    public boolean processHost(AtiIPDHost host)
    {
        // Return if it doesn't do SNMP.
        if( !host.doesSNMP() || (host.profile() == null) )
            return(false);
        
        // Check for global processor state.
        if( host.profile().getPropertyAsBoolean(strings[10],true) == false)
            return(false);
        
        // Check for processor state.
        if( host.profile().getPropertyAsBoolean(strings[8],true) == false)
            return(false);
        
        // Send a log message.
        AtiIPDDebug.msg(host, name, strings[9]);
        
        // If all is well, then set state to be probing.
        host.processorState(stateProbing);
        return(true);		
    }
    

    @Override
    protected boolean anotherTable(AtiIPDHost host)
    {
        // If complete set state and return.
        if( (host.processorState() == stateProbing) && host.node.isBridge() )
        {
            host.processorState(stateTable);
            return(true);
        }
        
        // If we got this far, then we are not a bridge so return.
        return(false);		
    }
    
    //
    // Method to return true if this is an SNMP table processor, or false if not.
    @Override
    public boolean checkForTable(AtiIPDHost host)
    {
        switch(host.processorState())
        {
            case stateProbing:
                return(false);
            case stateTable:
                return(true);
        }
        return(false);
    }
    

    
    //
    // This method returns true if processor treats _noSuchName_ error as
    // reaching end of table.
    @Override
    public boolean treatNoSuchNameAsEndOfTable()
    {
        return(true);
    }
    
    //
    // This method is responsible for building the PDU.
    @Override
    public void preparePDU(AtiPdu pdu, AtiIPDHost host)
    {
        
        switch(host.processorState())
        {
            case stateProbing:
                pdu.setMsgTypeGetNext();
                pdu.addVar(dot1dBaseNumbPorts_b);
                if(AtiEntityMIBRecord.traceEnabled == 0)
                    return;
                
            case stateTable:
                int maxVars = maxRepetitions;
                // If the node's vendor info holds a max variables value, use it,
                // but no more than maxRepetitions and no less than 3.
                Integer vendorInfoInt = (Integer)host.node.savedVendorInfo().get(strings[17]);
                if (vendorInfoInt != null)
                {
                    maxVars = vendorInfoInt.intValue();
                    if (maxVars > maxRepetitions)
                        maxVars = maxRepetitions;
                    if (maxVars < 3)
                    	maxVars = 3;
                }
                pdu.setMsgTypeGetBulk(maxVars);
                pdu.addVar(dot1dBasePortIfIndex_b);
        }
    }
    
    //
    // This routine is called to process a row of a returned table.
    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host)
    {
        if(host.processorState() == stateProbing)
        {
            return processVendorRow(pdu,host);
        }
        else
        {
            return processPortIndexRow(pdu, host);
        }
    }

    private boolean processVendorRow(AtiPdu pdu, AtiIPDHost host)
    {
        if(pdu.getOid(0).toString().startsWith(strings[14]))
        {
            // The BridgeNode wants to know if it is a bridge.
            AtiIPDDebug.msg(host, name,strings[15]);
            host.node.isBridge(true);
        }
        
        if (pdu.getOid(0).toString().startsWith(strings[12]))
        {
            int state = pdu.getValueAsInt(0);
            AtiIPDDebug.msg(host, name,strings[11]+state);
            
            // Keep the value in the node's vendor info.
            host.node.savedVendorInfo().put(strings[13],new Integer(state));
        }
        
        // Return failure.
        return(false);
    }
    
    // returns true - keep processing
    // false = done.
    private boolean processPortIndexRow(AtiPdu pdu, AtiIPDHost host)
    {
        // Get the port number from the index of the OID.
        String portStr = pdu.getOid(0).indexPortion(dot1dBasePortIfIndex_b);
        
        // Get integer value of index.
        int port = 0;
        try
        {
            port = Integer.parseInt(portStr);
        }
        
        // If we didn't get an integer, then we
        // can't process this port at all.
        catch(Exception e)
        {
            AtiIPDDebug.msg(host, name,strings[1]+portStr);
            return(true);
        }
        
        // If the ifIndex returned no value, probably no interface to associate with.
        int index = pdu.getValueAsInt(0);
        if(index == 0)
        {
            AtiIPDDebug.msg(host, name, strings[7]+port+strings[4]);
            return(true);
        }
        
        AtiIPDDebug.msg(host, name,strings[0]+port+strings[3]+index);
        
        // Regardless of what, we are a bridge.
        host.node.isBridge(true);
        
        // Get the MAC address for host from local ARP cache.
        String mac = AtiDiscoveryState.getState().arpCache.MACForIP(host.address());
        if(mac == null)
            mac = strings[5];
        
        // No interface with this index is known yet, so create one
        // to associate the port to.
        AtiIPDInterface aipdi = host.node.interfaceWithIndex(index);
        if(aipdi == null)
        {
            // Get an interface associated with node.
            aipdi = AtiDiscoveryState.getState().getIPDInterface(index);
            
            // Set its MAC address from MAC address of node IP.
            aipdi.inferred();
            aipdi.setMACAddress(mac);
            host.node.addInterface(aipdi);
            
            AtiIPDDebug.msg(host, name,strings[2]+mac);
        }
        
        // If there is an interface, then add port to it.
        if(aipdi != null)
        {
            // Record the bridge port on the interface.
            aipdi.setBridgePortIndex(port);
            
            // Set the MAC address for the interface because this may be the
            // first address reported - it should be better than nothing.
            if(aipdi.macAddress() == null)
            {
                aipdi.setMACAddress(mac);
                AtiIPDDebug.msg(host, name,strings[6]+mac);
            }
        }
        
        return(true);
    }
    
    @Override
    public void finishedHost(AtiIPDHost host)
    {
        if( host.doesSNMP())
            AtiIPDDebug.msg(host, name,strings[18]);
        super.finishedHost(host);
    }
    
    private static char[] xorChars(String in) {
        char[] out = in.toCharArray();
        if (out.length == 1) {
            out[0] = (char) (out[0] ^ 101);
        }
        return out;
    }
        
    private static String decodeChars(char[] decodeArray) {
        int len=decodeArray.length;
        for (int i1=0;len>i1;i1++) {
            decodeArray[i1] = (char)(decodeArray[i1] ^ (xorKey[i1%xorKey.length]));
        }
        return (new String(decodeArray)).intern();
    }

}
