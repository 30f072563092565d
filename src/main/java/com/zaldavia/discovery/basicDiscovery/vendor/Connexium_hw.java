/*
 * Fetches one variable with a GET in a single non-table state, takes its text as the node's OS
 * version and sets a fixed OS type. Before the superclass handles the host, processHost derives
 * MAC addresses for interfaces 1 to 7 from the address of interface 8. This is skipped when
 * interface 501 already exists or interface 8 is missing.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class Connexium_hw extends AtiVendorExtension {

    private static final int defaultState = 0;

    private static final String defaultType;

    private static final String defaultVersion;

    private static final String[] strings;

    public Connexium_hw() {
    }

    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost ipdhost) {
        switch (currentState) {
            case 0:
                // This is the only variable requested, so readOsVersion reads it at position 0.
                pdu.addVar(strings[1]);
                break;

        }
    }

    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost ipdhost) {
        switch (currentState) {
            case 0:
                return readOsVersion(pdu, ipdhost);
            default:
                return true;
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        numStates = 1;
        checkForTable = new boolean[numStates];
        checkForTable[0] = false;
    }

    private boolean readOsVersion(AtiPdu pdu, AtiIPDHost ipdhost) {
        // The method returns false whether or not a version was found.
        AtiAsnOctets atiasnoctets = (AtiAsnOctets) pdu.getValue(0);
        String version = atiasnoctets.toString();
        if (version == null || version.length() == 0) {
            return false;
        }
        ipdhost.node.os().setType(strings[0]);
        ipdhost.node.os().setVersion(version);
        return false;
    }

    @Override
    public void setSnmpType(AtiPdu pdu, AtiIPDHost ipdhost) {
        // State 0 is set to GET; when branchFlag is nonzero, the later GET-NEXT call replaces
        // that, and every other state always uses GET-NEXT.
        if (currentState == 0) {
            pdu.setMsgTypeGet();
            if (DiscoveryProtocolConnection.branchFlag == 0) {
                return;
            }
        }
        pdu.setMsgTypeGetNext();
    }

    @Override
    public boolean processHost(AtiIPDHost ipdhost) {
        configureMacAddresses(ipdhost);
        return super.processHost(ipdhost);
    }

    private void configureMacAddresses(AtiIPDHost ipdhost) {
        int flag = DiscoveryProtocolConnection.branchFlag;
        if (ipdhost.node.interfaceWithIndex(501) != null) {
            return;
        }
        AtiIPDInterface baseInterface = ipdhost.node.interfaceWithIndex(8);
        if (baseInterface == null) {
            return;
        }
        // The base address text is parsed as hexadecimal, and text that is not hex throws
        // NumberFormatException.
        long baseMac = Long.parseLong(baseInterface.macAddress(), 16);
        AtiIPDDebug.msg(ipdhost, name, strings[4] +
                Long.toString(baseMac, 16)
                       .toUpperCase());
        // Interface i gets base + i + 2. For example, a base of 0x00A0F1000010 with i = 3 gives
        // A0F1000015, which has ten digits before the loop below runs.
        for (int i = 1; i <= 7; i++) {
            AtiIPDInterface intf = ipdhost.node.interfaceWithIndex(i);
            int j = 2;
            String mac = Long.toString(baseMac + ((long) i + (long) j), 16)
                    .toUpperCase();
            // Pad the address to twelve digits; with the flag set it is padded at least once.
            if (flag != 0) {
                mac = "" + mac;
            }
            while (mac.length() < 12) {
                mac = "" + mac;
            }
            intf.setMACAddress(mac);
            AtiIPDDebug.msg(ipdhost, name,
                            strings[2] +
                                    mac + strings[3] + intf.index());

        }

    }

    /**
     * Copies the text into a char array; a single character is XORed with (2 | 4) + 15 = 21.
     */
    private static char[] toCharArray(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = ((char) (ac[0] ^ ((char) ((2 | 4) + 15))));
        }
        return (ac);
    }

    /**
     * XORs each character with a key chosen by its position modulo 5; for example, position 4 uses
     * 21.
     */
    private static String decodeString(char[] ac) {
        int i = ac.length;

        for (int j = 0; i > j; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 21;
                    break;
            }
            ac[j] = ((char) (ac[j] ^ key));
        }

        return (new String(ac)).intern();
    }

    static {
        // Entry 0 is the OS type, entry 1 is the requested variable and entries 2 to 4 build the
        // log messages.
        String as[] = new String[5];
        as[0] = decodeString(toCharArray(""));
        as[1] = decodeString(toCharArray(""));
        as[2] = decodeString(toCharArray(""));
        as[3] = decodeString(toCharArray(""));
        as[4] = decodeString(toCharArray(""));
        strings = as;
        defaultType = decodeString(toCharArray(""));
        defaultVersion = decodeString(toCharArray(""));
    }
}
