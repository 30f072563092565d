/*
 * Removes from a device the ports that belong to chosen cards, using two table-walking states.
 * processHost seeds card indexes 1 to 8 or 1 to 6 from an exact sysDescr match, or none otherwise,
 * and resets the state to STATE_ROWS. In that state addVars requests one column, and processRow
 * adds the OID index of each row whose description starts with one of three prefixes. In
 * STATE_MACS each row carries a slot number, and a row whose slot is a collected index has its
 * port key cut from the OID and removed from the device.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Vector;

/** Vendor extension class for Cabletron 6K cards. */
public class Cabletron6KCard_L2 extends AtiLayer2VendorExtension
  {
    static final String cardOidPrefixAlt = decodeString(toCharArray(""));
  static final String cardModelName = decodeString(toCharArray(""));
  static final String cardOidPrefix = decodeString(toCharArray("")); 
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
    decodeString(toCharArray("")), 
    decodeString(toCharArray("")), 
    decodeString(toCharArray("")), 
    decodeString(toCharArray("")), 
    };
  /** State collecting the card indexes. */
  private static final int STATE_ROWS = 0;
  /** State recording the ports on the collected cards. */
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
  // The requested column follows the state, so each row processRow sees in a state comes from the
  // column asked for in that same state.
  switch (currentState)
    {
    case STATE_ROWS:
      res.addVar(strings[10]);
      break;
    case STATE_MACS:
      res.addVar(strings[9]);
      break;
    }
  }
  /** This class can handle multiple states. */
@Override
public void initialize() 
  {
  super.initialize();
  // Two states are declared, and both are marked for table checking through a fresh array sized to
  // numStates.
  numStates = 2;
  checkForTable = new boolean[numStates];
  checkForTable[STATE_ROWS] = true;
  checkForTable[STATE_MACS] = true;
  }
  /** Preset the card indexes from the device description. */
  @Override
  public boolean processHost(AtiIPDHost host)
    {
    AtiLayer2Host layer2Host = (AtiLayer2Host)host;
    AtiLayer2Device device = layer2Host.node;
    // A new list per host keeps indexes from a previous host out of this one.
    cardIndexes = new Vector<>();
    int cardCount = 0;
    // card model
    if(device.sysDescr.equals(strings[8])) {
    cardCount = 8;
      AtiIPDDebug.msg(layer2Host, name,
        strings[5]);
      }
    else if(device.sysDescr.equals(strings[6])) {
      cardCount = 6;
        AtiIPDDebug.msg(layer2Host, name,
          strings[4]);
        }
      else  {
          AtiIPDDebug.msg(layer2Host, name,
            strings[7]);
      }
    // Indexes are stored as strings, 1 through cardCount, to match the string form later taken
    // from OIDs and from slot numbers.
    for (int i = 1; i <= cardCount; i++) 
      cardIndexes.addElement("" + i);
    // Every host starts in the index-collecting state whatever state the previous host ended in.
    currentState = STATE_ROWS;
    return(true);
    }
  /** Indexes of the target cards. */
  private Vector<String> cardIndexes = new Vector<>();
  /** Get indexes that correspond to target cards. */
  private boolean collectCardIndexes(AtiPdu pdu, AtiIPDHost h)
    {
    AtiAsnOctets descr = (AtiAsnOctets)pdu.getValue(strings[14]);
    // look for descriptions that match
    if (descr.toString().startsWith(strings[13]) ||
        descr.toString().startsWith(strings[12])|| 
        descr.toString().startsWith(strings[15]) )
      {
      // pull the index off the oid
      String oid = pdu.getOid(strings[11]).toString();
      // This assumes the OID begins with the prefix plus one separator; with a 10-character
      // prefix, an OID of 12 characters ending in ".4" yields "4".
      String index = oid.substring(strings[16].length()+1);
      // and let's test the current collection
      if (!cardIndexes.contains(index)) 
        cardIndexes.addElement(index);
      }
    return(true);
    }
  /** Track the ports on target cards. */
  private boolean recordCardMac(AtiPdu pdu, AtiIPDHost h)
    {
    AtiLayer2Host layer2Host = (AtiLayer2Host)h;
    AtiLayer2Device device = layer2Host.node;
    AtiAsnInteger integer = (AtiAsnInteger)
      pdu.getValue(strings[3]);
    // if right card
    int slot = integer.value();
    // The integer slot is turned into its decimal string so it can be looked up among the string
    // indexes.
    if (cardIndexes.contains("" + slot))
      {
      // pull that port off the oid
      String oid = pdu.getOid(strings[0]).toString();
      // Everything after the prefix and one separator is used as the port key, for example "3.17"
      // if the OID continues that way.
      String port = oid.substring(strings[2].length()+1);
      device.removePortByKey(port);
      AtiIPDDebug.msg(layer2Host, name, 
        strings[1] + port);
      }
    return(true);
    }
  /** Process a row for the address. */
  @Override
  public boolean processRow(AtiPdu pdu, AtiIPDHost host)
    {
    // Any state other than the two defined ones accepts the row without doing anything.
    switch (currentState)
      {
    case STATE_ROWS:
      return(collectCardIndexes(pdu, host));
    case STATE_MACS:
      return(recordCardMac(pdu, host));
    default:
      return(true);
      }
    }

 /**
  * Only a one-character input is XORed with a fixed mask; anything longer comes back unchanged as
  * a new array.
  */
 static private char[] toCharArray(String strg) {
 char[] chars = strg.toCharArray();
 if (chars.length == 1)
 chars[0] ^= 0x20; 
 return chars;
 } 

static private String decodeString(char[] chars) {
// Each character is XORed with a repeating five-value key chosen by position modulo 5, and the
// result is interned.
for (int cNdx = 0, cLen = chars.length; cNdx < cLen; cNdx++)
{
 switch (cNdx % 5) {
 case 0 : chars[cNdx] ^= 78 /* N */; break;
  case 1 : chars[cNdx] ^= 127; break;
  case 2 : chars[cNdx] ^= 49 /* 1 */; break;
  case 3 : chars[cNdx] ^= 125 /* } */; break;
 case 4 : chars[cNdx] ^= 32; break;
 }
}
return (new String(chars)).intern();
}
 }
