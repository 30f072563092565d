/*
 * Drives SNMP discovery of one host through three extra phases before the inherited router logic
 * takes over: an entity-table walk, an IP address table walk that collects interface indexes, and
 * one query per collected index. currentState chooses which variables addVars requests, which
 * handler processRow calls and how anotherTable advances. processHost resets it to the entity
 * phase. Pending indexes are the keys of a Hashtable that the address-table handler fills and the
 * interface phase drains.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;

import java.util.Hashtable;
import java.util.Vector;

public class CiscoAS5800_hw extends CiscoRouter_hw implements AtiSnmpConsts {

	private EntityMIBExec entityMib;
	/**
	 * Set of ifIndex strings still to query. The values are empty placeholders, so each index is
	 * held once.
	 */
	private Hashtable interfacesToDo;

	public CiscoAS5800_hw() {
		interfacesToDo = new Hashtable();
	}

	/**
	 * Skips indexes already present, so an index seen in several address rows is queried only
	 * once.
	 */
	void addInterfaceToDo(String index) {
		if (interfacesToDo.get(index) == null)
			interfacesToDo.put(index, "");
	}

	public void addVars(AtiPdu pdu, AtiIPDHost host) {
		switch (currentState) {
		case entityState :
			addStateVars(entityState, pdu);
			return;
		case ipAddrState :
			addStateVars(ipAddrState, pdu);
			return;
		case intfcState :
			addStateVars(intfcState, pdu);
			return;
		default :
			super.addVars(pdu, host);
			return;
		}
	}

	/**
	 * In the interface phase each call consumes one pending index, removing it before adding its
	 * variables. When none remain, the PDU is left unchanged.
	 */
	void addStateVars(int state, AtiPdu pdu) {
		switch (state) {
		case entityState :
			// A fresh EntityMIBExec per entity request replaces any result gathered earlier,
			// including one from a previous host.
			entityMib = new EntityMIBExec();
			entityMib.addVars(pdu);
			return;

		case ipAddrState :
			pdu.addVar(strings[9]);
			return;

		case intfcState :
			if (hasInterfacesToDo()) {
				String index = getAnInterfaceToDo();
				removeAnIndex(index);
				infcVars(pdu, index);
			}
			return;

		default :
			break;
		}
	}

	/**
	 * The entity and address phases each run once and then advance. The interface phase returns
	 * true and stays put, one PDU per pending index, until the set is empty. State 0 then passes
	 * later calls to the superclass.
	 */
	public boolean anotherTable(AtiIPDHost host) {
		switch (currentState) {
		case entityState :
			AtiIPDDebug.msg(host, name, strings[15]);
			currentState = ipAddrState;
			return true;
		case ipAddrState :
			AtiIPDDebug.msg(host, name, strings[16]);
			currentState = intfcState;
			return true;
		case intfcState :
			if (hasInterfacesToDo() == false) {
				AtiIPDDebug.msg(host, name, strings[14]);
				currentState = 0;
			}
			return true;
		default :
			return super.anotherTable(host);
		}
	}

	public boolean processHost(AtiIPDHost host) {
		//Start of a new host.
		AtiIPDDebug.msg(host, name, strings[8]);
		currentState = entityState;
		return super.processHost(host);
	}

	/**
	 * The entity and address phases report true and the interface phase false; any other state
	 * defers to the superclass.
	 */
	public boolean checkForTable(AtiIPDHost host) {
		switch (currentState) {
		case entityState :
			return true;
		case ipAddrState :
			return true;
		case intfcState :
			return false;
		}
		return super.checkForTable(host);
	}

	/**
	 * Returns whichever key the Hashtable enumerates first, so interfaces are not queried in a
	 * fixed order. An empty set makes nextElement throw NoSuchElementException, hence the
	 * hasInterfacesToDo check before each call.
	 */
	public String getAnInterfaceToDo() {
		return ((String) interfacesToDo.keys().nextElement());
	}

	public boolean hasEntityMib() {
		return entityMib.hasEntries();
	}

	public void infcVars(AtiPdu pdu, String ifIndex) {
		// A non-numeric index throws NumberFormatException. The suffix is the index minus one, or
		// empty for index 1: ifIndex "1" adds the six base names unchanged, while "5" appends "4"
		// to each.
		int index = Integer.parseInt(ifIndex);
		String suffix = (index == 1) ? "" : new StringBuilder("").append(index - 1).toString();
		pdu.addVar(strings[0] + suffix);
		pdu.addVar(strings[1] + suffix);
		pdu.addVar(strings[4] + suffix);
		pdu.addVar(strings[3] + suffix);
		pdu.addVar(strings[2] + suffix);
		pdu.addVar(strings[5] + suffix);
	}

	public boolean processCiscoCards(AtiPdu pdu, AtiIPDHost host) {
		// Stores both the chassis card list and the entities matching strings[11] in the node's
		// saved vendor info.
		Vector cardEntities = entityMib.getAllCardsInChassis();
		host.node.savedVendorInfo().put(strings[13],
		cardEntities);
		Vector modemCardEntities = entityMib.findEntities(strings[11]);
		host.node.savedVendorInfo().put(strings[12],
		modemCardEntities);
		return false;
	}

	public boolean processCiscoRegPort(AtiPdu pdu, AtiIPDHost host) {
		// Saved only when modem names were collected; otherwise the entry stays absent.
		if (!mdmNames.isEmpty())
			host.node.savedVendorInfo().put(strings[17],
			mdmNames);
		return false;
	}

	public boolean processEntityMIB(AtiPdu pdu, AtiIPDHost host) {
		return entityMib.processRow(name, pdu, host);
	}

	public boolean processIntfcTable(AtiPdu pdu, AtiIPDHost host) {
		AtiIPDInterface intfc;
		// The type is read first so that type 24 rows return before any interface object is
		// fetched or added.
		int ifType = ((AtiAsnInteger) pdu.getValue(strings[26])).value();
		// interfaces of SNMP type 24 are skipped
		if (ifType == 24)
			return true;
		int index = ((AtiAsnInteger) pdu.getValue(strings[19])).value();
		// The interface object comes from the shared discovery state by ifIndex. It is filled from
		// the row's columns and then attached to the host node.
		intfc = AtiDiscoveryState.getState().getIPDInterface(index);
		intfc.setSNMPType(ifType);
		intfc.setName(((AtiAsnOctets) pdu.getValue(strings[25]))
		.toString());
		intfc.setAdminStatus(((AtiAsnInteger) pdu.getValue(strings[24]))
		.value());
		intfc.setOperStatus(((AtiAsnInteger) pdu.getValue(strings[22]))
		.value());
		intfc.setMACAddress(AtiConvert.byteToHexString(((AtiAsnOctets) pdu.getValue(strings[20]))
		.getValue()));
		host.node.addInterface(intfc);
		AtiIPDDebug.msg(host, name, strings[21] + intfc.name() + strings[23] + intfc.index() + strings[18] + ifType + strings[27] + intfc.macAddress());
		return false;
	}

	public boolean processIpAddrTable(AtiPdu pdu, AtiIPDHost host) {
		// Only rows whose strings[7] column is an AtiAsnInteger queue an interface. The index is
		// taken from the strings[6] column as a string.
		if ((pdu.getValue(strings[7]) instanceof AtiAsnInteger))
			addInterfaceToDo(((AtiAsnInteger) pdu.getValue(strings[6]))
			.toString());
		return true;
	}

	public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
		switch (currentState) {
		// State 0 is reached after the interface phase. When entity entries exist, the card
		// results are saved instead of running the inherited row handling.
		case 0 :
			if (hasEntityMib())
				return processCiscoCards(pdu, host);
			return super.processRow(pdu, host);
		case entityState :
			// Each entity row also sets the node type to strings[10] before the row goes to the
			// entity parser.
			host.node.setType(strings[10]);
			return processEntityMIB(pdu, host);
		case ipAddrState :
			return processIpAddrTable(pdu, host);
		case intfcState :
			return processIntfcTable(pdu, host);
		case 2 :
			{
				// Moves from state 2 to state 3 before saving modem names, so this case handles a
				// single row.
				currentState = 3;
				return processCiscoRegPort(pdu, host);
			}
		default :
			return super.processRow(pdu, host);
		}
	}

	public void removeAnIndex(String index) {
		interfacesToDo.remove(index);
	}

	/**
	 * Unlike removeAnIndex, this checks for the key first.
	 */
	void removeInterfaceToDo(String index) {
		if (interfacesToDo.get(index) == null)
			return;
		interfacesToDo.remove(index);
	}

	boolean hasInterfacesToDo() {
		if (interfacesToDo.size() == 0)
			return false;
		return true;
	}

private static final int 	entityState = 10007;

private static final int 	ipAddrState = 10008;

private static final int 	intfcState = 10009;

private static final String strings[] = {
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray("")),
	decodeString(toCharArray(""))
	};

/**
 * A one-character input is first XORed with 89; longer inputs pass to decodeString unchanged.
 */
private static char[] toCharArray(String s) {
	char c[] = s.toCharArray();
	if (c.length == 1)
		c[0] = (char) (c[0] ^ 89);
	return c;
}
/**
 * Each character is XORed with keys, cycled by position modulo 5, and the result is interned.
 */
private static String decodeString(char c[]) {
	int j = 0;
	for (int k = c.length; j < k; j++) {
		c[j] = (char) (c[j] ^ keys[j % 5]);
	}

	return (new String(c)).intern();
}

private static final char keys[] = {
	'K', '-', 'e', 'P', 'Y'
	};
}
