/*
 * Fills in link aggregation groups for an HP switch from a table of port lists, one row per
 * aggregator. For each row, skipRow takes the row number from the tail of a returned OID, finds
 * the matching aggregator on the host's device, and adds each listed port to it through
 * createAggPort. Rows with no known aggregator are only logged. The OIDs and message text come
 * from decodedStrings, built once at class load through toCharArray and decodeString.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.StringTokenizer;

 public class HPSwitch_LAG extends LagVendorExtension
	 implements AtiSnmpConsts {

private static final int FILL = 5;
	private static final String decodedStrings[] = {
		decodeString(toCharArray("")), // [0]
		decodeString(toCharArray("")), // [1]
		decodeString(toCharArray("")), // [2]
		decodeString(toCharArray(""))  // [3]
	};

	 /**
 	 * skipRow()
 	 *
 	 * Adds each port listed in the row to the row's aggregator.
 	 *
 	 * @param pdu This is a PDU containing one row
 	 */

 	@Override
 	boolean skipRow(AtiPdu pdu, AtiIPDHost host) {
		AtiLayer2Host layer2Host = (AtiLayer2Host) host;
		AtiLayer2Device device = layer2Host.node;

		// The row number is the OID text past the prefix, where the +1 skips the one character
		// that separates the prefix from the index.
		String rowNumStr = pdu.getOid(decodedStrings[1]).toString().substring(decodedStrings[2].length()+1);
		AtiAsnOctets ports = (AtiAsnOctets)(pdu.getValue(decodedStrings[0]));

		// A null result means the device holds no aggregator for this row number.
		Layer2Node aggregatorTest = device.aggregator(rowNumStr);

		if(aggregatorTest == null) {
			AtiIPDDebug.msg(layer2Host, name, decodedStrings[3] + rowNumStr);
		} else {

			// tokenize list of ports and process its members

			StringTokenizer tok = new StringTokenizer(ports.toString(), "");
			boolean t2 = AtiLayer2Device.skipFlag != 0;
			for(;t2 || tok.hasMoreTokens(); t2 = false) {
				String portStr = tok.nextToken().trim();
				// Blank tokens are skipped, and any other token must parse as an integer port
				// number, or parseInt throws NumberFormatException.
				if(portStr.length() == 0 && AtiLayer2Device.skipFlag == 0) continue;
				createAggPort(layer2Host, device, aggregatorTest,
						Integer.parseInt(portStr));
			}
		}

		// Both branches return true, so a row with no matching aggregator is not reported as a
		// failure.
		return true;
	}

  /**
   * A one-character input is XORed here once before decodeString XORs it again, so such strings go
   * through two XOR steps.
   */
  private static char[] toCharArray(String paramString) {
    char[] v = paramString.toCharArray();
    if(v.length == 1)
      v[0] = (char)(v[0] ^ 't');
    return v;
  }

  private static String decodeString(char[] paramArrayOfChar) {
    char[] chars = paramArrayOfChar;
    String s = "\u0017nL\"t";

    for(int i = 0; i < chars.length; i++) {
      // XORs each character in place with the key character at index i mod FILL; FILL equals the
      // key's length of 5, so the key repeats every five characters.
      chars[i] = (char)(chars[i] ^ s.charAt(i % FILL));
    }
    return (new String(chars)).intern();
  }

}
