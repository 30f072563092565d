/*
 * For each host the engine hands over, records a small string table of node facts in the static
 * nodes table, keyed by the host's address, for tests to read after the run. It marks itself
 * complete as soon as discovery is complete.
 */
package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDDiscoveryExtension;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDNode;
import java.util.Hashtable;

/**
 * Test extension (named by a run's `extensions` setting): keeps the node of each host that the engine
 * finishes, by address: what the processors set on it, read before the engine releases the node (most
 * of what a shipment carries is keyed by hidden names). Facts: bridge, bridge ports
 * ("ifIndex:port ...").
 */
public class DetailsHostCollector extends AtiIPDDiscoveryExtension {

    /**
     * This table is static, so it keeps entries from earlier runs in the same JVM until it is
     * cleared. Hashtable synchronizes the puts from engine threads.
     */
    static final Hashtable<String, Hashtable<String, String>> nodes = new Hashtable<String, Hashtable<String, String>>();

    public DetailsHostCollector(AtiIPDDiscovery discovery) {
        super(discovery);
    }

    protected String name() {
        return "details host collector";
    }

    protected Object acceptHost(AtiIPDHost host) {
        AtiIPDNode node = host.node;
        Hashtable<String, String> facts = new Hashtable<String, String>();
        facts.put("bridge", String.valueOf(node.isBridge()));
        String ports = "";
        // Only interfaces 1 to 64 are checked, so higher ifIndexes are left out. The result reads
        // like "1:1 2:2", or is empty when no interface has a bridge port.
        for (int i = 1; i <= 64; i++) {
            AtiIPDInterface iface = node.interfaceWithIndex(i);
            if (iface != null && iface.bridgePortIndex() != null)
                ports += (ports.length() > 0 ? " " : "") + i + ":" + iface.bridgePortIndex();
        }
        facts.put("bridge ports", ports);
        nodes.put(host.address(), facts);
        return null;
    }

    protected Object acceptDiscoveryComplete() {
        // Everything is gathered in acceptHost, so completion can be signalled at once.
        extensionCompleted(true);
        return null;
    }

    protected void monitorProgress() {
    }

    public void updateProgress() {
    }
}
