/*
 * Builds an entity order for a group of peer objects and links the group to each peer with a
 * relationship order. Peers are collected through addPeer, and build first does the inherited
 * build, then builds any peer that has no order yet, then relates group to peer. The stored keys
 * and the order class are produced once, when the class loads, by passing a literal through
 * prepare and then decode.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;

import java.util.Vector;

public class AtiBGPGroup extends AtiIPDManagedObject
{
  public Vector<AtiBGPPeer> peers = new Vector<AtiBGPPeer>();
  
  //~ Stored Keys   ...........................................................
  private static final String[] keys = new String[]
    {
      AtiBGPGroup.decode(AtiBGPGroup.prepare(""))
      , AtiBGPGroup.decode(AtiBGPGroup.prepare(""))
    };
  
  public static String orderClass = AtiBGPGroup.decode(AtiBGPGroup.prepare
    (""));
  
  //~ Methods   ...............................................................
  
  @Override
  public String orderClass()
  {
    return(AtiBGPGroup.orderClass);
  }
  
  @Override
  public String uniqueIdentifier()
  {
    // The identifier is the property stored under the second key, so it is null whenever that
    // property was never set.
    return(this.getProperty(AtiBGPGroup.keys[1]));
  }
  
  public void addPeer(AtiBGPPeer peer)
  {
    // Null peers are dropped, so the vector never holds null; build relies on this when it calls
    // peer.order().
    if(peer == null)
    {
      return;
    }
    this.peers.add(peer);
  }
  
  @Override
  public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment shipment)
  {
    // default behavior...
    AtiEntityOrder order = super.build(host, shipment);
    // add the peers for this group
    if(this.peers == null)
    {
      return(order);
    }
    if(this.peers.size() == 0)
    {
      return(order);
    }
    AtiRelationshipOrder rOrder;
    for(AtiBGPPeer peer : this.peers)
    {
      // A peer with no order yet is built here so the relationship has a target; an already built
      // peer keeps its order, so a peer is not built twice.
      if(peer.order() == null)
      {
        peer.build(host, shipment);
      }
      rOrder = new AtiRelationshipOrder(AtiBGPGroup.keys[0], order, peer.order());
      // The relationship goes to the host node's shipment, not to the shipment passed in.
      host.node.shipment().addOrder(rOrder);
    }
    return(order);
  }
  
  private static char[] prepare(String value)
  {
    char[] password = value.toCharArray();
    if(password.length == 1)
    {
      // Only a one-character input is changed here; it is XORed with 78 and then with 75 at
      // position 0 in decode, a net XOR of 5.
      password[0] = (char)(password[0] ^ 78);
    }
    return password;
  }
  
  private static String decode(char[] password)
  {
    char mask = 0;
    for(int lcv = 0, count = password.length; lcv < count; lcv++)
    {
      // Each character is XORed with a mask chosen by its position mod 5: positions 0 to 4 use 75,
      // 23, 28, 67 and 78, and position 5 starts again at 75.
      switch(lcv % 5)
      {
        case 4:
          mask = 78;
          break;
        case 1:
          mask = 23;
          break;
        case 3:
          mask = 67;
          break;
        case 0:
          mask = 75;
          break;
        case 2:
          mask = 28;
          break;
      }
      password[lcv] = (char)((password[lcv]) ^ mask);
    }
    // The array is changed in place, and interning lets equal results share one String instance.
    return(new String(password).intern());
  }
}
