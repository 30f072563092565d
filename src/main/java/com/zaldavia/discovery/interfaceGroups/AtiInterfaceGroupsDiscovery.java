/*
 * Pairs groups of interfaces on different hosts into point-to-point connections by comparing their
 * in and out octet counters crosswise, then sends the linked interfaces as shipments. acceptHost
 * builds groups as hosts arrive from over-indexed interfaces, VLAN trunks and per-speed sets of a
 * host's interfaces. Each group is registered in groupsById and, in groupsByKey, under its
 * interface count, its speed key or NO_KEY. Once the connection extension, and with L3 grouping
 * the L3 extension, are complete, monitorProgress runs a phase machine: add groups from aggregated
 * links, prune keys that cannot match, start one group poller thread per key, match for up to
 * maxRounds rounds, run a match poller, then link interface pairs and ship them. The poller
 * threads report through onGroupPollerFinished and onMatchPollerFinished, which move the shared
 * phase forward; all host processing must finish before PHASE_START, which sets interfacesByKey
 * and groupByHost to null.
 */
package com.zaldavia.discovery.interfaceGroups;

import com.zaldavia.discovery.connectionDiscovery.AtiConnectionLink;
import com.zaldavia.discovery.connectionDiscovery.AtiConnectionLinkDevice;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDDiscoveryExtension;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.message.AtiIPDProgress;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.io.BufferedWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Links up interface groups (possible LAG bundles) of different hosts
 * into point-to-point connections by comparing their traffic counters.
 */
public class AtiInterfaceGroupsDiscovery 
  extends AtiIPDDiscoveryExtension
  implements AtiFactoryNames {

  /**
   * Address under which this extension's messages are logged; it reads the static table, which is
   * filled when the class loads and so before any instance field is set.
   */
  public String logAddr = encodedStrings[0];

  /**
   * Key for groups that are registered but never compared, such as the VLAN trunk group;
   * pollGroups hands this key to processUnassignedKey.
   */
  static final long NO_KEY = -1L; 
	/**
	 * Used three ways: interfaces listing more over-indexes than this are not grouped, reported
	 * speeds from 1 to this value collapse to speed key 0, and keys from 1 to this value are
	 * matched group by group in pollGroups.
	 */
	static final long SPEED_LIMIT = 30L;
	static final int MAX_GROUP_SIZE = 15;// Largest size for comparison groups
	
	// Some constants to keep states sorted..
	private static final int PHASE_START = 0;
	/**
	 * The phase moves START to POLL to AWAIT in monitorProgress, AWAIT to MATCH in
	 * onGroupPollerFinished, MATCH back to POLL or on to LINK, LINK to SEND in monitorProgress,
	 * and SEND to DONE in onMatchPollerFinished.
	 */
	private static final int PHASE_POLL = 1;
	private static final int PHASE_AWAIT = 2;
	private static final int PHASE_MATCH = 3;
	private static final int PHASE_LINK = 4;
	private static final int PHASE_SEND = 5;
	private static final int PHASE_DONE = 6;

	// States
	private int phase = PHASE_START;

	// Pollers
	private boolean pollingActive = false;
	
	// StateContext
	private int roundCount = 0;
	/**
	 * One counter serves group ids and interface connection ids alike, handed out from 1 upward by
	 * nextConnectionId, so no two of them share a value.
	 */
	private int connectionIdCounter = 1;
	
	// Output to a dump file
	private BufferedWriter csvWriter;

	// Configuration properties
	private String ignoreIfNamePattern;
	int minConnectorCount;
	int speedTolerance;
	/**
	 * Upper bound, in percent, on the crosswise counter difference for two groups to be paired in
	 * matchGroupsInSpeedRange.
	 */
	int matchPercentLimit;
	/**
	 * Upper bound, in percent, on each direction's difference between two single interfaces, used
	 * in the looser passes of matchInterfacePair and in matchInterfaces.
	 */
	int interfaceMatchPercent;
	/**
	 * PHASE_MATCH goes back to polling only while roundCount has not passed this value.
	 */
	int maxRounds;
	
	// Groups of interfaces
	Hashtable<Long, Vector<AtiInterfaceGroupsGroup>> groupsByKey = new Hashtable<Long, Vector<AtiInterfaceGroupsGroup>>(); 
	/**
	 * Every registered group by id; matchLinkedGroups removes the groups of pruned keys, and
	 * linkInterfaces and sendShipments walk what is left.
	 */
	Hashtable<Integer, AtiInterfaceGroupsGroup> groupsById = new Hashtable<Integer, AtiInterfaceGroupsGroup>(); 
	/**
	 * Running group pollers by key; a round ends when this is empty and the start-up loop in
	 * monitorProgress has finished.
	 */
	Hashtable<Long, AtiInterfaceGroupsGroupPoller> groupPollers = new Hashtable<Long, AtiInterfaceGroupsGroupPoller>(); 
	/**
	 * Per-key state that outlives the key's entry in groupsByKey: enabled is set when a poller
	 * completes the key, and count holds the last round in which matchGroupsInSpeedRange paired a
	 * group of it.
	 */
	Hashtable<Long, AtiInterfaceGroupsSizeInfo> sizeInfoByKey = new Hashtable<Long, AtiInterfaceGroupsSizeInfo>(); 
	/**
	 * Group pairs found from aggregated links and by matchGroupsInSpeedRange, in the order found.
	 */
	Vector<AtiInterfaceGroupsMatch> matches = new Vector<AtiInterfaceGroupsMatch>();
	AtiInterfaceGroupsMatchPoller matchPoller;
	/**
	 * Set false before the match poller starts; onMatchPollerFinished sets it back, and only then
	 * moves to PHASE_DONE.
	 */
	boolean matchPollerIdle = true;
	/**
	 * Copies of the hosts whose node does LAG, by address; groupFromLinkDevice only builds groups
	 * for link ends found here.
	 */
	Hashtable<String, AtiIPDHost> hostsByAddress = new Hashtable<String, AtiIPDHost>();

	// Map AtiInterfaceGroupsInterface by "host + index" 
	Hashtable<String, AtiInterfaceGroupsInterface> interfacesByKey = new Hashtable<String, AtiInterfaceGroupsInterface>();
	
	// Config properties
	private boolean vlanGroupingEnabled;
	/**
	 * When set, processHost builds a host-wide group per host and monitorProgress also waits for
	 * the L3 extension; the settings below are read only in that case.
	 */
	private boolean l3GroupingEnabled;
	private boolean skipRouters;
	private boolean skipBridges;
	private boolean skipL3Only;
	/**
	 * These settings filter the interfaces that groupHostInterfaces puts into a host-wide group.
	 */
	private boolean requireConnector;
	private boolean allowOverIndexed;
	/**
	 * Tested as text: an interface type passes when its decimal form occurs anywhere in this
	 * string.
	 */
	private String allowedSnmpTypes;
	

	// Host-wide interface groups keyed by host address
  Hashtable<String, AtiInterfaceGroupsGroup> groupByHost = 
    new Hashtable<String, AtiInterfaceGroupsGroup>();

  /**
   * Message texts and property keys, built once when the class loads by passing each entry through
   * stringToChars and charsToString; the code refers to entries only by position.
   */
  private static final String[] encodedStrings = new String[] {
      /* 0 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 5 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 10 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 15 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 20 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 25 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 30 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 35 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 40 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 45 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 50 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 55 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 60 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 65 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 70 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 75 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 80 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 85 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 90 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 95 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 100 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 105 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 110 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 115 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 120 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 125 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 130 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 135 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 140 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 145 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 150 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 155 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 160 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 165 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 170 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 175 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 180 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 185 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 190 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 195 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 200 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 205 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      /* 210 */ charsToString(stringToChars("")), charsToString(stringToChars("")),
      charsToString(stringToChars("")), charsToString(stringToChars("")),
      /* 214 */ charsToString(stringToChars("")),
      /* 215 */ charsToString(stringToChars("")),
      /* 216 */ charsToString(stringToChars(""))
  };

  /**
   * Settings are read and the CSV log opened as part of construction, so properties() must already
   * answer once the superclass constructor has run.
   */
  public AtiInterfaceGroupsDiscovery( AtiIPDDiscovery controller) {
    super( controller);
    this.initialize();
  }
  
  @Override
  public String name() {
    return encodedStrings[121];
  }
	
 /**
  * Set up parameters and open CSV log
  */
	public void initialize() {
	  // Each method takes a snapshot of the static AtiInterfaceGroupsGroup.sequenceFlag, shared by
	  // all instances; across this class the filtering loops run only while it is zero, and
	  // several skip tests apply only then.
	  int seq = AtiInterfaceGroupsGroup.sequenceFlag;
	  AtiIPDDebug.msg( logAddr, name, encodedStrings[14]);
    vlanGroupingEnabled = properties().getPropertyAsBoolean( 
            encodedStrings[21], encodedStrings[25]);
    if( vlanGroupingEnabled )
      AtiIPDDebug.msg( logAddr, name, encodedStrings[32]);
	  ignoreIfNamePattern = properties().getProperty( encodedStrings[29]);
	  // An empty pattern is treated as no pattern, which turns off the interface name filters in
	  // groupInterface and groupHostInterfaces.
	  if( ignoreIfNamePattern != null
	      && ignoreIfNamePattern.length() == 0)
	    ignoreIfNamePattern = null;
	  if( ignoreIfNamePattern != null)
	    AtiIPDDebug.msg( logAddr, name, 
	        encodedStrings[30] + ignoreIfNamePattern);
	  
	  minConnectorCount = properties().getPropertyAsInt( 
	          encodedStrings[37], encodedStrings[18]);
	  AtiIPDDebug.msg( logAddr, name, 
	      encodedStrings[16] + minConnectorCount);
	  speedTolerance = properties().getPropertyAsInt( 
	      encodedStrings[31], encodedStrings[39]);
	  AtiIPDDebug.msg( logAddr, name, 
	      encodedStrings[27] + speedTolerance);
	  matchPercentLimit = properties().getPropertyAsInt( 
	      encodedStrings[7], "");
	  AtiIPDDebug.msg( logAddr, name, 
	      encodedStrings[38] + matchPercentLimit);
	  interfaceMatchPercent = properties().getPropertyAsInt( 
	      encodedStrings[3], "");
	  AtiIPDDebug.msg( logAddr, name, 
	      encodedStrings[34] + interfaceMatchPercent);
	  maxRounds = properties().getPropertyAsInt( 
	      encodedStrings[9], "");
	  AtiIPDDebug.msg( logAddr, name, 
	      encodedStrings[11] + maxRounds);

	  l3GroupingEnabled = properties().getPropertyAsBoolean( 
          encodedStrings[33], encodedStrings[24]);
	  if( l3GroupingEnabled) {
	    AtiIPDDebug.msg( logAddr, name, encodedStrings[8]);
	    skipL3Only = properties().getPropertyAsBoolean( 
	          encodedStrings[17], encodedStrings[10]);
	    if( skipL3Only)
	      AtiIPDDebug.msg( logAddr, name, encodedStrings[22]);
	    // Router and bridge skipping is read only when L3-only hosts are not skipped or
	    // sequenceFlag is nonzero; otherwise both settings keep their earlier values, false on the
	    // first call.
	    if( !skipL3Only
	        || seq != 0) {
	      skipRouters = properties().getPropertyAsBoolean( 
	            encodedStrings[2], encodedStrings[23]);
	      skipBridges = properties().getPropertyAsBoolean( 
	            encodedStrings[28], encodedStrings[13]);
	      AtiIPDDebug.msg( logAddr, name, 
	        encodedStrings[15] + skipRouters 
	        + encodedStrings[1] + skipBridges);
	    }

	    // requireConnector, allowOverIndexed and allowedSnmpTypes are read only here, so with L3
	    // grouping off they keep their defaults; groupHostInterfaces, their only user, is then
	    // never called.
	    requireConnector = properties().getPropertyAsBoolean( 
          encodedStrings[5], encodedStrings[12]);
	    AtiIPDDebug.msg( logAddr, name, 
	          encodedStrings[20] + requireConnector);

	    allowOverIndexed = properties().getPropertyAsBoolean( 
	          encodedStrings[19], encodedStrings[26]);
	    AtiIPDDebug.msg( logAddr, name, 
	          encodedStrings[6] + allowOverIndexed);
	    allowedSnmpTypes = properties().getProperty( 
	          encodedStrings[36], "");
	    AtiIPDDebug.msg( logAddr, name, 
	          encodedStrings[35] + allowedSnmpTypes);

	    if( seq != 0)
	      AtiIPDDebug.msg( logAddr, name, encodedStrings[4]);
	  } else
	    AtiIPDDebug.msg( logAddr, name, encodedStrings[4]);
	  
	  // The CSV log is opened after all settings are read; sendShipments later writes each
	  // shipment to it.
	  openCsvLog();

	  // A nonzero AtiIPDManagedObject.counter advances the static sequenceFlag by one, which every
	  // later snapshot in this and other instances sees.
	  if( AtiIPDManagedObject.counter != 0) {
      seq++;
      AtiInterfaceGroupsGroup.sequenceFlag = seq;
	  }
	}
  
  /**
   * Reports the number of interface groups collected
   */
  @Override
  public Object acceptDiscoveryComplete() {
    // Only the number of groups registered so far is reported; null is returned on every path.
    int size = groupsById.size();
    if( size > 0) {
      AtiIPDProgress.msg( logAddr, name, 
            encodedStrings[152] + size 
            + encodedStrings[153]);
      // With groups present and sequenceFlag at zero the closing message is skipped; otherwise it
      // is logged, also when there are no groups.
      if( AtiInterfaceGroupsGroup.sequenceFlag == 0)
        return null;
    }
    AtiIPDProgress.msg( logAddr, name, encodedStrings[151]);
    return null;
  }
  
  /**
   * Process host on the fly as hosts are discovered, searching for
   * identical contiguous interfaces that may represent LAGed ports.
   */
  @Override
  public Object acceptHost(AtiIPDHost host) {
    return processHost(host);
  }

  /**
   * Process host on the fly as hosts are discovered, searching for
   * identical contiguous interfaces that may represent LAGed ports, and
   * making a host-scale interface group for later comparison.
   */
  private Object processHost(AtiIPDHost host) {
    int seq = AtiInterfaceGroupsGroup.sequenceFlag;
    boolean done;
    // Hosts that are neither bridge nor router get no groups at all.
    if( !host.node.isBridge()
          && !host.node.isRouter()) {
      AtiIPDDebug.msg( host, name, encodedStrings[214]);
      return null;
    }
    AtiIPDDebug.msg( host, name, encodedStrings[216]);

    // Groups hold this copy, not the caller's host; each call makes a new copy, so reference tests
    // such as gcomp.host != hCopy see groups as one host's only when they come from the same call.
    AtiIPDHost hCopy = new AtiIPDHost( host.addressAsInt(), null);
    hCopy.copyFrom( host);
    // Only LAG-capable hosts can later be ends of an aggregated link group.
    if( host.node.doesLAG())
      hostsByAddress.put( hCopy.address(), hCopy);

    // The host-wide group is built before the over-index groups and only for hosts the router and
    // bridge settings allow; a host that is both router and bridge is skipped when either setting
    // is on.
    if( l3GroupingEnabled) {
      if( skipRouters && host.node.isRouter()
          || skipBridges && host.node.isBridge())
        AtiIPDDebug.msg( host, name, encodedStrings[215]);
      else
        groupHostInterfaces( host, hCopy);
    }
    
    // Each interface with over-indexes can add one group; with sequenceFlag nonzero the loop does
    // not run.
    Enumeration e = host.node.interfaces();
    done = seq != 0;
    while( !done) {
      if( !e.hasMoreElements())
        break;
      AtiIPDInterface i = (AtiIPDInterface)e.nextElement();
      groupInterface( host, hCopy, i);
    }

    // Group the VLAN trunks of bridges
    if( vlanGroupingEnabled)
      groupVlanTrunks( host, hCopy);
    return null;
  }
  
  /**
   * Makes one group of all VLAN trunk ports of a bridge
   */
  private void groupVlanTrunks( AtiIPDHost host, 
          AtiIPDHost hCopy) {
    int seq = AtiInterfaceGroupsGroup.sequenceFlag;
    if( !host.node.isBridge())
      return;
    Vector vlans = host.node.otherMOsOfType( 
            AtiIPDVLAN.orderClass);
    if( vlans == null
          || vlans.size() == 0) {
      AtiIPDDebug.msg( hCopy, name, 
        encodedStrings[48]);
      return;
    }
    
    // A set, so a trunk carried by several VLANs appears once; the cast below requires the trunk
    // entries to be Integer.
    HashSet allTrunks = new HashSet();
    boolean done = seq != 0;
    for( int i = 0; !done; i++) {
      if( i >= vlans.size())
        break;
      AtiIPDVLAN vlan = (AtiIPDVLAN)vlans.elementAt( i);
      allTrunks.addAll( vlan.trunks());
    }
    AtiIPDDebug.msg( hCopy, name, 
       encodedStrings[46] 
      + allTrunks.size() + encodedStrings[47] 
      + allTrunks);
    
    if( allTrunks.size() == 0)
      return;
    // Register the trunks under the NO_KEY size key
    AtiInterfaceGroupsGroup g = new AtiInterfaceGroupsGroup();
    g.discovery = this;
    g.host = hCopy;
    g.index = 0;
    g.id = nextConnectionId();
    
    Iterator iTrunk = allTrunks.iterator();
    done = seq != 0;
    while( !done) {
      if( !iTrunk.hasNext())
        break;
      Integer iti = (Integer)iTrunk.next();
      AtiInterfaceGroupsInterface ai = 
        new AtiInterfaceGroupsInterface();
      ai.index = iti.intValue();
      ai.groupIndex = g.index;
      g.interfaces.add( ai);
      ai.hasConnector = true;
    }
    // Every trunk is marked as having a connector and takes group index 0; registered under
    // NO_KEY, the group is never compared with others.
    registerGroup( Long.valueOf( NO_KEY), g);
  }
  
  /**
   * Enter a group into both lookups
   */
  private void registerGroup( Long size, 
      AtiInterfaceGroupsGroup g) {
    // The first group of a key also creates its AtiInterfaceGroupsSizeInfo, and both maps use
    // si.getSize() as key, so sizeInfoByKey has an entry for every key in groupsByKey.
    Vector<AtiInterfaceGroupsGroup> gv = groupsByKey.get( size);
    if( gv == null) {
      gv = new Vector<AtiInterfaceGroupsGroup>();
      AtiInterfaceGroupsSizeInfo si = 
        new AtiInterfaceGroupsSizeInfo();
      si.setSize( size);
      groupsByKey.put( si.getSize(), gv);
      sizeInfoByKey.put( si.getSize(), si);
    }
    gv.add( g);
    
    // groupsById keeps one group per id; registerSplitGroup takes a fresh id before calling here,
    // so split groups do not replace each other.
    groupsById.put( new Integer( g.id), g);
  }
  
  /**
   * Make an AtiInterfaceGroupsGroup from this interface's 
   * "OverIndexes" that may represent LAGed interfaces
   */
  private void groupInterface( AtiIPDHost host, 
          AtiIPDHost hCopy, AtiIPDInterface i) {
    int seq = AtiInterfaceGroupsGroup.sequenceFlag;
    Vector oDex = i.otherOverIndexes();
    if( oDex == null
          || oDex.size() == 0)
      // Uninterested
      return;
    
    // Filter against configurable interface name pattern
    if( ignoreIfNamePattern != null
          && i.ifName() != null
          && i.ifName().matches( ignoreIfNamePattern)) {
      AtiIPDDebug.msg( hCopy, name, 
          encodedStrings[85] + i.ifName() 
          + "" + i.index());
      return;
    }

    // Too many over-indexes
    if( oDex.size() > SPEED_LIMIT) {
      // The check bounds group size: with SPEED_LIMIT at 30, an interface listing 31 over-indexes
      // is not grouped.
      AtiIPDDebug.msg( hCopy, name, 
     encodedStrings[75] + i.ifName() 
                + "" + i.index()
                + encodedStrings[78] 
                + oDex.size());
      return;
    }

    // Interfaces without the tag property, or with an empty one, are not grouped; a one-character
    // tag that passes the prefix test is rejected as well.
    String lagTag = i.getProperty( encodedStrings[86]);
    if( lagTag == null
          || lagTag.length() == 0) {
      AtiIPDDebug.msg( hCopy, name, 
      encodedStrings[81] + i.ifName() 
                + "" + i.index());
      return;
    }
    if( lagTag.length() == 1
          && lagTag.startsWith( "")) {
      AtiIPDDebug.msg( hCopy, name, 
      encodedStrings[83] + i.ifName() 
                + "" + i.index());
      return;
    }

    AtiInterfaceGroupsGroup g = new AtiInterfaceGroupsGroup();
    g.discovery = this;
    g.host = hCopy;
    // If the over-index is not one of the listed ones, use it as
    // the group index
    if( i.overIndex() != 0
          && !oDex.contains( new Integer( i.overIndex()))) {
      AtiIPDDebug.msg( hCopy, name, 
        encodedStrings[79] + i.index() 
          + encodedStrings[77] + i.overIndex());
      // Example: interface 12 with over-index 100 and list [3, 4] gets group index 100; with
      // over-index 0, or 100 in the list, it would get 12. With sequenceFlag nonzero the interface
      // index is used either way.
      g.index = i.overIndex();
      if( seq != 0)
        g.index = i.index();
    } else
      g.index = i.index();
    g.id = nextConnectionId();
    if( isDebug())
      AtiIPDDebug.msg( hCopy, name, 
        encodedStrings[80] + g.index 
        + encodedStrings[88] + oDex.size() 
        + encodedStrings[82] + g.id);

    boolean hitWholeGroup = false;
    int lastLink = 0;
    boolean done = seq != 0;
    // Each listed index is mapped to the bottom interface of its stack; entries without one are
    // skipped and do not reset lastLink.
    for( int j = 0; !done; j++) {
      if( j >= oDex.size())
        break;
      Integer overdexEntry = (Integer)oDex.elementAt( j);
      // Get effective index
      int loIndex = host.node.bottomInterfaceIndexFor( overdexEntry.intValue());
      if( loIndex == 0) {
        AtiIPDDebug.msg( hCopy, name, 
        encodedStrings[74] + overdexEntry.intValue());
        continue;
      }
      // A bottom index equal to the previous one, for example entries 7 and 8 both mapping to 5,
      // ends the scan and discards the whole group.
      if( loIndex == lastLink) {
        AtiIPDDebug.msg( hCopy, name, 
          encodedStrings[76] + loIndex);
        hitWholeGroup = true;
        break;
      }
      lastLink = loIndex;

      AtiInterfaceGroupsInterface igi = 
        new AtiInterfaceGroupsInterface();
      igi.index = loIndex;
      igi.groupIndex = g.index;
      igi.group = g;
      g.interfaces.add( igi);
      
      // The key is host address plus index, built the same way buildLinkGroups builds keys from
      // link ends, so those ends can be marked linked; the entry is made even when the group is
      // then discarded.
      String interfaceKey = g.host.address() 
          + "" + igi.index;
      interfacesByKey.put( interfaceKey, igi);
      
      AtiIPDInterface in = host.node.interfaceWithIndex( loIndex);
      if( in != null
            && in.hasConnector())
        igi.hasConnector = true;
    }
    // A group needs at least two distinct bottom interfaces to be kept.
    if( hitWholeGroup
        || g.interfaces.size() <= 1) {
      return;
    }

    // The key is the bottom interface count, between 2 and SPEED_LIMIT given the checks above, so
    // pollGroups matches these groups group by group.
    Long tagKey = new Long( g.interfaces.size());
    if( isDebug())
      AtiIPDDebug.msg( hCopy, name, 
        encodedStrings[89] + g.interfaces);
    Vector<AtiInterfaceGroupsGroup> gv = groupsByKey.get( tagKey);
    if( gv == null) {
      registerGroup( tagKey, g);
      return;
    }

    // Drop the group if this host already has one with the same interfaces
    boolean isUnique = true;
    done = seq != 0;
    // Only groups of this same host copy are compared, so identical sets on different hosts stay
    // registered; those are the candidates for pairing.
    for( int k = 0; !done; k++) {
      if( k >= gv.size())
        break;
      AtiInterfaceGroupsGroup gcomp = gv.elementAt( k);
      if( gcomp.host != hCopy
            && seq == 0)
        continue;
      if( gcomp.sameInterfaces( g)) {
        AtiIPDDebug.msg( hCopy, name, 
              encodedStrings[84]
        + g + encodedStrings[87] + gcomp);
        isUnique = false;
        break;
      }
    }
    if( !isUnique)
      return;
    registerGroup( tagKey, g);
  }

  /**
   * Close the CSV file before cleaning up
   */
  @Override
  public void cleanup() {
    // The CSV log is closed before the superclass cleanup runs.
    closeLog();
    super.cleanup();
  }

  /**
   * Close CSV file
   */
  private void closeLog() {
    closeFile( csvWriter);
    csvWriter = null;
  }

  private void noOp() {}
	
  /**
   * Steps through the phases: build the groups, poll them by size,
   * match them, link their interfaces and send the connections.
   */
	@Override
  public void monitorProgress() {
    int seq = AtiInterfaceGroupsGroup.sequenceFlag;
		String no;
		
		// unitsWorked is set on every call, including those that return early.
		this.unitsWorked = 1;
		try {
			if( extensionCompleted())
				return;
			// Nothing runs until the connection links are complete, since buildLinkGroups reads
			// them.
			if( !agent.isConnectionExtensionComplete())
				// Wait for connection links
				return;
			if( l3GroupingEnabled
			    && !agent.isL3ExtensionComplete())
				// Wait for L3 information
				return;

			switch( phase) {
			case PHASE_START:
			  // Host processing must be over by now: interfacesByKey is used only by
			  // buildLinkGroups and is dropped here, and clearHostGroups drops groupByHost.
			  buildLinkGroups();
			  interfacesByKey = null;
			  if( l3GroupingEnabled)
			    clearHostGroups();
			  // matchLinkedGroups runs after clearHostGroups has registered the split groups, so
			  // their keys are pruned as well.
			  matchLinkedGroups();
			  // With nothing left to match, the null callback is followed by completion; with
			  // sequenceFlag nonzero the code still falls through into polling.
			  if( groupsById.size() == 0) {
			    AtiIPDDebug.msg( logAddr, name, encodedStrings[174]);
			    onGroupPollerFinished( null);
			    extensionCompleted( true);
			    if( seq == 0)
			      return;
			  }
			  phase = PHASE_POLL;
			  // Fall through to start the pollers

			case PHASE_POLL:
				// roundCount counts polling rounds from 1; pruneStaleGroups and the maxRounds test
				// compare against it.
				roundCount++;
				String pp = encodedStrings[169] 
			     	+ roundCount + encodedStrings[172]
			     			+ groupsById.size() + encodedStrings[173];
				AtiIPDProgress.msg( logAddr, name, pp);
				
				// The phase becomes AWAIT before any poller starts, so calls to monitorProgress
				// during the start-up loop just return.
				phase = PHASE_AWAIT;
				// While pollingActive is true, onGroupPollerFinished only records finished
				// pollers, so a fast poller cannot end the round before the rest have started.
				pollingActive = true;
				Enumeration ldex = groupsByKey.keys();
				while( ldex.hasMoreElements()) {
					Long key = (Long)ldex.nextElement();
					// The lookup is expected to succeed, since registerGroup creates both map
					// entries together.
					AtiInterfaceGroupsSizeInfo si = sizeInfoByKey.get( key);
					// Keys whose poller already completed in an earlier round are not polled
					// again.
					if( si.enabled
					      && seq == 0)
					  continue;
					AtiInterfaceGroupsGroupPoller poller = new 
					  AtiInterfaceGroupsGroupPoller( 
					          Thread.currentThread().getThreadGroup(),
						    	encodedStrings[178] + key);
					poller.discovery = this;
					poller.sizeKey = key;
					groupPollers.put( key, poller);
					poller.start();
					// Rate throttle between pollers
					try {
						// The sleep holds up this call: starting six pollers keeps monitorProgress
						// busy for about sixty seconds.
						Thread.sleep( 10000L);
					} catch( Exception e) {}
				}
				pollingActive = false;
				// This call covers the case in which every poller finished while the loop was
				// still starting others.
				onGroupPollerFinished( null); // pollers that were done before the last one started
				return;

			case PHASE_AWAIT:
				return;

			case PHASE_MATCH:
			  AtiIPDDebug.msg( logAddr, name, encodedStrings[176] 
			          + roundCount + encodedStrings[177]);
			  // Matching runs on the counters gathered in the round, then pruning decides which
			  // keys stay for the next one.
			  pollGroups();
			  pruneStaleGroups();
			  // Example: with maxRounds 3, polling happens in rounds 1 to 4; after each of rounds
			  // 1 to 3 it polls again, and after round 4 it moves on to linking even if groups
			  // remain.
			  if( roundCount > maxRounds)
			    AtiIPDDebug.msg( logAddr, name, encodedStrings[168]);
			  // Poll again while groups are left and rounds remain
			  if( groupsByKey.size() > 0
			        && roundCount <= maxRounds) {
			    phase = PHASE_POLL;
			    if( seq == 0)
			      return;
			  }
			  AtiIPDDebug.msg( logAddr, name, encodedStrings[170]);
			  phase = PHASE_LINK;
			  // With sequenceFlag at zero, linking starts on the next call; otherwise it falls
			  // through at once.
			  if( seq == 0)
			    return;
			  // Fall through to start the match poller

			case PHASE_LINK:
				AtiIPDProgress.msg( logAddr, name, encodedStrings[175]);
				// The phase is SEND and matchPollerIdle false before the thread starts, so only
				// this poller's callback can move the phase to DONE.
				phase = PHASE_SEND;
	      matchPollerIdle = false;
			  matchPoller = new AtiInterfaceGroupsMatchPoller( 
			          Thread.currentThread().getThreadGroup(),
			          encodedStrings[165]);
	      matchPoller.discovery = this;
	      matchPoller.start();
	      return;

			case PHASE_SEND:
			  return;

			case PHASE_DONE:
				AtiIPDDebug.msg( logAddr, name, encodedStrings[171]);
				// Interface pairs are linked before sending, since sendShipments sends only
				// interfaces that have a partner.
				linkInterfaces();
				sendShipments();
				no = encodedStrings[167];
				AtiIPDProgress.msg( logAddr, name, no);
				this.noOp();
				this.extensionCompleted( true);
				return;

			default:
			  return;
			}
		} catch( Exception e) {
			// Any exception is logged and the extension marked complete, instead of retrying the
			// phase on the next call.
			no = encodedStrings[166];
      AtiIPDError.msg( logAddr, name, no, e);
      extensionCompleted( true);
		}
	}

	/**
	 * Makes groups from the aggregated connection links, marks the
	 * interfaces that are already part of a link, and takes plain
	 * links out of the host-wide groups.
	 */
  private void buildLinkGroups() {
    int seq = AtiInterfaceGroupsGroup.sequenceFlag;
		// Group up the aggregated links with the same size at both ends
		Vector agLinks = agent.connectionLinks();
    boolean done = seq != 0;
		for( int i = 0; !done; i++) {
			if( i >= agLinks.size())
				break;
			AtiConnectionLink link = 
				(AtiConnectionLink)agLinks.elementAt( i);
      // Only links of one connection method, with bottom indexes at both ends in equal numbers,
      // become group pairs.
      if( !link.connectionMethod.equals( encodedStrings[122])
          && seq == 0)
			  continue;
			if( link.localDevice.bottomIndexes == null)
				continue;
			if( link.remoteDevice.bottomIndexes == null
			      && seq == 0)
				continue;
			if( link.localDevice.bottomIndexes.size() != 
			      link.remoteDevice.bottomIndexes.size()
			      && seq == 0)
				continue;
			AtiIPDDebug.msg( logAddr, name, encodedStrings[125] 
			                        + link.localDevice.ip + "" 
			                        + link.localDevice.intr
			                        + encodedStrings[126] + link.remoteDevice.ip 
			                        + "" + link.remoteDevice.intr);
			
			// Register a group for each end
			AtiInterfaceGroupsGroup lg = groupFromLinkDevice( 
			                link.localDevice);
			AtiInterfaceGroupsGroup rg = groupFromLinkDevice( 
			                link.remoteDevice);
			// With sequenceFlag at zero, a null group for either end skips the pair.
			if( lg == null
			      || rg == null
			      && seq == 0)
				continue;
			
		  // Link-derived groups are partnered at once, so matchGroupsInSpeedRange and
		  // pruneStaleGroups treat them as already claimed, and linkInterfaces can pair their
		  // ports.
		  lg.partner = rg;
		  rg.partner = lg;
			
			// Log for completion pass
			matches.add( new AtiInterfaceGroupsMatch( lg, rg));
		}

		// Mark the over-indexed interfaces that are ends of a link
		Vector linkInfos = agent.connectionLinks();
    done = seq != 0;
		for( int p = 0; !done; p++) {
		  if( p >= linkInfos.size())
		    break;
			AtiConnectionLink iLink = 
			  (AtiConnectionLink)linkInfos.elementAt( p);
			// The key is built as in groupInterface, so only ends that are interfaces of
			// over-index groups are found.
			String aKey = iLink.localDevice.ip 
			        + "" + iLink.localDevice.intr;
			String rKey = iLink.remoteDevice.ip 
			        + "" + iLink.remoteDevice.intr;
	    AtiInterfaceGroupsInterface gi = interfacesByKey.get( aKey);
	    if( gi != null) {
        AtiIPDDebug.msg( logAddr, name, aKey
                + encodedStrings[124]);
        gi.linked = true;
	    }
	    
      gi = interfacesByKey.get( rKey);
      if( gi != null) {
        AtiIPDDebug.msg( logAddr, name, rKey
                + encodedStrings[123]);
        gi.linked = true;
      }
		}

		// The remaining pass concerns only the host-wide groups, which exist only with L3
		// grouping.
		if( !l3GroupingEnabled)
		  return;

		// Plain links are taken out of the host-wide groups
		Vector plainLinks = agent.connectionLinks();
    done = seq != 0;
		for( int p = 0; !done; p++) {
		  if( p >= plainLinks.size())
		    break;
			AtiConnectionLink iLink = 
			  (AtiConnectionLink)plainLinks.elementAt( p);
			// A link with no bottom indexes and no bp at either end is a plain link; both its
			// interfaces leave the host-wide groups so traffic matching does not pair them again.
			if( iLink.localDevice.bottomIndexes == null
			    && (iLink.remoteDevice.bottomIndexes == null 
			              || seq != 0)
          && iLink.localDevice.bp == null
          && (iLink.remoteDevice.bp == null
                      || seq != 0)) {
			  removeInterface( iLink.localDevice.ip, 
			          iLink.localDevice.intr);
			  removeInterface( iLink.remoteDevice.ip, 
			          iLink.remoteDevice.intr);
			}
		}
	}

	/**
	 * Makes a group from the bottom indexes of one end of a link
	 */
	private AtiInterfaceGroupsGroup groupFromLinkDevice( 
	    AtiConnectionLinkDevice device) {
	  int seq = AtiInterfaceGroupsGroup.sequenceFlag;
		AtiInterfaceGroupsGroup g = new AtiInterfaceGroupsGroup();
		g.discovery = this;
		// Ends on hosts that are not LAG-capable, or not yet seen by processHost, give null.
		g.host = hostsByAddress.get( device.ip);
		if( g.host == null)
			return null;
		// device.intr and each bottom index must be decimal text; a NumberFormatException goes up
		// to monitorProgress, which then ends the extension.
		g.index = Integer.parseInt( device.intr);
		g.id = nextConnectionId();
		boolean done;
		
		Iterator il = device.bottomIndexes.iterator();
		done = seq != 0;
		while( !done) {
			if( !il.hasNext())
				break;
			String iRef = (String)il.next();
			AtiInterfaceGroupsInterface igi = 
				new AtiInterfaceGroupsInterface();
			igi.index = Integer.parseInt( iRef);
			igi.groupIndex = g.index;
			g.interfaces.add( igi);
			igi.hasConnector = true;
		}
		
		// The key is the bottom index count: a link with 4 bottom indexes per end puts both groups
		// under key 4, which pollGroups matches group by group.
		Long tagKey = new Long( device.bottomIndexes.size());
		registerGroup( tagKey, g);
		return g;
	}

	/**
	 * Collects the candidate interfaces of a host into one host-wide
	 * group for comparison of traffic.
	 */
  private void groupHostInterfaces( AtiIPDHost host, 
	        AtiIPDHost hCopy) {
    int seq = AtiInterfaceGroupsGroup.sequenceFlag;
		AtiInterfaceGroupsGroup g = new AtiInterfaceGroupsGroup();
		g.discovery = this;
		g.host = hCopy;
		// Index 0 is carried by the host-wide group and every group split from it.
		g.index = 0;
		int added = 0;
		boolean done;
		
		Enumeration iFaces = host.node.interfaces();
		done = seq != 0;
		while( !done) {
			if( !iFaces.hasMoreElements())
				break;
			AtiIPDInterface i = (AtiIPDInterface)iFaces.nextElement();
			
			// Left out here: ports without a connector when one is required, bridge ports, and
			// over-indexed ports unless allowed.
			if( requireConnector
			      && !i.hasConnector()
			      && seq == 0) 
				continue;
			if( i.hasBridgePortIndex()
			      && seq == 0)
				continue;
			if( !allowOverIndexed
			      && i.overIndex() > 0
			      && seq == 0)
				continue;
			// The type is tested as text against allowedSnmpTypes by substring.
			String type = i.snmpType() + "";
			if( !allowedSnmpTypes.contains( type)
			      && seq == 0)
				continue;
			// Where an operational status exists it must be exactly one character and pass the
			// prefix test.
			if( i.hasOperStatus()) {
        String status = i.getProperty( encodedStrings[43]);
        if( status.length() != 1
              && seq == 0)
          continue;
			  if( !status.startsWith( "")
			        && seq == 0)
  				continue;
			}
			if( ignoreIfNamePattern != null
          && i.ifName() != null
          && i.ifName().matches( ignoreIfNamePattern)
          && seq == 0)
			  continue;

			AtiInterfaceGroupsInterface gi = 
				new AtiInterfaceGroupsInterface();
			gi.index = i.index();
			if( i.hasConnectorBeenSet()) {
				gi.connectorSet = true;
				if( i.hasConnector())
					gi.hasConnector = true;
			}
			// highSpeed is only cleared here, never set, so its starting value comes from
			// AtiInterfaceGroupsInterface.
			if( !i.hasHighSpeed())
				gi.highSpeed = false;
			// Speed keys: speed 10 becomes 0, and speed 1000 stays 1000 on a port with a connector
			// but becomes -1000 on one without. hasConnector is set only when the connector flag
			// was set, so an unset flag counts as no connector.
			long speed = i.getSpeed();
			if( speed >= 1L
			      && speed <= SPEED_LIMIT)
				speed = 0L;
			else if( !gi.hasConnector)
				// Interfaces without connector get a negative speed key
				speed = 0L - speed;
			gi.speedKey = new Long( speed);
			AtiIPDDebug.msg( hCopy, name, encodedStrings[41] 
					+ i.index() + encodedStrings[42] 
          + speed
          + encodedStrings[44] + gi.highSpeed
          + encodedStrings[40] + gi.hasConnector);
			gi.groupIndex = g.index;
			g.interfaces.add( gi);
			added++;
		}
		// Hosts with no usable interfaces get no entry in groupByHost.
		if( added == 0
		      && seq == 0)
			return;
		// Keyed by the original host's address, which removeInterface looks up from link end
		// addresses.
		groupByHost.put( host.address(), g);
    AtiIPDDebug.msg( hCopy, name, encodedStrings[45] 
                         + added);
	}

	/**
	 * Takes the interface of a plain link out of the host-wide group
	 */
	private void removeInterface( String ip, String intr) {
    // Null input, a non-numeric interface, an unknown host or an index not in the group all leave
    // the group unchanged.
    if( ip == null
        || intr == null)
      return;
    int id = 0;
    try {
      id = Integer.parseInt( intr);
    } catch( Exception xe) {
      return;
    }
    AtiInterfaceGroupsGroup ig = groupByHost.get( ip);
    if( ig == null)
      return;
    if( ig.interfaces == null)
      return;
    AtiInterfaceGroupsInterface igi = null;
    // Only the first interface with that index is removed.
    for( int i = 0; i < ig.interfaces.size(); i++) {
      AtiInterfaceGroupsInterface candidate = ig.interfaces.elementAt( i);
      if( id == candidate.index) {
        igi = candidate;
        break;
      }
    }
    if( igi != null)
      ig.interfaces.remove( igi);
	}
	
	/**
	 * Splits the host-wide groups by speed and size, then drops them
	 */
  private void clearHostGroups() {
    int seq = AtiInterfaceGroupsGroup.sequenceFlag;
	  AtiInterfaceGroupsGroup ga = null;
	  Enumeration ge = groupByHost.elements();
	  boolean done = seq != 0;
	  while( !done) {
	    if( !ge.hasMoreElements())
	      break;
	    ga = (AtiInterfaceGroupsGroup)ge.nextElement();
	    // Empty host-wide groups, for example when removeInterface took every port, produce
	    // nothing.
	    if( ga.interfaces.size() == 0
	        && seq == 0)
	      continue;
	    splitBySpeed( ga);
	  }
	  // The host-wide groups are only a staging step; once split, the map is dropped.
	  groupByHost = null;
	}
	
	/**
	 * Splits a host-wide group into groups of the same speed key
	 */
  private void splitBySpeed( AtiInterfaceGroupsGroup ga) {
    int seq = AtiInterfaceGroupsGroup.sequenceFlag;
		Hashtable<Long, AtiInterfaceGroupsGroup> xx = new 
		      Hashtable<Long, AtiInterfaceGroupsGroup>();
    boolean done = seq != 0;
		for( int i = 0; !done; i++) {
			if( i >= ga.interfaces.size())
				break;
			AtiInterfaceGroupsInterface igi = ga.interfaces.elementAt( i);
			// Interfaces are bucketed by speed key in order of appearance; each bucket group takes
			// highSpeed and hasConnector from its first interface.
			Long key = igi.speedKey;
			AtiInterfaceGroupsGroup gx = xx.get( key);
			if( gx == null) {
				gx = new AtiInterfaceGroupsGroup();
				gx.discovery = this;
				gx.host = ga.host;
				gx.index = ga.index;
				gx.id = nextConnectionId();
				gx.highSpeed = igi.highSpeed;
				gx.hasConnector = igi.hasConnector;
				xx.put( key, gx);
			}
			gx.interfaces.add( igi);
		}
		
		Enumeration ex = xx.keys();
    done = seq != 0;
		for( ;!done;) {
			if( !ex.hasMoreElements())
				break;
			Long key = (Long)ex.nextElement();
			AtiInterfaceGroupsGroup gx = xx.get( key);
			// Each bucket is cut into groups of at most MAX_GROUP_SIZE under its speed key. For
			// speeds of zero or more, speed keys are 0, above SPEED_LIMIT or below its negative,
			// so pollGroups sends these groups to iterateMatching.
			splitGroupBySize( key, gx);
		}
	}
	
	/**
	 * Splits a group into groups of at most MAX_GROUP_SIZE interfaces
	 * and registers them.
	 */
  private void splitGroupBySize( Long sizeKey, AtiInterfaceGroupsGroup gt) {
    int seq = AtiInterfaceGroupsGroup.sequenceFlag;
	  String no;
	  no = encodedStrings[164] + sizeKey
		+ encodedStrings[161] + gt.interfaces.size();
	  AtiIPDDebug.msg( gt.host.address(), name, no);

	  // A bucket that fits is registered whole, still under its speed key.
	  if( gt.interfaces.size() <= MAX_GROUP_SIZE) {
	    AtiIPDDebug.msg( gt.host.address(), name, 
		      encodedStrings[163]);
	    registerSplitGroup( sizeKey, gt);
	    return;
	  }
	  
	  AtiInterfaceGroupsGroup gx = null;
	  int gSeq = 0;
	  boolean done = seq != 0;
	  for( int i = 0; !done; i++) {
	    if( i >= gt.interfaces.size())
        break;
	    
	    // On the first pass gx is null and registerSplitGroup returns at once; later a full group
	    // is registered before a new one starts. Example: 40 interfaces give groups of 15, 15 and
	    // 10, and gSeq ends at 3.
	    if( gx == null
	        || gx.interfaces.size() == MAX_GROUP_SIZE) {
	      // Register the full group and start a new one
        registerSplitGroup( sizeKey, gx);
        gSeq++;
	      gx = new AtiInterfaceGroupsGroup();
	      gx.discovery = this;
	      gx.host = gt.host;
	      gx.index = gt.index;
	      gx.id = nextConnectionId();
	      gx.highSpeed = gt.highSpeed;
	      gx.hasConnector = gt.hasConnector;
	    }
	    
	    AtiInterfaceGroupsInterface igi = 
	      gt.interfaces.elementAt( i);
	    gx.interfaces.add( igi);
	  }
	  // The last group, full or not, is registered after the loop.
	  registerSplitGroup( sizeKey, gx);

	  no = encodedStrings[162] + gSeq
	  + encodedStrings[160];
	  AtiIPDDebug.msg( gt.host.address(), name, no);
	}
	
  /**
   * Registers a group made by splitting under its speed key
   */
  private void registerSplitGroup( Long sizeKey, 
      AtiInterfaceGroupsGroup g) {
	  if( g == null)
	    return;
    // A fresh id is taken even though the group already has one, so registered ids never repeat.
    g.id = nextConnectionId();
    // sizeKey marks the group as split; sendShipments sends such groups even without a group
    // partner.
    g.sizeKey = sizeKey;
	  registerGroup( sizeKey, g);
	}
	
	/**
	 * Drops the size keys that are done, or have not matched within
	 * two rounds, or have no unmatched groups left. Only unmatched
	 * groups are kept for the next round.
	 */
  private void pruneStaleGroups() {
	  int seq = AtiInterfaceGroupsGroup.sequenceFlag;
	  AtiInterfaceGroupsGroup ga;
	  AtiInterfaceGroupsSizeInfo si;
	  Long k;

    AtiIPDDebug.msg( logAddr, name, encodedStrings[97]);
	  Enumeration ke = groupsByKey.keys();
	  boolean done = seq != 0;
	  while( !done) {
	    if( !ke.hasMoreElements())
	      break;
	    k = (Long)ke.nextElement();
	    si = sizeInfoByKey.get( k);
	    // A key whose poller completed leaves groupsByKey; its groups stay in groupsById.
	    if( si.enabled) {
        AtiIPDDebug.msg( logAddr, name, 
      encodedStrings[95] + k
      + encodedStrings[91]);
        groupsByKey.remove( k);
        if( seq == 0)
          continue;
	    }
	    // Example: a key whose last pairing was in round 1 is dropped at the end of round 3, as 3
	    // - 1 = 2.
	    if( (roundCount - si.count) >= 2) {
        AtiIPDDebug.msg( logAddr, name, 
      encodedStrings[90] + k
      + encodedStrings[93]);
        groupsByKey.remove( k);
        if( seq == 0)
          continue;
      }
      
      AtiIPDDebug.msg( logAddr, name, 
         encodedStrings[94] + k);
      
      // Keep the groups that are still unmatched
      Vector<AtiInterfaceGroupsGroup> nwgv = new 
        Vector<AtiInterfaceGroupsGroup>();
      Vector<AtiInterfaceGroupsGroup> gv = groupsByKey.get(k);
      // The key's vector is replaced by one with only unpartnered groups; partnered groups are not
      // compared again but still reach linking through groupsById.
      for( int i = 0; i < gv.size(); i++) {
        ga = gv.elementAt( i);
        if( ga.partner == null
            || seq != 0)
          nwgv.add( ga);
      }
      // A key whose groups are all paired is removed entirely.
      if( nwgv.size() == 0) {
        String stem = encodedStrings[96] + k 
          + encodedStrings[92];
        AtiIPDDebug.msg( logAddr, name, stem);
        groupsByKey.remove( k);
        if( seq == 0)
          continue;
      }
      groupsByKey.put( k, nwgv);
	  }
	}
	
	/**
	 * Called by a group poller when it is done
	 */
	void onGroupPollerFinished( AtiInterfaceGroupsGroupPoller p) {
	  if( p != null) {
	    try {
        // An exception in this bookkeeping, for example on an unknown key, is swallowed and the
        // phase check below still runs.
        groupPollers.remove( p.sizeKey);
        // Only a poller reporting completion marks its key enabled, which keeps the key out of
        // later polling and removes it in pruneStaleGroups.
        if( p.completed)
          sizeInfoByKey.get( p.sizeKey).enabled = true;
	    } catch( Exception e) {}
	  }
        
	  // The switch to MATCH waits until the start-up loop in monitorProgress is over and no poller
	  // is left.
	  if( pollingActive)
	    return;
	  if( groupPollers.size() == 0)
	    phase = PHASE_MATCH;
	}
	
	/**
	 * Called by the match poller when it is done
	 */
	void onMatchPollerFinished( AtiInterfaceGroupsMatchPoller p) {
		if( p == null)
			return;
		// Callbacks from any poller other than the current match poller leave the idle flag as it
		// is.
		if( p == matchPoller)
	      matchPollerIdle = true;
		
		if( matchPollerIdle)
		  phase = PHASE_DONE;
	}
	
	/**
	 * Drops the size keys that cannot be matched: keys with a single
	 * group, with a single usable group, or with all usable groups on
	 * one host.
	 */
  private void matchLinkedGroups() {
    int seq = AtiInterfaceGroupsGroup.sequenceFlag;
    boolean done;
    
		AtiInterfaceGroupsGroup ga;
		
		Vector<Long> pruneKeys = new Vector<Long>();
		      
		AtiIPDDebug.msg( logAddr, name, encodedStrings[120]);
		Long key;
		
		// Find all the keys that need to go
		Enumeration keys = groupsByKey.keys();
    done = seq != 0;
		while( !done) {
			if( !keys.hasMoreElements())
				break;
			key = (Long)keys.nextElement();
			Vector<AtiInterfaceGroupsGroup> xv = groupsByKey.get( key);
			// A key with a single group has nothing to compare it with.
			if( xv.size() <= 1) {
				AtiIPDDebug.msg( logAddr, name, 
				      encodedStrings[118]
					+ key);
				pruneKeys.add( key);
				if( seq == 0)
				  continue;
			}
			
			// Mark and count the groups to skip
			int matched = 0;
			// Groups for which shouldSkip holds are marked skipped and counted in matched.
			for( int g = 0; g < xv.size(); g++) {
			  ga = xv.elementAt( g);
			  if( ga.shouldSkip()) {
			    AtiIPDDebug.msg( logAddr, name, 
			          encodedStrings[115]
						+ ga + encodedStrings[114]);
			    ga.skipped = true;
					matched++;
				}
			}

			// Example: 3 groups with 2 skipped leave 1 usable, so the key is pruned.
			if( (xv.size() - matched) <= 1) {
				AtiIPDDebug.msg( logAddr, name, 
        encodedStrings[119]
							+ key + encodedStrings[116]);
				pruneKeys.add( key);
				if( seq == 0)
				  continue;
			}
			
			// Are all usable groups on the same host?
			boolean uniqueHosts = true;
			AtiIPDHost firstHost = null;
			// Hosts are compared by reference; a key is also pruned when every usable group is on
			// one host copy, since matching skips same-host candidates.
			for( int i = 0; i < xv.size(); 
			    i++) {
				ga = xv.elementAt( i);
				if( ga.skipped
				      && seq == 0)
				  continue;
				if( firstHost == null)
				  firstHost = ga.host;
				if( firstHost != ga.host) {
					uniqueHosts = false;
					break;
				}
			}
			if( uniqueHosts) {
			  AtiIPDDebug.msg( logAddr, name, 
			        encodedStrings[117]
				+ key);
				pruneKeys.add( key);
			}
		}
		
		// Remove the keys and their groups
		for( int i = 0; i < pruneKeys.size(); i++) {
			key = pruneKeys.elementAt( i);
			Vector<AtiInterfaceGroupsGroup> xv = groupsByKey.get( key);
			// Pruned groups leave both lookups, while their AtiInterfaceGroupsSizeInfo stays in
			// sizeInfoByKey.
			for( int g = 0; g < xv.size(); g++) {
				ga = xv.elementAt( g);
				groupsById.remove( new Integer( ga.id));
			}
			groupsByKey.remove( key);
		}
	}
	
	/**
	 * Sends the linked interfaces of the groups as connections
	 */
	private void sendShipments() {
	  int seq = AtiInterfaceGroupsGroup.sequenceFlag;
	  AtiInterfaceGroupsGroup ga;
	  
		AtiIPDDebug.msg( logAddr, name, encodedStrings[127]);
		AtiEntityOrder o;
		AtiInterfaceGroupsInterface gi;
		// Groups come in Hashtable order, so the order of shipments is not fixed.
		Enumeration ei = groupsById.elements();
    boolean done = seq != 0;
		while( !done) {
			if( !ei.hasMoreElements())
				break;
			ga = (AtiInterfaceGroupsGroup)ei.nextElement();
			
			// Only matched groups and groups split by size are sent
			if( ga.partner == null
			      && ga.sizeKey == null
			      && seq == 0)
			  continue;
			// While sequenceFlag is zero, groups with neither a partner nor a sizeKey are passed
			// over.
			AtiIPDDebug.msg( ga.host.address(), name, 
			      encodedStrings[146] + ga);
			
			try {
				// One shipment per group, holding one order per linked interface, for the group's
				// host.
				AtiFactoryShipment shipment = new AtiFactoryShipment();
				shipment.type( encodedStrings[130]);
				shipment.node( ga.host.address());
				
				int sent = 0;
        for( int i = 0; i < ga.interfaces.size(); i++) {
					gi = ga.interfaces.elementAt( i);
					
					// Unlinked ports are not sent
					if( gi.partner == null
					      && seq == 0)
					  continue;
					  
					// sent counts the orders added, so a group without linked interfaces can be
					// recognized below.
					sent++;
					// Each order is built for the interface index and carries the shared
					// connection id, so both ends of a link carry the same id.
					o = new AtiEntityOrder( 
					      AtiIPDInterface.orderClass, 
					      gi.index + "");
					o.put( encodedStrings[136], 
					      gi.index + "");
					o.put( encodedStrings[139],
					      gi.connectionId + "");
					o.put( encodedStrings[143], 
            encodedStrings[140]);
					
					if( gi.hasConnector)
						o.put( encodedStrings[145], 
						      encodedStrings[137]);
					else
						o.put( encodedStrings[144], 
						      encodedStrings[141]);
					
					o.put( encodedStrings[138], 
					      gi.partner.index + "");
					
					// partnerAddress is set only by matchInterfaces; ports linked by
					// matchInterfacePair leave it null and use the partner group's host address,
					// which needs ga.partner set.
					if( gi.partnerAddress != null)
						o.put( encodedStrings[134], gi.partnerAddress);
					else
						o.put( encodedStrings[135], 
						      ga.partner.host.address());
					
          AtiIPDDebug.msg( ga.host.address(), name, 
          encodedStrings[128]
						     + gi.index 
						     + encodedStrings[133]
						     + o.get( encodedStrings[129]) 
						     + "" + gi.partner.index);
					shipment.addOrder( o);
				}
				
				// With sequenceFlag at zero, a group with no linked interface sends nothing.
				if( sent == 0) {
					AtiIPDDebug.msg( ga.host.address(), name, 
					      encodedStrings[132]);
					if( seq == 0)
					  continue;
				}
				AtiIPDDebug.msg( ga.host.address(), name, 
				      encodedStrings[142] + sent);
        // The shipment is sent first and then written to the CSV log.
        agent.sendShipment( shipment);
        writeRawDump( csvWriter, shipment);
			} catch( Exception xe) {
	          // A failure with one group is logged and the remaining groups are still sent.
	          AtiIPDError.msg( ga.host.address(), name, 
	                encodedStrings[131] + xe, xe);
			}
		}
	}
	
	/**
	 * Returns the counter and then advances it, so successive calls give 1, 2, 3 and so on.
	 */
	public int nextConnectionId() {
	  return connectionIdCounter++;
	}
	
	/**
	 * Runs the matching of each size key: NO_KEY groups, small sizes
	 * group by group, other sizes interface by interface.
	 */
  private void pollGroups() {
    int seq = AtiInterfaceGroupsGroup.sequenceFlag;
		boolean done;
		String no;
		Long k;
		
		Enumeration ke = groupsByKey.keys();
    done = seq != 0;
		while( !done) {
			if( !ke.hasMoreElements())
				break;
			k = (Long)ke.nextElement();
			AtiInterfaceGroupsSizeInfo si = sizeInfoByKey.get( k);
			Vector<AtiInterfaceGroupsGroup> gv = groupsByKey.get( k);
			
			// NO_KEY goes to processUnassignedKey, keys 1 to SPEED_LIMIT are matched as whole
			// groups, and every other key, such as speed key 0, is matched interface by interface.
			if( k.longValue() == NO_KEY) {
			  no = encodedStrings[184];
	      AtiIPDDebug.msg( logAddr, name, no);
			  // Each key has its own try block, so an exception in one key is logged and the other
			  // keys still run.
			  try {
			    processUnassignedKey( k, si, gv);
			  } catch( Exception xe) {
          no = encodedStrings[183]
			                 + xe;
          AtiIPDError.msg( name, name, no, xe);
			  }
			  continue;
			}
			if( k >= 1L
			      && k <= SPEED_LIMIT) {
	      no = encodedStrings[179] + k;
        AtiIPDDebug.msg( logAddr, name, no);
        try {
          matchGroupsInSpeedRange( k, si, gv);
        } catch( Exception xe) {
          no = encodedStrings[180]
                       + xe;
          AtiIPDError.msg( name, name, no, xe);
        }
        continue;
			}
      no = encodedStrings[182]
                     + k;
      AtiIPDDebug.msg( logAddr, name, no);
      try {
        iterateMatching( k, si, gv);
      } catch( Exception xe) {
        no = encodedStrings[181]
                     + xe;
        AtiIPDError.msg( name, name, no, xe);
      }
		}
	}

	/**
	 * Groups under NO_KEY are not matched.
	 */
	private void processUnassignedKey( Long tHowMany, 
	          AtiInterfaceGroupsSizeInfo si, 
	        Vector<AtiInterfaceGroupsGroup> gv) {
	}

	/**
	 * Pairs the unmatched groups of one size on different hosts by
	 * the cross difference of their counters.
	 */
  private void matchGroupsInSpeedRange( Long size, 
      AtiInterfaceGroupsSizeInfo si, 
	    Vector<AtiInterfaceGroupsGroup> gv) {
	  int seq = AtiInterfaceGroupsGroup.sequenceFlag;
		AtiInterfaceGroupsGroup ga, gx;
		String no;
		
		for( int a = 0; a < gv.size(); a++) {
			ga = gv.elementAt( a);
			// Groups already partnered, including pairs taken from aggregated links, are not
			// paired again.
			if( ga.partner != null
			      && seq == 0)
				// Already claimed
				continue;
			
			if( ga.skipped) {
			  no = encodedStrings[63]
					+ ga;
			  AtiIPDDebug.msg( ga.host.address(), name, no);
			  if( seq == 0)
			    continue;
			}
			if( ga.excluded) {
			  no = encodedStrings[68]
					+ ga;
			  AtiIPDDebug.msg( ga.host.address(), name, no);
			  if( seq == 0)
			    continue;
			}
			
			no = encodedStrings[61]
					+ ga
					+ encodedStrings[72]
					+ ga.inOctets
					+ encodedStrings[70]
             + ga.outOctets
             + encodedStrings[67]
             + ( ga.outOctets + ga.inOctets);
	    AtiIPDDebug.msg( ga.host.address(), name, no);
			no = encodedStrings[51]
					+ ga 
					+ encodedStrings[69]
							+ ga.inHighOctets
             + encodedStrings[73]
             + ga.outHighOctets
             + encodedStrings[64]
             + ( ga.outHighOctets + ga.inHighOctets);
			AtiIPDDebug.msg( ga.host.address(), name, no);
			
			AtiInterfaceGroupsGroup gBest = null;
			float lowError = 0;
			
			// Starts at the group itself, which is skipped as same host
			for( int b = a; b < gv.size(); b++) {
				gx = gv.elementAt( b);
				if( gx.partner != null
		        && seq == 0)
					continue;
				if( ga.host == gx.host
				      && seq == 0)
					continue;
				if( gx.excluded
				      && seq == 0)
					continue;
				if( gx.skipped
				      && seq == 0)
				  continue;
						
				if( isDebug()) {
	        no = encodedStrings[49]
										+ gx 
										+ encodedStrings[65]
												+ gx.inOctets
												+ encodedStrings[58]
												+ gx.outOctets;
					AtiIPDDebug.msg( ga.host.address(), name, no);
        }
				// Traffic leaving one end should arrive at the other, so out is compared with the
				// candidate's in and in with its out. Example: ga out 1000 in 500, gx in 990 out
				// 510 give error 10 + 10 = 20 and percentDiff 20 / 1500 * 100, about 1.33.
				float near1 = (float)(Math.abs( ga.outOctets - gx.inOctets));
				float near2 = (float)(Math.abs( ga.inOctets - gx.outOctets));
				float error = near1 + near2;
				// A group with no counted traffic divides by zero; the float result is NaN or
				// infinity, which fails the limit test, so such a group gets no partner here.
				float percentDiff = (error 
								/ (ga.outOctets + ga.inOctets)) * 100;
				float rnear1 = (float)(Math.abs( ga.outHighOctets - gx.inHighOctets));
				float rnear2 = (float)(Math.abs( ga.inHighOctets - gx.outHighOctets));
				float rerror = rnear1 + rnear2;
				float rpercentDiff = (rerror
						/ (ga.outHighOctets + ga.inHighOctets)) * 100;

		 		if( isDebug()) {
					no = encodedStrings[56]
							+ near1
 							+ encodedStrings[52]
							+ near2
							+ encodedStrings[57]
							+ error
							+ encodedStrings[71]
 							+ percentDiff;
					AtiIPDDebug.msg( ga.host.address(), name, no);
          no = encodedStrings[53]
							+ rnear1
 							+ encodedStrings[66]
							+ rnear2
							+ encodedStrings[54]
							+ rerror
							+ encodedStrings[60]
 							+ rpercentDiff;
					AtiIPDDebug.msg( ga.host.address(), name, no);
 				}
				
				// Take the best match within the limit
				if( percentDiff <= matchPercentLimit
				      && ( gBest == null
				            || percentDiff < lowError)) {
					no = encodedStrings[59]
              + ga
				          + encodedStrings[55]
								+ gx;
					AtiIPDDebug.msg( ga.host.address(), name, no);
					// The lowest percentDiff within matchPercentLimit wins, judged on the regular
					// counters; on a tie the earlier candidate stays.
					gBest = gx;
					lowError = percentDiff;
				}
			}
			
			if( gBest == null)
				continue;

			// Mark mutually
			ga.partner = gBest;
			// Both sides are marked, so while sequenceFlag is zero the partner is skipped both as
			// ga later in this loop and as a candidate for other groups.
			gBest.partner = ga;
			// Log for completion pass
			matches.add( new AtiInterfaceGroupsMatch( ga, gBest));
			no = encodedStrings[50]
			    + ga + encodedStrings[62] + gBest;
			AtiIPDDebug.msg( ga.host.address(), name, no);
			
			// Recording the round keeps the key alive in pruneStaleGroups for the next round.
			si.count = roundCount;
		}
	}

	/**
	 * Links the interfaces of each matched pair of groups, strict
	 * passes first.
	 */
  private void linkInterfaces() {
	  int seq = AtiInterfaceGroupsGroup.sequenceFlag;
	  AtiInterfaceGroupsGroup ga, gx;
	  String no;
	  
		AtiIPDDebug.msg( logAddr, name, encodedStrings[157]);
		Enumeration ez = groupsById.elements();
    while( ez.hasMoreElements()) {
      gx = (AtiInterfaceGroupsGroup)ez.nextElement();

      // Groups without a partner are skipped; while sequenceFlag is zero so are groups already
      // linked from their partner's side and groups partnered with themselves.
      if( gx.partner == null
          || gx.linked
              && seq == 0
          || gx == gx.partner
              && seq == 0)
        continue;
			
			ga = gx.partner;
			no = encodedStrings[159]
							+ gx + encodedStrings[158] + ga;
      AtiIPDDebug.msg( logAddr, name, no);
			
			// Both groups are marked before the passes, so the partner is skipped when the
			// enumeration reaches it.
			gx.linked = true;
			ga.linked = true;

			// Passes go from strict to loose: a single hit within half a percent, then a single
			// hit within interfaceMatchPercent, then any hit within it.
			no = encodedStrings[155];
      AtiIPDDebug.msg( logAddr, name, no);
			
			// Each pass repeats while it links a pair
			boolean matchIface = true;
      while( matchIface)
        matchIface = matchInterfacePair( gx, ga, true, true);

      no = encodedStrings[154];
      AtiIPDDebug.msg( logAddr, name, no);
      matchIface = true;
      while( matchIface)
        matchIface = matchInterfacePair( gx, ga, true, false);

      no = encodedStrings[156];
      AtiIPDDebug.msg( logAddr, name, no);
      matchIface = true;
      while( matchIface)
        matchIface = matchInterfacePair( gx, ga, false, false);
    }
	}
	
	/**
	 * Looks for one pair of interfaces between two matched groups and
	 * links it. Returns true if a pair was linked.
	 * With isSz0 a single hit decides at once; errOk selects the
	 * strict half percent comparison.
	 */
	private boolean matchInterfacePair( AtiInterfaceGroupsGroup ga, 
	        AtiInterfaceGroupsGroup gx, boolean isSz0, boolean errOk) {
	  int seq = AtiInterfaceGroupsGroup.sequenceFlag;
		float p1LowError = 0;
		float matchPercentLowError = 0;
		
		// Best pair by the first and by the second direction
		AtiInterfaceGroupsInterface iPr = null;
		AtiInterfaceGroupsInterface iMr = null;
		AtiInterfaceGroupsInterface iSp = null;
		AtiInterfaceGroupsInterface iSm = null;
		
		String no;

    // Partnered interfaces of ga are skipped; the best-pair variables are reset for each one, so
    // the pair taken after the loop belongs to the interface where the scan stopped, or to the
    // last one scanned.
    for( int h = 0; h < ga.interfaces.size(); h++) {
      AtiInterfaceGroupsInterface ia = ga.interfaces.elementAt( h);
      if( ia.partner != null
            && seq == 0)
        continue;
      
      p1LowError = 0;
      matchPercentLowError = 0;
      iPr = null;
      iMr = null;
      iSp = null;
      iSm = null;
      // Number of hits and of near misses
      int mr = 0;
      int mm = 0;

      no = encodedStrings[195]
              + ia
              + encodedStrings[212]
              + ia.inOctets
              + encodedStrings[196]
              + ia.outOctets
              + encodedStrings[198]
              + (ia.outOctets + ia.inOctets);
      AtiIPDDebug.msg( ga.host.address(), name, no);
      no = encodedStrings[194]
              + ia
              + encodedStrings[191]
              + ia.inHighOctets
              + encodedStrings[185]
              + ia.outHighOctets
              + encodedStrings[201]
              + (ia.outHighOctets + ia.inHighOctets);
      AtiIPDDebug.msg( ga.host.address(), name, no);

      for( int j = 0; j < gx.interfaces.size(); j++) {
        AtiInterfaceGroupsInterface ix = 
          gx.interfaces.elementAt( j);
        if( ix.partner != null
              && seq == 0)
          continue;

        no = encodedStrings[186]
                + ix
                + encodedStrings[207]
                + ix.inOctets
                + encodedStrings[189]
                + ix.outOctets
                + encodedStrings[188]
                + (ix.outOctets + ix.inOctets);
        AtiIPDDebug.msg( ga.host.address(), name(), no);
        no = encodedStrings[193]
                + ix
                + encodedStrings[192]
                + ix.inHighOctets
                + encodedStrings[209]
                + ix.outHighOctets
                + encodedStrings[208]
                + (ix.outHighOctets + ix.inHighOctets);
         AtiIPDDebug.msg( ga.host.address(), name(), no);
              
        float error, rerror, base, rbase;

        // Without traffic in both directions compare the totals
        if( ia.outOctets > 0L
              && ia.inOctets > 0L) {
          // Example: ia out 1000 in 2000 against ix in 996 out 2010 gives percentDiff 4 / 1000 *
          // 100 = 0.4 and rpercentDiff 10 / 2000 * 100 = 0.5.
          error = (float)Math.abs( ia.outOctets - ix.inOctets);
          rerror = (float)Math.abs( ia.inOctets - ix.outOctets);
          base = ia.outOctets;
          rbase = ia.inOctets;
        } else {
          AtiIPDDebug.msg( ga.host.address(), name, 
              encodedStrings[190]);
          // Example: ia out 0 in 800 against ix in 10 out 790 compares totals of 800 and 800,
          // giving 0 percent both ways.
          error = (float)Math.abs( ia.outOctets + ia.inOctets
              - (ix.inOctets + ix.outOctets));
          rerror = error;
          base = ia.outOctets + ia.inOctets;
          rbase = ia.outOctets + ia.inOctets;
        }
        float nerror = (float)Math.abs( ia.outHighOctets - ix.inHighOctets);
        float rnerror = (float)Math.abs( ia.inHighOctets - ix.outHighOctets);
        float percentDiff = error / base * 100;
        float rpercentDiff = rerror / rbase * 100;
        // High counters are divided by ia's own high values; zero over zero gives NaN, reset to 0
        // below, while a nonzero difference over zero gives infinity and fails every limit.
        float npercentDiff = nerror / ia.outHighOctets * 100;
        float rnpercentDiff = rnerror / ia.inHighOctets * 100;
        // no high counts on either side are no difference
        if( Float.isNaN( npercentDiff)) npercentDiff = 0;
        if( Float.isNaN( rnpercentDiff)) rnpercentDiff = 0;

        no = encodedStrings[200]
                + percentDiff
                + encodedStrings[210]
                + rpercentDiff;
        AtiIPDDebug.msg( ga.host.address(), name, no);
        no = encodedStrings[205]
                + npercentDiff
                + encodedStrings[206]
                + rnpercentDiff;
         AtiIPDDebug.msg( ga.host.address(), name, no);
             
        boolean matchM3;
        // Strict pass: all four differences at most 0.5 percent; a candidate with all four between
        // 0.5 and 1.0 is counted in mm as a near miss.
        if( errOk) {
          matchM3 = ( percentDiff <= 0.5
              && rpercentDiff <= 0.5
              && npercentDiff <= 0.5
              && rnpercentDiff <= 0.5);
          if( percentDiff > 0.5
              && percentDiff <= 1.0
              && rpercentDiff > 0.5
              && rpercentDiff <= 1.0
              && npercentDiff > 0.5
              && npercentDiff <= 1.0
              && rnpercentDiff > 0.5
              && rnpercentDiff <= 1.0)
            mm++;
        } else {
          // Loose passes: regular differences may reach interfaceMatchPercent, high-counter
          // differences 1 percent.
          int mpe = interfaceMatchPercent;
          matchM3 = ( percentDiff <= mpe 
              && rpercentDiff <= mpe
              && npercentDiff <= 1.0
              && rnpercentDiff <= 1.0);
        } 
        if( matchM3) {
          mr++;

          // Two bests are kept, one by forward and one by reverse difference; on equal values the
          // first found stays.
          if( iPr == null
                || percentDiff < p1LowError) {
            if( isDebug())
              AtiIPDDebug.msg( ga.host.address(), name, 
              encodedStrings[202] + percentDiff);
            iPr = ia;
            iMr = ix;
            p1LowError = percentDiff;
          }
          if( iSp == null
                || rpercentDiff < matchPercentLowError) {
            if( isDebug())
              AtiIPDDebug.msg( ga.host.address(), name, 
                 encodedStrings[204] + rpercentDiff);
            iSp = ia;
            iSm = ix;
            matchPercentLowError = rpercentDiff;
          }
        }
      }
      // A single hit decides at once; in the strict pass only
      // without near misses. Without isSz0 any hit decides.
      if( isSz0
          && mr == 1
          && ( !errOk
              || mm == 0 && seq == 0)
          || !isSz0 && mr > 0)
        break;
    }

    // The pair is linked only when the best forward and best reverse candidates agree on both
    // interfaces; otherwise false ends the calling pass.
    if( iPr != null
          && iMr != null
          && iSp != null
          && iSm != null) {
      // Both directions must name the same pair
      if( iPr != iSp) {
        no = encodedStrings[197] + iPr + encodedStrings[213] + iSp;
        AtiIPDDebug.msg( ga.host.address(), name, no);
        return false;
      }
      if( iMr != iSm) {
        no = encodedStrings[199] + iMr + encodedStrings[203] + iSm;
        AtiIPDDebug.msg( ga.host.address(), name, no);
        return false;
      }
      iPr.partner = iMr;
      iMr.partner = iPr;
      // Both ends share one new connection id, which sendShipments puts in each end's order.
      iPr.connectionId = nextConnectionId();
      iMr.connectionId = iPr.connectionId;
      no = encodedStrings[187] + iPr + encodedStrings[211] + iMr;
      AtiIPDDebug.msg( ga.host.address(), name, no);
      return true;
    }
    return false;
	}

	/**
	 * Matches single interfaces across all groups of one size in
	 * rounds, then numbers the mutual pairs.
	 */
	private void iterateMatching( Long size, 
	    AtiInterfaceGroupsSizeInfo si, 
	    Vector<AtiInterfaceGroupsGroup> gv) {
	  AtiIPDDebug.msg( logAddr, name, encodedStrings[111] + size);
	  boolean more = true;
	  int round = 1;
	  // Rounds alternate matching with removal of one-sided choices until no new choice is made;
	  // the counter ends it after 24 rounds at most.
	  while( more) {
	    AtiIPDDebug.msg( logAddr, name, encodedStrings[113] + round);
	    more = matchInterfaces( gv);
	    if( !more) {
	      AtiIPDDebug.msg( logAddr, name, encodedStrings[112] + round);
	      break;
	    }
	    dropOneSidedMatches( gv);
	    if( ++round == 25) {
	      AtiIPDDebug.msg( logAddr, name, encodedStrings[110]);
	      break;
	    }
	  }
	  // Ids are given after the last round, so only the pairs that are mutual then receive one.
	  assignConnectionIds( gv);
	}

	/**
	 * Gives each unmatched interface with traffic the best fitting
	 * interface of another host. Returns true if any was found.
	 */
	private boolean matchInterfaces( Vector<AtiInterfaceGroupsGroup> gv) {
	  int seq = AtiInterfaceGroupsGroup.sequenceFlag;
	  boolean found = false;
	  for( int g = 0; g < gv.size(); g++) {
	    AtiInterfaceGroupsGroup ga = gv.elementAt( g);
	    for( int h = 0; h < ga.interfaces.size(); h++) {
	      AtiInterfaceGroupsInterface ia = ga.interfaces.elementAt( h);
	      // Interfaces with no in traffic are always skipped; while sequenceFlag is zero so are
	      // partnered ones and ones with no out traffic, which keeps both divisions below off
	      // zero.
	      if( ia.partner != null && seq == 0
	          || ia.inOctets == 0L
	          || ia.outOctets == 0L && seq == 0)
	        continue;
	      AtiIPDDebug.msg( logAddr, name, encodedStrings[104] 
	          + ga.host.address() + encodedStrings[103] + ia.index);
	      float lowError = Float.MAX_VALUE;
	      float rlowError = Float.MAX_VALUE;
	      AtiInterfaceGroupsInterface best = null;
	      AtiInterfaceGroupsGroup bestGroup = null;
	      for( int k = 0; k < gv.size(); k++) {
	        AtiInterfaceGroupsGroup gx = gv.elementAt( k);
	        // Candidates come from every group of this key on another host and may already have a
	        // partner; dropOneSidedMatches settles such conflicts afterward.
	        if( ga.host == gx.host
	            && seq == 0)
	          continue;
	        for( int j = 0; j < gx.interfaces.size(); j++) {
	          AtiInterfaceGroupsInterface ix = gx.interfaces.elementAt( j);
	          if( ix.inOctets == 0L
	              || ix.outOctets == 0L && seq == 0)
	            continue;
	          float error = (float)Math.abs( ia.outOctets - ix.inOctets);
	          float rerror = (float)Math.abs( ia.inOctets - ix.outOctets);
	          float percentDiff = error / ia.outOctets * 100;
	          float rpercentDiff = rerror / ia.inOctets * 100;
	          float npercentDiff;
	          // The high counters are compared only on high speed interfaces
	          if( ia.highSpeed
	              && ix.highSpeed)
	            npercentDiff = ((float)Math.abs( ia.outHighOctets - ix.inHighOctets)
	                + Math.abs( ia.inHighOctets - ix.outHighOctets))
	                / ( ia.outHighOctets + ia.inHighOctets) * 100;
	          else
	            npercentDiff = 0;
	          // When neither side has high counts the division gives NaN, which counts as no
	          // difference.
	          if( Float.isNaN( npercentDiff))
	            npercentDiff = 0;
	          if( isDebug()) {
	            AtiIPDDebug.msg( logAddr, name, encodedStrings[107] 
	                + gx.host.address() + encodedStrings[100] + ix.index);
	            AtiIPDDebug.msg( ga.host.address(), name, encodedStrings[99] 
	                + percentDiff + encodedStrings[101] + rpercentDiff);
	            AtiIPDDebug.msg( ga.host.address(), name, encodedStrings[98] 
	                + npercentDiff);
	            AtiIPDDebug.msg( ga.host.address(), name, "");
	          }
	          // Example with interfaceMatchPercent 5: best so far at 2 and 3 percent; a candidate
	          // at 1 and 4 clears best but lowers lowError to 1; a later one at 0.5 and 2 beats
	          // both and becomes best. If none follows, ia gets no choice this round.
	          if( percentDiff <= interfaceMatchPercent
	              && rpercentDiff <= interfaceMatchPercent
	              && npercentDiff <= 1.0
	              || seq != 0) {
	            // The first candidate, or one better in both directions
	            if( percentDiff < lowError && rpercentDiff < rlowError) {
	              AtiIPDDebug.msg( ga.host.address(), name, encodedStrings[106] 
	                  + ia + encodedStrings[102] + gx.host.address() 
	                  + "" + ix.index);
	              best = ix;
	              bestGroup = gx;
	              lowError = percentDiff;
	              rlowError = rpercentDiff;
	            } else if( ( !(percentDiff > lowError) 
	                    || !(rpercentDiff > rlowError))
	                && ( rpercentDiff < rlowError
	                    || percentDiff < lowError)) {
	              // Better in one direction only: the match is ambiguous
	              AtiIPDDebug.msg( ga.host.address(), name, encodedStrings[105]);
	              best = null;
	              bestGroup = null;
	              if( rpercentDiff < rlowError)
	                rlowError = rpercentDiff;
	              if( percentDiff < lowError)
	                lowError = percentDiff;
	            }
	          }
	        }
	      }
	      if( best != null) {
	        // The choice is one-sided; it lasts only if the chosen interface chooses ia back.
	        ia.partner = best;
	        ia.partnerAddress = bestGroup.host.address();
	        found = true;
	        AtiIPDDebug.msg( ga.host.address(), name, encodedStrings[108] 
	            + bestGroup + encodedStrings[109] + best);
	      }
	    }
	  }
	  return found;
	}

	/**
	 * Unlinks the interface pairs that do not point at each other; a partner
	 * that has a mutual pair of its own keeps it
	 */
	private void dropOneSidedMatches( Vector<AtiInterfaceGroupsGroup> gv) {
	  for( int g = 0; g < gv.size(); g++) {
	    AtiInterfaceGroupsGroup ga = gv.elementAt( g);
	    for( int h = 0; h < ga.interfaces.size(); h++) {
	      AtiInterfaceGroupsInterface ia = ga.interfaces.elementAt( h);
	      if( ia.partner != null) {
	        AtiInterfaceGroupsInterface ix = ia.partner;
	        // Example: ia points at ix, ix at iy, iy at ix; ia loses its choice and ix keeps iy.
	        // If iy pointed elsewhere, ix would lose its choice too.
	        if( ix.partner != ia) {
	          ia.partner = null;
	          if( ix.partner != null && ix.partner.partner != ix)
	            ix.partner = null;
	        }
	      }
	    }
	  }
	}

	/**
	 * Gives each mutual interface pair a connection id
	 */
	private void assignConnectionIds( Vector<AtiInterfaceGroupsGroup> gv) {
	  int seq = AtiInterfaceGroupsGroup.sequenceFlag;
	  for( int g = 0; g < gv.size(); g++) {
	    AtiInterfaceGroupsGroup ga = gv.elementAt( g);
	    for( int h = 0; h < ga.interfaces.size(); h++) {
	      AtiInterfaceGroupsInterface ia = ga.interfaces.elementAt( h);
	      if( ia.partner != null) {
	        AtiInterfaceGroupsInterface ix = ia.partner;
	        // Each mutual pair is met from both ends, so it gets an id twice; the second visit
	        // gives both ends a newer id, which they still share.
	        if( ix.partner == ia
	            || seq != 0) {
	          ia.connectionId = nextConnectionId();
	          ix.connectionId = ia.connectionId;
	        }
	      }
	    }
	  }
	}

	/**
	 * Opens the CSV file when configured
	 */
	private void openCsvLog() {
	  if( !shouldOpenCSVFiles())
	    return;
	  // Both shouldOpenCSVFiles and a configured property must allow the file; the header line is
	  // written at once and write errors are ignored.
	  if( AtiProperties.config().getPropertyAsBoolean( 
	        encodedStrings[147], encodedStrings[149])) {
	    csvWriter = openFile( encodedStrings[148]);
	    try {
	      csvWriter.write( encodedStrings[150]);
	      csvWriter.newLine();
	    } catch( Exception e) {}
	  }
	}

	/**
	 * Guards some debug messages; false while no agent is set.
	 */
	boolean isDebug() {
	  if( agent == null)
	    return false;
	  return agent.debug;
	}

	@Override
	public void updateProgress() {
	  // Progress is a coarse step by phase: 25 while group pollers run, 75 while the match poller
	  // runs, 100 once complete, and 90 in every other phase, including the wait before
	  // PHASE_START.
	  if( extensionCompleted()) {
	    percentCompleted = 100;
	    return;
	  }
	  if( phase == PHASE_AWAIT) {
	    percentCompleted = 25;
	    return;
	  }
	  if( phase == PHASE_SEND) {
	    percentCompleted = 75;
	    return;
	  }
	  percentCompleted = 90;
	}

	/**
	 * Only a one-character input has its char changed, by a fixed XOR; longer input passes through
	 * as it is.
	 */
	private static char[] stringToChars( String s) {
	  char[] cs = s.toCharArray();
	  if( cs.length == 1)
	    cs[0] ^= 0x6d;
	  return cs;
	}

	/**
	 * Each char is XORed with a key picked by its position modulo 5, so the keys repeat every five
	 * chars; the result is interned, so equal entries share one String instance.
	 */
	private static String charsToString( char[] cs) {
	  for( int i = 0; i < cs.length; i++) {
	    int key;
	    switch( i % 5) {
	    case 0:
	      key = 98;
	      break;
	    case 1:
	      key = 46;
	      break;
	    case 2:
	      key = 88;
	      break;
	    case 3:
	      key = 96;
	      break;
	    default:
	      key = 109;
	      break;
	    }
	    cs[i] = (char)(cs[i] ^ key);
	  }
	  return new String( cs).intern();
	}

}
