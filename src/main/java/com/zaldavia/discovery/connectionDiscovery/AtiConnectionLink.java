/*
 * Record of one connection filled by addInterfaceLinks: both ends, the port's connection type, and
 * a remote address when the far end is undiscovered.
 */
package com.zaldavia.discovery.connectionDiscovery;

public class AtiConnectionLink {
	
	public AtiConnectionLinkDevice localDevice = new AtiConnectionLinkDevice();
	
	public AtiConnectionLinkDevice remoteDevice = new AtiConnectionLinkDevice();
	
	public String unknownConnection;
	
	public String connectionMethod;

	public AtiConnectionLink() {
	}

}
