/*
 * Collects interfaces and route targets for one VRF. When built, it adds one relationship order
 * per collected item to the shipment, alongside the parent's entity order. Interfaces are sent
 * first, with the interface as source and this VRF as target. Route targets follow, with this VRF
 * as source. Subclasses choose the member types through newInterface and newRouteTarget.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;

import java.util.Vector;

public class AtiIPDMPLSVRF extends  AtiIPDManagedObject
{
    public static String orderClass = decodeString(encodeChars(""));
    
    //BEGIN: AtiIPDMPLSVRF vector routeTargets
    private Vector<AtiIPDMPLSVRFRouteTarget> routeTargets;
    
    /**
     * Creates the list on first add and keeps duplicates, each of which later yields its own
     * relationship. Entries must be non-null because build calls order() on each.
     */
    public void addRouteTarget(AtiIPDMPLSVRFRouteTarget routeTarget)
    {
        if(routeTargets == null)
        {
            routeTargets = new Vector<AtiIPDMPLSVRFRouteTarget>();
        }
        routeTargets.add(routeTarget);
    }
    
    
    //END
    
    //BEGIN: AtiIPDMPLSVRF vector interfaces
    private Vector<AtiIPDMPLSVRFInterface> interfaces;
    
    /**
     * Same lazy creation as addRouteTarget; insertion order becomes the order in which build sends
     * relationships.
     */
    public void addInterface(AtiIPDMPLSVRFInterface iface)
    {
        if(interfaces == null)
        {
            interfaces = new Vector<AtiIPDMPLSVRFInterface>();
        }
        interfaces.add(iface);
    }
    
    
    //END
    
    @Override
    public String orderClass()
    {
        return orderClass;
    }
    
    //Relationship names mapped to entity 
    private static final String[] relationshipNames =
    {
     decodeString(encodeChars("")),
     decodeString(encodeChars(""))
    };
    
    /** @see AtiIPDManagedObject#build(AtiIPDHost, AtiFactoryShipment) */
    @Override
    public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment shipment)
    {
        // Snapshot of the shared static flag, used by both loops below.
        int flag = AtiIPDNode.flowFlag;
    	// The parent builds this VRF's own order, which every relationship below references.
    	AtiEntityOrder element = super.build(host, shipment);
        
        //send interfaces
        if (interfaces != null)
        {
            // with the flag set, the first element is taken without a bounds check
            boolean checkBounds = flag == 0;
            for ( int i=0 ; !checkBounds || i<interfaces.size(); i++)
            {
                checkBounds = true;
            	
            	AtiIPDMPLSVRFInterface iface =
                    (AtiIPDMPLSVRFInterface)interfaces.elementAt(i);
                // Puts the interface's order first and this VRF second, under the second
                // relationship name.
                shipment.addOrder( new AtiRelationshipOrder(relationshipNames[1], iface.order(),element));
            }
        }
        
        //Send RT's
        if (routeTargets != null)
        {
            // Same rule as the interface loop: only the first pass can skip the size check.
            boolean checkBounds = flag == 0;
            for ( int i=0; !checkBounds || i<routeTargets.size(); i++)
            {
                checkBounds = true;
            	AtiIPDMPLSVRFRouteTarget impt = (AtiIPDMPLSVRFRouteTarget)routeTargets.elementAt(i);
                // Here the VRF comes first and the route target second, under the first
                // relationship name.
                shipment.addOrder(new AtiRelationshipOrder(relationshipNames[0], element, impt.order()));
            }
        }
        // A list that was never created sends nothing for its kind; the returned order is the one
        // all sent relationships point at.
        return element;
    }
    
    /** @see AtiIPDMPLSVPLS#newInterface() */
    /** @see AtiIPDMPLSVPN#newInterface() */
    public AtiIPDMPLSVRFInterface newInterface()
    {
        // Base factory returning the generic type; AtiIPDMPLSVPLS and AtiIPDMPLSVPN override it.
        return new AtiIPDMPLSVRFInterface();
    }
   
    /** @see AtiIPDMPLSVPLS#newRouteTarget() */
    /** @see AtiIPDMPLSVPN#newRouteTarget() */
    public AtiIPDMPLSVRFRouteTarget newRouteTarget()
    {
        // Base factory for route targets, overridden the same way by the VPLS and VPN subclasses.
        return new AtiIPDMPLSVRFRouteTarget();
    }
    
	/**
	 * XORs the char only for one-character input; other lengths pass through unchanged.
	 */
	private static char[] encodeChars(String str) {
		char chars[] = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x2A);
		}
		return chars;
	}

	/**
	 * Each char is XORed with the key for its index modulo 5, and the string is interned so equal
	 * names share one instance.
	 */
	private static String decodeString(char chars[]) {

		for (int x = 0, ii = chars.length; x < ii; x++) {
			char ch = chars[x];
			switch (x % 5) {
			case 0:
				ch = (char) (ch ^ 0x76);
				break;
			case 1:
				ch = (char) (ch ^ 0x5C);
				break;
			case 2:
				ch = (char) (ch ^ 0x79);
				break;
			case 3:
				ch = (char) (ch ^ 0x58);
				break;
			case 4:
			default:
				ch = (char) (ch ^ 0x2A);
				break;
			}
			chars[x] = ch;
		}
		return (new String(chars)).intern();
	}

    
}
