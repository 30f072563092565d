package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.core.AtiIPDInterfaceType;
import com.zaldavia.discovery.factory.AtiFactoryNames;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

class Layer3Interface implements AtiFactoryNames{
	
	private static final String[] strings = new String[] {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))
	};
	
	AtiLayer3Router	router; // The router to which this interface belongs
	int 			index;
	int 			interfaceType;
	private HashSet<Subnet>	subnetSet;
	private int		status;
	private boolean	connector;
	boolean			checked = false;
	boolean			dirty;
	boolean			locked = false;
	private Vector<RouterLink>	connectionList;
	Layer3Interface parent;
	boolean			primary;
	
	// Shared empty Vector, returned when this interface has no connections
	private static Vector<RouterLink>	emptyConnections;
	static {
		emptyConnections = new Vector<RouterLink>();
	}

	Layer3Interface ( AtiLayer3Router router, int index, int interfaceType ) {
		this.router = router;
		this.index = index;
		this.interfaceType = interfaceType;
	}
	
	/*** CONNECTION MANAGEMENT ***/
	
	// Return an Enumeration of all types of Connections for this interface
	public Enumeration<RouterLink> connections() {
		if (connectionList == null) return emptyConnections.elements();
		return connectionList.elements();
	}
	
	// Return a copied Enumeration of all types of Connections for this interface
	public Enumeration<RouterLink> copyOfConnections() {
		if (connectionList == null) return emptyConnections.elements();
		return ((Vector<RouterLink>)connectionList.clone()).elements();
	}
	
	// Return number of connections for this interface
	public int numConnections() {
		if (connectionList == null) return 0;
		return connectionList.size();
	}
	
	// Return true if this interface has at least one connection
	public boolean hasConnections() {
		if (numConnections() > 0) return true;
		return false;
	}
	
	// Add a connection, but do NOT add duplicates
	public void addConnection(RouterLink c) {
		if (c == null) return;
		if (connectionList == null) connectionList = new Vector<RouterLink>();
		for (int i=0; i<connectionList.size(); i++) {
			RouterLink cExisting = connectionList.elementAt(i); 
			if (cExisting.router == c.router && cExisting.peer == c.peer) {
				// This connection has already been captured
				return;
			}
		}
		connectionList.add(c);
	}

	// Remove a connection
	public void removeConnection(RouterLink c) {
		if (connectionList == null || c == null) return;
		connectionList.removeElement(c);
	}

	// Find the Connection for the input Router and Peer Interface
	RouterLink findConnection(AtiLayer3Router router, Layer3Interface peer) {
		if (connectionList == null) return null;
		for (int i=0; i<connectionList.size(); i++) {
			RouterLink c = connectionList.elementAt(i);
			if (c.router == router && ((c.peer == null && peer == null) ||  c.peer == peer)) {
				// Found it
				return c;
			}
		}
		return null;
	}

	/*** SUBNET MANAGEMENT ***/
	
	// Add a subnet
	public void addSubnet (Subnet subnet) {
		if (subnet == null) return;
		if (subnetSet == null) subnetSet = new HashSet<Subnet>();
		subnetSet.add(subnet);
	}

	// Remove a subnet
	public void removeSubnet (Subnet subnet) {
		if (subnet == null) return;
		if (subnetSet == null) return;
		subnetSet.remove(subnet);
	}

	// Return number of subnets for this interface
	public int numSubnets() {
		if (subnetSet == null) return 0;
		return subnetSet.size();
	}
	
	// Return true if this interface has at least one subnet
	public boolean hasSubnets() {
		if (numSubnets() > 0) return true;
		return false;
	}

	// Return the set of subnets for this interface
	public HashSet<Subnet> subnets() {
		return subnetSet;
	}

	// Return the subnets in String format
	public String subnetString() {
		if (subnetSet == null) return "[]";
		return subnetSet.toString();
	}

	/*** MISCELLANEOUS ***/
	
	// Return true if this is a WAN point to point interface
	static boolean isPointToPoint (int interfaceType) {
		return AtiIPDInterfaceType.processForL3p2p(interfaceType);
	}
	
	// Set operational status
	public void operationalStatus(int status) {
		this.status = status;
	}
	
	// Get operational status
	public int operationalStatus() {
		return status;
	}
	
	// Return true if operationally UP
	public boolean isOperational() {
		if (status == 1) {
			return true;
		}
		return false;
	}
	
	// Return the index as a String
	String indexAsString() {
		return new StringBuilder().append(index).toString();
	}
	
	String labelText() {
		return strings[0];
	}
	
	public boolean isWAN() {
		return isPointToPoint( interfaceType );
	}
	
	public boolean shouldHaveMAC() {
		return AtiIPDInterfaceType.shouldHaveMAC( interfaceType );
	}
	
	public String hasConnector() {
		if (connector) {
			return strings[1];
		}
		return strings[2];
	}
	
	public void hasConnector(boolean connector) {
		this.connector = connector;
	}

	public String toString() { 
		if (router == null) return new StringBuilder().append(index).toString();
		return new StringBuilder().append(router.ipAddress).append("").append(index).toString();
	}
	
	public boolean sameSubnetsAs ( Layer3Interface target) {
		if (subnets() == null || target.subnets() == null) return false;
		if (numSubnets() != target.numSubnets()) return false;
		Iterator subnetIt = subnets().iterator();
		while (subnetIt.hasNext()) {
			Subnet subnet = (Subnet)subnetIt.next();
			if (!target.subnets().contains(subnet)) return false;
		}
		return true;
	}
	
	public void setSubnetTypes (String type) {
		if (subnets() == null) return;
		Iterator subnetIt = subnets().iterator();
		while (subnetIt.hasNext()) {
			Subnet subnet = (Subnet)subnetIt.next();
			subnet.type =  type;
		}
	}

	private static char[] toXorChars(String s) {
		char[] chars= s.toCharArray();
		if (chars.length == 1)
			chars[0] ^=  0x20;
		return chars;
	}
	private static String xorDecode(char[] cyphertext) {
		 for(int i=0, c=cyphertext.length; i<c; i++) {
			switch (i % 5) {
			case 0:
				cyphertext[i] ^= 't';
				break;
			case 1:
				cyphertext[i] ^= '7';
				break;
			case 2:
				cyphertext[i] ^= '&';
				break;
			case 3:
				cyphertext[i] ^= 127;
				break;
			case 4:
				cyphertext[i] ^= ' ';
				break;
		}
	}
	return new String(cyphertext).intern();
	}
}
