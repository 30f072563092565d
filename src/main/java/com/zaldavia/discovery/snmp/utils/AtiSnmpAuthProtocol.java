/*
 * Implements the authentication algorithms on top of whatever digest a subclass returns from
 * createDigest: passwordToKey stretches a password, localizedKey binds that result to one engine,
 * and authenticate computes a truncated HMAC under the localised key. Every method creates a fresh
 * digest, so instances keep no state between calls. The base createDigest returns null, so only
 * subclasses that override it can run these methods.
 */
package com.zaldavia.discovery.snmp.utils;

import java.io.Serializable;
import org.bouncycastle.crypto.digests.GeneralDigest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * An SNMPv3 USM authentication protocol (RFC 3414): the password to key
 * algorithm, the localisation of a key to an engine id and the HMAC-96 of
 * a message, with the digest that the subclass creates.
 */
public abstract class AtiSnmpAuthProtocol implements Serializable {
    public static final long serialVersionUID = 12L;

    public boolean usesAuthentication() {
        return true;
    }

    public boolean isMD5() {
        return false;
    }

    public boolean isSHA1() {
        return false;
    }

    /**
     * Must return a new digest on every call, because each method below finishes its digest and
     * discards it.
     */
    GeneralDigest createDigest() {
        return null;
    }

    /** RFC 3414 A.2: hashes a megabyte of the repeated password. */
    public byte[] passwordToKey(byte[] password) {
        GeneralDigest digest = createDigest();
        byte[] block = new byte[64];
        int index = 0;
        // 1048576 bytes in 16384 blocks of 64; index runs on across blocks, so with a 5-byte
        // password the second block starts at password[4].
        for (int count = 0; count < 1048576; count += 64) {
            for (int i = 0; i < 64; i++) {
                block[i] = password[index++ % password.length];
            }
            digest.update(block, 0, 64);
        }
        byte[] key = new byte[digest.getDigestSize()];
        digest.doFinal(key, 0);
        return key;
    }

    /** The key of the password, localised to the engine: H(Ku | engineId | Ku). */
    public byte[] localizedKey(byte[] password, byte[] engineId) {
        // Ku is hashed on both sides of the engine id, so the same password gives a different key
        // for every engine.
        byte[] ku = passwordToKey(password);
        GeneralDigest digest = createDigest();
        digest.update(ku, 0, ku.length);
        digest.update(engineId, 0, engineId.length);
        digest.update(ku, 0, ku.length);
        byte[] kul = new byte[digest.getDigestSize()];
        digest.doFinal(kul, 0);
        return kul;
    }

    /** The hash of the data. */
    public byte[] hash(byte[] data) {
        GeneralDigest digest = createDigest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    /** The HMAC of the message under the localised key, cut to 12 bytes. */
    public byte[] authenticate(byte[] key, byte[] message) {
        HMac mac = new HMac(createDigest());
        mac.init(new KeyParameter(key));
        mac.update(message, 0, message.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        // Keeps the first 12 bytes whatever the digest size, 16 for MD5 or 20 for SHA-1.
        byte[] cut = new byte[12];
        System.arraycopy(out, 0, cut, 0, 12);
        return cut;
    }
}
