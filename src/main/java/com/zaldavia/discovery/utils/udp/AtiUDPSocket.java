package com.zaldavia.discovery.utils.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.UnknownHostException;

public interface AtiUDPSocket {
	
	public static final int MINPACKETLENGTH = 3000;
	public static final int MAXPACKETLENGTH = 65000;

	/**
	 * close the socket
	 */
	public void close();

	/**
	 * try to receive a packet of data in timeoutMillis number of milliseconds
	 * or less
	 * 
	 * @param timeoutMillis
	 * @return DatagramPacket or null
	 * @throws IOException
	 * @throws SocketException
	 */
	public DatagramPacket recv(int timeoutMillis) throws IOException,
			SocketException;

	/**
	 * send the DatagramPacket from the UDPSocket
	 * 
	 * @param dgp
	 * @throws IOException
	 * @throws UnknownHostException
	 */
	public void send(DatagramPacket dgp) throws IOException,
			UnknownHostException;

	/**
	 * return the size of the receive buffer in bytes
	 * 
	 * @return
	 */
	public int recvBufSize();

	/**
	 * return the size of the send buffer in bytes
	 * 
	 * @return
	 */
	public int sendBufSize();

	/**
	 * sets the receive buffer to length len
	 * 
	 * @param len
	 * @return
	 */
	public int recvBufSize(int len);

	/**
	 * sets the send buffer to length len
	 * 
	 * @param len
	 * @return
	 */
	public int sendBufSize(int len);

	/**
	 * Returns TRUE if this AtiUDPSocket is an AtiRemoteUDPSocket
	 * 
	 * @return TRUE or FALSE
	 */
	public boolean isRemote();

}
