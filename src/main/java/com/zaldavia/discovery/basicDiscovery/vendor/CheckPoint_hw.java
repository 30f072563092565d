/*
 * Vendor extension that sets a node's OS type and tries to read the OS version out of the system
 * description.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class CheckPoint_hw
  extends AtiVendorExtension
  implements AtiFactoryNames
{
  private static final String[] strings;
  
  /**
   * The OS type is set first, so it stays even when parsing stops. sysDescr must contain
   * strings[3] and hold strings[2] at an index above 0. The version runs from four characters
   * after that match up to the next space: a match at 10 gives the text from index 14 to the first
   * space at or after 14, which is empty if index 14 is a space. Every path returns false.
   */
  public boolean processHost(AtiIPDHost paramAtiIPDHost)
  {
    paramAtiIPDHost.node.os().setType(strings[0]);
    
    String sysDescr = paramAtiIPDHost.node.sysDescr();
    if (!sysDescr.contains(strings[3])) {
      return false;
    }
    int i = sysDescr.indexOf(strings[2]);
    if (i <= 0) {
      return false;
    }
    i += 4;
    int j = sysDescr.indexOf(' ', i);
    if (j <= 0) {
      return false;
    }
    String version = sysDescr.substring(i, j);
    paramAtiIPDHost.node.os().setVersion(version);
    AtiIPDDebug.msg(paramAtiIPDHost, name, strings[1] + version);
    
    return false;
  }
  
  /**
   * A one-character input is XORed with 0x5 before decodeString applies its key.
   */
  private static char[] toCharArray(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] ^= 0x5;
    }
    return arrayOfChar;
  }
  
  // XOR-decodes an obfuscated string with a repeating five-value key
  private static String decodeString(char[] paramArrayOfChar)
  {
    int i = paramArrayOfChar.length;
    for (int j = 0; j < i; j++)
    {
      int k;
      switch (j % 5)
      {
      case 0: 
        k = 16;
        break;
      case 1: 
        k = 14;
        break;
      case 2: 
        k = 69;
        break;
      case 3: 
        k = 32;
        break;
      default: 
        k = 5;
      }
      paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ k));
    }
    return new String(paramArrayOfChar).intern();
  }
  
  static
  {
    String[] arrayOfString = new String[4];
    arrayOfString[0] = decodeString(toCharArray(""));
    arrayOfString[1] = decodeString(toCharArray(""));
    arrayOfString[2] = decodeString(toCharArray(""));
    arrayOfString[3] = decodeString(toCharArray(""));
    strings = arrayOfString;
  }
}
