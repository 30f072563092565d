/*
 * Implements AtiIPDExternalInterface with callbacks that do nothing. Completion, debug, error and
 * shipment calls are ignored, progress messages go to standard output, and getName returns a fixed
 * name decoded once at class load. The class is Serializable with a fixed serialVersionUID.
 */
package com.zaldavia.discovery.core;

import com.zaldavia.discovery.factory.AtiFactoryShipment;

import java.io.Serializable;
import java.util.Hashtable;

public final class AtiIPDNullExternalInterface implements AtiIPDExternalInterface, Serializable {
    public static final long serialVersionUID = 12121212L;
    private static final String decodedName = decodeXor(
        toXorChars(""));
    @Override
    public void basicDiscoveryComplete(Hashtable snmpCredentialTable) {}

    @Override
    public void debugMessage(String subnet, String address, String message) {}

    @Override
    public void discoveryComplete(boolean status) {}

    @Override
    public void errorMessage(String subnet, String address, String message, Exception exc) {}

    @Override
    public String getName() {
        return decodedName;
    }

    /**
     * Only the message is printed; the subnet and address arguments are dropped.
     */
    @Override
    public void progressMessage(String subnet, String address, String message) {
        System.out.println(message);
    }

    @Override
    public void shipment(AtiFactoryShipment shipment) {}
    /**
     * Only one-character inputs are pre-XORed, using the key that decodeXor applies at position 4.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 75;
        }
        return chars;
    }
    /**
     * Uses the same position-modulo-5 XOR as the host class but with its own five keys, and
     * interns the result.
     */
    private static String decodeXor(char[] chars) {
        int i = chars.length;
        for (int idx = 0; idx < i; idx++) {
            char key;
            switch (idx % 5) {
                case 0: key = (char) 93; break;
                case 1: key = (char) 48; break;
                case 2: key = (char) 85; break;
                case 3: key = (char) 34; break;
                default: key = (char) 75; break;
            }
            chars[idx] = (char)(chars[idx] ^ key);
        }
        return new String(chars).intern();
    }
}
