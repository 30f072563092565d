package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class Extreme_L2 extends AtiLayer2VendorExtension
{

	private static final String thirdDecoded, fifthDecoded, seventhDecoded, eighthDecoded, sixthDecoded, firstDecoded, secondDecoded, fourthDecoded;

	private static final int STATE_INITIAL = 0;
	private static final int STATE_TABLE   = 1;
	static {
		firstDecoded = decodeString(toCharArray(""));
		secondDecoded = decodeString(toCharArray(""));
		thirdDecoded = decodeString(toCharArray(""));
		fourthDecoded = decodeString(toCharArray(""));
		fifthDecoded = decodeString(toCharArray(""));
		sixthDecoded = decodeString(toCharArray(""));
		seventhDecoded = decodeString(toCharArray(""));
		eighthDecoded = decodeString(toCharArray(""));
	}

	private static final String[] decodedStrings = {
		decodeString(toCharArray("")), // [0]
		decodeString(toCharArray("")), // [1]
		decodeString(toCharArray("")), // [2]
		decodeString(toCharArray("")), // [3]
		decodeString(toCharArray("")), // [4]
		decodeString(toCharArray("")), // [5]
		decodeString(toCharArray("")), // [6]
		decodeString(toCharArray("")), // [7]
		decodeString(toCharArray("")), // [8]
		decodeString(toCharArray("")), // [9]
		decodeString(toCharArray("")), // [10]
		decodeString(toCharArray("")), // [11]
		decodeString(toCharArray("")), // [12]
		decodeString(toCharArray("")), // [13]
		decodeString(toCharArray("")), // [14]
		decodeString(toCharArray("")), // [15]
		decodeString(toCharArray("")), // [16]
		decodeString(toCharArray("")), // [17]
		decodeString(toCharArray("")), // [18]
		decodeString(toCharArray("")), // [19]
		decodeString(toCharArray("")), // [20]
		decodeString(toCharArray("")), // [21]
		decodeString(toCharArray("")), // [22]
		decodeString(toCharArray("")), // [23]
		decodeString(toCharArray(""))  // [24]
	};

	public Extreme_L2()
	{
	}


	/**
	 * addVars()
	 *
	 * Adds MIB values to be collected for in the current PDU
	 * depending on the current state
	 *
	 * @param pdu PDU to which the variables are added
	 */
	public void addVars(AtiPdu pdu, AtiIPDHost host)
	{
		switch(currentState)
		{
			case STATE_INITIAL:
				break;
			case STATE_TABLE:
				pdu.addVar(decodedStrings[0]);
				pdu.addVar(decodedStrings[3]);
				pdu.addVar(decodedStrings[2]);
				if (AtiLayer2Device.skipFlag != 0) break;
				return;
			default:
				return;
		}
		pdu.addVar(decodedStrings[4]);
		pdu.addVar(decodedStrings[1]);
		pdu.addVar(decodedStrings[5]);
	}

	/**
	 * initialize()
	 *
	 * used to initialize this class's states.
	 */
	public void initialize()
	{
		super.initialize();
		numStates = 2;
		checkForTable = new boolean[numStates];
		checkForTable[STATE_INITIAL]  = true;
		checkForTable[STATE_TABLE] = true;
		Hashtable layer2DiscoveryProtocols = new Hashtable();

		registerDiscoveryProtocol(decodedStrings[6], layer2DiscoveryProtocols);
	}

	/**
	 * True when the remote device has no stored links, or when one of its stored links
	 * points back at the local slot and port of the given link.
	 */
	private static boolean acceptedByPeer(LinkHookup link, Hashtable layer2DiscoveryProtocols)
	{
		boolean iterator = AtiLayer2Device.skipFlag != 0;
		Vector links = (Vector)layer2DiscoveryProtocols.get(link.sysName);
		if (links == null) return true;
		for(int i = 0;
			iterator || i < links.size();
			iterator = false)
		{
			LinkHookup hookup = (LinkHookup)links.elementAt(i);
			if (hookup.sysName.equals(link.localDevice.sysName) &&
				hookup.slot == link.localSlot &&
				hookup.portId == link.localPort) return true;
			i++;
		}
		return false;
	}


	/**
	 * processDiscoveryProtocol()
	 *
	 * Hooks up every stored link accepted by acceptedByPeer() and logs the others.
	 *
	 * @param protocol name of the registered discovery protocol
	 * @param layer2DiscoveryProtocols Hashtable of stored links
	 */

	public void processDiscoveryProtocol(String protocol, Object layer2DiscoveryProtocols)
	{
		processDiscoveryProtocol(protocol, name, layer2DiscoveryProtocols);
	}

	public static void processDiscoveryProtocol(String protocol, String name,
										 Object layer2DiscoveryProtocolsObject)
	{
		boolean iterator = AtiLayer2Device.skipFlag != 0;
		Hashtable layer2DiscoveryProtocols = (Hashtable)layer2DiscoveryProtocolsObject;
		AtiIPDDebug.msg(protocol, name, decodedStrings[8]);
		Iterator links = layer2DiscoveryProtocols.values().iterator();
		for(;iterator || links.hasNext();)
		{
			Vector linkVector = (Vector)links.next();
			boolean tokens =  AtiLayer2Device.skipFlag != 0;
			for(int i = 0;
				tokens || i < linkVector.size();
				tokens =  false, i++)
			{
				LinkHookup link = (LinkHookup)linkVector.elementAt(i);
				if (acceptedByPeer(link, layer2DiscoveryProtocols))
				{
					link.hookup(protocol, name);
					if (AtiLayer2Device.skipFlag == 0)
					{
						continue;
					}
				}
				AtiIPDDebug.msg(protocol, name, "" +
								decodedStrings[9] + link.localDevice.getNodeId() +
								decodedStrings[10] +
								link.localSlot +
								decodedStrings[11] +
								link.localPort + decodedStrings[7] +
								link.sysName);
			}
			iterator = false;
		}
	}

	private boolean storeRow(AtiPdu pdu, AtiIPDHost host)
	{
		AtiLayer2Host ipdHost = (AtiLayer2Host) host;
		AtiLayer2Device node = ipdHost.node;
		AtiAsnOctets sysNameOctets = (AtiAsnOctets)(pdu.getValue(decodedStrings[19]));
		String sysName = sysNameOctets.toString();
		AtiAsnInteger slotVal = (AtiAsnInteger)(pdu.getValue(decodedStrings[20]));
		int slot = slotVal.value();
		AtiAsnInteger portIdVal = (AtiAsnInteger)(pdu.getValue(decodedStrings[15]));
		int portId = portIdVal.value();
		if (sysName == null || sysName.length() == 0) return true;

		String ifOidStr = pdu.getOid(decodedStrings[18]).toString();
		String cdpIdxStr = ifOidStr.substring(decodedStrings[21].length() + 1);

		StringTokenizer st = new StringTokenizer(cdpIdxStr, "");
		String lclIfAndAdapter = st.nextToken();

		LinkHookup link = new LinkHookup();
		link.discovery = ((AtiLayer2VendorProcessor)processor).layer2Discovery;
		link.localDevice = node;
		link.ifIndex = Integer.parseInt(lclIfAndAdapter);
		link.localSlot = link.ifIndex / 1000;
		link.localPort = link.ifIndex % 1000;
		link.sysName = sysName;
		link.slot = slot;
		link.portId = portId;
		link.remoteIfIndex = slot * 1000 + portId;
		link.remotePortName = slot + "" + portId;

		Hashtable layer2DiscoveryProtocols = (Hashtable)discoveryProtocolData(decodedStrings[14]);
		Vector links = (Vector)layer2DiscoveryProtocols.get(link.localDevice.sysName);
		if (links == null)
		{
			links = new Vector();
			layer2DiscoveryProtocols.put(link.localDevice.sysName, links);
		}
		links.add(link);
		AtiIPDDebug.msg(ipdHost, name, "" +
						decodedStrings[17] + lclIfAndAdapter +
						decodedStrings[16] +
						sysName + "" + link.remotePortName);
		return true;
	}

	/**
	 * processError()
	 *
	 * Processes error return PDUs
	 *
	 * @param pdu the return PDU whose error counter requires processing
	 * @return true if device supports the particular MIB table being processed in the current state
	 */

	public boolean processError(AtiPdu pdu, AtiIPDHost host)
	{
		switch(currentState)
		{
			case STATE_INITIAL:
				if (pdu.getErrorStatus() == 2)
				{
					AtiIPDDebug.msg(host, name, decodedStrings[13]);
					return false;
				}
				break;

			case STATE_TABLE:
				if (pdu.getErrorStatus() == 2)
				{
					AtiIPDDebug.msg(host, name, decodedStrings[12]);
					return anotherTable(host);
				}
				break;
		}
		return super.processError(pdu, host);
	}

	private boolean processAddressRow(AtiPdu pdu, AtiIPDHost host)
	{
		AtiLayer2Host ipdHost = (AtiLayer2Host) host;
		AtiLayer2Device node = ipdHost.node;
		AtiAsnInteger addressTypeObj = (AtiAsnInteger)(pdu.getValue(decodedStrings[22]));
		int addressType = addressTypeObj.value();
		int mac = 3;
		if (mac != addressType) return true;
		AtiAsnInteger tablePortIndex = (AtiAsnInteger)(pdu.getValue(decodedStrings[23]));
		int portIndex = tablePortIndex.value();

		String hexAddr;
		AtiAsnOctets macAddrObj = (AtiAsnOctets)(pdu.getValue(decodedStrings[24]));
		byte[] addr = macAddrObj.getValue();
		if (6 == addr.length)
		{
			hexAddr = AtiConvert.byteToHexString(addr);
			if (AtiLayer2Device.skipFlag == 0)
			{
				Layer2Port.recordMacSeen(portIndex, hexAddr, node);
				return true;
			}
		}
		hexAddr = new String(addr);
		Layer2Port.recordMacSeen(portIndex, hexAddr, node);
		return true;
	}

	/**
	 * processRow()
	 *
	 * Processes each row of variable bindings.
	 *
	 * @param pdu a return PDU containing a row of variable bindings
	 */
	public boolean processRow(AtiPdu pdu, AtiIPDHost host)
	{
		boolean retval;
		switch(currentState)
		{
			case STATE_INITIAL:
				retval = storeRow(pdu, host);
				break;
			case STATE_TABLE:
				retval = processAddressRow(pdu, host);
				break;
			default:
				retval = true;
		}
		return retval;
	}

    private static char[] toCharArray(String string) {
    	char[] val = string.toCharArray();
    	if ( val.length == 1 )
      	val[0] ^= '@';
      return val;
    }

 		private static String decodeString(char[] a) {
    	int n = a.length;
    	for (int i=0; i<n; ++i )
      	a[i] = (char)(a[i]^"\u0001Y\u0012B@".charAt(i%5));
      return (new String(a)).intern();
   	}
}
