/*
 * OSPF interface item that supplies only its order class; properties, naming by SNMP index and
 * building all come from the base class. An OSPF process item links to it by reading order() after
 * it has been built.
 */
package com.zaldavia.discovery.domain;

public  class AtiIPDOSPFInterface extends AtiIPDManagedObject {

    /** Class Constant. */
	//string obfuscation
	public static String orderClass = AtiIPDOSPFInterface.decodeXor(toXorChars(""));
    
    //~ Constructors ..........................................................

    public AtiIPDOSPFInterface() {

    }

    //~ Methods ...............................................................
    @Override
    public String orderClass() {
        return orderClass;
    }

    private static char[] toXorChars(String value) {
    	char[] charArr = value.toCharArray();
    	if(charArr.length == 1) charArr[0] ^= 0x1e; //Obfuscate Short Strings
    	
    	return charArr;
    }

    private static String decodeXor(char[] xorCharArr) {
    	// Own five-value key for this class's constant, used in the same cyclic XOR as the other
    	// item classes.
    	char[] key = new char[] {0x17, 0x18, 0x08, 0x77, 0x1e};
    	for(int i = 0, len = xorCharArr.length; i < len; i++)
    		xorCharArr[i] ^= key[i%key.length];
    	
    	String retVal = new String(xorCharArr);
    	return retVal.intern();
    }

}
