/*
 * Extends the layer-3 MPLS vendor extension with two discovery states that walk LDP peer data for
 * a router. In state 0, addVars requests one column, and processRow turns each returned row into a
 * new AtiLDPPeer added to the router node. In state 1, addVars requests three more columns, and
 * processRow finds the peer stored earlier under the row's index and writes session state and two
 * counters onto it. Every other state is passed to the superclass. State 1 depends on state 0
 * having run first, because an update for an index with no stored peer is logged and rejected.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiLDPPeer;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class JuniperMRouter_L3MPLS extends AtiLayer3MPLSVendorExtension
{
    private static final String mplsTableOid;
    private static final String labelSpaceOid;
    private static final String ldpPeerOid;
    private static final String sessionStateOid;
    private static final String peerStateOid;

    /**
     * Decoded constants used by position: 6, 12, 13, 14, 15 and 16 serve as column names for
     * requests and index lookups; 4, 5 and 10 are columns read in state 1; 1, 2, 3 and 7 are peer
     * property names; 0, 8, 9 and 11 are debug message fragments.
     */
    private static final String[] messageStrings = new String[17];
    /**
     * Runs once when the class loads, so every constant is decoded and interned before any
     * instance method reads it.
     */
    static
    {
        mplsTableOid = toString(toCharArray(""));
        ldpPeerOid = toString(toCharArray(""));
        sessionStateOid = toString(toCharArray(""));
        peerStateOid = toString(toCharArray(""));
        labelSpaceOid = toString(toCharArray(""));
        messageStrings[0] = toString(toCharArray(""));
        messageStrings[1] = toString(toCharArray(""));
        messageStrings[2] = toString(toCharArray(""));
        messageStrings[3] = toString(toCharArray(""));
        messageStrings[4] = toString(toCharArray(""));
        messageStrings[5] = toString(toCharArray(""));
        messageStrings[6] = toString(toCharArray(""));
        messageStrings[7] = toString(toCharArray(""));
        messageStrings[8] = toString(toCharArray(""));
        messageStrings[9] = toString(toCharArray(""));
        messageStrings[10] = toString(toCharArray(""));
        messageStrings[11] = toString(toCharArray(""));
        messageStrings[12] = toString(toCharArray(""));
        messageStrings[13] = toString(toCharArray(""));
        messageStrings[14] = toString(toCharArray(""));
        messageStrings[15] = toString(toCharArray(""));
        messageStrings[16] = toString(toCharArray(""));
    }

    @Override
    public void addVars(final AtiPdu pdu, final AtiIPDHost host)
    {
        // A nonzero debugLevel changes the flow below: in state 0 the early return is skipped and
        // control falls through into case 1.
        boolean debugMe = AtiLayer3Host.debugLevel != 0;
        switch (currentState)
            {
                case 0:
                    // State 0 asks for a single column, and with debugLevel zero nothing else is
                    // added.
                    pdu.addVar(messageStrings[12]);
                    if (!debugMe)
                        return;
                case 1:
                    break;
                default:
                    super.addVars(pdu, host);
                    return;
            }
        // Reached in state 1, or in state 0 with debugging on, and requests three columns in this
        // order; with debugLevel zero the inherited variables are left out.
        pdu.addVar(messageStrings[15]);
        pdu.addVar(messageStrings[13]);
        pdu.addVar(messageStrings[14]);
        if (!debugMe)
            return;
        super.addVars(pdu, host);
    }

    @Override
    public boolean processRow(final AtiPdu pdu, final AtiIPDHost host)
    {
        // State 0 creates peers and state 1 updates them; for any other state the superclass
        // result is discarded and true is returned.
        switch (currentState)
            {
                case 0:
                    return addLdpPeerRow(pdu, host);
                case 1:
                    return updateLdpPeerRow(pdu, host);
                default:
                    {
                        super.processRow(pdu, host);
                    }
                    break;
            }
        return true;
    }

    boolean addLdpPeerRow(final AtiPdu pdu, final AtiIPDHost host)
    {
        // The cast assumes host is an AtiLayer3Host; any other type raises ClassCastException.
        AtiLayer3Host layer3Host = (AtiLayer3Host)host;
        AtiLayer3Router routerNode = layer3Host.node;
        // The row's instance suffix under column messageStrings[16] becomes the peer's key, and it
        // is passed with the new peer to the inherited setLabelSpaces before the peer is stored.
        String index = pdu.indexPortionOf(messageStrings[16]);
        AtiLDPPeer peer = new AtiLDPPeer();
        setLabelSpaces(layer3Host, peer, index);
        routerNode.addLdpPeer(peer);
        // Always true, so each state-0 row adds exactly one peer.
        return true;
    }

    boolean updateLdpPeerRow(final AtiPdu pdu, final AtiIPDHost host)
    {
        AtiLayer3Host layer3Host = (AtiLayer3Host) host;
        AtiLayer3Router routerNode = layer3Host.node;
        // The peer is looked up by this instance suffix, so a match requires state 0 to have
        // stored a peer under the same index.
        String index = pdu.indexPortionOf(messageStrings[6]);
        AtiLDPPeer peer = routerNode.peerWithIndex(index);
        if (peer == null)
            {
                // A row with no matching peer is logged with its index and reported as failed by
                // returning false.
                AtiIPDDebug.msg(layer3Host, name, new StringBuilder(messageStrings[11]).append(index).toString());
                return false;
            }
        // Each value is cast to AtiAsnInteger, so a column of another type raises
        // ClassCastException; the two counters are widened to long before being stored.
        AtiAsnInteger asnInt = (AtiAsnInteger) pdu.getValue(messageStrings[5]);
        int newState = asnInt.value();
        // The numeric state goes through the inherited translateSessionState, and the peer keeps
        // the resulting text rather than the number.
        String sessionState = translateSessionState(newState);
        asnInt = (AtiAsnInteger) pdu.getValue(messageStrings[4]);
        long sentCount = asnInt.value();
        asnInt = (AtiAsnInteger) pdu.getValue(messageStrings[10]);
        long rxCount = asnInt.value();
        AtiIPDDebug.msg(layer3Host, name, new StringBuilder(messageStrings[0]).append(sessionState).append(messageStrings[9]).append(sentCount).append(messageStrings[8]).append(rxCount).toString());
        // Properties are written only after all three values have been read, so a failing cast
        // leaves the peer unchanged; the true flag under messageStrings[7] marks the peer as
        // updated by this state.
        peer.setProperty(messageStrings[7], true);
        peer.setProperty(messageStrings[3], sentCount);
        peer.setProperty(messageStrings[2], rxCount);
        peer.setProperty(messageStrings[1], sessionState);
        return true;
    }

    /**
     * Interning makes equal decoded constants share one String instance.
     */
    private static String toString(char[] chars) { return new String(chars).intern(); }

    // Decodes an encoded string constant with a rotating XOR key.
    private static char[] toCharArray(String key)
    {
        char[] keyChars = key.toCharArray();
        // A single-character input is XORed twice at index 0, first with 0x5F and then with 0x63,
        // for a net XOR of 0x3C.
        if (keyChars.length == 1)
            keyChars[0] ^= 0x5F;
        char modifier;
        // The key repeats every five characters: index 0 uses 0x63, index 4 uses 0x5F, and index 5
        // uses 0x63 again.
        for (int index = 0, len = keyChars.length; index < len; ++index)
            {
                switch ((index % 5))
                    {
                        case 0:
                            modifier = 0x63;
                            break;
                        case 1:
                            modifier = 0x1b;
                            break;
                        case 2:
                            modifier = 0x68;
                            break;
                        case 3:
                            modifier = 0x59;
                            break;
                        default:
                            modifier = 0x5F;
                    }
                keyChars[index] ^= modifier;
            }
        return keyChars;
    }
}
