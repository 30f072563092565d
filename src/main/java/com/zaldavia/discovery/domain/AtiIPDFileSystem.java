/*
 * Represents a file system entry that stores its name in the property map, reports a shared order
 * class label, and uses an index property as its identity when one is set.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDFileSystem extends AtiIPDManagedObject {
	private static final String[] keys;
	public static String orderClass;

	public void setName(String name) {
		properties().put(keys[0], name);
	}

	public String orderClass() {
		return orderClass;
	}

	/**
	 * Example: an index property of "3" yields "3"; a null or zero-length index defers to the
	 * superclass identifier.
	 */
	public String uniqueIdentifier() {
		String index = properties().get(keys[1]);
		if ((index != null) && (index.length() != 0)) {
			return index;
		}
		return super.uniqueIdentifier();
	}

	// Prepares an obfuscated literal for decoding
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'm';
		}
		return chars;
	}

	// Decodes an obfuscated literal with a repeating five-character XOR key
	private static String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 'x';
				break;
			case 1:
				chars[i] ^= 20;
				break;
			case 2:
				chars[i] ^= 'W';
				break;
			case 3:
				chars[i] ^= 24;
				break;
			case 4:
				chars[i] ^= 'm';
			}
		}
		return new String(chars).intern();
	}

	static {
		// Runs before any instance exists, so keys is never null inside the instance methods.
		orderClass = xorDecode(toXorChars(""));
		keys = new String[] { xorDecode(toXorChars("")),
				xorDecode(toXorChars("")) };
	}
}
