/*
 * Vendor extension that identifies a switch from its system object id and system description, then
 * reads board and port rows over SNMP in two states set up by initialize: state 0 for boards and
 * state 1 for ports. processHost sets the node type from typeByObjectId, with a fallback, and an
 * OS version cut from sysDescr. During the walk, addVars chooses which variables each request asks
 * for. processRow sends each returned row to addBoardRow or addPortRow according to the shared
 * currentState. Every lookup key and name comes from the strings array and tables built once in
 * the static initializer.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;

public class CentillionSwitch_hw
  extends AtiVendorExtension
{
  private static final String keyString;
  private static final String typeString;
  private static final String nameString;
  private static final String vendorString;
  private static final String descString;
  private static final String modelString;
  private static final String labelString;
  /**
   * State numbers for the board and port phases; the switches in processRow, addVars and
   * processError test the same values as the literals 0 and 1.
   */
  private static final int STATE_BOARDS = 0;
  private static final int STATE_PORTS = 1;
  /**
   * Maps codes 1 to 7 to names, filled in the static initializer.
   */
  static Hashtable stateNames;
  /**
   * Maps a system object id string to a node type name; processHost falls back to strings[17] when
   * the id has no entry.
   */
  static Hashtable typeByObjectId;
  /**
   * Maps a board type code to a board type name; codes 1 to 30 and 32 to 50 have entries, so code
   * 31 or any code outside that range falls back to strings[1] in addBoardRow.
   */
  static Hashtable boardTypeNames;
  /**
   * Constants indexed by position, filled once by the static initializer: variable names passed to
   * addVar and getValue, log text, fallback names and the version marker.
   */
  private static final String[] strings;
  
  /**
   * Sets the node type from the object id lookup. When strings[13] occurs in sysDescr at an index
   * above 0, everything from eight characters past the match to the end becomes the OS version, so
   * a match at index 20 yields the substring from index 28. No match, or a match at index 0,
   * leaves the version unset. Returns true on every path.
   */
  public boolean processHost(AtiIPDHost paramAtiIPDHost)
  {
    String objectId = paramAtiIPDHost.node.objectId();
    String type = (String)typeByObjectId.get(objectId);
    if (type == null) {
      type = strings[17];
    }
    AtiIPDDebug.msg(paramAtiIPDHost, type, strings[15] + objectId + strings[14] + type);
    paramAtiIPDHost.node.setType(type);
    String sysDescr = paramAtiIPDHost.node.sysDescr();
    int i = sysDescr.indexOf(strings[13]);
    if (i > 0)
    {
      i += 8;
      String version = sysDescr.substring(i);
      paramAtiIPDHost.node.os().setVersion(version);
      AtiIPDDebug.msg(paramAtiIPDHost, type, strings[16] + version);
    }
    return true;
  }
  
  /**
   * Sends each row by currentState: 0 to addBoardRow and 1 to addPortRow; any other state returns
   * true without touching the node.
   */
  public boolean processRow(AtiPdu paramAtiPdu, AtiIPDHost paramAtiIPDHost)
  {
    switch (currentState)
    {
    case 0: 
      return addBoardRow(paramAtiPdu, paramAtiIPDHost);
    case 1: 
      return addPortRow(paramAtiPdu, paramAtiIPDHost);
    }
    return true;
  }
  
  /**
   * State 0 asks for the three board variables and, when DiscoveryProtocolConnection.controlFlag
   * is nonzero, breaks out of the switch to also ask for the three port variables. State 1 asks
   * only for the port variables, and other states add nothing.
   */
  public void addVars(AtiPdu paramAtiPdu, AtiIPDHost paramAtiIPDHost)
  {
    int i;
    switch (currentState)
    {
    case 0: 
      paramAtiPdu.addVar(strings[3]);
      paramAtiPdu.addVar(strings[7]);
      paramAtiPdu.addVar(strings[8]);
      // the port variables are only added here as well when the flag is set
      i = DiscoveryProtocolConnection.controlFlag;
      if (i != 0) {
        break;
      }
      return;
    case 1: 
      break;
    default: 
      return;
    }
    paramAtiPdu.addVar(strings[6]);
    paramAtiPdu.addVar(strings[5]);
    paramAtiPdu.addVar(strings[4]);
  }
  
  /**
   * Declares two states and marks both as table walks; these assignments come after
   * super.initialize, so they are the values left in place.
   */
  public void initialize()
  {
    super.initialize();
    numStates = 2;
    checkForTable = new boolean[numStates];
    checkForTable[0] = true;
    checkForTable[1] = true;
  }
  
  /**
   * Builds one board from a row: the index comes from the variable named by strings[2] and the
   * type code from strings[0]. A row with type code 1 adds no board and still returns true.
   * Otherwise the code is looked up in boardTypeNames, with strings[1] as the fallback.
   */
  private boolean addBoardRow(AtiPdu paramAtiPdu, AtiIPDHost paramAtiIPDHost)
  {
    AtiIPDBoard localAtiIPDBoard = new AtiIPDBoard();
    int boardIndex = -1;
    AtiAsnInteger localAtiAsnInteger = (AtiAsnInteger)paramAtiPdu.getValue(strings[2]);
    boardIndex = localAtiAsnInteger.value();
    localAtiIPDBoard.setIndex(boardIndex);
    localAtiAsnInteger = (AtiAsnInteger)paramAtiPdu.getValue(strings[0]);
    int boardType = localAtiAsnInteger.value();
    if (boardType == 1) {
      return true;
    }
    Integer localInteger = new Integer(localAtiAsnInteger.value());
    String str = (String)boardTypeNames.get(localInteger);
    if (str == null) {
      str = strings[1];
    }
    // Boards sit directly at level 0, the same 0 that appears in the internal name.
    localAtiIPDBoard.setOverIndex(0);
    localAtiIPDBoard.setType(str);
    // Concatenates the index, a literal 0 and the type name, so board index 3 gives "30" followed
    // by the name.
    localAtiIPDBoard.setInternalName(boardIndex + "" + 0 + str);
    paramAtiIPDHost.node.addBoard(localAtiIPDBoard);
    return true;
  }
  
  /**
   * In state 0 an error status of 2 is logged and answered with false. Any other status in state 0
   * falls through into case 1, so every remaining case goes to the base handler.
   */
  public boolean processError(AtiPdu paramAtiPdu, AtiIPDHost paramAtiIPDHost)
  {
    int i;
    switch (currentState)
    {
    case 0: 
      i = paramAtiPdu.getErrorStatus();
      if (i == 2)
      {
        AtiIPDDebug.msg(paramAtiIPDHost, name, strings[12]);
        return false;
      }
    case 1: 
      return super.processError(paramAtiPdu, paramAtiIPDHost);
    }
    return super.processError(paramAtiPdu, paramAtiIPDHost);
  }
  
  /**
   * Builds a port from a row's interface index, slot and port numbers; a row with slot 0 and port
   * 0 is skipped and returns true. The port's index is the port number and its over-index the
   * slot, and adding any port marks the node as a bridge.
   */
  private boolean addPortRow(AtiPdu paramAtiPdu, AtiIPDHost paramAtiIPDHost)
  {
    int ifIndex = ((AtiAsnInteger)paramAtiPdu.getValue(strings[11])).value();
    int slot = ((AtiAsnInteger)paramAtiPdu.getValue(strings[9])).value();
    int port = ((AtiAsnInteger)paramAtiPdu.getValue(strings[10])).value();
    AtiIPDPort localAtiIPDPort = new AtiIPDPort();
    if ((slot == 0) && (port == 0)) {
      return true;
    }
    localAtiIPDPort.setInterfaceIndex(ifIndex);
    AtiIPDInterface localAtiIPDInterface = paramAtiIPDHost.node.interfaceWithIndex(ifIndex);
    // Only an existing interface without a bridge port index gets one, formed by concatenating
    // slot and port: slot 2, port 5 gives "25". An index set earlier is kept.
    if ((localAtiIPDInterface != null) && 
      (localAtiIPDInterface.bridgePortIndex() == null)) {
      localAtiIPDInterface.setBridgePortIndex(slot + "" + port);
    }
    localAtiIPDPort.setIndex(port);
    localAtiIPDPort.setOverIndex(slot);
    paramAtiIPDHost.node.addPort(localAtiIPDPort);
    paramAtiIPDHost.node.isBridge(true);
    return true;
  }
  
  /**
   * Returns the characters of the input; a one-character input is first XORed with 0x7F, and
   * decodeString then applies its own key on top.
   */
  private static char[] toCharArray(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] ^= 0x7F;
    }
    return arrayOfChar;
  }
  
  // XOR-decodes an obfuscated string with a repeating five-value key
  private static String decodeString(char[] paramArrayOfChar)
  {
    int i = paramArrayOfChar.length;
    for (int j = 0; j < i; j++)
    {
      int k;
      // The key is chosen by position modulo 5, so index 7 uses case 2, key 24. The array is
      // changed in place, and the result is interned, so equal decoded strings are the same
      // instance.
      switch (j % 5)
      {
      case 0: 
        k = 56;
        break;
      case 1: 
        k = 32;
        break;
      case 2: 
        k = 24;
        break;
      case 3: 
        k = 67;
        break;
      default: 
        k = 127;
      }
      paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ k));
    }
    return new String(paramArrayOfChar).intern();
  }
  
  /**
   * Runs once when the class is loaded, before any method can read strings or the tables; strings
   * is assigned only after all 18 entries are filled.
   */
  static
  {
    String[] arrayOfString = new String[18];
    nameString = decodeString(toCharArray(""));
    descString = decodeString(toCharArray(""));
    modelString = decodeString(toCharArray(""));
    typeString = decodeString(toCharArray(""));
    labelString = decodeString(toCharArray(""));
    keyString = decodeString(toCharArray(""));
    vendorString = decodeString(toCharArray(""));
    arrayOfString[0] = decodeString(toCharArray(""));
    arrayOfString[1] = decodeString(toCharArray(""));
    arrayOfString[2] = decodeString(toCharArray(""));
    arrayOfString[3] = decodeString(toCharArray(""));
    arrayOfString[4] = decodeString(toCharArray(""));
    arrayOfString[5] = decodeString(toCharArray(""));
    arrayOfString[6] = decodeString(toCharArray(""));
    arrayOfString[7] = decodeString(toCharArray(""));
    arrayOfString[8] = decodeString(toCharArray(""));
    arrayOfString[9] = decodeString(toCharArray(""));
    arrayOfString[10] = decodeString(toCharArray(""));
    arrayOfString[11] = decodeString(toCharArray(""));
    arrayOfString[12] = decodeString(toCharArray(""));
    arrayOfString[13] = decodeString(toCharArray(""));
    arrayOfString[14] = decodeString(toCharArray(""));
    arrayOfString[15] = decodeString(toCharArray(""));
    arrayOfString[16] = decodeString(toCharArray(""));
    arrayOfString[17] = decodeString(toCharArray(""));
    strings = arrayOfString;
    
    // Seven object id entries; Hashtable.put replaces the earlier value if two decoded keys are
    // equal.
    typeByObjectId = new Hashtable();
    typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByObjectId.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    
    stateNames = new Hashtable();
    stateNames.put(new Integer(1), decodeString(toCharArray("")));
    stateNames.put(new Integer(2), decodeString(toCharArray("")));
    stateNames.put(new Integer(3), decodeString(toCharArray("")));
    stateNames.put(new Integer(4), decodeString(toCharArray("")));
    stateNames.put(new Integer(5), decodeString(toCharArray("")));
    stateNames.put(new Integer(6), decodeString(toCharArray("")));
    stateNames.put(new Integer(7), decodeString(toCharArray("")));
    
    // No entry is made for code 31.
    boardTypeNames = new Hashtable();
    boardTypeNames.put(new Integer(1), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(2), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(3), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(4), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(5), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(6), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(7), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(8), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(9), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(10), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(11), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(12), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(13), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(14), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(15), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(16), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(17), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(18), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(19), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(20), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(21), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(22), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(23), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(24), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(25), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(26), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(27), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(28), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(29), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(30), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(32), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(33), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(34), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(35), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(36), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(37), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(38), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(39), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(40), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(41), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(42), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(43), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(44), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(45), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(46), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(47), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(48), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(49), decodeString(toCharArray("")));
    boardTypeNames.put(new Integer(50), decodeString(toCharArray("")));
  }
}
