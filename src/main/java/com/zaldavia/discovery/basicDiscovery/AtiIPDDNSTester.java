/*
 * Synchronous probe whose work asks the host's node to fill in its DNS and domain data; connect
 * does nothing.
 */
package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSynchronousProbe;

public class AtiIPDDNSTester extends AtiIPDSynchronousProbe{

	public AtiIPDDNSTester(ThreadGroup group, String name){
		super(group, name);
	}

	public void doWork(){
		((AtiIPDHost) host).node.setDNSAndDomain();
	}

	public void connect(){
		
	}
	

 }
