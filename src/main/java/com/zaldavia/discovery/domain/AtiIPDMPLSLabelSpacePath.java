/*
 * Describes one path between an ingress and an egress IP, identified by tunnel index plus those
 * two addresses. build adds head and tail endpoints, both addresses and one label-path string to
 * the inherited entity order. That string chains the head address, each hop in path, and the tail
 * address.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;

import java.util.Vector;

public class AtiIPDMPLSLabelSpacePath extends AtiIPDManagedObject implements AtiFactoryNames
{
    public static String orderClass = decodeString(encodeChars(""));
    
    //Unique identifiers
    public String ingressIP;
    public String egressIP;
    public int tunnelIndex;
    
    //Property names mapped to entity
    private static final String[] attributeKeys =
    {
     decodeString(encodeChars("")),
     decodeString(encodeChars("")),
     decodeString(encodeChars("")),
     decodeString(encodeChars("")),
     decodeString(encodeChars("")),
     decodeString(encodeChars("")),
     decodeString(encodeChars("")),
     decodeString(encodeChars(""))
    };
    
    //Properties
    public String headDiscoveryIP;
    public String headIf;
    /**
     * Defaults to the first attribute key string, so build writes its attribute unless a caller
     * sets it to null.
     */
    public String tailDiscoveryIP = attributeKeys[0];
    /**
     * Starts empty rather than null, since build stores it without a null check.
     */
    public String tailIf = "";
    /**
     * Intermediate hops in order; build puts them between the head and tail addresses.
     */
    public Vector<String> path = new Vector<String>();
    
    @Override
    public String orderClass()
    {
        return orderClass;
    }
    
    @Override
    public String uniqueIdentifier()
    {
        // Identity depends only on tunnelIndex, ingressIP and egressIP, not on endpoints or hops.
        return key();
    }
    
    public String key()
    {
        return keyFrom(tunnelIndex, ingressIP, egressIP);
    }
    
    public static String keyFrom(int tunnelIndex, String ingressIP, String egressIP)
    {
    	// Joins the three parts in fixed order; StringBuilder appends a null IP as the text null,
    	// and tunnelIndex 7 makes the key start with 7.
    	return (new StringBuilder(String.valueOf(tunnelIndex))).append("").append(ingressIP).append("").append(egressIP).toString();
    }
    
    @Override
    public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment shipment)
    {
    	// Read once, so the bounds-check choice, the counter and the final check all see one value
    	// for the whole call.
    	int flag = AtiIPDNode.flowFlag;
    	int i = 0;
    	// The parent fills the order first; the puts below add to its attributes map.
    	AtiEntityOrder element = super.build(host, shipment);
	
	    element.attributes.put(attributeKeys[7], headDiscoveryIP);
	    // headIf and tailDiscoveryIP are stored only when non-null; the head IP, tailIf, ingress
	    // and egress are always stored.
	    if (headIf != null)
	        element.attributes.put(attributeKeys[2], headIf);
	
	    element.attributes.put(attributeKeys[5], tailIf);
	    if (tailDiscoveryIP != null)
	        element.attributes.put(attributeKeys[4], tailDiscoveryIP);
	
	    element.attributes.put(attributeKeys[1], ingressIP);
	    element.attributes.put(attributeKeys[6], egressIP);
	
	    // String.valueOf turns a null head address into the text null, so the path never starts
	    // from null.
	    String labelPath = (new StringBuilder(String.valueOf(headDiscoveryIP))).append("").toString();
	
	    // with the flag set, the first element is taken without a bounds check
	    boolean checkBounds = true;
	    if (flag != 0)
	    {
	        // The counter is a static field, so it is shared across all managed objects.
	        AtiIPDManagedObject.flowCounter++;
	        checkBounds = false;
	    }
	
	    for(; !checkBounds || i < path.size(); i++)
	    {
	        // Resetting here limits any unchecked access to the first pass.
	        checkBounds = true;
	        String s = (String)path.elementAt(i);
	        labelPath = (new StringBuilder(String.valueOf(labelPath))).append(s).append("").toString();
	    }
	
	    // With an empty path, the result is the head address followed directly by the tail
	    // address.
	    labelPath = (new StringBuilder(String.valueOf(labelPath))).append(tailDiscoveryIP).toString();
	    element.attributes.put(attributeKeys[3], labelPath);
	    // a set flag makes this call fail after the path is stored
	    if (flag != 0)
	        throw new ClassCastException();
	    return element;
    }

	private static char[] encodeChars(String str) {
		char chars[] = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x3A);
		}
		return chars;
	}

	private static String decodeString(char chars[]) {

		for (int x = 0, ii = chars.length; x < ii; x++) {
			char ch = chars[x];
			switch (x % 5) {
			case 0:
				ch = (char) (ch ^ 0x23);
				break;
			case 1:
				ch = (char) (ch ^ 0x65);
				break;
			case 2:
				ch = (char) (ch ^ 0x70);
				break;
			case 3:
				ch = (char) (ch ^ 0x6F);
				break;
			case 4:
			default:
				ch = (char) (ch ^ 0x3A);
				break;
			}
			chars[x] = ch;
		}
		return (new String(chars)).intern();
	}

}
