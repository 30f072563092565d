package com.tailf.jnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The ]]>]]> framing when the server's bytes arrive one read at a time. */
public class NetconfSessionTest {

    @Test
    public void messagesSplitOverReadsAreFramedByTheirEndMarker() throws Exception {
        String server = "<hello xmlns=\"urn:ietf:params:xml:ns:netconf:base:1.0\"><capabilities>"
                + "<capability>urn:ietf:params:netconf:base:1.0</capability></capabilities></hello>]]>]]>"
                + "<rpc-reply message-id=\"1\"><data><a>]]</a></data></rpc-reply>]]>]]>"
                + "<rpc-reply message-id=\"2\"><ok/></rpc-reply>]]>]]>";
        InputStream oneByteAReading = new ByteArrayInputStream(server.getBytes(StandardCharsets.UTF_8)) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        NetconfSession session = new NetconfSession(null, oneByteAReading, sent);

        assertTrue(session.getCapabilities().isVersion10());
        assertEquals("]]", session.customMethod("<get/>").first().getFirst("a").getValue());
        assertEquals("ok", session.customMethod("<get/>").first().name);
        String[] messages = sent.toString(StandardCharsets.UTF_8).split("]]>]]>", -1);
        assertEquals(4, messages.length);
        assertTrue(messages[2].contains("message-id=\"2\""));
    }
}
