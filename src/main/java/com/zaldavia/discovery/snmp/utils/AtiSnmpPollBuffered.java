package com.zaldavia.discovery.snmp.utils;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.queue.AtiQueue;

import java.io.IOException;
import java.util.Hashtable;

/**
 * This class extends AtiSnmpPoll to buffer received SNMP PDUs.
 * <UL>
 * <LI>Each instance starts its own thread, in the ThreadGroup of the
 * thread that created it, which runs the <i>run()</i> method of this class.</LI>
 * <LI>That thread repeatedly calls AtiSnmpPoll.recv() and inserts each
 * received Pdu into an internal queue, from which the recv() method
 * (override) of this class returns them.</LI>
 * <LI>When a receive error ends the thread, this instance is queued
 * as an end marker so that recv() throws an IOException.</LI>
 * </UL>
 * <p>
 * If a table of request ids has been set, the query state of the host
 * matching a received Pdu's request id is flagged as having a response
 * waiting.
 *
 * @see		AtiSnmpPollInterface
 * @see     AtiSnmpPoll
 * @see     AtiSnmpPollFromFile
 *
 */

public class AtiSnmpPollBuffered extends AtiSnmpPoll implements Runnable
{
    private static final String[] encodedStrings = new String[] {
       AtiSnmpPollBuffered.decodeString(AtiSnmpPollBuffered.decodeChars("")),
       AtiSnmpPollBuffered.decodeString(AtiSnmpPollBuffered.decodeChars("")),
       AtiSnmpPollBuffered.decodeString(AtiSnmpPollBuffered.decodeChars(""))};

    AtiQueue queue		  = new AtiQueue();
    Thread worker         = null;

    private Hashtable<Integer, AtiIPDHost> requestHosts = new Hashtable<> ();


    /***** AtiSnmpPollBuffered ()

    Constructor which starts the thread that receives PDUs from the
    socket and puts them on the internal queue. The thread runs in
    the ThreadGroup of the calling thread.

    *****/

    public AtiSnmpPollBuffered ()
    {
	worker        = new Thread (Thread.currentThread ().getThreadGroup (), this, encodedStrings[0]);
	worker.start ();
    }


    /***** recv ()

    Override of AtiSnmpPoll.recv() which takes the next Pdu from the
    internal queue, waiting up to 'waitMillis' (a value of 0 is treated
    as 1). Returns null if nothing arrives, and throws an IOException
    if the queue fails or the receiving thread has ended.

    *****/

    @Override
    public AtiPdu recv (int waitMillis)
    throws IOException
    {
        Object response;
	if (waitMillis == 0) {
	    waitMillis = 1;
	}

	try {
	    response = queue.getQ (waitMillis);
	}
	catch (Exception sie)
	{
	    throw new IOException(encodedStrings[2]);
	}
	if (response == null) {
	   return null;
	}

	if (this == response)
	{
	    throw new IOException (encodedStrings[1]);
	}

	return (AtiPdu) response;
    }

	
    /***** void run ()

    Receives PDUs from the superclass socket and puts them on the
    internal queue. On a receive error this instance is queued as an
    end marker and the thread ends.

    *****/

    @Override
    public void run ()
    {
	AtiPdu p = null;
	do
	{
	    try
	    {
		p = super.recv (10000);

		if (p == null) {
		    continue;
		}
	    }
	    catch (Exception e)
	    {
		break;
	    }

            try {
               if (requestHosts != null) {
                   Integer intREQ = new Integer(p.getReqId());
                   AtiIPDHost nextHost = requestHosts.get(intREQ);
                   if (nextHost != null) {
                      AtiIPDSNMPQueryState hostState = nextHost.queryState();
                      if (hostState != null) {
                          hostState.responseWaiting = true;
                      }
                   }
               }
            } catch (Exception xxe) { }
    
	    queue.putQ (p);
	}
	while (true);

	queue.putQ (this);

	return;
    }

    /**
     * Returns the number of items currently stored in the
     * internal queue managed by this buffered polling
     * mechanism.
     *
     * @return  int                 Number of items in queue or -1.
     */
@Override
public int size()
    {
        if (queue == null) {
           return -1; 
        }
        return queue.size();
    }

    /**
     * Sets the table mapping request ids to hosts. When a Pdu with
     * one of these request ids is received, the host's query state
     * is flagged as having a response waiting.
     *
     * @param inReqIds             Hashtable of request ids to hosts.
     */
@Override
public void setRequestIds(Hashtable<Integer, AtiIPDHost> inReqIds) {
   requestHosts = inReqIds;
   return;
}


      private static char[] decodeChars(String str) {
        char[] ret = str.toCharArray();
        if (ret.length == 1) 
            ret[0] ^= 117;
        return ret;
    }
    
    private static String decodeString(char[] encStr) {
        int len = encStr.length;
        for (int i=0; len > i; ++i) { 
            int mag;
            switch (i % 5) {
                case 0: 
                    mag = 0x11;
                    break;
                case 1: 
                    mag = 0x5;
                    break;
                case 2: 
                    mag = 0x40;
                    break;
                case 3: 
                    mag = 0x6b;
                    break;
                 default:
                    mag = 0x75;
                    break;
            }
            encStr[i] ^= mag;
        }
        String tmp = new String(encStr);
        return tmp.intern();
    }
}
