package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDProgress;

import java.util.Vector;

public class AtiLayer2DiscoveryMaster extends AtiLayer2Discovery{

	String tag = labels[6];
	private boolean active = true;
	protected Vector<Object> savedLayer2Hosts = new Vector<>();
	private static final String[] labels = { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(
					decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), };
	
	public AtiLayer2DiscoveryMaster(AtiIPDDiscovery parent) {
		super(parent);
	}

	@Override
	public void monitorProgress() {
		if (active) {
		super.monitorProgress();
	}
	}
	
	/**
	 * Once the gather phase has finished, creates the unconnected IPs and
	 * reports progress before handing over to the parent.
	 */
	@Override
	public void monitorProgress_finished() {
		if (active) {
			createUnconnectedIPs();
			AtiIPDProgress.msg(getTag(), name, labels[5], new Object[0]);
		super.monitorProgress_finished();
		} else
			AtiIPDDebug.msg(getTag(), name, labels[4]);
	}

	@Override
	public void monitorProgress_report() {
		if (active) {
			buildSwitchGroups();
			writeSwitchGroups();
			super.monitorProgress_report();
		} else
			AtiIPDDebug.msg(getTag(), name, labels[3]);
	}
	
	/**
	 * Directs hosts that are layer 2 nodes to the layer 2 processing; all
	 * other hosts are queued for the ping sweep.
	 */
	@Override
	public Object acceptHost(AtiIPDHost host) {
		Object status = host.node.savedVendorInfo().get(labels[2]);

		Object obj = null;

		/*
		 * A host is treated as a layer 2 node if it is a bridge or has saved
		 * vendor info.
		 */
		if (host.node.isBridge() || status != null) {

			AtiIPDDebug.msg(host, name, labels[0]);
			obj = primAcceptHost(host);

			/*
			 * obj can be null if the host is not assigned to a switch group.
			 */
			if (obj != null) {
				saveHost((AtiLayer2Host) obj);

				if (!active)
				{
					/*
					 * create a new host so that it can be kept separately
					 */
					savedLayer2Hosts.addElement(primAcceptHost(host));
				}
			}
			return obj;
		} else
		{
			AtiIPDDebug.msg(host, name, labels[1]);

			/*
			 * add the ip to the list of ips that need to be ping swept for in
			 * the layer2 discovery phase
			 */
			if (host.subnet() != null) agent.unbuiltIPs().put(host.address(), host.subnet().address());

			if (host.node.isRouter()) {
				/*
				 * add the router's interfaces to the routed interfaces.
				 */
				addRoutedInterfaces(host, host.node.shipment());
			}
			return null;
		}
	}

	/**
	 * Returns the logging tag that should be used.
	 */
	@Override
	String getTag() {
		return tag;
	}
	
	private static char[] decodeChars(String crypto){
		char[] ca = crypto.toCharArray();
		if(ca.length == 1)
			ca[0] = (char)(ca[0] ^ 99);
		return ca;
	}

	private static String decodeString(char[] ca){
		for(int i = 0;i < ca.length; i++){
			switch(i % 5){
			case 0: ca[i] = (char)(ca[i] ^ 114);
			break;
			case 1: ca[i] = (char)(ca[i] ^ 43);
			break;
			case 2: ca[i] = (char)(ca[i] ^ 55);
			break;
			case 3: ca[i] = (char)(ca[i] ^ 59);
			break;
			default: ca[i] = (char)(ca[i] ^ 99);
			}
		}
		return new String(ca).intern();    
	}
}
