package com.zaldavia.discovery.utils.queue;

/**
 * <pre>
 * Class:   QueueEmptyException.java
 *
 * Description:
 * 
 * Thrown on a dequeue when there are no elements to dequeue.
 * 
 * </pre>
 */
class QueueEmptyException extends Exception {
	public static final long serialVersionUID = 12121212L;

	public QueueEmptyException(String s) {
		super(s);
	}

	public QueueEmptyException() {
		super();
	}
}
