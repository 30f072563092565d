/*
 * Walks a Timetra device's SNMP data through nine ordered states to fill in the host's node: OS
 * version, power sources and fans, system type, then module names, boards, sub-boards, board
 * types, child boards and finally IP addresses. For each state, addVars picks the request
 * variables, setSnmpType chooses GET or GETNEXT, and processRow sends each response row to the
 * handler for currentState. Handlers share state in instance fields: entityIndex is set in state 1
 * and used in state 2, moduleNames is filled in state 3 and read in states 4–5, and
 * moduleDescriptions is filled in state 6 and read in state 7. The handlers therefore depend on
 * the states running in numeric order.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDFan;
import com.zaldavia.discovery.domain.AtiIPDPowerSource;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiAsnUnsInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class Timetra_hw extends AtiVendorExtension implements AtiSnmpConsts, AtiFactoryNames {

    private static final String sysDescrOid;
    private static final String versionText;
    private static final String formatText;
    private static final String vendorText;
    private static final String nameOid;
    private static final String oidBase;
    private static final String shelfOid;
    private static final String fanOid;
    private static final String ifIndexOid;
    private static final String modelText;
    private static final String hostTypeText;
    private static final String boardIndexOid;
    private static final String slotOid;
    private static final String statusOid;
    private static final String boardTypeOid;
    private static final String powerOid;
    private static final String cardOid;
    /**
     * Entity index read in state 1 (addPowerAndFans) and appended to the two state-2 request
     * variables in addVars.
     */
    long entityIndex;
    /**
     * Keyed by the SNMP index portion of a state-3 row; addBoard and addSubBoard look it up with
     * the row's first value turned into a string.
     */
    Hashtable<String, String> moduleNames = new Hashtable();

    public Timetra_hw() {
        super();
    }

    /**
     * States 0–2 are marked as non-table states and states 3–8 as table states, matching
     * setSnmpType's choice of GET for 0–2 and GETNEXT for the rest.
     */
    @Override
    public void initialize() {

        super.initialize();

        numStates = 9;
        checkForTable = new boolean[numStates];
        checkForTable[STATE_0] = false;
        checkForTable[STATE_1] = false;
        checkForTable[STATE_2] = false;
        checkForTable[STATE_3] = true;
        checkForTable[STATE_4] = true;
        checkForTable[STATE_5] = true;
        checkForTable[STATE_6] = true;
        checkForTable[STATE_7] = true;
        checkForTable[STATE_8] = true;

    }

    /**
     * Flags the node as a router before handing off to the base processing.
     */
    @Override
    public boolean processHost(AtiIPDHost host) {
        host.node.isRouter(true);
        return super.processHost(host);
    }

    /**
     * Only the handlers for the non-table states 0–2 return false, and every table handler returns
     * true; an unknown state leaves rc at true.
     */
    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {

        boolean rc = true;

        switch (currentState) {
            case STATE_0:
                rc = readVersion(pdu, host);
                break;
            case STATE_1:
                rc = addPowerAndFans(pdu, host);
                break;
            case STATE_2:
                rc = readSystemType(pdu, host);
                break;
            case STATE_3:
                rc = storeModuleName(pdu, host);
                break;
            case STATE_4:
                rc = addBoard(pdu, host);
                break;
            case STATE_5:
                rc = addSubBoard(pdu, host);
                break;
            case STATE_6:
                rc = storeBoardType(pdu, host);
                break;
            case STATE_7:
                rc = addChildBoard(pdu, host);
                break;
            case STATE_8:
                rc = addIpAddress(pdu, host);
                break;
        }


        return rc;
    }

    /**
     * When controlFlag is zero, each case adds only its own state's variables and returns.
     * Otherwise the switch falls through and also adds the variables of every later state.
     */
    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {

        boolean log = DiscoveryProtocolConnection.controlFlag != 0;

        switch (currentState) {
            case STATE_0:
                pdu.addVar(labels[28]);
                pdu.addVar(labels[15]);
                pdu.addVar(labels[16]);
                if (!log) {
                    return;
                }
            case STATE_1:
                pdu.addVar(labels[21]);
                pdu.addVar(labels[23]);
                pdu.addVar(labels[25]);
                if (!log) {
                    return;
                }
            case STATE_2:
                pdu.addVar(labels[17] + entityIndex);
                pdu.addVar(labels[19] + entityIndex);
                if (!log) {
                    return;
                }
            case STATE_3:
                pdu.addVar(labels[20]);
                if (!log) {
                    return;
                }
            case STATE_4:
                pdu.addVar(labels[26]);
                pdu.addVar(labels[30]);
                if (!log) {
                    return;
                }
            case STATE_5:
                pdu.addVar(labels[27]);
                pdu.addVar(labels[24]);
                if (!log) {
                    return;
                }
            case STATE_6:
                pdu.addVar(labels[18]);
                if (!log) {
                    return;
                }
            case STATE_7:
                pdu.addVar(labels[22]);
                pdu.addVar(labels[29]);
                if (!log) {
                    return;
                }
            case STATE_8:
                pdu.addVar(ipAddrIndexOid);
                pdu.addVar(ipAddressOid);
                pdu.addVar(ipMaskOid);
                pdu.addVar(ipRowStatusOid);

        }

    }
    /**
     * Column identifiers passed to the PDU getters in addIpAddress; the same arrays are requested
     * in state 8 of addVars.
     */
    static private final int[] ipAddrIndexOid = {};
    static private final int[] ipAddressOid = {};
    static private final int[] ipMaskOid = {};
    static private final int[] ipRowStatusOid = {};

    /**
     * Records one IP address per qualifying row. The row is skipped, still returning true, unless
     * the index value is 1, the row status is 1, the address and mask are non-empty, the index
     * portion has exactly three components, and the middle component names an interface the node
     * already has.
     */
    private boolean addIpAddress(final AtiPdu pdu, final AtiIPDHost host) {
        int idx = pdu.getValueAsInt(ipAddrIndexOid);
        if (1 != idx) {
            return true;
        }
        int rStatus = pdu.getValueAsInt(ipRowStatusOid);
        if (1 != rStatus) {
            return true;
        }

        String ipAddress = pdu.getValueAsString(ipAddressOid);
        if (ipAddress == null || ipAddress.length() == 0) {
            return true;
        }

        String ipMask = pdu.getValueAsString(ipMaskOid);
        if (ipMask == null || ipMask.length() == 0) {
            return true;
        }

        // For an index portion of, for example, {1, 12, 3}, the length is 3 and ifIndex becomes
        // 12.
        int indexes[] = pdu.indexPortionArrayOf(ipAddrIndexOid);
        if (3 != indexes.length) {
            AtiIPDDebug.msg(host, name, labels[40] + indexes);
            return true;
        }

        int ifIndex = indexes[1];
        if (host.node.interfaceWithIndex(ifIndex) == null) {
            AtiIPDDebug.msg(host, name, labels[44] + ifIndex + labels[42] + ipAddress);
            return true;
        }
        // The three vectors grow together here, so position n in each one describes the same
        // address.
        host.node.ipInterfaceIndexes().addElement(ifIndex);
        host.node.ipAddresses().addElement(ipAddress);
        host.node.ipMasks().addElement(ipMask);

        AtiIPDDebug.msg(host, name, labels[43] + ipAddress + labels[39] + ipMask + labels[41] + ifIndex);

        return true;
    }
    /**
     * Case labels for currentState; their numeric order is the order in which the handlers consume
     * each other's results.
     */
    private static final int STATE_0 = 0;
    private static final int STATE_1 = 1;
    private static final int STATE_2 = 2;
    private static final int STATE_3 = 3;
    private static final int STATE_4 = 4;
    private static final int STATE_5 = 5;
    private static final int STATE_6 = 6;
    private static final int STATE_7 = 7;
    private static final int STATE_8 = 8;

    /**
     * Reads three scalars from a single GET response in variable order: major, minor and a text
     * suffix.
     */
    private boolean readVersion(AtiPdu pdu, AtiIPDHost host) {

        long major = ((AtiAsnUnsInteger) pdu.getValue(0)).value();
        long minor = ((AtiAsnUnsInteger) pdu.getValue(1)).value();
        String letter = ((AtiAsnOctets) pdu.getValue(2)).toString();


        // The parts are joined with no separator, so major 7, minor 0 and suffix "R4" give "70R4".
        String version = major + "" + minor + "" + letter;

        AtiIPDDebug.msg(host, name, labels[38] + version);

        host.node.os().setVersion(version);


        return false;
    }

    /**
     * Stores entityIndex for the next state and creates one power-source and one fan object per
     * counted unit, numbered from 1.
     */
    private boolean addPowerAndFans(AtiPdu pdu, AtiIPDHost host) {
        boolean log = DiscoveryProtocolConnection.controlFlag != 0;

        // This value becomes the suffix of both OIDs that addVars requests in state 2.
        entityIndex = ((AtiAsnUnsInteger) pdu.getValue(0)).value();
        long powerSourceCount = ((AtiAsnUnsInteger) pdu.getValue(1)).value();
        long fanCount = ((AtiAsnUnsInteger) pdu.getValue(2)).value();

        AtiIPDDebug.msg(host, name, labels[10] + entityIndex + labels[14] + powerSourceCount + labels[8] + fanCount);

        // With the control flag set, the first item is added before the count is checked.
        boolean skipCheck = log;
        // With a count of 2, this adds sources with slots "1" and "2"; a count of 0 adds none
        // unless the control flag forces one pass.
        for (int c = 1; skipCheck || c <= powerSourceCount; c++) {
            skipCheck = false;
            AtiIPDPowerSource item = new AtiIPDPowerSource();
            item.setSnmpIndex(labels[13] + c);
            item.setOutletName(labels[9] + c);
            item.setSlot(c + "");
            host.node.addMO(item);
        }

        skipCheck = log;
        // Fans use the same counting scheme as the power sources, but the slot is set as a number
        // rather than a string.
        for (int c = 1; skipCheck || c <= fanCount; c++) {
            skipCheck = false;

            AtiIPDFan item = new AtiIPDFan();
            item.setSnmpIndex(labels[12] + c);
            item.setSlot(c);
            item.setType(labels[11] + c);
            host.node.addMO(item);
        }
        return false;
    }

    /**
     * Sets the node type from the first value. The second value only goes to the debug log.
     */
    private boolean readSystemType(AtiPdu pdu, AtiIPDHost host) {

        String systemType = ((AtiAsnOctets) pdu.getValue(0)).toString();
        String systemDescr = ((AtiAsnOctets) pdu.getValue(1)).toString();

        AtiIPDDebug.msg(host, name, labels[1] + systemType + labels[2] + systemDescr);

        host.node.setType(systemType);
        return false;
    }

    /**
     * Maps the row's index portion to the module name in its first value, so later board states
     * can name boards by module key.
     */
    private boolean storeModuleName(AtiPdu pdu, AtiIPDHost host) {

        String name = pdu.getValueAsString(0);
        String key = pdu.indexPortionOf(labels[0]);

        moduleNames.put(key, name);

        return true;
    }

    /**
     * Adds a top-level board for each row whose first value, the module key, is not 1. The board
     * type comes from moduleNames, with labels[3] when the key has no name.
     */
    private boolean addBoard(AtiPdu pdu, AtiIPDHost host) {
        long key = pdu.getValueAsLong(0);

        if (key == 1) {
            return true;
        }

        String idx = pdu.indexPortionOf(labels[4]);

        int ch = pdu.getValueAsInt(1);

        // Takes everything after the first dot, so "1.5" gives "5"; with no dot, indexOf returns
        // -1 and the whole index is kept.
        String altIdx = idx.substring(idx.indexOf('.') + 1);

        String name = moduleNames.get(key + "");

        if (name == null) {
            name = labels[3];
        }

        AtiIPDBoard board = new AtiIPDBoard();

        board.setSnmpIndex(ch);
        board.setIndex(idx);
        board.setAltIndex(altIdx);
        board.setType(name);

        host.node.addBoard(board);

        return true;
    }

    /**
     * Adds a board under a parent, using tokens of the row index: the second token as the parent
     * part and the third as the alternate index. A parent board is added first when boardWithIndex
     * finds none for that parent part.
     */
    private boolean addSubBoard(AtiPdu pdu, AtiIPDHost host) {

        long key = pdu.getValueAsLong(0);

        if (key == 1) {
            return true;
        }

        String idx = pdu.indexPortionOf(labels[32]);

        int ch = pdu.getValueAsInt(1);

        StringTokenizer tokens = new StringTokenizer(idx, "");
        String parentChIdx = tokens.nextToken();
        parentChIdx = tokens.nextToken();

        String altIdx = tokens.nextToken();

        String name = moduleNames.get(key + "");

        if (name == null) {
            name = labels[33];
        }

        // Prefixing the parent part with labels[31] gives both the placeholder parent's index and
        // the child's over-index, which ties the two together.
        String parentIdx = labels[31] + parentChIdx;

        if (host.node.boardWithIndex(parentChIdx) == null) {
            AtiIPDBoard board = new AtiIPDBoard();

            board.setSnmpIndex(parentIdx);
            board.setIndex(parentIdx);
            board.setAltIndex(parentChIdx);
            board.setType(name);

            host.node.addBoard(board);
        }

        AtiIPDBoard board = new AtiIPDBoard();

        board.setSnmpIndex(ch);
        board.setIndex(idx);
        board.setAltIndex(altIdx);
        board.setType(name);
        board.setOverIndex(parentIdx);

        host.node.addBoard(board);

        return true;
    }

    /**
     * Fills moduleDescriptions, keyed by index portion, for addChildBoard in the next state.
     */
    private boolean storeBoardType(AtiPdu pdu, AtiIPDHost host) {
        String name = pdu.getValueAsString(0);
        String key = pdu.indexPortionOf(labels[5]);

        AtiIPDDebug.msg(host, this.name, labels[6] + key + labels[7] + name);

        moduleDescriptions.put(key, name);

        return true;
    }

    /**
     * Written only in state 6 and read in state 7, which gives the child-board type.
     */
    Hashtable<String, String> moduleDescriptions = new Hashtable();

    /**
     * Works like addSubBoard, but the type comes from moduleDescriptions. No parent is created: a
     * row whose labels[37]-prefixed parent lookup fails is logged and skipped.
     */
    private boolean addChildBoard(AtiPdu pdu, AtiIPDHost host) {

        long key = pdu.getValueAsLong(0);

        if (key == 1) {
            return true;
        }

        String idx = pdu.indexPortionOf(labels[34]);

        int ch = pdu.getValueAsInt(1);

        StringTokenizer tokens = new StringTokenizer(idx, "");
        String parentChIdx = tokens.nextToken();
        parentChIdx = tokens.nextToken();

        String altIdx = tokens.nextToken();

        String name = moduleDescriptions.get(key + "");

        if (name == null) {
            name = labels[36];
        }

        AtiIPDBoard parent = host.node.boardWithIndex(labels[37] + parentChIdx);

        if (parent == null) {
            AtiIPDDebug.msg(host, this.name, labels[35] + parentChIdx);
            return true;
        }

        AtiIPDBoard board = new AtiIPDBoard();

        board.setSnmpIndex(ch);
        board.setIndex(idx);
        board.setAltIndex(altIdx);
        board.setType(name);
        // The child points at the parent's actual index, not at the prefixed lookup string.
        board.setOverIndex(parent.index());

        host.node.addBoard(board);

        return true;
    }

    /**
     * States 0–2 read fixed scalars with GET, and table states walk with GETNEXT.
     */
    @Override
    public void setSnmpType(AtiPdu outgoingPdu, AtiIPDHost host) {
        switch (currentState) {
            case STATE_0:
            case STATE_1:
            case STATE_2:
                outgoingPdu.setMsgTypeGet();
                // With controlFlag nonzero, execution falls through to default, so
                // setMsgTypeGetNext runs after setMsgTypeGet.
                if (DiscoveryProtocolConnection.controlFlag == 0) {
                    return;
                }
            default:
                outgoingPdu.setMsgTypeGetNext();
        }
    }
    /**
     * Shared text and OID prefixes, addressed by position throughout the class, so the order of
     * the entries must not change.
     */
    private static final String[] labels;

    static {
        // Runs once at class load and fills every static string before any instance method can
        // read labels.
        sysDescrOid = decodeString(toCharArray(""));
        versionText = decodeString(toCharArray(""));
        formatText = decodeString(toCharArray(""));
        vendorText = decodeString(toCharArray(""));
        nameOid = decodeString(toCharArray(""));
        oidBase = decodeString(toCharArray(""));
        shelfOid = decodeString(toCharArray(""));
        fanOid = decodeString(toCharArray(""));
        ifIndexOid = decodeString(toCharArray(""));
        modelText = decodeString(toCharArray(""));
        hostTypeText = decodeString(toCharArray(""));
        boardIndexOid = decodeString(toCharArray(""));
        slotOid = decodeString(toCharArray(""));
        statusOid = decodeString(toCharArray(""));
        boardTypeOid = decodeString(toCharArray(""));
        powerOid = decodeString(toCharArray(""));
        cardOid = decodeString(toCharArray(""));

        labels = new String[]{
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray(""))
        };
    }

    /**
     * Applies a fixed XOR only to single-character input; empty and longer strings come back
     * unchanged.
     */
    private static char[] toCharArray(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= STATE_4 ^ 77;
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        // Each character is XORed in place with one of five constants, chosen by its position
        // modulo 5, so character 5 uses the same constant as character 0.
        for (int i = 0; length > i; i++) {
            switch (i % 5) {
                case 0:
                    result[i] ^= 100;
                    break;
                case 1:
                    result[i] ^= 123;
                    break;
                case 2:
                    result[i] ^= 1;
                    break;
                case 3:
                    result[i] ^= 124;
                    break;
                default:
                    result[i] ^= 73;
            }
        }
        // The result is interned, so equal labels share one String instance.
        return new String(result).intern();
    }
}
