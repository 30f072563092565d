/*
 * Decides from the host's vendor profile whether a host gets NETCONF probing, and reads the host
 * limit from configuration. processHost accepts only hosts that do SNMP and have a profile, then
 * checks two boolean profile properties. When the first is true the host is accepted directly.
 * Otherwise the second must be true, and the host is also switched to SSH. A debug line records
 * the chosen mode and the current hostsInPlay count.
 */
package com.zaldavia.discovery.netconf;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSynchronousProcessor;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.utils.utils.AtiProperties;
import com.zaldavia.discovery.vendorcore.AtiVendorSpecification;

/**
 * An abstract netconf processor.
 *
 */
public abstract class AtiNetConfProcessor extends AtiIPDSynchronousProcessor {
	private static final String[] strings = 
		{decodeChars(xorChars("")),
		 decodeChars(xorChars("")),
		 decodeChars(xorChars("")),
		 decodeChars(xorChars("")),
		 decodeChars(xorChars("")),
		 decodeChars(xorChars("")),
		 decodeChars(xorChars("")),
		 decodeChars(xorChars("")),
		 decodeChars(xorChars("")),
		 decodeChars(xorChars("")),
		 decodeChars(xorChars(""))};

    public AtiNetConfProcessor(AtiIPDDiscovery parent) {
        super(parent);
    }

    /**
     * Read from configuration on each call rather than stored in this class.
     */
    public int maxHosts() { return AtiProperties.config().getPropertyAsInt(strings[10], strings[9]); }

    /** Return the name of this processor. */
    public String name() { return strings[0]; }

    /** Decide from the host's vendor profile whether this processor handles the host. */
    public boolean processHost(AtiIPDHost h) {
        if (!h.doesSNMP()) { return false; }
        AtiVendorSpecification profile = h.profile();
        if (profile == null) { return false; }
        String mode = ""; int portNumber = 0;
        // Both profile lookups default to false, so a profile lacking these properties rejects the
        // host.
        if (!profile.getPropertyAsBoolean(strings[1], false)) {
			AtiIPDDebug.msg(h, name, strings[3]);
			if (!profile.getPropertyAsBoolean(strings[7], false)) {
				AtiIPDDebug.msg(h, name, strings[6]);
                return false;
            }
            mode = strings[2];
            // setSSH is called only on this fallback path. It stays in effect even when verbose
            // changes the mode that is logged.
            h.setSSH();
			// verbose changes only the mode name in the log line, not whether the host is
			// accepted.
			if(AtiNetConfProbe.verbose) { mode = strings[5]; }
        } else {
            mode = strings[5];
        }

        AtiIPDDebug.msg(h, name, strings[8] + mode +
            strings[4] + this.hostsInPlay());
        return true;
    }
	private static char[] xorChars(String source) {
        char[] current = source.toCharArray();
        int xorkey = 43;
        if (current.length == 1) {
        	current[0] ^= xorkey;
        }
        return current;
    }
    /**
     * XORs each character in place with a five-entry key chosen by index mod 5 and returns the
     * interned string.
     */
    private static String decodeChars(char[] source) {
        char[] result = source;
        for (int i = 0, len = source.length; i < len; i++) {
            result[i] ^= new char[] { 0x68, 0x13, 0x2b, 0x71, 0x2b } [ i % 5 ];
        }
        return (new String(result)).intern();
    }
}
