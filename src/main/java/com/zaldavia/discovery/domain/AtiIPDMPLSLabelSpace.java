/*
 * Gives one managed-object type a class tag and a name property whose keys are built from
 * character arrays when the class loads.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDMPLSLabelSpace extends AtiIPDManagedObject
{
    public static String orderClass = decodeString(encodeChars(""));
    
    @Override
    public String orderClass()
    {
	return orderClass;
    }
    
    //Property names mapped to entity
    private static final String propertyNames[] = 
    {
     decodeString(encodeChars("")),
     decodeString(encodeChars(""))
    };
    
    /**
     * Reads the inherited property stored under the second propertyNames entry.
     */
    public String name() { return getProperty(propertyNames[1]); }
    
    public void setName(String s) { setProperty(propertyNames[0], s); }
	/**
	 * Only a one-character array is changed here, by XOR with the same key that decodeString uses
	 * at index 4.
	 */
	private static char[] encodeChars(String str) {
		char chars[] = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x3A);
		}
		return chars;
	}

	/**
	 * XORs each char in place with one of five keys chosen by index modulo 5, then returns the
	 * interned string so equal results share one instance.
	 */
	private static String decodeString(char chars[]) {

		for (int x = 0, ii = chars.length; x < ii; x++) {
			char ch = chars[x];
			switch (x % 5) {
			case 0:
				ch = (char) (ch ^ 0x6C);
				break;
			case 1:
				ch = (char) (ch ^ 0x76);
				break;
			case 2:
				ch = (char) (ch ^ 0x61);
				break;
			case 3:
				ch = (char) (ch ^ 0x47);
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
