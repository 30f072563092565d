/*
 * Uses the base MPLS table walk, except that no further table is requested once currentState
 * reaches 10.
 */
package com.zaldavia.discovery.mpls;

import com.zaldavia.discovery.core.AtiIPDHost;

public class Default_mpls extends AtiMPLSVendorExtension
	{

	@Override
	public boolean anotherTable(AtiIPDHost host)
		{
		if (10==currentState) return false;
		return super.anotherTable(host);
		}
	}
