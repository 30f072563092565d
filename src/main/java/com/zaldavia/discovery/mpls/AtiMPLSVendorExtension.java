/*
 * Collects MPLS label spaces, VRFs, VRF interfaces and route targets from SNMP rows for a host and
 * turns them into managed objects. The inherited state machine drives the work: addVars picks the
 * OIDs for currentState, setSnmpType makes state zero a plain get, and processRow sends each
 * returned row to the handler for that state. Handlers keep VRFs, interfaces and route targets in
 * lazily created tables keyed by SNMP index, and a repeated index makes a handler return false;
 * label spaces go straight onto host.node. anotherTable, processError and
 * continueAfterSpinningTable move currentState between tables, and buildForHost then builds the
 * stored interfaces, route targets and VRFs against the node's shipment.
 */
package com.zaldavia.discovery.mpls;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDMPLSLabelSpace;
import com.zaldavia.discovery.domain.AtiIPDMPLSLabelSpaceInterface;
import com.zaldavia.discovery.domain.AtiIPDMPLSVRF;
import com.zaldavia.discovery.domain.AtiIPDMPLSVRFInterface;
import com.zaldavia.discovery.domain.AtiIPDMPLSVRFRouteTarget;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiAsnUnsInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Abstract base whose subclasses may override checkForEVC and the processEVC_ hooks; the label
 * space, VRF, interface and route target states are handled entirely here.
 */
public abstract class AtiMPLSVendorExtension extends AtiVendorExtension implements AtiFactoryNames {

    /**
     * Package-visible constants, each assigned once in the static block through toCharArray and
     * decodeString.
     */
    static final String mplsStrC;
    static final String mplsStrD;
    static final String mplsStrE;
    static final String mplsStrF;
    static final String mplsStrG;
    static final String mplsStrH;
    static final String mplsStrI;
    static final String mplsStrJ;
    static final String mplsStrK;
    static final String mplsStrL;
    static final String mplsStrM;
    static final String mplsStrN;
    static final String mplsStrO;
    static final String mplsStrP;
    static final String mplsStrQ;
    static final String mplsStrR;
    static final String mplsStrS;
    static final String mplsStrT;
    static final String mplsStrU;
    static final String mplsStrV;
    static final String mplsStrW;
    static final String mplsStrX;
    static final String mplsStrY;
    static final String mplsStrZ;
    static final String mplsStrUpperA;
    static final String mplsStrUpperB;
    static final String mplsStrUpperC;
    static final String mplsStrUpperG;
    static final String mplsStrUpperH;
    static final String mplsStrUpperI;
    static final String mplsStrUpperJ;
    static final String mplsStrUpperK;
    static final String mplsStrUpperL;
    static final String mplsStrUpperM;
    static final String mplsStrUpperN;
    static final String mplsStrUpperO;
    static final String mplsStrUpperP;
    static final String mplsStrUpperQ;
    static final String mplsStrUpperR;

    /**
     * labelSpaceKeys holds ids accepted by processLS, and labelSpaceIds holds ids accepted by
     * processLabelSpaceRow. Each set is created on its first insert and is consulted only to
     * refuse an id seen before.
     */
    private HashSet<String> labelSpaceKeys, labelSpaceIds;
    /**
     * VRFs keyed by the SNMP index they came from. The table is null until storeVrf first runs.
     * processVrfRow resets it to null on a repeated index, and continueAfterSpinningTable does the
     * same in state four, which drops every VRF gathered so far.
     */
    private Hashtable<String,AtiIPDMPLSVRF> vrfTable;
    /**
     * Interfaces keyed by the identifier passed to addVrfInterface; hasInterfaces reports only
     * whether this table was ever created.
     */
    private Hashtable<String, AtiIPDMPLSVRFInterface> vrfInterfaceTable;
    /**
     * Route targets keyed by routeTargetId from addRouteTarget; processRouteTargetRow checks it to
     * refuse an index it has already stored.
     */
    private Hashtable<String,AtiIPDMPLSVRFRouteTarget> routeTargetTable;
    /**
     * Set by processLabelSpaceRow after it adds a label space. anotherTable consumes it, stepping
     * currentState forward once and clearing it again.
     */
    private boolean changed = false;

    /**
     * Values of currentState and indexes into checkForTable. processRow, addVars, anotherTable and
     * continueAfterSpinningTable all branch on them, so renumbering them means keeping all four in
     * step with numStates.
     */
    final static int stateZero=0;
    final static int stateOne=1;
    final static int stateTwo=2;
    final static int stateThree=3;
    final static int stateFour=4;
    final static int stateFive=5;
    final static int stateSix=6;
    final static int stateSeven=7;
    final static int stateEight=8;
    final static int stateNine=9;
    final static int stateTen=10;
    final static int stateEleven=11;
    final static int stateTwelve=12;
    final static int stateThirteen=13;
    final static int stateFourteen=14;

    /**
     * discoveryStarted turns true on the first processVrfRow row. From then on, states six and
     * eight and the route target table under the strings2[58] prefix return false at once.
     * evcScanStarted turns true on the first processVrfNameRow row and only limits its start
     * message to one.
     */
    boolean discoveryStarted = false;
    boolean evcScanStarted = false;

    /**
     * Shared by every instance. When it is zero, each switch case below stops after its own work
     * and the loops keep their normal bounds. A nonzero value makes cases fall through into the
     * ones after them and changes how the loops are entered.
     */
    public static int branchFlag;

    /**
     * 143 constants indexed by number across the class, serving as OIDs, property names and log
     * text; the index a method uses is the only link to what a value is for.
     */
    private static final String[] strings2;

    static {
        // Each constant is produced at class load by passing its literal through toCharArray and
        // then decodeString, so the static finals above are set exactly once before any instance
        // exists.
        String[] strings = new String[143];
        mplsStrN = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrL = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrUpperC = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrU = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrUpperO = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrC = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrW = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrUpperP = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrO = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrUpperL = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrH = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrUpperK = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrUpperN = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrQ = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrV = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrK = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrZ = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrE = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrUpperI = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrUpperB = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrY = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrJ = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrX = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrD = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrUpperM = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrUpperH = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrI = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrS = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrUpperJ = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrUpperG = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrM = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrUpperQ = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrF = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrT = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrUpperR = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrUpperA = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrP = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrR = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        mplsStrG = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[0] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[1] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[2] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[3] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[4] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[5] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[6] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[7] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[8] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[9] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[10] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[11] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[12] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[13] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[14] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[15] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[16] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[17] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[18] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[19] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[20] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[21] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[22] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[23] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[24] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[25] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[26] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[27] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[28] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[29] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[30] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[31] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[32] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[33] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[34] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[35] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[36] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[37] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[38] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[39] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[40] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[41] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[42] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[43] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[44] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[45] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[46] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[47] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[48] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[49] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[50] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[51] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[52] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[53] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[54] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[55] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[56] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[57] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[58] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[59] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[60] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[61] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[62] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[63] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[64] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[65] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[66] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[67] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[68] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[69] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[70] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[71] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[72] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[73] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[74] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[75] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[76] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[77] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[78] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[79] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[80] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[81] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[82] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[83] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[84] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[85] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[86] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[87] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[88] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[89] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[90] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[91] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[92] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[93] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[94] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[95] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[96] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[97] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[98] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[99] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[100] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[101] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[102] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[103] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[104] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[105] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[106] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[107] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[108] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[109] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[110] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[111] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[112] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[113] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[114] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[115] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[116] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[117] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[118] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[119] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[120] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[121] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[122] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[123] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[124] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[125] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[126] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[127] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[128] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[129] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[130] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[131] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[132] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[133] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[134] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[135] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[136] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[137] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[138] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[139] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[140] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[141] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        strings[142] = AtiMPLSVendorExtension.decodeString(AtiMPLSVendorExtension.toCharArray(""));
        // The filled array is published only after all 143 slots have been assigned.
        strings2 = strings;
    }
    /**
     * Raw OID arrays requested in state six and read back by processVrfNameRow in place of
     * strings2 entries; vrfIndexOid also supplies that row's index.
     */
    private static final int[] vrfNameOid = {};
    private static final int[] vrfIndexOid = {};
    private static final int[] vrfDescOid = {};

    /**
     * Runs the superclass setup first, then marks for each of the fifteen states whether
     * checkForTable applies.
     */
    @Override
    public void initialize()
    {
        super.initialize();
        // numStates must stay at least stateFourteen + 1, or the assignments below throw
        // ArrayIndexOutOfBoundsException. State zero, the single router id get, is the only state
        // marked false.
        numStates = 15;
        checkForTable = new boolean[numStates];
        checkForTable[stateZero] =false;
        checkForTable[stateOne] =true;
        checkForTable[stateTwo] =true;
        checkForTable[stateThree] =true;
        checkForTable[stateFour] =true;
        checkForTable[stateFive] =true;
        checkForTable[stateSix] =true;
        checkForTable[stateSeven] =true;
        checkForTable[stateEight] =true;
        checkForTable[stateNine] =true;
        checkForTable[stateTen] =true;
        checkForTable[stateEleven] =true;
        checkForTable[stateTwelve] =true;
        checkForTable[stateThirteen] =true;
        checkForTable[stateFourteen] =true;
    }

    /**
     * Dispatches each returned row by currentState. States zero to fourteen are handled here, with
     * state five discarding its rows by returning false, and any other state goes to the
     * superclass. States two and three share processLabelSpaceRow with different OID pairs, and
     * states nine and ten share processRouteTargetRow with different prefixes.
     */
    @Override
    public boolean processRow(AtiPdu vb, AtiIPDHost host)
    {
        switch (currentState)
        {
            case stateZero:
                return processRouterIdRow(vb, host);
            case stateOne:
                return processLabelSpaceEntry(vb, host);
            case stateTwo:
                return processLabelSpaceRow(vb,host,strings2[82],strings2[80]);
            case stateThree:
                return processLabelSpaceRow(vb,host,strings2[77],strings2[78]);
            case stateFour:
                return processVrfRow(vb, host);
            case stateFive:
                return false;
            case stateSix:
                return processVrfNameRow(vb, host);
            case stateSeven:
                return processInterfaceRow(vb, host);
            case stateEight:
                return processInterfaceEntry(vb, host);
            case stateNine:
                return processRouteTargetRow(vb, host,strings2[79]);
            case stateTen:
                return processRouteTargetRow(vb, host,strings2[81]);
            case stateEleven:
                return processEVC_SI(vb, host);
            case stateTwelve:
                return processEVC_PVLAN(vb, host);
            case stateThirteen:
                return processEVC_SVLAN(vb, host);
            case stateFourteen:
                return processEVC_BD(vb, host);
        }
        return super.processRow(vb, host);
    }

    /**
     * True as soon as addRouteTarget has created the table, regardless of how many entries it
     * holds.
     */
    boolean hasRouteTargets()
    {
        if (null != routeTargetTable )
            return true;
        else
            return false;
    }

    /**
     * Builds a route target and attaches it to the VRF that vrf() finds by prefix match. With no
     * match it logs the VRF name, then still creates the route target on its own and stores it in
     * routeTargetTable. The id doubles as the table key, so a repeated id replaces the earlier
     * object.
     */
    void addRouteTarget(AtiIPDHost host, String routeTargetId,
                        String vrfName, String vrfInterface,
                        int routeTargetType, String routeTargetAddress,
                        String routeTargetAddrFamily)
    {
        AtiIPDMPLSVRF vrf = vrf(vrfName);
        if (vrf == null)
        {
            AtiIPDDebug.msg(host, name, strings2[130] + vrfName +
                    strings2[131] + routeTargetId);
        }
        String type = "";
        // Types 1, 2 and 3 map to fixed labels, and any other value, such as 7, becomes
        // strings2[142] followed by 7. With branchFlag nonzero, each case falls through to
        // default, so the default label is the one kept.
        switch (routeTargetType)
        {
            case 1:
                type = strings2[140];
                if (branchFlag == 0)
                    break;
            case 2:
                type = strings2[137];
                if (branchFlag == 0)
                    break;
            case 3:
                type = strings2[132];
                if (branchFlag == 0)
                    break;
            default:
                type = strings2[142] + routeTargetType;
                break;
        }
        // A standalone object is created first so vrt is never null; it is replaced by one from
        // vrf.newRouteTarget when a VRF matched.
        AtiIPDMPLSVRFRouteTarget vrt = new AtiIPDMPLSVRFRouteTarget();
        if (vrf != null)
        {
            vrt = vrf.newRouteTarget();
        }

        vrt.setSnmpIndex(routeTargetId);
        vrt.setProperty(strings2[141], vrfInterface);
        // The address family is optional and skipped when null, while the address and type are
        // always set.
        if (routeTargetAddrFamily != null)
            vrt.setProperty(strings2[138], routeTargetAddrFamily);
        vrt.setProperty(strings2[133], routeTargetAddress);
        vrt.setProperty(strings2[136], type);

        if (null == routeTargetTable)
            routeTargetTable = new Hashtable<String,AtiIPDMPLSVRFRouteTarget>();
        routeTargetTable.put(routeTargetId, vrt);
        if (vrf != null)
            vrf.addRouteTarget(vrt);

        // Logged after the table insert, so the message appears for stored and standalone route
        // targets alike.
        AtiIPDDebug.msg(host, name, strings2[134] + routeTargetId +
                strings2[139] +
                routeTargetAddress + strings2[135] +
                type);
    }

    /**
     * Handles route target rows for states nine and ten, reading every column as rtPrefix plus a
     * suffix from strings2. Only rows whose status column equals 1 are added. Other statuses
     * return true so processing moves on, while a repeated index returns false.
     */
    private boolean processRouteTargetRow(AtiPdu vb, AtiIPDHost host, String rtPrefix)
    {
        // The strings2[58] table is passed over entirely once state four has produced VRF rows.
        if (discoveryStarted && rtPrefix.equals(strings2[58]))
            return false;

        int rowState = ((AtiAsnInteger)vb.getValue(rtPrefix+strings2[55])).value();

        if (1 != rowState)
            return true;

        String index =  vb.indexPortionOf(rtPrefix+strings2[56]);

        if (routeTargetTable != null && routeTargetTable.containsKey(index)) {
            AtiIPDDebug.msg(host, name, strings2[59]+index);
            return false;
        }

        // The index is cut at the position lastIndexOf reports. The tail is parsed as the numeric
        // route target type, and the rest is cut again the same way to give the interface part. A
        // tail that is not an integer throws NumberFormatException out of this method.
        int lastDot = index.lastIndexOf("");

        int routeTargetType = Integer.parseInt(index.substring(lastDot+1));
        String ifIndexPart = index.substring(0,lastDot);
        lastDot = ifIndexPart.lastIndexOf("");

        String vrfInterfaceStr = ifIndexPart.substring( lastDot+1);

        // The whole index serves as the VRF name, so vrf() picks the VRF whose key is a prefix of
        // it, and it is also the route target id and table key.
        String vrfName = index;
        String vrfInterface = vrfInterfaceStr;
        String routeTargetAddress = ((AtiAsnOctets)vb.getValue(rtPrefix+strings2[60])).toString();
        String routeTargetAddrFamily = ((AtiAsnOctets)vb.getValue(rtPrefix+strings2[57])).toString();
        String routeTargetId = index;

        addRouteTarget(host,routeTargetId, vrfName,
                vrfInterface, routeTargetType,
                routeTargetAddress,routeTargetAddrFamily);

        return true;
    }

    /**
     * True as soon as addVrfInterface has created the table.
     */
    boolean hasInterfaces()
    {
        if (null != vrfInterfaceTable )
            return true;
        else
            return false;
    }

    /**
     * Shared by states seven and eight. It turns the flag octet, row status and usage type into
     * labels and hands them to addVrfInterface. It returns false for an identifier already in
     * vrfInterfaceTable and true otherwise, including the skipped case below.
     */
    private boolean processInterfaceFlags(AtiIPDHost host, String contextIdentifier, String vrfInterfaceIndex, byte[] octets, int type, int vrfRowStatus)
    {
        // a row without flags is skipped
        if (octets.length < 1) {
            return true;
        }
        if (vrfInterfaceTable != null && vrfInterfaceTable.containsKey(contextIdentifier)) {
            AtiIPDDebug.msg(host, name, strings2[87]+contextIdentifier);
            return false;
        }

        String vrfRowStatusStr = "";

        int lastIndexNumber = 0;

        // The text after the position lastIndexOf reports becomes lastIndexNumber; a tail that is
        // not numeric throws NumberFormatException to the caller.
        lastIndexNumber = Integer.parseInt(contextIdentifier.substring(contextIdentifier.lastIndexOf("")+1));

        // one label per flag bit set in the first octet
        String vrfCtxMode = "";
        // Bits are tested from 0x80 down to 0x02, and their labels are appended in that order; bit
        // 0x01 adds nothing. For octets[0] = 0xA0 (160), bits 128 and 32 are set, giving
        // strings2[98] followed by strings2[99]. Java bytes are signed, but masking with a
        // positive int still yields 128 for the top bit, so the greater-than-zero test holds.
        if ((octets[0] & 128) > 0)
            vrfCtxMode += strings2[98];
        if ((octets[0] & 64) > 0)
            vrfCtxMode += strings2[84];
        if ((octets[0] & 32) > 0)
            vrfCtxMode += strings2[99];
        if ((octets[0] & 16) > 0)
            vrfCtxMode += strings2[92];
        if ((octets[0] & 8) > 0)
            vrfCtxMode += strings2[96];
        if ((octets[0] & 4) > 0)
            vrfCtxMode += strings2[90];
        if ((octets[0] & 2) > 0)
            vrfCtxMode += strings2[97];

        if (vrfCtxMode.startsWith(""))
            vrfCtxMode = vrfCtxMode.substring(1);
        // When no label remains after the trim above, the default label strings2[94] is used.
        if (vrfCtxMode.length() == 0)
            vrfCtxMode = strings2[94];

        // Row status 1, 2 and 3 map to fixed labels, and anything else becomes strings2[91]
        // followed by the number. The same branchFlag fall-through applies as in addRouteTarget.
        switch (vrfRowStatus)
        {
            case 1:
                vrfRowStatusStr = strings2[83];
                if (branchFlag == 0)
                    break;
            case 2:
                vrfRowStatusStr = strings2[89];
                if (branchFlag == 0)
                    break;
            case 3:
                vrfRowStatusStr = strings2[86];
                if (branchFlag == 0)
                    break;
            default:
                vrfRowStatusStr = strings2[91]+vrfRowStatus;
                break;
        }

        String st = "";
        // type is -1 when called from processInterfaceRow, which has no usage column, so that path
        // yields strings2[88]. processInterfaceEntry passes the usage value it read, and values
        // other than 1 and 2 become strings2[95] plus the number.
        switch (type)
        {
            case 1:
                st = strings2[93];
                if (branchFlag == 0)
                    break;
            case 2:
                st = strings2[85];
                if (branchFlag == 0)
                    break;
            case -1:
                st = strings2[88];
                if (branchFlag == 0)
                    break;
            default:
                st = strings2[95]+type;
                break;
        }

        // Arguments bind by position: contextIdentifier becomes the table key, vrfInterfaceIndex
        // the name for the VRF lookup, lastIndexNumber the usage, vrfCtxMode the label mode and
        // the type label the egress label mode.
        addVrfInterface(host, contextIdentifier,
                vrfInterfaceIndex, lastIndexNumber, vrfRowStatusStr,vrfCtxMode, st);
        return true;
    }

    /**
     * Creates a VRF interface under the VRF whose key is a prefix of vrfName, or a standalone one
     * when none matches. It stores the interface under vrfInterfaceIndex, replacing any earlier
     * entry. Null status and mode strings are left unset, while the int usage is always set.
     */
    void addVrfInterface(AtiIPDHost host, String vrfInterfaceIndex, String vrfName,
                         int vrfIfaceUsage, String vrfRowStatus,
                         String vrfLabelMode, String vrfEgressLblMode)
    {
        AtiIPDMPLSVRF vrf = vrf(vrfName);
        if (vrf == null)
        {
            AtiIPDDebug.msg(host, name, strings2[3] + vrfName +
                    strings2[7] +vrfInterfaceIndex
            );
        }
        // Same default-then-replace pattern as addRouteTarget, so vrface is never null when
        // properties are set.
        AtiIPDMPLSVRFInterface vrface = new AtiIPDMPLSVRFInterface();
        if (vrf != null)
        {
            vrface = vrf.newInterface();
        }

        vrface.setSnmpIndex(vrfInterfaceIndex);
        vrface.setProperty(strings2[1], vrfIfaceUsage);
        if (vrfRowStatus != null)
            vrface.setProperty(strings2[10], vrfRowStatus);
        if (vrfLabelMode != null)
            vrface.setProperty(strings2[0], vrfLabelMode);
        if (vrfEgressLblMode != null)
            vrface.setProperty(strings2[8], vrfEgressLblMode);

        if (null == vrfInterfaceTable)
            vrfInterfaceTable = new Hashtable<String,AtiIPDMPLSVRFInterface>();
        vrfInterfaceTable.put(vrfInterfaceIndex, vrface);
        if (vrf != null)
         {
             vrf.addInterface(vrface);
         }

        // Logs every field, including nulls, after the interface is stored.
        AtiIPDDebug.msg(host, name, strings2[6] + vrfInterfaceIndex +
                strings2[2] + vrfIfaceUsage +
                strings2[9] + vrfRowStatus +
                strings2[5] +
                vrfLabelMode + strings2[4] +
                vrfEgressLblMode);
    }

    /**
     * State seven handler. It skips rows whose status column is not 1 and passes -1 as the type,
     * since this table supplies no usage column.
     */
    private boolean processInterfaceRow(AtiPdu vb, AtiIPDHost host)
    {
        int rowState = ((AtiAsnInteger)vb.getValue(
                strings2[49])).value();

        if (1 != rowState)
            return true;

        // substring(length + 1) takes the OID text after the strings2[52] prefix and one more
        // character; an OID text shorter than that throws StringIndexOutOfBoundsException.
        String vrfInterfaceIndex = vb.getOid(
                strings2[51]).toString().substring(
                strings2[52].length()+1);

        int vrfRowStatus = ((AtiAsnInteger)vb.getValue(
                strings2[48])).value();

        byte[] octets = ((AtiAsnOctets)vb.getValue(
                strings2[50])).getValue();

        String contextIdentifier = vrfInterfaceIndex;

        return processInterfaceFlags(host, contextIdentifier, vrfInterfaceIndex , octets, -1, vrfRowStatus);
    }

    /**
     * State eight handler. It returns false at once after processVrfRow has started discovery.
     * Unlike state seven, it reads a usage column, which processInterfaceFlags maps to a type
     * label.
     */
    private boolean processInterfaceEntry(AtiPdu vb, AtiIPDHost host)
    {
        if (discoveryStarted)
            return false;

        int rowState = ((AtiAsnInteger)vb.getValue(
                strings2[14])).value();

        if (1 != rowState)
            return true;

        String vrfInterfaceIndex = vb.getOid(
                strings2[12]).toString().substring(
                strings2[16].length()+1);

        int vrfRowStatus = ((AtiAsnInteger)vb.getValue(
                strings2[15])).value();
        int ifaceUsage = ((AtiAsnInteger)vb.getValue(
                strings2[11])).value();
        byte[] octets = ((AtiAsnOctets)vb.getValue(
                strings2[13])).getValue();

        String contextIdentifier = vrfInterfaceIndex;

        return processInterfaceFlags(host, contextIdentifier, vrfInterfaceIndex, octets, ifaceUsage, vrfRowStatus);
    }

    // The first token is the character count, the following tokens are character codes.
    private String decodeCharTokens( AtiIPDHost host, String contextIdentifier)
    {
        // Rebuilds a name from the numeric index passed by processVrfRow and processVrfNameRow.
        // With a count of 3 followed by codes 65, 66 and 67, the result is ABC. A missing or
        // non-numeric token is caught and logged, and the fixed text strings2[103] is returned
        // instead.
        String rdChars = "";
        try {
            StringTokenizer cst = new StringTokenizer(contextIdentifier,
                    "");
            String thisToken = cst.nextToken();
            int numChars = Integer.parseInt(thisToken);
            int charIndex = 0;
            // With branchFlag zero, repeat starts true, so the count is checked before each read,
            // and the loop returns as soon as charIndex reaches numChars. A count of 0 returns
            // without reading further tokens.
            boolean repeat = (branchFlag == 0);
            while (true) {
                if (repeat) {
                    if (charIndex < numChars) {
                        repeat = false;
                        continue;
                    }
                    if (branchFlag == 0)
                        return rdChars;
                } else {
                    thisToken = cst.nextToken();
                }
                // The cast to char keeps only the low 16 bits of the parsed int, so a code of
                // 65601 wraps to 65.
                char thisChar = (char) Integer.parseInt(thisToken);
                rdChars += thisChar;
                charIndex++;
                repeat = true;
            }
        }
        catch (Exception e)
        {
            AtiIPDDebug.msg(host, name, strings2[102]+e);
            return strings2[103];
        }
    }

    /**
     * State four handler. The first row sets discoveryStarted, which from then on makes states six
     * and eight return false. A repeated index clears vrfTable entirely, discarding all earlier
     * VRFs, and returns false.
     */
    private boolean processVrfRow(AtiPdu vb, AtiIPDHost host)
    {
        if (!discoveryStarted)
            AtiIPDDebug.msg(host, name, strings2[125]);
        discoveryStarted = true;

        String vrfName = vb.getOid(
                strings2[124]).toString().substring(
                strings2[122].length()+1);

        if (vrfTable != null && vrfTable.containsKey(vrfName)) {
            AtiIPDDebug.msg(host, name, strings2[123]+vrfName);
            vrfTable = null;
            return false;
        }

        // Name, description and primary routing domain must be octet strings; a column of another
        // type throws ClassCastException out of the handler.
        AtiAsnOctets nameOct = (AtiAsnOctets) vb.getValue(
                strings2[114]);
        String vrfName1 = nameOct.toString();

        AtiAsnOctets descOct = (AtiAsnOctets) vb.getValue(
                strings2[121]);
        String vrfDescription1 = descOct.toString();

        AtiAsnOctets idOct = (AtiAsnOctets) vb.getValue(
                strings2[115]);
        String vrfPrimaryRoutingDomain = idOct.toString();

        // The index is also turned into text through decodeCharTokens and stored as its own
        // property beside the name column.
        String nameStr =  decodeCharTokens(host, vrfName);

        AtiIPDMPLSVRF vrf = new AtiIPDMPLSVRF();

        vrf.setSnmpIndex(vrfName);
        vrf.setProperty(strings2[119], vrfName1);
        vrf.setProperty(strings2[120], vrfDescription1);
        vrf.setProperty(strings2[116], vrfPrimaryRoutingDomain);
        vrf.setProperty(strings2[118], nameStr);
        storeVrf(vrfName, vrf);

        AtiIPDDebug.msg(host, name, strings2[117]+vrfName +
                strings2[113]+
                vrfName1);
        return true;
    }

    /**
     * State six handler. It does work only when state four produced no rows, since any state four
     * row sets discoveryStarted and makes this return false. Unlike processVrfRow, a repeated
     * index here returns false without clearing vrfTable.
     */
    private boolean processVrfNameRow(AtiPdu vb, AtiIPDHost host)
    {
        if (discoveryStarted)
            return false;

        if (!evcScanStarted)
            AtiIPDDebug.msg(host, name, strings2[74]);
        evcScanStarted = true;

        String vrfName = vb.indexPortionOf(vrfIndexOid);
        if (vrfTable != null && vrfTable.containsKey(vrfName)) {
            AtiIPDDebug.msg(host, name, strings2[73]+vrfName);
            return false;
        }
        // By default the name column gives the identifier and the index column gives the name.
        // When the description value's class is exactly AtiAsnOctets, the index value becomes the
        // identifier and the description becomes the name. Because getClass is compared,
        // subclasses of AtiAsnOctets do not match.
        String identifier = vb.getValueAsString(vrfNameOid);
        String vrfName1 = vb.getValueAsString(vrfIndexOid);
        if (vb.getValue(vrfDescOid).getClass() == AtiAsnOctets.class)
        {
            identifier = vrfName1;
            vrfName1 = vb.getValueAsString(vrfDescOid);

            AtiIPDDebug.msg(host, name, strings2[70]+vrfName1);
        }

        AtiIPDMPLSVRF vrf = new AtiIPDMPLSVRF();

        vrf.setSnmpIndex(vrfName);
        vrf.setProperty(strings2[72], identifier);
        vrf.setProperty(strings2[76], vrfName1);
        String nameStr =  decodeCharTokens(host, vrfName);

        vrf.setProperty(strings2[71], nameStr);
        storeVrf(vrfName, vrf);

        AtiIPDDebug.msg(host, name, strings2[69]+vrfName +
                strings2[75]+
                identifier);
        return true;
    }

    /**
     * Returns a fresh Vector copied from the table's values, so callers may change it without
     * touching vrfTable. Its order follows Hashtable iteration and is not fixed.
     */
    public Vector<AtiIPDMPLSVRF> vrfs()
    {
        if ( null == vrfTable)
            return new Vector<AtiIPDMPLSVRF>();
        else
            return new Vector<AtiIPDMPLSVRF>(vrfTable.values());
    }

    /**
     * Ignores a null VRF or a null or empty key; otherwise stores the VRF, replacing any already
     * under that key. It then tries to add a normalized form of the strings2[54] property.
     */
    void storeVrf(String key, AtiIPDMPLSVRF vrf)
    {
        if (null == vrf)
            return;
        if (key == null || key.length() == 0)
            return;
        if (null == vrfTable)
            vrfTable = new Hashtable<String,AtiIPDMPLSVRF>();

        vrfTable.put(key, vrf);

        String aliasesString = vrf.getProperty(strings2[54]);

        if ( null == aliasesString || 0 == aliasesString.length())
            return;

        if (aliasesString.contains(""))
            return;

        // Values of any other length keep their original form, and strings2[53] stays unset.
        if (aliasesString.length() != 16)
            return;

        // two 8-digit hexadecimal halves, stored as decimal numbers
        String first = aliasesString.substring(0, 8);
        String second = aliasesString.substring(8);

        try {
            // For 0000000A00000014, the halves parse to 10 and 20, which are joined into the
            // stored value. Eight hex digits reach at most 4294967295, well inside a long, so only
            // non-hex text fails.
            String normalized = Long.parseLong(first , 16) + "" + Long.parseLong(second , 16);
            vrf.setProperty(strings2[53], normalized);
        } catch (Exception e)
        {
            // the value is left unnormalized
        }
    }

    /**
     * Exact-key test, unlike vrf(), which matches by prefix; a null or empty index gives false.
     */
    boolean hasVrf(String index)
    {
        return (null != vrfTable && null != index && index.length() != 0 &&
                vrfTable.containsKey(index));
    }

    /**
     * Copies the values into a Vector only to count them; the result equals the table's size, or 0
     * while the table is null.
     */
    public int numVRFs()
    {
        Vector<AtiIPDMPLSVRF> vrfList = vrfs();
        return vrfList.size();
    }

    /**
     * Returns the VRF whose key is a prefix of vrfName, so an interface or route target index that
     * begins with a VRF index finds that VRF. If keys 1 and 12 both prefix the name 125, whichever
     * Hashtable's unordered enumeration meets first wins. Returns null when the table is null or
     * nothing matches.
     */
    public AtiIPDMPLSVRF vrf(String vrfName)
    {
        if (vrfTable == null)
            return null;
        Enumeration<String> enumer = vrfTable.keys();
        // With branchFlag zero, each pass checks hasMoreElements before nextElement, so an
        // exhausted or empty table ends at the break.
        boolean loopy = (branchFlag == 0);
        do
        {
            if (loopy)
            {
                if (!enumer.hasMoreElements())
                {
                    break;
                }
                loopy = false;
                continue;
            }
            String key = enumer.nextElement();
            if (vrfName.startsWith(key))
            {
                return vrfTable.get(key);
            }
            loopy = true;
        }while(true);
        return null;
    }

    /**
     * Fresh copy of the interface values on each call; empty when no interface was ever added.
     */
    public Vector<AtiIPDMPLSVRFInterface> vrfis()
    {
        if ( null == vrfInterfaceTable)
            return new Vector<AtiIPDMPLSVRFInterface>();
        else
            return new Vector<AtiIPDMPLSVRFInterface>(vrfInterfaceTable.values());
    }

    /**
     * Fresh copy of the route target values on each call; empty when no route target was ever
     * added.
     */
    public Vector<AtiIPDMPLSVRFRouteTarget> vrfrts()
    {
        if ( null == routeTargetTable)
            return new Vector<AtiIPDMPLSVRFRouteTarget>();
        else
            return new Vector<AtiIPDMPLSVRFRouteTarget>(routeTargetTable.values());
    }

    /**
     * Builds interfaces, then route targets, then VRFs, each against host.node.shipment(). The
     * vectors are copies, so the tables are left as they are. With branchFlag zero, each loop runs
     * from 0 to size - 1 and does nothing for an empty vector.
     */
    @Override
    public void buildForHost(AtiIPDHost host) {
        Vector<AtiIPDMPLSVRFInterface> vrfis = vrfis();
        boolean loopy = (branchFlag != 0);
        for (int i = 0; loopy || i < vrfis.size(); loopy = false, i++)
        {
            vrfis.elementAt(i).build(host, host.node.shipment());
        }

        Vector<AtiIPDMPLSVRFRouteTarget> vrfrs = vrfrts();
        loopy = (branchFlag != 0);
        for (int i = 0; loopy || i < vrfrs.size(); loopy = false, i++)
        {
            vrfrs.elementAt(i).build(host, host.node.shipment());
        }

        Vector<AtiIPDMPLSVRF> vrfs = vrfs();
        loopy = (branchFlag != 0);
        for (int i = 0; loopy || i < vrfs.size(); loopy = false, i++)
        {
            vrfs.elementAt(i).build(host, host.node.shipment());
        }
    }

    /**
     * States two and three handler. oidPrefix names the column holding the primary label space
     * value, and spaceFlagOid names the flag column. The index is the OID text after the prefix
     * and one more character, and a repeated index returns false.
     */
    private boolean processLabelSpaceRow(AtiPdu vb,
                                        AtiIPDHost host,
                                        String oidPrefix,
                                        String spaceFlagOid)
    {
        String lsIndex = vb.getOid(oidPrefix).
                toString().substring(oidPrefix.length()+1);

        if (labelSpaceIds != null &&
                labelSpaceIds.contains(lsIndex))
        {
            AtiIPDDebug.msg(host, name, strings2[47]+lsIndex);
            return false;
        }

        long lsPrimary;

        // The value may arrive signed or unsigned, and the ClassCastException from the signed cast
        // selects the unsigned read. The later cast to int keeps the low 32 bits, so an unsigned
        // 4294967295 becomes -1.
        try
        { lsPrimary = ((AtiAsnInteger) vb.getValue(oidPrefix)).value();}
        catch (ClassCastException ex)
        { lsPrimary = ((AtiAsnUnsInteger) vb.getValue(oidPrefix)).value();}

        byte[] octets = ((AtiAsnOctets)vb.getValue(spaceFlagOid)).getValue();

        AtiIPDMPLSLabelSpaceInterface ls = new AtiIPDMPLSLabelSpaceInterface();
        ls.setSnmpIndex(lsIndex);
        ls.setProperty(strings2[45], (int)lsPrimary );
        // octets[0] is read with no length check, so the flag column must carry at least one
        // octet. Bit 0x80 sets strings2[46] and bit 0x40 sets strings2[44]; clear bits leave those
        // properties unset.
        if (0 < (octets[0] & (0x80)))
            ls.setProperty(strings2[46], true);
        if (0 < (octets[0] & (0x40)))
            ls.setProperty(strings2[44], true);

        // Label space interfaces go straight onto the node rather than into a table, so
        // buildForHost does not build them.
        host.node.addMO(ls);

        if (null == labelSpaceIds)
            labelSpaceIds = new HashSet<String>();

        labelSpaceIds.add(lsIndex);
        // Makes the next anotherTable call step currentState once more before the superclass acts.
        changed = true;
        return true;
    }

    /**
     * Turns a seven-token label space index into an AtiIPDMPLSLabelSpace on host.node. A repeated
     * labelSpaceId returns false, and any token count other than seven is logged and skipped with
     * true. plainId, the index as received, serves as both the duplicate key and the SNMP index.
     */
    protected boolean processLS(AtiIPDHost host, String labelSpaceId,
                             int labelType, int labelScope,
                             int labelMode, int protocol )
    {
        String plainId = labelSpaceId;
        StringTokenizer cst = new StringTokenizer(
                labelSpaceId, "");

        if (labelSpaceKeys != null &&
                labelSpaceKeys.contains(labelSpaceId))
        {
            AtiIPDDebug.msg(host, name, strings2[110]+labelSpaceId);
            return false;
        }

        if (7 != cst.countTokens())
        {
            AtiIPDDebug.msg(host, name, strings2[106]+labelSpaceId);
            return true;
        }

        // the first four tokens form the context id
        String contextId = "";

        // With branchFlag zero, this reads exactly four tokens and puts the joining literal after
        // each of the first three.
        int i = 0;
        boolean loopy = (branchFlag == 0);
        do
        {
            if (loopy)
            {
                if (i < 4)
                {
                    loopy = false;
                    continue;
                }
                else
                {
                    break;
                }
            }

            String token = cst.nextToken();
            contextId += token;
            if (i != 3)
                contextId += ("");
            i++;
            loopy = true;
        } while (true);

        String highToken = cst.nextToken();
        String lowToken = cst.nextToken();
        String fullId = contextId + "" + highToken + "" + lowToken;
        // Tokens five and six are the high and low bytes of the label space number, so high 1 and
        // low 44 give 256 | 44 = 300. Non-numeric tokens throw NumberFormatException to the
        // caller.
        int labelSpaceNumber = Integer.parseInt(highToken) << 8 | Integer.parseInt(lowToken);
        // The name uses the computed number, while fullId keeps the two byte tokens as they
        // arrived.
        String labelSpaceId2 = contextId + "" + labelSpaceNumber;
        // The seventh and last token is stored as the class name.
        String className = cst.nextToken();

        AtiIPDDebug.msg(host, name, strings2[108]+fullId+"" +
                className+""+labelType+""+labelScope+""+labelMode);

        AtiIPDMPLSLabelSpace ls = new AtiIPDMPLSLabelSpace();

        ls.setSnmpIndex(plainId);
        ls.setName(labelSpaceId2);
        ls.setProperty(strings2[105], fullId);

        ls.setProperty(strings2[104], className);
        ls.setProperty(strings2[111], labelType);
        ls.setProperty(strings2[109], labelScope);
        ls.setProperty(strings2[107], labelMode );
        ls.setProperty(strings2[112], protocol);

        // Like processLabelSpaceRow, the object goes straight to the node, and only its id is
        // remembered here.
        host.node.addMO(ls);
        if (null == labelSpaceKeys)
            labelSpaceKeys = new HashSet<String>();
        labelSpaceKeys.add(plainId );
        return true;
    }

    /**
     * State one handler. It skips rows whose status is not 1, takes the index after the
     * strings2[66] prefix and one more character, and reads type, scope, mode and protocol before
     * handing off to processLS.
     */
    private boolean processLabelSpaceEntry(AtiPdu vb,
                                        AtiIPDHost host)
    {
        int rowStatus = ((AtiAsnInteger)vb.getValue(strings2[64])).value();

        if (1 != rowStatus)
            return true;

        String index = vb.getOid(strings2[63]).
                toString().substring(strings2[66].length()+1);

        int labelType;
        // The label type is read from strings2[62] when it is signed. If that cast fails, it is
        // read as unsigned from a different column, strings2[61].
        try
        { labelType = ((AtiAsnInteger) vb.getValue(strings2[62])).value();}
        catch (ClassCastException ex)
        { labelType = (int) ((AtiAsnUnsInteger) vb.getValue(strings2[61])).value();}
        // Scope and mode must be unsigned, or a ClassCastException escapes. Both longs are cut to
        // int when passed on.
        long labelScope = ((AtiAsnUnsInteger) vb.getValue(strings2[67])).value();

        long labelMode = ((AtiAsnUnsInteger) vb.getValue(strings2[65])).value();

        int protocol = ((AtiAsnInteger) vb.getValue(strings2[68])).value();

        return processLS(host, index, labelType, (int)labelScope, (int)labelMode, protocol );
    }

    /**
     * Formats the first four bytes as unsigned decimals joined by a literal and sets the result as
     * the node's strings2[128] property. Masking with 0xFF turns a signed byte of -64 into 192,
     * and fewer than four bytes throws ArrayIndexOutOfBoundsException.
     */
    protected void processLSRID(AtiIPDHost host, byte[] bytes)
    {
        String rid = (bytes[0]&0xFF) + "" + (bytes[1]&0xFF) + "" + (bytes[2]&0xFF) + "" + (bytes[3]&0xFF);
        AtiIPDDebug.msg(host, name, strings2[127]+rid);
        host.node.setProperty(strings2[128], rid);
    }

    /**
     * State zero handler. It reads the router id octets, passing false as getValue's second
     * argument, records them through processLSRID and returns false after this single row.
     */
    private boolean processRouterIdRow(AtiPdu vb,
                                        AtiIPDHost host)
    {
        AtiAsnOctets rid = (AtiAsnOctets) vb.getValue(strings2[129], false);
        processLSRID(host, rid.getValue());
        return false;
    }

    /**
     * Subclasses return true to keep the EVC states eleven to thirteen. With this default false,
     * anotherTable jumps from state ten straight to state fourteen.
     */
    protected boolean checkForEVC()
    { return false; }

    /**
     * Default state eleven hook for subclasses: it only logs and returns false for each row.
     */
    protected boolean processEVC_SI(AtiPdu vb,
                                        AtiIPDHost host)
    {
        AtiIPDDebug.msg(host, name, strings2[101]);
        return false;
    }

    /**
     * Default state twelve hook; returns false for each row.
     */
    protected boolean processEVC_PVLAN(AtiPdu vb,
                                        AtiIPDHost host)
    {
        return false;
    }

    /**
     * Default state thirteen hook; returns false for each row.
     */
    protected boolean processEVC_SVLAN(AtiPdu vb,
                                        AtiIPDHost host)
    {
        return false;
    }

    /**
     * Default state fourteen hook; returns false for each row.
     */
    protected boolean processEVC_BD(AtiPdu vb,
                                        AtiIPDHost host)
    {
        return false;
    }

    /**
     * Adds the OIDs requested for the current state. With branchFlag zero, each case returns after
     * its own OIDs; otherwise the cases fall through and also add the OIDs of later states. States
     * eleven and beyond get only the superclass's OIDs.
     */
    @Override
    public void addVars(AtiPdu vb, AtiIPDHost host) {
        try {

            switch (currentState) {
                case stateZero:
                    vb.addVar(strings2[36]);
                    if (branchFlag == 0)
                        return;
                case stateOne:
                    vb.addVar(strings2[28]);
                    vb.addVar(strings2[38]);
                    vb.addVar(strings2[40]);
                    vb.addVar(strings2[24]);
                    vb.addVar(strings2[43]);
                    if (branchFlag == 0)
                        return;
                case stateTwo:
                    vb.addVar(strings2[21]);
                    vb.addVar(strings2[31]);
                    if (branchFlag == 0)
                        return;
                case stateThree:
                    vb.addVar(strings2[33]);
                    vb.addVar(strings2[23]);
                    if (branchFlag == 0)
                        return;
                case stateFour:
                    vb.addVar(strings2[19]);
                    vb.addVar(strings2[35]);
                    vb.addVar(strings2[18]);
                    if (branchFlag == 0)
                        return;
                case stateFive:
                    vb.addVar(strings2[37]);
                    if (branchFlag == 0)
                        return;
                case stateSix:
                    // State six requests the raw int arrays that processVrfNameRow reads back by
                    // the same arrays.
                    vb.addVar(vrfNameOid);
                    vb.addVar(vrfIndexOid);
                    vb.addVar(vrfDescOid);
                    if (branchFlag == 0)
                        return;
                case stateSeven:
                    vb.addVar(strings2[17]);
                    vb.addVar(strings2[39]);
                    vb.addVar(strings2[29]);
                    if (branchFlag == 0)
                        return;
                case stateEight:
                    vb.addVar(strings2[20]);
                    vb.addVar(strings2[32]);
                    vb.addVar(strings2[26]);
                    vb.addVar(strings2[34]);
                    if (branchFlag == 0)
                        return;
                case stateNine:
                    vb.addVar(strings2[41]);
                    vb.addVar(strings2[30]);
                    vb.addVar(strings2[22]);
                    if (branchFlag == 0)
                        return;
                case stateTen:
                    vb.addVar(strings2[42]);
                    vb.addVar(strings2[25]);
                    vb.addVar(strings2[27]);
                    if (branchFlag == 0)
                        return;
                default:
                    super.addVars(vb,host);
            }
        } catch (ClassCastException ex) {
            // The ClassCastException is rethrown unchanged, so callers see the same exception they
            // would without the try.
            throw ex;
        }
    }


    /**
     * State zero is sent as a get. Other states, and state zero when branchFlag is nonzero, take
     * the type the superclass sets.
     */
    @Override
    public void setSnmpType(AtiPdu vb, AtiIPDHost host)
    {
        try {

            switch (currentState) {
                case stateZero:
                    vb.setMsgTypeGet();
                    if (branchFlag == 0)
                        return;
                default:
                    super.setSnmpType(vb, host);
            }
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    @Override
    public boolean processError(AtiPdu pdu, AtiIPDHost host)
    {
        try {

            switch (currentState) {
                case stateZero:
                    // error status 2: noSuchName
                    if (pdu.getErrorStatus() == 2) {
                        // In state zero this status is logged and anotherTable moves on to the
                        // next table. Any other status falls through to the superclass.
                        AtiIPDDebug.msg(host, name, strings2[126]);
                        return anotherTable(host);
                    }
                default:
                    return super.processError(pdu, host);
            }
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    /**
     * A pending changed flag first bumps currentState by one and is cleared. Reaching state ten
     * without EVC support sets state fourteen and recurses once. Because changed is now false and
     * the state is no longer ten, that call goes straight to the superclass, which decides
     * everything else.
     */
    @Override
    public boolean anotherTable(AtiIPDHost host)
    {
        try {

            if (changed)
            {
                currentState++;
                changed = false;
            }
        } catch (ClassCastException ex) {
            throw ex;
        }
        try {

            if (currentState == stateTen)
            {
                if (!checkForEVC())
                {
                    currentState = stateFourteen;
                    return anotherTable(host);
                }
            }
        } catch (ClassCastException ex) {
            throw ex;
        }
        return super.anotherTable(host);
    }

    /**
     * In state four it logs, discards every VRF collected so far and returns true. States six,
     * nine and ten move on through anotherTable, and every other state returns false.
     */
    @Override
    public boolean continueAfterSpinningTable(AtiIPDHost host)
    {
        try {

            if (currentState == stateFour)
            {
                AtiIPDDebug.msg(host, name, strings2[100]);
                vrfTable = null;
                return true;
            }
        } catch (ClassCastException ex) {
            throw ex;
        }
        try {

            if ( currentState == stateSix)
            {
                return anotherTable(host);
            }
        } catch (ClassCastException ex) {
            throw ex;
        }
        try {

            if ( currentState == stateNine)
            {
                return anotherTable(host);
            }
        } catch (ClassCastException ex) {
            throw ex;
        }
        try {

            if ( currentState == stateTen)
            {
                return anotherTable(host);
            }
        } catch (ClassCastException ex) {
            throw ex;
        }
        return false;
    }

    /**
     * A one-character input is XORed with '&' here before decodeString applies its own key, so
     * single characters are transformed twice.
     */
    private static char[] toCharArray(String string) {char[] ca = string.toCharArray(); if (ca.length == 1) {ca[0] ^= '&';} return ca;}

    // Decodes a string constant by XOR with a five-value key.
    private static String decodeString(char[] ca) {int len = ca.length; for (int i = 0; len > i; i++) {int key;
    // The key cycles with position modulo 5, so positions 0, 5 and 10 all use the same key.
    switch (i % 5) {case 0: key = 42; break; case 1: key = 124; break; case 2: key = 78; break; case 3: key = 84; break; default: key = 38; break;}
    ca[i] ^= key;
    }
    // Results are interned, so equal constants share one String instance.
    return new String(ca).intern();}
}
