/*
 * Collects per-host discovery data into sorted in-memory indexes, then writes a set of
 * cross-linked HTML reports plus one detail page per node. As the discovery engine visits each
 * host and subnet, acceptHost and acceptSubnet file a small node-info record under several keys:
 * name, address, vendor, capability, a node property, program group and subnet. When
 * monitorProgress runs, it writes the index reports, then every node page, then the VLAN and
 * route-target reports, and finally drops the indexes. The node pages must come before those last
 * reports because writing a node page fills issueMap and cardMap. Directory resolution and the
 * layout flag are static, so all instances share them, and all markup text is taken from
 * lookupStrings by index.
 */
package com.zaldavia.discovery.message;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDDiscoveryExtension;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSubnet;
import com.zaldavia.discovery.core.AtiIPDVLSMSubnet;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDCPU;
import com.zaldavia.discovery.domain.AtiIPDController;
import com.zaldavia.discovery.domain.AtiIPDDiskDrive;
import com.zaldavia.discovery.domain.AtiIPDDiskPartition;
import com.zaldavia.discovery.domain.AtiIPDFileSystem;
import com.zaldavia.discovery.domain.AtiIPDIP;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDMPLSLabelSpace;
import com.zaldavia.discovery.domain.AtiIPDMPLSLabelSpaceInterface;
import com.zaldavia.discovery.domain.AtiIPDMPLSVRF;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.domain.AtiIPDMemory;
import com.zaldavia.discovery.domain.AtiIPDNode;
import com.zaldavia.discovery.domain.AtiIPDOS;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDPowerSource;
import com.zaldavia.discovery.domain.AtiIPDProgram;
import com.zaldavia.discovery.domain.AtiIPDShelf;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.domain.AtiIPDVirtualCircuit;
import com.zaldavia.discovery.domain.AtiIPDVirtualIP;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Class to generate HTML reports on the Shipment.
 *
 * The HTML reporter. Writes the discovered node details as HTML tables.
 *
 * Writes an HTML report with one table per port, listing each node found on that port, and tree
 * tables of a node's controllers, drives, partitions and file systems.
 **/
public final class AtiIPDHTMLReporter extends AtiIPDDiscoveryExtension
     implements AtiFactoryNames {
	/**
	 * Built at class load through the same char-array helpers as the lookup table. name() returns
	 * it, and it is the message source for every log line written by getDirectories.
	 */
	private static String	 defaultPath = charsToString (stringToChars (""));
	/**
	 * The report root directory. It is null until getDirectories succeeds, and it is reset to null
	 * when the root or its static subdirectory is missing.
	 */
	private static File		 htmlFile			= null;
	/**
	 * The directory that node pages go in: a subdirectory of htmlStaticDirectory, created on first
	 * resolution if it does not exist. fileExistFor looks for pages here.
	 */
	private static File		 htmlDirectory	= null;
	/**
	 * A subdirectory of htmlFile that must already exist. If it is missing, both it and htmlFile
	 * are left null.
	 */
	private static File		 htmlStaticDirectory = null;
	/**
	 * Set to true before any check is made, so directory resolution runs at most once per class
	 * load, even when it fails or the feature is switched off.
	 */
	private static boolean	 directoriesResolved = false;
   private static String reportDirName;
   private static File reportDir;
	//
	//	Tables of the collected node information
	//
	private TreeMap cpuEntries = new TreeMap();			// By node name
    /**
     * Filled by acceptHost using the discovery IP as the key. writeAllNodesPage and
     * writePendingNodes iterate it, and writeReport looks up addresses in it.
     */
    private TreeMap allNodes = new TreeMap(); // key: ip addr or cpu name, value: AtiIPDHTMLNodeInfo
	/**
	 * Maps each capability string to a map of nice name to node info. A host appears under each
	 * capability it keeps after the filter in acceptHost. writeGroupedReport reads it.
	 */
	private TreeMap categoryMap = new TreeMap();		// By capability
	/**
	 * Maps the value of one node property to a map of nice name to node info. Hosts without that
	 * property are left out. writeCategoryReport reads it.
	 */
	private TreeMap hostsByProperty = new TreeMap();	// By property value
  /**
   * acceptHost keys this by the node's vendor, not its name, and each value is a map of nice name
   * to node info. Hosts with an empty vendor are left out. writeTypeReport reads it.
   */
  private        TreeMap nodesByName = new TreeMap();
   private TreeMap nodeIndex = new TreeMap();
    private TreeMap deviceMap = new TreeMap();
    /**
     * acceptSubnet keys this by the subnet address as a Long, so iteration follows numeric address
     * order. Each value holds five columns: address, mask, Integer max host count, address list
     * and Boolean WAN flag. writeSummaryReport reads all five; writeReport reads positions 0, 2
     * and 3; writeVirtualIPs only tests keys.
     */
    private TreeMap portMap = new TreeMap(); // value: Vector of (0: String port title, 2: Integer port, 3: TreeSet of ip addrs)
	/**
	 * Maps program name plus version to a map of discovery IP to node info, so a host is listed
	 * once per program group. writeDeviceReport reads it.
	 */
	private TreeMap devicesByGroup = new TreeMap ();	// By program name and version
  /**
   * A three-level index: management domain, then VLAN domain, then discovery IP to node info.
   * indexByDomain fills it while node pages are written, and writeVlanReport and
   * writeVlanSummaryReport read it afterwards.
   */
  private        TreeMap issueMap = new TreeMap();
   //  MPLSVPN stuff
  private        TreeMap cardMap = new TreeMap();
	/**
	 * The width in columns of both tree tables. A row at level L writes L indent cells and then
	 * one cell spanning 25 minus L columns; for example, level 3 gives 3 indent cells and a span
	 * of 22. Every row is therefore 25 columns wide as long as levels stay at or below 25.
	 */
	private static int		   treeColumns = 25;
  /**
   * Static and shared by every instance. The constructor clears it, and monitorProgress sets it
   * once all reports are written.
   */
  private static boolean finished;
  /**
   * Static, so the value read by the most recently constructed reporter decides the heading layout
   * that the static writeStartBody uses for all pages.
   */
  private static boolean compactLayout;

  /**
   * Each entry is produced at class initialisation by passing a char array through stringToChars
   * and then charsToString. Methods refer to entries only by position, and each method draws on
   * its own block of positions, so reordering or inserting entries would shift the markup of every
   * later method.
   */
  private static final String[] lookupStrings = {charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars(""))};
  /**
   * The same array object as lookupStrings under a second name. writeTreePage and writeTreeNode
   * index through this alias, so the same positions give the same entries.
   */
  private static final String[] STRINGS = lookupStrings;

	//
	//	Constructor
	//
	public AtiIPDHTMLReporter (AtiIPDDiscovery discovery)
	{
		super (discovery);
		// Read once so the counter step at the end follows the messaging flag as it stood when
		// construction began.
		final boolean countObject = AtiIPDMsg.enabled;

		// The layout flag must be read before any page is written, because writeStartBody checks
		// it for every page.
		initialize ();

		// Static and guarded, so only the first reporter constructed resolves the directories.
		// Later constructions return at once.
		getDirectories();

		// Clears the shared flag so that anything polling finished() treats this new run as not
		// done.
		finished (false);

		if (countObject) AtiIPDManagedObject.counter++;
	}

	//
	//	Method initialize () - Read the layout option
	//
	public void initialize ()
	{
		// Reads a boolean configuration property, with table entry 409 as the default. The result
		// goes into the static flag shared by all pages.
		compactLayout = AtiProperties.config ().getPropertyAsBoolean (
						lookupStrings[407],
						lookupStrings[409]);

		// In compact mode the compact-layout message is logged and the method returns, unless
		// messaging is enabled. In that case it falls through and logs the standard message as
		// well. The default layout logs only the standard message.
		if (compactLayout)
		{
			AtiIPDDebug.msg (name, lookupStrings[408]);
			if (!AtiIPDMsg.enabled) return;
		}
		AtiIPDDebug.msg (name, lookupStrings[406]);

	}

	/**
	 * Return the first node entity order in a shipment.
	 *
	 * @return     The first node AtiEntityOrder in the shipment.
	 */
	private AtiEntityOrder firstEntityOrder (AtiFactoryShipment shipment)
	{
		// Takes the first node order the shipment holds. If there are none,
		// Enumeration.nextElement throws NoSuchElementException rather than returning null, so the
		// callers' null checks only catch a null element.
		return (AtiEntityOrder)shipment.entityOrders (AtiIPDNode.orderClass)
										.elements ().nextElement ();
	}

	//
	//	Method: acceptHost
	//		Use the host and generate display arrays
	//
	@Override
	public Object acceptHost (AtiIPDHost Host)
	{
		// When messaging is enabled, both capability filters below are off and every capability
		// string is kept.
		final boolean keepCapabilities = AtiIPDMsg.enabled;

		// A host without a shipment adds nothing to any index, so it gets no page and appears in
		// no report.
		if (Host.node.shipment () == null) return null;
		// Turns the discovery IP into the page file name; the same name is used when pages are
		// written and when reports link to them.
		String fileName        = fileNameFor  (Host.node);
		String niceName        = Host.node.niceName ();
		String ipAddress       = Host.node.discoveryIP ();
		Vector capabilities    = new Vector ();
		// The empty Vector created on the line above is replaced straight away by the node's own
		// capability list.
		capabilities = Host.node.getCapabilities ();


		AtiIPDHTMLNodeInfo nodeInfo	= new AtiIPDHTMLNodeInfo ();
		nodeInfo.file			= fileName;
		nodeInfo.shipment		= Host.node.shipment ();
		nodeInfo.name			= niceName;
		nodeInfo.ip				= ipAddress;
	   	// A host with no subnet gets table entry 471 as its subnet text. Otherwise it gets the
	   	// subnet that contains its discovery IP, which later becomes the target of the subnet
	   	// links in every report.
	   	if (Host.subnet ()== null)
		{
			nodeInfo.subnet         = lookupStrings[471];
			if (keepCapabilities) nodeInfo.subnet	= Host.subnet ().subnetForAddress (nodeInfo.ip);
		}
		else nodeInfo.subnet	= Host.subnet ().subnetForAddress (nodeInfo.ip);
		nodeInfo.vendor			= Host.node.vendor ();
		// A missing or empty vendor falls back to the node's object id, then to "", so report
		// writers always receive a non-null string for this column.
		if (nodeInfo.vendor == null || nodeInfo.vendor.length () == 0)
		{
			nodeInfo.vendor = Host.node.objectId ();
			if (nodeInfo.vendor == null) nodeInfo.vendor = "";
		}

		nodeInfo.deviceType		= Host.node.type ();
		// The same empty-string fallback as for vendor, so writing the type column never receives
		// null.
		if (nodeInfo.deviceType == null) nodeInfo.deviceType = "";

		// Concatenate the capabilities into one string
		nodeInfo.capabilities = "";
		// Each kept capability is followed by separator entry 470, and the last separator is then
		// cut off. For example, with capabilities X and Y the text becomes X, separator, Y. Entry
		// 472 is dropped when the host has more than one capability, unless messaging is enabled.
		if (capabilities.size () > 0)
		{
			for (int i = 0; i < capabilities.size (); i++)
			{
				String temp = (String)capabilities.elementAt (i);
				if (!temp.equals (lookupStrings[472])
					|| capabilities.size () <= 1 || keepCapabilities)
					nodeInfo.capabilities += temp + lookupStrings[470];
			}
			// Remove the final separator
			nodeInfo.capabilities = nodeInfo.capabilities.
									 substring (0, nodeInfo.capabilities.length () - lookupStrings[470].length ());
		}

		// Group this host by vendor
		String vendor = Host.node.vendor ();
		// Grouping uses the raw vendor, not the object-id fallback above, so hosts without a real
		// vendor are not grouped. Within a vendor, a later host with the same nice name replaces
		// an earlier one.
		if (vendor != null && vendor.length () > 0)
		{
			TreeMap group = (TreeMap)nodesByName.get (vendor);
			if (group == null) nodesByName.put (vendor, group = new TreeMap ());
			// Add details of this device to the group
			group.put (niceName, nodeInfo);
		}

		// Add to our list by property table
		String value = Host.node.getProperty (lookupStrings[466]);
		// Only hosts that have a non-empty value for property 466 are indexed; each distinct value
		// becomes one section of the category report.
		if (value != null && value.length () > 0)
		{
			TreeMap propertyList = (TreeMap)hostsByProperty.get (value);
			if (propertyList == null)
			{
				propertyList = new TreeMap ();
				hostsByProperty.put (value, propertyList);
			}
			// Add this host by name to the list for this value...
			propertyList.put (niceName, nodeInfo);
		}

		// Management Domain name
		nodeInfo.managementDomain	= Host.node.order ().get (lookupStrings[474], "");

		nodeInfo.lsrId          = Host.node.order ().get (lookupStrings[469], "");

		// Add this host by name to the CPU list...
		cpuEntries.put (niceName, nodeInfo);

		// Add to the table by address for reverse lookups
		allNodes.put (ipAddress, nodeInfo);

		// Iterate the capabilities
		for (int i = 0; i < capabilities.size (); i++)
		{
			String capability = (String)capabilities.elementAt (i);
			// Capability 465 is skipped when the host has more than one capability and messaging
			// is off. This is a different entry from the one the text filter above drops.
			if ( (capabilities.size () > 1) && (capability.equals (lookupStrings[465])) && !keepCapabilities)
					continue;
			TreeMap categories = (TreeMap)categoryMap.get (capability);
			if (categories == null)
			{
				categories = new TreeMap ();
				categoryMap.put (capability, categories);
			}
			// Add this host by name to the list of category specific nodes...
			categories.put (niceName, nodeInfo);
		}

		// Group this host by program name and version
		for (Enumeration e = Host.node.shipment ().entityOrders (AtiIPDProgram.orderClass).elements ();
										e.hasMoreElements ();)
		{
			AtiEntityOrder program = (AtiEntityOrder)e.nextElement ();
			String programName = program.get (lookupStrings[467]);
			String programVer  = program.get (lookupStrings[468]);
			if (programVer == null) programVer = lookupStrings[473];
			programName += "" + programVer;
			TreeMap programHosts = (TreeMap)devicesByGroup.get (programName);
			if (programHosts == null) devicesByGroup.put (programName, programHosts = new TreeMap ());
			// Add this device to the group
			programHosts.put (ipAddress, nodeInfo);
		} // Done with the programs list

		// Done with this object
		return null;
	}

	//
	//	METHOD:  acceptSubnet
	//		Collect the column values of each subnet, keyed by its address
	//
	@Override
	protected Object acceptSubnet (AtiIPDSubnet Subnet)
	{
		// Adds one row per VLSM subnet that the visited subnet contains. The WAN flag comes from
		// the outer subnet, so every row from one call shares it. Rows are keyed by the numeric
		// address, so a later subnet with the same address replaces the earlier row.
		for (Enumeration e = Subnet.subnets () ; e.hasMoreElements ();)
		{
			AtiIPDVLSMSubnet subnet = (AtiIPDVLSMSubnet)e.nextElement ();
			Vector columnList = new Vector (5);
			columnList.add (subnet.address ());
			columnList.add (subnet.mask ());
			columnList.add (new Integer (subnet.maxHost ()));
			columnList.add (subnet.addressList ());
			columnList.add (new Boolean (Subnet.isWANBased ()));
			portMap.put (new Long (subnet.addressAsLong ()), columnList);
		}
		return null;
	}

	//
	//	Method:  buildTree - Build a network tree
	//
	//	Parameters:
	//		root   - The shipment holding the elements of the tree
	//
	private AtiIPDHTMLTreeNode buildTree (
		final AtiFactoryShipment root)
	{
		// Set final control variables local to this method.
		final boolean keepShipment = AtiIPDMsg.enabled;

		// A null shipment gives a null tree. writeTreePage then hits the failure at its children
		// loop and its catch ends the section.
		if (root == null) return null;

		// A synthetic root that is never printed. Only its children become rows, and those
		// first-level rows also carry level 0.
		AtiIPDHTMLTreeNode treeRoot = new AtiIPDHTMLTreeNode ();
		treeRoot.level = 0;
		treeRoot.children = new Vector ();

		AtiEntityOrder nodeOrder = firstEntityOrder (root);
		if (nodeOrder == null) return null;

		//	Iterate through all the various root nodes
		Vector nodeRelationships = nodeOrder.relationships (lookupStrings[730]);
		for (int index = 0; index < nodeRelationships.size (); index++)
		{
			AtiRelationshipOrder relation = (AtiRelationshipOrder)nodeRelationships.elementAt (index);
			// Only follow relationships leading down from the node.
			if (relation.parent () != nodeOrder && !keepShipment) continue;
			AtiIPDHTMLTreeNode ipTreeNode = new AtiIPDHTMLTreeNode ();
			ipTreeNode.level = 0;
			ipTreeNode.parent = treeRoot;

			// Get a starting node...
			ipTreeNode.mo = relation.child ();
			treeRoot.children.add (ipTreeNode);
		} // Done going through each root node.

		// Sort the interfaces by their numeric key
		TreeMap interfaces = new TreeMap ();
		// Interfaces are sorted by the integer value of attribute 732, so 9 comes before 10. A
		// non-numeric or missing value makes new Integer throw NumberFormatException, and two
		// interfaces with the same number leave only the later one.
		for (Iterator i = root.entityOrders (AtiIPDInterface.orderClass).values ().iterator (); i.hasNext ();)
		{
			AtiEntityOrder node = (AtiEntityOrder)i.next ();
			interfaces.put (new Integer (node.get (lookupStrings[732])), node);
		}
		// Interfaces that are the child end of any relationship named by entry 731 are not placed
		// at the top level.
		for (Iterator i = interfaces.values ().iterator (); i.hasNext ();)
		{
			AtiEntityOrder node = (AtiEntityOrder)i.next ();
			boolean isChild = false;
			nodeRelationships = node.relationships (lookupStrings[731]);
			for (int index = 0; index < nodeRelationships.size (); index++)
			{
				AtiRelationshipOrder relation = (AtiRelationshipOrder)nodeRelationships.elementAt (index);
				if (relation.child() == node)
				{
					isChild = true;
					break;
				}
			}
			// Interfaces that are the child of a relationship are not root nodes.
			if (isChild) continue;
			AtiIPDHTMLTreeNode ipTreeNode = new AtiIPDHTMLTreeNode ();
			ipTreeNode.level = 0;
			ipTreeNode.parent = treeRoot;

			// Get a starting node...
			ipTreeNode.mo = node;
			treeRoot.children.add (ipTreeNode);
		}
		// Now that we have the root down, we can fill in the details of the tree table.
		for (int index = 0; index < treeRoot.children.size (); index++)
		{
			addChildren (treeRoot.children.elementAt (index), 1);
		}
		return treeRoot;
	}

	//
	//	CLASS METHOD: addChildren to evaluate each node
	//
	//	Parameters:
	//		parentNode	- Tree node whose managed object is searched for children.
	//		level		- Level of recursion.
	//
	private void addChildren (
									AtiIPDHTMLTreeNode parentNode,
									int level)
	{
		// Set final control variables local to this method.
		final boolean keepRecursion = AtiIPDMsg.enabled;

		// A null tree node is ignored; the method otherwise needs a non-null managed object on the
		// node.
		if (parentNode == null) return;
		Vector      validSubordinates = new Vector ();

		// Decide which of the subordinates we might use to build objects
		selectSubordinates:
		{
			// The relationship names to follow depend on the parent's order class: shelves follow
			// entry 48, boards 50 and 46, ports 49, and interfaces 45 and 47. Any other class gets
			// no subordinates and so becomes a leaf.
			if (parentNode.mo.orderClass ().equals (AtiIPDShelf.orderClass))
			{
				validSubordinates.add (lookupStrings[48]);
				// When messaging is off, the labelled break leaves the selection block after the
				// first class that matches.
				if (!keepRecursion) break selectSubordinates;
			}
			if (parentNode.mo.orderClass ().equals (AtiIPDBoard.orderClass))
			{
				validSubordinates.add (lookupStrings[50]);
				validSubordinates.add (lookupStrings[46]);
				if (!keepRecursion) break selectSubordinates;
			}
			if (parentNode.mo.orderClass ().equals (AtiIPDPort.orderClass))
			{
				validSubordinates.add (lookupStrings[49]);
				if (!keepRecursion) break selectSubordinates;
			}
			if (parentNode.mo.orderClass ().equals (AtiIPDInterface.orderClass))
			{
				validSubordinates.add (lookupStrings[45]);
				validSubordinates.add (lookupStrings[47]);
			}
		}

		for (int validSubordinateIndex = 0; validSubordinateIndex < validSubordinates.size ();
			 validSubordinateIndex++)
		{
			String nodeType = (String)validSubordinates.elementAt (validSubordinateIndex);
			// All relationships of each selected name are visited in the order the order object
			// returns them, so sibling rows keep that order.
			Vector typeRelationships = parentNode.mo.relationships (nodeType);
			for (int i = 0; i < typeRelationships.size (); i++)
			{
				AtiRelationshipOrder relation = (AtiRelationshipOrder)typeRelationships.elementAt (i);

				// Only follow relationships leading down from this object.
				if (relation.parent () != parentNode.mo && !keepRecursion) continue;
				AtiIPDHTMLTreeNode branch = new AtiIPDHTMLTreeNode ();
				branch.level = level;
				branch.parent = parentNode;

				// Get a starting node...
				branch.mo = relation.child();

				// Add the new node to the tree...
				if (parentNode.children == null) parentNode.children = new Vector ();
				parentNode.children.add (branch);

				// Do the next level of recursion
				addChildren (branch, level + 1);
			}
		}
	}

	// builds the tree of controllers, top level disk drives and top level filesystems
	private AtiIPDHTMLTreeNode buildTree2(final AtiFactoryShipment shipment) {
		// Returns null for a missing shipment; writeTreeTable calls children on the result outside
		// its try block.
		if (shipment == null) {
			return null;
		}

		AtiIPDHTMLTreeNode tree = new AtiIPDHTMLTreeNode();

		tree.level = 0;
		tree.children = new Vector();

		final AtiEntityOrder firstEO = firstEntityOrder(shipment);
		if (firstEO == null) {
			return null;
		}

		// all controllers go under the root element
		Iterator orderIterator;
		// Every controller becomes a top-level entry, in the iteration order of the shipment's
		// controller map.
		for (orderIterator = shipment.entityOrders(AtiIPDController.orderClass).values().iterator(); orderIterator.hasNext();) {
			final AtiEntityOrder eo = (AtiEntityOrder) orderIterator.next();
			final AtiIPDHTMLTreeNode child = new AtiIPDHTMLTreeNode();
			child.level = 0;
			child.parent = tree;
			child.mo = eo;
			tree.children.add(child);
		}

		// disk drives sorted by name; those that are a relationship child are left out
		TreeMap drivesByName = new TreeMap();
		// Drives are re-sorted by name through a TreeMap, so two drives with the same name leave
		// only the later one.
		for (orderIterator = shipment.entityOrders(AtiIPDDiskDrive.orderClass).values().iterator(); orderIterator.hasNext();) {
			final AtiEntityOrder eo = (AtiEntityOrder) orderIterator.next();
			drivesByName.put(eo.name(), eo);
		}
		for (orderIterator = drivesByName.values().iterator(); orderIterator.hasNext();) {
			final AtiEntityOrder eo = (AtiEntityOrder) orderIterator.next();
			boolean shouldAdd = true;

			// A drive that is the child end of any relationship named by entry 5 is skipped at the
			// top level.
			final Vector relates = eo.relationships(lookupStrings[5]);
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
		TreeMap fileSystemsByName = new TreeMap();
		// File systems use the same name sort and de-duplication as drives.
		for (orderIterator = shipment.entityOrders(AtiIPDFileSystem.orderClass).values().iterator(); orderIterator.hasNext();) {
			final AtiEntityOrder eo = (AtiEntityOrder) orderIterator.next();
			fileSystemsByName.put(eo.name(), eo);
		}
		for (orderIterator = fileSystemsByName.values().iterator(); orderIterator.hasNext();) {
			final AtiEntityOrder eo = (AtiEntityOrder) orderIterator.next();
			boolean shouldAdd = true;

			// A file system that is the child end of a relationship named by entry 4 is skipped at
			// the top level.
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
			final AtiIPDHTMLTreeNode node = tree.children.elementAt(i);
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
		// Controllers follow entry 690, drives 691 and partitions 689. Any other class, file
		// systems included, gets no relation name and so stays a leaf.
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
				// Only links where this node is the parent are followed, and none to an order already
				// on this branch, so no link is walked back upward (orders that share a class and name
				// are one order, and their links can close a loop).
				AtiIPDHTMLTreeNode up = parent;
				while (up != null && up.mo != relo.child()) up = up.parent;
				// Both tests must pass: the link must lead down from this node, and its child must
				// not be any ancestor, including this node itself. Each test costs one walk up the
				// branch.
				if (relo.parent() == parent.mo && up == null) {
					AtiIPDHTMLTreeNode node = new AtiIPDHTMLTreeNode();
					node.level = level;
					node.parent = parent;
					node.mo = relo.child();
					if (parent.children == null) {
						parent.children = new Vector();
					}
					parent.children.add(node);

					addChildren2(node, level + 1);
				}
			}
		}
	}

	/**
	 * Wraps table entry 525 in double quotes so callers can drop it straight into a tag attribute.
	 */
	public static String connectedImage() {
		return "\"" + lookupStrings[525] + "\"";
	}

	public static String fileExistFor(final String iptext) {
		// Uses the same name mapping as the page writer. When resolution failed, the directory is
		// null, and new File(null, name) resolves the name against the working directory instead.
		final String filename = fileNameFor(iptext);
		if (new File(getHTMLDirectory(), filename).exists()) {
			return filename;
		}
		return null;
	}

	public static String fileNameFor(AtiIPDNode node) {
		return fileNameFor(node.discoveryIP());
	}

	/**
	 * For example, an address with colons such as fe80::1 becomes fe80..1, which is then placed
	 * between prefix entry 673 and suffix entry 674. The contains test only skips the replace call
	 * when no colon is present.
	 */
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
		if (directoriesResolved) {
			return;
		}

		directoriesResolved = true;

		// When this boolean property (default entry 704) is false, nothing is resolved; all three
		// getters then return null and openHTMLFile callers receive no directory.
		if (!AtiProperties.config().getPropertyAsBoolean(lookupStrings[698], lookupStrings[704])) {
			return;
		}

		// The report directory setting names the report root where the default would.
		final File reportDirectory = AtiIPDReporter.getReportDirectory();
		String htmlDirectoryString = AtiProperties.config().getProperty(lookupStrings[699], reportDirectory == null ? lookupStrings[706] : reportDirectory.getPath());

		// A null property value is logged as an error and replaced by entry 694, so the path below
		// is never built from null.
		if (htmlDirectoryString == null) {
			AtiIPDError.msg(defaultPath, lookupStrings[696]);
			htmlDirectoryString = lookupStrings[694];
		}

		// Property 702 (default entry 695) decides whether the configured path is used on its own
		// or resolved under the directory named by property 697.
		if (AtiProperties.config().getPropertyAsBoolean(lookupStrings[702], lookupStrings[695])) {
			htmlFile = new File(htmlDirectoryString);
		} else {
			htmlFile = new File(AtiProperties.config().getProperty(lookupStrings[697]), htmlDirectoryString);
		}

		// A missing root stops resolution with all three directories left null. The guard flag is
		// already set, so there is no retry.
		if (!htmlFile.exists()) {
			AtiIPDError.msg(defaultPath, lookupStrings[693] + htmlFile.getAbsolutePath());
			htmlFile = null;
			return;
		}

		AtiIPDDebug.msg(defaultPath, lookupStrings[701] + htmlFile.getAbsolutePath());

		// The static subdirectory must already exist. Without it the root is also cleared, so
		// getReportDirectory returns null too.
		htmlStaticDirectory = new File(htmlFile, lookupStrings[707]);
		if (!htmlStaticDirectory.exists()) {
			AtiIPDError.msg(defaultPath, lookupStrings[708] + htmlStaticDirectory.getAbsolutePath());
			htmlStaticDirectory = null;
			htmlFile = null;
			return;
		}

		AtiIPDDebug.msg(defaultPath, lookupStrings[692] + htmlStaticDirectory.getAbsolutePath());

		// The page directory sits inside the static directory. mkdir creates only this last level,
		// and its boolean result is not checked.
		htmlDirectory = new File(htmlStaticDirectory, lookupStrings[705]);

		AtiIPDDebug.msg(defaultPath, lookupStrings[700] + htmlDirectory.getAbsolutePath());

		if (!htmlDirectory.exists()) {
			AtiIPDDebug.msg(defaultPath, lookupStrings[703]);
			htmlDirectory.mkdir();
		}
	}

	public static File getHTMLDirectory() {
		// Each getter resolves on demand, so static callers get a result even before any reporter
		// has been constructed.
		getDirectories();
		return htmlDirectory;
	}

	public static File getHTMLStaticDirectory() {
		getDirectories();
		return htmlStaticDirectory;
	}

	public static File getReportDirectory() {
		getDirectories();
		// Returns the root, not the page directory; it is null whenever any resolution step
		// failed.
		return htmlFile;
	}

	public static String intImage(final AtiEntityOrder eo) {
		if (eo == null) {
			return null;
		}
		String quote = "\"";
		String op = null;

		// Both attributes must be present. When remote and local are both "1", entry 734 is
		// returned; when either is "2", entry 735. Any other pair, such as remote "1" and local
		// "3", gives null. The result is wrapped in double quotes for attribute use.
		final String remote = eo.get(lookupStrings[736]);
		final String local = eo.get(lookupStrings[733]);

		if ((remote == null) || (local == null)) {
			return null;
		}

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
		// The completion flag makes this a single run; later calls return before touching the
		// indexes, which are null by then.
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
		// Node pages must come after the index reports and before the VLAN and route-target
		// reports. Writing a page runs writeVlans and writeVrfTable, and these fill issueMap and
		// cardMap.
		writePendingNodes();
		writeSummaryReport();
		writeVlanReport();
		writeVlanSummaryReport();
		writeRouteTargetReport();

		// The indexes are dropped to free memory once every report has been written. Any later
		// acceptHost or acceptSubnet call would fail on these null maps.
		cpuEntries = null;
		allNodes = null;
		categoryMap = null;
		hostsByProperty = null;
		nodesByName = null;
		portMap = null;
		devicesByGroup = null;
		cardMap = null;
		issueMap = null;

		// Both flags are set only after all files are written, so updateProgress and finished()
		// never report completion part-way through.
		extensionCompleted(true);
		finished(true);
	}

	@Override
	public String name() {
		return defaultPath;
	}

	public static String trunkImage() {
		return "\"" + lookupStrings[178] + "\"";
	}

	/**
	 * A null writer is a no-op. Write errors are logged, not thrown, so the caller still goes on
	 * to close the file.
	 */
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

	/**
	 * The text goes between entries 312 and 322 without escaping, so callers must escape any node
	 * data they pass in; writePage does this with htmlEscape.
	 */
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
			// A plain greater-than sign closes the tag, whose attribute value has just been
			// written between double quotes.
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

	public static void writeHREF(BufferedWriter bw, String href, String link) {
		// If any argument is null, nothing at all is written, leaving an empty cell rather than a
		// broken tag. The href and link text are written as given, so callers escape them first.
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
			// The failing href is included in the logged location so the bad link can be traced.
			final String loc = lookupStrings[522] + href + lookupStrings[521];
			AtiIPDError.msg(lookupStrings[524], loc, e);
		}
	}

	private void writePage(AtiIPDHTMLNodeInfo nodeInfo) {
		// One file per node, named by fileNameFor from the node's IP. Without a writer the page is
		// skipped.
		BufferedWriter bw = openHTMLFile(nodeInfo.file);
		if (bw == null)
			return;

		try {
			// Node names are escaped here because writeHeader and writeStartBody insert the text
			// unchanged.
			writeHeader(bw, lookupStrings[133] + htmlEscape(nodeInfo.name));
			writeStartBody(bw, lookupStrings[131] + htmlEscape(nodeInfo.name));

			// Sections follow in a fixed order: summary, CPUs, power, interface tree, disk tree,
			// virtual IPs, MPLS, then VLANs. Each section returns quietly when the shipment has
			// nothing for it.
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
			// On failure the error is logged with the node's name and the file is still closed, so
			// the writer is not left open.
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
			// Only the first OS order is used, in the shipment's map order. Memory is fetched by
			// the fixed id "0".
			final AtiEntityOrder os = (AtiEntityOrder) shipment.entityOrders(AtiIPDOS.orderClass).values().iterator().next();
			final AtiEntityOrder mem = shipment.entityOrder(AtiIPDMemory.orderClass, "0");

			if ((firstEO == null) || (os == null)) {
				return;
			}

			// Each row pairs a label entry with an escaped attribute value, and most attributes
			// default to "" so a missing value prints as an empty cell.
			bw.write(lookupStrings[415] + htmlEscape(firstEO.get(lookupStrings[421], "")));
			bw.newLine();

			bw.write(lookupStrings[439] + htmlEscape(firstEO.get(lookupStrings[416], "")));
			bw.newLine();

			bw.write(lookupStrings[419]);
			// The IP is written as a link to its subnet section, using the subnet text that
			// acceptHost stored.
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
			// Memory is optional; without a memory order the cell after label 441 stays empty.
			if (mem != null) {
				bw.write(htmlEscape(mem.get(lookupStrings[434], "")) + lookupStrings[430]);
			}
			bw.newLine();

			bw.write(lookupStrings[437]);
			bw.newLine();

			// The catch below has no body, so a failure ends the summary silently and the page
			// goes on with the next section.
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

	private void writeTreePage(AtiIPDHTMLNodeInfo node, BufferedWriter buffer)
	{
		if (buffer == null) {
			return;
		}

		// Writer.write(int) writes the single character with that code, so each write(quote) emits
		// one double quote.
		int quote = 34;	// '"'
		try {
			buffer.write(STRINGS[114]);
			buffer.newLine();

			buffer.write(STRINGS[113]);
			buffer.write(STRINGS[125]);
			buffer.newLine();

			buffer.write(STRINGS[128]);
			buffer.write(quote);
			buffer.write(STRINGS[108]);
			buffer.write(quote);
			buffer.write(STRINGS[112]);
			buffer.write(STRINGS[120]);
			buffer.write(quote);
			buffer.write(STRINGS[109]);
			buffer.write(quote);
			buffer.write(STRINGS[106]);
			buffer.write(STRINGS[111]);
			buffer.newLine();

			buffer.write(STRINGS[129]);
			buffer.write(quote);
			buffer.write(STRINGS[116]);
			buffer.write(quote);
			buffer.write(STRINGS[105]);
			buffer.newLine();

			// This extra row is written only when the host's joined capability text contains entry
			// 123.
			if (node.capabilities.indexOf(STRINGS[123]) != -1) {
				buffer.write(STRINGS[126]);
				buffer.write(quote);
				buffer.write(STRINGS[117]);
				buffer.write(quote);
				buffer.write(STRINGS[122]);
				buffer.newLine();
			}

			buffer.write(STRINGS[127]);
			buffer.newLine();
			buffer.write(STRINGS[107]);
			buffer.newLine();

			buffer.write(STRINGS[121]);
			// The column count is written into the markup from maxTreeColumns, so the table width
			// follows treeColumns.
			buffer.write(STRINGS[119]+maxTreeColumns()+STRINGS[130]);
			buffer.newLine();

			buffer.write(STRINGS[110]);
			// One cell per tree column sets up the grid that the indent cells and spans of each
			// row line up with.
			for (int i = 0; i < treeColumns; i++) {
				buffer.write(STRINGS[124]);
			}

			buffer.write(STRINGS[118]);
			buffer.newLine();

			AtiIPDHTMLTreeNode root = buildTree(node.shipment);
			// Only the synthetic root's children are written; each call writes its whole subtree
			// in order.
			for (int i = 0; i < root.children.size(); i++) {
				writeTreeNode(root.children.elementAt(i), buffer);
			}
			writeEndTable(buffer);
			buffer.write(STRINGS[115]);
		} catch (Exception e) {
			// Write errors are ignored.
		}
	}

	private static String htmlText(Object value)
	{
		// String.valueOf turns null into the text null, unlike the String overload, which returns
		// null. Any call whose argument is statically a String binds to that other overload
		// instead.
		String text = String.valueOf(value);
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	private void writeTreeNode(AtiIPDHTMLTreeNode node, BufferedWriter buffer)
	{
		if (node == null || buffer == null) {
			return;
		}

		try {
			// Entry 569 is the cell class for order classes not listed below.
			String type = STRINGS[569];

			// The cell text depends on the order class of the node's entity.
			if (node.mo.orderClass().equals(AtiIPDInterface.orderClass)) {
				type  = STRINGS[579];
			}
			else if (node.mo.orderClass().equals(AtiIPDVirtualCircuit.orderClass)) {
				type  = STRINGS[597];
			}
			else if (node.mo.orderClass().equals(AtiIPDPort.orderClass)) {
				type  = STRINGS[601];
			}
			else if (node.mo.orderClass().equals(AtiIPDIP.orderClass)) {
				type  = STRINGS[623];
			}
			else if (node.mo.orderClass().equals(AtiIPDBoard.orderClass)) {
				type  = STRINGS[608];
			}
			else if (node.mo.orderClass().equals(AtiIPDShelf.orderClass)) {
				type  = STRINGS[610];
			}
			else if (node.mo.orderClass().equals(AtiIPDController.orderClass)) {
				type  = STRINGS[620];
			}

			// The row tag carries the level, then one indent cell per level. For example, at level
			// 2 two cells of entry 586 come before a cell spanning 23 columns.
			buffer.write(STRINGS[600]+node.level+">");

			for (int i = 0; i < node.level; i++) {
				buffer.write(STRINGS[586]);
			}

			buffer.write(STRINGS[557]+type+STRINGS[578]+(maxTreeColumns()-node.level)+">");

			if (node.mo.orderClass().equals(AtiIPDInterface.orderClass)) {

				// The status image is added only when intImage finds both status attributes and a
				// pair it maps.
				String image = intImage(node.mo);
				if (image != null) {
					buffer.write(STRINGS[617]+image+STRINGS[619]);
				}

				// Any other end on relationship 563 adds the trunk image before the name.
				Vector ends = node.mo.otherEnds(STRINGS[563]);
				if (ends.size() > 0) {
					buffer.write(STRINGS[556]+trunkImage()+STRINGS[591]);
				}
				buffer.write(node.mo.orderClass()+STRINGS[612]+htmlText(node.mo.name())+STRINGS[581]);

				String value = node.mo.get(STRINGS[559], "");
				// The value is rewritten only when it ends with entry 573. If it also ends with
				// entry 576, that suffix is swapped for entry 558; otherwise suffix 573 is swapped
				// for entry 615.
				if (value.endsWith(STRINGS[573])) {
					if (value.endsWith(STRINGS[576])) {
						// The cut lengths are those of the two suffixes tested above.
						value = value.substring(0, value.length() - STRINGS[576].length()) + STRINGS[558];
					} else {
						value = value.substring(0, value.length() - STRINGS[573].length()) + STRINGS[615];
					}
				}

				buffer.write(htmlText(node.mo.get(STRINGS[599]))+STRINGS[596]+htmlText(node.mo.get(STRINGS[611]))+STRINGS[562]+htmlText(value));

				String extra = node.mo.get(STRINGS[564], "");
				// A non-empty attribute 564 triggers writing attribute 561 after separator 621.
				if (extra.length() > 0) {
					buffer.write(STRINGS[621]+htmlText(node.mo.get(STRINGS[561], "")));
				}
				buffer.write(")");
			} else if (node.mo.orderClass().equals(AtiIPDPort.orderClass)) {
				buffer.write(node.mo.orderClass()+STRINGS[589]+htmlText(node.mo.name())+STRINGS[624]);
				String label = node.mo.get(STRINGS[593]);
				if (label != null) {
					buffer.write(STRINGS[631]+htmlText(label)+STRINGS[575]);
				}
				// The connection details appear only when attribute 625 is present and not "0".
				String count = node.mo.get(STRINGS[625]);
				if (count != null && !count.equals("0")) {
					buffer.write(STRINGS[594]+htmlText(node.mo.get(STRINGS[613])));
					Vector ends = node.mo.otherEnds(STRINGS[614]);
					if (ends.size() > 0) {
						AtiEntityOrder end = (AtiEntityOrder) ends.elementAt(0);
						String title = end.get(STRINGS[627], STRINGS[590])+":"
							+end.get(STRINGS[571]);
						// Spaces and hash signs become underscores, the same replacement
						// writeRelationshipTable applies to its anchors, so the in-page link can
						// find that anchor.
						String anchor = title.replace(' ', '_').replace('#', '_');

						buffer.write(STRINGS[605]);
						writeHREF(buffer, "#"+htmlText(anchor), htmlText(title));

						// With more than one far end, only the first is linked and the rest are
						// counted. For example, three ends give one link plus the number 2.
						if (ends.size() > 1) {
							buffer.write(STRINGS[585] + (ends.size() - 1) + STRINGS[574]);
						}
					}
					buffer.write(STRINGS[632]);
				}
			} else if (node.mo.orderClass().equals(AtiIPDIP.orderClass)) {
				buffer.write(node.mo.orderClass()+STRINGS[626]+htmlText(node.mo.name())+STRINGS[580]);
				// Attribute 587 equal to "4" selects the first set of three address fields; any
				// other value, null included, selects the second set.
				if ("4".equals(node.mo.get(STRINGS[587]))) {
					buffer.write(STRINGS[603]+htmlText(node.mo.get(STRINGS[566]))+STRINGS[565]+htmlText(node.mo.get(STRINGS[584]))
						+STRINGS[607]+htmlText(node.mo.get(STRINGS[604]))+")");
				} else {
					buffer.write(STRINGS[629]+htmlText(node.mo.get(STRINGS[622]))+STRINGS[560]+htmlText(node.mo.get(STRINGS[598]))
						+STRINGS[606]+htmlText(node.mo.get(STRINGS[630]))+")");
				}
			} else if (node.mo.orderClass().equals(AtiIPDShelf.orderClass)) {
				buffer.write(node.mo.orderClass()+STRINGS[577]+htmlText(node.mo.name())+STRINGS[618]);
				if (node.mo.get(STRINGS[616]) != null){
					buffer.write(STRINGS[583]+htmlText(node.mo.get(STRINGS[592]))+")");
				}
			} else if (node.mo.orderClass().equals(AtiIPDBoard.orderClass)) {
				String label = node.mo.get(STRINGS[582]);
				// A board with no label, or an empty one, is shown by its order name instead.
				if (label == null || label.length() == 0) {
					label = node.mo.name();
				}
				buffer.write(node.mo.orderClass()+STRINGS[567]+htmlText(label)+STRINGS[588]);
				if (node.mo.get(STRINGS[628]) != null) {
					buffer.write(STRINGS[572]+htmlText(node.mo.get(STRINGS[595]))+")");
				}
			} else {
				buffer.write(node.mo.orderClass()+STRINGS[609]+htmlText(node.mo.name())+STRINGS[602]);
			}

			buffer.write(STRINGS[570]);
			buffer.newLine();
		} catch (Exception e) {
			// A failed row is logged and skipped, but the recursion below still runs, so its
			// children and later siblings are written.
			AtiIPDError.msg(name, STRINGS[568], e);
		}

		// Output is depth-first pre-order, so each child's rows come right after its parent, which
		// the indentation relies on.
		if (node.children != null) {
			for (int i = 0; i < node.children.size(); i++) {
				writeTreeNode(node.children.elementAt(i), buffer);
			}
		}
	}


    /**
     * Writes the CPU table of a node.
     */
    private void writeCpuTable(AtiIPDHTMLNodeInfo nodeInfo, BufferedWriter writer)
    {
        if (null == writer) return;
        AtiFactoryShipment shipment = nodeInfo.shipment;
        // The section, heading included, is skipped when the shipment has no CPU orders.
        if (!shipment.hasEntityOrders(AtiIPDCPU.orderClass)) return;

        try
        {
            writer.write(lookupStrings[684]);
            writer.newLine();
            writeTableOpen(writer);
            writer.write(lookupStrings[686]);
            writer.newLine();

            Iterator iterator;
            TreeMap cpuOrders = new TreeMap();

            for (
                iterator = shipment.entityOrders(AtiIPDCPU.orderClass).values().iterator();
                iterator.hasNext(); )
            {
                AtiEntityOrder order = (AtiEntityOrder) iterator.next();
                // CPUs are sorted by attribute 678. Equal values leave only the last CPU, and a
                // null value makes TreeMap throw, which the catch below turns into an end of the
                // section.
                cpuOrders.put(order.get(lookupStrings[678]), order);
            }

            // The count line is written only for more than three CPUs.
            if (cpuOrders.size() > 3)
            {
                writer.write(lookupStrings[687] + cpuOrders.size() + lookupStrings[685]);
                writer.newLine();
            }

            int rowCount = 1;

            for (
                iterator = cpuOrders.values().iterator();
                iterator.hasNext(); )
            {
                AtiEntityOrder order = (AtiEntityOrder) iterator.next();
                // The counter starts at 1 and is incremented before the test, so rows one, two and
                // three get counts 2, 3 and 4 and alternate between entries 683, 675 and 683.
                if (0 == ++rowCount % 2)
                {
                    writer.write(lookupStrings[683]);
                }
                else
                {
                    writer.write(lookupStrings[675]);
                }

                writer.write(lookupStrings[679]);
                writer.write(htmlText(order.get(lookupStrings[681], "?")));
                writer.write(lookupStrings[682]);
                writer.write(htmlText(order.get(lookupStrings[676], "?")));
                writer.write(lookupStrings[680]);
                writer.write(htmlText(order.get(lookupStrings[688], "?")));
                writer.write(lookupStrings[677]);
                writer.newLine();
            }

            writeEndTable(writer);
        }
        catch (Exception e)
        {
            // write errors end the table silently
        }
    }

    /**
     * Writes the power source table of a node.
     */
    private void writePowerSourceTable(AtiIPDHTMLNodeInfo nodeInfo, BufferedWriter writer)
    {
        if (null == writer) return;
        AtiFactoryShipment shipment = nodeInfo.shipment;
        // The section is skipped when there are no power-source orders.
        if (!shipment.hasEntityOrders(AtiIPDPowerSource.orderClass)) return;

        try
        {
            writer.write(lookupStrings[394]);
            writer.newLine();
            writeTableOpen(writer);
            writer.write(lookupStrings[402]);
            writer.newLine();

            Iterator iterator;
            TreeMap powerOrders = new TreeMap();

            for (iterator = shipment.entityOrders(AtiIPDPowerSource.orderClass).values().iterator();
                iterator.hasNext();
                )
            {
                AtiEntityOrder order = (AtiEntityOrder) iterator.next();
                // Sorted by attribute 390, with the same replacement on equal keys as the CPU
                // table.
                powerOrders.put(order.get(lookupStrings[390]), order);
            }

            int rowCount = 1;

            for (iterator = powerOrders.values().iterator(); iterator.hasNext();)
            {
                AtiEntityOrder order = (AtiEntityOrder) iterator.next();

                if (0 == ++rowCount % 2)
                {
                    writer.write(lookupStrings[398]);
                }
                else
                {
                    writer.write(lookupStrings[391]);
                }

                writer.write(lookupStrings[395]);
                // htmlValue writes the fallback entry unescaped when the attribute is missing, and
                // the escaped value otherwise.
                writer.write(htmlValue(order, lookupStrings[396], lookupStrings[397]));
                writer.write(lookupStrings[389]);
                writer.write(htmlText(order.get(lookupStrings[401], "?")));
                writer.write(lookupStrings[400]);
                writer.write(htmlValue(order, lookupStrings[392], lookupStrings[405]));
                writer.write(lookupStrings[388]);
                writer.write(htmlText(order.get(lookupStrings[403], "")));
                writer.write(lookupStrings[393]);
                writer.write(htmlText(order.get(lookupStrings[399], "")));
                writer.write(lookupStrings[404]);
                writer.newLine();
            }

            writeEndTable(writer);
        }
        catch (Exception e)
        {
            // write errors end the table silently
        }
    }

    /**
     * Writes the MPLS section of a node: the VRF table and the label space tables.
     */
    private void writeMplsSection(AtiIPDHTMLNodeInfo nodeInfo, BufferedWriter writer)
    {
        if (null == writer) return;
        AtiFactoryShipment shipment = nodeInfo.shipment;
        boolean hasVrfOrders = shipment.hasEntityOrders(AtiIPDMPLSVRF.orderClass);
        boolean hasLabelSpaceOrders = shipment.hasEntityOrders(AtiIPDMPLSLabelSpace.orderClass);
        boolean hasLabelSpaceInterfaceOrders =
            shipment.hasEntityOrders(AtiIPDMPLSLabelSpaceInterface.orderClass);

        // Nothing is written, not even the MPLS heading, when the shipment has no VRF, label-space
        // or label-space-interface orders.
        if (!hasVrfOrders && !hasLabelSpaceOrders && !hasLabelSpaceInterfaceOrders) return;

        try
        {
            writer.newLine();
            writer.write(lookupStrings[71]);

            if (hasVrfOrders)
            {
                writeVrfTable(nodeInfo, writer);
            }

            // Label tables are written when either label order type exists or the host has a
            // label-switch router id; acceptHost gives lsrId a "" default, so length() is safe
            // here.
            if (!hasLabelSpaceOrders && !hasLabelSpaceInterfaceOrders && nodeInfo.lsrId.length() <= 0)
                return;

            writeLabelSpaceTables(nodeInfo, writer);
        }
        catch (Exception e)
        {
            // write errors end the section silently
        }
    }

    /**
     * Writes the label space and label space interface tables.
     * Each part is written on its own; a part that fails is skipped.
     */
    private void writeLabelSpaceTables(AtiIPDHTMLNodeInfo nodeInfo, BufferedWriter writer)
    {
        Iterator iterator;

        try
        {
            // Every part below has its own try, so a failure in one part skips only that part and
            // the following parts are still attempted.
            writer.newLine();
            writer.write(lookupStrings[331]);
            writer.newLine();
        }
        catch (Exception e) {}

        try
        {
            if (nodeInfo.lsrId.length() > 0)
            {
                writer.write(lookupStrings[357] + htmlText(nodeInfo.lsrId) + lookupStrings[359]);
                writer.newLine();
            }
        }
        catch (Exception e) {}

        try
        {
            writer.write(lookupStrings[338]);
            // A String plus a char appends the digit 4, and the literal then closes the tag.
            writer.write(lookupStrings[334] + '4' + lookupStrings[329] + "150>");
            writer.newLine();
            writer.write(lookupStrings[340]);
            writer.newLine();
            writer.write(lookupStrings[330]);
        }
        catch (Exception e) {}

        try
        {
            AtiFactoryShipment shipment = nodeInfo.shipment;

            for (
                iterator = new TreeMap(shipment.entityOrders(AtiIPDMPLSLabelSpace.orderClass)).values().iterator();
                iterator.hasNext(); )
            {
                AtiEntityOrder order = (AtiEntityOrder) iterator.next();
                String label = order.get(lookupStrings[351]);
                String labelType = order.get(lookupStrings[347]);
                String perPlatformLabels = order.get(lookupStrings[362]);
                String labelRange = order.get(lookupStrings[342]);
                // String concatenation prints a null attribute as the text null.
                writer.write(lookupStrings[337] + htmlText(label) + lookupStrings[344] + htmlText(labelType)
                    + lookupStrings[360] + htmlText(perPlatformLabels) + lookupStrings[356]
                    + htmlText(labelRange));
            }
        }
        catch (Exception e) {}

        try
        {
            writeEndTable(writer);
            writer.write(lookupStrings[358]);
        }
        catch (Exception e) {}

        try
        {
            writer.write(lookupStrings[354]);
            writer.write(lookupStrings[348] + '4' + lookupStrings[350] + "150>");
            writer.newLine();
            // Because the left operand is a String, the chars and the literal join into the text
            // "2" inside double quotes.
            writer.write(lookupStrings[352] + '"' + "2" + '"' + lookupStrings[364]);
            writer.newLine();
            writer.write(lookupStrings[336]);
        }
        catch (Exception e) {}

        try
        {
            AtiFactoryShipment shipment = nodeInfo.shipment;

            for (
                iterator = new TreeMap(shipment.entityOrders(AtiIPDMPLSLabelSpaceInterface.orderClass)).values().iterator();
                iterator.hasNext();
                )
            {
                AtiEntityOrder order = (AtiEntityOrder) iterator.next();
                String ifname = order.get(lookupStrings[341]);
                writer.write(lookupStrings[335]);
                // The interface is found by the name held in attribute 341, and its status image
                // is written only when the lookup succeeds and intImage returns a value.
                AtiEntityOrder interfaceOrder = nodeInfo.shipment.entityOrder(
                        AtiIPDInterface.orderClass, ifname);

                if (null != interfaceOrder)
                {
                    String imgName = intImage(interfaceOrder);

                    if (null != imgName)
                    {
                        writer.write(lookupStrings[361] + imgName + lookupStrings[353]);
                    }
                }

                String tmRange = order.get(lookupStrings[339]);

                // Missing ranges are shown by fallback entries written unescaped; present values
                // are escaped.
                if (null == tmRange)
                {
                    tmRange = lookupStrings[349];
                }
                else
                {
                    tmRange = htmlText(tmRange);
                }

                String intrange = order.get(lookupStrings[333]);

                if (null == intrange)
                {
                    intrange = lookupStrings[345];
                }
                else
                {
                    intrange = htmlText(intrange);
                }

                String attrs = order.get(lookupStrings[363]);
                writer.write(htmlText(ifname) + lookupStrings[332] + tmRange + lookupStrings[343] + intrange
                    + lookupStrings[355] + htmlText(attrs));
            }
        }
        catch (Exception e) {}

        try
        {
            writeEndTable(writer);
            writer.write(lookupStrings[346]);
        }
        catch (Exception e) {}
    }

    /**
     * Writes one table per MPLS VRF with its route targets and its interfaces.
     */
    private void writeVrfTable(AtiIPDHTMLNodeInfo nodeInfo, BufferedWriter writer)
    {
        try
        {
            writer.newLine();
            // All VRF tables sit under one heading, one table per VRF in the natural order of the
            // map keys.
            writer.write(lookupStrings[662]);
            writer.write(lookupStrings[652]);
            writer.newLine();

            Iterator vrfIter;
            AtiFactoryShipment shipment = nodeInfo.shipment;

            for (
                vrfIter = new TreeMap(shipment.entityOrders(AtiIPDMPLSVRF.orderClass)).values().iterator();
                vrfIter.hasNext();
                )
            {
                writer.write(lookupStrings[659]);
                writer.write(lookupStrings[640] + '4' + lookupStrings[636] + "150>");
                writer.newLine();
                writer.write(lookupStrings[645]);

                // Four header cells of entry 668 set up the four columns of the route-target and
                // interface rows.
                for (int i = 0; i < 4; i++)
                {
                    writer.write(lookupStrings[668]);
                }

                writer.write(lookupStrings[650]);
                writer.newLine();

                AtiEntityOrder vrfOrder = (AtiEntityOrder) vrfIter.next();
                String mgmtNo = vrfOrder.get(lookupStrings[657]);

                if (null == mgmtNo)
                {
                    mgmtNo = "";
                }

                // The heading joins attributes 639 and 655 with the management number (default "")
                // using entries 669 and 670. The anchor is the same text with spaces and hash
                // signs turned into underscores.
                String vrfName =
                    vrfOrder.get(lookupStrings[639]) + lookupStrings[669] + vrfOrder.get(lookupStrings[655])
                    + lookupStrings[670] + mgmtNo;
                String vrfLink = vrfName.replace(' ', '_').replace('#', '_');
                writer.write(lookupStrings[643] + htmlText(vrfLink) + lookupStrings[656] + htmlText(vrfName)
                    + lookupStrings[672]);
                writer.newLine();
                // Relationships named by entry 637 lead from the VRF to its route targets, which
                // are the child ends.
                Vector vrfToRoutesRels = vrfOrder.relationships(lookupStrings[637]);
                writer.write(lookupStrings[663]);
                writer.newLine();

                for (int i = 0; i < vrfToRoutesRels.size(); i++)
                {
                    AtiRelationshipOrder vrfToRoutesRelOrder =
                        (AtiRelationshipOrder) vrfToRoutesRels.elementAt(i);
                    writer.newLine();
                    writer.write(lookupStrings[666]);
                    AtiEntityOrder routeTarget = vrfToRoutesRelOrder.child();
                    // Each route target is also filed into cardMap. The route-target report
                    // therefore lists only VRFs whose node page has already been written.
                    addRouteTarget(nodeInfo, routeTarget, vrfOrder);
                    writer.write(lookupStrings[665] + htmlText(routeTarget.get(lookupStrings[671]))
                        + lookupStrings[654] + htmlText(routeTarget.get(lookupStrings[638]))
                        + lookupStrings[641] + htmlText(routeTarget.get(lookupStrings[633])));
                }

                // Relationships named by entry 648 are read from the other side: here the VRF is
                // the child and the parent end carries the interface name in attribute 667.
                vrfToRoutesRels = vrfOrder.relationships(lookupStrings[648]);
                writer.write(lookupStrings[664]);
                writer.newLine();

                for (int i = 0; i < vrfToRoutesRels.size(); i++)
                {
                    AtiRelationshipOrder vrfToRoutesRelOrder =
                        (AtiRelationshipOrder) vrfToRoutesRels.elementAt(i);
                    writer.newLine();
                    writer.write(lookupStrings[644]);
                    AtiEntityOrder routeTarget = vrfToRoutesRelOrder.parent();
                    AtiEntityOrder interfaceOrder =
                        nodeInfo.shipment.entityOrder(AtiIPDInterface.orderClass, routeTarget.get(lookupStrings[667]));

                    // When the interface is found, its status image or blank entry 651 fills the
                    // image cell; when it is not found, no image cell is written for that row.
                    if (null != interfaceOrder)
                    {
                        String imgName = intImage(interfaceOrder);

                        if (null != imgName)
                        {
                            writer.write(lookupStrings[649] + imgName + lookupStrings[642]);
                        }
                        else
                        {
                            writer.write(lookupStrings[651]);
                        }
                    }

                    String rowText =
                        htmlText(routeTarget.get(lookupStrings[647])) + lookupStrings[635]
                        + htmlText(routeTarget.get(lookupStrings[661])) + lookupStrings[634]
                        + htmlText(routeTarget.get(lookupStrings[653])) + lookupStrings[660]
                        + htmlText(routeTarget.get(lookupStrings[658]));
                    writer.write(rowText);
                }

                writeEndTable(writer);
                writer.write(lookupStrings[646]);
            }
        }
        catch (Exception e)
        {
            // write errors end the VRF tables silently
        }
    }

    /**
     * Encodes a plain text value for use in HTML.
     */
    private static String htmlText(String text)
    {
        // A null input returns null, unlike the Object overload, which produces the text null.
        if (null == text) return null;
        // The buffer starts at the input length and grows as entities are added. For example,
        // "a<b" becomes "a&lt;b".
        StringBuffer buffer = new StringBuffer(text.length());

        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);

            switch (c)
            {
                case '&': buffer.append("&amp;"); break;
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                case '"': buffer.append("&quot;"); break;
                case '\'': buffer.append("&#39;"); break;
                default: buffer.append(c);
            }
        }

        return buffer.toString();
    }

    /**
     * Returns the encoded value of an order attribute, or the fallback if it is not set.
     */
    private static String htmlValue(AtiEntityOrder order, String key, String fallback)
    {
        // The fallback is returned as given, without escaping, so fallback entries must already be
        // valid markup.
        String value = order.get(key);
        return null == value ? fallback : htmlText(value);
    }

    /**
     * Writes the page of every known node.
     */
    private void writePendingNodes()
    {
        Iterator iterator;

        // Pages follow address order, and a page is written for every indexed host, including
        // those whose list entry is not a link.
        for (iterator = allNodes.values().iterator(); iterator.hasNext();)
        {
            AtiIPDHTMLNodeInfo nodeInfo = (AtiIPDHTMLNodeInfo) iterator.next();
            writePage(nodeInfo);
        }
    }

	private void writeAllNodesPage() {

		// The all-nodes list; its count line uses the number of distinct discovery IPs.
		BufferedWriter out = openHTMLFile(lookupStrings[476]);

		if (out == null) {
			return;
		}

		try {
			writeHeader(out, lookupStrings[485]);
			writeStartBody(out, lookupStrings[489]);

			out.write(lookupStrings[494] + allNodes.size() + lookupStrings[490]);

			writeTableOpen(out);

			out.write(lookupStrings[496]);
			out.newLine();

			Iterator itr = allNodes.values().iterator();

			// Starting at 1 and incrementing first gives the first row an even count, so rows
			// alternate between entries 486 and 477.
			int i = 1;

			while (itr.hasNext()) {
				++i;

				if (i % 2 == 0) {
					out.write(lookupStrings[486]);
				} else {
					out.write(lookupStrings[477]);
				}

				AtiIPDHTMLNodeInfo info = (AtiIPDHTMLNodeInfo) itr.next();

				// Hosts with an empty capability text are listed by name without a link to their
				// page.
				if (info.capabilities.length() == 0) {
					out.write(lookupStrings[481]);
					writeHREF(out, lookupStrings[483] + info.subnet, info.ip);
					out.write(lookupStrings[475]);
					out.write(escapeHtml(info.name));
				} else {
					out.write(lookupStrings[481]);
					writeHREF(out, lookupStrings[483] + info.subnet, info.ip);
					out.write(lookupStrings[482]);
					writeHREF(out, info.file, escapeHtml(info.name));
				}

				out.write(lookupStrings[484]);
				out.write(escapeHtml(info.vendor));
				out.write(lookupStrings[492]);
				out.write(escapeHtml(info.deviceType));
				out.write(lookupStrings[493]);
				out.write(escapeHtml(info.capabilities));
				out.write(lookupStrings[491]);
				out.newLine();
			}

			writeEndTable(out);

			out.write(lookupStrings[495]);
			out.write(lookupStrings[478]);
			out.write(lookupStrings[479]);
			out.write(lookupStrings[480]);
			out.write(lookupStrings[488]);

			writeEndDocument(out);

			closeFile(out);

		} catch (Exception ee) {
			AtiIPDError.msg(name, lookupStrings[487], ee);

			closeFile(out);
		}
	}

	/**
	 * Generates a document divided by category into sections listing all
	 * nodes belonging to that category. 
	 */
	private void writeGroupedReport() {
		BufferedWriter out = openHTMLFile(lookupStrings[193]);

		if (out == null) {
			return;
		}

		try {
			writeHeader(out, lookupStrings[206]);
			writeStartBody(out, lookupStrings[204]);

			out.write(lookupStrings[192]);

			// The first pass writes an index of in-page links, one per capability; the second pass
			// writes one section per capability in the same key order.
			Iterator keyItr = categoryMap.keySet().iterator();

			while (keyItr.hasNext()) {
				String nextKey = (String) keyItr.next();

				writeHREF(out, lookupStrings[196] + nextKey, nextKey);
				out.write(lookupStrings[185]);
			}

			out.write(lookupStrings[199]);
			out.newLine();

			keyItr = categoryMap.keySet().iterator();

			while (keyItr.hasNext()) {
				String nextKey = (String) keyItr.next();

				TreeMap subMap = (TreeMap) categoryMap.get(nextKey);

				// The capability is used unescaped both as the anchor name and as the heading
				// text, followed by the number of hosts in that section.
				out.write(lookupStrings[194] + nextKey + ">" + nextKey + lookupStrings[200] + subMap.size() + lookupStrings[205]);
				out.newLine();

				writeTableOpen(out);

				out.write(lookupStrings[198]);
				out.newLine();

				Iterator itr = subMap.values().iterator();
				int i = 1;

				while (itr.hasNext()) {
					++i;

					if (i % 2 == 0) {
						out.write(lookupStrings[203]);
					} else {
						out.write(lookupStrings[202]);
					}

					AtiIPDHTMLNodeInfo info = (AtiIPDHTMLNodeInfo) itr.next();

					if (info.capabilities.length() == 0) {
						out.write(lookupStrings[186]);
						out.write(escapeHtml(info.name));
					} else {
						out.write(lookupStrings[207]);
						writeHREF(out, info.file, escapeHtml(info.name));
					}

					out.write(lookupStrings[197]);
					writeHREF(out, lookupStrings[201] + info.subnet, info.ip);
					out.write(lookupStrings[189]);
					out.write(escapeHtml(info.vendor));
					out.write(lookupStrings[188]);
					out.write(escapeHtml(info.deviceType));
					out.write(lookupStrings[182]);
					out.write(escapeHtml(info.capabilities));
					out.write(lookupStrings[183]);
					out.newLine();
				}

				writeEndTable(out);
			}

			out.write(lookupStrings[190]);
			out.write(lookupStrings[187]);
			out.write(lookupStrings[191]);
			out.write(lookupStrings[195]);

			writeEndDocument(out);

			closeFile(out);

		} catch (Exception ee) {
			AtiIPDError.msg(name, lookupStrings[184], ee);

			closeFile(out);
		}
	}

	private void writeCategoryReport() {
		BufferedWriter out = openHTMLFile(lookupStrings[273]);

		if (out == null) {
			return;
		}

		try {
			writeHeader(out, lookupStrings[278]);
			writeStartBody(out, lookupStrings[262]);

			out.write(lookupStrings[276]);

			// Same two-pass shape as the grouped report, keyed by property value. Here keys are
			// escaped both in the links and in the anchors, so the two match.
			Iterator keyItr = hostsByProperty.keySet().iterator();

			while (keyItr.hasNext()) {
				String nextKey = (String) keyItr.next();

				writeHREF(out, lookupStrings[269] + escapeHtml(nextKey), escapeHtml(nextKey));
				out.write(lookupStrings[282]);
			}

			out.write(lookupStrings[264]);
			out.newLine();

			keyItr = hostsByProperty.keySet().iterator();

			while (keyItr.hasNext()) {
				String nextKey = (String) keyItr.next();

				TreeMap subMap = (TreeMap) hostsByProperty.get(nextKey);

				out.write(lookupStrings[263] + escapeHtml(nextKey) + ">" + escapeHtml(nextKey) + lookupStrings[277] + subMap.size() + lookupStrings[270]);
				out.newLine();

				writeTableOpen(out);

				out.write(lookupStrings[272]);
				out.newLine();

				Iterator itr = subMap.values().iterator();
				int i = 1;

				while (itr.hasNext()) {
					++i;

					if (i % 2 == 0) {
						out.write(lookupStrings[284]);
					} else {
						out.write(lookupStrings[280]);
					}

					AtiIPDHTMLNodeInfo info = (AtiIPDHTMLNodeInfo) itr.next();

					// Every row here links to the node page, whatever the host's capabilities.
					out.write(lookupStrings[283]);
					writeHREF(out, info.file, escapeHtml(info.name));
					out.write(lookupStrings[285]);
					writeHREF(out, lookupStrings[281] + info.subnet, info.ip);
					out.write(lookupStrings[268]);
					out.write(escapeHtml(info.vendor));
					out.write(lookupStrings[265]);
					out.write(escapeHtml(info.deviceType));
					out.write(lookupStrings[279]);
					out.newLine();
				}

				writeEndTable(out);
			}

			out.write(lookupStrings[266]);
			out.write(lookupStrings[275]);
			out.write(lookupStrings[267]);
			out.write(lookupStrings[274]);

			writeEndDocument(out);

			closeFile(out);

		} catch (Exception ee) {
			
			AtiIPDError.msg(name, lookupStrings[271], ee);

			closeFile(out);
		}
	}

	private void writeTypeReport() {
		BufferedWriter out = openHTMLFile(lookupStrings[369]);

		if (out == null) {
			return;
		}

		try {
			writeHeader(out, lookupStrings[381]);
			writeStartBody(out, lookupStrings[376]);

			out.write(lookupStrings[383]);

			// Two passes over the vendor index: links first, then one table per vendor listing
			// name, address and device type.
			Iterator keyItr = nodesByName.keySet().iterator();

			while (keyItr.hasNext()) {
				String nextKey = (String) keyItr.next();

				writeHREF(out, lookupStrings[387] + escapeHtml(nextKey), escapeHtml(nextKey));
				out.write(lookupStrings[377]);
			}

			out.write(lookupStrings[378]);
			out.newLine();

			keyItr = nodesByName.keySet().iterator();

			while (keyItr.hasNext()) {
				String nextKey = (String) keyItr.next();

				TreeMap subMap = (TreeMap) nodesByName.get(nextKey);

				out.write(lookupStrings[371] + escapeHtml(nextKey) + ">" + escapeHtml(nextKey) + lookupStrings[374] + subMap.size() + lookupStrings[379]);
				out.newLine();

				writeTableOpen(out);

				out.write(lookupStrings[380]);
				out.newLine();

				Iterator itr = subMap.values().iterator();
				int i = 1;

				while (itr.hasNext()) {
					++i;

					if (i % 2 == 0) {
						out.write(lookupStrings[384]);
					} else {
						out.write(lookupStrings[370]);
					}

					AtiIPDHTMLNodeInfo info = (AtiIPDHTMLNodeInfo) itr.next();

					out.write(lookupStrings[386]);
					writeHREF(out, info.file, escapeHtml(info.name));
					out.write(lookupStrings[373]);
					writeHREF(out, lookupStrings[368] + info.subnet, info.ip);
					out.write(lookupStrings[367]);
					out.write(escapeHtml(info.deviceType));
					out.write(lookupStrings[372]);
					out.newLine();
				}

				writeEndTable(out);
			}

			out.write(lookupStrings[382]);
			out.write(lookupStrings[385]);
			out.write(lookupStrings[375]);
			out.write(lookupStrings[366]);

			writeEndDocument(out);

			closeFile(out);

		} catch (Exception ee) {
			
			AtiIPDError.msg(name, lookupStrings[365], ee);

			closeFile(out);
		}
	}

	private void writeIpNodesPage() {
		BufferedWriter out = openHTMLFile(lookupStrings[156]);

		if (out == null) {
			return;
		}

		try {
			writeHeader(out, lookupStrings[153]);
			writeStartBody(out, lookupStrings[151]);

			// The count comes from the name index, so hosts sharing a nice name are counted once.
			out.write(lookupStrings[138] + cpuEntries.size() + lookupStrings[144]);

			writeTableOpen(out);

			out.write(lookupStrings[135]);
			out.newLine();

			Iterator itr = cpuEntries.values().iterator();

			int i = 1;

			while (itr.hasNext()) {
				++i;

				if (i % 2 == 0) {
					out.write(lookupStrings[154]);
				} else {
					out.write(lookupStrings[143]);
				}

				AtiIPDHTMLNodeInfo info = (AtiIPDHTMLNodeInfo) itr.next();

				if (info.capabilities.length() == 0) {
					out.write(lookupStrings[136]);
					out.write(escapeHtml(info.name));
				} else {
					out.write(lookupStrings[148]);
					writeHREF(out, info.file, escapeHtml(info.name));
				}

				out.write(lookupStrings[150]);
				writeHREF(out, lookupStrings[155] + info.subnet, info.ip);
				out.write(lookupStrings[137]);
				out.write(escapeHtml(info.vendor));
				out.write(lookupStrings[145]);
				out.write(escapeHtml(info.deviceType));
				out.write(lookupStrings[142]);
				out.write(escapeHtml(info.capabilities));
				out.write(lookupStrings[140]);
				out.newLine();
			}

			writeEndTable(out);

			out.write(lookupStrings[147]);
			out.write(lookupStrings[141]);
			out.write(lookupStrings[149]);
			out.write(lookupStrings[134]);
			out.write(lookupStrings[139]);
			out.write(lookupStrings[152]);

			writeEndDocument(out);

			closeFile(out);

		} catch (Exception ee) {
			AtiIPDError.msg(name, lookupStrings[146], ee);

			closeFile(out);
		}
	}


	/**
	 * Replaces the same five characters as the other escape helpers; null passes through, and
	 * callers that write the result need a non-null value.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return s;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}


    private void writeReport() {

		BufferedWriter writer = openHTMLFile(lookupStrings[710]);
        if (writer == null) {
            return;
        }
        try {

            // Write the header:

		    writeHeader(writer, lookupStrings[718]);
            writeStartBody(writer, lookupStrings[723]);

            // Write a table for each port.

            Iterator iter_ports = portMap.values().iterator();
            // One table per subnet row in numeric address order. The title comes from position 0,
            // the number shown from position 2, and the listed addresses from position 3 of the
            // row that acceptSubnet stored.
            while (iter_ports.hasNext()) {
                Vector portEntry = (Vector)iter_ports.next();
                String portTitle = (String)portEntry.elementAt(0);
                Integer portNum = (Integer)portEntry.elementAt(2);
                TreeSet ipaddresses = (TreeSet)portEntry.elementAt(3);

                writer.write(lookupStrings[721] + portTitle + ">" + portTitle + lookupStrings[715]);
                writer.newLine();
                writer.write(lookupStrings[719] + portNum + lookupStrings[727] + ipaddresses.size());
                writer.newLine();

                writeTableOpen(writer);

                writer.write(lookupStrings[714]);
                writer.newLine();

                // Write configuration data for each ip address found for this port.

                int counter = 1;
                Iterator iter_ipaddresses = ipaddresses.iterator();
                while (iter_ipaddresses.hasNext()) {
                    // The counter moves before any skip, so a skipped address still flips the
                    // style. For example, if A is skipped and B follows, B gets count 3 and style
                    // entry 725.
                    counter++;
                    String ipaddress = (String)iter_ipaddresses.next();
                    // The address is looked up in allNodes first; failing that, the agent's
                    // multi-node table maps it to a CPU name, which is then tried as a key.
                    // Addresses resolved by neither are logged and left out.
                    AtiIPDHTMLNodeInfo nodeInfo = (AtiIPDHTMLNodeInfo)allNodes.get(ipaddress);
                    if (nodeInfo == null) {
                        String cpuname = agent.multiNodeAddresses().get(ipaddress);
                        if (cpuname == null) {
                            AtiIPDDebug.msg(ipaddress, name, lookupStrings[716]);
                            continue;
                        }
                        nodeInfo = (AtiIPDHTMLNodeInfo)allNodes.get(cpuname);
                    }
                    if (nodeInfo == null) {
                        AtiIPDDebug.msg(name, lookupStrings[717] + ipaddress);
                        continue;
                    }
                    // alternate row styles
                    if (counter % 2 == 0) {
                        writer.write(lookupStrings[712]);
                    } else {
                        writer.write(lookupStrings[725]);
                    }
                    writer.write(lookupStrings[726]);
                    writer.write(escapeHtml(ipaddress));
                    if (nodeInfo.capabilities.length() == 0) {
                        writer.write(lookupStrings[720]);
                        writer.write(escapeHtml(nodeInfo.name));
                    } else {
                        writer.write(lookupStrings[722]);
                        writeHREF(writer, nodeInfo.file, escapeHtml(nodeInfo.name));
                    }
                    writer.write(lookupStrings[729]);
                    writer.write(escapeHtml(nodeInfo.vendor));
                    writer.write(lookupStrings[724]);
                    writer.write(escapeHtml(nodeInfo.deviceType));
                    writer.write(lookupStrings[713]);
                    writer.write(escapeHtml(nodeInfo.capabilities));
                    writer.write(lookupStrings[711]);
                    writer.newLine();
                }
                writeEndTable(writer);

                writer.write(lookupStrings[709]);
            }
            writeEndDocument(writer);
            closeFile(writer);
        } catch (Exception e) {
            AtiIPDError.msg(name, lookupStrings[728], e);
            closeFile(writer);
        }
    }

    /**
        Writes an HTML tree table for the tree built from the node's shipment.
        Nothing is written if the tree has no children.
    */

    private void writeTreeTable(AtiIPDHTMLNodeInfo node, BufferedWriter writer) {
        if (writer == null) {
            return;
        }
        AtiIPDHTMLTreeNode rootTreeNode = buildTree2(node.shipment);
        // No section is written when the disk tree has no top-level entries.
        if (rootTreeNode.children.size() == 0) { // don't write a tree for no items in it
            return;
        }
        try {
            writer.write(lookupStrings[508]);
            writer.newLine();
            writer.write(lookupStrings[502]);
            writer.write(lookupStrings[507]);
            writer.newLine();
            writer.newLine();

            writer.write(lookupStrings[498]);
            writer.newLine();
            writer.write(lookupStrings[505]);
            writer.newLine();
            writer.write(lookupStrings[504]); 
            writer.write(lookupStrings[501] + maxTreeColumns() + lookupStrings[503]);
            writer.newLine();
            writer.write(lookupStrings[499]);

            // One cell per tree column sets up the same 25-column grid that writeTreePage uses.
            for (int counter = 0; counter < treeColumns; counter++) {
                writer.write(lookupStrings[497]);
            }
            writer.write(lookupStrings[506]);
            writer.newLine();

            for (int counter = 0; counter < rootTreeNode.children.size(); counter++) {
                AtiIPDHTMLTreeNode child = rootTreeNode.children.elementAt(counter);
                writeTreeNode2(child, writer);
            }
            writeEndTable(writer);

            writer.write(lookupStrings[500]);

        } catch (Exception e) {
        }
    }
    private void writeTreeNode2(AtiIPDHTMLTreeNode treeNode, BufferedWriter writer) {
        if (treeNode == null || writer == null) {
            return;
        }
        try {
            // Entry 18 is the default cell class; partitions get entry 41 and file systems entry
            // 11.
            String cssClass = lookupStrings[18];
            if (treeNode.mo.orderClass().equals(AtiIPDDiskPartition.orderClass)) {
                cssClass = lookupStrings[41];
            } else if (treeNode.mo.orderClass().equals(AtiIPDFileSystem.orderClass)) {
                cssClass = lookupStrings[11];
            }
            writer.write(lookupStrings[26] + (treeNode.level) + ">");
            for (int counter = 0; counter < treeNode.level; counter++) {
                writer.write(lookupStrings[38]);
            }
                writer.write(lookupStrings[8] + cssClass + lookupStrings[14] + (maxTreeColumns() - treeNode.level) + ">");

                if (treeNode.mo.orderClass().equals(AtiIPDFileSystem.orderClass)) {
                    // A file system that has attribute 27 shows attribute 16; otherwise it shows
                    // attribute 13 with different surrounding text.
                    if (treeNode.mo.get(lookupStrings[27]) != null) {
                        writer.write(treeNode.mo.orderClass() + lookupStrings[19] + escapeHtml(treeNode.mo.get(lookupStrings[16])) + lookupStrings[39]);
                    } else {
                        writer.write(treeNode.mo.orderClass() + lookupStrings[34] + escapeHtml(treeNode.mo.get(lookupStrings[13])) + lookupStrings[29]);
                    }
                } else if (treeNode.mo.orderClass().equals(AtiIPDDiskPartition.orderClass)) {
                    writer.write(treeNode.mo.orderClass() + lookupStrings[9] + escapeHtml(treeNode.mo.name()) + lookupStrings[23]);
                } else if (treeNode.mo.orderClass().equals(AtiIPDDiskDrive.orderClass)) {
                    writer.write(treeNode.mo.orderClass() + lookupStrings[25] + escapeHtml(treeNode.mo.name()) + lookupStrings[12]);
                    // Drive fields use fallback entries when missing; they are passed through
                    // escapeHtml along with the found values.
                    writer.write(lookupStrings[32] + escapeHtml(treeNode.mo.get(lookupStrings[44], lookupStrings[43])));
                    writer.write(lookupStrings[20] + escapeHtml(treeNode.mo.get(lookupStrings[40], "?")) + lookupStrings[42]);
                    writer.write(lookupStrings[22] + escapeHtml(treeNode.mo.get(lookupStrings[10], lookupStrings[15])));
                    writer.write(lookupStrings[31] + escapeHtml(treeNode.mo.get(lookupStrings[24], lookupStrings[7])));
                    writer.write(")");
                } else if (treeNode.mo.orderClass().equals(AtiIPDController.orderClass)) {
                    writer.write(treeNode.mo.orderClass() + lookupStrings[28] + escapeHtml(treeNode.mo.name()) + lookupStrings[37]);
                    writer.write(lookupStrings[35] + escapeHtml(treeNode.mo.get(lookupStrings[30], "?")));
                    writer.write(lookupStrings[6] + escapeHtml(treeNode.mo.get(lookupStrings[21], lookupStrings[17])));
                    writer.write(")");
                }
                // Order classes not handled above get an empty spanning cell, which keeps the row
                // 25 columns wide.
                writer.write(lookupStrings[33]);
                writer.newLine();
        } catch (Exception e) {
            AtiIPDError.msg(name, lookupStrings[36], e);
        }
        // Children are written after the parent's row even when that row failed, as in
        // writeTreeNode.
        if (treeNode.children != null) {
            for (int counter = 0; counter < treeNode.children.size(); counter++) {
                AtiIPDHTMLTreeNode child = treeNode.children.elementAt(counter);
                writeTreeNode2(child, writer);
            }
        }
    }

    /**
     * A null input returns null rather than an empty string. Only & < > " and ' are replaced, and
     * every other character passes through. For example, a<b & 'c' becomes a&lt;b &amp;
     * &#39;c&#39;.
     */
    private static String escapeHtml(Object value) {
        if (value == null) {
            return null;
        }
        String text = value.toString();
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

   private void writeVirtualIPs(AtiIPDHTMLNodeInfo nodeInfo,
                 BufferedWriter writer) {
      if (writer == null) return;
      // The section is skipped when the shipment has no virtual-IP orders.
      if (!nodeInfo.shipment.hasEntityOrders(AtiIPDVirtualIP.orderClass)) return;

      try {
      writer.write(lookupStrings[173]);
      writer.newLine();
                 AtiFactoryShipment shipment = nodeInfo.shipment;
                writeTableOpen(writer);
      writer.write(lookupStrings[162]);
             writer.newLine();

      // order the IPs
      TreeMap ipMap = new TreeMap();
      Iterator iter = shipment.entityOrders(AtiIPDVirtualIP.orderClass).values().iterator();
      while (iter.hasNext()) {
         AtiEntityOrder eo = (AtiEntityOrder) iter.next();
         Long key = null;
         // Keys are the numeric IPv4 value of attribute 175. A value that fails to parse gets 2^32
         // plus the current map size, which sorts after every IPv4 value and keeps such entries in
         // arrival order; for example, with three entries already in the map the key is
         // 0x100000003.
         try { key = new Long(AtiConvert.IPAddrToLong(eo.get(lookupStrings[175]))); }
         catch (Exception ignore) { key = new Long(0x100000000L + ipMap.size()); } // after the IPv4 addresses, in turn
         ipMap.put(key, eo);
      }

      // emit the virtual IPs
      iter = ipMap.values().iterator();
      int rowCount = 1;
      while (iter.hasNext()) {
         AtiEntityOrder eo = (AtiEntityOrder) iter.next();
         rowCount++;
         if ((rowCount % 2) == 0) writer.write(lookupStrings[176]);
         else           writer.write(lookupStrings[168]);
         // The backing IP order is found by the id in attribute 170. Without one, only plain text
         // from attribute 159 is written.
         AtiEntityOrder ipi =
             shipment.entityOrder(AtiIPDIP.orderClass, eo.get(lookupStrings[170], ""));
         if (ipi == null) {
            writer.write(lookupStrings[169]);
            writer.write(escapeHtml(eo.get(lookupStrings[159], "?")));
         }
         else {
            String ipAddress = ipi.get(lookupStrings[161], "");
            Long key = null;
            try { key = new Long(AtiConvert.IPAddrToLong(ipAddress)); }
            catch (Exception ignore) { }
            // A link to the subnet section is written only when the IP address equals a subnet
            // address key in portMap; any other address, including one that does not parse, gets
            // plain text.
            if (key != null && portMap.containsKey(key)) {
               writer.write(lookupStrings[164]);
               writeHREF(writer, new StringBuilder(lookupStrings[167]).append(escapeHtml(ipAddress)).toString(), escapeHtml(eo.get(lookupStrings[163], "?")));
            }
            else {
               writer.write(lookupStrings[177]);
               writer.write(escapeHtml(eo.get(lookupStrings[166], "?")));
            }
         }
         writer.write(lookupStrings[172]);
         writer.write(escapeHtml(eo.get(lookupStrings[158], "?")));
         writer.write(lookupStrings[160]);
         writer.write(escapeHtml(eo.get(lookupStrings[171], "?")));
         writer.write(lookupStrings[174]);
         writer.write(escapeHtml(eo.get(lookupStrings[157], "?")));
         writer.write(lookupStrings[165]);
         writer.newLine();
      }
                writeEndTable(writer);
      } catch (Exception e) {
      }

   }

   private void indexByDomain(AtiEntityOrder vlan,
               AtiIPDHTMLNodeInfo nodeInfo) {
      // VLANs without domain attribute 307 are not indexed, so they appear only on the node page.
      String vlanDomain = vlan.get(lookupStrings[307]);
      if (vlanDomain == null) return;
      // An empty domain becomes entry 306, and a domain made of exactly two double quotes becomes
      // entry 308, so neither shows up as a blank section heading.
      String nodeDomain = nodeInfo.managementDomain.trim();
      if (nodeDomain == null || nodeDomain.length() == 0)
  nodeDomain = lookupStrings[306];
      if ( (nodeDomain.length() == 2) &&
  (nodeDomain.charAt(0) == '"') &&
  (nodeDomain.charAt(1) == '"') )
  nodeDomain = lookupStrings[308];
      TreeMap vlanMap = (TreeMap) issueMap.get(nodeDomain);
      if (vlanMap == null) {
         vlanMap = new TreeMap();
         issueMap.put(nodeDomain, vlanMap);
      }
      TreeMap nodeMap = (TreeMap) vlanMap.get(vlanDomain);
      if (nodeMap == null) {
         nodeMap = new TreeMap();
         vlanMap.put(vlanDomain, nodeMap);
      }
      // Keyed by IP, so a node lists once per VLAN domain even if it has several matching VLANs.
      nodeMap.put(nodeInfo.ip, nodeInfo);
   }

   private void addRouteTarget(AtiIPDHTMLNodeInfo nodeInfo, AtiEntityOrder routeTarget, AtiEntityOrder vrf) {

      String rtString = routeTarget.get(lookupStrings[261]);
      // Route targets without attribute 261 are not recorded and so are missing from the
      // route-target report.
      if (rtString == null) return;
      TreeSet routeTargetMap = (TreeSet) cardMap.get(rtString);

      if (routeTargetMap == null) {
         routeTargetMap = new TreeSet();
         cardMap.put(rtString, routeTargetMap);
      }

      AtiIPDHTMLRouteTarget rt = new AtiIPDHTMLRouteTarget ();
      rt.routerIP   = nodeInfo.ip;
      rt.nodeInfo   = nodeInfo;
      rt.rt         = routeTarget;
      rt.vrf        = vrf;

      // The set's ordering decides whether two records for the same key are both kept.
      routeTargetMap.add(rt);
   }

   private void writeVlans(AtiIPDHTMLNodeInfo nodeInfo,
                 BufferedWriter writer) {
      if (writer == null) return;
      // The section is skipped when the shipment has no VLAN orders.
      if (!nodeInfo.shipment.hasEntityOrders(AtiIPDVLAN.orderClass)) return;

      try {
         writer.newLine();
         writer.write(lookupStrings[552]);
          writer.newLine();
          if (nodeInfo.managementDomain.length() > 0) {
             writer.write(new StringBuilder(lookupStrings[555]).append(escapeHtml(nodeInfo.managementDomain)).append(lookupStrings[554]).toString());
             writer.newLine();
          }
      writer.write(lookupStrings[553]);
      writer.newLine();
      AtiFactoryShipment shp = nodeInfo.shipment;
      // VLANs follow the natural order of the map keys. Each one is indexed for the cross-node
      // reports before its own table is written.
      Iterator vlanIter = new TreeMap(shp.entityOrders(AtiIPDVLAN.orderClass)).values().iterator();
      while (vlanIter.hasNext()) {
         AtiEntityOrder vlan = (AtiEntityOrder) vlanIter.next();
         indexByDomain(vlan, nodeInfo);
         writeRelationshipTable(writer, vlan, nodeInfo,
          vlan.get(lookupStrings[551]) + ":" + vlan.get(lookupStrings[550]), false);
      }
      } catch (Exception e) {
      }
   }

   private void writeRelationshipTable(BufferedWriter writer,
               AtiEntityOrder entity,
               AtiIPDHTMLNodeInfo nodeInfo,
               String idString,
               boolean writeFileReference)
   {
      final int maxCols = 5;
      // The loop counter starts at 6, one past the column count, and indexes entries with i minus
      // 6. A new row starts whenever i mod 5 is 1: at 6, 11, 16 and so on. For example, seven
      // links give rows starting at 6 and 11, holding five cells and then two.
      final int baseNumber = maxCols + 1;
      final int colWidth = 140;
      try {
      writer.write(lookupStrings[235]);
      writer.write(new StringBuilder(lookupStrings[250]).append(maxCols).append(lookupStrings[260]).append(colWidth).append(">").toString());
      writer.newLine();
      writer.write(lookupStrings[226]);
      for (int i = 0; i < maxCols;  i++)
          writer.write(lookupStrings[244]);
      writer.write(lookupStrings[242]);
      writer.newLine();

      // Spaces and hash signs become underscores before escaping, matching the anchors that the
      // port rows in writeTreeNode link to.
      String anchor = idString;
      anchor = anchor.replace(' ','_');
      anchor = anchor.replace('#','_');
      anchor = escapeHtml(anchor);
      idString = escapeHtml(idString);
      // In the cross-node VLAN report the id is wrapped in a link to the node's own page; on a
      // node page it stays plain text.
      if (writeFileReference) {
         StringBuilder ref = new StringBuilder(lookupStrings[233]);
         ref.append(nodeInfo.file);
         ref.append(">");
         ref.append(idString);
         ref.append(lookupStrings[241]);
         idString = ref.toString();
      }
      writer.write(new StringBuilder(lookupStrings[248]).append(anchor).append(lookupStrings[247]).append(idString).append(lookupStrings[259]).toString());
      writer.newLine();
      // Relationships named by entry 227 are listed by their child ends, with a count line first.
      Vector rels = entity.relationships(lookupStrings[227]);
      writer.write(new StringBuilder(lookupStrings[243]).append(rels.size()).append(lookupStrings[239]).toString());
      writer.newLine();
      for (int i = baseNumber; i - baseNumber < rels.size(); i++) {
          AtiRelationshipOrder ro = (AtiRelationshipOrder) rels.elementAt(i-baseNumber);
          // start a new row every maxCols cells
          if ((i % maxCols) == 1) {
              writer.newLine();
              writer.write(lookupStrings[228]);
          }
          AtiEntityOrder child = ro.child();
          AtiEntityOrder ei =
              nodeInfo.shipment.entityOrder(AtiIPDInterface.orderClass,
               child.get(lookupStrings[255]));
          // A status image cell is written only when the child names an interface that exists in
          // the node's shipment.
          if (ei != null) {
              String intImageFile = intImage(ei);
              if (intImageFile != null)
                  writer.write(new StringBuilder(lookupStrings[236]).append(intImageFile).append(lookupStrings[256]).toString());
              else
                  writer.write(lookupStrings[253]);
          }
          String href = child.get(lookupStrings[249]);
          // Attribute 249 decides the form. Without it, only the class and name are shown; with
          // it, attribute 245 is appended after entry 246.
          if (href == null)
              writer.write(new StringBuilder(String.valueOf(child.orderClass())).append(lookupStrings[238]).append(escapeHtml(child.name())).append(lookupStrings[232]).toString());
          else
              writer.write(new StringBuilder(String.valueOf(child.orderClass())).append(lookupStrings[252]).append(escapeHtml(child.name())).append(lookupStrings[246]).append(escapeHtml(child.get(lookupStrings[245]))).toString());
      }
      // Relationships named by entry 229 are listed by their parent ends, and here the image cell
      // is always written, either the status image or blank entry 240.
      rels = entity.relationships(lookupStrings[229]);
      writer.write(new StringBuilder(lookupStrings[231]).append(rels.size()).append(lookupStrings[230]).toString());
      writer.newLine();
      for (int i = baseNumber; i - baseNumber < rels.size(); i++) {
          AtiRelationshipOrder ro = (AtiRelationshipOrder) rels.elementAt(i-baseNumber);
          if ((i % maxCols) == 1) {
              writer.newLine();
              writer.write(lookupStrings[254]);
          }
          AtiEntityOrder parent = ro.parent();
          String intImageFile = intImage(parent);
          if (intImageFile != null)
              writer.write(new StringBuilder(lookupStrings[257]).append(intImageFile).append(lookupStrings[237]).toString());
          else
              writer.write(lookupStrings[240]);
          writer.write(new StringBuilder(String.valueOf(parent.orderClass())).append(lookupStrings[234]).append(escapeHtml(parent.name())).append(lookupStrings[258]).toString());
      }
      writeEndTable(writer);
      writer.write(lookupStrings[251]);
      } catch (Exception e) {
      }
   }

   private void writeVlanSummary(BufferedWriter writer, TreeMap nodeMap, String vlanDomain) {
      // Totals for nodes and for the two relationship counts build up across rows and are written
      // in the totals row.
      int nodes = 0;
      int fwds = 0;
      int bcs = 0;
      try {
      boolean first = true;
      Iterator iter = nodeMap.keySet().iterator();
      while (iter.hasNext()) {
    nodes++;
         AtiIPDHTMLNodeInfo nodeInfo = (AtiIPDHTMLNodeInfo) nodeMap.get((String)iter.next());
         // Each node's own VLAN order for this domain is found by using the domain value as the
         // order id.
         AtiEntityOrder vlanEntity = nodeInfo.shipment.entityOrder(AtiIPDVLAN.orderClass, vlanDomain);
         // The heading, including the VLAN name from attribute 297, is taken from the first node
         // only.
         if (first) {
            first = false;
            writer.write(lookupStrings[290]);
            writer.write(lookupStrings[295]);
            writer.newLine();
            writer.write(new StringBuilder(lookupStrings[304]).append(escapeHtml(vlanEntity.get(lookupStrings[297]))).append(lookupStrings[302]).toString());
            writer.newLine();
            writer.write(lookupStrings[292]);
         }
         String nodeLabel = new StringBuilder(lookupStrings[286])
                      .append(nodeInfo.file)
                      .append(lookupStrings[305])
                      .append(escapeHtml(nodeInfo.ip))
                      .append(lookupStrings[298]).append(escapeHtml(nodeInfo.name))
                      .append(lookupStrings[288])
                      .toString();
         // Counts the links named by entries 289 and 293 on this node's VLAN and adds them to the
         // totals.
         int fwdCount = vlanEntity.relationships(lookupStrings[289]).size();
         fwds += fwdCount;
         int bcCount = vlanEntity.relationships(lookupStrings[293]).size();
         bcs += bcCount;
         writer.write(new StringBuilder(lookupStrings[291])
      .append(nodeLabel)
      .append(lookupStrings[294])
               .append(fwdCount)
               .append(lookupStrings[300])
               .append(bcCount).toString());
      }
      } catch (Exception e) {
      }
      // The totals row and table end are in their own try, so they are still attempted after a
      // failure in the rows above.
      try {
      writer.write(new StringBuilder(lookupStrings[299])
                   .append(nodes)
                   .append(lookupStrings[303])
                   .append(fwds)
                   .append(lookupStrings[301])
                   .append(bcs)
                   .append(lookupStrings[287]).toString());
      writeEndTable(writer);
      writer.write(lookupStrings[296]);
      } catch (Exception e) {
      }
   }

   private void writeRouteTargetReport() {
       BufferedWriter writer = openHTMLFile(lookupStrings[518]);
       if (writer == null) return;

       try {
           writeHeader(writer, lookupStrings[512]);
           writeStartBody(writer, lookupStrings[515]);

           writer.write(lookupStrings[517]);
           writer.write(lookupStrings[511]);
           writer.write(lookupStrings[514]);
           writer.write(lookupStrings[519]);

           writer.write(lookupStrings[510]);
           writer.newLine();
           // The count line reports the number of distinct route-target keys, followed by one
           // table per key in key order.
           writer.write(new StringBuilder(lookupStrings[509]).append(cardMap.size()).append(lookupStrings[516]).toString());

           Iterator iter = cardMap.keySet().iterator();
           while (iter.hasNext()) {
               String key = (String) iter.next();
               writeRouteTargetTable(writer, (TreeSet)cardMap.get(key));
           }
           writeEndDocument(writer);
           closeFile(writer);
       } catch (Exception e) {
           AtiIPDError.msg(name, lookupStrings[513], e);
           closeFile(writer);
       }
   }


    @Override
    public void updateProgress() {

        //  Set completed to 100

        if (extensionCompleted()) {
            // Only 0 or 100 is reported; no partial value is computed while reports are being
            // written.
            percentCompleted = 100;
        } else {
            percentCompleted = 0;
        }
    }

    private void writeRouteTargetTable(BufferedWriter out, TreeSet targets) {

        //  Write one row per route target, preceded by a heading

        try {
            boolean heading = true;
            Iterator entries = targets.iterator();
            while (entries.hasNext()) {
                AtiIPDHTMLRouteTarget target = (AtiIPDHTMLRouteTarget) entries.next();
                // The heading and the target value from attribute 534 are taken from the first
                // entry. An empty set writes no heading, but the table end below is still written.
                if (heading) {
                    heading = false;
                    out.write(lookupStrings[543]);
                    out.write(lookupStrings[528]);
                    out.newLine();
                    out.write(lookupStrings[526] + escapeHtml(target.rt.get(lookupStrings[534])) + lookupStrings[545]);
                    out.newLine();
                    out.write(lookupStrings[548]);
                    out.write(lookupStrings[532]);
                }
                out.write(lookupStrings[533]);
                out.write(lookupStrings[549] + escapeHtml(target.nodeInfo.ip));
                out.write(lookupStrings[527] + target.nodeInfo.file + lookupStrings[544] + escapeHtml(target.nodeInfo.name)
                        + lookupStrings[540]);
                out.write(lookupStrings[529] + escapeHtml(target.rt.get(lookupStrings[537])));
                out.write(lookupStrings[539] + escapeHtml(target.rt.get(lookupStrings[538])));
                out.write(lookupStrings[541] + escapeHtml(target.vrf.get(lookupStrings[542])));
                // A VRF without a non-empty attribute 531 gets placeholder entry 547 in that cell.
                String value = target.vrf.get(lookupStrings[531]);
                if (value != null && value.length() > 0) {
                    out.write(lookupStrings[530] + escapeHtml(value));
                } else {
                    out.write(lookupStrings[547]);
                }
                out.write(lookupStrings[536] + escapeHtml(target.vrf.get(lookupStrings[535])));
            }
        } catch (Exception e) {
        }
        // The table end is in a separate try, so it is still attempted after a failure in the
        // rows.
        try {
            writeEndTable(out);
            out.write(lookupStrings[546]);
        } catch (Exception e) {
        }
    }

    private void writeDeviceReport() {

        //  Open file

        BufferedWriter out = openHTMLFile(lookupStrings[209]);
        if (out == null) {
            return;
        }
        AtiIPDHTMLNodeInfo ndi;
        try {

            //  Write header and body

            writeHeader(out, lookupStrings[213]);
            writeStartBody(out, lookupStrings[224]);

            //  Write device type report

            String dgroup;
            // One table per program group, in key order, with hosts ordered by IP within each
            // group.
            Iterator groups = devicesByGroup.keySet().iterator();
            while (groups.hasNext()) {
                dgroup = (String) groups.next();
                TreeMap nodes = (TreeMap) devicesByGroup.get(dgroup);
                out.write(lookupStrings[221] + escapeHtml(dgroup) + lookupStrings[217]);
                out.newLine();
                writeTableOpen(out);
                out.write(lookupStrings[210]);
                out.newLine();

                //  Loop through devices of specified type

                int incr = 1;
                Iterator np = nodes.values().iterator();
                while (np.hasNext()) {
                    ndi = (AtiIPDHTMLNodeInfo) np.next();
                    if (++incr % 2 == 0) {
                        out.write(lookupStrings[216]);
                    } else {
                        out.write(lookupStrings[215]);
                    }

                    //  Write node name

                    if (ndi.capabilities.length() == 0) {
                        out.write(lookupStrings[211]);
                        out.write(escapeHtml(ndi.name));
                    } else {
                        // The page link is written inline here rather than through writeHREF, and
                        // the file name is not escaped.
                        out.write(lookupStrings[225]);
                        out.write(lookupStrings[219]);
                        out.write('"');
                        out.write(ndi.file);
                        out.write('"');
                        out.write(">");
                        out.write(escapeHtml(ndi.name));
                        out.write(lookupStrings[223]);
                    }

                    //  Write remaining node information

                    out.write(lookupStrings[212]);
                    out.write(escapeHtml(ndi.ip));
                    out.write(lookupStrings[214]);
                    out.write(escapeHtml(ndi.vendor));
                    out.write(lookupStrings[218]);
                    out.write(escapeHtml(ndi.deviceType));
                    out.write(lookupStrings[208]);
                    out.write(escapeHtml(ndi.capabilities));
                    out.write(lookupStrings[222]);
                    out.newLine();
                }

                //  Close table

                writeEndTable(out);
            }

            //  Write end of document

            writeEndDocument(out);
            closeFile(out);
        } catch (Exception e) {
            AtiIPDError.msg(name, lookupStrings[220], e);
            closeFile(out);
        }
    }

    private void writeVlanReport() {

        //  Open file

        BufferedWriter out = openHTMLFile(lookupStrings[52]);
        if (out == null) {
            return;
        }
        AtiIPDHTMLNodeInfo ndi;
        AtiEntityOrder eo;
        try {

            //  Write header and body

            writeHeader(out, lookupStrings[68]);
            writeStartBody(out, lookupStrings[67]);
            // The count line gives the number of management domains. Each domain then gets a
            // heading with the number of VLAN domains under it.
            out.write(lookupStrings[60] + issueMap.size() + lookupStrings[64]);
            out.write(lookupStrings[56]);
            out.write(lookupStrings[66]);
            out.write(lookupStrings[69]);
            out.write(lookupStrings[57]);
            out.newLine();

            //  Write vlan report per group

            String dgroup;
            Iterator groups = issueMap.keySet().iterator();
            while (groups.hasNext()) {
                dgroup = (String) groups.next();
                TreeMap nodes = (TreeMap) issueMap.get(dgroup);
                out.write(lookupStrings[53] + escapeHtml(dgroup) + lookupStrings[61] + nodes.size());
                out.newLine();

                //  Loop through devices of specified type

                Iterator np = nodes.keySet().iterator();
                while (np.hasNext()) {
                    // The loop variable is reused for the VLAN domain; the outer loop sets it
                    // again from its own iterator on each pass.
                    dgroup = (String) np.next();
                    TreeMap table = (TreeMap) nodes.get(dgroup);
                    boolean heading = true;

                    //  Process entry for each device, listed by group name

                    Iterator entries = table.keySet().iterator();
                    while (entries.hasNext()) {
                        String id = (String) entries.next();
                        ndi = (AtiIPDHTMLNodeInfo) table.get(id);

                        //  Get vlan information

                        eo = ndi.shipment.entityOrder(AtiIPDVLAN.orderClass, dgroup);

                        // The VLAN group heading comes from attribute 59 of the first node's VLAN
                        // order in this table.
                        if (heading) {
                            heading = false;
                            String vgroup = eo.get(lookupStrings[59]);
                            out.write(lookupStrings[62] + escapeHtml(vgroup) + lookupStrings[70]);
                            out.newLine();
                            out.write(lookupStrings[58]);
                            out.write(lookupStrings[54]);
                            out.newLine();
                        }

                        //  Process device

                        out.write(lookupStrings[63]);
                        out.newLine();
                        // The table id is the node's IP, entry 55 and its name, and it links back
                        // to the node's page.
                        writeRelationshipTable(out, eo, ndi, id + lookupStrings[55] + ndi.name, true);
                        out.newLine();
                        out.write(lookupStrings[51]);
                        out.newLine();
                    }
                    writeEndTable(out);
                }
            }

            //  End document

            writeEndDocument(out);
            closeFile(out);
        } catch (Exception e) {
            AtiIPDError.msg(name, lookupStrings[65], e);
            closeFile(out);
        }
    }

    private void writeVlanSummaryReport() {

        //  Open file

        BufferedWriter out = openHTMLFile(lookupStrings[73]);
        if (out == null) {
            return;
        }
        try {

            //  Write header and body

            writeHeader(out, lookupStrings[80]);
            writeStartBody(out, lookupStrings[79]);
            out.write(lookupStrings[77] + issueMap.size() + lookupStrings[83]);
            out.write(lookupStrings[76]);
            out.write(lookupStrings[72]);
            out.write(lookupStrings[81]);
            out.write(lookupStrings[75]);
            out.newLine();

            //  Write one table per vlan set of each group

            String dgroup;
            Iterator groups = issueMap.keySet().iterator();
            while (groups.hasNext()) {
                dgroup = (String) groups.next();
                TreeMap nodes = (TreeMap) issueMap.get(dgroup);
                out.write(lookupStrings[74] + escapeHtml(dgroup) + lookupStrings[82] + nodes.size());
                out.newLine();
                Iterator np = nodes.keySet().iterator();
                while (np.hasNext()) {
                    String vlanSet = (String) np.next();
                    // One summary table for each VLAN domain of each management domain, built from
                    // that domain's nodes.
                    writeVlanSummary(out, (TreeMap) nodes.get(vlanSet), vlanSet);
                }
            }

            //  End document

            writeEndDocument(out);
            closeFile(out);
        } catch (Exception e) {
            AtiIPDError.msg(name, lookupStrings[78], e);
            closeFile(out);
        }
    }

    //  String decoding helpers

    private static char[] stringToChars(String text) {
        // toCharArray returns a fresh copy, so the in-place changes here and in charsToString
        // never reach the caller's string.
        char[] c = text.toCharArray();

        //  Garbage tests to mung array

        if (c.length == 1) {
            // Only a one-character array has its character XORed with 0x42; arrays of any other
            // length pass through unchanged.
            c[0] ^= 0x42;
        }
        return c;
    }

    private static String charsToString(char[] c) {
        for (int i = 0, max = c.length; i < max; ++i) {
            // Each character is XORed with a key picked by its position. Since 20 is a multiple of
            // 5, (i + 20) % 5 equals i % 5: position 0 uses E, 1 uses #, 2 uses f, 3 uses . and 4
            // uses B. For example, position 7 gives remainder 2 and key f.
            c[i] ^= ((i + 20) % 5 == 3) ? '.' : ((i + 20) % 5 == 1) ? '#' : (i + 20) % 5 == 2 ? 'f' : (i + 20) % 5 == 0 ? 'E' : 'B';
        }
        // Interning makes equal results share one String instance.
        return new String(c).intern();
    }


    //  Throws the given throwable without declaring it

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private void writeTableOpen(BufferedWriter out) {
        try {
            if (out == null) {
                return;
            }
            // Every table opened through this helper uses entry 737. A null writer or a write
            // error leaves the table unopened without any message.
            out.write(lookupStrings[737]);
        } catch (Exception e) {
        }
    }

    private void writeSummaryReport() {

        //  Open file

        BufferedWriter out = openHTMLFile(lookupStrings[102]);
        if (out == null) {
            return;
        }
        Vector items;
        try {

            //  Write header and body

            writeHeader(out, lookupStrings[101]);
            writeStartBody(out, lookupStrings[92]);
            writeTableOpen(out);
            out.write(lookupStrings[84]);
            out.newLine();

            //  Write summary report entries

            int incr = 1;
            // One row per subnet in numeric address order, reading all five columns that
            // acceptSubnet stored.
            Iterator np = portMap.values().iterator();
            while (np.hasNext()) {
                items = (Vector) np.next();
                String subnetAddress = (String) items.elementAt(0);
                String mask = (String) items.elementAt(1);
                Integer maxHosts = (Integer) items.elementAt(2);
                TreeSet addresses = (TreeSet) items.elementAt(3);
                Boolean wanBased = (Boolean) items.elementAt(4);
                if (++incr % 2 == 0) {
                    out.write(lookupStrings[91]);
                } else {
                    out.write(lookupStrings[88]);
                }
                // Utilization is the share of listed addresses in the maximum host count,
                // truncated to a whole percent. For example, 50 of 254 gives 19.68 and prints 19%.
                // A zero maximum gives a float NaN or Infinity, which the int cast turns into 0 or
                // Integer.MAX_VALUE.
                float utilization = (float) addresses.size() / maxHosts.intValue() * 100f;

                //  Write subnet address and mask

                out.write(lookupStrings[85]);
                writeHREF(out, lookupStrings[103] + subnetAddress, subnetAddress);
                out.write(lookupStrings[99]);
                out.write(mask);
                out.write(lookupStrings[98]);
                out.write(String.valueOf(AtiConvert.maskSize(mask)));
                out.write(lookupStrings[97]);
                out.write(String.valueOf(maxHosts));
                out.write(lookupStrings[86]);
                out.write(Integer.toString(addresses.size()));
                out.write(lookupStrings[89]);
                out.write(((int) utilization) + "%");
                out.write(lookupStrings[100]);
                // The WAN marker is written only for rows whose flag came from a WAN-based subnet.
                if (wanBased.booleanValue()) {
                    out.write(lookupStrings[104]);
                }
                out.write(lookupStrings[87]);
                out.newLine();
            }

            writeEndTable(out);
            out.write(lookupStrings[93]);
            out.write(lookupStrings[96]);
            out.write(lookupStrings[95]);
            out.write(lookupStrings[90]);
            writeEndDocument(out);
            closeFile(out);
        } catch (Exception e) {
            AtiIPDError.msg(name, lookupStrings[94], e);
            closeFile(out);
        }
    }

    public static void writeStartBody(BufferedWriter bw, String command) {
        if (bw == null) {
            return;
        }
        try {
            bw.write(lookupStrings[450]);
            bw.newLine();
            bw.write(lookupStrings[462]);
            bw.write('"');
            bw.write(lookupStrings[444]);
            bw.write('"');
            bw.write(">");
            bw.newLine();
            // The static layout flag chooses between two heading forms. The command text is placed
            // inside either one unescaped, so callers escape node data first.
            if (compactLayout) {
                bw.write(lookupStrings[446]);
                bw.write('"');
                bw.write(lookupStrings[457]);
                bw.write('"');
                bw.write(">");
                bw.write(lookupStrings[458]);
                bw.write('"');
                bw.write(lookupStrings[449]);
                bw.write('"');
                bw.write(">");
                bw.write(lookupStrings[452] + command + lookupStrings[463]);
            } else {
                bw.write(lookupStrings[443]);
                bw.write('"');
                bw.write(lookupStrings[459]);
                bw.write('"');
                bw.write(">");
                bw.write(lookupStrings[455] + command + lookupStrings[461]);
            }
            bw.newLine();
            bw.write(lookupStrings[464]);
            bw.newLine();
            bw.write(lookupStrings[451]);
            bw.write('"');
            bw.write(lookupStrings[447]);
            bw.write('"');
            bw.write(lookupStrings[460]);
            bw.newLine();
            bw.write(lookupStrings[453]);
            bw.write('"');
            bw.write(lookupStrings[448]);
            bw.write('"');
            bw.write(lookupStrings[454]);
            bw.newLine();
        } catch (Exception e) {
            AtiIPDError.msg(lookupStrings[456], lookupStrings[445], e);
        }
    }
}
