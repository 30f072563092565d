/*
 * runDiscovery loads the settings, starts a thread in an AtiDiscoveryState thread group and waits
 * for it. That thread builds the engine, whose constructor reads the credentials and expands the
 * seeds, and then calls discover. discover builds the chain by reflection, queues the seed subnets
 * on the ping processor, and polls every 200 ms until basic discovery is done; it then waits for
 * the extensions and the shipment queue. finishedHost moves each host one processor along; a host
 * leaving the last processor is shipped, given to the extensions and counted against its subnet.
 * subnets and finishedSubnets share the subnets lock, and nodesByAddress guards the multi-node
 * tables.
 */
package com.zaldavia.discovery.core;

import com.zaldavia.discovery.addressDiscovery.AtiIPDPingProcessor;
import com.zaldavia.discovery.addressDiscovery.AtiIPDPingSubnet;
import com.zaldavia.discovery.basicDiscovery.AtiIPDPingPrimer;
import com.zaldavia.discovery.domain.AtiIPDNode;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.message.AtiIPDRecorder;
import com.zaldavia.discovery.message.AtiIPDReporter;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiNetConfCredential;
import com.zaldavia.discovery.utils.utils.AtiProperties;
import com.zaldavia.discovery.utils.utils.AtiSNMPCredential;
import com.zaldavia.discovery.utils.utils.AtiVMWareCredential;
import com.zaldavia.discovery.vendorcore.AtiVendorSpecification;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The discovery engine: builds the processor chain and the extensions, feeds the
 * chain the seed subnets, moves each host from one processor to the next, counts
 * hosts and subnets as they finish, sends the shipments to the external interface
 * and ends with discoveryComplete.  The processors and extensions call it back.
 *
 * Its main runs one discovery with an AtiIPDRecorder as the external interface:
 *   java com.zaldavia.discovery.core.AtiIPDDiscovery settings-file [seed ...]
 * The settings file is a java.util.Properties file; the keys the start reads are
 * named in the README.
 */
public class AtiIPDDiscovery {

    /**
     * These are static, so one engine's settings set them for every instance in the JVM; the
     * constructor sets debug and debugCSV from "debug" and "debug.csv".
     */
    public static boolean debug = false;
    public static boolean debugMemory = false;
    public static boolean debugCSV = false;

    /**
     * The order here is the chain order: buildProcessors links each processor to the next, and
     * every host visits them in this order. A "processors" setting replaces the whole list. A
     * class that cannot be loaded is skipped and its neighbours are linked directly.
     */
    static final String[] DEFAULT_PROCESSORS = {
        "com.zaldavia.discovery.addressDiscovery.AtiIPDPingProcessor",
        "com.zaldavia.discovery.addressDiscovery.AtiIPDInitialSNMPPreferredProcessor",
        "com.zaldavia.discovery.addressDiscovery.AtiIPDInitialSNMPProcessor",
        "com.zaldavia.discovery.addressDiscovery.AtiIPDConnectivityProcessor",
        "com.zaldavia.discovery.basicDiscovery.AtiIPDGeneralVendorProcessor",
        "com.zaldavia.discovery.basicDiscovery.AtiIPDHostResourcesProcessor",
        "com.zaldavia.discovery.basicDiscovery.AtiIPDIfStackProcessor",
        "com.zaldavia.discovery.basicDiscovery.AtiIPDIfStackProcessor2",
        "com.zaldavia.discovery.basicDiscovery.AtiIPDBridgePortProcessor",
        "com.zaldavia.discovery.basicDiscovery.AtiIPDBridgePortProcessor2",
        "com.zaldavia.discovery.basicDiscovery.AtiIPDRepeaterProcessor",
        "com.zaldavia.discovery.addressDiscovery.AtiIPDIPv6IfAddressProcessor",
        "com.zaldavia.discovery.vlans.AtiIPDVLANProcessor",
        "com.zaldavia.discovery.lag.AtiIPDLAGProcessor",
        "com.zaldavia.discovery.virtualIP.AtiIPDVirtualIPProcessor",
        "com.zaldavia.discovery.routingProtocols.AtiIPDRoutingProtocolProcessor",
        "com.zaldavia.discovery.mpls.AtiIPDMPLSProcessor",
        "com.zaldavia.discovery.basicDiscovery.AtiIPDLLDPProcessor",
        "com.zaldavia.discovery.basicDiscovery.AtiIPDCFMProcessor",
        "com.zaldavia.discovery.basicDiscovery.AtiIPDQOSProcessor",
        "com.zaldavia.discovery.basicDiscovery.AtiIPDVCProcessor",
        "com.zaldavia.discovery.basicDiscovery.AtiIPDDNSProcessor",
        "com.zaldavia.discovery.netconf.AtiNetConfPreferredCredentialProcessor",
        "com.zaldavia.discovery.netconf.AtiNetConfCredentialProcessor",
        "com.zaldavia.discovery.netconf.AtiNetConfDataProcessor",
        "com.zaldavia.discovery.addressDiscovery.AtiIPDBuildProcessor",
        "com.zaldavia.discovery.basicDiscovery.AtiIPDPostBuildVendorProcessor",
        "com.zaldavia.discovery.addressDiscovery.AtiIPDDefaultProcessor",
    };

    /**
     * An "extensions" setting replaces the whole list. Every loaded extension gets each finished
     * host and subnet, and extensions whose passShipment is true also get each shipment.
     */
    static final String[] DEFAULT_EXTENSIONS = {
        "com.zaldavia.discovery.message.AtiIPDReporter",
        "com.zaldavia.discovery.message.AtiIPDHTMLReporter",
        "com.zaldavia.discovery.layer3HPDiscovery.AtiLayer3Discovery",
        "com.zaldavia.discovery.layer2Discovery.AtiLayer2DiscoveryMaster",
        "com.zaldavia.discovery.connectionDiscovery.AtiConnectionDiscovery",
        "com.zaldavia.discovery.interfaceGroups.AtiInterfaceGroupsDiscovery",
        "com.zaldavia.discovery.atmDiscovery.AtiATMDiscovery",
    };

    private final Properties settings;
    private final AtiIPDExternalInterface externalInterface;
    private final AtiIPDProgressState progressState = new AtiIPDProgressState();
    private final AtiIPDCredentialInterface credentialInterface = new AtiIPDDefaultCredentialInterface();

    private final Vector<AtiSNMPCredential> snmpCredentials = new Vector<AtiSNMPCredential>();
    private final Vector<AtiNetConfCredential> netConfCredentials = new Vector<AtiNetConfCredential>();
    /**
     * Maps a host address to the first SNMP credential verified for it; the table is passed to
     * basicDiscoveryComplete.
     */
    private final Hashtable<String, AtiSNMPCredential> verifiedCredentials = new Hashtable<String, AtiSNMPCredential>();

    private final Vector<AtiIPDProcessor> processors = new Vector<AtiIPDProcessor>();
    private final Vector<AtiIPDDiscoveryExtension> extensions = new Vector<AtiIPDDiscoveryExtension>();
    private AtiIPDPingProcessor pingProcessor;
    private AtiIPDDiscoveryShipmentQueue shipmentQueue;
    private AtiIPDPingPrimer primer;

    /**
     * Keyed by the subnet's address string; this map and finishedSubnets are guarded by
     * synchronizing on subnets.
     */
    private final Hashtable<String, AtiIPDSubnet> subnets = new Hashtable<String, AtiIPDSubnet>();
    private final HashSet<AtiIPDSubnet> finishedSubnets = new HashSet<AtiIPDSubnet>();
    private final Hashtable<String, String> unbuiltIPs = new Hashtable<String, String>();
    private final Hashtable<String, AtiIPDNode> nodesByAddress = new Hashtable<String, AtiIPDNode>();
    /**
     * Maps an address shared by two nodes to the discovery address of the node that had it first.
     */
    private final Hashtable<String, String> multiNodeAddresses = new Hashtable<String, String>();
    private final Vector<Object> connectionLinks = new Vector<Object>();

    private final Vector<AtiIPDPingSubnet> seedSubnets = new Vector<AtiIPDPingSubnet>();
    private int pingsWanted;
    private int hostsFinished;
    private int hostsDiscarded;
    private int bytesSent;
    private int bytesReceived;
    private boolean paused = false;
    /**
     * Set when either wait, for basic discovery or for the extensions, runs past its limit; it is
     * passed to discoveryComplete.
     */
    private boolean timedOut = false;

    public AtiIPDDiscovery(AtiIPDExternalInterface externalInterface, Properties settings) throws Exception {
        this.externalInterface = externalInterface;
        this.settings = settings;
        debug = Boolean.parseBoolean(settings.getProperty("debug", "false"));
        debugCSV = Boolean.parseBoolean(settings.getProperty("debug.csv", "false"));
        // Credentials are read before the seeds. addSeeds may throw on a malformed seed, which
        // fails the constructor.
        readCredentials();
        addSeeds(settings.getProperty("seeds", ""));
    }

    // ------------------------------------------------------------------
    // the start
    // ------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        // Without a settings file, the usage line is printed and the JVM exits with status 2.
        if (args.length < 1) {
            System.out.println("usage: AtiIPDDiscovery settings-file [seed ...]");
            System.exit(2);
        }
        String[] seeds = new String[args.length - 1];
        System.arraycopy(args, 1, seeds, 0, seeds.length);
        File file = runDiscovery(new File(args[0]), seeds);
        System.out.println(file.getAbsolutePath());
        System.exit(0);
    }

    /**
     * Runs one discovery as main does, without exiting, and returns the file
     * that the recorder wrote.
     */
    public static File runDiscovery(File settingsFile, String... seeds) throws Exception {
        final Properties settings = new Properties();
        InputStream in = new FileInputStream(settingsFile);
        try {
            settings.load(in);
        } finally {
            in.close();
        }
        for (int i = 0; i < seeds.length; i++)
            settings.setProperty("seeds", settings.getProperty("seeds", "") + " " + seeds[i]);

        // By default the output goes to discovery.rec in the working directory; the directory is
        // made if it is missing.
        File outputDirectory = new File(settings.getProperty("output.directory", "."));
        outputDirectory.mkdirs();
        final File output = new File(outputDirectory, settings.getProperty("output.file", "discovery.rec"));

        final AtiDiscoveryState state = new AtiDiscoveryState(settings.getProperty("discovery.name", "discovery"));
        // The discovery thread cannot throw to this caller, so its failure is kept here and
        // rethrown after join.
        final Throwable[] failure = new Throwable[1];
        // This constructor form is Thread(ThreadGroup, Runnable, String), so the work runs inside
        // the state's thread group, as discover requires.
        Thread thread = new Thread(state, new Runnable() {
            public void run() {
                AtiIPDRecorder recorder = new AtiIPDRecorder();
                try {
                    // The global properties are loaded before the recorder and the engine exist.
                    AtiProperties.loadProperties(settings);
                    AtiProperties.config().propertiesComplete();
                    recorder.initialize(output.getParent(), "", output.getName());
                    state.externalInterface = recorder;
                    AtiIPDDiscovery discovery = new AtiIPDDiscovery(recorder, settings);
                    state.discovery = discovery;
                    discovery.discover();
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    // The recorder is closed even when the discovery fails.
                    recorder.close();
                }
            }
        }, state.getName());
        thread.start();
        thread.join();
        // Exceptions are rethrown as they are; an Error or other Throwable is wrapped in a
        // RuntimeException.
        if (failure[0] instanceof Exception)
            throw (Exception) failure[0];
        if (failure[0] != null)
            throw new RuntimeException(failure[0]);
        return output;
    }

    /**
     * Runs the discovery in the calling thread, which must belong to an
     * AtiDiscoveryState, and returns once discoveryComplete was sent.
     */
    public void discover() {
        progressState.startTime = System.currentTimeMillis();

        // An optional report.directory is made if needed and becomes the reporter's default.
        String reportDirectory = settings.getProperty("report.directory");
        if (reportDirectory != null) {
            new File(reportDirectory).mkdirs();
            AtiIPDReporter.setDefaultReportDirectory(reportDirectory);
        }
        credentialInterface.initialize();
        AtiVendorSpecification.loadVendorSpecifications();
        shipmentQueue = new AtiIPDDiscoveryShipmentQueue(this);

        buildProcessors();
        buildExtensions();
        // ping.prime.interval (seconds, -1 once): hosts that answered are pinged again until all seeds are pinged
        if (intSetting("ping.prime.interval", 0) != 0)
            primer = new AtiIPDPingPrimer(this, intSetting("ping.prime.interval", 0));

        // The seeds are queued only after buildProcessors found the ping processor. Each addSubnet
        // raises the pending count before the poll below first checks idle().
        for (int i = 0; i < seedSubnets.size(); i++)
            pingProcessor.addSubnet(seedSubnets.elementAt(i));
        progressState.pingNumConfiguredSubnets = seedSubnets.size();
        progressState.pingParsedConfig = true;

        // From this point basic discovery may take discovery.timeout ms, 3600000 by default; past
        // that, the engine stops waiting and sets timedOut.
        long limit = System.currentTimeMillis() + intSetting("discovery.timeout", 3600000);
        while (!basicDiscoveryDone()) {
            // The primer is started only while no ping subnet is queued or in progress and it is
            // not already running.
            if (primer != null && !primer.isProceeding() && pingProcessor.idle())
                primer.proceed();
            if (System.currentTimeMillis() > limit) {
                timedOut = true;
                break;
            }
            sleep(200);
        }
        progressState.basicEndTime = System.currentTimeMillis();
        progressState.bdCompleted = true;
        AtiIPDDebug.msg(name(), "" + hostsFinished);
        // verifiedCredentials holds at most one credential per address, the first one verified.
        externalInterface.basicDiscoveryComplete(verifiedCredentials);

        // Every extension is told that basic discovery ended before the wait for their completion,
        // which may take extension.wait ms, 600000 by default.
        for (int i = 0; i < extensions.size(); i++)
            extensions.elementAt(i).addDiscoveryComplete();
        limit = System.currentTimeMillis() + intSetting("extension.wait", 600000);
        while (!extensionsCompleted()) {
            if (System.currentTimeMillis() > limit) {
                timedOut = true;
                break;
            }
            sleep(200);
        }
        // The shipment queue is drained with no time limit, so discoveryComplete comes after the
        // last shipment.
        while (shipmentQueue.size() > 0)
            sleep(50);

        progressState.extCompleted = true;
        progressState.endTime = System.currentTimeMillis();
        progressState.discoveryCompleted = true;
        externalInterface.discoveryComplete(timedOut);
        cleanup();
    }

    private boolean basicDiscoveryDone() {
        // All three must hold: the ping processor is idle, every subnet made by subnetFor has
        // finished, and no processor has a queued or in-play host. A subnet counts as finished
        // only once finishedSubnet has added it.
        if (!pingProcessor.idle())
            return false;
        synchronized (subnets) {
            if (finishedSubnets.size() < subnets.size())
                return false;
        }
        for (int i = 0; i < processors.size(); i++) {
            AtiIPDProcessor p = processors.elementAt(i);
            if (p.queueSize() > 0 || p.hostsInPlay() > 0)
                return false;
        }
        return true;
    }

    private boolean extensionsCompleted() {
        // Every extension's progress is updated on each poll, so the loop does not stop at the
        // first unfinished one.
        boolean done = true;
        for (int i = 0; i < extensions.size(); i++) {
            AtiIPDDiscoveryExtension ext = extensions.elementAt(i);
            ext.updateProgress();
            if (!ext.extensionCompleted())
                done = false;
        }
        return done;
    }

    private void cleanup() {
        // Resources are released in the order primer, extensions, processors, and finally the
        // shipment queue.
        if (primer != null)
            primer.cleanup();
        for (int i = 0; i < extensions.size(); i++)
            extensions.elementAt(i).cleanup();
        for (int i = 0; i < processors.size(); i++)
            processors.elementAt(i).cleanup();
        shipmentQueue.cleanup();
    }

    private void buildProcessors() {
        String[] names = DEFAULT_PROCESSORS;
        if (settings.getProperty("processors") != null)
            names = list(settings.getProperty("processors"));
        AtiIPDProcessor previous = null;
        for (int i = 0; i < names.length; i++) {
            Object o = create(names[i]);
            // A name that fails to load (null) or is not a processor is skipped, and its
            // neighbours link directly.
            if (!(o instanceof AtiIPDProcessor))
                continue;
            AtiIPDProcessor p = (AtiIPDProcessor) o;
            // The first AtiIPDPingProcessor in the list, subclasses included, gets the seeds and
            // the expansion calls.
            if (pingProcessor == null && p instanceof AtiIPDPingProcessor)
                pingProcessor = (AtiIPDPingProcessor) p;
            if (previous != null) {
                // Links go both ways, so each processor can reach both neighbours.
                previous.nextProcessor(p);
                p.prevProcessor(previous);
            }
            processors.add(p);
            previous = p;
        }
    }

    private void buildExtensions() {
        String[] names = DEFAULT_EXTENSIONS;
        if (settings.getProperty("extensions") != null)
            names = list(settings.getProperty("extensions"));
        for (int i = 0; i < names.length; i++) {
            Object o = create(names[i]);
            if (o instanceof AtiIPDDiscoveryExtension)
                extensions.add((AtiIPDDiscoveryExtension) o);
        }
    }

    private Object create(String className) {
        try {
            Class<?> c = Class.forName(className);
            // Each class needs a public constructor that takes this engine. A missing class gives
            // only a debug message; any other failure, including one thrown by the constructor, is
            // logged as an error. Both return null.
            return c.getConstructor(AtiIPDDiscovery.class).newInstance(this);
        } catch (ClassNotFoundException e) {
            AtiIPDDebug.msg(name(), className);
        } catch (Throwable t) {
            AtiIPDError.msg(name(), className, new Exception(t));
        }
        return null;
    }

    // ------------------------------------------------------------------
    // settings: seeds and credentials
    // ------------------------------------------------------------------

    /**
     * Expands a seed list into the ping subnets that hold it: an address, a
     * range a-b, or a whole subnet a/bits or a/mask.  Addresses and ranges go
     * into the subnet of the "seed.mask" mask that holds them.
     */
    void addSeeds(String seedList) throws Exception {
        int seedMask = AtiConvert.IPAddrToInt(settings.getProperty("seed.mask", "255.255.255.0"));
        StringTokenizer tokens = new StringTokenizer(seedList, " ,;\t");
        while (tokens.hasMoreTokens()) {
            String seed = tokens.nextToken();
            int slash = seed.indexOf('/');
            int dash = seed.indexOf('-');
            if (slash > 0) {
                String suffix = seed.substring(slash + 1);
                // Bits become a mask through a long shift: /24 gives 0xffffffff << 8, which as an
                // int is 255.255.255.0. /0 gives 0, where an int shift by 32 would leave all ones.
                int mask = suffix.indexOf('.') >= 0 ? AtiConvert.IPAddrToInt(suffix)
                        : (int) (0xffffffffL << (32 - Integer.parseInt(suffix)));
                AtiIPDPingSubnet ps = seedSubnet(AtiConvert.IPAddrToInt(seed.substring(0, slash)), mask);
                ps.setEntireSubnet();
            } else if (dash > 0) {
                int low = AtiConvert.IPAddrToInt(seed.substring(0, dash));
                int high = AtiConvert.IPAddrToInt(seed.substring(dash + 1));
                // a range that crosses subnets is split at each subnet boundary
                while (Integer.compareUnsigned(low, high) <= 0) {
                    int last = low | ~seedMask;
                    if (Integer.compareUnsigned(last, high) > 0)
                        last = high;
                    seedSubnet(low, seedMask).addRange(low, last);
                    if (last == high)
                        break;
                    low = last + 1;
                }
            } else {
                int address = AtiConvert.IPAddrToInt(seed);
                seedSubnet(address, seedMask).addAddress(address);
            }
        }
    }

    private AtiIPDPingSubnet seedSubnet(int address, int mask) throws Exception {
        // The search is linear. A network already seeded with the same mask collects the new seed;
        // the same network with another mask becomes a separate ping subnet.
        int network = address & mask;
        for (int i = 0; i < seedSubnets.size(); i++) {
            AtiIPDPingSubnet ps = seedSubnets.elementAt(i);
            if (AtiConvert.IPAddrToInt(ps.address()) == network && AtiConvert.IPAddrToInt(ps.mask()) == mask)
                return ps;
        }
        String s = AtiConvert.IPAddrToString(network);
        // The network string is both the address and the name of the new subnet.
        AtiIPDPingSubnet ps = new AtiIPDPingSubnet(s, s, AtiConvert.IPAddrToString(mask));
        seedSubnets.add(ps);
        return ps;
    }

    /** The ping subnets the seeds expand to. */
    Vector<AtiIPDPingSubnet> seedSubnets() {
        return seedSubnets;
    }

    /**
     * Reads snmp.credential.N and netconf.credential.N; the SNMP credentials are
     * kept in the order v1, v2c, v3, each version in the order of N.
     */
    private void readCredentials() {
        Vector<AtiSNMPCredential> read = new Vector<AtiSNMPCredential>();
        // Numbers are read from 1 up and stop at the first one missing, so snmp.credential.1, .2
        // and .4 read only .1 and .2. A string that fromSecurityString turns into null is dropped,
        // and 161 is passed as the port.
        for (int n = 1; settings.getProperty("snmp.credential." + n) != null; n++) {
            AtiSNMPCredential c = AtiSNMPCredential.fromSecurityString(
                    settings.getProperty("snmp.credential." + n).trim(), n, 161);
            if (c != null)
                read.add(c);
        }
        // This is a stable sort by version: credentials 1 (v3), 2 (v1), 3 (v2c) and 4 (v1) are
        // kept in the order 2, 4, 3, 1. A version outside 1 to 3 is dropped here.
        for (int version = 1; version <= 3; version++)
            for (int i = 0; i < read.size(); i++)
                if (read.elementAt(i).getVersion() == version)
                    snmpCredentials.add(read.elementAt(i));
        // NetConf credentials follow the same numbering rule; netconf.port, 830 by default, is
        // passed to each one.
        for (int n = 1; settings.getProperty("netconf.credential." + n) != null; n++) {
            AtiNetConfCredential c = AtiNetConfCredential.fromCredentialString(
                    settings.getProperty("netconf.credential." + n).trim(), n, intSetting("netconf.port", 830));
            if (c != null)
                netConfCredentials.add(c);
        }
    }

    /** A setting of the start's settings file. */
    public String setting(String key, String defaultValue) {
        return settings.getProperty(key, defaultValue);
    }

    public int intSetting(String key, int defaultValue) {
        try {
            // The value is trimmed, and one that is not an integer gives the default instead of an
            // exception.
            return Integer.parseInt(settings.getProperty(key, "" + defaultValue).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static String[] list(String value) {
        StringTokenizer t = new StringTokenizer(value, " ,;\t");
        String[] result = new String[t.countTokens()];
        for (int i = 0; i < result.length; i++)
            result[i] = t.nextToken();
        return result;
    }

    private static void sleep(long millis) {
        // An interrupt only ends this sleep early; catching it clears the interrupt flag, so the
        // polling loops go on.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    // ------------------------------------------------------------------
    // what the processors and the extensions call
    // ------------------------------------------------------------------

    public String name() {
        return AtiDiscoveryState.discoveryName();
    }

    /** The SNMP credentials of the settings, v1 first, then v2c, then v3. */
    public Vector<AtiSNMPCredential> snmpCredentials() {
        return snmpCredentials;
    }

    public boolean isPaused() {
        return paused;
    }

    public AtiIPDProgressState progress() {
        return progressState;
    }

    public Vector<AtiIPDProcessor> processorExtensions() {
        return processors;
    }

    /** Creates the host of an address that answered, with its node. */
    public AtiBasicDiscoveryHost createHost(String address, AtiIPDSubnet subnet) {
        // The host and node come from the thread's AtiDiscoveryState. The new node records the
        // host as the one doing its work, and startTime marks when the host entered the chain.
        AtiDiscoveryState state = AtiDiscoveryState.getState();
        AtiBasicDiscoveryHost host = state.getBasicDiscoveryHost(address, subnet);
        host.agent(this);
        host.node = state.getIPDNode();
        host.node.setHostDoingWork(host);
        host.startTime = System.currentTimeMillis();
        return host;
    }

    /** The subnet that holds the hosts of a ping subnet, made once. */
    public AtiIPDSubnet subnetFor(String address, int iAddress, int iMask) {
        // The map is keyed by address string only: the first call for an address fixes the mask,
        // and noMorePossibleRouters runs once, on creation. This lock is the one
        // basicDiscoveryDone and finishedSubnet use.
        synchronized (subnets) {
            AtiIPDSubnet subnet = subnets.get(address);
            if (subnet == null) {
                subnet = AtiDiscoveryState.getState().getSubnet(iAddress, iMask);
                subnets.put(address, subnet);
                subnet.noMorePossibleRouters();
            }
            return subnet;
        }
    }

    public AtiIPDSubnet getSubnet(String address) {
        return subnets.get(address);
    }

    public int numActiveSubnets() {
        synchronized (subnets) {
            return subnets.size() - finishedSubnets.size();
        }
    }

    public void finishedHost(AtiIPDProcessor processor, AtiIPDHost host) {
        // A host leaving the ping processor goes to the primer when its addHost returns true;
        // finishedHostPriming re-enters here on behalf of the ping processor.
        if (processor == pingProcessor && primer != null && primer.addHost(host))
            return;
        // Otherwise hostProcessed is called on the processor and the host goes to the next one in
        // the chain.
        processor.hostProcessed();
        AtiIPDProcessor next = processor.nextProcessor();
        if (next != null) {
            next.addHost(host);
            return;
        }
        // Past the last processor, a host flagged sendShipment ships its node's shipment. Every
        // extension then gets the host, the count rises, and the host's subnet may finish.
        if (host instanceof AtiBasicDiscoveryHost && ((AtiBasicDiscoveryHost) host).sendShipment
                && host.node.shipment() != null)
            sendShipment(host.node.shipment());
        for (int i = 0; i < extensions.size(); i++)
            extensions.elementAt(i).addHost(host);
        AtiIPDSubnet subnet = host.subnet();
        // hostsFinished is changed under the engine's lock, which hostDiscarded also uses.
        synchronized (this) {
            hostsFinished++;
            progressState.pingNumHosts = hostsFinished;
        }
        if (subnet != null) {
            subnet.finishedHost(host);
            // Both this method and the ping processor can end a subnet; finishedSubnet passes each
            // subnet to the extensions only once.
            if (subnet.doneAllHosts())
                finishedSubnet(subnet);
        }
    }

    public void finishedHostPriming(AtiIPDHost host) {
        finishedHost(pingProcessor, host);
    }

    public void wantToPing() {
        pingsWanted++;
    }

    public void hostDiscarded(AtiIPDHost host) {
        synchronized (this) {
            hostsDiscarded++;
        }
        AtiIPDDebug.msg(host, name(), host.discardReason());
    }

    public int hostsFinished() {
        return hostsFinished;
    }

    public int hostsDiscarded() {
        return hostsDiscarded;
    }

    public void finishedSubnet(AtiIPDSubnet subnet) {
        synchronized (subnets) {
            // add returns false for a subnet already finished, so a second call changes nothing.
            if (!finishedSubnets.add(subnet))
                return;
            progressState.pingNumConfiguredSubnetsCompleted = finishedSubnets.size();
        }
        for (int i = 0; i < extensions.size(); i++)
            extensions.elementAt(i).addSubnet(subnet);
    }

    public void sendShipment(AtiFactoryShipment s) {
        // Shipments are queued; sendQueuedShipment hands each one to the external interface first,
        // then to every extension whose passShipment is true.
        shipmentQueue.addShipment(s);
    }

    public void sendQueuedShipment(AtiFactoryShipment s) {
        externalInterface.shipment(s);
        for (int i = 0; i < extensions.size(); i++) {
            AtiIPDDiscoveryExtension ext = extensions.elementAt(i);
            if (ext.passShipment())
                ext.sendShipment(s, true);
        }
    }

    public synchronized void addBytesSent(int bytes) {
        bytesSent += bytes;
    }

    public synchronized void addBytesReceived(int bytes) {
        bytesReceived += bytes;
    }

    // credentials

    public void credentialSNMPAdd(AtiIPDHost host, AtiSNMPCredential credential) {
        // the table keeps the first credential that worked (the one the host goes on with)
        verifiedCredentials.putIfAbsent(host.address(), credential);
        credentialInterface.addSNMPCredential(host.address(), credential);
    }

    /** The SNMP version known to work for the host (its credential is set on it), or 0. */
    public int preferredSNMPVersion(AtiBasicDiscoveryHost host) {
        // Asks the credential interface about the address with version 0. A credential it returns
        // is also set on the host.
        AtiSNMPCredential known = credentialInterface.getSNMPCredential(host.address(), 0);
        if (known == null)
            return 0;
        host.setSnmpCredential(known);
        return known.getVersion();
    }

    public AtiNetConfCredential credentialNetConf(AtiBasicDiscoveryHost host, int version) {
        // A credential known for the address wins; otherwise the first configured NetConf
        // credential of that version is returned, or null.
        AtiNetConfCredential known = credentialInterface.getNetConfCredential(host.address(), version);
        if (known != null)
            return known;
        for (int i = 0; i < netConfCredentials.size(); i++)
            if (netConfCredentials.elementAt(i).getVersion() == version)
                return netConfCredentials.elementAt(i);
        return null;
    }

    public void credentialNetConfAdd(AtiIPDHost host, AtiNetConfCredential credential) {
        credentialInterface.addNetConfCredential(host.address(), credential);
    }

    public void credentialVMWareAdd(AtiIPDHost host, String userName, String password) {
        AtiVMWareCredential credential = new AtiVMWareCredential();
        credential.userName = userName;
        credential.password = password;
        credentialInterface.addVMWareCredential(host.address(), credential);
    }

    public boolean reportSecurityInfoInShipment() {
        // Read from the settings on every call, false by default.
        return Boolean.parseBoolean(settings.getProperty("report.security", "false"));
    }

    public boolean trustHostMasks() {
        return Boolean.parseBoolean(settings.getProperty("trust.host.masks", "false"));
    }

    // addresses, nodes and expansion

    public Hashtable<String, Vector<String>> reverseArpCache() {
        return AtiDiscoveryState.getState().arpCache.reverseArpCache();
    }

    /** The first address of the list that was found by a ping, else the first one. */
    public String firstPingedAddress(Vector addresses) {
        if (addresses == null || addresses.size() == 0)
            return null;
        for (int i = 0; i < addresses.size(); i++)
            if (pingProcessor.foundAddress((String) addresses.elementAt(i)))
                return (String) addresses.elementAt(i);
        return (String) addresses.elementAt(0);
    }

    public void addUnbuiltIP(String address, String subnetAddress) {
        unbuiltIPs.put(address, subnetAddress);
    }

    public Hashtable<String, String> unbuiltIPs() {
        return unbuiltIPs;
    }

    /**
     * Records the addresses of a node; an address that two nodes hold is a
     * multi-node address, kept with the discovery address of the first node.
     */
    public void addNodeAddresses(AtiIPDNode node) {
        Vector<String> addresses = node.ipAddresses();
        synchronized (nodesByAddress) {
            for (int i = 0; i < addresses.size(); i++) {
                String address = addresses.elementAt(i);
                AtiIPDNode other = nodesByAddress.get(address);
                if (other == null)
                    nodesByAddress.put(address, node);
                else if (other != node)
                    multiNodeAddresses.put(address, other.discoveryIP());
            }
        }
    }

    public Hashtable<String, String> multiNodeAddresses() {
        return multiNodeAddresses;
    }

    public String multiNodeFor(AtiIPDNode node) {
        return multiNodeAddresses.get(node.discoveryIP());
    }

    public void removeMultiNode(AtiIPDNode node) {
        // Only the node's entries in nodesByAddress are removed; multiNodeAddresses keeps what it
        // recorded.
        if (node == null)
            return;
        synchronized (nodesByAddress) {
            Enumeration<String> e = nodesByAddress.keys();
            while (e.hasMoreElements()) {
                String address = e.nextElement();
                if (nodesByAddress.get(address) == node)
                    nodesByAddress.remove(address);
            }
        }
    }

    public String discoveryIPForMultiNodeIP(String address) {
        String ip = multiNodeAddresses.get(address);
        // An address that no two nodes share maps to itself.
        return ip != null ? ip : address;
    }

    public boolean uniquenessIsIP() {
        return Boolean.parseBoolean(settings.getProperty("uniqueness.ip", "false"));
    }

    public boolean discoverViaSNMP() {
        // True when any SNMP credential was read from the settings.
        return snmpCredentials.size() > 0;
    }

    public boolean expandUsingConnectivity() {
        return Boolean.parseBoolean(settings.getProperty("expand.connectivity", "false"));
    }

    public void expandToAddress(AtiIPDHost host, String address) {
        // Expansion calls go to the chosen ping processor; the plain one ignores them and adds no
        // subnets.
        pingProcessor.expandToAddress(host, address);
    }

    public void expandToMACAddress(AtiIPDHost host, String mac) {
        pingProcessor.expandToMACAddress(host, mac);
    }

    public boolean addSubnetsFrom(AtiIPDHost host) {
        return pingProcessor.addSubnetsFrom(host);
    }

    // connection and layer 3 extensions

    public void addConnectionLink(Object link) {
        connectionLinks.add(link);
    }

    public Vector connectionLinks() {
        return connectionLinks;
    }

    public boolean isConnectionExtensionComplete() {
        // Extensions are matched by simple class name. When none of that name is loaded, the
        // answer is true, so a caller never waits on an absent extension.
        return extensionComplete("AtiConnectionDiscovery");
    }

    public boolean isL3ExtensionComplete() {
        return extensionComplete("AtiLayer3Discovery");
    }

    private boolean extensionComplete(String simpleName) {
        for (int i = 0; i < extensions.size(); i++) {
            AtiIPDDiscoveryExtension ext = extensions.elementAt(i);
            if (ext.getClass().getSimpleName().equals(simpleName))
                return ext.extensionCompleted();
        }
        return true;
    }
}
