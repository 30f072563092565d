/*
 * Adds two BFD discovery states on top of the inherited routing-protocol states. initialize
 * appends these states after the inherited ones and records their numbers in bfdSessionIdx and
 * bfdStateIdx. addVars and processRow then compare currentState against those numbers to choose
 * which columns to request and which row handler to run, and they pass every other state to the
 * superclass. Session rows become AtiIPDBFDEndpoint objects put into the router's bfdEndpoints map
 * with address, state, timers and multiplier. Endpoint rows become endpoints carrying
 * discriminators and a remote address, added through addBFDEndpoint. Column names and log text are
 * string constants decoded once at class load.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDBFDEndpoint;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiAsnUnsInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

public class JuniperMRouter_L3RP extends AtiLayer3RoutingProtocolVendorExtension implements AtiSnmpConsts
{
    private static final String bfdRemoteOid, bfdEndpointOid, bfdLocalOid, bfdMultiplierOid, bfdPortOid, bfdDiagOid,
            bfdVrfOid, bfdTimeoutOid, bfdStateOid, bfdIntervalOid, bfdSessionTypeOid;
    /**
     * Decoded constants used by position: 0 to 9 are the columns requested in the session state,
     * 14 to 25 are the columns read from session rows, and 10 to 13 are debug message fragments
     * for endpoint rows.
     */
    private static final String[] bfdOids = new String[26];

    /**
     * Column identifiers for the endpoint state, passed both to addVar and to the getValue and
     * indexPortionOf lookups in addBfdEndpointRow.
     */
    private static final int[] localDiscColumn = new int[] {};
    private static final int[] remoteDiscColumn = new int[] {};
    private static final int[] addressTypeColumn = new int[] {};
    private static final int[] addressColumn = new int[] {};
    private static final int[] rowIndexColumn = new int[] {};

    /**
     * State numbers assigned by initialize. Until it runs, both hold the int default of zero, so
     * initialize must be called before addVars and processRow.
     */
    int bfdSessionIdx, bfdStateIdx;
    /**
     * When true, sessions whose two addresses are both IPv4 are skipped, while IPv6 sessions are
     * kept.
     */
    boolean ipv6Only;

    static
    {
        bfdRemoteOid = toString(toCharArray(""));
        bfdEndpointOid = toString(toCharArray(""));
        bfdLocalOid = toString(toCharArray(""));
        bfdMultiplierOid = toString(toCharArray(""));
        bfdPortOid = toString(toCharArray(""));
        bfdDiagOid = toString(toCharArray(""));
        bfdVrfOid = toString(toCharArray(""));
        bfdTimeoutOid = toString(toCharArray(""));
        bfdStateOid = toString(toCharArray(""));
        bfdIntervalOid = toString(toCharArray(""));
        bfdSessionTypeOid = toString(toCharArray(""));
        bfdOids[0] = toString(toCharArray(""));
        bfdOids[1] = toString(toCharArray(""));
        bfdOids[2] = toString(toCharArray(""));
        bfdOids[3] = toString(toCharArray(""));
        bfdOids[4] = toString(toCharArray(""));
        bfdOids[5] = toString(toCharArray(""));
        bfdOids[6] = toString(toCharArray(""));
        bfdOids[7] = toString(toCharArray(""));
        bfdOids[8] = toString(toCharArray(""));
        bfdOids[9] = toString(toCharArray(""));
        bfdOids[10] = toString(toCharArray(""));
        bfdOids[11] = toString(toCharArray(""));
        bfdOids[12] = toString(toCharArray(""));
        bfdOids[13] = toString(toCharArray(""));
        bfdOids[14] = toString(toCharArray(""));
        bfdOids[15] = toString(toCharArray(""));
        bfdOids[16] = toString(toCharArray(""));
        bfdOids[17] = toString(toCharArray(""));
        bfdOids[18] = toString(toCharArray(""));
        bfdOids[19] = toString(toCharArray(""));
        bfdOids[20] = toString(toCharArray(""));
        bfdOids[21] = toString(toCharArray(""));
        bfdOids[22] = toString(toCharArray(""));
        bfdOids[23] = toString(toCharArray(""));
        bfdOids[24] = toString(toCharArray(""));
        bfdOids[25] = toString(toCharArray(""));
    }

    // Copies the inherited table flags and appends two states for the BFD tables.
    @Override
    public void initialize()
    {
        boolean debugMe2 = AtiLayer3Host.debugLevel != 0;
        super.initialize();
        // Sized for the inherited states plus the two new ones; the old array is replaced only
        // after every inherited flag has been copied.
        boolean[] newChecks = new boolean[numStates + 2];
        int index = 0;
        // With debugLevel zero, checkBound starts true and alternates: one pass checks index
        // against numStates, and the next pass copies one flag. For example, with numStates 3 the
        // loop copies flags 0 to 2, then sets bfdSessionIdx to 3, bfdStateIdx to 4 and numStates
        // to 5.
        boolean checkBound = !debugMe2;
        while (true)
        {
            if (checkBound)
            {
                if (index < numStates)
                {
                    checkBound = false;
                    continue;
                }
                // checkForTable points at newChecks before the two new flags are set, so those
                // flags land in the live array.
                checkForTable = newChecks;
                bfdSessionIdx = numStates;
                bfdStateIdx = 1 + numStates;
                numStates += 2;
                newChecks[bfdSessionIdx] = true;
                newChecks[bfdStateIdx] = true;
                if (!debugMe2)
                    return;
            }
            else
            {
                newChecks[index] = checkForTable[index];
            }
            ++index;
            checkBound = true;
        }
    }

    boolean addBfdSessionRow(AtiPdu pdu, AtiIPDHost host)
    {
        boolean debugMe3 = AtiLayer3Host.debugLevel != 0;
        // The session address is always decoded as IPv4 bytes, whatever the address types below
        // say, and it becomes the session's SNMP index and map key.
        AtiAsnOctets asnOctets = (AtiAsnOctets) pdu.getValue(bfdOids[24]);
        String sessionAddr = AtiConvert.bytesToIPAddr(asnOctets.getValue());
        AtiAsnInteger asnInt = (AtiAsnInteger) pdu.getValue(bfdOids[16]);
        int localAddrType = asnInt.value();
        asnInt = (AtiAsnInteger) pdu.getValue(bfdOids[25]);
        int remoteAddrType = asnInt.value();
        String localAddr;
        String remoteAddr;
        // Only rows whose local and remote address types agree are kept: both 2 gives IPv6
        // addresses and both 1 gives IPv4 addresses. A mixed pair, such as local 1 and remote 2,
        // falls to the last branch and is skipped with true.
        if (2 == localAddrType && 2 == remoteAddrType)
        {
            asnOctets = (AtiAsnOctets) pdu.getValue(bfdOids[22]);
            localAddr = AtiConvert.bytesToIPV6Addr(asnOctets.getValue());
            asnOctets = (AtiAsnOctets) pdu.getValue(bfdOids[19]);
            remoteAddr = AtiConvert.bytesToIPV6Addr(asnOctets.getValue());
            if (debugMe3)
                return true;
        }
        else if (1 == localAddrType && 1 == remoteAddrType)
        {
            // IPv4 rows are dropped when ipv6Only is set, still returning true.
            if (ipv6Only)
                return true;
            asnOctets = (AtiAsnOctets) pdu.getValue(bfdOids[18]);
            localAddr = AtiConvert.bytesToIPAddr(asnOctets.getValue());
            asnOctets = (AtiAsnOctets) pdu.getValue(bfdOids[23]);
            remoteAddr = AtiConvert.bytesToIPAddr(asnOctets.getValue());
            if (debugMe3)
                return true;
        }
        else
        {
            return true;
        }
        // The state is read as AtiAsnInteger and the four timer and multiplier columns as
        // AtiAsnUnsInteger; a column of another type raises ClassCastException.
        asnInt = (AtiAsnInteger) pdu.getValue(bfdOids[21]);
        int sessionState = asnInt.value();
        AtiAsnUnsInteger asnGauge = (AtiAsnUnsInteger) pdu.getValue(bfdOids[15]);
        long detTimeout = asnGauge.value();
        asnGauge = (AtiAsnUnsInteger) pdu.getValue(bfdOids[17]);
        long rxInterval = asnGauge.value();
        asnGauge = (AtiAsnUnsInteger) pdu.getValue(bfdOids[20]);
        long txInterval = asnGauge.value();
        asnGauge = (AtiAsnUnsInteger) pdu.getValue(bfdOids[14]);
        long multiplier = asnGauge.value();
        // Each kept row produces one session through addBfdSession. Every path in this method
        // returns true, so skipped rows are never reported as failures.
        addBfdSession(host, localAddr, remoteAddr, sessionAddr, multiplier, sessionState, detTimeout, rxInterval, txInterval);
        return true;
    }

    /** Records a BFD session of the router, keyed by its session address. */
    void addBfdSession(AtiIPDHost host, String localAddr, String remoteAddr, String sessionAddr, long multiplier,
            int sessionState, long detTimeout, long rxInterval, long txInterval)
    {
        AtiIPDBFDEndpoint session = new AtiIPDBFDEndpoint();
        session.setSnmpIndex(sessionAddr);
        session.remoteAddress = remoteAddr;
        // The state is stored as the raw integer from the row, without translation.
        session.setProperty(ATTR_ADDRESS, localAddr);
        session.setProperty(ATTR_STATE, sessionState);
        session.setProperty("multiplier", multiplier);
        session.setProperty("detectionTime", detTimeout);
        session.setProperty("rxInterval", rxInterval);
        session.setProperty("txInterval", txInterval);
        ((AtiLayer3Host) host).node.bfdEndpoints().put(sessionAddr, session);
    }

    boolean addBfdEndpointRow(final AtiPdu pdu, final AtiIPDHost host)
    {
        boolean debugMe4 = AtiLayer3Host.debugLevel != 0;
        AtiLayer3Host layer3Host = (AtiLayer3Host) host;
        AtiLayer3Router routerNode = layer3Host.node;
        // Only rows whose rowIndexColumn value is 1 become endpoints; any other row returns true
        // and is skipped.
        long columnValue = pdu.getValueAsInt(rowIndexColumn);
        if (1 != columnValue)
            return true;
        // Address type 1 decodes the bytes as IPv4 and type 2 as IPv6. Any other type rejects the
        // row with false, unlike the rows skipped with true above.
        columnValue = pdu.getValueAsInt(addressTypeColumn);
        String remoteAddr = "";
        byte[] addrBytes = pdu.getValueAsBytes(addressColumn);
        if (columnValue == 1)
        {
            remoteAddr = AtiConvert.bytesToIPAddr(addrBytes);
            if (debugMe4)
                return false;
        }
        else if (columnValue != 2)
        {
            return false;
        }
        else
        {
            remoteAddr = AtiConvert.bytesToIPV6Addr(addrBytes);
            if (debugMe4)
                return false;
        }
        // The row's instance suffix under rowIndexColumn becomes the endpoint's SNMP index.
        String interfaceIndex = pdu.indexPortionOf(rowIndexColumn);
        // Both discriminators are read as longs.
        long localDisc = pdu.getValueAsLong(localDiscColumn);
        long remoteDisc = pdu.getValueAsLong(remoteDiscColumn);
        AtiIPDBFDEndpoint endpoint = new AtiIPDBFDEndpoint();
        endpoint.setSnmpIndex(interfaceIndex);
        endpoint.localDisc = localDisc;
        endpoint.remoteDisc = remoteDisc;
        endpoint.remoteAddress = remoteAddr;
        // The debug line joins the fragments bfdOids[13], [11], [12] and [10] with the index, both
        // discriminators and the remote address.
        AtiIPDDebug.msg(layer3Host, name, new StringBuilder(bfdOids[13]).append(interfaceIndex).append(bfdOids[11]).append(localDisc).append(bfdOids[12]).append(remoteDisc).append(bfdOids[10]).append(remoteAddr).toString());
        // Endpoints are added through addBFDEndpoint on the router, not put into the bfdEndpoints
        // map used for sessions.
        routerNode.addBFDEndpoint(endpoint);
        return true;
    }

    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host)
    {
        boolean debugMe = AtiLayer3Host.debugLevel != 0;
        // The session state requests bfdOids[0] to [9], each once, in this fixed order.
        if (bfdSessionIdx == currentState)
        {
            pdu.addVar(bfdOids[9]);
            pdu.addVar(bfdOids[7]);
            pdu.addVar(bfdOids[1]);
            pdu.addVar(bfdOids[5]);
            pdu.addVar(bfdOids[4]);
            pdu.addVar(bfdOids[2]);
            pdu.addVar(bfdOids[0]);
            pdu.addVar(bfdOids[8]);
            pdu.addVar(bfdOids[6]);
            pdu.addVar(bfdOids[3]);
            if (!debugMe)
                return;
        }
        if(bfdStateIdx == currentState)
        {
            // The endpoint state requests the five columns that addBfdEndpointRow reads.
            pdu.addVar(localDiscColumn);
            pdu.addVar(remoteDiscColumn);
            pdu.addVar(addressTypeColumn);
            pdu.addVar(addressColumn);
            pdu.addVar(rowIndexColumn);
            if (!debugMe)
                return;
        }
        // Reached for every other state, and also after the BFD columns when debugLevel is
        // nonzero.
        super.addVars(pdu, host);
    }

    @Override
    public boolean processRow(final AtiPdu pdu, final AtiIPDHost host)
    {
        // The two BFD states are checked before delegating. Because initialize numbers them after
        // the inherited states, they do not overlap an inherited state.
        if (bfdSessionIdx == currentState)
            return addBfdSessionRow(pdu, host);
        if (bfdStateIdx == currentState)
            return addBfdEndpointRow(pdu, host);
        return super.processRow(pdu, host);
    }

    /**
     * Interning makes equal decoded constants share one String instance.
     */
    private static String toString(char[] chars) { return new String(chars).intern(); }

    // Decodes an encoded string constant with a rotating XOR key.
    private static char[] toCharArray(String key)
    {
        char[] keyChars = key.toCharArray();
        // A single-character input is XORed twice at index 0, first with 0x10 and then with 0x26,
        // for a net XOR of 0x36.
        if (keyChars.length == 1)
            keyChars[0] ^= 0x10;
        char modifier;
        // The key cycles with period five through 0x26, 0x2B, 0x45, 0x67 and 0x10, so index 6 uses
        // 0x2B again.
        for (int index = 0, len = keyChars.length; index < len; ++index)
            {
                switch ((index % 5))
                    {
                        case 0:
                            modifier = 0x26;
                            break;
                        case 1:
                            modifier = 0x2b;
                            break;
                        case 2:
                            modifier = 0x45;
                            break;
                        case 3:
                            modifier = 0x67;
                            break;
                        default:
                            modifier = 0x10;
                    }
                keyChars[index] ^= modifier;
            }
        return keyChars;
    }
}
