package com.zaldavia.discovery.message;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDDiscoveryExtension;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSubnet;
import com.zaldavia.discovery.core.AtiIPDVLSMSubnet;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.domain.AtiIPDNode;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDProgram;
import com.zaldavia.discovery.domain.AtiIPDShelf;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.utils.utils.AtiProperties;
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public final class AtiIPDHTMLReporter extends AtiIPDDiscoveryExtension implements
														AtiFactoryNames
{

	private static String	 defaultPath = charsToString (stringToChars (""));
	private static File		 htmlFile			= null;
	private static File		 htmlDirectory	= null;
	private static File		 htmlStaticDirectory = null;
	private static boolean	 directoriesResolved = false;

	//
	//	Tables of the collected node information
	//
	private TreeMap cpuEntries = new TreeMap();			// By node name
	private TreeMap nodesByAddress = new TreeMap();		// By discovery IP
	private TreeMap categoryMap = new TreeMap();		// By capability
	private TreeMap hostsByProperty = new TreeMap();	// By property value
	private TreeMap nodesByVendor = new TreeMap();		// By vendor
	private TreeMap subnetTable = new TreeMap ();		// Subnet columns by address
	private TreeMap devicesByGroup = new TreeMap ();	// By program name and version

	private static int		   treeColumns = 25;
	private static boolean	   compactLayout;

	//
	//	Constructor
	//
	public AtiIPDHTMLReporter (AtiIPDDiscovery discovery)
	{
		super (discovery);
		final boolean countObject = AtiIPDMsg.enabled;

		initialize ();

		getDirectories();

		finished (false);

		if (countObject) AtiIPDManagedObject.count++;
	}

	//
	//	Method initialize () - Read the layout option
	//
	public void initialize ()
	{
		compactLayout = AtiProperties.config ().getPropertyAsBoolean (
						lookupStrings[407],
						lookupStrings[409]);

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
		final boolean keepCapabilities = AtiIPDMsg.enabled;

		if (Host.node.shipment () == null) return null;
		String fileName        = fileNameFor  (Host.node);
		String niceName        = Host.node.niceName ();
		String ipAddress       = Host.node.discoveryIP ();
		Vector capabilities    = new Vector ();
		capabilities = Host.node.getCapabilities ();


		AtiIPDHTMLNodeInfo nodeInfo	= new AtiIPDHTMLNodeInfo ();
		nodeInfo.file			= fileName;
		nodeInfo.shipment		= Host.node.shipment ();
		nodeInfo.name			= niceName;
		nodeInfo.ip				= ipAddress;
	   	if (Host.subnet ()== null)
		{
			nodeInfo.subnet         = lookupStrings[471];
			if (keepCapabilities) nodeInfo.subnet	= Host.subnet ().subnetForAddress (nodeInfo.ip);
		}
		else nodeInfo.subnet	= Host.subnet ().subnetForAddress (nodeInfo.ip);
		nodeInfo.vendor			= Host.node.vendor ();
		if (nodeInfo.vendor == null || nodeInfo.vendor.length () == 0)
		{
			nodeInfo.vendor = Host.node.objectId ();
			if (nodeInfo.vendor == null) nodeInfo.vendor = "";
		}

		nodeInfo.deviceType		= Host.node.type ();
		if (nodeInfo.deviceType == null) nodeInfo.deviceType = "";

		// Concatenate the capabilities into one string
		nodeInfo.capabilities = "";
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
									 substring (0, nodeInfo.capabilities.length () - 2);
		}

		// Group this host by vendor
		String vendor = Host.node.vendor ();
		if (vendor != null && vendor.length () > 0)
		{
			TreeMap group = (TreeMap)nodesByVendor.get (vendor);
			if (group == null) nodesByVendor.put (vendor, group = new TreeMap ());
			// Add details of this device to the group
			group.put (niceName, nodeInfo);
		}

		// Add to our list by property table
		String value = Host.node.getProperty (lookupStrings[466]);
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
		nodesByAddress.put (ipAddress, nodeInfo);

		// Iterate the capabilities
		for (int i = 0; i < capabilities.size (); i++)
		{
			String capability = (String)capabilities.elementAt (i);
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
			String ip = ipAddress;
			programName += "" + programVer;
			TreeMap programHosts = (TreeMap)devicesByGroup.get (programName);
			if (programHosts == null) devicesByGroup.put (programName, programHosts = new TreeMap ());
			// Add this device to the group
			programHosts.put (ip, nodeInfo);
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
		for (Enumeration e = Subnet.subnets () ; e.hasMoreElements ();)
		{
			AtiIPDVLSMSubnet subnet = (AtiIPDVLSMSubnet)e.nextElement ();
			Vector columnList = new Vector (5);
			columnList.add (subnet.address ());
			columnList.add (subnet.mask ());
			columnList.add (new Integer (subnet.maxHost ()));
			columnList.add (subnet.addressList ());
			columnList.add (new Boolean (Subnet.isWANBased ()));
			subnetTable.put (new Long (subnet.addressAsLong ()), columnList);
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

		if (root == null) return null;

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
		for (Iterator i = root.entityOrders (AtiIPDInterface.orderClass).values ().iterator (); i.hasNext ();)
		{
			AtiEntityOrder node = (AtiEntityOrder)i.next ();
			interfaces.put (new Integer (node.get (lookupStrings[732])), node);
		}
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
			addChildren ((AtiIPDHTMLTreeNode)treeRoot.children.elementAt (index), 1);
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

		if (parentNode == null) return;
		Vector      validSubordinates = new Vector ();

		// Decide which of the subordinates we might use to build objects
		selectSubordinates:
		{
			if (parentNode.mo.orderClass ().equals (AtiIPDShelf.orderClass))
			{
				validSubordinates.add (lookupStrings[48]);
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
			Vector nrs = parentNode.mo.relationships (nodeType);
			for (int i = 0; i < nrs.size (); i++)
			{
				AtiRelationshipOrder relation = (AtiRelationshipOrder)nrs.elementAt (i);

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
}
