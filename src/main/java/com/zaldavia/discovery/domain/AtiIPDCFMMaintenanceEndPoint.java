/*
 * Maintenance end point that only supplies its order class and keeps no build override, so the
 * inherited build applies. Its ma field is set by the association's addMEP, and otherEnd is a
 * plain public link to another end point.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDCFMMaintenanceEndPoint extends AtiIPDManagedObject
{
  public static String orderClass = AtiIPDCFMMaintenanceEndPoint.decode(
    AtiIPDCFMMaintenanceEndPoint.prepare(
      ""));
  public AtiIPDCFMMaintenanceAssociation ma;
  
  // link to a remote end
  public AtiIPDCFMMaintenanceEndPoint otherEnd;
  
  //~ Methods   ...............................................................
  
  @Override
  public String orderClass()
  {
    return(AtiIPDCFMMaintenanceEndPoint.orderClass);
  }
  
  private static char[] prepare(String value)
  {
    char[] password = value.toCharArray();
    if(password.length == 1)
    {
      // A one-character input is XORed with 25 here and 4 in decode, a net XOR of 29.
      password[0] = (char)(password[0] ^ 25);
    }
    return password;
  }
  
  private static String decode(char[] password)
  {
    char mask = 0;
    for(int lcv = 0, count = password.length; lcv < count; lcv++)
    {
      // Masks cycle by position mod 5 as 4, 70, 105, 63, 25.
      switch(lcv % 5)
      {
        case 1:
          mask = 70;
          break;
        case 0:
          mask = 4;
          break;
        case 2:
          mask = 105;
          break;
        case 3:
          mask = 63;
          break;
        case 4:
          mask = 25;
          break;
      }
      password[lcv] = (char)((password[lcv]) ^ mask);
    }
    return(new String(password).intern());
  }
}
