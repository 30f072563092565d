package com.zaldavia.discovery.message;

import com.zaldavia.discovery.core.AtiIPDExternalInterface;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class AtiIPDError extends AtiIPDMsg {

	private static final String tag = xorDecode(toXorChars(""));

	// Set while this thread reports a failed interface, so that the report failing in turn is not reported again
	private static final ThreadLocal<Boolean> reportingFailure = new ThreadLocal<Boolean>();

	private static final String[] strings = new String[] {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
	};
	
	public AtiIPDError() {
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if (state == null) return;
		// Increment number of errors for this session
		state.numErrors++;
	}
		
	protected String messageType() {
		return msgType();
	}
	
	// Generate a message
	public static void msg(AtiIPDHost host, String detail, String format, Object args[]) {
		new AtiIPDError().populate(host, null, detail, null, format, args, null).save();
	}
	
	// Generate a message
	public static void msg(AtiIPDHost host, String detail, String format, Object args[], Exception e) {
		new AtiIPDError().populate(host, null, detail, null, format, args, e).save();
	}
	
	// Generate a message
	public static void msg(String detail, String format, Object args[]) {
		new AtiIPDError().populate(null, null, detail, null, format, args, null).save(); 
	}
	
	// Generate a message
	public static void msg(String detail, String format, Object args[], Exception e) {
		new AtiIPDError().populate(null, null, detail, null, format, args, e).save(); 
	}
	
	// Generate a message
	public static void msg(String type, String detail, String format, Object args[]) {
		new AtiIPDError().populate(null, type, detail, null, format, args, null).save(); 
	}
	
	// Generate a message
	public static void msg (String subnet, String address, String detail, Object args[], Exception e) {
		new AtiIPDError().populate(null, subnet, address, null, detail, args, e).save(); 
	}
	
	// Generate a message
	public static void msg (AtiIPDHost host, String subnet, String detail) {
		new AtiIPDError().populate(host, subnet, new StringBuilder().append(strings[2]).append(detail).toString(), null).save();
	}
	
	// Generate a message
	public static void msg (AtiIPDHost host, String subnet, String detail, Exception e) {
		new AtiIPDError().populate(host, subnet, new StringBuilder().append(strings[0]).append(detail).toString(), e).save(); 
	}
	
	// Generate a message
	public static void msg (String subnet, String detail) {
		new AtiIPDError().populate(null, null, subnet, new StringBuilder().append(strings[1]).append(detail).toString(), null).save(); 
	}
	
	// Generate a message
	public static void msg (String subnet, String detail, Exception e) {
		new AtiIPDError().populate(null, null, subnet, new StringBuilder().append(strings[4]).append(detail).toString(), e).save(); 
	}
		
	// Generate a message
	public static void msg (String subnet, String address, String detail) {
		new AtiIPDError().populate(subnet, address, new StringBuilder().append(strings[15]).append(detail).toString(), null).save(); 
	}
		
	// Generate a message
	public static void msg (String subnet, String address, String detail, Exception e) {
		new AtiIPDError().populate(subnet, address, new StringBuilder().append(strings[3]).append(detail).toString(), e).save(); 
	}
		
	// Return the Message Type
	public static String msgType () {
		return "";
	}

	// Close Log File
	public static void closeLogs () {
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if (state == null) return;
		try {
			if (state.errorLog != null) state.errorLog.close();
		} catch (Exception e) {
		}
		state.errorLog = null;
	}
		
	public static int numErrors () {
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if (state == null) return -1;
		return state.numErrors;
	}
		
	// Save these objects to the Logger
	protected void save() {
		
		super.save();
		
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if (state == null) return;

		// Next, write out details to the error log file
		if (state.logEnable) writeError();
		
		// Then, send this message to the external interface, if configured
		AtiIPDExternalInterface ei = (AtiIPDExternalInterface)state.externalInterface;
		if (ei != null) {
			try {
				ei.errorMessage(subnet, address, translatedMessage, exception);
			} catch (Exception e) {
				// Send an error message to the Debug Logger.
				debugFailure(strings[14], new StringBuilder().append(strings[11]).append(e).toString());
			}
		}
		
		// Also send this message to the recorder interface, if configured
		ei = (AtiIPDExternalInterface)state.recorderInterface;
		if (ei != null) {
			try {
				ei.errorMessage(subnet, address, formattedMessage, exception);
			} catch (Exception e) {
				// Send an error message to the Debug Logger.
				debugFailure(strings[13], new StringBuilder().append(strings[12]).append(e).toString());
			}
		}
	}

	// Sends an interface's failure to the Debug Logger, unless this thread is reporting a failed interface already
	private static void debugFailure(String tag, String text) {
		if (reportingFailure.get() != null) return;
		reportingFailure.set(Boolean.TRUE);
		try {
			AtiIPDDebug.msg(tag, text);
		} finally {
			reportingFailure.remove();
		}
	}

	// Write the Errors to the Error Log
	protected void writeError() {
		
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if (state == null) return;
		if (state.logsClosed) return;

		if (state.errorLog == null) {
			if (!state.checkedWriteErrorLog) {
				if (AtiProperties.config().hasProperties()) {
					state.checkedWriteErrorLog = true;
					prepareLogDirectory();
					if (state.logDirectory == null) return;
					String fileName = AtiProperties.config().getProperty(strings[9], strings[6]);
					File file = new File (state.logDirectory, fileName);
					try {
						state.errorLog = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
					} catch (Exception e) {
						AtiIPDDebug.msg(strings[8], new StringBuilder().append(strings[7]).append(e).toString());
						return;
					}
				}
			}
		}
		if (state.errorLog != null) {
			synchronized (state.errorLog) {
				try {
					state.errorLog.write(formattedMessage);
					state.errorLog.flush();
				} catch (Exception e) {
					AtiIPDDebug.msg(strings[5], new StringBuilder().append(strings[10]).append(e).toString());
				}
			}
		}
	}

	private static char[] toXorChars(String s) {
		char[] chars= s.toCharArray();
		if (chars.length == 1)
			chars[0] ^=  0x67;
		return chars;
	}
	private static String xorDecode(char[] cyphertext) {
		 for(int i=0, c=cyphertext.length; i<c; i++) {
			switch (i % 5) {
			case 0:
				cyphertext[i] ^= '_';
				break;
			case 1:
				cyphertext[i] ^= 'k';
				break;
			case 2:
				cyphertext[i] ^= 'f';
				break;
			case 3:
				cyphertext[i] ^= '%';
				break;
			case 4:
				cyphertext[i] ^= 'g';
				break;
		}
	}
	return new String(cyphertext).intern();
	}
}
