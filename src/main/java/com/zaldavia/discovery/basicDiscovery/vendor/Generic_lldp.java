/*
 * Collects LLDP neighbour links for a host in three states: one GET for the local chassis
 * identifier, then GET-NEXT walks of the local port table and the remote table. The chassis value
 * becomes a node property, and that state also creates portsByIndex, so both table states depend
 * on the chassis row being processed first. Local ports are matched to node interfaces, either by
 * interface index when the host profile enables it or by MAC address, and kept by local port
 * number. Each usable remote row is joined to a matched local port through its index and becomes
 * an LLDPConnection, collected in a vector that is published in the node's saved vendor info.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;
import java.util.Vector;

public class Generic_lldp extends AtiVendorExtension
  implements AtiSnmpConsts
{
  /**
   * These numbers index checkForTable and are compared with currentState; the chassis state is a
   * single value and is not checked as a table.
   */
  private static final int STATE_CHASSIS = 0;
  private static final int STATE_LOCAL_PORT = 1;
  private static final int STATE_CONNECTION = 2;
  static final String constString1 = decodeString(toCharArray(""));
  static final String constString2 = decodeString(toCharArray(""));
  static final String constString3 = decodeString(toCharArray(""));

  static final String constString4 = decodeString(toCharArray(""));

  static final String constString5 = decodeString(toCharArray(""));

  static final String constString6 = decodeString(toCharArray(""));

  static final String constString7 = decodeString(toCharArray(""));

  static final String constString8 = decodeString(toCharArray(""));

  static final String constString9 = decodeString(toCharArray(""));

  static final String constString10 = decodeString(toCharArray(""));
  boolean chassisSeen = false;
  /**
   * Read from the host profile in processHost and false unless the profile sets it. It decides
   * whether addLocalPort first tries matching by interface index.
   */
  boolean matchByIfIndex;
  /**
   * Keyed by local port number. It is created when the chassis row arrives and read by
   * addRemoteConnection.
   */
  Hashtable<String, LLDPPort> portsByIndex;
  /**
   * Created on the first connection that is kept, then registered once with the node.
   */
  Vector<LLDPConnection> connections;
  private static final String[] stringTable = { decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")) };

  @Override
  public void initialize()
  {
    super.initialize();

    this.numStates = 3;
    this.checkForTable = new boolean[this.numStates];
    this.checkForTable[STATE_CHASSIS] = false;
    this.checkForTable[STATE_LOCAL_PORT] = true;
    this.checkForTable[STATE_CONNECTION] = true;
  }

  @Override
  public boolean processHost(AtiIPDHost host)
  {
    if (!super.processHost(host)) return false;
    // The profile property named by stringTable[0] turns on interface-index matching, with false
    // as the default.
    this.matchByIfIndex = host.profile().getPropertyAsBoolean(stringTable[0], false);

    return true;
  }

  @Override
  public void addVars(AtiPdu pdu, AtiIPDHost host) {
    int flag = DiscoveryProtocolConnection.controlFlag;
    // Adds the column or columns that the current state needs to the request.
    switch (this.currentState) {
    case STATE_CHASSIS:
      pdu.addVar(stringTable[22]);

      if (flag == 0) {
        return;
      }
    case STATE_LOCAL_PORT:
      pdu.addVar(stringTable[16]);
      pdu.addVar(stringTable[19]);

      if (flag == 0) {
        return;
      }
    case STATE_CONNECTION:
      pdu.addVar(stringTable[20]);
      pdu.addVar(stringTable[21]);
      pdu.addVar(stringTable[18]);
      pdu.addVar(stringTable[17]);
    }
  }

  @Override
  public boolean anotherTable(AtiIPDHost host)
  {
    // Without a chassis answer the device is treated as having no LLDP data, so the walk stops.
    if (!this.chassisSeen) return false;
    return super.anotherTable(host);
  }

  @Override
  public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
    switch (this.currentState) {
    case STATE_CHASSIS:
      this.chassisSeen = true;
      // The port map is rebuilt here, so local ports from an earlier walk of this instance do not
      // carry over.
      this.portsByIndex = new Hashtable();
      return readChassisMac(pdu, host);
    case STATE_LOCAL_PORT:
      return addLocalPort(pdu, host);
    case STATE_CONNECTION:
      return addRemoteConnection(pdu, host);
    }
    return true;
  }

  private boolean readChassisMac(AtiPdu pdu, AtiIPDHost host)
  {
    String chassisMac = null;
    AtiAsnOctets octets = (AtiAsnOctets)pdu.getValue(stringTable[33], false);
    byte[] bytes = octets.getValue();
    // Six bytes are treated as a binary MAC and rendered as hex. Twenty bytes are read as text.
    // Any other length is kept as raw text.
    if (bytes.length == 6) {
      chassisMac = AtiConvert.byteToHexString(bytes);
    } else if (bytes.length == 20)
    {
      // Text form: a leading character followed by six space-separated hex octets.
      String[] parts = new String(bytes).substring(1, 18).split(" ");
      // Example: if characters 1 to 17 are "00 1A 2B 3C 4D 5E", the parts join to give
      // "001A2B3C4D5E".
      chassisMac = parts[0] + parts[1] + parts[2] + parts[3] + parts[4] + parts[5];
    } else
    {
      chassisMac = new String(bytes);
    }
    AtiIPDDebug.msg(host, this.name, new StringBuilder(stringTable[32]).append(chassisMac).toString());
    host.node.setProperty(stringTable[31], chassisMac);
    return false;
  }

  private boolean addLocalPort(AtiPdu pdu, AtiIPDHost host) {
    String portMac = null;
    // The row's OID minus the column prefix and its dot is the local port number. For example,
    // prefix P with row OID P.7 gives "7".
    String localPortNum = pdu.getOid(stringTable[30]).toString();
    localPortNum = localPortNum.substring(stringTable[24].length() + 1);
    int portIdSubtype = ((AtiAsnInteger)pdu.getValue(stringTable[27])).value();
    AtiAsnOctets octets = (AtiAsnOctets)pdu.getValue(stringTable[25]);
    byte[] bytes = octets.getValue();
    // A six-byte port ID is rendered as hex; anything else is kept as raw text.
    if (bytes.length == 6)
      portMac = AtiConvert.byteToHexString(bytes);
    else {
      portMac = new String(bytes);
    }
    AtiIPDDebug.msg(host, this.name, new StringBuilder(stringTable[29]).append(localPortNum).append(stringTable[26]).append(portIdSubtype).append(stringTable[23]).append(portMac).toString());

    LLDPPort port = null;
    String ifIndex = null;
    AtiIPDInterface iface = null;
    // Matching by index is tried only when the profile allows it. If it is off, or no interface
    // has that index, matching falls back to the MAC path below.
    if (this.matchByIfIndex)
    {
      iface = host.node.interfaceWithIndex(localPortNum);
    }
    if (iface != null)
    {
      ifIndex = localPortNum;
      port = new LLDPPort(localPortNum, portMac, ifIndex);
    }
    else {
      // Otherwise only ports identified by MAC address can be matched.
      if (3 != portIdSubtype) {
        return true;
      }
      // The port's value, already in the form produced above, is used to look up the interface by
      // MAC.
      iface = host.node.interfaceWithMAC(portMac);
      if (iface != null) {
        ifIndex = "" + iface.index();
        port = new LLDPPort(localPortNum, portMac, ifIndex);
      }
    }

    // Ports that match no interface are logged and left out of portsByIndex, so remote rows on
    // them are dropped later.
    if (port == null) {
      AtiIPDDebug.msg(host, this.name, stringTable[28]);

      return true;
    }
    this.portsByIndex.put(localPortNum, port);
    return true;
  }

  private boolean addRemoteConnection(AtiPdu pdu, AtiIPDHost host) {
    // The index suffix is taken the same way as in addLocalPort, but from the remote table's
    // column.
    String oidSuffix = pdu.getOid(stringTable[6]).toString();
    oidSuffix = oidSuffix.substring(stringTable[1].length() + 1);
    int chassisIdSubtype = ((AtiAsnInteger)pdu.getValue(stringTable[9])).value();
    AtiAsnOctets chassisOctets = (AtiAsnOctets)pdu.getValue(stringTable[4]);
    byte[] chassisBytes = chassisOctets.getValue();
    int portIdSubtype = ((AtiAsnInteger)pdu.getValue(stringTable[2])).value();
    AtiAsnOctets portOctets = (AtiAsnOctets)pdu.getValue(stringTable[11]);
    byte[] portBytes = portOctets.getValue();

    String remoteChassisMac = null;
    // The chassis value is converted the same way as in readChassisMac.
    if (chassisBytes.length == 6) {
      remoteChassisMac = AtiConvert.byteToHexString(chassisBytes);
    } else if (chassisBytes.length == 20)
    {
      String[] parts = new String(chassisBytes).substring(1, 18).split(" ");
      remoteChassisMac = parts[0] + parts[1] + parts[2] + parts[3] + parts[4] + parts[5];
    } else
    {
      remoteChassisMac = new String(chassisBytes);
    }
    String remotePort = null;

    // Subtype 3 carries a MAC address, subtype 5 an interface name (possibly quoted).
    if (portIdSubtype == 3) {
      if (portBytes.length == 6) remotePort = AtiConvert.byteToHexString(portBytes); else
        remotePort = new String(portBytes);
    } else if (portIdSubtype == 5) {
      remotePort = new String(portBytes);
      // A quoted name loses its first and last characters, so a quoted eth0 becomes eth0. An
      // unquoted name is kept as is.
      if (remotePort.charAt(0) == '"') {
        remotePort = remotePort.substring(1, remotePort.length() - 1);
      }

    }

    // Every remote row is logged before filtering, including rows that are dropped next.
    AtiIPDDebug.msg(host, this.name, new StringBuilder(stringTable[12]).append(oidSuffix).append(stringTable[13]).append(chassisIdSubtype).append(stringTable[8]).append(remoteChassisMac).append(stringTable[3]).append(portIdSubtype).append(stringTable[5]).append(remotePort).toString());

    // Only chassis subtype 4 with port subtype 3 or 5 continues. Other rows are dropped silently,
    // with true returned so the walk goes on.
    if (4 != chassisIdSubtype) {
      return true;
    }if ((3 != portIdSubtype) && (5 != portIdSubtype)) {
      return true;
    }
    // The local port number is the second dot-separated part of the index.
    int firstDot = oidSuffix.indexOf(46);
    if (-1 == firstDot) {
      AtiIPDDebug.msg(host, this.name, stringTable[14]);

      return true;
    }
    // 46 is '.'. For example, the suffix "0.7.1" gives firstDot 1 and secondDot 3, so the local
    // port number is "7".
    int secondDot = oidSuffix.indexOf(46, firstDot + 1);
    if (-1 == secondDot) {
      AtiIPDDebug.msg(host, this.name, stringTable[15]);

      return true;
    }
    String localPortNum = oidSuffix.substring(firstDot + 1, secondDot);
    // The lookup finds only ports that addLocalPort has already matched to an interface.
    LLDPPort port = this.portsByIndex.get(localPortNum);
    if (port == null) {
      AtiIPDDebug.msg(host, this.name, new StringBuilder(stringTable[10]).append(localPortNum).toString());

      return true;
    }
    LLDPConnection connection = new LLDPConnection();
    // The local side is stored as the matched interface's index, not the LLDP port number.
    connection.localIfIndex = port.ifIndex;
    connection.remoteDeviceMAC = remoteChassisMac;
    // A MAC-subtype port fills remotePortMAC, and a name-subtype port fills remotePortIfName.
    if (portIdSubtype == 3) {
      connection.remotePortMAC = remotePort;

      if (DiscoveryProtocolConnection.controlFlag != 0) {
        connection.remotePortIfName = remotePort;
      }
    }
    else {
      connection.remotePortIfName = remotePort;
    }if (this.connections == null) {
      this.connections = new Vector();
      host.node.savedVendorInfo().put(stringTable[7], this.connections);
    }

    this.connections.add(connection);
    return true;
  }

  @Override
  public void setSnmpType(AtiPdu pdu, AtiIPDHost host)
  {
    // The chassis value is a single value and is fetched with GET; the table states walk with
    // GET-NEXT.
    if (this.currentState == STATE_CHASSIS) {
      pdu.setMsgTypeGet();

      if (DiscoveryProtocolConnection.controlFlag == 0) return;
    }
    pdu.setMsgTypeGetNext();
  }

  @Override
  public boolean processError(AtiPdu pdu, AtiIPDHost host)
  {
    switch (this.currentState) {
    case STATE_CHASSIS:
      // In the chassis state, error-status 2 (noSuchName) returns false instead of going to the
      // base handler. Every other error, and every other state, uses the base handler.
      if (pdu.getErrorStatus() == 2) {
        return false;
      }
      break;
    }
    return super.processError(pdu, host);
  }

  private static char[] toCharArray(String s) {
    char[] chars = s.toCharArray();
    // A one-character input is XORed with 0x68 before decodeString runs; longer inputs pass
    // through unchanged.
    if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0x68);
    return chars;
  }

  // Strings are stored XOR-encoded with a five-character repeating key.
  private static String decodeString(char[] s) {
    // The array is changed in place, and the result is interned so equal strings share one
    // instance.
    for (int i = 0; s.length > i; i++) {
      s[i] = (char)(s[i] ^ "30\037Xh".toCharArray()[(i % 5)]);
    }
    return new String(s).intern();
  }
}
