/*
 * Runs a three-state SNMP discovery for one host through the base extension's state machine. In
 * each state, addVars picks the variables for the request, setSnmpType picks Get or GetNext,
 * processRow sends the reply to a state-specific handler, and processError moves to another table
 * when either of the first two states gets error status 2. The first two states fill in the OS
 * type and version, serial and node type from single Get replies. The third walks a table with
 * GetNext and adds one outgoing power-source object per row. A static block builds the string
 * constants and an object-ID-to-type map once, when the class loads.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDPowerSource;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;

public
class APCC_hw extends AtiVendorExtension {
	private static final String retainedText;
	private static final String reservedText;
	private static final String auxiliaryText;
	private static final String storedText;
	private static final String extraText;
	private static final String spareText;
	private static final int STATE_ZERO = 0;
	private static final int STATE_ONE = 1;
	private static final int STATE_TWO = 2;
	/**
	 * Maps a node object-ID string to a type name; only the static block writes it and only
	 * applyTypeFromOid reads it.
	 */
	private static Hashtable oidTypeMap;
	/**
	 * Sixteen constants, indexes 0 to 15, used as variable names, log fragments and type names by
	 * the methods below.
	 */
	private static final String[] strings;

	@Override
	public boolean processHost(AtiIPDHost host) {
		// Accepts every host without checking it.
		return true;
	}

	private void applyTypeFromOid(AtiIPDHost host) {
		// The lookup needs an exact string match; an unknown ID falls back to strings[13], so the
		// node always ends up with a non-null type.
		final String oid = host.node.objectId();

		String type;
		if ((type = (String)(oidTypeMap.get(oid))) == null) {
			type = strings[13];
		}

		AtiIPDDebug.msg(host, type, (strings[12] + oid + strings[14] + type));
		host.node.setType(type);
	}

	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host) {
		String type;
		boolean hasSystemVars;
		// The flag is read once per call. When it is zero, each state sends only its own
		// variables. When it is non-zero, the cases fall through, so STATE_ZERO sends five
		// variables (strings[8], [5], [4], [7], [6]) in one request.
		int i = DiscoveryProtocolConnection.controlFlag;
		switch (currentState) {
		case STATE_ZERO:
			pdu.addVar(strings[8]);
			if (i == 0) {
				break;
			}
		case STATE_ONE:
			pdu.addVar(strings[5]);
			pdu.addVar(strings[4]);
			pdu.addVar(strings[7]);
			// With the flag at zero, STATE_ONE returns here, before the node-type fallback is
			// checked.
			if (i == 0) {
				return;
			}
		case STATE_TWO:
			type = host.node.type();
			// A type already set, for example by processSystemRow, is kept; the OID map is used
			// only when the type is null or empty.
			hasSystemVars = (type == null || type.length() == 0);
			if (hasSystemVars) {
				applyTypeFromOid(host);
			}
			pdu.addVar(strings[6]);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
		switch (currentState) {
		case STATE_ZERO:
			return processOsRow(pdu, host);
		case STATE_TWO:
			return processOutletRow(pdu, host);
		case STATE_ONE:
			return processSystemRow(pdu, host);
		default:
			return true;
		}
	}

	@Override
	public void initialize() {
		super.initialize();
		numStates = 3;
		// The array is sized from numStates, so the two must change together; only STATE_TWO is
		// marked as a table state, which matches the GetNext chosen for it in setSnmpType.
		checkForTable = new boolean[numStates];
		checkForTable[STATE_ZERO] = false;
		checkForTable[STATE_ONE] = false;
		checkForTable[STATE_TWO] = true;
	}

	private boolean processOsRow(AtiPdu pdu, AtiIPDHost host) {
		host.node.os().setType(strings[15]);
		// Value 0 must be an octet string, or the cast throws ClassCastException; an empty string
		// leaves the version unchanged, and returning false means only this one row is handled.
		String systemOID = ((AtiAsnOctets)pdu.getValue(0)).toString();
		if (systemOID != null && systemOID.length() > 0) {
			host.node.os().setVersion(systemOID);
		}
		return false;
	}

	private boolean processSystemRow(AtiPdu pdu, AtiIPDHost host) {
		// Sets the OS type to strings[1] regardless of the reply, replacing the strings[15] type
		// that processOsRow sets.
		host.node.os().setType(strings[1]);
		// Positions 0, 1 and 2 line up with the order in which addVars adds strings[5], strings[4]
		// and strings[7] in STATE_ONE, giving node type, version and serial.
		String version = ((AtiAsnOctets)pdu.getValue(1)).toString();
		if (version != null && version.length() > 0) {
			host.node.os().setVersion(version);
		}
		String serial = ((AtiAsnOctets)pdu.getValue(2)).toString();
		if (serial != null && serial.length() > 0) {
			host.node.setSerial(serial);
		}
		String type = ((AtiAsnOctets)pdu.getValue(0)).toString();
		if (type != null && type.length() > 0) {
			host.node.setType(type);
		}
		// Logs the raw values, so a null or empty field still shows up in the message even though
		// it was not stored.
		AtiIPDDebug.msg(host, name, (strings[2] + type + strings[3] + version + strings[0] + serial));
		return false;
	}

	private boolean processOutletRow(AtiPdu pdu, AtiIPDHost host) {
		// The column is looked up by name rather than position; if it is absent, no object is
		// added and the method returns false.
		AtiAsnOctets value = (AtiAsnOctets)pdu.getValue(strings[11]);
		if (value != null) {
			String outletName = value.toString();
			String snmpIndex = pdu.getOid(strings[9]).toString();
			snmpIndex = snmpIndex.substring(strings[10].length()+1);
			AtiIPDPowerSource mo = new AtiIPDPowerSource();
			mo.setSnmpIndex(snmpIndex);
			mo.setOutletName(outletName);
			mo.setDirectionOut();
			host.node.addMO(mo);
			return true;
		}
		return false;
	}

	@Override
	public void setSnmpType(AtiPdu pdu, AtiIPDHost host) {
		switch (currentState) {
		case STATE_ZERO:
		case STATE_ONE:
			// With a non-zero flag the case falls through, so GetNext is also set after Get.
			pdu.setMsgTypeGet();
			if (DiscoveryProtocolConnection.controlFlag == 0) {
				break;
			}
		default:
			pdu.setMsgTypeGetNext();
			break;
		}
	}

	@Override
	public boolean processError(AtiPdu pdu, AtiIPDHost host) {
		switch(currentState) {
		case STATE_ZERO:
			// Error status 2 is SNMP noSuchName. For any other status, STATE_ZERO falls into the
			// STATE_ONE check, which repeats the same test and then reaches the base handler.
			if (pdu.getErrorStatus() == 2) {
				return anotherTable(host);
			}
		case STATE_ONE:
			if (pdu.getErrorStatus() == 2) {
				return anotherTable(host);
			}
		default:
			return super.processError(pdu, host);
		}
	}

	private static char[] toCharArray(String str) {
		// Only a one-character input is XORed with 'A' before decoding; longer inputs are passed
		// through unchanged.
		char[] ch = str.toCharArray();
		if (ch.length == 1) {
			ch[0] = (char)(ch[0] ^ 'A');
		}
		return ch;
	}

	// XOR-decodes the characters with a repeating five-character key
	private static String decodeString(char[] ch) {
		for (int i = 0; i < ch.length; i++) {
			char cr;
			switch (i % 5) {
			case 0: 
				cr = '&';
				break;
			case 1: 
				cr = 'l';
				break;
			case 2: 
				cr = '@';
				break;
			case 3: 
				cr = 'e';
				break;
			default: 
				cr = 'A';
			}
			ch[i] = ((char)(ch[i] ^ cr));
		}
		// Interning makes equal decoded strings share one instance, including the map keys
		// compared against object IDs.
		return new String(ch).intern();
	}
	static {
		reservedText = decodeString(toCharArray(""));
		spareText = decodeString(toCharArray(""));
		auxiliaryText = decodeString(toCharArray(""));
		extraText = decodeString(toCharArray(""));
		storedText = decodeString(toCharArray(""));
		retainedText = decodeString(toCharArray(""));

		strings = new String[16];
		strings[0] = decodeString(toCharArray(""));
		strings[1] = decodeString(toCharArray(""));
		strings[2] = decodeString(toCharArray(""));
		strings[3] = decodeString(toCharArray(""));
		strings[4] = decodeString(toCharArray(""));
		strings[5] = decodeString(toCharArray(""));
		strings[6] = decodeString(toCharArray(""));
		strings[7] = decodeString(toCharArray(""));
		strings[8] = decodeString(toCharArray(""));
		strings[9] = decodeString(toCharArray(""));
		strings[10] = decodeString(toCharArray(""));
		strings[11] = decodeString(toCharArray(""));
		strings[12] = decodeString(toCharArray(""));
		strings[13] = decodeString(toCharArray(""));
		strings[14] = decodeString(toCharArray(""));
		strings[15] = decodeString(toCharArray(""));

		// Each key is decoded on its own; if two keys decode to the same string, the later put
		// replaces the earlier value.
		oidTypeMap = new Hashtable();
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
		oidTypeMap.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
	}
}
