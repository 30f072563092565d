/*
 * Models an IPv4 subnet as an int address and an int mask. It derives the last address from them
 * to test whether an address is inside the subnet or is its network or broadcast address. It also
 * counts and caches host addresses added to it, and holds inferred and WAN flags.
 */
package com.zaldavia.discovery.core;

import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.TreeSet;

public class AtiIPDVLSMSubnet {

	private String addressString;
	private int addressInt;
	
	private String mask;
	private int maskInt;
	private int maxAddress;
	private int inverseMask;
	
	private TreeSet<String> addresses = new TreeSet<String>();	// host cache
	private boolean inferred = false;
	private int hostCount = 0;
	
	private boolean wanBased = false;
	
	
	public AtiIPDVLSMSubnet(int address, int mask) {
		
		addressInt	= address;
		addressString = AtiConvert.IPAddrToString(addressInt);
		
		maskInt	= mask;
		this.mask = AtiConvert.IPAddrToString(maskInt);
		
		// calculate local properties
		inverseMask = ~maskInt;
		maxAddress	= addressInt + inverseMask;
	}
	
	
	public int numHosts() {
		return hostCount;
	}

	
	public void addHost(String hostIP) {
		// The count grows on every call, even for an address already in the set, so numHosts can
		// exceed addressList().size().
		hostCount++;
		addresses.add(hostIP);	
	}


	public String address() {
		return addressString;
	}

		
	public int addressAsInt() {
		return addressInt;
	}

	
	public long addressAsLong() {
		long addressLong = 0;
		try {
			addressLong = AtiConvert.IPAddrToLong(address());
		} catch (Exception e){}
		return addressLong; 
	}


	public boolean addressIsBroadcast(int address) {
				
        // A /32 mask (no host bits) or a /31 mask (one host bit) has no separate network or
        // broadcast address, so nothing is reported.
        if ((inverseMask == 1) || (inverseMask == 0))
            return false;
        
        if (address == addressInt)
            return true;	// net
        
        if (address == maxAddress)
            return true;	// broadcast
        
        // not a network or broadcast address
        return false;
	}
	
	
	public boolean addressInSubnet(int address) {

		// Both bounds are inclusive, so the network and broadcast addresses count as inside the
		// subnet.
		if ((address < addressInt) || (address > maxAddress))
			return false;

		return true;
	}
	

	public boolean addressInSubnet(String addressStr) {
		
		int address = 0;
		try {
			address = AtiConvert.IPAddrToInt(addressStr);
		} catch (Exception e) {
			// An address string that cannot be converted is treated as outside the subnet.
			return false;
		}
		return addressInSubnet(address);
	}
	
	
	public TreeSet<String> addressList() {
		return addresses;
	}
	
	
	public void inferred() {
		inferred = true;
	}

	
	public boolean isInferred() {
		return inferred;
	}
	

	public boolean isWANBased() {
		return wanBased;
	}
	

	public void isWANBased(boolean isWAN) {
		wanBased = isWAN;
	}
	

	public String mask() {
		return mask;
	}
	

	public int maskAsInt() {
		return maskInt;
	}
	

	public int maxAddressAsInt() {
		return maxAddress;
	}


	public int maxHost() {
		return (~maskInt);
	}
	

	public boolean isRandom() {
		return false;
	}
	
	
	public void release() {
		// After this call addressList returns null, so release only once the host cache is no
		// longer needed.
		addresses = null;
	}
	
}
