/*
 * Holds the state of one interface within an interface group: its indexes, the owning group,
 * twelve traffic and error counters, start and current snapshots of octet and discard counts, and
 * link, partner and status flags. resetCounters zeroes only the twelve traffic counters, and
 * toString labels the interface by its index and sub-index.
 */
package com.zaldavia.discovery.interfaceGroups;

public class AtiInterfaceGroupsInterface {
    int subIndex;
    int index;
    int groupIndex;
    AtiInterfaceGroupsGroup         group;

    long inOctets;
    long inUcastPkts;
    long inNUcastPkts;
    long inDiscards;
    long inErrors;
    long inUnknownProtos;
    long outOctets;
    long outUcastPkts;
    long outNUcastPkts;
    long outDiscards;
    long outErrors;
    long outQLen;

   AtiInterfaceGroupsInterface     partner;
   String partnerAddress;
   int connectionId;
   boolean connectorSet;
   boolean hasConnector;
   /**
    * Starts true, unlike the other boolean flags here, which start false.
    */
   boolean highSpeed = true;
   boolean linked;
   Long speedKey;
   long startInOctets, startOutOctets, startInDiscards, startOutDiscards;
   long currentInOctets, currentOutOctets, currentInDiscards, currentOutDiscards;
   long inHighOctets, outHighOctets;
   String name;
   int 				   retries = 0;

   boolean                         changed = false;
   boolean			   pending = false;
   boolean			   enabled = true;

   Long groupKey;
   boolean stale = false;
   
  // strings are stored masked and unmasked when the class loads
  private static final String crypt[] = {
	/*0*/ unmask(mask("")), /*1*/ unmask(mask(""))
  };

  @Override
  public String toString() {
    return crypt[0] + index +
           crypt[1] + subIndex;
  }

  /**
   * Leaves the start, current and high octet values untouched, so only the twelve traffic counters
   * return to zero.
   */
  void
  resetCounters() {
    inOctets = 0;
    inUcastPkts = 0;
    inNUcastPkts = 0;
    inDiscards = 0;
    inErrors = 0;
    inUnknownProtos = 0;
    outOctets = 0;
    outUcastPkts = 0;
    outNUcastPkts = 0;
    outDiscards = 0;
    outErrors = 0;
    outQLen = 0;
  }

  private static char[] mask(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) {
      cs[0] ^= 0x66;
    }
    return cs;
  }

  /**
   * Uses the same position-modulo-5 XOR scheme as the poller, but with its own five values, and
   * interns the result.
   */
  private static String unmask(char[] cs) {
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
	case 0:
	  key = 15;
	  break;
	case 1:
	  key = 19;
	  break;
	case 2:
	  key = 65;
	  break;
	case 3:
	  key = 74;
	  break;
	default:
	  key = 102;
	  break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }
}
