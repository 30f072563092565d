/*
 * Power source item that records direction, battery presence, outlet name and slot as properties.
 * The setters that take no argument each write one fixed key and value pair from the class
 * constants, while the outlet name and the slot are cached before they are stored. The order is
 * named by the SNMP index when it is present and not empty, and otherwise by the outlet name.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDPowerSource extends AtiIPDManagedObject {

    /** Class Constant. */
	//string obfuscation
	public static String orderClass = AtiIPDPowerSource.decodeXor(toXorChars(""));

	//XOR-encoded string constants
	private static final String[] strings =  new String[] {
										AtiIPDPowerSource.decodeXor(AtiIPDPowerSource.toXorChars("")),
										AtiIPDPowerSource.decodeXor(AtiIPDPowerSource.toXorChars("")),
										AtiIPDPowerSource.decodeXor(AtiIPDPowerSource.toXorChars("")),
										AtiIPDPowerSource.decodeXor(AtiIPDPowerSource.toXorChars("")),
										AtiIPDPowerSource.decodeXor(AtiIPDPowerSource.toXorChars("")),
										AtiIPDPowerSource.decodeXor(AtiIPDPowerSource.toXorChars("")),
										AtiIPDPowerSource.decodeXor(AtiIPDPowerSource.toXorChars("")),
										AtiIPDPowerSource.decodeXor(AtiIPDPowerSource.toXorChars("")),
										AtiIPDPowerSource.decodeXor(AtiIPDPowerSource.toXorChars("")),
										AtiIPDPowerSource.decodeXor(AtiIPDPowerSource.toXorChars("")),
										AtiIPDPowerSource.decodeXor(AtiIPDPowerSource.toXorChars("")),
									};
    
    //~ Constructors ..........................................................

    public AtiIPDPowerSource() {

    }

    //~ Methods ...............................................................

    @Override
    public String orderClass() {
        return orderClass;
    }

    public String outletName() {
        // Goes through properties(), so reading the name creates an empty table if none exists
        // yet.
        return properties().get(strings[4]);
    }

    public void setDirectionIn() {
    	// Each direction setter writes one fixed pair of class constants and takes no argument
    	// that could change what is stored.
    	properties().put(strings[7], strings[8]);
    }

    public void setDirectionInternal() {
    	properties().put(strings[0], strings[1]);
    }

    public void setDirectionOut() {
    	properties().put(strings[10], strings[9]);
    }

    public void setHasBattery() {
    	properties().put(strings[2], strings[3]);
    }

    public void setOutletName(String outletName) {
    	// Passed through cacheFor before storing, as the slot is.
    	properties().put(strings[5], cacheFor(outletName));
    }


    public void setSlot(String slot) {
        this.setProperty(strings[6], cacheFor(slot));
    }

    /**
     * Uses the SNMP index when set, otherwise the outlet name.
     */
    @Override
    public String uniqueIdentifier() {
    	String uniqueId = super.uniqueIdentifier();

        // An empty SNMP index counts as missing: a null or zero-length identifier falls back to
        // outletName(), which is itself null when no outlet name was set.
        return (uniqueId != null) && (uniqueId.length() > 0) ? uniqueId : outletName();
    }

    private static char[] toXorChars(String value) {
    	char[] charArr = value.toCharArray();
    	if(charArr.length == 1) charArr[0] ^= 0x0C; //Obfuscate Short Strings
    	
    	return charArr;
    }

    private static String decodeXor(char[] xorCharArr) {
    	// Own five-value key for this class's constants, applied in the same cyclic XOR as the
    	// base decoder.
    	char[] key = new char[] {0x0C, 0x6A, 0x58, 0x49, 0x0C};
    	for(int i = 0, len = xorCharArr.length; i < len; i++)
    		xorCharArr[i] ^= key[i%key.length];
    	
    	String retVal = new String(xorCharArr);
    	return retVal.intern();
    }

}
