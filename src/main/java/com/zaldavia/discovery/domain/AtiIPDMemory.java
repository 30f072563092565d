/*
 * Memory item that supplies its own order class and stores its size as a property; naming and
 * building come from the base class.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDMemory extends AtiIPDManagedObject {

	/** Class Constant. */
	//string obfuscation
	public static String orderClass = AtiIPDMemory.decodeXor(toXorChars(""));

	//XOR-encoded string constants
	private final static String decodedStrings = AtiIPDMemory.decodeXor(toXorChars(""));

   
    //~ Constructors ..........................................................

    public AtiIPDMemory() {
        // Goes through the base short-index path, so the property table exists from construction
        // onward.
        setSnmpIndex(0);
    }

    //~ Methods ...............................................................

    @Override
    public String orderClass() {
        return orderClass;
    }

    public void setSize(int size) {
    	// Converts the size to decimal text, so 2048 becomes "2048", which is stored without going
    	// through cacheFor.
    	setSize(size + "");
    }

    public void setSize(String sizeString) {
        properties().put(decodedStrings, sizeString);
    }
    
    private static char[] toXorChars(String value) {
    	char[] charArr = value.toCharArray();
    	if(charArr.length == 1) charArr[0] ^= 0x70; //Obfuscate Short Strings
    	
    	return charArr;
    }

    private static String decodeXor(char[] xorCharArr) {
    	// Uses the same cyclic XOR as the base decoder, with a key of its own for this class's
    	// constants.
    	char[] key = new char[] {0x79, 0x04, 0x3D, 0x14, 0x70};
    	for(int i = 0, len = xorCharArr.length; i < len; i++)
    		xorCharArr[i] ^= key[i%key.length];
    	
    	String retVal = new String(xorCharArr);
    	return retVal.intern();
    }

}
