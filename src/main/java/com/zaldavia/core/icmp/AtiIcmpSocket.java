/*
 * Sends pings through native methods, with a native library loaded once when the class is loaded.
 * The static initializer picks library names from an OS property, copies a bundled resource into a
 * directory named by another system property, loads it with System.load, and falls back to
 * System.loadLibrary. The Java side reads the public fields fd, maxPings, pingedHost, respondHost,
 * id and id2 right after native calls return. Ping ids are raised by 66000 on send and lowered by
 * the same amount on receive.
 */
package com.zaldavia.core.icmp;

import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.message.AtiIPDDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

public class AtiIcmpSocket implements AtiIcmpPing {
	public static final int INFINITE = -1;
		
	/**
	 * Static, so NAtiIcmpSocket calls from all instances run one at a time.
	 */
	private static final Object lock = new Object();
	
	/**
	 * A value of -1 means no native socket; the constructor, close and finalize all test against
	 * it.
	 */
	public int fd = -1;
	public int pingedHost = 0;
	public int respondHost = 0;
	public int id = 0;
	public int id2 = 0;
	public int maxPings;
	
	public static final String name = decodeToString(decodeToChars(""));

	/**
	 * Code refers to entries only by index, so reordering or removing an entry changes which text
	 * or name each call site uses.
	 */
	private static final String[] strings = {
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars(""))
	};
	
	/**
	 * Set before initPing runs, so later calls skip the native call even if the first one failed.
	 */
	public static boolean pingsInitialized = false;
	
	/**
	 * Set only by the first OS branch; it adds an extra pair of extraction attempts before the
	 * main pair.
	 */
	private static boolean useAltPaths = false;
	/**
	 * Stays null until loadNativeLibraries reads it; once non-null, later calls only sleep and
	 * return.
	 */
	private static String libDir = null;  
	
	private static String primaryLib = null; 
	private static String secondaryLib = null;
	private static String libFileName = null; 
	
	
	static private void selectLibraryNames() {
		
		// A null property makes toUpperCase throw; loadNativeLibraries catches that and falls back
		// to loadSystemLibrary.
		String osName = System.getProperty(strings[57]).toUpperCase();
		AtiIPDDebug.msg(strings[66], strings[62] + osName);
		
		// Branches are tested in order and the first match wins; with no match all three names
		// stay null.
		if (-1 != osName.indexOf(strings[55])) {
			useAltPaths = true;
			primaryLib = strings[56];
			secondaryLib = strings[51];
			libFileName = strings[63];
		} else if (-1 != osName.indexOf(strings[65])) {
			primaryLib = strings[54];
			secondaryLib = strings[58];
			libFileName = strings[52];
		} else if (-1 != osName.indexOf(strings[60])) {
			primaryLib = strings[64];
			secondaryLib = strings[53];
			libFileName = strings[59];
		} else if (-1 != osName.indexOf(strings[61])) {
			primaryLib = strings[69];
			secondaryLib = strings[68];
			libFileName = strings[67];
		}
	}
	

	/**
	 * Copies a classpath resource to libDir/fileName in 1024-byte chunks and loads it; returns
	 * false when the resource is absent or System.load fails.
	 */
	static private boolean extractAndLoad(String resourceName, String fileName) {
		
		File tmpLibFile = null;
		
		try {
			AtiIPDDebug.msg(strings[6], strings[9] + resourceName);
			
			File libDirFile = new File(libDir);
			InputStream in = AtiIcmpSocket.class.getResourceAsStream(resourceName);
				
			if (null == in) {
				AtiIPDDebug.msg(strings[2], resourceName + strings[3]);
				return false;
			}
			
			byte[] buffer = new byte[1024];
			int read = -1;
			tmpLibFile = new File(libDirFile, fileName);
			
			// Registered before any old file is handled, so the copy is removed when the JVM
			// exits.
			tmpLibFile.deleteOnExit();

			if (tmpLibFile.exists()) {
	
				AtiIPDDebug.msg(strings[12], strings[0]);	
				// Only an exception thrown by delete leads to loading the existing file as is;
				// otherwise a fresh copy is written.
				try {
					tmpLibFile.delete();
				} catch (Exception e) {
					// could not replace the existing file, load it as it is
					AtiIPDDebug.msg(strings[13], strings[14]);	
					System.load(tmpLibFile.getAbsolutePath());
					return true;
				}
			}
			
			AtiIPDDebug.msg(strings[15], strings[11] + fileName);	
			
			FileOutputStream fos = new FileOutputStream(tmpLibFile);  
				  
			while((read = in.read(buffer)) != -1) {
				fos.write(buffer, 0, read);
			}
				  
			fos.close();
			in.close();
			AtiIPDDebug.msg(strings[10], strings[7]);	
		} catch (Exception e) {
			// Copy failures are only logged; the load below is still attempted.
			AtiIPDDebug.msg(strings[1], strings[5] + e);	
		}
		
		try {
			System.load(tmpLibFile.getAbsolutePath());
		} catch (UnsatisfiedLinkError ule) {
			AtiIPDDebug.msg(strings[4], strings[8] + ule);	
			return false;
		}
		
		AtiIPDDebug.msg(strings[16], strings[17]);
		
		return true;
	}
	
	private static boolean loadSystemLibrary() {
		
		try {
			AtiIPDDebug.msg(strings[22], strings[24]);
			// Looks the library up by name on the JVM's library path.
			System.loadLibrary(strings[26]);
		} catch (UnsatisfiedLinkError ule) {
			AtiIPDDebug.msg(strings[27], strings[23] + ule);	
			return false;
		}
		
		AtiIPDDebug.msg(strings[28], strings[25]);
		
		return true;
	}
	
	/**
	 * Order: choose names, read libDir, try the extra pair when useAltPaths is set, then the
	 * secondary and primary resources under the same file name, then the system library. For
	 * example, if the secondary resource loads, the primary one is never tried.
	 */
	static private void loadNativeLibraries()  {
		
		// Libraries were already extracted once; only wait briefly
		if (libDir != null) {
			AtiIPDDebug.msg(strings[33], strings[32]);
			// Interruption of the sleep is ignored.
			try {Thread.sleep(1000);} catch (Exception e){}
			return;
		}
        
		try {
			
			selectLibraryNames();
			
			if ((primaryLib == null) || (secondaryLib == null) || (libFileName == null)) {
				AtiIPDDebug.msg(strings[46], strings[44] + primaryLib + strings[40] + secondaryLib + strings[35] + libFileName);	
				loadSystemLibrary();
				return;
			}
		} catch (Exception e) {
			AtiIPDDebug.msg(strings[47], strings[30] + e);	
			loadSystemLibrary();
			return;
		}
						
		// A null property leaves libDir null, so the next call runs the whole sequence again.
		libDir = System.getProperty(strings[49]);
		AtiIPDDebug.msg(strings[37], strings[31]+ libDir);	
		
		if (null == libDir) {
			AtiIPDDebug.msg(strings[42], strings[41]);
			loadSystemLibrary();
			return;
		}
			
		if (useAltPaths) {
			AtiIPDDebug.msg(strings[48], strings[38]);
			
			// Outcome here does not stop the main pair below from being tried.
			if (extractAndLoad(strings[29], strings[36])) {
				// loaded
			} else 
				if (extractAndLoad(strings[45], strings[43])) {
				// loaded
			} else {
				AtiIPDDebug.msg(strings[39], strings[34]);
			}
		}

		if (extractAndLoad(secondaryLib, libFileName)) {
			// loaded
			
		} else 
			if (extractAndLoad(primaryLib, libFileName)) {
			// loaded
			
		} else {
			loadSystemLibrary();
		}
	}
	
	
	public static native int initPing(int maxPings);
	
	public native int NAtiIcmpSocket(int maxPings, int bufSize);
	
	public native int sendPing(int dest_addr, int ping_id);
	
	public native int getResponse(int id);
	
	public native void NFinalize();
	
	/**
	 * The native call runs under the shared lock; fd still at -1 afterwards means failure, and a
	 * changed maxPings is printed only for bufSize 1 or 11.
	 */
	public AtiIcmpSocket(int maxPings, int bufSize) throws SocketException {
		synchronized(lock) {
			NAtiIcmpSocket(maxPings, bufSize);
		}
		
		if (fd == -1) {
			throw new SocketException(strings[20]);
		} else if (maxPings != this.maxPings) {
			if (isSupportedType(bufSize)) {
				System.out.println(strings[18] + maxPings + strings[19] + this.maxPings);
			}
		}
		// Counts each instance that got past the fd check while counting is enabled.
		if (AtiPingResult.countingEnabled) {
			AtiIPDManagedObject.counter++;
		}
	}
	
	public String description() {
		return strings[50];
	}
	
	/**
	 * True only for 1 and 11.
	 */
	private boolean isSupportedType(int type) {
		switch (type) {
		case 1:
		case 11:
			return true;
		default:
			return false;
		}
	}

	public int maxPings() {
		return maxPings;
	}
	
	public void ping(int dest_addr, int ping_id) throws IOException {
		// E.g. ping_id 5 is sent as 66005; any nonzero native result becomes an IOException.
		ping_id += 66000;
		
		if (sendPing(dest_addr, ping_id) != 0) {
			throw new IOException(strings[21]);
		}
	}

	// This returns a result if it's available or null otherwise
	public AtiPingResult getPingResponse(int id) throws SocketException {
		// -1 means a socket error and -2 means nothing is ready yet; any other value is passed as
		// the first argument of the result.
		int rt = getResponse(id);
		
		if (rt == -1) {
			throw new SocketException(strings[70]);
		} else if (rt == -2) {
			return null;
		} else {
			// Changes the field in place, e.g. 66005 becomes 5 again.
			this.id -= 66000;
			return new AtiPingResult(rt, pingedHost, respondHost, this.id, id2);
		}
	}
	
	/**
	 * Returns false if already closed; resetting fd makes a second close, or finalize, do nothing.
	 */
	public synchronized boolean close() {
		if (fd != -1) {
			NFinalize();
		} else {
			return false;
		}
		fd = -1;
		return true;
	}
		
	/**
	 * Same release as close, guarded by fd, so nothing is released twice.
	 */
	public void finalize() {
		if (fd != -1) {
			NFinalize();
		}
		fd = -1;
	}
	
	static {
		// Runs when the class is loaded, before any native method can be called.
		loadNativeLibraries();
	}

	/**
	 * First call returns initPing's result; every later call returns 0 without calling it.
	 */
	public static int initializePings(int maxPings) {
		if (pingsInitialized) {
			return 0;
		}
		pingsInitialized = true;
		return initPing(maxPings);	
	}

	/**
	 * Same scheme as in AtiIcmpJava, with 102 as the single-char key.
	 */
	private static char[] decodeToChars(String encodedValue) {
		char[] decoded = encodedValue.toCharArray();
		if (decoded.length==1) { // assume first char contains encoded value
			decoded[0] ^= 102;
		}
		return decoded;
	}

	/**
	 * Key repeats every five chars, e.g. index 6 uses xorInt[1] = 19; the array is changed in
	 * place.
	 */
	private static String decodeToString(char[] encodedChars) {
		final char xorInt[] = { 116, 19, 8, 43, 102 };
		for (int i = 0, len = encodedChars.length; i<len; i++) {
			encodedChars[i] ^= xorInt[i%xorInt.length];
		}
		return new String(encodedChars).intern();
	}
}
