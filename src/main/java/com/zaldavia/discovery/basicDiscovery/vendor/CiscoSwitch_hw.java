/*
 * Runs a three-state SNMP discovery pass for a bridging device. processHost marks the node as a
 * bridge, fills in its OS details and chassis type through the shared helper, and then delegates
 * to the superclass. In each state, addVars chooses the variables to request and processRow passes
 * each returned row to one reader: the node state reads a chassis model, the card state adds one
 * board per row and the port state adds one port per row. The board and port readers share
 * boardsChecked, so the profile check on boards the node already has stops once either reader gets
 * past it.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class CiscoSwitch_hw extends CiscoCommon_hw implements AtiSnmpConsts, AtiFactoryNames {

    protected static final String CISCO;

    protected static final int[] chassisModel_b;

    protected static final String moduleIndex;
    protected static final String moduleType;
    protected static final String moduleName;
    protected static final String moduleSubType;
    protected static final String moduleStatus;

    protected static final String portModuleIndex;
    protected static final String portIndex;
    protected static final String portIfIndex;
    protected static final String portOperStatus;

    /**
     * State numbers, used both as values of currentState and as indexes into checkForTable.
     */
    protected static final int GET_NODE = 0;
    protected static final int GET_CARD = 1;
    protected static final int GET_PORT = 2;

    /**
     * Stays false while every row is being rejected by the profile check in readBoard or readPort;
     * the first row that passes sets it.
     */
    boolean boardsChecked = false;

    private static final String[] strings;

    public CiscoSwitch_hw() {
        super();
    }

    @Override
    public boolean processHost(AtiIPDHost host) {
        // The bridge flag, OS type, OS version and chassis type are all set on the node before the
        // superclass call.
        host.node.isBridge(true);
        CiscoUtil.setIOSVersionForHost(host, name);
        CiscoUtil.setChassisType(host, name);
        return super.processHost(host);
    }

    @Override
    public void initialize() {
        super.initialize();

        // Only the card and port states are marked as tables; the node state is not.
        numStates = 3;
        checkForTable = new boolean[numStates];
        checkForTable[GET_NODE] = false;
        checkForTable[GET_CARD] = true;
        checkForTable[GET_PORT] = true;

    }


    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {

        // Returns the reader's result for the current state; any state outside the three yields
        // true.
        switch (currentState) {
            case GET_NODE:
                return (readChassisModel(pdu, host));

            case GET_CARD:
                return readBoard(pdu, host);

            case GET_PORT:
                return readPort(pdu, host);
        }
        return true;
    }


    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        int flag = DiscoveryProtocolConnection.branchFlag;

        // With the flag set, each state also adds the variables of the following states.
        switch (currentState) {
            case GET_NODE:
                // When the flag is nonzero the node state falls through every case, so the PDU
                // gets nine variables: one plus four plus four.
                pdu.addVar(chassisModel_b);
                if (flag == 0) {
                    break;
                }

            case GET_CARD:
                pdu.addVar(strings[13]);
                pdu.addVar(strings[19]);
                pdu.addVar(strings[12]);
                pdu.addVar(strings[17]);
                if (flag == 0) {
                    break;
                }

            case GET_PORT:
                pdu.addVar(strings[16]);
                pdu.addVar(strings[18]);
                pdu.addVar(strings[15]);
                pdu.addVar(strings[14]);
                break;
        }
    }


    private boolean readBoard(AtiPdu pdu, AtiIPDHost host) {
        // Boards already known may be kept when the profile asks for it.
        if (!boardsChecked && host.node.numBoards() > 0) {
            // Returning false here leaves boardsChecked unset, so each later row repeats this
            // check.
            if (host.profile() != null && host.profile().getPropertyAsBoolean(
                    strings[5], false)) {
                AtiIPDDebug.msg(host, name, strings[3]);
                return false;
            }
        }
        boardsChecked = true;
        // A missing module index, type or name column rejects the row and no board is added.
        AtiAsnInteger module_id = (AtiAsnInteger) pdu.getValue(
                strings[6]);
        if (module_id == null) {
            return false;
        }
        int index = module_id.value();

        AtiAsnInteger module_type = (AtiAsnInteger) pdu.getValue(
                strings[4]);
        if (module_type == null) {
            return (false);
        }
        int type = -1;
        AtiAsnOctets module_name = (AtiAsnOctets) pdu.getValue(strings[2]);
        if (module_name == null) {
            return (false);
        }
        String typeName = module_name.toString();

        // The board takes its index from the module index column, an over-index of 0 and the
        // module name text as its type.
        AtiIPDBoard board = new AtiIPDBoard();
        board.setIndex(index);
        board.setOverIndex(0);
        board.setType(typeName);
        if (-1 != type) {
            board.setAltIndex(type);
        }
        host.node.addBoard(board);

        return (true);
    }



    /**
     * Reads the chassis model unless the node type is already known.
     */
    private boolean readChassisModel(AtiPdu pdu, AtiIPDHost host) {

        // The node type may already have been set by the chassis lookup in processHost; the method
        // returns false on every path.
        String type = host.node.type();
        if (type != null && type.length() > 0) {
            AtiIPDDebug.msg(host, name, strings[0]);
            return false;
        }

        // If the model value is absent, the node type is left as it was.
        AtiAsnOctets chModel = (AtiAsnOctets) pdu.getValue(chassisModel_b);
        if (chModel != null) {
            String s = chModel.toString();
            AtiIPDDebug.msg(host, name, strings[1] + s);
            host.node.setType(s);
        }

        return false;
    }

    private boolean readPort(AtiPdu pdu, AtiIPDHost host) {

        // This is the same check as in readBoard, but with its own property key and message;
        // passing it in either reader sets the shared flag for both.
        if (!boardsChecked && host.node.numBoards() > 0) {
            if (host.profile() != null && host.profile().getPropertyAsBoolean(
                    strings[7], false)) {
                AtiIPDDebug.msg(host, name, strings[11]);
                return false;
            }
        }
        boardsChecked = true;

        int ifIndex;
        int mpIndex;
        int pIndex;
        // The interface, module and port index columns must all be present; if any one is missing,
        // the row is rejected.
        AtiAsnInteger pifIndex = (AtiAsnInteger) pdu.getValue(
                strings[8]);
        if (pifIndex == null) {
            return false;
        }
        ifIndex = pifIndex.value();

        AtiAsnInteger pmoduleIndex = (AtiAsnInteger) pdu.getValue(
                strings[10]);
        if (pmoduleIndex == null) {
            return false;
        }
        mpIndex = pmoduleIndex.value();

        AtiAsnInteger pportIndex = (AtiAsnInteger) pdu.getValue(
                strings[9]);
        if (pportIndex == null) {
            return false;
        }
        pIndex = pportIndex.value();

        // Example: a row with ifIndex 10, module 2 and port 3 gives a port with interface index
        // 10, index 3 and over-index 2, which equals the module index that readBoard stores as a
        // board index.
        AtiIPDPort port = new AtiIPDPort();
        port.setInterfaceIndex(ifIndex);
        port.setIndex(pIndex);
        port.setOverIndex(mpIndex);

        host.node.addPort(port);

        return true;
    }

    /**
     * Copies the text into a char array; a one-character input is first XORed with 0x2e, before
     * decodeString applies its own keys.
     */
    private static char[] toCharArray(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = ((char) (ac[0] ^ 0x2e));
        }
        return (ac);
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5 and returns the
     * interned result; for example, position 7 uses the key for 7 % 5 = 2, which is 35.
     */
    private static String decodeString(char[] ac) {
        int i = ac.length;

        for (int j = 0; i > j; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 46;
                    break;
            }
            ac[j] = ((char) (ac[j] ^ key));
        }

        return (new String(ac)).intern();
    }

    static {
        // Fills the named column constants and the twenty-entry table that the readers and addVars
        // index by number.
        String[] s = new String[20];
        portOperStatus = decodeString(toCharArray(""));
        CISCO = decodeString(toCharArray(""));
        moduleType = decodeString(toCharArray(""));
        moduleName = decodeString(toCharArray(""));
        moduleSubType = decodeString(toCharArray(""));
        portModuleIndex = decodeString(toCharArray(""));
        portIndex = decodeString(toCharArray(""));
        moduleIndex = decodeString(toCharArray(""));
        moduleStatus = decodeString(toCharArray(""));
        portIfIndex = decodeString(toCharArray(""));
        s[0] = decodeString(toCharArray(""));
        s[1] = decodeString(toCharArray(""));
        s[2] = decodeString(toCharArray(""));
        s[3] = decodeString(toCharArray(""));
        s[4] = decodeString(toCharArray(""));
        s[5] = decodeString(toCharArray(""));
        s[6] = decodeString(toCharArray(""));
        s[7] = decodeString(toCharArray(""));
        s[8] = decodeString(toCharArray(""));
        s[9] = decodeString(toCharArray(""));
        s[10] = decodeString(toCharArray(""));
        s[11] = decodeString(toCharArray(""));
        s[12] = decodeString(toCharArray(""));
        s[13] = decodeString(toCharArray(""));
        s[14] = decodeString(toCharArray(""));
        s[15] = decodeString(toCharArray(""));
        s[16] = decodeString(toCharArray(""));
        s[17] = decodeString(toCharArray(""));
        s[18] = decodeString(toCharArray(""));
        s[19] = decodeString(toCharArray(""));
        strings = s;
    }

    static {
        chassisModel_b = new int[]{};
    }
}
