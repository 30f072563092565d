/*
 * Handles one aggregation table row per PDU. The row index after the base OID names an aggregator
 * on the device, and each set bit of the row's octet value adds that port to the aggregator
 * through createAggPort. A row whose aggregator is not found is logged and left unrecorded. The
 * lookup strings are built once, at class load, by decodeString.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class ThreeCom_LAG extends LagVendorExtension
    implements AtiSnmpConsts {

  /**
   * Built once in the static block: entries 0, 1 and 3 name OIDs read from the PDU, and entry 2
   * prefixes the log message.
   */
  private static final String[] decodedStrings = new String[4];
  static {
    decodedStrings[0] = decodeString(toCharArray(""));
    decodedStrings[1] = decodeString(toCharArray(""));
    decodedStrings[2] = decodeString(toCharArray(""));
    decodedStrings[3] = decodeString(toCharArray(""));
  }

  // records the member ports of the aggregator named by this row
  @Override
  boolean skipRow(AtiPdu pdu, AtiIPDHost host) {
    int switchCase = 0;
    if (AtiLayer2Device.skipFlag != 0)
      switchCase = 1;

    AtiLayer2Host agHost = (AtiLayer2Host)host;
    AtiLayer2Device node = agHost.node;
    
    // take off the base part of the OID
    String index = pdu.getOid(decodedStrings[0]).toString();
    // The +1 also drops the dot after the base, so an OID equal to the base followed by ".7"
    // leaves the index "7".
    index =
      index.substring(decodedStrings[1].length()+1);

    AtiAsnOctets data =
      (AtiAsnOctets)pdu.getValue(decodedStrings[3]);

    Layer2Node aggNode = node.aggregator(index);
    if (aggNode == null) {
      AtiIPDDebug.msg(
          agHost, name, decodedStrings[2] + index);
      return true;
    }

    // each bit of the value marks one port, most significant bit first
    int i = 0, k = 0;
    byte [] bits = data.getValue();
    // with the flag set the first byte is read without a bounds check
    boolean checkBounds = (switchCase == 0);
    while (true) {
      byte b;
      // Ends the walk once every byte has been read, so an empty value records no ports.
      if (checkBounds && i >= bits.length) {
        if (switchCase == 0)
          return true;
        b = 1;
      }
      else
        b = bits[i];

      if ((b & 0x80) > 0)
        createAggPort(agHost, node, aggNode, k+1);
      if ((b & 0x40) > 0)
        createAggPort(agHost, node, aggNode, k+2);
      if ((b & 0x20) > 0)
        createAggPort(agHost, node, aggNode, k+3);
      if ((b & 0x10) > 0)
        createAggPort(agHost, node, aggNode, k+4);
      if ((b & 8) > 0)
        createAggPort(agHost, node, aggNode, k+5);
      if ((b & 4) > 0)
        createAggPort(agHost, node, aggNode, k+6);
      if ((b & 2) > 0)
        createAggPort(agHost, node, aggNode, k+7);
      if ((b & 1) > 0)
        createAggPort(agHost, node, aggNode, k+8);
      // Byte i covers ports 8i+1 to 8i+8; for example, bytes 0x00 0x41 mark ports 10 and 16.
      k += 8;
      i += 1;
      checkBounds = true;
    }
  }

  private static char[] toCharArray(String str) {
    char [] data = str.toCharArray();
    if (data.length == 1) {
      data[0] ^= 0x7A;
    }
    return data;
  }

  /**
   * XORs each char in place with the five key values in turn, then interns the result so equal
   * strings share one instance.
   */
  private static String decodeString(char[] combined) {
    final int[] constants =
        {0x3d, 0x37, 0x2e, 0x58, 0x7a};
    final int ModLength = constants.length;

    int length = combined.length;
    for (int i = 0; i < length; i += 1) {
      combined[i] = (char)(combined[i] ^ constants[i % ModLength]);
    }

    return (new String(combined)).intern();
  }
}
