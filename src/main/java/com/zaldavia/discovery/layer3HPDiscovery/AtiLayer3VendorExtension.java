/*
 * Layer 3 vendor extension that adds nothing to its base class.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class AtiLayer3VendorExtension extends AtiVendorExtension {

}
