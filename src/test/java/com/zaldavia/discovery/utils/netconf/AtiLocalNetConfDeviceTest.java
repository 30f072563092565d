/*
 * Opens one NETCONF session over SSH to a local server and runs four requests on it: the hello
 * checks, a large get, an operation the server rejects, and a get-config. It shows that an
 * rpc-error reply surfaces as an exception whose message starts with rpc-error and that the
 * session stays usable afterwards.
 */
package com.zaldavia.discovery.utils.netconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tailf.jnc.NodeSet;

import org.junit.Test;

/** NETCONF to the netconfd of .ci/services (sshd 127.0.0.1:18300, netconf subsystem). */
public class AtiLocalNetConfDeviceTest {

    @Test
    public void helloCapabilitiesThenRepliesAndAnRpcErrorInOneSession() throws Exception {
        AtiLocalNetConfDevice device = new AtiLocalNetConfDevice();
        device.open("127.0.0.1", "zaldavia-nc", "nc-secret-1", 18300);
        try {
            assertTrue(device.isVersion10());
            assertTrue(device.capabilitiesString().contains("urn:ietf:params:netconf:base:1.0"));

            NodeSet state = device.customMethodAsNodeSet("<get/>");
            assertEquals("data", state.first().name);
            // The raw reply must exceed 8192 characters, so replies above that size are covered.
            assertTrue(state.rawResult.length() > 8192);
            try {
                device.customMethodAsString("<no-such-operation/>");
                fail("an rpc-error reply did not throw");
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("rpc-error"));
            }
            // the session goes on after the error
            assertTrue(device.customMethodAsString("<get-config><source><running/></source></get-config>")
                    .startsWith("<data"));
        } finally {
            device.close();
        }
    }
}
