package com.zaldavia.discovery.snmp.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldavia.discovery.snmp.utils.AtiSnmpAuthProtocol_MD5;
import com.zaldavia.discovery.snmp.utils.AtiSnmpAuthProtocol_SHA1;
import com.zaldavia.discovery.snmp.utils.AtiSnmpUtilities;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import org.junit.Test;

/** The BER and SNMPv3 rules that every poll rests on. */
public class AtiSnmpEncodingTest {
    private static String encoded(AtiAsnObject o) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        o.write(out, 0);
        return AtiSnmpUtilities.toHexString(out.toByteArray());
    }

    private static AtiAsnObject decoded(String hex) throws Exception {
        return AtiAsnObject.parseObject(new ByteArrayInputStream(AtiSnmpUtilities.toBytes(hex)), 0);
    }

    @Test
    public void lengthsTakeTheShortFormBelow128AndTheLongFormAbove() throws Exception {
        // 127 content bytes fit the single length byte 7F; 128 needs the long form 81 80, a byte
        // giving the count of length bytes and then the length.
        assertTrue(encoded(new AtiAsnOctets(new byte[127])).startsWith("047F00"));
        assertTrue(encoded(new AtiAsnOctets(new byte[128])).startsWith("04818000"));
        String hex = encoded(new AtiAsnOctets(new byte[300]));
        // 300 is 0x012C, so the length takes two bytes after 82.
        assertTrue(hex.startsWith("0482012C00"));
        assertEquals(300, decoded(hex).getValue().length);
        try {
            // The header promises 300 bytes but only one follows, so parsing must fail rather than
            // return a short value.
            decoded("0482012C00");
            fail("contents shorter than the length");
        } catch (ProtocolException expected) {
        }
    }

    @Test
    public void integersKeepTheirSign() throws Exception {
        int[] values = {0, 127, 128, -1, -128, -129, Integer.MAX_VALUE, Integer.MIN_VALUE};
        // Contents are the shortest two's complement: 128 needs a leading 00 because 80 alone
        // reads as -128, and -129 needs FF7F.
        String[] hex = {"020100", "02017F", "02020080", "0201FF", "020180", "0202FF7F", "02047FFFFFFF", "020480000000"};
        for (int i = 0; i < values.length; i++) {
            assertEquals(hex[i], encoded(new AtiAsnInteger(values[i])));
            assertEquals(values[i], ((AtiAsnInteger) decoded(hex[i])).value());
        }
    }

    @Test
    public void countersAreUnsignedUpTo64Bits() throws Exception {
        // A 32-bit counter of FFFFFFFF carries a leading 00 so its top bit is not a sign, and it
        // decodes to 4294967295 rather than -1.
        assertEquals(4294967295L, ((AtiAsnUnsInteger) decoded("410500FFFFFFFF")).value());
        assertEquals(4294967296L, ((AtiAsnUnsInteger64) decoded("46050100000000")).value());
        // The largest 64-bit counter takes nine content bytes; in a Java long it is -1, so it is
        // printed as unsigned, and re-encoding keeps the leading 00.
        AtiAsnUnsInteger64 max = (AtiAsnUnsInteger64) decoded("460900FFFFFFFFFFFFFFFF");
        assertEquals("18446744073709551615", Long.toUnsignedString(max.value()));
        assertEquals("460900FFFFFFFFFFFFFFFF", encoded(max));
        assertEquals(9, max.size());
    }

    @Test
    public void oidSubIdentifiersPast127TakeSeveralBytes() throws Exception {
        String[] oids = {"1.3.6.1.4.1.8072.3.2.10", "1.3.6.1.4294967295", "1.3.6.1.2.1.2.2.1.2.16384"};
        // The first two arcs share one byte, 40*1 + 3 = 0x2B; 8072 = 63*128 + 8 becomes BF 08,
        // 16384 = 128*128 becomes 81 80 00, and 4294967295 takes five bytes, 8F FF FF FF 7F.
        String[] hex = {"060A2B06010401BF0803020A", "06082B06018FFFFFFF7F", "060C2B0601020102020102818000"};
        for (int i = 0; i < oids.length; i++) {
            assertEquals(hex[i], encoded(new AtiAsnObjectId(oids[i])));
            assertEquals(oids[i], decoded(hex[i]).toString());
        }
    }

    @Test
    public void keysAreLocalisedAsRfc3414Says() {
        byte[] engine = AtiSnmpUtilities.toBytes("000000000000000000000002");
        byte[] password = "maplesyrup".getBytes();
        // The same password and engine ID localise to a 16-byte key under MD5 and a 20-byte key
        // under SHA-1.
        assertEquals("526F5EED9FCCE26F8964C2930787D82B",
            AtiSnmpUtilities.toHexString(new AtiSnmpAuthProtocol_MD5().localizedKey(password, engine)));
        assertEquals("6695FEBC9288E36282235FC7151F128497B38F3F",
            AtiSnmpUtilities.toHexString(new AtiSnmpAuthProtocol_SHA1().localizedKey(password, engine)));
    }

    private static byte[] exchange(DatagramSocket socket, AtiPdu pdu) throws IOException {
        // Each exchange is one datagram out and one in; the receive waits no longer than the
        // socket's timeout, and the copy trims the 4096-byte buffer to what arrived.
        byte[] out = pdu.encodeSNMP();
        socket.send(new DatagramPacket(out, out.length, InetAddress.getByName("127.0.0.1"), 161));
        DatagramPacket in = new DatagramPacket(new byte[4096], 4096);
        socket.receive(in);
        return Arrays.copyOf(in.getData(), in.getLength());
    }

    @Test
    public void anEncryptedReplyIsDecryptedAndATamperedOneRefused() throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(3000);
            AtiSnmpV3Security sec = AtiSnmpV3Security.fromSecurityString("zshaaes:SHA:sha-auth-pass1:AES:aes-priv-pass1");
            AtiPdu discovery = new AtiPdu("127.0.0.1", null, 0);
            // An unauthenticated discovery request draws a report that carries the agent's engine
            // ID.
            discovery.setDiscoverySecurity();
            AtiPdu report = new AtiPdu();
            // preDecodeSNMP reads the outer message first, so the security can be attached before
            // decodeSNMP handles the rest.
            report.preDecodeSNMP(new ByteArrayInputStream(exchange(socket, discovery)));
            report.setSecurity(sec);
            report.decodeSNMP();
            // The engine ID goes on the security before the get, because the keys are localised to
            // it.
            sec.setEngineId(report.getEngineId());

            AtiPdu get = new AtiPdu("127.0.0.1", null, 0);
            get.setSecurity(sec);
            get.setReqId(77);
            get.addVar("1.3.6.1.2.1.1.5.0");
            byte[] reply = exchange(socket, get);
            // The reply's scoped PDU is encrypted, so the sysName text must not appear in the raw
            // bytes.
            assertFalse(new String(reply, "ISO-8859-1").contains("zaldavia-snmpd"));
            AtiPdu r = new AtiPdu();
            r.preDecodeSNMP(new ByteArrayInputStream(reply));
            r.setSecurity(sec);
            r.decodeSNMP();
            assertEquals(77, r.getReqId());
            assertEquals("zaldavia-snmpd", r.getValue(0).toString());

            // Flipping one bit near the end alters the encrypted payload, which the digest covers,
            // so decoding must throw.
            reply[reply.length - 3] ^= 1;
            r = new AtiPdu();
            r.preDecodeSNMP(new ByteArrayInputStream(reply));
            r.setSecurity(sec);
            try {
                r.decodeSNMP();
                fail("a changed reply passed the digest");
            } catch (IOException expected) {
            }
        }
    }
}
