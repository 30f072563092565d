/*
 * Holds one neighbor link: the remote address and interface name with the local interface index,
 * plus two static flags shared by every instance.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

public abstract class DiscoveryProtocolConnection {
	public static int controlFlag;
	public static int branchFlag;

	public String remoteAddress;
	public String remoteIfName;
	public int localIfIndex;

} // DiscoveryProtocolConnection
