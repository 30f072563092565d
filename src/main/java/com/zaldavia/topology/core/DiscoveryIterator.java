/*
 * Holds a DiscoveryInstance together with the data directory it reports, read once in the
 * constructor; the shipment table and its key enumeration start out null.
 */
package com.zaldavia.topology.core;

import com.zaldavia.discovery.factory.AtiFactoryShipment;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class DiscoveryIterator {
	private DiscoveryInstance instance = null;
	private Hashtable<String, AtiFactoryShipment> shipments = null;
	private File dataDirectory = null;
	Enumeration<String> keys = null;
	
	protected DiscoveryIterator(DiscoveryInstance pInstance) {
		instance = pInstance;
		dataDirectory = instance.getDataDirectory();
	}
}
