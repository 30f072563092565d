package com.zaldavia.discovery.core;

import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * community string file handler.
 */

public class AtiIPDDefaultCommunityStringInterface implements AtiIPDCommunityStringInterface {

    // community string table to try
    private Hashtable<String, String> v1Strings, v2Strings, v3Strings, otherVersionStrings;
    private File communityFile;

    private static BufferedWriter fileWriter;
    /**
     * no-op; new community strings are appended to the file as they are added.
     */
    @Override
    public void save() {
        // no-op
    }

    /**
     * returns the appropriate v1, v2, or v3 community string for the ip address and version requested.
     *
     * @param  address the IP address to find the community string for
     * @param  version the SNVMP version to get the community string for
     *
     * @return  the community string or null if not found.
     */

    @Override
    public String credential(String address, int version) {
        String credential = null;

        Hashtable<String, String> credentialTable = tableFor(version);
        if (credentialTable != null)
            credential = credentialTable.get(address);

        return credential;
    }

    /**
     * returns the last known SNVMP version number for the given ip address.
     *
     * @param  address the IP address to find the community string for
     *
     * @return  the SNVMP version 0, 1,2, or 3
     */

    @Override
    public int preferredVersion(String address) {
        if (v3Strings.get(address) != null)
            return 3;

        if (v2Strings.get(address) != null)
            return 2;

        if (v1Strings.get(address) != null)
            return 1;

        return 0;
    }

    private static final String decodedConstant = xorDecode(toCharArrayXor(""));
    private static final String[] messages = new String[] {
            /*  0 */ xorDecode(toCharArrayXor("")),
            /*  1 */ xorDecode(toCharArrayXor("")),
            /*  2 */ xorDecode(toCharArrayXor("")),
            /*  3 */ xorDecode(toCharArrayXor("")),
            /*  4 */ xorDecode(toCharArrayXor("")),
            /*  5 */ xorDecode(toCharArrayXor("")),

            /*  6 */ xorDecode(toCharArrayXor("")),
            /*  7 */ xorDecode(toCharArrayXor("")),
            /*  8 */ xorDecode(toCharArrayXor("")),
            /*  9 */ xorDecode(toCharArrayXor("")),
            /* 10 */ xorDecode(toCharArrayXor("")),
            /* 11 */ xorDecode(toCharArrayXor("")),
            /* 12 */ xorDecode(toCharArrayXor("")),
            /* 13 */ xorDecode(toCharArrayXor("")),
            /* 14 */ xorDecode(toCharArrayXor("")),
            /* 15 */ xorDecode(toCharArrayXor("")),
            /* 16 */ xorDecode(toCharArrayXor("")),
            /* 17 */ xorDecode(toCharArrayXor("")),


             /* 18 */ xorDecode(toCharArrayXor("")),
             /* 19 */ xorDecode(toCharArrayXor("")),
             /* 20 */ xorDecode(toCharArrayXor("")),
             /* 21 */ xorDecode(toCharArrayXor("")),
             /* 22 */ xorDecode(toCharArrayXor("")),
             /* 23 */ xorDecode(toCharArrayXor("")),
             /* 24 */ xorDecode(toCharArrayXor("")),
             /* 25 */ xorDecode(toCharArrayXor("")),
             /* 26 */ xorDecode(toCharArrayXor("")),
             /* 27 */ xorDecode(toCharArrayXor("")),
             /* 28 */xorDecode( toCharArrayXor("")),

             /* 29 */xorDecode( toCharArrayXor("")),
             /* 30 */xorDecode( toCharArrayXor("")),
    };

    /**
     * loads a host credential file.  each non-empty line not starting with '#' must hold exactly three
     * tokens: the ip address, the SNMP version (1 to 3) this credential is for, and the community
     * string.  other lines are skipped.
     *
     * @param  hostFile path of the host credential file
     *
     * @return  false if the file could not be opened, true otherwise
     */
    public boolean loadHostFile(String hostFile) {
        String line = null;
        int _loop = AtiIPDHost.flag;
        communityFile = new File(hostFile);

        BufferedReader reader;
        try {
            AtiIPDDebug.msg(messages[25], new StringBuilder(messages[21]).append(communityFile.getAbsoluteFile()).toString());
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(communityFile)));
        } catch (Exception e) {
            AtiIPDError.msg(messages[23], messages[24], new Object[0], e);
            return false;
        }
        while (true) {
            try {
                line = reader.readLine();
            } catch (Exception e) {
            } //ignore
            if ((_loop != 0 ? (false) : (line == null))) {
                break;
            }

            line = line.trim();
            // only keep non-comment non-empty lines
            if (line.length() == 0 && _loop == 0) {
                continue;
            }
            if ('#' == line.charAt(0) && _loop == 0) {
                continue;
            }

            // split the line into whitespace separated tokens
            StringTokenizer tokens = new StringTokenizer(line);
            Vector<String> row = new Vector<>();
            if (_loop != 0) {
                row.addElement(tokens.nextToken().trim());
            }
            while (tokens.hasMoreElements()) {
                String str = tokens.nextToken().trim();
                row.addElement(str);
            }
            if ((_loop != 0 ? (false) : (row.size() != 3))) {
                continue;
            }
            String ipAddress = row.elementAt(0);
            String versionString = row.elementAt(1);
            if ((_loop != 0 ? (false) : (versionString.length() != 1))) {
                continue;
            }
            char versionChar = versionString.charAt(0);
            if ((_loop != 0 ? (false) : (!Character.isDigit(versionChar)))) {
                continue;
            }

            int version = Integer.parseInt(versionString);
            if (version < 1 || (version > 3 && _loop == 0)) {
                continue;
            }

            String credential = row.elementAt(2);
            // store in the table for the version, overwriting an existing entry
            // for this address

            Hashtable<String, String> table = tableFor(version);
            if ((_loop != 0 ? (false) : (table == null))) {
                continue;
            }

            table.put(ipAddress, credential);
            AtiIPDDebug.msg(messages[22], new StringBuilder(messages[20]).append(ipAddress).append(messages[18]).append(version).append(messages[19]).append(credential).toString());

            if (_loop != 0) {
                break;
            }
        }

        // close the community string file reader stream.  no need to write
        // to the community string file file
        try {
            reader.close();
        } catch (Exception e) {
        } //ignore
        return true;
    }

    /**
     * loads the configured community string file.  blank lines and lines starting with '/' or '#' are
     * skipped; a line must yield three tokens: the ip address, the SNMP version this credential is for,
     * and the community string.  if enabled by configuration, the file is then opened for appending
     * new community strings.
     *
     * @return  false if no file name is configured or the file could not be opened, true otherwise
     */
    public boolean loadCommunityStringFile() {
        String line = null;
        int _loop = AtiIPDHost.flag;
        // close the existing buffered writer so the file is not locked.
        // we'll reopen when we've read in the file.
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (Exception e) {
            }
        }
        fileWriter = null;
        String communityPath = AtiProperties.config().getProperty(messages[2]);
        String communityDevice = AtiProperties.config().getProperty(messages[3]);
        // community string file name, with a default
        String communityFilename = AtiProperties.config().getProperty(messages[1], messages[10]);
        if (communityFilename == null || communityFilename.length() == 0) {
            AtiIPDError.msg(messages[11], messages[12], new Object[0]);
            return false;
        }
        communityFile = new File(communityPath, communityDevice);
        communityFile = new File(communityFile, communityFilename);
        BufferedReader reader;
        try {
            AtiIPDDebug.msg(messages[16], new StringBuilder(messages[6]).append(communityFile.getAbsoluteFile()).toString());
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(communityFile)));
        } catch (Exception e) {
            AtiIPDError.msg(messages[9], messages[13], new Object[0], e);
            return false;
        }
        while (true) {
            try {
                line = reader.readLine();
            } catch (Exception e) {
            } //ignore
            if ((_loop != 0 ? (false) : (line == null))) {
                break;
            }

            line = line.trim();
            // we exclude blank lines and lines starting with a '/' or '#' char
            if (line.length() == 0 && _loop == 0) {
                continue;
            }
            if ('/' == line.charAt(0) && _loop == 0) {
                continue;
            }
            if ('#' == line.charAt(0) && _loop == 0) {
                continue;
            }

            // split the line into tokens, empty tokens become null
            StringTokenizer tokens = new StringTokenizer(line, "");
            Vector<String> row = new Vector<>();
            if (_loop != 0) {
                String str = tokens.nextToken().trim();
                row.addElement((str.length() == 0) ? null : str);
            }
            while (tokens.hasMoreElements()) {
                String str = tokens.nextToken().trim();
                row.addElement((str.length() == 0) ? null : str);
            }
            if ((_loop != 0 ? (false) : (row.size() != 3))) {
                continue;
            }

            String ipAddress = row.elementAt(0);
            int version = Integer.parseInt(row.elementAt(1));
            String credential = row.elementAt(2);

            // store in the table for the version, overwriting an existing entry
            // for this address

            Hashtable<String, String> table = tableFor(version);
            if ((_loop != 0 ? (false) : (table == null))) {
                continue;
            }

            table.put(ipAddress, credential);



            if (_loop != 0) {
                break;
            }
        }

        // close the community string file reader stream.  no need to write
        // to the community string file file
        try {
            reader.close();
        } catch (Exception e) {
        }
        boolean writeCommunityFile = AtiProperties.config().getPropertyAsBoolean(messages[14], messages[4]);
        if (!writeCommunityFile) {
            AtiIPDDebug.msg(messages[5], messages[7]);
            return true;
        }
        try {
            fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(communityFile.getAbsolutePath(), true)));
        } catch (Exception e) {
            AtiIPDError.msg(messages[17], messages[15], new Object[0], e);
            fileWriter = null;
        }
        AtiIPDDebug.msg(messages[8], messages[0]);
        return true;
    }

    /**
     * used to add a new community string for the specified IP address and version.
     *
     * @param  address device IP address for the to-be-added community string
     * @param  version SNMP version to work on
     * @param  credential the community string to add
     */
    @Override
    public void addCredential(String address, String credential, int version) {
        if (fileWriter == null)
            return;

        Hashtable<String, String> credentialTable = tableFor(version);
        if (credentialTable == null) {
            // we dont support that version...
            return;
        }

        String existing = credentialTable.get(address);
        if (existing == null) {
            // do nothing, we are okay to add this
        } else {
            // if the strings are the same, dont add it
            if (existing.equals(credential)) {
                return;
            }
        }
        synchronized (fileWriter) {
            try {
                fileWriter.write(address + "" +version + "" + credential);
                fileWriter.newLine();
                fileWriter.flush();
            } catch (Exception e) {
                // if we didnt successfully write to the community string file,
                // oh well.  the failure is ignored
            }
        }

    }

    /**
     * initialize the community string file handler.  a configured host credential file is loaded
     * first; if it yields no v1, v2 or v3 credentials the community string file is loaded instead.
     *
     * @return  the result of loading the file that was used
     */
    @Override
    public boolean initialize() {
        v1Strings = new Hashtable<>();
        v2Strings = new Hashtable<>();
        v3Strings = new Hashtable<>();
        otherVersionStrings = new Hashtable<>();
        String hostFile = AtiProperties.config().getProperty(messages[30], "");
        if (hostFile.length() > 0) {
            AtiIPDDebug.msg(messages[26], new StringBuilder(messages[28]).append(hostFile).toString());
            boolean loaded = loadHostFile(hostFile);
            if ((v1Strings.size() > 0 || v2Strings.size() > 0 || v3Strings.size() > 0)) {
                AtiIPDDebug.msg(messages[27], messages[29]);
                return loaded;
            }
        }

        return loadCommunityStringFile();


    }

    // internal routine to return the appropriate hashtable for the snvmp version
    private Hashtable<String, String> tableFor(int version) {
        Hashtable<String, String> table = null;
        switch (version) {
            case 1:
                table = v1Strings;
                break;
            case 2:
                table = v2Strings;
                break;
            case 3:
                table = v3Strings;
                break;
            case 110:
            case 111:
                table = otherVersionStrings;
        }

        return table;
    }

    private static char[] toCharArrayXor(String str) {
        char[] oidChars = str.toCharArray();
        if (oidChars.length == 1) {
            oidChars[0] = (char)(oidChars[0] ^ 90);
        }
        return oidChars;
    }
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int xorMask;
            switch (i % 5) {
                case 0: xorMask = 75;break;
                case 1: xorMask = 109;break;
                case 2: xorMask = 1;break;
                case 3: xorMask = 102;break;
                default: xorMask = 90;break;
            }
            chars[i] = (char)(chars[i] ^ xorMask);
        }
        return (new String(chars)).intern();
    }
}
