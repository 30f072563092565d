/*
 * Represents a shelf identified by an index string. build adds the index, and the SNMP index when
 * one is set, to the order produced by the superclass. uniqueIdentifier falls back to the index
 * when the inherited identifier is null.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;

public class AtiIPDShelf extends AtiIPDManagedObject {
    private String indexValue;
    public static String orderClass;

    static {
        orderClass = decodeString(toCharBuffer(""));
    }

    private static final String[] strings = {
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer(""))										
    };

    /**
     * The keys that receive the index depend on whether an SNMP index exists and on the shared
     * static AtiIPDNode.buildCount. With an SNMP index and a zero count, the index goes only under
     * strings[1]; in every other case it goes under both strings[0] and strings[1].
     */
    public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment shipment) {
        AtiEntityOrder entityOrder = super.build(host, shipment);
        if (snmpIndex() != null) {
            entityOrder.put(strings[2], snmpIndex());
            if (AtiIPDNode.buildCount != 0) {
                entityOrder.put(strings[0], index());
            }
        } else {
            entityOrder.put(strings[0], index());
        }
        entityOrder.put(strings[1], index());
        return entityOrder;
    }

    public String index() {
        return indexValue;
    }

    public String orderClass() {
        return orderClass;
    }

    /**
     * Stores the decimal text of the number, so setIndex(3) stores "3".
     */
    public void setIndex(int i) {
        setIndex(String.valueOf(i));
    }

    public void setIndex(String index) {
        indexValue = index;
    }

    public String uniqueIdentifier() {
        String identifier = super.uniqueIdentifier();
        if (identifier == null) {
            // Appending through StringBuilder turns a null indexValue into the text "null" instead
            // of returning null.
            identifier = new StringBuilder().append(indexValue).toString();
        }
        return identifier;
    }

    private static char[] toCharBuffer(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'J';
        }
        return chars;
    }

    private static String decodeString(char chars[]) {
        int i = chars.length;
        for (int j = 0; j < i; j++) {
            chars[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 == 2 ? '`' : j % 5 == 3 ? '&' : 'J' : 'x' : 'o';
        }
        return (new String(chars)).intern();
    }
}
