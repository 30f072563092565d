/*
 * Describes the non-standard form of the 24-byte AES protocol. It inherits keyLength, isAES and
 * couldBeNonStandard from AtiSnmpPrivProtocol_AES192 and adds isNonStandard as true. It also
 * returns itself as its own non-standard version. Its name and label come from the same XOR scheme
 * as its parents, with its own keys.
 */
package com.zaldavia.discovery.snmp.utils;

        /**
	 * This class is used for AES-192 (24 bytes) key length,
	 * non-standard variant.
	 *
	 */
        public class AtiSnmpPrivProtocol_AES192NS
		extends AtiSnmpPrivProtocol_AES192
{
      public static final long serialVersionUID = 12L;

    public static final String NAME = AtiSnmpPrivProtocol_AES192NS.decodeString(AtiSnmpPrivProtocol_AES192NS.decodeChars(""));
      
    private static final String label = AtiSnmpPrivProtocol_AES192NS.decodeString(AtiSnmpPrivProtocol_AES192NS.decodeChars(""));
      
      @Override
      public String toString() 
      {
         return label;
      }

      @Override
      public boolean isNonStandard () { return true; }

      /**
       * Returning this instead of the parent's factory result ends the non-standard lookup at this
       * object.
       */
      @Override
      public AtiSnmpPrivProtocol getNonStandardVersion()
      {
         return this;
      }
    
    private static char[] decodeChars(String str) {
        char[] ret = str.toCharArray();
        // A one-character input is XORed with 86, and decodeString then applies its per-position
        // key on top, 0x6e for that char.
        if (ret.length == 1) 
            ret[0] ^= 86;
        return ret;
    }
    
    private static String decodeString(char[] encStr) {
        int len = encStr.length;
        for (int i=0; len > i; ++i) { 
            int mag;
            switch (i % 5) {
                case 0: 
                    mag = 0x6e;
                    break;
                case 1: 
                    mag = 0x53;
                    break;
                case 2: 
                    mag = 0x32;
                    break;
                case 3: 
                    mag = 0x51;
                    break;
                 default:
                    mag = 0x56;
                    break;
            }
            encStr[i] ^= mag;
        }
        // Interning makes NAME and label share one pool instance with any equal string.
        String tmp = new String(encStr);
        return tmp.intern();
    }
}
