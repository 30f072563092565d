/*
 * Keeps SNMP v1, v2 and v3 credentials and NetConf credentials in in-memory tables keyed by host
 * or network name, filled from a tab-separated credential file. Newly learned credentials are
 * appended to that same file. initialize must run first: it creates the tables and calls
 * loadConfig, which builds the file path from configuration properties, parses each line into the
 * matching table, and may then open the shared static writer in append mode. The add methods only
 * append lines through that writer and never put entries into the tables, so an added credential
 * is visible to lookups only after a later load. VMWare credentials are neither stored nor
 * returned.
 */
package com.zaldavia.discovery.core;

import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiSnmpV3Security;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiNetConfCredential;
import com.zaldavia.discovery.utils.utils.AtiProperties;
import com.zaldavia.discovery.utils.utils.AtiSNMPCredential;
import com.zaldavia.discovery.utils.utils.AtiVMWareCredential;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class AtiIPDDefaultCredentialInterface implements AtiIPDCredentialInterface {

    private static final String encodedMarker;
    /**
     * Keyed by the first field of each file line; there is one table per SNMP version, so the same
     * host can hold a v1, a v2 and a v3 entry at once.
     */
    private Hashtable<String, AtiSNMPCredential> v1Credentials;
    private Hashtable<String, AtiSNMPCredential> v2Credentials;
    private Hashtable<String, AtiSNMPCredential> v3Credentials;
    /**
     * Holds one entry per host whatever the NetConf version (110 or 111); a later file line for
     * the same host replaces an earlier one.
     */
    private Hashtable<String, AtiNetConfCredential> netConfCredentials;
    private File configFile = null;
    /**
     * Static, so it is shared by every instance; it stays null until loadConfig opens it, and
     * while it is null every add method does nothing. It is also the lock that serialises appends.
     */
    private static BufferedWriter credentialWriter = null;
    // Encoded string constants, decoded once when the class is loaded.
    private static final String[] encodedStrings;

    static {
        // Each entry is run through toXorChars and then xorToString; the results serve as property
        // keys, property defaults and log text in loadConfig and loadNetConfCredential.
        String[] strings = new String[20];
        encodedMarker = xorToString(toXorChars(""));
        strings[0] = xorToString(toXorChars(""));
        strings[1] = xorToString(toXorChars(""));
        strings[2] = xorToString(toXorChars(""));
        strings[3] = xorToString(toXorChars(""));
        strings[4] = xorToString(toXorChars(""));
        strings[5] = xorToString(toXorChars(""));
        strings[6] = xorToString(toXorChars(""));
        strings[7] = xorToString(toXorChars(""));
        strings[8] = xorToString(toXorChars(""));
        strings[9] = xorToString(toXorChars(""));
        strings[10] = xorToString(toXorChars(""));
        strings[11] = xorToString(toXorChars(""));
        strings[12] = xorToString(toXorChars(""));
        strings[13] = xorToString(toXorChars(""));
        strings[14] = xorToString(toXorChars(""));
        strings[15] = xorToString(toXorChars(""));
        strings[16] = xorToString(toXorChars(""));
        strings[17] = xorToString(toXorChars(""));
        strings[18] = xorToString(toXorChars(""));
        strings[19] = xorToString(toXorChars(""));
        encodedStrings = strings;
    }

    @Override
    public void addSNMPCredential(String ip, AtiSNMPCredential credential) {
        if (credentialWriter == null || credential == null) {
            return;
        }

        // A version outside 1 to 3 has no table, so nothing is written for it.
        Hashtable table = getSNMPTable(credential.getVersion());

        if (table == null) {
            return;
        }

        // Don't append the credential if it is already present at the same version...
        AtiSNMPCredential inTable = (AtiSNMPCredential)table.get(ip);

        // The comparison is only against what was loaded from the file, so passing the same new
        // credential twice appends it twice.
        if (inTable != null) {
            if (inTable.sameAs(credential)) {
                return;
            }
            // Fall through and append the updated credential...
        }

        synchronized (credentialWriter) {
            try {
                credentialWriter.write(ip + "\t" + credential.getVersion() + "\t" + credential.getPort() + "\t");
                if (credential.isV3()) {
                    credentialWriter.write(credential.getV3security().securityStringTabbed());
                    if (AtiIPDHost.controlFlag!=0) credentialWriter.write(credential.getCommunity());
                } else {
                    credentialWriter.write(credential.getCommunity());
                }
            } catch (Exception e) {
            }
            // Kept in its own try so that a line is still ended and flushed even when a field
            // write failed, and the next record starts on a fresh line.
            try {
                credentialWriter.newLine();
                credentialWriter.flush();
            } catch (Exception e) {
            }
        }
        return;
    }

    @Override
    public AtiSNMPCredential getSNMPCredential(String ip, int version) {
        if ((ip == null) || (ip.length() == 0)) return null;
        // Version 0 means any version; findSNMPCredential picks one.
        if (version == 0) return findSNMPCredential(ip);
        Hashtable<String, AtiSNMPCredential> table = getSNMPTable(version);
        if (table == null) return null;
        AtiSNMPCredential cred = table.get(ip);
        if (cred == null) {
            return null;
        } else if (3 == version) {
            return cred.deepCopy();
        } else {
            return cred.lightCopy();
        }
    }

    /**
     * Tries v3, then v2, then v1 and returns the first hit, so the highest stored version wins;
     * the hit is copied once by getSNMPCredential and again here.
     */
    private AtiSNMPCredential findSNMPCredential(String ip) {
        AtiSNMPCredential cred = getSNMPCredential(ip, 3);
        if (cred != null) return cred.deepCopy();
        cred = getSNMPCredential(ip, 2);
        if (cred != null) return cred.lightCopy();
        cred = getSNMPCredential(ip, 1);
        if (cred != null) return cred.lightCopy();
        return null;
    }

    /**
     * Version 0 and any value outside 1 to 3 map to null, which every caller treats as no table.
     */
    private Hashtable<String, AtiSNMPCredential> getSNMPTable(int version) {
        switch (version) {
            default: return null;
            case 1: return v1Credentials;
            case 2: return v2Credentials;
            case 3: return v3Credentials;
        }
    }

    @Override
    public AtiNetConfCredential getNetConfCredential(String ip, int version) {
        if ((ip == null) || (ip.length() == 0)) return null;
        // The version argument is ignored, and the stored object itself is returned, not a copy.
        return netConfCredentials.get(ip);
    }

    @Override
    public void addNetConfCredential(String ip, AtiNetConfCredential credential) {
        if (credentialWriter == null || credential == null) {
            return;
        }

        // Don't append the credential if it is already present at the same version...
        AtiNetConfCredential inTable = netConfCredentials.get(ip);

        if (inTable != null) {
            if (inTable.sameAs(credential)) {
                return;
            }
            // Fall through and append the updated credential...
        }

        synchronized (credentialWriter) {
            try {
                credentialWriter.write(ip + "\t" + credential.getVersion() + "\t" + credential.getPort() + "\t");
                credentialWriter.write(credential.getUserName() + "\t" + credential.getPassword());
            } catch (Exception e) {
            }
            try {
                credentialWriter.newLine();
                credentialWriter.flush();
            } catch (Exception e) {
            }
        }
        return;
    }

    @Override
    public void addVMWareCredential(String ip, AtiVMWareCredential credential) {
    }

    @Override
    public AtiVMWareCredential getVMWareCredential(String ip, int version) {
        return null;
    }

    @Override
    public boolean initialize() {
        v1Credentials = new Hashtable<String, AtiSNMPCredential>();
        v2Credentials = new Hashtable<String, AtiSNMPCredential>();
        v3Credentials = new Hashtable<String, AtiSNMPCredential>();
        netConfCredentials = new Hashtable<String, AtiNetConfCredential>();
        // The tables are replaced on each call, so calling initialize again discards earlier
        // entries and reloads them from the file; the result is loadConfig's.
        return loadConfig();
    }

    private boolean loadConfig() {
        int controlFlag = AtiIPDHost.controlFlag;
        // Closes any writer from an earlier load, so a reload does not leave the file open twice.
        if (credentialWriter != null) {
            try {credentialWriter.close();} catch (Exception e) {}
        }
        credentialWriter = null;
        String hostPathToCredentials = AtiProperties.config().getProperty(encodedStrings[13]);
        String psudoPath = AtiProperties.config().getProperty(encodedStrings[2]);
        String credentialFileName = AtiProperties.config().getProperty(encodedStrings[8], encodedStrings[14]);
        if ((credentialFileName == null) || (credentialFileName.length() == 0)) {
            AtiIPDError.msg(encodedStrings[11], encodedStrings[12], new Object[0]);
            return false;
        }
        // The path is the directory property, then the sub-path property, then the file name; the
        // file name property falls back to a default, and only an empty or null result fails the
        // load.
        configFile = new File(hostPathToCredentials, psudoPath);
        configFile = new File(configFile,credentialFileName);
        BufferedReader configReader;
        try {
            AtiIPDDebug.msg(encodedStrings[19], encodedStrings[7] + configFile.getAbsoluteFile());
            configReader = new BufferedReader(new InputStreamReader(new FileInputStream(configFile)));
        } catch (Exception ex) {
            AtiIPDError.msg(encodedStrings[9], encodedStrings[3], new Object[0], ex);
            return false;
        }
        String line = null;
        // With controlFlag zero the loop ends at end of file and skips blank lines and lines
        // starting with '/' or '#'; a read error is ignored and leaves line unchanged.
        while (true) {
            try {
                line = configReader.readLine();
            } catch (Exception e) {}
            if ((line == null) && (controlFlag==0)) break;
            line = line.trim();
            if ((line.length() == 0) && (controlFlag==0)) continue;     // Ignore blank lines...
            if (('/' == line.charAt(0)) && (controlFlag==0)) continue;     // Ignore comment lines...
            if (('#' == line.charAt(0)) && (controlFlag==0)) continue;     // Ignore comment lines...
            // A usable line needs at least name, version, port and one credential field, e.g.
            // "net1\t3\t161\tA\tB" gives version 3, port 161 and security fields A and B.
            String fields[] = line.split("\t");
            if (fields.length < 4) continue;     // Ignore lines without a credential...
            String hostOrNetwork = fields[0];
            int version, port;
            try {
                version = Integer.parseInt(fields[1]);
                port = Integer.parseInt(fields[2]);
            } catch (NumberFormatException e) { continue; }     // ...or without a numeric version and port
            // Versions 1 to 3 go to the SNMP tables and 110 or 111 go to NetConf; any other
            // version is skipped.
            if (
                ((version >= 1) && (version <= 3))
                ) {
                loadSNMPCredential(hostOrNetwork, version, port, fields);
            }
            if (
                (version == 110) ||
                (version == 111)
                ) {
                loadNetConfCredential(hostOrNetwork, fields);
                if (controlFlag != 0) break;
            }
        }
        try {
            configReader.close();
        } catch (Exception e) {}
        // The append writer is opened only when this boolean property is true. Append mode keeps
        // the loaded lines. If the open fails the writer stays null and adds are disabled, but the
        // load still returns true.
        if (AtiProperties.config().getPropertyAsBoolean(encodedStrings[6], encodedStrings[15])) {
            try {
                credentialWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(configFile.getAbsolutePath(), true)));
            } catch (Exception ex) {
                AtiIPDError.msg(encodedStrings[5], encodedStrings[18], new Object[0], ex);
                credentialWriter = null;
            }
            AtiIPDDebug.msg(encodedStrings[16], encodedStrings[4]);
        } else {
            AtiIPDDebug.msg(encodedStrings[10], encodedStrings[17]);
        }
        return true;
    }

    private void loadSNMPCredential(String hostOrNetwork, int version, int port, String[] fields) {
        int controlFlag = AtiIPDHost.controlFlag;

        Hashtable<String, AtiSNMPCredential> table = getSNMPTable(version);
        if (table == null) return;

        // The credential object comes from AtiDiscoveryState rather than a constructor; version
        // and port are set on it before it is stored.
        AtiSNMPCredential ats = AtiDiscoveryState.getState().getSNMPCredential();
        ats.setVersion(version);
        ats.setPort(port);
        if ((version == 2) || (version == 1)) {

            // For v1 and v2 only field 3 is used; any further fields are ignored.
            ats.setCommunity(fields[3]);
            if (controlFlag==0) {
                // Simple map based on host or network name...
                table.put(hostOrNetwork, ats);
                return;
            }
        }
        if (version==3) {
            // The remaining fields form the tab separated v3 security string.
            String secString = "";
            // Rejoins fields 3 onward with tabs, undoing the split, so the string written by
            // securityStringTabbed is read back as it was written, e.g. fields h, 3, 161, a, b
            // give "a\tb".
            for (int k=3; k < fields.length; k++) {
                secString += fields[k];
                if (k != (fields.length - 1)) {
                    secString += '\t';
                }
            }
            ats.setV3security(AtiSnmpV3Security.fromSecurityStringTabbed(secString));
            table.put(hostOrNetwork, ats);
            return;
        }
    }

    private void loadNetConfCredential(String hostOrNetwork, String[] fields) {
        if (netConfCredentials == null) return;
        // The remaining fields form the tab separated credential string.
        String secString = "";
        // Joins from field 1, so the version and port lead the string, matching the ip, version,
        // port, user and password line written by addNetConfCredential, e.g. "h\t110\t830\tu\tp"
        // gives "110\t830\tu\tp".
        for (int k = 1; k < fields.length; k++) {
            secString += fields[k];
            if (k != (fields.length - 1)) {
                secString += '\t';
            }
        }
        AtiNetConfCredential ncc = AtiNetConfCredential.fromCredentialString(secString, -2,AtiProperties.config().getPropertyAsInt(encodedStrings[1], encodedStrings[0]));
        netConfCredentials.put(hostOrNetwork, ncc);
    }

    @Override
    public void save() {
    }

    /**
     * Provides a limited obfuscation of strings when needed.
     * @param stringValue string to convert
     * @return encoded String
     */
    private static char[] toXorChars(String stringValue) {
        // toCharArray gives a new array, so the XOR below never touches the input string.
        char[] charray = stringValue.toCharArray();


        // Only a one-character input is altered, by a single XOR; input of any other length is
        // returned unchanged.
        if (charray.length == 1) {
            charray[0] ^= 0x3C; // '<'
            return charray;
        }

        return charray;
    }

    private static String xorToString(char[] stringValue) {
        // XORs each char in place with one of five fixed keys chosen by its index modulo 5; the
        // default label is never reached because i % 5 is always 0 to 4 here.
        for (int i=0;i<stringValue.length;i++) {
            switch (i%5) {
                default:
                case 0: stringValue[i] ^= 0x52; break;      // 'R'
                case 1: stringValue[i] ^= 0xB; break; // 11
                case 2: stringValue[i] ^= 0x1A; break;      // 26
                case 3: stringValue[i] ^= 0x45; break; // 'E'
                case 4: stringValue[i] ^= 0x3C; break; // '<'
            }
        }
        // Interned, so equal decoded strings share one instance.
        return (new String(stringValue)).intern();
    }
}
