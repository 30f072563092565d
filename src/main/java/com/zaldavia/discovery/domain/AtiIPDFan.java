/*
 * Describes a fan whose slot can be given as a number or as a name and read back as a string, all
 * held in the inherited property map under three keys set up when the class loads.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDFan extends AtiIPDManagedObject
{
  public static String orderClass;
  private static final String[] keys;

  public void setSlot(int slot)
  {
    // The int goes straight to setProperty, leaving any conversion to that inherited overload.
    setProperty(keys[2], slot);
  }

  public void setSlot(String name)
  {
    // Unlike the numeric overload, the name is passed through cacheFor before it is stored.
    setProperty(keys[1], cacheFor(name));
  }

  public String slot()
  {
    // Reads the first key, which neither setSlot overload writes to directly.
    return getProperty(keys[0]);
  }

  public String orderClass()
  {
    return orderClass;
  }

  // Prepares an obfuscated literal for decoding
  private static char[] toXorChars(String string)
  {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'm';
    }
    return chars;
  }

  // Decodes an obfuscated literal with a repeating five-character XOR key
  private static String xorDecode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      switch (i % 5) {
      case 0:
        chars[i] ^= '\024';
        break;
      case 1:
        chars[i] ^= '.';
        break;
      case 2:
        chars[i] ^= 'u';
        break;
      case 3:
        chars[i] ^= '<';
        break;
      case 4:
        chars[i] ^= 'm';
      }
    }
    return new String(chars).intern();
  }

  static
  {
    orderClass = xorDecode(toXorChars(""));

  
    keys  =  new String[] { xorDecode(toXorChars("")), 
      xorDecode(toXorChars("")), 
      xorDecode(toXorChars("")) };
  }
}
