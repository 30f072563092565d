package com.zaldavia.discovery.utils.dns;

import com.zaldavia.discovery.utils.commproxy.AtiAbstractProxyClient;

import java.net.SocketException;

public class AtiRemoteDNSLookup extends AtiAbstractProxyClient implements
	AtiDNSLookup {
	public AtiRemoteDNSLookup(String deviceList, String ipList) throws SocketException {
		super(deviceList, ipList);
    }

	@Override
	protected byte leafIdentifier() {
		return 5;
    }

	@Override
	protected byte cascadeIdentifier() {
		return 6;
    }

	/*
	 * lookup(String aHostName)
	 * 
	 * This is actually a very simple method. There is some extra error checking
	 * but otherwise we just send aHostName off to our server (if one exists for
	 * us to talk to) and return whatever the server returns.
	 */
	@Override
	public synchronized String lookup(String aHostName) {
		if (aHostName == null || aHostName.length() == 0)
			return null;

		if (socket == null)
			return null;

		sendChunk(aHostName);
		return getChunk();
    }
}
