/*
 * Runs shell commands over SSH and checks their exact output, and checks that a wrong password
 * keeps the device from opening.
 */
package com.zaldavia.discovery.utils.netconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Runs commands on the sshd of .ci/services (127.0.0.1:18300). */
public class AtiLocalSSHDeviceTest {

    @Test
    public void runsACommandAndReturnsItsOutput() throws Exception {
        AtiLocalSSHDevice device = new AtiLocalSSHDevice();
        device.open("127.0.0.1", "zaldavia-nc", "nc-secret-1", 18300);
        try {
            // Both commands' output lines come back joined with their newlines kept; id -un prints
            // the login user.
            assertEquals("ssh-ok\nzaldavia-nc\n", device.customSSHCmd(false, null, "echo ssh-ok; id -un"));
        } finally {
            device.close();
        }
    }

    @Test
    public void aWrongPasswordIsRefused() {
        AtiLocalSSHDevice device = new AtiLocalSSHDevice();
        try {
            device.open("127.0.0.1", "zaldavia-nc", "wrong", 18300);
            fail("opened with a wrong password");
        } catch (Exception expected) {
        } finally {
            // close runs even though open failed, so it must not throw on a device that never
            // connected.
            device.close();
        }
    }
}
