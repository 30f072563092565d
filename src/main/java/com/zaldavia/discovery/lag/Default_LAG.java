/*
 * Declares a vendor extension that overrides nothing, so all its behaviour comes from the base
 * class.
 */
package com.zaldavia.discovery.lag;

public class Default_LAG extends AtiIPDLAGVendorExtension {
}
