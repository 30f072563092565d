/*
 * Models a named discovery definition stored as a directory inside the definitions subdirectory of
 * the root, whose child directories are its versions, each loaded as a DiscoveryInstance.
 * getDefinitions needs setRootDirectory to have been called first and throws on a null root.
 * createVersion names the new version through determineVersion and then creates it on disk.
 */
package com.zaldavia.topology.core;

import com.zaldavia.discovery.domain.AtiIPDManagedObject;

import java.io.File;
import java.util.Vector;

public class DiscoveryDefinition extends DefinitionObject {
	private static final String [] encodedStrings = { xorToString(xorToChars("")),
			xorToString(xorToChars("")),
			xorToString(xorToChars("")),
			xorToString(xorToChars("")) };
	private static String definitionsDirName = xorToString(xorToChars(""));

	public DiscoveryDefinition(String pName) { super(pName); }
	
	public static Vector<DiscoveryDefinition> getDefinitions() throws TopologyException { return listDefinitions(); }
	
	private static Vector<DiscoveryDefinition> listDefinitions() throws TopologyException {
		try {
			if (getRootDirectory() == null) throw new TopologyException(encodedStrings[0]);
		} catch (TopologyException x) { throw x; }
		
		File dir = new File(getRootDirectory(), definitionsDirName);
		// A missing definitions directory is not an error; it just yields an empty list.
		if (! dir.exists()) return (new Vector<DiscoveryDefinition>());
		
		File [] subdirs = dir.listFiles();
		Vector<DiscoveryDefinition> definitions = new Vector<DiscoveryDefinition>();
		
		for (int i = 0, n = subdirs.length; i < n; ++i) {
			File subdir = subdirs[i];
			
			// Plain files are skipped unless counter is non-zero; each kept directory becomes a
			// definition named after it and is read at once.
			if (subdir.isDirectory() || StoredObject.counter != 0) {
				DiscoveryDefinition dd = new DiscoveryDefinition(subdir.getName());
				dd.read();
				definitions.add(dd);
			}
		}
		
		return definitions;
	}
	
	@Override
	protected File getSubrootDirectory() { return new File(getRootDirectory(), definitionsDirName); }
	
	@Override
	protected File getDirectory() { return new File(getSubrootDirectory(), getName()); }
	
	public Vector<DiscoveryInstance> getVersions() throws TopologyException { return listVersions(); }
	
	private Vector<DiscoveryInstance> listVersions() throws TopologyException {
		if (getDirectory() == null) return (new Vector<DiscoveryInstance>());
		
		File dir = getDirectory();
		if (! dir.exists()) return (new Vector<DiscoveryInstance>());
		
		File [] subdirs = dir.listFiles();
		Vector<DiscoveryInstance> instances = new Vector<DiscoveryInstance>();
		
		for (int i = 0, n = subdirs.length; i < n; ++i) {
			File subdir = subdirs[i];
			
			// Same filter as listDefinitions; each child directory becomes a version belonging to
			// this definition and is read immediately.
			if (subdir.isDirectory() || StoredObject.counter != 0) {
				DiscoveryInstance di = new DiscoveryInstance(this, subdir.getName());
				di.read();
				instances.add(di);
			}
		}
		
		return instances;
	}
	
	public DiscoveryInstance getVersion(String pVersion) throws TopologyException {
		try {
			if (getDirectory() == null) throw new TopologyException(encodedStrings[1]);
		} catch (TopologyException x) { throw x; }
		
		File dir = getDirectory();
		// Returns null when the definition's own directory is missing; otherwise the instance is
		// built and read, and the boolean from read is not checked.
		if (! dir.exists()) return null;
		
		DiscoveryInstance inst = new DiscoveryInstance(this, pVersion);
		inst.read();
		
		return inst;
	}
	
	public DiscoveryInstance createVersion(String pVersion, String pComment, String pCreatedBy) throws TopologyException {
		String version = determineVersion(pVersion);
		
		try {
			// determineVersion returns null only when getDirectory is null, and that case becomes
			// an exception here.
			if (version == null) throw new TopologyException(encodedStrings[2] + version + encodedStrings[3]);
		} catch (TopologyException x) { throw x; }
		
		DiscoveryInstance di = new DiscoveryInstance(this, version);
		di.setComment(pComment);
		di.setCreatedBy(pCreatedBy);
		// The creator is also recorded as the first opener of the new version.
		di.setOpenedBy(pCreatedBy);
		
		// A null result means either that the version directory already exists or that create
		// returned false.
		if (di.exists()) return null;
		
		try {
			if (di.create()) return di;
		} catch (TopologyException x) { throw x; }
		
		// When StoredObject.counter is non-zero, a failed creation bumps
		// AtiIPDManagedObject.counter, which StoredObject.collectAttributes in turn reads to bump
		// StoredObject.counter.
		if (StoredObject.counter != 0) ++AtiIPDManagedObject.counter;
		
		return null;
	}
	
	public void compare(String pVersionA, String pVersionB) throws TopologyException {
		// Both versions load through getVersion, and the comparison itself is delegated to the
		// first instance.
		DiscoveryInstance inst = getVersion(pVersionA), oinst = getVersion(pVersionB);
		
		inst.compare(oinst);
	}

	private static char[] xorToChars(String pSource) {
		char [] chars = pSource.toCharArray();
		
		// A one-character source is first XORed with 83, ahead of the per-position pass in
		// xorToString.
		if (chars.length == 1) chars[0] = (char)(((int)chars[0]) ^ 83);
		
		return chars;
	}
	
	private static String xorToString(char[] pChars) {
		for (int i = 0, n = pChars.length; i < n; ++i) {
			int xorKey = 0;
			
			// Keys follow the index modulo 5: 81, 8, 100, then 83 for both 3 and 4, so index 7
			// uses 100 and index 5 wraps back to 81; the result is interned.
			switch (i % 5) {
				case 0:
					xorKey = 81;
					break;
					
				case 1:
					xorKey = 8;
					break;
					
				case 2:
					xorKey = 100;
					break;
					
				case 3:
				case 4:
				default:
					xorKey = 83;
			}
			
			pChars[i] = (char)(((int)pChars[i]) ^ xorKey);
		}
		
		return new String(pChars).intern();
	}
}
