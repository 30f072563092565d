/*
 * OSPF process item that holds a list of interface items and ties them to its own order when
 * built. build first gets this object's order from the base build, then submits one relationship
 * order per added interface, linking that interface's remembered order to this one. Interfaces are
 * not built here, so each must have been built before this one for its order() to be set. The
 * order is named from a property read in uniqueIdentifier, which is null while that property is
 * unset.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;

import java.util.Vector;

public class AtiIPDOSPF extends AtiIPDManagedObject {

    /** Class Constant. */
	//string obfuscation
	public static String orderClass = AtiIPDOSPF.decodeXor(toXorChars(""));

	//XOR-encoded string constants
	private static final String[] strings =  new String[] {
									AtiIPDOSPF.decodeXor(AtiIPDOSPF.toXorChars("")),
									AtiIPDOSPF.decodeXor(AtiIPDOSPF.toXorChars("")),
									AtiIPDOSPF.decodeXor(AtiIPDOSPF.toXorChars("")),
									AtiIPDOSPF.decodeXor(AtiIPDOSPF.toXorChars("")),
									AtiIPDOSPF.decodeXor(AtiIPDOSPF.toXorChars("")),
									};
	    
    
    /**
     * Created by the first addInterface call; while it is null, build submits no relationships.
     */
    private Vector<AtiIPDOSPFInterface> interfaces;    

    //~ Constructors ..........................................................

    public AtiIPDOSPF() {

    }

    //~ Methods ...............................................................
    @Override
    public String orderClass() {
        return orderClass;
    }

    /**
     * Builds this order and relates each added interface's order to it.
     */
    @Override
    public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment factoryShipment ) {
        // Uses the sharable base form, so a fresh order is submitted on every call.
        AtiEntityOrder ospfOrder = super.build(host, factoryShipment);
        
        if(interfaces != null) {
        	for(int i = 0; i < interfaces.size(); i++) {
        		AtiIPDOSPFInterface ospfInterface = interfaces.elementAt(i);
        		// Reads the interface's remembered order and uses it as one end of the
        		// relationship, with this order as the other.
        		AtiRelationshipOrder rO = new AtiRelationshipOrder(strings[2], ospfInterface.order(), ospfOrder);
        		// Unlike the base build, a refused relationship order is neither logged nor
        		// replaced.
        		factoryShipment.addOrder(rO);
        		
        	}
        }
        
        return ospfOrder;
    }

    @Override
    public String uniqueIdentifier() {
        return getProperty(strings[4]);
    }

    public void addInterface(AtiIPDOSPFInterface adIntf) {
    	// Nothing filters duplicates, so adding the same interface twice submits two relationship
    	// orders.
    	if(interfaces == null) interfaces = new Vector<AtiIPDOSPFInterface>();
    	
        interfaces.add(adIntf);
    }

    public void setVersion(int version) {
    	// The version is written as cached decimal text under two separate keys; version 2 stores
    	// "2" under both.
    	setProperty(strings[1], cacheFor(version+""));

        setProperty(strings[0], cacheFor(version+""));
    }

    public void setRouterId(String routerId) {
    	setProperty(strings[3], routerId);
    }

    private static char[] toXorChars(String value) {
    	char[] charArr = value.toCharArray();
    	if(charArr.length == 1) charArr[0] ^= 0x7e; //Obfuscate Short Strings
    	
    	return charArr;
    }

    private static String decodeXor(char[] xorCharArr) {
    	char[] key = new char[] {0x7D, 0x0C, 0x40, 0x40, 0x7E};
    	for(int i = 0, len = xorCharArr.length; i < len; i++)
    		xorCharArr[i] ^= key[i%key.length];
    	
    	String retVal = new String(xorCharArr);
    	return retVal.intern();
    }

}
