/*
 * Models a traffic policer with rate, burst, shaping and naming properties, a list of interface
 * bindings and a list of child policers. build creates this policer's order once, builds each
 * interface and child, and adds one relationship order per item to the shipment, logging each
 * interface link through AtiIPDDebug. The two relationships run in opposite directions: an
 * interface order points to this policer, while this policer points to each child. The public
 * static RATE_ and DIRECTION_ fields are set once at class load for callers to use.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.message.AtiIPDDebug;

import java.util.Vector;

public class AtiIPDTrafficPolicer extends AtiIPDManagedObject {
    /**
     * Created lazily by addInterface; while it is null, build skips the interface loop entirely.
     */
    private Vector<AtiIPDTrafficPolicerInterface> interfaces;

    /**
     * Filled lazily by addChild. build checks each child's order() so that a child already built
     * elsewhere is not built again.
     */
    private Vector<AtiIPDTrafficPolicer> children;

    private static final String[] strings = {
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer(""))
    };
    public static String orderClass;
    public static String RATE_MBPS;
    public static String RATE_BPS;
    public static String RATE_PERCENT;
    public static String RATE_CPS;
    public static String RATE_PT;
    public static String RATE_PM;
    public static String DIRECTION_IN;
    public static String DIRECTION_OUT;
    public static String DIRECTION_UNKNOWN;

    static {
        orderClass = decodeString(toCharBuffer(""));
        RATE_MBPS = decodeString(toCharBuffer(""));
        RATE_BPS = decodeString(toCharBuffer(""));
        RATE_PERCENT = decodeString(toCharBuffer(""));
        RATE_CPS = decodeString(toCharBuffer(""));
        RATE_PT = decodeString(toCharBuffer(""));
        RATE_PM = decodeString(toCharBuffer(""));
        DIRECTION_IN = decodeString(toCharBuffer(""));
        DIRECTION_OUT = decodeString(toCharBuffer(""));
        DIRECTION_UNKNOWN = decodeString(toCharBuffer(""));
    }

    public String orderClass()
    {
        return orderClass;
    }

    public String getType()
    {
        return getProperty(strings[14]);
    }

    public void setBandwidth(String bandwidth)
    {
        setProperty(strings[0], bandwidth);
    }

    public String getBandWidth()
    {
        return getProperty(strings[3]);
    }

    public void setBurst(String burst)
    {
        setProperty(strings[7], burst);
    }

    public void setShaping(boolean shaping)
    {
        setProperty(strings[8], shaping);
    }

    public String getShaping()
    {
        return getProperty(strings[5]);
    }

    public void setDescription(String description)
    {
        // Null or empty descriptions return early, so an existing description is left as it was
        // instead of being cleared.
        if(description == null || description.length() == 0)
            return;
        setProperty(strings[4], description);
    }

    public void setName(String name)
    {
        // Name and its getter go straight to the properties() map, whereas the other accessors use
        // setProperty and getProperty.
        properties().put(strings[1], name);
    }

    public String getName()
    {
        return properties().get(strings[2]);
    }

    public String uniqueIdentifier()
    {
        // The inherited identifier wins whenever it is non-null; only otherwise is a stored
        // property returned.
        if(super.uniqueIdentifier() != null)
            return super.uniqueIdentifier();
        else
            return getProperty(strings[6]);
    }

    public void addInterface(AtiIPDTrafficPolicerInterface policerInterface)
    {
        if(interfaces == null)
            interfaces = new Vector();
        interfaces.add(policerInterface);
    }

    public void addChild(AtiIPDTrafficPolicer policer)
    {
        if(children == null)
            children = new Vector();
        children.add(policer);
    }

    public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment shipment)
    {
        // when set, the first element is handled before the size check
        boolean vipMode = AtiIPDNode.buildCount != 0;
        // A non-null order() means this policer was already built, so that order is returned at
        // once and its relationships are not added again, even when it is reached as a child of
        // several parents.
        AtiEntityOrder me = order();
        if(me != null)
            return me;
        AtiEntityOrder entityOrder = super.build(host, shipment);
        if(interfaces != null)
        {
            for(int i = 0; (i == 0 && vipMode) || i < interfaces.size(); i++)
            {
                AtiIPDTrafficPolicerInterface policerInterface = interfaces.elementAt(i);
                // Each interface is built before its order() is passed into the relationship.
                policerInterface.build(host, shipment);
                // The interface order is the first party and this policer's order the second; the
                // child loop below reverses this, placing this policer first.
                shipment.addOrder(new AtiRelationshipOrder(strings[12], policerInterface.order(), entityOrder));
                AtiIPDDebug.msg(host, strings[10], (new StringBuilder(strings[9])).append(getName()).append(strings[11]).append(policerInterface.snmpIndex()).toString());
            }

        }
        if(children != null)
        {
            for(int i = 0; (i == 0 && vipMode) || i < children.size(); i++)
            {
                AtiIPDTrafficPolicer policer = children.elementAt(i);
                // A child that already has an order keeps it and only unbuilt children are built
                // here, but a relationship is added on every pass through this loop.
                if(policer.order() == null)
                    policer.build(host, shipment);
                shipment.addOrder(new AtiRelationshipOrder(strings[13], entityOrder, policer.order()));
            }

        }
        return entityOrder;
    }

    private static char[] toCharBuffer(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'M';
        }
        return chars;
    }

    /**
     * XORs each character with one of five constants chosen by its index modulo 5, and interns the
     * result so equal keys share one instance.
     */
    private static String decodeString(char chars[]) {
        int i = chars.length;
        for(int j = 0; j < i; j++) {
            chars[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 == 3 ? '\034' : 'M' : 'V' : '8' : 'b';
        }
        return (new String(chars)).intern();
    }
}
