/*
 * Works only from the host's existing sysDescr. It always sets a fixed OS type, and when the
 * description contains a marker it sets the node type. Only when controlFlag is 0 does it also
 * take the OS version from the text after a second marker.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class SilverPeak_hw
  extends AtiVendorExtension
  implements AtiFactoryNames
{
  private static final String[] strings = { decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")) };
  
  public boolean processHost(AtiIPDHost host)
  {
    host.node.os().setType(strings[0]);
    String descr = host.node.sysDescr();
    // A null or empty description skips all parsing, but the OS type above has already been set.
    if ((descr != null) && (descr.length() != 0))
    {
      if (descr.contains(strings[2])) {
        host.node.setType(strings[1]);
        // When controlFlag is non-zero, the type is still set but the version is left unchanged.
        if (DiscoveryProtocolConnection.controlFlag == 0)
        {
          int i = descr.indexOf(strings[3]);
          if (i > 0)
          {
            // The version starts five characters after the second marker's first character and
            // runs to the next space: a marker at 20 gives a start of 25, and if no space follows,
            // no version is set.
            i += 5;
            int j = descr.indexOf(" ", i);
            if (j > 0) {
              host.node.os().setVersion(descr.substring(i, j));
            }
          }
        }
      }
    }
    return false;
  }
  
  // Turns an obfuscated literal into chars, masking a single-char literal first.
  private static char[] unmask(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x5));
    }
    return chars;
  }
  
  // Decodes an obfuscated literal with a repeating five-char XOR key.
  private static String decode(char[] chars)
  {
    int j = chars.length;
    for (int i = 0; i < j; i++) {
      chars[i] = ((char)(chars[i] ^ "\032u]\032\005".charAt(i % 5)));
    }
    return new String(chars).intern();
  }
}
