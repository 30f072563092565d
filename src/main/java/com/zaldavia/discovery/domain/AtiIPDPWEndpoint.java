/*
 * Pseudowire endpoint item whose data sits in public fields rather than the property table. build
 * copies only properties, so none of these fields reaches the order unless a caller copies them
 * in.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDPWEndpoint extends AtiIPDManagedObject {
    public String name;
    public String description;
    public long localSiteId;
    public long remoteSiteId;
    public int portIfIndex;
    public String remoteAddress;
    public int derivedIfIndex;
    public int vcIfIndex;
    public long vcId;
    public int vcType;
    public int adminStatus;
    public int operStatus;
    public String vcIndex;

    public boolean connected;

    public int vlan;
    public String serviceInstance;

    public boolean isEthernet() {
        // Only vcType 5 counts as Ethernet; every other value, including the default 0, gives
        // false.
        if(vcType == 5) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String orderClass() {
        return orderClass;
    }

    /**
     * A static field, so it is set when the class loads, before any instance calls orderClass().
     */
    public static String orderClass = AtiIPDPWEndpoint.decodeXor(toXorChars(""));

private static char[] toXorChars(String value) {
	char[] charArr = value.toCharArray();
	if(charArr.length == 1) charArr[0] ^= 0x07; //Obfuscate Short Strings
	
	return charArr;
}

private static String decodeXor(char[] xorCharArr) {
	char[] key = new char[] {0x4A, 0x04, 0x2A, 0x19, 0x07};
	for(int i = 0, len = xorCharArr.length; i < len; i++)
		xorCharArr[i] ^= key[i%key.length];
	
	String retVal = new String(xorCharArr);
	return retVal.intern();
}

}
