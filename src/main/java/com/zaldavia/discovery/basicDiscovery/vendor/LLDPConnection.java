/*
 * Plain holder for one remote link seen on a local interface.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

public class LLDPConnection {
    public String localIfIndex;
    public String remoteDeviceMAC;
    public String remotePortMAC;
    public String remotePortIfName;
}
