/*
 * Works like the card extension but for switch indexes, with no preset list. In STATE_ROWS,
 * addVars requests a description column, and processRow stores the OID index of each row whose
 * description starts with one of three prefixes. In STATE_MACS, each row's slot number is checked
 * against those indexes, and matching rows have their port key cut from the OID and removed from
 * the device. The index list is created once per instance and nothing here clears it, so indexes
 * from earlier hosts stay in it.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Vector;

/** Vendor extension class for Cabletron SwitchMPLUS switches. */
public class CabletronSwitchMPLUS_L2 extends AtiLayer2VendorExtension
  {
  static final String switchModelName = decodeString(toCharArray(""));
  static final String switchOidPrefixAlt = decodeString(toCharArray(""));
  static final String switchOidPrefix = decodeString(toCharArray(""));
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
    };
  /** State collecting the switch indexes. */
  private static final int STATE_ROWS = 0;
  /** State recording the ports on the collected switches. */
  private static final int STATE_MACS = 1;

  /**
   * Static and always false.
   */
  public static boolean bridgeVendorSpecificMacs() {
  return (false);
}
  /** Accumulate a variable. */
@Override
public void addVars(AtiPdu res, AtiIPDHost host)
  {
  // Each state asks for its own column, so rows handled in STATE_MACS come from the column
  // requested in that state.
  switch (currentState)
    {
    case STATE_ROWS:
      res.addVar(strings[5]);
      break;
    case STATE_MACS:
      res.addVar(strings[4]);
      break;
    }
  }
  /** This class can handle multiple states. */
@Override
public void initialize() 
  {
  super.initialize();
  numStates = 2;
  // Two states are declared, and each is flagged for table checking.
  checkForTable = new boolean[numStates];
  checkForTable[STATE_ROWS] = true;
  checkForTable[STATE_MACS] = true;
  }
  /** Indexes of the target switches. */
  private Vector<String> switchIndexes = new Vector<>();
  /** Get indexes that correspond to target switches. */
  private boolean collectSwitchIndexes(AtiPdu pdu, AtiIPDHost h)
    {
    // The description value is cast to AtiAsnOctets, and only its string form is compared against
    // the prefixes.
    AtiAsnOctets descr = (AtiAsnOctets)pdu.getValue(strings[8]);
    // look for descriptions that match
    if (descr.toString().startsWith(strings[6]) ||
        descr.toString().startsWith(strings[7])|| 
        descr.toString().startsWith(strings[9]) )
      {
      // pull the index off the oid
      String oid = pdu.getOid(strings[10]).toString();
      // This assumes the OID starts with the prefix and one separator; the rest, such as "2" after
      // "<prefix>.", becomes the index.
      String index = oid.substring(strings[11].length()+1);
      // Duplicates are not filtered here; recordSwitchMac only tests membership, so a repeated
      // index does not change which ports are removed.
      switchIndexes.addElement(index);
      }
    return(true);
    }
  /** Track the ports on target switches. */
  private boolean recordSwitchMac(AtiPdu pdu, AtiIPDHost h)
    {
    AtiLayer2Host layer2Host = (AtiLayer2Host)h;
    AtiLayer2Device device = layer2Host.node;
    AtiAsnInteger integer = (AtiAsnInteger)
      pdu.getValue(strings[2]);
    // if right switch
    int slot = integer.value();
    // The slot number is compared in string form because the indexes were stored as strings taken
    // from OIDs.
    if (switchIndexes.contains("" + slot))
      {
      // pull that port off the oid
      String oid = pdu.getOid(strings[1]).toString();
      // The port key is the OID suffix after the prefix and one separator, and removePortByKey is
      // given exactly that key.
      String port = oid.substring(strings[3].length()+1);
      device.removePortByKey(port);
      AtiIPDDebug.msg(layer2Host, name, 
        strings[0] + port);
      }
    return(true);
    }
  /** Process a row for the address. */
  @Override
  public boolean processRow(AtiPdu pdu, AtiIPDHost host)
    {
    switch (currentState)
      {
    case STATE_ROWS:
      return(collectSwitchIndexes(pdu, host));
    case STATE_MACS:
      return(recordSwitchMac(pdu, host));
    default:
      // States other than the two defined ones accept the row with no effect.
      return(true);
      }
    }

  /**
   * Only a one-character input is XORed with a fixed mask; other input is returned as an unchanged
   * array.
   */
  static private char[] toCharArray(String strg) {
  char[] chars = strg.toCharArray();
  if (chars.length == 1)
  chars[0] ^= 0x3D; 
  return chars;
  } 

  static private String decodeString(char[] chars) {
 // Each character is XORed with one of five key values that repeat by position modulo 5, and the
 // result is interned.
 for (int cNdx = 0, cLen = chars.length; cNdx < cLen; cNdx++)
 {
  switch (cNdx % 5) {
  case 0 : chars[cNdx] ^= 48 /* 0 */; break;
  case 1 : chars[cNdx] ^= 107 /* k */; break;
   case 2 : chars[cNdx] ^= 84 /* T */; break;
   case 3 : chars[cNdx] ^= 27; break;
  case 4 : chars[cNdx] ^= 61 /* = */; break;
  }
                    }
 return (new String(chars)).intern();
  }
  }
