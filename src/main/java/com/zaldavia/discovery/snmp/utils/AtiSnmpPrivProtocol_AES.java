/*
 * Describes an AES privacy protocol with a 16-byte key that reports isAES as true.
 * AtiSnmpPrivProtocol_AES192 extends it and overrides only keyLength, so isAES is inherited there.
 * Its name and label strings are built at class load by the XOR helpers at the end.
 */
package com.zaldavia.discovery.snmp.utils;

	/**
	 * Privacy protocol for AES with a 16-byte key length.
	 * Subclasses define other key lengths.
         *
	 */
	public class AtiSnmpPrivProtocol_AES
		extends AtiSnmpPrivProtocol
{
      public static final long serialVersionUID = 12L;
    
      public static final String NAME = AtiSnmpPrivProtocol_AES.decodeString(AtiSnmpPrivProtocol_AES.decodeChars("")); 
      
      private static final String label = AtiSnmpPrivProtocol_AES.decodeString(AtiSnmpPrivProtocol_AES.decodeChars("")); 
      
      @Override
      public String toString() 
      {
         return label;
      }

      @Override
      public boolean isAES ()
      {
         return true;
      }

      @Override
      public int keyLength()
      {
         // 16 bytes is a 128-bit key; subclasses replace this value outright.
         return 16;
      }
    
    private static char[] decodeChars(String str) {
        char[] ret = str.toCharArray();
        // This applies only when the input is exactly one character, and that char is XORed with
        // 5.
        if (ret.length == 1) 
            ret[0] ^= 5;
        return ret;
    }
    
    private static String decodeString(char[] encStr) {
        int len = encStr.length;
        for (int i=0; len > i; ++i) { 
            int mag;
            // The key is chosen by index modulo 5: index 3 uses 0x28 and index 4 falls to the
            // default 0x5, so the pattern repeats every five chars.
            switch (i % 5) {
                case 0: 
                    mag = 0x2e;
                    break;
                case 1: 
                    mag = 0x77;
                    break;
                case 2: 
                    mag = 0x3d;
                    break;
                case 3: 
                    mag = 0x28;
                    break;
                 default:
                    mag = 0x5;
                    break;
            }
            encStr[i] ^= mag;
        }
        String tmp = new String(encStr);
        return tmp.intern();
    }
}
