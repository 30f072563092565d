/*
 * Represents an SNMP exception value that is sent as a bare tag with zero-length contents. It
 * holds only that tag byte, writes it with an empty length through the inherited header writer,
 * and maps the tag to one of a fixed set of labels for display.
 */
package com.zaldavia.discovery.snmp.protocol;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An AtiAsnPrimitive object.  This is a placeholder object for the primitive
 * tags 0x80, 0x81 and 0x82 (noSuchObject, noSuchInstance and endOfMibView).
 * It carries no contents, only its tag.
 */

public class AtiAsnPrimitive extends AtiAsnObject {
   private byte tag = 0;
   /**
    * Built once at class load by passing each literal through xorChars and then decode; toString
    * picks among these entries by tag.
    */
   private static final String labels[] = {
      decode(xorChars("")),
      decode(xorChars("")),
      decode(xorChars("")),
      decode(xorChars("")),
   };

   public AtiAsnPrimitive(byte tag) {
      this.tag = tag;
   }

   @Override
   public String toString() {
      // Any tag other than the three checked falls back to labels[1]; the comparisons use signed
      // bytes, so -128, -127 and -126 are 0x80, 0x81 and 0x82.
      String Ret = labels[1];

      if (tag == -128) {
         Ret = labels[0];
      }
      if (tag == -127) {
         Ret = labels[3];
      }
      if (tag == -126) {
         Ret = labels[2];
      }

      return Ret;
   }

   @Override
   void write(OutputStream out, int unused) throws IOException
   {
      // A length of 0 means only the header is emitted, with no content bytes; the int parameter
      // is ignored.
      writeHeader(out, tag, 0);
   }

   // flips the first character of a one-character string
   private static char[] xorChars(String string) {
      char[] xorChars = string.toCharArray();
      if ( xorChars.length == 1 )
         xorChars[0] ^= 86;
      return xorChars;
   }

   /**
    * XORs each character in place with a key chosen by its position modulo 5, so positions 0 and 5
    * share a key, then returns the interned result.
    */
   private static String decode(char[] chars) {
      int i, length;
      for(i=0, length=chars.length; length>i; i++)
      {
         switch(i % 5)
         {
            case 0:
               chars[i] = (char)(chars[i] ^ 33);
               break;

            case 1:
               chars[i] = (char)(chars[i] ^ 92);
               break;

            case 2:
               chars[i] = (char)(chars[i] ^ 82);
               break;

            case 3:
               chars[i] = (char)(chars[i] ^ 71);
               break;

            default:
               chars[i] = (char)(chars[i] ^ 86);
               break;
         }
      }

      return new String(chars).intern();
   }
}
