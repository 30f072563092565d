/*
 * Abstract serializable base for an order that carries an entity name, an order class name, a
 * numeric id, a checksum and a change state; subclasses decide through isEntity and isRelationship
 * which kind it is. The change state is written only by the four setters and read by the four
 * matching tests.
 */
package com.zaldavia.discovery.factory;

import java.io.Serializable;

public abstract class AtiFactoryOrder implements Serializable{

	public static final long serialVersionUID=13L;
	private String entityName;
	private String orderClassName;
	
	private int orderId=0;

	protected long checkSum;
	
	/* change state of the order: unchanged, changed, new or missing */
	private int changeState;
	private final static int STATE_UNCHANGED=1;
	private final static int STATE_CHANGED=2;
	private final static int STATE_NEW=3;
	private final static int STATE_MISSING=4;
	/**
	 * This field is static and public, so one counter is shared by all orders; nothing in this
	 * class changes it.
	 */
	public static int count=0;
	
	//constructor
	public AtiFactoryOrder(
			){
		super();
	}
	public void release(){
		
	}
	
	// accessors
	public void setId(int id){
		orderId=id;
	}
	public int getId(){
		return orderId;
	}
	
	
	public abstract boolean isEntity();
	public abstract boolean isRelationship();
	
	public String name(){
		return entityName;
	}
	
	public void name(String name){
		entityName=name;
	}
	
	
	
	public String orderClass(){
		return orderClassName;
	}
	public void orderClass(String className){
		orderClassName=className;
	}
	
	/* change state */
	
	public boolean isUnchanged(){
		if (changeState == STATE_UNCHANGED){
			return true;
		} else {
			return false;
		}
	}
	public boolean isChanged(){
		if (changeState == STATE_CHANGED){
			return true;
		} else {
			return false;
		}
	}
	public boolean isNew(){
		if (changeState == STATE_NEW){
			return true;
		} else {
			return false;
		}
	}
	public boolean isMissing(){
		if (changeState == STATE_MISSING){
			return true;
		} else {
			return false;
		}
	}
	
	public void setUnchanged(){
		changeState=STATE_UNCHANGED;
	}
	public void setChanged(){
		changeState=STATE_CHANGED;
	}
	public void setMissing(){
		changeState=STATE_MISSING;
	}
	public void setNew(){
		changeState=STATE_NEW;
	}
}
