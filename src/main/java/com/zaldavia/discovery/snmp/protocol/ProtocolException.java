/*
 * Checked exception for this package carrying only a reason message.
 */
package com.zaldavia.discovery.snmp.protocol;

class ProtocolException extends java.lang.Exception {
   public static final long serialVersionUID = 12121212L;

   ProtocolException(String reason)   {
      super(reason);
   }
}
