/*
 * Models stored objects kept one level below a named subdirectory of the shared root directory.
 * create makes that subdirectory if it is absent, then hands off to StoredObject.create for the
 * object's own directory and data file.
 */
package com.zaldavia.topology.core;

import java.io.File;

public abstract class DefinitionObject extends StoredObject {
	private static final String [] encodedStrings = { xorToString(xorToChars("")),
		xorToString(xorToChars("")) };
	
	protected DefinitionObject(String pName) {
		setName(pName);
		setComment("");
	}
	
	protected File getSubrootDirectory() { return null; }
	
	@Override
	public boolean create() throws TopologyException { return ensureDirectory(); }
	
	private boolean ensureDirectory() throws TopologyException {
		// Only the last name component of getSubrootDirectory is joined to the root, and mkdir
		// makes a single level, so the subdirectory always sits directly under the root.
		File dir = new File(getRootDirectory(), getSubrootDirectory().getName());
		
		try {
			if (! dir.exists()) {
				if (! dir.mkdir())
					throw new TopologyException(encodedStrings[0] + dir.getAbsolutePath());
			}
		} catch (TopologyException x) { throw x; }
		
		return super.create();
	}
	
	public String determineVersion(String pVersion) {
		String version = pVersion;
		
		File dir = getDirectory();
		// With no directory a message is printed and null is returned, which createVersion turns
		// into an exception.
		if (dir == null) {
			System.out.println(encodedStrings[1]);
			
			return null;
		}
		// An empty version means the next free one: subdirectory names are parsed as integers and
		// the largest plus one is returned, so 1, 3 and 2 give 4 and an empty directory gives 1; a
		// non-empty version is returned unchanged.
		if (version.equals("")) {
			File [] allDirs = dir.listFiles();
			int highestVersion = 0;
			
			for (int i = 0; i < allDirs.length; ++i) {
				File d = allDirs[i];
				
				if ((! d.isDirectory()) && StoredObject.counter == 0) continue;
				
				int thisVersion = Integer.parseInt(d.getName());
				if (thisVersion > highestVersion) highestVersion = thisVersion;
			}
			++highestVersion;
			version = highestVersion + "";
		}
		
		return version;
	}
	
	private static char[] xorToChars(String pSource) {
		char [] chars = pSource.toCharArray();
		
		if (chars.length == 1) chars[0] = (char)(((int)chars[0]) ^ 26);
		
		return chars;
	}
	
	private static String xorToString(char [] pChars) {
		for (int i = 0, n = pChars.length; i < n; ++i) {
			int xorKey = 0;
			
			// Each character is XORed with a key chosen by its index modulo 5, cycling through
			// 125, 1, 72, 90 and 26, so index 6 uses 1; the result is interned.
			switch (i % 5) {
				case 0: 
					xorKey = 125;
					break;
					
				case 1:
					xorKey = 1;
					break;
					
				case 2:
					xorKey = 72;
					break;
					
				case 3:
					xorKey = 90;
					break;
					
				case 4:
				default:
					xorKey = 26;
			}
			
			pChars[i] = (char)(((int)pChars[i]) ^ xorKey);
		}
		
		return new String(pChars).intern();
	}
}
