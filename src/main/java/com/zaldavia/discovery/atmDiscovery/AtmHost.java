package com.zaldavia.discovery.atmDiscovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSubnet;

class AtmHost extends AtiIPDHost {

	/* ---- Public Instance Variables ---- */

	/** The ATM switch model for this host */
	public AtmSwitch node;

	/* ---- Constructors ---- */
	public AtmHost(int address, AtiIPDSubnet subnet) {
		super(address, subnet);
	}

}
