/*
 * Disk drive that, after the inherited build, relates its controller to itself with one
 * relationship order when a controller was set. The relation key and order class are worked out
 * once, when the class loads, through the same character-mask pass the controller uses.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;

public class AtiIPDDiskDrive extends AtiIPDStorageObject
{
  private static final String relationKey
    = AtiIPDDiskDrive.decodeString(AtiIPDDiskDrive.toCharBuffer(""));
  
  public static String orderClass
  = AtiIPDDiskDrive.decodeString(AtiIPDDiskDrive.toCharBuffer(""));
  
  private AtiIPDController controller;
  
  //~ Methods   ...............................................................
  
  public void setController(AtiIPDController controller)
  {
    this.controller = controller;
  }
  
  @Override
  public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment shipment)
  {
    AtiEntityOrder order = super.build(host, shipment); // the relation for our disk...
    if(this.controller != null)
    {
      // The controller is the source and the drive the target. The controller is not built here,
      // so it has to be built first for its order to be in place.
      AtiRelationshipOrder rOrder
        = new AtiRelationshipOrder(AtiIPDDiskDrive.relationKey, this.controller.order(), order);
      host.node.shipment().addOrder(rOrder);
    }
    return(order);
  }
  
  @Override
  public String orderClass()
  {
    return(AtiIPDDiskDrive.orderClass);
  }
  
  private static char[] toCharBuffer(String source)
  {
    char[] dest = source.toCharArray();
    if(dest.length == 1)
    {
      // A one-character input is XORed with 29 here and 52 in decodeString, a net XOR of 41.
      dest[0] = (char)(dest[0] ^ 29);
    }
    return dest;
  }
  
  private static String decodeString(char[] source)
  {
    char mask = 0;
    
    for(int lcv = 0, count = source.length; lcv < count; lcv++)
    {
      // Masks cycle by position mod 5 as 52, 50, 82, 26, 29.
      switch(lcv % 5)
      {
        case 4:
          mask = 29;
          break;
        case 3:
          mask = 26;
          break;
        case 1:
          mask = 50;
          break;
        case 0:
          mask = 52;
          break;
        case 2:
          mask = 82;
          break;
      }
      source[lcv] = (char)((source[lcv]) ^ mask);
    }
    return(new String(source).intern());
  }
}
