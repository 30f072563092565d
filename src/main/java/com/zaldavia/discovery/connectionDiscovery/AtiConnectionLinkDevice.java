/*
 * One end of an AtiConnectionLink (ip, interface label, bridge port, bottom indexes), plus the
 * global skipFlag.
 */
package com.zaldavia.discovery.connectionDiscovery;

import java.util.Vector;

public class AtiConnectionLinkDevice {
	
	public String intr;
	
	public String ip;
	
	public String bp;
	
	public Vector<String> bottomIndexes;
	
	/**
	 * Process-wide switch read by AtiConnectionDevice: 0 keeps its null, empty and linked checks,
	 * and any other value disables several of them.
	 */
	public static int skipFlag = 0;

	public AtiConnectionLinkDevice() {
	}

}
