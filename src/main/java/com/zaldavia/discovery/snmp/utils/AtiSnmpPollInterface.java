package com.zaldavia.discovery.snmp.utils;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * Interface for network communication using AtiPdu
 * objects.  See class implementation docs for more details.
 *
 * @see         AtiSnmpPoll
 * @see         AtiSnmpPollBuffered
 * @see         AtiSnmpPollFromFile
 * @see         AtiPdu
 */

public interface AtiSnmpPollInterface {


    /**
     * Gets a '<b><i>Pdu</i></b>' object from the current socket that is
     * associated with the polling instance.
     *
     * @param  waitMillis       amount to wait for a pdu to arrive
     * @return                  the newly updated Pdu instance, or null
     * @exception IOException   socket network I/O error
     * @see    AtiPdu
     */

public AtiPdu recv(int waitMillis) throws IOException, SocketException;

    /**
     * Closes the internal socket instance associated
     * with this object.
     */
public void close ();


    /*
     * Sends a pdu to the default port.
     *
     * @param toBeSent               The pdu to send.
     * @return       intCtr		     Number of bytes sent out.
     */
public int send (AtiPdu toBeSent, int reqId, String community)
throws IOException, UnknownHostException;

    /**
     * Sends a '<i><b>Pdu</b></i>' object (which is passed in) to the
     * host indicated in the object, at the given port.
     *
     * @see AtiPdu
     *
     * @param toBeSent                  the '<i>Pdu</i>' to be sent.
     * @param port                      the UDP port number to send the Pdu to.
     * @return                          Number of bytes sent.
     * @exception IOException           if pdu or socket problems occur.
     * @exception UnknownHostException  if target '<i>Host entity</i>' is not found.
     */
public int send (AtiPdu toBeSent, int port, int reqId, String community)
   throws IOException, UnknownHostException;

    /**
     * Determines if underlying socket is viable.
     *
     * @return              True if socket is OK.
     *
     */
public boolean viable ();


    /**
     * Returns current platform TCP/UDP receive socket buffer size.
     *
     */
public int recvBufSize ();

    /**
     * Sets platform TCP/UDP socket incoming receive buffer size.
     * A value of zero (0) is returned on failure (not connected).
     *
     * @param bufsize		The size of the buffer size.  Use a multiple of MTU.
     * @return       int	The size actually set by the socket.
     *
     */
public int recvBufSize (int bufsize);


    /**
     * Returns current platform TCP/UDP outgoing socket buffer send size.
     *
     */
public int sendBufSize ();

    /**
     * Sets current platform TCP/UDP socket outgoing send buffer size.
     * A value of zero (0) is returned on failure (not connected).
     *
     * @param bufsize		The size of the buffer size.  Use a multiple of MTU.
     * @return       int	The size actually set by the socket.
     *
     */
public int sendBufSize (int bufsize);


    /**
     * Returns the number of items currently stored in the internal queue
     * managed by this polling mechanism.  (-1 is returned if NO internal
     * queue is being managed)
     *
     * @return  int			Number of items in queue or -1.
     *
     */
public int size();

    /**
     * Sets the table mapping request ids to the hosts they were sent to.
     *
     */

public void setRequestIds(Hashtable<Integer, AtiIPDHost> requestHosts);

}
