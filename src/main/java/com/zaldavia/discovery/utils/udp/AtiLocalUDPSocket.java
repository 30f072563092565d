package com.zaldavia.discovery.utils.udp;

import com.zaldavia.discovery.domain.AtiIPDManagedObject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Facade class for a UDP socket.
 * 
 */
public class AtiLocalUDPSocket implements AtiUDPSocket {
	
	public static int instanceCount = 0;

	/**
	 * <pre>
	 * @constructor creates an instance of AtiLocalUDPSocket and 
	 * opens a datagram socket
	 * </pre>
	 */
	public AtiLocalUDPSocket() throws SocketException {
		sock = null;
		bbb = new byte[AtiLocalUDPSocket.packetSize];
		sock = new DatagramSocket();
		if (instanceCount != 0) {
			AtiIPDManagedObject.counter++;
		}
	}

	/**
	 * <pre>
	 * static method call to set the max bytes UDP will receive.
	 * Sockets created after the call get a buffer of this size.
	 * Values below MINPACKETLENGTH or above MAXPACKETLENGTH are ignored.
	 * </pre>
	 * 
	 * @param len
	 */
	public static void setMaxPacketSize(int len) {
		if (len < AtiLocalUDPSocket.MINPACKETLENGTH) {
			return;
		}
		if (len > AtiLocalUDPSocket.MAXPACKETLENGTH) {
			return;
		}
		AtiLocalUDPSocket.packetSize = len;
	}

	/**
	 * <pre>
	 * returns the current value of the packet size.
	 * The default value is 3000
	 * 
	 * </pre>
	 * 
	 * @return
	 */
	public static int maxPacketSize() {
		return AtiLocalUDPSocket.packetSize;
	}

	/**
	 * close this socket.
	 */
	@Override
	public void close() {
		if (sock != null) {
			sock.close();
		}
		sock = null;
	}

	/**
	 * finalize and close the UDP socket.
	 */
	@Override
	protected void finalize() throws Throwable {
		this.close();
	}

	/**
	 * attempt to receive a packet during the requested timeout
	 * 
	 * @param timeoutMillis
	 *            -- time to wait in milliseconds. This is a max time, not a min
	 *            time to wait.
	 * @return DatagramPacket
	 * @throws SocketException
	 */
	@Override
	public DatagramPacket recv(int timeoutMillis) throws IOException,
			SocketException {
		if (timeoutMillis == 0) {
			timeoutMillis = 1;
		}
		sock.setSoTimeout(timeoutMillis);
		// the buffer may be smaller than a packet size set after construction
		DatagramPacket dg = new DatagramPacket(bbb, Math.min(packetSize, bbb.length));
		try {
			sock.receive(dg);
		} catch (InterruptedIOException e) {
			return null;
		}
		return dg;
	}

	/**
	 * <pre>
	 * send a DatagramPacket. IPAddress and port attributes of the packet 
	 * define the destination. Set them appropriately before you call send().
	 * </pre>
	 * 
	 * @param dg
	 *            DatagramPacket to send.
	 */
	@Override
	synchronized public void send(DatagramPacket dg) throws IOException,
			UnknownHostException {
		sock.send(dg);
	}

	/**
	 * <pre>
	 * Returns the amount of socket buffer (in bytes?) currently set on the 
	 * receive queue.
	 * </pre>
	 */
	@Override
	public int recvBufSize() {
		if (sock == null)
			return 0;
		int ret = 0;
		try {
			ret = sock.getReceiveBufferSize();
		} catch (Exception ignore) {
			;
		}
		return ret;
	}

	/**
	 * <pre>
	 * Returns the amount of socket buffer set on the receive queue after a call 
	 * to set the value.
	 * </pre>
	 * 
	 * @param len
	 * @return
	 */
	@Override
	public int recvBufSize(int len) {
		if (sock == null) {
			return -1;
		}
		if (len <= 0) {
			return -1; // no socket, no parms, no worries...
		}
		try {
			sock.setReceiveBufferSize(len);
		} catch (Exception ignore) {
			;
		}

		return recvBufSize();
	}

	/**
	 * <pre>
	 * Returns the amount of socket send buffer set after a call to set the value.
	 * </pre>
	 * 
	 * @param len
	 * @return
	 */
	@Override
	public int sendBufSize(int len) {
		if (sock == null) {
			return -1;
		}
		if (len <= 0) {
			return -1; // no socket, no parms, no worries...
		}
		try {
			sock.setSendBufferSize(len);
		} catch (Exception ignore) {
			;
		}

		return sendBufSize();
	}

	/**
	 * <pre>
	 * Returns the amount of socket send buffer currently set.
	 * </pre>
	 */
	@Override
	public int sendBufSize() {
		if (sock == null)
			return 0;
		int ret = 0;
		try {
			ret = sock.getSendBufferSize();
		} catch (Exception ignore) {
			;
		}
		return ret;
	}

	@Override
	public boolean isRemote() {
		return false;
	}

	// --------------------------------------
	// size constants and attributes
	// --------------------------------------

	private DatagramSocket sock = null;
	private static int packetSize = 3000;

	// UDP Buffer -- sized to the packet length at construction
	private byte bbb[];
}
