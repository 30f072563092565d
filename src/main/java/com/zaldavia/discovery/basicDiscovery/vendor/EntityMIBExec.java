/*
 * Collects the rows of an entity table, one EntityMIBInst per row, and answers containment queries
 * over them. addVars puts the five columns that EntityMIBInst reads into a request. Each reply row
 * then goes through processRow, which files it by entity index in entitiesByIndex and by type name
 * in entitiesByClass. getChildEntities links a child to a parent when the child's parent index
 * equals the parent's entity index, and both getAllCards methods nest that lookup to build
 * per-container tables of cards and ports. The queries see only rows that processRow has already
 * stored.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Hashtable;
import java.util.Vector;

public class EntityMIBExec {
    /**
     * Keys are entity indexes as decimal strings; a later row with the same index replaces the
     * earlier one.
     */
    Hashtable entitiesByIndex = new Hashtable();
    /**
     * Keys are type names from typeNameOf; each value is a Vector of instances in arrival order.
     */
    Hashtable entitiesByClass = new Hashtable();

    private static final String[] encryptedStrings = {
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")) };

    /**
     * The order only sets the request layout, since EntityMIBInst reads each column by OID, not by
     * position.
     */
    public void addVars(AtiPdu pdu) {
	pdu.addVar(EntityMIBInst.containedInVar.oid());
	pdu.addVar(EntityMIBInst.classVar.oid());
	pdu.addVar(EntityMIBInst.indexVar.oid());
	pdu.addVar(EntityMIBInst.vendorTypeVar.oid());
	pdu.addVar(EntityMIBInst.nameVar.oid());
    }

    Hashtable getEntitiesByIndex() {
	return entitiesByIndex;
    }

    Vector getEntitiesByClass(String name) {
	// An unknown name gives a fresh empty Vector, so callers can loop without a null check, but
	// adding to it stores nothing.
	return (entitiesByClass.get(name) == null) ? new Vector()
		: (Vector) entitiesByClass.get(name);
    }

    Vector findEntities(String entityName) {
	return getEntitiesByClass(entityName);
    }

    /**
     * Per container: a table keyed by card index holding the card's ports
     * and, for each port, its child entities.
     */
    public Vector getAllCardsAndPortsInChassis() {
	// Each entity of the encryptedStrings[7] class yields one Hashtable in the result, in the same
	// order, even when that table stays empty.
	Vector chassis = findEntities(encryptedStrings[7]);
	int size = chassis.size();
	Vector chassisList = new Vector();
	new Vector();
	new Vector();
	for (int j = 0; j < size; j++) {
	    Hashtable entities = new Hashtable();
	    EntityMIBInst containerInst = (EntityMIBInst) chassis
		    .elementAt(j);
	    Vector cards = getChildEntities(encryptedStrings[3], containerInst);
	    for (int c = 0; c < cards.size(); c++) {
		EntityMIBInst cardInst = (EntityMIBInst) cards
			.elementAt(c);
		Vector ports = getChildEntities(encryptedStrings[8], cardInst);
		// Cards without ports are left out, so a card key exists only when its port Vector is
		// non-empty.
		if (ports.size() > 0) {
		    Hashtable temp = new Hashtable();
		    Vector portList[] = new Vector[ports
			    .size()];
		    temp.put(encryptedStrings[5], ports);
		    // Keyed by the card's chassis index column, not its entity index; two cards in one
		    // container with the same value overwrite each other.
		    entities.put(cardInst.getChassisIndex() + "", temp);
		    for (int p = 0; p < ports.size(); p++) {
			EntityMIBInst entityMIBInst = (EntityMIBInst) ports
				.elementAt(p);
			// portList[p] lines up with ports.elementAt(p), so a port's children sit at the port's
			// own position.
			portList[p] = getChildEntities(encryptedStrings[6],
				entityMIBInst);
		    }

		    // Stored once the loop has filled it, next to the port Vector under its own key.
		    temp.put(encryptedStrings[4], portList);
		}
	    }
	    chassisList.addElement(entities);
	}
	return chassisList;
    }

    /**
     * Per chassis: a table keyed by card index holding the card's ports.
     */
    public Vector getAllCardsInChassis() {
	// Same walk as getAllCardsAndPortsInChassis, one level shallower, with class names from
	// indices 0, 1 and 2 and the port Vector stored directly under the card key.
	Vector chassis = findEntities(encryptedStrings[0]);
	int size = chassis.size();
	Vector chassisList = new Vector();
	new Vector();
	new Vector();
	for (int j = 0; j < size; j++) {
	    Hashtable entities = new Hashtable();
	    EntityMIBInst containerInst = (EntityMIBInst) chassis
		    .elementAt(j);
	    Vector cards = getChildEntities(encryptedStrings[1], containerInst);
	    for (int c = 0; c < cards.size(); c++) {
		EntityMIBInst cardInst = (EntityMIBInst) cards
			.elementAt(c);
		Vector ports = getChildEntities(encryptedStrings[2], cardInst);
		if (ports.size() > 0) {
		    entities.put(cardInst.getChassisIndex() + "", ports);
		}
	    }
	    chassisList.addElement(entities);
	}
	return chassisList;
    }

    public boolean hasEntries() {
	return !entitiesByIndex.isEmpty();
    }

    public boolean processRow(String mibName, AtiPdu pdu, AtiIPDHost host) {
	EntityMIBInst inst = new EntityMIBInst(pdu);
	// isValid is true when the constructor met a missing or mistyped column; such rows are logged
	// as errors and never stored.
	if (inst.isValid()) {
	    AtiIPDError.msg(host, mibName, inst.getErrorText() + "");
	    // A rejected row returns true, the same as a stored one.
	    return true;
	}
	AtiIPDDebug.msg(host, mibName, " " + inst.description()
		+ encryptedStrings[9] + inst.getEntityIndex());
	// Filed by index first, then by class; a row with an empty type name is still reachable by
	// index.
	entMibEntries(inst);
	indexEntity(inst);
	return true;
    }

    public void entMibEntries(EntityMIBInst inst) {
	entitiesByIndex.put(inst.getEntityIndex() + "", inst);
    }

    void indexEntity(EntityMIBInst entity) {
	Vector list;
	String tname = entity.typeNameOf(entity);
	// An entity whose type id has no name in typeNames is not grouped, so getChildEntities never
	// returns it.
	if (tname.length() == 0)
	    return;
	if (entitiesByClass.get(tname) == null) {
	    list = new Vector(10);
	} else {
	    list = (Vector) entitiesByClass.get(tname);
	}
	list.addElement(entity);
	// Putting back an existing Vector changes nothing; the put matters only for the first entity
	// of a type name.
	entitiesByClass.put(tname, list);
    }

    /**
     * Linear scan over every entity of the class, keeping arrival order.
     */
    Vector getChildEntities(String className, EntityMIBInst parent) {
	Vector subEntities = new Vector();
	Vector entities = getEntitiesByClass(className);
	for (int i = 0; i < entities.size(); i++) {
	    EntityMIBInst inst = (EntityMIBInst) entities.elementAt(i);
	    if (inst.getParentIndex() == parent.getEntityIndex())
		subEntities.addElement(inst);
	}
	subEntities.trimToSize();
	return subEntities;
    }

    /**
     * Only a one-character input has its character XORed with 83 before decoding.
     */
    private static char[] toCharArrayXor(String s) {
	char[] sArray = s.toCharArray();
	if (sArray.length == 1)
	    sArray[0] ^= 83;
	return sArray;
    }

    /**
     * Position i modulo 5 picks the key, so positions 0 and 5 share 'W', and 4 and 9 share 'S'.
     */
    private static String decodeString(char[] encryptedString) {
	char[] unencryptedString = encryptedString;
	for (int i = 0; i < unencryptedString.length; i++) {
	    char decryptionXor;
	    switch (i % 5) {
	    case 0: // '\0'
		decryptionXor = 'W';
		break;

	    case 1: // '\001'
		decryptionXor = '\030';
		break;

	    case 2: // '\002'
		decryptionXor = 'r';
		break;

	    case 3: // '\003'
		decryptionXor = 'd';
		break;

	    default:
		decryptionXor = 'S';
		break;
	    }
	    unencryptedString[i] = (char) (unencryptedString[i] ^ decryptionXor);
	}

	return (new String(unencryptedString)).intern();
    }
}
