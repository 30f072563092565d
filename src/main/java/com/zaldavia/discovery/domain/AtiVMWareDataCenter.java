/*
 * Collects a data center's host systems, datastores, SCSI disks and network storages, and turns
 * them into factory orders. Discovery code registers members through the add methods, which are
 * synchronized on the instance along with the lookups, so several threads can fill the tables at
 * once. The build method is not synchronized. It emits the data center's own order through the
 * superclass, then builds every datastore, every network storage and every host system, in that
 * order. Datastores come first because network storages and virtual machines look datastore orders
 * up in the shipment by class and name.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("serial")
public class AtiVMWareDataCenter extends AtiVMWareObject {
	
	Vector<AtiVMWareHostSystem> hostSystems = new Vector<AtiVMWareHostSystem>();
	/**
	 * Both tables hold the same datastore objects: one is keyed by name, and the other is keyed by
	 * disk name for datastores that have one.
	 */
	Hashtable<String, AtiVMWareDataStore> dataStoresByName = new Hashtable<String, AtiVMWareDataStore>();
	Hashtable<String, AtiVMWareDataStore> dataStoresByDiskName = new Hashtable<String, AtiVMWareDataStore>();
	Hashtable<String, AtiVMWareScsiDisk> scsiDisksByName = new Hashtable<String, AtiVMWareScsiDisk>();
	Hashtable<String, AtiVMWareNetworkStorage> networkStoragesByName = new Hashtable<String, AtiVMWareNetworkStorage>();
	
    private static final String orderClassName;

	static {
		// Decoded once at class load: toXorBuffer prepares the characters and xorDecode applies
		// the positional masks.
		orderClassName = xorDecode(toXorBuffer(""));
	}
	@Override
	public String orderClass()
	{
		return orderClassName;
	}
	
	public synchronized void addHostSystem(AtiVMWareHostSystem hostSystem)
	{
		hostSystems.add(hostSystem);
	}

	public synchronized void addScsiDisk(AtiVMWareScsiDisk scsiDisk)
	{
		scsiDisksByName.put(scsiDisk.getName(), scsiDisk);
	}
	public synchronized AtiVMWareScsiDisk getScsiDisk(String name)
	{
		return scsiDisksByName.get(name);
	}
	public synchronized Enumeration<AtiVMWareScsiDisk> getScsiDisks()
	{
		return scsiDisksByName.elements();
	}
	
	public synchronized void addDataStore(AtiVMWareDataStore dataStore)
	{
		dataStoresByName.put(dataStore.getName(), dataStore);
		// A datastore without a disk name can only be reached by name. A second datastore with the
		// same name or disk name replaces the earlier entry, and Hashtable throws
		// NullPointerException if getName returns null.
		if (dataStore.diskName != null)
			dataStoresByDiskName.put(dataStore.diskName, dataStore);
	}
	public synchronized AtiVMWareDataStore getDataStore(String name)
	{
		return dataStoresByName.get(name);
	}
	public synchronized AtiVMWareDataStore getDataStoreWithDiskName(String diskName)
	{
		return dataStoresByDiskName.get(diskName);
	}
	
	public synchronized void addNetworkStorage(String storageAddress, AtiVMWareNetworkStorage networkStorage)
	{
		// The first storage registered for an address is kept and later ones are ignored, unlike
		// addDataStore, which overwrites.
		if (getNetworkStorage(storageAddress) == null)
			networkStoragesByName.put(storageAddress, networkStorage);
	}
	public synchronized AtiVMWareNetworkStorage getNetworkStorage(String storageAddress)
	{
		return networkStoragesByName.get(storageAddress);
	}
	public synchronized Enumeration<AtiVMWareNetworkStorage> getAllNetworkStorage()
	{
		return networkStoragesByName.elements();
	}
	
	@Override
	public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment factoryShipment)
	{
		// Perform build
		AtiEntityOrder order = super.build(host, factoryShipment);

		// Build our data stores
		for(Enumeration<AtiVMWareDataStore> dataStores = dataStoresByName.elements();dataStores.hasMoreElements();)
			dataStores.nextElement().build(host, factoryShipment);
		
		// Build our network storages
		for(Enumeration<AtiVMWareNetworkStorage> networkStorages = getAllNetworkStorage();networkStorages.hasMoreElements();)
			networkStorages.nextElement().build(host, factoryShipment);
		
		// Build our host systems
		for(int i=0;i<hostSystems.size();i++)
			hostSystems.elementAt(i).build(host, factoryShipment);
		
		return order;
	}


    /**
     * Copies the characters; a one-character input also gets a fixed mask before xorDecode runs.
     */
    private static char[] toXorBuffer(String s)
    {
    	char[] chars = s.toCharArray();

    	if (chars.length == 1)
    		chars[0]^=0x4c;

    	return chars;
    }

    private static String xorDecode(char[] c)
    {
        int n=0;

        while (n<c.length)
        {

			
			// The mask depends on the position modulo 5; for example, index 7 gives 7 % 5 = 2 and
			// is XORed with 85.
			switch (n % 5)
			{
				case 0: c[n]^=8; break;
				case 1: c[n]^=97; break;
				case 2: c[n]^=85; break;
				case 3: c[n]^=2; break;
				default: c[n]^=76; break;
			}
			
            n++;
        }

        // intern makes equal decoded strings share one canonical instance.
        return new String(c).intern();
    }
}
