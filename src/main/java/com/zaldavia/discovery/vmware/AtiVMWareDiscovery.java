/*
 * Collects candidate hosts from the discovery agent, skips network devices, and keeps each
 * remaining one as a linked host/system pair keyed by its address string. When discovery
 * completes, the collected hosts are handed to an AtiVMWareProcessor, which probes them. Each
 * finished probe calls back into countFinishedHost. monitorProgress waits until that count equals
 * the number of collected hosts, then sends one shipment per data center to the agent (also
 * copying it to the optional dump file), drops the host table and marks the extension complete.
 * initialize must run before the processor is used, because the processor reads timeout, retries,
 * maxProbes and credentials from this object.
 */
package com.zaldavia.discovery.vmware;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDDiscoveryExtension;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDProcessor;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.domain.AtiVMWareDataCenter;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.message.AtiIPDProgress;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.io.BufferedWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AtiVMWareDiscovery
				extends AtiIPDDiscoveryExtension
				implements AtiFactoryNames {
	
	
	public String logAddr =
					AtiVMWareDiscovery.strings[15];
	AtiIPDProcessor processor;
	/**
	 * Keyed by host.address(), so a second host with the same address replaces the first. It is
	 * set to null by releaseHosts once results are sent, and monitorProgress checks for completion
	 * before reading it.
	 */
	private Hashtable<String, AtiVMWareHost> hosts =
					new Hashtable<String, AtiVMWareHost>();
	/**
	 * Incremented once per probe that finishes. Results go out only when it equals hosts.size().
	 */
	private int finishedProbes = 0;
	private BufferedWriter dumpWriter = null;
	/**
	 * Caps how many probes the processor runs at once, and is also the initial capacity of its
	 * probe vector.
	 */
	int maxProbes;
	int timeout;
	int retries;
	boolean dumpEnabled;
	/**
	 * Trimmed, non-blank values from up to 20 numbered property keys, in key order (suffixes 0 to
	 * 19).
	 */
	Vector<String> credentials;
	boolean sendDumps;
	/**
	 * sendDataCenters turns each entry into one shipment.
	 */
	Hashtable<String, AtiVMWareDataCenter> dataCenters =
					new Hashtable<String, AtiVMWareDataCenter>();
	
	
	public AtiVMWareDiscovery(AtiIPDDiscovery agent) {
		super(agent);
		initialize();
	}
	
	@Override
	public Object acceptDiscoveryComplete() {
		boolean bfs = AtiVMWareProcessor.bypassFlag;
		Object[] params = new Object[] {
						new Integer(this.hosts.size())
		};
		AtiIPDProgress.msg(
						this.logAddr,
						this.name,
						AtiVMWareDiscovery.strings[20],
						params);
		Enumeration<AtiVMWareHost> benum =
						this.hosts.elements();
		int a = bfs ? 0 : 1;
		while (true) {
			if (a != 0) {
				if (benum.hasMoreElements()) {
					a = 0;
					continue;
				}
				break;
			}
			AtiVMWareHost atiVMWareHost = benum.nextElement();
			this.processor.addHost(atiVMWareHost);
			a = 1;
		}
		return null;
	}
	
	@Override
	public Object acceptHost(AtiIPDHost host) {
		// Network devices are logged and not recorded, so they are never probed.
		if (host.node.isNetworkDevice()) {
			AtiIPDDebug.msg(
							host,
							this.name,
							AtiVMWareDiscovery.strings[17]);
			return null;
		}
		
		// The subnet is null. The host and its system object point at each other, so either can be
		// reached from the other.
		AtiVMWareHost vhost =
						new AtiVMWareHost(host.addressAsInt(), host.address(), null);
		AtiVMWareSystem target =
						new AtiVMWareSystem(host.address());
		vhost.mask(host.mask());
		vhost.node = target;
		target.host = vhost;
		vhost.agent(this.agent);
		this.hosts.put(vhost.address(), vhost);
		AtiIPDDebug.msg(
						host,
						this.name,
						AtiVMWareDiscovery.strings[18]);
		return null;
	}
	
	@Override
	public void cleanup() {
		// Nulling the processor means a second cleanup call skips it. The dump file is closed only
		// after the processor's probes have been cleaned up.
		if (this.processor != null) {
			this.processor.cleanup();
			this.processor = null;
		}
		this.closeDump();
		super.cleanup();
	}
	
	private void closeDump() {
		this.closeFile(this.dumpWriter);
		this.dumpWriter = null;
	}
	
	private void releaseHosts() {
		this.hosts = null;
	}
	
	void countFinishedHost(
					AtiIPDProcessor processor,
					AtiVMWareHost host) {
		++this.finishedProbes;
	}
	
	public void initialize() {
		boolean bfs = AtiVMWareProcessor.bypassFlag;
		AtiIPDDebug.msg(
						this.logAddr,
						this.name,
						AtiVMWareDiscovery.strings[8]);
		// Each setting is read with a default given as the second argument.
		this.timeout =
						this.properties().getPropertyAsInt(
										AtiVMWareDiscovery.strings[5],
										AtiVMWareDiscovery.strings[9]);
		this.dumpEnabled =
						this.properties().getPropertyAsBoolean(
										AtiVMWareDiscovery.strings[3],
										AtiVMWareDiscovery.strings[7]);
		this.retries =
						this.properties().getPropertyAsInt(
										AtiVMWareDiscovery.strings[0],
										"");
		this.maxProbes =
						this.properties().getPropertyAsInt(
										AtiVMWareDiscovery.strings[10],
										AtiVMWareDiscovery.strings[2]);
		this.sendDumps =
						this.properties().getPropertyAsBoolean(
										AtiVMWareDiscovery.strings[4],
										AtiVMWareDiscovery.strings[1]);
		this.credentials = new Vector();
		String cred = null;
		// Example: if the key with suffix 3 holds "  abc  ", "abc" is stored; missing or blank
		// keys are skipped without stopping the loop.
		for (int lc = 0; lc < 20; ++lc) {
			cred =
							this.properties().getProperty(
											new StringBuilder(AtiVMWareDiscovery.strings[6]).append(lc).toString());
			if (cred == null || cred.trim().length() <= 0) continue;
			this.credentials.add(cred.trim());
		}
		// Created after the settings above are read, because the processor reads them from this
		// object.
		this.processor = new AtiVMWareProcessor(this.agent, this);
		this.openDumpFile();
		if (!bfs) {
			if (AtiIPDManagedObject.counter == 0) return;
			AtiVMWareProcessor.bypassFlag = !bfs;
		}
	}
	
	public AtiProperties getProperties() {
		return this.properties();
	}
	
	@Override
	public void monitorProgress() {
		// Runs repeatedly. Nothing happens until every collected host has a finished probe; then
		// data centers are sent, and only after that is the host table released.
		this.unitsWorked = 1;
		try {
			if (this.extensionCompleted()) return;
			if (this.finishedProbes != this.hosts.size())
				return;
			this.sendDataCenters();
			AtiIPDProgress.msg(
							AtiVMWareDiscovery.strings[21],
							AtiVMWareDiscovery.strings[22],
							new Object[0]);
			this.releaseHosts();
			this.extensionCompleted(true);
		} catch (Exception ex) {
			AtiIPDError.msg(
							this.logAddr,
							this.name,
							AtiVMWareDiscovery.strings[23],
							ex);
			this.extensionCompleted(true);
		}
	}
	
	private void sendDataCenters() {
		boolean bfs = AtiVMWareProcessor.bypassFlag;
		Enumeration<AtiVMWareDataCenter> enumeration =
						this.dataCenters.elements();
		int a = bfs ? 0 : 1;
		while (true) {
			if (a != 0) {
				if (enumeration.hasMoreElements()) {
					a = 0;
					continue;
				}
				break;
			}
			AtiVMWareDataCenter dc = enumeration.nextElement();
			AtiFactoryShipment ship =
							new AtiFactoryShipment();
			// Each shipment is named after its data center and filled by dc.build. It is sent to
			// the agent and then written to the dump file.
			ship.node(dc.getName());
			ship.type(AtiVMWareDiscovery.strings[19]);
			dc.build(null, ship);
			this.agent.sendShipment(ship);
			this.writeRawDump(this.dumpWriter, ship);
			a = 1;
		}
	}
	
	@Override
	public String name() {
		return AtiVMWareDiscovery.strings[16];
	}
	
	private void openDumpFile() {
		try {
			// The dump is opened only if CSV files are enabled and a separate config flag is set;
			// otherwise dumpWriter stays null.
			if (!this.shouldOpenCSVFiles()) return;
		} catch (Exception e) {
			throw e;
		}
		if (!AtiProperties.config().getPropertyAsBoolean(
						AtiVMWareDiscovery.strings[14],
						AtiVMWareDiscovery.strings[11]))
			return;
		this.dumpWriter =
						this.openFile(AtiVMWareDiscovery.strings[12]);
		// If writing the header fails, it is skipped and the writer is kept open.
		try {
			this.dumpWriter.write(AtiVMWareDiscovery.strings[13]);
			this.dumpWriter.newLine();
		} catch (Exception exception) {
			// write errors on the header line are ignored
		}
	}
	
	boolean hasHost(String address) {
		return this.hosts.containsKey(address);
	}
	
	@Override
	public void updateProgress() {
		if (this.extensionCompleted()) {
			this.percentCompleted = 100;
			if (!AtiVMWareProcessor.bypassFlag) return;
		}
		this.percentCompleted = 0;
	}
	
	private static char[] stringToChars(String string) {
		// A one-character input is XORed with 93 first, before charsToString runs.
		char[] arrc = string.toCharArray();
		if (arrc.length == 1) {
			arrc[0] = (char) (arrc[0] ^ 93);
		}
		return arrc;
	}
	
	private static String charsToString(char[] arrc) {
		char arrc2[] = arrc;
		int bl = arrc2.length;
		int n = 0;
		// Each character is XORed with a key chosen by its index modulo 5, changing the array in
		// place. For example, index 7 gives 7 % 5 = 2, so the key is 106. The result is interned.
		for (bl = bl; bl > n; ++n) {
			char[] c = arrc2;
			n = n;
			char c2 = c[n];
			int xor = 0;
			switch (n % 5) {
				case 0: {
					xor = 108;
					break;
				}
				case 1: {
					xor = 121;
					break;
				}
				case 2: {
					xor = 106;
					break;
				}
				case 3: {
					xor = 119;
					break;
				}
				default:
					xor = 93;
			}
			c[n] = (char) (c2 ^ xor);
		}
		return new String(arrc2).intern();
	}
	
	/**
	 * Text table built once when the class loads, indexed throughout the class for property keys,
	 * messages and the extension name.
	 */
	private static final String[] strings = new String[] {
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars("")),
					charsToString(AtiVMWareDiscovery.stringToChars(""))
	};
	
}
