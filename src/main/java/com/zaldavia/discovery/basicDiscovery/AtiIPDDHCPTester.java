/*
 * Checks one discovery host on its own thread: the constructor starts a thread that runs checkDHCP
 * and then hands the host back to the processor through finishedTester. checkDHCP opens a JNDI
 * InitialContext whose environment embeds the host's address, looks up one value and sets the
 * node's DHCP flag from it, then closes the context. Exceptions from creating, querying and
 * closing the context are caught and ignored, so run still reaches finishedTester.
 */
package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.core.AtiBasicDiscoveryHost;
import com.zaldavia.discovery.message.AtiIPDDebug;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

public class AtiIPDDHCPTester implements Runnable{
	/**
	 * lookupStrings is declared further down but is static, so it is filled at class
	 * initialization, before any instance initializer reads index 0.
	 */
	private String 												testerName = lookupStrings[0];
	private AtiIPDDHCPProcessor                                 processor;
	private AtiBasicDiscoveryHost                               host;
	private Thread                                              thread;

	public void run(){
		checkDHCP();
		processor.finishedTester(host);
	}

	public AtiIPDDHCPTester(AtiIPDDHCPProcessor procIn, AtiBasicDiscoveryHost hostIn){
		processor = procIn;
		host = hostIn;
		// Both fields are assigned before start, so the new thread's run sees them; the thread
		// joins the caller's thread group and is named from lookupStrings[1] plus the address.
		thread = new Thread (Thread.currentThread().getThreadGroup(), this,
							lookupStrings[1] + host.address());
		thread.start();
	}

	/**
	 * Looks up the host through JNDI and records whether it uses DHCP
	 */
	private void checkDHCP(){
		Context	dirContext = null;
		String			 addr;
		boolean			   ok;
		addr = host.address();
		ok = false;
		Hashtable dirProps=new Hashtable(5, 0.75f);
		dirProps.put(lookupStrings[2], lookupStrings[3]);
		// The second entry puts the host address between lookupStrings[9] and lookupStrings[4].
		dirProps.put(lookupStrings[5], 
					 lookupStrings[9]+addr+lookupStrings[4]);
			try{
				dirContext=new InitialContext(dirProps);
				ok = true;
			}catch(Exception exc){
			}
			// If the context could not be created, ok stays false and neither the OS nor the DHCP
			// flag on the node is touched.
			if(ok){
				Object obj;
				int		val;
				((AtiBasicDiscoveryHost) this.host).node.os().isWindows(true);
				try{
					obj = dirContext.lookup(lookupStrings[8]);
					// A non-Integer result or a failed lookup leaves isDHCP unchanged; the value 2
					// sets it true, and any other integer sets it false.
					if(obj instanceof Integer){
						val = ((Integer) obj).intValue();
								if(2 == val){
								AtiIPDDebug.msg(host, testerName, lookupStrings[7]);
								((AtiBasicDiscoveryHost) host).node.isDHCP(true);  
							}
							if(2 != val || AtiEntityMIBRecord.traceEnabled != 0){
								AtiIPDDebug.msg(host, testerName, lookupStrings[6]);
								((AtiBasicDiscoveryHost) host).node.isDHCP(false);
						}
					}				
				}catch(Exception e){
				
				}
			}
			
		try{
			if(dirContext != null){
				// Closing has its own try, so a failure here is ignored and run still reports the
				// host.
				dirContext.close();
			}
		}catch(Exception e){
		
		}
	}

/*
 * Decodes the obfuscated string constants.
 */
	private static char[] decodeChars(String keyWord) {
		char[] 	chars = keyWord.toCharArray();
		
		if(chars.length == 1) chars[0] ^= 125;
	  
		return chars;
	}
  
	private static String decodeString(char[] chars) {
		char             mask;
		int      		 i;
		int		 		 length = chars.length;
		
  		for(i=0; i<length; i++){
  			// Each character is XORed with a mask picked by its position modulo 5, so position 7
  			// gives 7 % 5 = 2 and mask 115; the default branch is never reached, because i is
  			// never negative.
  			switch(i % 5) {
  				case 0:
  					mask = 90;
  					break;
  				case 1:
  					mask = 60;
  					break;
  				case 2:
  					mask = 115;
  					break;
  				case 3:
  					mask = 125;
  					break;
  				case 4:
  					mask = 125;
  					break;
  			  	default:
  			  		mask = 125;
  			  	    break;
  		  }
  		  chars[i] ^= mask;
  		}
  		
  		return new String(chars).intern();
	}
  
	private static final String[] lookupStrings = {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))};
}
