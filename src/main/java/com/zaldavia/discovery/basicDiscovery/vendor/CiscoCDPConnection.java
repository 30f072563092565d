/*
 * Holds one connection built from its arguments: local interface index, remote address and remote
 * interface name.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

public class CiscoCDPConnection extends DiscoveryProtocolConnection {
	public CiscoCDPConnection(Integer intfcIndex, String addr, String portName) {
		localIfIndex = intfcIndex;
		remoteAddress = addr;
		remoteIfName = portName;
	}
}
