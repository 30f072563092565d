/*
 * Represents a CPU and adds only its order class, which is computed once when the class loads; all
 * building is inherited.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDCPU extends AtiIPDManagedObject
{
  public static String orderClass = decode(prepare(""));
  
  //~ Methods   ...............................................................
  
  @Override
  public String orderClass()
  {
    return(AtiIPDCPU.orderClass);
  }
  
  private static char[] prepare(String value)
  {
    char[] password = value.toCharArray();
    if(password.length == 1)
    {
      // A one-character input is XORed with 74 here and 18 in decode, a net XOR of 88.
      password[0] = (char)(password[0] ^ 74);
    }
    return password;
  }
  
  private static String decode(char[] password)
  {
    char mask = 0;
    for(int lcv = 0, count = password.length; lcv < count; lcv++)
    {
      // Masks cycle by position mod 5 as 18, 23, 104, 13, 74.
      switch(lcv % 5)
      {
        case 4:
          mask = 74;
          break;
        case 3:
          mask = 13;
          break;
        case 1:
          mask = 23;
          break;
        case 2:
          mask = 104;
          break;
        case 0:
          mask = 18;
          break;
      }
      password[lcv] = (char)((password[lcv]) ^ mask);
    }
    return(new String(password).intern());
  }
}
