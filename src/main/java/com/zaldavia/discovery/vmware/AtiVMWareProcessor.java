/*
 * Starts one probe thread per host, keeps the live probes in a vector, and stops accepting hosts
 * once maxProbes are running. When a probe reports back through finishedProbeForHost, it is
 * removed and the owning discovery's finished count goes up. Timeout, retries and credentials are
 * all read from that discovery.
 */
package com.zaldavia.discovery.vmware;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDProcessor;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;

import java.util.Vector;

public class AtiVMWareProcessor
				extends AtiIPDProcessor {
	
	AtiVMWareDiscovery discovery;
	private Vector<AtiVMWareProbe> probes;
	public static boolean bypassFlag = false;
	
	
	public AtiVMWareProcessor(
					AtiIPDDiscovery agent,
					AtiVMWareDiscovery discovery) {
		super(agent);
		this.discovery = discovery;
	}
	
	private Vector<AtiVMWareProbe> getProbes() {
		// Created on first use, with maxProbes as its initial capacity.
		if (this.probes == null) {
			this.probes =
							new Vector<AtiVMWareProbe>(this.discovery.maxProbes);
		}
		return this.probes;
	}
	
	@Override
	protected boolean beginHost(AtiIPDHost host) {
		// A failure to start the probe is only logged. The method returns true either way.
		try {
			this.startProbe(host);
		} catch (Exception e) {
			AtiIPDError.msg(
							this.name,
							AtiVMWareProcessor.messages[0],
							e);
		}
		return true;
	}
	
	@Override
	public boolean canAcceptHost() {
		// Example: with maxProbes 4 and four probes running, no more hosts are accepted until one
		// finishes; with maxProbes 0, none are ever accepted.
		if (this.getProbes().size() < this.discovery.maxProbes)
			return true;
		return false;
	}
	
	@Override
	public void cleanup() {
		boolean bfs = bypassFlag;
		int i = 0;
		// When the bypass flag is false, each probe is cleaned up in list order, then the base
		// processor is cleaned up.
		int a = bfs ? 0 : 1;
		while (true) {
			Object current;
			if (a != 0) {
				if (i < this.getProbes().size()) {
					a = 0;
					continue;
				}
				current = this;
				if (!bfs) {
					super.cleanup();
					return;
				}
			} else {
				current = this.getProbes().elementAt(i);
			}
			((AtiVMWareProbe) current).cleanup();
			++i;
			a = 1;
		}
	}
	
	public void finishedProbeForHost(AtiVMWareProbe probe) {
		// remove returns false for a probe that is already gone, so a probe that reports twice is
		// counted only once.
		if (this.getProbes().remove(probe)) {
			this.discovery.countFinishedHost(
							this,
							(AtiVMWareHost) probe.getHost());
			AtiIPDDebug.msg(
							probe.host,
							this.name,
							AtiVMWareProcessor.messages[1]);
		}
	}
	
	public int getRetries() {
		return this.discovery.retries;
	}
	
	public int getTimeout() {
		return this.discovery.timeout;
	}
	
	@Override
	public String name() {
		return AtiVMWareProcessor.messages[2];
	}
	
	@Override
	public boolean processHost(AtiIPDHost host) {
		AtiIPDDebug.msg(
						host,
						this.name,
						AtiVMWareProcessor.messages[3]);
		return true;
	}
	
	public Vector<String> credentials() {
		return this.discovery.credentials;
	}
	
	void startProbe(AtiIPDHost host) {
		AtiVMWareProbe probe =
						new AtiVMWareProbe(
										Thread.currentThread().getThreadGroup(),
										"");
		probe.setHostAndProcessor(host, this);
		// The probe is added to the list before its thread starts, so a probe that finishes at
		// once still finds itself there to remove.
		this.getProbes().add(probe);
		++this.unitsWorked;
		probe.start();
	}
	
	private static char[] xorChars(String s) {
		char[] arrc = s.toCharArray();
		if (arrc.length == 1) {
			arrc[0] = (char) (arrc[0] ^ 101);
		}
		return arrc;
	}
	
	private static String decodeChars(char[] arrc) {
		char arrc2[] = arrc;
		int bl = arrc2.length;
		int n = 0;
		// Each character is XORed with a key chosen by its index modulo 5; a one-character input
		// was XORed with 101 first in xorChars.
		for (bl = bl; bl > n; ++n) {
			char[] c = arrc2;
			n = n;
			char c2 = c[n];
			int xor = 0;
			switch (n % 5) {
				case 0: {
					xor = 113;
					break;
				}
				case 1: {
					xor = 110;
					break;
				}
				case 2: {
					xor = 49;
					break;
				}
				case 3: {
					xor = 24;
					break;
				}
				default:
					xor = 101;
			}
			c[n] = (char) (c2 ^ xor);
		}
		return new String(arrc2).intern();
	}
	
	private static final String[] messages = {
					decodeChars(xorChars("")),
					decodeChars(xorChars("")),
					decodeChars(xorChars("")),
					decodeChars(xorChars(""))
	};
	
}
