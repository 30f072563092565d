/*
 * Models a datastore that carries a storage address and a disk name. Its order class name is
 * decoded once at class load, using the same positional XOR routine as the other entity classes
 * but with its own masks.
 */
package com.zaldavia.discovery.domain;

public class AtiVMWareDataStore extends AtiVMWareObject {
	
	public String storageAddress;

	// Disk name under which the data center also indexes this datastore
	public String diskName;
	
    private static final String orderClassName;

	static {
		orderClassName = xorDecode(toXorBuffer(""));
	}
	@Override
	public String orderClass()
	{
		return orderClassName;
	}

	
    private static char[] toXorBuffer(String s)
    {
    	char[] chars = s.toCharArray();

    	if (chars.length == 1)
    		chars[0]^=0x65;

    	return chars;
    }

    private static String xorDecode(char[] c)
    {
        int n=0;

        while (n<c.length)
        {

			
			// Index 3, or any index of 8, 13 and so on, is XORed with 70; index 4 falls to the
			// default mask of 101.
			switch (n % 5)
			{
				case 0: c[n]^=62; break;
				case 1: c[n]^=101; break;
				case 2: c[n]^=73; break;
				case 3: c[n]^=70; break;
				default: c[n]^=101; break;
			}
			
            n++;
        }

        return new String(c).intern();
    }
}
