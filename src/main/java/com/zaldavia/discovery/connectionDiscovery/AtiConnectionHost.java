/*
 * Host entry built from an integer and a string address, whose node field can point to its
 * AtiConnectionDevice.
 */
package com.zaldavia.discovery.connectionDiscovery;

import com.zaldavia.discovery.core.AtiIPDHost;

public class AtiConnectionHost extends AtiIPDHost {

	public AtiConnectionDevice node = null;
	
	// Constructor
	AtiConnectionHost(int ipvalue, String ipstring) {
		super(ipvalue, ipstring, null);
	}

}
