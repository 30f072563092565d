/*
 * Extends the generic Cisco switch hardware row handling so that in state 1 a row whose module
 * type is 52 or 65 also sets the address of the matching board. In that state, addVars appends one
 * extra variable to the request after the superclass's own variables, and processRow reads the row
 * afterwards. Other states defer entirely to the superclass. The variable names and debug messages
 * come from the strings table, which the static initializer builds once through toCharArray and
 * decodeString.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

public class Cisco5KSwitch_hw extends CiscoSwitch_hw {
    private static final String label;
    private static final String[] strings;

    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        int flag = DiscoveryProtocolConnection.controlFlag;
        switch (currentState) {
            case 1:
                // The superclass handles the row first, and its result is what every path of this
                // case returns; the address update below only adds to it.
                boolean result = super.processRow(pdu, host);
                // Only module types 52 and 65 lead to an address update; any other type returns
                // the superclass result unchanged.
                int moduleType = ((AtiAsnInteger) pdu.getValue(strings[5])).value();
                if (moduleType == 52 || moduleType == 65) {
                    byte[] myVoiceIP = ((AtiAsnOctets) pdu.getValue(strings[2])).getValue();
                    // Values longer than four bytes are used as their characters, while four bytes
                    // or fewer go through AtiConvert.bytesToIPAddr.
                    String voiceIP = myVoiceIP.length > 4 ? new String(myVoiceIP) : AtiConvert.bytesToIPAddr(myVoiceIP);
                    // A nonzero control flag forces the byte conversion whatever the length.
                    if (flag != 0) {
                        voiceIP = AtiConvert.bytesToIPAddr(myVoiceIP);
                    }
                    int boardIndex = ((AtiAsnInteger) pdu.getValue(strings[3])).value();
                    AtiIPDDebug.msg(host, name, new StringBuilder(strings[1]).append(voiceIP).append(strings[0]).append(boardIndex).toString());
                    // Boards are keyed by the decimal text of the index, so index 3 is looked up
                    // as "3".
                    AtiIPDBoard theBoard = host.node.boardWithIndex(new StringBuilder().append(boardIndex).toString());
                    if (theBoard == null) {
                        AtiIPDDebug.msg(host, name, strings[4]);
                        // With the flag zero, a missing board is logged and the superclass result
                        // is returned without setting an address.
                        if (flag == 0) {
                            return result;
                        }
                    }
                    theBoard.setAddress(voiceIP);
                    return result;
                }
                return result;
            default:
                return super.processRow(pdu, host);
        }
    }

    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        super.addVars(pdu, host);
        if (currentState == 1) {
            // The extra variable is requested only in state 1, the same state in which processRow
            // handles module rows.
            pdu.addVar(strings[6]);
        }
    }

    static {
        // All seven slots must be filled before the array is published to strings, and each value
        // passes through toCharArray and then decodeString.
        String[] tempArray = new String[7];
        label = decodeString(toCharArray(""));
        tempArray[0] = decodeString(toCharArray(""));
        tempArray[1] = decodeString(toCharArray(""));
        tempArray[2] = decodeString(toCharArray(""));
        tempArray[3] = decodeString(toCharArray(""));
        tempArray[4] = decodeString(toCharArray(""));
        tempArray[5] = decodeString(toCharArray(""));
        tempArray[6] = decodeString(toCharArray(""));
        strings = tempArray;
    }

    private static char[] toCharArray(String s) {
        // Only a one-character input is pre-XORed with 31, so with the key of 1 at position 0 in
        // decodeString its net key is 31 ^ 1 = 30. Longer arrays pass through unchanged.
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 31);
        }
        return result;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char[] unencoded) {
        char[] result;
        int length = unencoded.length;
        result = unencoded;
        // The key cycles through 1, 72, 12, 33, 31 by pos % 5, so positions 0 and 5 share key 1.
        // The array is changed in place.
        for (int pos = 0; length > pos; pos++) {
            int code;
            char[] chars = result;
            int index = pos;
            char c = result[pos];
            switch (pos % 5) {
                case 0:
                    code = 1;
                    break;
                case 1:
                    code = 72;
                    break;
                case 2:
                    code = 12;
                    break;
                case 3:
                    code = 33;
                    break;
                default:
                    code = 31;
                    break;
            }
            chars[index] = (char) (c ^ code);
        }
        // Interning makes equal results share one instance.
        return new String(result).intern();
    }
}
