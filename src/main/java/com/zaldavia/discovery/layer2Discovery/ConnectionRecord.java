/*
 * Holds an address, name, device, interface index and a start/end index range.
 */
package com.zaldavia.discovery.layer2Discovery;

class ConnectionRecord
{
	String address,name;
	AtiLayer2Device device;
	int ifIndex;

	int startIndex,endIndex;

}
