/*
 * Holds an endpoint's local and remote discriminators and its remote address, and on build copies
 * them onto the inherited entity order under three stored keys. The discriminators are written as
 * decimal text, so the order carries only strings.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;

/**
 * Class that represents an endpoint with BFD.
 *
 */
public class AtiIPDBFDEndpoint extends AtiIPDManagedObject
{
  public long localDisc;
  public long remoteDisc;
  public String remoteAddress;
  
  public boolean connected = false;
  
  // our data mapper keys
  private static final String[] keys = new String[]
    {
      AtiIPDBFDEndpoint.decode(AtiIPDBFDEndpoint.prepare(""))
      , AtiIPDBFDEndpoint.decode(AtiIPDBFDEndpoint.prepare(""))
      , AtiIPDBFDEndpoint.decode(AtiIPDBFDEndpoint.prepare(""))
    };
  
  public static String orderClass = AtiIPDBFDEndpoint.decode(AtiIPDBFDEndpoint.prepare(""));
  
  //~ Methods   ...............................................................
  
  @Override
  public String orderClass()
  {
    return(AtiIPDBFDEndpoint.orderClass);
  }
  
  @Override
  public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment shipment)
  {
    AtiEntityOrder order = super.build(host, shipment);
    // Concatenation turns the long into text, so 42 becomes "42". The remote discriminator goes
    // under slot 2 and the remote address under slot 1, so the slots do not follow the field
    // order.
    order.put(AtiIPDBFDEndpoint.keys[0], "" + this.localDisc);
    order.put(AtiIPDBFDEndpoint.keys[2], "" + this.remoteDisc);
    order.put(AtiIPDBFDEndpoint.keys[1], this.remoteAddress);
    return(order);
  }
  
  private static char[] prepare(String value)
  {
    char[] password = value.toCharArray();
    if(password.length == 1)
    {
      // A one-character input ends up XORed with 92 here and 30 in decode, a net XOR of 66.
      password[0] = (char)(password[0] ^ 92);
    }
    return password;
  }
  
  private static String decode(char[] password)
  {
    char mask = 0;
    for(int lcv = 0, count = password.length; lcv < count; lcv++)
    {
      // Masks cycle by position mod 5 as 30, 59, 119, 87, 92.
      switch(lcv % 5)
      {
        case 0:
          mask = 30;
          break;
        case 1:
          mask = 59;
          break;
        case 4:
          mask = 92;
          break;
        case 2:
          mask = 119;
          break;
        case 3:
          mask = 87;
          break;
      }
      password[lcv] = (char)((password[lcv]) ^ mask);
    }
    return(new String(password).intern());
  }
}
