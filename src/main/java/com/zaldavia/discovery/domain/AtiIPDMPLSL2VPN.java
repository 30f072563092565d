/*
 * Specialises the MPLS VRF object for layer-2 VPNs. It overrides the two factory methods, so
 * whenever the inherited VRF logic calls them it gets L2VPN interface and route-target objects
 * instead of the plain VRF kinds, and it reports its own order class.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDMPLSL2VPN
  extends AtiIPDMPLSVRF
{
  public static String orderClass = decodeString(encodeChars(""));
  
  public AtiIPDMPLSL2VPN() {}
  
  @Override
  public String orderClass()
  {
    return orderClass;
  }
  
  @Override
  public AtiIPDMPLSVRFInterface newInterface()
  {
    // Each call returns a new object, never a shared one.
    return new AtiIPDMPLSL2VPNInterface();
  }
  
  @Override
  public AtiIPDMPLSVRFRouteTarget newRouteTarget()
  {
    return new AtiIPDMPLSL2VPNRouteTarget();
  }
  
  /**
   * Only a one-character input is changed, by XOR with a constant.
   */
  private static char[] encodeChars(String in)
  {
    char[] out = in.toCharArray();
    if (out.length == 1) {
      out[0] ^= 0x17;
    }
    return out;
  }
  
  /**
   * XORs each character with a key chosen by position modulo 5 (99, 28, 99, 116, 23) and interns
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
        sub = 99;
        break;
      case 1: 
        sub = 28;
        break;
      case 2: 
        sub = 99;
        break;
      case 3: 
        sub = 116;
        break;
      default: 
        sub = 23;
      }
      in[i] = ((char)(in[i] ^ sub));
    }
    return new String(in).intern();
  }
}
