/*
 * Links each collected device to the single known switch seen on one of its ports. processHost
 * adds each processed host's device to a HashSet held as discovery-protocol data.
 * processDiscoveryProtocol later passes that set to a static worker. For every port, the worker
 * counts learned MACs that match a known switch bridge ID. It builds and hooks up a connection
 * only when exactly one matches and that switch's description has the expected prefix.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

/** Vendor extension that connects devices to the switches seen on their ports. */
public class BATM_DD_L2 extends AtiLayer2VendorExtension
  {
static private final String batmLookupKey = decodeString(toCharArray(""));
private static final String[] strings = { 
  decodeString(toCharArray("")), 
  decodeString(toCharArray("")), 
  decodeString(toCharArray("")), 
  decodeString(toCharArray("")), 
  decodeString(toCharArray("")), 
  decodeString(toCharArray("")), 
  decodeString(toCharArray("")), 
  decodeString(toCharArray("")), 
  decodeString(toCharArray("")), 
  decodeString(toCharArray("")), 
  decodeString(toCharArray("")), 
  decodeString(toCharArray("")), 
  decodeString(toCharArray("")), 
};

static protected final int GET_BRGMAC = 0;

@Override
public void initialize() 
  {
  // The base setup runs first, then an empty set is registered under the protocol key, ready for
  // processHost to fill.
  super.initialize();
  HashSet discoveryProtocolHosts = new HashSet();
  registerDiscoveryProtocol(strings[0], 
    discoveryProtocolHosts);
  }

/** Process discovery protocol by turning it over to the layer2 engine. */
@Override
public void processDiscoveryProtocol(String protocol, Object data) 
  {
  // The cast reaches the layer2Discovery field, which only AtiLayer2VendorProcessor carries.
  AtiLayer2VendorProcessor processor =
    (AtiLayer2VendorProcessor)this.processor;
  processDiscoveryProtocol(protocol, name, data, processor.layer2Discovery);
  }
/** Assimilate neighbour topological information. */
static public void processDiscoveryProtocol(String protocol, String name,
  Object data, AtiLayer2Discovery layer2Discovery) {
  HashSet hosts;
  // Data that is not a HashSet raises ClassCastException here and ends the call quietly, so no
  // ports are examined.
  try {hosts = (HashSet)data;} catch (Exception e) {return;}
  for (Iterator i = hosts.iterator(); i.hasNext();) 
    connectNodePorts((AtiLayer2Device) i.next(), layer2Discovery, protocol, name);
  }
/** Connect each port of one device to the single known switch seen on it. */
static private void connectNodePorts(AtiLayer2Device node, 
  AtiLayer2Discovery layer2Discovery, String protocol, String name) 
  {
  // Each port is handled alone; skipping a port with continue never stops the walk over the
  // remaining ports.
  for (Enumeration e = node.portElements(); e.hasMoreElements();) 
    {
    Layer2Port port = (Layer2Port)e.nextElement();
    if (port == null)
      {
      AtiIPDDebug.msg(protocol, name, strings[8]);
      continue;
      }
    // A port with no learned MACs can match no switch, so it is skipped before any logging.
    if (port.numMACsSeen() == 0) 
      continue;
    AtiIPDDebug.msg(protocol, name,
      strings[9] + port.getPortName() + 
      strings[7] + port.macsSeen().size());
    String targetNodeId = null;
    int switchMacCount = 0;
    // The last matching MAC is kept as the target and every match is counted; for example, three
    // MACs of which two are known switches give a count of 2, and no link is made.
    for (Iterator macs = port.macsSeen().iterator(); macs.hasNext();) 
      {
      String mac = (String)macs.next();
      AtiIPDDebug.msg(protocol, name, 
        strings[5] + mac);
      // remember the MAC addresses that belong to known switches
      if (layer2Discovery.switchWithBridgeId(mac) != null) 
        {
        AtiIPDDebug.msg(protocol, name, strings[6]);
        targetNodeId = mac;
        switchMacCount++;
        }
      }
    // connect only when exactly one known switch is seen on the port
    if (switchMacCount == 1)
      {
      // and then get the switch identified by the target ID
      AtiLayer2Device targetNode = 
        layer2Discovery.switchWithBridgeId(targetNodeId);
      if (targetNode == null) 
        {
        AtiIPDDebug.msg(protocol, name,
          strings[11] + targetNodeId);
        continue;
        }
      // A missing description counts as a non-match, and the null test comes first so startsWith
      // is never called on null.
      if (targetNode.sysDescr == null || !(targetNode.sysDescr.startsWith(strings[12]))) 
        {
        AtiIPDDebug.msg(protocol, name, strings[10] + targetNode.sysDescr);
        continue;
        }
       // Source node, port, target switch and discovery engine are all set before hookup, which
       // uses them to record the link.
       AtiLayer2BATMConnection conn = (new AtiLayer2BATMConnection());
       conn.sourceNode = node;
          conn.port = port;
       conn.targetNode = targetNode;
       conn.discovery = layer2Discovery;
         AtiIPDDebug.msg(protocol, name,
           strings[4] + port.getPortName() + 
           strings[3] + targetNode.getNodeId());
       conn.hookup(protocol, name);
      }
    }
  }

  /** Collect the host's device for the discovery protocol. */
  @Override
  public boolean processHost(AtiIPDHost host) 
    {
    // The host must be an AtiLayer2Host; its node is what connectNodePorts later walks port by
    // port.
    AtiLayer2Host layer2Host = (AtiLayer2Host)host;
    AtiIPDDebug.msg(layer2Host, name,
      strings[2]);
    ((HashSet)
    (discoveryProtocolData(strings[1]))).
      add(layer2Host.node);
    return(false);
    }

/**
 * Only a one-character input has its character XORed with a fixed mask; longer input comes back as
 * an unchanged copy of its characters.
 */
static private char[] toCharArray(String strg) {
	char[] chars = strg.toCharArray();
	if (chars.length == 1)
		chars[0] ^= 0x5F; 
		return chars;
	}

static private String decodeString(char[] chars) {	
// Each character is XORed with one of five key values picked by its position modulo 5, and the
// result is interned.
for (int cNdx = 0, cLen = chars.length; cNdx < cLen; cNdx++)
{
	switch (cNdx % 5) {
	case 0 : chars[cNdx] ^= 91 /* [ */; break;
	case 1 : chars[cNdx] ^= 81 /* Q */; break;
	case 2 : chars[cNdx] ^= 104 /* h */; break;
	case 3 : chars[cNdx] ^= 100 /* d */; break;
	case 4 : chars[cNdx] ^= 95 /* _ */; break;
	}
}
return (new String(chars)).intern();
}
  }
