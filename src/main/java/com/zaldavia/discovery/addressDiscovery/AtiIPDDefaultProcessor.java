/*
 * Handles a host as the final step, since nextProcessor names no next processor. For the host
 * doing its node's work, it seeds the shared ARP cache from the node's interface MACs. When the
 * node has a shipment, it also marks the host to send it and records the discovery time. Other
 * addresses of the node pass through unchanged.
 */
package com.zaldavia.discovery.addressDiscovery;

import com.zaldavia.discovery.core.AtiBasicDiscoveryHost;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDProcessor;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;

import java.util.Enumeration;

public class AtiIPDDefaultProcessor extends AtiIPDProcessor {
	
	/**
	 * *************************************************************
	 * CONSTRUCTOR
	 *  **************************************************************
	 */
	public AtiIPDDefaultProcessor(AtiIPDDiscovery discovery) {
		super(discovery);
	}
	
	
	/**
	 * *************************************************************
	 * ORDERED OPERATION
	 *  **************************************************************
	 */
	@Override
	public boolean processHost(AtiIPDHost host) {
		// Only the node's working host acts, so each node's interfaces are added and its shipment
		// is flagged from a single address.
		if (host==host.node.hostDoingWork()) {
			addInterfaceArpEntries(host);
			// send the results home
			if (host.node.shipment()!=null) {
				AtiIPDDebug.msg(host,name,strings[1]);
				AtiBasicDiscoveryHost h = (AtiBasicDiscoveryHost) host;
				h.sendShipment = true;
				h.endTime = System.currentTimeMillis();
				// Difference of two currentTimeMillis values, so the stored figure is in elapsed
				// milliseconds: a start of 1000 and an end of 4500 give 3500.
				h.secondsToDiscover = h.endTime - h.startTime;
			}
		}
		
		if (AtiIPDDiscovery.debugMemory) {
			try {
				Thread.sleep(1000*1000*1000);
			}
			catch (Exception ex) {
			}
		}
		return false;
	}
	
	
	/**
	 * *************************************************************
	 * COMMAND OPERATIONS
	 *  **************************************************************
	 */
	private void addInterfaceArpEntries(AtiIPDHost host) {
		boolean j = AtiIPDPingProcessor.j;
		// Network devices are skipped, so only the interfaces of other nodes are added.
		if (host.node.isNetworkDevice()) {return;}
		Enumeration e = host.node.interfaces();
		while (e.hasMoreElements() || j) {
			AtiIPDInterface iface = (AtiIPDInterface) e.nextElement();
			if (!iface.hasConnector()&&!j) {continue;}
			String mac = iface.macAddress();
			if (mac!=null&&(mac.length() != 0||j)) {
				// A MAC already in the agent's reverse ARP cache is not added again; interfaces
				// without a connector, and null or empty MACs, are skipped before this check.
				if (agent.reverseArpCache().get(mac)==null||j) {
					AtiIPDDebug.msg(host,name,strings[2] + mac + strings[3]);
					// The entry pairs this host's address with the interface's MAC and the
					// interface itself.
					AtiDiscoveryState.getState().arpCache.addToArpCache(host.address(), mac, iface);
				}
			} 
		}
	}
	
	
	/**
	 * *************************************************************
	 * ACCESSOR METHODS
	 *  **************************************************************
	 */
	@Override
	public String name() {
		return strings[0];
	}
	
	@Override
	public AtiIPDProcessor nextProcessor() {
		// Names no next processor.
		return null;
	}
	
	/**
	 * Message strings indexed by position, built once at class load.
	 */
	private static final String strings[] = {
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars(""))
		};
	
	/**
	 * Only a one-character input is changed.
	 */
	private static char[] decodeChars(String c) {
		char[] ca = c.toCharArray();
		if (ca.length == 1) {
			ca[0] = (char)(ca[0] ^ 0x4b);
		}
		return ca;
	}
	
	/**
	 * XORs each char in place with a key chosen by index mod 5 and interns the result.
	 */
	private static String xorChars(char[] ca) {
		int limit = ca.length;
		for (int i = 0; i < limit; i++) {
			ca[i] = (char)(ca[i] ^ ((i%5==0) ? 0x69 : (i%5==1) ? 0x3c : (i%5==2) ? 0x4b : (i%5==3) ? 0x15 : 0x4b));
		}
		return (new String(ca)).intern();
	}
}
