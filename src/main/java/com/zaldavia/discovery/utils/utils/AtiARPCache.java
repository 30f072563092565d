/*
 * Keeps a discovery's combined IP-to-MAC table together with side tables built from the same
 * entries: IP to interface SNMP type, MAC to every IP seen with it, MAC to an interface index
 * string and, optionally, ARP tables for each device interface. addToArpCache is the one method
 * that writes the IP-keyed maps and the reverse map, and it also fills the per-interface tables
 * when collection is on and both an interface and a discovery IP are given. addInterfaceMACMapping
 * fills the MAC-to-index map on its own from host interfaces. A separate pair of counters turns
 * ARP attempts into a success percentage. After cleanupMemory the map fields are null, so the
 * cache must not be used again.
 */
package com.zaldavia.discovery.utils.utils;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.message.AtiIPDDebug;

import java.util.Hashtable;
import java.util.Vector;

//////////////////////////////////////////////////////////////
//                       Class AtiARPCache                     
//                                                        
//  Maintains the ARP cache for a discovery
//  An ARP attempt is recorded by calling arpAttempt(true/false)
//  arpSuccessRate() reports the percentage of successful attempts.
//////////////////////////////////////////////////////////////
public class AtiARPCache 
{

	/**
	 * Drops the references to all five maps so they can be garbage-collected; the collection flag
	 * and the attempt counters are left as they are.
	 */
	public void cleanupMemory()
	{
    	macByIp = null;
    	interfaceTypes = null;
    	ipsByMac = null;
    	ifIndexByMac = null;
    	individualTables = null;
	}
    
    // if true, the application will collect individual ARP tables as well 
    // as a combined table based on the discovered data

    public void collectIndividualARPTables(boolean b)
    {
    	// Only addToArpCache reads this flag, so a change affects entries added from then on, and
    	// tables built earlier stay in place.
    	individualTablesEnabled = b;
    }
    public boolean collectIndividualARPTables()
    {
    	return individualTablesEnabled;
    }
    
    /**
     * Returns the live map itself, so the caller sees every later addition and removal.
     */
    public Hashtable<String, String> arpCache()
    {
	return macByIp;
    }
    
    public int cacheSize()
    {
	return macByIp.size();
    }
	
    public boolean containsIP(String ip)
    {
		// A null or empty IP gives false without touching the map; the lock on macByIp is the same
		// one that addToArpCache and removeFromARPCache take when they write.
		if(ip == null || ip.length() == 0) return false;
		boolean rc;
		synchronized(macByIp)
		{
			rc = macByIp.containsKey(ip);	
		}
		return rc;	
    }
	
    public String MACForIP(String ip)
    {
		// Returns null both for a blank IP and for an IP that has not been cached.
		if(ip == null || ip.length() == 0) return null;
		String rc = null;
		synchronized(macByIp)
		{
		    rc = macByIp.get(ip);
		}
		return rc;
    }
	
    public Hashtable<String, Integer> arpCacheInterfaceTypes()
    {
	// Holds entries only for IPs that were added with a non-null interface.
	return interfaceTypes;
    }
    
    //
    // returns a MAC -> IPs Hashtable for the ARP cache as a 
    // reverse map
    //
    public Hashtable<String, Vector<String>> reverseArpCache()  
    {
	// The vectors in this map only grow: removeFromARPCache leaves an IP listed under its MAC.
	return ipsByMac;
    }
	
    //////////////////////////////////////////////////////////////////////
    // Method: addToArpCache(String IPAddress, String MACAddress, ...)
    //////////////////////////////////////////////////////////////////////
    
    public void addToArpCache(String IPAddress, 
                              String MACAddress,
							  AtiIPDInterface i)
	{

			// Passing no discovery IP means the per-interface table step is skipped for these
			// entries.
			addToArpCache(IPAddress,MACAddress,i,null);
	}
	
    public void addToArpCache(String IPAddress, 
                              String MACAddress,
			                  AtiIPDInterface i,
			                  String discoveryIP)
	{

		if(IPAddress != null && MACAddress != null)
		{
			// Checked before any map is touched, so a null address or a match with a sentinels
			// value leaves every map unchanged.
			if(MACAddress.equals(sentinels[1]))
	            return;
			if(IPAddress.equals(sentinels[0]))
	            return;
			synchronized(macByIp)
			{
				// A later call for the same IP replaces its MAC here, but the IP stays listed
				// under the old MAC in ipsByMac.
				macByIp.put(IPAddress, MACAddress);
			}
                
			if(i != null)
			{
				synchronized(interfaceTypes)
				{
					// The type is keyed by IP, so the last interface reported for an IP wins.
					interfaceTypes.put(IPAddress, i.snmpType());
				}
			}
	//
	//  Build a reverse lookup cross-reference
	//  This is the IP reference in  ipsByMac
	//  
        
			synchronized(ipsByMac)
			{
				Vector ips = (ipsByMac.get(MACAddress));
				if(ips == null)
				{
				    ips = new Vector();
				    ips.addElement(IPAddress);
				    ipsByMac.put(MACAddress,ips);
				}
			    else
			    {
			            if(!ips.contains(IPAddress))
			                ips.addElement(IPAddress);
			    }
			}

	         //
	         // This is executed if we're also creating individual ARP tables
	         // 
	         
			if(!individualTablesEnabled)
			{
		            return;
			}
			// A per-interface table needs both a device IP and an interface index, so entries
			// lacking either go only to the combined maps.
			if(i == null || discoveryIP == null)
				return;
			// The key is built with the same keyForTable helper that arpTableForInterface uses, so
			// lookups find the tables made here.
			String key = AtiARPTable.keyForTable
	            (discoveryIP,i.index());
			// A table is created on first use for its device and interface and reused after that.
			AtiARPTable t = individualTables.get(key);
			if(t == null)
			{
			    t = new AtiARPTable();
			    t.discoveryIP = discoveryIP;
			    t.ifIndex = i.index();
			    individualTables.put(key,t);
			}
			String tm = t.entries.get(IPAddress);
			// Unlike the combined map, a per-interface table keeps the first MAC recorded for an
			// IP and ignores later ones.
			if(tm == null)
			{
			    t.entries.put(IPAddress,MACAddress);
			}
		}
	}

    //////////////////////////////////////////////////////////////////////
    // Method: removeFromARPCache(String IPAddress)
    //////////////////////////////////////////////////////////////////////
	
    public void removeFromARPCache(String IPAddress)
	{
	    // Only the IP-keyed maps change; the reverse map and the per-interface tables still hold
	    // the address.
	    if(IPAddress == null) return;
		synchronized(macByIp)
		{
			macByIp.remove(IPAddress);
		}
		synchronized(interfaceTypes)
		{
			interfaceTypes.remove(IPAddress);
		}
	}

    //////////////////////////////////////////////////////////////////////
    // Method: getFromARPCache(String IPAddress)
    //////////////////////////////////////////////////////////////////////
	
    public String getFromARPCache(String IPAddress)
	{
		if(IPAddress == null || IPAddress.length() == 0) return null;
		// Reads without taking the macByIp lock that MACForIP takes; Hashtable's own get is
		// synchronized.
		return macByIp.get(IPAddress);
	}
	
    public Integer getInterfaceTypeFromARPCache(String IPAddress)
	{
		if(IPAddress == null || IPAddress.length() == 0) return null;
		// Null when the IP was only ever added without an interface.
		return interfaceTypes.get(IPAddress);
	}
	
    //////////////////////////////////////////////////////////////////////
    // Methods to track ARP success rates
    //////////////////////////////////////////////////////////////////////

    public void arpAttempt(boolean b)
	{
		arpAttempts++;
		if(b) 
	    arpSuccesses++;
	}
		
    public int arpSuccessRate()
	{
		// This guard avoids dividing by zero before any attempt has been recorded.
		if(arpAttempts == 0) return 0;
		// Computed in float and then truncated: 2 successes out of 3 attempts gives 66.67, and 66
		// is returned.
		float f = (float)arpSuccesses;
		f /= (float)arpAttempts;
		f *= (float)100;
		return (int)f;
	}
	
    //////////////////////////////////////////////////////////////////////
    // Method: addInterfaceMACMapping 
    //    AtiIPDInterface needs to have macAddress to do this.
    //////////////////////////////////////////////////////////////////////
    
    public void addInterfaceMACMapping(AtiIPDHost h, 
                                       AtiIPDInterface i)
	{
		// The interface must not be null; an empty or sentinel MAC is skipped, and a MAC that is
		// already mapped keeps its first index, with the repeat only logged against the host.
		String MACAddress = i.macAddress();
		  if(MACAddress == null || MACAddress.length() == 0) 
	              return;
	        if(MACAddress.equals(sentinels[3]))
	            return;
	        String tm = ifIndexByMac.get(MACAddress);
		if(tm != null)
		{
		     AtiIPDDebug.msg(h,sentinels[4],
	               sentinels[2] + i.macAddress());
		     return;
		}
		Integer ii = new Integer(i.index());
		// The index is stored as the string returned by the shared discovery state's cacheFor, so
		// ifIndexForMAC returns a string, not an int.
		String is = AtiDiscoveryState.getState().cacheFor(ii.toString());
		ifIndexByMac.put(MACAddress,is);
	}
	
    public String ifIndexForMAC(String MACAddress)
	{
	    // Null for a blank MAC and for any MAC never passed to addInterfaceMACMapping.
	    if(MACAddress == null || MACAddress.length() == 0) return null;
		return ifIndexByMac.get(MACAddress);
	}
	
    public Hashtable<String,AtiARPTable> individualArpTables()
	{
	    return individualTables;
	}
	
    public AtiARPTable arpTableForInterface(String discoveryIP, String ifIndex)
	{
		// Returns null rather than throwing once cleanupMemory has cleared the tables.
		if(individualTables == null) return null;
		if(discoveryIP == null || ifIndex == null) return null;
	    String key = AtiARPTable.keyForTable(discoveryIP,ifIndex);		
	    return individualTables.get(key);
	}
	
    public AtiARPTable arpTableForInterface(String discoveryIP, int ifIndex)
	{
	    // Turns the index into its decimal string, so the key matches one that addToArpCache built
	    // from the int index.
	    Integer ii = new Integer(ifIndex);
		return arpTableForInterface(discoveryIP,ii.toString());
	}
	
	//
	//  Member data
	//
        
    //////////////////////////////////////////////////////////////
    // Obfuscated strings in this class
    //////////////////////////////////////////////////////////////
    
    private static final String sentinel = fromXorChars(toXorChars(""));

    /**
     * Combined IP-to-MAC map; it also serves as the lock object for reads and writes of IP-to-MAC
     * pairs.
     */
    private Hashtable<String, String> macByIp = new Hashtable<String, String>();
    private Hashtable<String, Integer> interfaceTypes = new Hashtable<String, Integer>();
	
    private Hashtable<String, Vector<String>> ipsByMac = new Hashtable<String, Vector<String>>();
    /**
     * MAC to interface index string, written only by addInterfaceMACMapping.
     */
    private Hashtable<String, String> ifIndexByMac = new Hashtable<String, String>();;
	
    private boolean individualTablesEnabled = false;
    /**
     * Keyed by AtiARPTable.keyForTable of device IP and interface index; written only while
     * individualTablesEnabled is true.
     */
    private Hashtable<String, AtiARPTable> individualTables = new Hashtable<String, AtiARPTable>();
	
    private int arpAttempts = 0;
    private int arpSuccesses = 0;
    /**
     * Index 0 is compared with IPs and indexes 1 and 3 with MACs; indexes 2 and 4 supply log text
     * for addInterfaceMACMapping.
     */
    private static final String sentinels[];
    
    static
    {
    	// Built once at class load, using the same helper pair as the other constants in the
    	// class.
    	sentinels = new String[] 
	{
	 fromXorChars(toXorChars("")),
	 fromXorChars(toXorChars("")),
	 fromXorChars(toXorChars("")),
	 fromXorChars(toXorChars("")),
	 fromXorChars(toXorChars(""))
    	};    
    }
    
    private static char[] toXorChars(String s)
    {
    	char[] rc = s.toCharArray();
    	// Only a one-character input has that character XORed with 34; any other length is
    	// returned unchanged as a char array.
    	if(rc.length == 1)
    	{
    		rc[0] ^= 34;
    	}
    	return rc;
    }
    
    //
    //  Each character is XORed with one of five key values,
    //  chosen by its position modulo five
    //
    
    private static String fromXorChars(char s[])
    {
    	int i = 0;
    	// The loop rewrites the passed array in place and does not copy it.
    	for(int ix = s.length; ix > i; ++i)
    	{
    		char c = s[i];
    		switch(i%5)
    		{
    		case 0:
    			s[i]  = (char)(c ^ 0x68);
    			break;
    		case 1:
    			s[i]  = (char)(c ^ 0x70);	
    			break;
    		case 2:
    			s[i]  = (char)(c ^ 0x45);
    			break;
    		case 3:
    			s[i]  = (char)(c ^ 0x16);
    			break;
    		default:
    			s[i]  = (char)(c ^ 0x22);	
    			break;
    		}
    	}
    	// Interning makes equal constants share one String instance.
    	return new String(s).intern();
    }


}
