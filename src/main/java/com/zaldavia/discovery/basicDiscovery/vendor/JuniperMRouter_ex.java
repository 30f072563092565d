/*
 * Sets a peer attribute on interface orders in the node's factory shipment during a per-host
 * vendor pass. processHost hands the host to processMplsLinks, which makes three passes when a
 * shipment exists: interface orders with a strings[8] relationship to an order of class
 * strings[9], then L2VPN orders, then VPLS orders, each resolved to an interface order. Every
 * interface selected goes through copyPeerAttributes, which copies strings[1] from one related
 * interface into strings[5]. All keys and messages come from the strings table built at class
 * load.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDMPLSL2VPNInterface;
import com.zaldavia.discovery.domain.AtiIPDMPLSVPLSInterface;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Enumeration;
import java.util.Vector;

public class JuniperMRouter_ex extends AtiVendorExtension implements AtiSnmpConsts, AtiFactoryNames
{
   /**
    * Filled by the static initializer with ten entries; the code uses indexes 0 to 9.
    */
   private final static String strings[];

   @Override
   public boolean processHost(AtiIPDHost ipdHost)
   {
      processMplsLinks(ipdHost);

      // Returns false whatever the MPLS pass linked.
      return(false);
   }

   private void processMplsLinks(AtiIPDHost ipdHost)
   {
      AtiIPDDebug.msg(ipdHost, name, strings[7]);

      AtiFactoryShipment shipment = ipdHost.node.shipment();

      // With no shipment there are no orders to scan, so all three passes are skipped.
      if (shipment == null)
         return;

      // Link interfaces

      linkInterfaces(ipdHost, shipment);

      // Link L2VPN tunnels

      linkOrdersByClass(ipdHost, shipment, AtiIPDMPLSL2VPNInterface.orderClass);

      // Link VPLS tunnels

      linkOrdersByClass(ipdHost, shipment, AtiIPDMPLSVPLSInterface.orderClass);
   }

   /**
    * Interfaces with a null or empty strings[8] list are skipped, null other ends are ignored, and
    * the scan stops at the first other end of class strings[9].
    */
   private void linkInterfaces(AtiIPDHost ipdHost, AtiFactoryShipment shipment)
   {
      Enumeration eOrders = shipment.entityOrders
            (AtiIPDInterface.orderClass).elements();

      for (; eOrders.hasMoreElements(); )
      {
         AtiEntityOrder orderIface = (AtiEntityOrder)eOrders.nextElement();

         Vector vRelations = orderIface.relationships(strings[8]);

         if (vRelations == null || vRelations.size() == 0)
            continue;

         boolean foundMplsInterface = false;

         for (int xx=0; xx<vRelations.size(); xx++)
         {
            AtiEntityOrder peer = ((AtiRelationshipOrder
                                        )vRelations.elementAt(xx)).otherEnd(orderIface);

            if (peer == null)
               continue;

            if (peer.orderClass().equals(strings[9]))
            {
               foundMplsInterface = true;
               break;
            }
         }

         if (!foundMplsInterface)
            continue;

         copyPeerAttributes(ipdHost, orderIface);
      }
   }

   /**
    * Shared by the L2VPN and VPLS passes: each order's strings[6] attribute is the key of its
    * interface order, and orders without that attribute or without a matching interface are
    * skipped.
    */
   private void linkOrdersByClass(AtiIPDHost ipdHost, AtiFactoryShipment shipment, String orderClass)
   {
      Enumeration eOrders = shipment.entityOrders(orderClass).elements();

      for (; eOrders.hasMoreElements(); )
      {
         AtiEntityOrder orderTunnel = (AtiEntityOrder)eOrders.nextElement();

         String tunnelIfIndex = orderTunnel.get(strings[6]);

         if (tunnelIfIndex == null)
            continue;

         AtiEntityOrder orderIface = shipment.entityOrder
                                    (AtiIPDInterface.orderClass, tunnelIfIndex);

         if (orderIface == null)
            continue;

         copyPeerAttributes(ipdHost, orderIface);
      }
   }

   /**
    * Picks a peer only when it is unambiguous. A single strings[3] relationship gives a candidate,
    * and any strings[0] relationship then cancels it; with no candidate, a single strings[0]
    * relationship gives one. One strings[3] and no strings[0] gives the strings[3] end, one of
    * each gives none, and two strings[3] with one strings[0] gives the strings[0] end.
    */
   private void copyPeerAttributes(AtiIPDHost ipdHost, AtiEntityOrder orderIface)
   {
      AtiEntityOrder peerIface = null;

      Vector vLowerIfaces = orderIface.relationships(strings[3]);

      if (vLowerIfaces != null && vLowerIfaces.size() == 1)
         peerIface = ((AtiRelationshipOrder)vLowerIfaces.elementAt(0)).otherEnd(orderIface);

      Vector vUpperIfaces = orderIface.relationships(strings[0]);

      if (vUpperIfaces != null && vUpperIfaces.size() > 0)
      {
         if (peerIface != null)
            peerIface = null;
         else
         if (vUpperIfaces.size() == 1)
            peerIface = ((AtiRelationshipOrder)vUpperIfaces.
                                         elementAt(0)).otherEnd(orderIface);
      }

      // Copy peer attributes

      if (peerIface != null)
      {
         AtiIPDDebug.msg(ipdHost, name, strings[4] + orderIface.name() +
                                       strings[2] + peerIface.name());

         orderIface.put(strings[5], peerIface.get(strings[1]));
      }
   }

   /**
    * Runs at class load, so the table exists before any method indexes it.
    */
   static
   {
      strings = new String []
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
             decodeString(toCharArray(""))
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
         chars[0] ^= 0x12;

      return(chars);
   }

   private static String decodeString(char[] chars)
   {
      // XORs each character in place with one of five values chosen by its position modulo 5, then
      // interns the result so equal strings share one instance.
      for (int xx=0; xx<chars.length; xx++)
         chars[xx] ^= (xx % 5 == 0? 85 :
                       xx % 5 == 1? 57 :
                       xx % 5 == 2? 113 :
                       xx % 5 == 3? 80 :
                      18);

      return(new String(chars).intern());
   }
}
