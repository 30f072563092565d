package com.zaldavia.discovery.utils.netconf;

import com.tailf.jnc.NodeSet;

public interface AtiNetConfDevice {
	//
	// This is our abstraction of a single NETCONF device - a thing
	// having an IP address, a credential set (u-name + password)
	// and a set of NETCONF capabilities.

	public void open(String aDeviceName, String aUserName, String aPassword, int port)
			throws Exception;

	// will do a no-op if the connection has not been established
	public void close();

	public String capabilitiesString();

	public boolean isVersion10();

	public boolean isVersion11();

	public String customMethodAsString(String aCommand) throws Exception;

	public NodeSet customMethodAsNodeSet(String aCommand) throws Exception;

	public String customSSHCmd(boolean wantShell, String anInitialLine,
			String aCommand) throws Exception;
}
