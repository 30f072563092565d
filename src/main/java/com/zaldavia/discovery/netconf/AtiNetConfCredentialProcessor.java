/*
 * Discovers NetConf credentials for hosts and hands them to credential probes. initialize reads
 * the verbose flag and default port, then loads up to twenty configured credentials with
 * duplicates removed. For each host, processHost looks for a per-host NC file and picks a
 * host-specific credential, storing it in a shared field. setCredentialsForProbe then gives that
 * credential and the whole loaded list to the probe, so it must run after processHost for the same
 * host. finishedProbe logs successful connections and always passes the probe on to the
 * superclass.
 */
package com.zaldavia.discovery.netconf;

import com.zaldavia.discovery.core.AtiBasicDiscoveryHost;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSynchronousProbe;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.utils.utils.AtiNetConfCredential;
import com.zaldavia.discovery.utils.utils.AtiProperties;
import com.zaldavia.discovery.vendorcore.AtiVendorSpecification;

import java.io.File;
import java.util.Vector;

public class AtiNetConfCredentialProcessor extends AtiNetConfProcessor {
	/**
	 * Host-specific credential picked by the latest processHost call; it is overwritten per host
	 * and read by setCredentialsForProbe.
	 */
	private AtiNetConfCredential netConfCredential;
	/**
	 * Credentials loaded from configuration in slot order; built once in loadCredentials and
	 * shared by reference with every probe.
	 */
	private Vector<AtiNetConfCredential> credentials;
	private boolean verbose;
	private int defaultPort;

	/**
	 * Message and property-key texts, each built once at class load by xorChars then decodeChars;
	 * code refers to them only by index.
	 */
	private static final String[] strings = new String[] { decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")) };

	public AtiNetConfCredentialProcessor(AtiIPDDiscovery discovery) {
		super(discovery);
	}

	@Override
	public String name() {
		return strings[14];
	}

	@Override
	public void initialize() {
		super.initialize();
		// These two settings must be read before loadCredentials, because parsing uses defaultPort
		// and verbose decides whether rejected entries are logged.
		verbose = AtiProperties.config().getPropertyAsBoolean(strings[17], strings[19]);
		defaultPort = AtiProperties.config().getPropertyAsInt(strings[20], strings[18]);
		loadCredentials();
	}

	/**
	 * Linear scan using sameAs against every credential already accepted; index is used only in
	 * the log message, and a null or empty list never counts as a duplicate.
	 */
	private boolean isDuplicate(AtiNetConfCredential credential, int index) {
		if ((this.credentials == null) || (this.credentials.size() == 0))
			return false;
		for (int i = 0; i < this.credentials.size(); ++i) {
			if (this.credentials.elementAt(i).sameAs(credential)) {
				AtiIPDDebug.msg(name(), new StringBuilder(strings[6]).append(index).toString());
				return true;
			}
		}
		return false;
	}

	private void loadCredentials() {
		String credentialString = null;
		this.credentials = new Vector<AtiNetConfCredential>();

		// credentials are configured in numbered slots 0..19
		for (int i = 0;; ++i) {
			// Slots run 0 through 19, so a credential configured under slot 20 or higher is never
			// read.
			if (i >= 20) {
				if (this.credentials.size() == 0)
					AtiIPDDebug.msg(name(), strings[3]);
				return;
			}

			credentialString = AtiProperties.config().getProperty(new StringBuilder(strings[1]).append(i).toString());
			if (credentialString == null)
				continue;

			// A null result means the string could not be parsed; that slot is skipped, and its
			// text is logged only when verbose is on.
			AtiNetConfCredential credential = AtiNetConfCredential.fromCredentialString(credentialString, i,
					this.defaultPort);
			if (credential == null) {
				if (this.verbose)
					AtiIPDDebug.msg(name(), new StringBuilder(strings[5]).append(credentialString).toString());
				continue;
			}

			// The first occurrence wins: a later slot holding the same credential is dropped, so
			// list order follows slot numbers.
			if (isDuplicate(credential, i))
				continue;
			if (this.verbose)
				AtiIPDDebug.msg(name(),
						new StringBuilder(strings[2]).append(credential.getVersion()).append(strings[0])
								.append(credential.getUserName()).append(strings[4])
								.append(credential.getPort()).toString());
			this.credentials.add(credential);
		}
	}

	@Override
	public void setCredentialsForProbe(AtiIPDHost host, AtiIPDSynchronousProbe probe) {
		AtiNetConfCredentialProbe credentialProbe = (AtiNetConfCredentialProbe) probe;
		credentialProbe.credential2 = this.netConfCredential;
		// The probe gets the same Vector object, so it shares this list rather than a copy of it.
		credentialProbe.credentials = this.credentials;
		credentialProbe.prepareCredential();
	}

	@Override
	public AtiNetConfProbe getProbe(AtiIPDHost host, ThreadGroup probeThreadGroup, String name) {
		// The probe's connection mode follows the host's doSSH setting.
		return new AtiNetConfCredentialProbe(probeThreadGroup, name, host.doSSH());
	}

	@Override
	public boolean processHost(AtiIPDHost host) {
		if (!super.processHost(host))
			return false;
		// Runs before the doesNetConf check, so a matching NC file is recorded even for hosts this
		// method then rejects.
		locateNcFile(host);
		if (host.doesNetConf())
			return false;

		AtiBasicDiscoveryHost basicHost = (AtiBasicDiscoveryHost) host;
		// Asks the agent with 111 first and falls back to 110 only when that gives null.
		this.netConfCredential = this.agent.credentialNetConf(basicHost, 111);
		if (this.netConfCredential == null)
			this.netConfCredential = this.agent.credentialNetConf(basicHost, 110);
		// A host is rejected only when there is neither a configured credential list nor a
		// host-specific credential.
		if (this.credentials.size() == 0)
			if (this.netConfCredential == null)
				return false;
		if (this.netConfCredential != null) {
			if (this.verbose) {
				AtiIPDDebug.msg(host, this.name, new StringBuilder(strings[16])
						.append(this.netConfCredential.getUserName()).toString());
				// With verbose on but probe verbosity off, it returns after the user-name message
				// and skips the second message.
				if (!AtiNetConfProbe.verbose)
					return true;
			}
			AtiIPDDebug.msg(host, this.name, strings[15]);
		}
		return true;

	}

	void finishedProbe(AtiNetConfProbe probe) {
		if (probe.isConnected()) {
			if (this.verbose) {
				AtiIPDDebug.msg(probe.host(), this.name,
						new StringBuilder(strings[8]).append(probe.credential.getUserName()).toString());
				if (AtiNetConfProbe.verbose)
					AtiIPDDebug.msg(probe.host(), this.name, strings[7]);
			} else {
				AtiIPDDebug.msg(probe.host(), this.name, strings[7]);
			}
		}
		// Runs whether or not the probe connected.
		super.finishedProbeForHost(probe);
	}

	private void locateNcFile(AtiIPDHost host) {
		AtiVendorSpecification profile = host.profile();
		if (profile == null)
			return;

		String sysName = host.node.sysName();
		if ((sysName == null) || (sysName.length() == 0))
			return;

		String directoryPath = profile.getProperty(strings[12]);
		if ((directoryPath == null) || (directoryPath.length() == 0))
			return;

		File ncFile = new File(directoryPath);
		if (!ncFile.exists()) {
			AtiIPDDebug.msg(host, this.name, new StringBuilder(strings[11]).append(directoryPath).toString());
			return;
		}
		if (!ncFile.isDirectory()) {
			AtiIPDDebug.msg(host, this.name, new StringBuilder(strings[10]).append(directoryPath).toString());
			return;
		}
		// list() returns null on an I/O error, and its order is unspecified, so "first match"
		// depends on the file system.
		String[] fileNames = ncFile.list();

		if (fileNames == null)
			return;

		// pick the first file whose name is the host's sysName, or begins with it and then a character that is no letter or digit
		for (int j = 0; j < fileNames.length; ++j) {
			String fileName = fileNames[j];
			// Example with sysName "core1": "core1" and "core1.xml" match, because the length is
			// equal or '.' is not a letter or digit; "core10.xml" does not match, because '0' is a
			// digit.
			if (fileName.startsWith(sysName) && (fileName.length() == sysName.length()
					|| !Character.isLetterOrDigit(fileName.charAt(sysName.length())))) {
				AtiIPDDebug.msg(host, this.name, new StringBuilder(strings[13]).append(sysName).toString());
				host.setNCFile(new File(ncFile, fileName).getAbsolutePath());
				return;
			}
		}
		AtiIPDDebug.msg(host, this.name, new StringBuilder(strings[9]).append(sysName).toString());
	}

	/**
	 * Only a one-character string has its single char XORed with 99; longer strings pass through
	 * unchanged.
	 */
	private static char[] xorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 99);
		return chars;
	}

	/**
	 * XORs each char in place with one of five key chars chosen by its position modulo 5, then
	 * interns the result.
	 */
	private static String decodeChars(char[] chars) {
		int j = chars.length;
		for (int i = 0; i < j; ++i) {
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ 'g');
				break;
			case 1:
				chars[i] = (char) (chars[i] ^ '\b');
				break;
			case 2:
				chars[i] = (char) (chars[i] ^ '\016');
				break;
			case 3:
				chars[i] = (char) (chars[i] ^ '5');
				break;
			default:
				chars[i] = (char) (chars[i] ^ 'c');
			}
		}
		return new String(chars).intern();
	}
}
