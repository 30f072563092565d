package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.domain.AtiIPDTrafficPolicer;

/**
 * Data structure for storage of one QoS configuration entry.
 */
public class CiscoQOSConfig {

	public String configIndex;
	public String name;
	public String description;
	AtiIPDTrafficPolicer trafficPolicer;

	/**
	 * Public constructor.
	 */
	public CiscoQOSConfig() {
	}
}
