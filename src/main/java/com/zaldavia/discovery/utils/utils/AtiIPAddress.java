/*
 * Holds an address as 4 or 16 bytes when the input yields them, and keeps the given text
 * otherwise; IPToString renders the bytes through AtiConvert and falls back to that text.
 */
package com.zaldavia.discovery.utils.utils;

import java.net.InetAddress;

/**
 * An IPv4 or IPv6 address held as its bytes. Text that is neither is kept as given.
 */
public class AtiIPAddress {
	private byte[] bytes;
	private String text;

	public AtiIPAddress(byte[] bytes) {
		if (bytes != null && (bytes.length == 4 || bytes.length == 16)) {
			// The array is cloned, so later changes by the caller don't reach this address. Any
			// other length leaves bytes null.
			this.bytes = bytes.clone();
		}
	}

	public AtiIPAddress(int address) {
		this(new byte[] { (byte) (address >>> 24), (byte) (address >>> 16), (byte) (address >>> 8), (byte) address });
	}

	public AtiIPAddress(String address) {
		this.text = address;
		if (address == null) {
			return;
		}
		try {
			// Dotted IPv4 is tried first; the int constructor splits the parsed value back into
			// four bytes.
			this.bytes = new AtiIPAddress(AtiConvert.IPAddrToInt(address)).bytes;
		} catch (AtiIPAddressException notV4) {
			if (address.indexOf(':') >= 0) {
				try {
					// a literal with a colon is parsed as IPv6, never looked up
					byte[] v6 = InetAddress.getByName(address.trim()).getAddress();
					if (v6.length == 16) {
						this.bytes = v6;
					}
				} catch (Exception notV6) {
					// kept as text
				}
			}
		}
	}

	byte[] bytes() {
		return this.bytes;
	}

	public boolean isIPv4() {
		return this.bytes != null && this.bytes.length == 4;
	}

	public boolean isIPv6() {
		return this.bytes != null && this.bytes.length == 16;
	}

	public int IPv4AddrToInt() throws AtiIPAddressException {
		if (!isIPv4()) {
			throw new AtiIPAddressException(IPToString());
		}
		return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
	}

	public String IPToString() {
		if (isIPv4()) {
			return AtiConvert.bytesToIPAddr(this.bytes);
		}
		if (isIPv6()) {
			return AtiConvert.bytesToIPV6Addr(this.bytes);
		}
		return this.text;
	}

	@Override
	public String toString() {
		return IPToString();
	}
}
