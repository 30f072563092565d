/*
 * Writes a text file of 40000 consecutive dotted addresses, each followed by a fixed suffix, one
 * per line. main passes one string-table entry as the target directory, and writeHostList takes
 * the file name and start address from other entries. The address is held as an int through
 * AtiConvert and incremented before each line. The table is built once in the static initializer
 * through toCharArray and decodeString.
 */
package com.zaldavia.discovery.utils.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class HostFileBuild {
	
	private static final String[] strings;
	static {
		final String[] decodedStrings = {
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray(""))
		};
		strings = decodedStrings;
	}

	public static void main(String[] args) {
		HostFileBuild me = new HostFileBuild();
		
		me.writeHostList(strings[3]);

	}
	
	// writes 40000 consecutive addresses following the start address, one per line
	private void writeHostList(String path) {
		File f = null;
		
		try {
			f = new File(path, strings[2]);
			BufferedWriter fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));
			int intAddress = AtiConvert.IPAddrToInt(strings[0]);
			for (int i = 0; i < 40000; i++) {
				// Pre-increment means the start address itself is never written; the first line
				// holds the start plus one.
				String dottedAddress = AtiConvert.IPAddrToString(++intAddress);
				fileWriter.write(dottedAddress + strings[1]);
				fileWriter.newLine();
			}
			fileWriter.close();
		} catch (Exception e) {
			// errors are ignored
		}
	}

	private static char[] toCharArray(String s) {
		char[] ret = s.toCharArray();
		// A one-character string is XORed here with 'm' before the positional pass in
		// decodeString.
		if (ret.length == 1) ret[0] ^= 'm';
		return ret;
	}

	private static String decodeString(char[] ret) {
		for (int x = 0, strl = ret.length; x < strl; ++x) {
			// The XOR key repeats every five characters by position, so index 7 uses the same key
			// as index 2.
			int p = x % 5;
			switch (p) {
				case 0: {
					ret[x] ^= 's';
					break;
				}
				case 1: {
					ret[x] ^= ']';
					break;
				}
				case 2: {
					ret[x] ^= 20;
					break;
				}
				case 3: {
					ret[x] ^= '/';
					break;
				}
				default: {
					ret[x] ^= 'm';
				}
			}
		}
		String result = new String(ret);
		// Interning makes equal results share one instance.
		return result.intern();
	}

}
