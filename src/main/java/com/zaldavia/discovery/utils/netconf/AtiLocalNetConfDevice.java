package com.zaldavia.discovery.utils.netconf;

import com.tailf.jnc.Capabilities;
import com.tailf.jnc.Device;
import com.tailf.jnc.DeviceUser;
import com.tailf.jnc.NetconfSession;
import com.tailf.jnc.NodeSet;

public class AtiLocalNetConfDevice implements AtiNetConfDevice {
	//
	// This is an implementation of AtiNetConfDevice that talks NETCONF
	// directly to the device.

	Device device;

	NetconfSession session;

	DeviceUser deviceUser;

    @Override
    public void open(final String aDeviceName, final String aUserName,
	    final String aPassword, int port) throws Exception {
		if (port <= 0)
			port = 22;

	    deviceUser = new DeviceUser(strings[3], aUserName, aPassword);

	    device = new Device(strings[2], deviceUser, aDeviceName, port);

	    device.connect(strings[4], 10000);
	    device.newSession(strings[0]);
	    session = device.getSession(strings[1]);
    }

    @Override
    public void close() {
		if (device != null)
			device.close();
    }

    @Override
    public String capabilitiesString() {
		if (session == null)
			return null;
		return (session.getCapabilities().capas).toString();
    }

    @Override
    public boolean isVersion10() {
		if (session == null)
			return false;

		Capabilities caps = session.getCapabilities();
		return caps.isVersion10();
    }

    @Override
    public boolean isVersion11() {
		if (session == null)
			return false;

		Capabilities caps = session.getCapabilities();
		return caps.isVersion11();
    }

    @Override
    public String customMethodAsString(final String aCommand) throws Exception {
	if (session == null)
			return null;

		NodeSet nodes = session.customMethod(aCommand);
		return nodes.toXMLString();
    }

    @Override
    public NodeSet customMethodAsNodeSet(final String aCommand) throws Exception {
	if (session == null)
			return null;

		return session.customMethod(aCommand);
    }

    @Override
    public String customSSHCmd(final boolean wantShell,
	    final String anInitialLine, final String aCommand) {
		// nothing to see here folks.
		return null;
    }

    private final static String[] strings = {decodeToString(toKeyChars("")),decodeToString(toKeyChars("")),decodeToString(toKeyChars("")),decodeToString(toKeyChars("")),decodeToString(toKeyChars(""))}
	;
	private static char[] toKeyChars(final String str)
	{
	    final char[] chars = str.toCharArray();
	    if (chars.length == 1)
	    {
	        chars[0] = (char) (chars[0] ^ 0x1a);
	    }
		return chars;
	}
	private static String decodeToString(final char[] chars)
	{
		for (int i = 0, n = chars.length; i < n; i++) {
			char k;
			switch (i % 5)
			{
				case 0  :   k = '\u0005';
							break;
				case 1  :   k = '\u001d';
							break;
				case 2  :   k = '-';
							break;
				case 3  :   k = 'z';
							break;
				default :   k = '\u001a';
							break;
			}
			chars[i] = (char) (chars[i] ^ k);
		}
		return new String(chars).intern();
	}
}
