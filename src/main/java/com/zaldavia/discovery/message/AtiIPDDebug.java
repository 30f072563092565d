/*
 * Builds debug messages through the inherited populate methods, and save forwards them only when
 * debug logging is on in the shared discovery state. The flag is read from configuration once and
 * then cached. When it is on, the message goes to the superclass save and then to the external and
 * recorder interfaces, if they are set. A failing interface is reported through AtiIPDError, whose
 * own interface failures come back here only once per thread.
 */
package com.zaldavia.discovery.message;

import com.zaldavia.discovery.core.AtiIPDExternalInterface;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiProperties;

public class AtiIPDDebug extends AtiIPDMsg {

	private static final String[] strings = new String[] {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))
	};

	protected String messageType() {
		return "";
	}
	
	// Generate a message
	public static void msg(AtiIPDHost host, String detail, String formattedMsg) {
		new AtiIPDDebug().populate2(host, detail, formattedMsg, null).save();
	}
	
	// Generate a message
	public static void msg (String detail, String formattedMsg) {
		new AtiIPDDebug().populate(null, null, detail, formattedMsg, null, null, null).save(); 
	}
	
	// Generate a message
	public static void msg (String subnet, String address, String formattedMsg) {
		new AtiIPDDebug().populate2(subnet, address, formattedMsg, null).save(); 
	}
		
	// Save these objects to the Logger
	protected void save() {
		
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if (state == null) return;
		
		// Determine if we should log the Debug msg
		if (!state.checkedLogDebug) {
			if (AtiProperties.config().hasProperties()) {
				state.checkedLogDebug = true;
				state.logDebug = AtiProperties.config().getPropertyAsBoolean(strings[1], strings[3]);
			}
		}
		if (state.logDebug) {
			super.save();
			// Send debug messages to the external interface, if configured
			AtiIPDExternalInterface ei = (AtiIPDExternalInterface)state.externalInterface;
			if (ei != null) {
				try {
					ei.debugMessage(subnet, address, formattedMessage);
				} catch (Exception e) {
					// Send an error message to the Error Logger
					AtiIPDError.msg(strings[0], strings[5], e);
				}
			}
			ei = (AtiIPDExternalInterface)state.recorderInterface;
			if (ei != null) {
				try {
					ei.debugMessage(subnet, address, formattedMessage);
				} catch (Exception e) {
					// Send an error message to the Error Logger
					AtiIPDError.msg(strings[4], strings[2], e);
				}
			}
		}
	}

	private static char[] toXorChars(String s) {
		char[] chars= s.toCharArray();
		if (chars.length == 1)
			chars[0] ^=  0x24;
		return chars;
	}
	private static String xorDecode(char[] cyphertext) {
		 for(int i=0, c=cyphertext.length; i<c; i++) {
			switch (i % 5) {
			case 0:
				cyphertext[i] ^= ' ';
				break;
			case 1:
				cyphertext[i] ^= 2;
				break;
			case 2:
				cyphertext[i] ^= 23;
				break;
			case 3:
				cyphertext[i] ^= '@';
				break;
			case 4:
				cyphertext[i] ^= '$';
				break;
		}
	}
	return new String(cyphertext).intern();
	}
}
