package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.layer3HPDiscovery.AtiLayer3Discovery;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AtiLayer2DumbRepeater implements AtiFactoryNames {

	/**
	 * A device that is discovered only through port enumeration. It is named
	 * after its first uplink, which is the uplink with the lowest IP.
	 */

	// private attributes
	private static String logTag;

	// protected attributes
	private AtiLayer2Discovery discovery;
	private HashSet<String> ifNames;
	private Vector<Layer2Port> uplinkList;
	AtiFactoryShipment shipment;
	String hostName;
	private String nodeName;
	int depth;

	private static final String[] labels = { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), };

	static {
		logTag = decodeString(decodeChars(""));
	}

	/** Constructor */
	AtiLayer2DumbRepeater(AtiLayer2Discovery discovery) {
		this.discovery = discovery;
		ifNames = new HashSet<String>();
		uplinkList = new Vector<Layer2Port>();
	}

	/**
	 * Adds an uplink port. The uplink with the lowest IP is kept at the
	 * front of the list.
	 */
	public void addUplink(Layer2Port port, int linkIndex) 
	{
		try
		{
	
			if (uplinkList.size() == 0)
				uplinkList.add(port);
			else
				try {
					int newip = AtiConvert.IPAddrToInt(port.getDevice().getNodeId());
					Layer2Port oldport = uplinkList.elementAt(0);
					
					// set the link index here so we don't have to 
					// unwind this later.
					oldport.linkIndex = linkIndex;
					
					int oldip = AtiConvert.IPAddrToInt(oldport.getDevice().getNodeId());
					try
					{
						// if the ip we are adding is lower than the last one,
						// then put it at the front of the line.
						if (newip < oldip)
							uplinkList.add(0, port);
						else {
							uplinkList.add(port);
						}
					} catch (Exception e)
					{
						throw(e);
					}
				}
				catch(Exception e)
				{}
						
		} catch (Exception e)
		{
			throw(e);
		}
	}

	public Vector<Layer2Port> uplinks() {
		return uplinkList;
	}

	public void setIfNames(HashSet<String> names) {
		if (names == null)
			return;
		ifNames = names;
	}

	public HashSet<String> ifNames() {
		return ifNames;
	}
	private String buildName() 
	{
		if (uplinkList.size() == 0)
			return labels[1];
		Layer2Port port = uplinkList.elementAt(0);
		return labels[0] + port.getDevice().getNodeId()
				+ "" + port.getPortName();
	}

	public String name() {
		return buildName();
	}

	/**
	 * Starts the dumb repeater's order shipment with its node order.
	 */
	private void buildShipment() {
		nodeName = buildName();
		AtiIPDDebug.msg(hostName, logTag, labels[17] + nodeName);
		shipment = new AtiFactoryShipment();
		shipment.node(nodeName);
		shipment.type(labels[16]);
		shipment.addOrder(new AtiEntityOrder(labels[15], nodeName));
	}

	/**
	 * Adds a port order for every uplink.
	 */
	private void addPortOrders() {
		for (int i = 0; i < uplinkList.size(); i++) {
			Layer2Port port = uplinkList.elementAt(i);

			AtiEntityOrder order = new AtiEntityOrder(AtiIPDPort.orderClass, labels[5] + i);
			shipment.addOrder(order);

			order.put(labels[2], port.portName);
			order.put(labels[4], "" + port.getLevel());
			order.put(labels[3], port.device.getNodeId());

			order.put(labels[6], discovery.collectPropertyNames(port.device.getNodeId()));
		}
	}

	void buildOrders(Hashtable<String, Vector<String>> hostsHash) {
		buildShipment();
		addPortOrders();
		addNeighborOrders(hostsHash);
	}

	/**
	 * Adds a port order for every interface name, filled in with the mac
	 * information from layer 3 discovery and the IP addresses known for that
	 * interface.
	 */
	private void addNeighborOrders(Hashtable<String, Vector<String>> hostsHash) {
		Iterator<String> it = ifNames.iterator();
		while (it.hasNext()) {
			String key = it.next();

			if (key == null)
				continue;

			AtiEntityOrder order = new AtiEntityOrder(AtiIPDPort.orderClass, key);
			shipment.addOrder(order);
			order.put(labels[7], key);

			AtiLayer3Discovery l3 = discovery.l3();
			if (l3 != null) {
				String localMacId = l3.macInfo(key);
				if (localMacId != null) {
					int separator = localMacId.indexOf("");
					if (separator >= 0) {
						String subnet = localMacId.substring(0, separator);
						String mac = localMacId.substring(separator + 1);

						order.put(labels[11], mac);
						order.put(labels[13], subnet);

						/**
						 * Log a message to the log file about the link we are
						 * adding
						 */
						AtiIPDDebug.msg(hostName, logTag, labels[9] + mac + labels[8]+ subnet);
					}
				}
			}

			/**
			 * Translate the interface name into a list of IP addresses. Pick
			 * the first one that was pinged successfully to be the IP address
			 * that we will record.
			 */
			Vector ipInfo = hostsHash.get(key);
			if (ipInfo != null) {
				String ip = discovery.firstPingedAddress(ipInfo);
				order.put(labels[10], ip);

				/** Remove the ip from the list of ips that need to be ping swept. */
				discovery.unbuiltIPs().remove(ip);

				/* save all of the port ips */
				order.put(labels[14], discovery.collectPropertyNames(ip));

				/* if we have multiple IPs record them all */
				if (ipInfo.size() > 1) {
					String secips = "";
					for (int i = 0; i < ipInfo.size(); i++) {
						String member = (String) ipInfo.elementAt(i);
						if (i == ipInfo.size() - 1)
							secips += member;
						else
							secips += member + "";
					}
					order.put(labels[12], secips);
				}
			}
		}
	}

	private static char[] decodeChars(String crypto){
		char[] ca = crypto.toCharArray();
		if(ca.length == 1)
			ca[0] = (char)(ca[0] ^ 33);
		return ca;
	}

	private static String decodeString(char[] ca){
		for(int i = 0;i < ca.length; i++){
			switch(i % 5){
			case 0: ca[i] = (char)(ca[i] ^ 35);
			break;
			case 1: ca[i] = (char)(ca[i] ^ 10);
			break;
			case 2: ca[i] = (char)(ca[i] ^ 89);
			break;
			case 3: ca[i] = (char)(ca[i] ^ 87);
			break;
			default: ca[i] = (char)(ca[i] ^ 33);
			}
		}
		return new String(ca).intern();    
	}
}
