/*
 * Holds one route lookup for a router and gathers, in members, the router addresses whose
 * interface index equals a chosen target interface.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import java.util.Vector;

class RouteCollector
{
  AtiLayer3Router router;
  String key;
  Layer3Interface source;
  Layer3Interface target;
  int index;
  int count;
  Vector<String> members;
  AtiLayer3Router parent;
  String name;
  boolean resolved = false;
  
  public RouteCollector(AtiLayer3Router router, String key, Layer3Interface source, int index)
  {
    this.router = router;
    this.key = key;
    this.source = source;
    this.index = index;
    this.members = new Vector<>();
  }
  
  // collects the router addresses whose interface index matches the target
  void collectMatches(Layer3Interface target)
  {
    this.target = target;
    // ifIndexes and ipAddresses are read as parallel vectors; null indexes are skipped, and each
    // call appends, so repeated calls add duplicates.
    for (int k = 0; k < this.router.ifIndexes.size(); k++)
    {
      Integer ifIndex = this.router.ifIndexes.elementAt(k);
      if ((ifIndex == null) || 
        (ifIndex.intValue() != this.target.index)) {
        continue;
      }
      this.members.addElement(this.router.ipAddresses.elementAt(k));
    }
  }
}
