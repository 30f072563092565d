/*
 * Runs one discovery over four local agents with a collector extension and checks what the
 * engine's detail processors leave behind. DiscoveryRun.records writes the settings and returns
 * the recorder's records. The loop sorts them by the type of their third element into shipments
 * keyed by node, the timeout flag and the texts of any exceptions. DetailsHostCollector.nodes is
 * then read per address for the bridge results, so it must be cleared before the run.
 */
package com.zaldavia.discovery.basicDiscovery;

import static org.junit.Assert.assertEquals;

import com.zaldavia.discovery.core.DiscoveryRun;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import org.junit.Test;

/**
 * A discovery run through the start with the engine's default processor chain (the detail processors, the
 * DNS processor before the build) on snmpsim 127.0.0.40 (server), .41 (chassis switch), .42 (router) and
 * snmpd 127.0.0.1 (which lists no addresses).
 */
public class DeviceDetailsDiscoveryTest {

    @Test
    public void everyHostPassesTheDetailProcessorsAndShips() throws Exception {
        // The collector's map is static and outlives a test, so entries from an earlier run in the
        // same JVM would otherwise answer the bridge checks.
        DetailsHostCollector.nodes.clear();
        List<Object[]> records = DiscoveryRun.records(DiscoveryRun.directory("details-job"),
                "seeds = 127.0.0.1, 127.0.0.40-127.0.0.42\n"
                + "snmp.credential.1 = 2:161:public\n"
                + "snmp.timeout = 400\nsnmp.retries = 0\nping.timeout = 500\ndiscovery.timeout = 60000\n"
                + "extensions = com.zaldavia.discovery.basicDiscovery.DetailsHostCollector");

        TreeMap<String, AtiFactoryShipment> shipments = new TreeMap<String, AtiFactoryShipment>();
        List<String> exceptions = new ArrayList<String>();
        // Stays null if no Boolean record arrives, which makes the FALSE check below fail rather
        // than pass.
        Boolean timedOut = null;
        for (Object[] record : records) {
            if (record[2] instanceof AtiFactoryShipment)
                shipments.put(((AtiFactoryShipment) record[2]).node(), (AtiFactoryShipment) record[2]);
            if (record[2] instanceof Boolean)
                timedOut = (Boolean) record[2];
            // Only records longer than three elements carry an exception slot, so the length test
            // keeps shorter ones from an index error.
            if (record.length > 3 && record[3] != null)
                exceptions.add(String.valueOf(record[3]));
        }

        // no detail processor holds a host: each one ships, in time
        assertEquals("[127.0.0.1, 127.0.0.40, 127.0.0.41, 127.0.0.42]", shipments.keySet().toString());
        assertEquals(Boolean.FALSE, timedOut);
        // nor ends one in an exception: the router's bridge probe reads an ifName string, and snmpd's
        // address, built alone, goes through AtiIPDIPv6 with the scope of an IPv4 address
        assertEquals("[]", exceptions.toString());
        // the switch's bridge ports land on its interfaces (the VLAN and layer 2 views start from them):
        // port 5 names no ifIndex and is left out, port 6 names ifIndex 20, which the ifTable lacks and
        // the port's processor infers
        assertEquals("true", DetailsHostCollector.nodes.get("127.0.0.41").get("bridge"));
        // Pairs read as ifIndex:port, space separated, so "20:6" is port 6 on the inferred ifIndex
        // 20, and port 5 has no pair.
        assertEquals("1:1 2:2 3:3 4:4 20:6", DetailsHostCollector.nodes.get("127.0.0.41").get("bridge ports"));
        // a host without a bridge port table is no bridge, whatever its probe answered
        assertEquals("", DetailsHostCollector.nodes.get("127.0.0.42").get("bridge ports"));
        assertEquals("false", DetailsHostCollector.nodes.get("127.0.0.42").get("bridge"));
    }
}
