/*
 * Runs one discovery over a range of local agents and two unreachable addresses with three
 * credentials. It then checks which hosts shipped, what interfaces they carry and which credential
 * each answered. The records are split by the type of their third element into shipments keyed by
 * node, the credential table and the completion flag.
 */
package com.zaldavia.discovery.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.utils.utils.AtiSNMPCredential;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;
import org.junit.Test;

/**
 * A discovery run through the start: snmpsim devices 127.0.0.10 (community public), .11 (private) and .12
 * (a community the run does not know), .13 with no agent, and two addresses where nothing answers.
 */
public class AtiIPDDiscoveryTest {

    @Test
    public void discoversTheAgentsOfARange() throws Exception {
        List<Object[]> records = DiscoveryRun.records(DiscoveryRun.directory("engine-job"),
                "seeds = 127.0.0.10-127.0.0.13, 198.51.100.1-198.51.100.2\n"
                + "snmp.credential.1 = 2:161:public\n"
                + "snmp.credential.2 = 1:161:private\n"
                + "snmp.credential.3 = 1:161:public\n"
                + "snmp.timeout = 400\nsnmp.retries = 0\nping.timeout = 500\n"
                + "extensions =");

        // Sorted so the node list compares as one string in order.
        TreeMap<String, AtiFactoryShipment> shipments = new TreeMap<String, AtiFactoryShipment>();
        Hashtable<?, ?> credentials = null;
        Boolean complete = null;
        for (Object[] record : records) {
            if (record[2] instanceof AtiFactoryShipment)
                shipments.put(((AtiFactoryShipment) record[2]).node(), (AtiFactoryShipment) record[2]);
            if (record[2] instanceof Hashtable)
                credentials = (Hashtable<?, ?>) record[2];
            if (record[2] instanceof Boolean)
                complete = (Boolean) record[2];
        }

        // a host for each agent that answered, none for the wrong community, the agentless or silent addresses
        assertEquals("[127.0.0.10, 127.0.0.11]", shipments.keySet().toString());
        // its interfaces from the ifTable/ifXTable (an interface order is named by its ifAlias)
        Hashtable<?, ?> orders = shipments.get("127.0.0.10").entityOrders("");
        assertTrue(orders.containsKey("eng-ten-uplink") && orders.containsKey("eng-ten-access"));
        assertTrue(shipments.get("127.0.0.11").entityOrders("").containsKey("eng-eleven-access"));
        // v1 credentials are tried before v2c, so .10 answers v1 "public" though the v2c one stands first
        AtiSNMPCredential ten = (AtiSNMPCredential) credentials.get("127.0.0.10");
        assertEquals(1, ten.getVersion());
        assertEquals("public", ten.getCommunity());
        assertEquals("private", ((AtiSNMPCredential) credentials.get("127.0.0.11")).getCommunity());
        // Two entries: .12's community is unknown, and .13 and the silent addresses never answer.
        assertEquals(2, credentials.size());
        // Only its presence is checked, not its value.
        assertNotNull(complete);
    }
}
