/*
 * Polls devices over SNMP for interface-group matches as a fallback pass, then matches the replies
 * to the requests it sent. pollMatches walks the shared match list on the discovery object and
 * sends each chosen match's request PDU through snmpPoll. It records each sent match in a table
 * keyed by the first group's id. receiveResponses then reads replies from the same snmpPoll and
 * hands each usable one to that group's processResponse. Both methods read the static
 * AtiInterfaceGroupsGroup.sequenceFlag, and when it is zero they stop at the end of the list and
 * on a timeout.
 */
package com.zaldavia.discovery.interfaceGroups;

import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.net.SocketException;
import java.util.Hashtable;

public class AtiInterfaceGroupsLastResortPoller extends AtiInterfaceGroupsMatchPoller {

    public AtiInterfaceGroupsLastResortPoller(ThreadGroup group, String name) {
        super(group, name);
    }

    @Override
    public String name() {
        return strings[14];
    }

    @Override
    int getBufferFactor() {
        // Reads the factor from configuration as an int, using a key from the string table and an
        // empty default.
        return AtiProperties.config().getPropertyAsInt(strings[15], "");
    }

    @Override
    void pollMatches(boolean firstPass) {
        // The static flag is read once per pass, so a change made during the pass has no effect
        // until the next call.
        int sequenceFlag = AtiInterfaceGroupsGroup.sequenceFlag;
        int sent = 0;
        Hashtable<Integer, AtiInterfaceGroupsMatch> sentMatches = new Hashtable<>();
        int i = 0;
        // When the flag is zero, the bound is checked before the first element, so an empty match
        // list goes straight to receiving with zero sent.
        boolean checkBound = sequenceFlag == 0;
        while (true) {
            Object current;
            // After every element has been visited, the sent count is logged and the table of sent
            // requests is passed on for the receive phase.
            if (checkBound && i >= discovery.matches.size()) {
                AtiIPDDebug.msg(discovery.logAddr, discovery.name(), (new StringBuilder()).append(strings[0]).append(sent).toString());
                if (sequenceFlag == 0) {
                    receiveResponses(sentMatches, firstPass);
                    return;
                }
                current = this;
            } else {
                current = discovery.matches.elementAt(i);
            }
            AtiInterfaceGroupsMatch match = (AtiInterfaceGroupsMatch) current;
            // Only matches that pair a group with itself are requested
            if (match.first == match.second || sequenceFlag != 0) {
                // The key is the first group's id, which receiveResponses compares with each
                // reply's request id. A later match with the same first group replaces the earlier
                // entry in the table.
                sentMatches.put(new Integer(match.first.id), match);
                try {
                    // A send failure ends the whole pass, and no wait is made for replies to
                    // requests already sent.
                    snmpPoll.send(match.first.pdu, match.first.host.snmpPort(), match.first.host.snmpSourcePort(), match.first.host.snmpSourceAddress());
                    sent++;
                } catch (Exception e) {
                    AtiIPDError.msg(discovery.logAddr, discovery.name(), (new StringBuilder()).append(strings[2]).append(match.first).append(strings[1]).toString(), e);
                    return;
                }
            }
            i++;
            checkBound = true;
        }
    }

    private void receiveResponses(Hashtable<Integer, AtiInterfaceGroupsMatch> sentMatches, boolean firstPass) {
        int sequenceFlag = AtiInterfaceGroupsGroup.sequenceFlag;
        int received = 0;
        // The expected count is the number of distinct keys, not the number of sends. For example,
        // two sends for the same group expect one reply.
        int expected = sentMatches.size();
        long start = System.currentTimeMillis();
        AtiIPDDebug.msg(discovery.logAddr, discovery.name(), strings[13]);
        while (true) {
            AtiPdu pdu;
            try {
                pdu = snmpPoll.recv(0);
                if (pdu == null) {
                    // The elapsed time is measured from the start of this method, not from the
                    // last reply. Between checks the loop sleeps 100 ms, so it makes at most about
                    // 100 empty reads before giving up.
                    long elapsed = System.currentTimeMillis() - start;
                    if (sequenceFlag == 0) {
                        // Give up once no response has come for 10 seconds since polling started
                        if (elapsed >= 10000L) {
                            AtiIPDDebug.msg(discovery.logAddr, discovery.name(), strings[10]);
                            break;
                        }
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {
                        }
                        continue;
                    }
                }
            } catch (SocketException e) {
                AtiIPDError.msg(discovery.logAddr, discovery.name(), strings[5], e);
                // Any receive error sets the inherited stopped flag and returns without logging
                // the received count.
                stopped = true;
                return;
            } catch (Exception e) {
                AtiIPDError.msg(discovery.logAddr, discovery.name(), strings[8], e);
                stopped = true;
                return;
            }
            AtiInterfaceGroupsMatch match;
            try {
                Integer reqId = new Integer(pdu.getReqId());
                match = sentMatches.get(reqId);
                // A reply whose request id matches no sent request is logged and skipped, and it
                // does not count toward the expected total.
                if (match == null) {
                    AtiIPDDebug.msg(discovery.logAddr, discovery.name(), (new StringBuilder()).append(strings[12]).append(reqId).toString());
                    if (sequenceFlag == 0) {
                        continue;
                    }
                }
            } catch (Exception e) {
                AtiIPDError.msg(discovery.logAddr, discovery.name(), strings[8], e);
                stopped = true;
                return;
            }
            try {
                if (discovery.isDebug()) {
                    AtiIPDDebug.msg(discovery.logAddr, discovery.name(), (new StringBuilder()).append(strings[3]).append(match).toString());
                }
                String host = pdu.getHost();
                // A reply from another host is counted but not processed, so it can end the wait
                // early. For example, with 2 expected, one foreign reply and one valid reply end
                // the loop.
                if (!match.first.host.address().equals(host)) {
                    AtiIPDDebug.msg(discovery.logAddr, discovery.name(), (new StringBuilder()).append(strings[6]).append(host).toString());
                    received++;
                    if (sequenceFlag == 0) {
                        continue;
                    }
                }
                // The request's security settings are copied onto the reply before decoding,
                // because decodeSNMP runs on the reply PDU.
                pdu.setSecurity(match.first.pdu.getSecurity());
                pdu.decodeSNMP();
                boolean failed = false;
                if (pdu.hasError()) {
                    AtiIPDDebug.msg(match.first.host.address(), discovery.name(), (new StringBuilder()).append(strings[9]).append(pdu.getErrorStatus()).append(strings[7]).append(pdu.getErrorIndex()).toString());
                    failed = true;
                }
                // A reply that carries fewer variables than were requested is treated as failed
                // and is not processed.
                if (match.first.pdu.getNumVars() > pdu.getNumVars()) {
                    AtiIPDDebug.msg(match.first.host.address(), discovery.name(), strings[4]);
                    failed = true;
                }
                if (!failed) {
                    match.first.processResponse(pdu, firstPass);
                }
                // Failed replies and processed replies both count here. With 3 expected, the loop
                // stops after the third counted reply.
                if (++received >= expected) {
                    break;
                }
            } catch (SocketException e) {
                AtiIPDError.msg(discovery.logAddr, discovery.name(), strings[5], e);
                stopped = true;
                return;
            } catch (Exception e) {
                AtiIPDError.msg(discovery.logAddr, discovery.name(), strings[8], e);
                stopped = true;
                return;
            }
        }

        AtiIPDDebug.msg(discovery.logAddr, discovery.name(), (new StringBuilder()).append(strings[11]).append(received).toString());
    }

    /**
     * Each character is XORed in place with a key chosen by its index modulo 5, so the array
     * passed in is changed. The result is interned.
     */
    private static String decrypt(char[] ac) {
        int j = ac.length;
        char ac1[] = ac;
        for (int i = 0; j > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 'a';
                    break;
                case 1:
                    key = 'I';
                    break;
                case 2:
                    key = '^';
                    break;
                case 3:
                    key = '\036';
                    break;
                default:
                    key = ',';
                    break;
            }
            ac1[i] ^= key;
        }

        return (new String(ac1)).intern();
    }

    /**
     * Only a one-character input gets an extra XOR with a fixed value. Longer input is returned
     * unchanged.
     */
    private static char[] toKeyChars(String s)
    {
        byte byte0 = 44;
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= byte0;
        return ac;
    }

    /**
     * The table is built once when the class is initialised, and the index positions are the ones
     * used by the methods above.
     */
    private static final String strings[] = {
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), 
        decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars("")), decrypt(toKeyChars(""))
    };
}
