/*
 * Reads up to three SNMP tables to map a switch's port entries and link it to neighbouring
 * switches. Each state adds its own columns in addVars, and processRow sends rows to
 * recordPortEntry, handleStatus or connectPorts. handleStatus sets readMoreTables, which
 * anotherTable checks before asking the base class for the next table. recordPortEntry adds row
 * indexes to existing ports' lists, and connectPorts finds the peer switch by bridge MAC through
 * the processor's layer2Discovery and connects the matching ports with a fresh connection id.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.Vector;

public class Moxa_L2 extends AtiLayer2VendorExtension {
  private final static String  SPARE_TEXT = decode(unmask(""));
  private final static String  RESERVED_TEXT = decode(unmask(""));
  private final static String  EXTRA_TEXT = decode(unmask(""));
  private final static String  SPARE_LABEL = decode(unmask(""));
  private final static String  RESERVED_LABEL = decode(unmask(""));
  private final static String  EXTRA_LABEL = decode(unmask(""));
  private final static String  SPARE_NAME = decode(unmask(""));
  private final static String  RESERVED_NAME = decode(unmask(""));
  private final static String  EXTRA_NAME = decode(unmask(""));
  /**
   * Starts true and is changed only by handleStatus; once false, anotherTable stops the walk.
   */
  private boolean readMoreTables = true;
  private final static int  STATE_PORT_MACS = 0;
  private final static int  STATE_STATUS = 1;
  private final static int  STATE_LINKS = 2;
  private static final String[] decodedStrings = {
    decode(unmask("")), decode(unmask("")), decode(unmask("")),
    decode(unmask("")), decode(unmask("")), decode(unmask("")),
    decode(unmask("")), decode(unmask("")), decode(unmask("")),
    decode(unmask("")), decode(unmask("")), decode(unmask("")),
    decode(unmask("")), decode(unmask("")), decode(unmask("")),
    decode(unmask("")), decode(unmask("")), decode(unmask("")),
    decode(unmask("")), decode(unmask("")), decode(unmask("")),
    decode(unmask("")), decode(unmask("")), decode(unmask("")),
    decode(unmask("")), decode(unmask("")), decode(unmask("")),
    decode(unmask("")), decode(unmask("")), decode(unmask("")),
    decode(unmask(""))
  };


  @Override
  public void initialize() {
    super.initialize();
    numStates = 3;
    // Three states, and only the status state is flagged false in checkForTable.
    checkForTable = new boolean[numStates];
    checkForTable[STATE_PORT_MACS] = true;
    checkForTable[STATE_STATUS] = false;
    checkForTable[STATE_LINKS] = true;
  }


  @Override
  public void addVars(AtiPdu pdu, AtiIPDHost host) {
    int runtime = AtiLayer2Device.xruntime;
    // With xruntime at 0 each state adds only its own columns: three for links, two for port
    // entries and three for status.
    switch (currentState) {
      case STATE_LINKS:
        pdu.addVar(decodedStrings[18]);
        pdu.addVar(decodedStrings[20]);
        pdu.addVar(decodedStrings[23]);
        break;
      case STATE_PORT_MACS:
        pdu.addVar(decodedStrings[22]);
        pdu.addVar(decodedStrings[25]);
        if (runtime == 0) return;
      case STATE_STATUS:
        pdu.addVar(decodedStrings[24]);
        pdu.addVar(decodedStrings[21]);
        pdu.addVar(decodedStrings[19]);
        if (runtime == 0) return;
        pdu.addVar(decodedStrings[18]);
        pdu.addVar(decodedStrings[20]);
        pdu.addVar(decodedStrings[23]);
    }
  }


  @Override
  public boolean anotherTable(AtiIPDHost host) {
    // A false flag ends the walk here; otherwise the choice of next table is left to the base
    // class.
    if (readMoreTables == false) return false;
    return super.anotherTable(host);
  }


  @Override
  public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
    switch (currentState) {
      case STATE_PORT_MACS:
        return recordPortEntry(pdu, host);
      case STATE_STATUS:
        return handleStatus(pdu, host);
      case STATE_LINKS:
        return connectPorts(pdu, host);
    }

    return true;
  }


  /**
   * Adds the row's index to the list of the local port that the row's port number names.
   */
  private boolean recordPortEntry(AtiPdu pdu, AtiIPDHost host) {
    AtiLayer2Host layer2Host = (AtiLayer2Host) host;
    AtiLayer2Device node = layer2Host.node;

    int index = ((AtiAsnInteger)pdu.getValue(decodedStrings[29])).value();
    int portNumber = ((AtiAsnInteger)pdu.getValue(decodedStrings[30])).value();

    // Rows with port number 0 are skipped.
    if (portNumber == 0) return true;

    AtiIPDDebug.msg(layer2Host, name, new StringBuilder(
      decodedStrings[26]).append(
        index).append(
          decodedStrings[28]).append(
            portNumber).toString());

    // Port numbers are shifted by 10 before the lookup, so port 3 is found as index 13.
    portNumber += 10;

    Layer2Port peerPort = node.findPortByIndex(portNumber);

    // A missing port is logged and the row is skipped.
    if (peerPort == null) {
      AtiIPDDebug.msg(layer2Host, name, decodedStrings[27]);
      return true;
    }

    Vector macList = peerPort.macList;

    // The list is created lazily and stored on the port, so later rows add to the same Vector.
    if (macList == null) {
      macList = new Vector();
      peerPort.macList = macList;
    }

    // The row index is stored as a decimal string, so 4 is added as "4".
    macList.add(""+index);

    return true;
  }


  /**
   * Reads a local port, a neighbour's bridge MAC and the neighbour's port, then connects the two
   * ports when all of them can be found.
   */
  private boolean connectPorts(AtiPdu pdu, AtiIPDHost host) {
    AtiLayer2Host layer2Host = (AtiLayer2Host) host;
    AtiLayer2Device node = layer2Host.node;

    int port_num = ((AtiAsnInteger)pdu.getValue(decodedStrings[8])).value();

    String bridgeMac = AtiConvert.byteToHexString(((AtiAsnOctets)pdu.getValue(
      decodedStrings[9])).getValue());

    int peerport = ((AtiAsnInteger)pdu.getValue(decodedStrings[3])).value();

    AtiIPDDebug.msg(layer2Host, name, new StringBuilder(decodedStrings[5])
      .append(port_num).append(
        decodedStrings[2]).append(
          bridgeMac).append(
            decodedStrings[0]).append(
              peerport).toString());

    // The bridge MAC in hex form is the lookup key for the peer among discovered switches.
    AtiLayer2Device peerNode = ((AtiLayer2VendorProcessor)processor).layer2Discovery.switchWithBridgeId(bridgeMac);

    if (peerNode == null) {
      AtiIPDDebug.msg(layer2Host, name, decodedStrings[7]);
      return true;
    }

    // A row that points back to this same switch is ignored.
    if (peerNode == node) {
      AtiIPDDebug.msg(layer2Host, name, decodedStrings[6]);
      return true;
    }

    Layer2Port port = node.getPort(port_num);

    if (port == null) {
      AtiIPDDebug.msg(layer2Host, name, decodedStrings[4]);
      return true;
    }

    Layer2Port peerPort = peerNode.getPort(peerport);

    if (peerPort == null) {
      AtiIPDDebug.msg(layer2Host, name, decodedStrings[1]);
      return true;
    }

    // Each link gets a new id from layer2Discovery.nextConnectionId.
    port.connect(peerPort, ((AtiLayer2VendorProcessor)processor).layer2Discovery.nextConnectionId());

    return true;
  }


  /**
   * Reads the status column and sets readMoreTables from it; every path returns false.
   */
  private boolean handleStatus(AtiPdu pdu, AtiIPDHost host) {
    int runtime = AtiLayer2Device.xruntime;

    AtiLayer2Host layer2Host = (AtiLayer2Host) host;

    // With the false argument the lookup can return null, and a missing value ends row handling at
    // once.
    AtiAsnInteger activated = (AtiAsnInteger)pdu.getValue(decodedStrings[12], false);

    if (activated == null) {
      return false;
    }

    int val = activated.value();

    status: {
      // With xruntime at 0 a value of 1 clears the flag, 2 sets it, and any other value is logged
      // and clears it.
      if (val == 1) {
        AtiIPDDebug.msg(layer2Host, name, decodedStrings[15]);
        readMoreTables = false;
        if (runtime == 0) break status;
      }
      if (val == 2) {
        AtiIPDDebug.msg(layer2Host, name, decodedStrings[14]);
        readMoreTables = true;
        if (runtime == 0) break status;
      }
      AtiIPDDebug.msg(layer2Host, name, new StringBuilder(
        decodedStrings[11]).append(
          val).toString());

      readMoreTables = false;
    }

    // The address and type columns are read only while more tables are wanted.
    if (readMoreTables == true) {
      String address = AtiConvert.byteToHexString(((AtiAsnOctets)
      pdu.getValue(decodedStrings[10], false)).getValue());

      AtiIPDDebug.msg(layer2Host, name, new StringBuilder(
        decodedStrings[17]).append(
          address).toString());

      int type = ((AtiAsnInteger)pdu.getValue(decodedStrings[16], false)).value();

      // A type of 1 adds one more log message and changes nothing else.
      if (type == 1)
        AtiIPDDebug.msg(layer2Host, name, decodedStrings[13]);
    }

    return false;
  }


  // First step of reversing the XOR masking of the string constants
  private static char[] unmask(String clazz) {
    char[] pre_char = clazz.toCharArray();
    // Only a one-character input gets this extra XOR; longer arrays are returned unchanged.
    if (pre_char.length == 1) pre_char[0] ^= 0x20;
    return pre_char;
  }


  // XORs every character with a five-value repeating key
  private static String decode(char[] clazz) {
    int xid = 0;
    int len = clazz.length;

    for (xid = 0; xid < len; xid++) {
      // The key position is the character index mod 5.
      switch (xid%5) {
        case 0:
          clazz[xid] ^= 0x27;
          break;
        case 1:
          clazz[xid] ^= 0x6c;
          break;
        case 2:
          clazz[xid] ^= 0x37;
          break;
        case 3:
          clazz[xid] ^= 0x5b;
          break;
        default:
          clazz[xid] ^= 0x20; 
          break;
      }
    }

    // Interning lets equal constants share one pooled String.
    return new String(clazz).intern();
  }


}
