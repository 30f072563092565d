/*
 * Describes a board with a primary, alternate and over index, an address kept in the property map,
 * and an on-shelf flag, and writes the indexes onto its entity order on build. Two choices depend
 * on whether AtiIPDNode.buildCount is zero: whether build adds the board index next to an SNMP
 * index, and whether uniqueIdentifier uses an identifier set explicitly. The string setters store
 * their values through cacheFor, and the int setters convert to text first.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;

public class AtiIPDBoard extends AtiIPDManagedObject
{
  private String boardIndex;
  private String altIdx;
  /**
   * The keys array is static and is filled when the class loads, before any instance exists, so it
   * is ready here; the default over index is the sixth stored key.
   */
  private String overIdx = AtiIPDBoard.keys[5];
  private String uniqueId;
  
  private static final String[] keys = new String[]
    {
      AtiIPDBoard.decode(AtiIPDBoard.prepare(""))
      , AtiIPDBoard.decode(AtiIPDBoard.prepare(""))
      , AtiIPDBoard.decode(AtiIPDBoard.prepare(""))
      , AtiIPDBoard.decode(AtiIPDBoard.prepare(""))
      , AtiIPDBoard.decode(AtiIPDBoard.prepare(""))
      , AtiIPDBoard.decode(AtiIPDBoard.prepare(""))
      , AtiIPDBoard.decode(AtiIPDBoard.prepare(""))
    };
  
  public static String orderClass = AtiIPDBoard.decode(AtiIPDBoard.prepare(
    ""));
  
  private boolean onShelf = false;
  
  //~ Methods   ...............................................................
  
  public String address()
  {
    return(this.properties().get(AtiIPDBoard.keys[4]));
  }
  
  public String altIndex()
  {
    return(this.altIdx);
  }
  
  @Override
  public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment shipment)
  {
    AtiEntityOrder order = super.build(host, shipment);
    // prefer the SNMP index when there is one
    if(this.snmpIndex() != null)
    {
      order.put(AtiIPDBoard.keys[1], this.snmpIndex());
      if(AtiIPDNode.buildCount != 0)
      {
        order.put(AtiIPDBoard.keys[0], this.index());
      }
    }
    else
    {
      order.put(AtiIPDBoard.keys[0], this.index());
    }
    String alt = this.altIndex();
    // The alternate index is written only when it is non-null and non-empty, so "" is skipped.
    if((alt != null) && (alt.length() > 0))
    {
      order.put(AtiIPDBoard.keys[3], alt);
    }
    // The board index is always written under key 2 as well, so it can appear under two keys.
    order.put(AtiIPDBoard.keys[2], this.index());
    return(order);
  }
  
  public String index()
  {
    return(this.boardIndex);
  }
  
  public boolean isOnAShelf()
  {
    return(this.onShelf);
  }
  
  public void onAShelf()
  {
    this.onShelf = true;
  }
  
  @Override
  public String orderClass()
  {
    return(AtiIPDBoard.orderClass);
  }
  
  public String overIndex()
  {
    return(this.overIdx);
  }
  
  public void setAddress(String value)
  {
    this.properties().put(AtiIPDBoard.keys[6], value);
  }
  
  public void setAltIndex(int index)
  {
    // The int is turned into text by concatenation, so 3 becomes "3", and the String overload does
    // the rest.
    this.setAltIndex("" + index);
  }
  
  public void setAltIndex(String index)
  {
    this.altIdx = this.cacheFor(index);
  }
  
  public void setIndex(int index)
  {
    this.setIndex("" + index);
  }
  
  public void setIndex(String index)
  {
    this.boardIndex = this.cacheFor(index);
  }
  
  public void setOverIndex(int index)
  {
    this.setOverIndex("" + index);
  }
  
  public void setOverIndex(String index)
  {
    this.overIdx = this.cacheFor(index);
  }
  
  public void setUniqueIdentifier(String value)
  {
    this.uniqueId = this.cacheFor(value);
  }
  
  /**
   * Uses the identifier that was set, else the inherited one, else the board index.
   */
  @Override
  public String uniqueIdentifier()
  {
    String id;
    // Trace: set with buildCount 0 gives the set value; set with buildCount nonzero gives the
    // inherited value; unset gives the inherited value.
    if(this.uniqueId != null)
    {
      id = this.uniqueId;
      if(AtiIPDNode.buildCount != 0)
      {
        id = super.uniqueIdentifier();
      }
    }
    else
    {
      id = super.uniqueIdentifier();
    }
    
    if(id == null)
    {
      // Concatenation turns a null board index into the text "null", so this method never returns
      // null.
      id = "" + this.boardIndex;
    }
    return(id);
  }
  
  private static char[] prepare(String value)
  {
    char[] password = value.toCharArray();
    if(password.length == 1)
    {
      // A one-character input is XORed with 122 here and 75 in decode, a net XOR of 49.
      password[0] = (char)(password[0] ^ 122);
    }
    return password;
  }
  
  private static String decode(char[] password)
  {
    char mask = 0;
    for(int lcv = 0, count = password.length; lcv < count; lcv++)
    {
      // Masks cycle by position mod 5 as 75, 16, 30, 25, 122.
      switch(lcv % 5)
      {
        case 3:
          mask = 25;
          break;
        case 1:
          mask = 16;
          break;
        case 2:
          mask = 30;
          break;
        case 0:
          mask = 75;
          break;
        case 4:
          mask = 122;
          break;
      }
      password[lcv] = (char)((password[lcv]) ^ mask);
    }
    return(new String(password).intern());
  }
}
