/*
 * Base class for the VMware entities, storing the name and the unique identifier as managed-object
 * properties under keys decoded at class load. Subclasses replace the default order class by
 * overriding orderClass(), and several of them extend build.
 */
package com.zaldavia.discovery.domain;

@SuppressWarnings("serial")
public class AtiVMWareObject extends AtiIPDManagedObject {
	
	/**
	 * Slot 0 is written by setName, slot 1 is read by getName, slot 2 is the default order class
	 * and slot 3 is the unique identifier key. A name reads back only when slots 0 and 1 decode to
	 * the same string.
	 */
	private static final String[] keys= {
		xorDecode(toXorBuffer("")), // 0
		xorDecode(toXorBuffer("")), // 1
		xorDecode(toXorBuffer("")), // 2
		xorDecode(toXorBuffer("")) // 3
	};
	
	@Override
	public String orderClass()
	{
		return keys[2];
	}
	@Override
	public String uniqueIdentifier()
	{
		return getProperty(keys[3]);
	}
	public void setName(String name)
	{
		setProperty(keys[0], name);
	}
	public String getName()
	{
		return getProperty(keys[1]);
	}

	
	private static char[] toXorBuffer(String s)
	{
		char[] chars = s.toCharArray();
	
		if (chars.length == 1)
			chars[0]^=0x78;
	
		return chars;
	}
	
	private static String xorDecode(char[] c)
	{
		int n=0;
	
		while (n<c.length)
		{
	
			
			// Index 1 is XORed with 114, and index 6 repeats that mask.
			switch (n % 5)
			{
				case 0: c[n]^=61; break;
				case 1: c[n]^=114; break;
				case 2: c[n]^=9; break;
				case 3: c[n]^=50; break;
				default: c[n]^=120; break;
			}
			
			n++;
		}
	
		return new String(c).intern();
	}
}
