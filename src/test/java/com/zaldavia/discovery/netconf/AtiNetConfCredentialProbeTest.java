/*
 * Drives one NETCONF credential probe by hand against a local NETCONF server on port 18300 and
 * checks what it leaves on the host. probe builds a discovery, its credential processor and a
 * host, replaces the probe's credential list with the passwords given, prepares the probe and runs
 * it on the test's own thread, so the host can be inspected as soon as the probe returns.
 */
package com.zaldavia.discovery.netconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDNullExternalInterface;
import com.zaldavia.discovery.core.DiscoveryRun;
import com.zaldavia.discovery.utils.utils.AtiNetConfCredential;

import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

/**
 * The credential probe of NETCONF discovery against netconfd (sshd 127.0.0.1:18300 of .ci/services), made by the
 * credential processor as a discovery makes it: it tries its credentials in order, a refused one through the
 * probe's failure path, and verifies the first that opens a session. (On hidden values the processor itself loads
 * no credential and declines every host, so the list is handed to the probe here.)
 */
public class AtiNetConfCredentialProbeTest {

    /**
     * The credentials differ only in their password; port and user name are the same.
     */
    private static AtiNetConfCredential credential(String password) {
        AtiNetConfCredential c = new AtiNetConfCredential();
        c.setPort(18300);
        c.setUserName("zaldavia-nc");
        c.setPassword(password);
        return c;
    }

    /** Runs the probe for 127.0.0.1 with these credentials in a discovery's state; returns the host. */
    private static AtiIPDHost probe(String... passwords) throws Throwable {
        // The whole setup runs inside a discovery state, and the host is returned out of it for
        // the assertions.
        return DiscoveryRun.inState("netconf-credential-test", () -> {
            AtiIPDDiscovery discovery = new AtiIPDDiscovery(new AtiIPDNullExternalInterface(), new Properties());
            AtiNetConfCredentialProcessor processor = new AtiNetConfCredentialProcessor(discovery);
            processor.initialize();
            AtiIPDHost host = discovery.createHost("127.0.0.1", null);
            AtiNetConfCredentialProbe probe = (AtiNetConfCredentialProbe) processor.getProbe(host,
                    Thread.currentThread().getThreadGroup(), "netconf-probe");
            probe.setHostAndProcessor(host, processor);
            // A new list replaces whatever the processor loaded, so only these passwords are
            // tried, in the order given.
            probe.credentials = new Vector<>();
            for (String password : passwords)
                probe.credentials.add(credential(password));
            probe.prepareCredential();
            // run is called directly rather than through a thread, so the probe has finished
            // before cleanup.
            probe.run();
            processor.cleanup();
            return host;
        });
    }

    @Test
    public void aWrongPasswordFailsThenTheRightOneIsVerified() throws Throwable {
        // The first password is refused and the second opens a session; that credential is kept on
        // the host and marked verified.
        AtiIPDHost host = probe("wrong", "nc-secret-1");
        assertTrue(host.doesNetConf());
        assertEquals("nc-secret-1", host.getNetConfCredential().getPassword());
        assertTrue(host.getNetConfCredential().isVerified());
    }

    @Test
    public void noCredentialThatWorksLeavesTheHostWithoutNetConf() throws Throwable {
        // With every password refused, the host is not marked as doing NETCONF.
        assertFalse(probe("wrong", "also-wrong").doesNetConf());
    }
}
