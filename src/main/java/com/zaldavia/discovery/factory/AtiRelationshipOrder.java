/*
 * Relationship order joining a parent and a child entity order; setting either end also registers
 * this relationship with that entity, and release clears both ends. Shipments match relationships
 * with sameAs and add setCheckSum to their totals.
 */
package com.zaldavia.discovery.factory;

import java.io.Serializable;

public class AtiRelationshipOrder extends AtiFactoryOrder implements Serializable {

	public static final long serialVersionUID = 15;

	/**
	 * Both setters call addRelationship on the given end, so a null end throws.
	 */
	public AtiRelationshipOrder(String relationClass, AtiEntityOrder parentOrder, AtiEntityOrder childOrder) {
		this.orderClass(relationClass);
		this.parent(parentOrder);
		this.child(childOrder);
	}
	
	public AtiRelationshipOrder() {
		super();
	}
	
	public AtiEntityOrder parent;
	public AtiEntityOrder child;
	
	@Override
	public void release() {
		super.release();
		parent = null;
		child = null;
	}
	
	@Override
	public boolean isEntity() {
		return false;
	}
	
	@Override
	public boolean isRelationship() {
		return true;
	}
	
	public AtiEntityOrder parent() {
		return parent;
	}
	
	public void parent(AtiEntityOrder parentOrder) {
		parent = parentOrder;
		parent.addRelationship(this);
	}
	
	public AtiEntityOrder child() {
		return child;
	}

	public void child(AtiEntityOrder childOrder) {
		child = childOrder;
		child.addRelationship(this);
	}

	public AtiEntityOrder otherEnd(AtiEntityOrder o) {
		if (child() == o) {
			return parent();
		} else {
			return child();
		}
	}
	
	/**
	 * Cached once positive; sums the class string's checksum and each non-null end's checksum.
	 */
	public long setCheckSum() {
		if (checkSum > 0) return checkSum;
		checkSum += AtiFactoryUtils.checkSumForString(orderClass());
		if (parent != null) checkSum += parent.setCheckSum();
		if (child != null) checkSum += child.setCheckSum();
		return checkSum;
	}
	
	/**
	 * Compares only the class and name of both ends, not this relationship's own class or
	 * identity; both ends must be non-null.
	 */
	public boolean sameAs(AtiRelationshipOrder order) {
		if (!parent().orderClass().equals(order.parent().orderClass())) return false;
		if (!parent().name().equals(order.parent().name())) return false;
		if (!child().orderClass().equals(order.child().orderClass())) return false;
		if (!child().name().equals(order.child().name())) return false;
		return true;
	}

}
