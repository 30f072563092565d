/*
 * Represents an interface bound to a layer-2 VPN. Through its override of setFlagInInterface,
 * marking a discovered interface goes through applyL2vpnFlag, and it reports its own order class.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDMPLSL2VPNInterface
  extends AtiIPDMPLSVRFInterface
{
  public static String orderClass = decodeString(encodeChars(""));
  
  public AtiIPDMPLSL2VPNInterface() {}
  
  @Override
  public String orderClass()
  {
    return orderClass;
  }
  
  @Override
  public void setFlagInInterface(AtiIPDInterface iface)
  {
    // The given interface is marked through applyL2vpnFlag rather than the inherited behaviour.
    applyL2vpnFlag(iface);
  }
  
  /**
   * Only a one-character input is changed, by XOR with a constant.
   */
  private static char[] encodeChars(String in)
  {
    char[] out = in.toCharArray();
    if (out.length == 1) {
      out[0] ^= 0x65;
    }
    return out;
  }
  
  /**
   * XORs each character with a key chosen by position modulo 5 (73, 73, 10, 69, 101) and interns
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
        sub = 73;
        break;
      case 1: 
        sub = 73;
        break;
      case 2: 
        sub = 10;
        break;
      case 3: 
        sub = 69;
        break;
      default: 
        sub = 101;
      }
      in[i] = ((char)(in[i] ^ sub));
    }
    return new String(in).intern();
  }
}
