package com.zaldavia.discovery.domain;

/**
 * A managed object whose unique identifier can carry a prefix. When setPrefix has stored one,
 * after passing it through cacheFor, it is placed before the inherited identifier; otherwise the
 * inherited identifier is used unchanged.
 */
public class AtiIPDStorageObject extends AtiIPDManagedObject {
	private static final String orderClassName = decodeString(toCharBuffer(""));

	private String prefix;

	public void setPrefix(String prefix) {
		prefix = cacheFor(prefix);
		this.prefix = prefix;
	}

	public String uniqueIdentifier() {
		if (this.prefix == null) {
			return super.uniqueIdentifier();
		}
		// Because of String.valueOf and append, a null inherited identifier yields the prefix
		// followed by "null".
		return new StringBuilder(String.valueOf(this.prefix)).append(super.uniqueIdentifier()).toString();
	}

	public String orderClass() {
		return AtiIPDStorageObject.orderClassName;
	}

	private static char[] toCharBuffer(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= (int)20;
        }
        return buf;
    }

    private static String decodeString(char[] buf) {
        int len = buf.length;
        for (int i=0; i<len; i++) {
            buf[i] ^= (int)(i%5 == 0 ? 36 : i%5 == 1 ? 118 : i%5 == 2 ? 101 : i%5 == 3 ? 104 : 20);
        }
        return new String(buf).intern();
    }

}
