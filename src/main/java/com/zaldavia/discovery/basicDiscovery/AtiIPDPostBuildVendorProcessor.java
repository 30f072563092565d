/*
 * Limits vendor processing to the host doing its node's work, and only once the node has a
 * shipment. processHost checks both conditions before handing off to the superclass. finishedHost
 * either releases a discarded host or passes it to the agent. It first calls the vendor extension,
 * but only when the same two conditions still hold. The name and property prefix come from a
 * static table built when the class loads.
 */
package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.vendorcore.AtiIPDVendorProcessor;

public class AtiIPDPostBuildVendorProcessor extends AtiIPDVendorProcessor {
    private static final String[] literals;

    @Override
    public void finishedHost(AtiIPDHost host) {
        // A discarded host goes through the timed-out release path, and the agent is not told it
        // finished.
        if (host.discard()) {
            super.releaseTimedoutHost(host);
        } else {
            if (getVendorExtension(host) != null && host == host.node.hostDoingWork() && host.node.shipment() != null) {
                getVendorExtension(host).finishedHost(host);
            }
            agent.finishedHost(this, host);
        }
    }

    @Override
    public boolean processHost(AtiIPDHost host) {
        if (host != host.node.hostDoingWork()) {
            return false;
        }
        if (host.node.shipment() == null) {
            return false;
        } else {
            return super.processHost(host);
        }
    }

    public AtiIPDPostBuildVendorProcessor(AtiIPDDiscovery inAgent) {
        super(inAgent);
    }

    @Override
    public String name() {
        return literals[1];
    }

    @Override
    public String propertyPrefix() {
        return literals[0];
    }

    static {
        literals = new String[]{decodeChars(xorChars("")), decodeChars(xorChars(""))};
    }

    private static char[] xorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x73;
        return chars;
    }

    private static String decodeChars(char[] chars) {
        int i = chars.length;
        // Each char is XORed with one of five keys, picked by its index mod 5, so the key sequence
        // repeats every five characters.
        for (int j = 0; i > j; j++)
            chars[j] ^= (j % 5 == 0 ? 0x14 : (j % 5 == 1 ? 0x2c : (j % 5 == 2 ? 0x2e : (j % 5 == 3 ? 0xd : 0x73))));
        return new String(chars).intern();
    }
}
