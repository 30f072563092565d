package com.zaldavia.discovery.core;

import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;

import java.util.Timer;
import java.util.Vector;

public abstract class AtiIPDSynchronousProcessor extends AtiIPDProcessor {
	
	
	Vector<AtiIPDSynchronousProbe> activeProbes;
	private Timer probeTimer = new Timer();
	
	// maximum number of probes in process at the same time;
	// once reached, canAcceptHost returns false
	int hostLimit;
	
	
	public AtiIPDSynchronousProcessor(AtiIPDDiscovery agent) {
		super(agent);
	}
		
	
	//***********************************************************************************
	//**	
	//**	CHILD METHODS
	//** 
	//** 	You must override these methods in the child!
	//**
	//***********************************************************************************
	
	/**
	 * Return a new probe for the host.
	 */
	public abstract AtiIPDSynchronousProbe getProbe(AtiIPDHost host, ThreadGroup group, String workerName);
	
	
	/**
	 * Set credentials in the probe so it has the means to connect to the host
	 */
	public abstract void setCredentialsForProbe(AtiIPDHost host, AtiIPDSynchronousProbe probe);
		
	
	/**
	 * child should override; default timeout for connect
	 */
	public long connectTimeout() {
		return 10 * 1000;
	}
	
	
	/**
	 * child should override; default timeout for work
	 */
	public long workTimeout() {
		return 10 * 1000;
	}

	//***********************************************************************************
	//**	
	//**	Processor related methods 
	//** 
	//** 	The parent class normally handles these methods OK
	//**
	//***********************************************************************************	
	
	/**
	 * Name for this processor.
	 */
	public String name() {
		return encodedStrings[4];
	}
	
	
	/**
	 * Sets up internals.
	 */
	public void initialize() {
		
		super.initialize();
		
		hostLimit = maxHosts();	// how many hosts should we load up?
		if (hostLimit <= 0)		// nothing, set to default
			hostLimit = 10;
		
		activeProbes = new Vector<AtiIPDSynchronousProbe>(hostLimit);
		AtiIPDDebug.msg(name(), encodedStrings[2] + hostLimit);
	}

	
	/**
	 * How many concurrent hosts should we try to handle?
	 * Stub, override to change default.
	 */
	public int maxHosts() {
		return 10;
	}
	
	
	boolean isDebug() {
		return agent.debug;
	}
	
	
	//***********************************************************************************
	//**	
	//**	Synchronous Processing Model
	//** 
	//***********************************************************************************
	
	/**
	 * Hosts are processed by probes here. Method should return in short order 
	 * so that processor can manage other hosts as well.
	 * 
	 * Default behavior fires a new thread to do the actual work,
	 * so this method is safe to use in the stub.
	 */
	public boolean beginHost(AtiIPDHost host) {
		
		try {
			submitHost(host);
		} catch (Exception e) {
			AtiIPDError.msg(name(), encodedStrings[7], e);
		}
		return true;
	}
	
	
	/**
	 * Override to manage concurrency
	 * 
	 * Default behavior accepts a new host while fewer probes than the host limit are active
	 */
	public boolean canAcceptHost() {
		// if active probes are less than my host capability, return true; otherwise, false.
		if (activeProbes.size() < hostLimit)
			return true;
		else
			return false;
	}
	
	
	/**
	 * Kill the timer.
	 * */
	public void cleanup() {
		int flag = AtiIPDHost.flag;
				
		if (probeTimer != null)
			probeTimer.cancel();
		
		probeTimer = null;
		
		// tell every active probe to exit
		synchronized (activeProbes) {
			int a = 0;
			boolean fetch = flag != 0;
			while (true) {
				Object probe;
				if (fetch)
					probe = activeProbes.elementAt(a);
				else {
					if (a < activeProbes.size()) {
						fetch = true;
						continue;
					}
					probe = activeProbes;
					if (flag == 0)
						break;
				}
				((AtiIPDSynchronousProbe)probe).cleanup();
				a++;
				fetch = false;
			}
		}
		
		super.cleanup();
	}
	
	
	/**
	 * Called from a synchronous probe when it is done with its host.
	 */
	public void finishedProbeForHost(AtiIPDSynchronousProbe probe) {

		boolean foundWorker = false;
		
		// Don't allow append/deletes simultaneously!
		synchronized(activeProbes) {
			foundWorker = activeProbes.remove(probe); 
		}
		
		if (foundWorker) {
			AtiIPDDebug.msg(probe.host, name(), encodedStrings[3] + activeProbes.size());
			finishedHost(probe.host());
		}
	}
	
	
	/**
	 * Schedules the timer on this processor's timer.
	 */
	public void scheduleTimeout(AtiIPDSynchronousProbeTimer timer, long timeout) {
		
		if (timer.probe != null) {
			AtiIPDDebug.msg(timer.probe.host, name(), encodedStrings[1] + timeout);
			if (AtiIPDHost.flag == 0) {
				probeTimer.schedule(timer, timeout);
				return;
			}
		}
		
		// for methods that don't have a host
		// default behavior, just schedule
		AtiIPDDebug.msg(name(), encodedStrings[0] + timeout);
		probeTimer.schedule(timer, timeout);
	}
	
	
	/** 
	 * Should return the number of host currently in the processor. 
	 */
	public int hostsInPlay() {
		return activeProbes.size();
	}
	
	
	/**
	 * Logs the start of processing and hands the host to the parent.
	 */
	public boolean processHost(AtiIPDHost host) {
		// do some begin-of-processing logging
		AtiIPDDebug.msg(host, name, encodedStrings[6]);
		return super.processHost(host);
	}
	
	
	//***********************************************************************************
	//**	
	//**	Worker method
	//** 
	//***********************************************************************************
	
	/**
	 * Convenience, don't override.
	 *  
	 * Add host to probe, then set cred. for probe, add the probe to the vector, and start.
	 */
	public void submitHost(AtiIPDHost host) {
		
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		AtiIPDSynchronousProbe p = getProbe(host, group, name() + encodedStrings[5]);
		
		if (p == null)
			return;

		p.setHostAndProcessor(host, this);	// add host
		
		setCredentialsForProbe(host, p);
		
		synchronized (activeProbes) {
			activeProbes.add(p);
		}
		unitsWorked++;	// increase the work being done (asynch)
		
		p.start();	// this immediately starts a new thread and returns
	}	
	
	
	private final static char[] xorChars(String original) {	
        char[] cbuf = original.toCharArray(); 
        if (cbuf.length == 1)
            cbuf[0] = (char)(cbuf[0] ^ 0x5F);
        return cbuf;
    }
    
    
    private final static String decodeChars(char[] data) {
        int i = data.length;
        for (int a = 0; a < i; a++) {
        	switch(a % 5) {
        		case 0 : data[a] = (char)((int)data[a] ^ 89); 
        			break;
        		case 1 : data[a] = (char)((int)data[a] ^ 44);
        			break;
        		case 2 : data[a] = (char)((int)data[a] ^ 24);
        			break;
        		case 3 : data[a] = (char)((int)data[a] ^ 33);
        			break;
        		default : data[a] = (char)((int)data[a] ^ 95); 
        			break;
        	}
        }
        return new String(data).intern();
    }
	    
    
    private final static String[] encodedStrings = new String[] {
    	decodeChars(xorChars("")),
    	decodeChars(xorChars("")),
    	decodeChars(xorChars("")),
    	decodeChars(xorChars("")),
    	decodeChars(xorChars("")),
    	decodeChars(xorChars("")),
    	decodeChars(xorChars("")),
    	decodeChars(xorChars(""))
    };
}
