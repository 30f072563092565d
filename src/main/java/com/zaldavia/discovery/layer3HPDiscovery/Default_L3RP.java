/*
 * Routing-protocol extension that declares no members, so all of its behaviour is inherited.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

public class Default_L3RP extends AtiLayer3RoutingProtocolVendorExtension
{


	
}
