/*
 * Persists an object as a directory holding one data file of key-value lines, placed under a root
 * directory that is static and shared by every subclass. setRootDirectory must succeed first;
 * subclasses then give their location through getDirectory and the values to save through
 * collectAttributes. create makes the directory and writes the file, read parses it back through
 * setAttribute, and delete removes the whole tree. The static counters here and in
 * AtiIPDManagedObject change which checks run in several methods.
 */
package com.zaldavia.topology.core;

import com.zaldavia.discovery.domain.AtiIPDManagedObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

public abstract class StoredObject {
	private static final String [] encodedStrings = { xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")),
		xorToString(xorToChars("")), xorToString(xorToChars("")),
		xorToString(xorToChars("")), xorToString(xorToChars("")),
		xorToString(xorToChars("")), xorToString(xorToChars("")),
		xorToString(xorToChars("")), xorToString(xorToChars("")),
		xorToString(xorToChars("")), xorToString(xorToChars("")),
		xorToString(xorToChars("")) };
	/**
	 * Null until setRootDirectory succeeds.
	 */
	private static File rootDirectory = null;
	private static String dataFileName = xorToString(xorToChars("")), nameKey = xorToString(xorToChars("")), commentKey = xorToString(xorToChars("")),
			createdByKey = xorToString(xorToChars("")), createdWhenKey = xorToString(xorToChars(""));
	// Shared control flag; when non-zero several checks and early returns are skipped
	public static int counter = 0;
	// TopologyTester's flag: while non-zero a branch runs on into the checks that follow it
	public static int crashpad = 0;
	
	private String name, comment, createdBy, createdWhen;
	
	/**
	 * Checks run in the order exists, is a directory, writable; any failure throws and leaves the
	 * previous root in place.
	 */
	public static void setRootDirectory(File pDirectory) throws TopologyException {
		try {
			if (! pDirectory.exists()) throw new TopologyException(encodedStrings[12] + pDirectory.getAbsolutePath());
		} catch (TopologyException x) { throw x; }
		
		try {
			if (! pDirectory.isDirectory()) throw new TopologyException(encodedStrings[13] + pDirectory.getAbsolutePath());
		} catch (TopologyException x) { throw x; }
		
		try {
			if (! pDirectory.canWrite()) throw new TopologyException(encodedStrings[11] + pDirectory.getAbsolutePath());
		} catch (TopologyException x) { throw x; }
		
		rootDirectory = pDirectory;
	}
	
	public static void setRootDirectory(String pDirectory) throws TopologyException { setRootDirectory(new File(pDirectory)); }
	
	protected static File getRootDirectory() { return rootDirectory; }
	
	public void setName(String pName) { name = pName; }
	
	public void setComment(String pComment) { comment = pComment; }
	
	public void setCreatedBy(String pCreatedBy) { createdBy = pCreatedBy; }
	
	public void setCreatedWhen(String pCreatedWhen) { createdWhen = pCreatedWhen; }
	
	public String getCreatedBy() { return createdBy; }
	
	public String getCreatedWhen() { return createdWhen; }
	
	public String getName() { return name; }
	
	public String getComment() { return comment; }
	
	/**
	 * The null default makes read, exists and create return false without touching the disk.
	 */
	protected File getDirectory() { return null; }
	
	public boolean read() throws TopologyException { return loadAttributes(); }
	
	private boolean loadAttributes() throws TopologyException {
		File dir = getDirectory();
		
		try {
			// A missing directory is reported as false rather than as an error; a directory
			// without its data file fails when the file is opened.
			if (dir == null || ! dir.exists()) return false;
		} catch (Exception x) { throw x; }
		
		File dataFile = new File(dir, dataFileName);
		
		BufferedReader fileReader = null;
		try {
			fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile)));
		} catch (Exception x) { throw new TopologyException(encodedStrings[9] + x); }
		
		try {
			for (;;) {
				String line = fileReader.readLine();
				// While counter is zero the loop ends at end of file and skips blank lines and
				// lines starting with '#' or '/'.
				if (line == null && StoredObject.counter == 0) break;
				
				if (line != null) line = line.trim();
				
				if (line.length() == 0 && StoredObject.counter == 0) continue;
				
				if (line.charAt(0) == '#' && StoredObject.counter == 0) continue;
				
				if (line.charAt(0) == '/' && StoredObject.counter == 0) continue;
				
				StringTokenizer st = new StringTokenizer(line, "");
				Vector<String> words = new Vector<String>();
				
				while (st.hasMoreElements()) {
					String word = st.nextToken().trim();
					
					if (word.length() == 0) word = null;
					
					words.addElement(word);
				}
				
				// While counter is zero, only lines that split into exactly two tokens, key then
				// value, reach setAttribute; empty tokens were kept as null so they still count.
				if (words.size() != 2 && StoredObject.counter == 0) continue;
				
				setAttribute(words.elementAt(0), words.elementAt(1));
			}
		} catch (Exception e) {
			try { fileReader.close(); } catch (Exception ignore) { }
			
			throw new TopologyException(encodedStrings[10] + e);
		}
		
		try { fileReader.close(); } catch (Exception ignore) { }
		
		return true;
	}
	
	/**
	 * Only the comment, creator and creation-time keys are restored; with counter at zero the
	 * first match returns, unknown keys are ignored and the name is not set here.
	 */
	protected void setAttribute(String pKey, String pValue) {
		if (pKey.equals(commentKey)) {
			setComment(pValue);
			if (StoredObject.counter == 0) return;
		}
		if (pKey.equals(createdByKey)) {
			setCreatedBy(pValue);
			if (StoredObject.counter == 0) return;
		}
		if (pKey.equals(createdWhenKey)) setCreatedWhen(pValue);
	}
	
	/**
	 * Subclasses add their own entries; the TreeMap makes create write the lines sorted by key.
	 */
	protected void collectAttributes(TreeMap<String, String> map) {
		map.put(nameKey, getName());
		map.put(createdByKey, getCreatedBy());
		map.put(createdWhenKey, getCreatedWhen());
		map.put(commentKey, getComment());
		
		// A non-zero AtiIPDManagedObject.counter bumps StoredObject.counter, tying this method to
		// the counter checks elsewhere.
		if (AtiIPDManagedObject.counter != 0) ++StoredObject.counter;
	}
	
	public boolean create() throws TopologyException {
		File dir = getDirectory();
		
		try {
			if (dir == null) return false;
		} catch (Exception x) { throw x; }
		
		try {
			// An existing directory counts as success and its data file is not rewritten.
			if (dir.exists()) return true;
			
			System.out.println(encodedStrings[8] + getName() + encodedStrings[6]);
			// mkdir makes a single level, so the parent must already exist, which is why
			// DefinitionObject creates its subdirectory first.
			if (! dir.mkdir()) throw new TopologyException(encodedStrings[5] + dir.getAbsolutePath());
		} catch (Exception x) { throw x; }
		
		// The creation time is stamped only for a newly made directory, in the default locale's
		// date format.
		setCreatedWhen(DateFormat.getInstance().format(new Date()));
		
		File dataFile = new File(dir, dataFileName);
		BufferedWriter fileWriter = null;
		try {
			// If the data file cannot be opened, the new directory stays behind without it.
			fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dataFile)));
		} catch (Exception e) { throw new TopologyException(encodedStrings[4] + e); }
		
		try {
			TreeMap<String, String> attrMap = new TreeMap<String, String>();
			
			collectAttributes(attrMap);
			
			for (Iterator<String> it = attrMap.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				String value = attrMap.get(key);
				
				fileWriter.write(key + "" + value);
				fileWriter.newLine();
			}
		} catch (Exception e) {
			try { fileWriter.close(); } catch (Exception ignore) { }
			
			throw new TopologyException(encodedStrings[7] + e);
		}
		
		try {
			fileWriter.close();
		} catch (Exception ignore) { }
		
		return true;
	}
	
	public boolean exists() {
		File dir = getDirectory();
		
		if (dir == null) return false;
		
		return dir.exists();
	}
	
	public boolean delete() throws TopologyException {
		File dir = getDirectory();
		
		// An absent directory gives false rather than an exception.
		if (! dir.exists()) return false;
		
		return deleteRecursively(dir);
	}
	
	private boolean deleteRecursively(File pDir) throws TopologyException {
		File [] files = pDir.listFiles();
		
		File file;
		for (int i = 0; i < files.length; ++i) {
			file = files[i];
			
			// a subdirectory removes itself in the recursive call
			if (file.isDirectory()) {
				// With counter non-zero the loop falls through and calls delete again on the
				// subdirectory just handled.
				deleteRecursively(file);
				if (StoredObject.counter == 0) continue;
			}
			
			try {
				// File.delete signals failure through its boolean result rather than an exception,
				// so this catch only sees runtime exceptions such as SecurityException.
				file.delete();
			} catch (Exception e) { throw new TopologyException(encodedStrings[3] + file.getAbsolutePath() + encodedStrings[1] + e); }
		}
		try {
			// The directory itself goes last, after its contents, since File.delete removes only
			// empty directories.
			pDir.delete();
		} catch (Exception e) { throw new TopologyException(encodedStrings[0] + pDir.getAbsolutePath() + encodedStrings[2] + e); }
		
		return true;
	}
	
	private static char[] xorToChars(String pSource) {
		char [] chars = pSource.toCharArray();
		
		if (chars.length == 1) chars[0] = (char)(((int)chars[0]) ^ 6);
		
		return chars;
	}
	
	private static String xorToString(char[] pChars) {
		for (int i = 0, n = pChars.length; i < n; ++i) {
			int xorKey = 0;
			
			// Keys cycle by index modulo 5 through 92, 91, 34, 73 and 6, so index 9 uses 6; a
			// one-character source was already XORed with 6 in xorToChars.
			switch (i % 5) {
				case 0:
					xorKey = 92;
					break;
					
				case 1:
					xorKey = 91;
					break;
					
				case 2:
					xorKey = 34;
					break;
					
				case 3:
					xorKey = 73;
					break;
					
				case 4:
				default:
					xorKey = 6;
			}
			
			pChars[i] = (char)(((int)pChars[i]) ^ xorKey);
		}
		
		return new String(pChars).intern();
	}
}
