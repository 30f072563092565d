/*
 * Primes hosts with ICMP echoes and later hands them back to discovery. addHost records a host and
 * pings it at once; unless the interval was -1, it also queues the address and the current time as
 * a pair. A thread started by the constructor takes pairs off the shared queue, sleeps out the
 * rest of the interval, pings again and requeues the pair. proceed passes every recorded host to
 * finishedHostPriming and makes addHost refuse further hosts. cleanup closes the socket and feeds
 * the thread nulls so it returns.
 */
package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.core.icmp.AtiIcmpPing;
import com.zaldavia.core.icmp.AtiIcmpSocketFactory;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.utils.queue.AtiQueue;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;

import java.util.Vector;

public class AtiIPDPingPrimer
implements Runnable
{
	/**
	 * Holds alternating entries, an Integer address then a Long time in milliseconds. Each pair is
	 * put or taken inside synchronized(queue), so two threads cannot interleave pairs.
	 */
	AtiQueue queue;
	/**
	 * Hosts added since construction or since the last proceed or cleanup, guarded by this
	 * object's lock.
	 */
	Vector<AtiIPDHost> hosts;
	private AtiIcmpPing icmpPing;
	private int pingIntervalMs;
	private boolean stopped;
	private boolean skipQueue;			// set when the ping interval is -1
	boolean proceeding;
	Thread thread;
	AtiIPDDiscovery discovery;
	private static final String label;
	private static final String[] strings;

	static
	{
		label = decodeString( xorChars( "" ) );

		strings = new String[] {
			decodeString( xorChars( "" ) ),
			decodeString( xorChars( "" ) ),
			decodeString( xorChars( "" ) ),
			decodeString( xorChars( "" ) ),
			decodeString( xorChars( "" ) ),
			decodeString( xorChars( "" ) ),
			decodeString( xorChars( "" ) ),
			decodeString( xorChars( "" ) ),
			decodeString( xorChars( "" ) )
		};
	}

	// Constructors
	public AtiIPDPingPrimer( AtiIPDDiscovery disc, int pingInterval )
	{
		int traceMod = AtiEntityMIBRecord.traceEnabled;

		stopped = false;
		proceeding = false;
		discovery = disc;
		skipQueue = false;
		// With -1, addHost pings each host once and queues nothing, so the thread gets no hosts to
		// repeat.
		if( pingInterval == -1 )
			skipQueue = true;

		queue = new AtiQueue();
		hosts = new Vector<AtiIPDHost>();
		icmpPing = AtiIcmpSocketFactory.getIcmpSocket(0xff, AtiDiscoveryState.getState().debugBufferAllocation);
		// Without a socket, the constructor logs and returns before starting the thread, and
		// addHost then refuses every host.
		if( icmpPing == null )
		{
			Object[] msgFmts = { };
			AtiIPDError.msg( strings[3], strings[4], msgFmts );
			return;
		}

		// The interval is given in seconds, so 5 becomes 5000 ms.
		pingIntervalMs = pingInterval * 1000;

		thread = new Thread( Thread.currentThread().getThreadGroup(), this, strings[2] );
		thread.start();
		if( traceMod != 0 )
			++AtiIPDManagedObject.counter;
	}

	// Public methods
	public synchronized void cleanup()
	{
		// stopped is set first so the thread, once it has its pair, returns instead of pinging.
		stopped = true;
		if( icmpPing != null )
		{
			icmpPing.close();
			icmpPing = null;
		}

		if( queue != null )
		{
			// Two nulls are put because run takes an address and a time on each pass, and a null
			// in either makes it return.
			synchronized( queue )
			{
				// wake the ping thread so it can exit
				queue.putQ( (Object)null );
				queue.putQ( (Object)null );
			}
		}

		hosts = new Vector<AtiIPDHost>();
	}
	public synchronized boolean active()
	{
		// Before proceed, the primer reports active whatever the host count. Afterwards it needs
		// remaining hosts, but proceed empties the list and addHost then refuses hosts, so it
		// reports false.
		if( !proceeding )
			return( true );

		if( hosts.size() > 0 )
			return( true );

		return( false );
	}
	public synchronized void proceed()
	{
		AtiIPDDebug.msg( strings[7], strings[8] );
		proceeding = true;

		// Each host primed so far is handed to discovery in the order added. The list is then
		// replaced so that no host is handed over twice.
		for( int i = 0; i < hosts.size(); i++ )
		{
			AtiIPDHost ipdh = hosts.elementAt( i );

			discovery.finishedHostPriming( ipdh );
		}

		hosts = new Vector<AtiIPDHost>();
	}
	public boolean isProceeding()
	{
		return( proceeding );
	}
	public synchronized boolean addHost( AtiIPDHost ahn )
	{
		if( icmpPing == null )
			return( false );							// can't even ping!

		if( isProceeding() )
			return( false );

		hosts.add( ahn );
		Integer pingAddr = new Integer( ahn.addressAsInt() );

		if( !skipQueue )
		{
			// Queue the address with the time of this ping for the ping thread
			long thisTime = System.currentTimeMillis();

			synchronized( queue )
			{
				queue.putQ( (Object)pingAddr );
				queue.putQ( (Object)(new Long( thisTime )) );
			}
		}
		pingHost( pingAddr, AtiConvert.IPAddrToString( pingAddr.intValue() ) );

		return( true );
	}
	public void run()
	{
		int initiallyActive = AtiEntityMIBRecord.traceEnabled;

		Integer pingAddress = null;
		Long pingTime = null;

		while( true )
		{
			try
			{
				pingAddress = null;
				pingTime = null;
				synchronized( queue )
				{
					pingAddress = (Integer)queue.getQ();
					pingTime = (Long)queue.getQ();
				}
			}
			catch( Exception e )
			{
				// A failed read is logged, and the null checks below then end the thread.
				AtiIPDError.msg( strings[1], strings[0], e );
			}

			if( stopped )
				return;

			if( pingAddress == null || pingTime == null )
				return;

			long lastPingTime = pingTime.longValue();

			// The thread sleeps only for what remains of the interval. With 5000 ms and a pair
			// queued 1200 ms ago, sleepyTime is 3800; a pair older than the interval is pinged at
			// once.
			long timeSinceLastPing = System.currentTimeMillis() - lastPingTime;
			long sleepyTime = pingIntervalMs - timeSinceLastPing;

			String dotForm = AtiConvert.IPAddrToString( pingAddress.intValue() );

			while( true )
			{
				if( sleepyTime > 0 )
					// Wait out the rest of the ping interval
					try
					{
						Thread.sleep( sleepyTime );
					}
					catch( Exception e )
					{
					}

				if( stopped )
					return;

				if( !pingHost( pingAddress, dotForm ) )
					return;

				long thisTime = System.currentTimeMillis();

				// Requeueing with a fresh time keeps the host in rotation, so several hosts share
				// the one thread in queue order.
				synchronized( queue )
				{
					queue.putQ( (Object)pingAddress );
					queue.putQ( (Object)(new Long( thisTime )) );
				}

				if( !stopped )
					break;

				if( initiallyActive == 0 )
					return;
			}
		}
	}
	/**
	 * Calls discovery.wantToPing before each echo. Any exception from either call is logged, shuts
	 * the primer down through cleanup and drops the queue, and the false result makes run return.
	 */
	private boolean pingHost( Integer pingAddress, String dotForm )
	{
		{
			try
			{
				discovery.wantToPing();

				icmpPing.ping( pingAddress, 0x7d6f );
			}
			catch( Exception e )
			{
				AtiIPDDebug.msg( dotForm, strings[6], strings[5] );
				cleanup();
				queue = null;
				return( false );
			}
		}

		return( true );
	}

	// First step of decoding an obfuscated string constant
	private static char[] xorChars( String s)
	{
		// Only a one-character input is XORed, with key 106; others pass through unchanged.
		int xorKey = 106;

		char[] charArray = s.toCharArray();

		if(charArray.length == 1)
		{
			charArray[0] ^= xorKey;
		}

		return charArray;
	}

	// Second step: XOR with a rotating five-value key
	private static String decodeString( char[] charArray )
	{
		// Character i is XORed with xorKeys[i % 5], and the result is interned.
		int[] xorKeys = {61, 28, 72, 50, 106};

		for(int i = 0, len = charArray.length; i < len; i++)
		{
			char charKey = (char) xorKeys[i % xorKeys.length];
			charArray[i] ^= charKey;
		}

		return (new String(charArray)).intern();
	}
}
