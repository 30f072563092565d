/*
 * Abstract base for SNMP table processors that keeps the layer 2 discovery given at construction
 * in a package-visible field for subclasses.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDSNMPTableProcessor;

public abstract class AtiLayer2Processor extends AtiIPDSNMPTableProcessor{
	
	AtiLayer2Discovery layer2Discovery;	
	
	public AtiLayer2Processor(AtiIPDDiscovery parent,AtiLayer2Discovery layer2)
	{
		super(parent);
		layer2Discovery = layer2;
	}

}
