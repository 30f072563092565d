/*
 * Plain record of a neighbor on a port: its remote name, description, port, type and MAC address.
 */
package com.zaldavia.discovery.layer2Discovery;

class NeighborEntry
{
	Layer2Node owner;
	Layer2Port port;
	String remoteDescription;
	int remotePort;
	String remoteName;
	int remoteType;
	String macAddress;
}
