/*
 * Reads a router's system type, description, boards and ports over SNMP, using a nine-state
 * machine held in the inherited currentState. For each state, addVars picks the object identifiers
 * to request and setSnmpType picks GET for the first state and GET-NEXT for the others. processRow
 * sends each response row to a handler that writes results onto host.node. processSystem names the
 * node and sets its OS version, processBoard adds boards, and processPort adds a port wherever its
 * MAC address matches a known interface. addVars stores the port OID prefix in currentOid, which
 * processPort strips from response OIDs, so addVars must run first for the same state.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Enumeration;
import java.util.Hashtable;

public class BayRouter_hw extends AtiVendorExtension {

    private static final String secondDecoded;

    private static final String firstDecoded;

    private static final String tenthDecoded;

    private static final String eighthDecoded;

    private static final String seventhDecoded;

    private static final String eleventhDecoded;

    private static final String fifthDecoded;

    private static final String ninthDecoded;

    private static final String thirdDecoded;

    private static final String sixthDecoded;

    private static final String fourthDecoded;

    /**
     * States are numbered 0 to 8 in request order, which must agree with numStates = 9 in
     * initialize and with the fall-through order in addVars.
     */
    private static final int stateSystemInfo = 0;

    private static final int stateBoardInfo = 1;

    private static final int statePortA = 2;

    private static final int statePortB = 3;

    private static final int statePortC = 4;

    private static final int statePortD = 5;

    private static final int statePortE = 6;

    private static final int statePortF = 7;

    private static final int statePortG = 8;

    /**
     * Holds the port table prefix last requested by addVars, and processPort cuts it off response
     * OIDs. Its length plus one, for the separating dot, is where the row index starts.
     */
    private String currentOid = "";

    /**
     * Maps Integer type codes to display names, and processSystem uses a missing key to choose its
     * fallback name.
     */
    static Hashtable systemTypeNames;

    static Hashtable boardTypeNames;

    /**
     * Holds the twenty request OIDs, value names and message fragments, read only by fixed index.
     */
    private static final String[] stringTable;

    // decodes the string constants and loads the type name tables
    static {
        // Each constant passes through toCharArray and then decodeString, and the two type tables
        // are filled after stringTable is set.
        String[] strings = new String[20];
        firstDecoded = decodeString(toCharArray(""));
        secondDecoded = decodeString(toCharArray(""));
        thirdDecoded = decodeString(toCharArray(""));
        fourthDecoded = decodeString(toCharArray(""));
        fifthDecoded = decodeString(toCharArray(""));
        sixthDecoded = decodeString(toCharArray(""));
        seventhDecoded = decodeString(toCharArray(""));
        eighthDecoded = decodeString(toCharArray(""));
        ninthDecoded = decodeString(toCharArray(""));
        tenthDecoded = decodeString(toCharArray(""));
        eleventhDecoded = decodeString(toCharArray(""));
        strings[0] = decodeString(toCharArray(""));
        strings[1] = decodeString(toCharArray(""));
        strings[2] = decodeString(toCharArray(""));
        strings[3] = decodeString(toCharArray(""));
        strings[4] = decodeString(toCharArray(""));
        strings[5] = decodeString(toCharArray(""));
        strings[6] = decodeString(toCharArray(""));
        strings[7] = decodeString(toCharArray(""));
        strings[8] = decodeString(toCharArray(""));
        strings[9] = decodeString(toCharArray(""));
        strings[10] = decodeString(toCharArray(""));
        strings[11] = decodeString(toCharArray(""));
        strings[12] = decodeString(toCharArray(""));
        strings[13] = decodeString(toCharArray(""));
        strings[14] = decodeString(toCharArray(""));
        strings[15] = decodeString(toCharArray(""));
        strings[16] = decodeString(toCharArray(""));
        strings[17] = decodeString(toCharArray(""));
        strings[18] = decodeString(toCharArray(""));
        strings[19] = decodeString(toCharArray(""));
        stringTable = strings;
        systemTypeNames = new Hashtable<>();
        // Both tables are filled by the inherited parseNumericEnumFile, one source name and one
        // extra argument each, before any instance runs.
        AtiVendorExtension.parseNumericEnumFile(decodeString(toCharArray("")),
                systemTypeNames, decodeString(toCharArray("")));
        boardTypeNames = new Hashtable<>();
        AtiVendorExtension.parseNumericEnumFile(decodeString(toCharArray("")), boardTypeNames,
                decodeString(toCharArray("")));
    }

    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        // States 2 to 8 all walk port tables that share one row layout, so a single handler serves
        // them, and an unknown state returns true without reading the PDU.
        switch (currentState) {
            case stateSystemInfo: {
                return processSystem(pdu, host);
            }
            case stateBoardInfo: {
                return processBoard(pdu, host);
            }
            case statePortA:
            case statePortB:
            case statePortC:
            case statePortD:
            case statePortE:
            case statePortF:
            case statePortG: {
                return processPort(pdu, host);
            }
            default: {
                return true;
            }
        }
    }

    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        // The flag is read once into a local, so every case in a single call sees the same value.
        int controlFlag = DiscoveryProtocolConnection.controlFlag;
        // the cases fall through to the following ones only while controlFlag is set
        switch (currentState) {
            case (stateSystemInfo): {
                // The system state is the only one that requests two variables in one PDU.
                pdu.addVar(stringTable[10]);
                pdu.addVar(stringTable[13]);
                if (controlFlag == 0) return;
            }
            case (stateBoardInfo): {
                pdu.addVar(stringTable[12]);
                if (controlFlag == 0) return;
            }
            case (statePortA): {
                // currentOid is set before the request is added so that processPort can parse the
                // reply against the same prefix.
                currentOid = stringTable[11];
                pdu.addVar(currentOid);
                if (controlFlag == 0) return;
            }
            case (statePortB): {
                currentOid = stringTable[19];
                pdu.addVar(currentOid);
                if (controlFlag == 0) return;
            }
            case (statePortC): {
                currentOid = stringTable[16];
                pdu.addVar(currentOid);
                if (controlFlag == 0) return;
            }
            case (statePortD): {
                currentOid = stringTable[14];
                pdu.addVar(currentOid);
                if (controlFlag == 0) return;
            }
            case (statePortE): {
                currentOid = stringTable[15];
                pdu.addVar(currentOid);
                if (controlFlag == 0) return;
            }
            case (statePortF): {
                currentOid = stringTable[18];
                pdu.addVar(currentOid);
                if (controlFlag == 0) return;
            }
            case (statePortG): {
                currentOid = stringTable[17];
                pdu.addVar(currentOid);
                return;
            }
            default:
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // checkForTable is sized from numStates, so adding a state means raising this count and
        // giving the new index a value.
        numStates = 9;
        checkForTable = new boolean[numStates];
        checkForTable[stateSystemInfo] = false;
        // Every state except the first is flagged for a table check, matching the GET-NEXT walks
        // chosen in setSnmpType.
        checkForTable[stateBoardInfo] = true;
        checkForTable[statePortA] = true;
        checkForTable[statePortB] = true;
        checkForTable[statePortC] = true;
        checkForTable[statePortD] = true;
        checkForTable[statePortE] = true;
        checkForTable[statePortF] = true;
        checkForTable[statePortG] = true;
    }

    private boolean processBoard(AtiPdu pdu, AtiIPDHost host) {
        boolean result = false;
        // A reply without the board type value adds no board and returns false.
        AtiAsnInteger boardValue = (AtiAsnInteger) pdu.getValue(stringTable[8]);
        if (boardValue == null) return result;
        Integer boardInt = new Integer(boardValue.value());
        String boardType = (String) boardTypeNames.get(boardInt);
        // An unknown code gets a name built from a fixed prefix and the number, for example the
        // prefix followed by 42 for code 42.
        if (boardType == null) boardType = stringTable[7] + boardInt + "";
        String temp = pdu.getOid(0).toString();
        // The board index is what follows the table prefix and its dot, so an OID of P.4 under
        // prefix P gives index "4".
        String index = temp.substring(stringTable[6].length() + 1);
        AtiIPDBoard board = new AtiIPDBoard();
        board.setIndex(index);
        board.setOverIndex(0);
        board.setType(boardType);
        // The name joins index, a literal 0 and the type, so index "4" with type T gives "40T".
        board.setInternalName(index + "" + 0 + boardType);
        host.node.addBoard(board);
        return true;
    }

    @Override
    public boolean processError(AtiPdu pdu, AtiIPDHost host) {
        switch (currentState) {
            case stateSystemInfo:
                // In SNMP, error status 2 is noSuchName. For the system request it is logged and
                // false is returned, and every other error, and every other state, goes to the
                // base class.
                if (pdu.getErrorStatus() == 2) {
                    AtiIPDDebug.msg(host, name, stringTable[9]);
                    return false;
                }
                break;
            default:
                break;
        }
        return super.processError(pdu, host);
    }

    private boolean processSystem(AtiPdu pdu, AtiIPDHost host) {
        AtiAsnInteger systemObjectValue;
        // The extra false argument is passed only on this lookup. The type is optional, since a
        // missing value leaves the node type unchanged.
        systemObjectValue = (AtiAsnInteger) pdu.getValue(stringTable[0], false);
        if (systemObjectValue != null) {
            Integer systemType = new Integer(systemObjectValue.value());
            String systemStringType = (String) systemTypeNames.get(systemType);
            // A code not in systemTypeNames falls back to one fixed name, so the node type is
            // always set when the value is present.
            if (systemStringType == null) systemStringType = stringTable[4];
            AtiIPDDebug.msg(host, name, stringTable[2] + systemType + stringTable[3] + systemStringType);
            host.node.setType(systemStringType);
        }
        // The description value is cast and used without a null check, so the reply is expected to
        // contain it.
        String systemDescription = ((AtiAsnOctets) pdu.getValue(stringTable[5])).toString();
        AtiIPDDebug.msg(host, name, stringTable[1] + systemDescription);
        host.node.os().setVersion(systemDescription);
        // processSystem always returns false, unlike processPort, which returns true on every path
        // that completes.
        return false;
    }

    public boolean processPort(AtiPdu pdu, AtiIPDHost host) {
        int controlFlag = DiscoveryProtocolConnection.controlFlag;
        // The MAC address is turned into a hex string so it can be compared by equals with each
        // interface's macAddress string.
        String portMac = AtiConvert.byteToHexString(((AtiAsnOctets) pdu.getValue(currentOid)).getValue());
        String temp = pdu.getOid(0).toString();
        // The suffix after the prefix must hold a board index and a port index separated by a dot.
        // For example, "3.12" gives board "3" and port "12".
        String portIndex = temp.substring(currentOid.length() + 1);
        // indexOf finds the first dot, so only the board part is cut at it and any further dots
        // stay in the port index.
        String boardIndex = portIndex.substring(0, portIndex.indexOf('.'));
        portIndex = portIndex.substring(portIndex.indexOf('.') + 1);
        Enumeration interfaces = host.node.interfaces();
        boolean skipCheck = controlFlag != 0;
        // adds a port for the interface whose MAC address matches
        while (skipCheck || interfaces.hasMoreElements()) {
            skipCheck = false;
            AtiIPDInterface intf = (AtiIPDInterface) interfaces.nextElement();
            if (intf.macAddress().equals(portMac)) {
                AtiIPDPort port = new AtiIPDPort();
                port.setInterfaceIndex(intf.index());
                port.setIndex(portIndex);
                port.setOverIndex(boardIndex);
                port.setInternalName("" + portIndex);
                host.node.addPort(port);
                // With the flag at zero, the walk ends at the first interface whose MAC matches,
                // so at most one port is added per row.
                if (controlFlag == 0) return true;
            }
        }
        return true;
    }

    @Override
    public void setSnmpType(AtiPdu pdu, AtiIPDHost host) {
        // The system state fetches fixed scalars with GET, while table states step through rows
        // with GET-NEXT.
        if (currentState == stateSystemInfo) {
            pdu.setMsgTypeGet();
            // A nonzero flag lets the system state fall through, so GET-NEXT overrides the GET set
            // just above.
            if (DiscoveryProtocolConnection.controlFlag == 0) return;
        }
        pdu.setMsgTypeGetNext();
    }

    private static char[] toCharArray(String orig) {
        char chars[] = orig.toCharArray();
        // A one-character input has its single char XORed with 0x7c before decodeString applies
        // its own keys.
        if (chars.length == 1) chars[0] ^= 0x7c;
        return chars;
    }

    private static String decodeString(char chars[]) {
        for (int len = chars.length, i = 0; i < len; i++) {
            char k;
            // The key cycles with period five over the position, so chars 0 and 5 share one key
            // and chars 4 and 9 share another.
            switch (i % 5) {
                case 0:
                    k = 'z';
                    break;
                case 1:
                    k = '\t';
                    break;
                case 2:
                    k = '\003';
                    break;
                case 3:
                    k = '\034';
                    break;
                default:
                    k = '|';
                    break;
            }
            chars[i] ^= k;
        }

        // The decoded chars are interned, so equal constants share one String instance.
        return (new String(chars)).intern();
    }

}
