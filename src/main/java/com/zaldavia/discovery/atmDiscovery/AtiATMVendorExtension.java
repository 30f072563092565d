package com.zaldavia.discovery.atmDiscovery;

import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Collection;

/**
 *  ATM Vendor Extension to ATM Discovery.  This extension will provide
 *  the means for vendor extensions to hook together ATM devices.
 */

public class AtiATMVendorExtension extends AtiVendorExtension {


	/* ---- External Control Methods ---- */
	/**
	 *  Hook for vendor extensions to link the given unlinked ATM interfaces.
	 *  Does nothing by default.
	 */
	public void hookup(Collection<AtmInterface> interfaces) {
	}
}
