/*
 * Groups end points under one association and points back to its domain through md. addMEP keeps
 * both directions of the link in step. On build it makes its own order, builds each end point that
 * has none yet, and adds one relationship from the association to each end point to the host
 * node's shipment.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;

import java.util.Vector;

public class AtiIPDCFMMaintenanceAssociation extends AtiIPDManagedObject
{
  public Vector<AtiIPDCFMMaintenanceEndPoint> meps = new Vector<AtiIPDCFMMaintenanceEndPoint>();
  public AtiIPDCFMMaintenanceDomain md;
  
  private static final String relationKey
    = AtiIPDCFMMaintenanceAssociation.decode(AtiIPDCFMMaintenanceAssociation.prepare(
      ""));
  
  public static String orderClass = AtiIPDCFMMaintenanceAssociation.decode(
    AtiIPDCFMMaintenanceAssociation.prepare(""));
  
  //~ Methods   ...............................................................
  
  @Override
  public String orderClass()
  {
    return(AtiIPDCFMMaintenanceAssociation.orderClass);
  }
  
  public void addMEP(AtiIPDCFMMaintenanceEndPoint mep)
  {
    // Null is skipped, so the build loop can call order() on every element.
    if(mep == null)
    {
      return;
    }
    this.meps.add(mep);
    // The back-pointer is set here; adding the same end point to a second association replaces its
    // ma while the first association still lists it.
    mep.ma = this;
  }
  
  @Override
  public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment shipment)
  {
    AtiEntityOrder order = super.build(host, shipment);
    for(AtiIPDCFMMaintenanceEndPoint mep : this.meps)
    {
      // Reusing an existing order means an end point shared by several builds is built only once.
      AtiEntityOrder mepOrder = mep.order();
      if(mepOrder == null)
      {
        mepOrder = mep.build(host, shipment);
      }
      AtiRelationshipOrder rOrder
        = new AtiRelationshipOrder(AtiIPDCFMMaintenanceAssociation.relationKey, order, mepOrder);
      host.node.shipment().addOrder(rOrder);
    }
    return(order);
  }
  
  private static char[] prepare(String value)
  {
    char[] password = value.toCharArray();
    if(password.length == 1)
    {
      // A one-character input is XORed with 16 here and 106 in decode, a net XOR of 122.
      password[0] = (char)(password[0] ^ 16);
    }
    return password;
  }
  
  private static String decode(char[] password)
  {
    char mask = 0;
    for(int lcv = 0, count = password.length; lcv < count; lcv++)
    {
      // Masks cycle by position mod 5 as 106, 63, 40, 101, 16.
      switch(lcv % 5)
      {
        case 0:
          mask = 106;
          break;
        case 4:
          mask = 16;
          break;
        case 1:
          mask = 63;
          break;
        case 2:
          mask = 40;
          break;
        case 3:
          mask = 101;
          break;
      }
      password[lcv] = (char)((password[lcv]) ^ mask);
    }
    return(new String(password).intern());
  }
}
