/*
 * Collects device details and enabled features from SNMP in two states. addVars puts the state's
 * OIDs into the request, and processRow hands the response for the same state to a matching
 * collector that reads values back through the same OID arrays. State 0 records OS type, version,
 * serial and description and logs them; state 1 turns five feature values into one OS property.
 * When controlFlag is non-zero, the state 0 request also carries all of state 1's OIDs.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class PaloAlto_hw
  extends AtiVendorExtension
  implements AtiFactoryNames
{
  /**
   * Each array serves twice: addVar puts it in the request and getValueAsString uses it to read
   * the matching value from the response.
   */
  static final int[] versionOids = {};
  static final int[] sysDescrOids = {};
  static final int[] serialOids = {};
  static final int[] productOids = {};
  static final int[] uptimeOids = {};
  static final int[] osNameOids = {};
  static final int[] extraOids = {};
  static final int[] licenseOids = {};
  static final int[] haOids = {};
  static final int[] vpnOids = {};
  static final int[] threatOids = {};
  static final int[] routingOids = {};
  /**
   * Labels and fixed values: 1 is the OS type, 0 the description separator, 2 through 6 log
   * labels, 7 through 10 and 12 feature labels, and 11 the property name.
   */
  private static final String[] strings = { decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")) };
  private static final int STATE_INITIAL = 0;
  private static final int STATE_TABLE = 1;
  
  public void initialize()
  {
    super.initialize();
    this.numStates = 2;
    this.checkForTable = new boolean[this.numStates];
    // Neither state is checked for a table; these assignments repeat the array's default of false.
    this.checkForTable[0] = false;
    this.checkForTable[1] = false;
  }
  
  public void addVars(AtiPdu pdu, AtiIPDHost host)
  {
    switch (this.currentState)
    {
    // No break ends this case: when controlFlag is non-zero, execution falls into case 1, so one
    // state 0 request holds twelve OIDs instead of seven.
    case 0: 
      pdu.addVar(versionOids);
      pdu.addVar(sysDescrOids);
      pdu.addVar(serialOids);
      pdu.addVar(productOids);
      pdu.addVar(uptimeOids);
      pdu.addVar(osNameOids);
      pdu.addVar(extraOids);
      if (DiscoveryProtocolConnection.controlFlag == 0) {
        return;
      }
    case 1: 
      pdu.addVar(licenseOids);
      pdu.addVar(haOids);
      pdu.addVar(vpnOids);
      pdu.addVar(threatOids);
      pdu.addVar(routingOids);
    }
  }
  
  public boolean processRow(AtiPdu pdu, AtiIPDHost host)
  {
    switch (this.currentState)
    {
    case 0: 
      return collectDeviceInfo(pdu, host);
    // Any state other than 0 or 1 skips both collectors and returns true.
    case 1: 
      return collectFeatures(pdu, host);
    }
    return true;
  }
  
  private boolean collectDeviceInfo(AtiPdu pdu, AtiIPDHost host)
  {
    // The OS type is set unconditionally, before any value in the response is checked.
    host.node.os().setType(strings[1]);
    
    String version = pdu.getValueAsString(versionOids);
    // An empty or missing version leaves the previously set version in place; the serial below
    // follows the same rule.
    if ((version != null) && (version.length() > 0)) {
      host.node.os().setVersion(version);
    }
    String descr = pdu.getValueAsString(sysDescrOids);
    // Appends to the existing description on every call, and a null value is appended as the text
    // "null" by string concatenation.
    host.node.setSysDescr(host.node.sysDescr() + strings[0] + descr);
    
    String serial = pdu.getValueAsString(serialOids);
    if ((serial != null) && (serial.length() > 0)) {
      host.node.setSerial(serial);
    }
    String product = pdu.getValueAsString(productOids);
    // Product and OS name are read only for the log line and are not stored on the node.
    String osName = pdu.getValueAsString(osNameOids);
    AtiIPDDebug.msg(host, name, new StringBuilder(strings[4]).append(version).append(strings[6]).
      append(descr).append(strings[3]).append(serial).append(strings[2]).
      append(osName).append(strings[5]).append(product).toString());
    
    return false;
  }
  
  private boolean collectFeatures(AtiPdu pdu, AtiIPDHost host)
  {
    // Labels are appended in query order (license, HA, VPN, threat, routing), not in index order.
    String features = "";
    String value = "";
    
    value = pdu.getValueAsString(licenseOids);
    if ((value != null) && (value.length() > 0) && (!value.startsWith(""))) {
      features = features + strings[8];
    }
    value = pdu.getValueAsString(haOids);
    if ((value != null) && (value.length() > 0) && (!value.startsWith(""))) {
      features = features + strings[10];
    }
    value = pdu.getValueAsString(vpnOids);
    if ((value != null) && (value.length() > 0) && (!value.startsWith(""))) {
      features = features + strings[7];
    }
    value = pdu.getValueAsString(threatOids);
    if ((value != null) && (value.length() > 0) && (!value.startsWith(""))) {
      features = features + strings[12];
    }
    value = pdu.getValueAsString(routingOids);
    if ((value != null) && (value.length() > 0) && (!value.startsWith(""))) {
      features = features + strings[9];
    }
    if (features.length() > 0) {
      // Drops only the last character of the combined labels, so each label is expected to end
      // with a one-character separator; nothing is set when no label was added.
      host.node.os().setProperty(strings[11], features.substring(0, features.length() - 1));
    }
    return false;
  }
  
  // Turns an obfuscated literal into chars, masking a single-char literal first.
  private static char[] unmask(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      // A one-character value gets this XOR before decode applies its key.
      chars[0] = ((char)(chars[0] ^ 0x6C));
    }
    return chars;
  }
  
  // Decodes an obfuscated literal with a repeating five-char XOR key.
  private static String decode(char[] chars)
  {
    int j = chars.length;
    for (int i = 0; i < j; i++) {
      // The key position cycles with i % 5, and the array is changed in place before it becomes a
      // String.
      chars[i] = ((char)(chars[i] ^ "p]\017\002l".charAt(i % 5)));
    }
    return new String(chars).intern();
  }
}
