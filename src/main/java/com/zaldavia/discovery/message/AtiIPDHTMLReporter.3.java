package com.zaldavia.discovery.message;

import com.zaldavia.discovery.core.AtiIPDDiscoveryExtension;
import com.zaldavia.discovery.domain.AtiIPDController;
import com.zaldavia.discovery.domain.AtiIPDDiskDrive;
import com.zaldavia.discovery.domain.AtiIPDDiskPartition;
import com.zaldavia.discovery.domain.AtiIPDFileSystem;
import com.zaldavia.discovery.domain.AtiIPDMemory;
import com.zaldavia.discovery.domain.AtiIPDNode;
import com.zaldavia.discovery.domain.AtiIPDOS;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public final class AtiIPDHTMLReporter extends AtiIPDDiscoveryExtension implements AtiFactoryNames {
	private static String defaultPath;

	private static File htmlFile;
	private static File htmlDirectory;
	private static File htmlStaticDirectory;
	private static boolean directoriesResolved;

	private TreeMap cpuEntries = new TreeMap();

	private TreeMap allNodes = new TreeMap();

	private TreeMap categoryMap = new TreeMap();

	private TreeMap hostsByProperty = new TreeMap();

	private TreeMap nodesByName = new TreeMap();

	private TreeMap portMap = new TreeMap();

	private TreeMap devicesByGroup = new TreeMap();

	private TreeMap issueMap = new TreeMap();

	private TreeMap cardMap = new TreeMap();

	private static int treeColumns;
	private static boolean finished;

	// builds the tree of controllers, top level disk drives and top level filesystems
	private AtiIPDHTMLTreeNode buildTree2(final AtiFactoryShipment shipment) {
		if (shipment == null) {
			return null;
		}

		AtiIPDHTMLTreeNode tree = new AtiIPDHTMLTreeNode();

		tree.level = 0;
		tree.children = new Vector();

		final AtiEntityOrder firstEO = firstEntityOrder(shipment);
		// With no first entity order there is no tree, even if controllers exist.
		if (firstEO == null) {
			return null;
		}

		// all controllers go under the root element
		Iterator orderIterator;
		for (orderIterator = shipment.entityOrders(AtiIPDController.orderClass).values().iterator(); orderIterator.hasNext();) {
			final AtiEntityOrder eo = (AtiEntityOrder) orderIterator.next();
			final AtiIPDHTMLTreeNode child = new AtiIPDHTMLTreeNode();
			child.level = 0;
			child.parent = tree;
			child.mo = eo;
			tree.children.add(child);
		}

		// disk drives sorted by name; those that are a relationship child are left out
		TreeMap ddma = new TreeMap();
		for (orderIterator = shipment.entityOrders(AtiIPDDiskDrive.orderClass).values().iterator(); orderIterator.hasNext();) {
			final AtiEntityOrder eo = (AtiEntityOrder) orderIterator.next();
			ddma.put(eo.name(), eo);
		}
		for (orderIterator = ddma.values().iterator(); orderIterator.hasNext();) {
			final AtiEntityOrder eo = (AtiEntityOrder) orderIterator.next();
			boolean shouldAdd = true;

			final Vector relates = eo.relationships(lookupStrings[5]);
			// A drive that is the child in any of these relationships is shown under its parent
			// instead of at the top.
			for (int j = 0; j < relates.size(); j++) {
				final AtiRelationshipOrder relo = (AtiRelationshipOrder) relates.elementAt(j);
				if (relo.child() == eo) {
					shouldAdd = false;
					break;
				}
			}
			if (shouldAdd) {
				final AtiIPDHTMLTreeNode child = new AtiIPDHTMLTreeNode();
				child.level = 0;
				child.parent = tree;
				child.mo = eo;
				tree.children.add(child);
			}
		}

		// filesystems sorted by name; those that are a relationship child are left out
		TreeMap fsma = new TreeMap();
		for (orderIterator = shipment.entityOrders(AtiIPDFileSystem.orderClass).values().iterator(); orderIterator.hasNext();) {
			final AtiEntityOrder eo = (AtiEntityOrder) orderIterator.next();
			fsma.put(eo.name(), eo);
		}
		for (orderIterator = fsma.values().iterator(); orderIterator.hasNext();) {
			final AtiEntityOrder eo = (AtiEntityOrder) orderIterator.next();
			boolean shouldAdd = true;

			final Vector relates = eo.relationships(lookupStrings[4]);
			for (int j = 0; j < relates.size(); j++) {
				final AtiRelationshipOrder relo = (AtiRelationshipOrder) relates.elementAt(j);
				if (relo.child() == eo) {
					shouldAdd = false;
					break;
				}
			}
			if (shouldAdd) {
				final AtiIPDHTMLTreeNode child = new AtiIPDHTMLTreeNode();
				child.level = 0;
				child.parent = tree;
				child.mo = eo;
				tree.children.add(child);
			}
		}

		// add children recursively by object type
		for (int i = 0; i < tree.children.size(); i++) {
			final AtiIPDHTMLTreeNode node = (AtiIPDHTMLTreeNode) tree.children.elementAt(i);
			addChildren2(node, 1);
		}

		return tree;
	}

	private void addChildren2(final AtiIPDHTMLTreeNode parent, final int level) {
		if (parent == null) {
			return;
		}

		// relationship names to follow depend on the type of the parent
		final Vector relations = new Vector();
		if (parent.mo.orderClass().equals(AtiIPDController.orderClass)) {
			relations.add(lookupStrings[690]);
		} else if (parent.mo.orderClass().equals(AtiIPDDiskDrive.orderClass)) {
			relations.add(lookupStrings[691]);
		} else if (parent.mo.orderClass().equals(AtiIPDDiskPartition.orderClass)) {
			relations.add(lookupStrings[689]);
		}

		for (int j = 0; j < relations.size(); j++) {
			String rel = (String) relations.elementAt(j);
			Vector relationships = parent.mo.relationships(rel);

			for (int i = 0; i < relationships.size(); i++) {
				AtiRelationshipOrder relo = (AtiRelationshipOrder) relationships.elementAt(i);
				// Only links where this node is the parent are followed, so the link back to its
				// own parent is not walked upward.
				if (relo.parent() == parent.mo) {
					AtiIPDHTMLTreeNode node = new AtiIPDHTMLTreeNode();
					node.level = level;
					node.parent = parent;
					node.mo = relo.child();
					// Children is created on first use, so a node without children keeps a null
					// vector.
					if (parent.children == null) {
						parent.children = new Vector();
					}
					parent.children.add(node);

					addChildren2(node, level + 1);
				}
			}
		}
	}

	public static String connectedImage() {
		Object obj = null;
		// The value is wrapped in double quotes so it can be written directly as an attribute
		// value.
		return "\"" + lookupStrings[525] + "\"";
	}

	public static String fileExistFor(final String iptext) {
		// The name comes from the discovery IP with every colon turned into a dot, e.g. "fe80::1"
		// gives "fe80..1" between the fixed prefix and suffix. Text must be non-null.
		final String filename = fileNameFor(iptext);
		// If the html directory did not resolve, the parent is null and the name is looked up
		// relative to the working directory.
		if (new File(getHTMLDirectory(), filename).exists()) {
			return filename;
		}
		return null;
	}

	public static String fileNameFor(AtiIPDNode node) {
		return fileNameFor(node.discoveryIP());
	}

	public static String fileNameFor(String text) {
		// replace all : with .
		String cleanText = text;
		if (text.contains(":")) {
			cleanText = text.replace(":", ".");

		}
		return lookupStrings[673] + cleanText + lookupStrings[674];
	}

	public static boolean finished() {
		return finished;
	}

	public static void finished(boolean value) {
		finished = value;
	}

	// resolves the report, static and html directories once
	public static void getDirectories() {
		// The flag is set before any check, so resolution runs once per process. A failed attempt
		// is never retried and leaves the getters returning null.
		if (directoriesResolved) {
			return;
		}

		directoriesResolved = true;

		// When this setting is off, all three directories stay null.
		if (!AtiProperties.config().getPropertyAsBoolean(lookupStrings[698], lookupStrings[704])) {
			return;
		}

		String htmlDirectoryString = AtiProperties.config().getProperty(lookupStrings[699], lookupStrings[706]);

		if (htmlDirectoryString == null) {
			AtiIPDError.msg(defaultPath, lookupStrings[696]);
			htmlDirectoryString = lookupStrings[694];
		}

		// The report root is either taken as given or resolved under the configured base
		// directory.
		if (AtiProperties.config().getPropertyAsBoolean(lookupStrings[702], lookupStrings[695])) {
			htmlFile = new File(htmlDirectoryString);
		} else {
			htmlFile = new File(AtiProperties.config().getProperty(lookupStrings[697]), htmlDirectoryString);
		}

		// A missing report root or static directory clears htmlFile, so callers see null rather
		// than a half-resolved layout.
		if (!htmlFile.exists()) {
			final String msg = lookupStrings[693] + htmlFile.getAbsolutePath();
			AtiIPDError.msg(defaultPath, msg);
			htmlFile = null;
			return;
		}

		final String msg = lookupStrings[701] + htmlFile.getAbsolutePath();
		AtiIPDDebug.msg(defaultPath, msg);

		htmlStaticDirectory = new File(htmlFile, lookupStrings[707]);
		if (!htmlStaticDirectory.exists()) {
			final String msg2 = lookupStrings[708] + htmlStaticDirectory.getAbsolutePath();

			AtiIPDError.msg(defaultPath, msg2);
			htmlStaticDirectory = null;
			htmlFile = null;
			return;
		}

		final String msg3 = lookupStrings[692] + htmlStaticDirectory.getAbsolutePath();

		AtiIPDDebug.msg(defaultPath, msg3);

		// Layout is report root, then the static directory, then the html directory. Only this
		// innermost level is created, and only one level deep.
		htmlDirectory = new File(htmlStaticDirectory, lookupStrings[705]);

		final String f = lookupStrings[700] + htmlDirectory.getAbsolutePath();
		AtiIPDDebug.msg(defaultPath, f);

		if (!htmlDirectory.exists()) {
			AtiIPDDebug.msg(defaultPath, lookupStrings[703]);
			htmlDirectory.mkdir();
		}
	}

	public static File getHTMLDirectory() {
		getDirectories();
		return htmlDirectory;
	}

	public static File getHTMLStaticDirectory() {
		getDirectories();
		return htmlStaticDirectory;
	}

	public static File getReportDirectory() {
		getDirectories();
		return htmlFile;
	}

	public static String intImage(final AtiEntityOrder eo) {
		if (eo == null) {
			return null;
		}
		String quote = "\"";
		String op = null;

		final String remote = eo.get(lookupStrings[736]);
		final String local = eo.get(lookupStrings[733]);

		if ((remote == null) || (local == null)) {
			return null;
		}

		// Both ends at "1" pick the first image. Otherwise a "2" on either end picks the second.
		// Any other pair, or a missing value, yields null.
		if (remote.equals("1") && local.equals("1")) {
			op = quote + lookupStrings[734] + quote;
		} else if (remote.equals("2") || local.equals("2")) {
			op = quote + lookupStrings[735] + quote;
		}
		return op;
	}

	public static int maxTreeColumns() {
		return treeColumns;
	}

	@Override
	public void monitorProgress() {
		// The reports are written only once. Later calls return here before touching the maps,
		// which are nulled below.
		if (extensionCompleted()) {
			return;
		}

		writeAllNodesPage();
		writeIpNodesPage();
		writeGroupedReport();
		writeCategoryReport();
		writeTypeReport();
		writeReport();
		writeDeviceReport();
		writePendingNodes();
		writeSummaryReport();
		writeVlanReport();
		writeVlanSummaryReport();
		writeRouteTargetReport();

		// Drops the collected report data once every page is written.
		cpuEntries = null;
		allNodes = null;
		categoryMap = null;
		hostsByProperty = null;
		nodesByName = null;
		portMap = null;
		devicesByGroup = null;
		cardMap = null;
		issueMap = null;

		extensionCompleted(true);
		finished(true);
	}

	@Override
	public String name() {
		return defaultPath;
	}

	public static String trunkImage() {
		Object obj = null;
		return "\"" + lookupStrings[178] + "\"";
	}

	public static void writeEndDocument(BufferedWriter bw) {
		if (bw == null)
			return;
		try {
			bw.write(lookupStrings[3]);
			bw.newLine();
			bw.write(lookupStrings[2]);
			bw.newLine();
		} catch (Exception e) {
			AtiIPDError.msg(lookupStrings[1], lookupStrings[0], e);
		}
	}

	public static void writeEndTable(BufferedWriter bw) {
		if (bw == null)
			return;
		try {
			bw.write(lookupStrings[181]);
			bw.newLine();
		} catch (Exception e) {
			AtiIPDError.msg(lookupStrings[179], lookupStrings[180], e);
		}
	}

	public static void writeHeader(BufferedWriter bw, String text) {
		if (bw == null)
			return;

		final String quote = "\"";

		try {
			bw.write(lookupStrings[327]);
			bw.write(quote);
			bw.write(lookupStrings[319]);
			bw.write(quote);
			bw.newLine();
			bw.write(quote);
			bw.write(lookupStrings[318]);
			bw.write(quote);
			bw.write(">");
			bw.newLine();
			bw.write(lookupStrings[310]);
			bw.newLine();
			bw.write(lookupStrings[317]);
			bw.newLine();

			bw.write(lookupStrings[312] + text + lookupStrings[322]);
			bw.newLine();

			bw.write(lookupStrings[316]);
			bw.write(quote);
			bw.write(lookupStrings[328]);
			bw.write(quote);
			bw.write(">");
			bw.newLine();

			bw.write(lookupStrings[323]);
			bw.newLine();
			bw.write(lookupStrings[315]);
			bw.newLine();
			bw.write(lookupStrings[325]);
			bw.newLine();
			bw.write(lookupStrings[320]);
			bw.newLine();
			bw.write(lookupStrings[324]);
			bw.newLine();
			bw.write(lookupStrings[321]);
			bw.newLine();
			bw.write(lookupStrings[311]);
			bw.newLine();
			bw.write(lookupStrings[309]);
			bw.newLine();
			bw.write(lookupStrings[314]);
			bw.newLine();
		} catch (Exception e) {
			AtiIPDError.msg(lookupStrings[326], lookupStrings[313], e);
		}
	}

	/**
	 * Href and link are written as given, so callers escape them. Nothing is written if any
	 * argument is null.
	 */
	public static void writeHREF(BufferedWriter bw, String href, String link) {
		if ((bw == null) || (href == null) || (link == null)) {
			return;
		}

		final String quote = "\"";

		try {
			bw.write(lookupStrings[520]);
			bw.write(quote);
			bw.write(href);
			bw.write(quote);
			bw.write(">");
			bw.write(link);
			bw.write(lookupStrings[523]);
		} catch (Exception e) {
			final String loc = lookupStrings[522] + href + lookupStrings[521];
			AtiIPDError.msg(lookupStrings[524], loc, e);
		}
	}

	private void writePage(AtiIPDHTMLNodeInfo nodeInfo) {
		BufferedWriter bw = openHTMLFile(nodeInfo.file);
		if (bw == null)
			return;

		try {
			// Node names are escaped here because writeHeader and writeStartBody insert the text
			// as given.
			writeHeader(bw, lookupStrings[133] + htmlEscape(nodeInfo.name));
			writeStartBody(bw, lookupStrings[131] + htmlEscape(nodeInfo.name));

			writeSummary(nodeInfo, bw);

			writeCpuTable(nodeInfo, bw);
			writePowerSourceTable(nodeInfo, bw);

			writeTreePage(nodeInfo, bw);
			writeTreeTable(nodeInfo, bw);
			writeVirtualIPs(nodeInfo, bw);

			writeMplsSection(nodeInfo, bw);

			writeVlans(nodeInfo, bw);

			writeEndDocument(bw);
			closeFile(bw);
		} catch (Exception e) {
			AtiIPDError.msg(this.name, lookupStrings[132] + nodeInfo.name, e);
			closeFile(bw);
		}
	}

	private void writeSummary(AtiIPDHTMLNodeInfo nodeInfo, BufferedWriter bw) {
		if (bw == null)
			return;

		try {
			bw.write(lookupStrings[427]);
			bw.newLine();

			bw.write(lookupStrings[412]);
			bw.write(lookupStrings[426]);
			bw.newLine();

			AtiFactoryShipment shipment = nodeInfo.shipment;

			final AtiEntityOrder firstEO = firstEntityOrder(shipment);
			final AtiEntityOrder os = (AtiEntityOrder) shipment.entityOrders(AtiIPDOS.orderClass).values().iterator().next();
			// Memory is read from the entry keyed "0". When it is absent, the memory cell is left
			// empty.
			final AtiEntityOrder mem = shipment.entityOrder(AtiIPDMemory.orderClass, "0");

			if ((firstEO == null) || (os == null)) {
				return;
			}

			bw.write(lookupStrings[415] + htmlEscape(firstEO.get(lookupStrings[421], "")));
			bw.newLine();

			bw.write(lookupStrings[439] + htmlEscape(firstEO.get(lookupStrings[416], "")));
			bw.newLine();

			bw.write(lookupStrings[419]);
			writeHREF(bw, lookupStrings[417] + htmlEscape(nodeInfo.subnet), htmlEscape(nodeInfo.ip));
			bw.write(lookupStrings[435] + htmlEscape(firstEO.get(lookupStrings[424], "")));
			bw.newLine();

			bw.write(lookupStrings[431] + htmlEscape(firstEO.get(lookupStrings[425], "")));
			bw.write(lookupStrings[440] + htmlEscape(firstEO.get(lookupStrings[410], "")));
			bw.newLine();

			bw.write(lookupStrings[429] + htmlEscape(firstEO.get(lookupStrings[436])));
			bw.write(lookupStrings[423] + htmlEscape(firstEO.get(lookupStrings[414], "")));
			bw.newLine();

			bw.write(lookupStrings[420] + htmlEscape(firstEO.get(lookupStrings[418], "")));
			bw.write(lookupStrings[433] + htmlEscape(firstEO.get(lookupStrings[432], "")));
			bw.newLine();

			bw.write(lookupStrings[411] + htmlEscape(os.get(lookupStrings[428], "")));
			bw.write(lookupStrings[422] + htmlEscape(os.get(lookupStrings[438], "")));
			bw.newLine();

			bw.write(lookupStrings[442] + htmlEscape(firstEO.get(lookupStrings[413], "")));
			bw.write(lookupStrings[441]);
			if (mem != null) {
				bw.write(htmlEscape(mem.get(lookupStrings[434], "")) + lookupStrings[430]);
			}
			bw.newLine();

			bw.write(lookupStrings[437]);
			bw.newLine();

			writeEndTable(bw);
		} catch (Exception e) {
		}
	}

	/**
	 * Null passes through. The five markup characters are replaced, e.g. a<b"c gives
	 * a&lt;b&quot;c, so a value can sit in text or in either style of quoted attribute.
	 */
	private static String htmlEscape(String s) {
		if (s == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

} // END CLASS
