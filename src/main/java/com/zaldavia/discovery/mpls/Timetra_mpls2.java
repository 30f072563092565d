package com.zaldavia.discovery.mpls;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDMPLSVPLS;
import com.zaldavia.discovery.domain.AtiIPDMPLSVRF;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

public class Timetra_mpls2 extends AtiMPLSVendorExtension2 {
	static final int[] vrfIndexOid;
	static final int[] vrfNameOid;
	static final int[] vrfDescOid;
	static final int[] vrfKeyOid;
	static final int[] vrfRtOid;
	static final int[] vrfTypeOid;
	static final int[] vrfTimeOid;
	static final int[] vrfOidEight;
	static final int[] vrfOidNine;
	static final int[] vrfOidTen;
	static final int[] vrfStateOid;

	static {
		vrfIndexOid = new int[] { };
		vrfNameOid = new int[] { };
		vrfDescOid = new int[] { };
		vrfKeyOid = new int[] { };
		vrfRtOid = new int[] { };
		vrfTypeOid = new int[] { };
		vrfTimeOid = new int[] { };
		vrfOidEight = new int[] { };
		vrfOidNine = new int[] { };
		vrfOidTen = new int[] { };
		vrfStateOid = new int[] { };
	}

	int extraStateIndex;
	static final int[] portIndexOid;
	static final int[] portStateOid;
	static final int[] portNameOid;
	static final int[] portFlagsOid;
	static final int[] portSpeedOid;
	static final int[] portMtuOid;

	static {
		portIndexOid = new int[] { };
		portStateOid = new int[] { };
		portNameOid = new int[] { };
		portFlagsOid = new int[] { };
		portSpeedOid = new int[] { };
		portMtuOid = new int[] { };
	}

	/**
	 * Copies the state table into a larger array and appends one extra state
	 * for the port table walk.
	 */
	@Override
	public void initialize() {
		final int branchFlag = AtiMPLSVendorExtension.branchFlag;
		super.initialize();
		final boolean[] array = new boolean[numStates + 6];
		int i = 0;
		boolean checkBound;
		if (branchFlag != 0) {
			checkBound = false;
		}
		else {
			checkBound = true;
		}
		while (true) {
			if (checkBound) {
				if (i < numStates) {
					checkBound = false;
					continue;
				}
				checkForTable = array;
				extraStateIndex = numStates;
				numStates++;
				checkForTable[extraStateIndex] = true;
				if (branchFlag == 0) {
					return;
				}
			}
			else {
				array[i] = checkForTable[i];
			}
			i++;
			checkBound = true;
		}
	}

	@Override
	public boolean processRow(final AtiPdu pdu, final AtiIPDHost host) {
		if (5 == super.currentState) {
			return this.processVrfRow(pdu, host);
		}
		if (this.extraStateIndex == super.currentState) {
			return this.processFlagsRow(pdu, host);
		}
		return super.processRow(pdu, host);
	}

	@Override
	public void preparePDU(final AtiPdu pdu, final AtiIPDHost host) {
		final int branchFlag = AtiMPLSVendorExtension.branchFlag;
		if (5 == super.currentState) {
			pdu.setMsgTypeGetBulk(4, true);
			pdu.addVar(Timetra_mpls2.vrfIndexOid);
			pdu.addVar(Timetra_mpls2.vrfNameOid);
			pdu.addVar(Timetra_mpls2.vrfDescOid);
			pdu.addVar(Timetra_mpls2.vrfKeyOid);
			pdu.addVar(Timetra_mpls2.vrfRtOid);
			pdu.addVar(Timetra_mpls2.vrfTypeOid);
			pdu.addVar(Timetra_mpls2.vrfTimeOid);
			pdu.addVar(Timetra_mpls2.vrfOidEight);
			pdu.addVar(Timetra_mpls2.vrfOidNine);
			pdu.addVar(Timetra_mpls2.vrfOidTen);
			pdu.addVar(Timetra_mpls2.vrfStateOid);
			if (branchFlag == 0) {
				return;
			}
		}
		if (this.extraStateIndex == super.currentState) {
			pdu.setMsgTypeGetBulk(6, true);
			pdu.addVar(Timetra_mpls2.portIndexOid);
			pdu.addVar(Timetra_mpls2.portStateOid);
			pdu.addVar(Timetra_mpls2.portNameOid);
			pdu.addVar(Timetra_mpls2.portFlagsOid);
			pdu.addVar(Timetra_mpls2.portSpeedOid);
			pdu.addVar(Timetra_mpls2.portMtuOid);
			if (branchFlag == 0) {
				return;
			}
		}
		super.preparePDU(pdu, host);
	}

	private boolean processFlagsRow(final AtiPdu pdu, final AtiIPDHost host) {
		if (1 != pdu.getValueAsInt(Timetra_mpls2.portIndexOid)) {
			return true;
		}
		pdu.getValueAsLong(Timetra_mpls2.portStateOid);
		final int[] portIndex = pdu.indexPortionArrayOf(Timetra_mpls2.portIndexOid);
		if (portIndex.length != 2) {
			return true;
		}
		pdu.getValueAsString(Timetra_mpls2.portNameOid);
		pdu.getValueAsLong(Timetra_mpls2.portSpeedOid);
		pdu.getValueAsLong(Timetra_mpls2.portMtuOid);
		final byte[] flagsBytes = pdu.getValueAsBytes(Timetra_mpls2.portFlagsOid);
		String flags = "";
		if (flagsBytes.length == 2) {
			if ((flagsBytes[0] & 0x80) > 0) {
				flags = String.valueOf(flags) + Timetra_mpls2.labels[5];
			}
			if ((flagsBytes[0] & 0x40) > 0) {
				flags = String.valueOf(flags) + Timetra_mpls2.labels[0];
			}
			if ((flagsBytes[0] & 0x20) > 0) {
				flags = String.valueOf(flags) + Timetra_mpls2.labels[9];
			}
			if ((flagsBytes[0] & 0x10) > 0) {
				flags = String.valueOf(flags) + Timetra_mpls2.labels[10];
			}
			if ((flagsBytes[0] & 0x8) > 0) {
				flags = String.valueOf(flags) + Timetra_mpls2.labels[1];
			}
			if ((flagsBytes[0] & 0x4) > 0) {
				flags = String.valueOf(flags) + Timetra_mpls2.labels[12];
			}
			if ((flagsBytes[0] & 0x2) > 0) {
				flags = String.valueOf(flags) + Timetra_mpls2.labels[3];
			}
			if ((flagsBytes[0] & 0x1) > 0) {
				flags = String.valueOf(flags) + Timetra_mpls2.labels[6];
			}
			if ((flagsBytes[1] & 0x80) > 0) {
				flags = String.valueOf(flags) + Timetra_mpls2.labels[11];
			}
			if ((flagsBytes[1] & 0x40) > 0) {
				flags = String.valueOf(flags) + Timetra_mpls2.labels[4];
			}
			if ((flagsBytes[1] & 0x20) > 0) {
				flags = String.valueOf(flags) + Timetra_mpls2.labels[8];
			}
			if ((flagsBytes[1] & 0x10) > 0) {
				flags = String.valueOf(flags) + Timetra_mpls2.labels[7];
			}
		}
		if (flags.startsWith("")) {
			flags = flags.substring(1);
		}
		if (flags.length() == 0) {
			flags = Timetra_mpls2.labels[2];
		}
		this.addVrfInterface(host, String.valueOf(portIndex[0]) + "" + portIndex[1], new StringBuilder().append(portIndex[0]).toString(), portIndex[1], null, flags, null);
		return true;
	}

	private boolean processVrfRow(final AtiPdu pdu, final AtiIPDHost host) {
		if (1 != pdu.getValueAsInt(Timetra_mpls2.vrfIndexOid)) {
			return true;
		}
		final String vrfName = pdu.getValueAsString(Timetra_mpls2.vrfNameOid);
		final String vrfRt = pdu.getValueAsString(Timetra_mpls2.vrfRtOid);
		final String vrfKeyHex = AtiConvert.byteToHexString(pdu.getValueAsBytes(Timetra_mpls2.vrfKeyOid));
		final String upTime = new StringBuilder().append(pdu.getValueAsLong(Timetra_mpls2.vrfTimeOid)).toString();
		final String vrfId = pdu.indexPortionOf(Timetra_mpls2.vrfIndexOid);
		final int vrfType = pdu.getValueAsInt(Timetra_mpls2.vrfTypeOid);
		final int vrfState = pdu.getValueAsInt(Timetra_mpls2.vrfStateOid);
		AtiIPDMPLSVRF atiIPDMPLSVRF = new AtiIPDMPLSVRF();
		if (vrfType == 2) {
			atiIPDMPLSVRF = new AtiIPDMPLSVPLS();
		}
		atiIPDMPLSVRF.setSnmpIndex(vrfId);
		atiIPDMPLSVRF.setProperty(Timetra_mpls2.labels[13], vrfRt);
		atiIPDMPLSVRF.setProperty(Timetra_mpls2.labels[17], vrfKeyHex);
		atiIPDMPLSVRF.setProperty(Timetra_mpls2.labels[18], String.valueOf(vrfType) + "" + vrfState);
		atiIPDMPLSVRF.setProperty(Timetra_mpls2.labels[16], upTime);
		atiIPDMPLSVRF.setProperty(Timetra_mpls2.labels[21], vrfName);
		this.storeVrf(vrfId, atiIPDMPLSVRF);
		AtiIPDDebug.msg(host, this.name, String.valueOf(Timetra_mpls2.labels[15]) + vrfId + Timetra_mpls2.labels[14] + vrfName + Timetra_mpls2.labels[19] + vrfRt + Timetra_mpls2.labels[20] + vrfKeyHex);
		return true;
	}

	// First step of decoding the string table: flips a single-character string with a fixed key.
	private static char[] scrambleChars(final String s) {
		final char[] charArray = s.toCharArray();
		if (charArray.length == 1) {
			final char[] array = charArray;
			final int n = 0;
			array[n] ^= '\u0006';
		}
		return charArray;
	}

	// Second step of decoding the string table: XORs each character with a five-byte rolling key.
	private static String unscrambleString(final char[] array) {
		final int length = array.length;
		int i = 0;
		final char[] array2 = array;
		while (i < length) {
			final char[] array3 = array2;
			array3[i] ^= (char)((i % 5 != 0) ? ((i % 5 == 1) ? '\u0019' : ((i % 5 == 2) ? 'Q' : ((i % 5 == 3) ? '#' : '\u0006'))) : 't');
			++i;
		}
		return new String(array2).intern();
	}

	private static final String[] labels;

	static {
		labels = new String[] { unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")) };
	}
}
