/*
 * Detects a switch over two polling states. In state 0 (STATE_TYPE) it reads the system object
 * identifier and maps its text through typeByOid to a node type, using a fallback when the
 * identifier is not in the table. In state 1 (STATE_BOARD) it walks a table and turns each row's
 * OID suffix into a module number and a sub-index, adding boards only for qualifying rows. addVars
 * chooses which variables to request for the current state. typeByOid is filled once when the
 * class loads.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnObjectId;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;

public class CabletronSwitch_hw extends AtiVendorExtension {

  private static final int STATE_TYPE = 0;
  private static final int STATE_BOARD = 1;

  /**
   * Sends each row to the loader for the current state. Any other state value returns true.
   */
  public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
    
    switch (currentState) {
    case STATE_TYPE:
      return loadType(pdu, host);
    case STATE_BOARD:
      return loadBoard(pdu, host);
    }
    
    return true;
  }

  /**
   * There is no break after STATE_TYPE. When DiscoveryProtocolConnection.controlFlag is non-zero,
   * control falls through, so the board variable strings[1] is requested in the same PDU as
   * strings[0].
   */
  public void addVars(AtiPdu pdu, AtiIPDHost host) {

    switch (currentState) {
    case STATE_TYPE:
      pdu.addVar(strings[0]);
      if (DiscoveryProtocolConnection.controlFlag == 0)
        return;
    case STATE_BOARD:
      pdu.addVar(strings[1]);
      return;
    }
  }

  /**
   * Only state 1, the board state, has checkForTable set to true.
   */
  public void initialize() {
    super.initialize();
    
    numStates = 2;

    checkForTable = new boolean[numStates];
    
    checkForTable[0] = false;               
    checkForTable[1] = true;
  }

  /**
   * Returns false only when the row lacks the value under strings[7]. Every parsed row returns
   * true, whether it becomes a board or is only logged.
   */
  private boolean loadBoard(AtiPdu pdu, AtiIPDHost host) {

    AtiAsnOctets tblName = (AtiAsnOctets) pdu.getValue(strings[7]);
    
    if (tblName == null)
      return false;
    
    String nameStr = tblName.toString();
    
    if (nameStr == null)
      nameStr = strings[6];

    String nameOid = pdu.getOid(0).toString();

    // The first row OID must start with strings[5] plus one separator. For example, a suffix of
    // "3.1" gives module "3" and sub-index "1". The suffix needs a dot, or substring throws.
    // Anything after the first dot must be a plain integer, or parseInt throws.
    String index = nameOid.substring(strings[5].length() + 1);

    String module = index.substring(0, index.indexOf('.'));

    String overModule = index.substring(index.indexOf('.') + 1);

    int moduleNum = Integer.parseInt(module);
    int overModuleNum = Integer.parseInt(overModule);
    
    // only modules numbered up to 13 with sub-index 1 become boards; the rest are just logged
    if ((moduleNum > 13) || (overModuleNum != 1)) {
      // The message gives the module number, the sub-index and the table name, joined by the texts
      // in strings[4], strings[3] and strings[2].
      AtiIPDDebug.msg(host,
                      name,
                      new StringBuilder(strings[4]).append(moduleNum).append(strings[3]).append(overModuleNum).append(strings[2]).append(nameStr).toString());
      return true;
    }

    // Each accepted row adds a board whose index is the module number, whose over-index is 0 and
    // whose type is the table name. For example, suffix "3.1" adds board 3.
    AtiIPDBoard board = new AtiIPDBoard();

    board.setIndex(moduleNum);
    board.setOverIndex(0);
    board.setType(nameStr);

    host.node.addBoard(board);

    return true;
  }

  /**
   * When the value under strings[10] is absent, the node type stays as it was. This method returns
   * false in every case.
   */
  private boolean loadType(AtiPdu pdu, AtiIPDHost host) {
    
    AtiAsnObjectId sysObj = (AtiAsnObjectId) pdu.getValue(strings[10], false);

    if (sysObj != null) {
      String oid = sysObj.toString();

      AtiIPDDebug.msg(host, name, new StringBuilder(strings[8]).append(oid).toString());

      String type = (String) typeByOid.get(oid);

      // OIDs that are missing from typeByOid get the default type in strings[11].
      if (type == null)
        type = strings[11];

      AtiIPDDebug.msg(host, name, new StringBuilder(strings[9]).append(type).toString());

      host.node.setType(type);
    }

    return false;
  }
  private static final String firstSpareString = decodeString(toCharArray(""));
  private static final String secondSpareString = decodeString(toCharArray(""));
  private static final String thirdSpareString = decodeString(toCharArray(""));
  
  private static final String[] strings = new String[] {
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
    decodeString(toCharArray(""))
  };

  /**
   * Only one-character inputs are XORed with 0x12 here. Longer inputs go to decodeString
   * unchanged.
   */
  private static char[] toCharArray(String s) {
    
    char c[] = s.toCharArray();
    
    if (c.length == 1)
      c[0] = (char) (c[0] ^ 0x12);
    
    return c;
  }
  
  /**
   * Uses the same five-position rolling XOR as in the other vendor class, but with its own key
   * characters, and interns the result.
   */
  private static String decodeString(char c[]) { 
    
    for (int i = 0, l = c.length; i < l; i++)
      c[i] = (char) (c[i] ^ (i % 5 == 0 ? 'C' : i % 5 == 1 ? 'C' : i % 5 == 2 ? '4' : i % 5 == 3 ? '\'' : '\022'));
    
    return (new String(c)).intern();
  }
  /**
   * This raw Hashtable maps an object-identifier string to a type name. It is read only by
   * loadType.
   */
  static Hashtable typeByOid = new Hashtable();

  static {

    // Each key and each value go through the same toCharArray and decodeString steps. If a key is
    // put twice, the later value replaces the earlier one.
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    typeByOid.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
  }
}
