/*
 * Tracks every host found on one subnet and works out whether that subnet is really split into
 * smaller, variable-length subnets. Hosts are added as they are pinged, and counters record when
 * each one finishes basic SNMP work and when it finishes entirely. Routers are first held as
 * possible, then confirmed. Each confirmed router whose mask differs from this subnet's adds a
 * smaller subnet to subnetList. Addresses matching none of those get a subnet inferred from the
 * free range between known ones. Once pinging is marked done and every pinged host has finished
 * basic SNMP, no more possible routers are expected, and the owning agent is told the subnet is
 * finished.
 */
package com.zaldavia.discovery.core;

import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDProgress;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Contains hosts found and currently being found on specified subnet, and
 * does variable-length subnet mask determination.
 *
 */
public class AtiIPDSubnet extends AtiIPDVLSMSubnet {

	/**
	 * Counts every ARP attempt; it is the divisor in arpSuccessRate.
	 */
	private int arpAttempts = 0;
	private int routerArpsFinished = 0;
	private int arpSuccesses = 0;
	/**
	 * Counts calls to finishedHost, compared against the current host count to decide completion.
	 */
	private int finishedCount;
	private int bytesReceivedTotal = 0;
	private int bytesSentTotal = 0;
	protected Hashtable<String, AtiIPDHost> hosts;
	private Vector<AtiIPDHost> confirmedRouters = new Vector<AtiIPDHost>();
	/**
	 * Holds the "pinging is done" flag: true only after donePinging(true) has been called.
	 */
	private boolean pinging = false;
	protected AtiIPDHost expansionHost = null;
	private int expansionIndex = 0;
	private int hopCount = 0;
	/**
	 * Cleared for good once a router reports this subnet's own mask. After that, every address
	 * lookup falls back to this subnet's own address and mask.
	 */
	private boolean vlsmActive = true;
	/**
	 * Incremented per host in doneBasicSNMPForHost; completion requires it to equal numPinged.
	 */
	private int basicSnmpDone = 0;
	/**
	 * Incremented by each addHost call, so a host added twice is counted twice here though stored
	 * once.
	 */
	protected int numPinged = 0;

	private Vector<AtiIPDHost> possibleRouters = new Vector<AtiIPDHost>();
	private long startTime;
	/**
	 * Stays true until noMorePossibleRouters is called. While true, router confirmation and ARP
	 * checking are never reported as done, even with an empty possibleRouters.
	 */
	private boolean possibleRoutersPending = true;

	/**
	 * Counts addresses for which no known or inferred subnet could be found.
	 */
	private int unassignedCount = 0;
	/**
	 * Holds the smaller subnets found from confirmed routers or inferred by findOrCreateSubnet. It
	 * is searched in insertion order, so the first match wins.
	 */
	private Vector<AtiIPDVLSMSubnet> subnetList = new Vector<AtiIPDVLSMSubnet>();

    /**
     * Message texts are held in a fixed table and referred to by index throughout; each entry is
     * built once at class load through decodeXor.
     */
    private static final String[] strings = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))
        };

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 5);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5, then interns the
     * result so equal texts share one instance.
     */
    private static String decodeXor(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int x = 5;
            switch (i % 5) {
                case 0: x = x ^ 40; break;
                case 1: x = x ^ 57; break;
                case 2: x = x ^ 101; break;
                case 3: x = x ^ 119; break;
                default:    break;
            }
            chars[i] = (char) (chars[i] ^ x);
        }
        return new String(chars).intern();
    }

	/**
	 * Creates a new subnet with the given address and mask.
	 *
	 * @param address Address of the subnet
	 * @param mask Mask of the subnet as an integer
	 */
	public AtiIPDSubnet(int address, int mask) {

		super(address, mask);
		// Start time is taken at construction, not when pinging begins.
		startTime = System.currentTimeMillis();
		hosts = new Hashtable<String, AtiIPDHost>();
		finishedCount = 0;

	}

    @Override
	@SuppressWarnings("unchecked")
    public void release() {

		// Drops all hosts, their ARP cache entries and, where safe, the hosts themselves, then
		// releases the parent's state.
		expansionHost = null;

		if (hosts != null) {
			for (Enumeration<AtiIPDHost> e = hosts.elements(); e.hasMoreElements();){
				AtiIPDHost h = e.nextElement();
				if (h==null) continue;
				AtiDiscoveryState.getState().arpCache.removeFromARPCache(h.address());
				hosts.remove(h.address());
				// Hosts of nodes with several addresses are left to the node.
				if (h.node!=null) {
					if (h.node.ipAddresses()==null || h.node.ipAddresses().size() <= 1) {
						h.release();
					}
				}
			}
			// A fresh table replaces the emptied one, so numHosts returns 0 and later lookups find
			// nothing rather than failing.
			hosts = new Hashtable();
		}

		super.release();

	}

	/**
	 * Adds a host to the list of hosts belonging to this subnet.
	 *
	 * @param h AtiIPDHost to add.
	 */
	public void addHost(AtiIPDHost h) {

		// Keyed by dotted address, so a second host with the same address replaces the first in
		// the table.
		hosts.put(h.address(), h);
		numPinged++;
		// The parent is also given the address so it can count it for its own mask range.
		super.addHost(h.address());

	}

	public void removeHost(AtiIPDHost h) {

		hosts.remove(h.address());

	}

	/**
	 * Returns the host specified by the ipAddress, or null if one is not found.
	 *
	 * @param ipAddress String of the ip address in dotted notation.
	 * @return AtiIPDHost specified by supplied ipAddress, or null
	 */
	public AtiIPDHost host(String ipAddress) {

		return hosts.get(ipAddress);

	}

	/**
	 * Returns all hosts belonging to this subnet.
	 *
	 * @return Enumeration containing all hosts on this subnet.
	 */
	public Enumeration<AtiIPDHost> hostList() {

		return hosts.elements();

	}

	/**
	 * Mark a host as finished.
	 *
	 * @param h AtiIPDHost that is finished.
	 */
	public void finishedHost(AtiIPDHost h) {

		// Incremented even if the same host is reported twice, so finishedCount can exceed the
		// number of distinct finished hosts.
		finishedCount++;

		if (h.node != null) {
			// Only the host doing work for its node clears that node's shipment; other addresses
			// of the same node leave it alone.
			if (h == h.node.hostDoingWork()) {
				h.node.clearShipment();
			}
		}

		AtiIPDDebug.msg(address(), strings[3],
			h.address() + strings[4] + h.bytesSent() + strings[2]
			+ h.bytesReceived() + strings[0] + h.totalBytes());

		// Report progress only while more than five hosts are outstanding.
		if (numHosts() > 5) {
			if ((numHosts() - finishedCount) > 5) {
				if (String.valueOf(finishedCount).endsWith("")) {
					Object[] params = {address(), h.address(),
						new Integer(finishedCount), new Integer(numHosts())};
					AtiIPDProgress.msg(address(), strings[1],
						params);
				}
			}
		}

	}

	/**
	 * True only when three things hold: pinging is marked done, every pinged host has done basic
	 * SNMP, and every stored host has finished. doneBasicSNMPForHost relies on this to tell the
	 * agent.
	 */
	public boolean doneAllHosts() {

		if (donePinging() && numPinged == basicSnmpDone
				&& finishedCount >= numHosts()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Unlike doneAllHosts, ignores pinging and SNMP state; with no hosts it is already true.
	 */
	public boolean doneAllCurrentlyKnownHosts() {

		if (finishedCount >= numHosts()) {
			return true;
		} else {
			return false;
		}

	}

    @Override
    public int numHosts() {

		// Guards against a null table, returning 0.
		return (hosts == null) ? 0 : hosts.size();

	}

	/**
	 * Add an arp attempt to the subnet's arp attempt count.
	 *
	 * @param success boolean representing whether arp was successful or not.
	 */
	public void addArp(boolean success) {

		arpAttempts++;
		if (success) arpSuccesses++;

	}

	/**
	 * Add bytes received to totals.
	 *
	 * @param bytesReceivedAmount Integer of bytes received to add.
	 */
	public void addBytesReceived(int bytesReceivedAmount) {

		bytesReceivedTotal += bytesReceivedAmount;

	}

	/**
	 * Add bytes sent to totals.
	 *
	 * @param bytesSentAmount Integer of bytes sent to add.
	 */
	public void addBytesSent(int bytesSentAmount) {

		bytesSentTotal += bytesSentAmount;

	}

	public void addPossibleRouter(AtiIPDHost host) {

		possibleRouters.add(host);

	}

	/**
	 * Return arp success rate in percent.
	 *
	 * @return Success rate of ARP's for the subnet as a percentage.
	 */
	public int arpSuccessRate() {

		// With no attempts the float division gives NaN, which the int cast turns into 0. For
		// example, 3 successes of 4 attempts gives 75.
		return (int)((((float)arpSuccesses/arpAttempts) * 100));

	}

	/**
	 * Get bytes received from the subnet.
	 *
	 * @return Total bytes received.
	 */
	public int bytesReceived() {

		return bytesReceivedTotal;

	}

	/**
	 * Get bytes sent to the subnet.
	 *
	 * @return Total bytes sent.
	 */
	public int bytesSent() {

		return bytesSentTotal;

	}

	/**
	 * Both conditions are checked from either side: donePinging(boolean) and doneBasicSNMPForHost.
	 * Whichever event comes last ends the possible-router phase.
	 */
	private void checkPingingDone() {

		if (donePinging() && basicSnmpDone == numPinged) {
			AtiIPDDebug.msg(address(), strings[44], strings[45]);

			noMorePossibleRouters();
		}

	}

	/**
	 * Removes the router from the possible list. A router on this subnet is recorded, and any
	 * smaller subnet its mask reveals is added. Once nothing is left to confirm, the outcome is
	 * logged.
	 */
	public void confirmRouter(AtiIPDHost router, boolean fromCurrentSubnet) {

		possibleRouters.remove(router);

		if (fromCurrentSubnet) {
			confirmedRouters.add(router);
			AtiIPDDebug.msg(address(), strings[34],
				strings[40] + router.address());

			if (!vlsmActive) {
				AtiIPDDebug.msg(address(), strings[35],
					strings[37]);
				// Do nothing else.
			} else {

				// A router using this subnet's own mask shows the subnet is not subdivided. VLSM
				// is switched off, and the method returns before the closing log step.
				if (router.maskAsInt() == maskAsInt()) {
					vlsmActive = false;
					AtiIPDDebug.msg(address(), strings[28],
						strings[31] + router.address());
					return;
				}

				if (!AtiConvert.validMask(router.mask())) {
					AtiIPDDebug.msg(address(), strings[41],
						strings[29] + router.mask());
				} else {

					int findSubnet = router.addressAsInt() & router.maskAsInt();

					// See if we have already found this subnet.
					boolean found = false;

					// Duplicates are detected by network address alone; a second router on the
					// same network but with a different mask adds nothing.
					for (int i = 0; i < subnetList.size(); i++) {
						AtiIPDVLSMSubnet subnet = subnetList.elementAt(i);
						if (subnet.addressAsInt() == findSubnet) {
							found = true;
							break;
						}
					}

					if (!found) {
						AtiIPDVLSMSubnet subnet = new AtiIPDVLSMSubnet(findSubnet,
							router.maskAsInt());

						AtiIPDDebug.msg(address(), strings[36],
							strings[33] + router.address() + strings[38]
							+ subnet.address() + strings[26] + subnet.mask());

						subnetList.add(subnet);

						if (router.isWANBased()) {
							subnet.isWANBased(true);
						}

					}
				}
			}
		}

		// The summary is logged only after the last possible router is confirmed and no more are
		// expected.
		if (possibleRouters.size() > 0 || possibleRoutersPending) {
			return;
		}

		if (subnetList.size() == 0) {
			AtiIPDDebug.msg(address(), strings[39],
				strings[27] + confirmedRouters.size());
		} else {
			AtiIPDDebug.msg(address(), strings[32],
				strings[30] + confirmedRouters.size());
		}

	}

	/**
	 * Credits an address to the first known smaller subnet containing it, or else to one inferred
	 * for it; counts it as unassigned if neither works.
	 */
	public void countAddress(String address) {

		// Nothing is counted until at least one smaller subnet exists, or if VLSM has been
		// switched off.
		if (!vlsmActive || subnetList.size() == 0) return;

		for (int i = 0; i < subnetList.size(); i++) {
			AtiIPDVLSMSubnet subnet = subnetList.elementAt(i);
			if (subnet.addressInSubnet(address)) {
				subnet.addHost(address);
				return;
			}
		}

		AtiIPDVLSMSubnet subnet = findOrCreateSubnet(address);

		if (subnet != null) {
			subnet.addHost(address);
		} else {
			unassignedCount++;
			AtiIPDDebug.msg(address, strings[42],
				strings[43] + address);
		}

	}

	/**
	 * Infers a subnet from the free gap around the address: the nearest known subnet start above
	 * it and the nearest known subnet end below it, within this subnet. The gap's size must be one
	 * less than a power of two, from 1 to 16383, to pick a mask. Example: this subnet's base is B,
	 * and known subnets end at B+15 and start at B+48. Address B+20 gives bounds B+16 and B+47, a
	 * diff of 31, and a new subnet based at B+16.
	 */
	AtiIPDVLSMSubnet findOrCreateSubnet(String address) {

		// Guess maximum mask based on list of subnets contained within
		// this subnet and the address.

		int actualAddress = 0;
		try {
			actualAddress = AtiConvert.IPAddrToInt(address);
		} catch (Exception e) {
			// Unparsable addresses are left at 0.
		}

		// A failed parse leaves 0, which is treated as no address.
		if (actualAddress == 0) return null;

		// Starts the bounds at this subnet's own limits, the base plus maxHost() and the base, so
		// with no neighbouring subnets the whole range is considered.
		int minimumAddress = addressAsInt() + maxHost();
		int maximumAddress = addressAsInt();

		for (int i = 0, n = subnetList.size(); i < n; i++) {
			AtiIPDVLSMSubnet subnet = subnetList.elementAt(i);

			if (subnet.addressAsInt() > actualAddress) {
				if (subnet.addressAsInt() < minimumAddress) {
					minimumAddress = subnet.addressAsInt();
				}
			}

			if (subnet.maxAddressAsInt() < actualAddress) {
				if (subnet.maxAddressAsInt() > maximumAddress) {
					maximumAddress = subnet.maxAddressAsInt();
				}
			}
		}

		// Don't get the broadcast address or base address.

		if (minimumAddress != (addressAsInt() + maxHost())) {
			// Shrinks each bound off a neighbouring subnet's edge, so the gap covers only
			// addresses no known subnet owns.
			minimumAddress = minimumAddress - 1;
		}
		if (maximumAddress != addressAsInt()) {
			maximumAddress = maximumAddress + 1;
		}

		String minimumString = "";
		String maximumString = "";

		try {
			minimumString = AtiConvert.IPAddrToString(minimumAddress);
			maximumString = AtiConvert.IPAddrToString(maximumAddress);
		} catch (Exception e) {
			// Nothing
		}

		// The upper bound minus the lower bound, e.g. 31 for a 32-address gap.
		int diff = minimumAddress - maximumAddress;
		int mask = 0;

		// Pick the mask matching the size of the free address range.
		try {
			if (diff==1) {
				mask = AtiConvert.IPAddrToInt(strings[13]);
			} else if (diff==3) {
				mask = AtiConvert.IPAddrToInt(strings[25]);
			} else if (diff==7) {
				mask = AtiConvert.IPAddrToInt(strings[8]);
			} else if (diff==15) {
				mask = AtiConvert.IPAddrToInt(strings[21]);
			} else if (diff==31) {
				mask = AtiConvert.IPAddrToInt(strings[16]);
			} else if (diff==63) {
				mask = AtiConvert.IPAddrToInt(strings[12]);
			} else if (diff==127) {
				mask = AtiConvert.IPAddrToInt(strings[11]);
			} else if (diff==255) {
				mask = AtiConvert.IPAddrToInt(strings[23]);
			} else if (diff==511) {
				mask = AtiConvert.IPAddrToInt(strings[17]);
			} else if (diff==1023) {
				mask = AtiConvert.IPAddrToInt(strings[14]);
			} else if (diff==2047) {
				mask = AtiConvert.IPAddrToInt(strings[7]);
			} else if (diff==4095) {
				mask = AtiConvert.IPAddrToInt(strings[20]);
			} else if (diff==8191) {
				mask = AtiConvert.IPAddrToInt(strings[22]);
			} else if (diff==16383) {
				mask = AtiConvert.IPAddrToInt(strings[19]);
			} else {
				// Any gap that is not exactly 2^k - 1 addresses gives up, and the caller counts
				// the address as unassigned.
				return null;
			}
		} catch (Exception e) {
			// Nothing
		}

		AtiIPDDebug.msg(address(), strings[10],
			strings[24] + maximumString
			+ strings[15] + minimumString
			+ strings[9] + diff
			+ strings[18] + address);

		// The new subnet starts at the lower bound of the gap and is marked as inferred rather
		// than learned from a router.
		AtiIPDVLSMSubnet newSubnet = new AtiIPDVLSMSubnet(maximumAddress,
			mask);
		newSubnet.inferred();
		subnetList.add(newSubnet);

		return newSubnet;

	}

	public int numDoneBasicSNMP() {

		return basicSnmpDone;

	}

	public int numFinished() {

		return finishedCount;

	}

	/**
	 * Counts one host's basic SNMP as done. Once everything is done, the host's agent is told the
	 * subnet is finished. Because doneAllHosts stays true, any later call tells the agent again.
	 */
	public void doneBasicSNMPForHost(AtiIPDHost host) {

		basicSnmpDone++;
		checkPingingDone();

		if (doneAllHosts()) {
			host.agent().finishedSubnet(this);
		}
	}

	/**
	 * Done only when no router remains to confirm and finished router ARPs have reached the number
	 * of confirmed routers; with none confirmed that holds at once.
	 */
	public boolean doneCheckingARPs() {

		if (possibleRoutersPending || possibleRouters.size() > 0) {
			return false;
		}

		// If we have fired off all our router arps, we're done.

		if (routerArpsFinished >= confirmedRouters.size()) {
			return true;
		}

		return false;

	}

	public boolean doneConfirmingRouters() {

		if (possibleRoutersPending || possibleRouters.size() > 0) {
			return false;
		}

		return true;

	}

	public boolean donePinging() {

		return pinging;

	}

	/**
	 * Setting the flag may end the possible-router phase right away if basic SNMP has already
	 * caught up.
	 */
	public void donePinging(boolean p) {

		pinging = p;
		checkPingingDone();

	}

	public void expandUsing(AtiIPDHost host, int snmpIndex) {

		expansionHost = host;
		expansionIndex = snmpIndex;

	}

	public AtiIPDHost expansionHost() {

		return expansionHost;

	}

	public int expansionIndex() {

		return expansionIndex;

	}

	public int hop() {

		return hopCount;

	}

	public void hop(int hop) {

		hopCount = hop;

	}

	/**
	 * Reports an address as unresolved only while VLSM is on, it falls in no known smaller subnet,
	 * and routers may still reveal one.
	 */
	public boolean isSubnetKnownForAddress(String address) {

		if (!vlsmActive) return true;

		for (int i = 0; i < subnetList.size(); i++) {
			AtiIPDVLSMSubnet subnet = subnetList.elementAt(i);
			if (subnet.addressInSubnet(address)) {
				return true;
			}
		}

		if (possibleRoutersPending || possibleRouters.size() > 0) {
			return false;
		}

		return true;

	}

    @Override
	public boolean addressIsBroadcast(int address) {

		// Only a smaller subnet can declare an address to be its broadcast; with VLSM off, or no
		// match, this answers false.
		if (!vlsmActive) return false;

		for (int i = 0; i < subnetList.size(); i++) {
			AtiIPDVLSMSubnet subnet = subnetList.elementAt(i);
			if (subnet.addressInSubnet(address)) {
				return subnet.addressIsBroadcast(address);
			}
		}

		return false;

	}

	/**
	 * Uses the mask of the first smaller subnet containing the address, falling back to this
	 * subnet's mask.
	 */
	public String maskForAddress(int address) {

		if (!vlsmActive) return mask();

		for (int i = 0; i < subnetList.size(); i++) {
			AtiIPDVLSMSubnet subnet = subnetList.elementAt(i);
			if (subnet.addressInSubnet(address)) {
				return subnet.mask();
			}
		}

		return mask();

	}

	public String maskForAddress(String address) {

		if (!vlsmActive) return mask();

		for (int i = 0; i < subnetList.size(); i++) {
			AtiIPDVLSMSubnet subnet = subnetList.elementAt(i);
			if (subnet.addressInSubnet(address)) {
				return subnet.mask();
			}
		}

		return mask();

	}

	/**
	 * Called once pinging and basic SNMP are complete. Until then, possibleRoutersPending keeps
	 * confirmation and ARP checks from counting as done.
	 */
	public void noMorePossibleRouters() {

		possibleRoutersPending = false;

	}

	/**
	 * Removes the host and reports the reason along with the current finished and total counts;
	 * finishedCount is left unchanged.
	 */
	public void removeHost(AtiIPDHost host, String reason) {

		removeHost(host);

		Object[] params = {address(), host.address(),
			reason,
			new Integer(finishedCount), new Integer(numHosts())};

		AtiIPDProgress.msg(address(), strings[6],
			strings[5],
			params);

	}

	public void routerFinishedARP() {

		routerArpsFinished++;

	}

	public long startTime() {

		return startTime;

	}

	public boolean stillPossibleRouters() {

		return possibleRoutersPending;

	}

	/**
	 * Gives the network address of the matching smaller subnet, or this subnet's own address.
	 */
	public String subnetForAddress(String address) {

		if (!vlsmActive) return address();

		for (int i = 0; i < subnetList.size(); i++) {
			AtiIPDVLSMSubnet subnet = subnetList.elementAt(i);
			if (subnet.addressInSubnet(address)) {
				return subnet.address();
			}
		}

		return address();

	}

	public Enumeration<AtiIPDVLSMSubnet> subnets() {

		// Without VLSM or any confirmed router, this subnet stands alone as its single subnet.
		if (!vlsmActive || confirmedRouters.size() == 0) {
			Vector<AtiIPDVLSMSubnet> list = new Vector<AtiIPDVLSMSubnet>();
			list.add(this);

			return list.elements();
		} else {
			return subnetList.elements();
		}

	}

	/**
	 * Sum of both counters; either may wrap, since each is a plain int.
	 */
	public int totalBytes() {

		return bytesSentTotal + bytesReceivedTotal;

	}

	public int unassignableHosts() {

		return unassignedCount;

	}

    @Override
	public boolean isRandom() {

		return false;

	}

}
