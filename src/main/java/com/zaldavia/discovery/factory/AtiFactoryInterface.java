/*
 * Callback contract for the file parser: it receives each shipment and a completion signal, and
 * may throw.
 */
package com.zaldavia.discovery.factory;

public abstract interface AtiFactoryInterface
{
  public abstract void discoveryComplete(boolean status) throws Exception;

  public abstract void shipment(AtiFactoryShipment shipment) throws Exception;

  public abstract void multiNodeIP(String node, String ip) throws Exception;

  public abstract String getName();
}
