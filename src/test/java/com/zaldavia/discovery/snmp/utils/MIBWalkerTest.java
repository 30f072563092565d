/*
 * Runs MIBWalker.execute against the local agent and checks what it prints. A v3 walk must reach
 * sysName and go on into the interface table, and a wrong password must print neither values nor
 * exception text. Walks through a relay that drops one datagram show that a lost request is sent
 * again.
 */
package com.zaldavia.discovery.snmp.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import org.junit.Test;

/**
 * MIBWalker against the snmpd that .ci/services starts on 127.0.0.1:161.
 * main stops at its hidden property name (System.getProperty("")), so the
 * tests give the walker main's default timeout and retries and call execute.
 */
public class MIBWalkerTest {
    private static String walk(String security, String oid) {
        return walk("127.0.0.1", security, oid);
    }

    private static String walk(String address, String security, String oid) {
        // System.out is swapped for a buffer so the printed lines can be inspected, and it is
        // restored in finally even if execute throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            MIBWalker walker = new MIBWalker();
            walker.timeout = MIBWalker.DEFAULT_TIMEOUT;
            walker.maxRetries = MIBWalker.DEFAULT_RETRIES;
            walker.execute(address, security, oid);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void walksSystemAndIfTableOverSnmpV3() {
        String printed = walk("zshaaes:SHA:sha-auth-pass1:AES:aes-priv-pass1", "1.3.6.1.2.1.1");
        // Each printed line has the OID followed directly by its value; the walk from the system
        // group carries on past it into ifDescr.
        assertTrue(printed, printed.contains(" 1.3.6.1.2.1.1.5.0zaldavia-snmpd"));
        assertTrue(printed, printed.contains(" 1.3.6.1.2.1.2.2.1.2.1lo"));
    }

    @Test
    public void wrongPasswordEndsInTheWalkersErrorOutput() {
        String printed = walk("zmd5des:MD5:not-the-password:DES:des-priv-pass1", "1.3.6.1.2.1.1");
        assertFalse(printed, printed.contains("zaldavia-snmpd"));
        assertFalse(printed, printed.contains("Exception"));
    }

    /** A walk through a path to the snmpd on 127.0.0.1 that loses the walk's datagram number lost (from 0) once */
    private static String walkLosing(int lost) throws Exception {
        try (DatagramSocket near = new DatagramSocket(161, InetAddress.getByName("127.0.0.99"));
                DatagramSocket far = new DatagramSocket()) {
            new Thread(() -> {
                try {
                    for (int n = 0; ; n++) {
                        DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
                        near.receive(p);
                        // The datagram numbered lost is dropped with no reply; every other one is
                        // forwarded, and one answer is relayed back to the walker's address.
                        if (n == lost) continue;
                        SocketAddress walker = p.getSocketAddress();
                        far.send(new DatagramPacket(p.getData(), p.getLength(), new InetSocketAddress("127.0.0.1", 161)));
                        p = new DatagramPacket(new byte[1500], 1500);
                        far.receive(p);
                        near.send(new DatagramPacket(p.getData(), p.getLength(), walker));
                    }
                } catch (IOException closed) {
                }
            }).start();
            // Closing both sockets when the walk returns makes the relay's receive throw, which
            // ends its thread.
            return walk("127.0.0.99", "zshaaes:SHA:sha-auth-pass1:AES:aes-priv-pass1", "1.3.6.1.2.1.1");
        }
    }

    @Test
    public void aLostRequestIsSentAgain() throws Exception {
        // the engine ID discovery, then the walk's first get-next
        for (int lost = 0; lost < 2; lost++) {
            // Each run gets a fresh relay, so the datagram count restarts at 0.
            String printed = walkLosing(lost);
            assertTrue(printed, printed.contains(" 1.3.6.1.2.1.1.5.0zaldavia-snmpd"));
        }
    }
}
