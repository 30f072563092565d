package com.zaldavia.discovery.message;

import com.zaldavia.discovery.factory.AtiEntityOrder;

public final class AtiIPDHTMLRouteTarget implements Comparable{

	protected String				routerIP;
	protected AtiIPDHTMLNodeInfo 	nodeInfo;
	protected AtiEntityOrder		rt;
	protected AtiEntityOrder 		vrf;
	
	public int compareTo(Object target) {
		AtiIPDHTMLRouteTarget	comp = (AtiIPDHTMLRouteTarget)target;
		return routerIP.compareTo(comp.routerIP);
	}
}
