/*
 * Links a router to a peer interface with an active flag set at construction and four status flags
 * starting false; it only stores values and returns router and peer.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

class RouterLink
{
  AtiLayer3Router router;
  Layer3Interface peer;
  boolean active;
  boolean closed = false;
  

  boolean stale = false;
  

  boolean dirty = false;

  boolean frameRelay = false;
  
  public RouterLink(AtiLayer3Router router, Layer3Interface peer, boolean active)
  {
    this.router = router;
    this.peer = peer;
    this.active = active;
  }
  
  Layer3Interface getPeer()
  {
    return this.peer;
  }
  
  AtiLayer3Router getRouter()
  {
    return this.router;
  }
}
