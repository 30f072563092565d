/*
 * Holds a 64-bit value treated as unsigned and encodes it under tag 70 as the shortest big-endian
 * byte run whose top bit is clear, so any value with bit 63 set takes nine bytes. size and write
 * run the same scan: skip zero bytes from bit 56 down, then add one byte when the kept leading
 * byte has its top bit set. The stream constructor accepts up to nine bytes, and bytesToLong folds
 * them unsigned into the long.
 */
package com.zaldavia.discovery.snmp.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An AtiAsnUnsInteger64 object.
 * Note: ASN/BER deal with signed integers.  This is unsigned.
 */

public class AtiAsnUnsInteger64 extends AtiAsnObject {
   /**
    * Protected, so subclasses read and set the raw value directly.
    */
   protected long value;
   private static final String labels[] = {
      decode(xorChars("")),
      decode(xorChars("")),
      decode(xorChars("")),
   };

   public AtiAsnUnsInteger64(long number) {
      value = number;
   }

   public AtiAsnUnsInteger64(InputStream in, int len) throws IOException {
      // an unsigned value held in a long needs at most one leading zero byte more
      if (len < 0 || len > Long.BYTES + 1) {
         throw new IOException(labels[1]);
      }
      byte[] arr = new byte[len];
      try {
         // The content must arrive in one read call; a short read is reported as an IOException
         // with labels[1].
         if (len != in.read(arr, 0, len)) {
            throw new IOException(labels[1]);
         }
      } catch (IOException e) {
         throw e;
      }
      value = bytesToLong(arr);
   }

   @Override
   public String toString() {
      return String.valueOf(value);
   }

   @Override
   public int size() {
      int i;

      // unsigned: skip leading zero bytes; a set top bit takes a leading zero byte
      for (i = 7*8; i > 0; i -= 8) {
         if (((value>>i)&0xff) != 0) {
            break;
         }
      }
      // Example 0x80: the loop ends at i=0, the top bit is set, so i becomes 8 and the size is 2;
      // for bit 63 set, i goes from 56 to 64 and the size is 9.
      if (((value>>i)&0x80) != 0) {
         i += 8;
      }
      return (i >> 3) + 1;
   }

   @Override
   void write(OutputStream out, int unused) throws IOException
   {
      int i;

      for (i = 7*8; i > 0; i -= 8) {
         if (((value>>i)&0xff) != 0) {
            break;
         }
      }
      if (((value>>i)&0x80) != 0) {
         i += 8;
      }

      // The tag is the fixed value 70 for every instance.
      writeHeader(out, (byte) 70, (i>>3)+1);
      for ( ; i >= 0; i -= 8) {
         // Java uses only the low six bits of a long shift count, so value>>64 would equal value;
         // the guard writes the leading zero byte instead.
         out.write((byte)(i < 64 ? (value>>i)&0xff : 0));
      }
   }

   protected long bytesToLong(byte[] arr) throws IOException {
      DataInputStream din = new DataInputStream(new ByteArrayInputStream(arr));
      long num = 0;
      for (int i = 0, l = arr.length; i < l; i++) {
         try {
            // Example {0x00, 0xFF, 0xFF} gives 65535; a nine-byte input loses its first byte off
            // the top, which leaves the value intact when that byte is zero.
            num = (num << 8) + din.readUnsignedByte();
         } catch (IOException e) {
            throw e;
         }
      }
      return num;
   }

   public long value() {
      return value;
   }

   /**
    * Both dump methods return fixed labels as this type's name in their output format.
    */
   @Override
   public String dumpType_MIMIC() {
      return labels[2];
   }

   @Override
   public String dumpType_XML() {
      return labels[0];
   }

   // flips the first character of a one-character string
   private static char[] xorChars(String string) {
      char[] xorChars = string.toCharArray();
      if ( xorChars.length == 1 )
         xorChars[0] ^= 46;
      return xorChars;

   }

   private static String decode(char[] chars) {
      int i, length;
      for(i=0, length=chars.length; length>i; i++)
      {
         switch(i % 5)
         {
            case 0:
               chars[i] = (char)(chars[i] ^ 19);
               break;

            case 1:
               chars[i] = (char)(chars[i] ^ 4);
               break;

            case 2:
               chars[i] = (char)(chars[i] ^ 65);
               break;

            case 3:
               chars[i] = (char)(chars[i] ^ 49);
               break;

            default:
               chars[i] = (char)(chars[i] ^ 46);
               break;
         }
      }

      return new String(chars).intern();
   }
}
