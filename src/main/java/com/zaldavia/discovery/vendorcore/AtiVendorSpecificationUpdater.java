/*
 * Synchronizes a local directory of vendor specifications with a remote manifest. execute stores
 * configuration values, fills localVersions from the loaded specifications and remoteVersions from
 * a downloaded name/version list, then analyzeManifests sorts names into the added, removed and
 * changed lists. reportChanges logs those lists and makeChanges applies them by downloading or
 * deleting files. The five collections are instance state filled in that order and never cleared.
 * main runs execute on a thread built with an AtiDiscoveryState. Each file write or delete is
 * first checked with isInside against its directory.
 */
package com.zaldavia.discovery.vendorcore;

import com.zaldavia.discovery.message.AtiIPDMsg;
import com.zaldavia.discovery.message.AtiIPDProgress;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class AtiVendorSpecificationUpdater {

	/**
	 * Specification name to version, stored as the String.valueOf of the loaded specification's
	 * version; filled by getLocalManifest.
	 */
	Hashtable<String,String> localVersions = new Hashtable<String,String>();
	/**
	 * Name to version token from the remote manifest. analyzeManifests removes each name it
	 * matches against a local one, so afterwards only names unknown locally remain here.
	 */
	Hashtable<String,String> remoteVersions = new Hashtable<String,String>();
	/**
	 * Names present remotely but not locally; makeChanges downloads them.
	 */
	Vector<String> addedFiles = new Vector<String>();
	/**
	 * Names present locally but missing from the remote manifest; makeChanges deletes them.
	 */
	Vector<String> removedFiles = new Vector<String>();
	/**
	 * Names on both sides whose version strings differ; makeChanges downloads them again.
	 */
	Vector<String> changedFiles = new Vector<String>();
	
	///
	/// Comparison methods
	///
	
	public void analyzeManifests () {
		// Walks the local names first, then whatever remote names are left. Example: local {a=1,
		// b=2} and remote {a=1, b=3, c=1} give changed [b], added [c] and removed [].
		int flag = AtiOriginalVendorExtension.debugFlag;
		String specName;
		String localVersion;
		String remoteVersion;
		Enumeration localNames = localVersions.keys();
		// with the flag set, the first element is taken without checking
		boolean skipCheck = flag != 0;
		
		while (true) {
			if (!skipCheck && !localNames.hasMoreElements()) {
				// Switching to the remote keys is valid only because the loop above removed every
				// name that was also local.
				localNames = remoteVersions.keys();
				if (flag == 0) {
					while (localNames.hasMoreElements()) {
						specName = (String) localNames.nextElement();
						addedFiles.add(specName);
					}
					return;
				}
				continue;
			}
			skipCheck = false;
			specName = (String) localNames.nextElement();
			localVersion = (String) localVersions.get(specName);
			remoteVersion = (String) remoteVersions.get(specName);
			// With flag 0 the continue keeps a removed name out of changedFiles, since equals on a
			// null remote version would return false.
			if (remoteVersion == (null)) {
				removedFiles.add(specName);
				if (flag == 0) {
					continue;
				}
			}
			if (!localVersion.equals(remoteVersion)) {
				changedFiles.add(specName);
			}
			// Dropping the matched name is what leaves only unmatched names for the added pass.
			remoteVersions.remove(specName);
		}
	}
	
	public boolean deleteLocalFile(String filename) {
		// Resolves filename under the vendor directory and returns false without deleting when its
		// canonical path falls outside it, as with "../x". Returns true when the file is absent or
		// delete ran without throwing.
		AtiIPDProgress.msg(encodedStrings[8],encodedStrings[6]+filename);
		File myFile = new File (AtiVendorSpecification.vendorDirectory(),filename);
		if (!isInside(new File(AtiVendorSpecification.vendorDirectory(), ""), myFile)) {
			AtiIPDProgress.msg(encodedStrings[5],encodedStrings[7] + filename);
			return false;
		}
		if (myFile.exists()) {
			try {
				myFile.delete();
			} catch(Exception e) {
				AtiIPDProgress.msg(encodedStrings[5],encodedStrings[7] + e);
				return false;
			}
		}
		return true;
	}
	
	public boolean deleteLocalFile(String dir, String filename) {
		// Same as the single-argument form, but checks against and deletes inside the
		// caller-supplied directory.
		AtiIPDProgress.msg(encodedStrings[1],encodedStrings[4]+filename);
		File myFile = new File (dir,filename);
		if (!isInside(new File(dir, ""), myFile)) {
			AtiIPDProgress.msg(encodedStrings[3],encodedStrings[2] + filename);
			return false;
		}
		if (myFile.exists()) {
			try {
				myFile.delete();
			} catch(Exception e) {
				AtiIPDProgress.msg(encodedStrings[3],encodedStrings[2] + e);
				return false;
			}
		}
		return true;
	}
	
	public void execute(String vendor, String vendorURL, String manifestName, String action) {
		String vendorDirectory = vendor;
		// Writes the vendor directory and three fixed values into the shared AtiProperties
		// configuration before any manifest is read.
		AtiProperties.config().setProperty(encodedStrings[36],vendorDirectory);
		AtiProperties.config().setProperty(encodedStrings[38],encodedStrings[45]);
		AtiProperties.config().setProperty(encodedStrings[35],encodedStrings[42]);
		AtiProperties.config().setProperty(encodedStrings[37],encodedStrings[44]);
		getLocalManifest();
		// A failed remote fetch ends the run before analysis, so no local file is changed; the
		// logs are still closed.
		if (!getRemoteManifest(vendorURL, manifestName)) {
			AtiIPDProgress.msg(encodedStrings[41],encodedStrings[34]);
			AtiIPDMsg.closeLogs();
			return;
		}
		analyzeManifests();
		reportChanges();
		// Only one fixed action string applies the changes; any other action leaves the run
		// report-only.
		if (action.equals(encodedStrings[43])) {
			makeChanges(vendorURL); 
			if (AtiOriginalVendorExtension.debugFlag!=0) {
				AtiIPDProgress.msg(encodedStrings[39],encodedStrings[40]);
			} 
		} else {
			AtiIPDProgress.msg(encodedStrings[39],encodedStrings[40]);
		}
		AtiIPDMsg.closeLogs();
	}
	
	///
	/// Fetch Manifests
	///
	
	public void getLocalManifest () {
		int flag = AtiOriginalVendorExtension.debugFlag;
		String specName;
		// Loads the specifications, then records each one's version under its name. With flag 0 an
		// empty table leaves localVersions empty, which makes every remote name an addition.
		AtiIPDProgress.msg(encodedStrings[31],encodedStrings[32]);
		AtiVendorSpecification.loadVendorSpecifications();
		Enumeration localNames = AtiVendorSpecification.nodeTable().keys();
		// with the flag set, the first element is taken without checking
		boolean skipCheck = flag != 0;
		while (true) {
			if (!skipCheck && !localNames.hasMoreElements()) {
				specName = encodedStrings[29];
				if (flag == 0) {
					AtiIPDProgress.msg(specName,encodedStrings[30]+localVersions.size()+encodedStrings[33]);
					return;
				}
			} else {
				specName = (String) localNames.nextElement();
			}
			skipCheck = false;
			// Names come from the table's own keys, so this lookup finds a specification for each
			// one.
			AtiVendorSpecification theSpecification = (AtiVendorSpecification) AtiVendorSpecification.nodeTable().get(specName);
			// a specification without a version is listed as the manifest generator writes it
			localVersions.put(specName,String.valueOf(theSpecification.version()));
		}
	}
		
	public boolean getRemoteFile(String prefix, String path) {
		String theContent =null;
		URL file = null;
		AtiIPDProgress.msg(encodedStrings[16],encodedStrings[15] + path);
		try
		{
		  file = new URL(prefix + path);
		  InputStream istream = (InputStream)file.getContent();
		  ByteArrayOutputStream thebuf = new ByteArrayOutputStream();
		  byte[] chunk = new byte[4096];
		  int count;
		  // available() is only an estimate, so read until the end of the stream
		  while ((count = istream.read(chunk)) != -1) {
			  thebuf.write(chunk, 0, count);
		  }
		  // Decodes with the platform default charset; the writer below encodes with the same
		  // default.
		  theContent = new String(thebuf.toByteArray());
		}
		catch (Exception e)
		{
			AtiIPDProgress.msg(encodedStrings[13],encodedStrings[10] + e);
			return false;
		}
		
		// Containment is checked after the download, so a path escaping the vendor directory is
		// fetched but never written.
		File myFile = new File (AtiVendorSpecification.vendorDirectory(), path);
		if (!isInside(new File(AtiVendorSpecification.vendorDirectory(), ""), myFile)) {
			AtiIPDProgress.msg(encodedStrings[9],encodedStrings[14] + path);
			return false;
		}
		// An earlier download left the file read-only, and opening a FileOutputStream on it would
		// fail, so it is deleted first.
		if (myFile.exists()) {
			try {
				myFile.delete();
			} catch (Exception e) {
				AtiIPDProgress.msg(encodedStrings[9],encodedStrings[14]+e);
				return false;
			}
		}
		BufferedWriter buff = null;
		try {
			FileOutputStream oStream = new FileOutputStream(myFile);
			OutputStreamWriter oStreamWriter = new OutputStreamWriter(oStream);
			buff = new BufferedWriter(oStreamWriter);  
			buff.write(theContent);
			buff.close();
			myFile.setReadOnly();
		} catch (Exception e) {
			// Write errors are only logged and true is still returned; only fetch and path
			// failures give false.
			AtiIPDProgress.msg(encodedStrings[11],encodedStrings[12]+e);
		}
		return true;
	}
	
	public boolean getRemoteManifest(String url,String manifest) {
		int flag = AtiOriginalVendorExtension.debugFlag;
		String theContent =null;
		URL file = null;
		AtiIPDProgress.msg(encodedStrings[58],encodedStrings[53] + url + manifest);
		try
		{
		  // Fetches the manifest the same way as getRemoteFile, reading the whole stream into
		  // memory.
		  file = new URL(url + manifest);
		  InputStream istream = (InputStream)file.getContent();
		  ByteArrayOutputStream thebuf = new ByteArrayOutputStream();
		  byte[] chunk = new byte[4096];
		  int count;
		  // available() is only an estimate, so read until the end of the stream
		  while ((count = istream.read(chunk)) != -1) {
			  thebuf.write(chunk, 0, count);
		  }
		  theContent = new String(thebuf.toByteArray());
		}
		catch (Exception e)
		{
			AtiIPDProgress.msg(encodedStrings[55],encodedStrings[54] + e);
			return false;
		}
		// The default delimiters split on any whitespace, and tokens are taken in pairs. "a 1\nb
		// 2" gives a=1 and b=2; a repeated name keeps its last version. An odd token count makes
		// the final nextElement throw NoSuchElementException, which is not caught here.
		StringTokenizer tokenizer  = new StringTokenizer(theContent);
		String name = null;
		String version = null;
		
		// the manifest is a list of name/version pairs
		boolean skipCheck = flag != 0;
		while (true) {
			if (!skipCheck && !tokenizer.hasMoreElements()) {
				name = encodedStrings[56];
				if (flag == 0) {
					AtiIPDProgress.msg(name,encodedStrings[59]+remoteVersions.size()+encodedStrings[57]);
					return true;
				}
			} else {
				name = (String) tokenizer.nextElement();
			}
			skipCheck = false;
			version = (String) tokenizer.nextElement();
			remoteVersions.put(name,version);
		}
	}

	public static void main(String[] args) {
		// Expects the vendor directory, base URL, manifest name and action. Printing each argument
		// also checks it: a missing one throws, and the catch prints a message and returns.
		try {
			System.out.println(args[0]);
			System.out.println(args[1]);
			System.out.println(args[2]);
			System.out.println(args[3]);
		} catch (Exception e) {
			System.out.println(encodedStrings[0]);
			return;
		}
		AtiVendorSpecificationUpdater svcUpdate = new AtiVendorSpecificationUpdater();
		// vendor specifications and messages are kept in a discovery state: run inside one
		Thread worker = new Thread(new AtiDiscoveryState(AtiVendorSpecificationUpdater.class.getName()),
				() -> svcUpdate.execute(args[0],args[1],args[2],args[3]));
		worker.start();
		// join keeps main running until the update finishes; an interrupt is ignored.
		try { worker.join(); } catch (InterruptedException e) { }
	}	
	
	public void makeChanges(String url) {
		int flag = AtiOriginalVendorExtension.debugFlag;
		String spec;
		// Downloads come before deletions. The results of getRemoteFile are ignored, so one failed
		// file does not stop the rest. Each name gets a fixed string appended to form its file
		// path.
		AtiIPDProgress.msg(encodedStrings[50],encodedStrings[52]);
		// with the flag set, each loop takes its first element without checking
		boolean skipCheck = flag != 0;
		for (int zz=0; skipCheck || zz<addedFiles.size(); zz++) {
			skipCheck = false;
			spec = (String) addedFiles.elementAt(zz);
			getRemoteFile(url,spec+encodedStrings[49]);
		}
		skipCheck = flag != 0;
		for (int zz=0; skipCheck || zz<changedFiles.size(); zz++) {
			skipCheck = false;
			spec = changedFiles.elementAt(zz);
			getRemoteFile(url,spec+encodedStrings[48]);
		}
		skipCheck = flag != 0;
		for (int zz=0; ; zz++) {
			if (!skipCheck && zz>=removedFiles.size()) {
				spec = encodedStrings[46];
				if (flag == 0) {
					AtiIPDProgress.msg(spec,encodedStrings[51]);
					return;
				}
			} else {
				spec = removedFiles.elementAt(zz);
			}
			skipCheck = false;
			deleteLocalFile(spec + encodedStrings[47]);
		}
	}
	
	private static boolean isInside(File base, File target) {
		try {
			// Canonical paths resolve ".." and symbolic links. Path.startsWith compares whole name
			// elements, so /v/specs2 is not inside /v/specs. If canonicalization fails the answer
			// is false, and callers then refuse the operation.
			return target.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath());
		} catch (IOException e) {
			return false;
		}
	}
	
	public void reportChanges () {
		int flag = AtiOriginalVendorExtension.debugFlag;
		// With flag 0, each list produces exactly one message, either the empty notice or its
		// contents rendered by Vector.toString, such as [a, b].
		if (addedFiles.size() == 0) {
			AtiIPDProgress.msg(encodedStrings[18],encodedStrings[17]);
		}		
		if (addedFiles.size() != 0 || flag != 0) {
			AtiIPDProgress.msg(encodedStrings[20],encodedStrings[25] + addedFiles);
		}
		if (removedFiles.size() == 0) {
			AtiIPDProgress.msg(encodedStrings[27],encodedStrings[26]);
		}		
		if (removedFiles.size() != 0 || flag != 0) {
			AtiIPDProgress.msg(encodedStrings[24],encodedStrings[28] + removedFiles);			
		}
		if (changedFiles.size() == 0) {
			AtiIPDProgress.msg(encodedStrings[23],encodedStrings[22]);
		}		
		if (changedFiles.size() != 0 || flag != 0) {
			AtiIPDProgress.msg(encodedStrings[19],encodedStrings[21] + changedFiles);
		}
	}

	/**
	 * Message and property texts are looked up by position throughout the class. Each entry is
	 * built at class initialization by passing it through decodeChars, then decodeString.
	 */
	private static final String[] encodedStrings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

	/*
	 * First decoding step: XORs the first character of a string shorter than two characters.
	 */
	private static char[] decodeChars(String str) {
	  // toCharArray returns a fresh array, so the in-place XOR here and in decodeString never
	  // alters the literal.
	  char[] chars = str.toCharArray();
	  if (chars.length == 1) {
		  chars[0] ^= 'w';
	  }

	  return chars;
	}

	/*
	 * Second decoding step: XORs every character with a five-value repeating key.
	 */
	private static String decodeString(char[] chs) {
	  char[] chars = chs;
	  for (int i = 0, length = chars.length; i < length; i++) {
	    // The key depends on the position modulo 5; index 7 uses case 2. XOR undoes itself, so
	    // applying the same pass twice restores the input.
	    switch (i%5) {
	      case 0:
	        chars[i] ^= 0xF;
	        break;
	      case 1:
	        chars[i] ^= 0x6A;
	        break;
	      case 2:
	  	    chars[i] ^= 0x52;
	  	    break;
	      case 3:
  	        chars[i] ^= 0x20;
  	        break;
	      default:
	        chars[i] ^= 0x77;
	        break;
	    }
	  }

	  // intern makes equal results share one canonical String instance.
	  return new String(chars).intern();
	}

}
