/*
 * Holds a signed 32-bit value as an SNMP INTEGER and converts it to and from BER content bytes.
 * The stream constructor reads exactly len big-endian two's-complement bytes through
 * bytesToInteger. size and write share one minimal-length calculation, so the length that size
 * reports matches the bytes that write emits after the header.
 */
package com.zaldavia.discovery.snmp.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds an SNMP integer (32 bit)
 */
public class AtiAsnInteger extends AtiAsnObject {
    /**
     * Index 0 is the XML dump type, index 1 the short-read message, and index 2 the MIMIC dump
     * type.
     */
    private static final String[] dumpTypes = new String[] {
        decodeString(toObfuscatedChars("")),
        decodeString(toObfuscatedChars("")),
        decodeString(toObfuscatedChars(""))
    };
    protected int value;

    AtiAsnInteger(int val) {
        value = val;
    }

    public int value() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    AtiAsnInteger(InputStream in, int len) throws IOException {
        byte bytes[] = new byte[len];
        try {
            // A single read call must return all len bytes, or IOException is thrown; the catch
            // only rethrows. With len 0 the read passes, but bytesToInteger fails on the empty
            // array.
            if (len != in.read(bytes, 0, len))
                throw new IOException(dumpTypes[1]);
        } catch (IOException e) {
            throw e;
        }
        value = bytesToInteger(bytes);
    }

    @Override
    public int size() {
        // Finds the highest byte that is not pure sign extension, then adds one byte if that
        // byte's top bit would flip the sign. For 128 the loop stops at i = 0; bit 7 is set while
        // mask is 0, so i becomes 8 and the size is 2 (00 80). For -1 the size is 1 (FF).
        int i = 24;
        int b = 0;
        int mask = 0;
        if (value < 0) {
            b = 255;
            mask = 128;
        }
        // Skip leading bytes that only repeat the sign
        while (i > 0 && ((value >> i) & 255) == b) {
            i -= 8;
        }
        if (((value >> i) & 128) != mask) {
            i += 8;
        }
        return (i >> 3) + 1;
    }

    protected int bytesToInteger(byte bytes[]) throws IOException {
        DataInputStream din = new DataInputStream(new ByteArrayInputStream(bytes));
        int rc = 0;
        int len = bytes.length;
        // The first byte is read signed so that its sign extends through rc, and the rest are read
        // unsigned, so {0xFF, 0x01} gives -1 * 256 + 1 = -255. Past four bytes the earliest bits
        // shift out, which leaves the low 32 bits.
        rc = ((int) din.readByte());
        int i = 1;
        try {
            while (i < len) {
                rc = ((rc << 8) + din.readUnsignedByte());
                i++;
            }
        } catch (IOException e) {
            throw e;
        }
        return rc;
    }

    @Override
    void write(OutputStream out, int tag) throws IOException {
        // Repeats the length calculation from size. It then writes a header with type 2 and that
        // length, ignoring the tag argument, and emits bytes from position i down to 0, most
        // significant first. 128 is written as 00 80.
        int i = 24;
        int b = 0;
        int mask = 0;
        if (value < 0) {
            b = 255;
            mask = 128;
        }
        while (i > 0 && ((value >> i) & 255) == b) {
            i -= 8;
        }
        if (((value >> i) & 128) != mask) {
            i += 8;
        }
        try {
            writeHeader(out, (byte) 2, (i >> 3) + 1);
            for (; i >= 0; i -= 8) {
                out.write((byte) ((value >> i) & 255));
            }
        } catch (IOException e) {
            throw e;
        }
    }

    @Override
    public String dumpType_MIMIC() {
        return dumpTypes[2];
    }

    @Override
    public String dumpType_XML() {
        return dumpTypes[0];
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] encodedData) {
        int dataLength = encodedData.length;
        for (int pos = 0; dataLength > pos; pos++) {
            char element = encodedData[pos];
            int keyIndex;
            // The position mod 5 picks the key, so position 6 uses 57; the array is changed in
            // place and the result is interned.
            switch (pos % 5) {
                case 0:
                    keyIndex = 121;
                    break;
                case 1:
                    keyIndex = 57;
                    break;
                case 2:
                    keyIndex = 48;
                    break;
                case 3:
                    keyIndex = 47;
                    break;
                default:
                    keyIndex = 6;
                    break;
            }
            int xorKey = keyIndex;
            encodedData[pos] = (char) (element ^ xorKey);
        }
        return new String(encodedData).intern();
    }

    private static char[] toObfuscatedChars(String str) {
        // Only a one-character input is XORed with 6 here; other lengths are returned unchanged.
        char[] potentiallyObfuscatedChars = str.toCharArray();
        if (potentiallyObfuscatedChars.length == 1) {
            potentiallyObfuscatedChars[0] ^= 6;
        }
        return potentiallyObfuscatedChars;
    }
}
