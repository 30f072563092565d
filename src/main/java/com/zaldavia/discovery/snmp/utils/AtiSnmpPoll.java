package com.zaldavia.discovery.snmp.utils;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.udp.AtiUDPSocket;
import com.zaldavia.discovery.utils.udp.AtiUDPSocketFactory;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * Implementation of AtiSnmpPollInterface that sends and receives raw
 * SNMP PDUs over a UDP socket.
 *
 * @see         AtiSnmpPollInterface
 * @see         AtiSnmpPollBuffered
 * @see         AtiSnmpPollFromFile
 * @see         AtiPdu
 */

public class AtiSnmpPoll implements AtiSnmpPollInterface {

    static final String defaultCommunity = null;
    static final int unset    = -1;
    static final int defaultPort   = 161;

 
    private AtiUDPSocket socket       = null;
    private int port            = 0;
    private int attempts        = 0;
    private int maxAttempts     = 0;
    private int retryLimit      = 0;
    private int timeout         = 0;
    private boolean verbose     = false;

    public AtiSnmpPoll()
    {
        verbose 	  = AtiProperties.config ().getPropertyAsBoolean (encodedStrings[1], encodedStrings[4]);
        maxAttempts   = AtiProperties.config ().getPropertyAsInt (encodedStrings[3], "");
        retryLimit    = AtiProperties.config ().getPropertyAsInt (encodedStrings[0], "");
        timeout       = AtiProperties.config ().getPropertyAsInt (encodedStrings[2], "");
        timeout      *= 1000;
        port		  = AtiSnmpPoll.defaultPort;
        connect ();
     }

    protected void connect()
    {
      try {
          socket = AtiUDPSocketFactory.getUDPSocket(); 
      }
      catch (Exception ex) {
      }
    }

    /**
     * Internal method which counts reconnect attempts and retries opening
     * the socket, sleeping a growing interval before each try.
     *
     */
    private void reconnect()
    {
	int sleepInt = 0;
	String thd = Thread.currentThread().getName();

        attempts++;
        if (verbose)
           System.out.println (encodedStrings[10] + attempts + encodedStrings[9] + thd);
	while (true)
	{
          sleepInt++;
          if (verbose)
            System.out.println (encodedStrings[8] + sleepInt + encodedStrings[6] + thd);
	  try
	  {
	    Thread.sleep (timeout * sleepInt);
	  }
	  catch (Exception ignore)
	  {
	  }

          close ();
          connect ();
          if (viable ())
	  {
	    if (verbose)
              System.out.println (encodedStrings[11] + thd);
            break;
          }
	  if (sleepInt < retryLimit)
	    continue;

          if (verbose)
            System.out.println (encodedStrings[5] + thd);
          break;
	}

	if (attempts < maxAttempts)
	    return;

        if (verbose)
            System.out.println (encodedStrings[7] + thd);
    }

    /**
     * Gets a '<b><i>Pdu</i></b>' object from the current socket that is
     * associated with the polling instance.
     * <p>
     * The 'encoded' Pdu received by the socket is processed using the
     * Pdu's preDecodeSNMP() method and the resulting components are
     * loaded into the '<b><i>Pdu</i></b>' instance attributes.
     *
     * @param  waitMillis       amount to wait for a pdu to arrive
     * @return                  the newly updated Pdu instance, or null
     * @exception IOException   socket network I/O error
     * @see    AtiPdu
     */
	@Override
	public AtiPdu recv(int waitMillis) throws IOException, SocketException
	{
		AtiPdu pdu = null;
		DatagramPacket dp = null;

        if (!(viable ()))
            throw new SocketException (encodedStrings[12]);
 
		try
		{
			dp = socket.recv(waitMillis);
		}
		catch (SocketException ex)
		{
			if (!(socket.isRemote ()))
                            throw ex;

			if (attempts < maxAttempts) {
                            reconnect ();
                        }
                        else { 
                            throw ex;
		        }
		}
	
		if (dp == null)
		{
			return null;
		}
		ByteArrayInputStream  in = new ByteArrayInputStream (dp.getData (), 0, dp.getLength ());
		
		AtiDiscoveryState state = AtiDiscoveryState.getState ();

		pdu = ((state == null) ? new AtiPdu() : state.getPdu ());
		
	    try
		{
			pdu.setHost (dp.getAddress ().getHostAddress ());
		}
		catch (Exception itele)
		{
			pdu.setHost (encodedStrings[13]);
                }
		
		try
		{
			pdu.setPort (dp.getPort ());
		}
		catch (Exception itel)
		{
			pdu.setPort (0);
                }
				
	    	pdu.preDecodeSNMP (in);
	
	    	pdu.setNetworkBytes (dp.getLength ());
	
	    	return pdu;
	}
    
    /**
     * Closes the internal '<b><i>UDP Socket</i></b>' instance associated
     * with this object.
     */
@Override
public void close ()
    {
	    if (socket != null)
		{
	    	try
			{
                 socket.close ();
			}
			catch (Exception e)
			{
			}
		}
	    socket = null;
    }

  @Override
  protected void finalize() throws Throwable {
     close ();
  }

    /*
     * Sends a pdu to the default port.
     */
public int send (AtiPdu toBeSent) throws IOException, UnknownHostException
{
    return send (toBeSent, port, unset, defaultCommunity);
}

    /*
     * Sends a pdu to the given port.
     */
public int send (AtiPdu toBeSent, int port) throws IOException, UnknownHostException
{
    return send (toBeSent, port, unset, defaultCommunity);
}

    /*
     * Sends a pdu to the default port.
     */
@Override
public int send (AtiPdu toBeSent, int reqId, String community)
throws IOException, UnknownHostException
{
    return send (toBeSent, this.port, reqId, community);
}

    /**
     * Sends a '<i><b>Pdu</b></i>' object (which is passed in) to the
     * host indicated in the object, at the given port.
     *
     * <p>The Pdu's encodeSNMP() method is invoked and the resulting
     * bytes are sent in a UDP datagram. Nothing is sent and zero is
     * returned if the socket is not viable.
     *
     * @see AtiPdu
     *
     * @param toBeSent                  the '<i>Pdu</i>' to be sent.
     * @param port                      the UDP port number to send the Pdu to.
     * @return                          Number of bytes sent.
     * @exception IOException           if pdu or socket problems occur.
     * @exception UnknownHostException  if target '<i>Host entity</i>' is not found.
     */
@Override
public synchronized int send (AtiPdu toBeSent, int port, int reqId, String community)
throws IOException, UnknownHostException
{
    if (!viable ()) {
        if (verbose)
           System.out.println (encodedStrings[14]);
        return 0;
    }
      
    byte buf [] = (toBeSent.encodeSNMP ());

    toBeSent.setPort (port);

    DatagramPacket dp = new DatagramPacket (buf, buf.length, InetAddress.getByName (toBeSent.getHost ()), port);

    socket.send (dp);

    toBeSent.setNetworkBytes (buf.length);
    return buf.length;
}

    /**
     * Determines if underlying socket is viable.
     *
     * @return              True if socket is OK.
     *
     */
@Override
public boolean viable ()
    {
       if (socket == null) {
           return false;
       } 
       return true;
    }


    /**
     * Returns current platform TCP/UDP receive socket buffer size. 
     *
     */
@Override
public int recvBufSize ()
    {
       if (socket == null) {
           return 0;
       } 
       return socket.recvBufSize();
    }

    /**
     * Sets current platform TCP/UDP socket receive buffer size.
     * A value of zero (0) is returned on failure (not connected).
     *
     * @param bufsize		The size of the buffer size.  Use a multiple of MTU.
     * @return       int	The size actually set by the socket.
     *
     */
@Override
public int recvBufSize (int bufsize)
    {
       if (socket == null) {
           return 0;
       } 
       if (bufsize <= 0) {
           return 0;
       } 
       return socket.recvBufSize(bufsize);
    }


    /**
     * Returns current TCP/UDP outgoing socket buffer send size. 
     *
     */
@Override
public int sendBufSize ()
    {
       if (socket == null) {
           return 0;
       } 
       return socket.sendBufSize();
    }

    /**
     * Sets current platform TCP/UDP socket outgoing send buffer size.
     * A value of zero (0) is returned on failure (not connected).
     *
     * @param bufsize		The size of the buffer size.  Use a multiple of MTU.
     * @return       int	The size actually set by the socket.
     *
     */
@Override
public int sendBufSize (int bufsize)
    {
       if (socket == null) {
           return 0;
       } 
       if (bufsize <= 0) {
           return 0;
       } 
       return socket.sendBufSize(bufsize);
    }


    /**
     * Returns the number of items currently stored in the internal queue
     * managed by this polling mechanism.  (-1 is returned if NO internal
     * queue is being managed)
     *
     * @return  int			Number of items in queue or -1.
     */
    @Override
    public int size()
    {
        return -1;
    }

    /**
     * Not used in base class instance of this interface.
     */
    @Override
    public void setRequestIds(Hashtable<Integer, AtiIPDHost> inReqIds)
    {
    }


      private static final String[] encodedStrings = new String[] {
         AtiSnmpPoll.decodeString(AtiSnmpPoll.decodeChars("")),
         AtiSnmpPoll.decodeString(AtiSnmpPoll.decodeChars("")),
         AtiSnmpPoll.decodeString(AtiSnmpPoll.decodeChars("")),
         AtiSnmpPoll.decodeString(AtiSnmpPoll.decodeChars("")),
         AtiSnmpPoll.decodeString(AtiSnmpPoll.decodeChars("")),
         AtiSnmpPoll.decodeString(AtiSnmpPoll.decodeChars("")),
         AtiSnmpPoll.decodeString(AtiSnmpPoll.decodeChars("")),
         AtiSnmpPoll.decodeString(AtiSnmpPoll.decodeChars("")),
         AtiSnmpPoll.decodeString(AtiSnmpPoll.decodeChars("")),
         AtiSnmpPoll.decodeString(AtiSnmpPoll.decodeChars("")),
         AtiSnmpPoll.decodeString(AtiSnmpPoll.decodeChars("")),
         AtiSnmpPoll.decodeString(AtiSnmpPoll.decodeChars("")),
         AtiSnmpPoll.decodeString(AtiSnmpPoll.decodeChars("")),
         AtiSnmpPoll.decodeString(AtiSnmpPoll.decodeChars("")),
         AtiSnmpPoll.decodeString(AtiSnmpPoll.decodeChars(""))};


    private static char[] decodeChars(String str) {
        char[] ret = str.toCharArray();
        if (ret.length == 1) 
            ret[0] ^= 123;
        return ret;
    }
    
    private static String decodeString(char[] encStr) {
        int len = encStr.length;
        for (int i=0; len > i; ++i) { 
            int mag;
            switch (i % 5) {
                case 0: 
                    mag = 0x4a;
                    break;
                case 1: 
                    mag = 0x79;
                    break;
                case 2: 
                    mag = 0x28;
                    break;
                case 3: 
                    mag = 0x23;
                    break;
                 default:
                    mag = 0x7b;
                    break;
            }
            encStr[i] ^= mag;
        }
        String tmp = new String(encStr);
        return tmp.intern();
    }
}
