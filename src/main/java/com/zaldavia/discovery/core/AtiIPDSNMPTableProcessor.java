/*
 * Runs SNMP table walks for many hosts at once. beginHost sends a host's first request, and a
 * daemon receiver thread matches each answer to its host by request id, retries with doubling
 * timeouts, and sends the next walk step or starts the next table. The requests table (id to host)
 * is shared by both threads and is also handed to snmpPoll, while activeHosts holds each host from
 * beginHost to done and caps how many run at once. Each host's query state carries its reference
 * request, its last sent pdu, its try count and its timers. Every path for a host ends either in
 * startTable for another table or in done, which releases it.
 */
package com.zaldavia.discovery.core;

import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnObjectId;
import com.zaldavia.discovery.snmp.protocol.AtiAsnPrimitive;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.snmp.utils.AtiIPDSNMPQueryState;
import com.zaldavia.discovery.snmp.utils.AtiSnmpPollInterface;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiSNMPCredential;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the processors that read SNMP tables.  For each host it sends the
 * request its subclass prepares (preparePDU: setSnmpType and addVars, for the
 * host's processorState), hands the answer to processRow row by row, walks on
 * with get-next/get-bulk while checkForTable says the request is a table and
 * the answers stay in it, and then asks anotherTable whether to start the next
 * request; when there is none the host goes on with finishedHost.  Answers are
 * read by a receiver thread, which also retries and times out the requests.
 */
public abstract class AtiIPDSNMPTableProcessor extends AtiIPDProcessor implements AtiSnmpConsts {

    /** Request ids are kept within this mask. */
    public static final int MASK_REQ_ID = 0x7fffffff;
    /**
     * Shared by every processor through the class lock in send, so request ids stay distinct
     * across processors using the same poll.
     */
    private static int nextReqId = 1;

    private AtiSnmpPollInterface snmpPoll;
    private Hashtable<Integer, AtiIPDHost> requests;
    private Vector<AtiIPDHost> activeHosts;
    private Thread receiver;
    private int timeout;
    private int retries;
    private int maxHosts;

    public AtiIPDSNMPTableProcessor(AtiIPDDiscovery agent) {
        super(agent);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Built fresh on each initialize, before the receiver starts; the receive loop runs only
        // while requests and snmpPoll are both non-null.
        requests = new Hashtable<Integer, AtiIPDHost>();
        activeHosts = new Vector<AtiIPDHost>();
        timeout = agent.intSetting("snmp.timeout", 1000);
        retries = agent.intSetting("snmp.retries", 1);
        maxHosts = agent.intSetting("snmp.hosts", 20);
        snmpPoll = AtiDiscoveryState.getState().getSnmpPoll();
        snmpPoll.setRequestIds(requests);
        if (preferredRecvBufSize() > 0)
            snmpPoll.recvBufSize(preferredRecvBufSize());
        // The receiver runs in the caller's thread group and is a daemon, so it does not keep the
        // JVM alive; cleanup ends its loop by nulling snmpPoll.
        receiver = new Thread(Thread.currentThread().getThreadGroup(), new Runnable() {
            public void run() {
                receive();
            }
        }, name + "-snmp");
        receiver.setDaemon(true);
        receiver.start();
    }

    // ------------------------------------------------------------------
    // hooks of the subclasses
    // ------------------------------------------------------------------

    /** True when the current request of the host walks a table; false for a single request. */
    public boolean checkForTable(AtiIPDHost host) {
        return true;
    }

    /** True when the processor ends the table with this answer itself. */
    protected boolean checkForEndOfTable(AtiIPDHost host) {
        return false;
    }

    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        return true;
    }

    /** One row of the answer; index is the place of the row's first variable in the pdu. */
    public boolean processRow(AtiPdu pdu, AtiIPDHost host, int index) {
        // By default the index is dropped; a subclass whose answers hold several rows per pdu must
        // override this form to read the row at index.
        return processRow(pdu, host);
    }

    /** True when the processor set the host's state for another request. */
    protected boolean anotherTable(AtiIPDHost host) {
        return false;
    }

    public void addVars(AtiPdu pdu) {
    }

    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        addVars(pdu);
    }

    protected void setSnmpType(AtiPdu pdu, AtiIPDHost host) {
        pdu.setMsgTypeGetNext();
    }

    public void preparePDU(AtiPdu pdu, AtiIPDHost host) {
        setSnmpType(pdu, host);
        addVars(pdu, host);
    }

    public String setCommunity(String community, AtiIPDHost host) {
        return community;
    }

    /** Puts the host's credential on the pdu: its community and version, or its v3 security. */
    public void setSecurity(AtiIPDHost host, AtiPdu pdu) {
        AtiSNMPCredential credential = host.snmpCredential();
        if (credential == null)
            return;
        if (credential.isV3()) {
            pdu.setSecurity(host.getSecurity());
            return;
        }
        // The community goes through setCommunity so a subclass can change it per host; the pdu is
        // made v2 only when the credential says so.
        pdu.setCommunity(setCommunity(credential.getCommunity(), host));
        if (credential.isV2())
            pdu.setSNMPV2();
    }

    /** Moves the host on to another v3 context; false when there is none. */
    public boolean switchContexts(AtiIPDHost host) {
        return false;
    }

    public boolean treatNoSuchNameAsEndOfTable() {
        return false;
    }

    public boolean treatTooBigAsEndOfTable(AtiPdu pdu, AtiIPDHost host) {
        return false;
    }

    public boolean continueAfterSpinningTable(AtiIPDHost host) {
        return false;
    }

    /** An error answer; true to go on with another table. */
    public boolean processError(AtiPdu pdu, AtiIPDHost host) {
        AtiIPDError.msg(host, name, "", new Object[] {host.address(),
                Integer.valueOf(pdu.getErrorStatus()), Integer.valueOf(pdu.getErrorIndex())});
        return anotherTable(host);
    }

    public int preferredRecvBufSize() {
        return 0;
    }

    // ------------------------------------------------------------------
    // the walk
    // ------------------------------------------------------------------

    @Override
    protected boolean processHost(AtiIPDHost host) {
        return host.doesSNMP();
    }

    @Override
    protected boolean canAcceptHost() {
        // Caps the hosts with a request cycle open at the snmp.hosts setting, 20 by default.
        return activeHosts.size() < maxHosts;
    }

    @Override
    public int hostsInPlay() {
        // Counts the hosts in an SNMP walk on top of those the base class counts.
        return activeHosts.size() + super.hostsInPlay();
    }

    @Override
    protected boolean beginHost(AtiIPDHost host) {
        activeHosts.add(host);
        startTable(host);
        return true;
    }

    /** Sends the first request of the host's current table. */
    protected void startTable(AtiIPDHost host) {
        AtiPdu pdu = AtiDiscoveryState.getState().getPdu(host.addressForSNMP(), null, 0);
        // A host with no positive port uses 161, the standard SNMP port.
        pdu.setPort(host.snmpPort() > 0 ? host.snmpPort() : 161);
        setSecurity(host, pdu);
        preparePDU(pdu, host);
        AtiIPDSNMPQueryState qs = host.queryState();
        qs.snmpHost = host;
        qs.snmpRefPdu = pdu;
        qs.firstTableQuery = true;
        qs.snmpTableTime = System.currentTimeMillis();
        qs.spinCheck = 0;
        if (!hasRequest(pdu)) {
            // nothing to ask for (the table's OIDs are empty)
            tableDone(host);
            return;
        }
        send(host, pdu);
    }

    /** True when the pdu asks for at least one variable and none of its OIDs is empty. */
    private static boolean hasRequest(AtiPdu pdu) {
        // A pdu with no variables also counts as having nothing to ask, through the final test.
        for (int i = 0; i < pdu.getNumVars(); i++)
            if (pdu.getOid(i) == null || pdu.getOid(i).asIntegerArray().length == 0)
                return false;
        return pdu.getNumVars() > 0;
    }

    private void send(AtiIPDHost host, AtiPdu pdu) {
        AtiIPDSNMPQueryState qs = host.queryState();
        int reqId;
        synchronized (AtiIPDSNMPTableProcessor.class) {
            // Once the counter overflows, Integer.MIN_VALUE & MASK_REQ_ID gives 0, so id 0 is
            // skipped and the next value (1) is taken instead.
            reqId = nextReqId++ & MASK_REQ_ID;
            if (reqId == 0)
                reqId = nextReqId++ & MASK_REQ_ID;
        }
        pdu.setReqId(reqId);
        qs.snmpOutPdu = pdu;
        qs.snmpReqIdTab = reqId;
        qs.numtries = 0;
        qs.responseWaiting = true;
        // Registered before transmitting, so the receiver can match an answer that arrives at
        // once.
        requests.put(reqId, host);
        transmit(host, pdu);
    }

    private void transmit(AtiIPDHost host, AtiPdu pdu) {
        AtiIPDSNMPQueryState qs = host.queryState();
        qs.snmpTime = System.currentTimeMillis();
        // The timeout doubles with each retry: with timeout 1000 and retries 1, the first wait is
        // 1000 and the retry's is 2000.
        qs.timeoutVal = timeout << qs.numtries;
        try {
            int bytes = snmpPoll.send(pdu, pdu.getPort(), pdu.getReqId(), pdu.getCommunity());
            addBytesSent(bytes, host);
            host.hostStats.sendPdu(pdu);
        } catch (Exception e) {
            // A failed send drops the request and moves the host on to tableDone, instead of
            // leaving it to time out.
            requests.remove(pdu.getReqId());
            qs.responseWaiting = false;
            AtiIPDError.msg(host, name, "", e);
            tableDone(host);
        }
    }

    private void receive() {
        while (requests != null && snmpPoll != null) {
            try {
                // A short wait on each poll, so timeouts are still checked when no answer arrives.
                AtiPdu pdu = snmpPoll.recv(100);
                if (pdu != null)
                    response(pdu);
                checkTimeouts();
            } catch (Exception e) {
                // A null snmpPoll means cleanup has run, so the thread ends quietly instead of
                // logging.
                if (snmpPoll == null)
                    return;
                AtiIPDError.msg(name, "", e);
                sleep(100);
                checkTimeouts();
            }
        }
    }

    private void checkTimeouts() {
        long now = System.currentTimeMillis();
        Enumeration<Integer> ids = requests.keys();
        while (ids.hasMoreElements()) {
            Integer id = ids.nextElement();
            AtiIPDHost host = requests.get(id);
            if (host == null)
                continue;
            AtiIPDSNMPQueryState qs = host.queryState();
            // Requests still within their current wait are left alone.
            if (now - qs.snmpTime < qs.timeoutVal)
                continue;
            if (qs.numtries < retries) {
                qs.numtries++;
                hadRetry();
                transmit(host, qs.snmpOutPdu);
                continue;
            }
            // A null here means an answer took the request first, so the host is not finished
            // twice.
            if (requests.remove(id) == null)
                continue;
            qs.responseWaiting = false;
            AtiIPDDebug.msg(host, name, "" + qs.snmpReqIdTab);
            // After the last retry, the host goes on to another table only if both processTimeout
            // and anotherTable agree; otherwise it is finished, without trying switchContexts.
            if (processTimeout(host) && anotherTable(host))
                startTable(host);
            else
                done(host);
        }
    }

    private void response(AtiPdu pdu) {
        // Removing by id drops late or duplicate answers, such as one that arrives after its
        // request timed out, because no host is found.
        AtiIPDHost host = requests.remove(pdu.getReqId());
        if (host == null)
            return;
        AtiIPDSNMPQueryState qs = host.queryState();
        qs.responseWaiting = false;
        addBytesReceived(pdu.networkBytes(), host);
        try {
            // The answer takes the security of the request it answers before it is decoded.
            pdu.setSecurity(qs.snmpOutPdu.getSecurity());
            pdu.decodeSNMP();
            host.hostStats.recvPdu(pdu);
            answer(host, pdu);
        } catch (Exception e) {
            AtiIPDError.msg(host, name, "", e);
            done(host);
        }
    }

    /** Handles an answer to the host's current request. */
    protected void answer(AtiIPDHost host, AtiPdu pdu) {
        AtiIPDSNMPQueryState qs = host.queryState();
        AtiPdu ref = qs.snmpRefPdu;
        boolean table = checkForTable(host);
        // SNMP error status 1 is tooBig; a subclass may take it as a normal end of the table.
        if (pdu.getErrorStatus() == 1 && treatTooBigAsEndOfTable(pdu, host)) {
            tableDone(host);
            return;
        }
        if (pdu.getErrorStatus() != 0 || pdu.getNumVars() == 0) {
            // noSuchName during a walk, or in a single request when the subclass opts in, ends the
            // table normally instead of being reported as an error.
            if (pdu.hasNoSuchNameError() && (table || treatNoSuchNameAsEndOfTable())) {
                tableDone(host);
                return;
            }
            if (processError(pdu, host))
                startTable(host);
            else
                done(host);
            return;
        }
        // Width is the number of columns in the reference request, at least 1 so the loop always
        // steps forward; get-bulk answers hold several rows of width variables each.
        int width = Math.max(1, ref.getNumVars());
        boolean ended = false;
        // Stops at the first row outside the table or the first row processRow rejects; a trailing
        // partial row is never processed.
        for (int row = 0; row + width <= pdu.getNumVars() && !ended; row += width) {
            if (table && !inTable(ref, pdu, row, width)) {
                ended = true;
                break;
            }
            if (!processRow(pdu, host, row))
                ended = true;
            // Counts every row handed to processRow, including one it rejected.
            ++unitsWorked;
        }
        qs.firstTableQuery = false;
        // An answer shorter than one row, or anything but a table walk, ends the table here.
        if (!table || ended || checkForEndOfTable(host) || pdu.getNumVars() < width) {
            tableDone(host);
            return;
        }
        // walk on from the last row answered
        int last = (pdu.getNumVars() / width - 1) * width;
        AtiPdu next = AtiDiscoveryState.getState().getPdu(host.addressForSNMP(), null, 0);
        next.setPort(ref.getPort());
        setSecurity(host, next);
        setSnmpType(next, host);
        for (int i = 0; i < width; i++)
            next.addVar(pdu.getOid(last + i).toString());
        // The check compares against the request just sent, not against the answer.
        if (spinning(qs.snmpOutPdu, next)) {
            AtiIPDDebug.msg(host, name, next.getOid(0).toString());
            if (continueAfterSpinningTable(host))
                tableDone(host);
            else
                done(host);
            return;
        }
        send(host, next);
    }

    /** True when the row's variables are still in the columns first asked for. */
    private static boolean inTable(AtiPdu ref, AtiPdu pdu, int row, int width) {
        for (int i = 0; i < width; i++) {
            AtiAsnObjectId oid = pdu.getOid(row + i);
            // Each variable must lie under the column first asked for and must not be the same
            // size as that column OID.
            if (oid == null || !oid.startsWith(ref.getOid(i)) || oid.sameSize(ref.getOid(i)))
                return false;
            // noSuchObject, noSuchInstance and endOfMibView
            if (pdu.getValue(row + i) instanceof AtiAsnPrimitive)
                return false;
        }
        return true;
    }

    /** True when the walk does not move forward. */
    private static boolean spinning(AtiPdu previous, AtiPdu next) {
        AtiAsnObjectId before = previous.getOid(0);
        AtiAsnObjectId after = next.getOid(0);
        // A next first OID at or before the previous request's first OID means the agent is
        // repeating or going backwards; a null OID on either side never counts as spinning.
        return before != null && after != null && after.compare(before) <= 0;
    }

    private void tableDone(AtiIPDHost host) {
        boolean another;
        try {
            // An exception from the subclass counts as no further table, so the host is still
            // finished.
            another = anotherTable(host);
        } catch (Exception e) {
            AtiIPDError.msg(host, name, "", e);
            another = false;
        }
        // switchContexts is tried only when anotherTable says no; either one returning true
        // restarts the walk with the state the subclass set.
        if (another || switchContexts(host))
            startTable(host);
        else
            done(host);
    }

    private void done(AtiIPDHost host) {
        // Frees a slot for canAcceptHost before the host is finished.
        activeHosts.remove(host);
        wrappedFinishedHost(host);
    }

    @Override
    public void cleanup() {
        AtiSnmpPollInterface poll = snmpPoll;
        // Nulling snmpPoll first ends the receive loop, through both its loop test and its
        // exception branch.
        snmpPoll = null;
        if (poll != null)
            poll.close();
        super.cleanup();
    }
}
