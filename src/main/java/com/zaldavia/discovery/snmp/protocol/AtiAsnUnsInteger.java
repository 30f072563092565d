/*
 * Holds a value in a long with a settable tag and encodes it as the fewest big-endian bytes whose
 * leading byte carries the right sign bit; reading back concatenates the received bytes as
 * unsigned. size and write scan from bit 24, writeContents from bit 56; each drops leading bytes
 * equal to the sign-fill mask, then adds one byte back when the top bit of the kept leading byte
 * disagrees with the sign. The stream constructor bounds the length before reading and leaves the
 * decoding to bytesToLong.
 */
package com.zaldavia.discovery.snmp.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An AtiAsnUnsInteger object.
 * Note: ASN/BER deal with signed integers.  This is unsigned.
 */

public class AtiAsnUnsInteger extends AtiAsnObject {
   private long number = 0;
   private static final String labels[] = {
      decode(xorChars("")),
      decode(xorChars("")),
      decode(xorChars("")),
   };

   @Override
   public int size() {
      int i;
      long mask = 0;
      long rbit = 0;

      // For a negative number, leading 0xff bytes are the fill and the kept byte must have its top
      // bit set; otherwise the fill is 0x00 and the top bit must be clear.
      if (number < 0L) {
         mask = 0xff;
         rbit = 0x80;
      }
      // skip leading bytes that only carry the sign
      for (i = 3*8; i > 0; i -= 8) {
         if (((number>>i)&0xff) != mask) {
            break;
         }
      }
      // Example 300 (0x12C): the loop stops at i=8 on byte 0x01, whose top bit is clear, so the
      // size is 2; for 0x80 the loop reaches i=0, the top bit is set, i becomes 8 and the size is
      // 2, with a leading zero byte.
      if (((number>>i)&0x80) != rbit) {
         i += 8;
      }
      return (i >> 3) + 1;
   }

   void writeContents(OutputStream out) throws IOException
   {
      int i;
      long mask = 0;
      long rbit = 0;

      if (number < 0L) {
         mask = 0xff;
         rbit = 0x80;
      }
      for (i = 7*8; i > 0; i -= 8) {
         if (((number>>i)&0xff) != mask) {
            break;
         }
      }
      if (((number>>i)&0x80) != rbit) {
         i += 8;
      }

      // The length (i>>3)+1 equals the number of bytes the loop below emits, from bit i down to
      // bit 0.
      writeHeader(out, type, (i>>3)+1);
      for ( ; i >= 0; i -= 8) {
         out.write((byte)((number>>i)&0xff));
      }
   }

   /**
    * Lets package code choose the tag; the public constructor uses 67.
    */
   AtiAsnUnsInteger(long number, byte newtag) {
      this.number = number;
      type = newtag;
   }

   public long value() {
      return number;
   }

   @Override
   public String toString() {
      return String.valueOf(number);
   }

   public AtiAsnUnsInteger(long number) {
      this(number, (byte) 67);
   }

   AtiAsnUnsInteger(InputStream in, int len) throws IOException {
      // an unsigned value held in a long needs at most one leading zero byte more
      if (len < 0 || len > Long.BYTES + 1) {
         throw new IOException(labels[0]);
      }
      byte[] arr = new byte[len];
      try {
         // The whole content must arrive in a single read call; a short read raises an IOException
         // with labels[0] rather than reading again.
         if (len != in.read(arr, 0, len)) {
            throw new IOException(labels[0]);
         }
      } catch (IOException e) {
         throw e;
      }
      number = bytesToLong(arr);
   }

   protected long bytesToLong(byte[] arr) throws IOException {
      DataInputStream din = new DataInputStream(new ByteArrayInputStream(arr));
      long num = 0;
      // Example {0x01, 0x2C} gives (1<<8)+44 = 300; with nine bytes the first one is shifted out
      // past bit 63, so only the last eight remain.
      for (int i = 0, l = arr.length; i < l; i++) {
         try {
            num = (num << 8) + din.readUnsignedByte();
         } catch (IOException e) {
            throw e;
         }
      }
      return num;
   }

   @Override
   void write(OutputStream out, int unused) throws IOException
   {
      int i;
      long mask = 0;
      long rbit = 0;

      if (number < 0L) {
         mask = 0xff;
         rbit = 0x80;
      }
      for (i = 3*8; i > 0; i -= 8) {
         if (((number>>i)&0xff) != mask) {
            break;
         }
      }
      if (((number>>i)&0x80) != rbit) {
         i += 8;
      }

      // The tag written is the inherited type field set by the constructor.
      writeHeader(out, type, (i>>3)+1);
      for ( ; i >= 0; i -= 8) {
         out.write((byte)((number>>i)&0xff));
      }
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
      return labels[1];
   }

   // flips the first character of a one-character string
   private static char[] xorChars(String string) {
      char[] xorChars = string.toCharArray();
      if ( xorChars.length == 1 )
         xorChars[0] ^= 110;
      return xorChars;
   }

   private static String decode(char[] chars) {
      int i, length;
      for(i=0, length=chars.length; length>i; i++)
      {
         switch(i % 5)
         {
            case 0:
               chars[i] = (char)(chars[i] ^ 114);
               break;

            case 1:
               chars[i] = (char)(chars[i] ^ 2);
               break;

            case 2:
               chars[i] = (char)(chars[i] ^ 117);
               break;

            case 3:
               chars[i] = (char)(chars[i] ^ 3);
               break;

            default:
               chars[i] = (char)(chars[i] ^ 110);
               break;
         }
      }

      return new String(chars).intern();
   }
}
