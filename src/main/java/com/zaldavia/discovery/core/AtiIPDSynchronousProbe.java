package com.zaldavia.discovery.core;

import com.zaldavia.discovery.message.AtiIPDDebug;

/**
 * Direct subclasses must implement connect() and doWork()
 */
public abstract class AtiIPDSynchronousProbe extends Thread {
	
	protected AtiIPDSynchronousProcessor			processor;
	protected AtiIPDHost							host;
	protected AtiIPDSynchronousProbeTimer			workTimer;
	
	protected String name;
	protected boolean shouldExit = false;
	protected boolean isConnected = false;
	
	
	public AtiIPDSynchronousProbe(ThreadGroup group, String name) {
		super(group, name);
		this.name = name;
	}
	
	
	//***********************************************************************************
	//**
	//**	Accessors
	//**
	//***********************************************************************************
	
	/**
	 * Returns the name of this prober.
	 */
	public String name() {
		return name;
	}
	

	/**
	 * Returns the host that this prober is processing.
	 */
	public AtiIPDHost host() {
		return host;
	}
	

	/**
	 * Signals this probe to exit.
	 * Subclasses that override this should call super.cleanup().
	 */
	public void cleanup() {
		shouldExit = true;
	}
	
	
	public boolean debug() {
		return processor.isDebug();
	}
	

	//***********************************************************************************
	//**
	//**	Run
	//**
	//***********************************************************************************
	
	public void setThreadName() {
		Thread.currentThread().setName(processor.name() + encodedStrings[2] + host.address());
	}
	
	
	public void setHostAndProcessor(AtiIPDHost host, AtiIPDSynchronousProcessor processor) {
		this.host = host;
		this.processor = processor;
	}
	
	
	public void run() {
		setThreadName();
		connect();
		doWork();
		done();
		cleanup();
		AtiIPDDebug.msg(host.address(), name(), encodedStrings[1]);
	}
	
	
	/**
	 * Reports this probe as finished to its processor and detaches from it.
	 */
	public synchronized void done() {
		if (processor != null) {
			processor.finishedProbeForHost(this);
		}
		processor = null;
	}
	
	
	/** 
	 *	Force probe to exit with an error
	 */
	public synchronized void kill(AtiIPDSynchronousProbeTimer src) {
		if (processor == null)
			return;		// already finished
		AtiIPDDebug.msg(host, processor.name(), encodedStrings[3] + src);
		shouldExit = true;
		done();
		try {
			this.interrupt();
		} catch (Exception e) {
		}
	}
	
	
	/** 
	 *	Schedule a timeout event for processing time
	 */
	public void setWorkTimer(AtiIPDSynchronousProbeTimer timer) {
		setWorkTimer(timer, processor.workTimeout());
	}
	
	
	/** 
	 *	Schedule a timeout event for processing time
	 */
	public void setWorkTimer(AtiIPDSynchronousProbeTimer timer, long timeout) {
		this.workTimer = timer;
		workTimer.setSubType(encodedStrings[0]);
		workTimer.probe = this;
		processor.scheduleTimeout(workTimer, timeout);
	}
	
	
	/**
	 * Call when no longer using timer
	 */
	public void cancelWorkTimer() {
		if (workTimer != null) {
			workTimer.cancel();
			workTimer.probe = null;
		}		
		workTimer = null;
	}


	/**
	 * Returns true if host's connect is successful
	 */
	public boolean isConnected() {
		return isConnected;
	}

	
	/**
	 * Stub...
	 * Override with the work to do on the target host
	 */
	public abstract void doWork();
	
	
	/**
	 * Stub...
	 * Override with the logic necessary to connect to the host in the connection field
	 */
	public abstract void connect();
	
	
    private final static char[] toXorChars(String original) {	
        char[] cbuf = original.toCharArray(); 
        if (cbuf.length == 1)
            cbuf[0] = (char)(cbuf[0] ^ 0x14);
        return cbuf;
    }
    
    
    private final static String xorDecode(char[] data) {
        int i = data.length;
        for (int a = 0; a < i; a++) {
        	switch(a % 5) {
        		case 0 : data[a] = (char)((int)data[a] ^ 4);
        			break;
        		case 1 : data[a] = (char)((int)data[a] ^ 77);
        			break;
        		case 2 : data[a] = (char)((int)data[a] ^ 23);
        			break;
        		case 3 : data[a] = (char)((int)data[a] ^ 84);
        			break;
        		default : data[a] = (char)((int)data[a] ^ 20);
        			break;
        	}
        }
        return new String(data).intern();
    }
    
	
	private final static String[] encodedStrings = new String[] {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};
	
}
