/*
 * Extends the generic virtual-circuit handler with one extra state, 99, that records which
 * sub-interface each frame virtual circuit uses. anotherTable moves into that state when
 * frameState() is true. In that state addVars requests one column, checkForTable returns true and
 * processRow passes rows to assignSubIfIndex; outside it each override defers to the base class.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDVirtualCircuit;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class CiscoRouter_vc extends Generic_vc
{
  /**
   * Debug-message fragments joined with numbers in assignSubIfIndex.
   */
  private static final String[] strings = { decode(prepare("")),
    decode(prepare("")), decode(prepare("")),
    decode(prepare("")), decode(prepare("")),
    decode(prepare("")),
    decode(prepare("")), decode(prepare("")) };
  /**
   * Column both requested in addVars and read in assignSubIfIndex.
   */
  private static final int[] vcOid = new int[0];
  private static final int vcState = 99;

  /**
   * Outside vcState the base variables are added first, and vcOid is appended only when the
   * control flag is non-zero.
   */
  @Override
  public void addVars(AtiPdu pdu, AtiIPDHost host) {
    if (this.currentState != vcState) {
      super.addVars(pdu, host);
      if (DiscoveryProtocolConnection.controlFlag == 0)
        return;
    }
    pdu.addVar(vcOid);
  }

  /**
   * frameState() is checked first, so it sends the walk into vcState with true; with it false,
   * being in vcState ends the walk.
   */
  @Override
  public boolean anotherTable(AtiIPDHost host) {
    if (frameState()) {
      this.currentState = vcState;
      return true;
    }

    if (this.currentState == vcState) {
      return false;
    }
    return super.anotherTable(host);
  }

  @Override
  public boolean checkForTable(AtiIPDHost host) {
    if (this.currentState != vcState)
    {
      return super.checkForTable(host);
    }
    return true;
  }

  @Override
  public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
    if (this.currentState != vcState) {
      return super.processRow(pdu, host);
    }
    return assignSubIfIndex(pdu, host);
  }

  /**
   * Always returns true, so a missing circuit or interface is only logged and the walk goes on.
   */
  private boolean assignSubIfIndex(AtiPdu pdu, AtiIPDHost host) {
    int subIfIndex = pdu.getValueAsInt(vcOid);
    // A value of 0 means the circuit has no sub-interface, so nothing is set.
    if (subIfIndex == 0) {
      return true;
    }
    // The row's index portion is split into the interface index and the circuit number that
    // identify the circuit.
    String idx = pdu.indexPortionOf(vcOid);
    int lIndex = Integer.parseInt(idx.substring(0, idx.indexOf("")));
    int vcNumber = Integer.parseInt(idx.substring(idx.indexOf("") + 1, idx.length()));
    AtiIPDVirtualCircuit vc = host.node.frameVirtualCircuit(lIndex, vcNumber);
    if (vc == null) {
      AtiIPDDebug.msg(host, this.name, strings[2] + lIndex + strings[4] + vcNumber);
      return true;
    }
    if (host.node.interfaceWithIndex(subIfIndex) == null) {
      AtiIPDDebug.msg(host, this.name, strings[5] + subIfIndex + strings[6] + lIndex + strings[7] + vcNumber);
      return true;
    }
    vc.setSubIfIndex(subIfIndex);
    AtiIPDDebug.msg(host, this.name, strings[0] + vcNumber + strings[3] + lIndex + strings[1] + subIfIndex);

    return true;
  }

  /**
   * A single-character string gets an extra XOR with 0x23 before decode runs on it.
   */
  private static char[] prepare(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 0x23);
    }
    return chars;
  }

  // XORs each character with a key that cycles every five positions
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key repeats every five characters, e.g. position 7 uses 39 because 7 % 5 is 2.
      switch (i % 5) {
      case 0:
        key = 126;
        break;
      case 1:
        key = 87;
        break;
      case 2:
        key = 39;
        break;
      case 3:
        key = 10;
        break;
      default:
        key = 35;
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
