/*
 * Extends the generic LAG handling with two more SNMP table walks: one reads each aggregator's
 * port list, the other reads actor and partner port numbers for each aggregated port. The current
 * state decides both which columns addVars requests and which handler processRow calls.
 * processListPorts creates link-aggregation interfaces, attaches them to aggregators already known
 * to the base class, and stores them in interfacesByIndex. processPartnerPorts later looks them up
 * there by the row's index string, so partner data only lands on interfaces that the port-list
 * rows created first.
 */
package com.zaldavia.discovery.lag;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregationInterface;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregator;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Hashtable;

/**
 *    ADVA-specific LAG module.  On top of the handling in
 *     AtiIPDLAGVendorExtension it reads the port list of each aggregator
 *     and the actor/partner ports of each aggregated interface.
 */
public class ADVA_LAG extends AtiIPDLAGVendorExtension {
    private final static int stateDefault = 0;
    private final static int stateListPorts = 1;
    private final static int stateAttachedPorts = 2;
    /**
     * Shared by the two extra states: processListPorts fills it, keyed by the raw port token, and
     * processPartnerPorts reads it. A repeated token replaces the earlier map entry, but both
     * interfaces stay attached to their aggregator.
     */
    Hashtable<String, AtiIPDLinkAggregationInterface> interfacesByIndex = new Hashtable<String, AtiIPDLinkAggregationInterface>();
    /**
     * Built once when the class loads, with each entry passed through toCharArray and then
     * decodeString; the indices used below pick the debug message or property name for each case.
     */
    private static final String [] lookupStrings = {com.zaldavia.discovery.lag.ADVA_LAG.decodeString(com.zaldavia.discovery.lag.ADVA_LAG.toCharArray("")),
     com.zaldavia.discovery.lag.ADVA_LAG.decodeString(com.zaldavia.discovery.lag.ADVA_LAG.toCharArray("")),

     com.zaldavia.discovery.lag.ADVA_LAG.decodeString(com.zaldavia.discovery.lag.ADVA_LAG.toCharArray("")), com.zaldavia.discovery.lag.ADVA_LAG.decodeString(com.zaldavia.discovery.lag.ADVA_LAG.toCharArray("")),

     com.zaldavia.discovery.lag.ADVA_LAG.decodeString(com.zaldavia.discovery.lag.ADVA_LAG.toCharArray("")), com.zaldavia.discovery.lag.ADVA_LAG.decodeString(com.zaldavia.discovery.lag.ADVA_LAG.toCharArray("")),

     com.zaldavia.discovery.lag.ADVA_LAG.decodeString(com.zaldavia.discovery.lag.ADVA_LAG.toCharArray("")),
     com.zaldavia.discovery.lag.ADVA_LAG.decodeString(com.zaldavia.discovery.lag.ADVA_LAG.toCharArray("")),

     com.zaldavia.discovery.lag.ADVA_LAG.decodeString(com.zaldavia.discovery.lag.ADVA_LAG.toCharArray("")), com.zaldavia.discovery.lag.ADVA_LAG.decodeString(com.zaldavia.discovery.lag.ADVA_LAG.toCharArray(""))};
    
    /* initialize
     * Set the default states.
     */
    @Override
    public void initialize() {
        super.initialize();
        numStates = 3;
        // One flag per state, sized by numStates, so each of the three states is checked for its
        // table; adding a state means raising numStates as well.
        checkForTable = new boolean[ numStates ];
        checkForTable[ stateDefault ] = true;
        checkForTable[ stateListPorts ] = true;
        checkForTable[ stateAttachedPorts ] = true;
    }

    /* addVars
     * Place each column we want in the var bindings
     */
    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        // With bottomFlag set the cases fall through, so one request carries every later column:
        // from stateDefault, the base columns plus the port list plus the three attached-port
        // columns; from stateListPorts, the last four. Without it each state adds only its own
        // columns and returns.
        boolean force = bottomFlag;
        switch (currentState) {
            case stateDefault:
                super.addVars(pdu, host);
                if (!force)
                    return;
                // FALLING FROM ABOVE WHEN bottomFlag
            case stateListPorts:
                pdu.addVar(dot3adAggPortListPorts_b);
                if (!force)
                    return;
                // FALLING FROM ABOVE WHEN bottomFlag
            case stateAttachedPorts:
                pdu.addVar(dot3adAggPortAttachedAggId_b);
                pdu.addVar(dot3adAggPortActorPort_b);
                pdu.addVar(dot3adAggPortPartnerOperPort_b);
                break;
        }
    }

    /* processRow
     * Dispatch to various functions which handle processing the data from each row.
     */
    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        switch (currentState) {
            case stateDefault:
                return super.processRow(pdu, host);
            case stateListPorts:
                return processListPorts(pdu, host);
            case stateAttachedPorts:
                return processPartnerPorts(pdu, host);
        }
        // Reached only for a state outside the three handled ones; the row is accepted without any
        // action.
        return true;
    }

    /* processListPorts
     * For each interface, determine those that belong to each bundle
     * add the connections to the node and save in the hash for the
     * next state.
     */
    boolean processListPorts(AtiPdu pdu, AtiIPDHost host) {
        boolean force = bottomFlag;
        int i, portIndex;
        // The row index of the port-list column is the aggregator id, used as the key into
        // aggregators.
        String aggIDString = pdu.indexPortionOf(dot3adAggPortListPorts_b);
        String attached, str;
        if ((aggIDString == null) || (aggIDString.length() == 0)) {
            AtiIPDDebug.msg(host, name, lookupStrings[6]);
            return true;
        }
        // aggregators belongs to the base class; a row whose id it has not recorded is logged and
        // skipped.
        AtiIPDLinkAggregator aggr = aggregators.get(aggIDString);
        if (aggr == null) {
            AtiIPDDebug.msg(host, name, lookupStrings[7] + aggIDString);
            return true;
        }
        attached = pdu.getValueAsString(dot3adAggPortListPorts_b);
        if ((attached == null) || (attached.length() == 0)) {
            AtiIPDDebug.msg(host, name, lookupStrings[5] + aggIDString);
            return true;
        }
        AtiIPDDebug.msg(host, name, lookupStrings[3] + aggIDString + lookupStrings[4] + attached);
        String ports[] = attached.split("");
        // Each token is parsed as a port number; a token that fails to parse is skipped, unless
        // bottomFlag is set, in which case it is still added with portIndex -1.
        for (i = 0; i < ports.length; i++) {
            str = ports[i];
            try {
                portIndex = Integer.parseInt(str);
            }
            catch (Exception e) {
                AtiIPDDebug.msg(host, name, lookupStrings[9] + str);
                portIndex = -1;
                if (!force)
                    continue;
            }
            // Add the interface to the aggregator and to a hash
            // Don't try to locate the interface in the host, unless
            // it is already there.
            AtiIPDLinkAggregationInterface  laggint = new AtiIPDLinkAggregationInterface();
            aggr.addInterface(laggint);
            // Stored under the token string, which is what processPartnerPorts later receives as
            // the row index of the actor-port column.
            interfacesByIndex.put(str, laggint);
            laggint.setPropertyCached(lookupStrings[8], str);
            laggint.setSnmpIndex(str);
            // A result of 0 means no bottom interface was found, so localLowIntIfIndex stays
            // unset; it also stays unset when the index does not resolve to an interface on the
            // node.
            int aggregatedInterfaceIndex = host.node.bottomInterfaceIndexFor(portIndex);
            if (aggregatedInterfaceIndex != 0) {
                AtiIPDInterface intf = host.node.interfaceWithIndex(aggregatedInterfaceIndex);
                if (intf != null)
                    laggint.localLowIntIfIndex = aggregatedInterfaceIndex;
            }
        }
        return true;
    }

    /* processPartnerPorts
     * Once the remote partner's interface is known, set the HashProperties
     * appropriately.
     */
    boolean processPartnerPorts(AtiPdu pdu, AtiIPDHost host) {
        int partnerPortIndex, localPortIndex;
        // This row index is the key under which processListPorts stored the interface; a row with
        // no matching entry is logged and skipped.
        String intIndex = pdu.indexPortionOf(dot3adAggPortActorPort_b);
        localPortIndex = pdu.getValueAsInt(dot3adAggPortActorPort_b);
        partnerPortIndex = pdu.getValueAsInt(dot3adAggPortPartnerOperPort_b);
        AtiIPDLinkAggregationInterface lagi = interfacesByIndex.get(intIndex);
        if (lagi == null) {
            AtiIPDDebug.msg(host, name, lookupStrings[2] + intIndex);
            return true;
        }
        // Both port numbers become properties on the interface found above, with their names taken
        // from lookupStrings.
        lagi.setProperty(lookupStrings[1], partnerPortIndex);
        lagi.setProperty(lookupStrings[0], localPortIndex);
        return true;
    }

    private static char [] toCharArray(String s)
    {
        // Only a one-character input is changed here, XORed with 'l'; input of any other length
        // passes to decodeString unchanged.
        char [] arr = s.toCharArray();
        if (arr.length == 1)
            arr[0] ^= 'l';
        return arr;
    }

    private static String decodeString(char [] arr)
    {
        // XORs each character in place with a key that repeats every five positions. For example,
        // index 0 and index 5 both use 'U', and index 4 uses 'l'. The result is interned, so equal
        // results share one instance.
        for (int ix = 0, size = arr.length; ix < size; ix++)
        {
            int c;
            switch (ix % 5)
            {
                case 0:
                    c = 'U';
                    break;
                case 1:
                    c = 'R';
                    break;
                case 2:
                    c = '2';
                    break;
                case 3:
                    c = 'x';
                    break;
                default:
                    c = 'l';
                    break;
            }
            arr[ix] ^= c;
        }
        return new String(arr).intern();
    }
}
