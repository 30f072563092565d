package com.zaldavia.discovery.message;

import com.zaldavia.discovery.core.AtiIPDExternalInterface;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiExternalString;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Discovery Message handling
 *
 */

public abstract class AtiIPDMsg
{
	
	/**
	 * ResourceBundle for locale-specific external strings
	 */
	public	static ResourceBundle bundle;
	
	/**
	 * ResourceBundle for English language
	 */
	public	static ResourceBundle english;
	

  	/**
  	 * Formatter used for the message timestamp
  	 */
  	private static SimpleDateFormat timeFormat;
  	
	private static FieldPosition fieldPosition;

	
	/**
	 * Scrambled strings used for padding, property keys, defaults and log texts
	 */
	private static final String [] strings = {
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble ("")),
		unscramble (scramble (""))
	};
	
	
	protected static final String addressPad =	unscramble (scramble (""));
	
	protected static final String functionPad =	unscramble (scramble (""));
	
	
	static
	{
		bundle = ResourceBundle.getBundle (			
			unscramble (scramble("")),
			AtiExternalString.getLocale ());
	
		english = ResourceBundle.getBundle (
			unscramble (scramble("")),
			AtiExternalString.getEnglish ());
		
    	timeFormat = new SimpleDateFormat (
    			unscramble (scramble("")));
    	
    	fieldPosition = new FieldPosition (3);
    	
	}
	
  
	/**
	 * Close any open logs.  A convenience to allow changing log files
	 */
	public	static	void	closeLogs ()
	{
		AtiDiscoveryState state = AtiDiscoveryState.getState ();
			
		if (state == null) return;
		
		state.logsClosed = true;
		try {
			if (state.rawLog != null) state.rawLog.close ();
		}
		catch (Exception e) {;}
		state.rawLog = null;
		
		try {
			if (state.stackLog != null) state.stackLog.close ();
		}
		catch (Exception e) {;}
		state.stackLog = null;
		
		AtiIPDError.closeLogs ();
	}
	
	
	/**
	 * Convenience method for messages with a host and explicit message text
	 */
	AtiIPDMsg populate (
		AtiIPDHost host, String function, String message, Exception exception)
	{
		return populate (host, null, function, message, exception);
	}
	
	
	/**
	 * Convenience method for messages with host, address and explicit message text
	 */
	AtiIPDMsg populate (
		AtiIPDHost host, String address, String function, String message, Exception exception)
	{
		return populate (host, address, function, message, null, null, exception);
	}
	
	
	/**
	 * Convenience method for messages that supply address and function explicitly
	 */
	AtiIPDMsg populate (
		String address, String function, String message, Exception exception)
	{
		return populate (null, address, function, message, exception);
	}
	
	
	/**
	 * Convenience method for externalized messages looked up by key
	 */
	AtiIPDMsg populate (
		AtiIPDHost host, String function, String key, Object [] args,
		Exception exception)
	{
		return populate (host, null, function, null, key, args, exception);
	}
	
	/**
	 * Convenience method for messages with explicit text and no key
	 */
	AtiIPDMsg populate2 (
		AtiIPDHost host, String function, String message, Exception exception)
	{
		return populate (host, null, function, message, null, null, exception);
	}
	
	
	/**
	 * Convenience method for externalized messages whose address and function are supplied explicitly
	 */
	AtiIPDMsg populate (
		String address, String function, String key, Object [] args,
		Exception exception)
	{
		return populate (null, address, function, null, key, args, exception);
	}
	
	/**
	 * Convenience method for messages with explicit address, explicit text and no key
	 */
	AtiIPDMsg populate2 (
		String address, String function, String message, Exception exception)
	{
		return populate (null, address, function, message, null, null, exception);
	}
	
	
	/**
	 * Complete message init
	 */
	AtiIPDMsg populate (
		AtiIPDHost host, String address, String function, String message,
		String key, Object [] args, Exception exception)
	{
		
		if ((host == null) && (address == null)) 
		{
			this.address = strings [31];
			subnet = strings [32];
		}
		else
		if (host != null) 
		{
			this.address = host.compressedAddress ();
			if (host.subnet () != null) 
				subnet = host.subnet ().address ();
			else
				subnet = strings [28];
		}
		else
		{
			this.address = address;
			subnet = strings [29];
		}
		
		this.function = (function == null) ? "" : function;	// a message without a function is written with none
		if (this.function.length () > strings [33].length ()) 
			this.function = function.substring (0, strings [30].length ());
		
		// Explicit text is used as is; otherwise look up both the translated and the English string
		if (message != null) 
		{
			this.message = message;
			translatedMessage = message;
		}
		else
		if ((args == null) || (args.length == 0))
		{
			translatedMessage = AtiExternalString.getString (bundle, key);
			this.message = AtiExternalString.getString (english, key);
		}
		else
		{
			translatedMessage = AtiExternalString.getString (bundle, key, args);
			this.message = AtiExternalString.getString (english, key, args);
		}
		
		this.exception = exception;
		
		timeStamp = new Date ();
		
		return this;
		
	}


	/**
	 * Return the message type for this message.
	 */
	protected abstract String messageType ();
	
	
	/**
	 * The formatted string to be logged into the message file.
	 */
	protected String formattedMessage;
	
	
	protected String translatedMessage;
	
	/**
	 * The subnet address that identifies the host in a message
	 */
	protected String subnet;

	/**
	 * The host address of the node that the discovery engine is currently working on.
	 */
	protected String address;
	
	/**
	 * The function reporting the message; truncated when too long
	 */
	protected String function;
	
	/**
	 * The English form of the message text.
	 */
	protected String message;
	
	/**
	 * Cause of the problem; may be null
	 */
	protected Exception exception;
	
	
	protected Date timeStamp;
	
	
	protected String formatMsgForFile ()
	{
		StringWriter temp = new StringWriter (200);
	
		synchronized (timeFormat) { timeFormat.format (timeStamp, temp.getBuffer (), fieldPosition); }
		temp.write (" ");
		temp.write (messageType ());
		temp.write (" ");
		temp.write (function);
		temp.write (strings [3].substring (function.length ()));
		temp.write (address);
		if (address.length () < strings [1].length ()) 
			temp.write (strings [2].substring (address.length ()));
		temp.write (strings [5]);
		temp.write (message);
		
		if (exception != null)
		{
			temp.write (strings [4] + AtiIPDError.numErrors ());
			temp.write (strings [0]);
			temp.write (exception.toString ());
			temp.write ("");
		}

		temp.write (13);
		temp.write (10);

		return temp.toString ();
      	
	}


	/**
	 * Set the directory name where we want to open the log
	 */
  public static void setDefaultLogDirectory (String name)
  {
  	
  	AtiDiscoveryState state = AtiDiscoveryState.getState ();
  	if (state == null) return;
  	
		state.defaultLogDirectory = name;
  
  }	// setDefaultLogDirectory ()
  
    
  static void prepareLogDirectory ()
  {
  	
  	AtiDiscoveryState state = AtiDiscoveryState.getState ();
  	if (state == null) return;
  	
		if (state.logDirectory != null) return;
		
			String name = AtiProperties.config ()
			  .getProperty (strings [23], state.defaultLogDirectory);
			if (name == null) 
			{
				AtiIPDDebug.msg (strings [16], strings [22] + state.defaultLogDirectory);
			  name = state.defaultLogDirectory;
			}
			
			if (AtiProperties.config ().getPropertyAsBoolean (strings [24], strings [25]))
				// Use explicitly named log directory
				state.logDirectory = new File (name);
			else
				// Resolve log directory relative to the configured parent directory
				state.logDirectory = new File (AtiProperties.config ().getProperty (strings [20]), name);
	
			if (! state.logDirectory.exists ())
			{
				AtiIPDDebug.msg (strings [18], strings [17]
				  + state.logDirectory.getAbsolutePath ());
				state.logDirectory = null;
				return;
			}
	
			boolean useSubdir = AtiProperties.config ().getPropertyAsBoolean (strings [19], strings [26]);
			String subdir = AtiProperties.config ().getProperty (strings [21], "");
			if (! useSubdir)		
				return;
			
			if ((subdir != null) && (subdir.length () > 0))
				state.logDirectory = new File (state.logDirectory, subdir);
			else
				state.logDirectory = new File (state.logDirectory, AtiDiscoveryState.discoveryName	());
			
			try 
			{
				state.logDirectory.mkdir ();
			}
			catch (Exception e)
			{
				AtiIPDError.msg (strings [27], strings [15] + state.logDirectory);
				state.logDirectory = null;
			}
  
  }	// prepareLogDirectory ()


	public static void cleanLogs ()
	{

		prepareLogDirectory ();
		
		deleteLogFile (strings [39], strings [34]);
		deleteLogFile (strings [37], strings [36]);
		deleteLogFile (strings [38], strings [35]);
 		
	}	// cleanLogs ()
	
	
	private static void deleteLogFile (String property, String dflt)
	{

		AtiDiscoveryState state = AtiDiscoveryState.getState ();
		if (state == null) return;
		
	  String filename = AtiProperties.config ().getProperty (property, dflt);
		File file = new File (state.logDirectory, filename);
		try { file.delete (); } catch (Exception e) {;}
 		
	}	// deleteLogFile ()
	
	
  
	
	/**
	 * Formats the message and writes it to the log file when logging is enabled
	 */
	protected void save ()
	{
		
		AtiDiscoveryState state = AtiDiscoveryState.getState ();
		if (state == null) return;
		
		if (! state.checkedLogEnable && AtiProperties.config ().hasProperties ()) 
		{
			
			state.checkedLogEnable = true;
			
			state.logEnable = AtiProperties.config ().
				getPropertyAsBoolean (strings [40], strings [41]);
			
		}
		
		formattedMessage = formatMsgForFile ();
		
		if (! state.logEnable) return;
		
		writeRaw ();

	}  // save ()
	
	
	public static void setExternalInterface (AtiIPDExternalInterface x)
	{
		AtiDiscoveryState state = AtiDiscoveryState.getState ();
		if (state == null) return;
		state.externalInterface = x;
		
	} // setExternalInterface ()
	
	public static void setRecorderInterface (AtiIPDExternalInterface x)
	{
		AtiDiscoveryState state = AtiDiscoveryState.getState ();
		if (state == null) return;
		state.recorderInterface = x;
		
	}	// setRecorderInterface ()
	
	/**
	 * Writes the formatted message to the raw log, opening the log on first use
	 */
	protected void writeRaw ()
	{
		
		AtiDiscoveryState state = AtiDiscoveryState.getState ();
		if (state == null) return;
		
		if (state.logsClosed) return;
		
		if (state.rawLog != null) ;
		else
		if (state.checkedWriteRawLog) return;
		else
		if (! AtiProperties.config ().hasProperties ()) return;
		else
		{
			
			state.checkedWriteRawLog = true;
	
			prepareLogDirectory ();
			if (state.logDirectory == null) return;
			
			String tempName = AtiProperties.config ().getProperty (strings [43], strings [44]);
			state.logFile = new File (state.logDirectory, tempName);
			try {
				state.rawLog = new BufferedWriter (new OutputStreamWriter
					 (new FileOutputStream (state.logFile))); 
			}
			catch (Exception e)
			{
				AtiIPDDebug.msg (strings [42], strings [45] + e);
				e.printStackTrace (System.out);
				return;
			}
			
		}
		
		synchronized (state.rawLog)
		{
					
			try
			{
				state.rawLog.write (formattedMessage);
				state.rawLog.flush ();
			}
			catch (Exception e) {;}
	
		}
		
		if (exception != null) writeStack ();
		
	}  // writeRaw ()
	
	/**
	 * Writes the exception stack trace to the exception log, opening the log on first use
	 */
	protected void writeStack ()
	{
		
		AtiDiscoveryState state = AtiDiscoveryState.getState ();
		if (state == null) return;
		
		if (state.stackLog == null)
		{
			
			if (state.checkedWriteStackLog) return;
			
			state.checkedWriteStackLog = true;
			
			prepareLogDirectory ();
			if (state.logDirectory == null) return;
			
			String fileName = AtiProperties.config ().getProperty (strings [6], strings [14]);
			state.exceptionFile = new File (state.logDirectory, fileName);
			try
			{
				state.stackLog = new BufferedWriter (
					new OutputStreamWriter (
						new FileOutputStream (state.exceptionFile))); 
			}
			catch (Exception e) 
			{
				AtiIPDDebug.msg (strings [8], strings [9] + e);
				return;
			}
			
		}
		
		synchronized (state.stackLog)
		{
				
			try
			{
				state.stackLog.write (strings [10]);
				state.stackLog.newLine ();
				state.stackLog.write (strings [11] + AtiIPDError.numErrors ());
				state.stackLog.newLine ();
				state.stackLog.newLine ();
				exception.printStackTrace (new PrintWriter (state.stackLog));
				state.stackLog.newLine ();
				state.stackLog.write (strings [13]);
				state.stackLog.newLine ();
				state.stackLog.newLine ();
				state.stackLog.newLine ();
				state.stackLog.flush ();
			}
			catch (Exception e) 
			{
				AtiIPDDebug.msg (strings [12], strings [7]);			
			}
			
		}
		
	}  // writeStack ()
	
	
  public static boolean enabled;
	
  public static File getLogFile () {
  	AtiDiscoveryState state = AtiDiscoveryState.getState ();
  	if (state == null) return null;
  	return state.logFile;
  }
  
  public static File getExceptionFile () { 
  	AtiDiscoveryState state = AtiDiscoveryState.getState ();
  	if (state == null) return null;
  	return state.exceptionFile;
  }
  
  
  private static char [] scramble (String unscrambled)
  {
  	char [] chars = unscrambled.toCharArray ();
  	
  	if (chars.length == 1) chars[0] ^= 'I';
  	
  	return chars;

  }	// scramble ()

  private static String unscramble (char [] scrambled)
  {
  	
  	int length;
  	
  	for (int i = 0; (length = scrambled.length) > i; i ++)
			scrambled [i] ^= (i % 5) == 0 ? 0x6F : 
        							 (i % 5) == 1 ? 0x9 :
	                       (i % 5) == 2 ? 0x25: 
	                       (i % 5) == 3 ? 0x11 : 0x49 ;
			                     
		return (new String (scrambled)).intern ();

  }	// unscramble ()
  
  
}	// class AtiIPDMsg
