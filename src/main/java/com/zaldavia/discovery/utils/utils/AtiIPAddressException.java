/*
 * Checked exception with an optional message, adding nothing beyond what Exception already
 * provides.
 */
package com.zaldavia.discovery.utils.utils;

public class AtiIPAddressException extends Exception {
   public static final long serialVersionUID = 12121212L;

   public AtiIPAddressException(String message) {
      super(message);
   }

   public AtiIPAddressException() {
      super();
   }
}
