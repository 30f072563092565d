/*
 * Collects factory orders for one node and diffs two such collections. Entity orders are filed by
 * order class and then by name, and relationship orders are listed per order class. addOrder files
 * each order and numbers it from a per-shipment counter. The lazy accessors create the maps and
 * per-class containers on first use, so many reads also add empty entries. compare walks this
 * shipment against another, marks the original order objects new or missing, and files them, plus
 * the results of entity compare, into a fresh shipment in the changed state.
 */
package com.zaldavia.discovery.factory;

import com.zaldavia.discovery.domain.AtiIPDManagedObject;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AtiFactoryShipment implements Serializable {

	public static final long serialVersionUID = 12;
	
	private long checkSum;
	
	/**
	 * Next id handed out by addOrder. It starts at 1 and only increments, so ids are unique within
	 * one shipment but not across shipments.
	 */
	private int nextOrderId = 1;
	
	private String nodeName;
	
	private String shipmentType;
	
	/**
	 * Zero until a setter runs, and zero matches none of the four constants, so a fresh shipment
	 * answers false to all four is-tests.
	 */
	private int state;
	private static final int STATE_UNCHANGED = 1;
	private static final int STATE_CHANGED = 2;
	private static final int STATE_NEW = 3;
	private static final int STATE_MISSING = 4;
	
	// order class -> (order name -> entity order)
	private Hashtable<String, Hashtable<String, AtiEntityOrder>> entityOrderMap;
	
	// order class -> relationship orders of that class
	private Hashtable<String, Vector<AtiRelationshipOrder>> relateOrderMap;
	
	public AtiFactoryShipment() {};
	
	/**
	 * Releases the relationship orders first and then the entity orders, then drops both maps so
	 * isEmpty is true again; a container already handed out by an accessor still holds its orders.
	 */
	public void release() {
		// While AtiFactoryOrder.count is set, each loop runs its body once before testing.
		int count = AtiFactoryOrder.count;
		if (relateOrderMap != null) {
			Enumeration e1 = relateOrders().elements();
			for (boolean first1 = count != 0; first1 || e1.hasMoreElements(); first1 = false) {
				Vector v1 = (Vector) (e1.nextElement());
				Enumeration e2 = v1.elements();
				for (boolean first2 = count != 0; first2 || e2.hasMoreElements(); first2 = false) {
					AtiFactoryOrder o = (AtiFactoryOrder) (e2.nextElement());
					o.release();
				}
			}
		}
		
		if (entityOrderMap != null) {
			Enumeration e1 = entityOrderMap.elements();
			for (boolean first1 = count != 0; first1 || e1.hasMoreElements(); first1 = false) {
				Hashtable h2 = (Hashtable) (e1.nextElement());
				Enumeration e2 = h2.elements();
				for (boolean first2 = count != 0; first2 || e2.hasMoreElements(); first2 = false) {
					AtiFactoryOrder o = (AtiFactoryOrder) (e2.nextElement());
					o.release();
				}
			}
		}
		
		entityOrderMap = null;
		relateOrderMap = null;
		
	}
	
	/**
	 * True only while neither map exists. Any accessor such as entityOrders(), relateOrders(),
	 * entityClasses() or entityOrder creates an empty map, after which this returns false even
	 * with no orders filed.
	 */
	public boolean isEmpty() {
		return ((entityOrderMap == null) && (relateOrderMap == null));
	}
	
	public String name() {
		return nodeName;
	}
	
	public String node() {
		return nodeName;
	}
	
	public void node(String node) {
		nodeName = node;
	}
	
	/**
	 * Returns false, without using up an id, when an entity order of the same class and name is
	 * already filed; relationship orders are never checked for duplicates.
	 */
	public boolean addOrder(AtiFactoryOrder order) {
		
		if (order.isEntity()) {
			if (entityOrder(order.orderClass(), order.name()) != null) {
				return false;
			}
		}
		
		// compare passes in orders owned by other shipments, so those objects get setId called
		// with this shipment's counter.
		order.setId(nextOrderId++);
		
		if (order.isEntity()) {
			entityOrders(order.orderClass()).put(order.name(), (AtiEntityOrder) order);
			if (AtiFactoryOrder.count == 0) return true;
		}
		
		relateOrders(order.orderClass()).addElement((AtiRelationshipOrder) order);
		return true;
	}
	
	/**
	 * Strips, in each relationship class, the relationships whose parent or child is this same
	 * object (by reference), and only afterwards removes the entity from its class table. For a
	 * class with no table, entityOrders creates an empty one, so hasEntityOrders then turns true.
	 */
	public void deleteEntityOrder(AtiEntityOrder order) {
		int count = AtiFactoryOrder.count;
		Enumeration classes;
		classes = relateOrders().keys();
		Object next;
		for (boolean first = count != 0; ; first = false) {
			if (first || classes.hasMoreElements()) {
				next = classes.nextElement();
			} else {
				next = entityOrders(order.orderClass()).remove(order.name());
				if (count == 0) {
					if (AtiIPDManagedObject.counter != 0) {
						AtiFactoryOrder.count = count + 1;
					}
					return;
				}
			}
			String c = (String) next;
			deleteRelateOrdersWithParent(c, order);
			deleteRelateOrdersWithChild(c, order);
		}
	}

	/**
	 * Advances the index only when nothing was removed, because removeElementAt shifts later
	 * elements left. For example, with parents [x, x, y] and order x, index 0 removes twice,
	 * leaving [y]; y is kept and index 1 ends the scan. An unknown class gets an empty vector
	 * created.
	 */
	public void deleteRelateOrdersWithParent(String orderClass, AtiEntityOrder order) {
		int count = AtiFactoryOrder.count;
		Vector v = relateOrders(orderClass);
		int index = 0;
		for (boolean first = count != 0; ; first = false) {
			if (!first && index >= v.size()) {
				if (count == 0) return;
				continue;
			}
			AtiRelationshipOrder relation = (AtiRelationshipOrder) v.elementAt(index);
			if (relation.parent == order) {
				v.removeElementAt(index);
				if (count == 0) continue;
			}
			index++;
		}
	}

	/**
	 * Same in-place scan as deleteRelateOrdersWithParent, matching the child end by reference
	 * instead.
	 */
	public void deleteRelateOrdersWithChild(String orderClass, AtiEntityOrder order) {
		int count = AtiFactoryOrder.count;
		Vector v = relateOrders(orderClass);
		int index = 0;
		for (boolean first = count != 0; ; first = false) {
			if (!first && index >= v.size()) {
				if (count == 0) return;
				continue;
			}
			AtiRelationshipOrder relation = (AtiRelationshipOrder) v.elementAt(index);
			if (relation.child == order) {
				v.removeElementAt(index);
				if (count == 0) continue;
			}
			index++;
		}
	}

	
	public Hashtable<String, Hashtable<String, AtiEntityOrder>> entityOrders() {
		if (entityOrderMap == null) {
			entityOrderMap = new Hashtable<String, Hashtable<String, AtiEntityOrder>>();
		}
		
		return entityOrderMap;
	}
	
	/**
	 * Stores an empty table for an unseen class, so it never returns null; entityOrder uses a
	 * plain get when absence must be detected.
	 */
	public Hashtable<String, AtiEntityOrder> entityOrders(String orderClass) {
		Hashtable<String, AtiEntityOrder> h = entityOrders().get(orderClass);
		if (h == null) {
			h = new Hashtable<String, AtiEntityOrder>();
			entityOrders().put(orderClass, h);
		}
		
		return h;
	}
	
	/**
	 * Returns null for a null class or name up front, since Hashtable.get throws on a null key;
	 * only the outer map is created, never a class table.
	 */
	public AtiEntityOrder entityOrder(String orderClass, String name) {
		if ((orderClass == null) || (name == null)) return null;
		Hashtable eh = entityOrders().get(orderClass);
		if (eh == null) {
			return null;
		}
		return (AtiEntityOrder) eh.get(name);
	}	

	/**
	 * Returns the first order whose attribute key equals value, in Hashtable enumeration order,
	 * which is unspecified, so with several matches which one comes back is not fixed. A null
	 * value never matches.
	 */
	public AtiEntityOrder entityOrder(String orderClass, String key, String value) {
		int count = AtiFactoryOrder.count;
		Hashtable eh = entityOrders().get(orderClass);
		if (eh == null) {
			return null;
		}
		
		Enumeration e = eh.elements();
		for (boolean first = count != 0; first || e.hasMoreElements(); first = false) {
			AtiEntityOrder order = (AtiEntityOrder)e.nextElement();
			String v = order.get(key);
			if ((v != null) && v.equals(value)) return order;
		}
		
		return null;
	}
	
	public Hashtable<String, Vector<AtiRelationshipOrder>> relateOrders() {
		if (relateOrderMap == null) {
			relateOrderMap = new Hashtable<String, Vector<AtiRelationshipOrder>>();
		}
		
		return relateOrderMap;
	}
	
	/**
	 * Stores an empty vector for an unseen class, which is how compareRelateOrders leaves empty
	 * entries in both shipments.
	 */
	public Vector<AtiRelationshipOrder> relateOrders(String orderClass) {
		Vector<AtiRelationshipOrder> v = relateOrders().get(orderClass);
		if (v == null) {
			v = new Vector<AtiRelationshipOrder>();
			relateOrders().put(orderClass, v);
		}
		
		return v;
	}

	/**
	 * Maps child name to parent name for the relationships under the given class key. If a child
	 * has several parents, the last relationship wins: (p1,c) then (p2,c) yields c -> p2. A
	 * missing class gives an empty map and adds no entry.
	 */
	public Hashtable<String, String> relateChildMap(String parent) {
		int count = AtiFactoryOrder.count;
		Hashtable<String, String> m = new Hashtable<String, String>();
		Vector<AtiRelationshipOrder> v = relateOrders().get(parent);
		if (v == null) return m;
		Object next;
		boolean first = count != 0;
		for (int i = 0; ; i++) {
			if (first || i < v.size()) {
				next = v.elementAt(i);
			} else {
				if (count == 0) return m;
				next = m;
			}
			first = false;
			AtiRelationshipOrder o = (AtiRelationshipOrder) next;
			m.put(o.child().name(), o.parent().name());
		}
	}
	
	/**
	 * Opposite direction, parent name to child name, so a parent with children c1 then c2 ends up
	 * mapped only to c2.
	 */
	public Hashtable<String, String> relateParentMap(String parent) {
		int count = AtiFactoryOrder.count;
		Hashtable<String, String> m = new Hashtable<String, String>();
		Vector<AtiRelationshipOrder> v = relateOrders().get(parent);
		if (v == null) return m;
		Object next;
		boolean first = count != 0;
		for (int i = 0; ; i++) {
			if (first || i < v.size()) {
				next = v.elementAt(i);
			} else {
				if (count == 0) return m;
				next = m;
			}
			first = false;
			AtiRelationshipOrder o = (AtiRelationshipOrder) next;
			m.put(o.parent().name(), o.child().name());
		}
	}

        public Enumeration<String> entityClasses() { return entityOrders().keys(); }
        public Enumeration<String> relateClasses() { return relateOrders().keys(); }

        public String getNode() { return nodeName; }
        public String getType() { return shipmentType; }

        /**
         * True whenever a table exists for the class, even an empty one left by
         * entityOrders(String) or deleteEntityOrder.
         */
        public boolean hasEntityOrders(String className) {
            if (entityOrders().get(className) != null) {
                return true;
            } else {
                return false;
            }
        }
	
	/*
	 * Public accessors
	 */
	public String type() { return shipmentType; }
	
	public void type(String t) { shipmentType = t; }
	
	public boolean isUnchanged() {
		return state == STATE_UNCHANGED;
	}
	
	public boolean isChanged() {
		return state == STATE_CHANGED;
	}
	
	public boolean isNew() {
		return state == STATE_NEW;
	}
	
	public boolean isMissing() {
		return state == STATE_MISSING;
	}
	
	public void setUnchanged() {
		state = STATE_UNCHANGED;
	}
	
	public void setChanged() {
		state = STATE_CHANGED;
	}
	
	public void setMissing() {
		state = STATE_MISSING;
	}
	
	public void setNew() {
		state = STATE_NEW;
	}

	public long setCheckSum() {
		return computeCheckSum();
	}
	
	public long getCheckSum() {
		return checkSum;
	}

	/**
	 * Once the sum is positive it is returned unchanged, so orders added later do not alter it; a
	 * zero or wrapped negative long is recomputed on each call. Addition makes the total
	 * independent of Hashtable enumeration order. A relationship's checksum includes both ends, so
	 * an entity counts once alone and again per relationship it belongs to.
	 */
	private long computeCheckSum() {
		int count = AtiFactoryOrder.count;
		if (checkSum > 0) return checkSum;
		
		checkSum = 0;
		
		checkSum += AtiFactoryUtils.checkSumForString(shipmentType);
		
		if (entityOrderMap != null) {
			String ss, sn;
			Enumeration ect = entityOrderMap.keys();
			for (boolean first1 = count != 0; first1 || ect.hasMoreElements(); first1 = false) {
				sn = (String) ect.nextElement();
				Hashtable ch = entityOrders(sn);
				Enumeration ce = ch.keys();
				for (boolean first2 = count != 0; first2 || ce.hasMoreElements(); first2 = false) {
					ss = (String) ce.nextElement();
					AtiEntityOrder o = (AtiEntityOrder) ch.get(ss);
					checkSum = checkSum + o.setCheckSum();
				}
			}
		}
		if (relateOrderMap != null) {
			String sn;
			Enumeration ect = relateOrderMap.keys();
			for (boolean first1 = count != 0; first1 || ect.hasMoreElements(); first1 = false) {
				sn = (String) ect.nextElement();
				Vector ch = relateOrders(sn);
				int index = 0;
				for (boolean first2 = count != 0; first2 || index < ch.size(); first2 = false) {
					checkSum = checkSum + ((AtiRelationshipOrder)(ch.elementAt(index))).setCheckSum();
					index++;
				}
			}
		}
		
		return checkSum;
	}
	
	/*
	 * Builds a changed shipment holding the orders in which this shipment and b differ.
	 */
	public AtiFactoryShipment compare(AtiFactoryShipment b) {
		// The result shares order objects with this shipment and b: flags are set on the originals
		// and cmp.addOrder renumbers them.
		int count = AtiFactoryOrder.count;
		AtiFactoryShipment cmp = new AtiFactoryShipment();
		
		cmp.setChanged();
		cmp.type(this.type());
		cmp.node(this.node());
		
		compareEntityOrders(b, cmp);
		compareRelateOrders(b, cmp);
		
		if (count != 0) AtiIPDManagedObject.counter++;
		return cmp;
	}
	
	
	/**
	 * Entity orders are matched by class and name; a pair with equal checksums is skipped,
	 * otherwise thisOrder.compare(otherOrder) is filed. On exit the loop switches to b's class
	 * enumeration, so the second pass finds orders only b has.
	 */
	private void compareEntityOrders(AtiFactoryShipment b, AtiFactoryShipment cmp) {
		int count = AtiFactoryOrder.count;
		String orderClassName;
		String nameFieldValue;
		Enumeration orderClasses;
		Enumeration entityOrderEnum;
		Object next;
		
		/* Entity orders of this shipment: new ones, or changed against the same order in b */
		orderClasses = entityClasses();
		for (boolean first1 = count != 0; ; first1 = false) {
			if (first1 || orderClasses.hasMoreElements()) {
				next = orderClasses.nextElement();
			} else {
				orderClasses = b.entityClasses();
				if (count == 0) break;
				next = orderClasses;
			}
			orderClassName = (String) next;
			
			Hashtable<String, AtiEntityOrder> a_ehash = entityOrders(orderClassName);
			entityOrderEnum = a_ehash.keys();
			for (boolean first2 = count != 0; first2 || entityOrderEnum.hasMoreElements(); first2 = false) {
				nameFieldValue = (String) entityOrderEnum.nextElement();
				
				AtiEntityOrder thisOrder = a_ehash.get(nameFieldValue);
				AtiEntityOrder otherOrder = b.entityOrder(orderClassName, nameFieldValue);
				
				if (otherOrder == null) { // not in b, so this order is new
					thisOrder.setNew();
					cmp.addOrder(thisOrder);
					if (count == 0) continue;
				}
				
				if ((thisOrder.setCheckSum() == otherOrder.setCheckSum()) && count == 0) continue;
				
				cmp.addOrder(thisOrder.compare(otherOrder));
			}
		}
		
		/* Entity orders of b not found in this shipment are missing */
		while (orderClasses.hasMoreElements()) {
			orderClassName = (String) orderClasses.nextElement();
			
			Hashtable<String, AtiEntityOrder> b_ehash = b.entityOrders(orderClassName);
			entityOrderEnum = b_ehash.keys();
			while (entityOrderEnum.hasMoreElements()) {
				nameFieldValue = (String) entityOrderEnum.nextElement();
				AtiEntityOrder otherOrder = b_ehash.get(nameFieldValue);
				
				if (entityOrder(orderClassName, nameFieldValue) == null) {
					otherOrder.setMissing();
					cmp.addOrder(otherOrder);
				}
			}
		}
	}
	
	/**
	 * Matches with sameAs in a nested scan, a×b comparisons per class. Matching is not one-to-one,
	 * so two identical relationships here both match a single one in b. Only new and missing are
	 * reported, never changed.
	 */
	private void compareRelateOrders(AtiFactoryShipment b, AtiFactoryShipment cmp) {
		int count = AtiFactoryOrder.count;
		String orderClassName;
		Enumeration orderClasses;
		Object next;
		
		/* Relate orders of this shipment without a match in b are new */
		orderClasses = relateClasses();
		for (boolean first1 = count != 0; ; first1 = false) {
			if (first1 || orderClasses.hasMoreElements()) {
				next = orderClasses.nextElement();
			} else {
				orderClasses = b.relateClasses();
				if (count == 0) break;
				next = orderClasses;
			}
			orderClassName = (String) next;
			
			Vector a_vector = this.relateOrders(orderClassName);
			// For a class b lacks, relateOrders adds an empty vector to b.
			Vector b_vector = b.relateOrders(orderClassName);
			
			int ai = 0;
			for (boolean first2 = count != 0; first2 || ai < a_vector.size(); first2 = false) {
				boolean match = false;
				
				AtiRelationshipOrder ao = (AtiRelationshipOrder) (a_vector.elementAt(ai));
				
				int bi = 0;
				for (boolean first3 = count != 0; first3 || bi < b_vector.size(); first3 = false) {
					AtiRelationshipOrder bo = (AtiRelationshipOrder) b_vector.elementAt(bi);

					if (ao.sameAs(bo)) {
						match = true;
						if (count == 0) break;
					}
					bi++;
				}
				
				if (!match) {
					ao.setNew();
					cmp.addOrder(ao);
				}
				
				ai++;
			}
		}
		
		/* Relate orders of b without a match in this shipment are missing */
		while (orderClasses.hasMoreElements()) {
			orderClassName = (String) orderClasses.nextElement();
			
			Vector a_vector = this.relateOrders(orderClassName);
			Vector b_vector = b.relateOrders(orderClassName);
			
			for (int bi = 0; bi < b_vector.size(); bi++) {
				boolean match = false;
				
				AtiRelationshipOrder bo = (AtiRelationshipOrder) b_vector.elementAt(bi);
				
				for (int ai = 0; ai < a_vector.size(); ai++) {
					AtiRelationshipOrder ao = (AtiRelationshipOrder) (a_vector.elementAt(ai));

					if (ao.sameAs(bo)) {
						match = true;
						break;
					}
				}
				
				if (!match) {
					// The flag goes on b's own order object before it is filed into cmp.
					bo.setMissing();
					cmp.addOrder(bo);
				}
			}
		}
	}
	
}
