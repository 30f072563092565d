/*
 * Derives privacy keys and encrypts or decrypts scoped PDUs with JCE ciphers, the subclasses
 * choosing the algorithm through isDES, is3DES, isAES, keyLength and isNonStandard. privacyKey
 * localises and extends the key through an authentication protocol. encrypt draws a fresh salt
 * from one counter shared by all instances and writes it into the caller's array. cipher builds
 * the IV from that salt together with either the key's tail or the engine boots and time, so
 * decrypt must receive the same key, boots, time and salt that the sender used.
 */
package com.zaldavia.discovery.snmp.utils;

import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An SNMPv3 USM privacy protocol: DES-CBC (RFC 3414), triple DES-EDE
 * (draft-reeder-snmpv3-usm-3desede) and AES-CFB128 (RFC 3826, with the
 * longer AES keys extended as the subclasses say), and the key of each.
 */
public abstract class AtiSnmpPrivProtocol implements Serializable {
    public static final long serialVersionUID = 12L;
    public static boolean controlFlag = false;
    private static final SecureRandom random = new SecureRandom();
    /**
     * Starts at a random value so that salts from separate runs are unlikely to repeat; nextSalt
     * increments it under the class lock.
     */
    private static long salt = random.nextLong();

    public boolean usesPrivacy() {
        return true;
    }

    public boolean isDES() {
        return false;
    }

    public boolean is3DES() {
        return false;
    }

    public boolean isAES() {
        return false;
    }

    public int keyLength() {
        return 0;
    }

    /** A key extended by localising it again, as some agents do, not by hashing it. */
    public boolean isNonStandard() {
        return false;
    }

    public boolean couldBeNonStandard() {
        return false;
    }

    public AtiSnmpPrivProtocol getNonStandardVersion() {
        return this;
    }

    public static AtiSnmpPrivProtocol getAES192NS() {
        return new AtiSnmpPrivProtocol_AES192NS();
    }

    public static AtiSnmpPrivProtocol getAES256NS() {
        return new AtiSnmpPrivProtocol_AES256NS();
    }

    /** The bytes of the localised key that the cipher uses (DES: key and pre-IV). */
    private int neededKeyLength() {
        // DES takes 8 key bytes plus 8 pre-IV bytes; 3DES and AES use the subclass's keyLength.
        return isDES() ? 16 : keyLength();
    }

    /**
     * The privacy key of the password for the engine: the localised key,
     * extended to the cipher's length when the hash is shorter.
     */
    public byte[] privacyKey(AtiSnmpAuthProtocol auth, byte[] password, byte[] engineId) {
        byte[] key = auth.localizedKey(password, engineId);
        // Example: SHA-1 gives 20 bytes and AES-256 needs 32, so one 20-byte extension makes 40,
        // and the copy below cuts it to 32; MD5 with DES already has 16 and skips the loop.
        while (key.length < neededKeyLength()) {
            // The standard form hashes the whole key built so far; the non-standard form localises
            // it to the engine again.
            byte[] more = isNonStandard() ? auth.localizedKey(key, engineId) : auth.hash(key);
            byte[] longer = Arrays.copyOf(key, key.length + more.length);
            System.arraycopy(more, 0, longer, key.length, more.length);
            key = longer;
        }
        return Arrays.copyOf(key, neededKeyLength());
    }

    private static synchronized long nextSalt() {
        return salt++;
    }

    /**
     * Writes big-endian and only the low 32 bits of v: 0x0102030405 becomes 02 03 04 05.
     */
    private static void putInt(byte[] b, int at, long v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (24 - 8 * i));
        }
    }

    private Cipher cipher(int mode, byte[] key, int boots, int time, byte[] salt) throws GeneralSecurityException {
        Cipher c;
        byte[] iv;
        // The AES IV is boots, time and then the 8 salt bytes, 16 in all; the key is the first
        // keyLength bytes.
        if (isAES()) {
            c = Cipher.getInstance("AES/CFB/NoPadding");
            iv = new byte[16];
            putInt(iv, 0, boots);
            putInt(iv, 4, time);
            System.arraycopy(salt, 0, iv, 8, 8);
            c.init(mode, new SecretKeySpec(key, 0, keyLength(), "AES"), new IvParameterSpec(iv));
            return c;
        }
        // The pre-IV follows the key bytes, at offset 8 for DES and 24 for 3DES, so a 3DES key
        // must be at least 32 bytes long.
        int keyBytes = is3DES() ? 24 : 8;
        iv = new byte[8];
        for (int i = 0; i < 8; i++) {
            // XORing the salt into the pre-IV gives each message its own IV.
            iv[i] = (byte) (key[keyBytes + i] ^ salt[i]);
        }
        c = Cipher.getInstance(is3DES() ? "DESede/CBC/NoPadding" : "DES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(key, 0, keyBytes, is3DES() ? "DESede" : "DES"), new IvParameterSpec(iv));
        return c;
    }

    /**
     * Encrypts a scoped PDU; fills salt (8 bytes), the privacy parameters
     * that the receiver needs.
     */
    public byte[] encrypt(byte[] key, byte[] plain, int boots, int time, byte[] salt) throws IOException {
        // Taken once per call; AES uses all 64 bits of it, the DES family only the low 32.
        long next = nextSalt();
        if (isAES()) {
            // The AES salt is the whole 64-bit counter, high half first; the low half is written
            // below for both kinds.
            putInt(salt, 0, next >>> 32);
        } else {
            // The DES-family salt is the boots followed by the counter's low 32 bits.
            putInt(salt, 0, boots);
            // CBC without padding needs whole 8-byte blocks: 13 bytes become 16, and copyOf fills
            // the extra bytes with zeros.
            int padded = (plain.length + 7) / 8 * 8;
            plain = Arrays.copyOf(plain, padded);
        }
        putInt(salt, 4, next);
        try {
            return cipher(Cipher.ENCRYPT_MODE, key, boots, time, salt).doFinal(plain);
        } catch (GeneralSecurityException e) {
            // Cipher errors surface as an IOException that keeps the original as its cause.
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Decrypts a scoped PDU with the sender's boots, time and salt. */
    public byte[] decrypt(byte[] key, byte[] encrypted, int boots, int time, byte[] salt) throws IOException {
        // The salt must be exactly 8 bytes, and CBC input must be whole 8-byte blocks, while CFB
        // takes any length.
        if (salt.length != 8 || (!isAES() && encrypted.length % 8 != 0)) {
            throw new IOException("bad privacy parameters");
        }
        try {
            return cipher(Cipher.DECRYPT_MODE, key, boots, time, salt).doFinal(encrypted);
        } catch (GeneralSecurityException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
