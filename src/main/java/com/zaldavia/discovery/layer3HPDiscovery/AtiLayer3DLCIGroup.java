/*
 * Holds two record types that FrameRelayDlciDiscovery fills while it polls frame relay DLCI
 * counters. One holds a DLCI's current and previous counter readings with their deltas; the other
 * holds a router's SNMP GET request with its answer and timeout bookkeeping.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.snmp.protocol.AtiPdu;

/**
 * The members of a frame relay DLCI group that FrameRelayDlciDiscovery polls:
 * the DLCIs with their traffic counters and the routers with their requests.
 */
class AtiLayer3DLCIGroup {

	/** One DLCI of the group: the connection it belongs to and its traffic between polls. */
	static class groupDLCI {
		FrameRelayDlciDiscovery group;
		RouteCollector connection;
		/**
		 * Each reading has a last value beside it, so the deltas for one poll interval can be
		 * taken from the two.
		 */
		long timestamp, lastTimestamp, elapsed;
		long inCount, lastInCount, inDelta;
		long outCount, lastOutCount, outDelta;
		long totalDelta;
		long[] differences;
		long[] percentages;

		groupDLCI(FrameRelayDlciDiscovery group, RouteCollector connection) {
			this.group = group;
			this.connection = connection;
		}
	}

	/** One router of the group: the request that reads its DLCI counters and its answer state. */
	static class groupRouter {
		FrameRelayDlciDiscovery group;
		boolean primary;
		AtiLayer3Router router;
		AtiPdu request;
		/**
		 * A router starts active, unanswered and with no timeouts.
		 */
		boolean active = true;
		boolean answered;
		int reqId;
		int slot;
		int timeouts;

		groupRouter(FrameRelayDlciDiscovery group, boolean primary, AtiLayer3Router router) {
			this.group = group;
			this.primary = primary;
			this.router = router;
			// The request is built once per router from its address, community and SNMP port, then
			// set to GET.
			request = new AtiPdu(router.ipAddress, router.host.community(), 0);
			request.setPort(router.host.snmpPort());
			request.setMsgTypeGet();
		}
	}
}
