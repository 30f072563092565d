/*
 * Models a network storage with its IP addresses and the datastores served from it. The build
 * method gets the storage's order from the superclass and stores all IP addresses as a single
 * joined string property. It then links the storage to each datastore's order, found in the
 * shipment by the datastore's order class and name. Datastores whose orders are not yet in the
 * shipment are skipped without error, which is why the data center builds datastores before
 * network storages.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;

import java.util.Vector;

@SuppressWarnings("serial")
public class AtiVMWareNetworkStorage extends AtiVMWareObject {

	Vector<String> ipAddresses = new Vector<String>();
	Vector<AtiVMWareDataStore> dataStores = new Vector<AtiVMWareDataStore>();
	
	public static String orderClass;

	/**
	 * Slot 0 is the property key for the joined IP string, and slot 1 is the type of the
	 * storage-to-datastore relationship.
	 */
	private static final String[] relationKeys;

	static {
		orderClass = xorDecode(toXorBuffer(""));
		relationKeys = new String[]{
				xorDecode(toXorBuffer("")), // 0
				xorDecode(toXorBuffer("")) // 1
		};
	}
	@Override
	public String orderClass()
	{
		return orderClass;
	}

	public void addIP(String ipAddress)
	{
		// No null or duplicate check; a null entry would be joined as the text "null".
		ipAddresses.add(ipAddress);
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

		// Add IP's
		String ips = "";
		// The separator literal goes before every address except the first, so a, b and c join as
		// a, separator, b, separator, c.
		for(int i=0;i<ipAddresses.size();i++)
		{
			if (i != 0)
				ips += "";
			ips += ipAddresses.elementAt(i);
		}
		// The property is set even when there are no addresses, and then holds the initial
		// literal.
		order.put(relationKeys[0], ips);
		
		// Link datastores
		for(int i=0;i<dataStores.size();i++)
		{
			AtiVMWareDataStore ds = dataStores.elementAt(i);
			// Looks up an existing order instead of calling ds.build, so the datastore must
			// already have been built into this shipment.
			AtiEntityOrder dsOrder = factoryShipment.entityOrder(ds.orderClass(), ds.getName());
			// With no matching order, no link is made and nothing is reported.
			if (dsOrder != null)
			{
				factoryShipment.addOrder(new AtiRelationshipOrder(relationKeys[1], order, dsOrder));
			}
		}
	
		return order;
	}

	private static char[] toXorBuffer(String s)
	{
		char[] chars = s.toCharArray();
	
		if (chars.length == 1)
			chars[0]^=0xd;
	
		return chars;
	}
	
	private static String xorDecode(char[] c)
	{
		int n=0;
	
		while (n<c.length)
		{
	
			
			// Index 2 is XORed with 75, and index 4 takes the default 13.
			switch (n % 5)
			{
				case 0: c[n]^=22; break;
				case 1: c[n]^=18; break;
				case 2: c[n]^=75; break;
				case 3: c[n]^=35; break;
				default: c[n]^=13; break;
			}
			
			n++;
		}
	
		return new String(c).intern();
	}
}
