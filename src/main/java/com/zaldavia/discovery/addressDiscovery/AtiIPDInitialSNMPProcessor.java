/*
 * Runs each host through a state machine kept in host.processorState(). The credential states send
 * single GETs, the table states walk columns, and anotherTable picks the next state when a request
 * ends; processError also leads there. preparePDU and addVars build each request, and processRow
 * takes each answer row. Three per-host Hashtables tie the credential search together:
 * credentialIndex marks a host still searching, firstWorked holds the credential the tables will
 * use, and answered records whether the last request got any row. finishedHost clears all three,
 * so no state is kept once a host leaves.
 */
package com.zaldavia.discovery.addressDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSNMPTableProcessor;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDNode;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.snmp.protocol.AtiSnmpV3Security;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiSNMPCredential;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Finds the SNMP credential that works for a host and reads its basic SNMP
 * data.  The credentials of the discovery are tried in the order v1, v2c, v3
 * (a v3 credential after the agent's engine id was learned), each with a GET
 * of the system group; the first that answers is verified on the host.  Then
 * the host's ifTable, ifXTable and ipAddrTable are walked into its node, and
 * its ipForwarding tells whether the node is a router.  A
 * host that answers no credential goes on without SNMP data.
 */
public class AtiIPDInitialSNMPProcessor extends AtiIPDSNMPTableProcessor {

    /**
     * The numeric order matters: checkForTable treats every state from STATE_IF_TABLE up, except
     * STATE_IP_FORWARDING, as a table walk. Credential states must therefore stay below 20, and
     * new table states must go above it.
     */
    protected static final int STATE_V3_DISCOVERY = 1;
    protected static final int STATE_V1 = 5;
    protected static final int STATE_V2 = 6;
    protected static final int STATE_V3 = 19;
    protected static final int STATE_IF_TABLE = 20;
    protected static final int STATE_IFX_TABLE = 21;
    protected static final int STATE_IP_ADDR_TABLE = 22;
    protected static final int STATE_IP_FORWARDING = 23;

    /**
     * These are the columns of the single system-group GET; systemGroup reads them back by OID, so
     * their order here is free.
     */
    private static final int[][] SYSTEM_GROUP = {
        sysDescr_b, sysObjectID_b, sysName_b, sysContact_b, sysLocation_b, sysServices_b };
    /**
     * The order must match the offsets in ifRow: index+0 is ifIndex, +1 ifDescr (stored as the
     * name), +2 ifType, +3 ifSpeed, +4 ifPhysAddress, +5 ifAdminStatus and +6 ifOperStatus.
     */
    private static final int[][] IF_TABLE = {
        ifIndex_b, ifDescr_b, ifType_b, ifSpeed_b, ifPhysAddress_b, ifAdminStatus_b, ifOperStatus_b };
    /**
     * The offsets used in ifXRow: +0 ifName, +1 ifHighSpeed, +2 ifConnector, +3 ifAlias.
     */
    private static final int[][] IFX_TABLE = { ifName_b, ifHighSpeed_b, ifConnector_b, ifAlias_b };
    /**
     * The offsets used in processRow: +0 the address, +1 the interface index, +2 the mask.
     */
    private static final int[][] IP_ADDR_TABLE = { ipAdEntAddr_b, ipAdEntIndex_b, ipAdNetMask_b };

    protected boolean useV1;
    protected boolean useV2;
    protected boolean useV3;
    /**
     * With checkAllVersions set, a host that answers still tries every later credential, and each
     * one that answers is verified on the host; the tables still use the first.
     */
    protected boolean checkAllVersions;
    protected boolean sequentialCommunityStrings;
    protected boolean reportSecurityInfo;

    /** Per host: the place in the credential list being tried. */
    private Hashtable<AtiIPDHost, Integer> credentialIndex;
    /** Per host: the credential that answered first. */
    private Hashtable<AtiIPDHost, AtiSNMPCredential> firstWorked;
    /** Per host: set when the current request was answered. */
    private Hashtable<AtiIPDHost, Boolean> answered;

    public AtiIPDInitialSNMPProcessor(AtiIPDDiscovery agent) {
        super(agent);
    }

    @Override
    public String name() {
        return "initialSNMP";
    }

    @Override
    public void initialize() {
        super.initialize();
        // The maps are made here, so each initialize starts with no per-host state.
        credentialIndex = new Hashtable<AtiIPDHost, Integer>();
        firstWorked = new Hashtable<AtiIPDHost, AtiSNMPCredential>();
        answered = new Hashtable<AtiIPDHost, Boolean>();
        // Each version stays on unless its setting is given and is not "true" (parseBoolean
        // ignores case); stateFor skips the credentials of a disabled version.
        useV1 = Boolean.parseBoolean(agent.setting("snmp.v1", "true"));
        useV2 = Boolean.parseBoolean(agent.setting("snmp.v2c", "true"));
        useV3 = Boolean.parseBoolean(agent.setting("snmp.v3", "true"));
        checkAllVersions = Boolean.parseBoolean(agent.setting("snmp.check.all.versions", "false"));
        sequentialCommunityStrings = true;
        reportSecurityInfo = agent.reportSecurityInfoInShipment();
    }

    /**
     * A host whose credential is verified already goes straight to its tables;
     * any other starts with the first credential that may be used.
     */
    @Override
    public boolean processHost(AtiIPDHost host) {
        // Drops any answer mark left from an earlier pass, so the first anotherTable call counts
        // only rows from this host's first request.
        answered.remove(host);
        if (host.doesSNMP()) {
            host.processorState(STATE_IF_TABLE);
            return true;
        }
        // This is false when no credential of an enabled version exists.
        return tryCredential(host, 0);
    }

    /** Sets the host on the first usable credential from place i on; false when there is none. */
    private boolean tryCredential(AtiIPDHost host, int i) {
        Vector<AtiSNMPCredential> credentials = agent.snmpCredentials();
        for (; i < credentials.size(); i++) {
            AtiSNMPCredential c = credentials.elementAt(i);
            int state = stateFor(c);
            if (state == 0)
                continue;
            // The host gets its own credential. A v3 credential takes deepCopy because processRow
            // later writes the agent's engine id into its security; the others take lightCopy. The
            // copy stays marked unverified until it answers.
            AtiSNMPCredential mine = c.isV3() ? c.deepCopy() : c.lightCopy();
            mine.isVerified(false);
            host.setSnmpCredential(mine);
            // The stored place lets nextCredential resume from i + 1, and its presence tells
            // discoveringV1Community that the search is on.
            credentialIndex.put(host, i);
            host.processorState(state);
            // A mark left by the previous credential must not count as an answer to this one.
            answered.remove(host);
            return true;
        }
        // No place is left, so the host leaves the search state.
        credentialIndex.remove(host);
        return false;
    }

    /**
     * Maps a credential to its first state, or to 0 to skip it. v3 starts with engine discovery
     * because its authenticated GET needs the agent's engine id first. A credential of no known
     * version is always skipped.
     */
    private int stateFor(AtiSNMPCredential c) {
        if (c.isV1())
            return useV1 ? STATE_V1 : 0;
        if (c.isV2())
            return useV2 ? STATE_V2 : 0;
        if (c.isV3())
            return useV3 ? STATE_V3_DISCOVERY : 0;
        return 0;
    }

    /** True while the host's community is being searched for (not known before). */
    protected boolean discoveringV1Community(AtiIPDHost host) {
        return credentialIndex.containsKey(host);
    }

    @Override
    public boolean checkForTable(AtiIPDHost host) {
        // The credential states and STATE_IP_FORWARDING are single GETs; only the interface and
        // address tables are walked.
        return host.processorState() >= STATE_IF_TABLE && host.processorState() != STATE_IP_FORWARDING;
    }

    @Override
    public void preparePDU(AtiPdu pdu, AtiIPDHost host) {
        AtiSNMPCredential c = host.snmpCredential();
        switch (host.processorState()) {
        case STATE_V3_DISCOVERY:
            // This is an unauthenticated v3 discovery GET with no credential applied; processRow
            // takes the engine id from the agent's answer.
            pdu.setMsgTypeGet();
            pdu.setDiscoverySecurity();
            pdu.addVar(sysObjectID_b);
            return;
        case STATE_V1:
        case STATE_V2:
        case STATE_V3:
            pdu.setMsgTypeGet();
            useCredential(pdu, c);
            for (int i = 0; i < SYSTEM_GROUP.length; i++)
                pdu.addVar(SYSTEM_GROUP[i]);
            return;
        case STATE_IP_FORWARDING:
            pdu.setMsgTypeGet();
            useCredential(pdu, c);
            pdu.addVar(ipFwd_b);
            return;
        // For the table states the credential is set before the base class prepares the walk.
        default:
            useCredential(pdu, c);
            super.preparePDU(pdu, host);
        }
    }

    private void useCredential(AtiPdu pdu, AtiSNMPCredential c) {
        // A null credential leaves the PDU's community and security as they are.
        if (c == null)
            return;
        if (c.isV3()) {
            pdu.setSecurity(c.getV3security());
            return;
        }
        pdu.setCommunity(c.getCommunity());
        if (c.isV2())
            pdu.setSNMPV2();
    }

    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        // States that are not table walks add no columns.
        int[][] columns = null;
        switch (host.processorState()) {
        case STATE_IF_TABLE:
            columns = IF_TABLE;
            break;
        case STATE_IFX_TABLE:
            columns = IFX_TABLE;
            break;
        case STATE_IP_ADDR_TABLE:
            columns = IP_ADDR_TABLE;
            break;
        }
        if (columns != null)
            for (int i = 0; i < columns.length; i++)
                pdu.addVar(columns[i]);
    }

    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host, int index) {
        // The request is marked before the switch, so anotherTable counts it as answered even when
        // a case below returns false or decoding fails.
        answered.put(host, Boolean.TRUE);
        AtiIPDNode node = host.node;
        switch (host.processorState()) {
        case STATE_V3_DISCOVERY:
            // the agent's report: its engine id, boots and time go into the host's security
            AtiSnmpV3Security security = host.snmpCredential().getV3security();
            // The report's engine id goes into the host's copy of the v3 security, and the PDU is
            // decoded again with it. If that decoding fails, the host's engine id is left as it
            // was.
            security.setEngineId(pdu.getEngineId());
            pdu.setSecurity(security);
            try {
                pdu.decodeSNMP();
            } catch (Exception e) {
                return false;
            }
            host.setSnmpEngineId(pdu.getEngineId());
            return false;
        case STATE_V1:
        case STATE_V2:
        case STATE_V3:
            systemGroup(pdu, host);
            return false;
        case STATE_IF_TABLE:
            // Table rows return true; the single-GET states return false.
            ifRow(pdu, node, index);
            return true;
        case STATE_IFX_TABLE:
            ifXRow(pdu, node, index);
            return true;
        case STATE_IP_ADDR_TABLE:
            node.ipAddresses().add(pdu.getValueAsString(index));
            node.ipInterfaceIndexes().add(Integer.valueOf(pdu.getValueAsInt(index + 1)));
            node.ipMasks().add(pdu.getValueAsString(index + 2));
            if (pdu.getValueAsString(index).equals(host.address()))
                host.mask(pdu.getValueAsString(index + 2));
            return true;
        case STATE_IP_FORWARDING:
            // In the ipForwarding definition, 1 means forwarding; any other value leaves the
            // router flag unchanged.
            if (pdu.getValueAsInt(ipFwd_b) == 1)
                node.isRouter(true);
            return false;
        }
        return false;
    }

    private void systemGroup(AtiPdu pdu, AtiIPDHost host) {
        AtiIPDNode node = host.node;
        AtiSNMPCredential c = host.snmpCredential();
        if (discoveringV1Community(host))
            AtiIPDDebug.msg(host, name, "" + c.getVersion());
        node.setSysDescr(pdu.getValueAsString(sysDescr_b));
        // sysObjectID is stored only when the agent returned one.
        if (pdu.getValue(sysObjectID_b) != null)
            node.setObjectId(host, pdu.getValue(sysObjectID_b).toString());
        node.setSysName(pdu.getValueAsString(sysName_b));
        // A negative sysServices value is not stored.
        if (pdu.getValueAsInt(sysServices_b) >= 0)
            node.setServices(pdu.getValueAsInt(sysServices_b));
        // v1 and v2c record the community on the node; v3 records its security string.
        if (c.isV1V2())
            node.setCommunity(c.getCommunity());
        else
            node.setSecurity(c.getV3security().securityString());
        node.setSNMPVersion(c.getVersion());
        host.snmpCredentialVerified(c);
        // Only the first credential that answers is kept. With checkAllVersions, later ones are
        // verified on the host too, but startTables puts this one back.
        if (!firstWorked.containsKey(host))
            firstWorked.put(host, c);
    }

    private void ifRow(AtiPdu pdu, AtiIPDNode node, int index) {
        int ifIndex = pdu.getValueAsInt(index);
        // The interface is found by ifIndex. On its first row it is made through AtiDiscoveryState
        // and added to the node.
        AtiIPDInterface iface = node.interfaceWithIndex(ifIndex);
        if (iface == null) {
            iface = AtiDiscoveryState.getState().getIPDInterface(ifIndex);
            node.addInterface(iface);
        }
        iface.setName(pdu.getValueAsString(index + 1));
        iface.setSNMPType(pdu.getValueAsInt(index + 2));
        iface.setSpeed(pdu.getValueAsLong(index + 3));
        // An empty or missing ifPhysAddress leaves the MAC unset; otherwise its bytes are stored
        // as a hex string.
        byte[] mac = pdu.getValueAsBytes(index + 4);
        if (mac != null && mac.length > 0)
            iface.setMACAddress(AtiConvert.byteToHexString(mac));
        iface.setAdminStatus(pdu.getValueAsInt(index + 5));
        iface.setOperStatus(pdu.getValueAsInt(index + 6));
    }

    private void ifXRow(AtiPdu pdu, AtiIPDNode node, int index) {
        // The ifIndex comes from the OID suffix of the ifName column. A row with no suffix, or
        // with no interface from the earlier ifTable walk, is dropped; this is why STATE_IF_TABLE
        // runs first.
        String ifIndex = pdu.indexPortionOf(index, ifName_b);
        AtiIPDInterface iface = ifIndex == null ? null : node.interfaceWithIndex(Integer.parseInt(ifIndex));
        if (iface == null)
            return;
        iface.setIfName(pdu.getValueAsString(index));
        iface.setHighSpeed(pdu.getValueAsLong(index + 1));
        iface.hasConnector(pdu.getValueAsInt(index + 2));
        iface.setIfAlias(pdu.getValueAsString(index + 3));
    }

    @Override
    public boolean anotherTable(AtiIPDHost host) {
        // remove both reads and clears the mark: ok is true when processRow ran since the last
        // reset, and the next request starts unmarked.
        boolean ok = answered.remove(host) != null;
        int state = host.processorState();
        switch (state) {
        case STATE_V3_DISCOVERY:
            // An engine id moves the same credential on to the authenticated system-group GET. No
            // answer, or no engine id, means the next credential is tried.
            if (ok && host.snmpEngineId() != null) {
                host.processorState(STATE_V3);
                return true;
            }
            return nextCredential(host);
        case STATE_V1:
        case STATE_V2:
        case STATE_V3:
            // No answer means the next credential is tried. Example with v1, v2c and v3
            // credentials and checkAllVersions set: v1 and v2c answer and v3 fails. tryCredential
            // then finds none left, and startTables restores v1 and goes to STATE_IF_TABLE.
            if (!ok)
                return nextCredential(host);
            if (checkAllVersions && nextCredential(host))
                return true;
            return startTables(host);
        // The tables run in a fixed order: ifTable, ifXTable, ipAddrTable, then the single
        // ipForwarding GET. After that, false ends the host's work here.
        case STATE_IF_TABLE:
            host.processorState(STATE_IFX_TABLE);
            return true;
        case STATE_IFX_TABLE:
            host.processorState(STATE_IP_ADDR_TABLE);
            return true;
        case STATE_IP_ADDR_TABLE:
            host.processorState(STATE_IP_FORWARDING);
            return true;
        }
        return false;
    }

    /** Tries the next credential; when none is left the host keeps the first that worked. */
    private boolean nextCredential(AtiIPDHost host) {
        // A null place means no search is on, so the tables start directly.
        Integer i = credentialIndex.get(host);
        if (i != null && tryCredential(host, i.intValue() + 1))
            return true;
        return startTables(host);
    }

    private boolean startTables(AtiIPDHost host) {
        credentialIndex.remove(host);
        // When no credential ever answered, the host's credential is cleared and false is
        // returned, so the host goes on without SNMP data.
        AtiSNMPCredential first = firstWorked.remove(host);
        if (first == null) {
            host.setSnmpCredential(null);
            return false;
        }
        host.setSnmpCredential(first);
        host.processorState(STATE_IF_TABLE);
        return true;
    }

    /** A request that got no answer: the host is kept, the next credential or table follows. */
    @Override
    public boolean processTimeout(AtiIPDHost host) {
        AtiIPDDebug.msg(host, name, "" + host.processorState());
        return true;
    }

    @Override
    public boolean processError(AtiPdu pdu, AtiIPDHost host) {
        // An error answer is handled like the end of the current step; with no row marked, a
        // credential state moves to the next credential.
        return anotherTable(host);
    }

    @Override
    public boolean treatNoSuchNameAsEndOfTable() {
        // SNMPv1 agents end a walk with noSuchName, so that error ends the table instead of
        // failing the host.
        return true;
    }

    @Override
    public void finishedHost(AtiIPDHost host) {
        // The per-host maps are cleared even when the host leaves in the middle of the search.
        credentialIndex.remove(host);
        firstWorked.remove(host);
        answered.remove(host);
        // Only a host with SNMP data registers its ipAddrTable addresses for multi-node detection.
        if (host.doesSNMP())
            agent.addNodeAddresses(host.node);
        if (host.subnet() != null)
            host.subnet().doneBasicSNMPForHost(host);
        super.finishedHost(host);
    }
}
