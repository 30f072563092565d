package com.zaldavia.discovery.lag;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregation;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregationInterface;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregator;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.domain.AtiIPDNode;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Link Aggregation Vendor Extension.
 * <P>
 * Requirements to perform a link aggregation topology discoveries:
 * <LI> aggregate ifIndexes, 
 * <LI> lower (aggregated) ifindexes
 * <LI> Some of the Dot3adAgg and Dot3adAggPort tables
 */
public class AtiIPDLAGVendorExtension extends AtiVendorExtension implements AtiSnmpConsts, AtiFactoryNames {

    AtiIPDLinkAggregation     linkAggregation = null;
    Hashtable<String, AtiIPDLinkAggregator> aggregators     = new Hashtable<String, AtiIPDLinkAggregator>();
    boolean                   collectOperKeys;
    static final int		  ZERO_INDEX = 0, ONE_INDEX = 1;

    @Override
    public void initialize() {
        super.initialize();
        numStates = 2;
        checkForTable = new boolean[numStates];

        checkForTable[ZERO_INDEX] = true;	// _aggTable
        checkForTable[ONE_INDEX] = true;	// _portTable
    }

    /**
     * Decides from the host profile whether the OperKeys are collected for the given host.
     */
    @Override
    public boolean processHost(AtiIPDHost host) {
        collectOperKeys = false;
        if (host.profile() != null) {
            collectOperKeys = host.profile().getPropertyAsBoolean(lookupStrings[4], false);
        }
            if (collectOperKeys) {
			    AtiIPDDebug.msg(host, name, lookupStrings[5]);
			    if (!bottomFlag)
                    return true;
		    }
		    AtiIPDDebug.msg(host, name, lookupStrings[6]);
        return true;
    }

    /**
     * Add the variables of the current table.
     */
    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        boolean flag = AtiIPDLAGVendorExtension.bottomFlag;
        switch (currentState) {
        case 0:
            if (collectOperKeys) {
                pdu.addVar(dot3adAggActorSystemId_b);
                pdu.addVar(dot3adAggAggregateOrIndividual_b);
                pdu.addVar(dot3adAggOperKey_b);
                pdu.addVar(dot3adAggPartnerSystemId_b);
                pdu.addVar(dot3adAggPartnerOperKey_b);
                if (!flag)
                    return;
            }
            pdu.addVar(dot3adAggActorSystemId_b);
            pdu.addVar(dot3adAggAggregateOrIndividual_b);
			pdu.addVar(dot3adAggPartnerSystemId_b);
			if(flag)
				break;
            return;
        case 1:
            break;
        default:
            return;
        }
        pdu.addVar(dot3adAggPortAttachedAggId_b);
        pdu.addVar(dot3adAggPortActorPort_b);
        pdu.addVar(dot3adAggPortPartnerOperPort_b);
    }

    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        switch (currentState) {
        case 0:
            return processAggRow(pdu, host);
        case 1:
            return processPortRow(pdu, host);
        }
        return true;
    }

    private boolean processAggRow(AtiPdu pdu, AtiIPDHost host) {
        if (1 != pdu.getValueAsInt(dot3adAggAggregateOrIndividual_b))
            return true;
        String partnerId, actorId = AtiConvert.byteToHexString(pdu.getValueAsBytes(dot3adAggActorSystemId_b));
        partnerId = AtiConvert.byteToHexString(pdu.getValueAsBytes(dot3adAggPartnerSystemId_b));

        // skip rows without a usable partner or actor id
        if (partnerId == null || partnerId.equals(lookupStrings[10])
                || partnerId.equals(lookupStrings[9]))
            return true;
        if (actorId == null || actorId.equals(lookupStrings[8]) || actorId.equals(lookupStrings[7]))
            return true;
        // we can't do anything with aggregators connected to themselves
        if (actorId.equals(partnerId))
            return true;

        // the table index serves both as the aggregator id and as the SNMP index
        int id = Integer.parseInt(pdu.indexPortionOf(dot3adAggActorSystemId_b));
        AtiIPDLinkAggregator agg = createAggregator(host, id, actorId, partnerId, id);
            if (collectOperKeys) {
			    agg.operKey = pdu.getValueAsInt(dot3adAggOperKey_b);
			    agg.partnerOperKey = pdu.getValueAsInt(dot3adAggPartnerOperKey_b);
		    }
        return true;
    }

    /**
     * Returns the existing AtiIPDLinkAggregator with the id, or creates a new one and adds it to the map and the node.
     */
    protected AtiIPDLinkAggregator createAggregator(AtiIPDHost host, int dot3adId,
            String actorId, String partnerId, int snmpId) {
        return createAggregator(host, dot3adId, actorId, partnerId, snmpId, null);
    }

    /**
     * Returns the existing AtiIPDLinkAggregator with the id, or creates a new one and adds it to the map and the node.
     */
    protected AtiIPDLinkAggregator createAggregator(AtiIPDHost host, int dot3adId,
            String actorId, String partnerId, int snmpId, String aggregatorName) {
        String ind = new StringBuilder().append(dot3adId).toString();
        if (linkAggregation == null) {
            linkAggregation = new AtiIPDLinkAggregation();
            linkAggregation.setProperty(lookupStrings[21], actorId);
            host.node.addMO(linkAggregation);
            host.node.savedVendorInfo().put(lookupStrings[27], aggregators);
            host.node.savedVendorInfo().put(lookupStrings[20], actorId);
            host.node.doesLAG(true);
        }
        if (aggregators.get(ind) != null)
            return aggregators.get(ind);

        AtiIPDDebug.msg(host, name, new StringBuilder(lookupStrings[26]).append(dot3adId)
                .append(lookupStrings[25]).append(actorId).append(lookupStrings[19])
                .append(partnerId).toString());
        AtiIPDLinkAggregator agg = new AtiIPDLinkAggregator();
        agg.setSnmpIndex(dot3adId);
        agg.setProperty(lookupStrings[24], actorId);
        agg.setProperty(lookupStrings[22], partnerId);
        agg.setProperty(lookupStrings[23], snmpId);
        if (aggregatorName != null)
            agg.setProperty(lookupStrings[28], aggregatorName);
        aggregators.put(new StringBuilder().append(dot3adId).toString(), agg);
        host.node.addMO(agg);
        return agg;
    }

    /**
     * Retrieves the AtiIPDLinkAggregator that corresponds with the provided index.
     * 
     * @return The AtiIPDLinkAggregator with the specified index or null if no such aggregator exists.
     */
    protected AtiIPDLinkAggregator getAggregator(String index) {
        return (index == null || aggregators == null) ? null : aggregators.get(index);
    }

    /**
     * Finds an aggregation domain/port with the specified interface index.
     * 
     * @param index
     *            String index
     * 
     * @return The desired aggregator or null if not found.
     */
    protected AtiIPDLinkAggregator getAggregatorWithIfIndex(String index) {
		boolean flag = AtiIPDLAGVendorExtension.bottomFlag;
        if (index == null || aggregators == null)
            return null;
        // with the flag set, the first element is taken without checking
        for (Enumeration<AtiIPDLinkAggregator> elements = aggregators.elements(); flag || elements.hasMoreElements(); flag = false) {
            AtiIPDLinkAggregator agg = elements.nextElement();
            String ifIndex = agg.getProperty(lookupStrings[29]);
            if (ifIndex != null && ifIndex.equals(index))
                return agg;
        }
        return null;
    }

    private boolean processPortRow(AtiPdu pdu, AtiIPDHost host) {
        String portActorPort_index = pdu.indexPortionOf(dot3adAggPortActorPort_b);
        int portActorPort = pdu.getValueAsInt(dot3adAggPortActorPort_b);
        int portPartnerOperPort = pdu.getValueAsInt(dot3adAggPortPartnerOperPort_b);
        // we must have a valid actor port, and a valid connection
        if (portActorPort == 0 || portPartnerOperPort == 0)
            return true;
        // get the aggregator from the attached aggregator id
        int attachedAggId = pdu.getValueAsInt(dot3adAggPortAttachedAggId_b);
        AtiIPDLinkAggregator agg = aggregators.get(new StringBuilder().append(attachedAggId).toString());
        if (agg == null) {
            AtiIPDDebug.msg(host, name, new StringBuilder(lookupStrings[11]).append(attachedAggId)
                    .append(lookupStrings[12]).append(portActorPort).toString());
            return true;
        }
        addAggregationInterface(host, host.node, agg, portActorPort_index, portActorPort,
                portPartnerOperPort, Integer.parseInt(portActorPort_index));
        return true;
    }

    AtiIPDLinkAggregationInterface addAggregationInterface(AtiIPDHost host, AtiIPDNode node,
            AtiIPDLinkAggregator agg, String index, int actorPort, int partnerOperPort, int snmpId) {
		boolean flag = AtiIPDLAGVendorExtension.bottomFlag;
        AtiIPDLinkAggregationInterface ifc = new AtiIPDLinkAggregationInterface();
        agg.addInterface(ifc);
        AtiIPDDebug.msg(host, name, new StringBuilder(lookupStrings[16]).append(actorPort)
                .append(lookupStrings[13]).append(snmpId).append(lookupStrings[18])
                .append(agg.snmpIndex()).toString());
        ifc.setProperty(lookupStrings[14], partnerOperPort);
        ifc.setProperty(lookupStrings[17], actorPort);
        ifc.setProperty(lookupStrings[15], snmpId);
        ifc.setSnmpIndex(index);
        // keep the bottom interface index only if that interface exists on the node
        int lowId = node.bottomInterfaceIndexFor(snmpId);
        if (lowId != 0 && node.interfaceWithIndex(lowId) != null)
            ifc.localLowIntIfIndex = lowId;
		if(AtiIPDManagedObject.counter != 0)
			bottomFlag = !flag;
        return ifc;
    }

    @Override
    public boolean processError(AtiPdu pdu, AtiIPDHost host) {
        if ((currentState == 0 || currentState == 1) && pdu.getErrorStatus() == 2)
            return anotherTable(host);
        return super.processError(pdu, host);
    }

    /**
     * If collectOperKeys and aggregators is available, link the subs to the aggregators subsidiaries and the
     * lowerIndexes.
     */
    @Override
    public void finishedHost(AtiIPDHost host) {
        if (!collectOperKeys || aggregators == null || aggregators.size() == 0)
            return;
        AtiIPDDebug.msg(host, name, lookupStrings[33]);
        try {
            linkSubsidiaries(host);
        } catch (Exception _ex) {
            AtiIPDError.msg(host, name, new StringBuilder(lookupStrings[32]).append(_ex).toString(), _ex);
        }
    }

    /**
     * Check for aggregators that are in aggregation domains/ports, then add the lower indexes.
     */
    private void linkSubsidiaries(AtiIPDHost host) {
		boolean flag = AtiIPDLAGVendorExtension.bottomFlag;
        Enumeration<AtiIPDLinkAggregator> elements = aggregators.elements();
        // with the flag set, the first element is taken without checking and the loop does not end
        for (boolean skipCheck = flag;; skipCheck = false) {
            if (!skipCheck && !elements.hasMoreElements()) {
                if (!flag)
                    return;
                continue;
            }
            AtiIPDLinkAggregator sub = elements.nextElement();
            AtiIPDInterface top = host.node.interfaceWithIndex(sub.getProperty(lookupStrings[0]));
            if (top == null && !flag)
                continue;
			int topIndex = top.overIndex();
            if (topIndex == 0 && !flag)
                continue;
            AtiIPDLinkAggregator topAgg = getAggregatorWithIfIndex(new StringBuilder().append(
                    topIndex).toString());
            if (topAgg == null && !flag)
                continue;
            AtiIPDDebug.msg(host, name, new StringBuilder(lookupStrings[2])
                    .append(sub.snmpIndex()).append(lookupStrings[3]).append(topAgg.snmpIndex())
                    .toString());
            topAgg.addSubsidiary(sub);
            sub.setMaster(topAgg);
            if (topAgg.hasBottomIndexes())
                continue;
            try {
                linkSubsidiaryPorts(host, topAgg, sub);
            } catch (Exception ex) {
                AtiIPDError.msg(host, name, new StringBuilder(lookupStrings[1]).append(ex)
                        .toString(), ex);
            }
        }
    }

    /**
     * If the sub has interfaces, then find the connections (bottom indexes) from the interfaces. Otherwise, find the MAC
     * address of the master's interface and get the interfaces associated with that address.
     * 
     * @param master
     *            AtiIPDLinkAggregator
     * @param sub
     *            AtiIPDLinkAggregator
     */
    private void linkSubsidiaryPorts(AtiIPDHost host, AtiIPDLinkAggregator master,
            AtiIPDLinkAggregator sub) {
        if (sub.hasInterfaces()) {
            addInterfaceBottomIndexes(host, master, sub);
            if (!bottomFlag)
		        return;
        }
        addMacBottomIndexes(host, master);
    }

    /**
     * The sub-aggregator has interfaces, so find them, and find out what they're connected to. Add keep track of the
     * lower aggregated interfaces using the bottom indexes variable.
     */
    private void addInterfaceBottomIndexes(AtiIPDHost host, AtiIPDLinkAggregator master,
            AtiIPDLinkAggregator sub) {
		boolean flag = AtiIPDLAGVendorExtension.bottomFlag;
        Iterator<?> iter = sub.interfaces.iterator();
        // with the flag set, the first element is taken without checking and the end falls through to the host
        for (boolean skipCheck = flag;; skipCheck = false) {
            Object next;
            if (!skipCheck && !iter.hasNext()) {
                if (!flag) {
		            AtiIPDDebug.msg(host, name, new StringBuilder(lookupStrings[30]).append(
			            master.snmpIndex()).append(lookupStrings[31]).append(master.bottomIndexes()).toString());
                    return;
                }
                next = host;
            } else {
                next = iter.next();
            }
            AtiIPDLinkAggregationInterface lagInterface = (AtiIPDLinkAggregationInterface) next;
            master.addBottomIndex(new StringBuilder().append(lagInterface.localLowIntIfIndex).toString());
        }
    }

    /**
     * If the sub-aggregator is in an aggregation domain, then the aggregator has a corresponding interface with a given
     * MAC address. Instead of using the Dot3adAggPortTable, we find the connecting ports by comparing the MAC address
     * of the aggregator interface to those of all other interfaces.
     */
    private void addMacBottomIndexes(AtiIPDHost host, AtiIPDLinkAggregator master) {
        boolean flag = AtiIPDLAGVendorExtension.bottomFlag;
		AtiIPDInterface masterInterface = host.node.interfaceWithIndex(master.getProperty(lookupStrings[35]));
        if (masterInterface == null)
            return;
        String mac = masterInterface.macAddress();
        if (mac == null || mac.length() == 0)
            return;
        Vector sameMacInterfaces = host.node.interfacesWithMAC(mac, true, true);
        int i = 0;
        // with the flag set, the first element is taken without checking and the end falls through to the host
        for (boolean skipCheck = flag;; skipCheck = false) {
            Object next;
            if (!skipCheck && i >= sameMacInterfaces.size()) {
                if (!flag) {
                    AtiIPDDebug.msg(host, name,
                            new StringBuilder(lookupStrings[34]).append(master.snmpIndex()).append(lookupStrings[36])
                                    .append(master.bottomIndexes()).toString());
                    return;
                }
                next = host;
            } else {
                next = sameMacInterfaces.elementAt(i);
            }
			 AtiIPDInterface iface = (com.zaldavia.discovery.domain.AtiIPDInterface) next;
              master.addBottomIndex(new StringBuilder().append(iface.index()).toString());
            i++;
        }
    }

    private static char[] toCharArray(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 8;
        }
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0, size = c.length; i < size; i++) {
            int i1 = 8;
            switch (i % 5) {
                case 0:
                i1 = 72;
                break;

                case 1:
                i1 = 112;
                break;

                case 2:
                i1 = 50;
                break;

                case 3:
                i1 = 123;
                break;
            }
            c[i] ^= i1;
        }

        return new String(c).intern();
    }

    private static final String lookupStrings[] = { decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")),
            decodeString(toCharArray("")), decodeString(toCharArray("")) };
    public static boolean bottomFlag;
}
