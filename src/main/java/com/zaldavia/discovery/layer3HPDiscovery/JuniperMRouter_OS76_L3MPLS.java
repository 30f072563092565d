/*
 * Collects LDP peer data from a router over SNMP in two passes chosen by the inherited
 * currentState. In state 0 each returned row creates a new LDP peer on the router. In state 1 each
 * row updates the peer whose index matches with session states and uptime. addVars and processRow
 * switch on the same state, so the variables requested in one state are the ones that state's row
 * handler reads. Any other state is passed to the superclass.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiLDPPeer;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnUnsInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class JuniperMRouter_OS76_L3MPLS extends AtiLayer3MPLSVendorExtension
{
  private static final String peerAddrOid = decodeString(toCharArray(""));
  private static final String peerIndexOid = decodeString(toCharArray(""));
  private static final String labelSpaceOid = decodeString(toCharArray(""));
  private static final String peerStateOid = decodeString(toCharArray(""));
  private static final String sessionStateOid = decodeString(toCharArray(""));
  private static final String sessionNameOid = decodeString(toCharArray(""));
  
  /**
   * Entries are read by fixed position throughout, so reordering them changes which variable,
   * property or log text each call uses.
   */
  private static final String[] strings = {
    decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
    decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
    decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
    decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
    decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
    decodeString(toCharArray("")), decodeString(toCharArray("")) };
  


  @Override
  public void addVars(AtiPdu pdu, AtiIPDHost host)
  {
    int i = AtiLayer3Host.debugLevel;
    switch (this.currentState)
    {
    // With debugLevel 0 only strings[15] is requested; a nonzero level also falls into the state 1
    // requests and then the superclass variables.
    case 0: 
      pdu.addVar(strings[15]);
      if (i == 0) {
        return;
      }
      // falls through when the flag is set
    case 1: 
      pdu.addVar(strings[14]);
      pdu.addVar(strings[16]);
      pdu.addVar(strings[13]);
      if (i == 0) {
        return;
      }
    }
    // Reached directly for any state other than 0 or 1, and from states 0 and 1 only when
    // debugLevel is nonzero.
    super.addVars(pdu, host);
  }
  
  @Override
  public boolean processRow(AtiPdu pdu, AtiIPDHost host)
  {
    switch (this.currentState)
    {
    case 0: 
      return createLdpPeer(pdu, host);
    case 1: 
      return updatePeerSession(pdu, host);
    }
    // The superclass result is discarded, so rows in other states always report success.
    super.processRow(pdu, host);
    
    return true;
  }
  
  boolean createLdpPeer(AtiPdu pdu, AtiIPDHost host)
  {
    AtiLayer3Host logHost = (AtiLayer3Host)host;
    AtiLayer3Router router = logHost.node;
    // The row's index suffix for strings[0] is taken as the peer address and handed only to
    // setLabelSpaces, which fills the new peer before it is added to the router.
    String peerIP = pdu.indexPortionOf(strings[0]);
    AtiLDPPeer ldpPeer = new AtiLDPPeer();
    

    setLabelSpaces(logHost, ldpPeer, peerIP);
    router.addLdpPeer(ldpPeer);
    
    return true;
  }
  
  boolean updatePeerSession(AtiPdu pdu, AtiIPDHost host)
  {
    AtiLayer3Host logHost = (AtiLayer3Host)host;
    AtiLayer3Router router = logHost.node;
    
    String peerIP = pdu.indexPortionOf(strings[12]);
    // A peer is found only if the state 0 pass added it; a missing one is logged and the row
    // reports false.
    AtiLDPPeer ldpPeer = router.peerWithIndex(peerIP);
    if (ldpPeer == null)
    {
      AtiIPDDebug.msg(logHost, this.name, new StringBuilder(strings[5]).append(peerIP).toString());
      return false;
    }
    // These casts throw ClassCastException if the agent returns a different value type for these
    // variables.
    String peerSession = translateSessionState(((AtiAsnInteger)pdu.getValue(strings[11])).value());
    String mySession = translateSessionState(((AtiAsnInteger)pdu.getValue(strings[3])).value());
    long uptime = ((AtiAsnUnsInteger)pdu.getValue(strings[7])).value();
    
    AtiIPDDebug.msg(logHost, this.name, new StringBuilder(strings[9]).append(peerSession).append(strings[2]).append(mySession).append(strings[1]).append(uptime).toString());
    
    ldpPeer.setProperty(strings[6], true);
    ldpPeer.setProperty(strings[4], mySession);
    ldpPeer.setProperty(strings[8], uptime);
    ldpPeer.setProperty(strings[10], peerSession);
    
    return true;
  }
  

  private static char[] toCharArray(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // Single-character input gets an extra XOR before decodeString runs over it.
      chars[0] = (char) (chars[0] ^ '9');
    }
    return chars;
  }
  
  // XOR-decodes an encoded string constant with a five-value key cycle
  private static String decodeString(char[] chars)
  {
    // The key repeats every five positions, so position 6 uses the same key as position 1, which
    // is 12; the array is changed in place and the result is interned.
    for (int i = 0; chars.length > i; i++) {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 5;
        break;
      case 1: 
        key = 12;
        break;
      case 2: 
        key = 3;
        break;
      case 3: 
        key = 71;
        break;
      default: 
        key = 57;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
