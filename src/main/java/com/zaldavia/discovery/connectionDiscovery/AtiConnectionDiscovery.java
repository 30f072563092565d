/*
 * Gathers the discovered hosts that are routers or bridges, or that carry saved LLDP connections,
 * into connection hosts and devices, and indexes their data by address, system name, link
 * aggregation id, board serial and CFM association id. acceptHost builds and indexes each device,
 * processQueueObject passes it to the ConnectionTableProcessor, and onHostProcessed counts the
 * finished ones. When monitorProgress finds the last host seen and every accepted host processed,
 * it runs the resolving and linking passes in a fixed order, ships the built devices and boards,
 * then marks completion and releases the devices. The linking passes share one rule: a port
 * already linked is normally passed over, so earlier passes take precedence over later ones.
 */
package com.zaldavia.discovery.connectionDiscovery;

import com.zaldavia.discovery.basicDiscovery.vendor.CiscoCDPConnection;
import com.zaldavia.discovery.basicDiscovery.vendor.DiscoveryProtocolConnection;
import com.zaldavia.discovery.basicDiscovery.vendor.FoundryFDPConnection;
import com.zaldavia.discovery.basicDiscovery.vendor.LLDPConnection;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDDiscoveryExtension;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDProcessor;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDCFMMaintenanceAssociation;
import com.zaldavia.discovery.domain.AtiIPDCFMMaintenanceDomain;
import com.zaldavia.discovery.domain.AtiIPDCFMMaintenanceEndPoint;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregationInterface;
import com.zaldavia.discovery.domain.AtiIPDLinkAggregator;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.message.AtiIPDHTMLReporter;
import com.zaldavia.discovery.message.AtiIPDProgress;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* This discovery extension builds the connection model: the discovered devices
* and the links between them.
**/
public class AtiConnectionDiscovery extends AtiIPDDiscoveryExtension implements AtiFactoryNames {

	/**
	 * Log address given to the debug, progress and error messages; the static text table it reads
	 * is filled when the class loads, before any instance field is set.
	 */
	public String logAddr = strings[87];

	/**
	 * Incremented by onHostProcessed and compared with the size of connHosts to decide whether
	 * analysis may start.
	 */
	private int hostsProcessed = 0;

	/**
	 * Accepted hosts in order of acceptance; every analysis pass walks this list, and
	 * releaseDevices sets it to null once the extension has finished.
	 */
	protected  Vector<AtiConnectionHost> connHosts = new Vector<AtiConnectionHost>();

	/**
	 * Devices keyed by their host address; the link passes find the device at the far end of a
	 * link by looking up a resolved discovery IP here, and a later host with the same address
	 * replaces the earlier entry.
	 */
	private Hashtable<String,AtiConnectionDevice> devicesByAddress = new Hashtable<String,AtiConnectionDevice>();

	/**
	 * Created at the end of initialize and handed every queued host; cleanup sets it to null.
	 */
	ConnectionTableProcessor processor;

	/**
	 * Starts at 1; nextConnectionId hands out the current value and advances it, so links,
	 * unresolved markings and CFM pairs each get a distinct id.
	 */
	private int connectionIdCounter = 1;

	/**
	 * Read in initialize; when false, the over-index switch is not read and profileEnabledFor
	 * depends on ciscoEnabled alone.
	 */
	boolean cdpEnabled;
	
	/**
	 * Read only when cdpEnabled is true, so it otherwise keeps its default false; it decides
	 * whether linkOverIndexInterfaces runs.
	 */
	private boolean overIndexEnabled;

	/**
	 * Read and reported in initialize.
	 */
	private boolean foundryEnabled;
	
	/**
	 * Decides whether hosts with saved connections are accepted, whether primAcceptHost builds the
	 * MAC and port-name indexes, and whether linkLldpNeighbors runs.
	 */
	private boolean lldpEnabled;

	/**
	 * Read in initialize; the second protocol switch consulted by profileEnabledFor.
	 */
	boolean ciscoEnabled;

	/**
	 * Devices keyed by non-empty system name, used to turn neighbor names reported by CDP and FDP
	 * into host addresses; a later device with the same name replaces the earlier one.
	 */
	Hashtable<String,AtiConnectionDevice> devicesBySysName = new Hashtable<String,AtiConnectionDevice>();

	/**
	 * Link aggregation groups: each device's saved LAG id maps to a vector of devices, and
	 * aggregator ids can map to that same vector, so one group may sit under several keys; a
	 * vector holding more than one device is handled as a group spanning devices.
	 */
	private Hashtable<String,Vector<AtiConnectionDevice>> devicesByLagId = new Hashtable<String,Vector<AtiConnectionDevice>>();

	/**
	 * Serial mapped to the boards from the extra-boards lists that carry it; shipBoards relates
	 * each of them to the main board with the same serial.
	 */
	private Hashtable<String,Vector<AtiIPDBoard>> boardsBySerial = new Hashtable<String,Vector<AtiIPDBoard>>();

	/**
	 * Serial mapped to one board from the main boards lists; a later board with the same serial,
	 * from any host, replaces the earlier one.
	 */
	private Hashtable<String,AtiIPDBoard> boardBySerial = new Hashtable<String,AtiIPDBoard>();

	/**
	 * CFM association id mapped to the associations with that id across all accepted hosts;
	 * linkCfmAssociations pairs only ids with exactly two entries.
	 */
	Hashtable<String,Vector<AtiIPDCFMMaintenanceAssociation>> associationsByName = new Hashtable<String,Vector<AtiIPDCFMMaintenanceAssociation>>();

	/**
	 * Text table for property keys, messages, shipment names and HTML fragments; each entry is
	 * built at class load by charsToString(stringToChars(...)) and is referred to only by its
	 * index.
	 */
	private static final String[] strings = {
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")) };
   	
	
	/**
	 * Hands the agent to the base class and then runs initialize, so the protocol switches and the
	 * processor exist before any host is accepted.
	 */
	public AtiConnectionDiscovery(AtiIPDDiscovery agent) {
		super(agent);
		initialize();
	}

	/**
	* This method reads the configuration and initializes the discovery.
	**/
	public void initialize() {
		// Copy of the shared static skip flag; the rest of this method uses this copy, not the
		// static value.
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		
		AtiIPDDebug.msg(logAddr,name,strings[71]);
		
		// The CDP switch decides whether the over-index switch is read at all; with CDP off,
		// overIndexEnabled keeps its default false.
		cdpEnabled = properties()
			.getPropertyAsBoolean(strings[81],strings[77]);
		if (cdpEnabled) {
			AtiIPDDebug.msg(logAddr,name,strings[85]);
			
			overIndexEnabled = properties()
				.getPropertyAsBoolean(strings[76],strings[67]);
			if (overIndexEnabled) {
				AtiIPDDebug.msg(logAddr,name,strings[83]);
			}
			if (!overIndexEnabled || skipFlag != 0) {
				AtiIPDDebug.msg(logAddr,name,strings[84]);
				
				if (skipFlag != 0) {
					AtiIPDDebug.msg(logAddr,name,strings[69]);
				}
			}
			
		} else AtiIPDDebug.msg(logAddr,name,strings[69]);
		
		
		// The Cisco, Foundry and LLDP switches are each read independently of one another and of
		// CDP.
		ciscoEnabled = properties()
			.getPropertyAsBoolean(strings[74],strings[63]);
		if (ciscoEnabled) {
			AtiIPDDebug.msg(logAddr,name,strings[66]);
			
			if (skipFlag != 0)
			AtiIPDDebug.msg(logAddr,name,strings[73]);
		}
		else AtiIPDDebug.msg(logAddr,name,strings[73]);

		foundryEnabled = properties()
			.getPropertyAsBoolean(strings[86],strings[80]);
		if (foundryEnabled) {
			AtiIPDDebug.msg(logAddr,name,strings[68]);
			
			if (skipFlag != 0)
			AtiIPDDebug.msg(logAddr,name,strings[70]);
		} else AtiIPDDebug.msg(logAddr,name,strings[70]);
		
		
		lldpEnabled = properties().getPropertyAsBoolean(strings[78],strings[82]);
		if (lldpEnabled) {
			AtiIPDDebug.msg(logAddr,name,strings[79]);
			
			if (skipFlag != 0)
			AtiIPDDebug.msg(logAddr,name,strings[75]);
		} else AtiIPDDebug.msg(logAddr,name,strings[75]) ;

		
		AtiIPDDebug.msg(logAddr,name,strings[65]);

		openRawDumpFile(strings[72],strings[64]);

		// Created only after every switch is set; the processor gets both the agent and this
		// extension.
		processor = new ConnectionTableProcessor(agent,this);
		
		if (AtiIPDManagedObject.counter != 0) AtiConnectionLinkDevice.skipFlag = skipFlag + 1;
	}
	
	/**
	 * Package-level accessor used by the analysis, report and linking methods for their messages.
	 */
	String getLogAddr() {
		return logAddr;
	}
	
	
	/**
	* This method reports the name of the discovery agent for logging.
	**/
	@Override
	public String name() {
		// A fixed entry of the text table.
		return strings[119];
	}
	
	/**
	* This method is called when the discovery has been completed,
	* but monitorProgress may not have been called for the last host yet.
	**/
	@Override
	public Object acceptDiscoveryComplete() {
		// Reports the number of accepted hosts and returns null; analysis and reporting start
		// later, from monitorProgress.
		Object progressArgs[] = { new Integer(connHosts.size()) };
		AtiIPDProgress.msg(logAddr,name,strings[100],progressArgs);

		return null;
	}

	/**
	* This method is called by the discovery agent when a new host has been detected.
	**/
		@Override
		public Object acceptHost(AtiIPDHost h) {
			// Boards are indexed for every host before the acceptance test, so boards of refused
			// hosts are still shipped by shipBoards.
			indexBoards(h);
			
			// hosts with saved connections are taken even if they are neither a bridge nor a router.
			boolean connectionsEnabled = lldpEnabled && hasSavedConnections(h) && (AtiConnectionLinkDevice.skipFlag == 0);
			// A host is taken if it is a router or a bridge, or if LLDP is on, it has saved
			// connections and skipFlag is zero; any other host is logged and refused with null.
			if (connectionsEnabled || h.node.isRouter() || h.node.isBridge())
			{
				AtiIPDDebug.msg(h,name,strings[128]);
				// Counted before primAcceptHost runs; updateProgress divides by this count.
				numHostsExpected ++;
				return primAcceptHost(h);
				
			} else {
				AtiIPDDebug.msg(h,name,strings[127]);
				return null;
			}
		}


	   /**
	    * This is the implementation method to process the newly discovered host.
	    * It creates the connection host and device and indexes the data needed for linking.
		**/
	   protected Object primAcceptHost(AtiIPDHost h) {
		   int skipFlag = AtiConnectionLinkDevice.skipFlag;
		   // The connection host and device point at each other through ch.node and d.host, which
		   // lets the passes go from a device to its host address and back.
		   AtiConnectionHost ch = new AtiConnectionHost(h.addressAsInt(),h.address());
		   AtiConnectionDevice d = new AtiConnectionDevice(h.address(),this);
		   // Filed under the same address as the host, replacing any device registered there
		   // before.
		   devicesByAddress.put(h.address(),d);
		   ch.copyFrom(h); // copy the model from the host object
		   // The system name doubles as the device description; a null or empty name is not
		   // indexed, so such a device cannot be found when neighbor names are resolved.
		   d.description = h.node.sysName();
		   if (d.description != null && d.description.length() > 0) {
			   devicesBySysName.put(d.description,d);
		   }
		   ch.node = d;
		   d.host = ch;
		   connHosts.add(ch);
		   // savedVendorInfo yields null when the entry is missing or not a Hashtable;
		   // buildNeighborMaps builds alias tables only for devices whose aliases are set.
		   d.aliases = savedVendorInfo(h, strings[159], Hashtable.class);

		   // if this is part of a link aggregation group, add it to the list of devices with the same setup
		   if (h.node.doesLAG()) {
			   // Without a saved LAG id the device joins no group and its aggregators are not read
			   // here, so linkLagGroups never visits it.
			   d.sysName = savedVendorInfo(h, strings[173], String.class);
			   if (d.sysName != null) {
				   d.aggregators = savedVendorInfo(h, strings[171], Hashtable.class);
				   // The first device with an id creates the group vector and later ones append;
				   // for example two switches reporting the same id leave a vector of two, which
				   // linkLagGroups handles as a group spanning devices.
				   Vector<AtiConnectionDevice> v = devicesByLagId.get(d.sysName);
				   if (v == null) {
					   v = new Vector<AtiConnectionDevice>();
					   devicesByLagId.put(d.sysName, v);
				   }
				   v.add(d);
					
				   // index the group by the id of each aggregator as well
				   if (h.node.savedVendorInfo().get(strings[163]) != null) {
					   // Only when a further saved entry is present is the group also filed under
					   // each aggregator's id, so a partner system id naming an aggregator finds
					   // this group too; each put replaces any group already filed under that id.
					   Enumeration lgkIt = d.aggregators.elements();
					   if (skipFlag != 0) AtiIPDManagedObject.counter++;
					   while (lgkIt.hasMoreElements()) {
						   AtiIPDLinkAggregator aggregator = (AtiIPDLinkAggregator)lgkIt.nextElement();
						   String sysId = aggregator.getProperty(strings[165]);
						   // An aggregator without an id is logged and, with skipFlag zero, left
						   // unfiled.
						   if (sysId == null) {
							   AtiIPDDebug.msg(h,name,strings[167]+aggregator.snmpIndex());
							   if (skipFlag == 0) continue;
						   }
						   AtiIPDDebug.msg(h,name,strings[162]+sysId+strings[170]+aggregator.snmpIndex());
						   devicesByLagId.put(sysId,v);
					   }
				   }
			   }
		   }
		   
		   
		   // save the links found by lldp
		   d.lldpConnections = null;
		   // lldpConnections was cleared just above, so a device without saved connections is
		   // passed over by linkLldpNeighbors; the location stored here is compared with remote
		   // device MACs by findDeviceByMac.
		   if (lldpEnabled && hasSavedConnections(h)) {
			  d.lldpConnections = savedVendorInfo(h, strings[168], Vector.class);
			  d.location = h.node.getProperty(strings[175]);
			  
			  AtiIPDDebug.msg(h,name,strings[164]);
		   }
		   
		   // index the cfm maintenance associations
		   Hashtable domains = savedVendorInfo(h, strings[176], Hashtable.class);
		   // The message only marks hosts reporting at least one maintenance domain; the indexing
		   // below also copes with an empty table.
		   if (domains != null && domains.size()>0) {
			   AtiIPDDebug.msg(h,name,strings[177]);
		   }
		   
		   if (domains != null) {
	 		   // Every association of every domain is appended under its id, so an id seen on two
	 		   // hosts ends with a list of two for linkCfmAssociations.
	 		   for (Enumeration domIt = domains.elements(); domIt.hasMoreElements(); ) {
	 			   AtiIPDCFMMaintenanceDomain dom = (AtiIPDCFMMaintenanceDomain)domIt.nextElement();
	 			   for (Enumeration assnIt = dom.mas.elements(); assnIt.hasMoreElements();) {
	 				   AtiIPDCFMMaintenanceAssociation assn = (AtiIPDCFMMaintenanceAssociation)assnIt.nextElement();
	 				   String assnId = assn.getProperty(strings[161]);
	 				   Vector<AtiIPDCFMMaintenanceAssociation> assnList = associationsByName.get(assnId);
	 				   if (assnList == null) {
	 					   assnList = new Vector<AtiIPDCFMMaintenanceAssociation>();
	 					   associationsByName.put(assnId,assnList);
	 				   }
	 				   assnList.add(assn);
	 			   }
	 		   }
		   }

		   // index the interfaces of the host
		   for (Enumeration iIt = h.node.interfaces(); iIt.hasMoreElements(); ) {
			   AtiIPDInterface iface = (AtiIPDInterface)iIt.nextElement();
			   // With skipFlag zero, interfaces of SNMP type 1 for which nameContainsNull() is
			   // true, and every interface of type 24, are skipped before any table is filled.
			   if (iface.snmpType() == 1 && iface.nameContainsNull() && skipFlag == 0) continue;
			   if (iface.snmpType() == 24 && skipFlag == 0) continue;
			   // Interfaces with a connector fill the index tables; with skipFlag zero each of
			   // them ends its iteration at one of the two continues below, so only interfaces
			   // without a connector reach the over-index check.
			   if (iface.hasConnector()) {
				   // The interface's IP address is filed by index only when the host profile turns
				   // on this boolean property and the node has an address for that index.
				   if (h.profile() != null && h.profile().getPropertyAsBoolean(strings[172],false)) {
					   String addr = h.node.ipAddressForInterfaceIndex(iface.index());
					   if (addr != null) {
							d.localNames.put(iface.index()+"",addr);
					   }
				   }
				   
				   // Interface index mapped to bridge port index, for non-empty bridge port
				   // indexes only.
				   String bpIdx = iface.bridgePortIndex();
				   if (bpIdx != null && bpIdx.length() > 0) {
					   d.bridgePorts.put(iface.index()+"",bpIdx);
				   }	

				   // With an enabled profile, ifStatus maps the interface name and ifSpeeds the
				   // ifName to the interface index; the CDP and FDP by-port passes look a
				   // neighbor's port name up in ifSpeeds first, then in ifStatus. Both tables are
				   // created here when still null.
				   if (profileEnabledFor(h)) {
					   if (d.ifStatus == null) {
						   d.ifStatus = new Hashtable<String,String>();
					   }

					   if (d.ifSpeeds == null) {
						   d.ifSpeeds = new Hashtable<String,String>();
					   }

					   if (iface.name() != null) {
						   d.ifStatus.put(iface.name(),iface.index()+"");
					   }

					   String ifn = iface.ifName();
					   if (ifn != null) {
						   d.ifSpeeds.put(ifn,iface.index()+"");
					   }
				   }

				   // for matching the port names reported by LLDP neighbors
				   if (lldpEnabled && iface.ifName() != null) {
					   // macByName (ifName to index) and lldpMACs (MAC to index) are what
					   // linkLldpConnections uses to find a remote port; lldpMACs also lets
					   // findDeviceByMac identify the device.
					   d.macByName.put(iface.ifName(),iface.index()+"");
				   }
				   if (!lldpEnabled || iface.macAddress() == null) continue;
				   d.lldpMACs.put(iface.macAddress(),iface.index()+"");
				   if (skipFlag == 0) continue;
			   }

			   // With an enabled profile, ports whose interface has several over-indexes keep them
			   // and join interfacesWithOverIndexes, the list scanned by linkOverIndexInterfaces
			   // and findAssociationCovering.
			   if (profileEnabledFor(h) && iface.hasMultipleOverIndexes()) {

				   ConnectionPort p = d.getInterface(iface.index()+"");
				   p.otherOverIndexes = iface.otherOverIndexes();
					
				   AtiIPDDebug.msg(h,name,strings[166]+iface.index()+strings[169]+iface.otherOverIndexes());
				   
				   if (d.interfacesWithOverIndexes == null) d.interfacesWithOverIndexes = new Vector<ConnectionPort>();
				   
				   d.interfacesWithOverIndexes.add(p);
			   }
		   } // interfaces iteration
		   
		   // neighbors maps another device's IP to the local port index leading to it, and
		   // neighborSets maps a local index to the set of neighbor IPs, as
		   // linkReverseArpNeighbors reads them.
		   d.neighbors = savedVendorInfo(h, strings[160], Hashtable.class);
		   d.neighborSets = savedVendorInfo(h, strings[174], Hashtable.class);
		   return ch;
	   }
        
       /**
        * This method decides if this host requires further discovery of the ones it is connected to.
       */
      private boolean profileEnabledFor(AtiIPDHost h) {
    	  // Both switches off gives false at once; otherwise the host needs a profile in which the
    	  // property matching an enabled switch is true, CDP being checked first. For example, CDP
    	  // off, Cisco on and the Cisco property true gives true.
    	  if (!cdpEnabled && !ciscoEnabled) return false;
    	  
    	  if (h.profile() == null) return false;
		   
		   if (cdpEnabled && h.profile().getPropertyAsBoolean(strings[120],false)) {
			   return true;
		   } else if (ciscoEnabled && h.profile().getPropertyAsBoolean(strings[121],false)) {
			   return true;
		   }

    	  return false;
      }

/**
      * This method examines the node's VendorInfo property for collected connections.
*/
	   @SuppressWarnings("unchecked")
	private boolean hasSavedConnections(AtiIPDHost h) {
		   // True only for a Vector with at least one element; the elements themselves are not
		   // checked.
		   Vector<LLDPConnection> v = savedVendorInfo(h, strings[109], Vector.class);
		   if (v == null || v.size()==0) return false;
		   
		   return true;
	   }
	   
	   /**
	    * The node's saved vendor value under a key, or null when it is of another type than this discovery reads
	    * there: processors save under keys that may be one and the same, so the last value saved is what is found.
	    */
	   private static <T> T savedVendorInfo(AtiIPDHost h, String key, Class<T> type) {
		   // isInstance is false for null, so a missing key and a value of another type both give
		   // null.
		   Object value = h.node.savedVendorInfo().get(key);
		   return type.isInstance(value) ? type.cast(value) : null;
	   }

	   /**
	    * Files the host's main boards one per serial and its extra boards in lists per serial,
	    * stamping each with the host's address; boards with a null or empty serial are skipped.
	    * Any exception, for instance an element that is not a board, is logged and ends indexing
	    * for this host, including the extra boards when it happens in the first list.
	    */
	   private void indexBoards(AtiIPDHost h) {
		   try {
				Vector boards = savedVendorInfo(h, strings[103], Vector.class);
				if (boards != null) {
					AtiIPDDebug.msg(h,logAddr,strings[107]);
					
					for (int b = 0; b < boards.size(); b++) {
						AtiIPDBoard board = (AtiIPDBoard)boards.elementAt(b);
						String serial = board.getSerial();
						if (serial != null) {
		   	 				if (serial.length() > 0) {
		   	 					board.setProperty(strings[101], h.address());
		   	 					// The same serial from a later board, on this host or another,
		   	 					// replaces the earlier board.
		   	 					boardBySerial.put(serial, board);
		   	 				}
						}
					}
			   	}
   			
			   	Vector extraBoards = savedVendorInfo(h, strings[105], Vector.class);
			   	// A host without extra boards stops here, after its main boards are filed.
			   	if (extraBoards == null) return;
	
		   		AtiIPDDebug.msg(h,logAddr,strings[102]);
		   		for (int b = 0; b < extraBoards.size(); b++) {
		   			AtiIPDBoard board = (AtiIPDBoard)extraBoards.elementAt(b);
		   			String serial = board.getSerial();
		   			if (serial != null) {
		   				if (serial.length() > 0) {
		   					board.setProperty(strings[104], h.address());
		   						   				
		   					Vector<AtiIPDBoard> v = boardsBySerial.get(serial);
		   					if (v == null) {
		   	 					v = new Vector<AtiIPDBoard>();
		   	 					boardsBySerial.put(serial, v);
		   					}
		   					v.add(board);
		   				}
		   			}
		   		}
			   
		   } catch (Exception e) {
			   AtiIPDError.msg(h,logAddr,strings[106],e);
		   }
	   }

	   /**
	    * Builds one shipment: for each serial with contained boards and a main board, an entity
	    * order for the main board, one for each contained board and a relationship order from each
	    * contained board to the main one. All orders go out in a single sendShipment at the end,
	    * so an exception before it is logged and nothing is sent.
	    */
	   @SuppressWarnings("deprecation")
	private void shipBoards() {
		   int skipFlag = AtiConnectionLinkDevice.skipFlag;
		   try {

			   AtiFactoryShipment shipment = new AtiFactoryShipment();
			   shipment.node(strings[205]);
			   shipment.type(strings[210]);
			   
			   for (Enumeration serials = boardsBySerial.keys(); serials.hasMoreElements();) {
		   			String serial = (String)serials.nextElement();
		   			
		   			// the boards contained in the board with this serial
		   			Vector<AtiIPDBoard> v = boardsBySerial.get(serial);
		   			
		   			// With skipFlag zero, serials whose list is empty or that have no main board
		   			// are passed over, so their contained boards are never shipped.
		   			if (v == null || (v.size() == 0 && skipFlag == 0)) continue;
		   			
		   			AtiIPDBoard board = boardBySerial.get(serial);
		   			if (board == null && skipFlag == 0) continue;

		   			AtiEntityOrder serverOrder = new AtiEntityOrder(board.orderClass(),
		   					board.getProperty(strings[213])+""+board.uniqueIdentifier());
		   			serverOrder.put(strings[216], 
		   					board.getProperty(strings[206]));
		   			serverOrder.put(strings[215], serial);
		   			serverOrder.put(strings[208], board.uniqueIdentifier());
		   			
		   			shipment.addOrder(serverOrder);
		   			
		   			for (int b = 0; b < v.size(); b++) {

		   				// The board variable is reused for the contained boards; serverOrder
		   				// already holds the main board's values.
		   				board = v.elementAt(b);
		   				
		   				AtiEntityOrder blade = new AtiEntityOrder(board.orderClass(),
		   						board.getProperty(strings[207])+""+board.uniqueIdentifier());
		   				blade.put(strings[218],
		   						board.getProperty(strings[212]));
		   				blade.put(strings[211], serial);
		   				blade.put(strings[214], board.uniqueIdentifier());
		   				
		   				shipment.addOrder(blade);
		   				
						// Both entity orders are added before the relationship that joins them.
						shipment.addOrder(new AtiRelationshipOrder(strings[217],
								blade, serverOrder));
		   			}
		   			
			   }
			   sendShipment(shipment);
		   } catch (Exception e) {
			   AtiIPDError.msg(logAddr,logAddr,strings[209],e);
		   }
	   }
	   
	   
	   
	/**
	* This method processes an object in the inbound queue by handing the host to the processor.
	* @param o the queue object to be processed
	**/
	@Override
	public void processQueueObject(Object o) {
		// The queue holds connection hosts; any other object fails the cast with
		// ClassCastException.
		AtiConnectionHost h = (AtiConnectionHost)o;
		processor.addHost(h);
	}

	/**
	* This method receives a notification from the processor object when a discovery host
	* is finished.
	**/
	void onHostProcessed(AtiIPDProcessor proc, AtiConnectionHost host) {
			// Each call brings allHostsProcessed one host closer to true.
			hostsProcessed ++;
	}

	/**
	* This method adds the units worked by the queue processor.
	**/
	void accumulateUnitsWorked() {
		// The processor is null after cleanup, when nothing is added.
		if (processor != null) {
			unitsWorked += processor.unitsWorked();
		}
	}
	
	/**
	* This method shows whether all the hosts related to this discovery
	* have been processed.
	**/
	private boolean allHostsProcessed() {
		  // True only after the last host was seen and either none was accepted or every accepted
		  // one was reported; for example 3 accepted and 2 processed gives false.
		  if (seenLastHost())
		        return ((connHosts.size() == 0) || (connHosts.size() == hostsProcessed));
		   else return false;
	 }

	/**
	* This method monitors all the current hosts and sees if they, and we, are finished.
	**/
	@Override
	public void monitorProgress() {
		// Called repeatedly; units are added on every call, but analysis and reporting run once,
		// because monitorProgressFinished sets the completion flag and the check then
		// short-circuits before allHostsProcessed could read the list released by then.
		accumulateUnitsWorked();
		if (!extensionCompleted() && allHostsProcessed()) {
			// No accepted hosts: only a progress message, then completion without analysis or
			// report.
			if (connHosts.size() == 0) {
				AtiIPDProgress.msg(getLogAddr(),name,strings[204],new Object[0]);
				monitorProgressFinished();
				return;
			}    			
			monitorProgressAnalysis();
			monitorProgressReport();
			monitorProgressFinished();
		}
	}

	/** 
	 * This method gathers the connectivity data and analyzes how the devices are linked.
	**/
	public void monitorProgressAnalysis() {
		// The order is required: resolveDiscoveryIps and buildNeighborMaps fill tables read by
		// later passes, and the name resolvers run before the by-port passes that look up their
		// addresses. Since passes skip linked ports, each earlier pass takes precedence. The first
		// six calls share the outer try, so an exception in one drops the rest; the later passes
		// each have their own try, so one failing does not stop the others.
		try {	
			AtiIPDProgress.msg(getLogAddr(),name,strings[93],new Object[0]);
			
			// Needs vlanNames and macs on a device; its ipAddresses tables are read by
			// linkCdpNeighbors and linkFoundryNeighbors.
			resolveDiscoveryIps();
			// Builds ifIndexes, ifNames and ifTypes, read by linkFoundryNeighbors and
			// linkCdpByNeighborIp.
			buildNeighborMaps();
			
			// Replaces CDP neighbor names with host addresses, so the next call can resolve them
			// to devices.
			resolveCiscoAddresses();
			linkCiscoCdpNeighbors();
			
			// Handles ports with several CDP neighbors, which linkCiscoCdpNeighbors passes over
			// when skipFlag is zero.
			linkSingleNeighbors();
			
			// Like the CDP resolver but by FDP system name, ahead of the FDP by-port links.
			resolveFoundryAddresses();
			linkFoundryNeighborsByPort();
			
			try { linkCdpNeighbors(); } catch(Exception e) {
				AtiIPDError.msg(getLogAddr(),name,strings[91],e);
			}
			try { linkCdpByNeighborIp(); } catch(Exception e) {
				AtiIPDError.msg(getLogAddr(),name,strings[96],e);
			}
			try { linkFoundryNeighbors(); } catch(Exception e) {
				AtiIPDError.msg(getLogAddr(),name,strings[95],e);
			}
			try { linkReverseArpNeighbors(); } catch(Exception e) {
				AtiIPDError.msg(getLogAddr(),name,strings[90],e);
			}
			try { linkLagGroups(); } catch(Exception e) {
				AtiIPDError.msg(getLogAddr(),name,strings[99],e);
			}
			try { linkCfmAssociations(); } catch(Exception e) {
				AtiIPDError.msg(getLogAddr(),name,strings[98],e);
			}
			// Each switch guards only its own pass; the other passes run whatever the protocol
			// settings are.
			try { 
				if (lldpEnabled) linkLldpNeighbors(); 
			} catch(Exception e) {
				AtiIPDError.msg(getLogAddr(),name,strings[92],e);
			}
			try { 
				if (overIndexEnabled) linkOverIndexInterfaces(); 
			} catch(Exception e) {
				AtiIPDError.msg(getLogAddr(),name,strings[97],e);
			}
			
		} catch(Exception e) {
			AtiIPDError.msg(getLogAddr(),name,strings[94],e);
		}

	}

	/**
	    * This method builds the devices and their links and ships them,
	    * followed by the boards.
	   **/
	  @SuppressWarnings({ "unchecked", "deprecation" })
	public void monitorProgressReport() {
		  // Each accepted host adds its statistics to one shared shipment, and its device is built
		  // and, if that yields a shipment, sent at once; the shared shipment follows with the
		  // flag true, then the boards when skipFlag is zero. An exception is logged and stops the
		  // remaining hosts and the later sends.
		  int skipFlag = AtiConnectionLinkDevice.skipFlag;
		  try {
			  AtiFactoryShipment shipment = new AtiFactoryShipment();
			  shipment.node(strings[179]);
			  shipment.type(strings[178]);

			  for (int i = 0; i < connHosts.size(); i++) {

				  AtiConnectionHost cHost = connHosts.elementAt(i);
				  cHost.hostStats.build(cHost, shipment);
			      cHost.node.build();
				  if (cHost.node.shipment() != null) sendShipment(cHost.node.shipment());

				  // With HTML output off, the wait and the HTML write are skipped for every host.
				  if (!shouldOpenHTMLFiles()) continue;

				  // wait until the HTML reporter has finished
				  while (!AtiIPDHTMLReporter.finished()) {
					  sleep(1000L);
				  }

				  writeHTMLConnectivity(cHost.node);
			  }
			  
			  sendShipment(shipment,true);
			  
			  if (skipFlag == 0) shipBoards();

		  } catch (Exception e) {
			  AtiIPDError.msg(getLogAddr(),name,strings[180],e);
		  }
	  }

	 
/**
 * This method marks the extension as completed and releases the devices.
 */
	public void monitorProgressFinished() {
		// Completion is set first, so later monitorProgress calls skip straight past;
		// releaseDevices then resets every device and drops the host list.
		extensionCompleted(true);
		releaseDevices();
	}
	
	/**
	 * This method links an interface on each device with the interface on the other device.
	 **/
	private void linkDevices(AtiConnectionDevice d1, ConnectionPort p1, AtiConnectionDevice d2, ConnectionPort p2, String type) {
		// A null argument makes it return before an id is drawn. An already linked port is copied,
		// so its existing link stays and the copy carries the new one; for example linking p1,
		// already joined to X, with free p2 leaves p1 with X and pairs a copy of p1 with p2. Both
		// ends then point at each other and share the id and type.
		if (d1 == null || p1 == null || d2 == null || p2 == null || type == null) return;
		
		int connId = nextConnectionId();

		AtiIPDDebug.msg(getLogAddr(),name,strings[3]+type+strings[2]+p1.getLabel()+strings[5]+d1.getIp()+
				strings[0]+p2.getLabel()+strings[1]+d2.getIp()+strings[4]+connId);

		
		ConnectionPort portA, portB;
		
		// an interface that is already linked is copied for the new link
		if (p1.linked) portA = p1.copy();
		else portA = p1;
		
		if (p2.linked) portB = p2.copy();
		else portB = p2;
		
		portA.partnerPort = portB;
		portA.partnerDevice = d2;
		portA.linked = true;
		portA.connectionId = connId;
		portA.connectionType = type;

		portB.partnerPort = portA;
		portB.partnerDevice = d1;
		portB.linked = true;
		portB.connectionId = connId;
		portB.connectionType = type;
	}

	/**
	* This method maps the vlan entries of each device to their discovery IP addresses.
	**/
	private void resolveDiscoveryIps() {
		// Only devices with both vlanNames and macs get a new ipAddresses table, mapping each vlan
		// name to the discovery IP of its index; names with no discovery IP are left out.
		for (int d = 0; d < connHosts.size(); d++) {
			AtiConnectionDevice dev = connHosts.elementAt(d).node;
			
			if (dev.vlanNames == null || dev.macs == null) continue;
			
			dev.ipAddresses = new Hashtable<String,String>();
			
			for (Enumeration iIt = dev.vlanNames.keys(); iIt.hasMoreElements();) {
				String name = (String)iIt.nextElement();
				String index = dev.vlanNames.get(name);
				String ip = agent.discoveryIPForMultiNodeIP(index);
				if (ip == null) continue;
				dev.ipAddresses.put(name,ip);
			}
		}
	}

	/**
	* add links between interfaces on devices whenever one shows another
	* IP address as a neighbor.
	**/
	
	private void linkCdpNeighbors() {
		// A link needs a round trip: a vlan name's index and IP lead to the other device, its macs
		// turn the index into a port, its vlanNames turn that port into a value that dev.macs must
		// map back to the starting name. For example A.vlanNames{p1:m1}, A.ipAddresses{p1:ipB},
		// B.macs{m1:q3}, B.vlanNames{q3:m9}, A.macs{m9:p1} links A port p1 with B port q3.
		// Reaching the pair again from the other side finds both ports linked and passes it over.
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		
		AtiConnectionDevice dev;
		AtiConnectionDevice otherDev;
		ConnectionPort port;
		ConnectionPort otherPort;
		
		AtiIPDDebug.msg(getLogAddr(),name, strings[9]);

		for (int d = 0; d < connHosts.size(); d++) {

			dev = connHosts.elementAt(d).node;

			if (dev.vlanNames != null || skipFlag != 0) {

				for (Enumeration vIt = dev.vlanNames.keys(); vIt.hasMoreElements();) {
					String vName = (String)vIt.nextElement();
					String vIndex = dev.vlanNames.get(vName);
					String vIp = dev.ipAddresses.get(vName);

					if (vIndex == null || (vIp == null && skipFlag == 0)) continue;

					port = dev.getInterface(vName);
					if (port == null && skipFlag == 0 || (port.linked && skipFlag == 0)) continue;

					otherDev = devicesByAddress.get(vIp);
					// The far device must have vlan names and, with skipFlag zero, differ from
					// this one.
					if (otherDev == null || otherDev.vlanNames == null || (otherDev == dev && skipFlag == 0)) continue;

					String otherIndex = otherDev.macs.get(vIndex);
					if (otherIndex == null && skipFlag == 0) continue;

					otherPort = otherDev.getInterface(otherIndex);
					if ((otherPort == null && skipFlag == 0) || (otherPort.linked && skipFlag == 0)) continue;

					String otherVName = otherDev.vlanNames.get(otherIndex);
					if (otherVName == null && skipFlag == 0) continue;

					String otherVIndex = dev.macs.get(otherVName);
					if ((otherVIndex == null && skipFlag == 0) || (!otherVIndex.equals(vName) && skipFlag == 0)) continue;

					linkDevices(dev,port,otherDev,otherPort,strings[10]);
				}
			}
		}
	}

	/**
	* add links between interfaces on devices whenever one shows another
	* IP address as a neighbor, matched through the interface names of the other device.
	**/
	
	private void linkFoundryNeighbors() {
		// Like linkCdpNeighbors, but the round trip goes through the far device's alias tables:
		// its ifNames turns the vlan index into a port key, its ifIndexes turns that key into an
		// index, and dev.macs must map that index back to the starting vlan name. Far devices
		// without ifIndexes are passed over.
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		
		AtiConnectionDevice dev;
		AtiConnectionDevice otherDev;
		ConnectionPort port;
		ConnectionPort otherPort;
		
		AtiIPDDebug.msg(getLogAddr(),name, strings[6]);

		for (int d = 0; d < connHosts.size(); d++) {

			dev = connHosts.elementAt(d).node;

			if (dev.vlanNames != null || skipFlag != 0) {

				for (Enumeration vIt = dev.vlanNames.keys(); vIt.hasMoreElements();) {
					
					String vName = (String)vIt.nextElement();
					String vIndex = dev.vlanNames.get(vName);
					String vIp = dev.ipAddresses.get(vName);

					if (vIndex == null || (vIp == null && skipFlag == 0)) continue;

					port = dev.getInterface(vName);
					if (port == null && skipFlag == 0 || (port.linked && skipFlag == 0)) continue;

					otherDev = devicesByAddress.get(vIp);
					if (otherDev == null || otherDev.ifIndexes == null || (otherDev == dev && skipFlag == 0)) continue;

					// match on interface names
					String otherVIndex = otherDev.ifNames.get(vIndex);
					if (otherVIndex == null && skipFlag == 0) continue;

					otherPort = otherDev.getInterface(otherVIndex);
					if (otherPort == null && skipFlag == 0 || (otherPort.linked && skipFlag == 0)) continue;

					String otherIfIndex = otherDev.ifIndexes.get(otherVIndex);
					if (otherIfIndex == null && skipFlag == 0) continue;

					String otherVName = dev.macs.get(otherIfIndex);
					if ((otherVName == null && skipFlag == 0) || (!otherVName.equals(vName) && skipFlag == 0)) continue;

					linkDevices(dev,port,otherDev,otherPort,strings[7]);
				}
			} 
		}
	}

	/**
	* This method builds the alias tables that are used to match neighbors.
	**/
	private void buildNeighborMaps() {
		// For each device with aliases, fresh tables map each alias key to the first token of its
		// value (ifIndexes), the third token to the key (ifNames), and the key to the discovery IP
		// of that first token when one exists (ifTypes).
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		AtiConnectionDevice dev;
		for (int d = 0; d < connHosts.size(); d++) {
			dev = connHosts.elementAt(d).node;

			if (dev.aliases != null) {
				dev.ifIndexes = new Hashtable<String,String>();
				dev.ifNames = new Hashtable<String,String>();
				dev.ifTypes = new Hashtable<String,String>();
				Enumeration aIt = dev.aliases.keys();
				while (aIt.hasMoreElements()) {
					String IpEnt = (String)aIt.nextElement();
					String IpVlan = dev.aliases.get(IpEnt);
					// With skipFlag zero, values beginning with this table prefix are left out of
					// all three tables.
					if (IpVlan.startsWith(strings[8]) && skipFlag == 0) continue;
					StringTokenizer t = new StringTokenizer(IpVlan,"");
					String ifIndex = t.nextToken();
					t.nextToken();
					String vlanName = t.nextToken();

					dev.ifIndexes.put(IpEnt,ifIndex);
					dev.ifNames.put(vlanName,IpEnt);

					// An alias whose index has no discovery IP still gets its ifIndexes and
					// ifNames entries but no ifTypes entry, so linkCdpByNeighborIp skips it.
					String vlan = agent.discoveryIPForMultiNodeIP(ifIndex);
					if (vlan == null) continue;
					dev.ifTypes.put(IpEnt,vlan);
				}
			}
		}

	}

	/**
	* add links between interfaces on devices whenever one shows an IP address that another has
	* as the source address.
	**/
	private void linkCdpByNeighborIp() {

		// Round trip through alias tables on both sides: an alias key's discovery IP names the far
		// device, the far ifNames maps the local index to its key and port, the far ifIndexes maps
		// that key to an index, and dev.ifNames must map it back to the starting key. Only then
		// are the two ports linked.
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		
		AtiConnectionDevice dev;
		AtiConnectionDevice otherDev;
		ConnectionPort port;
		ConnectionPort otherPort;
		
		AtiIPDDebug.msg(getLogAddr(),name, strings[88]);

		for (int d = 0; d < connHosts.size(); d++) {

			dev = connHosts.elementAt(d).node;

			if (dev.aliases != null || skipFlag != 0) {

				for (Enumeration eIt = dev.ifIndexes.keys(); eIt.hasMoreElements();) {
					String ifName = (String)eIt.nextElement();
					String ifIndex = dev.ifIndexes.get(ifName);
					String ifIp = dev.ifTypes.get(ifName);

					if (ifIndex == null || (ifIp == null && skipFlag == 0)) continue;

					port = dev.getInterface(ifName);
					if (port == null && skipFlag == 0 || (port.linked && skipFlag == 0)) continue;

					otherDev = devicesByAddress.get(ifIp);
					if (otherDev == null || otherDev.ifIndexes == null || (otherDev == dev&& skipFlag == 0)) continue;

					// match on interface names
					String otherIfIndex = otherDev.ifNames.get(ifIndex);
					if (otherIfIndex == null && skipFlag == 0) continue;

					otherPort = otherDev.getInterface(otherIfIndex);
					if ((otherPort == null && skipFlag == 0) || (otherPort.linked && skipFlag == 0)) continue;

					String otherDestIfIndex = otherDev.ifIndexes.get(otherIfIndex);
					if ((otherDestIfIndex == null && skipFlag == 0)) continue;

					String otherIfName = dev.ifNames.get(otherDestIfIndex);
					if ((otherIfName == null && skipFlag == 0) || (!otherIfName.equals(ifName) && skipFlag == 0)) continue;

					linkDevices(dev,port,otherDev,otherPort,strings[89]);
				}
			}
		}

	}

	// marks the port as linked to a neighbor that could not be resolved to a device
	private void markUnresolvedLink(ConnectionPort p, DiscoveryProtocolConnection c, String typeTag) {
		
		// The remote address and interface name are joined with nothing between, so "a1" and "p7"
		// give "a1p7". The port gets no partner, but being linked it is passed over by later
		// passes.
		p.linked = true;
		p.connectionId = nextConnectionId();
		p.remoteAddress = c.remoteAddress+""+c.remoteIfName;
		p.connectionType = typeTag;
	}

	
	/**
	* This method replaces CDP neighbor addresses that are not numeric by the address
	* of the device with that system name.
	**/
	private void resolveCiscoAddresses() {
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		
		AtiConnectionDevice dev;
		AtiIPDDebug.msg(getLogAddr(),name,strings[35]);
		
		for (int d = 0; d < connHosts.size(); d++) {
			dev = connHosts.elementAt(d).node;
			
			if (dev.cdpConnections == null && skipFlag == 0) continue;
			
			AtiIPDDebug.msg(getLogAddr(),name,strings[32]+dev.getIp());
			
			for (Enumeration nbrIt = dev.cdpConnections.keys(); nbrIt.hasMoreElements(); ) {
				Integer portIndex = (Integer)nbrIt.nextElement();
				Vector v = dev.cdpConnections.get(portIndex);
				for (int nbr = 0; nbr < v.size(); nbr++) {
					CiscoCDPConnection n = (CiscoCDPConnection)v.elementAt(nbr);
					
					// Only addresses not starting with a digit are taken as system names; a name
					// matching a device becomes that device's host address, and one matching none
					// is left as it is.
					if (!Character.isDigit(n.remoteAddress.charAt(0))) {
						AtiConnectionDevice otherdev = devicesBySysName.get(n.remoteAddress);
						if (otherdev != null) {
							AtiIPDDebug.msg(getLogAddr(),name,
									strings[34]+n.remoteAddress+strings[33]+otherdev.host.address());
							n.remoteAddress = otherdev.host.address();
						}
					}
				}
			}
		}

	}

	/**
	* add links between interfaces that have a single CDP neighbor and the neighbor's interface.
	**/
	private void linkCiscoCdpNeighbors() {
		// Handles ports with exactly one CDP neighbor. The neighbor's address goes through the
		// agent's discovery IP mapping to a device, and its reported port name is looked up in
		// ifSpeeds, then ifStatus; if either step fails the port is marked unresolved rather than
		// linked. Links to the device itself are passed over.
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		
		AtiConnectionDevice dev;
		ConnectionPort port;
		AtiConnectionDevice otherDev;
		ConnectionPort otherPort;
		
		AtiIPDDebug.msg(getLogAddr(),name,strings[153]);

		for (int d = 0; d < connHosts.size(); d++) {

			dev = connHosts.elementAt(d).node;

			if (dev.cdpConnections != null || skipFlag != 0) {

				AtiIPDDebug.msg(getLogAddr(),name,strings[154]+dev.getIp());

				for (Enumeration vIt = dev.cdpConnections.keys(); vIt.hasMoreElements();) {

					Integer portInt = (Integer)vIt.nextElement();
					String vIndex = portInt.toString();
					Vector v = dev.cdpConnections.get(portInt);
					if (v.size() != 1 && skipFlag == 0) continue;

					port = dev.getInterface(vIndex);
					if (port == null && skipFlag == 0 || (port.linked && skipFlag == 0)) continue;

					CiscoCDPConnection otherV = (CiscoCDPConnection)v.elementAt(0);

					// find what device is at the other end of the link
					otherDev = null;
					if (otherV.remoteAddress != null) {
						String discoveryIP = agent.discoveryIPForMultiNodeIP(otherV.remoteAddress);
						otherDev = devicesByAddress.get(discoveryIP);
					}
					// A far device that is unknown or lacks ifSpeeds or CDP data counts as
					// unresolved.
					if (otherDev == null || otherDev.ifSpeeds == null || otherDev.cdpConnections == null) {
						AtiIPDDebug.msg(getLogAddr(),name,strings[156]+otherV.remoteAddress+strings[158]+otherV.remoteIfName+
											strings[155]+vIndex+strings[151]+dev.getIp());
						// Marking makes the port linked, so no later pass links it.
						markUnresolvedLink(port,otherV,strings[152]);
						if (skipFlag == 0) continue;
					}

					if (dev == otherDev) {
						AtiIPDDebug.msg(getLogAddr(),name,strings[147]+dev.getIp());
						if (skipFlag == 0) continue;
					}

					String otherVIndex = otherDev.ifSpeeds.get(otherV.remoteIfName);
					if (otherVIndex == null) {
						otherVIndex = otherDev.ifStatus.get(otherV.remoteIfName);
					}
					if (otherVIndex == null) {
						AtiIPDDebug.msg(getLogAddr(),name,strings[150]+otherDev.getIp()+strings[145]+otherV.remoteIfName+
								strings[157]+vIndex+strings[146]+dev.getIp());
						markUnresolvedLink(port,otherV,strings[148]);
						if (skipFlag == 0) continue;
					}

					otherPort = otherDev.getInterface(otherVIndex);
					if ((otherPort == null && skipFlag == 0) || (otherPort.linked && skipFlag == 0)) continue;

					linkDevices(dev,port,otherDev,otherPort,strings[149]);
				}
			} 
		}

	}
	
	/**
	* add links for interfaces with over-indexes, whenever all of their partner indexes are
	* linked to the same remote device.
	**/
	private void linkOverIndexInterfaces() {
		// For each unlinked port with over-indexes, every partner index must be a port linked with
		// the expected type to one and the same remote device; the labels of the far ports are
		// collected, and the remote port whose over-indexes cover them all is linked to this one.
		// For example, port 50 with over-indexes [1,2], whose ports 1 and 2 are linked to ports 7
		// and 8 of B, is linked to the port of B listing both 7 and 8.
		int skipFlag = AtiConnectionLinkDevice.skipFlag;

		AtiConnectionDevice dev;
		ConnectionPort port;
		Vector partnerPorts;
		boolean allConnected;
		Vector<Integer> partnerIndexes;
		AtiConnectionDevice matchingRemoteDev;
		Integer partnerIdx;
		ConnectionPort partnerPort;
		ConnectionPort matchingRemotePort;
		
		AtiIPDDebug.msg(getLogAddr(),name,strings[60]);

		for (int d = 0; d < connHosts.size(); d++) {
			dev = connHosts.elementAt(d).node;
			
			if (dev.interfacesWithOverIndexes != null || skipFlag != 0) {
				
				AtiIPDDebug.msg(getLogAddr(),name,strings[57]+dev.getIp());
				
				for (int c = 0; c < dev.interfacesWithOverIndexes.size(); c++) {
					port = dev.interfacesWithOverIndexes.elementAt(c);

					if (port.linked && skipFlag == 0) continue;
					AtiIPDDebug.msg(getLogAddr(),name,strings[59]+port.label);
					
					partnerPorts = port.otherOverIndexes;
					if (partnerPorts == null) continue;
					if (partnerPorts.size() == 0 && skipFlag == 0) continue;

					allConnected = true; // fail down for one miss
					partnerIndexes = new Vector<Integer>();
					matchingRemoteDev = null;
					for (int p = 0; p < partnerPorts.size(); p++) {
						partnerIdx = (Integer)partnerPorts.elementAt(p);
						partnerPort = dev.getInterface(partnerIdx+"");
						if (!partnerPort.linked) {
							allConnected = false;
							if (skipFlag == 0) break;
						}
						if (partnerPort.connectionType == null || 
								!partnerPort.connectionType.equals(strings[62]) ||
								partnerPort.partnerPort == null) {
							allConnected = false;
							if (skipFlag == 0) break;
						}
						// Remote labels must be decimal integers; any other label throws
						// NumberFormatException, which ends this pass inside its own try.
						partnerIndexes.add(Integer.parseInt(partnerPort.partnerPort.label)); // remember
						if (p == 0) {
							matchingRemoteDev = partnerPort.partnerDevice;
						} else {
							if (matchingRemoteDev != partnerPort.partnerDevice) {
								allConnected = false;
								if (skipFlag == 0) break;
							}
						}
					}
					if (!allConnected && skipFlag == 0) continue;

					AtiIPDDebug.msg(getLogAddr(),name,strings[56]+matchingRemoteDev.getIp()+strings[61]+
							partnerIndexes);

					matchingRemotePort = findAssociationCovering(matchingRemoteDev, partnerIndexes);
					if (matchingRemotePort == null) {
						AtiIPDDebug.msg(getLogAddr(),name,strings[58]);
						if (skipFlag == 0) continue;
					}

					linkDevices(dev,port,matchingRemoteDev,matchingRemotePort,strings[55]);
				}
			}
		}

	}
	
	/**
	 * Returns the first port, in list order, whose over-indexes contain every given index; an
	 * empty index list is contained in any list, so it yields the first port.
	 */
	private ConnectionPort findAssociationCovering(AtiConnectionDevice dev, Vector<Integer> indexes) {

		if (dev == null || indexes == null) return null;
		if (dev.interfacesWithOverIndexes == null) return null;

		for (int n = 0; n < dev.interfacesWithOverIndexes.size(); n++) {
			ConnectionPort port = dev.interfacesWithOverIndexes.elementAt(n);
			if (port.otherOverIndexes.containsAll(indexes)) {
				return port;
			}
		}
		return null;
	}
	
	/**
	* This method marks the two configured interfaces of a device when one of them has
	* several CDP neighbors, and records the addresses of those neighbors on the device.
	**/
	private void linkSingleNeighbors() {
		// Reads the ports named by two fixed table entries through ifStatus; whichever has more
		// than one CDP neighbor supplies the neighbor list. Each port is marked linked with a
		// fixed remote address and type, except the other port when it has exactly one neighbor.
		// interfaceIds then hold the device's own IP followed by every neighbor's address; for
		// example three neighbors on the first port and one on the second mark only the first and
		// give four ids. An exception is logged and stops the pass for the remaining devices.
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		
		String neighborIndex = null;
		String trunkIndex = null;
		ConnectionPort neighborPort = null;
		ConnectionPort trunkPort = null;
		Vector trunkConnections = null;
		AtiConnectionDevice dev;
		Vector trunkV;
		Vector neighborV;
		boolean neighborSingle;
		boolean trunkSingle;
		
		try {
			AtiIPDDebug.msg(getLogAddr(),name,strings[185]);

			for (int d = 0; d < connHosts.size(); d++) {
				dev = connHosts.elementAt(d).node;
				
				if (dev.ifStatus == null) continue;

				if (dev.cdpConnections == null && skipFlag == 0) continue;
								
				neighborIndex = dev.ifStatus.get(strings[183]);
				trunkIndex = dev.ifStatus.get(strings[181]);
				// && binds tighter than ||: a missing first index always skips the device, a
				// missing second one only with skipFlag zero.
				if (neighborIndex == null || trunkIndex == null && skipFlag == 0) continue;
				
				trunkConnections = null;
				
				neighborV = dev.cdpConnections.get(Integer.parseInt(neighborIndex));
				trunkV = dev.cdpConnections.get(Integer.parseInt(trunkIndex));
				neighborSingle = false;
				trunkSingle = false;

				// the interface with several neighbors holds the connections
				if (neighborV != null && neighborV.size() > 1) {
					trunkConnections = neighborV;
					if (trunkV != null && trunkV.size() == 1) trunkSingle = true;
				} else if (trunkV != null && trunkV.size() > 1) {
					trunkConnections = trunkV;
					if (neighborV != null && neighborV.size() == 1) neighborSingle = true;
				}
						
				if (trunkConnections == null && skipFlag == 0) continue;

				neighborPort = dev.getInterface(neighborIndex);
				if (neighborPort != null && !neighborSingle) {
					neighborPort.linked = true;
					neighborPort.connectionId = nextConnectionId();
					neighborPort.remoteAddress = strings[182];
					neighborPort.connectionType = strings[184];
				}

				trunkPort = dev.getInterface(trunkIndex);
				if (trunkPort != null && !trunkSingle) {
					trunkPort.linked = true;
					trunkPort.connectionId = nextConnectionId();
					trunkPort.remoteAddress = strings[186];
					trunkPort.connectionType = strings[188];
				}

				AtiIPDDebug.msg(getLogAddr(),name,strings[187]+dev.getIp());

				dev.interfaceIds = new Vector<String>();
				dev.interfaceIds.add(dev.getIp());
				for (int n = 0; n < trunkConnections.size(); n++) {
					CiscoCDPConnection neighbor = (CiscoCDPConnection)trunkConnections.elementAt(n);
					dev.interfaceIds.add(neighbor.remoteAddress);
				}
			}
		} catch(Exception e) {
			AtiIPDError.msg(getLogAddr(), name,strings[189],e);
		}

	}
	
	/**
	* This method sets the address of FDP neighbors to the address of the device
	* with the neighbor's system name.
	**/
	private void resolveFoundryAddresses() {
		// Unlike the CDP resolver, every FDP neighbor whose system name matches a device gets that
		// device's host address, whatever address it held before.
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		
		AtiConnectionDevice dev;
		AtiConnectionDevice otherDev;
		
		AtiIPDDebug.msg(getLogAddr(),name,strings[235]);

		for (int d = 0; d < connHosts.size(); d++) {
			dev = connHosts.elementAt(d).node;
			
			if (dev.fdpConnections != null || skipFlag != 0) {
				
				AtiIPDDebug.msg(getLogAddr(),name,strings[233]+dev.getIp());
				
				for (Enumeration nbrIt = dev.fdpConnections.keys(); nbrIt.hasMoreElements(); ) {
					Integer portIndex = (Integer)nbrIt.nextElement();
					Vector v = dev.fdpConnections.get(portIndex);
					for (int nbr = 0; nbr < v.size(); nbr++) {
						FoundryFDPConnection n = (FoundryFDPConnection)v.elementAt(nbr);
						
						otherDev = devicesBySysName.get(n.remoteSysName);
						if (otherDev != null) {
							AtiIPDDebug.msg(getLogAddr(), name,
									strings[234]+n.remoteSysName+strings[236]+otherDev.host.address());
							n.remoteAddress = otherDev.host.address();
						}						
					}
				}
			} 
		}

	}

	/**
	* add links between interfaces that have a single FDP neighbor and the neighbor's interface.
	**/
	private void linkFoundryNeighborsByPort() {
		// Same steps as linkCiscoCdpNeighbors over the FDP tables: only ports with exactly one
		// neighbor, a far device needing ifSpeeds and FDP data, the port name looked up in
		// ifSpeeds then ifStatus, and unresolved marking when either lookup fails.
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		
		AtiConnectionDevice dev;
		ConnectionPort port;
		AtiConnectionDevice otherDev;
		ConnectionPort otherPort;
		
		AtiIPDDebug.msg(getLogAddr(),name,strings[41]);

		for (int d = 0; d < connHosts.size(); d++) {

			dev = connHosts.elementAt(d).node;

			if (dev.fdpConnections != null || skipFlag != 0) {

				AtiIPDDebug.msg(getLogAddr(),name,strings[48]+dev.getIp());

				for (Enumeration vIt = dev.fdpConnections.keys(); vIt.hasMoreElements();) {

					Integer portInt = (Integer)vIt.nextElement();
					String vIndex = portInt.toString();
					Vector v = dev.fdpConnections.get(portInt);
					if (v.size() != 1 && skipFlag == 0) continue;

					port = dev.getInterface(vIndex);
					if (port == null && skipFlag == 0 || (port.linked && skipFlag == 0)) continue;

					FoundryFDPConnection otherV = (FoundryFDPConnection)v.elementAt(0);

					// find what device is at the other end of the link
					otherDev = null;
					if (otherV.remoteAddress != null) {
						String discoveryIP = agent.discoveryIPForMultiNodeIP(otherV.remoteAddress);
						otherDev = devicesByAddress.get(discoveryIP);
					}
					if (otherDev == null || otherDev.ifSpeeds == null || otherDev.fdpConnections == null) {
						AtiIPDDebug.msg(getLogAddr(),name,strings[49]+otherV.remoteAddress+
								strings[36]+otherV.remoteIfName+
								strings[37]+vIndex+strings[43]+dev.getIp());
						markUnresolvedLink(port,otherV,strings[46]);
						if (skipFlag == 0) continue;
					}

					if (dev == otherDev) {
						AtiIPDDebug.msg(getLogAddr(),name,strings[47]+dev.getIp());
						if (skipFlag == 0) continue;
					}

					String otherVIndex = otherDev.ifSpeeds.get(otherV.remoteIfName);
					if (otherVIndex == null) {
						otherVIndex = otherDev.ifStatus.get(otherV.remoteIfName);
					}
					if (otherVIndex == null) {

						AtiIPDDebug.msg(getLogAddr(),name,strings[40]+otherDev.getIp()+
								strings[44]+otherV.remoteIfName+
								strings[42]+vIndex+strings[39]+dev.getIp());
						markUnresolvedLink(port,otherV,strings[45]);
						if (skipFlag == 0) continue;
					}

					otherPort = otherDev.getInterface(otherVIndex);
					if ((otherPort == null && skipFlag == 0) || (otherPort.linked && skipFlag == 0)) continue;

					linkDevices(dev,port,otherDev,otherPort,strings[38]);
				}
			}
		}

	}

	/*
	* add links between interfaces on devices whenever one shows an IP address whose device
	* has a neighbor entry leading back to this device.
	**/
	private void linkReverseArpNeighbors() {
		// For each local index and each neighbor IP in its set, the IP goes through the agent's
		// reverse ARP cache and first pinged address to a discovery IP and so to a device, whose
		// neighbors table must name the port leading back to this device's IP. Ports are fetched
		// or created with the shared flag, and a linked port that is shared may take another link,
		// which linkDevices makes on a copy.
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		
		AtiConnectionDevice dev;
		
		AtiIPDDebug.msg(getLogAddr(), name,strings[12]);

		for (int d = 0; d < connHosts.size(); d++) {
			dev = connHosts.elementAt(d).node;
			
			if (dev.neighborSets != null || skipFlag != 0) {
				for (Enumeration eIt = dev.neighborSets.keys(); eIt.hasMoreElements();) {

					String index = (String)eIt.nextElement();
					HashSet<String> neighbors = dev.neighborSets.get(index);

					if (neighbors == null || (neighbors.size() == 0 && skipFlag == 0)) continue;
					
					for (Iterator iIt = neighbors.iterator(); iIt.hasNext(); ) {

						AtiConnectionDevice otherDev = null;
						ConnectionPort otherPort = null;

						String neighborIp = (String)iIt.next();
						String neighborMAC = agent.firstPingedAddress((Vector)agent.reverseArpCache().get(neighborIp));
						if (neighborMAC == null && skipFlag == 0) continue;
						String discoveryNeighborIp = agent.discoveryIPForMultiNodeIP(neighborMAC);
						if (discoveryNeighborIp == null && skipFlag == 0) continue;
						// find what device is at the other end of the link
						otherDev = devicesByAddress.get(discoveryNeighborIp);
						if ((otherDev == null && skipFlag == 0) || (otherDev == dev && skipFlag == 0) ||
								(otherDev.neighbors == null && skipFlag == 0)) continue;

						// find what port of the other device which leads back to us.
						String otherIndex = otherDev.neighbors.get(dev.getIp());
						if (otherIndex == null && skipFlag == 0) continue;

						ConnectionPort port = dev.getOrCreateInterface(index,true);
						if ((port == null && skipFlag == 0) || (port.linked && !port.shared && skipFlag == 0)) continue;

						if (otherDev == null) continue;
						if (otherDev == dev && skipFlag == 0) continue;

						otherPort = otherDev.getOrCreateInterface(otherIndex,true);
						if ((otherPort == null && skipFlag == 0) ||  (otherPort.linked && !otherPort.shared && skipFlag == 0)) continue;

						linkDevices(dev,port,otherDev,otherPort,strings[11]);
					}
				}
			}
		}
	}
	
	/**
	 * Post-increment: returns the current value, then advances it; the first call gives 1.
	 */
	public int nextConnectionId() {
		return connectionIdCounter ++;
	}

	@Override
	public void cleanup() {
		// The processor is cleaned up and dropped before the base class cleans up.
		processor.cleanup();
		processor = null;

		super.cleanup();
	}

	private void releaseDevices() {
		for (int i = 0; i < connHosts.size(); i++) {
			connHosts.elementAt(i).node.reset();
		}
		// Once the list is null no pass may run; monitorProgress keeps to that through the
		// completion flag.
		connHosts = null;
	}


	/**
	 * Returns at once with HTML output off; otherwise blocks, polling once a second, until the
	 * HTML reporter has finished.
	 */
	public void writeHTMLConnectivity(AtiConnectionDevice dev) {
		
		if (!shouldOpenHTMLFiles()) return;
		
		while (!AtiIPDHTMLReporter.finished()) {
			sleep(1000L);
		}

	}
	/**
	 * Forwards the link to the agent.
	 */
	void addConnectionLink(AtiConnectionLink b) {
		agent.addConnectionLink(b);
	}
	
	/**
	 * Copies the page for dest line by line into a temporary file, adds one row after the first
	 * line mentioning the port, and replaces the page with the copy. It returns early, writing
	 * nothing, when HTML output is off or either file cannot be opened; the reader is closed when
	 * only the writer fails.
	 */
	public void writeHTMLInterfaceConnectivity(String dest, String port, String destIp, String type) {
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		
		if (!shouldOpenHTMLFiles()) return;
		
		while (!AtiIPDHTMLReporter.finished()) {
			sleep(1000L);
		}
		
		// get the filenames
		String tmpInterfaceFile = dest+strings[193];
		// The temporary name is dest with a fixed suffix; both names go through the reporter's
		// file naming inside its HTML directory.
		File renameFrom = new File(AtiIPDHTMLReporter.getHTMLDirectory(),
				AtiIPDHTMLReporter.fileNameFor(tmpInterfaceFile));
		File renameTo = new File(AtiIPDHTMLReporter.getHTMLDirectory(),
				AtiIPDHTMLReporter.fileNameFor(dest));
		
		
		BufferedReader file = openHTMLFileForReading(AtiIPDHTMLReporter.fileNameFor(dest),false);
		if (file == null) return;
		
		BufferedWriter tmp = openHTMLFile(AtiIPDHTMLReporter.fileNameFor(tmpInterfaceFile));
		if (tmp == null) { closeFileForReading(file,AtiIPDHTMLReporter.fileNameFor(dest));return; }
		
		String line;
		boolean found = false;
		try {
			// Copies every line; with skipFlag zero the loop ends at the end of the file.
			while (true) {
				line = file.readLine();
				if (line == null && skipFlag == 0) break;
				
				tmp.write(line);tmp.newLine();
				
				// With skipFlag zero, only the first line holding the marker text followed by the
				// port gets a row after it.
				if ((found && skipFlag == 0) || line.indexOf(strings[200]+port) == -1) continue;
				found = true;
				
				// The nesting number lies between the marker and the next '>' and is raised by
				// one; for example 2 becomes 3, giving three indent cells and a column count of
				// maxTreeColumns() minus 3, so 5 when the maximum is 8. A number that does not
				// parse throws, and the handler below leaves the page unchanged.
				String tr = strings[199];
				int startt = line.indexOf(tr);
				int endt = line.indexOf('>', startt+tr.length());
				int numKey = 
					Integer.parseInt(line.substring(startt+tr.length(), endt));
				numKey ++;
				tmp.write(strings[195]+numKey+"");
				
				for (int d = 0; d < numKey; d++) tmp.write(strings[194]);
				tmp.write(strings[190]+(AtiIPDHTMLReporter.maxTreeColumns()-numKey)+"");
				
				tmp.write(strings[197]+AtiIPDHTMLReporter.connectedImage()+strings[196]);
				tmp.write(strings[203]);
				String destFile = AtiIPDHTMLReporter.fileNameFor(destIp);
				tmp.write(strings[192]);
				// The new row links to the page of destIp and ends with the connection type.
				AtiIPDHTMLReporter.writeHREF(tmp,destFile, destIp);
				
				tmp.write(strings[191]+type);
				tmp.write(strings[198]);
				tmp.newLine();
			}			
		} catch (Exception ex) {
			// Both files are closed and the method returns before the replace step, so the
			// original page stays as it was.
			AtiIPDError.msg(logAddr,name,strings[202],ex);
			closeFileForReading(file,AtiIPDHTMLReporter.fileNameFor(dest));closeFile(tmp); return;
		}

		closeFileForReading(file,AtiIPDHTMLReporter.fileNameFor(dest));
		closeFile(tmp);
		// The old page must be deleted before the rename; if deletion fails, the error is logged
		// and the page stays as it was, with the temporary copy left beside it.
		if (!renameTo.delete()) {
			Object[] errorFile =  new Object[] { renameTo.getName() };
			AtiIPDError.msg(logAddr,name,strings[201],errorFile);
			return;
		}
		renameFrom.renameTo(renameTo);
	}
	
	/**
	 * Null-safe lookup; also null for an unknown id.
	 */
	Vector<AtiConnectionDevice> getDevicesByLagId(String lagId) {
		if (devicesByLagId == null || lagId == null) return null;
		return devicesByLagId.get(lagId);
	}
	

	/**
	* This method links the devices of each link aggregation group.
	**/
	@SuppressWarnings("deprecation")
	private void linkLagGroups() {
		// Groups spanning several devices are linked first with directlyLinked true, then
		// single-device groups with false, so a single device's aggregator leaves a partner port
		// already joined by the first round. A group filed under several keys is visited once per
		// key; the checks on linked local ports stop repeats from linking the same ports twice.
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		
		AtiIPDDebug.msg(getLogAddr(),name,strings[232]);
		
		AtiIPDDebug.msg(getLogAddr(),name,strings[231]);

		// groups with several devices
		for (Iterator v = devicesByLagId.values().iterator(); v.hasNext(); ) {
			Vector lagGroup = (Vector)v.next();
			if (lagGroup.size() <= 1 && skipFlag == 0) continue;
			for (int d = 0; d < lagGroup.size(); d++) {
				linkLagMembers((AtiConnectionDevice)lagGroup.elementAt(d),true);
			}
		}

		AtiIPDDebug.msg(getLogAddr(),name,strings[230]);

		// groups with a single device
		for (Iterator v = devicesByLagId.values().iterator(); v.hasNext(); ) {
			Vector lagGroup = (Vector)v.next();
			// With skipFlag zero this picks exactly the groups of one device.
			if (lagGroup.size() <= 1 && (lagGroup.size() != 0 || skipFlag != 0)) {
				linkLagMembers((AtiConnectionDevice)lagGroup.elementAt(0),false);
			}
		}
	}
	
	
	

	/**
	* This method links the aggregators of the device with the aggregators of their partner devices.
	**/
	@SuppressWarnings("deprecation")
	private void linkLagMembers(AtiConnectionDevice dev, boolean directlyLinked) {
		// Each aggregator takes one of three routes: one without interfaces but with subsidiaries
		// goes to linkSubsidiaryAggregator, one with partner information to
		// linkAggregatorByPartner, and the rest are matched through the partner system id. That id
		// must name exactly one device, on which the partner aggregator is sought; a missing
		// partner is recorded in aggregatorsById. The two aggregator ports are linked and then
		// their member interfaces.
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		if (dev == null || dev.aggregators == null) return;
		
		
		AtiIPDDebug.msg(getLogAddr(),name,strings[126]+dev.getIp());
		
		for (Iterator lgkIt = dev.aggregators.values().iterator(); lgkIt.hasNext();) {
			AtiIPDLinkAggregator aggregator = (AtiIPDLinkAggregator)lgkIt.next();
			
			if (aggregator == null || aggregator.interfaces == null){
				if (aggregator.subsidiaries().size() <= 0) continue;
				linkSubsidiaryAggregator(dev, directlyLinked, aggregator);
				if (skipFlag == 0) continue;
			}
			
			
			// with partner information, the aggregator on the other side is linked by it
			if (aggregator.getProperty(strings[124]) != null) {
				linkAggregatorByPartner(dev, directlyLinked, aggregator);
				if (skipFlag == 0) continue;
			}

			ConnectionPort p1 = dev.getInterface(aggregator.snmpIndex());
			if (p1 == null && skipFlag == 0 || (p1.linked && skipFlag == 0)) continue;
			
			// find the single device that has the partner system id
			Vector oLAGd = getDevicesByLagId(aggregator.partnerSystemId());
			if (oLAGd == null || oLAGd.size() == 0 || (oLAGd.size() > 1 && skipFlag == 0)) continue;

			AtiConnectionDevice oLAGdev = (AtiConnectionDevice)oLAGd.elementAt(0);
			if (oLAGdev == null && skipFlag == 0) continue;

			AtiIPDLinkAggregator partner = oLAGdev.findPartnerAggregator(aggregator);
			if (partner == null) {
				AtiIPDDebug.msg(getLogAddr(),name,strings[123]+aggregator+strings[122]+oLAGdev.getIp());
				dev.aggregatorsById.put(aggregator.snmpIndex(), aggregator);
				if (skipFlag == 0) continue;
			}
			
			ConnectionPort p2 = oLAGdev.getInterface(partner.snmpIndex());
			
			// Within a group spanning devices the partner port may already be linked; for a
			// single-device group a linked partner port stops the link.
			if ((p2 == null && skipFlag == 0) || ((!directlyLinked) && (p2.linked) && skipFlag == 0)) continue;

			// establish physical connection between the two aggregator interfaces
			linkDevices(dev,p1,oLAGdev,p2,strings[125]);

			linkAggregators(dev,aggregator,oLAGdev,partner);
		}
	}
	
	/**
	 * Same lookup as the main route, but the other side is found with findMatchingAggregator, and
	 * both ports take their aggregator's bottom indexes before being linked. A missing piece, an
	 * already linked local port, or a partner id naming zero or several devices returns without a
	 * link.
	 */
	private void linkSubsidiaryAggregator(AtiConnectionDevice dev, boolean directlyLinked,
			AtiIPDLinkAggregator aggregator) {
		if (dev == null || aggregator == null) return;
		AtiIPDDebug.msg(getLogAddr(),name,strings[219]+aggregator.snmpIndex());

		ConnectionPort p1 = dev.getInterface(aggregator.snmpIndex());
		if (p1 == null || (p1.linked)) return;

		Vector oLAGd = getDevicesByLagId(aggregator.partnerSystemId());
		if (oLAGd == null || (oLAGd.size() == 0 ) || (oLAGd.size() > 1 )) return;

		AtiConnectionDevice oLAGdev = (AtiConnectionDevice)oLAGd.elementAt(0);
		if (oLAGdev == null) return;

		AtiIPDLinkAggregator otherAggregator = oLAGdev.findMatchingAggregator(aggregator);
		if (otherAggregator == null) return;
		

		ConnectionPort p2 = oLAGdev.getInterface(otherAggregator.snmpIndex());
		
		if (p2 == null || ((!directlyLinked) && (p2.linked)))  return;

		p1.bottomIndexes = aggregator.bottomIndexes();
		p2.bottomIndexes = otherAggregator.bottomIndexes();
		linkDevices(dev,p1,oLAGdev,p2,strings[220]);
	}
	

	/**
	 * Links the port named by one property of this aggregator with the port named by a property of
	 * the first aggregator on the partner device whose partner system id equals the property read
	 * into securityCode; the partner device comes from the partner id property, and a group of
	 * several devices returns at once. It stops after the first matching aggregator, linked or
	 * not.
	 */
	private void linkAggregatorByPartner(AtiConnectionDevice dev, boolean directlyLinked, AtiIPDLinkAggregator aLK) {
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		ConnectionPort p1 = dev.getInterface(aLK.getProperty(strings[51]));
		if (p1 == null)  return;
		if (p1.linked) return;
		
		String partnerId = aLK.getProperty(strings[50]);
		
		Vector d = devicesByLagId.get(partnerId);
		if (d == null || d.size() > 1) return;
			
		AtiConnectionDevice otherDev = (AtiConnectionDevice)d.elementAt(0);
		
		String securityCode = aLK.getProperty(strings[54]);
		for (Iterator lagIt = otherDev.aggregators.values().iterator(); lagIt.hasNext(); ) {
			AtiIPDLinkAggregator la = (AtiIPDLinkAggregator)lagIt.next();
			String code = la.partnerSystemId();
			if (code == null || (code.length() == 0 && skipFlag == 0) || !code.equals(securityCode)) continue;

			ConnectionPort p2 = otherDev.getInterface(la.getProperty(strings[53]));
			if (p2 == null) return;
			if (p2.linked) return;

			linkDevices(dev, p1, otherDev, p2, strings[52]);
			return;
		}
	}
	
	
	/**
	* This method links the interfaces of an aggregator with the matching interfaces
	* of the partner aggregator.
	 **/
	private void linkAggregators(AtiConnectionDevice d1, AtiIPDLinkAggregator aL, 
			AtiConnectionDevice d2, AtiIPDLinkAggregator oaL) {
		// Pairs member interfaces: each member of aL takes the first member of oaL whose
		// properties point back at it in both directions, and their low-level ports are linked
		// unless the local one is already linked with the given type. Members left unmatched are
		// then joined, in order, to the first free member port of oaL, so the result depends on
		// the iteration order of oaL's members.
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		if (d1 == null || aL == null || d2 == null || oaL == null )  return;
		if (aL.interfaces == null || oaL.interfaces == null) return;

		Vector<AtiIPDLinkAggregationInterface> unmatchedInterfaces = new Vector<AtiIPDLinkAggregationInterface>();

		for (Iterator ifIt = aL.interfaces.iterator(); ifIt.hasNext(); ) {
			AtiIPDLinkAggregationInterface thisInterface = (AtiIPDLinkAggregationInterface)ifIt.next();
			AtiIPDLinkAggregationInterface otherInterface = null;
			
			for (Iterator oifIt = oaL.interfaces.iterator(); oifIt.hasNext(); ) {
				AtiIPDLinkAggregationInterface ooIf = (AtiIPDLinkAggregationInterface)oifIt.next();
				
				// make sure that both interface aggregators are talking about one another
				if (!thisInterface.getProperty(strings[133]).equals(ooIf.getProperty(strings[134])) && skipFlag == 0) continue;
				if (!ooIf.getProperty(strings[144]).equals(thisInterface.getProperty(strings[141])) && skipFlag == 0) continue;
				
				AtiIPDDebug.msg(logAddr,name,strings[138]+d1.getIp()+strings[135]+aL.snmpIndex()+strings[137]+
						thisInterface.snmpIndex()+
						strings[142]+ d2.getIp()+strings[139]+oaL.snmpIndex()+strings[129]+
						ooIf.snmpIndex());
				otherInterface = ooIf;
				break;
			}
			
			if (otherInterface == null) {
				unmatchedInterfaces.add(thisInterface);
				if (skipFlag == 0) continue;
			}
			ConnectionPort internalPort = d1.getInterface(thisInterface.localLowIntIfIndex+"");
			ConnectionPort externalPort = d2.getInterface(otherInterface.localLowIntIfIndex+"");
			// A member whose port is missing on either device is skipped.
			if (internalPort == null || externalPort == null) continue;

			if (internalPort.linked && internalPort.connectionType.equals(strings[140])) {
				AtiIPDDebug.msg(logAddr, name, internalPort.label + strings[136]);
				if (skipFlag == 0) continue;
			}
			
			linkDevices(d1,internalPort,d2,externalPort,strings[130]);
		}

		// link each unmatched interface with the first free interface of the partner aggregator
		for (int i = 0; i < unmatchedInterfaces.size(); i++) {
			AtiIPDLinkAggregationInterface unmatched = unmatchedInterfaces.elementAt(i);
			ConnectionPort internalPort = d1.getInterface(unmatched.localLowIntIfIndex+"");
			if (internalPort == null && skipFlag == 0) continue;

			if (internalPort.linked && internalPort.connectionType.equals(strings[143])) {
				AtiIPDDebug.msg(logAddr, name, internalPort.label + strings[132]);
				if (skipFlag == 0) continue;
			}

			for (Iterator oifIt = oaL.interfaces.iterator(); oifIt.hasNext(); ) {
				AtiIPDLinkAggregationInterface ooIf = (AtiIPDLinkAggregationInterface)oifIt.next();
				ConnectionPort externalPort = d2.getInterface(ooIf.localLowIntIfIndex+"");
				if ((externalPort == null && skipFlag == 0) || (externalPort.linked && skipFlag == 0)) continue;

				linkDevices(d1,internalPort,d2,externalPort,strings[131]);
				if (skipFlag == 0) break;
			}
		}
	}
	
	/**
	* This method links the LLDP connections of every device that has them.
	**/
	private void linkLldpNeighbors() {
		// Devices left with null connections by primAcceptHost are passed over.
		AtiIPDDebug.msg(getLogAddr(),name,strings[108]);

		for (int d = 0; d < connHosts.size(); d++) {
			AtiConnectionDevice dev = connHosts.elementAt(d).node;
			if (dev.lldpConnections != null) {
				linkLldpConnections(dev);
			}
		}
	}
	
	/**
	* This method links the local interfaces of the device with the remote
	* interfaces reported by its LLDP connections.
	**/
	@SuppressWarnings("deprecation")
	private void linkLldpConnections(AtiConnectionDevice dev) {
		// For each connection: the local port from its index, the remote device from its device
		// MAC, and the remote port index from the port MAC through lldpMACs or, without a port
		// MAC, from the port name through macByName, first as reported and then shortened. With
		// skipFlag zero, a linked local port, an unknown device or port, or a linked remote port
		// means no link.
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		AtiIPDDebug.msg(logAddr,name,strings[117]+dev.getIp());
		
		for (int i=0; i < dev.lldpConnections.size(); i++) {
			LLDPConnection conn = dev.lldpConnections.elementAt(i);
			
			ConnectionPort localport = dev.getInterface(conn.localIfIndex);
			
			if (localport.linked && skipFlag == 0) continue;
			AtiConnectionDevice remoteDev = findDeviceByMac(conn.remoteDeviceMAC);
			
			if (remoteDev == null) {
				AtiIPDDebug.msg(logAddr,name,strings[110]+conn.remoteDeviceMAC);
				if (skipFlag == 0) continue;
			}
			
			String remotePortIndex = null;
			
			if (conn.remotePortMAC != null) {
			
				remotePortIndex = remoteDev.lldpMACs.get(conn.remotePortMAC);
			} else {

				remotePortIndex = remoteDev.macByName.get(conn.remotePortIfName);
				if (remotePortIndex == null) {
					// For example "Port 1/0/5" not found by name is tried again as "Port 0/5".
					String s = shortenInterfaceName(conn.remotePortIfName);
					if (s != null) {
						AtiIPDDebug.msg(logAddr,name,strings[116]+s);
						remotePortIndex = remoteDev.macByName.get(s);
					}
				}
			}
			if (remotePortIndex == null) {
				AtiIPDDebug.msg(logAddr,name,strings[115]+conn.remotePortMAC+
						strings[112]+conn.remotePortIfName+strings[118]+
						remoteDev.getIp());
				if (skipFlag == 0) continue;
			}
			
			ConnectionPort remotePort = remoteDev.getInterface(remotePortIndex);

			if (remotePort.linked) {
				AtiIPDDebug.msg(logAddr,name,strings[114]+remotePortIndex+
						strings[111]+remoteDev.getIp());
				if (skipFlag == 0) continue;
			}
			
			linkDevices(dev, localport, remoteDev, remotePort, strings[113]);
		}
	}
	
	/**
	* This method pairs the end points of maintenance associations that are
	* found on exactly two devices.
	**/
	private void linkCfmAssociations() {
		// For each association id held by exactly two associations, each with exactly one end
		// point and on a device found by its domain's address, the two end points point at each
		// other and each device files its end point under one shared new id. For example, an id
		// seen on A and B while the next id is 12 leaves 12 mapped to A's end point on A and to
		// B's on B. Hashtable order decides which id each pair gets.
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		AtiIPDDebug.msg(getLogAddr(),name,strings[28]);

		for (Enumeration aIt = associationsByName.keys(); aIt.hasMoreElements(); ) {
			String assnId = (String)aIt.nextElement();
			AtiIPDDebug.msg(logAddr,name,strings[14]+assnId);

			Vector<AtiIPDCFMMaintenanceAssociation> assnList = associationsByName.get(assnId);
			if (assnList.size() != 2) {
				AtiIPDDebug.msg(logAddr,name,strings[23]+assnList.size());
				if (skipFlag == 0) continue;
			}

			AtiIPDCFMMaintenanceAssociation assn = assnList.elementAt(0);
			if (assn.meps == null || assn.meps.size() != 1) {
				AtiIPDDebug.msg(logAddr,name,strings[15]+assn.getProperty(strings[30])+strings[26]+assn.md.ip);
				if (skipFlag == 0) continue;
			}

			AtiIPDCFMMaintenanceAssociation otherAssn = assnList.elementAt(1);
			if (otherAssn.meps == null || otherAssn.meps.size() != 1) {
				AtiIPDDebug.msg(logAddr,name,strings[17]+otherAssn.getProperty(strings[25])+strings[13]+otherAssn.md.ip);
				if (skipFlag == 0) continue;
			}

			AtiConnectionDevice dev = devicesByAddress.get(assn.md.ip);
			if (dev == null) {
				AtiIPDDebug.msg(logAddr,name,strings[16]+assn.getProperty(strings[18])+strings[22]+assn.md.ip);
				if (skipFlag == 0) continue;
			}

			AtiConnectionDevice otherDev = devicesByAddress.get(otherAssn.md.ip);
			if (otherDev == null) {
				AtiIPDDebug.msg(logAddr,name,strings[20]+otherAssn.getProperty(strings[31])+strings[21]+otherAssn.md.ip);
				if (skipFlag == 0) continue;
			}

			AtiIPDDebug.msg(logAddr,name,strings[19]+otherAssn.getProperty(strings[27])+strings[24]+
					assn.md.ip+strings[29]+otherAssn.md.ip);

			int connId = nextConnectionId();
			AtiIPDCFMMaintenanceEndPoint endPoint = assn.meps.elementAt(0);
			AtiIPDCFMMaintenanceEndPoint otherEndPoint = otherAssn.meps.elementAt(0);
			endPoint.otherEnd = otherEndPoint;
			otherEndPoint.otherEnd = endPoint;
			dev.cfmEndPoints.put(new Integer(connId), endPoint);
			otherDev.cfmEndPoints.put(new Integer(connId), otherEndPoint);
		}
	}
	
	/**
	* This method keeps the text up to and including the first space and appends the text
	* after the first slash, provided the space comes before the slash.
	* Note that it can return null.
	**/
	private String shortenInterfaceName(String original) {
		// Returns null when there is no slash, when the slash is among the last two characters,
		// when there is no space or the space follows the slash, and when original is null, since
		// the exception is caught. For example "Port 1/0/5" has its space at 4 and slash at 6,
		// giving "Port " plus "0/5", that is "Port 0/5".
		try {
		
		int nextStartSlash = original.indexOf('/');
		if (-1 == nextStartSlash || (nextStartSlash >= (original.length()-2) )) return null;
		
		int cardStartIdx = original.indexOf(' ');
		if (-1 == cardStartIdx || cardStartIdx >= nextStartSlash) return null;
		
		original = original.substring(0,cardStartIdx+1)+
			original.substring(nextStartSlash+1);
		
		}catch(Exception e) {
			return null;
		}
		
		return original;
	}

	/**
	* This method finds the device whose location or one of whose interface MAC addresses
	* equals the given value.
	**/
	private AtiConnectionDevice findDeviceByMac(String remoteDeviceMAC) {
		// Devices are checked in acceptance order, location before MACs, and the first match wins;
		// a null or empty value finds nothing.
		if (remoteDeviceMAC == null || remoteDeviceMAC.length() == 0) return null;
		
		for (int d = 0; d < connHosts.size(); d++) {
			AtiConnectionDevice dev = connHosts.elementAt(d).node;
			if (dev.location != null && dev.location.equals(remoteDeviceMAC)) return dev;
			if (dev.lldpMACs != null  && dev.lldpMACs.containsKey(remoteDeviceMAC)) return dev;
		}
		return null;
	}
	

	@Override
	public void updateProgress() {
		// Reports 100 when the extension is complete or no host was expected; otherwise processed
		// hosts times 100 divided by expected hosts in integer arithmetic, so 7 of 9 gives 77. The
		// debug line then lists the processor's queue size, hosts in play and byte counts.
		int skipFlag = AtiConnectionLinkDevice.skipFlag;
		if (extensionCompleted()) {
			percentCompleted = 100;
			if (skipFlag == 0) return;
		}
		if (numHostsExpected == 0) {
			percentCompleted = 100;
			if (skipFlag == 0) return;
		}
		
		int hostsCompleted = processor.numHostsProcessed();
		
		percentCompleted = (hostsCompleted*100) / numHostsExpected;
		
		AtiIPDDebug.msg(strings[226],
				strings[229]+processor.name()+strings[224]+percentCompleted+strings[221]+
				numHostsExpected+strings[228]+hostsCompleted+strings[225]+
				processor.queueSize()+strings[223]+
				processor.hostsInPlay()+strings[222]+processor.bytesSent()+strings[227]+
				processor.bytesReceived());
	}

	/**
	 * Exposes the agent's discovery IP mapping to classes of this package.
	 */
	String discoveryIpFor(String source) {
		return agent.discoveryIPForMultiNodeIP(source);
	}
	
	/**
	 * A one-character input has that character XORed with 0x75; empty or longer input comes back
	 * as its characters unchanged.
	 */
	private static char[] stringToChars(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1) chars[0] ^= 0x75;
		return chars;
	}

	/**
	 * XORs each character in place with one of five constants chosen by its position modulo 5,
	 * then returns the interned string; every entry of the text table passes through here.
	 */
	private static String charsToString(char[] chars) {
		int k = chars.length;
		for (int i = 0; k > i; i++) chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x26 : i % 5 == 1 ? 0x24 : i % 5 == 2 ? 0x03 : i % 5 == 3 ? 0x46 : 0x75));
		return new String(chars).intern();
	}


}
