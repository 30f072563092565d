/*
 * Gets NETCONF devices from the factory inside a named discovery state, with or without the
 * remote.proxy setting. It checks which class comes back and that a proxied session behaves like a
 * local one. inDiscoveryState sets the proxy before it asks the factory, and it returns the device
 * so its class can be checked outside the state.
 */
package com.zaldavia.discovery.utils.netconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldavia.discovery.core.DiscoveryRun;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import org.junit.Test;

/**
 * The factory's two modes, inside a discovery state as a discovery runs them: with remote.proxy set, NETCONF goes
 * through the remote proxy of .ci/services (127.0.0.1:18600) to netconfd; without it, the device is local.
 */
public class AtiNetConfDeviceFactoryTest {

    /**
     * remote.proxy must be set inside the same state and before getNetConfDevice runs; when proxy
     * is null nothing is set.
     */
    private static AtiNetConfDevice inDiscoveryState(String proxy, ThrowingFunction work) throws Throwable {
        return DiscoveryRun.inState("netconf-factory-test", () -> {
            if (proxy != null)
                AtiProperties.config().setProperty("remote.proxy", proxy);
            return work.apply(AtiNetConfDeviceFactory.getNetConfDevice(false));
        });
    }

    /**
     * Works like a Function but may throw the checked exceptions that open and the rpc calls
     * declare.
     */
    interface ThrowingFunction {
        AtiNetConfDevice apply(AtiNetConfDevice device) throws Exception;
    }

    @Test
    public void throughTheRemoteProxyASessionAnswersAndAWrongPasswordFails() throws Throwable {
        AtiNetConfDevice device = inDiscoveryState("127.0.0.1:18600", d -> {
            try {
                d.open("127.0.0.1", "zaldavia-nc", "wrong", 18300);
                fail("opened with a wrong password");
            } catch (java.io.IOException expected) {
            }
            d.close();
            return d;
        });
        assertTrue(device instanceof AtiRemoteNetConfDevice);

        inDiscoveryState("127.0.0.1:18600", d -> {
            d.open("127.0.0.1", "zaldavia-nc", "nc-secret-1", 18300);
            try {
                assertTrue(d.isVersion10());
                assertEquals("data", d.customMethodAsNodeSet("<get-config><source><running/></source></get-config>")
                        .first().name);
                try {
                    // Through the proxy an rpc-error reply arrives as an IOException, the same
                    // type as the refused login above.
                    d.customMethodAsString("<no-such-operation/>");
                    fail("an rpc-error reply did not throw");
                } catch (java.io.IOException expected) {
                }
            } finally {
                d.close();
            }
            return d;
        });
    }

    @Test
    public void withoutAProxyTheDeviceIsLocal() throws Throwable {
        assertTrue(inDiscoveryState(null, d -> d) instanceof AtiLocalNetConfDevice);
    }
}
