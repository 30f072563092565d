/*
 * Fires when the processor's timer reaches a probe's timeout and forces that probe to exit,
 * passing itself to the probe's kill as the source. The probe links itself through the probe field
 * when it sets a work timer, and clears the field when it cancels.
 */
package com.zaldavia.discovery.core;

import java.util.TimerTask;

/**
 * 
 * Set the timer anywhere you want, preferably cancel when not using.
 *
 */
public class AtiIPDSynchronousProbeTimer extends TimerTask {

	private static final String typeName = xorDecode(toXorChars(""));
	
	private String subType = "";
	AtiIPDSynchronousProbe probe;
	
	
	public void run() {
		// A null probe means the timer was cancelled or never attached, so firing must not kill
		// anything.
		if (probe == null)
			return;
		probe.kill(this);
	}
	
	
	public void setSubType(String subType) {
		this.subType = subType;
	}
	
	
	public void setProbe(AtiIPDSynchronousProbe probe) {
		this.probe = probe;
	}
	
	
	public String type() {
		return typeName;
	}
	/**
	 * kill logs this text as the cause of the timeout.
	 */
	public String toString() {
		return type() + "" + subType;
	}
	
	
	private final static char[] toXorChars(String original) {	
        char[] cbuf = original.toCharArray(); 
        if (cbuf.length == 1)
            cbuf[0] = (char)(cbuf[0] ^ 0x65);
        return cbuf;
    }
    
    
    private final static String xorDecode(char[] data) {
        int i = data.length;
        // Each char is XORed with a key chosen by its position modulo 5.
        for (int c = 0; c < i; c++) {
        	switch(c % 5) {
        		case 0 : data[c] = (char)((int)data[c] ^ 81);
        			break;
        		case 1 : data[c] = (char)((int)data[c] ^ 27); 
        			break;
        		case 2 : data[c] = (char)((int)data[c] ^ 1);
        			break;
        		case 3 : data[c] = (char)((int)data[c] ^ 48);
        			break;
        		default : data[c] = (char)((int)data[c] ^ 101); 
        			break;
        	}
        }
        return new String(data).intern();
    }
	
}
