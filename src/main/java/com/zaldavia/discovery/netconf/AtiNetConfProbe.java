/*
 * Opens a NETCONF session to one host with a given credential and can write the device's
 * capability list into the report directory. connect treats a host that has an ncFile as already
 * connected, ends the probe when no credential was set, and otherwise calls openSession.
 * openSession arms an AtiNetConfProbeTimer for the processor's connect timeout around the blocking
 * device.open. Failures whose message matches a known entry end quietly, and any other failure is
 * reported as an error. isConnected then gates subclass work and saveReport, and cleanup closes
 * the device.
 */
package com.zaldavia.discovery.netconf;

import com.zaldavia.discovery.core.AtiIPDSynchronousProbe;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.message.AtiIPDReporter;
import com.zaldavia.discovery.utils.netconf.AtiNetConfDevice;
import com.zaldavia.discovery.utils.netconf.AtiNetConfDeviceFactory;
import com.zaldavia.discovery.utils.utils.AtiNetConfCredential;
import com.tailf.jnc.Element;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * This class attempts to collect NETCONF capabilities from agents.
 * The capabilities can be recorded on the file system.
 * 
 */
public class AtiNetConfProbe extends AtiIPDSynchronousProbe {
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
		 decodeChars(xorChars("")),
		 decodeChars(xorChars("")),
		 decodeChars(xorChars("")),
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
	
    /**
     * Set through setCredential before connect. A null value makes connect set shouldExit instead
     * of opening a session.
     */
    AtiNetConfCredential credential;
    /**
     * Created in openSession and cleared in cleanup. It stays null when an ncFile lets connect
     * skip the session.
     */
    AtiNetConfDevice device;
    boolean legacyMode;
    /**
     * One static switch shared by every probe and both processors. It adds version 1.0 alongside
     * 1.1, changes the logged processor mode and adds a finished-probe message. It starts false
     * and nothing here sets it.
     */
    public static boolean verbose = false;

    public AtiNetConfProbe(ThreadGroup tg, String name, boolean legacyMode) {
        super(tg, name);
        this.legacyMode = legacyMode;
    }
    
    /**
     * Checks at run time for the JNC library. Element.setDebugLevel throws NoClassDefFoundError
     * when the classes are absent, which is reported and yields false. On success it also leaves
     * the JNC debug level at 0.
     */
    public static boolean testJarExistence() {
    	try {
    		Element.setDebugLevel(0);
    	} catch (NoClassDefFoundError e) {
    		AtiIPDError.msg(strings[21], strings[22]);
    		return false;
    	}
    	return true;
    }

    /** Set the credentials to use for this probe. */
    public void setCredential(AtiNetConfCredential cred) { credential = cred; }
    public AtiNetConfCredential getCredential() { return credential; }

    /** Cleanup this probe. Try to close the netconf device. */
    public void cleanup() {
        super.cleanup();
        // The field is cleared before closing, so a second cleanup finds null and does not close
        // again. Close failures are only printed to standard output.
        AtiNetConfDevice d = device;
        device = null;
        try {
            if (d != null ) { d.close(); }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }

    }

    /** Does nothing here; subclasses do the work. */
    public void doWork() {}

    /** Connect the underlying Netconf session. */
    public void connect() {
        // A host with an ncFile counts as connected without any session, so device stays null.
        if (host.ncFile() != null) {
            this.isConnected = true;
            return;
        }
        if (credential == null) {
            this.shouldExit = true;
            return;
        }
        // Element.setDebugLevel is static, so agent debug raises the JNC level to 4 for every
        // session, not just this one.
        if (processor.agent().debug) {
            Element.setDebugLevel(4);
        }
        openSession();
    }

    /** Tries to open a Netconf session to the agent. */
    void openSession() {

        device = AtiNetConfDeviceFactory.getNetConfDevice(legacyMode);

        AtiNetConfProbeTimer timer = new AtiNetConfProbeTimer();
        timer.setSubType(strings[16]);
        timer.setProbe(this);

        // The timer is armed before the blocking open so the processor can act once connectTimeout
        // passes. It is cancelled afterwards on both the failure and success paths.
        processor.scheduleTimeout(timer, processor.connectTimeout());

        try {
	        AtiIPDDebug.msg(host, processor.name(), strings[15]);
	        device.open(host.address(), credential.getUserName(), credential.getPassword(),
                    credential.getPort());
        } catch (Exception e) {
            try { timer.cancel(); } catch (Exception ee) {}
            // If the probe was told to exit while open ran, the failure is dropped without any
            // log.
            if (this.shouldExit) { return; }
            String msg = e.getMessage();
            AtiIPDDebug.msg(host, processor.name(), strings[9] + msg);
            // A null message cannot be matched, so it ends after the debug line alone.
            if (msg == null) { return; }

            // Each check compares the message, exactly or as a prefix, with a table entry and
            // returns quietly on a match. Only an unmatched message reaches the error report
            // below.
            if (e.getMessage().equals(strings[13])) {
                return;
            }
            if (e.getMessage().startsWith(strings[7])) {
                return;
            }
            if (e.getMessage().equals(strings[17])) {
                return;
            }
            if (e.getMessage().startsWith(strings[5])) {
                return;
            }
            if (e.getMessage().equals(strings[18])) {
                return;
            }
            if (e.getMessage().equals(strings[11])) {
                return;
            }
            if (e.getMessage().equals(strings[12])) {
                return;
            }
            if (e.getMessage().equals(strings[4])) {
                return;
            }
            if (e.getMessage().equals(strings[20])) {
                return;
            }
            if (e.getMessage().equals(strings[2])) {
                return;
            }
            if (e.getMessage().startsWith(strings[6])) {
                return;
            }
            if (e.getMessage().startsWith(strings[10])) {
                return;
            }
            if (e.getMessage().startsWith(strings[14])) {
                return;
            }

            // Unexpected failures go to the error channel with the exception attached, and
            // isConnected stays false.
            AtiIPDError.msg(host, processor.name(), strings[19] + e, e);
            return;
        }
        try { timer.cancel(); } catch (Exception e) {}
        // An exit request that arrived during a successful open still leaves the probe
        // unconnected.
        if (this.shouldExit) { return; }
        AtiIPDDebug.msg(host, processor.name(), strings[8]);
        if (! this.shouldExit) {
            isConnected = true;
            AtiIPDDebug.msg(host, processor.name(), strings[3]);
        }
    }

    /** This method actually uses the device to get the capabilities. */
    void logCapabilities() {
        // The capability text is saved under a base name from the first table entry, and the host
        // derives the final file name from it.
        saveReport(strings[0], device.capabilitiesString());
    }

    /** Write the String to a file with given filename. */
    void saveReport(String filename, String report) {
		// Nothing is written without a report directory or a connected session. FileOutputStream
		// replaces any existing file of the same name.
		if (AtiIPDReporter.getReportDirectory() == null) { return; }
		if (!isConnected) { return; }
		String normalizedFileName = host.generateFileName(filename);
		
		File reportFile = new File(AtiIPDReporter.getReportDirectory(), normalizedFileName);
		BufferedWriter reportWriter = null;
		try {
			reportWriter = new BufferedWriter (
				new OutputStreamWriter(new FileOutputStream(reportFile)));
		} catch (Exception fe) {
			Object[] params = {host.address()};
			// When the file cannot be created, the error carries the host address as a parameter
			// and the write is skipped.
			AtiIPDError.msg(host, normalizedFileName, strings[1], params, fe);
			return;
		}
		try {
			// Write errors are swallowed, but the writer is still closed below.
			reportWriter.write(report);
		} catch (Exception e) {}
		try {
			if (reportWriter != null) { reportWriter.close(); }
		} catch (Exception e) {}
	}
	/**
	 * Only a one-character input is XORed with 14. Other input is returned unchanged.
	 */
	private static char[] xorChars(String source) {
        char[] current = source.toCharArray();
        int xorkey = 14;
        if (current.length == 1) {
          current[0] ^= xorkey;
        }
        return current;
    }
    /**
     * XORs each character in place with a five-entry key indexed by position mod 5, then interns
     * the result.
     */
    private static String decodeChars(char[] source) {
        char[] result = source;
        for (int i = 0, len = source.length; i < len; i++) {
            result[i] ^= new char[] { 0x3c, 0x77, 0x2c, 0x05, 0x0e } [ i % 5 ];
        }
        return (new String(result)).intern();
    }
}
