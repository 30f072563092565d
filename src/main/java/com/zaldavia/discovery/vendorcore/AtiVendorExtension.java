package com.zaldavia.discovery.vendorcore;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class represents an extension to a vendor
 * specification. It walks through a number of states (tables),
 * letting subclasses skip states and decide whether a table
 * is checked for each state. Use the
 * @see #profile(AtiVendorSpecification spec) methods to handle
 * initialization.
 */
public class AtiVendorExtension extends AtiOriginalVendorExtension {

    /**
     * The number of tables (states) this vendor extension
     * can process.
     */
    public int numStates = 1;
    
    /**
     * The index of the table (state) currently being processed.
     */
    public int currentState = 0;
    
    /**
     * Per state, whether checkForTable(host) reports a table.
     */
    public boolean checkForTable[] = { true };

    /**
     * @return whether a table is to be checked for the current state
     */
    @Override
    public  boolean checkForTable(AtiIPDHost host) {
        return checkForTable[currentState];
    }

    /**
     * Advances to the next state that is not skipped.
     * The currentState field is incremented before
     * skipCurrentState is called for a state.
     * @return true if another table can and should be processed,
     *         false once all states have been used up.
     */
    @Override
    public boolean anotherTable(AtiIPDHost host) {
        for(currentState++;currentState < numStates;currentState++) {
            boolean skip = skipCurrentState(host);
            if(!skip) {
                AtiIPDDebug.msg(host,name,strings[14] + currentState);
                return true;
            }
            AtiIPDDebug.msg(host,name,strings[15] + currentState);
        }
        return false;
    }
	
    /**
     * Called for each state reached by anotherTable.
     * The currentState field will be incremented prior to calling
     * this method.
     * @param host the host we are currently working with
     * @return true if the current state is to be skipped
     */
    public boolean skipCurrentState(AtiIPDHost host) {
        return false;
    }

    /**
     * Reads a file from the vendor directory in which each line
     * holds a name and a number separated by the delimiter, and
     * puts the number (as key) and the name (as value) into the table.
     * Blank lines and lines with fewer than two fields are ignored.
     * 
     * @param file the name of the file in the vendor directory
     * @param table the table receiving the entries
     * @param problemSpec the name of the caller to use when reporting problems
     */
    public static void parseNumericEnumFile(String file, 
                                            Hashtable table,
                                            String problemSpec) {
                                            
        File theFile = new File(AtiVendorSpecification.vendorDirectory(),file);
        if(!theFile.exists()) {
            Object args[] = new Object[1];
            args[0] = file;
            AtiIPDError.msg(problemSpec,
                            strings[3],
                            args);
            return;
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(theFile)));
        } catch(Exception e) {
            Object args[] = new Object[1];
            args[0] = file;
            AtiIPDError.msg(problemSpec,
                            strings[1],
                            args,
                            e);
            return;
        }
        for(;;) {
            String line = null;
            try {
                line = br.readLine();
            } catch(Exception e) {
                Object args[] = new Object[1];
                args[0] = file;
                AtiIPDError.msg(problemSpec,
                                strings[0],
                                args,
                                e);
            }
            if(line == null) {
                try {
                    br.close();
                } catch(Exception igne) {
                    //ignore
                }
                return;
            }
            line = line.trim();
            if(line.length() == 0) {
                continue;
            }
            StringTokenizer t = new StringTokenizer(line,strings[2]);
            if(t.countTokens() < 2) {
                continue;
            }
            String msg = t.nextToken().trim();
            String oid = t.nextToken().trim();
            table.put(new Integer(Integer.parseInt(oid)),msg);
        }
    }
    
    /**
     * Reads a file from the vendor directory and, for each line
     * whose fields match the expected layout, puts the trailing
     * number (as key) and the first field (as value) into the table.
     * 
     * @param file the name of the file in the vendor directory
     * @param table the table receiving the entries
     * @param problemSpec the name of the caller to use when reporting problems
     */
    public static void parseOIDEnumFile(String file, 
                                            Hashtable table,
                                            String problemSpec) {
                                            
        File theFile = new File(AtiVendorSpecification.vendorDirectory(),file);
        if(!theFile.exists()) {
            Object args[] = new Object[1];
            args[0] = file;
            AtiIPDError.msg(problemSpec,
                            strings[12],
                            args);
            return;
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(theFile)));
        } catch(Exception e) {
            Object args[] = new Object[1];
            args[0] = file;
            AtiIPDError.msg(problemSpec,
                            strings[9],
                            args,
                            e);
            return;
        }
        for(;;) {
            String line = null;
            try {
                line = br.readLine();
            } catch(Exception e) {
                Object args[] = new Object[1];
                args[0] = file;
                AtiIPDError.msg(problemSpec,
                                strings[11],
                                args,
                                e);
            }
            if(line == null) {
                try {
                    br.close();
                } catch(Exception igne) {
                    //ignore
                }
                return;
            }
            line = line.trim();
            if(line.length() == 0) {
                continue;
            }
            if(line.indexOf(strings[8]) == -1) {
                continue;
            }
            StringTokenizer t = new StringTokenizer(line);
            if(t.countTokens() < 6) {
                continue;
            }
            String msg = t.nextToken().trim();
            String secondToken = t.nextToken().toUpperCase();
            if(!secondToken.equals(strings[10])) {
                continue;
            }
            String thirdToken = t.nextToken().toUpperCase();
            if(!thirdToken.equals(strings[7])) {
                continue;
            }
            String fourthToken = t.nextToken();
            if(!fourthToken.equals(strings[13])) {
                continue;
            }
            String fifthToken = t.nextToken();
            if(fifthToken.length() == 1) {
                // a single-character token is followed by one more token before the value
                t.nextToken();
            }
            String oid = t.nextToken().trim();
            table.put(new Integer(Integer.parseInt(oid)),msg);
        }
    }
    
    /**
     * Sets the vendor profile and then resets the state
     * fields through initialize(). Subclasses overriding
     * initialize() should set numStates, currentState and
     * checkForTable (sized numStates).
     */
    @Override
    public void profile(AtiVendorSpecification spec) {
        super.profile(spec);
        initialize();
    }
    
    // resets to a single state whose table is checked
    public void initialize() {
        currentState = 0;
        numStates = 1;
        checkForTable = new boolean [ numStates ];
        checkForTable[0] = true;
    }

    /**
     * Returns the vendor related name item of the profile object
     * if one has been set, otherwise a fixed default name.
     * @return the symbolic name of the vendor ext.
     */
    @Override
    public String getName() {
        if(profile() == null) {
            return strings[6];
        } else {
            return profile().getProperty(strings[4],strings[5]);
        }
    }
    
    private static final String[] strings;

    static {
        strings = new String[16];
        strings[0] = decodeString(toCharArray(""));
        strings[1] = decodeString(toCharArray(""));
        strings[2] = decodeString(toCharArray(""));
        strings[3] = decodeString(toCharArray(""));
        strings[4] = decodeString(toCharArray(""));
        strings[5] = decodeString(toCharArray(""));
        strings[6] = decodeString(toCharArray(""));
        strings[7] = decodeString(toCharArray(""));
        strings[8] = decodeString(toCharArray(""));
        strings[9] = decodeString(toCharArray(""));
        strings[10] = decodeString(toCharArray(""));
        strings[11] = decodeString(toCharArray(""));
        strings[12] = decodeString(toCharArray(""));
        strings[13] = decodeString(toCharArray(""));
        strings[14] = decodeString(toCharArray(""));
        strings[15] = decodeString(toCharArray(""));
    }

    private static char[] toCharArray(String string) {
        char[] chars = string.toCharArray();
        if(chars.length == 1) {
             chars[0] = (char) (chars[0] ^ '{');
         }
        return chars;
    }

    private static String decodeString(char[] input) {
         for(int len = input.length, i = 0; i < len; i++) {
             char encodedChar = input[i];
             char first;
             switch(i % 5) {
                 case 0: first = 109; break;
                 case 1: first = 111; break;
                 case 2: first = 117; break;
                 case 3: first = 49; break;
                 default: first = 123; break;
             }
             input[i] = (char) (encodedChar ^ first);
         }
         return new String(input).intern();
        }
    
}
