package com.zaldavia.discovery.connectionDiscovery;

import java.util.Vector;

class ConnectionPort {
	
	String label;
	
	// set once the port's link was handed on, so that the partner does not hand it on again
	boolean reported = false;

	boolean forced = false;

	int ifIndex;

	String connectionType;

	Vector<Integer> vlanIds;

	ConnectionPort partnerPort;
	AtiConnectionDevice partnerDevice;

	Vector<ConnectionPort> children;

	Vector<String> bottomIndexes;

	String remoteAddress;
	
	boolean linked = false;

	int connectionId;

	boolean shared = false;

	Vector otherOverIndexes;

	ConnectionPort(String label) {
		this.label = label;
	}

	String getLabel() {
		return label;
	}

	ConnectionPort addChild() {
		ConnectionPort child = new ConnectionPort(label);
		if (children == null)
			children = new Vector<ConnectionPort>();
		children.add(child);
		return child;
	}

	// another link of the same port: kept as a child of the port
	ConnectionPort copy() {
		ConnectionPort c = addChild();
		c.ifIndex = ifIndex;
		c.bottomIndexes = bottomIndexes;
		return c;
	}

}
