/*
 * Host record for layer 3 discovery that adds a link to its owning router and a debug level.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSubnet;

public class AtiLayer3Host extends AtiIPDHost {
  // Router that this host belongs to.
  public AtiLayer3Router node = null;
  /**
   * One value shared by all hosts; the MPLS extension reads it when a router lookup fails.
   */
  public static int debugLevel;

  AtiLayer3Host(int index, String address, AtiIPDSubnet subnet) {
    super(index, address, subnet);

  }

}
