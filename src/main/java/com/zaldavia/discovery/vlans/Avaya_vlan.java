/*
 * Reads VLAN rows and a port membership table in two walk states, on top of the shared VLAN
 * collection. In state 0, each row adds a VLAN named from the row and indexed by the OID suffix.
 * In state 1, each row gives a port OID and a VLAN index, and the matching node port is added to
 * the VLAN found by that index, so only VLANs already added can match. Port OIDs handled in state
 * 1 are tracked per host; the list exists only between processHost and finishedHost.
 */
package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnObjectId;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Vector;

public class Avaya_vlan extends AtiVLANVendorExtension {
  private static final String vlanIndexOid;
  private static final String vlanNameOid;
  private static final String bridgePortOid;
  private static final String portOid;

  private static final int stateVlanRow = 0;
  private static final int statePortMembership = 1;
  /**
   * Port OID strings already handled for the current host; null outside processHost and
   * finishedHost.
   */
  private Vector<String> seenPortOids;
  private static final String[] decodedStrings;

  static {
    String[] strings = new String[14];
    bridgePortOid = decodeString(toCharArray(""));
    vlanIndexOid = decodeString(toCharArray(""));
    portOid = decodeString(toCharArray(""));
    vlanNameOid = decodeString(toCharArray(""));
    strings[0] = decodeString(toCharArray(""));
    strings[1] = decodeString(toCharArray(""));
    strings[2] = decodeString(toCharArray(""));
    strings[3] = decodeString(toCharArray(""));
    strings[4] = decodeString(toCharArray(""));
    strings[5] = decodeString(toCharArray(""));
    strings[6] = decodeString(toCharArray(""));
    strings[7] = decodeString(toCharArray(""));
    strings[8] = decodeString(toCharArray(""));
    strings[9] = decodeString(toCharArray(""));
    strings[10] = decodeString(toCharArray(""));
    strings[11] = decodeString(toCharArray(""));
    strings[12] = decodeString(toCharArray(""));
    strings[13] = decodeString(toCharArray(""));
    decodedStrings = strings;
  }

  @Override
  public void finishedHost(AtiIPDHost h) {
    seenPortOids = null;
    super.finishedHost(h);
  }

  @Override
  public boolean processHost(AtiIPDHost h) {
    // A fresh list per host keeps ports seen on one host from hiding the same OIDs on the next.
    seenPortOids = new Vector<String>();
    return super.processHost(h);
  }

  @Override
  public boolean processRow(AtiPdu resp, AtiIPDHost h) {
    switch (currentState) {
    case stateVlanRow:
      return readVlanRow(resp, h);
      
    case statePortMembership:
      return addPortMembership(resp, h);

    default:
      return true;
    }
  }

  @Override
  public void addVars(AtiPdu bulk, AtiIPDHost h) {
    switch (currentState) {
    case stateVlanRow:
      bulk.addVar(decodedStrings[12]);
      if (!AtiVLANVendorExtension.controlFlag) return;
    case statePortMembership:
      bulk.addVar(decodedStrings[13]);
      bulk.addVar(decodedStrings[11]);
      
    default:
      return;
    }
  }

  @Override
  public void initialize() {
    super.initialize();
    // numStates must be set before the array is sized from it; both states ask for a table check.
    numStates = 2;
    checkForTable = new boolean[numStates];
    checkForTable[stateVlanRow] = true;
    checkForTable[statePortMembership] = true;
  }

  /**
   * Only the first row for a port OID counts, so a port listed under several VLANs joins only the
   * first one reported. An unknown port or VLAN index is logged as an error, and the row still
   * returns true so the walk continues.
   */
  private boolean addPortMembership(AtiPdu resp, AtiIPDHost h) {
    AtiAsnObjectId p =
      (AtiAsnObjectId) resp.getValue(decodedStrings[10]);
    String port = p.toString();
    if (seenPortOids.contains(port))
      return true;
    seenPortOids.addElement(port);

    AtiAsnInteger index =
      (AtiAsnInteger) resp.getValue(decodedStrings[6]);
    String vlanIndex = index.toString();
    AtiIPDDebug.msg(h, name, new StringBuilder(decodedStrings[5]).append(port).append(decodedStrings[7]).append(vlanIndex).toString());
    AtiIPDPort ipdPort =
      h.node.portFor(port);
    if (ipdPort == null) {
      AtiIPDError.msg(h, name, new StringBuilder(decodedStrings[8]).append(port).toString());
      return true;
    }
    AtiIPDVLAN vl = vlan(vlanIndex);
    if (vl == null) {
      AtiIPDError.msg(h, name, new StringBuilder(decodedStrings[9]).append(vlanIndex).toString());
      return true;
    }
    vl.addPort(ipdPort);
    return true;
  }

  /**
   * Uses the same index rule as addVlanRow but reads no port bitmap; membership is filled in later
   * from the port table.
   */
  private boolean readVlanRow(AtiPdu resp, AtiIPDHost h) {
    AtiAsnOctets vlanName =
      (AtiAsnOctets) resp.getValue(decodedStrings[2]);
    String index = resp.getOid(decodedStrings[0]).toString().substring(decodedStrings[1].length()+1);
    AtiIPDDebug.msg(h, name, new StringBuilder(decodedStrings[4]).append(index).append(decodedStrings[3]).append(vlanName).toString());
    AtiIPDVLAN vlan = new AtiIPDVLAN();
    vlan.setName(vlanName.toString());
    vlan.setVlanIndex(index);
    vlan.setSnmpIndex(index);
    addVlan(vlan);
    return true;
  }

  /**
   * Only single-character input gets this extra XOR; other input is returned as its characters
   * unchanged.
   */
  private static char[] toCharArray(String s) {
    char[] data = s.toCharArray();
    if (data.length == 1)
      data[0] ^= 0x48;
    return data;
  }
  
  /**
   * XORs each character in place with one of five keys chosen by its position modulo 5, then
   * interns the result.
   */
  private static String decodeString(char[] data) {
    for (int i = 0, l = data.length; i < l; ++i) {
      switch (i % 5) {
      case 0:
	data[i] ^= 82;
	break;
      case 1:
	data[i] ^= 126;
	break;
      case 2:
	data[i] ^= 54;
	break;
      case 3:
	data[i] ^= 98;
	break;
      default:
	data[i] ^= 72;
	break;
      }
    }
    return (new String(data)).intern();
  }
}
