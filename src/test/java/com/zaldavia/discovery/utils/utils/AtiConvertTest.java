/*
 * Checks the address and formatting helpers with worked values. It covers dotted IPv4 text to int
 * and unsigned long and back, and mask lengths and subnets. It also covers byte and int arrays to
 * text, hex output, and IPv6 parsing and scopes.
 */
package com.zaldavia.discovery.utils.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class AtiConvertTest {

	@Test
	public void dottedAddressesRoundTripAndBadTextIsRefused() throws Exception {
		assertEquals(0xC0A8010A, AtiConvert.IPAddrToInt("192.168.1.10"));
		assertEquals("255.255.255.254", AtiConvert.IPAddrToString(-2));
		assertEquals(4294967294L, AtiConvert.IPAddrToLong("255.255.255.254"));
		// -1 read as an unsigned 32-bit value is 2^32 - 1 = 4294967295.
		assertEquals(4294967295L, AtiConvert.intToLong(-1));
		// Each of these must be rejected: too few or too many parts, an octet over 255, an empty
		// part, letters, or a trailing dot.
		for (String bad : new String[] { "", "1.2.3", "1.2.3.4.5", "1.2.3.256", "1..2.3", "a.b.c.d", "1.2.3.4." }) {
			try {
				AtiConvert.IPAddrToInt(bad);
				fail(bad);
			} catch (AtiIPAddressException expected) {
			}
		}
	}

	@Test
	public void masksAndSubnets() {
		assertEquals(24, AtiConvert.maskSize("255.255.255.0"));
		// Twenty one-bits fill 8 + 8 + 4 bits, so the third octet is 11110000 = 240. A length of
		// 33 is past 32 and yields null.
		assertEquals("255.255.240.0", AtiConvert.subnetMaskFromMaskSizeString("20"));
		assertEquals("0.0.0.0", AtiConvert.subnetMaskFromMaskSizeString("0"));
		assertNull(AtiConvert.subnetMaskFromMaskSizeString("33"));
		assertTrue(AtiConvert.validMask("255.255.255.252"));
		assertTrue(AtiConvert.validMask("255.255.255.255"));
		assertFalse(AtiConvert.validMask("255.0.255.0"));
		assertFalse(AtiConvert.validMask("0.0.0.0"));
		assertEquals("10.1.16.0", AtiConvert.subnetFrom("10.1.17.200", "255.255.240.0"));
		assertNull(AtiConvert.subnetFrom("10.1.17.200", null));
	}

	@Test
	public void bytesIndexesAndHex() {
		assertEquals("10.0.0.255", AtiConvert.bytesToIPAddr(new byte[] { 10, 0, 0, (byte) 255 }));
		assertNull(AtiConvert.bytesToIPAddr(new byte[] { 1, 2, 3 }));
		byte[] v6 = new byte[16];
		v6[0] = (byte) 0xfe;
		v6[1] = (byte) 0x80;
		v6[15] = 1;
		assertEquals("fe80:0000:0000:0000:0000:0000:0000:0001", AtiConvert.bytesToIPV6Addr(v6));
		// Bytes are read unsigned and always as two uppercase digits: -1 gives FF, 16 gives 10.
		assertEquals("00A0C9FF0110", AtiConvert.byteToHexString(new byte[] { 0, (byte) 0xa0, (byte) 0xc9, -1, 1, 16 }));
		assertEquals("0F", AtiConvert.byteToHexString((byte) 15));
		assertEquals("0001FFAB0203", AtiConvert.longToHexString(new long[] { 0, 1, 255, 171, 2, 3 }));
		assertEquals("10.1.2.3", AtiConvert.hexTokensToIPAddress("0A 01 02 03", " "));
		assertNull(AtiConvert.hexTokensToIPAddress("0A 01 ZZ 03", " "));
		// an SNMP index: type 1, length 4, then the address
		assertEquals("192.0.2.7", AtiConvert.intsToIPAddr(new int[] { 5, 1, 4, 192, 0, 2, 7 }, 3));
		assertNull(AtiConvert.intsToIPAddr(new int[] { 1, 2 }, 0));
		assertEquals("ge0", AtiConvert.intsToString(new int[] { 9, 3, 'g', 'e', '0' }, 2));
	}

	@Test
	public void addressObjectsAndV6Scopes() throws Exception {
		AtiIPAddress v4 = new AtiIPAddress("10.2.3.4");
		assertTrue(v4.isIPv4());
		assertEquals(0x0A020304, v4.IPv4AddrToInt());
		assertEquals("10.2.3.4", new AtiIPAddress(0x0A020304).toString());
		AtiIPAddress v6 = new AtiIPAddress("FE80::1");
		assertTrue(v6.isIPv6());
		// IPv6 text comes back as eight four-digit lowercase groups, with no :: shortening.
		assertEquals("fe80:0000:0000:0000:0000:0000:0000:0001", v6.IPToString());
		try {
			v6.IPv4AddrToInt();
			fail();
		} catch (AtiIPAddressException expected) {
		}
		AtiIPAddress name = new AtiIPAddress("router-1");
		assertFalse(name.isIPv4() || name.isIPv6());
		assertEquals("router-1", name.IPToString());
		assertEquals("link-local", AtiConvert.scopeForV6Address("fe80::1"));
		assertEquals("unique-local", AtiConvert.scopeForV6Address("fd00::5"));
		assertEquals("multicast", AtiConvert.scopeForV6Address("ff02::1"));
		assertEquals("loopback", AtiConvert.scopeForV6Address("::1"));
		assertEquals("global", AtiConvert.scopeForV6Address("2001:db8::1"));
	}
}
