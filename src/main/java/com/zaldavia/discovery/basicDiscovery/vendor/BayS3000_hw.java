/*
 * Adds vendor-specific SNMP discovery in two polling states: state 0 reads one value to set the
 * node's type, and state 1 walks a table whose rows create or retype the node's boards. addVars
 * picks the variables to request for the current state, processRow sends each reply row to the
 * matching handler, and processError stops state 0 quietly on error status 2. processHost
 * separately cuts a version string out of the node's sysDescr. Every lookup key, label and log
 * text comes from static strings built by decodeString at class load, and the static block fills
 * the two code-to-name tables.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;

public class BayS3000_hw extends AtiVendorExtension {
  private static final String firstText = decodeString(toCharArray(""));

  private static final String thirdText = decodeString(toCharArray(""));

  private static final String secondText = decodeString(toCharArray(""));
  private static final String fourthText = decodeString(toCharArray(""));

  /**
   * typeState and boardState name states 0 and 1, which the switch statements below use as literal
   * case labels, so the numbering here and in those switches must stay in step.
   */
  private static final int typeState = 0;
  private static final int boardState = 1;
  /**
   * Methods read this array by position: 13 and 11 in processHost, 5, 4 and 6 in addVars, 2, 0 and
   * 1 in processBoard, and 3, 7, 8, 9 and 10 elsewhere. Inserting or reordering an entry shifts
   * every one of those meanings.
   */
  private static final String[] decodedStrings = {
    decodeString(toCharArray("")),
    decodeString(toCharArray(""))
      , decodeString(toCharArray(""))
      , decodeString(toCharArray(""))
      , decodeString(toCharArray(""))
      , decodeString(toCharArray(""))
      , decodeString(toCharArray(""))
      , decodeString(toCharArray(""))
      , decodeString(toCharArray(""))
      , decodeString(toCharArray(""))
      , decodeString(toCharArray(""))
      , decodeString(toCharArray(""))
      , decodeString(toCharArray(""))
      , decodeString(toCharArray(""))
  };

  @Override
  public boolean processHost(AtiIPDHost host)
  {
    String s = host.node.sysDescr();
    // Both markers are located in the same sysDescr text; the first marks where the version begins
    // and the second where it ends.
    int i = s.indexOf(decodedStrings[13]);
    int j = s.indexOf(decodedStrings[11]);
    // A marker found at position 0 fails this test just as a missing one (-1) does, so both
    // markers must occur after the first character.
    if (i > 0 && j > 0)
    {
      // The version starts six characters past the start of the first marker. For example, i = 10
      // and j = 25 gives substring(16, 25), nine characters. If j were below 16, substring would
      // throw StringIndexOutOfBoundsException.
      int k = i + 6;
      String version = s.substring(k, j);
      host.node.os().setVersion(version);
      AtiIPDDebug.msg(host, name, (new StringBuilder()).append(decodedStrings[12]).append(version).toString());
      // Both branches return true, so the caller sees the same result whether or not a version was
      // found.
      return true;
    } else
    {
      return true;
    }
  }

  @Override
  public boolean processRow(AtiPdu pdu, AtiIPDHost host)
  {
    // State 0 rows go to processNodeType, which always returns false, and state 1 rows go to
    // processBoard, which always returns true. Any other state also returns true.
    switch (currentState)
    {
    case 0:
      return processNodeType(pdu, host);

    case 1:
      return processBoard(pdu, host);
    }
    return true;
  }

  @Override
  public void addVars(AtiPdu pdu, AtiIPDHost host)
  {
    // In state 0 one variable is requested. When controlFlag is nonzero there is no return or
    // break, so control falls into case 1 and the two board columns are added to the same request.
    switch (currentState)
    {
    case 0:
      pdu.addVar(decodedStrings[5]);
      if (DiscoveryProtocolConnection.controlFlag == 0) {
        return;
      }

    case 1:
      // These two variables are the ones processBoard reads back, by index 2 and index 0 of
      // decodedStrings.
      pdu.addVar(decodedStrings[4]);
      pdu.addVar(decodedStrings[6]);
      return;
    }
  }

  @Override
  public void initialize()
  {
    // The base setup runs first, then numStates is set before checkForTable is sized from it.
    // State 0 is marked as not a table and state 1 as a table, which matches processBoard handling
    // one row per board.
    super.initialize();
    numStates = 2;
    checkForTable = new boolean[numStates];
    checkForTable[0] = false;
    checkForTable[1] = true;
  }

  private boolean processBoard(AtiPdu pdu, AtiIPDHost host)
  {
    // Both values are cast straight to AtiAsnInteger, so a reply value of any other type throws
    // ClassCastException here.
    int boardIndex = ((AtiAsnInteger)pdu.getValue(decodedStrings[2])).value();
    int typeCode = ((AtiAsnInteger)pdu.getValue(decodedStrings[0])).value();
    // Rows with type code 1 are skipped: no board is created or changed for them.
    if (1 == typeCode)
    {
      return true;
    }
    // The Integer key equals, by value, the keys put in the static block, so Hashtable lookup
    // finds them. Codes outside 1 to 126 fall back to the default label.
    String s = (String)boardTypes.get(new Integer(typeCode));
    if (s == null)
    {
      s = decodedStrings[1];
    }
    AtiIPDBoard board = null;
    // An existing board with the same index is reused; a new one gets the same number as both its
    // SNMP index and its index before being added to the node.
    board = host.node.boardWithIndex(boardIndex);
    if (board == null)
    {
      board = new AtiIPDBoard();
      board.setSnmpIndex(boardIndex);
      board.setIndex(boardIndex);
      board.setType(s);
      host.node.addBoard(board);
      if (DiscoveryProtocolConnection.controlFlag == 0) {
        return true;
      }
    }
    board.setType(s);
    return true;
  }

  private boolean processNodeType(AtiPdu pdu, AtiIPDHost host)
  {
    // The null check covers the case where no value comes back for this variable, in which case
    // the node type is left unchanged.
    AtiAsnInteger value = (AtiAsnInteger)pdu.getValue(decodedStrings[8], false);
    if (value != null)
    {
      Integer typeCode = new Integer(value.value());
      // Code 19 and any code outside 1 to 28 have no entry, so they take the default label from
      // decodedStrings[10].
      String s = (String)nodeTypes.get(typeCode);
      if (s == null)
      {
        s = decodedStrings[10];
      }
      // The log line holds the raw numeric code and the name chosen for it, including the default
      // when no entry matched.
      AtiIPDDebug.msg(host, name, (new StringBuilder()).append(decodedStrings[9]).append(typeCode).append(decodedStrings[7]).append(s).toString());
      host.node.setType(s);
    }
    // Returns false whether or not a value was found, which processRow passes straight back.
    return false;
  }

  @Override
  public boolean processError(AtiPdu pdu, AtiIPDHost host)
  {
    switch (currentState)
    {
    case 0:
      // In SNMP an error status of 2 is noSuchName. Only in state 0 does that status log a message
      // and return false without reaching the base handler. Every other state or status goes to
      // super.processError.
      int i = pdu.getErrorStatus();
      if (i == 2)
      {
        AtiIPDDebug.msg(host, name, decodedStrings[3]);
        return false;
      }
      break;
    }
    return super.processError(pdu, host);
  }

  /**
   * Maps board type codes (Integer) to names. It is filled once in the static block and only read
   * afterwards, by processBoard.
   */
  static Hashtable boardTypes;

  /**
   * Maps node type codes (Integer) to names. It is read only by processNodeType.
   */
  static Hashtable nodeTypes;

  // Single-character strings get an extra XOR before decoding.
  private static char[] toCharArray(String s) {
      char[] value = s.toCharArray();
      if (value.length == 1) {
          value[0] ^= 84;
      }
      return value;
  }

  // XORs each character with a key repeating every five positions.
  private static String decodeString(char[] value) {
      // Each character is XORed with a key chosen by its position modulo 5: positions 0 to 4 use
      // 107, 93, 116, 75 and 84, then the cycle repeats. For example, position 7 gives 7 % 5 = 2
      // and key 116. Applying the same XOR twice gives back the input.
      int number = value.length;
      for (int k = 0; number > k; ++k) {
          int key;
          switch (k % 5) {
              case 0:
                  key = 107;
                  break;
              case 1:
                  key = 93;
                  break;
              case 2:
                  key = 116;
                  break;
              case 3:
                  key = 75;
                  break;
              default:
                  key = 84;
                  break;
          }
          value[k] = (char) (value[k] ^ key);
      }
      // intern() returns the shared canonical String, so equal results decoded at different places
      // are the same object.
      return new String(value).intern();
  }

  static
  {
    // Static initializers run in source order, so decodedStrings and the single-string fields
    // above are already built before this block runs. nodeTypes gets 27 entries: codes 1 to 18 and
    // 20 to 28.
    nodeTypes = new Hashtable();
    nodeTypes.put(new Integer(1), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(2), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(3), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(4), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(5), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(6), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(7), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(8), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(9), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(10), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(11), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(12), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(13), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(14), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(15), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(16), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(17), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(18), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(20), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(21), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(22), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(23), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(24), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(25), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(26), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(27), decodeString(toCharArray("")));

    nodeTypes.put(new Integer(28), decodeString(toCharArray("")));
    // boardTypes gets codes 1 to 126 with no gaps. Code 1 is stored too, although processBoard
    // returns before looking it up.
    boardTypes = new Hashtable();
    boardTypes.put(new Integer(1), decodeString(toCharArray("")));

    boardTypes.put(new Integer(2), decodeString(toCharArray("")));

    boardTypes.put(new Integer(3), decodeString(toCharArray("")));

    boardTypes.put(new Integer(4), decodeString(toCharArray("")));

    boardTypes.put(new Integer(5), decodeString(toCharArray("")));

    boardTypes.put(new Integer(6), decodeString(toCharArray("")));

    boardTypes.put(new Integer(7), decodeString(toCharArray("")));

    boardTypes.put(new Integer(8), decodeString(toCharArray("")));

    boardTypes.put(new Integer(9), decodeString(toCharArray("")));

    boardTypes.put(new Integer(10), decodeString(toCharArray("")));

    boardTypes.put(new Integer(11), decodeString(toCharArray("")));

    boardTypes.put(new Integer(12), decodeString(toCharArray("")));

    boardTypes.put(new Integer(13), decodeString(toCharArray("")));

    boardTypes.put(new Integer(14), decodeString(toCharArray("")));

    boardTypes.put(new Integer(15), decodeString(toCharArray("")));

    boardTypes.put(new Integer(16), decodeString(toCharArray("")));

    boardTypes.put(new Integer(17), decodeString(toCharArray("")));

    boardTypes.put(new Integer(18), decodeString(toCharArray("")));

    boardTypes.put(new Integer(19), decodeString(toCharArray("")));

    boardTypes.put(new Integer(20), decodeString(toCharArray("")));

    boardTypes.put(new Integer(21), decodeString(toCharArray("")));

    boardTypes.put(new Integer(22), decodeString(toCharArray("")));

    boardTypes.put(new Integer(23), decodeString(toCharArray("")));

    boardTypes.put(new Integer(24), decodeString(toCharArray("")));

    boardTypes.put(new Integer(25), decodeString(toCharArray("")));

    boardTypes.put(new Integer(26), decodeString(toCharArray("")));

    boardTypes.put(new Integer(27), decodeString(toCharArray("")));

    boardTypes.put(new Integer(28), decodeString(toCharArray("")));

    boardTypes.put(new Integer(29), decodeString(toCharArray("")));

    boardTypes.put(new Integer(30), decodeString(toCharArray("")));

    boardTypes.put(new Integer(31), decodeString(toCharArray("")));

    boardTypes.put(new Integer(32), decodeString(toCharArray("")));

    boardTypes.put(new Integer(33), decodeString(toCharArray("")));

    boardTypes.put(new Integer(34), decodeString(toCharArray("")));

    boardTypes.put(new Integer(35), decodeString(toCharArray("")));

    boardTypes.put(new Integer(36), decodeString(toCharArray("")));

    boardTypes.put(new Integer(37), decodeString(toCharArray("")));

    boardTypes.put(new Integer(38), decodeString(toCharArray("")));

    boardTypes.put(new Integer(39), decodeString(toCharArray("")));

    boardTypes.put(new Integer(40), decodeString(toCharArray("")));

    boardTypes.put(new Integer(41), decodeString(toCharArray("")));

    boardTypes.put(new Integer(42), decodeString(toCharArray("")));

    boardTypes.put(new Integer(43), decodeString(toCharArray("")));

    boardTypes.put(new Integer(44), decodeString(toCharArray("")));

    boardTypes.put(new Integer(45), decodeString(toCharArray("")));

    boardTypes.put(new Integer(46), decodeString(toCharArray("")));

    boardTypes.put(new Integer(47), decodeString(toCharArray("")));

    boardTypes.put(new Integer(48), decodeString(toCharArray("")));

    boardTypes.put(new Integer(49), decodeString(toCharArray("")));

    boardTypes.put(new Integer(50), decodeString(toCharArray("")));

    boardTypes.put(new Integer(51), decodeString(toCharArray("")));

    boardTypes.put(new Integer(52), decodeString(toCharArray("")));

    boardTypes.put(new Integer(53), decodeString(toCharArray("")));

    boardTypes.put(new Integer(54), decodeString(toCharArray("")));

    boardTypes.put(new Integer(55), decodeString(toCharArray("")));

    boardTypes.put(new Integer(56), decodeString(toCharArray("")));

    boardTypes.put(new Integer(57), decodeString(toCharArray("")));

    boardTypes.put(new Integer(58), decodeString(toCharArray("")));

    boardTypes.put(new Integer(59), decodeString(toCharArray("")));

    boardTypes.put(new Integer(60), decodeString(toCharArray("")));

    boardTypes.put(new Integer(61), decodeString(toCharArray("")));

    boardTypes.put(new Integer(62), decodeString(toCharArray("")));

    boardTypes.put(new Integer(63), decodeString(toCharArray("")));

    boardTypes.put(new Integer(64), decodeString(toCharArray("")));

    boardTypes.put(new Integer(65), decodeString(toCharArray("")));

    boardTypes.put(new Integer(66), decodeString(toCharArray("")));

    boardTypes.put(new Integer(67), decodeString(toCharArray("")));

    boardTypes.put(new Integer(68), decodeString(toCharArray("")));

    boardTypes.put(new Integer(69), decodeString(toCharArray("")));

    boardTypes.put(new Integer(70), decodeString(toCharArray("")));

    boardTypes.put(new Integer(71), decodeString(toCharArray("")));

    boardTypes.put(new Integer(72), decodeString(toCharArray("")));

    boardTypes.put(new Integer(73), decodeString(toCharArray("")));

    boardTypes.put(new Integer(74), decodeString(toCharArray("")));

    boardTypes.put(new Integer(75), decodeString(toCharArray("")));

    boardTypes.put(new Integer(76), decodeString(toCharArray("")));

    boardTypes.put(new Integer(77), decodeString(toCharArray("")));

    boardTypes.put(new Integer(78), decodeString(toCharArray("")));

    boardTypes.put(new Integer(79), decodeString(toCharArray("")));

    boardTypes.put(new Integer(80), decodeString(toCharArray("")));

    boardTypes.put(new Integer(81), decodeString(toCharArray("")));

    boardTypes.put(new Integer(82), decodeString(toCharArray("")));

    boardTypes.put(new Integer(83), decodeString(toCharArray("")));

    boardTypes.put(new Integer(84), decodeString(toCharArray("")));

    boardTypes.put(new Integer(85), decodeString(toCharArray("")));

    boardTypes.put(new Integer(86), decodeString(toCharArray("")));

    boardTypes.put(new Integer(87), decodeString(toCharArray("")));

    boardTypes.put(new Integer(88), decodeString(toCharArray("")));

    boardTypes.put(new Integer(89), decodeString(toCharArray("")));

    boardTypes.put(new Integer(90), decodeString(toCharArray("")));

    boardTypes.put(new Integer(91), decodeString(toCharArray("")));

    boardTypes.put(new Integer(92), decodeString(toCharArray("")));

    boardTypes.put(new Integer(93), decodeString(toCharArray("")));

    boardTypes.put(new Integer(94), decodeString(toCharArray("")));

    boardTypes.put(new Integer(95), decodeString(toCharArray("")));

    boardTypes.put(new Integer(96), decodeString(toCharArray("")));

    boardTypes.put(new Integer(97), decodeString(toCharArray("")));

    boardTypes.put(new Integer(98), decodeString(toCharArray("")));

    boardTypes.put(new Integer(99), decodeString(toCharArray("")));

    boardTypes.put(new Integer(100), decodeString(toCharArray("")));

    boardTypes.put(new Integer(101), decodeString(toCharArray("")));

    boardTypes.put(new Integer(102), decodeString(toCharArray("")));

    boardTypes.put(new Integer(103), decodeString(toCharArray("")));

    boardTypes.put(new Integer(104), decodeString(toCharArray("")));

    boardTypes.put(new Integer(105), decodeString(toCharArray("")));

    boardTypes.put(new Integer(106), decodeString(toCharArray("")));

    boardTypes.put(new Integer(107), decodeString(toCharArray("")));

    boardTypes.put(new Integer(108), decodeString(toCharArray("")));

    boardTypes.put(new Integer(109), decodeString(toCharArray("")));

    boardTypes.put(new Integer(110), decodeString(toCharArray("")));

    boardTypes.put(new Integer(111), decodeString(toCharArray("")));

    boardTypes.put(new Integer(112), decodeString(toCharArray("")));

    boardTypes.put(new Integer(113), decodeString(toCharArray("")));

    boardTypes.put(new Integer(114), decodeString(toCharArray("")));

    boardTypes.put(new Integer(115), decodeString(toCharArray("")));

    boardTypes.put(new Integer(116), decodeString(toCharArray("")));

    boardTypes.put(new Integer(117), decodeString(toCharArray("")));

    boardTypes.put(new Integer(118), decodeString(toCharArray("")));

    boardTypes.put(new Integer(119), decodeString(toCharArray("")));

    boardTypes.put(new Integer(120), decodeString(toCharArray("")));

    boardTypes.put(new Integer(121), decodeString(toCharArray("")));

    boardTypes.put(new Integer(122), decodeString(toCharArray("")));

    boardTypes.put(new Integer(123), decodeString(toCharArray("")));

    boardTypes.put(new Integer(124), decodeString(toCharArray("")));

    boardTypes.put(new Integer(125), decodeString(toCharArray("")));

    boardTypes.put(new Integer(126), decodeString(toCharArray("")));
  }
}
