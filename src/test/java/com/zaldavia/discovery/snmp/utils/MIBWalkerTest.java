/*
 * Walks an SNMP agent's MIB over SNMPv3 with an authenticated, encrypted user and checks what the
 * walk printed, then repeats the walk with a wrong authentication passphrase. Both tests read
 * exactly the text the walker printed, because walk captures System.out.
 */
package com.zaldavia.discovery.snmp.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/**
 * MIBWalker against the snmpd that .ci/services starts on 127.0.0.1:161.
 * main stops at its hidden property name (System.getProperty("")), so the
 * tests give the walker main's default timeout and retries and call execute.
 */
public class MIBWalkerTest {
    /**
     * Returns everything execute printed. System.out is put back in finally, so a walk that throws
     * cannot leave later tests printing into this buffer.
     */
    private static String walk(String security, String oid) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            MIBWalker walker = new MIBWalker();
            walker.timeout = MIBWalker.DEFAULT_TIMEOUT;
            walker.maxRetries = MIBWalker.DEFAULT_RETRIES;
            walker.execute("127.0.0.1", security, oid);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void walksSystemAndIfTableOverSnmpV3() {
        String printed = walk("zshaaes:SHA:sha-auth-pass1:AES:aes-priv-pass1", "1.3.6.1.2.1.1");
        assertTrue(printed, printed.contains(" 1.3.6.1.2.1.1.5.0zaldavia-snmpd"));
        // The walk starts at the system subtree but also reaches an ifTable row, so it runs past
        // its starting subtree. Each line holds the OID followed directly by its value.
        assertTrue(printed, printed.contains(" 1.3.6.1.2.1.2.2.1.2.1lo"));
    }

    @Test
    public void wrongPasswordEndsInTheWalkersErrorOutput() {
        String printed = walk("zmd5des:MD5:not-the-password:DES:des-priv-pass1", "1.3.6.1.2.1.1");
        // A refused passphrase must yield no value and no exception text, only the walker's own
        // message.
        assertFalse(printed, printed.contains("zaldavia-snmpd"));
        assertFalse(printed, printed.contains("Exception"));
    }
}
