package com.zaldavia.discovery.utils.queue;

import com.zaldavia.discovery.domain.AtiIPDManagedObject;

/**
 * <pre>
 * AtiQueue.java
 * 
 * Description:
 * 
 * Inner/Outer class pattern for a synchronized queue.
 * Expected use is for FIFO processing of objects in a concurrent environment.
 * 
 * Objects are stored on the queue via {@code  putQ(Object value) }
 * Objects are retrieved via {@code Object getQ() } and {@code Object getQ(int timeout) }
 * 
 * </pre>
 */
public class AtiQueue {
	
	public static int instanceCount = 0;

	/**
	 * dequeue and return the next object on the queue
	 * @return the next object, or null if the wait was interrupted
	 * @throws QueueEmptyException
	 */
	public synchronized Object getQ() throws QueueEmptyException {
		
		// wait until Q is non-empty
		while (size() <= 0) {
			try {wait();}
			catch (Exception e) {return null;}
		}
		return dequeue();
	}
	
	/**
	 * dequeue and return the next object on the queue if size is positive
	 * @param timeout
	 * @return the next object, or null if the queue stayed empty
	 * @throws QueueEmptyException
	 */
	public synchronized Object getQ(int timeout) throws QueueEmptyException {
		
		// wait until Q is non-empty
		if (size() <= 0) {
			try {wait(timeout);}
			catch (Exception e) {return null;}
			try {if ((size() <= 0)) {return null;}}
			catch (Exception e) {throw e;}
		}
		return dequeue();
	}

	/**
	 * enqueue anObject onto the queue
	 * @param anObject
	 */
	public synchronized void putQ(Object anObject) {
		
		enqueue(anObject);
		
		// keep the max size
		if (size() > maxCount) { maxCount = size(); }
		
		notify();
	}
	
	// ===================================
	// 		           AtiQueue Class
	// ===================================
	/**
	 * Creates an empty queue.
	 */

	public AtiQueue() {
		count = 0;
		head = null;
		tail = null;
		maxCount = 0;
		if (instanceCount != 0) {
			AtiIPDManagedObject.counter++;
		}
	}

	private synchronized void enqueue(Object newValue) {
		QueueNode aNode = new QueueNode(this, newValue);

		if (tail != null) {
			tail.next = aNode;
		}

		count = count + 1;
		tail = aNode;

		if (head == null) {
			head = aNode;
		}
		return;
	}

	private synchronized Object dequeue() throws QueueEmptyException {
		Object result = null;

		try { 
			if (head == null) { throw new QueueEmptyException(); }
		} 
		catch (QueueEmptyException e) { throw e; }
		
		result = head.value;

		head = head.next;
		count = count - 1;
	
		if (head == null) { tail = null; }
		return result;
	}

	/**
	 * synchronized size() allows for thread safe testing
	 * @return int Queue size
	 */
	public synchronized int size() {return count;}

	// ---------- Instance variables ----------
	private int count;
	private QueueNode head;
	private QueueNode tail;
	private int maxCount;
} // end class AtiQueue
