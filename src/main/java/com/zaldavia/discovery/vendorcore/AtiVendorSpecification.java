/*
 * Builds and queries a tree of vendor specifications read from line-based property files in a
 * vendor directory and an optional custom directory, keeping the tree, a name table and an OID
 * table in the shared AtiDiscoveryState. loadVendorSpecifications resets that state, resolves the
 * directories, creates the root node, then loads every specification name found on disk, with
 * loadSpecification loading each parent on demand by its superclass property. Specifications that
 * declare an OID become subclasses of their parent, while those that declare only an OS version
 * are attached as augmentors. After loading, interface filters are pushed down the subclass tree
 * from the root. Lookups then fall back through parents for properties, match device OIDs by exact
 * or longest prefix, and pick augmentors by version tag, caching the answers.
 */
package com.zaldavia.discovery.vendorcore;

import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.domain.VendorClassNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class AtiVendorSpecification {

	private static final String UNUSED_TEXT_2;
	private static final String UNUSED_TEXT;
	/**
	 * Sizes the per-instance processor slot arrays, so any slot passed to classForProcessor must
	 * be below this value (25) or the array access throws.
	 */
	private static int max_processors;
	/**
	 * Once loadVendorSpecifications is called with collect true, this stays true; no code in this
	 * class sets it back, so every later readProperties call keeps adding keys to collectedNames.
	 */
	private static boolean collectPropertyNames;
	private static TreeSet<String> collectedNames;

	private String specClassName;
	/**
	 * Linked by loadSpecification, not by the constructor; stays null for the root and for a
	 * specification with no superclass name or whose parent could not be loaded.
	 */
	private AtiVendorSpecification parent;
	/**
	 * Holds only children that declared an OID; propagateFilters walks this list, so augmentors
	 * never receive inherited filters.
	 */
	private Vector<AtiVendorSpecification> subClassList;
	/**
	 * Holds the values read from this specification's own files plus any values getProperty has
	 * copied down from ancestors.
	 */
	private Properties properties;
	/**
	 * Per-slot flag that lets classForProcessor skip the property lookup once a slot is known to
	 * have no loadable class.
	 */
	private boolean[] processorLoadFailed;
	/**
	 * augmentorList and augmentCache are created together in addAugmentor, so augmentCache is
	 * non-null whenever augmentorList is.
	 */
	private Vector<AtiVendorSpecification> augmentorList;
	private Hashtable<String, AtiVendorSpecification> augmentCache;
	/**
	 * Filled from special lines in the property files; propagateFilters later appends the filters
	 * of every ancestor.
	 */
	private Vector<AtiIfFilter> excludeFilters, noConnFilters;
	private Class[] loadedProcessorClasses;
	/**
	 * Indexed by fixed positions throughout the class; it must be fully built before any other
	 * static or instance code reads it.
	 */
	private static final String[] STRINGS;

	static {
		String[] strings = new String[73];
		UNUSED_TEXT = decode(toChars(""));
		UNUSED_TEXT_2 = decode(toChars(""));
		strings[0] = decode(toChars(""));
		strings[1] = decode(toChars(""));
		strings[2] = decode(toChars(""));
		strings[3] = decode(toChars(""));
		strings[4] = decode(toChars(""));
		strings[5] = decode(toChars(""));
		strings[6] = decode(toChars(""));
		strings[7] = decode(toChars(""));
		strings[8] = decode(toChars(""));
		strings[9] = decode(toChars(""));
		strings[10] = decode(toChars(""));
		strings[11] = decode(toChars(""));
		strings[12] = decode(toChars(""));
		strings[13] = decode(toChars(""));
		strings[14] = decode(toChars(""));
		strings[15] = decode(toChars(""));
		strings[16] = decode(toChars(""));
		strings[17] = decode(toChars(""));
		strings[18] = decode(toChars(""));
		strings[19] = decode(toChars(""));
		strings[20] = decode(toChars(""));
		strings[21] = decode(toChars(""));
		strings[22] = decode(toChars(""));
		strings[23] = decode(toChars(""));
		strings[24] = decode(toChars(""));
		strings[25] = decode(toChars(""));
		strings[26] = decode(toChars(""));
		strings[27] = decode(toChars(""));
		strings[28] = decode(toChars(""));
		strings[29] = decode(toChars(""));
		strings[30] = decode(toChars(""));
		strings[31] = decode(toChars(""));
		strings[32] = decode(toChars(""));
		strings[33] = decode(toChars(""));
		strings[34] = decode(toChars(""));
		strings[35] = decode(toChars(""));
		strings[36] = decode(toChars(""));
		strings[37] = decode(toChars(""));
		strings[38] = decode(toChars(""));
		strings[39] = decode(toChars(""));
		strings[40] = decode(toChars(""));
		strings[41] = decode(toChars(""));
		strings[42] = decode(toChars(""));
		strings[43] = decode(toChars(""));
		strings[44] = decode(toChars(""));
		strings[45] = decode(toChars(""));
		strings[46] = decode(toChars(""));
		strings[47] = decode(toChars(""));
		strings[48] = decode(toChars(""));
		strings[49] = decode(toChars(""));
		strings[50] = decode(toChars(""));
		strings[51] = decode(toChars(""));
		strings[52] = decode(toChars(""));
		strings[53] = decode(toChars(""));
		strings[54] = decode(toChars(""));
		strings[55] = decode(toChars(""));
		strings[56] = decode(toChars(""));
		strings[57] = decode(toChars(""));
		strings[58] = decode(toChars(""));
		strings[59] = decode(toChars(""));
		strings[60] = decode(toChars(""));
		strings[61] = decode(toChars(""));
		strings[62] = decode(toChars(""));
		strings[63] = decode(toChars(""));
		strings[64] = decode(toChars(""));
		strings[65] = decode(toChars(""));
		strings[66] = decode(toChars(""));
		strings[67] = decode(toChars(""));
		strings[68] = decode(toChars(""));
		strings[69] = decode(toChars(""));
		strings[70] = decode(toChars(""));
		strings[71] = decode(toChars(""));
		strings[72] = decode(toChars(""));
		STRINGS = strings;
		// Assigned here rather than at the declaration; it must be set before any constructor runs
		// because the constructor sizes its arrays from it.
		max_processors = 25;
		collectPropertyNames = false;
	}

	/**
	 * Reads this specification's properties and registers it in the shared nodeTable under its
	 * class name, so a second construction with the same name replaces the earlier entry; the
	 * parent is not linked here.
	 */
	public AtiVendorSpecification(String className, boolean verbose) {
		this.parent = null;
		this.subClassList = new Vector<>(1, 3);
		this.processorLoadFailed = new boolean[max_processors];
		this.loadedProcessorClasses = new Class[max_processors];
		for (int i = 0; i < max_processors; i++) {
			processorLoadFailed[i] = false;
		}
		this.specClassName = className;
		this.properties = loadProperties(className, verbose);
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if (state == null) return;
		// Registration happens before loadSpecification looks up the parent, which is what stops a
		// superclass chain that loops back from recursing forever.
		state.nodeTable.put(className, this);
		if (AtiIPDManagedObject.counter != 0) AtiOriginalVendorExtension.debugFlag++;
	}

	/**
	 * Resolves the processor class for a slot lazily from the property pName plus STRINGS[11],
	 * searched through the parent chain. The cache check comes first, so a class that loaded once
	 * is returned on every later call even though the failed flag is set on every path past the
	 * lookup.
	 */
	public Class classForProcessor(int slot, String pName) {
		if (loadedProcessorClasses[slot] != null) return loadedProcessorClasses[slot];
		if (processorLoadFailed[slot]) return null;
		String className = getProperty(pName + STRINGS[11]);
		// A missing or empty class name marks the slot failed, so later calls return null without
		// another property search.
		if (className == null || className.length() == 0) {
			processorLoadFailed[slot] = true;
			return null;
		}
		if (className.indexOf("") == -1)
			className = getProperty(pName + STRINGS[9]) + "" + className;
		try {
			// The name goes through VendorClassNames.resolve before Class.forName; either kind of
			// failure is logged with the class and processor names and leaves the slot null.
			loadedProcessorClasses[slot] = Class.forName(VendorClassNames.resolve(className));
		} catch (ClassNotFoundException e) {
			AtiIPDError.msg(STRINGS[6], STRINGS[10], new Object[] {className, pName}, e);
		} catch (Exception e) {
			AtiIPDError.msg(STRINGS[7], STRINGS[8], new Object[] {className, pName}, e);
		}
		processorLoadFailed[slot] = true;
		return loadedProcessorClasses[slot];
	}

	public String className() {
		return specClassName;
	}

	public String classOID() {
		// Reads only this node's own table, not the parent chain, which is why loadSpecification
		// can use it to tell a subclass from an augmentor.
		return properties.getProperty(STRINGS[0]);
	}

	public String osVersion() {
		// Like classOID, an own-table read that decides whether a specification is attached as an
		// augmentor.
		return properties.getProperty(STRINGS[43]);
	}

	/**
	 * Creates the root once per reset; because the constructor registers it, the root also appears
	 * in nodeTable. With a null vendorDirectory its file names resolve against the working
	 * directory.
	 */
	private static void ensureRootNode() {
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if(state==null) return;
		if (state.rootNode != null)	return;
		state.rootNode = new AtiVendorSpecification(STRINGS[22], false);
	}

	public static AtiVendorSpecification defaultSpecification() {
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if(state==null) return null;
		// Returns null until a specification under the STRINGS[69] name has been loaded.
		return (AtiVendorSpecification) state.nodeTable.get(STRINGS[69]);
	}

	/**
	 * Starts from the parent's result and then overwrites it with this node's own matching keys,
	 * so a child value wins. Example: parent has p.x=1 and child has p.x=2, so the child's table
	 * maps p.x to 2.
	 */
	public Hashtable<String, String> getPropertiesMatching(String prefix) {
		Hashtable table = new Hashtable<>();
		if (superclass() != null)
			table = superclass().getPropertiesMatching(prefix);
		Enumeration enumeration = properties.propertyNames();
		String key;
		while (enumeration.hasMoreElements()) {
			key = (String) enumeration.nextElement();
			if (key.startsWith(prefix))
				table.put(key, (String) properties.get(key));
		}
		return table;
	}

	/**
	 * Searches this node first, then each ancestor in turn. An inherited value is copied into this
	 * node's own table, so the next lookup is local; after that, propertyNames, classOID,
	 * osVersion and superclassName see it as an own key.
	 */
	public String getProperty(String key) {
		String value = null;
		value = properties.getProperty(key);
		if (value != null)
			return value;
		if (superclass() == null)
			return value;
		value = superclass().getProperty(key);
		if (value == null) {
			return value;
		} else {
			properties.setProperty(key, value);
			return value;
		}
	}

	/**
	 * Includes keys cached from ancestors by earlier getProperty calls, so the result depends on
	 * which lookups have already run.
	 */
	public Enumeration<?> propertyNames() {
		return properties.keys();
	}

	public String getProperty(String key, String defValue) {
		String value = null;
		value = getProperty(key);
		if (value == null)
			value = defValue;
		return value;
	}

	/**
	 * Only exact, case-sensitive matches of STRINGS[70] or STRINGS[71] change the result; any
	 * other value falls back to the default.
	 */
	public boolean getPropertyAsBoolean(String key, boolean defValue) {
		String value = getProperty(key);
		if (value == null)
			return defValue;
		if (value.equals(STRINGS[70]))
			return true;
		if (value.equals(STRINGS[71]))
			return false;
		else
			return defValue;
	}

	/**
	 * Only a missing key yields the default; a value that is not a plain integer throws
	 * NumberFormatException to the caller.
	 */
	public int getPropertyAsInt(String key, int defValue) {
		String value = getProperty(key);
		if (value == null)
			return defValue;
		else
			return Integer.parseInt(value);
	}

	public Vector<String> getPropertyAsVector(String key) {
		return getPropertyAsVector(key, "");
	}

	/**
	 * A missing key gives an empty Vector rather than null; a token that is blank after trimming
	 * is added as a null element, so callers must handle null entries.
	 */
	public Vector<String> getPropertyAsVector(String key, String tokens) {
		Vector result = new Vector<>();
		String string = getProperty(key);
		if (string == null)
			return result;
		StringTokenizer tokenizer = new StringTokenizer(string, tokens);
		while (tokenizer.hasMoreElements()) {
			string = tokenizer.nextToken().trim();
			if (string.length() == 0)
				string = null;
			result.addElement(string);
		}
		return result;
	}

	/**
	 * Runs only while vendorDirectory is unset, which resetState guarantees on each full load. A
	 * nonexistent vendor directory is logged and left null, which makes loadVendorSpecifications
	 * stop after creating the root. The custom directory is optional; missing, empty or
	 * nonexistent settings leave it null.
	 */
	private static void initVendorDirectories() {
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if(state==null) return;
		if (state.vendorDirectory != null) return;
		String configDirName = AtiProperties.config().getProperty(STRINGS[24], STRINGS[42]);
		if(configDirName==null){
			AtiIPDError.msg(STRINGS[40], STRINGS[25], new Object[] {});
			configDirName = STRINGS[29];
		}
		// When the flag is true the configured name is used as a path directly; otherwise it is
		// resolved beneath the STRINGS[27] subdirectory of the base path property.
		if (AtiProperties.config().getPropertyAsBoolean(STRINGS[26], STRINGS[35])){
			state.vendorDirectory = new File(configDirName);
		} else {
			state.vendorDirectory = new File(AtiProperties.config().getProperty(STRINGS[31]), STRINGS[27]);
			state.vendorDirectory = new File(state.vendorDirectory, configDirName);
		}
		if (!state.vendorDirectory.exists()) {
			AtiIPDError.msg(STRINGS[41], STRINGS[28], new Object[] {state.vendorDirectory.getAbsolutePath()});
			state.vendorDirectory = null;
		} else {
			AtiIPDDebug.msg(STRINGS[38], STRINGS[39] + state.vendorDirectory.getAbsolutePath());
		}
		// vendorCustomDirectory is not cleared by resetState; this step overwrites it on every run
		// that gets past the guard.
		configDirName = AtiProperties.config().getProperty(STRINGS[34], "");
		if (configDirName == null || configDirName.length() == 0) {
			AtiIPDDebug.msg(STRINGS[36], STRINGS[32]);
			state.vendorCustomDirectory = null;
			return;
		}
		state.vendorCustomDirectory = new File(configDirName);
		if (state.vendorCustomDirectory.exists() == false) {
			AtiIPDError.msg(STRINGS[23], STRINGS[33],
					new Object[] { state.vendorCustomDirectory.getAbsolutePath() });
			state.vendorCustomDirectory = null;
			return;
		}

		AtiIPDDebug.msg(STRINGS[30], STRINGS[37] + state.vendorCustomDirectory.getAbsolutePath());
	}

	/**
	 * Synchronized on the class, so concurrent callers never receive the same id. Example: after
	 * resetState, three calls return 0, 1 and 2. Returns -1 when there is no state.
	 */
	public synchronized static int getVendorProcessorId() {
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if(state==null) return -1;
		int id = state.nextProcessorIndex;
		state.nextProcessorIndex++;
		return id;
	}

	private static void resetState() {
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if(state==null) return;
		state.nextProcessorIndex = 0;
		state.vendorDirectory = null;
		state.rootNode = null;
		// Fresh tables drop every registered specification together with the cached OID matches,
		// so stale lookups cannot survive a reload.
		state.nodeTable = new Hashtable<>();
		state.classOIDTable = new Hashtable<>();
		state.oidMatches = new Hashtable<>();
	}

	/**
	 * Constructs and registers the specification, then finds its parent in nodeTable or loads it
	 * recursively; recursion ends at a node with no superclass name or one already registered. OID
	 * registration happens after the parent is linked.
	 */
	private static AtiVendorSpecification loadSpecification(String className, boolean verbose) {
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if(state==null) return null;
		AtiVendorSpecification spec = new AtiVendorSpecification(className, verbose);
		if (spec.superclassName() != null) {
			spec.parent = (AtiVendorSpecification)state.nodeTable.get(spec.superclassName());
			if (spec.parent == null)
				spec.parent = loadSpecification(spec.superclassName(), verbose);
			if (spec.parent != null) {
				// a specification with an OID is a subclass, one with an OS version augments its parent
				if (spec.classOID() != null) {
					spec.parent.subClassList.add(spec);
				} else if (spec.osVersion() != null) {
					spec.parent.addAugmentor(spec);
				} else {
					// The specification was loaded and registered, but it is neither a subclass
					// nor an augmentor, so it stays out of the tree.
					AtiIPDDebug.msg(STRINGS[2], spec.className() + STRINGS[5]);
				}
			}
		}
		if (spec.classOID() != null) {
			StringTokenizer tokenizer = new StringTokenizer(spec.classOID(), "");
			String oid;
			while (tokenizer.hasMoreElements()) {
				oid = tokenizer.nextToken().trim();
				if (oid.length() == 0)
					continue;
				if (!oid.endsWith(""))
					oid = oid + "";
				// A duplicate OID is logged, and the later specification replaces the earlier one
				// in the table.
				if (state.classOIDTable.containsKey(oid))
					AtiIPDError.msg(STRINGS[3], STRINGS[4], new Object[] { oid, className });
				state.classOIDTable.put(oid, spec);
			}
		}
		return spec;
	}

	public static void loadVendorSpecifications() {
		loadVendorSpecifications(false,false);
	}

	/**
	 * Resets all shared tables before loading, so repeated calls rebuild everything from disk.
	 */
	public static void loadVendorSpecifications(boolean collect, boolean verbose) {
		resetState();
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if(state==null) return;
		if (state.rootNode != null)		return;
		if (collect) {
			collectPropertyNames = true;
			collectedNames = new TreeSet<>();
		}
		initVendorDirectories();
		// The root is created even when the vendor directory is missing, so rootNode() is non-null
		// after the early return below.
		ensureRootNode();
		if (state.vendorDirectory == null)			return;
		HashSet specHash = new HashSet<>();
		// Both recognised suffixes reduce to the same bare class name and the set removes
		// duplicates; when the first suffix matches, the second test is applied to the
		// already-shortened name.
		String names[] = state.vendorDirectory.list();
		for (int i = 0; i < names.length; i++) {
			String filename = names[i];
			if (filename.endsWith(STRINGS[58])){
				filename = filename.substring(0, filename.length() - 4);
				specHash.add(filename);
			}
			if (filename.endsWith(STRINGS[55]))
				specHash.add(filename.substring(0, filename.length() - 5));
		}
		if (state.vendorCustomDirectory != null) {
			names = state.vendorCustomDirectory.list();
			for (int i = 0; i < names.length; i++) {
				String filename = names[i];
				if (filename.endsWith(STRINGS[57])) {
					filename = filename.substring(0, filename.length() - 4);
					specHash.add(filename);
				}
				if (filename.endsWith(STRINGS[54]))
					specHash.add(filename.substring(0, filename.length() - 5));
			}
		}
		// HashSet iteration order is unspecified, but parents are loaded on demand, so links do
		// not depend on it; the nodeTable check skips names already loaded recursively as parents.
		Iterator iterator = specHash.iterator();
		while (iterator.hasNext()){
			String specClassName = (String) iterator.next();
			if (!state.nodeTable.containsKey(specClassName))
				loadSpecification(specClassName, verbose);
		}

		if (collect) {
			System.out.println(STRINGS[56]);
			Iterator it = collectedNames.iterator();
			while (it.hasNext())
				System.out.println((String) it.next());
		}
		// Filters flow down only through subClassList, so augmentors and nodes not reachable from
		// the root keep only their own filters.
		rootNode().propagateFilters(null, null);
	}

	public static int maxVendorProcessors() {		return max_processors;	}

	public static Hashtable<String, Object> nodeTable() {
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if(state==null) return null;
		return state.nodeTable;
	}

	/**
	 * Reads up to four files into one Properties object in a fixed order (vendor file, second
	 * vendor file, then the two custom files); a key set in a later file overrides the same key
	 * from an earlier one.
	 */
	private Properties loadProperties(String className, boolean verbose) {
		Properties props = new Properties();
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if(state==null) return props;
		File source = new File(state.vendorDirectory, className + STRINGS[61]);
		File debugSource = new File(state.vendorDirectory, className + STRINGS[65]);
		if (source.exists())
		{
			readProperties(props, source, verbose);
		}
		if (debugSource.exists())
		{
			readProperties(props, debugSource, verbose);
		}
		if (state.vendorCustomDirectory != null)
		{
			source = new File(state.vendorCustomDirectory, className + STRINGS[62]);
			debugSource = new File(state.vendorCustomDirectory, className + STRINGS[59]);
			if (source.exists())
			{
				readProperties(props, source, verbose);
			}
			if (debugSource.exists())
			{
				readProperties(props, debugSource, verbose);
			}
		}
		// When the loaded STRINGS[60] property equals this class name, STRINGS[64] is forced to
		// STRINGS[63] after all files are read, so no file can override it.
		if (className.equals(props.getProperty(STRINGS[60])))
		{
			props.setProperty(STRINGS[64], STRINGS[63]);
			AtiIPDDebug.msg(STRINGS[67], STRINGS[66] + className + STRINGS[68]);
		}
		return props;
	}

	/**
	 * Parses one file line by line: blank lines and lines starting with '/' or '#' are skipped,
	 * the first token is the key and the second the value, and a single token gets an empty value.
	 * Two reserved keys become interface filters instead of properties.
	 */
	private void readProperties(Properties props, File file, boolean verbose) {
		String line = null;

		if (verbose)
			AtiIPDDebug.msg(STRINGS[20], STRINGS[19] + file.getAbsoluteFile());

		BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		} catch (Exception e) {
			AtiIPDError.msg(STRINGS[16], STRINGS[18], new Object[] {file.getAbsoluteFile()}, e);
			return;
		}
		while (true) {
			// A read error prints the stack trace and is treated as end of file, so the lines
			// already read are kept.
			try { line = reader.readLine(); } catch (Exception e) {  e.printStackTrace(System.out); line = null; }
			if (line == null) break;
			// trim the line
			line = line.trim();
			// skip empty lines
			if (line.length() == 0) continue;
			// skip comment lines
			if ('/' == line.charAt(0)) continue;
			if ('#' == line.charAt(0)) continue;
			StringTokenizer tokenizer = new StringTokenizer(line, "");
			Vector tokenVector = new Vector<>();
			while (tokenizer.hasMoreElements()) {
				String tokenValue = tokenizer.nextToken().trim();
				if (tokenValue.length() == 0)
					tokenValue = "";
				tokenVector.addElement(tokenValue);
			}
			if (tokenVector.size() == 1)
				tokenVector.addElement("");
			String propertyKey = (String) tokenVector.elementAt(0);
			String propertyValue = (String) tokenVector.elementAt(1);
			if (propertyKey.equals(STRINGS[17])) {
				AtiIfFilter filter = new AtiIfFilter();
				filter = filter.parse(propertyValue, file.getName(), STRINGS[14]);
				// parse may return null for a value it rejects; such a line is dropped, and the
				// filter list is created only when the first valid filter arrives.
				if (filter != null) {
					if (excludeFilters == null) excludeFilters = new Vector<>();
					excludeFilters.add(filter);
				}
			} else if (propertyKey.equals(STRINGS[13])) {
				AtiIfFilter filter = new AtiIfFilter();

				filter = filter.parse(propertyValue, file.getName(), STRINGS[15]);

				if (filter != null) {
					if (noConnFilters == null) noConnFilters = new Vector<>();
					noConnFilters.add(filter);
				}
			} else {
				props.setProperty(propertyKey, propertyValue);
			}
			// Collected names include the two filter keys too, since this runs for every parsed
			// line.
			if	(collectPropertyNames) {
				if(propertyKey!= null ) {
					collectedNames.add(propertyKey);
				}
			}
		}
		try { reader.close(); } catch (Exception ignore) {  }
	}

	public static AtiVendorSpecification rootNode() {
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if(state==null) return null;
		return (AtiVendorSpecification) state.rootNode;
	}

	/**
	 * Answers from the oidMatches cache when possible; otherwise scans every table OID, stopping
	 * at an exact match and otherwise keeping the longest prefix match. With no match it falls
	 * back to the STRINGS[12] node, and only non-null results are cached.
	 */
	public static AtiVendorSpecification specificationForOID(String oid) {
		String lastMatchName = "";
		AtiVendorSpecification lastMatch = null;
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if(state==null) return lastMatch;
		AtiVendorSpecification resultSpec = (AtiVendorSpecification) state.oidMatches.get(oid);
		if (resultSpec != null) return resultSpec;
		Enumeration enumeration = state.classOIDTable.keys();

		// an exact match wins, otherwise the longest matching OID prefix
		while (enumeration.hasMoreElements()) {
			String exactOid, prefixOid;
			String tableOid = (String) enumeration.nextElement();
			if (tableOid.endsWith("")){
				exactOid = tableOid.substring(0,
						tableOid.length() - 1);
				prefixOid = tableOid;
			}
			else{
				exactOid = tableOid;
				prefixOid = tableOid + "";
			}
			if (oid.equals(exactOid)) {
				lastMatchName = tableOid;
				break;
			}
			// The strict length comparison means a longer matching entry replaces a shorter one,
			// while an equal-length match found later does not replace the first.
			if (oid.startsWith(prefixOid) && tableOid.length() > lastMatchName.length())
				lastMatchName = tableOid;
		}
		if(lastMatchName.length() > 0)
			lastMatch = (AtiVendorSpecification) state.classOIDTable.get(lastMatchName);
		else{
			lastMatch = (AtiVendorSpecification) state.nodeTable.get(STRINGS[12]);
		}
		if (lastMatch != null) {
			state.oidMatches.put(oid, lastMatch);
		}

		return lastMatch;
	}

	/**
	 * Returns this node when it has no augmentors or none match. Each augmentor's OS version
	 * tokens are compared with outputTag: an exact tag wins, otherwise the longest tag that
	 * prefixes it. Example: tags 12 and 12.4 against outputTag 12.4.5 choose 12.4.
	 */
	public AtiVendorSpecification augmentWith(String outputTag) {
		String lastMatchName = "";
		AtiVendorSpecification specification = null;
		if (augmentorList == null)
			return this;
		specification = augmentCache.get(outputTag);
		if (specification != null)
			return specification;
		for (int i = 0; i < augmentorList.size(); i++) {
			AtiVendorSpecification spec = augmentorList.elementAt(i);
			String vendorString = spec.osVersion();
			if (vendorString == null) continue;
			if (vendorString.length() == 0) continue;
			StringTokenizer tokenizer = new StringTokenizer(vendorString, "");
			while (tokenizer.hasMoreTokens()) {
				String versionTag = tokenizer.nextToken().trim();
				if (outputTag.equals(versionTag)) {
					lastMatchName = versionTag;
					specification = spec;
					// The break leaves only this augmentor's token loop; a later augmentor with an
					// equal tag still replaces it, because the equality test has no length guard.
					break;
				}
				if (outputTag.startsWith(versionTag) && versionTag.length() > lastMatchName.length()) {
					lastMatchName = versionTag;
					specification = spec;
				}
			}
		}
		// A miss is not cached, so later calls with the same tag scan the augmentors again.
		if (specification == null)
			return this;
		augmentCache.put(outputTag, specification);
		return specification;
	}

	public boolean hasAugmentors() {
		if(augmentorList != null  )	return true;
		return false;
	}

	public Vector<AtiVendorSpecification> augmentors() {
		return augmentorList;
	}

	/**
	 * Creating both collections together keeps augmentWith's cache lookup from ever seeing a null
	 * augmentCache.
	 */
	public void addAugmentor(AtiVendorSpecification spec) {
		if(augmentorList == null) {
			augmentorList = new Vector<>();
			augmentCache = new Hashtable<>();
		}
		augmentorList.add(spec);
		AtiIPDDebug.msg(STRINGS[52], className() + STRINGS[51] + spec.osVersion());
	}

	public Vector<AtiVendorSpecification> subClasses(){
		return subClassList;
	}

	public AtiVendorSpecification superclass() {
		return parent;
	}

	public String superclassName() {
		return properties.getProperty(STRINGS[53]);
	}

	/**
	 * For each own or cached key ending in STRINGS[46], tries to load the named class and logs any
	 * failure. Nothing is cached and the loaded class is discarded, so this only reports problems.
	 */
	public void testLoadClasses() {
		Enumeration enumeration = properties.propertyNames();

		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			if (!key.endsWith(STRINGS[46]))
				continue;

			String className = getProperty(key);
			if (className == null || className.length() == 0) continue;
			if (className.indexOf("") == -1)
				className = getProperty(key.substring(0, key.length() - 5) + STRINGS[45])
						+ ""
						+ className;
			Class cl = null;
			try {
				cl = Class.forName(VendorClassNames.resolve(className));
			} catch (ClassNotFoundException e) {
				AtiIPDError.msg(STRINGS[50], STRINGS[48] + className);
			} catch (Exception e) {
				AtiIPDError.msg(STRINGS[47], STRINGS[49] + key, e);
			}

			if(cl == null)
				continue;
		}
	}

	@Override
	public String toString() {
		return STRINGS[72] + specClassName + "";
	}

	public String type() {
		return getProperty(STRINGS[44]);
	}

	public String vendor(){
		return getProperty(STRINGS[1]);
	}

	public static File vendorDirectory() {
		AtiDiscoveryState state = AtiDiscoveryState.getState();
		if(state==null) return null;
		return state.vendorDirectory;
	}

	public  String version() {
		return getProperty(STRINGS[21]);
	}

	/**
	 * Own filters come first and the inherited ones are appended, so a grandchild holds its own,
	 * its parent's and the root's filters. A node with no filters of its own shares the parent's
	 * Vector instance rather than a copy.
	 */
	private void propagateFilters(Vector<AtiIfFilter> exclude, Vector<AtiIfFilter> noSNMP) {
		if (exclude != null) {
			if (this.excludeFilters == null)
				this.excludeFilters = exclude;
			else
				this.excludeFilters.addAll(exclude);
		}
		if (noSNMP != null) {
			if (this.noConnFilters == null)
				this.noConnFilters = noSNMP;
			else
				this.noConnFilters.addAll(noSNMP);
		}
		Vector subclasses = subClasses();
		for(int i = 0; i < subclasses.size(); i++){
			AtiVendorSpecification subspec = (AtiVendorSpecification) subclasses.elementAt(i);
			subspec.propagateFilters(excludeFilters, noConnFilters);
		}
	}

	/**
	 * Returns true at the first matching filter; with no filter list it returns false.
	 */
	public  boolean excludeInterface(int ifIndex, String ifName, String ifDescr) {
		if (this.excludeFilters == null)
			return false;
		for(int i = 0; i < excludeFilters.size(); i++){
			AtiIfFilter filter = excludeFilters.elementAt(i);
			if (filter.matches(ifIndex, ifName, ifDescr)) {
				return true;
			}
		}
		return false;
	}

	public  boolean hasExcludes(){
		if(this.excludeFilters== null) return false;
		return true;
	}

	/**
	 * Same first-match rule as excludeInterface, applied to the filters collected under the
	 * STRINGS[13] key.
	 */
	public  boolean noConnInterface(int ifIndex, String ifName, String ifDescr) {
		if (this.noConnFilters == null)
			return false;

		for(int i = 0; i < noConnFilters.size(); i++){

			AtiIfFilter filter = noConnFilters.elementAt(i);

			if (filter.matches(ifIndex, ifName, ifDescr))
				return true;
		}
		return false;
	}

	/**
	 * Only an input of exactly one character has its lowest bit flipped; longer or empty input
	 * passes through unchanged.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 1;
		}
		return chars;
	}

	// Reverses the XOR encoding of the string table entries.
	private static String decode(char[] chars) {
		// The key cycles through 30, 28, 118, 108 and 1 by position modulo 5, so position 7 uses
		// 118. XOR is its own inverse, and interning gives equal results a single shared instance.
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			char c = chars[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 30;
					break;
				case 1:
					key = 28;
					break;
				case 2:
					key = 118;
					break;
				case 3:
					key = 108;
					break;
				default:
					key = 1;
					break;
			}
			chars[i] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
}
