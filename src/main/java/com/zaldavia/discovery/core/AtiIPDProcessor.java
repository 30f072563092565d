/*
 * Abstract discovery stage that runs on its own thread. Hosts put in its queue by addHost are
 * taken one at a time and held while canAcceptHost refuses them or the agent is paused. Each host
 * then goes to processHost and, if accepted, to beginHost, otherwise to finishedHost, each call
 * made through a wrapper that logs exceptions. Stages are linked through prev/next references, and
 * expected host counts are worked out by walking back along that chain. cleanup stops the worker
 * by clearing the queue and agent references.
 */
package com.zaldavia.discovery.core;

import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.utils.queue.AtiQueue;
import com.zaldavia.discovery.utils.utils.AtiProperties;

public abstract class AtiIPDProcessor
implements Runnable {
    /**
     * Work queue filled by addHost and drained only by the worker thread in runIt; cleanup sets it
     * to null, which is one of the two conditions the loop needs to end.
     */
    protected AtiQueue      hosts;
    protected String        name;
    protected AtiIPDDiscovery agent;

    protected int           numTimedOut;
    protected int           numProcessed;
    protected int           unitsWorked;

    private AtiIPDProcessor nextProcessorRef;
    private AtiIPDProcessor prevProcessorRef;
    private AtiProperties propertySet;
    private Thread          workerThread;

    private int receivedBytesTotal = 0;
    private int sentBytesTotal = 0;
    /**
     * True from the moment a host is dequeued until it has been handed on or finished; hostsInPlay
     * reports it as 1 or 0.
     */
    private boolean   hostInPlay = false;

    /**
     * Cached result of the last calculateNumHostsIExpect call; numHostsIExpect returns it without
     * recomputing.
     */
    private int expectedHostCount = 0;
    private int retryCount = 0;

    public AtiIPDProcessor(AtiIPDDiscovery agent) {
        numProcessed = 0;
        // name() and initialize() are called from this superclass constructor, so subclass
        // overrides run before the subclass's own field initializers and constructor body. The
        // thread is also started here, so runIt may begin before a subclass constructor has
        // finished.
        name = name();
        // Only properties whose keys start with one of the messages entries followed by this
        // stage's name are kept, for later reads through properties().
        propertySet = AtiProperties.config().getPropertiesMatching(
                    messages[9] + name + "", true);
        initQueue( name );
        this.agent = agent;
        initialize();
        workerThread = new Thread(Thread.currentThread().getThreadGroup(), this, name);
        workerThread.start();
    }

    public abstract String name();

    public void runIt() {
        AtiIPDHost host;

        try {
            hostLoop:
            while (true) {
                hostInPlay = false;
                host = (AtiIPDHost)hosts.getQ();

                // The loop ends only when a null host is dequeued after cleanup has already set
                // hosts to null.
                if (host == null && hosts == null)
                    break;

                hostInPlay = true;
                boolean  doHost = true;

                // The dequeued host is kept here until canAcceptHost allows it, with a 100 ms
                // retry in between.
                while (doHost) {
                    if (canAcceptHost()) {
                        pause();

                        // shouldResumeAfterPause is true exactly when agent is non-null, so this
                        // exits once cleanup has cleared the agent, leaving the current host
                        // unprocessed.
                        if (agent == null || shouldResumeAfterPause() == false)
                            break hostLoop;

                        // processHost returning true sends the host on to beginHost; false
                        // finishes it at once.
                        if (wrappedProcessHost(host))
                            wrappedBeginHost(host);
                        else
                            wrappedFinishedHost(host);

                        // Counted for unitsWorked(), which reads and resets it.
                        ++unitsWorked;
                        host = null;
                        doHost = false;
                    }
                    else {
                        sleep(100);
                    }
                }  // end while doHost
            }  // end while true
        }
        catch (Exception ex) {
            // Any exception that escapes the wrappers ends the loop and so the thread.
            AtiIPDError.msg(name, messages[2], ex);
        }

        hostInPlay = false;

    }  // end runIt()

    protected void initialize() {

    }  // end initialize()

    /*
     * Called for each host taken from the queue.  Returning 'true' hands
     * the host to beginHost; returning 'false' finishes the host right away.
     */
    protected boolean processHost(AtiIPDHost host) {
        return true;
    }

    /*
     * This method is called to wrap the 'processHost' method.
     */
    protected final boolean wrappedProcessHost(AtiIPDHost host) {
        boolean result = true;
        try {
            // An exception is logged and treated as a refusal, so the host still goes through
            // finishedHost.
            result = processHost(host);
        }
        catch (Exception ex) {
            AtiIPDError.msg(host, name, messages[1], ex);
            result = false;
        }

        if (result)
            return true;

        return false;
    }

    /*
     * Releases a timed-out or discarded host, removes it from its subnet
     * and tells the agent that it was discarded.
     */
    protected final void releaseTimedoutHost(AtiIPDHost host) {

        // calculateNumHostsExpectedFromMe subtracts timed-out hosts, so later stages stop waiting
        // for them.
        ++numTimedOut;

        if (host.subnet() != null) {
            host.subnet().removeHost(host);
            // The subnet is reported finished when removing this host leaves none pending.
            if (host.subnet().doneAllHosts())
                agent.finishedSubnet(host.subnet());
        }

        agent.removeMultiNode(host.node);
        agent.hostDiscarded(host);
        // The node and host are released last because the agent calls above still use them.
        host.node.release();
        host.release();

    }  // end releaseTimedoutHost()

    public void buildForHost(AtiIPDHost host) {

    }

    /*
     * Called once processHost has accepted the host.  This method should
     * be overridden to contain the processing logic for beginning this type
     * of discovery.
     */
    protected boolean beginHost(AtiIPDHost host) {
        return true;
    }

    protected final void wrappedBeginHost(AtiIPDHost host) {
        try {
            beginHost(host);
        }
        catch (Exception ex) {
            AtiIPDError.msg(host, name, messages[8], ex);
        }
    }

    /*
     * Called when a host finishes with the processor
     */
    protected void finishedHost(AtiIPDHost host) {

        // Hosts flagged for discard, for example by processTimeout, are released here; all others
        // are handed back to the agent along with this stage.
        if (host.discard()) {
            releaseTimedoutHost(host);
            return;
        }
        else {
            agent.finishedHost(this, host);
            return;
        }

    }  // end finishedHost()

    protected final void wrappedFinishedHost(AtiIPDHost host) {
        try {
            finishedHost(host);
        }
        catch (Exception ex) {
            AtiIPDError.msg(host, name, messages[3], ex);
        }
    }

    /*
     * Returns this specific processor's utilization
     */
    public int hostsInPlay() {
        if (hostInPlay)
            return 1;

        return 0;
    }

    public int hostsTimedOut() {
        return numTimedOut;
    }

    protected boolean canAcceptHost() { return true; }

    public int requestSize() {
        return -1;  // subclasses override this
    }

    public int calculateNumHostsExpectedFromMe() {
        // Example: if this stage expects 50 hosts and 3 of them timed out here, it passes on 47,
        // which becomes the next stage's expectedHostCount.
        calculateNumHostsIExpect();
        return (expectedHostCount - numTimedOut);
    }

    public int calculateNumHostsIExpect() {
        // The count recurses back through prevProcessor; the first stage in the chain starts at
        // zero.
        if (prevProcessor() == null) {
            expectedHostCount = 0;
            if (AtiIPDHost.flag != 0)
                expectedHostCount = prevProcessor().calculateNumHostsExpectedFromMe();
        }
        else
            expectedHostCount = prevProcessor().calculateNumHostsExpectedFromMe();


        return expectedHostCount;
    }

    public int numHostsIExpect() {
        return expectedHostCount;
    }

    public int numHostsProcessed() {
        return (numProcessed + numTimedOut);
    }

    public void hostProcessed() {
        ++numProcessed;
    }

    public int numRetries() {
        return retryCount;
    }

    public void hadRetry() {
        ++retryCount;
    }

    public void hadRetries(int num) {
        retryCount += num;
    }

    public boolean usingOptimizedSNMP() { return false; }

    /**
     * The count is added to this stage's total, to the host if one is given, and to the agent
     * unless cleanup has cleared it; addBytesSent does the same for sent bytes.
     */
    public void addBytesReceived(int bytes, AtiIPDHost forHost) {
        receivedBytesTotal += bytes;
        if (forHost != null)
            forHost.addBytesReceived(bytes);
        if (agent != null)
            agent.addBytesReceived(bytes);
    }

    public void addBytesSent(int bytes, AtiIPDHost forHost) {
        sentBytesTotal += bytes;
        if (forHost != null)
            forHost.addBytesSent(bytes);
        if (agent != null)
            agent.addBytesSent(bytes);
    }

    public final int bytesReceived() { return receivedBytesTotal; }
    public final int bytesSent() { return sentBytesTotal; }
    public final int totalBytes() { return sentBytesTotal + receivedBytesTotal; }

    public final int unitsWorked() {
        // Read-and-reset: each call returns the units finished since the previous call.
        int worked = unitsWorked;
        unitsWorked = 0;
        return worked;
    }

    public AtiIPDProcessor nextProcessor() { return nextProcessorRef; }
    public final void nextProcessor(AtiIPDProcessor nextProcessor) {
        nextProcessorRef = nextProcessor;
    }

    public AtiIPDProcessor prevProcessor() { return prevProcessorRef; }
    public final void prevProcessor(AtiIPDProcessor prevProcessor) {
        prevProcessorRef = prevProcessor;
    }

    /*
     * Pauses the current host if necessary
     */
    protected final void pause() {
        // Blocks the worker while the agent reports paused, polling once a second; interrupts are
        // swallowed, and a cleared agent ends the wait.
        if (agent == null)
            return;

        if (!agent.isPaused())
            return;

        AtiIPDDebug.msg(name, messages[5]);

        boolean run = true;
        while (run) {
            if (agent.isPaused() == false) {
                AtiIPDDebug.msg(name, messages[4]);
                return;
            }

            try {
                Thread.sleep(1000);
            }
            catch (Exception ex) {}

            if (agent == null)
                return;
        }

    }  // end pause()

    protected final boolean shouldPause() {
        if (agent == null)
            return false;
        return agent.isPaused();
    }

    protected final boolean shouldResumeAfterPause() {
        if (agent != null)
            return true;
        return false;
    }

    protected final void sleep(long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (Exception ex) {
        }
    }

    protected final AtiProperties properties() { return propertySet; }

    public AtiIPDDiscovery agent() { return agent; }

    public boolean processTimeout(AtiIPDHost host) {
        // Marks the host for discard so finishedHost releases it instead of passing it on, logs
        // the stage name, address and processor state, and returns false.
        host.discard(true);
        Object[] args = {name, host.address(),
                         new Integer(host.processorState())};
        AtiIPDError.msg(host, name, messages[0], args);
        return false;
    }

    private final boolean initQueue( String qName ) {
        try {
            // qName is not used; every stage gets a fresh queue.
            hosts = new AtiQueue();
            return true;
        } catch ( Exception ex ) {
            AtiIPDError.msg( name, messages[7], ex );
            return false;
        }
    }

    private final void putHostInQueue( AtiQueue q, AtiIPDHost h ) {
        try {
            q.putQ( h );
        } catch ( Exception ex ) {
            AtiIPDError.msg( name, messages[6], ex );
        }
    }

    public final void addHost( AtiIPDHost host ) {
        try {
            // After cleanup hosts is null, so the failure is caught and only logged.
            hosts.putQ( host );
        } catch ( Exception ex ) {
            AtiIPDError.msg( name, messages[10], ex );
        }
    }

    public final int queueSize() { if ( hosts != null ) { return hosts.size(); } return 0; }

    public void cleanup() {
        try {
            if ( hosts != null ) {
                // hosts is cleared before the null is enqueued so that the worker, woken by the
                // null, finds both conditions its exit test needs.
                AtiQueue q = hosts;
                hosts = null;
                putHostInQueue( q, null );
            }
            agent = null;
        } catch ( Exception ex ) {
            ex.printStackTrace( System.out );
        }

    }  // end cleanup()

    @Override
    public void run() { runIt(); }

    /**
     * Log texts looked up by index in the calls above, built once at class load by xorChars
     * followed by decodeChars.
     */
    private static final String [] messages = {
        AtiIPDProcessor.decodeChars( AtiIPDProcessor.xorChars("") ),
        AtiIPDProcessor.decodeChars( AtiIPDProcessor.xorChars("") ),
        AtiIPDProcessor.decodeChars( AtiIPDProcessor.xorChars("") ),
        AtiIPDProcessor.decodeChars( AtiIPDProcessor.xorChars("") ),
        AtiIPDProcessor.decodeChars( AtiIPDProcessor.xorChars("") ),
        AtiIPDProcessor.decodeChars( AtiIPDProcessor.xorChars("") ),
        AtiIPDProcessor.decodeChars( AtiIPDProcessor.xorChars("") ),
        AtiIPDProcessor.decodeChars( AtiIPDProcessor.xorChars("") ),
        AtiIPDProcessor.decodeChars( AtiIPDProcessor.xorChars("") ),
        AtiIPDProcessor.decodeChars( AtiIPDProcessor.xorChars("") ),
        AtiIPDProcessor.decodeChars( AtiIPDProcessor.xorChars("") ),
    };

    private static char [] xorChars( String text ) {
        char [] cs = text.toCharArray();
        // A single-character input gets one extra XOR with a fixed key before decodeChars.
        if (cs.length == 1)
            cs[0] ^= 69;
        return cs;
    }

    private static String decodeChars( char [] cs ) {
        // Each character is XORed with one of five keys chosen by its position modulo 5; interning
        // lets equal texts share one instance.
        for ( int i = 0, n = cs.length; i < n; i++ )
            cs[i] ^= (i % 5) == 0 ? 'r' : (i % 5) == 1 ? 'c' : (i % 5) == 2 ? '9' : (i % 5) == 3 ? ',' : 'E';
        return new String(cs).intern();
    }


}  // end class AtiIPDProcessor
