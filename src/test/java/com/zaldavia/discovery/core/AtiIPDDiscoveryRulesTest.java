/*
 * Checks the discovery's ground rules through its public entry points: how a seeds setting is
 * split into ping subnets, the order in which SNMP credentials are sorted and then tried against a
 * live agent, that a subnet whose pinged addresses never answer ends with both of them discarded,
 * and how error messages reach an external interface that fails or gets no function name. Settings
 * go in as Properties, either straight to the AtiIPDDiscovery constructor or through
 * AtiProperties.loadProperties. Several tests run their work inside a named discovery state or a
 * DiscoveryRun.
 */
package com.zaldavia.discovery.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldavia.discovery.addressDiscovery.AtiIPDPingSubnet;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.message.AtiIPDMsg;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiProperties;
import com.zaldavia.discovery.utils.utils.AtiSNMPCredential;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import org.junit.Test;

/** The rules a discovery rests on: seed expansion, the credential order, dropping a silent address. */
public class AtiIPDDiscoveryRulesTest {

    /**
     * Arguments are read as key then value, so callers always pass an even number of strings.
     */
    private static Properties settings(String... pairs) {
        Properties p = new Properties();
        for (int i = 0; i < pairs.length; i += 2)
            p.setProperty(pairs[i], pairs[i + 1]);
        return p;
    }

    /**
     * Renders a ping subnet as address/mask, then "all" when the whole subnet is checked,
     * otherwise its range triples and its single addresses, so each subnet compares as one string.
     */
    private static String describe(AtiIPDPingSubnet s) {
        return s.address() + "/" + s.mask() + (s.checkEntireSubnet() ? " all" : " " + s.ranges() + s.addressesV4());
    }

    @Test
    public void seedsExpandIntoTheSubnetsThatHoldThem() throws Exception {
        // Commas, spaces and semicolons all separate seeds, and a mask may be a prefix length or
        // dotted.
        AtiIPDDiscovery d = new AtiIPDDiscovery(new AtiIPDNullExternalInterface(), settings(
                "seeds", "10.1.1.250-10.1.2.3, 10.9.0.0/30 10.5.5.5;10.6.0.0/255.255.0.0 10.5.5.9"));
        Vector<AtiIPDPingSubnet> subnets = d.seedSubnets();
        assertEquals(5, subnets.size());
        // a range is split at the subnet boundary (ranges are low, high, 0 triples)
        assertEquals("10.1.1.0/255.255.255.0 [167838202, 167838207, 0][]", describe(subnets.get(0)));
        assertEquals("10.1.2.0/255.255.255.0 [167838208, 167838211, 0][]", describe(subnets.get(1)));
        assertEquals("10.9.0.0/255.255.255.252 all", describe(subnets.get(2)));
        // single addresses of one subnet share it
        assertEquals("10.5.5.0/255.255.255.0 [][168101125, 168101129]", describe(subnets.get(3)));
        assertEquals("10.6.0.0/255.255.0.0 all", describe(subnets.get(4)));
    }

    @Test
    public void credentialsAreTriedV1ThenV2cThenV3() throws Exception {
        // The keys put v3 first and v1 third, so the sorted order differs from the key order.
        AtiIPDDiscovery d = new AtiIPDDiscovery(new AtiIPDNullExternalInterface(), settings(
                "snmp.credential.1", "3:161:zshaaes:SHA:sha-auth-pass1:AES:aes-priv-pass1",
                "snmp.credential.2", "2:161:b", "snmp.credential.3", "1:161:a", "snmp.credential.4", "2:161:c"));
        String order = "";
        for (AtiSNMPCredential c : d.snmpCredentials())
            order += c.getVersion() + (c.isV3() ? "" : c.getCommunity()) + " ";
        // Credentials sort by version; within v2c, key 2 with community b stays before key 4 with
        // community c.
        assertEquals("1a 2b 2c 3 ", order);

        // the agent on 127.0.0.1 (snmpd) does not know the v1 community; its v3 user answers
        Hashtable<?, ?> verified = null;
        int shipments = 0;
        // The third element of each record holds what the run produced: either the table of
        // verified credentials by address or a shipment.
        for (Object[] r : DiscoveryRun.records(DiscoveryRun.directory("engine-v3"),
                "seeds = 127.0.0.1\nsnmp.credential.1 = 3:161:zshaaes:SHA:sha-auth-pass1:AES:aes-priv-pass1\n"
                + "snmp.credential.2 = 1:161:nobody\nsnmp.timeout = 400\nsnmp.retries = 0\nextensions =")) {
            if (r[2] instanceof Hashtable)
                verified = (Hashtable<?, ?>) r[2];
            if (r[2] instanceof AtiFactoryShipment)
                shipments++;
        }
        // Although listed second, the v1 credential is tried first; only the v3 one ends up
        // verified for the address.
        assertEquals(3, ((AtiSNMPCredential) verified.get("127.0.0.1")).getVersion());
        assertEquals(1, shipments);
    }

    @Test
    public void anAddressThatAnswersNoPingIsDropped() throws Exception {
        // The discovery runs in a thread whose group is this state, as the Thread(ThreadGroup,
        // Runnable) constructor requires; the array lets that thread hand the discovery back to
        // the test.
        final AtiDiscoveryState state = new AtiDiscoveryState("silent");
        final AtiIPDDiscovery[] d = new AtiIPDDiscovery[1];
        // a whole /30: its network and broadcast addresses are not pinged; with one ping slot the
        // second address waits for the first one's unanswered ping
        final Properties p = settings("seeds", "198.51.100.0/30", "ping.timeout", "300", "ping.slots", "1",
                "extensions", "");
        Thread t = new Thread(state, new Runnable() {
            public void run() {
                try {
                    // The settings are loaded globally before the discovery is built from the same
                    // Properties.
                    AtiProperties.loadProperties(p);
                    d[0] = new AtiIPDDiscovery(new AtiIPDNullExternalInterface(), p);
                    d[0].discover();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        t.start();
        // Waits at most a minute for discover to return.
        t.join(60000);
        assertEquals(2, d[0].hostsDiscarded());
        assertEquals(0, d[0].hostsFinished());
        assertTrue(d[0].progress().discoveryCompleted());
    }

    @Test
    public void anExternalInterfaceThatKeepsFailingIsToldOfItsFailureOnce() throws Throwable {
        final int[] calls = new int[1];
        // Every call on this proxy counts and throws, whatever the method, so each attempt to
        // report a failure fails in turn.
        final AtiIPDExternalInterface down = (AtiIPDExternalInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AtiIPDExternalInterface.class}, (proxy, method, args) -> {
                    calls[0]++;
                    throw new IllegalStateException("disconnected");
                });
        DiscoveryRun.inState("down", () -> {
            AtiIPDMsg.setExternalInterface(down);
            AtiIPDError.msg("127.0.0.10", "no reply");
            return null;
        });
        // the error, the debug message of its failure and the error of that one's failure
        assertEquals(3, calls[0]);
    }

    @Test
    public void anErrorWithoutAFunctionNameIsStillSent() throws Throwable {
        final int[] errors = new int[1];
        // Only errorMessage calls are counted.
        final AtiIPDExternalInterface up = (AtiIPDExternalInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AtiIPDExternalInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("errorMessage")) errors[0]++;
                    return null;
                });
        DiscoveryRun.inState("nameless", () -> {
            AtiIPDMsg.setExternalInterface(up);
            // The cast selects the msg overload that takes a String first.
            AtiIPDError.msg((String) null, "no reply");
            return null;
        });
        assertEquals(1, errors[0]);
    }
}
