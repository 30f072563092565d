package com.zaldavia.discovery.utils.dns;

public interface AtiDNSLookup {
    // return the IP for the associated hostname
    public String lookup(String hostname);
}
