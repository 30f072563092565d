package com.zaldavia.discovery.core;

import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;

import java.util.Hashtable;
import java.util.Vector;

public class AtiBasicDiscoveryHost extends AtiIPDHost {

    public String oidKey;

    public String fqdn = null;

    public boolean hasDot20AddrTable;
    public int numIntsProcessed;
    public boolean requeued;

    /**
     * hop count assigned to this host.
     */
    public int hops;

    // a list of hosts that are queued up awaiting a router confirmation
    // from THIS host.  set to null once the confirmation has been passed on
    private Vector<AtiBasicDiscoveryHost> routerWaitingHosts = new Vector<>();
    // a list of hosts that are waiting for THIS host to finish its ARP.
    // set to null once ARP has finished
    private Vector<AtiBasicDiscoveryHost> arpWaitingHosts = new Vector<>();

    /** holds the entity MIB values of this host */
    private Hashtable<String, Object> entityMIBTable;

    /**
     * keyed on the ifIndex elements and values are nextHop IP addresses.
     */
    public Hashtable<Integer, String> nextHops = null;
    public int numRTEntries = 0;
    /**
     * list of routing table destination addresses that did not return a next hop.
     */
    public Vector<String> zeroNextHops = null;

    /**
     * last non zero dest address of route table we queried.
     */
    public String lastDestAddress = null;
    /**
     * true if we finished building the entire routing table false if we errored out.
     */
    public boolean finishedRoutingTable = false;

    public boolean seedRouterDiscovered = false;
    /**
     * number of timeouts we encountered when discovering this host.
     */
    public int numTimeouts;
    public int arpCacheCount;

    public boolean sendShipment = false;

    /**
     * various stats
     */
    public int numInts = 0;
    public long startTime;
    public long endTime;
    public long secondsToDiscover;
    /**
     * number of errors we encountered when discovering this host.
     */
    public int numErrors;
    /**
     * number of exceptions we encountered when discovering this host.
     */
    public int numExceptions;
    /**
     * the ifIndex value we're processing in the current data fetch
     */
    public int ifIndex;

    // encoded constant prepended by toString()
    private static final String prefix = decodeXor(toXorChars(""));
    /**
     * creates a host for the given node number and owning subnet.
     *
     * @param  node the node number passed on to AtiIPDHost
     * @param  subnet the owning AtiIPDSubnet of this AtiIPDHost
     */
    public AtiBasicDiscoveryHost(int node, AtiIPDSubnet subnet) {
        super(node, subnet);
    }
    /**
     * creates a new host given its address and owning AtiIPDSubnet.
     *
     * @param  address the IP address of the new AtiIPDHost
     * @param  subnet the owning AtiIPDSubnet of this AtiIPDHost
     */
    public AtiBasicDiscoveryHost(String address, AtiIPDSubnet subnet) {
        super(address, subnet);
    }
    /**
     * used to add an ARP result for this host indicating whether or not an ARP request
     * within this host's subnet was resolved.
     *
     * @param  didARP indicates if the ARP resolution was successful
     */

    public void addArp(boolean didARP) {
        if (subnet() != null)
            subnet().addArp(didARP);
        if (node != null)
            AtiDiscoveryState.getState().arpCache.arpAttempt(didARP);
    }


    /**
     * used to register a host awaiting discovery corfirmation from this (router) host.
     *
     * @param  host the host needing router confirmation by us.
     */
    public synchronized void addWaitingHost(AtiBasicDiscoveryHost host) {
        int _loop = AtiIPDHost.flag;
        if (routerWaitingHosts == null) {
            host.subnet().confirmRouter(host, node.isRouter());
            if (_loop != 0) {
                routerWaitingHosts.add(host);
            }
        } else {
            routerWaitingHosts.add(host);
        }
        if (arpWaitingHosts == null) {
            host.subnet().routerFinishedARP();
            if (_loop == 0) {
                return;
            }
        }
        arpWaitingHosts.add(host);
    }


    /**
     * confirms the router determination of this host to its subnet and to all hosts which
     * registered with us and are waiting for a router confirmation.
     *
     * @param  isRouter result of router determination for this AtiIPDNode
     * @see  #addWaitingHost(AtiBasicDiscoveryHost)
     */
    private synchronized void confirmWaitingRouters(boolean isRouter) {
        int _loop = AtiIPDHost.flag;
        if (subnet() != null) {
            subnet().confirmRouter(this, isRouter);
        }
        // notify every waiting host, then release the list
        for (int i = 0; ; i++) {
            AtiBasicDiscoveryHost tHost;
            if ((i > 0 || _loop == 0) && i >= routerWaitingHosts.size()) {
                if (_loop == 0) {
                    routerWaitingHosts = null;
                    return;
                }
                tHost = this;
            } else {
                tHost = routerWaitingHosts.elementAt(i);
            }
            tHost.subnet().confirmRouter(tHost, isRouter);
        }
    }
    /**
     * confirms the router determination of this host's node to all waiting hosts.
     *
     * @see  #addWaitingHost(AtiBasicDiscoveryHost)
     */

    public synchronized void confirmRouter() {
        boolean isRouter = node.isRouter();
        confirmWaitingRouters(isRouter);
    }


    /**
     * used to confirm whether this host really is a router.
     *
     * @param  isRouter the new router confirmation for this host
     * @see  #confirmRouter()
     */
    public synchronized void confirmRouter(boolean isRouter) {
        confirmWaitingRouters(isRouter);
    }
    /**
     * gets the hashtable to house the entity MIB responses.  if one does not exist, it is created and returned.
     *
     * @return  the entity mib records
     */
    public Hashtable<String, Object> entityMIBRecords() {
        if (entityMIBTable == null) {
            entityMIBTable = new Hashtable<>(20);
        }
        return entityMIBTable;
    }

    /**
     * clears the entity MIB records for this host
     */
    public void clearEntityMIBRecords() {
        entityMIBTable = null;
    }

    /**
     * peeks to see if this host has finished its ARP.
     *
     * @return  true once {@link #finishedARP()} has notified all waiting hosts.
     */
    public synchronized boolean isARPCompleted() {
        return arpWaitingHosts == null;
    }

    /**
     * @return  true while the router confirmation has not yet been passed on.
     */
    public synchronized boolean waitingForRouterConfirmation() {
        // if routerWaitingHosts is not null, it means there were unconfirmed
        // waiting hosts
        return (routerWaitingHosts != null);
    }


    /**
     * used to signal to the subnet that this host is completed with its ARP request.
     */
    public synchronized void finishedARP() {
        int _loop = AtiIPDHost.flag;
        if (!isSeedRouter()) {
        subnet().routerFinishedARP();
        }
        // notify every waiting host, then release the list
        for (int i = 0; ; i++) {
            AtiBasicDiscoveryHost tHost;
            if ((i > 0 || _loop == 0) && i >= arpWaitingHosts.size()) {
                if (_loop == 0) {
                    arpWaitingHosts = null;
                    return;
                }
                tHost = this;
            } else {
                tHost = arpWaitingHosts.elementAt(i);
            }
            tHost.subnet().routerFinishedARP();
        }
    }

    /**
     * sets the host's hops.
     *
     * @param  hops  The hops count for this node
     */
    public void hops(int hops) {
        this.hops = hops;
    }

    /**
     * returns the hops assigned to this host.
     *
     * @return  hops
     */

    public int hops() {
        return hops;
    }

    /**
     * returns the encoded prefix followed by the address of this host.
     *
     * @return  the string value for the host.
     */

    @Override
    public String toString() {
        return new StringBuilder(prefix).append(address()).toString();
    }
    private static char[] toXorChars(String key) {
        char[] _chars = key.toCharArray();
        if (_chars.length == 1) {
            _chars[0] = (char)(_chars[0] ^ 87);
        }
        return _chars;
    }
    private static String decodeXor(char[] _chars) {
        for (int i = 0, _length = _chars.length; i < _length; i++) {
            int xorMask;
            switch (i % 5) {
                case 0: xorMask = 6;break;
                case 1: xorMask = 111;break;
                case 2: xorMask = 77;break;
                case 3: xorMask = 77;break;
                default: xorMask = 87;break;
            }
            _chars[i] = (char)(_chars[i] ^ xorMask);
        }
        return (new String(_chars)).intern();
    }

};
