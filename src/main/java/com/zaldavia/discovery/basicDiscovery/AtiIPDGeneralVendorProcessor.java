/*
 * Vendor processor whose name and property prefix are fixed strings, built once when the class
 * loads by passing each literal through xorChars and then decodeChars.
 */
package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.vendorcore.AtiIPDVendorProcessor;

public class AtiIPDGeneralVendorProcessor extends AtiIPDVendorProcessor{
	   /**
	    * Index 1 is returned by name and index 0 by propertyPrefix.
	    */
	   private static final String[]		 vendorStrings = {
		  decodeChars(xorChars("")),
		  decodeChars(xorChars(""))};
	   
	public AtiIPDGeneralVendorProcessor(AtiIPDDiscovery discoveryIn) {
		super(discoveryIn);
	}
	
	public String name(){return (vendorStrings[1]);}

	public String propertyPrefix(){return vendorStrings[0];}
	
	private static char[] xorChars(String keyWord) {
		   char[]   chars = keyWord.toCharArray();
		   
		   // Only a one-character input is changed here, by XOR with 86; longer inputs pass
		   // through unchanged to decodeChars.
		   if(chars.length == 1) chars[0] ^= 86;

		   return chars;
		}

	private static String decodeChars(char[] chars) {
		char             mask;
		int      		 i;
		int		 		 length = chars.length;
		
  		for(i=0; i<length; i++){
  			// The mask cycles through five values by position, so position 6 gives 6 % 5 = 1 and
  			// mask 18.
  			switch(i % 5) {
  				case 0:
  					mask = 83;
  					break;
  				case 1:
  					mask = 18;
  					break;
  				case 2:
  					mask = 94;
  					break;
  				case 3:
  					mask = 53;
  					break;
  				case 4:
  					mask = 86;
  					break;
  			  	default:
  			  		mask = 86;
  			  	    break;
  		  }
  		  chars[i] ^= mask;
  		}
  		
  		return new String(chars).intern();
	}
}
