/*
 * Plain holder tying a port's LLDP index to its MAC and interface index, all kept as strings.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

public class LLDPPort {
    public String lldpIndex; // LLDP index
    public String mac;
    public String ifIndex; // interface index

    public LLDPPort(String lldpIndex, String mac, String ifIndex) {
        this.lldpIndex = lldpIndex;
        this.mac = mac;
        this.ifIndex = ifIndex;
    }
}
