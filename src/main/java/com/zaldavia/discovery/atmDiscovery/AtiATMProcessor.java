package com.zaldavia.discovery.atmDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDSNMPTableProcessor;

/**
 *  ATM processor base class.
 */

public abstract class AtiATMProcessor extends AtiIPDSNMPTableProcessor {

	/* ---- Instance Variables ---- */
	/** The ATM discovery extension that owns this processor. */
	AtiATMDiscovery            discovery;
	
	public static int debugFlag;

	/* ---- Constructor --- */
	public AtiATMProcessor(AtiIPDDiscovery mainProcessor, AtiATMDiscovery disc) {
		super(mainProcessor);
		discovery = disc;
	} // constructor

}
