/*
 * Pairs an object identifier with its value as one variable binding. Constructors build the
 * identifier from a string, int array or long array, defaulting the value to a null object, or
 * wrap a given int, byte array or value object. Decoding from a sequence takes element 0 as the
 * identifier and element 1 as the value, and toString joins the two with a fixed separator.
 */
package com.zaldavia.discovery.snmp.protocol;

public class Ativarbind {
   private AtiAsnObjectId oid;
   private AtiAsnObject value;
   /**
    * Computed once at class load and shared by every instance.
    */
   private static final String separator = decode(xorChars(""));

   /**
    * Copies the two references, so both bindings share the same identifier and value objects.
    */
   public Ativarbind(Ativarbind copyme) {
      this.oid = copyme.oid;
      this.value = copyme.value;
   }

   public AtiAsnObjectId get_Oid() {
      return oid;
   }

   public AtiAsnObject get_value() {
      return value;
   }

   /**
    * Overwrites both fields and returns the new value; the cast throws ClassCastException when
    * element 0 is not an AtiAsnObjectId.
    */
   Object decodeFrom(AsnSequence s) {
      oid = (AtiAsnObjectId)s.getObj(0);
      value = s.getObj(1);
      return value;
   }

   public Ativarbind(String id) {
      oid = new AtiAsnObjectId(id);
      value = new AtiAsnNull();
   }

   public Ativarbind(String id, int i) {
      oid = new AtiAsnObjectId(id);
      value = new AtiAsnInteger(i);
   }

   public Ativarbind(String id, byte[] s) {
      oid = new AtiAsnObjectId(id);
      value = new AtiAsnOctets(s);
   }

   public Ativarbind(AtiAsnObjectId oid, AtiAsnObject value) {
      this.oid = oid;
      this.value = value;
   }

   @Override
   public String toString() {
      StringBuilder buf = new StringBuilder();
      // Throws NullPointerException if either field is null, which the two-object constructor can
      // store.
      buf.append(oid.toString());
      buf.append(separator);
      buf.append(value.toString());
      return new String(buf);
   }

   public Ativarbind(long[] id) {
      oid = new AtiAsnObjectId(id);
      value = new AtiAsnNull();
   }

   /**
    * Same mapping as decodeFrom, with the same cast requirement on element 0.
    */
   Ativarbind(AsnSequence s) {
      oid = (AtiAsnObjectId)s.getObj(0);
      value = s.getObj(1);
   }

   public Ativarbind(String id, AtiAsnObject obj) {
      oid = new AtiAsnObjectId(id);
      value = obj;
   }

   public Ativarbind(int[] id) {
      oid = new AtiAsnObjectId(id);
      value = new AtiAsnNull();
   }

   // flips the first character of a one-character string
   private static char[] xorChars(String string) {
      char[] xorChars = string.toCharArray();
      if ( xorChars.length == 1 )
         xorChars[0] ^= 36;
      return xorChars;
   }

   private static String decode(char[] chars) {
      int i, length;
      for(i=0, length=chars.length; length>i; i++)
      {
         switch(i % 5)
         {
            case 0:
               chars[i] = (char)(chars[i] ^ 46);
               break;

            case 1:
               chars[i] = (char)(chars[i] ^ 68);
               break;

            case 2:
               chars[i] = (char)(chars[i] ^ 64);
               break;

            case 3:
               chars[i] = (char)(chars[i] ^ 99);
               break;

            default:
               chars[i] = (char)(chars[i] ^ 36);
               break;
         }
      }

      return new String(chars).intern();
   }
}
