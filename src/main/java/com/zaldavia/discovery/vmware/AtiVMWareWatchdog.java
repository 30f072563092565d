/*
 * A one-shot timer task that calls probe.timeout() once timeoutMillis have passed after schedule.
 * It runs on a timer thread of its own, named from a fixed prefix plus the probe's name. stop
 * cancels the timer before it fires, and run cancels it after firing, so either way the timer
 * thread can end.
 */
package com.zaldavia.discovery.vmware;

import java.util.Timer;
import java.util.TimerTask;

public class AtiVMWareWatchdog
				extends TimerTask {
	private static final long DEFAULT_TIMEOUT_MS = 25000;
	private long timeoutMillis;
	private AtiVMWareProbe probe;
	private Timer timer;
	private static final String strings =
					AtiVMWareWatchdog.xorDecode(
									AtiVMWareWatchdog.toCharsForXor(""));
	
	public AtiVMWareWatchdog(
					AtiVMWareProbe atiVMWareProbe,
					long timeout_millis) {
		this.probe = atiVMWareProbe;
		this.timeoutMillis = timeout_millis;
		// A timeout of 0 means the 25000 ms default is used.
		if (0 == this.timeoutMillis) {
			this.timeoutMillis = DEFAULT_TIMEOUT_MS;
		}
		this.timer =
						new Timer(
										new StringBuilder(AtiVMWareWatchdog.strings).append(
														atiVMWareProbe.getName()).toString());
	}
	
	public void schedule() {
		// A TimerTask can be scheduled only once, so this should be called once per watchdog.
		this.timer.schedule(this, this.timeoutMillis);
	}
	
	@Override
	public void run() {
		this.probe.timeout();
		this.timer.cancel();
		this.timer = null;
	}
	
	public void stop() {
		// The null check lets stop be called more than once, or after run, without error.
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}
	
	private static char[] toCharsForXor(String string) {
		char[] arrc = string.toCharArray();
		if (arrc.length == 1) {
			arrc[0] = (char) (arrc[0] ^ 98);
		}
		return arrc;
	}
	
	private static String xorDecode(char[] arrc) {
		char arrc2[] = arrc;
		int bl = arrc2.length;
		int n = 0;
		// Each character is XORed with a key chosen by its index modulo 5; a one-character input
		// was XORed with 98 first in toCharsForXor.
		for (bl = bl; bl > n; ++n) {
			char[] c = arrc2;
			n = n;
			char c2 = c[n];
			int xor = 0;
			switch (n % 5) {
				case 0: {
					xor = 7;
					break;
				}
				case 1: {
					xor = 27;
					break;
				}
				case 2: {
					xor = 45;
					break;
				}
				case 3: {
					xor = 78;
					break;
				}
				default:
					xor = 98;
			}
			c[n] = (char) (c2 ^ xor);
		}
		return new String(arrc2).intern();
	}
	
}
