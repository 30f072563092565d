package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDSNMPTableProcessor;

/**
 * Base class for table processors that keep a reference to the
 * layer 3 discovery.
 */

public abstract class AtiLayer3Processor extends AtiIPDSNMPTableProcessor {

  AtiLayer3Discovery layer3Discovery;

  public AtiLayer3Processor(AtiIPDDiscovery discovery, AtiLayer3Discovery layer3Discovery) {
    super(discovery);
    this.layer3Discovery = layer3Discovery;
  }
  
}
