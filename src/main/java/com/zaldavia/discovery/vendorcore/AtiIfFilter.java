/*
 * Holds one interface filter parsed from text of the form index.field and tests interfaces against
 * it. parse fills the index, names and at most one regex, or logs through AtiIPDDebug and returns
 * null when the text is malformed. matches checks the index first and then the regex. A fresh
 * instance has ifIndex 0 and no regex, so before parse it matches only interface 0. Keywords and
 * messages come from the string table built in the static initializer.
 */
package com.zaldavia.discovery.vendorcore;

import com.zaldavia.discovery.message.AtiIPDDebug;

public class AtiIfFilter {

	/**
	 * -1 stands for any interface; every other value accepted by parse is zero or more.
	 */
	int ifIndex;
	/**
	 * Each call to parse sets at most one of nameRegex and descrRegex and never resets either one.
	 */
	String nameRegex = null;
	String descrRegex = null;
	String filterName = null;
	String prefix = null;
	private static final String defaultText = decodeString(toCharArray(""));
	private static final String[] strings;
	static {
		final String[] decodedStrings = {
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray(""))
		};
		strings = decodedStrings;
	}
	
	/*
	 * Parses a filter spec of the form <ifIndex-filterspec>.<regex field>.
	 * The filterspec '*' means any interface, an integer means only that
	 * one interface. Returns null if the text is malformed.
	 */
	AtiIfFilter parse(String text, String name, String filterPrefix)  {

		// Null or empty text returns null and leaves every field unchanged.
		if (text != null && text.length() != 0) {
			
			filterName = name;
			prefix = filterPrefix;
			
			// scan for the dot
			int dotI = text.indexOf('.');
			// Text without a dot, such as "3", is rejected.
			if (-1 == dotI) {
				
				AtiIPDDebug.msg(strings[8], strings[16] + text + strings[14] + filterName);
				return null;
			}
			
			// scan for the ifIndex
			String index = text.substring(0, dotI);
			// Only a lone '*' means any interface; "**" reaches parseInt and fails there.
			if (index.length() == 1 && index.charAt(0) == '*') {
				
				// Any interface
				this.ifIndex = -1;
			} else {
				
				// Is ifIndex valid?
				try {
					this.ifIndex = Integer.parseInt(index);
				} catch (Exception e) {
					AtiIPDDebug.msg(strings[11], strings[23] + text + strings[18] +
							filterName);
					return null;
				}
				// and < 0?
				if (this.ifIndex < 0) {
					AtiIPDDebug.msg(strings[28], strings[13] +
							text + strings[19] + filterName);
					return null;
				}
			}
			
			// the rest holds the regex field
			String remainder = text.substring(dotI + 1);
			// A trailing dot, as in "3.", leaves nothing to parse.
			if (remainder.length() == 0) {
				AtiIPDDebug.msg(strings[21], strings[24] +
						remainder + strings[20] + filterName);
				return null;
			}
			
			boolean isDescr = false;
			if (remainder.startsWith(strings[22]) ||
				remainder.startsWith(strings[9])) {
				if (remainder.startsWith(strings[27])) isDescr = true;
				// The first six characters are dropped as the keyword, and the trimmed rest
				// becomes the regex.
				remainder = remainder.substring(6).trim();
				// is there anything left?
				if (remainder.length() == 0) {
					AtiIPDDebug.msg(strings[7], strings[12] + 
							remainder + strings[17] + filterName);
					return null;
				}
				if (isDescr) descrRegex = remainder;
				else nameRegex = remainder;
				
			} else {
				
				// With this keyword no regex is stored, so the filter matches on the index alone.
				if (!remainder.startsWith(strings[15])) {
					AtiIPDDebug.msg(strings[10],
							strings[26] + remainder + strings[25] + filterName);
					return null;
				}
			}
			
			AtiIPDDebug.msg(strings[6], this.toString());
			return this;
			
		}
		return null;
	}
	
	@Override
	public String toString() {

		// When both regexes are set, descrRegex is the one shown.
		String ret = strings[3] + prefix;
		ret += strings[0] + ifIndex + " ";
		if (descrRegex != null) {
			ret += strings[1] + descrRegex;
		} else if (nameRegex != null) {
			ret += strings[5] + nameRegex;
		} else {
			ret += strings[2];
		}
		ret += strings[4] + filterName;
		
		return ret;
	}
	
	private boolean matchesIndex(int iIndex) {
		
		if (this.ifIndex == -1) return true;
		if (this.ifIndex == iIndex) return true;
		return false;
	}
	
	public boolean matches(int iIndex, String ifName, String ifDescr) {
		
		if (!this.matchesIndex(iIndex)) return false;
		// Without a regex, a matching index is enough.
		if (nameRegex == null && descrRegex == null) return true;
		
		// we have a regex
		if (ifName != null && ifName.length() != 0 && nameRegex != null) {
			return ifName.matches(nameRegex);
		}
		if (ifDescr != null && ifDescr.length() != 0 && descrRegex != null) {
			return ifDescr.matches(descrRegex);
		}
		
		return false;
	}

	/**
	 * A one-character string is XORed here with '>' before the positional pass.
	 */
	private static char[] toCharArray(String s) {
		char[] ret = s.toCharArray();
		if (ret.length == 1) ret[0] ^= '>';
		return ret;
	}

	private static String decodeString(char[] ret) {
		for (int x = 0, strl = ret.length; x < strl; ++x) {
			// The key is chosen by position modulo 5 and cycles through five values.
			int p = x % 5;
			switch (p) {
				case 0: {
					ret[x] ^= 'g';
					break;
				}
				case 1: {
					ret[x] ^= '-';
					break;
				}
				case 2: {
					ret[x] ^= '|';
					break;
				}
				case 3: {
					ret[x] ^= '5';
					break;
				}
				default: {
					ret[x] ^= '>';
				}
			}
		}
		String result = new String(ret);
		return result.intern();
	}
}
