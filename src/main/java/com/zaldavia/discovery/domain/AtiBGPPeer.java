/*
 * Represents a remote peer with a connected flag and a remote router, and gives an identifier for
 * order building. Its property key and order class come from the same prepare-then-decode pass
 * used by the other domain classes.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.layer3HPDiscovery.AtiLayer3Router;

public class AtiBGPPeer extends AtiIPDManagedObject
{
  public boolean connected;
  public AtiLayer3Router remoteRouter;
  
  //~ Stored Keys   ...........................................................
  private static final String propertyKey = AtiBGPPeer.decode(AtiBGPPeer.prepare(
    ""));
  
  public static String orderClass = AtiBGPPeer.decode(AtiBGPPeer.prepare(
    ""));
  
  //~ Methods   ...............................................................
  
  @Override
  public String orderClass()
  {
    return(AtiBGPPeer.orderClass);
  }
  
  @Override
  public String uniqueIdentifier()
  {
    // The inherited identifier wins; the stored property is only a fallback, and the result is
    // still null when both are absent.
    String uniqueId = super.uniqueIdentifier();
    if(uniqueId == null)
    {
      uniqueId = this.getProperty(AtiBGPPeer.propertyKey);
    }
    return(uniqueId);
  }
  
  private static char[] prepare(String value)
  {
    char[] password = value.toCharArray();
    if(password.length == 1)
    {
      // A one-character input is XORed with 60 here and with 63 at position 0 in decode, a net XOR
      // of 3.
      password[0] = (char)(password[0] ^ 60);
    }
    return password;
  }
  
  private static String decode(char[] password)
  {
    char mask = 0;
    for(int lcv = 0, count = password.length; lcv < count; lcv++)
    {
      // Masks cycle by position mod 5 as 63, 21, 108, 49, 60.
      switch(lcv % 5)
      {
        case 1:
          mask = 21;
          break;
        case 3:
          mask = 49;
          break;
        case 0:
          mask = 63;
          break;
        case 2:
          mask = 108;
          break;
        case 4:
          mask = 60;
          break;
      }
      password[lcv] = (char)((password[lcv]) ^ mask);
    }
    return(new String(password).intern());
  }
}
