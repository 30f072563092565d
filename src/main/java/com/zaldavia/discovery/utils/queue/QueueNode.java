/*
 * Singly linked node for AtiQueue: enqueue links each new node through next, and dequeue reads
 * value, then moves head to next.
 */
package com.zaldavia.discovery.utils.queue;

import com.zaldavia.discovery.domain.AtiIPDManagedObject;

/**
 * <pre>
 * Class:   QueueNode.java
 *
 * Description:
 * QueueNode for AtiQueue objects
 * </pre>
 */
class QueueNode {

	QueueNode next;
	Object value;

	QueueNode(final AtiQueue queue, Object newValue) {
		int count = AtiQueue.instanceCount;
		this.queue = queue;
		next = null;
		value = null;
		this.value = newValue;
		// AtiQueue.instanceCount rises by one only when AtiIPDManagedObject.counter is nonzero.
		if (AtiIPDManagedObject.counter != 0) {
			count++;
			AtiQueue.instanceCount = count;
		}
	}

	final AtiQueue queue;

}
