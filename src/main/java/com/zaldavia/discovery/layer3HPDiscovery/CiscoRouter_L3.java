package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.StringTokenizer;

/**
 * This class defines a layer 3 vendor extension processor for
 * Cisco routers.  It works in two states:
 * <ol>
 * <li>Associate <code>RouteCollector</code> objects with their
 * <code>Layer3Interface</code> objects.
 * <li>Link <code>RouteCollector</code> objects to neighbor routers.
 * </ol>
 *
 * @see AtiLayer3Host
 * @see AtiLayer3VendorExtension
 * @see Layer3Interface
 * @see RouteCollector
 */

public class CiscoRouter_L3 extends AtiLayer3VendorExtension {

    private static final String vendorPrefixA;
    private static final String vendorPrefixB;
    private static final String vendorPrefixC;
    private static final String vendorPrefixD;
    private static final String vendorPrefixE;
    private static final int defaultIndex = 0;
    private static final int firstIndex = 1;
    private static final String[] texts;

    static {
        String[] decoded = new String[24];
        vendorPrefixB = decodeString(toCharArray(""));
        vendorPrefixA = decodeString(toCharArray(""));
        vendorPrefixD = decodeString(toCharArray(""));
        vendorPrefixC = decodeString(toCharArray(""));
        vendorPrefixE = decodeString(toCharArray(""));
        decoded[0] = decodeString(toCharArray(""));
        decoded[1] = decodeString(toCharArray(""));
        decoded[2] = decodeString(toCharArray(""));
        decoded[3] = decodeString(toCharArray(""));
        decoded[4] = decodeString(toCharArray(""));
        decoded[5] = decodeString(toCharArray(""));
        decoded[6] = decodeString(toCharArray(""));
        decoded[7] = decodeString(toCharArray(""));
        decoded[8] = decodeString(toCharArray(""));
        decoded[9] = decodeString(toCharArray(""));
        decoded[10] = decodeString(toCharArray(""));
        decoded[11] = decodeString(toCharArray(""));
        decoded[12] = decodeString(toCharArray(""));
        decoded[13] = decodeString(toCharArray(""));
        decoded[14] = decodeString(toCharArray(""));
        decoded[15] = decodeString(toCharArray(""));
        decoded[16] = decodeString(toCharArray(""));
        decoded[17] = decodeString(toCharArray(""));
        decoded[18] = decodeString(toCharArray(""));
        decoded[19] = decodeString(toCharArray(""));
        decoded[20] = decodeString(toCharArray(""));
        decoded[21] = decodeString(toCharArray(""));
        decoded[22] = decodeString(toCharArray(""));
        decoded[23] = decodeString(toCharArray(""));
        texts = decoded;
    }

    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {

        switch (currentState) {
            case defaultIndex:
                pdu.addVar(texts[23]);
                pdu.addVar(texts[22]);
                if (AtiLayer3Host.debugLevel == 0) {
                    break;
                }
            case firstIndex:
                pdu.addVar(texts[20]);
                pdu.addVar(texts[21]);
                break;
        }//switch
    }

    /**
     * Search for an IP address in the text.
     * @param name Search this text for an IP address.
     * @return The first IP address found in the text or null
     * if none.
     */
    private String extractIpAddress(String name) {
        int debugLevel = AtiLayer3Host.debugLevel;
        char c;
        int idx = -1;
        //States: 0 searching, 1 skipping an overlong number,
        //2 inside an octet, 3 after a period
        int state = 0;
        int digitCount = 0;
        int periodCount = 0;
        int startIndex = 0;

        boolean isDone;
        if (debugLevel != 0) {
            isDone = false;
        } else {
            isDone = true;
        }
        for (; ; ) {//for
            if (isDone) {
                if (startIndex < name.length()) {
                    isDone = false;
                    continue;
                }
                c = (char) state;
                if (debugLevel == 0) {
                    if (c == '\u0002' && periodCount == 3) {
                        //Build the IP address and return it
                        return name.substring(idx);
                    }
                    return null;
                }
            } else {
                c = name.charAt(startIndex);
            }

            switch (state) {
                case 0:
                    if (!Character.isDigit(c)) {
                        break;
                    }
                    idx = startIndex;
                    state = 2;
                    digitCount = 1;
                    periodCount = 0;
                    if (debugLevel == 0) {
                        break;
                    }
                case 1:
                    //Skip the rest of the overlong number
                    if (Character.isDigit(c)) break;
                    state = 0;
                    if (debugLevel == 0) {
                        break;
                    }
                case 2:
                    //Check period
                    if (c == '.') {
                        periodCount++;
                        if (periodCount == 4) {
                            //Build the IP address and return it
                            return name.substring(idx, startIndex);
                        }
                        state = 3;
                        if (debugLevel == 0) {
                            break;
                        }
                    }
                    //Check digit
                    if (Character.isDigit(c)) {
                        digitCount++;
                        if (digitCount != 4) {
                            break;
                        }
                        //Too many digits
                        state = 1;
                        if (debugLevel == 0) {
                            break;
                        }
                    }
                    if (periodCount == 3) {
                        //Build the IP address and return it
                        return name.substring(idx, startIndex);
                    }
                    state = 0;
                    if (debugLevel == 0) {
                        break;
                    }
                case 3:
                    //Check digit
                    if (Character.isDigit(c)) {
                        state = 2;
                        digitCount = 1;
                        if (debugLevel != 0) {
                            state = 0;
                        }
                    } else state = 0;
                    break;
                default:
                    break;

            }//switch

            startIndex++;
            isDone = true;

        }//for

    }//method

    @Override
    public void initialize() {
        super.initialize();
        numStates = 2;
        checkForTable = new boolean[numStates];
        checkForTable[defaultIndex] = true;
        checkForTable[firstIndex] = true;
    }

    /**
     * Associate the <code>RouteCollector</code> named by the row
     * with its <code>Layer3Interface</code> and set its count.
     *
     */
    private boolean updateInterfaceRow(AtiPdu pdu,
                                       AtiIPDHost host) {

        AtiLayer3Router node = ((AtiLayer3Host) host).node;
        AtiAsnInteger asnCount = (AtiAsnInteger) pdu.getValue(texts[3]);
        int count = asnCount.value();
        int ifIndex = ((AtiAsnInteger) pdu.getValue(texts[2])).value();
        Layer3Interface iface = null;
        String connectionKey = pdu.getOid(texts[0]).toString().
                substring(texts[8].length() + 1);
        //if ifIndex is 0 the collector keeps its own source interface
        if (ifIndex == 0 || ((iface = node.interfacesByIndex.get(ifIndex)) != null)) {
            RouteCollector collector = node.connectionsByKey.get(connectionKey);
            if (collector == null) {
                AtiIPDDebug.msg((AtiLayer3Host) host, name,
                        texts[5]
                                + connectionKey);
            } else {
                collector.collectMatches(iface == null ? collector.source : iface);
                collector.count = count;
                AtiIPDDebug.msg((AtiLayer3Host) host, name,
                        texts[6] + connectionKey +
                                texts[7] + ifIndex +
                                texts[4] + count);
            }
        } else AtiIPDDebug.msg((AtiLayer3Host) host, name, texts[1]
                + ifIndex);
        return true;
    }

    /**
     * Process the chosen vendor extension module and set
     * the current state of the vendor extension module.
     *
     */
    @Override
    public boolean processHost(AtiIPDHost host) {
        //Check for layer 3 interface
        AtiLayer3Host target = (AtiLayer3Host) host;
        if (!target.node.hasHostInterface()) {
            AtiIPDDebug.msg(target, name, texts[10]);
            return false;
        } else
            AtiIPDDebug.msg(target, name, texts[9]);
        currentState = defaultIndex;
        return true;
    }

    /**
     * Link the <code>RouteCollector</code> named by the row
     * to the neighbor router found by its address.
     *
     */
    private boolean linkNeighborRow(AtiPdu pdu, AtiIPDHost host) {

        boolean isStepEnabled;
        if (AtiLayer3Host.debugLevel == 0) {
            isStepEnabled = false;
        } else {
            isStepEnabled = true;
        }

        final AtiLayer3Router node = ((AtiLayer3Host) host).node;
        AtiLayer3VendorProcessor vendorProcessor = (AtiLayer3VendorProcessor) processor;

        if (((AtiAsnInteger) pdu.getValue(texts[14])).value() != 7) {
            return true;
        }
        String neighborAddress = null;
        byte nbrIpValue[] = ((AtiAsnOctets) pdu.getValue(
                texts[18])).
                getValue();
        if (nbrIpValue.length == 4)
            neighborAddress = (nbrIpValue[0] & 255) +
                    "" + (nbrIpValue[1] & 255) +
                    "" + (nbrIpValue[2] & 255) +
                    "" + (nbrIpValue[3] & 255);
        //Otherwise look for an address in the text value
        if ((nbrIpValue.length != 4 || isStepEnabled) &&
                (neighborAddress = extractIpAddress
                        (((AtiAsnOctets) pdu.getValue(texts[19])).
                                toString())) == null) {
            return true;
        }

        AtiLayer3Router rtrNbr = vendorProcessor.layer3Discovery.findRouter(neighborAddress);
        if (rtrNbr == null)
            return true;   //We do not have this router on the graph
        String connectionKey = pdu.getOid(texts[16]).toString().
                substring(texts[17].length() + 1);
        AtiIPDDebug.msg((AtiLayer3Host) host, this.name, texts[13] + connectionKey +
                texts[11] + neighborAddress);
        StringTokenizer toke2 = new StringTokenizer(connectionKey, "");
        connectionKey = toke2.nextToken() + "" + toke2.nextToken();
        RouteCollector remote = node.connectionsByKey.get(connectionKey);
        if (remote != null) {
            if (!remote.members.isEmpty()) {
                remote.parent = rtrNbr;
                remote.name = neighborAddress;
                if (!isStepEnabled) return true;
            }
            AtiIPDDebug.msg((AtiLayer3Host) host, this.name, texts[12]);
            if (!isStepEnabled) return true;
        }
        AtiIPDDebug.msg((AtiLayer3Host) host, this.name, texts[15] +
                connectionKey);
        return true;
    }

    /**
     * Process a row by matching the current state.
     *
     */
    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        switch (currentState) {
            case defaultIndex:
                return updateInterfaceRow(pdu, host);
            case firstIndex:
                return linkNeighborRow(pdu, host);
            default:
                break;
        }//switch
        return true;
    }

    private static char[] toCharArray(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
