/*
 * Sends real SNMP requests through the two poll classes to the agent on the local host, the way
 * discovery does, and checks the decoded answers. Each request gets a fresh request ID from a
 * shared counter. ask sends the request, waits for the reply with that ID and decodes it with the
 * request's security, so that security must be set before ask is called.
 */
package com.zaldavia.discovery.snmp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.snmp.protocol.AtiSnmpV3Security;
import org.junit.Test;

/** The pollers as discovery uses them, against the snmpd that .ci/services starts on 127.0.0.1:161. */
public class AtiSnmpPollTest {
    /**
     * Incremented before each request, so IDs start at 101 and never repeat within a run.
     */
    private static int reqId = 100;

    private static AtiPdu request(String community) {
        AtiPdu pdu = new AtiPdu("127.0.0.1", community, 0);
        pdu.setReqId(++reqId);
        return pdu;
    }

    /** Sends the request and returns its answer, or null when none came in time. */
    private static AtiPdu ask(AtiSnmpPollInterface poll, AtiPdu pdu) throws Exception {
        poll.send(pdu, AtiSnmpPoll.defaultPort, pdu.getReqId(), pdu.getCommunity());
        // Each recv waits up to 2000 ms; replies to other request IDs are skipped, and the loop
        // ends with null once a wait brings nothing.
        for (AtiPdu r; (r = poll.recv(2000)) != null; ) {
            if (r.getReqId() == pdu.getReqId()) {
                r.setSecurity(pdu.getSecurity());
                r.decodeSNMP();
                return r;
            }
        }
        return null;
    }

    @Test
    public void v1AndV3GetsThroughAtiSnmpPoll() throws Exception {
        AtiSnmpPoll poll = new AtiSnmpPoll();
        try {
            AtiPdu get = request("public");
            get.setMsgTypeGet();
            get.addVar("1.3.6.1.2.1.1.5.0");
            get.addVar("1.3.6.1.2.1.1.6.0");
            AtiPdu r = ask(poll, get);
            // The second value is picked by its OID rather than by its position.
            assertEquals("zaldavia-snmpd", r.getValueAsString(0));
            assertEquals("zaldavia test lab", r.getValueAsString(new int[] {1, 3, 6, 1, 2, 1, 1, 6}));

            AtiSnmpV3Security sec = AtiSnmpV3Security.fromSecurityString("zmd5des:MD5:md5-auth-pass1:DES:des-priv-pass1");
            // A v3 request sends no community. A discovery request first gets the agent's engine
            // ID, which is decoded again with the real security and stored in it before the
            // authenticated get is sent.
            AtiPdu discovery = request(null);
            discovery.setMsgTypeGet();
            discovery.setDiscoverySecurity();
            r = ask(poll, discovery);
            r.setSecurity(sec);
            r.decodeSNMP();
            sec.setEngineId(r.getEngineId());
            AtiPdu v3 = request(null);
            v3.setMsgTypeGet();
            v3.setSecurity(sec);
            v3.addVar("1.3.6.1.2.1.1.4.0");
            r = ask(poll, v3);
            assertEquals(0, r.getErrorStatus());
            assertEquals("zaldavia tests", r.getValueAsString(0));
        } finally {
            poll.close();
        }
    }

    @Test
    public void v2cGetNextAndGetBulkOfIfTableThroughAtiSnmpPollBuffered() throws Exception {
        AtiSnmpPollBuffered poll = new AtiSnmpPollBuffered();
        try {
            int[] ifDescr = {1, 3, 6, 1, 2, 1, 2, 2, 1, 2};
            AtiPdu next = request("zaldavia");
            next.setSNMPV2();
            next.setMsgTypeGetNext();
            next.addVar(ifDescr);
            // GetNext on the bare ifDescr column returns its first row, index 1, named lo.
            AtiPdu r = ask(poll, next);
            assertEquals("1", r.indexPortionOf(0, ifDescr));
            assertEquals("lo", r.getValueAsString(ifDescr));

            AtiPdu bulk = request("zaldavia");
            bulk.setSNMPV2();
            bulk.setMsgTypeGetBulk(3);
            bulk.addVar("1.3.6.1.2.1.2.2.1.1");
            bulk.addVar("1.3.6.1.2.1.2.2.1.2");
            r = ask(poll, bulk);
            // Three repetitions of two columns give six variables, interleaved by row: 0 and 1 are
            // row 1's ifIndex and ifDescr, and 2 is the ifIndex of row 2.
            assertEquals(6, r.getNumVars());
            assertEquals(1, r.getValueAsInt(0));
            assertEquals("lo", r.getValueAsString(1));
            assertEquals("1.3.6.1.2.1.2.2.1.1.2", r.getOid(2).toString());
        } finally {
            poll.close();
        }
    }

    @Test
    public void wrongCommunityGetsNoAnswerThroughTheRetry() throws Exception {
        AtiSnmpPollBuffered poll = new AtiSnmpPollBuffered();
        try {
            AtiPdu get = request("not-a-community");
            get.setMsgTypeGet();
            get.addVar("1.3.6.1.2.1.1.5.0");
            // Both tries go unanswered, yet the poll still reports itself viable.
            assertNull(ask(poll, get));
            assertNull(ask(poll, get));
            assertTrue(poll.viable());
        } finally {
            poll.close();
        }
    }
}
