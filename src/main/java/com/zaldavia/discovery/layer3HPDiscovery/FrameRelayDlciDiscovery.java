/*
 * Pairs frame relay circuits seen from one primary router with circuits on peer routers by polling
 * each circuit's inbound and outbound traffic counters over SNMP and matching circuits whose
 * traffic mirrors each other. The constructor builds one request per router and one per-circuit
 * record for each connection. sendRequests places those requests in the PollScheduler's shared
 * slot table, and handleResponse or handleTimeout releases the slots and records counters or
 * failures. Once no active router is outstanding, advanceRetry runs the next attempt: attempt 0
 * takes counter baselines, and later attempts call computeRoutes, which scores every
 * primary/secondary pair and passes unique matches to linkRoutes. A true return from these methods
 * tells the caller the group is finished.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.core.AtiIPDSNMPTableProcessor;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnUnsInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class FrameRelayDlciDiscovery {
    
    /**
     * Shared poll scheduler; supplies the discovery object, the slot table, the request-id
     * counter, the poll interval and the retry limit.
     */
    PollScheduler scheduler;

    AtiLayer3Discovery discovery;

    int groupIndex;

    /**
     * One record per primary connection, in constructor order; its position i is the value stored
     * in computeRoutes' candidates array.
     */
    Vector<AtiLayer3DLCIGroup.groupDLCI> primaryDlcis;

    /**
     * One record per secondary connection; position j here indexes each primary record's
     * differences and percentages arrays.
     */
    Vector<AtiLayer3DLCIGroup.groupDLCI> secondaryDlcis;

    /**
     * The first entry polls the primary router, and each later entry polls a run of secondary
     * connections.
     */
    Vector<AtiLayer3DLCIGroup.groupRouter> routers;

    /**
     * Starts at routers.size() and drops by one when a router reaches MAX_ROUTER_FAILURES;
     * handleTimeout ends the group once fewer than two routers remain.
     */
    int activeRouterCount;

    /**
     * Set by the constructor, and by handleTimeout when outstanding requests should be resent for
     * the same attempt.
     */
    static final int STATE_IDLE = 0;

    /**
     * Set by sendRequests once every active router's request has been sent.
     */
    static final int STATE_POLLING = 1;

    /**
     * Set by advanceRetry between attempts; nextPollTime holds when the next poll is due.
     */
    static final int STATE_WAITING = 2;

    int state;

    /**
     * Limit on handleTimeout calls since the last completed attempt, counted in failureCount,
     * which advanceRetry resets.
     */
    static final int MAX_ATTEMPTS = 10;

    /**
     * Consecutive timeouts that drop a router; its count returns to zero whenever it answers.
     */
    static final int MAX_ROUTER_FAILURES = 3;

    /**
     * Attempt 0 takes baselines, and attempt scheduler.pollRetries - 1 runs the final
     * discoverRoutes pass. computeRoutes treats idle circuits as still pending while this is below
     * 4.
     */
    int attempt;

    long nextPollTime;

    long lastPollTime;

    int failureCount;

    /**
     * The primary list must be non-empty, because Vector.firstElement throws
     * NoSuchElementException on an empty vector. Secondary connections are grouped into requests
     * by consecutive owning router. For example, routers A, A, B, A give three requests (A, B, A),
     * not two.
     */
    public FrameRelayDlciDiscovery(PollScheduler scheduler, int groupIndex, Vector<RouteCollector> primaryConnections, Vector<RouteCollector> secondaryConnections) {
        this.scheduler = scheduler;
        discovery = scheduler.discovery;
        this.groupIndex = groupIndex;
        AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[18]).append(this.groupIndex).toString());
        primaryDlcis = new Vector<AtiLayer3DLCIGroup.groupDLCI>();
        secondaryDlcis = new Vector<AtiLayer3DLCIGroup.groupDLCI>();
        routers = new Vector<AtiLayer3DLCIGroup.groupRouter>();
        state = STATE_IDLE;
        attempt = 0;
        failureCount = 0;
        // Every primary connection goes into this one request, whatever its own router field
        // holds.
        AtiLayer3Router currentRouter = primaryConnections.firstElement().router;
        AtiLayer3DLCIGroup.groupRouter router = new AtiLayer3DLCIGroup.groupRouter(this, true, currentRouter);
        routers.addElement(router);
        for (int i = 0; i < primaryConnections.size(); i++) {
            RouteCollector connection = primaryConnections.elementAt(i);
            // Each connection adds two variables built from its key: one for inbound and one for
            // outbound counts. handleResponse strips a fixed prefix from each returned OID to get
            // this key back.
            router.request.addVar(new StringBuilder(decodedStrings[23]).append(connection.key).toString());
            router.request.addVar(new StringBuilder(decodedStrings[26]).append(connection.key).toString());
            AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[21]).append(connection.key).append(decodedStrings[22]).append(currentRouter.ipAddress).toString());
            primaryDlcis.addElement(new AtiLayer3DLCIGroup.groupDLCI(this, connection));
        }
        for (int i = 0; i < secondaryConnections.size(); i++) {
            RouteCollector connection = secondaryConnections.elementAt(i);
            // a new poll group starts whenever the owning router changes
            if (connection.router != currentRouter) {
                currentRouter = connection.router;
                router = new AtiLayer3DLCIGroup.groupRouter(this, false, connection.router);
                routers.addElement(router);
            }
            router.request.addVar(new StringBuilder(decodedStrings[17]).append(connection.key).toString());
            router.request.addVar(new StringBuilder(decodedStrings[20]).append(connection.key).toString());
            AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[19]).append(i).append(decodedStrings[24]).append(connection.key).append(decodedStrings[25]).append(connection.router.ipAddress).toString());
            secondaryDlcis.addElement(new AtiLayer3DLCIGroup.groupDLCI(this, connection));
        }
        // Every router starts active.
        activeRouterCount = routers.size();
    }

    /**
     * Returns false to keep polling and true when no further pairing is possible. With reuseStats
     * false, it adds each unresolved circuit's counter growth to deltas accumulated since
     * resetDlciStats and rescores every primary/secondary pair. With reuseStats true, it keeps the
     * previous scores and only reruns the matching step, with the given traffic floor.
     */
    boolean computeRoutes(boolean reuseStats, int minTraffic) {
        AtiIPDDebug.msg(discovery.logAddr, discovery.name(), "");
        AtiIPDDebug.msg(discovery.logAddr, discovery.name(), "");
        AtiIPDDebug.msg(discovery.logAddr, discovery.name(), "");
        AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[7]).append(attempt).append(decodedStrings[10]).append(groupIndex).append(decodedStrings[5]).append(minTraffic).toString());
        if (!reuseStats) {
            for (int i = 0; i < primaryDlcis.size(); i++) {
                AtiLayer3DLCIGroup.groupDLCI groupDLCI = primaryDlcis.elementAt(i);
                if (groupDLCI.connection.resolved) {
                    continue;
                }
                groupDLCI.elapsed = groupDLCI.timestamp - groupDLCI.lastTimestamp;
                // Deltas keep accumulating across attempts. For example, inbound counts of 1000 at
                // baseline, 1500 and then 1800 give an inDelta of 500 and then 800.
                groupDLCI.inDelta = groupDLCI.inDelta + (groupDLCI.inCount - groupDLCI.lastInCount);
                groupDLCI.lastInCount = groupDLCI.inCount;
                groupDLCI.outDelta = groupDLCI.outDelta + (groupDLCI.outCount - groupDLCI.lastOutCount);
                groupDLCI.lastOutCount = groupDLCI.outCount;
                groupDLCI.totalDelta = (groupDLCI.inDelta + groupDLCI.outDelta);
            }
            for (int i = 0; i < secondaryDlcis.size(); i++) {
                AtiLayer3DLCIGroup.groupDLCI groupDLCI = secondaryDlcis.elementAt(i);
                if (groupDLCI.connection.resolved) {
                    continue;
                }
                groupDLCI.elapsed = groupDLCI.timestamp - groupDLCI.lastTimestamp;
                groupDLCI.inDelta = groupDLCI.inDelta + (groupDLCI.inCount - groupDLCI.lastInCount);
                groupDLCI.lastInCount = groupDLCI.inCount;
                groupDLCI.outDelta = groupDLCI.outDelta + (groupDLCI.outCount - groupDLCI.lastOutCount);
                groupDLCI.lastOutCount = groupDLCI.outCount;
                groupDLCI.totalDelta = (groupDLCI.inDelta + groupDLCI.outDelta);
            }
            for (int i = 0; i < primaryDlcis.size(); i++) {
                AtiLayer3DLCIGroup.groupDLCI groupDLCI = primaryDlcis.elementAt(i);
                AtiIPDDebug.msg(discovery.logAddr, discovery.name(), "");
                if (groupDLCI.connection.resolved) {
                    AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[9]).append(groupIndex).append(decodedStrings[8]).append(groupDLCI.connection.key).append(decodedStrings[0]).toString());
                    continue;
                }
                AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[2]).append(groupIndex).append(decodedStrings[6]).append(groupDLCI.connection.key).append(decodedStrings[1]).append(groupDLCI.totalDelta).toString());
                for (int j = 0; j < secondaryDlcis.size(); j++) {
                    AtiLayer3DLCIGroup.groupDLCI peerDLCI = secondaryDlcis.elementAt(j);
                    if (peerDLCI.connection.resolved) {
                        // 999 is far above both match thresholds, so this pair can never be
                        // chosen.
                        groupDLCI.percentages[j] = 999L;
                        continue;
                    }
                    // traffic received on one end should match traffic sent on the other
                    groupDLCI.differences[j] = Math.abs(groupDLCI.inDelta - peerDLCI.outDelta) + Math.abs(groupDLCI.outDelta - peerDLCI.inDelta);
                    if (groupDLCI.totalDelta > 0L) {
                        float percent = (float) groupDLCI.differences[j] / groupDLCI.totalDelta * 100.0F;
                        // The cast truncates, so 5.9 percent counts as 5 and passes the close
                        // threshold.
                        groupDLCI.percentages[j] = (long) percent;
                    } else {
                        // A primary with no traffic cannot be scored, so every one of its pairs is
                        // marked unusable.
                        groupDLCI.percentages[j] = 999L;
                    }
                    AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[14]).append(groupIndex).append(decodedStrings[11]).append(groupDLCI.connection.key).append(decodedStrings[16]).append(peerDLCI.connection.key).append(decodedStrings[3]).append(groupDLCI.differences[j]).append(decodedStrings[12]).append(groupDLCI.percentages[j]).toString());
                }
            }
        }
        // Percent mismatch thresholds: 5 or less is a close match, and more than 5 up to 10 is a
        // loose match.
        long closeMatch = 5L;
        long looseMatch = 10L;
        // per secondary DLCI: -1 no match yet, -2 ambiguous, otherwise index of the matching primary DLCI
        int[] candidates = new int[secondaryDlcis.size()];
        for (int i = 0; i < secondaryDlcis.size(); i++) {
            candidates[i] = -1;
        }
        for (int i = 0; i < primaryDlcis.size(); i++) {
            AtiLayer3DLCIGroup.groupDLCI groupDLCI = primaryDlcis.elementAt(i);
            if (groupDLCI.connection.resolved) {
                continue;
            }
            // Primaries below the traffic floor are skipped this pass, because small counts make
            // the percentages unreliable.
            if (groupDLCI.totalDelta < minTraffic) {
                continue;
            }
            int closeCount = 0;
            int looseCount = 0;
            for (int j = 0; j < secondaryDlcis.size(); j++) {
                if (groupDLCI.percentages[j] <= closeMatch) {
                    closeCount++;
                } else if (groupDLCI.percentages[j] <= looseMatch) {
                    looseCount++;
                }
            }
            int matchCount = closeCount + looseCount;
            if (matchCount == 0) {
                continue;
            }

            // A primary nominates itself only when exactly one secondary is within 10 percent.
            // Loose matches count toward ambiguity, but only close matches are recorded. For
            // example, one close pair plus one loose pair gives matchCount 2, so the close
            // secondary is marked -2.
            int candidate = (1 == matchCount) ? i : -2;
            for (int j = 0; j < secondaryDlcis.size(); j++) {
                if (groupDLCI.percentages[j] > closeMatch) {
                    continue;
                }
                // A secondary claimed by two different primaries becomes -2 and is not linked this
                // pass.
                if (-1 == candidates[j]) {
                    candidates[j] = candidate;
                } else {
                    candidates[j] = -2;
                }
                AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[4]).append(groupDLCI.connection.key).append(decodedStrings[13]).append(j).append(decodedStrings[15]).append(candidates[j]).toString());
            }
        }
        for (int i = 0; i < secondaryDlcis.size(); i++) {
            // Only non-negative entries are linked; -1 and -2 are left for later attempts.
            if (candidates[i] > -1) {
                linkRoutes(attempt, primaryDlcis.elementAt(candidates[i]), i);
            }
        }
        boolean primaryPending = false;
        for (int i = 0; i < primaryDlcis.size(); i++) {
            AtiLayer3DLCIGroup.groupDLCI groupDLCI = primaryDlcis.elementAt(i);
            // An unresolved circuit is still pending if it carried traffic, or if fewer than four
            // attempts have run, so idle circuits get a few chances.
            if (!groupDLCI.connection.resolved && (0L != groupDLCI.totalDelta || attempt < 4)) {
                primaryPending = true;
                break;
            }
        }
        boolean secondaryPending = false;
        for (int i = 0; i < secondaryDlcis.size(); i++) {
            AtiLayer3DLCIGroup.groupDLCI groupDLCI = secondaryDlcis.elementAt(i);
            if (!groupDLCI.connection.resolved && (0L != groupDLCI.totalDelta || attempt < 4)) {
                secondaryPending = true;
                break;
            }
        }
        // Polling goes on only if both sides still have pending circuits, since a pair needs one
        // from each side.
        if (secondaryPending && primaryPending) {
            return false;
        }
        return true;

    }

    /**
     * Makes the current counters the baseline and clears the accumulated deltas. Only primary
     * records get fresh differences and percentages arrays, sized to the number of secondaries. It
     * returns false so advanceRetry always schedules a further attempt.
     */
    boolean resetDlciStats() {
        AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[27]).append(groupIndex).toString());
        for (int i = 0; i < primaryDlcis.size(); i++) {
            AtiLayer3DLCIGroup.groupDLCI groupDLCI = primaryDlcis.elementAt(i);
            groupDLCI.lastTimestamp = groupDLCI.timestamp;
            groupDLCI.lastInCount = groupDLCI.inCount;
            groupDLCI.lastOutCount = groupDLCI.outCount;
            groupDLCI.inDelta = 0L;
            groupDLCI.outDelta = 0L;
            groupDLCI.differences = new long[secondaryDlcis.size()];
            groupDLCI.percentages = new long[secondaryDlcis.size()];
            groupDLCI.totalDelta = 0L;
        }
        for (int i = 0; i < secondaryDlcis.size(); i++) {
            AtiLayer3DLCIGroup.groupDLCI groupDLCI = secondaryDlcis.elementAt(i);
            groupDLCI.lastTimestamp = groupDLCI.timestamp;
            groupDLCI.lastInCount = groupDLCI.inCount;
            groupDLCI.lastOutCount = groupDLCI.outCount;
            groupDLCI.inDelta = 0L;
            groupDLCI.outDelta = 0L;
        }
        return false;
    }

    /**
     * Final pass. First it tries the strict 20000 floor with freshly accumulated scores, then it
     * reuses those scores with a 2000 floor. The result is true on both paths, so the group ends
     * here.
     */
    boolean discoverRoutes() {
        if (computeRoutes(false, 20000)) {
            return true;
        }
        if (computeRoutes(true, 2000)) {
            return true;
        }
        return true;
    }

    /**
     * Chooses the work for the current attempt. With pollRetries 5: attempt 0 resets stats,
     * attempts 1 to 3 run computeRoutes, and attempt 4 runs discoverRoutes. If not finished, it
     * clears the timeout count, waits scheduler.intervalMs, and advances attempt.
     */
    boolean advanceRetry() {
        boolean finished = false;

        if (attempt == 0) {
            finished = resetDlciStats();
        } else if (attempt == scheduler.pollRetries - 1) {
            finished = discoverRoutes();
        } else {
            finished = computeRoutes(false, 20000);
        }
        if (!finished) {
            failureCount = 0;
            state = STATE_WAITING;
            nextPollTime = System.currentTimeMillis() + scheduler.intervalMs;
            attempt++;
        }
        return finished;
    }

    /**
     * Handles one SNMP reply by finding the active, unanswered router whose request id matches.
     * Any other outstanding router makes the result pending. A decode failure or SNMP error
     * returns false and leaves that router unanswered. Once nothing is pending, advanceRetry
     * decides the result.
     */
    boolean handleResponse(AtiPdu pdu) {
        boolean pending = false;

        for (int i = 0; i < routers.size(); i++) {
            AtiLayer3DLCIGroup.groupRouter groupRouter = routers.elementAt(i);
            if (!groupRouter.active) {
                continue;
            }
            if (groupRouter.answered) {
                continue;
            }
            if (groupRouter.reqId != pdu.getReqId()) {
                pending = true;
                continue;
            }
            // Decoding needs the security settings of the host the request went to, so they are
            // set before decodeSNMP.
            pdu.setSecurity(groupRouter.router.host.getSecurity());
            try {
                pdu.decodeSNMP();
            } catch (Exception ignored) {
                return false;
            }
            if (pdu.hasError()) {
                AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[37]).append(groupRouter.router.ipAddress).append(decodedStrings[39]).append(groupIndex).append(decodedStrings[40]).append(decodedStrings[34]).append(pdu.getErrorStatus()).append(decodedStrings[42]).append(pdu.getErrorIndex()).toString());
                return false;
            }
            groupRouter.answered = true;
            groupRouter.timeouts = 0;
            // Frees the slot for other requests; usedSlots moves back by the amount sendRequests
            // took.
            scheduler.slots[groupRouter.slot] = null;
            scheduler.usedSlots++;
            // One timestamp variable per reply is shared by every counter in it.
            long timestamp = ((AtiAsnUnsInteger) pdu.getValue(decodedStrings[31], false)).value();
            AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[28]).append(groupRouter.router.ipAddress).append(decodedStrings[43]).append(groupIndex).append(decodedStrings[33]).append(attempt).append(decodedStrings[35]).append(timestamp).toString());
            for (int v = 0; v < pdu.getNumVars(); v++) {
                String oid = pdu.getOid(v).toString();
                // The timestamp variable carries no circuit key and is skipped.
                if (oid.equals(decodedStrings[29])) {
                    continue;
                }
                // The key is the OID minus a fixed-length prefix; it matches the key appended in
                // the constructor.
                String key = oid.substring(decodedStrings[36].length());
                RouteCollector connection = groupRouter.router.connectionsByKey.get(key);
                if (connection.resolved) {
                    continue;
                }
                // A reply from the primary router updates primary records, and any other router's
                // reply updates secondary records.
                Vector<AtiLayer3DLCIGroup.groupDLCI> dlcis = groupRouter.primary ? primaryDlcis : secondaryDlcis;
                AtiLayer3DLCIGroup.groupDLCI groupDLCI = null;
                for (int d = 0; d < dlcis.size(); d++) {
                    groupDLCI = dlcis.elementAt(d);
                    if (groupDLCI.connection == connection) {
                        break;
                    }
                }
                // The OID prefix tells the inbound counter from the outbound one. Only inbound
                // updates refresh the record's timestamp.
                if (oid.startsWith(decodedStrings[41])) {
                    groupDLCI.timestamp = timestamp;
                    groupDLCI.inCount = ((AtiAsnUnsInteger) pdu.getValue(v)).value();
                    AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[32]).append(connection.key).append(decodedStrings[30]).append(groupDLCI.inCount).toString());
                } else {
                    groupDLCI.outCount = ((AtiAsnUnsInteger) pdu.getValue(v)).value();
                    AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[38]).append(connection.key).append(decodedStrings[44]).append(groupDLCI.outCount).toString());
                }
            }
        }
        if (!pending) {
            return advanceRetry();
        }
        return false;
    }

    /**
     * Returns true to end the group. Each active router still waiting loses its slot and gains a
     * timeout. At the third timeout it is dropped, and dropping the primary router ends the group.
     * So does reaching MAX_ATTEMPTS, or having fewer than two routers left. Otherwise, if any
     * router is still within its limit, state returns to idle so the same attempt is resent. If
     * none is, the attempt completes with the counters already received.
     */
    boolean handleTimeout() {
        boolean retrying = false;
        boolean primaryAlive = true;
        for (int i = 0; i < routers.size(); i++) {
            AtiLayer3DLCIGroup.groupRouter groupRouter = routers.elementAt(i);
            if (!groupRouter.active || groupRouter.answered) {
                continue;
            }
            scheduler.slots[groupRouter.slot] = null;
            scheduler.usedSlots++;
            groupRouter.timeouts++;
            if (groupRouter.timeouts == MAX_ROUTER_FAILURES) {
                AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[59]).append(groupRouter.router.ipAddress).append(decodedStrings[56]).append(groupIndex).append(decodedStrings[57]).toString());
                groupRouter.active = false;
                activeRouterCount--;
                if (groupRouter.primary) {
                    primaryAlive = false;
                }
            } else {
                retrying = true;
                AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[55]).append(groupRouter.router.ipAddress).append(decodedStrings[58]).append(groupIndex).append(decodedStrings[54]).toString());
            }
        }
        if (++failureCount == MAX_ATTEMPTS) {
            return true;
        }
        if (primaryAlive && activeRouterCount >= 2) {
            if (retrying) {
                state = STATE_IDLE;
                return false;
            }
            return advanceRetry();
        }
        return true;
    }

    /**
     * Records the pairing with discovery, then marks both connections resolved so later passes
     * skip them. It then flags as frame relay each router link whose ends match the two
     * connections, along with that link's reverse link on the remote side.
     */
    void linkRoutes(int pass, AtiLayer3DLCIGroup.groupDLCI primaryDlci, int secondaryIndex) {
        AtiLayer3DLCIGroup.groupDLCI secondaryDlci = secondaryDlcis.elementAt(secondaryIndex);
        AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[51]).append(pass).append(decodedStrings[50]).append(groupIndex).append(decodedStrings[49]).append(decodedStrings[53]).append(primaryDlci.connection.key).append(decodedStrings[47]).append(primaryDlci.connection.router.ipAddress).append(decodedStrings[52]).append(secondaryDlci.connection.key).append(decodedStrings[48]).append(secondaryDlci.connection.router.ipAddress).toString());
        discovery.linkConnections(primaryDlci.connection.router, primaryDlci.connection.key, secondaryDlci.connection.router, secondaryDlci.connection.key);
        primaryDlci.connection.resolved = true;
        secondaryDlci.connection.resolved = true;
        Enumeration interfaces = primaryDlci.connection.router.interfacesByIndex.elements();
        while (interfaces.hasMoreElements()) {
            Layer3Interface iface = (Layer3Interface) interfaces.nextElement();
            Layer3Interface base = iface.parent != null ? iface.parent : iface;
            // With a target set, only that exact interface qualifies. Without one, the interface's
            // parent, or the interface itself if it has no parent, must equal the connection's
            // source.
            if (primaryDlci.connection.target != null && primaryDlci.connection.target != iface) {
                continue;
            }
            if (primaryDlci.connection.target == null && primaryDlci.connection.source != base) {
                continue;
            }
            Enumeration links = iface.connections();
            while (links.hasMoreElements()) {
                RouterLink link = (RouterLink) links.nextElement();
                Layer3Interface remote = link.peer;
                Layer3Interface remoteBase = remote.parent != null ? remote.parent : remote;
                // The same target-or-source rule is applied to the remote end of each link.
                if (secondaryDlci.connection.target != null && secondaryDlci.connection.target != remote) {
                    continue;
                }
                if (secondaryDlci.connection.target == null && secondaryDlci.connection.source != remoteBase) {
                    continue;
                }
                link.frameRelay = true;
                // Links are kept per direction, so the peer's link back to this router and
                // interface is flagged too.
                RouterLink reverseLink = remote.findConnection(primaryDlci.connection.router, iface);
                reverseLink.frameRelay = true;
            }
        }
    }

    /**
     * Sends every active router's request for the current attempt. Each request takes the first
     * free slot, and slotIds records its request id so the scheduler can route the reply to this
     * object.
     */
    void sendRequests()
            throws IOException {
        AtiIPDDebug.msg(discovery.logAddr, discovery.name(), new StringBuilder(decodedStrings[45]).append(attempt).append(decodedStrings[46]).append(groupIndex).toString());
        for (int i = 0; i < routers.size(); i++) {
            AtiLayer3DLCIGroup.groupRouter groupRouter = routers.elementAt(i);
            if (!groupRouter.active) {
                continue;
            }
            // take the first free request slot
            int slot = 0;
            while (slot < scheduler.tableSize && scheduler.slots[slot] != null) {
                slot++;
            }
            // usedSlots goes down per slot taken and back up in handleResponse or handleTimeout
            // when the slot is released.
            scheduler.usedSlots--;
            scheduler.slots[slot] = this;
            // The shared counter gives each request a fresh id, masked to the range the table
            // processor allows.
            int reqId = scheduler.concurrency++ & AtiIPDSNMPTableProcessor.MASK_REQ_ID;
            int[] slotIds = scheduler.slotIds;
            groupRouter.reqId = reqId;
            slotIds[slot] = reqId;
            groupRouter.request.setReqId(reqId);
            scheduler.snmpPoll.send(groupRouter.request, 0, null);
            // Cleared for each send, so a reply to this attempt's request is awaited again.
            groupRouter.answered = false;
            groupRouter.slot = slot;
        }
        state = STATE_POLLING;
        lastPollTime = System.currentTimeMillis();
    }

    static final String groupKey;

    static final String routerKey;

    static final String suffixKey;

    static final String prefixKey;

    /**
     * Log message fragments and OID strings, referenced by index throughout the class; filled once
     * by the static initializer.
     */
    private final static String[] decodedStrings;

    static {
        // Sized 60 for indices 0 to 59, the highest index the class uses.
        String[] strings = new String[60];
        String prefixText = "";
        String suffixText = "";
        char[] chars = decodeChars(prefixText);
        prefixKey = decodeString(chars);
        chars = decodeChars(suffixText);
        suffixKey = decodeString(chars);
        chars = decodeChars("");
        groupKey = decodeString(chars);
        chars = decodeChars("");
        routerKey = decodeString(chars);
        chars = decodeChars("");
        strings[0] = decodeString(chars);
        chars = decodeChars("");
        strings[1] = decodeString(chars);
        chars = decodeChars("");
        strings[2] = decodeString(chars);
        chars = decodeChars("");
        strings[3] = decodeString(chars);
        chars = decodeChars("");
        strings[4] = decodeString(chars);
        chars = decodeChars("");
        strings[5] = decodeString(chars);
        chars = decodeChars("");
        strings[6] = decodeString(chars);
        chars = decodeChars("");
        strings[7] = decodeString(chars);
        chars = decodeChars("");
        strings[8] = decodeString(chars);
        chars = decodeChars("");
        strings[9] = decodeString(chars);
        chars = decodeChars("");
        strings[10] = decodeString(chars);
        chars = decodeChars("");
        strings[11] = decodeString(chars);
        chars = decodeChars("");
        strings[12] = decodeString(chars);
        chars = decodeChars("");
        strings[13] = decodeString(chars);
        chars = decodeChars("");
        strings[14] = decodeString(chars);
        chars = decodeChars("");
        strings[15] = decodeString(chars);
        chars = decodeChars("");
        strings[16] = decodeString(chars);
        chars = decodeChars("");
        strings[17] = decodeString(chars);
        chars = decodeChars("");
        strings[18] = decodeString(chars);
        chars = decodeChars("");
        strings[19] = decodeString(chars);
        chars = decodeChars("");
        strings[20] = decodeString(chars);
        chars = decodeChars("");
        strings[21] = decodeString(chars);
        chars = decodeChars("");
        strings[22] = decodeString(chars);
        chars = decodeChars("");
        strings[23] = decodeString(chars);
        chars = decodeChars("");
        strings[24] = decodeString(chars);
        chars = decodeChars("");
        strings[25] = decodeString(chars);
        chars = decodeChars("");
        strings[26] = decodeString(chars);
        chars = decodeChars("");
        strings[27] = decodeString(chars);
        chars = decodeChars("");
        strings[28] = decodeString(chars);
        chars = decodeChars("");
        strings[29] = decodeString(chars);
        chars = decodeChars("");
        strings[30] = decodeString(chars);
        chars = decodeChars("");
        strings[31] = decodeString(chars);
        chars = decodeChars("");
        strings[32] = decodeString(chars);
        chars = decodeChars("");
        strings[33] = decodeString(chars);
        chars = decodeChars("");
        strings[34] = decodeString(chars);
        chars = decodeChars("");
        strings[35] = decodeString(chars);
        chars = decodeChars("");
        strings[36] = decodeString(chars);
        chars = decodeChars("");
        strings[37] = decodeString(chars);
        chars = decodeChars("");
        strings[38] = decodeString(chars);
        chars = decodeChars("");
        strings[39] = decodeString(chars);
        chars = decodeChars("");
        strings[40] = decodeString(chars);
        chars = decodeChars("");
        strings[41] = decodeString(chars);
        chars = decodeChars("");
        strings[42] = decodeString(chars);
        chars = decodeChars("");
        strings[43] = decodeString(chars);
        chars = decodeChars("");
        strings[44] = decodeString(chars);
        chars = decodeChars("");
        strings[45] = decodeString(chars);
        chars = decodeChars("");
        strings[46] = decodeString(chars);
        chars = decodeChars("");
        strings[47] = decodeString(chars);
        chars = decodeChars("");
        strings[48] = decodeString(chars);
        chars = decodeChars("");
        strings[49] = decodeString(chars);
        chars = decodeChars("");
        strings[50] = decodeString(chars);
        chars = decodeChars("");
        strings[51] = decodeString(chars);
        chars = decodeChars("");
        strings[52] = decodeString(chars);
        chars = decodeChars("");
        strings[53] = decodeString(chars);
        chars = decodeChars("");
        strings[54] = decodeString(chars);
        chars = decodeChars("");
        strings[55] = decodeString(chars);
        chars = decodeChars("");
        strings[56] = decodeString(chars);
        chars = decodeChars("");
        strings[57] = decodeString(chars);
        chars = decodeChars("");
        strings[58] = decodeString(chars);
        chars = decodeChars("");
        strings[59] = decodeString(chars);
        decodedStrings = strings;
    }

    /**
     * Copies the text into a new char array. A one-character string also has its character XOR-ed
     * with 0x52 before decodeString runs.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        int len = chars.length;
        if (len == 1) chars[0] = (char) (chars[0] ^ 0x52);
        return chars;
    }

    /**
     * XORs each character in place with a five-character key, repeating from the key's start every
     * five characters, and then interns the result.
     */
    private static String decodeString(char[] string) {
        char[] chars = string;
        int len = chars.length;
        for (int i = 0; len > i; i++) {
            chars[i] = (char) (chars[i] ^ "B2|/R".charAt(i % "B2|/R".length()));
        }
        return new String(chars).intern();
    }
}
