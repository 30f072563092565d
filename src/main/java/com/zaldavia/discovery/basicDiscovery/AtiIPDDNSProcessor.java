package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSynchronousProbe;
import com.zaldavia.discovery.core.AtiIPDSynchronousProcessor;
import com.zaldavia.discovery.domain.AtiIPDNode;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;

public class AtiIPDDNSProcessor extends AtiIPDSynchronousProcessor{
	private static final String 	processorName = decodeChars(
			xorChars(""));
	private boolean dnsActive;
		
	public AtiIPDDNSProcessor(AtiIPDDiscovery discoveryIn){
		super(discoveryIn);
	}

	/**
	 * Returns a string name for this processor
	 * @return
	 */
	public String name() {return processorName;}

	/**
	 * Tells how many hosts this processor can do at once
	 * 
	 * @return
	 */
	public int maxHosts(){
		AtiDiscoveryState state;
		
		state = AtiDiscoveryState.getState();
		AtiIPDNode.dnsLookup();	// the DNS settings reach the state on the lookup's first use
		if (null == state || false == state.dnsUseProcessor) {
            dnsActive = false;
        } else {
            dnsActive = true;
            return state.dnsProcessorMaxConcurrent;
        }

		return 0;
	}

	/*
	 * Decides if the input host needs discovery using this processor.  
	 * @param hostIn
	 */
	public boolean processHost(AtiIPDHost hostIn){
		
		if(dnsActive) return true;
	
		return false;
	}

	/**
	 * Returns the probe instance for discovery of input host
	 * @param hostIn
	 * @param groupIn
	 */
	public AtiIPDSynchronousProbe getProbe(AtiIPDHost hostIn, ThreadGroup groupIn, String pathIn){
		return new AtiIPDDNSTester(groupIn, pathIn);
	}

	/**
	 * Sets credentials to use for discovery
	 * @param hostIn
	 * @param probeIn
	 */
	public void setCredentialsForProbe(AtiIPDHost hostIn, AtiIPDSynchronousProbe probeIn){
		
	}
	
	private static char[] xorChars(String keyWord) {
		   char[]   chars = keyWord.toCharArray();
		   
		   if(chars.length == 1) chars[0] ^= 44;

		   return chars;
		}

	private static String decodeChars(char[] chars) {
		char             mask;
		int      		 i;
		int		 		 length = chars.length;
		
  		for(i=0; i<length; i++){
  			switch(i % 5) {
  				case 0:
  					mask = 100;
  					break;
  				case 1:
  					mask = 52;
  					break;
  				case 2:
  					mask = 25;
  					break;
  				case 3:
  					mask = 46;
  					break;
  				case 4:
  					mask = 44;
  					break;
  			  	default:
  			  		mask = 44;
  			  	    break;
  		  }
  		  chars[i] ^= mask;
  		}
  		
  		return new String(chars).intern();
	}
}
