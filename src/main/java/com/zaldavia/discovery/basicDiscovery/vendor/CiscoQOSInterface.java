package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.domain.AtiIPDTrafficPolicer;

/**
 * Data structure for storage of one QoS interface entry.
 */
public class CiscoQOSInterface {
	
	public String snmpIndex;
	public int ifIndex;
	public String direction;
	
	/**
	 * Public constructor.
	 */
	public CiscoQOSInterface(){
		direction = AtiIPDTrafficPolicer.DIRECTION_UNKNOWN;
	}

/**
 * Set the direction from its SNMP value: 1 is in, 2 is out.
 */
void setDirection(int direction) {
	if(1 == direction){
		this.direction = AtiIPDTrafficPolicer.DIRECTION_IN;
	} if(2 == direction){
		this.direction = AtiIPDTrafficPolicer.DIRECTION_OUT;
	}
}

}
