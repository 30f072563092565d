/*
 * Drives a three-state SNMP walk of a switch for layer 2 discovery: addVars chooses the OIDs to
 * request for currentState, and processRow sends each returned row to a handler for that state.
 * State zero records aggregate ports on the node through Layer2Port.getOrCreatePort. State one
 * stores the switch base MAC in macAddress and registers it with the processor's layer2Discovery.
 * State two fills in aggKey and rawId on ports the node already holds, and because it compares
 * against macAddress it relies on state one having run first on the same instance. All OIDs, debug
 * message prefixes and the compared constant come from a static table built by decodeString at
 * class load.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

/**
 * Layer 2 vendor extension for Centillion switches.
 * <P>
 * State 0: Read the aggregate port entries.<BR>
 * State 1: Read the base MAC address of the switch.<BR>
 * State 2: Read the MAC addresses seen on the ports.<BR>
 */
public class CentillionSwitch_L2 extends AtiLayer2VendorExtension {
    private static final int STATE_ZERO = 0;

    private static final String constantStringL;
    private static final String constantStringI;
    private static final String constantStringE;
    private static final String constantStringH;
    private static final String constantStringD;
    private static final String constantStringF;
    private static final String constantStringJ;
    private static final String constantStringC;
    private final static int STATE_ONE = 1;

    /**
     * Base MAC from state one, as a hex string. It stays null until a value is read, and while it
     * is null the equality checks in state two never match it.
     */
    private String macAddress;
    private static final String constantStringK;
    private final static int STATE_TWO = 2;

    private static final String[] decodedStrings;

    static {
        // The table is filled in a local array and assigned to decodedStrings only after all 23
        // entries are set. The handlers refer to the entries by their fixed index.
        String[] strings = new String[23];
        constantStringL = decodeString(toCharArray(""));
        constantStringI = decodeString(toCharArray(""));
        constantStringE = decodeString(toCharArray(""));
        constantStringH = decodeString(toCharArray(""));
        constantStringD = decodeString(toCharArray(""));
        constantStringF = decodeString(toCharArray(""));
        constantStringJ = decodeString(toCharArray(""));
        constantStringC = decodeString(toCharArray(""));
        constantStringK = decodeString(toCharArray(""));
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
        strings[20] = decodeString(toCharArray(""));
        strings[21] = decodeString(toCharArray(""));
        strings[22] = decodeString(toCharArray(""));
        decodedStrings = strings;
    }

    /**
     * Adds the OIDs to request for the current state.
     *
     * @param pdu Protocol data unit the variables are added to.
     * @param dev AtiIPDHost that represents the device the PDU is for.
     */
    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost dev) {
        // With flowFlag zero, each state adds only its own variables. Otherwise the cases fall
        // through, so state zero adds all eight variables and state one adds four.
        boolean _skip = AtiLayer2Device.flowFlag == 0;
        switch (currentState) {
            case STATE_ZERO:
                pdu.addVar(decodedStrings[0]);
                pdu.addVar(decodedStrings[2]);
                pdu.addVar(decodedStrings[7]);
                pdu.addVar(decodedStrings[1]);
                if (_skip) {
                    return;
                }
            case STATE_ONE:
                pdu.addVar(decodedStrings[5]);
                if (_skip) return;
            case STATE_TWO:
                pdu.addVar(decodedStrings[4]);
                pdu.addVar(decodedStrings[6]);
                pdu.addVar(decodedStrings[3]);
        }
    }

    /**
     * The information we are after is in tables. Set up this array to indicate if the state is a tablular one or
     * not. This information is used to figure out which OIDs were returned by the managed device.
     */
    @Override
    public void initialize() {
        super.initialize();
        // There are three states: states zero and two are walked as tables, and state one is read
        // as a single value. The array is indexed by the STATE constants, so numStates must cover
        // each of them.
        numStates = 3;
        checkForTable = new boolean[numStates];
        checkForTable[STATE_ZERO] = true;
        checkForTable[STATE_ONE] = false;
        checkForTable[STATE_TWO] = true;
    }

    private boolean processBaseMac(AtiPdu pdu, AtiIPDHost dev) {
        final AtiLayer2Host l2Host = (AtiLayer2Host) dev;
        final AtiLayer2Device node = l2Host.node;
        final AtiLayer2VendorProcessor proc = (AtiLayer2VendorProcessor) processor;
        AtiAsnOctets asnVal = (AtiAsnOctets) pdu.getValue(decodedStrings[22]);
        // A missing value leaves macAddress unchanged and registers nothing.
        if (asnVal != null) {
            //Get mac address
            macAddress = AtiConvert.byteToHexString(asnVal.getValue());
            AtiIPDDebug.msg(l2Host, name, new StringBuilder(decodedStrings[21]).append(macAddress).toString());

            proc.layer2Discovery.addMacAddress(macAddress, node);
        }
        // Returns false whether or not a value was found.
        return false;
    }

    private boolean processAggregatePort(AtiPdu pdu, AtiIPDHost dev) {
        final AtiLayer2Host l2h = (AtiLayer2Host) dev;
        final AtiLayer2Device node = l2h.node;

        final AtiAsnInteger portSpeedValue;
        final int portKey, aggKey;
        final byte[] rawId;
        String aggKeyString;

        // **********************************************
        // AGGREGATE keys
        // **********************************************
        portSpeedValue = (AtiAsnInteger) pdu.getValue(decodedStrings[20]);
        final int portSpeed = portSpeedValue.value();

        // Only rows whose value is exactly 1 create a port. Any other value skips the row but
        // still returns true.
        if (1 != portSpeed) {
            return true;
        }

        portKey = ((AtiAsnInteger) pdu.getValue(decodedStrings[17])).value();
        aggKey = ((AtiAsnInteger) pdu.getValue(decodedStrings[19])).value();

        rawId = ((AtiAsnOctets) pdu.getValue(decodedStrings[18])).getValue();


        // A six-byte id becomes a hex string unless flowFlag is nonzero. Ids of any other length,
        // and six-byte ids when flowFlag is set, become a String built from the bytes with the
        // platform default charset.
        if (6 == rawId.length) { // mac addr
            aggKeyString = AtiConvert.byteToHexString(rawId);
            if (AtiLayer2Device.flowFlag != 0) {
                aggKeyString = new String(rawId);
            }
        } else {
            aggKeyString = new String(rawId);
        }

        // The port name joins the two keys as digits with no separator, so portKey 3 and aggKey 12
        // give "312". aggKey is also passed on its own as the first argument.
        Layer2Port.getOrCreatePort(aggKey, portKey + "" + aggKey, aggKeyString, node);
        return true;
    }

    private boolean processPortMac(AtiPdu pdu, AtiIPDHost dev) {
        final AtiLayer2Host l2Host = (AtiLayer2Host) dev;
        final AtiLayer2Device node = l2Host.node;
        String s;
        //First let's make sure the mac addresses are not the same

        byte[] b = ((AtiAsnOctets) pdu.getValue(decodedStrings[15])).getValue();
        // Drops the first four characters of the hex form before comparing with macAddress. A
        // match means the entry is the switch's own address, so the row is skipped.
        s = AtiConvert.byteToHexString(b).substring(4);
        if (s.equals(macAddress)) {
            return true;
        }

        b = ((AtiAsnOctets) pdu.getValue(decodedStrings[12])).getValue();
        s = AtiConvert.byteToHexString(b).substring(4);
        // Rows whose second address equals a fixed table constant or the switch's own MAC are
        // skipped.
        if (s.equals(decodedStrings[14])) {
            return true;
        }
        if (s.equals(macAddress)) {
            return true;
        }

        // the port index is the OID suffix
        final String portId = pdu.getOid(decodedStrings[16]).toString().substring(decodedStrings[9].length() + 1);
        final int idx = Integer.parseInt(portId);
        if (idx == 0)// just skip this
            return true;


        // save this raw value
        b = ((AtiAsnOctets) pdu.getValue(decodedStrings[13])).getValue();
        Layer2Port p;
        // Only ports the node already holds are updated. Rows for any other index are ignored but
        // still return true.
        if ((p = node.getPort(idx)) != null) {
            // The first two raw bytes are appended as signed numbers, so b needs at least two
            // bytes at this point.
            AtiIPDDebug.msg(l2Host, name, new StringBuilder(decodedStrings[11]).append(b[0]).append(" ").append(b[1])
                    .append(decodedStrings[8]).append(s).append(decodedStrings[10]).append(portId).toString());

            // Save the raw id.
            p.aggKey = s;
            p.rawId = b;
        }
        return true;
    }

    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost dev) {
        // States outside zero to two return true without reading the PDU.
        switch (currentState) {
            case STATE_ZERO:
                return processAggregatePort(pdu, dev);
            case STATE_ONE:
                return processBaseMac(pdu, dev);
            case STATE_TWO:
                return processPortMac(pdu, dev);
        }
        return true;
    }

    private static char[] toCharArray(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is flipped with 45 here. That character is then XORed with 39
        // in decodeString, a net XOR of 10.
        if (chars.length == 1) {
            chars[0] ^= 45;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int len = chars.length;
        char[] chars1 = chars;
        // Each character is XORed with a key picked by its index mod 5 from 39, 81, 23, 118 and
        // 45, so index 7 uses 23. The input array is changed in place.
        for (int i = 0; (len = chars1.length) > i; i++) {
            char temp = chars1[i];
            switch (i % 5) {
                case 0:
                    temp ^= 39;
                    break;
                case 1:
                    temp ^= 81;
                    break;
                case 2:
                    temp ^= 23;
                    break;
                case 3:
                    temp ^= 118;
                    break;
                default:
                    temp ^= 45;
                    break;
            }
            chars1[i] = temp;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars1).intern();
    }
}
