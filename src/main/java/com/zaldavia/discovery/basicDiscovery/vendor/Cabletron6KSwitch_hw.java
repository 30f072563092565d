/*
 * Sets up the host's node as a bridge and then reads one SNMP value in a single polling state,
 * copying it into the node's name and serial. processHost does the node setup and then delegates
 * to the inherited processing. addVars always requests the same variable, and processRow reads the
 * answer back from the PDU. Every text the class uses comes from the strings table.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class Cabletron6KSwitch_hw extends AtiVendorExtension {

  private static final int initialState = 0;

  /**
   * Clears the interfaces and sets the type before the inherited processing runs, and returns
   * whatever that processing returns.
   */
  public boolean processHost(AtiIPDHost host) {

    host.node.isBridge(true);
    host.node.removeAllInterfaces();
    
    host.node.setType(strings[1]);

    return super.processHost(host);
  }

  /**
   * The value under strings[3] must be an AtiAsnOctets, or the cast throws. Both the state-0
   * branch and the fallthrough return false.
   */
  public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
    switch (currentState) {
      case initialState :
        {
          String sysName = ((AtiAsnOctets) pdu.getValue(strings[3])).toString();
    
          AtiIPDDebug.msg(host, name, new StringBuilder(strings[2]).append(sysName).toString());

          host.node.setName(sysName);

          host.node.setSerial(sysName);

          return false;
        }
    }

    return false;
  }

  public void addVars(AtiPdu pdu, AtiIPDHost host) {
    pdu.addVar(strings[0]);
  }

  /**
   * Uses a single state, with its checkForTable flag set to true.
   */
  public void initialize() {
    super.initialize();
    numStates = 1;
    checkForTable = new boolean[numStates];
    checkForTable[0] = true;
  }
  private static final String firstSpareString = decodeString(toCharArray(""));
  private static final String secondSpareString = decodeString(toCharArray(""));
  
  private static final String[] strings = new String[] {
    decodeString(toCharArray("")),
    decodeString(toCharArray("")),
    decodeString(toCharArray("")),
    decodeString(toCharArray(""))
  };

  /**
   * Only one-character inputs are XORed with 0x2e here. Longer inputs are passed through
   * unchanged, to be handled by decodeString.
   */
  private static char[] toCharArray(String s) {
    
    char c[] = s.toCharArray();
    
    if (c.length == 1)
      c[0] = (char) (c[0] ^ 0x2e);
    
    return c;
  }
  
  /**
   * XORs each character with a key that repeats every five positions, keyed on i % 5, changes the
   * array in place and interns the result.
   */
  private static String decodeString(char c[]) { 
    
    for (int i = 0, l = c.length; i < l; i++)
      c[i] = (char) (c[i] ^ (i % 5 == 0 ? '$' : i % 5 == 1 ? '\\' : i % 5 == 2 ? '=' : i % 5 == 3 ? '>' : '.'));
    
    return (new String(c)).intern();
  }
}
