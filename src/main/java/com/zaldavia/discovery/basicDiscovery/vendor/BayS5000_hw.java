package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnObjectId;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is used to get vendor specific information for Baystack 5000 series hardware.
 */
public class BayS5000_hw extends AtiVendorExtension implements AtiSnmpConsts {

    /**
     * Shows if the boards are found yet.
     */
    boolean boardsSeen = false;

    /**
     * State for getting the type from the Object ID
     */
    static final private int STATE_ZERO = 0;

    /**
     * State for getting information about the boards.
     */
    static final private int STATE_ONE = 1;

    /**
     * State for getting information about the ports
     */
    static final private int STATE_TWO = 2;

    /**
     * State for getting information for the interfaces.
     */
    static final private int STATE_THREE = 3;

    /**
     * Table of the type by the object ID
     */
    static Hashtable typeByObjectId;

    /**
     * Array of decoded strings
     */
    static final private String strings[];

    /**
     * Decoded strings that the class does not use.
     */
    private static final String firstSpareString;
    private static final String secondSpareString;
    private static final String thirdSpareString;
    private static final String fourthSpareString;
    private static final String fifthSpareString;

    static {
        firstSpareString = decodeString(toCharArray(""));
        secondSpareString = decodeString(toCharArray(""));
        thirdSpareString = decodeString(toCharArray(""));
        fourthSpareString = decodeString(toCharArray(""));
        fifthSpareString = decodeString(toCharArray(""));
        strings = new String[]{decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
                decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
                decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
                decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
                decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
                decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
                decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
                decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),};
        (typeByObjectId = new Hashtable()).put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    }

    /**
     * This method is used to get the software version from the system description.
     * @param host AtiIPDHost model object for the discovered host
     * @return boolean success
     * @see AtiVendorExtension#processHost
     */
    @Override
    public boolean processHost(AtiIPDHost host) {

        //Get the SystemDescription from the host
        String s = host.node.sysDescr();

        //Find the software version of the host
        int i = s.indexOf(strings[7]);
        int j = s.indexOf(strings[4]);
        if (j <= 0) {
            j = s.indexOf(strings[6]);
        }
        if (i > 0 && j > 0) {
            i += 6;
            String version = s.substring(i, j);
            host.node.os().setVersion(version);
            AtiIPDDebug.msg(host, name,
                    new StringBuilder(strings[9]).append(version).toString());
            return true;
        }

        //Find the software version of the host
        i = s.indexOf(strings[2]);
        if (i > 0) {
            i += 8;
            int end = s.indexOf(" ", i);
            String version = s.substring(i, end < 0 ? s.length() : end);
            host.node.os().setVersion(version);
            AtiIPDDebug.msg(host, name,
                    new StringBuilder(strings[8]).append(version).toString());
            return true;
        }

        //Find the software version of the host
        i = s.indexOf(strings[3]);
        if (i > 0) {
            i += 5;
            String version = s.substring(i);
            host.node.os().setVersion(version);
            AtiIPDDebug.msg(host, name, new StringBuilder(strings[1]).append(version).toString());
            return true;
        }

        //Find the software version of the host
        i = s.indexOf(strings[5]);
        if (i > 0) {
            i += 3;
            String version = s.substring(i);
            host.node.os().setVersion(version);
            AtiIPDDebug.msg(host, name, new StringBuilder(strings[0]).append(version).toString());
        }
        return true;
    }

    /**
     * This method is used to process a request for snmp data.
     * @param pdu an snmp object containng information returned by the host.
     * @param host AtiIPDHost model object to update
     * @return boolean success
     * @see AtiVendorExtension#processRow
     */
    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        boolean flag = true;
        switch (currentState) {
            case STATE_ONE: //Process the board information
                flag = addBoards(pdu, host);
                break;
            case STATE_TWO: //Process the port information
                flag = addPorts(pdu, host);
                break;
            case STATE_ZERO: //Get the type from the Object ID
                flag = setTypeFromObjectId(pdu, host);
                break;
            case STATE_THREE: //Assign the status of the interfaces.
                flag = assignInterfaceMacs(pdu, host);
                break;
        }
        return flag;
    }

    /**
     * This method is used to add variables to the next snmp request.
     *
     * @param pdu an snmp variable binding containing information about snmp request.
     * @param host AtiIPDHost model object being discovered.
     */
    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        int controlFlag = DiscoveryProtocolConnection.controlFlag;
        switch (currentState) {
            case STATE_ZERO: //Get the System Object Id
                pdu.addVar(strings[32]);
                if (controlFlag == 0) {
                    break;
                }
            case STATE_ONE: //Add variables for the board information
                pdu.addVar(strings[31]);
                if (controlFlag == 0) {
                    break;
                }
            case STATE_TWO: //Add variables for the port information
                pdu.addVar(strings[33]);
                pdu.addVar(strings[29]);
                if (controlFlag == 0) {
                    break;
                }
            case STATE_THREE: //Get the Virtual MAC
                pdu.addVar(strings[30]);
                break;
        }
    }

    /**
     * Initialize variables. Called just before the walk to specifiy how many get-next requests
     *  will be made (numStates) and whether or not a particular state produces tabular data.
     *
     * @see AtiVendorExtension#initialize
     */
    @Override
    public void initialize() {

        //Initialize the super class.
        super.initialize();

        //Setup the number of states.
        numStates = 4;

        //Create the array of booleans that indicate whether a state contains tabular information.
        checkForTable = new boolean[numStates];
        checkForTable[0] = false;
        checkForTable[1] = true;
        checkForTable[2] = true;
        checkForTable[3] = false;
    }

    /**
     * This method is used to get information to curry the MAC addresses for the interfaces
     * found by the discovery program.
     *
     * @param pdu an snmp variable binding containing the response to the last request.
     * @param host AtiIPDHost model object to which the Nodes being discovered belong.
     * @return boolean indicating success
     */
    private boolean assignInterfaceMacs(AtiPdu pdu, AtiIPDHost host) {
        int controlFlag = DiscoveryProtocolConnection.controlFlag;
        // Return if no interfaces in bayS5000 that do not have a MAC address
        if (host.node.invalidLanInterfaces() == 0) {
            return false;
        }

        // Cast the ASN object for the MAC address as
        //  octets object and use it to retrieve the value.
        AtiAsnOctets pMac = (AtiAsnOctets) pdu.getValue(strings[20]);
        if (pMac == null) {
            return false;
        }
        byte[] macBytes = pMac.getValue();
        String virtualMac = AtiConvert.byteToHexString(macBytes);
        AtiIPDDebug.msg(host, name,
                new StringBuilder(strings[18]).append(virtualMac).toString());

        // decrement the last byte of the MAC address
        macBytes[5]--;
        String interfaceMac = AtiConvert.byteToHexString(macBytes);
        AtiIPDDebug.msg(host, name,
                new StringBuilder(strings[21]).append(interfaceMac).toString());

        // for each Ethernet interface with a bridge port index greater than zero,
        //  set its MAC address taken from the virtual MAC
        Enumeration enumeration = host.node.interfaces();
        boolean checkForMore = controlFlag == 0;
        while (true) {
            if (checkForMore) {
                boolean hasMoreElements = enumeration.hasMoreElements();
                while (!hasMoreElements) {
                    // If the ARP cache has no entry for the host address, add one with
                    //  a MAC address computed from the virtual MAC
                    hasMoreElements = AtiDiscoveryState.getState().arpCache.containsIP(host.address());
                    if (controlFlag == 0) {
                        if (!hasMoreElements) {
                            macBytes[5]--;
                            String arpMac = AtiConvert.byteToHexString(macBytes);
                            while (arpMac.length() < 12) {
                                arpMac = new StringBuilder("").append(arpMac).toString();
                            }
                            AtiIPDDebug.msg(host, name, new StringBuilder(strings[19]).append(arpMac).toString());
                            AtiDiscoveryState.getState().arpCache.addToArpCache(host.address(), arpMac, null);
                        }
                        return false;
                    }
                }
            }
            checkForMore = true;
            AtiIPDInterface aipdi = (AtiIPDInterface) enumeration
                    .nextElement();
            if (!aipdi.isEthernet() && controlFlag == 0) {
                continue;
            }
            String bridgePortIndex = aipdi.bridgePortIndex();
            if (bridgePortIndex == null || bridgePortIndex.length() == 0 && controlFlag == 0) {
                continue;
            }
            if (Integer.parseInt(bridgePortIndex) <= 0 && controlFlag == 0) {
                continue;
            }
            while (interfaceMac.length() < 12) {
                interfaceMac = new StringBuilder("").append(interfaceMac).toString();
            }
            aipdi.setMACAddress(interfaceMac);
            AtiIPDDebug.msg(host, name, new StringBuilder(strings[22]).append(interfaceMac).append(strings[17]).append(aipdi.index()).toString());
        }
    }

    /**
     * This method is used to process response to snmp queries for the boards.
     * @param pdu an snmp variable binding containing the response to the last request.
     * @param host AtiIPDHost model object to which the boards belong.
     * @return boolean indicating success.
     */
    private boolean addBoards(AtiPdu pdu, AtiIPDHost host) {
        //If the boards have not been  seen yet.
        if (!boardsSeen &&
                //and there are boards for the host.
                host.node.numBoards() > 0 &&
                //If there is a profile for the host.
                host.profile() != null &&
                //and the profile property is set.
                host.profile().getPropertyAsBoolean(strings[10], false)) {
            AtiIPDDebug.msg(host, name, strings[12]);
            return false;
        }
        boardsSeen = true;
        AtiAsnInteger pBoardIndex = (AtiAsnInteger) pdu.getValue(strings[11]);
        if (pBoardIndex == null) {
            return false;
        }
        int boardIndex = pBoardIndex.value();

        //Create the new board.
        AtiIPDBoard board = new AtiIPDBoard();
        board.setSnmpIndex(boardIndex);
        board.setIndex(boardIndex);

        //Add the board to the node.
        host.node.addBoard(board);

        return true;
    }

    /**
     * This method is used to get the object ID from an snmp response.
     * @param pdu an snmp variable binding containing the response to the last request.
     * @param host AtiIPDHost model object to assign the operating system type.
     * @return boolean indicating success.
     */
    private boolean setTypeFromObjectId(AtiPdu pdu, AtiIPDHost host) {
        AtiAsnObjectId pObjectId = (AtiAsnObjectId) pdu.getValue(strings[26], false);
        if (pObjectId != null) {
            String objectId = pObjectId.toString();

            //Convert the object id.into a type.
            String type = (String) typeByObjectId.get(objectId);
            if (type == null) {
                type = strings[25];
            }

            //Assign the type to the host.
            AtiIPDDebug.msg(host, name, new StringBuilder(strings[23]).append(objectId).append(strings[24]).append(type).toString());
            host.node.setType(type);
        }
        return false;
    }

    /**
     * This method is used to process an snmp response of an error.
     * @param pdu an snmp variable binding containing the response to the last request.
     * @param host AtiIPDHost model object to which the error pertains.
     * @return boolean indicating success.
     */
    @Override
    public boolean processError(AtiPdu pdu, AtiIPDHost host) {
        switch (currentState) {
            case STATE_ZERO: //Get the Object ID
                if (pdu.getErrorStatus() == 2) {
                    AtiIPDDebug.msg(host, name, strings[28]);
                    return false;
                }
                break;
            case STATE_TWO: //Process the port information
                if (pdu.getErrorStatus() == 2) {
                    AtiIPDDebug.msg(host, name, strings[27]);
                    return false;
                }
                break;
            default:
                break;
        }
        return super.processError(pdu, host);
    }

    /**
     * This method is used to process responses to snmp gets of the port information
     * @param pdu an snmp variable binding containing the response to the last request.
     * @param host AtiIPDHost model object to which the boards belong.
     * @return boolean indicating success.
     */
    private boolean addPorts(AtiPdu pdu, AtiIPDHost host) {

        //If the boards have not been  seen yet.
        if (!boardsSeen &&
                //and there are boards for the host.
                host.node.numBoards() > 0 &&
                //If there is a profile for the host.
                host.profile() != null &&
                //and the profile property is set.
                host.profile().getPropertyAsBoolean(strings[14], false)) {
            AtiIPDDebug.msg(host, name, strings[13]);
            return false;
        }
        boardsSeen = true;
        AtiAsnInteger pBoardIndex = (AtiAsnInteger) pdu.getValue(strings[16]);
        if (pBoardIndex == null) {
            return false;
        }
        int boardIndex = pBoardIndex.value();
        AtiAsnInteger pPortNumber = (AtiAsnInteger) pdu.getValue(strings[15]);
        if (pPortNumber == null) {
            return false;
        }
        int portNumber = pPortNumber.value();
        AtiIPDPort port = new AtiIPDPort();
        port.setIndex(portNumber);
        port.setSnmpIndex(boardIndex + "" + portNumber);
        port.setOverIndex(boardIndex);

        //Add the port to the host
        host.node.addPort(port);
        return true;
    }

    /**
     * Method to translate an array of characters into a string.
     *
     * @param creyptChars array of characters to convert to string.
     * @return string created by converting the crypt characters using the XOR crypt.
     */
    static private String decodeString(char[] creyptChars) {
        int len = creyptChars.length;
        char[] decodechars = creyptChars;
        for (int i = 0; len > i; i++) {
            char[] decode = decodechars;
            int index = i;
            char currentChar = decode[index];
            switch (i % 5) {
                case 0:
                    decode[index] = (char) (currentChar ^ 119);
                    break;
                case 1:
                    decode[index] = (char) (currentChar ^ 95);
                    break;
                case 2:
                    decode[index] = (char) (currentChar ^ 51);
                    break;
                case 3:
                    decode[index] = (char) (currentChar ^ 16);
                    break;
                default:
                    decode[index] = (char) (currentChar ^ 56);
                    break;
            }
        }
        return new String(decodechars).intern();
    }

    /**
     * Method to prepare crypted strings for XOR crypt decoding.
     *
     * @param string string which will be converted to a character array.
     * @return array of characters for the parameter string.
     */
    static private char[] toCharArray(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '8';
        }
        return chars;
    }
}
