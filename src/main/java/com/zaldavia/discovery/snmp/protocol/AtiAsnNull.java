/*
 * Represents an SNMP NULL, which carries no content. The stream constructor consumes nothing,
 * write emits only a header with type 5 and length 0, and isNull reports true. toString returns
 * nullText, which is built once at class initialization.
 */
package com.zaldavia.discovery.snmp.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds an SNMP NULL
 */
public class AtiAsnNull extends AtiAsnObject {
    private static final String nullText = decodeString(toObfuscatedChars(""));

    AtiAsnNull() {
    }

    @Override
    public String toString() {
        return nullText;
    }

    /**
     * Reads no bytes from in and ignores len, so any content bytes the caller announced stay in
     * the stream.
     */
    AtiAsnNull(InputStream in, int len) {
    }

    @Override
    void write(OutputStream out, int tag) throws IOException {
        // The tag argument is ignored; the header always has type 5 and length 0.
        writeHeader(out, (byte) 5, 0);
    }

    @Override
    public boolean isNull() {
        return true;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] encodedData) {
        int dataLength = encodedData.length;
        for (int pos = 0; dataLength > pos; pos++) {
            char element = encodedData[pos];
            int keyIndex;
            // Same scheme as in the other protocol classes but with its own five keys, so position
            // 3 uses 71; it works in place and interns the result.
            switch (pos % 5) {
                case 0:
                    keyIndex = 18;
                    break;
                case 1:
                    keyIndex = 8;
                    break;
                case 2:
                    keyIndex = 21;
                    break;
                case 3:
                    keyIndex = 71;
                    break;
                default:
                    keyIndex = 33;
                    break;
            }
            int xorKey = keyIndex;
            encodedData[pos] = (char) (element ^ xorKey);
        }
        return new String(encodedData).intern();
    }

    private static char[] toObfuscatedChars(String str) {
        // A one-character input is XORed with 33 here; other lengths pass through unchanged.
        char[] potentiallyObfuscatedChars = str.toCharArray();
        if (potentiallyObfuscatedChars.length == 1) {
            potentiallyObfuscatedChars[0] ^= 33;
        }
        return potentiallyObfuscatedChars;
    }
}
