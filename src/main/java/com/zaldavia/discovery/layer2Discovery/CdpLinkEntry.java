/*
 * Adds a device, a port record, a port name, an index and an active flag to a CDP connection; the
 * constructor only forwards its three arguments.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.basicDiscovery.vendor.CiscoCDPConnection;

class CdpLinkEntry
    extends CiscoCDPConnection
{
  AtiLayer2Device node;
  Layer2Port recorder;
  String port;
  int index;
  boolean active;

  CdpLinkEntry(Integer theNum, String name, String type) {
    super(theNum, name, type);
  }
}
