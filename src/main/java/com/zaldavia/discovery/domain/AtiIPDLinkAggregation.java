/*
 * Represents one link aggregation group as a managed object; its order class and its identifier
 * key are built at class load, and its identity is the value of a single property, so
 * uniqueIdentifier() returns whatever getProperty gives for that key until the property is set.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDLinkAggregation
  extends AtiIPDManagedObject
{
  public static String orderClass = decodeString(toXorChars(""));
  /**
   * One key string despite the plural name; it names the property used as the identifier.
   */
  private static final String encodedStrings = decodeString(toXorChars(""));
  
  public AtiIPDLinkAggregation() {}
  
  @Override
  public String orderClass()
  {
    return orderClass;
  }
  
  @Override
  public String uniqueIdentifier()
  {
    // Overrides the inherited identifier entirely, with no fallback.
    return getProperty(encodedStrings);
  }
  
  /**
   * Only a one-character input is changed, by XOR with a constant.
   */
  private static char[] toXorChars(String in)
  {
    char[] out = in.toCharArray();
    if (out.length == 1) {
      out[0] ^= 0x41;
    }
    return out;
  }
  
  /**
   * XORs each character with a key chosen by position modulo 5 (9, 64, 43, 49, 65) and interns the
   * result.
   */
  private static String decodeString(char[] in)
  {
    int len = in.length;
    for (int i = 0; i < len; i++)
    {
      int sub;
      switch (i % 5)
      {
      case 0: 
        sub = 9;
        break;
      case 1: 
        sub = 64;
        break;
      case 2: 
        sub = 43;
        break;
      case 3: 
        sub = 49;
        break;
      default: 
        sub = 65;
      }
      in[i] = ((char)(in[i] ^ sub));
    }
    return new String(in).intern();
  }
}
