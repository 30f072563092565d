/*
 * Route target for a layer-2 VPN; it differs from the VRF route target only in the order class it
 * reports.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDMPLSL2VPNRouteTarget
  extends AtiIPDMPLSVRFRouteTarget
{
  public static String orderClass = decodeString(encodeChars(""));
  
  public AtiIPDMPLSL2VPNRouteTarget() {}
  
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
      out[0] ^= 0x66;
    }
    return out;
  }
  
  /**
   * XORs each character with a key chosen by position modulo 5 (90, 97, 6, 124, 102) and interns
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
        sub = 90;
        break;
      case 1: 
        sub = 97;
        break;
      case 2: 
        sub = 6;
        break;
      case 3: 
        sub = 124;
        break;
      default: 
        sub = 102;
      }
      in[i] = ((char)(in[i] ^ sub));
    }
    return new String(in).intern();
  }
}
