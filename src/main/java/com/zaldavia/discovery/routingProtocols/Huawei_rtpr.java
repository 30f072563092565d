/*
 * Extends the default routing-protocol SNMP walk with extra IS-IS states and builds the node's
 * IS-IS record from the replies. initialize raises the state count, and addVars adds this class's
 * OIDs for states 5 and 6 before handing other states to the superclass. readIsisSystem turns one
 * system reply into a new AtiIPDISIS and stores it with setISIS. readIsisInterface needs that
 * stored record: it attaches one interface per row, links the row to the node's bottom interface
 * and MAC, and links it to any saved link aggregator. All string constants are built once at class
 * initialization by toCharArray and decodeString.
 */
package com.zaldavia.discovery.routingProtocols;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDISIS;
import com.zaldavia.discovery.domain.AtiIPDISISInterface;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregator;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiAsnUnsInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.Hashtable;
import java.util.Iterator;

public class Huawei_rtpr extends Default_rtpr {
    /**
     * Holds the 36 constants declared from vendorSeparator onward, at indexes 0 to 35 in
     * declaration order, through the chained assignments below; Math.max(36, 1) evaluates to 36.
     */
    private static final String[] vendorStrings = new String[Math.max(36, 1)];
    /**
     * Each constant passes its literal through toCharArray and then decodeString; the eight
     * constants before vendorSeparator are not stored in vendorStrings.
     */
    private static final String vendorPrefix = decodeString(toCharArray(""));
    private static final String vendorRoot = decodeString(toCharArray(""));
    private static final String vendorKey = decodeString(toCharArray(""));
    private static final String vendorTag = decodeString(toCharArray(""));
    private static final String vendorTitle = decodeString(toCharArray(""));
    private static final String vendorLabel = decodeString(toCharArray(""));
    private static final String vendorSuffix = decodeString(toCharArray(""));
    private static final String vendorName = decodeString(toCharArray(""));
    private static final String vendorSeparator = vendorStrings[0] = decodeString(toCharArray(""));
    private static final String vendorPattern = vendorStrings[1] = decodeString(toCharArray(""));
    private static final String vendorFormat = vendorStrings[2] = decodeString(toCharArray(""));
    private static final String vendorMarker = vendorStrings[3] = decodeString(toCharArray(""));
    private static final String vendorSource = vendorStrings[4] = decodeString(toCharArray(""));
    private static final String vendorFilter = vendorStrings[5] = decodeString(toCharArray(""));
    private static final String vendorBoundary = vendorStrings[6] = decodeString(toCharArray(""));
    private static final String vendorTarget = vendorStrings[7] = decodeString(toCharArray(""));
    private static final String vendorDefault = vendorStrings[8] = decodeString(toCharArray(""));
    private static final String vendorConfig = vendorStrings[9] = decodeString(toCharArray(""));
    private static final String vendorParameter = vendorStrings[10] = decodeString(toCharArray(""));
    private static final String vendorVariable = vendorStrings[11] = decodeString(toCharArray(""));
    private static final String vendorValue = vendorStrings[12] = decodeString(toCharArray(""));
    private static final String vendorResult = vendorStrings[13] = decodeString(toCharArray(""));
    private static final String vendorSetting = vendorStrings[14] = decodeString(toCharArray(""));
    private static final String vendorOption = vendorStrings[15] = decodeString(toCharArray(""));
    private static final String vendorEnable = vendorStrings[16] = decodeString(toCharArray(""));
    private static final String vendorField = vendorStrings[17] = decodeString(toCharArray(""));
    private static final String vendorDescr = vendorStrings[18] = decodeString(toCharArray(""));
    private static final String vendorInfo = vendorStrings[19] = decodeString(toCharArray(""));
    private static final String vendorOutput = vendorStrings[20] = decodeString(toCharArray(""));
    private static final String vendorCapability = vendorStrings[21] = decodeString(toCharArray(""));
    private static final String vendorStatus = vendorStrings[22] = decodeString(toCharArray(""));
    private static final String vendorLength = vendorStrings[23] = decodeString(toCharArray(""));
    private static final String vendorKeyword = vendorStrings[24] = decodeString(toCharArray(""));
    private static final String vendorLevel = vendorStrings[25] = decodeString(toCharArray(""));
    private static final String vendorText = vendorStrings[26] = decodeString(toCharArray(""));
    private static final String vendorValueStr = vendorStrings[27] = decodeString(toCharArray(""));
    private static final String vendorType = vendorStrings[28] = decodeString(toCharArray(""));
    private static final String vendorCategory = vendorStrings[29] = decodeString(toCharArray(""));
    private static final String vendorSystem = vendorStrings[30] = decodeString(toCharArray(""));
    private static final String vendorContext = vendorStrings[31] = decodeString(toCharArray(""));
    private static final String vendorEntity = vendorStrings[32] = decodeString(toCharArray(""));
    private static final String vendorProtocol = vendorStrings[33] = decodeString(toCharArray(""));
    private static final String vendorAddress = vendorStrings[34] = decodeString(toCharArray(""));
    private static final String vendorVersion = vendorStrings[35] = decodeString(toCharArray(""));

    @Override
    public void initialize() {
        // numStates is set after super.initialize() so that 7 is the value left in place.
        super.initialize();
        numStates = 7;
    }

    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost discoveredHost) {
        int flag = AtiRoutingProtocolVendorExtension.flag;
        // The cases fall through. When flag is nonzero, stateIndex5 adds its four OIDs, then the
        // three from stateIndex6, then whatever the superclass adds. When flag is 0, each of these
        // two states adds only its own OIDs and returns. Any other state goes wholly to the
        // superclass.
        switch (currentState) {
            case stateIndex5:
                pdu.addVar(vendorCategory);
                pdu.addVar(vendorContext);
                pdu.addVar(vendorAddress);
                pdu.addVar(vendorEntity);
                if (flag == 0) return;
            case stateIndex6:
                pdu.addVar(vendorSystem);
                pdu.addVar(vendorProtocol);
                pdu.addVar(vendorVersion);
                if (flag == 0) return;
            default:
                super.addVars(pdu, discoveredHost);
                return;
        }
    }

    @Override
    boolean readIsisSystem(AtiPdu pdu, AtiIPDHost discoveredHost) {
        int flag = AtiRoutingProtocolVendorExtension.flag;
        // The vendorField octets become id, the vendorType integer becomes ver, and the
        // vendorKeyword octets are hex-encoded into desc. The casts are unchecked, so a varbind of
        // another type throws ClassCastException.
        String id = ((AtiAsnOctets) pdu.getValue(vendorField, false)).toString();
        int ver = ((AtiAsnInteger) pdu.getValue(vendorType, false)).value();
        String desc = AtiConvert.byteToHexString(((AtiAsnOctets) pdu.getValue(vendorKeyword, false)).getValue());
        String status = "";
        // The byte cast keeps only the low eight bits, and bits 1, 2 and 4 each append one label.
        // For example, 261 casts to 5, which sets bits 1 and 4, so status gets vendorText and then
        // vendorLength.
        int caps = (byte) (((AtiAsnInteger) pdu.getValue(vendorEnable, false)).value());
        if ((caps & 1) > 0) {
            status = vendorText;
        }
        if ((caps & 2) > 0) {
            if (status.length() > 0) {
                status += "";
            }
            status += vendorStatus;
        }
        if ((caps & 4) > 0) {
            if (status.length() > 0) {
                status += "";
            }
            status += vendorLength;
        }
        AtiIPDDebug.msg(discoveredHost, name, vendorInfo + desc + vendorValueStr + id + vendorDescr + ver + vendorOutput + status);
        AtiIPDISIS isis = new AtiIPDISIS();
        // desc is stored only when it is non-empty, but status is stored even when no capability
        // bit is set.
        if (desc != null && desc.length() > 0) isis.setProperty(vendorLevel, desc);
        // The version is id and ver joined as text.
        isis.setVersion(id + "" + ver);
        isis.setProperty(vendorCapability, status);
        setISIS(isis, discoveredHost);
        discoveredHost.node.doesISIS(true);
        // The shared AtiIPDManagedObject counter is bumped only when flag is nonzero; every path
        // returns false.
        if (flag != 0) AtiIPDManagedObject.counter++;
        return false;
    }

    @Override
    boolean readIsisInterface(AtiPdu pdu, AtiIPDHost discoveredHost) {
        int flag = AtiRoutingProtocolVendorExtension.flag;
        AtiIPDISIS isis = isis();
        // If readIsisSystem has stored no record, the row is dropped and false is returned.
        // Otherwise the new interface is registered with addISISInterface and on the record, and
        // true is returned.
        if (isis == null) {
            return false;
        }
        // The row index is the text after the vendorVariable prefix plus one more character. For
        // an OID string made of that prefix, one character and 3.1, idx is 3.1. A shorter OID
        // string throws StringIndexOutOfBoundsException.
        String idx = pdu.getOid(vendorDefault).toString().substring(vendorVariable.length() + 1);
        int ifidx = ((AtiAsnInteger) pdu.getValue(vendorPattern)).value();
        int tifidx = ((AtiAsnInteger) pdu.getValue(vendorValue)).value();
        long mtrc = ((AtiAsnUnsInteger) pdu.getValue(vendorFilter)).value();
        AtiIPDISISInterface intf = new AtiIPDISISInterface();
        intf.setSnmpIndex(idx);
        intf.setPropertyCached(vendorOption, "" + ifidx);
        intf.setPropertyCached(vendorParameter, "" + tifidx);
        intf.setProperty(vendorMarker, "" + mtrc);
        intf.localLowIntIfIndex = discoveredHost.node.bottomInterfaceIndexFor(ifidx);
        // A bottom index of 0 means none was found, so the MAC lookup is skipped and
        // localLowIntMAC is not set here.
        if (intf.localLowIntIfIndex != 0) {
            AtiIPDInterface iface = discoveredHost.node.interfaceWithIndex(intf.localLowIntIfIndex);
            if (iface != null) intf.localLowIntMAC = iface.macAddress();
        }
        addISISInterface(intf);
        isis.addInterface(intf);
        AtiIPDDebug.msg(discoveredHost, name, vendorSeparator + idx + vendorSource + ifidx + vendorSetting + tifidx + vendorBoundary + mtrc + vendorTarget + intf.localLowIntIfIndex + vendorFormat + intf.localLowIntMAC);
        // Scans aggregators saved on the node under vendorConfig for one holding the bottom
        // interface. With flag 0 the first match wins. Otherwise each later match overwrites the
        // one before, so the last match in Hashtable iteration order is kept. With no saved table,
        // no aggregator is set.
        Hashtable agg = (Hashtable) discoveredHost.node.savedVendorInfo().get(vendorConfig);
        if (agg != null) {
            for (Iterator eIter = agg.values().iterator(); eIter.hasNext();) {
                AtiIPDLinkAggregator ag = (AtiIPDLinkAggregator) eIter.next();
                if (ag.hasInterfaceWithBottomIndex(intf.localLowIntIfIndex)) {
                    AtiIPDDebug.msg(discoveredHost, name, vendorResult + ag.snmpIndex());
                    intf.setAggregator(ag.snmpIndex());
                    if (flag == 0) break;
                }
            }
        }
        return true;
    }

    private static char[] toCharArray(String input) {
        // Only a one-character input is changed here, by XOR with 44; empty and longer inputs pass
        // through unchanged.
        char[] output = input.toCharArray();
        if (output.length == 1) {
            output[0] ^= 44;
        }
        return output;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] encodedData) {
        int dataLength = encodedData.length;
        for (int pos = 0; dataLength > pos; pos++) {
            char element = encodedData[pos];
            int keyIndex;
            // Works in place: each char is XORed with one of five keys picked by its position mod
            // 5, so position 7 (7 mod 5 = 2) uses 105. The result is interned, so equal strings
            // share one instance.
            switch (pos % 5) {
                case 0:
                    keyIndex = 29;
                    break;
                case 1:
                    keyIndex = 77;
                    break;
                case 2:
                    keyIndex = 105;
                    break;
                case 3:
                    keyIndex = 21;
                    break;
                default:
                    keyIndex = 44;
                    break;
            }
            int xorKey = keyIndex;
            encodedData[pos] = (char) (element ^ xorKey);
        }
        return new String(encodedData).intern();
    }
}
