/*
 * Configures NETCONF probing that tries one preferred credential per host and logs each result.
 * initialize loads the logCredentials switch from configuration. getProbe supplies a non-legacy
 * AtiNetConfPreferredCredentialProbe, and setCredentialsForProbe gives it the shared credential
 * field. logProbeFinished writes debug lines for connected probes and then always passes the probe
 * on to finishedProbeForHost. Host selection is inherited unchanged from AtiNetConfProcessor.
 */
package com.zaldavia.discovery.netconf;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSynchronousProbe;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.utils.utils.AtiNetConfCredential;
import com.zaldavia.discovery.utils.utils.AtiProperties;

/**
 * A netconf processor that checks credentials.
 *
 */
public class AtiNetConfPreferredCredentialProcessor extends AtiNetConfProcessor {
	private static final String[] strings = {decodeChars(xorChars("")),
		decodeChars(xorChars("")), decodeChars(xorChars("")), 
		decodeChars(xorChars("")), decodeChars(xorChars(""))};

    /**
     * One credential is shared by every probe this processor hands out. It is package-visible and
     * not assigned here, and when it is null, connect ends each probe through shouldExit.
     */
    AtiNetConfCredential credential;
    private boolean logCredentials;

    /**
     * Initialize the processor with a parent discovery instance.
     */
    public AtiNetConfPreferredCredentialProcessor(AtiIPDDiscovery parent) {
        super(parent);
    }

    /** Return the name of this processor. */
    public String name() { return strings[2]; }

    public void initialize() {
        super.initialize();
        // logCredentials keeps its default false until initialize runs.
        logCredentials = AtiProperties.config().getPropertyAsBoolean(strings[0], strings[1]);
    }

    /** Set the preferred credential on the probe. */
    public void setCredentialsForProbe(AtiIPDHost h, AtiIPDSynchronousProbe probe) {
        ((AtiNetConfProbe)probe).setCredential(credential);
    }

    /** Return a new netconf probe. */
    public AtiNetConfProbe getProbe(AtiIPDHost h, ThreadGroup tg, String name) {
        // Passing false makes the probe ask AtiNetConfDeviceFactory for the non-legacy device when
        // it opens a session.
        return new AtiNetConfPreferredCredentialProbe(tg, name, false);
    }

    public boolean processHost(AtiIPDHost h) {
        return super.processHost(h);
    }

    /** Log the outcome of a finished probe and hand it on. */
    void logProbeFinished(AtiNetConfProbe probe) {
        // Only connected probes are logged. With logCredentials on and a credential present, the
        // user name is written, plus the second message when verbose is set. Otherwise only the
        // second message is written, so user names appear only when logCredentials is true.
        if (probe.isConnected()) {
            if (logCredentials && probe.getCredential() != null) {
				AtiIPDDebug.msg(probe.host(), name, strings[4] +
								probe.getCredential().getUserName());
				if (AtiNetConfProbe.verbose) {
					AtiIPDDebug.msg(probe.host(), name,
									strings[3]);
				}
			} else {
				AtiIPDDebug.msg(probe.host(), name,
								strings[3]);
			}
        }
        // Runs for every probe, connected or not, so the base processor always sees the probe
        // finish.
        super.finishedProbeForHost(probe);
    }
	/**
	 * XOR with 33 applies only to a one-character input. Other input is returned as is.
	 */
	private static char[] xorChars(String source) {
        char[] current = source.toCharArray();
        int xorkey = 33;
        if (current.length == 1) {
        	current[0] ^= xorkey;
        }
        return current;
    }
    /**
     * XORs each character in place with a five-entry key chosen by index mod 5. The caller's array
     * is altered, and the interned string is returned.
     */
    private static String decodeChars(char[] source) {
        char[] result = source;
        for (int i = 0, len = source.length; i < len; i++) {
            result[i] ^= new char[] { 0x1f, 0x39, 0x05, 0x71, 0x21 } [ i % 5 ];
        }
        return (new String(result)).intern();
    }
}
