/*
 * Describes a Triple-DES privacy protocol as a subclass of AtiSnmpPrivProtocol whose type,
 * key-length and non-standard queries all return fixed answers. Its NAME and label strings are
 * built once, at class load, by passing a literal through decodeChars and then decodeString.
 */
package com.zaldavia.discovery.snmp.utils;

	/**
	 * Privacy protocol for Triple-DES, with a 32-byte key length,
	 * marked as non-standard.
	 *
	 */
	public class AtiSnmpPrivProtocol_3DES
		extends AtiSnmpPrivProtocol
{
      public static final long serialVersionUID = 12L;

      public static final String NAME =  AtiSnmpPrivProtocol_3DES.decodeString(AtiSnmpPrivProtocol_3DES.decodeChars(""));
      
      /**
       * label is what toString returns.
       */
      private static final String label = AtiSnmpPrivProtocol_3DES.decodeString(AtiSnmpPrivProtocol_3DES.decodeChars(""));
      
      @Override
      public String toString() 
      {
         return label;
      }

      @Override
      public boolean is3DES () { return true; } 

      /**
       * The key length is fixed at 32 bytes whatever key material is supplied.
       */
      @Override
      public int keyLength() { return 32; }

      @Override
      public boolean isNonStandard () { return true; }
    
    /**
     * Only an input of exactly one character is changed, by XOR with 28; any other length comes
     * back as its unaltered char array.
     */
    private static char[] decodeChars(String str) {
        char[] ret = str.toCharArray();
        if (ret.length == 1) 
            ret[0] ^= 28;
        return ret;
    }
    
    private static String decodeString(char[] encStr) {
        int len = encStr.length;
        // Each char is XORed with a key picked by its index modulo 5; for example, index 7 gives 7
        // % 5 = 2 and so uses 0x6e.
        for (int i=0; len > i; ++i) { 
            int mag;
            switch (i % 5) {
                case 0: 
                    mag = 0x4f;
                    break;
                case 1: 
                    mag = 0x34;
                    break;
                case 2: 
                    mag = 0x6e;
                    break;
                case 3: 
                    mag = 0x28;
                    break;
                 default:
                    mag = 0x1c;
                    break;
            }
            encStr[i] ^= mag;
        }
        String tmp = new String(encStr);
        return tmp.intern();
    }
    

};
