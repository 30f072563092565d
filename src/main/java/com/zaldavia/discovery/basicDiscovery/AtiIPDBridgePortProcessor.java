package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSNMPTableProcessor;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnObjectId;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;

/**
 AtiIPDBridgePortProcessor probes whether a host is a bridge and maps its
 bridge port numbers to the interfaces with the matching ifIndex.
*/

public class AtiIPDBridgePortProcessor extends AtiIPDSNMPTableProcessor
{
    private final static int stateProbing = 1;
    private final static int stateTable = 2;

	// Max repetitions for the GETBULK of the port table.
	private final static int maxRepetitions = 30;

    private static final int[]  xorKey =   {22,2,17,69,71};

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
        decodeChars(xorChars(""))
    };
    
	
	@Override
	public String name()
	{
		return strings[0];
	}
	
	
	public AtiIPDBridgePortProcessor(AtiIPDDiscovery discoveryObject)
	{
		super(discoveryObject);
	}
	
	
	// Process returned row.
	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host, int i)
	{
		if(host.processorState() == stateProbing)
		{
			if(pdu.getOid(0).toString().startsWith(strings[10]))
			{
				// The BridgeNode wants to know if it is a bridge.
				AtiIPDDebug.msg(host, name,strings[13]);
				host.node.isBridge(true);
			}
			
			if(pdu.getOid(0).toString().startsWith(strings[11]))
			{
                int stp = pdu.getValueAsInt(0);
				AtiIPDDebug.msg(host, name,strings[12]+stp);
			}
			
			// Return failure.
			return(false);
		}

		return(processPortRow(pdu, host, i));
	}
	
	
	// Check whether this host is eligible to be processed.
	@Override
	public boolean processHost(AtiIPDHost host)
	{
		// Return if it doesn't do SNMP.
		if( !host.doesSNMP() || (host.profile() == null) )
			return(false);
        
        // Check for global processor state.
        if( host.profile().getPropertyAsBoolean(strings[14],true) == false)
            return(false);

        // Check for processor state.
        if( host.profile().getPropertyAsBoolean(strings[16],true) == false)
            return(false);
		
		// Send a log message.
		AtiIPDDebug.msg(host, name, strings[15]);
		

		// If all is well, then set state to be probing.
		host.processorState(stateProbing);
		return(true);		
	}
	
	
	// This method is responsible for adding variables to the PDU.
	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host)
	{
		switch(host.processorState())
		{
			case stateProbing:
				pdu.addVar(dot1dBaseNumbPorts_b);
				if(AtiEntityMIBRecord.traceEnabled == 0)
					return;
		}
		pdu.addVar(dot1dBasePortIfIndex_b);
	}
	
	
	// Called to see if more processing should be done after a table.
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
	
	
	// This routine is called to process a row of a returned table.
	private boolean processPortRow(AtiPdu pdu, AtiIPDHost host, int i)
	{
			// This identifies which port an interface has.
			AtiAsnObjectId oid = pdu.getOid(i);
			if( oid.startsWith(dot1dBasePortIfIndex_b) == false)
				return(false);
				
			// Get the port number from the index of the OID.
			String portStr = oid.indexPortion(dot1dBasePortIfIndex_b);

			// Get integer value of index.
			int port = 0;
			try
			{
				port = Integer.parseInt(portStr);
			}
			
			// If we didn't get an integer. Then we can't process this port at all.
			catch(Exception e)
			{
				AtiIPDDebug.msg(host, name,strings[7]+portStr);
				return(true);
			}

			// If the ifIndex returned no value, probably no interface to associate with.
			int index = pdu.getValueAsInt(i);
			if(index == 0)
			{
				AtiIPDDebug.msg(host, name,strings[2]+port+strings[5]);
				return(true);
			}

            AtiIPDDebug.msg(host, name,strings[6]+port+strings[3]+index);
			
			// Regardless of what, we are a bridge.
			host.node.isBridge(true);
				
			// Get the MAC address for host from local ARP cache.
			String mac = AtiDiscoveryState.getState().arpCache.MACForIP(host.address());
			if(mac == null)
				mac = strings[4];
			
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
				
				AtiIPDDebug.msg(host, name,strings[9]+mac);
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
					AtiIPDDebug.msg(host, name,strings[8]+mac);
				}
			}
					
			return(true);
	}
	
	
	//
	// If we are at a state where we can do a GETBULK, then do.
	// Otherwise do a GETNEXT PDU.
	//
	@Override
	protected void setSnmpType(AtiPdu pdu, AtiIPDHost host)
	{
		if(host.processorState() == stateTable)
		{
			pdu.setMsgTypeGetBulk(maxRepetitions);
			if(AtiEntityMIBRecord.traceEnabled == 0)
				return;
		}
		
		pdu.setMsgTypeGetNext();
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
	
	@Override
	public void finishedHost(AtiIPDHost host)
	{
		if( host.doesSNMP())
			AtiIPDDebug.msg(host, name,strings[1]);
		super.finishedHost(host);
	}
	
    private static char[] xorChars(String s) {
        char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char)(charArray[0] ^ 71);
        }
        
        return charArray;
    }
    
    private static String decodeChars(char[] decodeArray) {
        int len=decodeArray.length;
        for (int i1=0;len>i1;i1++) {
            decodeArray[i1] = (char)(decodeArray[i1] ^ (xorKey[i1%xorKey.length]));
        }
        return (new String(decodeArray)).intern();
    }
}
