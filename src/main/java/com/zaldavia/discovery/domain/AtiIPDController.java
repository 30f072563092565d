/*
 * Storage controller that, after the inherited build, relates its board to itself with one
 * relationship order when a board was set. The relation key and order class are worked out once,
 * when the class loads, by toCharBuffer then decodeString.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;

public class AtiIPDController extends AtiIPDStorageObject
{
  private static final String relationKey
    = AtiIPDController.decodeString(AtiIPDController.toCharBuffer(""));
  
  public static String orderClass
  = AtiIPDController.decodeString(AtiIPDController.toCharBuffer(""));
  
  private AtiIPDBoard board;
  
  //~ Methods   ...............................................................
  
  public void setBoard(AtiIPDBoard board)
  {
    this.board = board;
  }
  
  @Override
  public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment shipment)
  {
    // The board is the source and the controller the target. The board is not built here, so its
    // order is whatever board.order() holds at this moment, and the board must be built before the
    // controller.
    AtiEntityOrder order = super.build(host, shipment); // the relation for our board...
    if(this.board != null)
    {
      AtiRelationshipOrder rOrder
        = new AtiRelationshipOrder(AtiIPDController.relationKey, this.board.order(), order);
      host.node.shipment().addOrder(rOrder);
    }
    return(order);
  }
  
  @Override
  public String orderClass()
  {
    return(AtiIPDController.orderClass);
  }
  
  private static char[] toCharBuffer(String source)
  {
    char[] dest = source.toCharArray();
    if(dest.length == 1)
    {
      // A one-character input is XORed with 77 here and 29 in decodeString, a net XOR of 80.
      dest[0] = (char)(dest[0] ^ 77);
    }
    return dest;
  }
  
  private static String decodeString(char[] source)
  {
    char mask = 0;
    
    for(int lcv = 0, count = source.length; lcv < count; lcv++)
    {
      // Masks cycle by position mod 5 as 29, 62, 35, 27, 77.
      switch(lcv % 5)
      {
        case 1:
          mask = 62;
          break;
        case 0:
          mask = 29;
          break;
        case 2:
          mask = 35;
          break;
        case 4:
          mask = 77;
          break;
        case 3:
          mask = 27;
          break;
      }
      source[lcv] = (char)((source[lcv]) ^ mask);
    }
    return(new String(source).intern());
  }
}
