/*
 * Describes a managed object whose port, protocol, address and naming settings live in the
 * inherited property map under keys from the static string table. build logs the type and port
 * through AtiIPDDebug and then delegates to the superclass. uniqueIdentifier derives a key from
 * two naming properties. Port and protocol values pass through cacheFor before they are stored,
 * while the address is stored as given.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.message.AtiIPDDebug;

public class AtiIPDProgram extends AtiIPDManagedObject {
	public static String orderClass;

	static {
		// Set once at class load; because the field is static, every instance reports the same
		// order class.
		AtiIPDProgram.orderClass = decodeString(toCharBuffer(""));
	}

	private static final String[] strings = {
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer(""))									
	};

	/**
	 * The debug message is written before super.build runs, so it appears even if the inherited
	 * build fails.
	 */
	public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment shipment) {
		AtiIPDDebug.msg(host, strings[5],
				new StringBuilder(strings[3]).append(type()).append(strings[4]).append(port()).toString());
		return super.build(host, shipment);
	}

	public String orderClass() {
		return AtiIPDProgram.orderClass;
	}

	public String port() {
		return this.properties().get(strings[1]);
	}

	public void setPort(String port) {
		this.properties().put(strings[0], cacheFor(port));
	}

	/**
	 * Returns 0 when the property is missing or empty, and otherwise parses it, so "161" gives
	 * 161; non-numeric text makes Integer.parseInt throw NumberFormatException.
	 */
	public int getPort() {
		final String port = this.properties().get(strings[2]);
		return ((port == null) || (port.length() == 0)) ? 0 : Integer.parseInt(port);
	}

	public void setProtocol(String protocol) {
		this.properties().put(strings[6], cacheFor(protocol));
	}

	public void setAddress(String address) {
		this.properties().put(strings[9], address);
	}

	/**
	 * Combines the two identifying properties when present, falling back to the type.
	 */

	public String uniqueIdentifier() {
		// Example: with no description the type is returned whatever the server name holds; with
		// description "d" and no server name the result is "d"; with both set, the server name
		// comes first.
		final String serverName = this.properties().get(strings[7]);

		final String description = this.properties().get(strings[8]);
		if ((description == null) || (description.length() <= 0))
			return this.type();
		return ((serverName == null) || (serverName.length() <= 0)) ? description
				: new StringBuilder(String.valueOf(serverName)).append("").append(description).toString();
	}

	private static char[] toCharBuffer(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= (int)103;
        }
        return buf;
    }

    /**
     * XORs each character with one of five constants chosen by its index modulo 5, then interns
     * the result so that equal keys share one String instance.
     */
    private static String decodeString(char[] buf) {
        int len = buf.length;
        for (int i=0; i<len; i++) {
            buf[i] ^= (int)(i%5 == 0 ? 28 : i%5 == 1 ? 108 : i%5 == 2 ? 33 : i%5 == 3 ? 61 : 103);
        }
        return new String(buf).intern();
    }	
}
