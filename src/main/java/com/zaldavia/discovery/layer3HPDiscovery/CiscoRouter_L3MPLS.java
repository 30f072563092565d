/*
 * Extends the MPLS vendor extension with a two-state pass over label-distribution peer tables for
 * one host. In state 0, addVars requests one column and processRow builds an AtiLDPPeer for each
 * returned row and adds it to the host's router node. In state 1, another column is requested and
 * each row updates the peer already stored under the same row index, so state 0 must run first.
 * States above 1 go to the superclass. All request and message texts are built once in the static
 * initializer through toCharArray and decodeString.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiLDPPeer;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

/**
 * This class defines a vendor extension processor module for
 * Cisco Label Switching Routers
 */
public class CiscoRouter_L3MPLS extends AtiLayer3MPLSVendorExtension {

    private static final String peerPropertyKey;
    private static final String peerPropertyName;
    private static final String peerPropertyValue;
    private static final String[] texts;

    static {
        String[] decoded = new String[9];
        peerPropertyName = decodeString(toCharArray(""));
        peerPropertyKey = decodeString(toCharArray(""));
        peerPropertyValue = decodeString(toCharArray(""));
        decoded[0] = decodeString(toCharArray(""));
        decoded[1] = decodeString(toCharArray(""));
        decoded[2] = decodeString(toCharArray(""));
        decoded[3] = decodeString(toCharArray(""));
        decoded[4] = decodeString(toCharArray(""));
        decoded[5] = decodeString(toCharArray(""));
        decoded[6] = decodeString(toCharArray(""));
        decoded[7] = decodeString(toCharArray(""));
        decoded[8] = decodeString(toCharArray(""));
        texts = decoded;
    }

    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {

        int level = AtiLayer3Host.debugLevel;

        // With debug level 0, states 0 and 1 each add only their own column and return. At any
        // other level the cases fall through, so state 0 also adds the state 1 column and the
        // superclass's variables.
        switch (currentState) {
            case 0:
                pdu.addVar(texts[7]);
                if (level == 0) return;

            case 1:
                pdu.addVar(texts[6]);
                if (level == 0) return;
            default:
                super.addVars(pdu, host);
        }//switch
    }//addVars

    @Override
    public boolean processRow(AtiPdu pdu,
                              AtiIPDHost host) {

        boolean result = true;

        switch (currentState) {

            case 0:
                result = addLdpPeerRow(pdu, host);
                break;

            case 1:
                result = updateLdpPeerRow(pdu, host);
                break;

            default:
                {
                    super.processRow(pdu, host);
                }
                break;
        }//switch
        return result;
    }//processRow

    boolean addLdpPeerRow(AtiPdu pdu, AtiIPDHost host) {
        AtiLayer3Host target = (AtiLayer3Host) host;
        AtiLayer3Router node = target.node;
        String index = pdu.indexPortionOf(texts[8]);

        AtiLDPPeer addPeer = new AtiLDPPeer();
        // The row index passed here is the same index that updateLdpPeerRow later gives to
        // node.peerWithIndex to find this peer.
        setLabelSpaces(target,
                addPeer, index);
        node.addLdpPeer(addPeer);

        return true;
    }//addLdpPeerRow

    boolean updateLdpPeerRow(AtiPdu pdu, AtiIPDHost host) {
        AtiLayer3Host target = (AtiLayer3Host) host;
        AtiLayer3Router node = target.node;
        String index = pdu.indexPortionOf(texts[4]);
        AtiLDPPeer peerDisc = node.peerWithIndex(index);

        // A row whose index matches no peer from state 0 is only logged, and it returns false
        // instead of creating a peer.
        if (peerDisc == null) {
            //We should have found this peer table row
            AtiIPDDebug.msg(target, name, texts[3] + index);
            return false;
        }
        //This update is for a previously discovered peer
        AtiIPDDebug.msg(target, name, texts[1]);
        peerDisc.setProperty(texts[2], texts[0]);

        return true;
    }//updateLdpPeerRow

    @Override
    public boolean processError(AtiPdu pdu, AtiIPDHost host) {

        // Error status 2 is noSuchName in SNMP. It is logged, and the extension moves on through
        // anotherTable instead of letting the superclass handle the error.
        if (pdu.getErrorStatus() == 2) {
            AtiIPDDebug.msg(host, name, texts[5]);
            return anotherTable(host);
        }
        return super.processError(pdu, host);
    }

    private static char[] toCharArray(String s) {
        char[] chars = s.toCharArray();
        // Single-character strings get an extra XOR with 0x50 before decodeString applies its
        // positional keys.
        if (chars.length == 1) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each char is XORed with a key picked by its position modulo 5. For example, index 7
            // gives 7 % 5 = 2, so key 18. XOR with the same key again restores the char.
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the canonical shared String for equal text.
        return new String(chars).intern();
    }

}//class
