package com.zaldavia.discovery.connectionDiscovery;

import java.util.Vector;

class ConnectionPort {
	
	String name;
	
	boolean active = false;

	boolean forced = false;

	int ifIndex;

	String method;

	Vector<Integer> vlanIds;

	ConnectionPort partner;
	AtiConnectionDevice device;

	Vector<ConnectionPort> children;

	Vector<String> bottomIndexes;

	String unknownConnection;
	
	boolean linked = false;

	ConnectionPort(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}

	ConnectionPort addChild() {
		ConnectionPort child = new ConnectionPort(name);
		if (children == null)
			children = new Vector<ConnectionPort>();
		children.add(child);
		return child;
	}

}
