/*
 * Keeps string key/value settings in a java.util.Properties, with one instance per discovery state
 * and a shared default instance. config() returns the state's instance, creating it on first use,
 * or the default instance when there is no state. loadProperties and parseConfigFile write each
 * entry into both the current instance and the default instance, so the default gathers every
 * loaded entry. The typed getters read values back with caller-given defaults, and setProperty
 * routes each key through a shared intern pool.
 */
package com.zaldavia.discovery.utils.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class AtiProperties  {

	private				Properties	properties	= new Properties();
	private				boolean		loaded		= false;

	/**
	 * Maps each key to the first equal String stored, so all instances share one String object per
	 * distinct key; setProperty reads and fills it while holding its lock.
	 */
	private static Hashtable<String, String> internPool	= new Hashtable<String, String>();

	private static final String[]	encodedStrings	= new String[] {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
		};
	
	/** Used when no discovery state is available; also receives every loaded property */
	private static			AtiProperties	defaultInstance		= new AtiProperties();
	
	/**
	 * Later calls for the same state return the same instance, because a newly made one is stored
	 * back into state.config.
	 */
	public static AtiProperties config() {
		
		AtiDiscoveryState	state	= AtiDiscoveryState.getState();
		AtiProperties		config;
		
		if (state == null) {
			return(defaultInstance);
		}
		
		config = (AtiProperties) state.config;
		if (config == null) {
			config = new AtiProperties();
			state.config = config;
		}
		return(config);
	}

	public static void loadProperties(Properties config) {
		AtiProperties	theProperties;
		if (config == null) {
			return;
		}
		theProperties	= AtiProperties.config();
		Enumeration<Object> keys = config.keys();
		String key, value;
		while (keys.hasMoreElements()) {
			// Keys are cast to String, so a map holding a non-String key fails here with
			// ClassCastException.
			key = (String) keys.nextElement();
			value = (String) config.get(key);
			if (value != null) {
				value	= value.trim();
			}
			theProperties.setProperty(key, value); // may be null value
			defaultInstance.setProperty(key, value);
		}
	}

	/**
	 * This method parses a Property file into key/value pairs.
	 * Blank lines and lines starting with '/' or '#' are skipped.
	 */
	public static void parseConfigFile(File fileName) {
		BufferedReader buffReader	= null;
		String lineBuffer			= null;

		StringTokenizer		tokensInLine;
		Vector<String>		dataList;
		int					cutPos;
		AtiProperties		theProperties;
		boolean				skipping	= false;

		// If the file can't be opened, the stack trace is printed and the method returns before
		// any property is touched.
		try {
			// setInputStream to the contents of the file so it can be read as chars.
			buffReader	= new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
		}
		catch (Exception anything) {
			anything.printStackTrace(System.out);
			return;
		}
		theProperties	= AtiProperties.config();	// auto-create if necessary


		// Reads line by line until readLine returns null; a read error is treated the same as end
		// of file.
		do {
			try {
				lineBuffer = buffReader.readLine();
			}
			catch (Exception anything) {
				anything.printStackTrace(System.out);
				lineBuffer = null;		// a failed read ends the file
			}
			if (lineBuffer == null) {
				break;
			}
			lineBuffer	= lineBuffer.trim();
			if (lineBuffer.length() == 0) {
				continue;				// blank line
			}
			if ('/' == lineBuffer.charAt(0)) {
				continue;
			}
			if ('#' == lineBuffer.charAt(0)) {
				continue;
			}
			// Section markers switch skipping of the following lines on and off
			if (lineBuffer.equals(encodedStrings[3])) {
				skipping	= true;
				continue;
			}
			if (lineBuffer.equals(encodedStrings[1])) {
				skipping	= false;
				continue;
			}
			// While skipping is on, every line up to the closing marker is dropped, including
			// lines that would form valid pairs.
			if (skipping) {
				continue;
			}
			// Only a positive index cuts, so a marker at index 0 leaves the line whole, while a
			// marker at index 5 keeps characters 0 to 4.
			cutPos	= lineBuffer.indexOf(encodedStrings[2]); // cut the line at the marker
			if (cutPos > 0) {
				lineBuffer	= lineBuffer.substring(0, cutPos);
			}
			tokensInLine	= new StringTokenizer(lineBuffer, "");
			dataList		= new Vector<String>();
			while (tokensInLine.hasMoreElements())	{
				dataList.addElement(tokensInLine.nextToken().trim());
			}

			// One token becomes a key with an empty value; two tokens form a pair; lines with more
			// than two tokens are dropped.
			if (dataList.size() == 1) {
				dataList.addElement("");	// other half of pair empty
			}
			if (dataList.size() != 2) {
				continue;				// only key/value pairs are kept
			}
			if (dataList.elementAt(0).length() == 0) {
				continue;				// Pair with empty key not allowed
			}
			// A repeated key overwrites the earlier value in both instances, so the last line in
			// the file wins.
			theProperties.setProperty(dataList.elementAt(0), dataList.elementAt(1));
			defaultInstance.setProperty(dataList.elementAt(0), dataList.elementAt(1));
		} while (true) ;

		try {
			buffReader.close();
		} catch (Exception irrelevant) { }
	}

	public Enumeration<Object> getKeys() {
		return properties.keys();
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public AtiProperties getPropertiesMatching(String match) {

		return(getPropertiesMatching(match, false));
	}
	/**
	 * Copies each matching entry into a new instance; with removeMatch, key "snmp.port" and match
	 * "snmp." gives "port", and a key equal to match becomes the empty key.
	 */
	public AtiProperties getPropertiesMatching(String match, boolean removeMatch) {
		AtiProperties		result		= new AtiProperties();
		Enumeration<?>		keys		= properties.propertyNames();
		String				key;
		String				newKey;

		while (keys.hasMoreElements()) {
			key	= (String) keys.nextElement();
			if (key.startsWith(match)) {
				if (removeMatch) {
					newKey	= key.substring(match.length());
				} else {
					newKey	= key;
				}
				result.setProperty(newKey, (String) properties.get(key));
			}
		}

		return(result);
	}

	public String getProperty(String headerTag, String defaultValue) {
		return properties.getProperty(headerTag, defaultValue);
	}

	/**
	 * Returns true only on an exact, case-sensitive match with encodedStrings[0]; defaultValue
	 * must be non-null whenever the key may be missing, since equals is called on the result.
	 */
	public boolean getPropertyAsBoolean(String headerTag, String defaultValue) {

		String	prop	= getProperty(headerTag, defaultValue);

		if (prop.equals(encodedStrings[0])) {
			return(true);
		}
		else {
			return(false);
		}
	}

	/**
	 * Gives -1 when the value is absent with a null default or is not an integer, which a stored
	 * -1 can't be told apart from.
	 */
	public int getPropertyAsInt(String headerTag, String defaultValue) {

		int result = -1;
		String prop	= getProperty(headerTag, defaultValue);

		try {
			result  = Integer.parseInt(prop);
		} catch (Exception ignore) {
			//ignore error
		}
		return(result);
	}

	public Vector<String> getPropertyAsVector(String headerTag) {
		return(getPropertyAsVector(headerTag, ""));
	}

	/**
	 * A missing or empty tag yields an empty vector; tokens that trim to nothing are added as null
	 * elements, so callers must allow nulls.
	 */
	public Vector<String> getPropertyAsVector(String headerTag, String delimiters) {
		Vector<String>	vector			= new Vector<String>();
		StringTokenizer	tokenizer;
		String			token;

		if (!propertyExist(headerTag)) {
			return vector;
		}
		tokenizer	= new StringTokenizer(properties.getProperty(headerTag),delimiters);
		while (tokenizer.hasMoreElements()) {
			token = tokenizer.nextToken().trim();
			if (token.length() == 0) {
				token = null;
			}
			vector.addElement(token);
		}

		return vector;
	}

	/**
	 * A key stored with an empty value still counts as existing.
	 */
	public boolean propertyExist(String headerTag) {
		if (headerTag == null || headerTag.length() == 0) {
			return(false);
		}
		String temp	= getProperty(headerTag);
		if (temp == null) {
			return(false);
		}
		return true;
	}

	/**
	 * loaded is set only by propertiesComplete, so this stays false after loading until a caller
	 * calls that.
	 */
	public boolean hasProperties() {
		return(this.loaded);
	}

	public void propertiesComplete() {
		this.loaded	= true;
	}

	public void setProperty(String key, String value) {
		String	key2	= key;

		synchronized(internPool) {
			key2	= internPool.get(key);
			if (key2 == null) {
				internPool.put(key, key);
				key2	= key;
			}
		}
		this.properties.setProperty(key2, value);
	}

	private static char[] toXorChars(String encode) {
		char[]	chars;
		
		chars	= encode.toCharArray();
		if (chars.length == 1) {
			// Single-character strings get an extra XOR on their first char
			chars[0]	^= 0x50;
		}
		return chars;
	}

	/**
	 * Each char is XORed with one of five masks chosen by index mod 5, so index 7 uses the mask of
	 * index 2; the passed array is changed in place and the result is interned.
	 */
	private static String xorDecode(char[] chars) {
		char[]	out		= chars;
		int		length	= out.length;
		int		ix;
		
		for (ix = 0; ix < length; ix++) {
			switch(ix % 5) {
				case 0:
					out[ix] = (char) ((int)out[ix] ^ 0x0B);
					break;
				case 1:
					out[ix] = (char) ((int)out[ix] ^ 0x70);
					break;
				case 2:
					out[ix] = (char) ((int)out[ix] ^ 0x25);
					break;
				case 3:
					out[ix] = (char) ((int)out[ix] ^ 0x05);
					break;
				default:
					out[ix] = (char) ((int)out[ix] ^ 0x50);
					break;
			}
		}
			
		return new String(out).intern();
	}
}
