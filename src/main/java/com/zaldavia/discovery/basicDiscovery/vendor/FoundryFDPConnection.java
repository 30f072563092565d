/*
 * Holds one neighbour entry seen over FDP: the local interface index plus the remote system name,
 * address and port name.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

public class FoundryFDPConnection extends DiscoveryProtocolConnection {

    public String remoteSysName;
    
    public FoundryFDPConnection(Integer locIfIndex, String remSysName, String remAddress, String remPortName) {
        super();
        
        localIfIndex = locIfIndex;
        remoteSysName = remSysName;
        remoteAddress = remAddress;
        remoteIfName = remPortName;
    }
}
