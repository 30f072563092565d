/*
 * Keeps associations keyed by their SNMP index and sets each one's md back-reference. On build it
 * relates itself to every association, building those not yet built. An association's own build
 * relates it to its end points, so building a domain reaches down to the end points.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;

import java.util.Enumeration;
import java.util.Hashtable;

public class AtiIPDCFMMaintenanceDomain extends AtiIPDManagedObject
{
  public Hashtable<String, AtiIPDCFMMaintenanceAssociation> mas = new Hashtable<String, AtiIPDCFMMaintenanceAssociation>();
  public String ip;
  
  private static final String relationKey = AtiIPDCFMMaintenanceDomain.decode(
    AtiIPDCFMMaintenanceDomain.prepare(""));
  
  public static String orderClass = AtiIPDCFMMaintenanceDomain.decode(AtiIPDCFMMaintenanceDomain.prepare(
    ""));
  
  //~ Methods   ...............................................................
  
  @Override
  public String orderClass()
  {
    return(AtiIPDCFMMaintenanceDomain.orderClass);
  }
  
  public void addMA(AtiIPDCFMMaintenanceAssociation ma)
  {
    if(ma == null)
    {
      return;
    }
    
    // An association with an SNMP index already present replaces the earlier one in the table.
    // Hashtable rejects a null key with NullPointerException, so an association without an SNMP
    // index cannot be added.
    this.mas.put(ma.snmpIndex(), ma);
    ma.md = this;
  }
  
  @Override
  public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment shipment)
  {
    AtiEntityOrder order = super.build(host, shipment);
    // Hashtable enumeration order is not defined, so the relationship orders are added in no fixed
    // order.
    for(Enumeration<AtiIPDCFMMaintenanceAssociation> en = this.mas.elements(); en.hasMoreElements();)
    {
      AtiIPDCFMMaintenanceAssociation ma = en.nextElement();
      AtiEntityOrder maOrder = ma.order();
      if(maOrder == null)
      {
        maOrder = ma.build(host, shipment);
      }
      AtiRelationshipOrder rOrder
        = new AtiRelationshipOrder(AtiIPDCFMMaintenanceDomain.relationKey, order, maOrder);
      host.node.shipment().addOrder(rOrder);
    }
    return(order);
  }
  
  public AtiIPDCFMMaintenanceAssociation maWithIndex(String index)
  {
    // Returns null when no association has that index.
    return(this.mas.get(index));
  }
  
  private static char[] prepare(String value)
  {
    char[] password = value.toCharArray();
    if(password.length == 1)
    {
      // A one-character input is XORed with 106 here and 4 in decode, a net XOR of 110.
      password[0] = (char)(password[0] ^ 106);
    }
    return password;
  }
  
  private static String decode(char[] password)
  {
    char mask = 0;
    for(int lcv = 0, count = password.length; lcv < count; lcv++)
    {
      // Masks cycle by position mod 5 as 4, 83, 78, 109, 106.
      switch(lcv % 5)
      {
        case 0:
          mask = 4;
          break;
        case 1:
          mask = 83;
          break;
        case 3:
          mask = 109;
          break;
        case 4:
          mask = 106;
          break;
        case 2:
          mask = 78;
          break;
      }
      password[lcv] = (char)((password[lcv]) ^ mask);
    }
    return(new String(password).intern());
  }
}
