/*
 * Collects neighbor entries in a Hashtable keyed by string index, next to the device, port id,
 * name and address given at construction. Hashtable rejects null keys, so getEntry and putEntry
 * need a non-null index.
 */
package com.zaldavia.discovery.layer2Discovery;

import java.util.Hashtable;

class Layer2Node
{
	Hashtable<String, NeighborEntry> entries;
	Layer2Port defaultPort;
	int portId;
	AtiLayer2Device device;
	String address;
	String name;

	Layer2Node(AtiLayer2Device d, int portId,String name, String address)
	{
		entries = new Hashtable<String, NeighborEntry>();
		this.portId = portId;
		this.device = d;
		this.name = name;
		this.address = address;
	}

	/**
	 * Returns null when nothing was stored under the index.
	 */
	NeighborEntry getEntry(String index)
	{
		return(entries.get(index));
	}

	void putEntry(String index,NeighborEntry entry)
	{
		entries.put(index,entry);
	}
}
