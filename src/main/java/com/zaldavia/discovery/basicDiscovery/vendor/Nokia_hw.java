/*
 * Identifies a device from SNMP data already collected on the host, without querying any OIDs
 * itself. processHost looks up the node's object id in a static table filled once at class load,
 * falls back to a default type when there is no entry, logs and applies the type, then cuts an OS
 * version out of sysDescr. The row and variable hooks do nothing in any state, and initialize only
 * sets up two states with no table checks.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;

public class Nokia_hw
  extends AtiVendorExtension
{
  /**
   * Message pieces used by processHost: index 1 is the fallback type, 2 the marker searched for in
   * sysDescr, 3 and 0 wrap the object id and type in the debug line, and 4 prefixes the version
   * message.
   */
  private static final String[] strings = { decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")) };
  /**
   * Maps a node object id to a device type; the static block below fills it and later code only
   * reads it, and Hashtable synchronizes each call.
   */
  static Hashtable<String, String> typeByObjectId = new Hashtable();
  
  public boolean processHost(AtiIPDHost host)
  {
    String objectId = host.node.objectId();
    // An id with no entry gives null and takes the fallback; Hashtable.get throws on a null key,
    // so objectId must be non-null.
    String type = typeByObjectId.get(objectId);
    if (type == null) {
      type = strings[1];
    }
    // Logs before the type is applied, so the debug line shows the fallback whenever the lookup
    // missed.
    AtiIPDDebug.msg(host, type, new StringBuilder(strings[3]).append(objectId).append(strings[0]).append(type).toString());
    host.node.setType(type);
    String descr = host.node.sysDescr();
    // Because the test is i > 0, a marker found at index 0 is handled the same as a missing one
    // (indexOf returns -1).
    int i = descr.indexOf(strings[2]);
    if (i > 0)
    {
      // The version starts ten characters after the marker's first character: a marker found at
      // index 12 gives a start of 22.
      i += 10;
      // The version runs up to the next space; if none follows, j is -1 and the OS version stays
      // as it was.
      int j = descr.indexOf(" ", i);
      if (j > 0)
      {
        descr = descr.substring(i, j);
        host.node.os().setVersion(descr);
        AtiIPDDebug.msg(host, type, new StringBuilder(strings[4]).append(descr).toString());
      }
    }
    // Returns false for every host, whether or not the lookup or the version parse succeeded.
    return false;
  }
  
  public boolean processRow(AtiPdu pdu, AtiIPDHost host)
  {
    // No case labels, so no row is handled in any state and the method always returns true.
    switch (this.currentState)
    {
    }
    return true;
  }
  
  public void addVars(AtiPdu pdu, AtiIPDHost host)
  {
    // Adds no variables to the PDU in any state.
    switch (this.currentState)
    {
    }
  }
  
  public void initialize()
  {
    // The superclass runs first; numStates has to be set before checkForTable is sized from it,
    // and the new array starts all false.
    super.initialize();
    this.numStates = 2;
    this.checkForTable = new boolean[this.numStates];
  }
  
  /**
   * Runs once at class load, after strings is built, because static initializers run in source
   * order; if a key repeated, put would keep only its last type.
   */
  static
  {
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
    typeByObjectId.put(decode(unmask("")), decode(unmask("")));
  }
  
  // Turns an obfuscated literal into chars, masking a single-char literal first.
  private static char[] unmask(String s)
  {
    // toCharArray returns a fresh array, so decode can overwrite it in place without touching the
    // literal.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      // A one-character value gets this XOR before decode applies its key, so that character is
      // XORed twice.
      chars[0] = ((char)(chars[0] ^ 0x70));
    }
    return chars;
  }
  
  // Decodes an obfuscated literal with a repeating five-char XOR key.
  private static String decode(char[] chars)
  {
    int j = chars.length;
    for (int i = 0; i < j; i++) {
      // The key position cycles with i % 5, so characters 0, 5 and 10 all use the first key
      // character.
      chars[i] = ((char)(chars[i] ^ "\034\022??p".charAt(i % 5)));
    }
    // intern returns the pooled instance, so equal decoded text shares one String object.
    return new String(chars).intern();
  }
}
