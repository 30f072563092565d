/*
 * Holds a service instance whose only data is a name property, kept in the inherited property map
 * under keys resolved in the static initializer, and reported under the class-wide orderClass
 * label.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDEVCServiceInstance extends AtiIPDManagedObject
{
  public static String orderClass;
  /**
   * Two property names, filled once when the class loads, before any instance can call setName or
   * name.
   */
  private static final String[] keys;

  public String orderClass()
  {
    return orderClass;
  }

  public String name()
  {
    return getProperty(keys[1]);
  }

  public void setName(String name)
  {
    setProperty(keys[0], name);
  }

  // Prepares an obfuscated literal for decoding
  private static char[] toXorChars(String string)
  {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'f';
    }
    return chars;
  }

  // Decodes an obfuscated literal with a repeating five-character XOR key
  private static String xorDecode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] ^= '@';
        break;
      case 1:
        chars[i] ^= 'Y';
        break;
      case 2:
        chars[i] ^= 'a';
        break;
      case 3:
        chars[i] ^= 'd';
        break;
      case 4:
        chars[i] ^= 'f';
      }
    }
    return new String(chars).intern();
  }

  static
  {
    // orderClass is public and static, so every instance reports the same label through
    // orderClass().
    orderClass = xorDecode(toXorChars(""));

  
    keys  =  new String[] { xorDecode(toXorChars("")), 
      xorDecode(toXorChars("")) };
  }
}
