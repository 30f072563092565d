/*
 * Collects the version of every loaded vendor specification and writes them, sorted by node name,
 * into a manifest file in the vendor directory, one tab-separated line per specification. execute
 * drives the run: it first stores four configuration properties, including the destination
 * directory, then calls getLocalManifest to fill the shared entries map, then generateManifest to
 * write that map out, and finally closes the logs. main checks for two arguments and runs execute
 * on a worker thread created in an AtiDiscoveryState thread group, waiting for it to finish.
 */
package com.zaldavia.discovery.vendorcore;

import com.zaldavia.discovery.message.AtiIPDMsg;
import com.zaldavia.discovery.message.AtiIPDProgress;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * This class is a utility that can be used to generate a manifest file.
 * A manifest file is a listing of the vendor specifications found in
 * the vendor directory together with their version numbers.
 * <br><br>Syntax:<br><br>
 *           execute(String destinationDirectory,String fileName)
 */
public class AtiVendorManifestGenerator {

    /**
     * Shared between the two steps: getLocalManifest fills it and generateManifest reads it.
     * TreeMap keeps keys sorted, so manifest lines come out in node-name order, and a repeated
     * node name keeps only its last version. It is never cleared, so calling getLocalManifest
     * twice on one instance merges both loads.
     */
    TreeMap<String, String> entries = new TreeMap<>();
    
    public void execute(String destinationDirectory,String fileName) {
        // The properties are set before anything is loaded or written. The destination directory
        // goes only into the configuration, because generateManifest resolves the file against
        // AtiVendorSpecification.vendorDirectory() and not against this parameter.
        AtiProperties.config().setProperty(strings[19],destinationDirectory);
        AtiProperties.config().setProperty(strings[24],strings[21]);
        AtiProperties.config().setProperty(strings[23],strings[22]);
        AtiProperties.config().setProperty(strings[18],strings[20]); 
        getLocalManifest();
        generateManifest(fileName);
        AtiIPDMsg.closeLogs();
    }
    
    public void generateManifest(String name) {
    	AtiIPDProgress.msg(strings[11],strings[5]);
    	// Any existing manifest is deleted first, so the output is rebuilt from entries alone
    	// rather than appended.
    	File manifestFile = new File(AtiVendorSpecification.vendorDirectory(),name);
        if(manifestFile.exists()) {
        	try {
        		manifestFile.delete();
        	} catch(Exception e) {
        	AtiIPDProgress.msg(strings[10],
        			                        strings[1]);
        	return;
        	}
        }
        BufferedWriter bufferWriter = null;
        try {
        	// If the file cannot be opened, the error is reported and the method returns without
        	// writing anything.
        	bufferWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(manifestFile)));
        } catch(Exception e) {
        	AtiIPDProgress.msg(strings[9],
        			                        strings[6] + e);
        	e.printStackTrace(System.out);
        			return;
        }
    	// Each entry becomes one line of the form name, tab, version; for example, node "abc" with
    	// version "1.2" gives "abc\t1.2". Each line is flushed on its own, and a failed write is
    	// reported and skipped so the remaining entries are still attempted.
    	Iterator it = entries.keySet().iterator();
    	while(it.hasNext()) {
    		String pack = (String) it.next();
    		String version = entries.get(pack);
    		try {
    			bufferWriter.write(pack + "\t" + version);
    			bufferWriter.newLine();
    			bufferWriter.flush();
    		} catch (Exception e) {
    			AtiIPDProgress.msg(strings[2],
    				                    strings[0] + e);
    			e.printStackTrace(System.out);
    				continue;
    		}
    	}
    	try {
    		bufferWriter.close();
    	} catch(Exception e) {
    	AtiIPDProgress.msg(strings[8],
                strings[4] + e);
    	e.printStackTrace(System.out);
    	return;
    	}
    	// The completion message is reached only if close succeeded.
    	AtiIPDProgress.msg(strings[7],strings[3]);
    }
    
    public void getLocalManifest() {
		AtiIPDProgress.msg(strings[14],
				                    strings[15]);
    	// Specifications are loaded first so that nodeTable() holds them; each key is a node name
    	// and its value is the specification whose version() is recorded.
    	AtiVendorSpecification.loadVendorSpecifications();
    	Enumeration enumeration = AtiVendorSpecification.nodeTable().keys();
    	while(enumeration.hasMoreElements()) {
    		String node = (String) enumeration.nextElement();
    		AtiVendorSpecification spec = (AtiVendorSpecification) AtiVendorSpecification.nodeTable().get(node);
    		entries.put(node,spec.version());
    	}
    	AtiIPDProgress.msg(strings[12],
    			                          strings[13] + entries.size() + strings[16]);
    	return;
    }
    
    public static void main(String[] args) {
    	try {
            // A missing first or second argument throws ArrayIndexOutOfBoundsException here, which
            // prints a usage line and ends without generating anything.
            System.out.println(args[0]);
            System.out.println(args[1]);
        } catch(Exception e) {
            System.out.println(strings[17]);
            return;
        }
        AtiVendorManifestGenerator generator = new AtiVendorManifestGenerator();
        // vendor specifications and messages are kept in a discovery state: run inside one
        Thread worker = new Thread(new AtiDiscoveryState(AtiVendorManifestGenerator.class.getName()),
                () -> generator.execute(args[0],args[1]));
        worker.start();
        // join makes main wait for the worker; an interrupt while waiting is ignored and main
        // simply returns.
        try { worker.join(); } catch (InterruptedException e) { }
    }
    
    /**
	 * Constants used in this class
	 */
	private static final String[] strings;

    static {
    	// The table is built once, when the class loads, and is shared by every instance and by
    	// main.
    	strings = new String[25];
    	strings [0] = decodeString(toCharArrayXor(""));
    	strings [1] = decodeString(toCharArrayXor(""));
    	strings [2] = decodeString(toCharArrayXor(""));
    	strings [3] = decodeString(toCharArrayXor(""));
    	strings [4] = decodeString(toCharArrayXor(""));
    	strings [5] = decodeString(toCharArrayXor(""));
    	strings [6] = decodeString(toCharArrayXor(""));
    	strings [7] = decodeString(toCharArrayXor(""));
    	strings [8] = decodeString(toCharArrayXor(""));
    	strings [9] = decodeString(toCharArrayXor(""));
    	strings [10] = decodeString(toCharArrayXor(""));
    	strings [11] = decodeString(toCharArrayXor(""));
    	strings [12] = decodeString(toCharArrayXor(""));
    	strings [13] = decodeString(toCharArrayXor(""));
    	strings [14] = decodeString(toCharArrayXor(""));
    	strings [15] = decodeString(toCharArrayXor(""));
    	strings [16] = decodeString(toCharArrayXor(""));
    	strings [17] = decodeString(toCharArrayXor(""));
    	strings [18] = decodeString(toCharArrayXor(""));
    	strings [19] = decodeString(toCharArrayXor(""));
    	strings [20] = decodeString(toCharArrayXor(""));
    	strings [21] = decodeString(toCharArrayXor(""));
    	strings [22] = decodeString(toCharArrayXor(""));
    	strings [23] = decodeString(toCharArrayXor(""));
    	strings [24] = decodeString(toCharArrayXor(""));
    	
    }
    
    /**
     * Only a one-character input gets an extra XOR with '1' before decodeString runs; longer
     * inputs pass through unchanged.
     */
    private static char[] toCharArrayXor(String string) {
        char[] result = string.toCharArray();
        if(result.length == 1) {
            result[0] = (char) (result[0] ^ '1');
        }
        return result;
    }

    private static String decodeString(char[] input) {
        // Each character is XORed with a key chosen by its position modulo 5, so positions 0 and 5
        // use the same key. XOR undoes itself, so applying the same key again restores the input.
        // intern returns the pooled copy of the result.
        for(int len = input.length, i = 0; i < len; i++) {
            char encodedChar = input[i];
            char first = '1';
            switch(i % 5) {
                default: break;
                case 0: first = '\u007f'; break;
                case 1: first = 'j'; break;
                case 2: first = '/'; break;
                case 3: first = 'k';
            }
            input[i] = (char) (encodedChar ^ first);
        }
        return new String(input).intern();
    }

}
