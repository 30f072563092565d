/*
 * Describes the AES privacy protocol with a 24-byte key and inherits isAES from
 * AtiSnmpPrivProtocol_AES. It reports that it could be non-standard and, when asked, returns the
 * variant supplied by AtiSnmpPrivProtocol.getAES192NS(). AtiSnmpPrivProtocol_AES192NS extends this
 * class and returns itself there instead. Name and label are built at class load by the XOR
 * helpers.
 */
package com.zaldavia.discovery.snmp.utils;

        /**
	 * This class is used for AES-192 (24 bytes) key length.
	 *
	 */
        public class AtiSnmpPrivProtocol_AES192
		extends AtiSnmpPrivProtocol_AES
{
      public static final long serialVersionUID = 12L;

      public static final String NAME = AtiSnmpPrivProtocol_AES192.decodeString(AtiSnmpPrivProtocol_AES192.decodeChars(""));
      
      private static final String label = AtiSnmpPrivProtocol_AES192.decodeString(AtiSnmpPrivProtocol_AES192.decodeChars(""));
      
      @Override
      public String toString() 
      {
         return label;
      }

      @Override
      public int keyLength()
      {
         // 24 bytes gives a 192-bit key and replaces the 16 inherited from the AES parent.
         return 24;
      }

      @Override
      public boolean couldBeNonStandard ()
      {
         return true;
      }

      /**
       * Returns whatever AtiSnmpPrivProtocol.getAES192NS() supplies; no instance is created in
       * this class.
       */
      @Override
      public AtiSnmpPrivProtocol getNonStandardVersion()
      {
         return AtiSnmpPrivProtocol.getAES192NS();
      }
    
    private static char[] decodeChars(String str) {
        char[] ret = str.toCharArray();
        if (ret.length == 1) 
            ret[0] ^= 16;
        return ret;
    }
    
    private static String decodeString(char[] encStr) {
        int len = encStr.length;
        // For example, index 5 gives 5 % 5 = 0, so that char is XORed with 0x2a, the same key as
        // index 0.
        for (int i=0; len > i; ++i) { 
            int mag;
            switch (i % 5) {
                case 0: 
                    mag = 0x2a;
                    break;
                case 1: 
                    mag = 0x25;
                    break;
                case 2: 
                    mag = 0x19;
                    break;
                case 3: 
                    mag = 0x42;
                    break;
                 default:
                    mag = 0x10;
                    break;
            }
            encStr[i] ^= mag;
        }
        String tmp = new String(encStr);
        return tmp.intern();
    }
};
