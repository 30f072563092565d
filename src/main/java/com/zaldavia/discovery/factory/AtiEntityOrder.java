package com.zaldavia.discovery.factory;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents an entity node with attributes.
 * If it has an end to an AtiRelationshipOrder then it is associated with
 * that ends peer.
 */

public class AtiEntityOrder extends AtiFactoryOrder
	implements Serializable, AtiFactoryNames {

	public static final long serialVersionUID = 14L;

	public Hashtable<String, Object> attributes;

	// relationships of this entity, grouped by relationship class

	public Hashtable<String, Vector<AtiRelationshipOrder>> relationships;

	// Masked constants: attribute key prefixes to skip and the attribute separator
	private static final String keys[] = {
		unmaskString(maskChars("")),
		unmaskString(maskChars("")),
		unmaskString(maskChars(""))};

	@Override
	public void release() {
		super.release();
		this.relationships = null;
		this.attributes = null;
	}

	public AtiEntityOrder() {
	}

	/**
	 * Constructor for entities
	 *
	 * @param entityClass the entity class
	 * @param entityName the entity name
	 */
	public AtiEntityOrder(String entityClass, String entityName) {
		super();
		orderClass(entityClass);
		name(entityName);
	}

	/** @return true since this is an AtiEntityOrder */
	@Override
	public boolean isEntity() {
		return true;
	}

	/** @return false since this is not an AtiRelationshipOrder */
	@Override
	public boolean isRelationship() {
		return false;
	}

	// fetch the attributes for this node
	public Hashtable<String, Object> attributes() {
		if (this.attributes == null)
			this.attributes = new Hashtable<String, Object>();
		return this.attributes;
	}

	/**
	 * add an attribute pair to this node
	 *
	 * @param key a String identifying an aspect of the entity
	 * @param value the value for the attribute
	 */
	public void put(String key, String value) {
		attributes().put(key, value);
	}

	/**
	 * add an attribute pair to this node
	 *
	 * @param key a String identifying an aspect of the entity
	 * @param value the value for the attribute
	 */
	public void put(String key, int value) {
		attributes().put(key, value + "");
	}

	/**
	 * add an attribute pair to this node
	 *
	 * @param key a String identifying an aspect of the entity
	 * @param value the value for the attribute
	 */
	public void put(String key, long value) {
		attributes().put(key, value + "");
	}

	/**
	 * remove an attribute for a key
	 * @param key represents the attribute to be removed
	 */
	public void remove(String key) {
		attributes().remove(key);
	}

	/**
	 * fetch the value associated with a key
	 *
	 * @param key a String identifying an element of this AtiEntityOrder
	 * @return the value stored with that key or null
	 */
	public String get(String key) {
		return (String) attributes().get(key);
	}

	/**
	 * Retrieve vector of relationships based on passed in class,
	 * creating an empty one if none exists yet
	 *
	 * @param aClass a string describing the relationship class
	 * @return a vector of AtiRelationshipOrder objects of that class
	 */
	public Vector<AtiRelationshipOrder> relationships(String aClass) {

		Vector that_class = (Vector) relationships().get(aClass);

		if (that_class == null) {

			that_class = new Vector();
			relationships().put(aClass, that_class);
		}
		return that_class;
	}

	/**
	 * accumulates relationships for this entity which are used to
	 * track associations with other entities.
	 *
	 * @param link may be either an AtiRelationshipOrder or an object of any
	 *	class which extends AtiRelationshipOrder
	 * @see AtiRelationshipOrder
	 */
	public void addRelationship(AtiRelationshipOrder link) {
		relationships(link.orderClass()).addElement(link);
	}

	/**
	 * maintains a list of the relationships that this entity holds to others
	 */
	public Hashtable<String, Vector<AtiRelationshipOrder>> relationships() {
		if (this.relationships == null)
			this.relationships = new Hashtable<String, Vector<AtiRelationshipOrder>>();
		return this.relationships;
	}

	/**
	 * get an attribute with supplied default
	 *
	 * @param key identifies an attribute element
	 * @param default_value sets return value if get(key) fails
	 *
	 * @return a value stored with the provided key
	 */
	public String get(String key, String default_value) {
		String n = get(key);

		if (n == null)
			n = default_value;
		return n;
	}

	/**
	 * Retrieve Vector of otherend entities based on passed in class
	 *
	 * @param aClass which relationship class of otherEnds to be fetched
	 * @return the entities at the other ends of those relationships
	 */
	public Vector<AtiEntityOrder> otherEnds(String aClass) {
		Vector aVector = (Vector) relationships().get(aClass);

		if (aVector == null || aVector.size() == 0) {
			aVector = new Vector(1);
			return aVector;
		} else {
			Vector ends = new Vector(aVector.size());
			for (int i = 0; i < aVector.size(); i++) {
				AtiRelationshipOrder link =
					(AtiRelationshipOrder) aVector.elementAt(i);
				if (link.parent() == this) {
					ends.add(link.child());
				} else {
					ends.add(link.parent());
				}
			}
			return ends;
		}
	}

	/*
	 * calculate the checksum for this node and all attributes.
	 * A positive checksum already computed is returned as is;
	 * a changed node yields 0.
	 *
	 * @return long the checksum for this object and its attribute elements
	 */
	public long setCheckSum() {		
		return computeCheckSum();
	}

	private long computeCheckSum() {
		if (checkSum > 0)
			return checkSum;
		if (isChanged())
			return 0;
		checkSum += AtiFactoryUtils.checkSumForString(orderClass());
		checkSum += AtiFactoryUtils.checkSumForString(name());
		for (Enumeration i = attributes().keys(); i.hasMoreElements();) {
			String key = (String) i.nextElement();
			if (key.startsWith(keys[0]))
				continue;
			String value = get(key);
			checkSum += AtiFactoryUtils.checkSumForString(key);
			checkSum += AtiFactoryUtils.checkSumForString(value);
		}
		return checkSum;
	}

	/**
	 * compare the differences in attributes of these two objects
	 *
	 * @param that is another AtiEntityOrder to compare against
	 * @return an AtiEntityOrder that contains only changed attributes,
	 *		each as a pair of this value and that value
	 */
	public AtiEntityOrder compare(AtiEntityOrder that) {
		return diffAttributes(that);
	}

	private AtiEntityOrder diffAttributes(AtiEntityOrder that) {
		AtiEntityOrder eo =
			new AtiEntityOrder(this.orderClass(), this.name());
		eo.setChanged();

		for (Enumeration i = attributes().keys(); i.hasMoreElements();) {
			String key = (String) i.nextElement();
			if (key.startsWith(keys[1]))
				continue;
			String thisValue = get(key);
			String thatValue = that.get(key);

			if (thatValue == null) {
				eo.attributes().put(key, new String[] { thisValue, null });
			} else if (!thisValue.equals(thatValue)) {
				eo.attributes().put(key, new String[] { thisValue, thatValue });
			}
		}
		// attributes present only in the other entity
		for (Enumeration i = that.attributes().keys(); i.hasMoreElements();) {
			String key = (String) i.nextElement();

			String thatValue = that.get(key);

			if (get(key) == null) {
				eo.attributes().put(key, new String[] { null, thatValue });
			}
		}
		return eo;
	}

	/**
	 * gets all attributes and returns them as a String label=value
	 */
	public String attributesAsString() {
		Hashtable table = attributes();
		String text = "";
		for (Enumeration e = table.keys(); e.hasMoreElements();) {
			if (text.length() > 0) {
				text += keys[2];
			}
			String key = (String) e.nextElement();
			String value = (String) table.get(key);
			text += key + "=" + value;
		}
		return text;
	}

	/**
	* First step of unmasking a stored string: a string shorter than
	* two characters has its first character XOR'd with 'b'.
	*
	* @param s the string to convert
	* @return the characters of the string
	*
	* @see #unmaskString(char[])
	*/
	private static char[] maskChars( String s )
	{
		char [] chars = s.toCharArray();
		if( chars.length == 1 )
		{
			chars[0] = (char) (chars[0] ^ 'b');
		}
		return chars;
	}

	/**
	* XOR each character with a repeating five value key to
	* un-obfuscate strings in runtime working memory.
	*
	* @param buf the masked array which is to return to string
	* @return the interned string of the unmasked data from within the array
	*
	* @see #maskChars(String)
	*/
	private static String unmaskString( char[] buf )
	{
		int sz = buf.length;
		for( int ix = 0; ix < sz; ix++ )
		{
			int maskint = 'b';
			switch( ix % 5 )
			{
				case 0:
					maskint = 71;
					break;
				case 1:
					maskint = 57;
					break;
				case 2:
					maskint = 109;
					break;
				case 3:
					maskint = 17;
					break;
				default:
					maskint = 98;
					break;
			}
			buf[ix] = (char) (buf[ix] ^ maskint);
		}
		String s = new String(buf);		
		return s.intern();
	}


}
