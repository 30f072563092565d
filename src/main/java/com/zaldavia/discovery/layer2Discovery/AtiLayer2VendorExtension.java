/*
 * Routes discovery protocol registration and data lookup to the layer 2 discovery held by this
 * extension's processor, so extensions share protocol data through it.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class AtiLayer2VendorExtension extends AtiVendorExtension {
	
	static boolean isEnabled()
	{
		return true;
	}
	
	/**
	 * Forwards to the static variant with this extension's name.
	 */
	public void processDiscoveryProtocol(String protocol, Object data) {
		
		processDiscoveryProtocol(protocol,name,data);
	}
	
	public static void processDiscoveryProtocol(String protocol, String name, Object data) {
		
	}
	
	/**
	 * The cast means the processor must be an AtiLayer2VendorProcessor; any other processor type
	 * throws ClassCastException here and in discoveryProtocolData.
	 */
	public void registerDiscoveryProtocol(String protocol, Object data) {
		((AtiLayer2VendorProcessor)processor).layer2Discovery.registerDiscoveryProtocol(protocol,this,data);
	}
	
	public Object discoveryProtocolData(String protocol)
	{
		return ((AtiLayer2VendorProcessor)processor).layer2Discovery.discoveryProtocolData(protocol);
	}
}
