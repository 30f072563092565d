/*
 * Operating-system item that records a version and a type, and that can update the owning host's
 * vendor specification from the version text. setVersion caches the value, then asks the host's
 * current profile to augment itself with it; when a different object comes back, the host switches
 * to that object and a debug message is logged. Every instance returns the same identifier, so
 * orders from different OS objects carry the same class and name.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.vendorcore.AtiVendorSpecification;

public class AtiIPDOS extends AtiIPDManagedObject {

    /** Class Constant. */
	//string obfuscation
	public static String orderClass = AtiIPDOS.decodeXor(toXorChars(""));

	//XOR-encoded string constants
	private static final String[] strings =  new String[] {
	    				AtiIPDOS.decodeXor(AtiIPDOS.toXorChars("")),
	    				AtiIPDOS.decodeXor(AtiIPDOS.toXorChars("")),
	    				AtiIPDOS.decodeXor(AtiIPDOS.toXorChars("")),
	    				AtiIPDOS.decodeXor(AtiIPDOS.toXorChars("")),
	    				
	    		};
	    
    
    //~ Constructors ..........................................................

    public AtiIPDOS() {

    }

    //~ Methods ...............................................................
    @Override
    public AtiEntityOrder build(AtiIPDHost aHost, AtiFactoryShipment aFactoryShipment) {
    	// Only forwards to the two-argument base build, so a new order is submitted on every call.
    	return super.build(aHost,aFactoryShipment);
    }

    /**
     * Sets the type; the argument is not used.
     */
    public void isWindows(boolean windows) {
    	setType(strings[3]);
    }

    @Override
    public String orderClass() {
        return orderClass;
    }

    public void setVersion(String value) {
        // Passes no host, so only the property is stored and no vendor update takes place.
        this.setVersion(value, null);
    }

    /**
     * Stores the version and, when the host's vendor specification changes
     * with it, updates the host.
     */
    public void setVersion(String value, AtiIPDHost host) {
        properties().put(strings[0], cacheFor(value));

        // Skips the update when there is no host or the host has no profile.
        if ((host != null) && (host.profile() != null)) {
            AtiVendorSpecification vs = host.profile();
            AtiVendorSpecification newVs = vs.augmentWith(value);

            // Reference comparison: getting the same object back from augmentWith means nothing
            // changed, so the host is left alone.
            if (vs != newVs) {
                host.setVendorSpecification(newVs);
                AtiIPDDebug.msg(host, orderClass,
                                strings[1] + newVs.className());

            }
        }
    }

    public String getVersion() {
        return properties().get(strings[2]);
    }

    @Override
    public String uniqueIdentifier() {
    	// The same constant for every instance; when the shipment refuses a second order with this
    	// name, the base build falls back to the order already there.
    	return "";
    }

    private static char[] toXorChars(String value) {
    	char[] charArr = value.toCharArray();
    	if(charArr.length == 1) charArr[0] ^= 0x1b; //Obfuscate Short Strings
    	
    	return charArr;
    }

    private static String decodeXor(char[] xorCharArr) {
    	char[] key = new char[] {0x16, 0x0C, 0x08, 0x3F, 0x1B};
    	for(int i = 0, len = xorCharArr.length; i < len; i++)
    		xorCharArr[i] ^= key[i%key.length];
    	
    	String retVal = new String(xorCharArr);
    	return retVal.intern();
    }

}
