/*
 * Turns an SNMP credential into an entity order. buildUsing keeps the credential, lets the
 * superclass build the base order, and then copies in the version and port. It then adds either
 * the community string, when there is no v3 security object, or the v3 user, context, protocols
 * and passwords. uniqueIdentifier reads the stored credential, so buildUsing must run before
 * uniqueIdentifier is called.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.snmp.protocol.AtiSnmpV3Security;
import com.zaldavia.discovery.utils.utils.AtiSNMPCredential;

public class AtiIPDSNMPCredentialForShipment extends AtiIPDManagedObject {
	private static final String[] strings = {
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

	public static String orderClass = decodeString(toCharBuffer(""));

	/**
	 * Package-private and null until buildUsing assigns it; uniqueIdentifier dereferences it with
	 * no null check.
	 */
	AtiSNMPCredential credential;

	public String orderClass() {
		return AtiIPDSNMPCredentialForShipment.orderClass;
	}

	public String uniqueIdentifier() {
		return this.credential.toSecurityString();
	}

	public AtiEntityOrder buildUsing(AtiIPDHost host, AtiFactoryShipment shipment, AtiSNMPCredential snmpCredential) {
		// Kept on the object so that later uniqueIdentifier calls return this credential's
		// security string.
		credential = snmpCredential;
		final AtiEntityOrder entityOrder = super.build(host, shipment);
		// Version and port are turned into text through StringBuilder, so both keys are always
		// written, including when their values are zero.
		entityOrder.put(strings[5], new StringBuilder().append(snmpCredential.getVersion()).toString());
		entityOrder.put(strings[3], new StringBuilder().append(snmpCredential.getPort()).toString());
		final AtiSnmpV3Security v3security = snmpCredential.getV3security();
		// The community is written only when there is no v3 security object and the community is
		// non-null; when v3 security is present, the community is ignored.
		if ((v3security == null) && (snmpCredential.getCommunity() != null)) {
			entityOrder.put(strings[0], snmpCredential.getCommunity());
		}
		// Without v3 security the order ends here, holding the base properties, version, port and
		// the optional community.
		if (v3security == null) {
			return entityOrder;
		}
		if (v3security.getUserName() != null)
			entityOrder.put(strings[4], v3security.getUserName());
		if (v3security.getContextName() != null)
			entityOrder.put(strings[6], v3security.getContextName());
		// Protocol names are skipped when null or empty, but user name, context and passwords are
		// skipped only when null, so an empty password string is still written.
		final String authProto = v3security.getAuthProtocolString();
		if ((authProto != null) && (authProto.length() > 0)) {
			entityOrder.put(strings[2], authProto);
		}
		if (v3security.getUserAuthenticationPassword() != null)
			entityOrder.put(strings[7], v3security.getUserAuthenticationPassword());
		final String privProto = v3security.getPrivProtocolString();
		if ((privProto != null) && (privProto.length() > 0)) {
			entityOrder.put(strings[1], privProto);
		}
		if (v3security.getUserPrivacyPassword() != null)
			entityOrder.put(strings[8], v3security.getUserPrivacyPassword());
		return entityOrder;
	}

	private static char[] toCharBuffer(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= (int)4;
        }
        return buf;
    }

    private static String decodeString(char[] buf) {
        int len = buf.length;
        for (int i=0; i<len; i++) {
            buf[i] ^= (int)(i%5 == 0 ? 120 : i%5 == 1 ? 95 : i%5 == 2 ? 33 : i%5 == 3 ? 59 : 4);
        }
        return new String(buf).intern();
    }
}
