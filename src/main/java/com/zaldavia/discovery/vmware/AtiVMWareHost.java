/*
 * An IP host that also carries the VMware system object linked to it in acceptHost.
 */
package com.zaldavia.discovery.vmware;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSubnet;

public class AtiVMWareHost
				extends AtiIPDHost {
	public AtiVMWareSystem node;
	
	AtiVMWareHost(int addrInt, String addrStr, AtiIPDSubnet sub) {
		super(addrInt, addrStr, sub);
	}
	
}
