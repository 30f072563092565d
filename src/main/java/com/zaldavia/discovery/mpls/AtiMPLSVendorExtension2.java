/*
 * Gives the MPLS vendor extensions a duplicate check over the VRF interfaces that vrfis() returns,
 * matched by their SNMP index.
 */
package com.zaldavia.discovery.mpls;

import com.zaldavia.discovery.domain.AtiIPDMPLSVRFInterface;

import java.util.Vector;

/**
 * Base of the MPLS vendor extensions that read the VRF interfaces from a
 * routing instance table (rather than the standard VRF interface table).
 */
public abstract class AtiMPLSVendorExtension2 extends AtiMPLSVendorExtension {

	/** True when a VRF interface with this SNMP index is already recorded. */
	boolean hasVRFI(String index) {
		Vector<AtiIPDMPLSVRFInterface> interfaces = vrfis();
		// A null index ends the loop before any comparison, so it is never reported as recorded.
		for (int i = 0; index != null && i < interfaces.size(); i++)
			if (index.equals(interfaces.elementAt(i).snmpIndex()))
				return true;
		return false;
	}
}
