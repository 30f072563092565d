/*
 * Describes one IS-IS interface: public fields hold a local IP, MAC and interface index, while the
 * aggregator lives in the property map and hasAggregator reports whether getAggregator finds a
 * value.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDISISInterface extends AtiIPDManagedObject {
	private static final String[] keys;
	public static String orderClass;

	/**
	 * These three fields sit outside the property map and no method in this class reads them.
	 */
	public String localIP;
	public String localLowIntMAC;
	public int localLowIntIfIndex;

	public String orderClass() {
		return orderClass;
	}

	public void setAggregator(String aggregator) {
		// The aggregator passes through cacheFor before storage, as the other cached setters here
		// do.
		setProperty(keys[0], cacheFor(aggregator));
	}

	public String getAggregator() {
		return getProperty(keys[1]);
	}

	public boolean hasAggregator() {
		// True exactly when getAggregator returns non-null, so a zero-length aggregator still
		// counts as present.
		if (getAggregator() != null) {
			return true;
		}
		return false;
	}

	// Prepares an obfuscated literal for decoding
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '@';
		}
		return chars;
	}

	// Decodes an obfuscated literal with a repeating five-character XOR key
	private static String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 'H';
				break;
			case 1:
				chars[i] ^= '&';
				break;
			case 2:
				chars[i] ^= 'n';
				break;
			case 3:
				chars[i] ^= 'q';
				break;
			case 4:
				chars[i] ^= '@';
			}
		}
		return new String(chars).intern();
	}

	static {
		orderClass = xorDecode(toXorChars(""));

		keys = new String[] { xorDecode(toXorChars("")),
				xorDecode(toXorChars("")) };
	}
}
