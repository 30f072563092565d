/*
 * Decides whether each discovered host address should be built into its node, and builds it when
 * allowed. processHost first defers hosts whose prerequisites are not yet met. It does this by
 * sleeping briefly, re-adding the host to its own queue and marking it requeued, so that
 * finishedHost skips reporting it to the agent. A host that proceeds is counted in its subnet,
 * filtered by isHostAllowed against the configured SNMP and capability rules, and passed to
 * buildHost, which hands it to the node only when it is the node's working host. initialize must
 * run before processHost because isHostAllowed reads the configured lists.
 */
package com.zaldavia.discovery.addressDiscovery;

import com.zaldavia.discovery.core.AtiBasicDiscoveryHost;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDProcessor;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.util.Vector;

public class AtiIPDBuildProcessor extends AtiIPDProcessor {
	
	/**
	 * Capabilities of which a node must have at least one; an empty list turns this check off.
	 */
	private Vector<String> requiredCapabilities;
	/**
	 * Capabilities none of which a node may have; an empty list turns this check off.
	 */
	private Vector<String> excludedCapabilities;
	/**
	 * When true, hosts that do not speak SNMP are rejected before any capability check.
	 */
	private boolean requireSNMP;
	
	/**
	 * *************************************************************
	 * CONSTRUCTOR
	 *  **************************************************************
	 */
	public AtiIPDBuildProcessor(AtiIPDDiscovery discovery) {
		super(discovery);
	}
	
	/**
	 * *************************************************************
	 * ORDERED OPERATION
	 *  **************************************************************
	 */
	@Override
	public boolean processHost(AtiIPDHost host) {
		AtiBasicDiscoveryHost h = (AtiBasicDiscoveryHost) host;
		
		// Cleared on every pass so that only a deferral made in this pass suppresses the finished
		// report.
		h.requeued = false;
		
		if (AtiIPDDiscovery.debugMemory) {
			try {
				Thread.sleep(1000*1000*1000);
			}
			catch (Exception ex) {
			}
		}
		
		// PAUSE UNTIL MAC ADDRESS OF HOST IS KNOWN	
		if (!h.doesSNMP() && !AtiDiscoveryState.getState().arpCache.containsIP(h.address()) && h.subnet()!=null && !h.subnet().doneCheckingARPs()) {
			try {
				Thread.sleep(50);
			}
			catch (Exception ex) {AtiIPDError.msg(h,name,strings[2],ex);}
			// A non-SNMP host whose address is not yet in the shared ARP cache waits while its
			// subnet is still checking ARPs; once the MAC appears or the subnet finishes, the host
			// passes on a later retry.
			h.requeued = true;
			addHost(h);
			return false;
		}
		
		//  PAUSE UNTIL APPROPRIATE SUBNET HAS BEEN DISCOVERED (ON SNMP HOSTS ONLY)
		if (h.doesSNMP() && h.subnet()!=null && !h.subnet().isSubnetKnownForAddress(h.address())) {
			try {
				Thread.sleep(50);
			}
			catch (Exception ex) {AtiIPDError.msg(h,name,strings[1],ex);}
			// An SNMP host waits until its subnet knows the subnet for its address; a host with no
			// subnet skips both waits.
			h.requeued = true;
			addHost(h);
			return false;
		}
		
		if (h.subnet()!=null) {
			// Counted before the allowed check, so addresses rejected below are still counted in
			// the subnet.
			h.subnet().countAddress(h.address());  
		}
		
		// Only the host doing the node's work triggers bridge verification, so the node's other
		// addresses do not repeat it.
		if (h == h.node.hostDoingWork()) {
			h.node.verifyBridge();
		}
		
		if (!isHostAllowed(h)) {return false;}
		
		buildHost(h);
		return false;
	}
	
	
	/**
	 * *************************************************************
	 * COMPLETED OPERATION
	 *  **************************************************************
	 */
	@Override
	public void finishedHost(AtiIPDHost host) {
		AtiBasicDiscoveryHost h = (AtiBasicDiscoveryHost) host;
		// A requeued host is still waiting in this processor's queue, so reporting it now would
		// mark it finished before it was built.
		if (!h.requeued) {agent.finishedHost(this,h);}
	}
	
	
	/**
	 * *************************************************************
	 * COMMAND OPERATIONS
	 *  **************************************************************
	 */
	
	private void buildHost (AtiIPDHost host) {
		AtiBasicDiscoveryHost h = (AtiBasicDiscoveryHost) host;
		
		// RECORD THE ADDRESS IF ANOTHER HOST IS DOING THE NODE'S WORK
		if (h != h.node.hostDoingWork()) {
			// Secondary addresses are not built; they are recorded with their subnet's address,
			// and dropped without a record when they have no subnet.
			if (h.subnet()!=null) agent.addUnbuiltIP(h.address(),h.subnet().address());
			return;
		}
		
		// IF THIS IS THE BROADCAST IP , QUIT ON IT
		if (!h.doesSNMP() || (h.doesSNMP() && !h.node.containsAddress(h.address()))) {
			// The broadcast test covers non-SNMP hosts and SNMP hosts whose node does not hold the
			// address; an address the SNMP node holds is built even if it matches the subnet
			// broadcast.
			if (h.subnet()!=null && h.subnet().addressIsBroadcast(h.addressAsInt())) {
				AtiIPDDebug.msg(h,name,strings[3]);
				return;
			}
		}
		
		addArpEntry(host); // IS THIS SAFE TO DO HERE?
		// The ARP result is recorded on the host before the node builds from it.
		h.node.build(h);
	}
	
	
	/**
	 * Returns false, with a debug message, at the first rule the host fails: SNMP required, no
	 * required capability present, an excluded capability present, or a non-SNMP address shared by
	 * several nodes.
	 */
	private boolean isHostAllowed(AtiIPDHost host) {
		boolean j = AtiIPDPingProcessor.j;
		if (requireSNMP && !host.doesSNMP()) {
			AtiIPDDebug.msg(host,name,strings[14]);
			return false;
		} 
		
		if (requiredCapabilities.size() > 0 || excludedCapabilities.size() > 0) {
			// CHECK CAPABILITIES (IF ANY) AGAINST REQUIRED CAPABILITIES (IF SPECIFIED)
			Vector capabilities = host.node.getCapabilities();
			boolean foundIt = false;
			int i = 0;
			// Walks the required list until a match breaks out; reaching the end means nothing
			// matched. For required [a, b] and capabilities [b]: a misses and i becomes 1, b
			// matches and breaks, 1 differs from 2, so the host passes.
			if (requiredCapabilities.size() > 0) {
				while (i < requiredCapabilities.size()) {
					if (capabilities.contains(requiredCapabilities.elementAt(i)) || j) {
						foundIt = true;
					} 
					if (!foundIt || j) {
						i++;
						foundIt = false;
					} else {
						break;
					}
				}
				if (i == requiredCapabilities.size()) {
					AtiIPDDebug.msg(host,name,strings[12]);
					return false;
				}
			} 
			// CHECK CAPABILITIES (IF ANY) AGAINST EXCLUDED CAPABILITIES (IF EXCLUDED LIST EXISTS)
			foundIt = false;
			i = 0;
			// Stops at the first excluded capability the node has, leaving i on it so the message
			// can name it; i equal to the size means none matched.
			if (excludedCapabilities.size() > 0) {
				while (i < excludedCapabilities.size()) {
					if (capabilities.contains(excludedCapabilities.elementAt(i)) || j) {
						foundIt = true;
					} 
					if (!foundIt || j) {
						foundIt = false;
						i++;
					} else {
						break;
					}
				}
				if (i != excludedCapabilities.size()) {
					AtiIPDDebug.msg(host,name,strings[11] + excludedCapabilities.elementAt(i));
					return false;
				}
			}
		} // end if verification of required capabilities requested
		
		// Only non-SNMP hosts are checked against the agent's multi-node addresses; SNMP hosts
		// pass this step regardless.
		if (!host.doesSNMP()) {
			// SKIP ADDRESSES SHARED BY MULTIPLE NODES
			if (agent.multiNodeAddresses().containsKey(host.address())) {
				AtiIPDDebug.msg(host,name,strings[13]);
				return false;
			}
		}
		
		return true;
	}
	
	
	private void addArpEntry (AtiIPDHost host) {
		AtiBasicDiscoveryHost h = (AtiBasicDiscoveryHost) host;
		
		// Repeats buildHost's working-host test, so this method also guards itself.
		if (h != h.node.hostDoingWork()) {return;}
		
		if (h.doesSNMP()) {return;}
		
		// Nodes of one configured type are skipped, and neither true nor false is recorded for
		// them.
		if (h.node.type()!=null && h.node.type().equals(strings[5])) {
			return;
		}
		
		// Records on the host whether the shared ARP cache knows a MAC for its address; a miss is
		// also logged.
		String mac = AtiDiscoveryState.getState().arpCache.MACForIP(h.address());
		if (mac==null) {
			AtiIPDDebug.msg(h,name,strings[4]);
			h.addArp(false);
		}
		
		if (mac != null) {
			h.addArp(true);
		}
	}
	
	
	/**
	 * *************************************************************
	 * INITIALIZATION
	 *  **************************************************************
	 */
	
	@Override
	public void initialize() {
		// The parent initializes first. This must run before processHost, since isHostAllowed
		// calls size() on both lists.
		super.initialize();
		requiredCapabilities = AtiProperties.config().getPropertyAsVector(strings[8]);
		excludedCapabilities = AtiProperties.config().getPropertyAsVector(strings[9]);
		requireSNMP = AtiProperties.config().getPropertyAsBoolean(strings[6],strings[10]);
		if (requireSNMP) {
			AtiIPDDebug.msg(name,strings[7]);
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
	
	/**
	 * Message and property-key strings, indexed by position throughout the class and built once at
	 * class load by the two helpers below.
	 */
	private static final String strings[] = {
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars("")),
		xorChars(decodeChars(""))
		};
	
	/**
	 * Only a one-character input is changed; longer input is returned as its plain char array.
	 */
	private static char[] decodeChars(String c) {
		char[] ca = c.toCharArray();
		if (ca.length == 1) {
			ca[0] = (char)(ca[0] ^ 0x7a);
		}
		return ca;
	}
	
	/**
	 * Changes the array in place, XORing each char with one of five keys chosen by its index mod
	 * 5, and returns the interned result.
	 */
	private static String xorChars(char[] ca) {
		int limit = ca.length;
		for (int i = 0; i < limit; i++) {
			ca[i] = (char)(ca[i] ^ ((i%5==0) ? 0x1b : (i%5==1) ? 0x25 : (i%5==2) ? 0x4b : (i%5==3) ? 0x16 : 0x7a));
		}
		return (new String(ca)).intern();
	}
}
