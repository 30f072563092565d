/*
 * Models a virtual machine with its network interfaces, keyed by MAC address, and the datastores
 * it uses. The build method gets the machine's order from the superclass, then builds each
 * interface and links the machine to it. For each of that interface's IPs, it builds an order and
 * links the interface to it, except for one excluded address. It finally links the machine to each
 * datastore order already in the shipment. The four relationship strings are decoded at class
 * load.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("serial")
public class AtiVMWareVirtualMachine extends AtiVMWareObject {

	/**
	 * Keying by MAC makes repeated addInterface calls with the same MAC return one shared
	 * interface.
	 */
	Hashtable<String, AtiVMWareInterface> interfacesByMac = new Hashtable<String, AtiVMWareInterface>();
	Vector<AtiVMWareDataStore> dataStores = new Vector<AtiVMWareDataStore>();

	public static String orderClass;
	
	/**
	 * Slot 0 is the interface-to-IP relationship type, slot 1 is the IP address that gets no link,
	 * slot 2 is the machine-to-datastore type and slot 3 is the machine-to-interface type.
	 */
	private static final String[] relationKeys;
	
	static {
		orderClass = xorDecode(toXorBuffer(""));
		relationKeys = new String[]{
				xorDecode(toXorBuffer("")), // 0
				xorDecode(toXorBuffer("")), // 1
				xorDecode(toXorBuffer("")), // 2
				xorDecode(toXorBuffer("")) // 3
		};
	}
	@Override
	public String orderClass()
	{
		return orderClass;
	}

	/**
	 * Returns null for a blank MAC, so callers must check the result before adding IPs to it.
	 */
	public AtiVMWareInterface addInterface(String macAddress)
	{
		// No interface for a blank MAC address
		if (macAddress == null || macAddress.length() == 0)
			return null;

		// A second call with "00:50:56:aa:bb:cc" finds the existing entry and returns it
		// unchanged.
		AtiVMWareInterface vmInterface = interfacesByMac.get(macAddress);
		if (vmInterface == null)
		{
			vmInterface = new AtiVMWareInterface();
			vmInterface.setMACAddress(macAddress);
			interfacesByMac.put(macAddress, vmInterface);
		}
		return vmInterface;
	}
	public void addDataStore(AtiVMWareDataStore dataStore)
	{
		dataStores.add(dataStore);
	}

	@Override
	public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment factoryShipment)
	{
		// Perform build
		AtiEntityOrder order = super.build(host, factoryShipment);

		// Add interfaces
		for(Enumeration<AtiVMWareInterface> vmInterfaces = interfacesByMac.elements();vmInterfaces.hasMoreElements();)
		{
			AtiVMWareInterface vmInterface = vmInterfaces.nextElement();

			AtiEntityOrder interfaceOrder = vmInterface.build(host, factoryShipment);

			// Create link between vm and interface
			factoryShipment.addOrder(new AtiRelationshipOrder(relationKeys[3], order, interfaceOrder));

			Vector<AtiIPDIP> ips = vmInterface.ips;
			// The field is public and could be reassigned to null, so the loop skips that
			// interface's IPs rather than failing.
			if (ips == null)
				continue;

			for(int j=0;j<ips.size();j++)
			{
                AtiIPDIP ip = ips.elementAt(j);
                // The IP order is built even when the relationship below is skipped.
                AtiEntityOrder ipOrder = ip.build(host, factoryShipment, false);

                if (! ip.address.equals(relationKeys[1]) ) {
                    factoryShipment.addOrder(new AtiRelationshipOrder(relationKeys[0], interfaceOrder, ipOrder));
                }
			}
		}
		
		// Link datastores
		for(int i=0;i<dataStores.size();i++)
		{
			AtiVMWareDataStore ds = dataStores.elementAt(i);
			// As with network storage, only datastores whose orders are already in the shipment
			// get linked, and missing ones are silently skipped.
			AtiEntityOrder dsOrder = factoryShipment.entityOrder(ds.orderClass(), ds.getName());
			if (dsOrder != null)
			{
				factoryShipment.addOrder(new AtiRelationshipOrder(relationKeys[2], order, dsOrder));
			}
		}

		return order;
	}


	private static char[] toXorBuffer(String s){
		char[] chars = s.toCharArray();

		if (chars.length == 1)
			chars[0]^=0x4a;

		return chars;
	}
	
	private static String xorDecode(char[] c) {
		int n=0;

		while (n<c.length)
		{

			
			// Index 3 is XORed with 35, and index 9 repeats that mask.
			switch (n % 5)
			{
				case 0: c[n]^=32; break;
				case 1: c[n]^=30; break;
				case 2: c[n]^=67; break;
				case 3: c[n]^=35; break;
				default: c[n]^=74; break;
			}
			
			n++;
		}

		return new String(c).intern();
	}
}
