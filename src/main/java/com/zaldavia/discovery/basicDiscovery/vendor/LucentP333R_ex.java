/*
 * Adds the entity and relationship orders for one slot of a node during a per-host vendor pass.
 * processHost takes the slot and the IP address from the node name, then adds to the shipment a
 * host tied to the factory OS and a node entity tied to the factory node. It then adds a port
 * group under the node entity and a board under the port group. Each interface with an order of
 * class strings[19] is then related to both the host and the board.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;

import java.util.Enumeration;

public class LucentP333R_ex extends LucentP333T_ex
{
   /**
    * Built by the static initializer with 21 entries; the code uses indexes 0 to 20.
    */
   private final static String strings[];

   @Override
   public boolean processHost(AtiIPDHost ipdHost)
   {
      AtiIPDDebug.msg(ipdHost, name, strings[7]);

      // Split node name at '@' into slot part and address part

      int indexAt = ipdHost.node.name().indexOf('@');

      // A name without '@' cannot be split, so an error is logged and no orders are added.
      if (indexAt == -1)
      {
         AtiIPDError.msg(ipdHost, name, strings[12] + ipdHost.node.name());

         return(false);
      }

      String hostSlot  = ipdHost.node.name().substring(6, indexAt);
      String ipAddress = ipdHost.node.name().substring(indexAt+1);

      // Create host

      AtiEntityOrder eoHost;

      // The host name joins a prefix, the slot and the address, so each slot gets its own host
      // name.
      eoHost = new AtiEntityOrder(strings[0], strings[13]+hostSlot+""+ipAddress);

      eoHost.put(strings[18], strings[4]);

      ipdHost.node.shipment().addOrder(eoHost);

      // Relate host to OS

      AtiRelationshipOrder roHost2OS;

      roHost2OS = new AtiRelationshipOrder
                        (strings[20], ipdHost.node.factoryOS(), eoHost);

      ipdHost.node.shipment().addOrder(roHost2OS);

      // Create node entity

      AtiEntityOrder eoNode;

      // Node, port group and board names use only the address, so they are the same for every slot
      // on one address.
      eoNode = new AtiEntityOrder(strings[9], strings[5]+ipAddress);

      ipdHost.node.shipment().addOrder(eoNode);

      eoNode.put(strings[17], strings[8]+ipAddress);

      // Relate factory node to node entity

      AtiRelationshipOrder roNode2VendorAttributes;

      roNode2VendorAttributes = new AtiRelationshipOrder
                        (strings[1], ipdHost.node.factoryNode(), eoNode);

      ipdHost.node.shipment().addOrder(roNode2VendorAttributes);

      // Create port group

      AtiEntityOrder eoPortGroup;

      eoPortGroup = new AtiEntityOrder(strings[14], strings[15]+ipAddress);

      ipdHost.node.shipment().addOrder(eoPortGroup);

      // Relate node entity to port group

      AtiRelationshipOrder roNode2PortGroup;

      roNode2PortGroup = new AtiRelationshipOrder
                        (strings[6], eoNode, eoPortGroup);

      ipdHost.node.shipment().addOrder(roNode2PortGroup);

      // Now the board

      AtiEntityOrder eoBoard;

      eoBoard = new AtiEntityOrder(strings[3], strings[11]+ipAddress);

      ipdHost.node.shipment().addOrder(eoBoard);

      // Relate port group to board

      AtiRelationshipOrder roPortGroup2Board;

      roPortGroup2Board = new AtiRelationshipOrder
                        (strings[2], eoPortGroup, eoBoard);

      ipdHost.node.shipment().addOrder(roPortGroup2Board);

      // Scan host interfaces

      for (Enumeration eIntf=ipdHost.node.interfaces(); eIntf.hasMoreElements(); )
      {
         AtiEntityOrder eoIface = ((AtiIPDInterface)eIntf.nextElement()).order();

         if (eoIface == null || !eoIface.orderClass().equals(strings[19]))
            continue;

         // Associate interface with host

         AtiRelationshipOrder roHost2Iface;

         roHost2Iface = new AtiRelationshipOrder(strings[10], eoHost, eoIface);

         ipdHost.node.shipment().addOrder(roHost2Iface);

         // Associate interface with board

         AtiRelationshipOrder roBoard2Iface;

         roBoard2Iface = new AtiRelationshipOrder
                                (strings[16], eoBoard, eoIface);

         ipdHost.node.shipment().addOrder(roBoard2Iface);
      }

      // Returns false after success as well as after the name error.
      return(false);
   }

   static
   {
      strings = new String[]
      {
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
             decodeString(toCharArray("")),
      };
   }

   //
   // Decoder methods
   //

   private static char[] toCharArray(String string)
   {
      // Only a one-character input gets this extra XOR, on top of the positional XOR in
      // decodeString.
      char[] chars = string.toCharArray();

      if (chars.length == 1)
         chars[0] ^= 0x1c;

      return(chars);
   }

   private static String decodeString(char[] chars)
   {
      // XORs each character in place with one of five values chosen by its position modulo 5, then
      // interns the result.
      for (int xx=0; xx<chars.length; xx++)
         chars[xx] ^= (xx % 5 == 0? 24 :
                       xx % 5 == 1? 46 :
                       xx % 5 == 2? 77 :
                       xx % 5 == 3? 102 :
                      28);

      return(new String(chars).intern());
   }
}
