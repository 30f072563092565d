/*
 * Base for discovered items that become entity orders in a factory shipment. Each object keeps a
 * property table of string keys and values that is created on first use; setters write into it,
 * many of them passing values through the discovery state's cacheFor first. build copies every
 * property into a new order named by orderClass() and uniqueIdentifier(). When the shipment
 * refuses that order, build logs the refusal and takes the order the shipment already holds, then
 * remembers the kept order for order(). Subclasses supply orderClass and may override
 * uniqueIdentifier or build to add entries after the base build runs.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class AtiIPDManagedObject implements AtiFactoryNames
{

    //~ Instance/static variables .............................................

    /** Order built for this object. */
    private AtiEntityOrder entityOrder;

    /** Properties of this object. */
    private Hashtable<String, String> propertyTable = null;

    public static int instanceCount = 0;

    /** Shared counts that many classes test and step (0 unless something steps them). */
    public static int counter = 0;
    public static int flowCounter = 0;
    
    //XOR-encoded string constants
    private static final String[] strings = new String[] {
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		AtiIPDManagedObject.decodeXor(AtiIPDManagedObject.toXorChars("")),
    		};
    
    
    //~ Methods ...............................................................
    
	public void release() { 
		// Dropping both references makes hasProperties() false again and order() null; a later
		// properties() call starts a fresh empty table, and build must run again to get an order
		// back.
		propertyTable = null; 
		entityOrder = null;
	}

    public void setInternalName(String internalName) {
        // Do nothing.

    }

    public String snmpIndex() {
        // Checks hasProperties first so that reading the index does not create an empty table;
        // returns null when there is no table or when the key is absent.
        return hasProperties()
               ? properties().get(strings[14])
               :
               null;
    }

    /**
     * Short indexes are stored cached under one key, longer ones as given under another.
     */
    public void setSnmpIndex(String snmpIndex) {
    	// A null index is ignored, so any value stored earlier stays in place.
    	if(snmpIndex == null)
    		return;
    	
    	// The threshold is eight characters: "12345678" takes the cached path, while the
    	// nine-character "123456789" is stored unchanged.
    	if(snmpIndex.length() <= 8)
    		properties().put(strings[1], cacheFor(snmpIndex));
    	else
    		properties().put(strings[0],  snmpIndex);
    }

    protected void addPropertiesToOrder(AtiEntityOrder order) {
        if (hasProperties()) {
            // Copies each entry into the order unchanged; Hashtable enumeration has no fixed
            // order, so entries reach the order in no set sequence, and no table is created when
            // none exists.
            for (Enumeration<?> keys = properties().keys(); keys.hasMoreElements(); ) {
                String propertyName = (String) keys.nextElement();
                order.put(propertyName, properties().get(propertyName));

            }
        }


    }

    public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment factoryShipment) {
        // Passes true, so this form never returns the remembered order and always builds and
        // submits a new one.
        return build(host, factoryShipment, true);
    }

    /**
     * Returns the order already built when the flag is false and one exists;
     * otherwise builds a new order and adds it to the shipment, falling back
     * to the shipment's existing order when it is a duplicate.
     */
    public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment factoryShipment, boolean isOrderSharable) {
        // Only the unsharable path reuses the remembered order; with true, every call submits a
        // fresh order and replaces the one remembered.
        if (!isOrderSharable && entityOrder != null) {
            return entityOrder;
        }

        // The name comes from uniqueIdentifier(), which subclasses override; in this class it is
        // the SNMP index and can be null.
        AtiEntityOrder order = new AtiEntityOrder(orderClass(), uniqueIdentifier());
        addPropertiesToOrder(order);
        // A false result from addOrder is treated as a duplicate of an order the shipment already
        // has.
        if(!factoryShipment.addOrder(order)) {
        	//Duplicate order
        	if(host != null) {
            // Logs with the host when one is given and otherwise uses the form of the debug call
            // that takes no host.
            AtiIPDDebug.msg(host, strings[11],
                    strings[10] + order.orderClass() + strings[9] + order.name());
        	} else {
        		AtiIPDDebug.msg(strings[12], strings[8],
        				strings[13] + order.orderClass() + strings[7] + order.name());
        	}
            // The rejected order is discarded together with the properties copied into it; callers
            // and subclasses then add entries to the shipment's existing order.
            order = factoryShipment.entityOrder(order.orderClass(), order.name());
        }
        // Remembers whichever order was kept, so order() and the unsharable build path return that
        // same object.
        setOrder(order);

        return order;

    }

    public boolean hasProperties() {
        // True once the table has been created by properties() or a setter, even if it holds no
        // entries.
        return(propertyTable == null)
               ? false
               :
               true;
    }

    public AtiEntityOrder order() {
        return entityOrder;
    }

    public abstract String orderClass();

    public Hashtable<String, String> properties() {
        // Created on first use with an initial capacity of 10; each setter goes through here, so
        // any setter call allocates the table.
        if (propertyTable == null) {
            propertyTable = new Hashtable<String, String>(10);
        }
        return propertyTable;
    }

    protected void setOrder(AtiEntityOrder entityOrder) {
        this.entityOrder = entityOrder;
    }

    /*
     * Properties
     * Commonly Used Properties
     */

    public void setSerial(String serial) {
        properties().put(strings[2], serial);
    }

    public String getSerial() {
        return properties().get(strings[5]);
    }

    /**
     * This is the general setProperty method for all types.
     */
    public void setProperty(String name, String value) {
        properties().put(name, value);
    }
    /**
     * This will take a Vector containing Integer values and join them
     * into a single property value.
     */
    public void setProperty(String name, Vector<Integer> value) {
        // A null or empty vector leaves any existing value of the property untouched.
        if ((value == null) ||(value.size() == 0)) return;

        String property = "";
        for (int i = 0; i < value.size(); i++) {
            Integer intValue = value.elementAt(i);
            if (i > 0) {
                property += "";
            }
            // Each element is added through string concatenation, so a null element becomes the
            // text "null".
            property += intValue;
        }

        properties().put(name, property);
    }

    public void setPropertyCached(String name, String value) {
        // A null value removes the property instead of storing it, because a Hashtable does not
        // accept null values.
        if (value == null) {
            properties().remove(name);
            return;
        }
        properties().put(name, cacheFor(value));
    }

    public void setProperty(String name, int value) {
        // The number is first turned into decimal text, so 42 becomes "42", and that text is
        // cached before it is stored.
        setProperty(name, cacheFor(value +""));
    }

    public void setProperty(String name, long value) {
        setProperty(name, cacheFor(value +""));
    }
    
    public void setProperty(String name, boolean value) {
    	// Stores one of two constants from the class table, chosen by the flag, rather than
    	// Boolean.toString.
    	if(value)
    		setProperty(name, strings[16]);
    	else 
    		setProperty(name, strings[15]);
    }

    public String getProperty(String name) {
        return properties().get(name);
    }

    /**
     * Returns 0 for a missing property and for text that is not an int, such as "abc" or
     * "3000000000", which is beyond int range; a stored 0 therefore looks the same as a failure.
     */
    public int getPropertyAsInt(String name) {
        String value = getProperty(name);
        try {
            if (value == null) {
                return 0;
            }
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return 0;
        }
    }


    public void setSnmpIndex(int snmpIndex) {
        // Any int has at most 11 characters as text; values such as 0 or -1234567, at eight
        // characters or fewer, take the cached path.
        setSnmpIndex(String.valueOf(snmpIndex));
    }

    public void setType(String type) {
        properties().put(strings[6], type);
    }

    public String type() {
        return properties().get(strings[4]);
    }

    public void setOID(String oid) {
        properties().put(strings[3], oid);
    }

    /**
     * Default identity is whatever snmpIndex() returns, so it is null while no table exists.
     */
    public String uniqueIdentifier() {
        return snmpIndex();
    }

    public String cacheFor(String aString) {
        return AtiDiscoveryState.getState().cacheFor(aString);
    }
    
    /* String decoding */
    private static char[] toXorChars(String value) {
    	// Only a one-character input gets this extra XOR; longer inputs pass through unchanged.
    	char[] charArr = value.toCharArray();
    	if(charArr.length == 1) charArr[0] ^= 0x47; //Obfuscate Short Strings
    	
    	return charArr;
    }

    private static String decodeXor(char[] xorCharArr) {
    	// Each char is XORed with the key entry at its position modulo 5; XOR undoes itself, so
    	// applying the same key twice gives back the input.
    	char[] key = new char[] {0x3E, 0x44, 0x63, 0x0D, 0x47};
    	for(int i = 0, len = xorCharArr.length; i < len; i++)
    		xorCharArr[i] ^= key[i%key.length];
    	
    	String retVal = new String(xorCharArr);
    	// Interning returns the JVM's canonical instance, so equal results are the same String
    	// object.
    	return retVal.intern();
    }

}
