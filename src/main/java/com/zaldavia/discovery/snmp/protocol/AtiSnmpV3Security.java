/*
 * Holds one SNMPv3 user's settings and converts them to and from colon- or tab-separated strings,
 * mapping protocol names to protocol objects by their position in two parallel name tables. Keys
 * are computed lazily: authenticationKey and privacyKey call localiseKeys, which recomputes both
 * only when the engine id differs from the one the cached keys were made for, so setEngineId must
 * come before the first key request for a given agent. Two static tables, shared by every
 * instance, index users by engine and name, and hold each engine's boots and time, from which the
 * current time is derived.
 */
package com.zaldavia.discovery.snmp.protocol;

import com.zaldavia.discovery.snmp.utils.AtiSnmpAuthProtocol;
import com.zaldavia.discovery.snmp.utils.AtiSnmpAuthProtocol_MD5;
import com.zaldavia.discovery.snmp.utils.AtiSnmpAuthProtocol_NOAUTH;
import com.zaldavia.discovery.snmp.utils.AtiSnmpAuthProtocol_SHA1;
import com.zaldavia.discovery.snmp.utils.AtiSnmpPrivProtocol;
import com.zaldavia.discovery.snmp.utils.AtiSnmpPrivProtocol_3DES;
import com.zaldavia.discovery.snmp.utils.AtiSnmpPrivProtocol_AES;
import com.zaldavia.discovery.snmp.utils.AtiSnmpPrivProtocol_AES192;
import com.zaldavia.discovery.snmp.utils.AtiSnmpPrivProtocol_AES192NS;
import com.zaldavia.discovery.snmp.utils.AtiSnmpPrivProtocol_AES256;
import com.zaldavia.discovery.snmp.utils.AtiSnmpPrivProtocol_AES256NS;
import com.zaldavia.discovery.snmp.utils.AtiSnmpPrivProtocol_DES;
import com.zaldavia.discovery.snmp.utils.AtiSnmpPrivProtocol_NOPRIV;
import com.zaldavia.discovery.snmp.utils.AtiSnmpUtilities;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * The SNMPv3 USM security of a user: name, authentication and privacy
 * protocols and passwords, context name, and the agent's engine id, boots
 * and time with the keys localised to that engine.
 * <p>
 * A security string holds, separated by ':' (or tabs in the tabbed form):
 * user, authentication protocol (MD5, SHA or empty), authentication
 * password, privacy protocol (DES, 3DES, AES, AES192, AES256, AES192C,
 * AES256C or empty), privacy password and context name; fields at its
 * end may be left out.
 */
public class AtiSnmpV3Security implements Serializable {
    public static final long serialVersionUID = 12L;
    /**
     * Order matters: a name's index here is its case number in authProtocol and its class position
     * in getAuthProtocolString, so all three must change together.
     */
    private static final String[] authNames = {"", "MD5", "SHA"};
    /**
     * Coupled the same way as authNames; "AES192C" and "AES256C" select the NS classes, which
     * extend keys by localising them again.
     */
    private static final String[] privNames = {"", "DES", "3DES", "AES", "AES192", "AES256", "AES192C", "AES256C"};

    private String userName = "";
    private AtiSnmpAuthProtocol authProtocol = new AtiSnmpAuthProtocol_NOAUTH();
    private String authPassword = "";
    private AtiSnmpPrivProtocol privProtocol = new AtiSnmpPrivProtocol_NOPRIV();
    private String privPassword = "";
    private String contextName = "";

    /**
     * Empty rather than null so that toHexString and Arrays.equals in the key and clock lookups
     * always get an array; setEngineId keeps it non-null.
     */
    private byte[] engineId = new byte[0];
    /**
     * Null until keys are first made, so localiseKeys finds it different from engineId on the
     * first call.
     */
    private byte[] keysEngineId;
    private byte[] authKey;
    private byte[] privKey;

    /** The users that messages were sent with, by engine and name (RFC 3414's local configuration datastore). */
    private static final Hashtable<String, AtiSnmpV3Security> localUsers = new Hashtable<>();
    /** Each agent engine's boots, time and when that time was read (RFC 3414 2.3), by engine id. */
    private static final Hashtable<String, long[]> engineClocks = new Hashtable<>();

    /**
     * Package-private; outside code gets instances through fromArrayOfStrings and the
     * security-string readers.
     */
    AtiSnmpV3Security() {
    }

    /**
     * Lookup key for localUsers: the engine id in hex, a space, then the user name, so the same
     * user name under two engines gives two entries.
     */
    private static String userKey(byte[] engineId, String userName) {
        return AtiSnmpUtilities.toHexString(engineId) + ' ' + userName;
    }

    /**
     * A later user with the same engine id and name replaces the earlier one.
     */
    static void remember(AtiSnmpV3Security sec) {
        localUsers.put(userKey(sec.engineId, sec.userName), sec);
    }

    /**
     * Null when no user was remembered for that engine and name.
     */
    static AtiSnmpV3Security localUser(byte[] engineId, String userName) {
        return localUsers.get(userKey(engineId, userName));
    }

    private static AtiSnmpAuthProtocol authProtocol(String name) {
        // Upper-casing lets "sha" match; a missing or empty field is "" and so index 0, no
        // authentication; any other text gives -1 and the exception.
        switch (Arrays.asList(authNames).indexOf(name.toUpperCase())) {
            case 0: return new AtiSnmpAuthProtocol_NOAUTH();
            case 1: return new AtiSnmpAuthProtocol_MD5();
            case 2: return new AtiSnmpAuthProtocol_SHA1();
            default: throw new IllegalArgumentException("unknown authentication protocol " + name);
        }
    }

    private static AtiSnmpPrivProtocol privProtocol(String name) {
        // Works like authProtocol: "" means no privacy and "aes256c" picks AES256NS.
        switch (Arrays.asList(privNames).indexOf(name.toUpperCase())) {
            case 0: return new AtiSnmpPrivProtocol_NOPRIV();
            case 1: return new AtiSnmpPrivProtocol_DES();
            case 2: return new AtiSnmpPrivProtocol_3DES();
            case 3: return new AtiSnmpPrivProtocol_AES();
            case 4: return new AtiSnmpPrivProtocol_AES192();
            case 5: return new AtiSnmpPrivProtocol_AES256();
            case 6: return new AtiSnmpPrivProtocol_AES192NS();
            case 7: return new AtiSnmpPrivProtocol_AES256NS();
            default: throw new IllegalArgumentException("unknown privacy protocol " + name);
        }
    }

    /**
     * Matches the exact class, not instanceof, so a subclass of a listed protocol yields ""; "" is
     * also the name of the no-protocol entries, so both cases print the same.
     */
    private static String nameOf(Object protocol, String[] names, Class<?>[] classes) {
        for (int i = 0; i < classes.length; i++) {
            if (classes[i] == protocol.getClass()) {
                return names[i];
            }
        }
        return "";
    }

    /** Reads the fields from parts[start] on: user, auth protocol, auth password, priv protocol, priv password, context. */
    public static AtiSnmpV3Security fromArrayOfStrings(String[] parts, int start) {
        // Always reads six fields; for example "bob:SHA:pw" from start 0 gives SHA authentication,
        // no privacy, and "" for the privacy password and the context, each field trimmed.
        AtiSnmpV3Security sec = new AtiSnmpV3Security();
        String[] f = new String[6];
        for (int i = 0; i < f.length; i++) {
            int at = start + i;
            // Entries past the end of the array and null entries both read as "", which is what
            // lets trailing fields be left out.
            f[i] = at < parts.length && parts[at] != null ? parts[at].trim() : "";
        }
        sec.userName = f[0];
        sec.authProtocol = authProtocol(f[1]);
        sec.authPassword = f[2];
        sec.privProtocol = privProtocol(f[3]);
        sec.privPassword = f[4];
        sec.contextName = f[5];
        // Privacy without authentication is rejected, because privacyKey derives the privacy key
        // through the authentication protocol's localizedKey.
        if (sec.privProtocol.usesPrivacy() && !sec.authProtocol.usesAuthentication()) {
            throw new IllegalArgumentException("privacy needs authentication");
        }
        return sec;
    }

    public static AtiSnmpV3Security fromSecurityString(String s) {
        // Limit -1 keeps empty trailing fields, so "bob:::" still splits into four parts; a ':'
        // inside a password also splits, which the tabbed form avoids.
        return fromArrayOfStrings(s.split(":", -1), 0);
    }

    public static AtiSnmpV3Security fromSecurityStringTabbed(String s) {
        return fromArrayOfStrings(s.split("\t", -1), 0);
    }

    /**
     * Always writes all six fields, so the output reads back through fromArrayOfStrings to equal
     * settings, unless a field had surrounding spaces, which are trimmed on reading.
     */
    private String join(String separator) {
        return String.join(separator, userName, getAuthProtocolString(), authPassword, getPrivProtocolString(),
                privPassword, contextName);
    }

    public String securityString() {
        return join(":");
    }

    public String securityStringTabbed() {
        return join("\t");
    }

    public String getAuthProtocolString() {
        return nameOf(authProtocol, authNames, new Class<?>[] {AtiSnmpAuthProtocol_NOAUTH.class,
            AtiSnmpAuthProtocol_MD5.class, AtiSnmpAuthProtocol_SHA1.class});
    }

    public String getPrivProtocolString() {
        return nameOf(privProtocol, privNames, new Class<?>[] {AtiSnmpPrivProtocol_NOPRIV.class,
            AtiSnmpPrivProtocol_DES.class, AtiSnmpPrivProtocol_3DES.class, AtiSnmpPrivProtocol_AES.class,
            AtiSnmpPrivProtocol_AES192.class, AtiSnmpPrivProtocol_AES256.class, AtiSnmpPrivProtocol_AES192NS.class,
            AtiSnmpPrivProtocol_AES256NS.class});
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAuthenticationPassword() {
        return authPassword;
    }

    public String getUserPrivacyPassword() {
        return privPassword;
    }

    public String getContextName() {
        return contextName;
    }

    public void setContextName(String contextName) {
        // Null becomes "" so that join never meets a null.
        this.contextName = contextName == null ? "" : contextName;
    }

    AtiSnmpAuthProtocol getAuthProtocol() {
        return authProtocol;
    }

    AtiSnmpPrivProtocol getPrivProtocol() {
        return privProtocol;
    }

    boolean usesAuthentication() {
        return authProtocol.usesAuthentication();
    }

    boolean usesPrivacy() {
        return privProtocol.usesPrivacy();
    }

    /** The authoritative engine (the agent) that the keys are localised to. */
    public void setEngineId(byte[] engineId) {
        // The array is kept as given, so changing its contents later changes the id that
        // localiseKeys compares against.
        this.engineId = engineId == null ? new byte[0] : engineId;
    }

    public byte[] getEngineId() {
        return engineId;
    }

    /** Takes an agent engine's boots and time, as they stand now. */
    static void setEngineClock(byte[] engineId, int boots, int time) {
        // Stores boots, time and the local clock in milliseconds, so getEngineTime can advance the
        // time without asking the agent again.
        engineClocks.put(AtiSnmpUtilities.toHexString(engineId), new long[] {boots, time, System.currentTimeMillis()});
    }

    int getEngineBoots() {
        long[] clock = engineClocks.get(AtiSnmpUtilities.toHexString(engineId));
        // Zero when this engine's clock was never set.
        return clock == null ? 0 : (int) clock[0];
    }

    int getEngineTime() {
        long[] clock = engineClocks.get(AtiSnmpUtilities.toHexString(engineId));
        // Adds the whole seconds elapsed since setEngineClock: time 100 stored, then read 2500 ms
        // later, gives 100 + 2 = 102.
        return clock == null ? 0 : (int) (clock[1] + (System.currentTimeMillis() - clock[2]) / 1000);
    }

    private synchronized void localiseKeys() {
        // Arrays.equals treats a null keysEngineId as different from any array, so the first call
        // always computes; a changed engine id recomputes both keys.
        if (!Arrays.equals(keysEngineId, engineId)) {
            // Making the key hashes a megabyte of password, so caching it here spares every later
            // message that cost.
            authKey = authProtocol.usesAuthentication()
                ? authProtocol.localizedKey(authPassword.getBytes(), engineId) : null;
            privKey = privProtocol.usesPrivacy()
                ? privProtocol.privacyKey(authProtocol, privPassword.getBytes(), engineId) : null;
            // Cloned so that a later change to the array passed to setEngineId still counts as a
            // different engine.
            keysEngineId = engineId.clone();
        }
    }

    /**
     * Shares the instance lock with localiseKeys, so a caller never gets a key while another
     * thread is recomputing it for a different engine.
     */
    synchronized byte[] authenticationKey() {
        localiseKeys();
        // Null when no authentication protocol is set.
        return authKey;
    }

    synchronized byte[] privacyKey() {
        localiseKeys();
        // Null when no privacy protocol is set.
        return privKey;
    }
}
