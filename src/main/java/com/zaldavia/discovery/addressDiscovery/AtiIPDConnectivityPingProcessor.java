/*
 * Expands discovery outward from hosts that are already known. Addresses come either straight from
 * a host or from MAC addresses resolved through the agent's reverse ARP cache. Each address is
 * screened against the found, queued and tested sets, then counted and pushed onto the hosts queue
 * as an address entry followed by a hop-count entry. runLoop pops those pairs and processes each
 * address as a host of one fixed random subnet. When the queue stays empty, prepareRandomSubnet
 * finishes that subnet, and it does so at most once.
 */
package com.zaldavia.discovery.addressDiscovery;

import com.zaldavia.discovery.core.AtiBasicDiscoveryHost;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDRandomSubnet;
import com.zaldavia.discovery.core.AtiIPDSubnet;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

//----------------------------------------------------------
public class AtiIPDConnectivityPingProcessor extends AtiIPDPingProcessor
{
	/**
	 * Set in initialize from lookupStrings[13] and the random subnet's default mask; every host
	 * taken from the queue is processed against this subnet and mask.
	 */
	protected String RANDOM_SUBNET;
	protected String RANDOM_MASK;
	/**
	 * Integer forms of the subnet and mask; a field keeps its default of 0 if its conversion
	 * throws, because initialize swallows the exception.
	 */
	protected int iRANDOM_SUBNET;
	protected int iRANDOM_MASK;

//----------------------------------------------------------
protected HashSet<Integer> queuedAddresses               = new HashSet<Integer>();
/**
 * Holds IPv4 addresses rejected as private, reserved or excluded, so each rejection is logged only
 * once; these addresses are never queued.
 */
protected HashSet<Integer> testedAddresses               = new HashSet<Integer>();
/**
 * String-keyed IPv6 counterparts of the queued and tested sets.
 */
protected HashSet<String>  queuedAddressesV6             = new HashSet<String>();
protected HashSet<String>  testedAddressesV6             = new HashSet<String>();
/**
 * foundMACs holds MACs already resolved, which expandToMACAddress ignores; stillUnknownMACs holds
 * MACs with no reverse ARP entry yet, retried in finishedARPCache.
 */
protected HashSet<String>  foundMACs                     = new HashSet<String>();
protected HashSet<String>  stillUnknownMACs              = new HashSet<String>();
/**
 * flaggedRandom is set once the random subnet is finished, after which prepareRandomSubnet returns
 * false at once.
 */
protected boolean          flaggedRandom                 = false;
protected boolean          doneMultiIntForSeedRouter     = false;


//----------------------------------------------------------
public AtiIPDConnectivityPingProcessor(AtiIPDDiscovery agent)
{
	super(agent);
}


//==========================================================

//----------------------------------------------------------
@Override
public void initialize()
{
	super.initialize();

	// With hop expansion enabled, progress is told that further growth may come through addresses
	// rather than through subnets.
	if (maxHops != 0)
	{
		agent.progress().morePossibleExpansionSubnets   = false;
		agent.progress().morePossibleExpansionAddresses = true;
	}

	availPingSlots      = maxPingSlots;

	RANDOM_SUBNET       = lookupStrings[13];
	RANDOM_MASK         = AtiIPDRandomSubnet.defaultMask();

	// A failed conversion is ignored here.
	try { iRANDOM_SUBNET = AtiConvert.IPAddrToInt(RANDOM_SUBNET);
	      iRANDOM_MASK   = AtiConvert.IPAddrToInt(RANDOM_MASK);
	    }
	catch (Exception e) {}
}

//----------------------------------------------------------
@Override
public String name()
{
	return lookupStrings[20];
}

//----------------------------------------------------------
@Override
public boolean addSubnetsFrom(AtiIPDHost host)
{
	// Every path returns true. For the seed router, the first call only sets the flag. A later
	// call clears seedRouter, which runLoop needs before it will try to finish the random subnet.
	if (host.isSeedRouter())
	{
		if (!doneMultiIntForSeedRouter)
			{ doneMultiIntForSeedRouter = true;
			  return true;
			}

		seedRouter = null;
	}

	return true;
}

//----------------------------------------
@Override
public void finishedARPCache(AtiIPDHost host)
{
	// Retries each pending MAC after a host's ARP cache has been read. Resolved MACs are collected
	// in justFound and removed after the loop rather than during iteration. Example: pending {m1,
	// m2}, where the cache maps m1 to [a, b]: a and b are expanded at the host's own hop count,
	// and pending becomes {m2}.
	AtiBasicDiscoveryHost bdHost = (AtiBasicDiscoveryHost)host;
	Iterator iMACs = stillUnknownMACs.iterator();
	HashSet justFound = new HashSet();

	while (iMACs.hasNext())
	{
		String mac = (String)iMACs.next();
		Vector IPs = (Vector)agent.reverseArpCache().get(mac);

		if (IPs != null)
			{ justFound.add(mac);
			  foundMACs.add(mac);
			  for (int i=0; i<IPs.size(); i++)
				{ expandToAddress(host.address(), (String)IPs.elementAt(i), bdHost.hops());
				}
			}
 	}

	stillUnknownMACs.removeAll(justFound);
}

//----------------------------------------
@Override
public void expandToMACAddress(AtiIPDHost host, String mac)
{
	// A maxHops of 0 turns off all expansion.
	if (maxHops == 0) { return; }
	if (mac == null || mac.length() == 0) { return; }
	if (foundMACs.contains(mac)) { return; }

	int hops = ((AtiBasicDiscoveryHost)host).hops();
	Vector IPs = (Vector)agent.reverseArpCache().get(mac);

	// An unresolved MAC is parked so finishedARPCache can retry it later.
	if (IPs == null)
		{ stillUnknownMACs.add(mac);
		  return;
		}

	stillUnknownMACs.remove(mac);
	foundMACs.add(mac);

	for (int i=0; i<IPs.size(); i++)
	{
		expandToAddress(host.address(), (String)IPs.elementAt(i), hops);
	}
}

//----------------------------------------
@Override
public void expandToAddress(AtiIPDHost host, String addr)
{
	if (addr == null) {  return; }
	if (addr.contains(""))
		{ if (addr.startsWith(lookupStrings[15]))
			{ char areaCode = addr.charAt(2);
			  if (areaCode=='8' || areaCode=='9' || areaCode=='A' || areaCode=='B')
			  	{ return; }
			}
	}

	else
		{ if (addr.startsWith(lookupStrings[14]) || addr.startsWith(""))
	  		{ return; }
	  	  if (addr.startsWith(lookupStrings[16]))
	  		{ return; }
		}

	AtiBasicDiscoveryHost bdHost = (AtiBasicDiscoveryHost)host;
	if (maxHops == 0) { return; }

	// A neighbour sits one hop beyond its source, and a negative maxHops means no limit. Example:
	// maxHops 2 and a host at 2 hops gives 3 > 2, so the address is dropped.
	int itsHops = bdHost.hops() + 1;
	if (maxHops > -1 && itsHops > maxHops) { return; }

	if (addr.contains(""))
		{ expandToAddressV6(host.address(), addr, itsHops);
		}	else
		{ expandToAddress(host.address(), addr, itsHops);
		}
}

//----------------------------------------------------------
public void expandToAddress(String source, String addr, int hops)
{
	int address;

	// Addresses that fail to parse are dropped silently.
	try { address = AtiConvert.IPAddrToInt(addr); }
	catch (Exception e) { return; }

	Integer iAddress = new Integer(address);

	// Addresses already found or queued are skipped without a message. After that, the private
	// check (applied only when private expansion is off), the reserved check and the exclusion
	// check each log once per address through testedAddresses.
	if (foundAddresses.contains(iAddress)) {  return; }
	if (queuedAddresses.contains(iAddress)) { return; }

	if (!expandOverPrivateNetworks)
		{ if (isPrivateAddress(addr))
			{ if (testedAddresses.contains(iAddress)) { return; }
			  AtiIPDDebug.msg(source, name, lookupStrings[9] + addr + lookupStrings[11]);
			  testedAddresses.add(iAddress);
			  return;
			}
	}

	if (isReservedAddress(address))
		{ if (testedAddresses.contains(iAddress)) {  return; }
			AtiIPDDebug.msg(source, name, lookupStrings[8] + addr + lookupStrings[10]);
			testedAddresses.add(iAddress);
			return;
	}

	if (excludeAddress(address, addr))
		{ if (testedAddresses.contains(iAddress)) {  return; }
			AtiIPDDebug.msg(source, name, lookupStrings[6] + addr + lookupStrings[5]);
			testedAddresses.add(iAddress);
			return;
	}

	// An accepted address is counted, marked queued, and pushed as two consecutive queue entries,
	// address then hops, which runLoop reads back in that order.
	AtiIPDDebug.msg(source, name, lookupStrings[7] + addr);
	agent.progress().pingNumExpansionAddresses++;

	try { queuedAddresses.add(iAddress);
	      hosts.putQ(iAddress);
	      hosts.putQ(hops);
	    }
	catch (Exception e)
	  { return; }
}

//----------------------------------------------------------
public void expandToAddressV6(String source, String addr, int hops)
{
	// Same flow as the IPv4 version, keyed by the address string, but with only the
	// private-network check.
	if (foundAddressesV6.contains(addr)) {  return; }
	if (queuedAddressesV6.contains(addr)) { return; }

	if (!expandOverPrivateNetworks)
		{ if (isPrivateAddressV6(addr))
			{ if (testedAddressesV6.contains(addr)) { return; }
			  AtiIPDDebug.msg(source, name, lookupStrings[18] + addr + lookupStrings[19]);
			  testedAddressesV6.add(addr);
			  return;
			}
	}

	AtiIPDDebug.msg(source, name, lookupStrings[17] + addr);
	agent.progress().pingNumExpansionAddresses++;

	try { queuedAddressesV6.add(addr);
	      hosts.putQ(addr);
	      hosts.putQ(hops);
	    }
	catch (Exception e)
	  { return; }
}

//----------------------------------------
@Override
void runLoop()
{
	AtiIPDDebug.msg(name, lookupStrings[1]);

	// Each pass waits out any pause, and then, while the queue is empty, polls every 300 ms. Each
	// poll collects ping replies when SNMP discovery is off and tries to finish the random subnet
	// once seedRouter is cleared. Polling stops when that subnet is finished or entries arrive.
	try
	 { while (true)
	 	 { pause();
	 	   if (!shouldResumeAfterPause()) { return; }
	 	   if (hosts == null) { return; }

	     if (hosts.size() == 0)
	     	{ if (agent.debug)  { AtiIPDDebug.msg(name, lookupStrings[0]); }

				// wait until hosts are queued or the random subnet has been finished
				while (true)
					{ if (!agent.discoverViaSNMP())
							{ getPingResp(false, true); }

						if (seedRouter == null && prepareRandomSubnet())
							{ if (agent.debug) { AtiIPDDebug.msg(name, lookupStrings[2]); }
							  break;
							}

						sleep(300);

		     		if (hosts == null) { return; }
		     		if (hosts.size() > 0)
		     			{ if (agent.debug)
		     					{ AtiIPDDebug.msg(name, lookupStrings[4]); }
		     			  break;
		     			}
					}
	     	}

	     if (hosts == null) { return; }

			 Object itsHostObj    = hosts.getQ();
			 // A null entry ends the loop.
			 if (itsHostObj == null) { return; }

	     Integer   tmpHost;
	     String  tmpHostV6;
			 Integer hostInHand   = null;
			 String  hostInHandV6 = null;

	     // The entry's type picks the address family: the Integer cast succeeds for IPv4, while
	     // the ClassCastException path treats the entry as an IPv6 string.
	     try { tmpHost = (Integer)itsHostObj; tmpHost.byteValue(); hostInHand = tmpHost; }
	     catch (Exception e)
	     	{ tmpHostV6 = (String)itsHostObj; hostInHandV6 = tmpHostV6; }
			 // The next entry is always the hop count, so puts from different threads must not
			 // interleave within a pair.
			 hopsInHand   = (Integer)hosts.getQ();

			 // An address found since it was queued is not processed again but still counts as
			 // completed, keeping completed in step with queued.
			 if (hostInHand != null && !foundAddresses.contains(hostInHand))
				{ expandRandomSubnetHost(hostInHand.intValue(), null, false);
				}
			 else if (hostInHandV6 != null && !foundAddressesV6.contains(hostInHandV6))
				{ expandRandomSubnetHost(0, hostInHandV6, false);
				}
			 else
				{ agent.progress().pingNumExpansionAddressesCompleted++;
				}

			 sleep(hostFileDelay);
	 }}

 	catch (Exception e)
 	 { AtiIPDError.msg(name, lookupStrings[3], e);
 	 }
}

/**
 * Returns true only once, when all of these hold: no earlier finish, at most one active subnet, an
 * empty queue, and, if one subnet is active, it is the random one. The random subnet's known hosts
 * must also be done both before and after a final collection of replies. The subnet is then marked
 * done and handed to the agent.
 */
private boolean prepareRandomSubnet()
{
	if (flaggedRandom)
		{ if (agent.debug)
			  { AtiIPDDebug.msg(name, lookupStrings[32]);
			  }

			return false;
		}

	if (agent.numActiveSubnets() > 1)
		{ if (agent.debug)
			  { AtiIPDDebug.msg(name, lookupStrings[31]);
			  }

			return false;
		}

	if (hosts.size() > 0)
		{ if (agent.debug)
			  { AtiIPDDebug.msg(name, lookupStrings[21]);
			  }

			return false;
		}

	AtiIPDSubnet rs = agent.getSubnet(RANDOM_SUBNET);
	// Exactly one active subnet that is not the random one means other work is still running.
	if (agent.numActiveSubnets() == 1 && rs == null)
		{ if (agent.debug)
			  { AtiIPDDebug.msg(name, lookupStrings[23]);
			  }

			return false;
		}

	if (rs != null)
		if (!rs.doneAllCurrentlyKnownHosts())
			{ if (agent.debug)
			    { AtiIPDDebug.msg(name, lookupStrings[22] + rs.numFinished() + lookupStrings[24] + rs.numHosts());
				  }
				return false;
			}

	if (!agent.discoverViaSNMP())
		{ if (agent.debug)
		      { AtiIPDDebug.msg(name, lookupStrings[30]);
		      }
		  // Collects outstanding replies before the random subnet is fetched again and rechecked.
		  getPingResp(true, true);
		  if (agent.debug)
		      { AtiIPDDebug.msg(name, lookupStrings[29]);
		      }
		}

	rs = agent.getSubnet(RANDOM_SUBNET);
	if (rs != null && agent.debug)
	    { AtiIPDDebug.msg(name, lookupStrings[28] + rs.numFinished() + lookupStrings[25] + rs.numHosts());
		}

	if (rs != null)
		if (!rs.doneAllCurrentlyKnownHosts())
			{ if (agent.debug)
	    	    { AtiIPDDebug.msg(name, lookupStrings[27]);
	        }

				return false;
			}

	if (agent.debug)
	    { AtiIPDDebug.msg(name, lookupStrings[26]);
	    }

	// Even when no random subnet exists, the flag is still set and true returned.
	if (rs != null)
	  { rs.donePinging(true);
	    agent.finishedSubnet(rs);
	  }

	flaggedRandom = true;
	return true;
}

//----------------------------------------------------------
private void expandRandomSubnetHost(int intAddress, String stringAddress, boolean seedRouter)
{
	// Points the in-hand subnet fields at the random subnet so processHost and discoveredHost
	// attribute the host to it.
	subnetInHand = RANDOM_SUBNET;
	maskInHand = RANDOM_MASK;
	iSubnetInHand = iRANDOM_SUBNET;
	iMaskInHand = iRANDOM_MASK;
	subnetOK = true;

	// A seed router is reported directly, bypassing processHost and the completed count.
	if (seedRouter)
		{ discoveredHost(subnetInHand, iSubnetInHand, iMaskInHand, intAddress, AtiIPDConnectivityPingProcessor.lookupStrings[12]);
			return;
		}

	super.processHost(intAddress, stringAddress, false);
	agent.progress().pingNumExpansionAddressesCompleted++;
}

//----------------------------------------
public void startSeedRouter(int IP)
{
	expandRandomSubnetHost(IP, null, true);
}

//==========================================================

//----------------------------------------------------------
// Class-level string de-obfuscation

private static final String[] lookupStrings = new String[]
   {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
   };

/**
 * Copies the string into a char array. A one-character string has that character XORed with 0x04;
 * longer strings are unchanged, and an empty string gives an empty array.
 */
private static char[] decodeChars(String inString)
{
	    char[] s = inString.toCharArray();

        if (s.length == 1) s[0] ^= 0x04;
        return s;
}

/**
 * XORs each character in place with one of five constants, chosen by index modulo 5. For example,
 * index 7 uses the third constant, since 7 % 5 = 2. The result is interned.
 */
private static String decodeString(char[] s)
{
        int len = s.length;
        for (int i=0; i<len; ++i)
                s[i] ^= (char) (0xFF & (
                		  i%5 ==  0 ? 0x4F
                		: i%5 ==  1 ? 0x12
                		: i%5 ==  2 ? 0x49
                		: i%5 ==  3 ? 0x7D
                		: 0x04));

        return new String(s).intern();
}

}
