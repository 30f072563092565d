/*
 * Represents a link aggregator with its member interfaces, operational keys, system identifiers, a
 * master and subsidiary aggregators, and bottom interface indexes. build emits the aggregator's
 * own order, then one order per member plus a relationship order linking the aggregator to that
 * member, all in the same shipment. Every list is created on its first add; subsidiaries() and
 * bottomIndexes() return a new empty Vector while unset, whereas the has* methods only test
 * whether the list exists.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;

import java.util.Vector;

public class AtiIPDLinkAggregator
  extends AtiIPDManagedObject
{
  public static String orderClass = decodeString(toXorChars(""));
  private static final String[] encodedStrings = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };
  public Vector<AtiIPDLinkAggregationInterface> interfaces;
  /**
   * -1 marks a key that was never set.
   */
  public int operKey = -1;
  public int partnerOperKey = -1;
  private Vector<AtiIPDLinkAggregator> subsidiaryList;
  private AtiIPDLinkAggregator masterAggregator;
  private Vector<String> bottomIndexList;
  /**
   * Package-private flag, not read or written by this class.
   */
  boolean flagged;
  
  public AtiIPDLinkAggregator() {}
  
  @Override
  public String orderClass()
  {
    return orderClass;
  }
  
  @Override
  public AtiEntityOrder build(AtiIPDHost ipdHost, AtiFactoryShipment shipment)
  {
    AtiEntityOrder ao = super.build(ipdHost, shipment);
    // With no members only the aggregator's own order is produced.
    if (this.interfaces == null) {
      return ao;
    }
    // Each member interface gets its own order, linked to this aggregator
    for (int ctr = 0; ctr < this.interfaces.size(); ctr++)
    {
      AtiIPDLinkAggregationInterface lai = this.interfaces.elementAt(ctr);
      AtiEntityOrder laiOrder = lai.build(ipdHost, shipment);
      // The relationship runs from the aggregator's order to the member's order and is typed by
      // encodedStrings[2].
      AtiRelationshipOrder ro = new AtiRelationshipOrder(encodedStrings[2], ao, laiOrder);
      shipment.addOrder(ro);
    }
    return ao;
  }
  
  public void addInterface(AtiIPDLinkAggregationInterface lai)
  {
    if (this.interfaces == null) {
      this.interfaces = new Vector();
    }
    this.interfaces.add(lai);
  }
  
  public boolean hasInterfaces()
  {
    // True whenever the list exists, even if it holds nothing, since the public field can be
    // replaced from outside.
    if (this.interfaces != null) {
      return true;
    }
    return false;
  }
  
  public boolean hasInterfaceWithBottomIndex(int bottomIfIndex)
  {
    // Indexes of 0 or less never match, which also keeps unset members from matching.
    if ((this.interfaces == null) || (bottomIfIndex <= 0)) {
      return false;
    }
    for (int ctr = 0; ctr < this.interfaces.size(); ctr++)
    {
      AtiIPDLinkAggregationInterface lai = this.interfaces.elementAt(ctr);
      if (lai.localLowIntIfIndex == bottomIfIndex) {
        return true;
      }
    }
    return false;
  }
  
  public String partnerSystemId()
  {
    return getProperty(encodedStrings[0]);
  }
  
  public void partnerSystemId(String id)
  {
    // Null or empty ids are ignored, so an existing value is kept; systemId(String) behaves the
    // same way.
    if ((id == null) || (id.length() == 0)) {
      return;
    }
    setProperty(encodedStrings[4], id);
  }
  
  public String systemId()
  {
    return getProperty(encodedStrings[3]);
  }
  
  public void systemId(String id)
  {
    if ((id == null) || (id.length() == 0)) {
      return;
    }
    setProperty(encodedStrings[1], id);
  }
  
  public void addSubsidiary(AtiIPDLinkAggregator sub)
  {
    if (this.subsidiaryList == null) {
      this.subsidiaryList = new Vector();
    }
    this.subsidiaryList.add(sub);
  }
  
  public Vector<AtiIPDLinkAggregator> subsidiaries()
  {
    if (this.subsidiaryList == null) {
      // The empty Vector is not stored, so adding to it does not register a subsidiary;
      // bottomIndexes() behaves the same way.
      return new Vector();
    }
    return this.subsidiaryList;
  }
  
  public void addBottomIndex(String iface)
  {
    if (this.bottomIndexList == null) {
      this.bottomIndexList = new Vector();
    }
    this.bottomIndexList.add(iface);
  }
  
  public Vector<String> bottomIndexes()
  {
    if (this.bottomIndexList == null) {
      return new Vector();
    }
    return this.bottomIndexList;
  }
  
  public boolean hasBottomIndexes()
  {
    if (this.bottomIndexList != null) {
      return true;
    }
    return false;
  }
  
  public void setMaster(AtiIPDLinkAggregator master)
  {
    // Sets only this side of the link; the master does not gain this aggregator as a subsidiary
    // unless addSubsidiary is called on it too.
    this.masterAggregator = master;
  }
  
  public AtiIPDLinkAggregator master()
  {
    return this.masterAggregator;
  }
  
  /**
   * Only a one-character input is changed, by XOR with a constant.
   */
  private static char[] toXorChars(String in)
  {
    char[] out = in.toCharArray();
    if (out.length == 1) {
      out[0] ^= 0x43;
    }
    return out;
  }
  
  /**
   * XORs each character with a key chosen by position modulo 5 (72, 92, 84, 12, 67) and interns
   * the result.
   */
  private static String decodeString(char[] in)
  {
    int len = in.length;
    for (int i = 0; i < len; i++)
    {
      int sub;
      switch (i % 5)
      {
      case 0: 
        sub = 72;
        break;
      case 1: 
        sub = 92;
        break;
      case 2: 
        sub = 84;
        break;
      case 3: 
        sub = 12;
        break;
      default: 
        sub = 67;
      }
      in[i] = ((char)(in[i] ^ sub));
    }
    return new String(in).intern();
  }
}
