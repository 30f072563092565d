/*
 * Holds the ARP table of one device interface: the IP-to-MAC entries seen through it, plus the
 * device IP and interface index that identify it. AtiARPCache creates and fills the public fields
 * directly and stores each table under the key that keyForTable builds.
 */
package com.zaldavia.discovery.utils.utils;

import java.util.Hashtable;

public class AtiARPTable
{
   /**
    * IP to MAC; AtiARPCache keeps the first MAC recorded for each IP.
    */
   public Hashtable<String, String> entries = new Hashtable<String, String>();
   public int           ifIndex;
   public String        discoveryIP;

	public String toString()
	{
	    // The device IP and index are joined the same way keyForTable joins them, followed by the
	    // entries map's own text.
	    return strings[1] +
		       discoveryIP  + "" + ifIndex + strings[0] +
		       entries.toString();
	}
   
	/**
	 * Both overloads join the two parts the same way, so a table stored with an int index is found
	 * again with its decimal string.
	 */
	public static String keyForTable(String discoveryIP, String ifIndex)
	{
	    return discoveryIP + "" + ifIndex;
	}
   
	public static String keyForTable(String discoveryIP, int ifIndex)
	{
	    return discoveryIP + ""  + ifIndex;
	}
   
   //////////////////////////////////////////////////////////////
   // Obfuscated strings in this module
   //////////////////////////////////////////////////////////////

	private static char[] toXorChars(String s)
	{
		char[] rc = s.toCharArray();
		// The same helper as in AtiARPCache, but a single character is XORed with 106.
		if(rc.length == 1)
		{
			rc[0] ^= 106;
		}
		return rc;
	}
	    
	private static String fromXorChars(char s[])
	{
	    int i = 0;
		// The switch picks a different key for each position modulo five, and the array is changed
		// in place.
		for(int ix = s.length; ix > i; ++i)
		{
			char c = s[i];
			switch(i%5)
			{
			case 0:
			        s[i] = (char)(c ^ 0x54);
					break;
			case 1:
			        s[i] = (char)(c ^ 0x70);	
					break;
			case 2:
			        s[i] = (char)(c ^ 0x24);
					break;
			case 3:
			        s[i] = (char)(c ^ 0x4b);
					break;
			default:
			        s[i] = (char)(c ^ 0x6a);	
					break;
			}
		}
		String rc = new String(s);
		return rc.intern();
	}
	
    /**
     * Used only by toString.
     */
    private static final String strings[] =
    {
    		fromXorChars(toXorChars("")),
    		fromXorChars(toXorChars("")),
    	 
    };
}
