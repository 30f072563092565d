/*
 * Static conversions used across discovery, built around IPAddrToInt: the mask, subnet and
 * unsigned helpers all parse through it, while IPAddrToString and bytesToIPAddr render 32-bit
 * values back to text. The hex and IPv6 helpers share the HEX table and the byte formatter. Parse
 * failures surface as AtiIPAddressException from the int parsers, and as null, 0 or false from the
 * helpers that catch it.
 */
package com.zaldavia.discovery.utils.utils;

import java.util.StringTokenizer;

/**
 * Conversions between the forms an address or a byte string takes in discovery:
 * dotted IPv4 text, 32-bit ints (unsigned as longs), IPv6 text, raw bytes, SNMP index ints
 * and hex text (two upper-case digits a byte, no separator).
 */
public class AtiConvert {

	/** A shared count that the discovery state carries on. */
	public static int counter = 0;

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Dotted IPv4 text to its 32-bit value.
	 * @throws AtiIPAddressException unless the text is four decimal octets
	 */
	public static int IPAddrToInt(String address) throws AtiIPAddressException {
		if (address == null) {
			throw new AtiIPAddressException();
		}
		// Dots come back as tokens so each one can be checked. "1..2.3" fails at the second octet,
		// because the second dot is then parsed as a number.
		StringTokenizer tokens = new StringTokenizer(address.trim(), ".", true);
		int value = 0;
		for (int octet = 0; octet < 4; octet++) {
			if (octet > 0 && !(tokens.hasMoreTokens() && tokens.nextToken().equals("."))) {
				throw new AtiIPAddressException(address);
			}
			int part;
			try {
				part = Integer.parseInt(tokens.nextToken());
			} catch (Exception e) {
				throw new AtiIPAddressException(address);
			}
			if (part < 0 || part > 255) {
				throw new AtiIPAddressException(address);
			}
			value = (value << 8) | part;
		}
		// Leftover tokens, such as a fifth octet or a final dot in "1.2.3.4.", make the text
		// invalid.
		if (tokens.hasMoreTokens()) {
			throw new AtiIPAddressException(address);
		}
		return value;
	}

	/** Dotted IPv4 text to its unsigned value. */
	public static long IPAddrToLong(String address) throws AtiIPAddressException {
		return intToLong(IPAddrToInt(address));
	}

	/** A 32-bit IPv4 value to dotted text. */
	public static String IPAddrToString(int address) {
		// The unsigned shift and the mask keep each octet in 0 to 255 even for negative values;
		// 0xC0A80101 gives 192.168.1.1.
		return ((address >>> 24) & 0xff) + "." + ((address >>> 16) & 0xff) + "."
				+ ((address >>> 8) & 0xff) + "." + (address & 0xff);
	}

	/** Four address bytes to dotted text; null unless there are exactly four. */
	public static String bytesToIPAddr(byte[] bytes) {
		if (bytes == null || bytes.length != 4) {
			return null;
		}
		return IPAddrToString(((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16)
				| ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff));
	}

	/** Sixteen address bytes to IPv6 text, eight groups of four hex digits; null unless there are sixteen. */
	public static String bytesToIPV6Addr(byte[] bytes) {
		if (bytes == null || bytes.length != 16) {
			return null;
		}
		StringBuilder text = new StringBuilder(39);
		for (int i = 0; i < 16; i += 2) {
			if (i > 0) {
				text.append(':');
			}
			// Each group is two bytes, big-endian, written as four lower-case hex digits with
			// leading zeros and no "::" shortening, e.g. 2001:0db8:0000:0000:0000:0000:0000:0001.
			text.append(String.format("%04x", ((bytes[i] & 0xff) << 8) | (bytes[i + 1] & 0xff)));
		}
		return text.toString();
	}

	/** Bytes to hex text, two upper-case digits a byte. */
	public static String byteToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder text = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask drops the sign bits that the shift spreads, so byte -1 gives FF.
			text.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
		}
		return text.toString();
	}

	/** One byte to two hex digits. */
	public static String byteToHexString(byte b) {
		return byteToHexString(new byte[] { b });
	}

	/** Each value's low byte to two hex digits (a MAC address taken from OID sub-identifiers). */
	public static String longToHexString(long[] values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// The cast keeps only the low eight bits, so 256 gives 00 and 0x1AB gives AB.
			bytes[i] = (byte) values[i];
		}
		return byteToHexString(bytes);
	}

	/**
	 * Hex byte tokens ("0A 01 02 03") to an address: IPv4 for four bytes, IPv6 for sixteen,
	 * null for anything else.
	 */
	public static String hexTokensToIPAddress(String hexTokens, String delimiters) {
		if (hexTokens == null) {
			return null;
		}
		StringTokenizer tokens = new StringTokenizer(hexTokens, delimiters);
		byte[] bytes = new byte[tokens.countTokens()];
		try {
			for (int i = 0; i < bytes.length; i++) {
				// A token above FF keeps only its low byte ("1FF" gives FF). Any non-hex token
				// makes the whole result null.
				bytes[i] = (byte) Integer.parseInt(tokens.nextToken(), 16);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		// Every length other than four goes to bytesToIPV6Addr, which returns null unless there
		// are sixteen bytes.
		return bytes.length == 4 ? bytesToIPAddr(bytes) : bytesToIPV6Addr(bytes);
	}

	/** An int read as unsigned. */
	public static long intToLong(int value) {
		// For example, -1 becomes 4294967295.
		return value & 0xffffffffL;
	}

	/** Four SNMP index values from start on to dotted text; null if there are fewer. */
	public static String intsToIPAddr(int[] values, int start) {
		if (values == null || start < 0 || values.length < start + 4) {
			return null;
		}
		return (values[start] & 0xff) + "." + (values[start + 1] & 0xff) + "."
				+ (values[start + 2] & 0xff) + "." + (values[start + 3] & 0xff);
	}

	/** SNMP index values from start to the end, each a character. */
	public static String intsToString(int[] values, int start) {
		StringBuilder text = new StringBuilder();
		for (int i = start; values != null && i < values.length; i++) {
			// Values are cast to char without a mask, so 65 gives "A". A null array gives an empty
			// string.
			text.append((char) values[i]);
		}
		return text.toString();
	}

	/** The number of leading one bits of a dotted mask; 0 if it can't be read. */
	public static int maskSize(String mask) {
		try {
			return Integer.bitCount(IPAddrToInt(mask));
		} catch (AtiIPAddressException e) {
			return 0;
		}
	}

	/** A prefix length ("24") to a dotted mask ("255.255.255.0"); null if it isn't 0 to 32. */
	public static String subnetMaskFromMaskSizeString(String size) {
		int bits;
		try {
			bits = Integer.parseInt(size.trim());
		} catch (Exception e) {
			return null;
		}
		if (bits < 0 || bits > 32) {
			return null;
		}
		// In Java, a shift by 32 leaves -1 unchanged, so zero bits is handled apart. For 24 bits,
		// -1 << 8 gives 0xFFFFFF00, which is 255.255.255.0.
		return IPAddrToString(bits == 0 ? 0 : -1 << (32 - bits));
	}

	/** True for a dotted mask of contiguous leading ones, at least one. */
	public static boolean validMask(String mask) {
		int value;
		try {
			value = IPAddrToInt(mask);
		} catch (AtiIPAddressException e) {
			return false;
		}
		int hostBits = ~value;
		return value != 0 && (hostBits & (hostBits + 1)) == 0;
	}

	/** The subnet address of an address and mask in dotted text; null if either can't be read. */
	public static String subnetFrom(String address, String mask) {
		try {
			return IPAddrToString(IPAddrToInt(address) & IPAddrToInt(mask));
		} catch (AtiIPAddressException e) {
			return null;
		}
	}

	/** The scope of an IPv6 address in text form; "" for any other address (AtiIPDIPv6.build stores it as a property, which cannot be null). */
	public static String scopeForV6Address(String address) {
		// IPv4 or unreadable text yields no 16-byte array, so it gets the empty scope.
		byte[] bytes = new AtiIPAddress(address).bytes();
		if (bytes == null || bytes.length != 16) {
			return "";
		}
		// The first two bytes are tested in order: ff00::/8 is multicast, fe80::/10 link-local,
		// fec0::/10 site-local and fc00::/7 unique-local. Then ::1 is loopback, and everything
		// else is global.
		int first = bytes[0] & 0xff;
		int second = bytes[1] & 0xff;
		if (first == 0xff) {
			return "multicast";
		}
		if (first == 0xfe && (second & 0xc0) == 0x80) {
			return "link-local";
		}
		if (first == 0xfe && (second & 0xc0) == 0xc0) {
			return "site-local";
		}
		if ((first & 0xfe) == 0xfc) {
			return "unique-local";
		}
		boolean zeroUpTo15 = true;
		for (int i = 0; i < 15; i++) {
			zeroUpTo15 &= bytes[i] == 0;
		}
		if (zeroUpTo15 && bytes[15] == 1) {
			return "loopback";
		}
		return "global";
	}
}
