/*
 * Discovers a router's boards and ports over SNMP as a four-state table walk. addVars picks the
 * variables for the current state, and processRow sends each returned row to the board, modem,
 * VIP-port or regular-port handler. Board rows fill boardIndexMap and altIndexMap and add boards
 * to the host node, and modem rows fill mdmNames. The port handlers then look ports up in those
 * maps to type and attach them, so board and modem rows have to be handled first for those lookups
 * to match. initialize must run before any rows, because buildPort reads the exclusion tables it
 * builds.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Hashtable;
import java.util.Vector;

public class CiscoRouter_hw extends CiscoCommon_hw
  implements AtiFactoryNames
{
  /**
   * Filled by the static block; entries serve as SNMP variable names, profile property keys and
   * debug-message fragments, chosen by index.
   */
  private static final String[] strings;
  protected static final String CISCO = decode(prepare(""));
  protected static final String cardIndex = decode(prepare(""));
  protected static final String cardType = decode(prepare(""));
  protected static final String cardDescr = decode(prepare(""));
  protected static final String cardSlotNumber = decode(prepare(""));
  protected static final String cardContainedByIndex = decode(prepare(""));

  protected static final String cardIfIndex = decode(prepare(""));

  protected static final String cardIfSlotNumber = decode(prepare(""));

  protected static final String cardIfPortNumber = decode(prepare(""));

  protected static final String cardIfCardIndex = decode(prepare(""));

  protected static final String cmProductDetails = decode(prepare(""));

  protected static final String cviRoutedVlanIfIndex = decode(prepare(""));

  /**
   * Modem names keyed by the instance suffix taken in processModemRow; while it is non-empty the
   * port handlers try to type ports as modems.
   */
  public Hashtable mdmNames = new Hashtable();
  /**
   * Maps board index to the board's SNMP type value, so buildPort's lookup by slot number yields a
   * type, not an index.
   */
  Hashtable boardIndexMap;
  /**
   * Board index to alternate index, kept only for boards with overIndex 0 and an alternate index
   * other than 0 or -1.
   */
  Hashtable altIndexMap;
  /**
   * Slot and port numbers joined as text, e.g. slot 2 port 5 gives "25".
   */
  Vector seenPortKeys;
  Hashtable excludedPortKeys;
  Hashtable skipKeys;
  /**
   * Set by the first row that gets past a handler's guard; while false, a row is refused if the
   * node already has boards and the profile property is true.
   */
  boolean boardsLoaded = false;
  /**
   * Set by any VIP-port row, even one the guard then refuses; from then on regular-port rows are
   * rejected.
   */
  boolean vipPortsSeen = false;
  /**
   * These values are both the currentState codes and the indexes into checkForTable; initialize
   * sets numStates to 4 to match.
   */
  protected static final int GET_CARD = 0;
  protected static final int GET_MODEM = 1;
  protected static final int GET_VIPPORT = 2;
  protected static final int GET_REGPORT = 3;

  static {
    String[] values = new String[52];
    values[0] = decode(prepare(""));
    values[1] = decode(prepare(""));
    values[2] = decode(prepare(""));
    values[3] = decode(prepare(""));
    values[4] = decode(prepare(""));
    values[5] = decode(prepare(""));
    values[6] = decode(prepare(""));
    values[7] = decode(prepare(""));
    values[8] = decode(prepare(""));
    values[9] = decode(prepare(""));
    values[10] = decode(prepare(""));
    values[11] = decode(prepare(""));
    values[12] = decode(prepare(""));
    values[13] = decode(prepare(""));
    values[14] = decode(prepare(""));
    values[15] = decode(prepare(""));
    values[16] = decode(prepare(""));
    values[17] = decode(prepare(""));
    values[18] = decode(prepare(""));
    values[19] = decode(prepare(""));
    values[20] = decode(prepare(""));
    values[21] = decode(prepare(""));
    values[22] = decode(prepare(""));
    values[23] = decode(prepare(""));
    values[24] = decode(prepare(""));
    values[25] = decode(prepare(""));
    values[26] = decode(prepare(""));
    values[27] = decode(prepare(""));
    values[28] = decode(prepare(""));
    values[29] = decode(prepare(""));
    values[30] = decode(prepare(""));
    values[31] = decode(prepare(""));
    values[32] = decode(prepare(""));
    values[33] = decode(prepare(""));
    values[34] = decode(prepare(""));
    values[35] = decode(prepare(""));
    values[36] = decode(prepare(""));
    values[37] = decode(prepare(""));
    values[38] = decode(prepare(""));
    values[39] = decode(prepare(""));
    values[40] = decode(prepare(""));
    values[41] = decode(prepare(""));
    values[42] = decode(prepare(""));
    values[43] = decode(prepare(""));
    values[44] = decode(prepare(""));
    values[45] = decode(prepare(""));
    values[46] = decode(prepare(""));
    values[47] = decode(prepare(""));
    values[48] = decode(prepare(""));
    values[49] = decode(prepare(""));
    values[50] = decode(prepare(""));
    values[51] = decode(prepare(""));
    strings = values;
  }

  public CiscoRouter_hw()
  {
    this.boardIndexMap = new Hashtable();
    this.altIndexMap = new Hashtable();
    this.seenPortKeys = new Vector();
  }

  /**
   * Cases run in the order card, VIP port, modem, regular port. So from GET_CARD with a non-zero
   * flag all 13 variables are added, while GET_VIPPORT with flag 0 adds only its 4.
   */
  @Override
  public void addVars(AtiPdu pdu, AtiIPDHost host)
  {
    // a non-zero flag makes each state also request the variables of the following cases
    int flag = DiscoveryProtocolConnection.controlFlag;
    switch (this.currentState) {
    case GET_CARD:
      pdu.addVar(strings[18]);
      pdu.addVar(strings[19]);
      pdu.addVar(strings[9]);
      pdu.addVar(strings[14]);
      pdu.addVar(strings[20]);
      if (flag == 0)
        return;
    case GET_VIPPORT:
      pdu.addVar(strings[11]);
      pdu.addVar(strings[16]);
      pdu.addVar(strings[15]);
      pdu.addVar(strings[17]);
      if (flag == 0)
        return;
    case GET_MODEM:
      pdu.addVar(strings[10]);
      if (flag == 0)
        return;
    case GET_REGPORT:
      pdu.addVar(strings[8]);
      pdu.addVar(strings[12]);
      pdu.addVar(strings[13]);
    }
  }

  /**
   * The first call for a slot and port pair records the pair and returns portNum; later calls for
   * that pair return currentPortNum. Example: slot 2, port 5 returns 5, then returns the caller's
   * current number.
   */
  public int getAPortNum(int currentPortNum, int slotNum, int portNum)
  {
    if (!this.seenPortKeys.contains(slotNum + "" + portNum)) {
      this.seenPortKeys.addElement(slotNum + "" + portNum);
      return portNum;
    }

    return currentPortNum;
  }

  /**
   * buildPort compares these keys with board type digits followed by interface type digits.
   */
  void initExcludedPorts() {
    this.excludedPortKeys = new Hashtable();
    this.excludedPortKeys.put(strings[51], "");
  }

  /**
   * buildPort compares these keys with the board type value written as text.
   */
  void initSkipKeys() {
    this.skipKeys = new Hashtable();
    this.skipKeys.put(strings[28], new Boolean(true));
  }

  /**
   * Returns false, recording nothing, when the load guard refuses the row or the index or type
   * value is missing; otherwise it records the board and returns true.
   */
  private boolean processBoardRow(AtiPdu pdu, AtiIPDHost host) {
    if ((!this.boardsLoaded) && (host.node.numBoards() > 0) && (host.profile() != null) && (host.profile().getPropertyAsBoolean(strings[35], false)))
    {
      AtiIPDDebug.msg(host, this.name, strings[40]);
      return false;
    }
    this.boardsLoaded = true;
    AtiAsnOctets descr = (AtiAsnOctets)pdu.getValue(strings[41]);
    AtiAsnInteger boardIndexObj = (AtiAsnInteger)pdu.getValue(strings[38]);
    if (boardIndexObj == null) {
      return false;
    }
    int boardIndex = boardIndexObj.value();
    AtiAsnInteger sNMPTypeObj = (AtiAsnInteger)pdu.getValue(strings[31]);
    if (sNMPTypeObj == null) {
      return false;
    }
    Integer sNMPType = new Integer(sNMPTypeObj.value());
    this.boardIndexMap.put(new Integer(boardIndex), new Integer(sNMPType.intValue()));
    AtiIPDDebug.msg(host, this.name, strings[29] + boardIndex + strings[39] + sNMPType.intValue());

    // The type name comes from CiscoUtil.iosTypes; type 1, or a type with no entry, falls back to
    // the row's description.
    String name = (String)CiscoUtil.iosTypes.get(sNMPType);
    if ((name == null) || (sNMPType.intValue() == 1)) {
      name = descr.toString();
    }

    int altIndex = ((AtiAsnInteger)pdu.getValue(strings[34])).value();

    // overIndex defaults to 0 when the row lacks it, which counts the board as top level below.
    int overIndex = 0;
    AtiAsnInteger overIndexObj = (AtiAsnInteger)pdu.getValue(strings[36]);
    if (overIndexObj != null) {
      overIndex = overIndexObj.value();
    }
    AtiIPDDebug.msg(host, this.name, strings[37] + boardIndex + strings[44] + altIndex + strings[42] + overIndex + strings[30] + sNMPType + strings[33] + name);

    // Example: index 3, alt 7, over 0 stores 3 to 7; alt -1 or any non-zero over stores nothing.
    if ((overIndex == 0) && (altIndex != 0) && (altIndex != -1)) {
      this.altIndexMap.put(new Integer(boardIndex), new Integer(altIndex));
      AtiIPDDebug.msg(host, this.name, strings[32] + boardIndex + strings[43] + altIndex);
    }
    AtiIPDBoard board = new AtiIPDBoard();
    board.setIndex(boardIndex);
    board.setAltIndex(altIndex);
    board.setOverIndex(overIndex);
    board.setType(name);
    host.node.addBoard(board);
    return true;
  }

  /**
   * Uses the same load guard as board rows; a row with a negative port number adds nothing but
   * still returns true.
   */
  private boolean processPortRow(AtiPdu pdu, AtiIPDHost host)
  {
    if ((!this.boardsLoaded) && (host.node.numBoards() > 0) && (host.profile() != null) && (host.profile().getPropertyAsBoolean(strings[4], false)))
    {
      AtiIPDDebug.msg(host, this.name, strings[0]);
      return false;
    }
    this.boardsLoaded = true;
    int ifIndex = ((AtiAsnInteger)pdu.getValue(strings[1])).value();
    int altSlotNum = ((AtiAsnInteger)pdu.getValue(strings[6])).value();
    int portNum = ((AtiAsnInteger)pdu.getValue(strings[2])).value();
    if (portNum < 0) {
      AtiIPDDebug.msg(host, this.name, strings[7]);
      return true;
    }

    AtiIPDPort port = new AtiIPDPort();
    port.setInterfaceIndex(ifIndex);
    port.setIndex(portNum);
    // The alternate slot number becomes the over index, and the port is flagged to resolve its
    // board by alternate index.
    port.setOverIndex(altSlotNum);
    port.setUseAltBoardIndex(true);
    if (!this.mdmNames.isEmpty())
    {
      // Modem key is alternate slot then port as text, e.g. slot 2 port 3 gives "23"; a match in
      // mdmNames types the port as a modem.
      String tmp = altSlotNum + "" + portNum;
      AtiIPDDebug.msg(host, this.name, strings[5] + tmp);

      if (this.mdmNames.containsKey(tmp))
        port.setType(strings[3]);
    }
    host.node.addPort(port);
    return true;
  }

  /**
   * Sets the IOS version and chassis type on the host before the inherited processing runs.
   */
  @Override
  public boolean processHost(AtiIPDHost host) {
    CiscoUtil.setIOSVersionForHost(host, this.name);
    CiscoUtil.setChassisType(host, this.name);
    return super.processHost(host);
  }

  /**
   * Rows for an unmatched state are accepted with true.
   */
  @Override
  public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
    switch (this.currentState) {
    case GET_CARD:
      return processBoardRow(pdu, host);
    case GET_VIPPORT:
      return processVipPortRow(pdu, host);
    case GET_MODEM:
      return processModemRow(pdu, host);
    case GET_REGPORT:
      if (this.vipPortsSeen) {
        AtiIPDDebug.msg(host, this.name, strings[50]);
        return false;
      }

      return processPortRow(pdu, host);
    }

    return true;
  }

  /**
   * Decides whether a VIP-port row yields a plain port: a negative port gives false, and a
   * negative slot gives true without any lookups. It gives false when the slot has no board, the
   * interface is missing (logged as an error), or the type key is excluded or skipped. Example:
   * board type 12 with interface type 6 gives key "126".
   */
  public boolean buildPort(int ifIndex, int slotNum, AtiIPDHost host, int portNum)
  {
    if (portNum < 0)
    {
      return false;
    }
    if (slotNum < 0)
    {
      return true;
    }
    Integer boardIndexObj = (Integer)this.boardIndexMap.get(new Integer(slotNum));

    if (boardIndexObj == null) {
      return false;
    }
    AtiIPDInterface iface = host.node.interfaceWithIndex(ifIndex);

    if (iface == null) {
      AtiIPDError.msg(host, this.name, strings[27] + ifIndex);
      return false;
    }

    int snmpType = iface.snmpType();

    String x = "" + boardIndexObj.intValue() + snmpType;
    if (this.excludedPortKeys.containsKey(x))
    {
      return false;
    }

    if (this.skipKeys.containsKey("" + boardIndexObj)) {
      return false;
    }

    return true;
  }

  /**
   * checkForTable is false only for GET_CARD, state 0, and true for the other three states.
   */
  @Override
  public void initialize() {
    super.initialize();
    initExcludedPorts();
    initSkipKeys();
    this.numStates = 4;
    this.checkForTable = new boolean[this.numStates];
    this.checkForTable[0] = false;
    this.checkForTable[1] = true;
    this.checkForTable[2] = true;
    this.checkForTable[3] = true;
  }

  /**
   * The instance suffix is the OID text after the prefix and one separator character. For example,
   * a 10-character prefix means text from index 11 onward. A later row with the same suffix
   * replaces the stored name.
   */
  private boolean processModemRow(AtiPdu pdu, AtiIPDHost host) {
    String instContent = pdu.getOid(strings[45]).toString().substring(strings[49].length() + 1);
    String modemName = ((AtiAsnOctets)pdu.getValue(strings[47])).toString();
    AtiIPDDebug.msg(host, this.name, strings[48] + instContent + " " + strings[46] + modemName);

    this.mdmNames.put(instContent, modemName);
    return true;
  }

  /**
   * vipPortsSeen is set before the guard, so even a refused row blocks the regular-port state.
   */
  private boolean processVipPortRow(AtiPdu pdu, AtiIPDHost host)
  {
    this.vipPortsSeen = true;

    if ((!this.boardsLoaded) && (host.node.numBoards() > 0) && (host.profile() != null) && (host.profile().getPropertyAsBoolean(strings[26], false)))
    {
      AtiIPDDebug.msg(host, this.name, strings[21]);
      return false;
    }
    this.boardsLoaded = true;
    int ifIndex = ((AtiAsnInteger)pdu.getValue(strings[23])).value();
    int slotNum = ((AtiAsnInteger)pdu.getValue(strings[25])).value();
    int portNum = ((AtiAsnInteger)pdu.getValue(strings[24])).value();

    // Rows with slot -1 are accepted but add nothing.
    if (-1 == slotNum) {
      return true;
    }

    if (!this.mdmNames.isEmpty())
    {
      // The slot is mapped to its alternate index before building the modem key, matching how
      // processPortRow keys modems by alternate slot.
      Integer slotNumObj = (Integer)this.altIndexMap.get(new Integer(slotNum));

      if ((slotNum >= 0) && (slotNumObj != null)) {
        String key = slotNumObj.intValue() + "" + portNum;
        if (this.mdmNames.containsKey(key)) {
          AtiIPDPort port = new AtiIPDPort();
          port.setInterfaceIndex(ifIndex);
          port.setIndex(portNum);
          port.setOverIndex(slotNum);
          port.setType(strings[22]);
          host.node.addPort(port);
          return true;
        }
      }
    }
    // Only rows not already added as modem ports reach buildPort; either way the row is accepted.
    if (buildPort(ifIndex, slotNum, host, portNum)) {
      AtiIPDPort port = new AtiIPDPort();
      port.setInterfaceIndex(ifIndex);
      port.setIndex(portNum);
      port.setOverIndex(slotNum);
      host.node.addPort(port);
    }
    return true;
  }

  /**
   * A single-character string gets an extra XOR with 0xD before decode runs on it.
   */
  private static char[] prepare(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 0xD);
    }
    return chars;
  }

  // XORs each character with a key that cycles every five positions
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 5;
        break;
      case 1:
        key = 30;
        break;
      case 2:
        key = 47;
        break;
      case 3:
        key = 107;
        break;
      default:
        key = 13;
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    // Interning makes equal results share one String instance.
    return new String(chars).intern();
  }
}
