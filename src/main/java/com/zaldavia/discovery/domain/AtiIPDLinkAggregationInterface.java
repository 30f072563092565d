/*
 * Represents one member interface of a link aggregator. Its public localLowIntIfIndex is what
 * AtiIPDLinkAggregator.hasInterfaceWithBottomIndex compares against a bottom index.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDLinkAggregationInterface
  extends AtiIPDManagedObject
{
  public static String orderClass = decodeString(encodeChars(""));
  /**
   * 0 means not set; hasInterfaceWithBottomIndex rejects queries of 0 or less, so an unset member
   * never matches.
   */
  public int localLowIntIfIndex = 0;
  
  public AtiIPDLinkAggregationInterface() {}
  
  @Override
  public String orderClass()
  {
    return orderClass;
  }
  
  /**
   * Only a one-character input is changed, by XOR with a constant.
   */
  private static char[] encodeChars(String in)
  {
    char[] out = in.toCharArray();
    if (out.length == 1) {
      out[0] ^= 0x19;
    }
    return out;
  }
  
  /**
   * XORs each character with a key chosen by position modulo 5 (93, 31, 110, 65, 25) and interns
   * the result.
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
        sub = 93;
        break;
      case 1: 
        sub = 31;
        break;
      case 2: 
        sub = 110;
        break;
      case 3: 
        sub = 65;
        break;
      default: 
        sub = 25;
      }
      in[i] = ((char)(in[i] ^ sub));
    }
    return new String(in).intern();
  }
}
