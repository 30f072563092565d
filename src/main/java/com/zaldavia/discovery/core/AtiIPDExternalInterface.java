/*
 * Callback contract for code that embeds discovery: it receives error, debug and progress
 * messages, each shipment, and notices when discovery finishes.
 */
package com.zaldavia.discovery.core;

import com.zaldavia.discovery.factory.AtiFactoryShipment;

import java.util.Hashtable;

public interface AtiIPDExternalInterface {
   public String getName();

   public void errorMessage(String label, String tag, String text, Exception e);

   public void debugMessage(String label, String tag, String text);

   public void progressMessage(String label, String tag, String text);

   public void shipment(AtiFactoryShipment s);

   public void discoveryComplete(boolean timedOut);

   /**
    * Called once the basic discovery phase is done.
    */
   public void basicDiscoveryComplete(Hashtable verifiedCredentials);
}
