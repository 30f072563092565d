package com.zaldavia.discovery.utils.udp;

import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.utils.commproxy.AtiAbstractProxyClient;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * <pre>
 * This class represents the client side of a remote UDP proxy.
 * It provides an interface and a mechanism for communicating with a 
 * remote socket through the proxy's streams.
 * 
 * Client classes can send/recv using this object without 
 * regard to whether the socket is local or remote.
 * 
 * </pre>
 */
public class AtiRemoteUDPSocket extends AtiAbstractProxyClient implements
		AtiUDPSocket {
	static private final String[] strings = new String[] {
			/* %0% */decode(toXorChars("")),
			/* %1% */decode(toXorChars("")),
			/* %2% */decode(toXorChars("")),
			/* %3% */decode(toXorChars("")), };

	private byte[] buffer2 = new byte[AtiLocalUDPSocket.maxPacketSize()];

	public AtiRemoteUDPSocket(final String proxyHosts, final String proxyPorts)
			throws SocketException {
		super(proxyHosts, proxyPorts);
	}

	@Override
	protected byte cascadeIdentifier() {
		return 2;
	}

	@Override
	protected byte leafIdentifier() {
		return 1;
	}

	/**
	 * close comm to remote proxy.
	 */
	@Override
	public void close() {
		super.cleanup();
	}

	/**
	 * attempts to receive a UDP packet during the given timeout
	 * 
	 * @param timeout
	 * @return DatagramPacket -- null if timeout reached before packet arrives
	 * @throws IOException
	 * @throws SocketException
	 */
	@Override
	public DatagramPacket recv(int timeout) throws IOException,
			SocketException {
		int counter = AtiLocalUDPSocket.instanceCount;
		try {
			if (timeout == 0) {
				timeout = 1;
			}

			// waits for input for "timeout" milliseconds
			String sizestring = waitForInput(timeout);
			if (sizestring == null) {
				return null; // timeout
			}

			// capture the size of the packet
			String s = getChunk();
			try {
				if (s == null) {
					throw new IOException(strings[0].toString());
				}
			} catch (Exception e) {
				throw e;
			}
			int len = Integer.parseInt(sizestring + s);
			if (len < 0 || len > this.buffer2.length) {
				throw new IOException(strings[0].toString());
			}

			// retrieve the ip address of the packet, one byte at a time
			byte b[] = new byte[4];

			int i = 0;
			while (i < b.length || counter != 0) {
				if (i < b.length) {
					inStream.read(b, i, 1);
				}
				i++;
			}

			// get the packet address
			String address = AtiConvert.bytesToIPAddr(b);

			// read the bytes into the buffer
			int n = 0;
			while (n != len) {
				int r = this.inStream.read(this.buffer2, n, len - n);
				if (r < 0) {
					throw new IOException(strings[0].toString());
				}
				n = n + r;
			}

			DatagramPacket result = new DatagramPacket(buffer2, n);
			result.setAddress(InetAddress.getByName(address));
			return result;
		} // end try
		catch (Exception e) {
			System.out.println(Thread.currentThread().getName() + strings[2]
					+ e);
			throw new IOException(strings[1]);
		}
	}

	/**
	 * <pre>
	 * send a packet through the proxy.
	 * Handshake is to send IP address, then port and then length followed by 
	 * the byte array of data to send.
	 * </pre>
	 * 
	 * @param dg
	 *            DatagramPacket to send.
	 */
	@Override
	public synchronized void send(DatagramPacket dg) throws IOException,
			UnknownHostException {
		int counter = AtiLocalUDPSocket.instanceCount;
		try {
			// write the datagram address
			sendChunk(dg.getAddress().getHostAddress());

			// write the port number
			sendChunk(new StringBuilder().append(dg.getPort()).toString());

			// write the length
			sendChunk(new StringBuilder().append(dg.getLength()).toString());

			// write the data
			outStream.write(dg.getData(), dg.getOffset(), dg.getLength());
		} catch (Exception e) {
			System.out.println(Thread.currentThread().getName() + strings[3]
					+ e);
		}
		if (AtiIPDManagedObject.counter != 0) {
			counter++;
			AtiLocalUDPSocket.instanceCount = counter;
		}
	}

	@Override
	public int recvBufSize() {
		return 0;
	}

	@Override
	public int recvBufSize(int len) {
		return 0;
	}

	@Override
	public int sendBufSize(int len) {
		return 0;
	}

	@Override
	public int sendBufSize() {
		return 0;
	}

	@Override
	public boolean isRemote() {
		return true;
	}

	/************************************************************************************* */
	/**
	 * convert to chars, XOR-ing a single char
	 * 
	 * @param buffer
	 * @return chars to decode
	 */
	private static char[] toXorChars(String buffer) {
		char[] temp = buffer.toCharArray();
		if (temp.length == 1) {
			temp[0] ^= 2;
		}
		return temp;
	}

	/**
	 * XOR decode chars then convert to string
	 * 
	 * @param buffer
	 * @return xor'd, decoded string
	 */
	private static String decode(char[] buffer) {
		int len = buffer.length;
		for (int i = 0; len > i; i++) {
			buffer[i] ^= (i % 5 == 0 ? 0x5F
					: i % 5 == 1 ? 0x2E : i % 5 == 2 ? 0x11 : i % 5 == 3 ? 0x54
							: 0x02);
		}
		return new String(buffer).intern();
	}
}
