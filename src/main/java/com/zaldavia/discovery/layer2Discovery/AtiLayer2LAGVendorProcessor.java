package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.vendorcore.AtiIPDVendorProcessor;

import java.util.Enumeration;
import java.util.Vector;

public class AtiLayer2LAGVendorProcessor extends AtiIPDVendorProcessor {

	AtiLayer2Discovery layer2Discovery;

	private static String logTag;

	static {
		logTag = decodeChars(xorChars(""));
	}

	public AtiLayer2LAGVendorProcessor(AtiIPDDiscovery parent, AtiLayer2Discovery layer2) {
		super(parent);
		layer2Discovery = layer2;
	}

	// ============================Layer2Host FUNCTION (INTERFACE)==========================

	/**
	 * Passes the finished host to its vendor extension and records it in the
	 * layer 2 discovery.
	 */
	@Override
	public void finishedHost(AtiIPDHost host) {
		AtiLayer2Host l2host = (AtiLayer2Host) host;

		/**
		 * If we are allowed to process this host then pass it onto the proper
		 * vendor extension for processing.
		 */
		if (!l2host.discard() && getVendorExtension(l2host) != null)
			getVendorExtension(l2host).finishedHost(l2host);

		/** record the host in the l2 discovery facility */
		layer2Discovery.recordHost(this, l2host);
	}

	@Override
	public String name() {
		return labels[5];
	}

	@Override
	public String propertyPrefix() {
		return labels[2];
	}

	// =============================LAG GROUP FUNCTION==============================

	/**
	 * Links together the ports of every aggregator of every aggregation
	 * participant.
	 */
	public void processLinkAggregation() {
		for (Enumeration e = layer2Discovery.aggParticipants().elements(); e.hasMoreElements();) {
			AtiLayer2Device device = (AtiLayer2Device) e.nextElement();

			AtiIPDDebug.msg(logTag, name,(labels[3] + device.getNodeId()));

			for (Enumeration agg = device.aggregators().elements(); agg.hasMoreElements();) {
				Layer2Node aggregator = (Layer2Node) agg.nextElement();
				try {
					processAggregator(device, aggregator);
				} catch (Exception e2) {
					AtiIPDError.msg(logTag, name,(labels[4] + aggregator.portId),e2);
				}
			}
		}

	}

	/**
	 * Links the default port of this aggregator with the matching port of the
	 * peer device. If the peer is not an aggregation participant, the rarp
	 * table is consulted instead.
	 */
	private void processAggregator(AtiLayer2Device device, Layer2Node aggregator) {
		AtiIPDDebug.msg(logTag, name,(labels[6] + aggregator.portId));

		if (aggregator.defaultPort == null) {
			AtiIPDDebug.msg(logTag, name,(labels[20]));
			return;
		}
		
		if (aggregator.defaultPort.linked) {
			AtiIPDDebug.msg(logTag, name,(labels[16]));
			return;
		}
		
		Vector portGroup = new Vector();

		/* build a vector of ports that are members of this port channel */
		for (Enumeration r = aggregator.entries.elements(); r.hasMoreElements();) {
			portGroup.add(((NeighborEntry) r.nextElement()).remoteName);
			}

		aggregator.defaultPort.macList = portGroup;

		/**
		 * Look up the entries in the aggregation ports of the peer device that
		 * the aggregator's address points to.
		 */
		aggregation: do {

			if (aggregator.address == null) {
				AtiIPDDebug.msg(logTag, name,(labels[19]));
				break aggregation;
			}
			
			/** this is the default peer device referenced by the this node */
			AtiLayer2Device peer = layer2Discovery.aggParticipants().get(aggregator.address);

			if (peer == null) {
				AtiIPDDebug.msg(logTag, name,(labels[18] + aggregator.address));
				processRarpEntry(device, aggregator);
				break aggregation;
			}
			
			AtiIPDDebug.msg(logTag, name,(labels[14] + peer.getNodeId()));

			/** this is a mapped port belonging to the peer */
			NeighborEntry aggRemap = null;

			/**
			 * use the first entry that maps to a usable port of the peer
			 */
			for (Enumeration s = aggregator.entries.elements(); s.hasMoreElements();) {
				NeighborEntry entry = (NeighborEntry) s.nextElement();

				if (entry == null) {
					AtiIPDDebug.msg(logTag, name,(labels[11]));
					continue;
				}

				if (peer.aggPorts() == null) {
					AtiIPDDebug.msg(logTag, name,(labels[7]));
					continue;
				}

				aggRemap = peer.aggPorts().get("" + entry.remoteType);

				if (aggRemap == null) {
					AtiIPDDebug.msg(logTag, name,(labels[12]+ entry.remoteType + labels[9]+entry.remotePort));
					continue;
				}
				
				if (aggRemap.owner == null) {
					AtiIPDDebug.msg(logTag, name,(labels[8]));
					continue;
				}
				
				if (aggRemap.owner.defaultPort == null) {
					AtiIPDDebug.msg(logTag, name,(labels[13]));
					continue;
				}

				break;
			}

			/** no entry matched a usable port of the peer */
			if (aggRemap == null || aggRemap.owner == null || aggRemap.owner.defaultPort == null) {
				AtiIPDDebug.msg(logTag, name,(labels[15]));
				return;
			}

			int connectId = layer2Discovery.nextConnectionId();

			aggregator.defaultPort.peerPort = aggRemap.owner.defaultPort;
			aggregator.defaultPort.peerDevice = peer;

			aggregator.defaultPort.linked = true;
			aggregator.defaultPort.linkIndex = connectId;

			aggRemap.owner.defaultPort.peerPort = aggregator.defaultPort;
			aggRemap.owner.defaultPort.peerDevice = aggregator.device;

			aggRemap.owner.defaultPort.linked = true;
			aggRemap.owner.defaultPort.linkIndex = connectId;

			/** Print something out */
			AtiIPDDebug.msg(logTag, name,( labels[17]
					+ aggregator.device.getNodeId() + "" + aggregator.defaultPort.level + labels[10] + aggRemap.owner.device.getNodeId() + "" + aggRemap.owner.defaultPort.level));

			return;
		} while (false);
	}

	private void processRarpEntry(AtiLayer2Device device, Layer2Node aggregator) {
		Layer2Port port = aggregator.defaultPort;

		/**
		 * If the peer address is known from rarp, mark the default port as a
		 * linked uplink.
		 */
		String peer = aggregator.address;
		Vector peerGroup = (Vector) layer2Discovery.rarp().get(peer);

		if (peerGroup != null) {

			port.isUplink = true;
			port.vlanName = peer;
			port.linked = true;

			layer2Discovery.markAddressLinked(peer);

			AtiIPDDebug.msg(logTag, name,(labels[1]
					+ aggregator.device.getNodeId() + "" + aggregator.defaultPort.level + labels[0]
					+ peer + "" + (String) peerGroup.firstElement()));

		}
	}

	private static char[] xorChars(String crypto){
		char[] ca = crypto.toCharArray();
		if(ca.length == 1)
			ca[0] = (char)(ca[0] ^ 39);
		return ca;
	}

	private static String decodeChars(char[] ca){
		for(int i = 0;i < ca.length; i++){
			switch(i % 5){
			case 0: ca[i] = (char)(ca[i] ^ 85);
			break;
			case 1: ca[i] = (char)(ca[i] ^ 62);
			break;
			case 2: ca[i] = (char)(ca[i] ^ 122);
			break;
			case 3: ca[i] = (char)(ca[i] ^ 13);
			break;
			default: ca[i] = (char)(ca[i] ^ 39);
			}
		}
		return new String(ca).intern();    
	}

	private static final String[] labels = { decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")),
			decodeChars(xorChars("")), };

}
