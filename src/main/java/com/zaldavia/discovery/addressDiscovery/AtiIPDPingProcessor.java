/*
 * Runs in its own thread: runLoop takes ping subnets from the host queue one at a time, and
 * pingSubnet sends one ping per address with at most maxPingSlots outstanding. processHost spends
 * a slot per ping and getPingResp frees one per answer or timeout; both share outstanding and
 * availPingSlots. pingSubnet sets the subnet fields, and getPingResp, silentAddress and
 * discoveredHost read them, so only one subnet is in hand at a time. pendingSubnets is guarded by
 * the object lock and lets the engine learn through idle() when nothing is queued or in progress.
 */
package com.zaldavia.discovery.addressDiscovery;

import com.zaldavia.core.icmp.AtiIcmpPing;
import com.zaldavia.core.icmp.AtiIcmpSocketFactory;
import com.zaldavia.core.icmp.AtiPingResult;
import com.zaldavia.discovery.core.AtiBasicDiscoveryHost;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDProcessor;
import com.zaldavia.discovery.core.AtiIPDSubnet;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The first processor of the chain: it takes the ping subnets (AtiIPDPingSubnet)
 * from its queue, pings their addresses (a few at a time, through the ICMP socket
 * that AtiIcmpSocketFactory chooses), and hands a host on for each address that
 * answers.  An address that answers neither the ping nor a TCP port test is
 * dropped as a discarded host.
 */
public class AtiIPDPingProcessor extends AtiIPDProcessor {

    /** Branch flags of the processors of this package; never set. */
    public static boolean j = false;
    public static boolean processorLoadFailed = false;

    /**
     * availPingSlots is the part of maxPingSlots still free; it returns to maxPingSlots once every
     * ping is answered or timed out.
     */
    protected int maxPingSlots;
    protected int availPingSlots;
    protected int maxHops = 0;
    protected Integer hopsInHand;
    protected long hostFileDelay = 0;
    protected boolean expandOverPrivateNetworks = false;
    protected AtiIPDHost seedRouter;

    protected String subnetInHand;
    protected String maskInHand;
    protected int iSubnetInHand;
    protected int iMaskInHand;
    protected boolean subnetOK;

    /**
     * These addresses were already handed on. processHost skips them, so an address seeded twice
     * is pinged and handed on once.
     */
    protected HashSet<Integer> foundAddresses = new HashSet<Integer>();
    protected HashSet<String> foundAddressesV6 = new HashSet<String>();

    private AtiIcmpPing icmpPing;
    /**
     * Pings sent and not yet answered, keyed by address; the address is also the ping id.
     */
    private final Hashtable<Integer, Integer> outstanding = new Hashtable<Integer, Integer>();
    private int pingTimeout;
    private int[] testPorts;
    /**
     * Counts queued subnets plus the one being pinged.
     */
    private int pendingSubnets;

    public AtiIPDPingProcessor(AtiIPDDiscovery agent) {
        super(agent);
    }

    @Override
    public String name() {
        return "ping";
    }

    @Override
    public void initialize() {
        super.initialize();
        // The defaults are a 1000 timeout and 50 slots. ping.ports lists TCP ports separated by
        // spaces or commas; when it is unset, no port test is made, and a non-numeric port throws
        // here.
        pingTimeout = agent.intSetting("ping.timeout", 1000);
        maxPingSlots = agent.intSetting("ping.slots", 50);
        availPingSlots = maxPingSlots;
        StringTokenizer ports = new StringTokenizer(agent.setting("ping.ports", ""), " ,");
        testPorts = new int[ports.countTokens()];
        for (int i = 0; i < testPorts.length; i++)
            testPorts[i] = Integer.parseInt(ports.nextToken());
        // The factory chooses the socket kind and is given the slot count.
        icmpPing = AtiIcmpSocketFactory.getIcmpSocket(pingTimeout, false, maxPingSlots);
    }

    /** Queues a ping subnet; the processor pings it in its own thread. */
    public synchronized void addSubnet(AtiIPDPingSubnet subnet) {
        // The subnet is counted before it is queued, so idle() cannot report true between queuing
        // and the loop taking it.
        pendingSubnets++;
        hosts.putQ(subnet);
    }

    /** True when no subnet is queued or being pinged. */
    public synchronized boolean idle() {
        return pendingSubnets == 0;
    }

    private synchronized void subnetPinged() {
        pendingSubnets--;
    }

    public boolean foundAddress(String address) {
        try {
            // An unparsable address is reported as not found instead of throwing.
            return foundAddresses.contains(AtiConvert.IPAddrToInt(address)) || foundAddressesV6.contains(address);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void runIt() {
        runLoop();
    }

    void runLoop() {
        try {
            while (true) {
                // Each pass waits out a pause; a null queue or a null item ends the thread.
                pause();
                if (!shouldResumeAfterPause())
                    return;
                if (hosts == null)
                    return;
                Object o = hosts.getQ();
                if (o == null)
                    return;
                if (o instanceof AtiIPDPingSubnet) {
                    try {
                        pingSubnet((AtiIPDPingSubnet) o);
                    } finally {
                        subnetPinged();
                    }
                }
            }
        } catch (Exception e) {
            AtiIPDError.msg(name, "", e);
        }
    }

    private void pingSubnet(AtiIPDPingSubnet ps) throws Exception {
        subnetInHand = ps.address();
        maskInHand = ps.mask();
        iSubnetInHand = AtiConvert.IPAddrToInt(subnetInHand);
        iMaskInHand = AtiConvert.IPAddrToInt(maskInHand);
        subnetOK = true;
        AtiIPDSubnet subnet = agent.subnetFor(subnetInHand, iSubnetInHand, iMaskInHand);
        AtiIPDDebug.msg(subnetInHand, name, maskInHand);

        if (ps.checkEntireSubnet()) {
            int last = iSubnetInHand | ~iMaskInHand;
            for (int a = iSubnetInHand + 1; Integer.compareUnsigned(a, last) < 0; a++)
                processHost(a, null, false);
        } else {
            Vector<Integer> ranges = ps.ranges();
            // ranges is read in groups of three, the first two being the inclusive low and high
            // bounds.
            for (int i = 0; i < ranges.size(); i += 3)
                for (int a = ranges.elementAt(i); Integer.compareUnsigned(a, ranges.elementAt(i + 1)) <= 0; a++) {
                    processHost(a, null, false);
                    if (a == -1)
                        break;
                }
            for (int i = 0; i < ps.addressesV4().size(); i++)
                processHost(ps.addressesV4().elementAt(i), null, false);
        }
        // Waits for every outstanding ping of this subnet, so the counter is reset and donePinging
        // is set only after all its answers were handled.
        getPingResp(true, true);
        agent.progress().pingNumAddressesCompletedInCurrentSubnet = 0;
        subnet.donePinging(true);
        // The subnet ends here when no address answered or all its hosts have already finished;
        // otherwise the engine's finishedHost ends it with its last host.
        if (subnet.doneAllHosts())
            agent.finishedSubnet(subnet);
    }

    /** Sends the ping of one address, once a ping slot is free. */
    protected void processHost(int address, String addressV6, boolean isSeedRouter) {
        // IPv6 addresses are never pinged here, and an address already found or already
        // outstanding is skipped.
        if (addressV6 != null || foundAddresses.contains(address) || outstanding.containsKey(address))
            return;
        // With no ICMP socket, every address goes straight to the TCP port test.
        if (icmpPing == null) {
            silentAddress(address);
            return;
        }
        // Each getPingResp(false, ...) takes at most one answer or one empty getPingResponse(100)
        // poll, so this loops until a slot frees.
        while (availPingSlots <= 0)
            getPingResp(false, true);
        agent.wantToPing();
        try {
            outstanding.put(address, address);
            availPingSlots--;
            // The ping id is the address itself; getPingResp matches answers by pingedHost.
            icmpPing.ping(address, address);
        } catch (Exception e) {
            // A failed send gives back its slot and its outstanding entry; the address is only
            // logged, not port-tested.
            outstanding.remove(address);
            availPingSlots++;
            AtiIPDError.msg(AtiConvert.IPAddrToString(address), name, "", e);
        }
    }

    /**
     * Takes the answers of the pings sent: all of them when waitForAll is set,
     * else those that came within a short wait.
     */
    protected void getPingResp(boolean waitForAll, boolean handOn) {
        // The deadline is twice the ping timeout plus 1000, so 3000 with the default 1000. The 2L
        // keeps the product in long arithmetic.
        long limit = System.currentTimeMillis() + pingTimeout * 2L + 1000;
        do {
            AtiPingResult result = null;
            try {
                result = icmpPing.getPingResponse(100);
            } catch (Exception e) {
                AtiIPDError.msg(name, "", e);
            }
            if (result != null) {
                // An answer to a ping that is not outstanding, such as a duplicate or a late one,
                // is ignored; continue goes to the loop test.
                if (outstanding.remove(result.pingedHost) == null)
                    continue;
                availPingSlots++;
                agent.progress().pingNumAddressesCompletedInCurrentSubnet++;
                // Type 0 (echo reply) hands the host on; any other answer goes to the port test
                // only when handOn is set.
                if (result.responseType == 0)
                    discoveredHost(subnetInHand, iSubnetInHand, iMaskInHand, result.pingedHost, null);
                else if (handOn)
                    silentAddress(result.pingedHost);
                if (!waitForAll)
                    return;
            } else if (!waitForAll) {
                return;
            }
        } while (outstanding.size() > 0 && System.currentTimeMillis() < limit);
        // pings that never came back count as unanswered
        Integer[] left = outstanding.keySet().toArray(new Integer[0]);
        for (int i = 0; i < left.length; i++) {
            outstanding.remove(left[i]);
            availPingSlots++;
            silentAddress(left[i]);
        }
    }

    /** An address that answered the ping: its host goes on along the chain. */
    protected void discoveredHost(String subnetAddress, int iSubnet, int iMask, int address, String how) {
        // The address is recorded before the host is made, so processHost will not ping it again.
        foundAddresses.add(address);
        AtiIPDSubnet subnet = agent.subnetFor(subnetAddress, iSubnet, iMask);
        AtiBasicDiscoveryHost host = agent.createHost(AtiConvert.IPAddrToString(address), subnet);
        subnet.addHost(host);
        AtiIPDDebug.msg(host, name, how == null ? "" : how);
        // The host is counted as this processor's work, then handed to the engine, which sends it
        // to the next processor or the primer.
        ++unitsWorked;
        agent.finishedHost(this, host);
    }

    /**
     * An address that did not answer the ping: tried on the TCP test ports,
     * else dropped.
     */
    private void silentAddress(int address) {
        String dotted = AtiConvert.IPAddrToString(address);
        // Ports are tried in the order of ping.ports, each synchronously in this thread with the
        // ping timeout; the first success hands the host on with its port number as how.
        for (int i = 0; i < testPorts.length; i++) {
            AtiIPDPingPortTest test = new AtiIPDPingPortTest(this, dotted, testPorts[i], pingTimeout);
            test.run();
            if (test.success) {
                discoveredHost(subnetInHand, iSubnetInHand, iMaskInHand, address, "" + testPorts[i]);
                return;
            }
        }
        // When no port answered, a discarded host is made for the address and released through
        // releaseTimedoutHost.
        AtiIPDSubnet subnet = agent.subnetFor(subnetInHand, iSubnetInHand, iMaskInHand);
        AtiBasicDiscoveryHost host = agent.createHost(dotted, subnet);
        host.discard(true);
        releaseTimedoutHost(host);
    }

    // expansion: the plain ping processor pings only the seeds

    public boolean addSubnetsFrom(AtiIPDHost host) {
        return false;
    }

    public void finishedARPCache(AtiIPDHost host) {
    }

    public void expandToMACAddress(AtiIPDHost host, String mac) {
    }

    public void expandToAddress(AtiIPDHost host, String address) {
    }

    protected boolean isPrivateAddress(String address) {
        // These are the private IPv4 ranges 10/8, 192.168/16, and 172.16 to 172.31.
        return address.startsWith("10.") || address.startsWith("192.168.")
                || address.matches("172\\.(1[6-9]|2[0-9]|3[01])\\..*");
    }

    protected boolean isPrivateAddressV6(String address) {
        // Unique local IPv6 addresses begin with fc or fd; the address is lowercased first, so
        // FD00:: matches too.
        String a = address.toLowerCase();
        return a.startsWith("fc") || a.startsWith("fd");
    }

    protected boolean isReservedAddress(int address) {
        // An address is reserved when its first octet is 0, 127, or 224 and up, or its top 16 bits
        // are 0xa9fe (169.254). The unsigned shift keeps 224.x.x.x from turning negative.
        int first = address >>> 24;
        return first == 0 || first == 127 || first >= 224 || (address >>> 16) == 0xa9fe;
    }

    protected boolean excludeAddress(int address, String dotted) {
        return false;
    }

    @Override
    public void cleanup() {
        // Closing is skipped when the factory returned no socket.
        if (icmpPing != null)
            icmpPing.close();
        super.cleanup();
    }
}
