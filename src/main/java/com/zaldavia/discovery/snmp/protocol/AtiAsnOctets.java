/*
 * Keeps the raw bytes of an octet-carrying SNMP value and writes them back as tag, length and
 * bytes; the tag that parseObject sets decides how the bytes are shown.
 */
package com.zaldavia.discovery.snmp.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds an SNMP OCTET STRING, and the types that carry octets: IpAddress
 * (tag 0x40, shown in dotted form) and Opaque.
 */
public class AtiAsnOctets extends AtiAsnObject {
    private final byte[] value;

    public AtiAsnOctets(byte[] value) {
        // A null array becomes empty, so size, write and toString never see null; the tag starts
        // as OCTET STRING.
        this.value = value == null ? new byte[0] : value;
        this.type = 4;
    }

    AtiAsnOctets(InputStream in, int length) throws IOException {
        this(in.readNBytes(length));
        if (value.length != length) {
            throw new IOException("OCTET STRING cut short");
        }
    }

    @Override
    public byte[] getValue() {
        return value;
    }

    @Override
    public int size() {
        return value.length;
    }

    @Override
    void write(OutputStream out, int position) throws IOException {
        writeHeader(out, type, value.length);
        out.write(value);
    }

    @Override
    public boolean isPrintable() {
        // An IpAddress is shown in dotted form, so it counts as printable whatever its bytes are.
        if (type == 0x40) {
            return true;
        }
        for (byte b : value) {
            // Java bytes are signed, so any byte of 0x80 or above is below 32 here and makes the
            // value unprintable; 0xC3, for instance, reads as -61.
            if ((b < 32 || b > 126) && b != '\t' && b != '\r' && b != '\n') {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        if (type == 0x40) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < value.length; i++) {
                if (i > 0) {
                    s.append('.');
                }
                s.append(value[i] & 255);
            }
            return s.toString();
        }
        // Decodes with the platform default charset.
        return new String(value);
    }
}
