/*
 * Encodes and decodes BER for SNMP. parseObject reads one tag-length-contents triple and chooses
 * the subclass by tag, while writeHeader and lengthOfLength produce the matching header when a
 * subclass writes itself. Each object keeps its tag, header length, contents length and start
 * position; parseObject sets these after the subclass constructor, and writeHeader updates the
 * lengths on output. Constructed objects are given the offset of their contents, so nested objects
 * record positions within the whole message, which AtiPdu relies on to find the SNMPv3 digest.
 */
package com.zaldavia.discovery.snmp.protocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The base of the ASN.1 objects of an SNMP message: the BER tag, the
 * length of the header (tag and length bytes) and of the contents, the
 * position of the object in its message, and the BER parser that builds
 * the objects from bytes.
 */
public abstract class AtiAsnObject {
    static boolean controlFlag = false;

    byte type;
    int headerLength;
    int contentsLength;
    /**
     * Offset of the tag byte, counted from the base position given to parseObject; adding
     * headerLength gives where the contents start.
     */
    int startPos;
    boolean isCorrect = true;

    /** The length of the contents, in bytes. */
    public int size() {
        return 0;
    }

    abstract void write(OutputStream out, int position) throws IOException;

    AtiAsnObject add(AtiAsnObject child) {
        return child;
    }

    /** The PDU under this object (a sequence searches its children). */
    public AtiAsnObject findPdu() {
        return null;
    }

    public boolean isNull() {
        return false;
    }

    public boolean isPrintable() {
        return true;
    }

    /** The value as bytes; the objects that are not octets give their text. */
    public byte[] getValue() {
        // Uses the platform default charset, as String.getBytes() with no argument does.
        return toString().getBytes();
    }

    public String dumpType_MIMIC() {
        return null;
    }

    public String dumpType_XML() {
        return null;
    }

    /** The number of bytes that the BER length field of a length takes. */
    static int lengthOfLength(int length) {
        // Short form: lengths 0 to 127 fit in the single length byte.
        if (length < 128) {
            return 1;
        }
        // Long form: count the bytes of the value and add one for the count byte; for 300 the loop
        // shifts to 1 and then to 0, giving n = 2 and a result of 3.
        int n = 1;
        while ((length >>>= 8) != 0) {
            n++;
        }
        return n + 1;
    }

    /** Writes the tag and the BER length, and notes both lengths. */
    void writeHeader(OutputStream out, byte tag, int length) throws IOException {
        out.write(tag);
        int lol = lengthOfLength(length);
        if (lol == 1) {
            out.write(length);
        } else {
            // The first byte flags the long form and gives how many value bytes follow, then the
            // value goes out big-endian; 300 gives 0x82, 0x01, 0x2C and a headerLength of 4.
            out.write(0x80 | (lol - 1));
            for (int shift = (lol - 2) * 8; shift >= 0; shift -= 8) {
                out.write((length >> shift) & 255);
            }
        }
        headerLength = 1 + lol;
        contentsLength = length;
    }

    /**
     * Reads the next object from the stream, or null at its end.
     * @param position where the object starts in its message
     */
    static AtiAsnObject parseObject(InputStream in, int position) throws IOException, ProtocolException {
        // A clean end of stream before a tag returns null instead of throwing, so a caller can
        // tell the end of the input from a malformed object.
        int tag = in.read();
        if (tag < 0) {
            return null;
        }
        int first = in.read();
        if (first < 0) {
            throw new ProtocolException("BER length missing");
        }
        int length = first;
        int header = 2;
        // Long form: the low seven bits give the number of length bytes; 0 (indefinite length) and
        // more than 4 are rejected, since the length must fit an int.
        if (first > 127) {
            int count = first & 127;
            if (count == 0 || count > 4) {
                throw new ProtocolException("BER length of " + count + " bytes");
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                int b = in.read();
                if (b < 0) {
                    throw new ProtocolException("BER length cut short");
                }
                length = (length << 8) | b;
            }
            header += count;
        }
        // Four length bytes with the top bit set shift into a negative int, which is refused here.
        if (length < 0) {
            throw new ProtocolException("BER length " + length);
        }
        // The contents are read in full up front, so the outer stream always ends just after this
        // object whatever the subclass consumes, and a short read means the message was truncated.
        byte[] contents = in.readNBytes(length);
        if (contents.length != length) {
            throw new ProtocolException("BER contents cut short");
        }
        InputStream body = new ByteArrayInputStream(contents);
        // Where this object's contents start in the message; constructed types receive it so that
        // their children record absolute positions.
        int inner = position + header;
        AtiAsnObject obj;
        // Tags follow SNMP's BER types: universal INTEGER, OCTET STRING, NULL, OBJECT IDENTIFIER
        // and SEQUENCE, the application types IpAddress, Counter32, Gauge32, TimeTicks, Opaque,
        // Counter64 and UInteger32, and the exception values noSuchObject, noSuchInstance and
        // endOfMibView.
        switch (tag) {
            case 0x02:
                obj = new AtiAsnInteger(body, length);
                break;
            case 0x04:
            case 0x40:
            case 0x44:
                obj = new AtiAsnOctets(body, length);
                break;
            case 0x05:
                obj = new AtiAsnNull(body, length);
                break;
            case 0x06:
                obj = new AtiAsnObjectId(body, length);
                break;
            case 0x30:
                obj = new AsnSequence(body, length, inner);
                break;
            case 0x41:
            case 0x42:
            case 0x43:
            case 0x47:
                obj = new AtiAsnUnsInteger(body, length);
                break;
            case 0x46:
                obj = new AtiAsnUnsInteger64(body, length);
                break;
            case 0x80:
            case 0x81:
            case 0x82:
                // Only the tag of an exception value is kept; AtiPdu looks for 0x82 among these.
                obj = new AtiAsnPrimitive((byte) tag);
                break;
            default:
                // 0xA0 to 0xA8 are the constructed context tags of the SNMP PDU types; any other
                // tag is kept as raw octets rather than failing the message.
                if (tag >= 0xA0 && tag <= 0xA8) {
                    obj = new SnmpMessage(body, length, inner);
                } else {
                    obj = new AtiAsnOctets(body, length);
                }
                break;
        }
        // Set after construction so the received tag overrides any default a constructor sets;
        // AtiAsnOctets starts as 4, and an IpAddress becomes 0x40 here.
        obj.type = (byte) tag;
        obj.headerLength = header;
        obj.contentsLength = length;
        obj.startPos = position;
        return obj;
    }
}
