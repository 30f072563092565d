/*
 * Polls pairs of interface groups over SNMP on a background thread, in two passes with a wait
 * between them. run takes the shared SNMP poller from the discovery state and sizes its buffers.
 * It prepares both sides of every match, then calls pollMatches with true, sleeps for the
 * discovery's speedTolerance in minutes, and calls pollMatches with false. For each match,
 * pollMatch sends both PDUs and reads replies until two are handled or a timeout passes, passing
 * each reply by request id to its group's processResponse. The stopped flag makes run skip later
 * phases, and the discovery is told when the thread ends.
 */
package com.zaldavia.discovery.interfaceGroups;

import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.snmp.utils.AtiSnmpPollInterface;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.net.SocketException;

public class AtiInterfaceGroupsMatchPoller
    extends Thread implements AtiSnmpConsts
{
    /**
     * Set by cleanup and by receive errors in pollMatch. run checks it before each phase, but
     * pollMatches does not check it, so a pass that has already started runs through to its end.
     */
    boolean stopped = false;

    /**
     * run uses this without a null check, so it has to be assigned before the thread starts.
     */
    AtiInterfaceGroupsDiscovery discovery = null;
    /**
     * Taken from the discovery state at the start of run; cleanup closes it and clears the
     * reference.
     */
    AtiSnmpPollInterface snmpPoll;

    public AtiInterfaceGroupsMatchPoller(ThreadGroup tgroup, String threadName) {
        super(tgroup, threadName);
    }

    /**
     * Returns the first entry of the strings table; run also uses it as the thread name and
     * appends it to the pass messages.
     */
    public String name() {
        return strings[0];
    }

    /**
     * Sets stopped before closing, so any phases of run not yet begun are skipped. Clearing
     * snmpPoll makes a second call skip the close. Errors from close are printed to standard
     * output and not passed on.
     */
    public void cleanup() {
        try {
            stopped = true;
            if (snmpPoll != null) {
                snmpPoll.close();
                snmpPoll = null;
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Runs in its own thread: polls the matches between interfaces,
     * waits, and then polls them a second time.
     */
    @Override
    public void run() {
        // Read once, so every loop in this run sees the same value of the flag.
        final int standY = AtiInterfaceGroupsGroup.sequenceFlag;
        Thread.currentThread().setName(name());

        if (!stopped) {
            // Must be assigned before configureBuffers, which calls methods on it.
            snmpPoll = AtiDiscoveryState.getState().getSnmpPoll();
            configureBuffers();

            // with the sequence flag set, the first entry is taken without a bounds check
            for (int idx = 0; (standY != 0 && idx == 0) || idx < discovery.matches.size(); idx++) {
                // Both sides of each match are prepared, in list order, before the first pass
                // sends anything.
                AtiInterfaceGroupsMatch match = discovery.matches.elementAt(idx);
                match.first.pollInterfaces();
                match.second.pollInterfaces();
            }
        }

        try {
            if (!stopped) {
                AtiIPDDebug.msg(discovery.logAddr,
                                discovery.name(),
                                strings[20]+name());
                
                pollMatches(true);
            }
        } catch (Exception e) {
            throw e;
        }

        try {
            if (!stopped) {
                // Converts minutes to milliseconds in int arithmetic, so 5 gives 5*60*1000 =
                // 300000 ms, and values above 35791 overflow. An interrupt is swallowed, so it
                // only shortens the wait.
                Thread.sleep(discovery.speedTolerance * 60 * 1000);
            }
        } catch (Exception e) {
        }

        try {
            if (!stopped) {
                AtiIPDDebug.msg(discovery.logAddr,
                                discovery.name(),
                                strings[19]+name());
                pollMatches(false);
            }
        } catch (Exception e) {
            throw e;
        }

        // The discovery is notified while the poller is still open; cleanup closes it afterwards.
        discovery.onMatchPollerFinished(this);
        cleanup();
    }

    private void configureBuffers() {
        // Both sizes are read from configuration under keys taken from the strings table, with an
        // empty string as the second argument.
        int sendBuffer = AtiProperties.config().getPropertyAsInt(strings[21], "");
        int recvBuffer = AtiProperties.config().getPropertyAsInt(strings[22], "");

        // A factor of 1 leaves the configured sizes unchanged. getBufferFactor is package-private
        // and not final, so a subclass in this package can scale them: a factor of 4 turns 65536
        // into 262144.
        int bufferFactor = getBufferFactor();

        sendBuffer *= bufferFactor;
        recvBuffer *= bufferFactor;

        snmpPoll.recvBufSize(recvBuffer);
        snmpPoll.sendBufSize(sendBuffer);
    }

    int getBufferFactor() {
        return 1;
    }

    void pollMatches(boolean firstPass) {
        final int resetFlag = AtiInterfaceGroupsGroup.sequenceFlag;
        // Counts only the matches actually polled, for the debug summary at the end.
        int matchesPolled = 0;

        AtiInterfaceGroupsMatch pollMatch;
        for (int matchIdx = 0; (resetFlag != 0 && matchIdx == 0) || matchIdx < discovery.matches.size(); matchIdx++) {
            pollMatch =
                discovery.matches.elementAt(matchIdx);

            // With the flag at zero, a match whose two sides are the same object is skipped; with
            // any other value it is polled too.
            if (pollMatch.first == pollMatch.second && resetFlag == 0)
                continue;

            // pollMatch logs its own send failures and returns, so one failing match does not end
            // the pass.
            pollMatch(pollMatch, firstPass);
            matchesPolled++;
        }

        if (discovery.isDebug()) {
            AtiIPDDebug.msg(discovery.logAddr,
                            discovery.name(),
                            strings[23]+matchesPolled);
        }
    }

    // Sends the poll requests for both interfaces of the match and
    // handles up to two responses.
    private void pollMatch(AtiInterfaceGroupsMatch match, boolean firstRun) {
        final int dat = AtiInterfaceGroupsGroup.sequenceFlag;
        try {
            if (discovery.isDebug()) {
                AtiIPDDebug.msg(discovery.logAddr,
                                discovery.name(),
                                strings[11]+match.first+strings[13]+match.second);
                }
            }
        catch(Exception e) {
                throw e;
            }

        try {
            // If this send fails, the second PDU is not sent and no replies are waited for.
            snmpPoll.send(
                          match.first.pdu,
                          match.first.host.snmpPort(),
                          match.first.host.snmpSourcePort(),
                          match.first.host.snmpSourceAddress());
        }
        catch(Exception e) {
            AtiIPDError.msg(discovery.logAddr,
                            discovery.name(),
                            strings[16]+match.first+strings[5], e);
            return;
        }

        try {
            snmpPoll.send(
                          match.second.pdu,
                          match.second.host.snmpPort(),
                          match.second.host.snmpSourcePort(),
                          match.second.host.snmpSourceAddress());
        }
        catch(Exception e) {
            AtiIPDError.msg(discovery.logAddr,
                            discovery.name(),
                            strings[14]+match.second+strings[6], e);
            return;
        }

        AtiPdu atiPdu;
        int reqId;

        // Each reply's request id is checked against these two ids.
        int firstReqId = match.first.id;
        int secondReqId = match.second.id;

        // The clock starts once, after both sends, and is not reset when a reply arrives. If one
        // reply comes at 3 s and the other never comes, the method returns at 10 s with only one
        // reply handled.
        long timeOut = 10000; // 10 sec timeout
        long timer = System.currentTimeMillis();
        int responseCount = 0;

        while (true) {
            try {
                // A null result is treated as no reply yet; the loop then sleeps 100 ms before
                // reading again.
                atiPdu = snmpPoll.recv(0);

                // keep reading as long as we don't time out
                if (atiPdu == null) {
                    long elapsed = System.currentTimeMillis() - timer;

                    if (elapsed >= timeOut) {
                        AtiIPDDebug.msg(discovery.logAddr,
                                        discovery.name(),
                                        strings[1]);
                        if (dat == 0) {
                            return;
                        }
                    }

                    try {
                        Thread.sleep(100);
                    }
                    catch(Exception e) {}
                }
            }
            catch(SocketException e) {
                // A socket error and any other error both set stopped. That ends this match and
                // makes run skip its later phases, but pollMatches still goes on to the remaining
                // matches.
                AtiIPDError.msg(discovery.logAddr, discovery.name(), strings[15], e);
                stopped = true;
                break;
            }
            catch(Exception e) {
                AtiIPDError.msg(discovery.logAddr, discovery.name(), strings[7], e);
                stopped = true;
                break;
            }

            // With the flag at zero, an empty read just loops back to another read.
            if (atiPdu == null && dat == 0) {
                continue;
            }

            try {
                reqId = atiPdu.getReqId();

                // With the flag at zero, replies carrying any other id are logged and skipped.
                if (reqId != firstReqId && reqId != secondReqId) {
                    AtiIPDDebug.msg(
                                    discovery.logAddr,
                                    discovery.name(),
                                    strings[9]
                                    +reqId
                                    +strings[2]
                                    +firstReqId
                                    +strings[3]
                                    +secondReqId
                                    );
                    if (dat == 0) {
                        continue;
                    }
                }

                Integer reqIdObj = new Integer(reqId);
                // The request id maps the reply to its group. If no group is found, polling of the
                // whole match ends, even while the other reply is still pending.
                AtiInterfaceGroupsGroup group =
                    discovery.groupsById.get( reqIdObj );

                if (group == null) {
                    AtiIPDDebug.msg(
                                    discovery.logAddr,
                                    discovery.name(),
                                    strings[17]+reqIdObj
                                   );
                    return;
                }
                try {
                    if (discovery.isDebug()) {
                        AtiIPDDebug.msg(
                                        discovery.logAddr,
                                        discovery.name(),
                                        strings[4]+group);
                    }
                }
                catch(Exception e) {
                    throw e;
                }
                String host = atiPdu.getHost();

                // With the flag at zero, a reply whose host differs from the group's host address
                // is logged and skipped.
                if (!group.host.address().equals(host)) {
                    AtiIPDDebug.msg(discovery.logAddr,
                                    discovery.name(),
                                    strings[10]+host);
                    if (dat == 0) {
                        continue;
                    }
                }

                // The security settings are copied from the group's request PDU before decodeSNMP
                // is called on the reply.
                atiPdu.setSecurity(group.pdu.getSecurity());
                atiPdu.decodeSNMP();

                boolean badPDU = false;
                if (atiPdu.hasError()) {
                    AtiIPDDebug.msg(group.host.address(),
                                    discovery.name(),
                                    strings[12] +
                                    atiPdu.getErrorStatus() +
                                    strings[8] +
                                    atiPdu.getErrorIndex());
                    badPDU = true;
                }

                // A reply with fewer variables than the request is treated as bad, just like one
                // carrying an error status.
                if (group.pdu.getNumVars() > atiPdu.getNumVars()) {
                    AtiIPDDebug.msg(
                                    group.host.address(),
                                    discovery.name(),
                                    strings[18]
                                   );
                    badPDU = true;
                }

                try {
                    if (! badPDU) {
                        group.processResponse(atiPdu, firstRun);
                    }
                }
                catch(Exception e) {
                    throw e;
                }
                // Bad replies still count, so an error reply can complete the match. Two replies
                // from the same side also reach the count of two, leaving the other side unread.
                responseCount++;
            }
            catch(SocketException e) {
                AtiIPDError.msg(discovery.logAddr, discovery.name(), strings[15], e);
                stopped = true;
                break;
            }
            catch(Exception e) {
                AtiIPDError.msg(discovery.logAddr, discovery.name(), strings[7], e);
                stopped = true;
                break;
            }

            if (responseCount >= 2) {
                return;
            }
        }
    }

    /**
     * Built at class load: each entry passes through toKeyChars and then decrypt. The indexes are
     * used for the name, the log messages and the configuration keys.
     */
    private static final String strings[] = {
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars(""))
    };

    private static char[] toKeyChars(String str)
    {
        char[] keyChars = str.toCharArray();
        // Only a one-character input is XORed with 0x47; inputs of any other length come back
        // unchanged as a char array.
        if ( keyChars.length == 1 )
            keyChars[0] ^= 0x47;
        return keyChars;
    }

    /**
     * XORs each character in place with one of five fixed key characters, chosen by position
     * modulo 5; for example, index 7 uses case 2. The result is interned, so equal results share
     * one instance.
     */
    private static String decrypt(char[] str)
    {
        int keyLen = str.length;
        for (int i = 0; keyLen > i; ++i)
        {
            char keyChar;
            switch (i%5)
            {
                case 0:
                    keyChar = '_';
                    break;
                case 1:
                    keyChar = 'O';
                    break;
                case 2:
                    keyChar = 'c';
                    break;
                case 3:
                    keyChar = '\36';
                    break;
                default:
                    keyChar = 'G';
            }

            str[i] ^= keyChar;
        }

        return new String(str).intern();
    }

}
