/*
 * Pairs a port on the local device, found by interface index, with a port on the switch that
 * discovery finds by the recorded system name. Both ports are then marked linked under one
 * connection id from the discovery. The peer port is looked up first as slot times 1000 plus port
 * id, then by port id alone. When the peer switch or peer port is not found, the local port is
 * still marked linked and tagged with the system name and remote port name, so a later hookup call
 * returns at once.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;

class LinkHookup implements AtiFactoryNames
{
	String sysName;
	int slot;
	int portId;
	AtiLayer2Discovery discovery;
	int remoteIfIndex;
	String remotePortName;
	AtiLayer2Device localDevice;
	int localSlot;
	int localPort;
	int ifIndex;

	/**
	 * Message text for hookup's debug and error output, built once when the class loads.
	 */
	private static final String labels[] = {decodeXor(xorToChars("")),decodeXor(xorToChars("")),decodeXor(xorToChars("")),decodeXor(xorToChars("")),decodeXor(xorToChars("")),decodeXor(xorToChars("")),decodeXor(xorToChars("")),decodeXor(xorToChars("")),decodeXor(xorToChars("")),decodeXor(xorToChars("")),decodeXor(xorToChars("")),decodeXor(xorToChars("")),decodeXor(xorToChars("")),decodeXor(xorToChars(""))};

	protected void hookup(String source, String task)
	{
		Layer2Port port = localDevice.findPortByIndex(ifIndex);
		if (port == null) {
			AtiIPDError.msg(source,task,
						labels[2] + ifIndex + labels[11]
						+ localDevice.getNodeId());
			return;
		}

		// A port that is already paired or tagged is left alone, so calling hookup again does not
		// draw a new connection id.
		if (port.linked) {
			return;
		}

		AtiLayer2Device peerDevice =  discovery.switchWithSysName(sysName);

		if (peerDevice == null) {
			AtiIPDDebug.msg(source,task,
			labels[1] + sysName + labels[9]);
			port.linked = true;
			port.locationTag =  sysName + "" + remotePortName;
			discovery.nextConnectionId();
			return;
		}


		/*
		* Look the peer port up by slot and port first
		*/
		Layer2Port peerside = peerDevice.findPortByIndex(
			(slot * 1000)+ portId);


		/*
		* Fall back to the bare port number
		*/
		if (peerside == null) {
			// Example: slot 2 and port 5 are first looked up as index 2005; if that is absent,
			// port 5 is fetched with getPort.
			AtiIPDDebug.msg(source,task,labels[6] + remotePortName
							+ labels[10] + sysName
							+ labels[0]);
			peerside = peerDevice.getPort(portId);

			if (peerside == null) {
				AtiIPDDebug.msg(source,task,labels[4]);
				port.linked = true;
				port.locationTag =  sysName + "" + remotePortName;
				return;
			}
		}

		// A peer already paired elsewhere keeps its link, and the local port stays unlinked here.
		if (peerside.linked) { return; }

		AtiIPDDebug.msg(source,task,
			labels[12] + port.getPortName()
			+ labels[13] +  localDevice.getNodeId()
			+ labels[5] + peerside.getPortName()
			+ labels[7] + peerDevice.getNodeId());

		// Both ends get the same connection id and point at each other, so the pairing reads the
		// same from either side.
		int connectionId = discovery.nextConnectionId();

		port.peerPort = peerside;
		port.peerDevice = peerDevice;
		port.linked = true;
		port.linkIndex = connectionId;
		port.fallbackLabel = labels[3];

		peerside.peerPort = port;
		peerside.peerDevice = localDevice;
		peerside.linked = true;
		peerside.linkIndex = connectionId;
		peerside.fallbackLabel = labels[8];
	}
	private static char [] xorToChars(String text) {
		char [] a = text.toCharArray();
		if (a.length == 1) {
			a[0] = (char)(a[0] ^ 'E');
		}
		return(a);
	}
	/**
	 * XORs each character in place with a key that repeats every five positions, then interns the
	 * result.
	 */
	private static String decodeXor( char[] chars ) {
		for ( int i = 0, j = chars.length; i < j; ++i ) {
			chars[i] ^= ( i % 5 == 0 ) ? 63 : ( i % 5 == 1 ) ? 24 : ( i % 5 == 2 ) ? 34 : ( i % 5 == 3 ) ? 87 : 69;
		}
		return ( new String( chars ) ).intern();
	}
}
