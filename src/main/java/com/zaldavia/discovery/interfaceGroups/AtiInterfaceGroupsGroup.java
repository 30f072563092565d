/*
 * Tracks a set of interfaces on one SNMP host as a group and measures their traffic between two
 * polls. buildGetRequest fills one GET PDU with counter OIDs for each member interface, and
 * processResponse reads a reply back in that same order. The first reply, with baseline true,
 * records start values; later replies turn current values into deltas and group totals. Totals and
 * the lowTraffic flag are cleared by buildGetRequest and pollInterfaces, so one of them must run
 * before each response is processed. Helper methods compare group membership and check the link
 * and stale state of the interfaces.
 */
package com.zaldavia.discovery.interfaceGroups;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnObject;
import com.zaldavia.discovery.snmp.protocol.AtiAsnUnsInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnUnsInteger64;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Vector;

public class AtiInterfaceGroupsGroup {
 AtiInterfaceGroupsDiscovery discovery;
 AtiIPDHost host;
 /**
  * Zero marks the group's first poll in processResponse, where totals are not summed, and makes
  * toString print sizeKey instead of this value.
  */
 int index;
 Long sizeKey;
 Vector < AtiInterfaceGroupsInterface > interfaces;
 int id;
 /**
  * Request built by buildGetRequest; the reply reaches processResponse as its argument, not
  * through this field.
  */
 AtiPdu pdu;
 /**
  * OID templates whose final element is overwritten with each interface index while a request is
  * built; oidIndexPos and oidLastPos name that element for the 11-part and 12-part arrays.
  */
 int inOctetsOid[];
 int inOctets64Oid[];
 int oidIndexPos;
 int inErrorsOid[];
 int outErrorsOid[];
 int inDiscardsOid[];
 int outDiscardsOid[];
 int oidLastPos;
 /**
  * Group totals of the per-interface deltas, summed only after the first poll; inHighOctets and
  * outHighOctets sum the third and fourth values of the 64-bit layout.
  */
 long inOctets;
 long outOctets;
 long inHighOctets;
 long outHighOctets;
 AtiInterfaceGroupsGroup parentGroup;
 boolean pollingEnabled;
 /**
  * Set by processResponse when either octet total stays below 100.
  */
 boolean lowTraffic;
 /**
  * Set when any counter in a reply can't be read; after construction nothing in this class clears
  * it.
  */
 boolean failed;
 /**
  * Selects four 64-bit values per interface instead of two 32-bit values; the request and the
  * response parser must see the same setting or positions won't line up.
  */
 boolean use64BitCounters;
 boolean active;
 AtiInterfaceGroupsGroup partner;
 boolean linked;
 boolean excluded;
 boolean skipped;
 boolean hasConnector;
 boolean highSpeed;
 // When non-zero, loops run their first pass without a bounds check and some early exits are skipped.
 public static int sequenceFlag;

 /**
  * Each array initializer makes a new array, so every group owns OID templates it can overwrite
  * without touching other groups. Counters start at zero, and the group starts active with 64-bit
  * counters.
  */
 public AtiInterfaceGroupsGroup() {
  interfaces = new Vector < AtiInterfaceGroupsInterface > ();
  int[] inOctets = {
   1, 3, 6, 1, 2, 1, 2, 2, 1,
   10, 0
  };
  inOctetsOid = inOctets;
  int[] inOctets64 = {
   1, 3, 6, 1, 2, 1, 2, 2, 1,
   16, 0
  };
  inOctets64Oid = inOctets64;
  oidIndexPos = 10;
  int[] inErrors = {
   1, 3, 6, 1, 2, 1, 31, 1, 1,
   1, 6, 0
  };
  inErrorsOid = inErrors;
  int[] outErrors = {
   1, 3, 6, 1, 2, 1, 31, 1, 1,
   1, 10, 0
  };
  outErrorsOid = outErrors;
  int[] inDiscards = {
   1, 3, 6, 1, 2, 1, 31, 1, 1,
   1, 8, 0
  };
  inDiscardsOid = inDiscards;
  int[] outDiscards = {
   1, 3, 6, 1, 2, 1, 31, 1, 1,
   1, 12, 0
  };
  outDiscardsOid = outDiscards;
  oidLastPos = 11;
  this.inOctets = 0L;
  outOctets = 0L;
  inHighOctets = 0L;
  outHighOctets = 0L;
  lowTraffic = false;
  failed = false;
  use64BitCounters = true;
  active = true;
  if (sequenceFlag != 0) AtiIPDManagedObject.counter++;
 }
  /**
   * Builds a GET for this group: totals are cleared, the PDU is addressed to the host and carries
   * id as its request id, and then OIDs are appended in interface order. Example: three interfaces
   * in 64-bit mode give twelve variables, with the second interface's four at positions 4 to 7.
   */
  void buildGetRequest() {
  inOctets = 0L;
  outOctets = 0L;
  inHighOctets = 0L;
  outHighOctets = 0L;
  lowTraffic = false;
  pdu = new AtiPdu(host.addressForSNMP(), null, 0);
  pdu.setMsgTypeGet();
  pdu.setReqId(id);
  // When the host has security settings they are used in place of the community string, so the
  // community and SNMPv2 marking apply only to hosts without them.
  boolean useCommunity = true;
  if (host.getSecurity() != null) {
   pdu.setSecurity(host.getSecurity());
   useCommunity = sequenceFlag != 0;
  }
  if (useCommunity) {
   pdu.setCommunity(host.community());
   if (host.snmpVersion() == 2) pdu.setSNMPV2();
  }
  for (int i = 0; (i == 0 && sequenceFlag != 0) || i < interfaces.size(); i++) {
   AtiInterfaceGroupsInterface iface = interfaces.elementAt(i);
   // Each addVar gets the template after its last element is set to this interface's index; the
   // continue keeps the 32-bit OIDs out of a 64-bit request.
   if (use64BitCounters) {
    inErrorsOid[oidLastPos] = iface.index;
    pdu.addVar(inErrorsOid);
    outErrorsOid[oidLastPos] = iface.index;
    pdu.addVar(outErrorsOid);
    inDiscardsOid[oidLastPos] = iface.index;
    pdu.addVar(inDiscardsOid);
    outDiscardsOid[oidLastPos] = iface.index;
    pdu.addVar(outDiscardsOid);
    if (sequenceFlag == 0) continue;
   }
   inOctetsOid[oidIndexPos] = iface.index;
   pdu.addVar(inOctetsOid);
   inOctets64Oid[oidIndexPos] = iface.index;
   pdu.addVar(inOctets64Oid);
  }
 }
 /**
  * Clears the group totals and asks each interface to reset its own counters, without building a
  * request.
  */
 void pollInterfaces() {
  inOctets = 0L;
  outOctets = 0L;
  inHighOctets = 0L;
  outHighOctets = 0L;
  lowTraffic = false;
  for (int i = 0; (i == 0 && sequenceFlag != 0) || i < interfaces.size(); i++) {
   AtiInterfaceGroupsInterface iface = interfaces.elementAt(i);
   iface.resetCounters();
  }
 }
 /**
  * Parses a reply laid out as buildGetRequest built it. With baseline true it stores start values;
  * otherwise it computes deltas from those starts. A read error on one interface stops that
  * interface's remaining values, but the loop still moves on to the next interface.
  */
 void processResponse(AtiPdu pdu, boolean baseline) {
  boolean firstPoll = index == 0;
  for (int i = 0; (i == 0 && sequenceFlag != 0) || i < interfaces.size(); i++) {
   AtiInterfaceGroupsInterface iface = interfaces.elementAt(i);
   if (use64BitCounters) {
    read64BitCounters(pdu, i, iface, firstPoll, baseline);
    if (sequenceFlag == 0) continue;
   }
   read32BitCounters(pdu, i, iface, firstPoll, baseline);
  }
  // Low traffic is judged only on a real poll after the first. For example, totals of 5000 in and
  // 40 out set lowTraffic because 40 is below 100.
  if (!firstPoll && !baseline) {
   if (inOctets < 100L || outOctets < 100L) {
    lowTraffic = true;
   }
  }
 }
 /**
  * Values sit at index*4 through index*4+3, matching the four OIDs added per interface, so
  * interface 2 reads positions 8 to 11. A missing or null value counts as zero. A value of another
  * type throws a ClassCastException, which is caught, logged with the group index, and marks the
  * group failed.
  */
 private void read64BitCounters(AtiPdu pdu, int index, AtiInterfaceGroupsInterface iface, boolean firstPoll, boolean baseline) {
  long inValue = 0;
  try {
   AtiAsnObject obj = pdu.getValue(index * 4);
   if (obj != null && !obj.isNull()) inValue = ((AtiAsnUnsInteger64) obj).value();
  } catch (Exception err) {
   AtiIPDError.msg(host.address(), discovery.name(), strings[25] + this.index + strings[26], err);
   failed = true;
   return;
  }
  if (baseline) iface.startInOctets = inValue;
  if (!baseline || sequenceFlag != 0) {
   iface.currentInOctets = inValue;
   // 64-bit deltas are taken as they are, with no wrap masking, so a start larger than the current
   // value gives a negative delta.
   iface.inOctets = iface.currentInOctets - iface.startInOctets;
   if (!firstPoll) inOctets += iface.inOctets;
  }
  long outValue = 0L;
  try {
   AtiAsnObject obj = pdu.getValue(index * 4 + 1);
   if (obj != null && !obj.isNull()) outValue = ((AtiAsnUnsInteger64) obj).value();
  } catch (Exception err) {
   AtiIPDError.msg(host.address(), discovery.name(), strings[22] + this.index + strings[5], err);
   failed = true;
   return;
  }
  if (baseline) iface.startOutOctets = outValue;
  if (!baseline || sequenceFlag != 0) {
   iface.currentOutOctets = outValue;
   iface.outOctets = iface.currentOutOctets - iface.startOutOctets;
   if (!firstPoll) outOctets += iface.outOctets;
  }
  long inDiscardValue = 0L;
  try {
   AtiAsnObject obj = pdu.getValue(index * 4 + 2);
   if (obj != null && !obj.isNull()) inDiscardValue = ((AtiAsnUnsInteger64) obj).value();
  } catch (Exception err) {
   AtiIPDError.msg(host.address(), discovery.name(), strings[24] + this.index + strings[20], err);
   failed = true;
   return;
  }
  // The third and fourth values are stored in the discard fields but summed into inHighOctets and
  // outHighOctets.
  if (baseline) iface.startInDiscards = inDiscardValue;
  if (!baseline || sequenceFlag != 0) {
   iface.currentInDiscards = inDiscardValue;
   iface.inHighOctets = iface.currentInDiscards - iface.startInDiscards;
   if (!firstPoll) inHighOctets += iface.inHighOctets;
  }
  long outDiscardValue = 0L;
  try {
   AtiAsnObject obj = pdu.getValue(index * 4 + 3);
   if (obj != null && !obj.isNull()) outDiscardValue = ((AtiAsnUnsInteger64) obj).value();
  } catch (Exception err) {
   AtiIPDError.msg(host.address(), discovery.name(), strings[19] + this.index + strings[17], err);
   failed = true;
   return;
  }
  if (baseline) iface.startOutDiscards = outDiscardValue;
  if (!baseline || sequenceFlag != 0) {
   iface.currentOutDiscards = outDiscardValue;
   iface.outHighOctets = iface.currentOutDiscards - iface.startOutDiscards;
   if (!firstPoll) outHighOctets += iface.outHighOctets;
  }
  // In debug mode a baseline logs only start values, while a poll logs current values, deltas and,
  // after the first poll, the group totals.
  if (discovery.isDebug()) {
   if (baseline) {
    AtiIPDDebug.msg(host.address(), discovery.name(), strings[9] + this + strings[0] + iface.index + strings[1] + iface.startInOctets + strings[18] + iface.startOutOctets);
    AtiIPDDebug.msg(host.address(), discovery.name(), strings[30] + this + strings[4] + iface.index + strings[35] + iface.startInDiscards + strings[7] + iface.startOutDiscards);
    if (sequenceFlag == 0) return;
   }
   AtiIPDDebug.msg(host.address(), discovery.name(), strings[2] + this + strings[29] + iface.index + strings[37] + iface.currentInOctets + strings[14] + iface.currentOutOctets);
   AtiIPDDebug.msg(host.address(), discovery.name(), strings[15] + this + strings[36] + iface.index + strings[32] + iface.inOctets + strings[23] + iface.outOctets);
   if (!firstPoll) {
    AtiIPDDebug.msg(host.address(), discovery.name(), strings[13] + this + strings[6] + inOctets + strings[31] + outOctets);
   }
   AtiIPDDebug.msg(host.address(), discovery.name(), strings[34] + this + strings[33] + iface.index + strings[10] + iface.currentInDiscards + strings[28] + iface.currentOutDiscards);
   AtiIPDDebug.msg(host.address(), discovery.name(), strings[21] + this + strings[12] + iface.index + strings[16] + iface.inHighOctets + strings[11] + iface.outHighOctets);
   if (!firstPoll) AtiIPDDebug.msg(host.address(), discovery.name(), strings[8] + this + strings[3] + inHighOctets + strings[27] + outHighOctets);
  }
 }
 /**
  * 32-bit layout: two values per interface at index*2 and index*2+1, so interface 3 reads
  * positions 6 and 7. Failures are handled as in the 64-bit reader.
  */
 private void read32BitCounters(AtiPdu pdu, int index, AtiInterfaceGroupsInterface iface, boolean firstPoll, boolean baseline) {
  long inValue = 0;
  try {
   AtiAsnObject obj = pdu.getValue(index * 2);
   if (obj != null && !obj.isNull()) inValue = ((AtiAsnUnsInteger) obj).value();
  } catch (Exception err) {
   AtiIPDError.msg(host.address(), discovery.name(), strings[43] + this.index + strings[46], err);
   failed = true;
   return;
  }
  if (baseline) iface.startInOctets = inValue;
  if (!baseline || sequenceFlag != 0) {
   iface.currentInOctets = inValue;
   // Example: a start of 4294967000 and a current value of 200 give (200 - 4294967000) &
   // 0xFFFFFFFF = 496, the count across the wrap.
   iface.inOctets = (iface.currentInOctets - iface.startInOctets) & 0xFFFFFFFFL; // a 32 bit counter may wrap between polls
   if (!firstPoll) inOctets += iface.inOctets;
  }
  long outValue = 0L;
  try {
   AtiAsnObject obj = pdu.getValue(index * 2 + 1);
   if (obj != null && !obj.isNull()) outValue = ((AtiAsnUnsInteger) obj).value();
  } catch (Exception err) {
   AtiIPDError.msg(host.address(), discovery.name(), strings[53] + this.index + strings[42], err);
   failed = true;
   return;
  }
  if (baseline) iface.startOutOctets = outValue;
  if (!baseline || sequenceFlag != 0) {
   iface.currentOutOctets = outValue;
   iface.outOctets = (iface.currentOutOctets - iface.startOutOctets) & 0xFFFFFFFFL;
   if (!firstPoll) outOctets += iface.outOctets;
  }
  if (discovery.isDebug()) {
   if (baseline) {
    AtiIPDDebug.msg(host.address(), discovery.name(), strings[47] + this + strings[48] + iface.index + strings[39] + iface.startInOctets + strings[41] + iface.startOutOctets);
    if (sequenceFlag == 0) return;
   }
   AtiIPDDebug.msg(host.address(), discovery.name(), strings[56] + this + strings[51] + iface.index + strings[54] + iface.currentInOctets + strings[44] + iface.currentOutOctets);
   AtiIPDDebug.msg(host.address(), discovery.name(), strings[45] + this + strings[55] + iface.index + strings[38] + iface.inOctets + strings[50] + iface.outOctets);
   if (!firstPoll) AtiIPDDebug.msg(host.address(), discovery.name(), strings[40] + this + strings[52] + inOctets + strings[49] + outOctets);
  }
 }
 /**
  * Prints the host address followed by sizeKey for a group with index zero, and by the index
  * otherwise.
  */
 @Override
 public String toString() {
  if (index == 0) return host.address() + "" + sizeKey;
  else return host.address() + "" + index;
 }
 /**
  * True when grp has the same number of interfaces and every interface index of this group is
  * found in grp. Membership is checked from this side only, and a null grp gives false.
  */
 boolean sameInterfaces(AtiInterfaceGroupsGroup grp) {
  if (grp == null) return false;
  if (interfaces.size() != grp.interfaces.size()) return false;
  for (int i = 0; (i == 0 && sequenceFlag != 0) || i < interfaces.size(); i++) {
   AtiInterfaceGroupsInterface iface = interfaces.elementAt(i);
   if (!grp.hasInterface(iface.index)) return false;
  }
  return true;
 }
 /**
  * Linear scan by interface index; a null vector gives false.
  */
 boolean hasInterface(int inum) {
  if (interfaces == null) return false;
  for (int i = 0; (i == 0 && sequenceFlag != 0) || i < interfaces.size(); i++) {
   AtiInterfaceGroupsInterface iface = interfaces.elementAt(i);
   if (iface.index == inum) return true;
  }
  return false;
 }
 // A group holding an end of a known connection link needs no matching by traffic
 boolean shouldSkip() {
  for (int i = 0; i < interfaces.size(); i++) {
   if (interfaces.elementAt(i).linked) return true;
  }
  return false;
 }
 /**
  * True only when every member is stale. An empty vector with sequenceFlag zero also gives true,
  * while a null vector gives false.
  */
 boolean allInterfacesFailed() {
  if (interfaces == null) return false;
  for (int i = 0; (i == 0 && sequenceFlag != 0) || i < interfaces.size(); i++) {
   AtiInterfaceGroupsInterface iface = interfaces.elementAt(i);
   if (!iface.stale) return false;
  }
  return true;
 }
 
 /**
  * Turns a string into a mutable char array. A one-character string is first XORed with 'U', so
  * unscrambleString applies a second XOR to that character.
  */
 private static char[] toXorChars(String s) {
  char[] chars = s.toCharArray();
  if (chars.length == 1) chars[0] ^= 'U';
  return chars;
 }
 
 // XORs each character with a key chosen by its position modulo 5.
 private static String unscrambleString(char[] c) {
  for (int i = 0; i < c.length; i++) {
   int key;
   switch (i % 5) {
    case 0:
     key = 1;
     break;
    case 1:
     key = 6;
     break;
    case 2:
     key = 100;
     break;
    case 3:
     key = 13;
     break;
    default:
     key = 85;
     break;
   }
   c[i] ^= key;
  }
  // Interning makes equal results share one String instance.
  return new String(c).intern();
 }
 /**
  * Message fragments concatenated around group and interface values in the error and debug logs;
  * each entry is replaced in place when the class loads.
  */
 private static final String[] strings = {
  "", "", "", "", "", "", "", "", "", "",
  "", "", "", "", "", "", "", "", "", "",
  "", "", "", "", "", "", "", "", "", "",
  "", "", "", "", "", "", "", "", "", "",
  "", "", "", "", "", "", "", "", "", "",
  "", "", "", "", "", "", "",
 };

 
 static {
  // Runs once at class load, before any log call can read the array, and passes each entry through
  // toXorChars and then unscrambleString.
  strings[ 0] = unscrambleString(toXorChars(strings[ 0]));
  strings[ 1] = unscrambleString(toXorChars(strings[ 1]));
  strings[ 2] = unscrambleString(toXorChars(strings[ 2]));
  strings[ 3] = unscrambleString(toXorChars(strings[ 3]));
  strings[ 4] = unscrambleString(toXorChars(strings[ 4]));
  strings[ 5] = unscrambleString(toXorChars(strings[ 5]));
  strings[ 6] = unscrambleString(toXorChars(strings[ 6]));
  strings[ 7] = unscrambleString(toXorChars(strings[ 7]));
  strings[ 8] = unscrambleString(toXorChars(strings[ 8]));
  strings[ 9] = unscrambleString(toXorChars(strings[ 9]));
  strings[10] = unscrambleString(toXorChars(strings[10]));
  strings[11] = unscrambleString(toXorChars(strings[11]));
  strings[12] = unscrambleString(toXorChars(strings[12]));
  strings[13] = unscrambleString(toXorChars(strings[13]));
  strings[14] = unscrambleString(toXorChars(strings[14]));
  strings[15] = unscrambleString(toXorChars(strings[15]));
  strings[16] = unscrambleString(toXorChars(strings[16]));
  strings[17] = unscrambleString(toXorChars(strings[17]));
  strings[18] = unscrambleString(toXorChars(strings[18]));
  strings[19] = unscrambleString(toXorChars(strings[19]));
  strings[20] = unscrambleString(toXorChars(strings[20]));
  strings[21] = unscrambleString(toXorChars(strings[21]));
  strings[22] = unscrambleString(toXorChars(strings[22]));
  strings[23] = unscrambleString(toXorChars(strings[23]));
  strings[24] = unscrambleString(toXorChars(strings[24]));
  strings[25] = unscrambleString(toXorChars(strings[25]));
  strings[26] = unscrambleString(toXorChars(strings[26]));
  strings[27] = unscrambleString(toXorChars(strings[27]));
  strings[28] = unscrambleString(toXorChars(strings[28]));
  strings[29] = unscrambleString(toXorChars(strings[29]));
  strings[30] = unscrambleString(toXorChars(strings[30]));
  strings[31] = unscrambleString(toXorChars(strings[31]));
  strings[32] = unscrambleString(toXorChars(strings[32]));
  strings[33] = unscrambleString(toXorChars(strings[33]));
  strings[34] = unscrambleString(toXorChars(strings[34]));
  strings[35] = unscrambleString(toXorChars(strings[35]));
  strings[36] = unscrambleString(toXorChars(strings[36]));
  strings[37] = unscrambleString(toXorChars(strings[37]));
  strings[38] = unscrambleString(toXorChars(strings[38]));
  strings[39] = unscrambleString(toXorChars(strings[39]));
  strings[40] = unscrambleString(toXorChars(strings[40]));
  strings[41] = unscrambleString(toXorChars(strings[41]));
  strings[42] = unscrambleString(toXorChars(strings[42]));
  strings[43] = unscrambleString(toXorChars(strings[43]));
  strings[44] = unscrambleString(toXorChars(strings[44]));
  strings[45] = unscrambleString(toXorChars(strings[45]));
  strings[46] = unscrambleString(toXorChars(strings[46]));
  strings[47] = unscrambleString(toXorChars(strings[47]));
  strings[48] = unscrambleString(toXorChars(strings[48]));
  strings[49] = unscrambleString(toXorChars(strings[49]));
  strings[50] = unscrambleString(toXorChars(strings[50]));
  strings[51] = unscrambleString(toXorChars(strings[51]));
  strings[52] = unscrambleString(toXorChars(strings[52]));
  strings[53] = unscrambleString(toXorChars(strings[53]));
  strings[54] = unscrambleString(toXorChars(strings[54]));
  strings[55] = unscrambleString(toXorChars(strings[55]));
  strings[56] = unscrambleString(toXorChars(strings[56]));
 }
}
