/*
 * Chooses which SNMP version to try first for a host from the agent's stored preference, limited
 * to the versions enabled by the inherited useV1/useV2/useV3 flags. processHost records that
 * choice as the host's processor state (1 for v3, 5 for v1, 6 for v2). anotherTable then moves a
 * v3 host that answers SNMPv3 on to state 19. finishedHost logs the outcome and hands the host
 * back to the agent. The static flag AtiIPDPingProcessor.processorLoadFailed changes branches in
 * every one of these methods except setSecurity.
 */
package com.zaldavia.discovery.addressDiscovery;

import com.zaldavia.discovery.core.AtiBasicDiscoveryHost;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class AtiIPDInitialSNMPPreferredProcessor extends AtiIPDInitialSNMPProcessor {

	/**
	 * Message texts used by the debug calls, built once when the class loads; each is read only by
	 * its index.
	 */
	private static final String[] strings = { 
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars(""))
    };

    /**
     * Constructor
     */
    public AtiIPDInitialSNMPPreferredProcessor(AtiIPDDiscovery agent) {
        super(agent);
    }

    /**
     * Initialize.
     */
    @Override
    public void initialize(){ 
        super.initialize();

        AtiIPDDebug.msg(name, new StringBuilder( strings[2] ).append( useV1 ).append( strings[5] ).append( useV2 ).append( strings[1] ).append( useV3 ).toString());

        // When processorLoadFailed is set, both the all-versions message and the strings[3]
        // message are logged.
        if (checkAllVersions) {
            AtiIPDDebug.msg(name, strings[8]);
            if (AtiIPDPingProcessor.processorLoadFailed) {
                AtiIPDDebug.msg(name, strings[3]);
            }
        } else {
            AtiIPDDebug.msg(name, strings[3]);
        }

        if (sequentialCommunityStrings) {
            AtiIPDDebug.msg(name, strings[7]);
        }

        if (reportSecurityInfo) {
            AtiIPDDebug.msg(strings[4], strings[6]);
        }
    }

    @Override
    public boolean processHost(AtiIPDHost host) {
        // Read once so that every decision below uses the same value for this host.
        boolean except = AtiIPDPingProcessor.processorLoadFailed;
        int version=0;

        if ( ! useV1 && ! useV2 && ! useV3 ) {
            return false;
        }

        // A result of 0 means the agent holds no preference; any value outside 1..3 is logged and
        // rejects the host.
        version = agent.preferredSNMPVersion((AtiBasicDiscoveryHost) host);

        if (version != 0) {
            if (version > 3 || version < 1) {
                AtiIPDDebug.msg(host, name, new StringBuilder (strings[15]).append( version ).toString());
                return false;
            }
            // A preferred version that is switched off is cleared to 0 rather than rejected, so
            // the host still reaches the state step below.
            if ( version == 3 && ! useV3 ) {
                AtiIPDDebug.msg(host, name, new StringBuilder (strings[20]).append( version ).append( strings[13] ).toString());
                version = 0;
            }
            if ( version == 2 && ! useV2 ) {
                AtiIPDDebug.msg(host, name, new StringBuilder (strings[12]).append( version ).append( strings[19] ).toString());
                version = 0;
            }
            if ( version == 1 && ! useV1 ) {
                AtiIPDDebug.msg(host, name, new StringBuilder (strings[22]).append( version ).append( strings[17] ).toString());
                version = 0;
            }
        }

        if ( version == 0 ) {
            AtiIPDDebug.msg(host, name, strings[16]);
        }

        // -- set the new state for the preferred version
        setState: {
            // Each match sets the state and normally leaves the block. If except is true the break
            // is skipped and the later checks fail. For example, with version 3 and useV3, the
            // state becomes 1, then the v1 and v2 checks fail and the method returns false.
            // Version 0 matches no case and also returns false.
            if ( useV3 && version == 3 )  {
                host.processorState(1);
                if ( ! except ) break setState;
            }
            if ( useV1 && version == 1 )  {
                host.processorState(5);
                if ( ! except ) break setState;
            }
            if ( useV2 && version == 2 )  {
                host.processorState(6);
                if ( ! except ) break setState;
            }
            if ( reportSecurityInfo ) {
                AtiIPDDebug.msg(host, name, new StringBuilder (strings[14]).append( version ).append( strings[21] ).toString());
            }
            return false;
        }
        // -- report it
        if ( reportSecurityInfo ) {
            AtiIPDDebug.msg(host, name, new StringBuilder (strings[18]).append( version ).toString());
        }
        // Reached only when a state was set and except was false.
        return true;
    }

    @Override
    public void setSecurity(AtiIPDHost host, AtiPdu pdu) {
    }

    @Override
    public boolean anotherTable(AtiIPDHost host) {
        // State 1 (v3) is the only state that can ask for another table, and only for a host that
        // is not discarded and does SNMPv3.
        switch (host.processorState()) {
        case 1:
            if (host.discard()) {
                return false;
            }
            // -- if the host does SNMPv3, move on to the next v3 table
            if (host.doesSNMPv3()) {
                host.processorState(19);
                // When the flag is set, the state is still changed to 19, but control falls
                // through and the method returns false.
                if ( ! AtiIPDPingProcessor.processorLoadFailed ) return true;
            }
            // deliberately fallthrough
        case 6:
        case 5:
            return false;
        }

        // -- doesn't need to get here ... but ok (case falls thru above too)
        return false;
    }

    @Override
    public void finishedHost(AtiIPDHost host) {
        // Only hosts with a known broadcast address get the extra message.
        if (host.broadcastAddress() != null) {
            AtiIPDDebug.msg(host, name, strings[10]);
        }
        if (host.doesSNMP()) {
            AtiIPDDebug.msg(host, name, strings[11]);
            if (AtiIPDPingProcessor.processorLoadFailed)
                AtiIPDDebug.msg(host, name, strings[9]);
        } else {
            AtiIPDDebug.msg(host, name, strings[9]);
        }
        // Hands the host back to the agent after logging, so the messages come before the agent's
        // handling.
        agent.finishedHost(this, host);
    }

    /**
     * Check to see if we are checking/discovering this community.  Always
     * false for this processor.
     */
    @Override
    protected boolean discoveringV1Community(AtiIPDHost host) {
        return false;
    }

    /**
     * The long name of the processor
     */
    @Override
    public String name() {
        return strings[0];
    }

	/**
	 * Only a one-character input is XORed with 14 before decoding. Longer inputs pass through
	 * unchanged, and an empty input gives an empty array.
	 */
	private static char[] toKeyedChars(String target) {
        char[] chars = target.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (14 ^ chars[0]);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that repeats every five positions, then interns the
     * resulting string.
     */
    private static String decodeString(char[] chars) {
        char[] out = chars;
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            char ch = out[i];
            short b;
            switch (i % 5) {
                case 0: b = 0x004a; break;
                case 1: b = 0x0049; break;
                case 2: b = 0x005a; break;
                case 3: b = 0x0052; break;
                default: b = 0x000e; break;
            }
            out[i] = (char)(ch ^ b);
        }
        return new String(out).intern();
    }

}
