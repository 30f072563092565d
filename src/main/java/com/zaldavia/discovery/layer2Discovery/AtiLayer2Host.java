/*
 * Adds a layer 2 device reference, a counter and a timestamp to the core host; their accessors are
 * package-private, so only this package reads or updates them.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSubnet;

public class AtiLayer2Host extends AtiIPDHost {
	
	// Public fields
	public AtiLayer2Device node;
	
	// private attributes
	private int count = 0;
	private long timestamp;

	public AtiLayer2Host(int ip, String name, AtiIPDSubnet subnet) {
		super(ip, name, subnet);
	}

	long getTimestamp() {
		return timestamp;
	}

	int getCount() {
		return count;
	}

	/**
	 * The count starts at zero and is only ever raised here, never reset.
	 */
	void increment() {
		count++;
	}

	void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
