/*
 * Parses one entity-table row from a reply PDU into parent index, class id, chassis index, entity
 * index, name text and vendor type OID. Each column is looked up by its MibVar OID and
 * type-checked; a failed check appends a line to errorText and sets valid, and EntityMIBExec drops
 * such rows. The static typeNames table maps type names to class-id strings, and findTypeName
 * reads it backwards to give the name that EntityMIBExec groups by. All string constants,
 * including the MibVars and table entries, come from toCharArrayXor and decodeString at class
 * load.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnObject;
import com.zaldavia.discovery.snmp.protocol.AtiAsnObjectId;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Enumeration;
import java.util.Hashtable;

public class EntityMIBInst {
    String description;
    String errorText;
    // set when a column of the row is missing or has an unexpected type
    boolean valid;
    /**
     * Compared by EntityMIBExec.getChildEntities against another instance's entityIndex.
     */
    int parentIndex;
    /**
     * The oid() of these five MibVars is what EntityMIBExec.addVars requests and what the
     * constructor looks up.
     */
    static MibVar containedInVar = new MibVar(decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
	    decodeString(toCharArrayXor("")));
    static MibVar classVar = new MibVar(decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
	    decodeString(toCharArrayXor("")));
    static MibVar indexVar = new MibVar(decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
	    decodeString(toCharArrayXor("")));
    /**
     * Taken from the row's OID suffix, not from a column value; left at 0 when the index column is
     * missing.
     */
    int entityIndex;
    /**
     * The value of the index column itself; EntityMIBExec keys cards by it.
     */
    int chassisIndex;
    int typeId;
    String vendorOid;
    static MibVar vendorTypeVar = new MibVar(decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
	    decodeString(toCharArrayXor("")));
    static MibVar nameVar = new MibVar(decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")),
	    decodeString(toCharArrayXor("")));
    /**
     * Values are class-id strings, read back with Integer.parseInt in getType and new Integer in
     * findTypeName.
     */
    private static Hashtable typeNames = new Hashtable();
    private static final String encryptedStrings[] = {
	    decodeString(toCharArrayXor("")),
	    decodeString(toCharArrayXor("")),
	    decodeString(toCharArrayXor("")),
	    decodeString(toCharArrayXor("")),
	    decodeString(toCharArrayXor("")),
	    decodeString(toCharArrayXor("")) };

    public EntityMIBInst(AtiPdu pdu) {
	// Every check below still runs after a failure, so errorText gathers one line per failing
	// column.
	setValid(false);
	if (pdu.getValue(containedInVar.oid()) instanceof AtiAsnInteger) {
	    setParentIndex(((AtiAsnInteger) pdu.getValue(containedInVar.oid()))
		    .value());
	} else {
	    appendErrorText(encryptedStrings[1]);
	    setValid(true);
	}
	if (pdu.getValue(classVar.oid()) instanceof AtiAsnInteger) {
	    setTypeId(((AtiAsnInteger) pdu.getValue(classVar.oid())).value());
	} else {
	    appendErrorText(encryptedStrings[0]);
	    setValid(true);
	}
	if (pdu.getValue(indexVar.oid()) instanceof AtiAsnInteger) {
	    setChassisIndex(((AtiAsnInteger) pdu.getValue(indexVar.oid())).value());
	    // The suffix that getOtherOid gives for the reply's OID is parsed as the entity index; a
	    // non-numeric suffix throws NumberFormatException out of the constructor.
	    myID(Integer.parseInt(indexVar.getOtherOid(pdu.getOid(indexVar.oid())
		    .toString())));
	} else {
	    appendErrorText(encryptedStrings[4]);
	    setValid(true);
	}
	if (pdu.getValue(nameVar.oid()) instanceof AtiAsnOctets) {
	    setDescription(((AtiAsnOctets) pdu.getValue(nameVar.oid())).toString());
	} else {
	    appendErrorText(encryptedStrings[2]);
	    setValid(true);
	}
	if (pdu.getValue(vendorTypeVar.oid()) instanceof AtiAsnObject) {
	    setVendorOid(((AtiAsnObjectId) pdu.getValue(vendorTypeVar.oid())).toString());
	} else {
	    appendErrorText(encryptedStrings[3]);
	    setValid(true);
	}
    }

    /**
     * -1 means the name is absent from typeNames.
     */
    static public int getType(String typeName) {
	return typeNames.get(typeName) == null ? -1 : Integer
		.parseInt((String) typeNames.get(typeName));
    }

    void appendErrorText(String newError) {
	// Each line is the encryptedStrings[5] prefix, the message and a newline, added after the text
	// that getErrorText already holds.
	String error = new StringBuilder(encryptedStrings[5]).append(newError).append("\n")
		.toString();
	setErrorText(new StringBuilder(String.valueOf(getErrorText())).append(error)
		.toString());
    }

    int getTypeId() {
	return typeId;
    }

    void setTypeId(int typeId) {
	this.typeId = typeId;
    }

    /**
     * Linear scan over typeNames; if two names share an id, whichever the Enumeration yields first
     * wins. No match gives an empty string, which indexEntity treats as ungrouped.
     */
    String findTypeName(int classId) {
	Enumeration e = typeNames.keys();
	while (e.hasMoreElements()) {
	    String key = (String) e.nextElement();
	    if (classId == new Integer((String) typeNames.get(key)).intValue()) {
		return key;
	    }
	}
	return "";
    }

    int getChassisIndex() {
	return chassisIndex;
    }

    void setChassisIndex(int chassisIndex) {
	this.chassisIndex = chassisIndex;
    }

    public String description() {
	return description;
    }

    void setDescription(String description) {
	this.description = description;
    }

    boolean isValid() {
	return valid;
    }

    void setValid(boolean valid) {
	this.valid = valid;
    }

    String getErrorText() {
	return errorText;
    }

    void setErrorText(String errorText) {
	this.errorText = errorText;
    }

    int getParentIndex() {
	return parentIndex;
    }

    void setParentIndex(int parentIndex) {
	this.parentIndex = parentIndex;
    }

    int getEntityIndex() {
	return entityIndex;
    }

    /**
     * Called by the constructor with the parsed OID suffix.
     */
    public void myID(int entityIndex) {
	this.entityIndex = entityIndex;
    }

    public String myVendorOid() {
	return vendorOid;
    }

    void setVendorOid(String vendorOID) {
	vendorOid = vendorOID;
    }

    /**
     * Works on its argument, not on this, so typeNameOf(x) equals x.findTypeName(x.getTypeId()).
     */
    String typeNameOf(EntityMIBInst inst) {
	return inst.findTypeName(inst.getTypeId());
    }

    static {
	// Fills typeNames once at class load, before any instance exists; a repeated key would replace
	// the earlier entry.
	typeNames.put(decodeString(toCharArrayXor("")), "");
	typeNames.put(decodeString(toCharArrayXor("")), "");
	typeNames.put(decodeString(toCharArrayXor("")), "");
	typeNames.put(decodeString(toCharArrayXor("")), "");
	typeNames.put(decodeString(toCharArrayXor("")), "");
	typeNames.put(decodeString(toCharArrayXor("")), "");
	typeNames.put(decodeString(toCharArrayXor("")), "");
	typeNames.put(decodeString(toCharArrayXor("")), "");
	typeNames.put(decodeString(toCharArrayXor("")), "");
	typeNames.put(decodeString(toCharArrayXor("")), decodeString(toCharArrayXor("")));
    }

    /**
     * Only a one-character input has its character XORed with 112 before decoding.
     */
    private static char[] toCharArrayXor(String s) {
	char[] sArray = s.toCharArray();
	if (sArray.length == 1)
	    sArray[0] ^= 112;
	return sArray;
    }

    /**
     * Position i modulo 5 picks the key, so positions 1 and 6 share 'd', and 4 and 9 share 'p'.
     */
    private static String decodeString(char[] encryptedString) {
	char[] unencryptedString = encryptedString;
	for (int i = 0; i < unencryptedString.length; i++) {
	    char decryptionXor;
	    switch (i % 5) {
	    case 0: // '\0'
		decryptionXor = 'X';
		break;

	    case 1: // '\001'
		decryptionXor = 'd';
		break;

	    case 2: // '\002'
		decryptionXor = 'O';
		break;

	    case 3: // '\003'
		decryptionXor = 'P';
		break;

	    default:
		decryptionXor = 'p';
		break;
	    }
	    unencryptedString[i] = (char) (unencryptedString[i] ^ decryptionXor);
	}

	return (new String(unencryptedString)).intern();
    }
}
