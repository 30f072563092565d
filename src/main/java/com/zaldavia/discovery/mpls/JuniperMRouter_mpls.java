/*
 * Collects MPLS data from a router over SNMP by adding six polling states to the state machine
 * inherited from AtiMPLSVendorExtension. initialize must run first: it widens the checkForTable
 * flags and numbers the new states after the base ones. For each state, anotherTable first skips
 * tables whose data the node already holds, then addVars and setSnmpType build the request and
 * processRow sends each returned row to a per-state handler. The handlers pass label-switched
 * paths, router IDs, VRFs, VRF interfaces and route targets to inherited helpers, and keep
 * pseudowire endpoints in a table shared through the node's saved vendor info.
 */
package com.zaldavia.discovery.mpls;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDMPLSL2VPN;
import com.zaldavia.discovery.domain.AtiIPDMPLSVPLS;
import com.zaldavia.discovery.domain.AtiIPDMPLSVPN;
import com.zaldavia.discovery.domain.AtiIPDMPLSVRF;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.domain.AtiIPDPWEndpoint;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Vendor extension for one router family; OIDs and labels are class-wide and filled by the static
 * initializer, while the six state numbers are per instance.
 */
public class JuniperMRouter_mpls extends AtiMPLSVendorExtension {
	static {

		//all the static strings are encoded
		vendorStringT = decodeString(toCharArray(""));
		// Each vendor string is built by passing a char array through toCharArray and then
		// decodeString, so all of them are interned strings ready before any instance exists.
		vendorStringM = decodeString(toCharArray(""));
		vendorStringU = decodeString(toCharArray(""));
		vendorStringL = decodeString(toCharArray(""));
		vendorStringK = decodeString(toCharArray(""));
		vendorStringS = decodeString(toCharArray(""));
		vendorStringJ = decodeString(toCharArray(""));
		vendorStringI = decodeString(toCharArray(""));
		vendorStringR = decodeString(toCharArray(""));
		vendorStringP = decodeString(toCharArray(""));
		vendorStringO = decodeString(toCharArray(""));

		//labels
		labels = (new String[] {
				decodeString(toCharArray("")),//0
				decodeString(toCharArray("")),//1
				decodeString(toCharArray("")),//2
				decodeString(toCharArray("")),//3
				decodeString(toCharArray("")),//4
				decodeString(toCharArray("")),//5
				decodeString(toCharArray("")),//6
				decodeString(toCharArray("")),//7
				decodeString(toCharArray("")),//8
				decodeString(toCharArray("")),//9
				decodeString(toCharArray("")),//10
				decodeString(toCharArray("")),//11
				decodeString(toCharArray("")),//12
				decodeString(toCharArray("")),//13
				decodeString(toCharArray("")),//14
				decodeString(toCharArray("")),//15
				decodeString(toCharArray("")),//16
				decodeString(toCharArray("")),//17
				decodeString(toCharArray("")),//18
				decodeString(toCharArray("")),//19
				decodeString(toCharArray("")),//20
				decodeString(toCharArray("")),//21
				decodeString(toCharArray("")),//22
				decodeString(toCharArray("")),//23
				decodeString(toCharArray("")),//24
				decodeString(toCharArray("")),//25
				decodeString(toCharArray("")),//26
				decodeString(toCharArray("")),//27
				decodeString(toCharArray("")),//28
				decodeString(toCharArray("")),//29
				decodeString(toCharArray("")),//30
				decodeString(toCharArray("")),//31
				decodeString(toCharArray("")),//32
				decodeString(toCharArray("")),//33
				decodeString(toCharArray("")),//34
				decodeString(toCharArray("")),//35
				decodeString(toCharArray("")),//36
				decodeString(toCharArray("")),//37
				decodeString(toCharArray("")),//38
				decodeString(toCharArray("")),//39
				decodeString(toCharArray("")),//40
				decodeString(toCharArray("")),//41
				decodeString(toCharArray("")),//42
				decodeString(toCharArray("")),//43
				decodeString(toCharArray("")),//44
				decodeString(toCharArray("")),//45
				decodeString(toCharArray("")),//46
				decodeString(toCharArray("")),//47
				decodeString(toCharArray("")),//48
				decodeString(toCharArray("")),//49
				decodeString(toCharArray("")),//50
				decodeString(toCharArray("")),//51
				decodeString(toCharArray("")),//52
				decodeString(toCharArray("")),//53
				decodeString(toCharArray("")),//54
				decodeString(toCharArray("")),//55
				decodeString(toCharArray("")),//56
				decodeString(toCharArray("")),//57
				decodeString(toCharArray("")),//58
				decodeString(toCharArray("")),//59
				decodeString(toCharArray("")),//60
				decodeString(toCharArray(""))//61
		});

		//router id, under the enterprise subtree 1.3.6.1.4.1.2636
		routerIdOid = (new int[] {
				1, 3, 6, 1, 4, 1, 2636, 3,
				36, 1, 1, 1, 0
		});

		//local spec
		lsIdOid = (new int[] {});
		// The label-switch column OIDs are int arrays passed both to addVar, to request a column,
		// and to the getValueAs accessors, to read that column from a returned row.
		lsIfIndexOid = (new int[] {});
		lsPeerOid = (new int[] {});
		lsStateOid = (new int[] {});
		lsStatusOid = (new int[] {});

		//pwEndPoint
		pwVcOid = (new int[] {});
		// pwVcOid also supplies the row index that processPwEndpointRow splits into VC type, name
		// and VC id.
		pwIfIndexOid = (new int[] {});
		pwLocalSiteOid = (new int[] {});
		pwRemoteSiteOid = (new int[] {});
		pwAdminStatusOid = (new int[] {});
		pwRemoteAddrOid = (new int[] {});
		pwNameOid = (new int[] {});
		pwOperStatusOid = (new int[] {});
	}

	/**
	 * super.initialize runs first so that numStates and checkForTable describe the base states.
	 * The flags are then copied into an array six entries longer, and the new states are numbered
	 * right after the base ones. Example: with base states 0 to 3, routerIdState is 4, lsState 5,
	 * lsAltState 6, vpnState 7, lspState 8, tunnelState 9, and numStates becomes 10. Each call
	 * appends six more states, so it is meant to run once per instance.
	 */
	@Override
	public void initialize() {
		// The shared branchFlag is read before base initialization; with zero, the loop below
		// copies every old flag and then returns.
		int i = AtiMPLSVendorExtension.branchFlag;
		super.initialize();
		boolean newChecks[] = new boolean[numStates + 6];
		int j = 0;
		int k;
		if (i != 0) {
			k = 0;
		} else {
			k = 1;
		}

		// copy the existing table flags, then append the six Juniper states
		while (true) {
			// k alternates between testing the bound and copying one flag, so indexes 0 to
			// numStates-1 are copied before the assignment block runs.
			if (k != 0) {
				if (j < numStates) {
					k = 0;
					continue;
				}
				checkForTable = newChecks;
				// New state numbers come from the old numStates, before it grows by six.
				routerIdState = numStates;
				lsState = numStates + 1;
				lsAltState = numStates + 2;
				vpnState = numStates + 3;
				lspState = numStates + 4;
				tunnelState = numStates + 5;
				numStates += 6;
				// The router ID state starts unchecked, and the other five new states start
				// checked.
				checkForTable[routerIdState] = false;
				checkForTable[lsState] = true;
				checkForTable[lsAltState] = true;
				checkForTable[vpnState] = true;
				checkForTable[lspState] = true;
				checkForTable[tunnelState] = true;

				if (i == 0) {
					// When branchFlag was zero and AtiIPDManagedObject.counter is nonzero, the
					// static branchFlag becomes 1, which changes the branches taken by every
					// instance afterwards.
					if (AtiIPDManagedObject.counter != 0) {
						i++;
						AtiMPLSVendorExtension.branchFlag = i;
					}
					return;
				}
			} else {
				newChecks[j] = checkForTable[j];
			}
			j++;
			k = 1;
		}
	}

	/**
	 * Moves currentState past tables whose data the node already has, then lets the base decide.
	 * The tests run in order, so one call can skip several states. Just before routerIdState, an
	 * existing labels[2] property moves the state three steps, to lsAltState. At lsState, existing
	 * managed objects of type labels[1] move it to lsAltState. At vpnState, known interfaces move
	 * it to tunnelState. At lspState, known route targets move it to tunnelState. Each test logs
	 * one label message when it skips and another when it doesn't.
	 */
	@Override
	public boolean anotherTable(AtiIPDHost atiipdhost) {
		int logicFlag = AtiMPLSVendorExtension.branchFlag;
		if (currentState == routerIdState - 1) {
			String s = atiipdhost.node.getProperty(labels[2]);
			if (s == null || s.length() <= 0) {
				AtiIPDDebug.msg(atiipdhost, name, labels[0]);
			} else {
				AtiIPDDebug.msg(atiipdhost, name, labels[6]);
				currentState++;
				currentState++;
				currentState++;
				if (logicFlag != 0) {
					AtiIPDDebug.msg(atiipdhost, name, labels[0]);
				}
			}
		}
		if (currentState == lsState) {
			Vector vector = atiipdhost.node.otherMOsOfType(labels[1]);
			if (vector == null || vector.size() <= 0) {
				AtiIPDDebug.msg(atiipdhost, name, labels[7]);
			} else {
				AtiIPDDebug.msg(atiipdhost, name, labels[8]);
				currentState++;
				if (logicFlag != 0) {
					AtiIPDDebug.msg(atiipdhost, name, labels[7]);
				}
			}
		}
		if (currentState == vpnState) {
			if (!hasInterfaces()) {
				AtiIPDDebug.msg(atiipdhost, name, labels[4]);
			} else {
				AtiIPDDebug.msg(atiipdhost, name, labels[5]);
				currentState++;
				currentState++;
				if (logicFlag != 0) {
					AtiIPDDebug.msg(atiipdhost, name, labels[4]);
				}
			}
		}
		if (currentState == lspState) {
			if (!hasRouteTargets()) {
				AtiIPDDebug.msg(atiipdhost, name, labels[3]);
			} else {
				AtiIPDDebug.msg(atiipdhost, name, labels[9]);
				currentState++;
				if (logicFlag != 0) {
					AtiIPDDebug.msg(atiipdhost, name, labels[3]);
				}
			}
		}
		// The base decides, from the adjusted currentState, whether another table remains.
		return super.anotherTable(atiipdhost);
	}

	/**
	 * lsState and lsAltState share one handler, which reads the state column only in lsState.
	 */
	@Override
	public boolean processRow(AtiPdu atipdu, AtiIPDHost atiipdhost) {
		if (routerIdState == currentState) {
			return processRouterIdRow3(atipdu, atiipdhost);
		}
		if (lsState == currentState || lsAltState == currentState) {
			return processLsRow(atipdu, atiipdhost);
		}
		if (vpnState == currentState) {
			return processPwEndpointRow(atipdu, atiipdhost);
		}
		// State number 5 is matched as a literal, so VRF rows are handled whenever currentState is
		// 5 and no earlier test matched.
		if (5 == currentState) {
			return processVpnRow(atipdu, atiipdhost);
		}
		if (lspState == currentState) {
			return processLspRow(atipdu, atiipdhost);
		}
		if (tunnelState == currentState) {
			return processTunnelRow(atipdu, atiipdhost);
		} else {
			return super.processRow(atipdu, atiipdhost);
		}
	}

	/**
	 * Adds the columns for the current state to the request. With branchFlag zero, each matching
	 * block returns, so only one state's columns are sent and the base adds nothing.
	 */
	@Override
	public void addVars(AtiPdu atipdu, AtiIPDHost atiipdhost) {
		int i = AtiMPLSVendorExtension.branchFlag;
		if (routerIdState == currentState) {
			atipdu.addVar(routerIdOid);
			if (i == 0) {
				return;
			}
		}
		if (lsState == currentState || lsAltState == currentState) {
			atipdu.addVar(lsIdOid);
			atipdu.addVar(lsIfIndexOid);
			atipdu.addVar(lsPeerOid);
			// lsAltState leaves out the state column, so it requests four columns instead of five.
			if (lsState == currentState) {
				atipdu.addVar(lsStateOid);
			}
			atipdu.addVar(lsStatusOid);
			if (i == 0) {
				return;
			}
		}
		if (vpnState == currentState) {
			atipdu.addVar(pwVcOid);
			atipdu.addVar(pwIfIndexOid);
			atipdu.addVar(pwLocalSiteOid);
			atipdu.addVar(pwRemoteSiteOid);
			atipdu.addVar(pwAdminStatusOid);
			atipdu.addVar(pwRemoteAddrOid);
			atipdu.addVar(pwNameOid);
			atipdu.addVar(pwOperStatusOid);
			if (i == 0) {
				return;
			}
		}
		// The VRF, LSP and tunnel columns are named by label strings rather than int arrays.
		if (5 == currentState) {
			atipdu.addVar(labels[14]);
			atipdu.addVar(labels[17]);
			atipdu.addVar(labels[15]);
			atipdu.addVar(labels[13]);
			if (i == 0) {
				return;
			}
		}
		if (lspState == currentState) {
			atipdu.addVar(labels[11]);
			if (i == 0) {
				return;
			}
		}
		if (tunnelState == currentState) {
			atipdu.addVar(labels[10]);
			atipdu.addVar(labels[16]);
			atipdu.addVar(labels[12]);
			if (i == 0) {
				return;
			}
		}
		super.addVars(atipdu, atiipdhost);
	}

	/**
	 * Handles a route target row, skipping it unless the labels[55] column equals 1. The row OID
	 * loses the labels[54] table prefix plus one separator character, and the text after its first
	 * '.' (char code 46) becomes vrfIndex.
	 */
	private boolean processTunnelRow(AtiPdu atipdu, AtiIPDHost atiipdhost) {
		int logicFlag = AtiMPLSVendorExtension.branchFlag;
		if (1 != ((AtiAsnInteger) atipdu.getValue(labels[55])).value()) {
			return true;
		}
		int routeTargetType = ((AtiAsnInteger) atipdu.getValue(labels[58])).value();
		String routeTargetAddress = ((AtiAsnOctets) atipdu.getValue(labels[57])).toString();
		String indexOid = atipdu.getOid(labels[56]).toString().substring(labels[54].length() + 1);
		int dot = indexOid.indexOf(46);
		if (dot < 0) {
			return true;
		}
		String vrfIndex = indexOid.substring(dot + 1);
		String targetString = "";
		int targetInt = 0;
		StringTokenizer stringtokenizer = new StringTokenizer(vrfIndex, "");
		// The first token is discarded before the loop reads the remaining ones.
		stringtokenizer.nextToken();
		int l;
		if (logicFlag != 0) {
			l = 0;
		} else {
			l = 1;
		}
		// the last index token is the tunnel number, the ones before it are characters
		while (true) {
			int j1;
			if (l != 0) {
				if (stringtokenizer.hasMoreTokens()) {
					l = 0;
					continue;
				}
				// When no tokens remain, the route target is stored with targetInt written as
				// decimal text, and the row returns true.
				addRouteTarget(atiipdhost, indexOid, vrfIndex, (new StringBuilder()).append(targetInt).toString(), routeTargetType, routeTargetAddress, null);
				j1 = 1;
				if (logicFlag == 0) {
					return j1 != 0;
				}
			} else {
				j1 = Integer.parseInt(stringtokenizer.nextToken());
			}
			if (stringtokenizer.hasMoreTokens()) {
				targetString = (new StringBuilder(String.valueOf(targetString))).append((char) j1).toString();
				if (logicFlag == 0) {
					l = 1;
					continue;
				}
			}
			targetInt = j1;
			l = 1;
		}
	}

	/**
	 * Handles an LSP row in the same way as processTunnelRow, but keyed on the labels[61],
	 * labels[60] and labels[59] names. The final index token is passed to addVrfInterface as the
	 * interface number.
	 */
	private boolean processLspRow(AtiPdu atipdu, AtiIPDHost atiipdhost) {
		int logicFlag = AtiMPLSVendorExtension.branchFlag;
		if (1 != ((AtiAsnInteger) atipdu.getValue(labels[61])).value()) {
			return true;
		}
		String indexOid = atipdu.getOid(labels[60]).toString().substring(labels[59].length() + 1);
		int dot = indexOid.indexOf(46);
		if (dot < 0) {
			return true;
		}
		String indexPrefix = indexOid.substring(0, dot);
		String vrfIndex = indexOid.substring(dot + 1);
		String targetString = "";
		int targetInt = 0;
		StringTokenizer stringtokenizer = new StringTokenizer(vrfIndex, "");
		stringtokenizer.nextToken();
		int l;
		if (logicFlag != 0) {
			l = 0;
		} else {
			l = 1;
		}
		while (true) {
			int k;
			if (l != 0) {
				if (stringtokenizer.hasMoreTokens()) {
					l = 0;
					continue;
				}
				addVrfInterface(atiipdhost, indexOid, vrfIndex, targetInt, null, null, null);
				k = 1;
				if (logicFlag == 0) {
					return k != 0;
				}
			} else {
				k = Integer.parseInt(stringtokenizer.nextToken());
			}
			if (stringtokenizer.hasMoreTokens()) {
				targetString = (new StringBuilder(String.valueOf(targetString))).append((char) k).toString();
				if (logicFlag == 0) {
					l = 1;
					continue;
				}
			}
			targetInt = k;
			l = 1;
		}
	}

	/**
	 * Handles a VRF row, skipping it unless the labels[25] column equals 1. An 8-byte route
	 * distinguisher is kept as raw bytes and hex text; any other length uses the labels[45] text
	 * column instead. The number before the first dot of the index selects the VPN type.
	 */
	private boolean processVpnRow(AtiPdu atipdu, AtiIPDHost atiipdhost) {
		int logicFlag = AtiMPLSVendorExtension.branchFlag;
		if (1 != ((AtiAsnInteger) atipdu.getValue(labels[25])).value()) {
			return true;
		}
		String routerName = ((AtiAsnOctets) atipdu.getValue(labels[40], false)).toString();
		byte rdBytes[] = ((AtiAsnOctets) atipdu.getValue(labels[31], false)).getValue();
		boolean isByteRd = false;
		String routeDistinguisher;
		if (rdBytes.length == 8) {
			isByteRd = true;
			routeDistinguisher = AtiConvert.byteToHexString(rdBytes);
			if (logicFlag != 0) {
				routeDistinguisher = ((AtiAsnOctets) atipdu.getValue(labels[45], false)).toString();
			}
		} else {
			routeDistinguisher = ((AtiAsnOctets) atipdu.getValue(labels[45], false)).toString();
		}
		String indexOid = atipdu.getOid(labels[38]).toString().substring(labels[35].length() + 1);
		int dot = indexOid.indexOf(46);
		if (dot < 0) {
			return true;
		}
		int vpnType = Integer.parseInt(indexOid.substring(0, dot));
		String vpnTypeName;
		// With branchFlag zero, each case breaks, so types 1 to 10 each get their own label and
		// anything else gets labels[23]. Otherwise the cases fall through, and every type ends at
		// labels[23].
		switch (vpnType) {
			case 1: // '\001'
				vpnTypeName = labels[32];
				if (logicFlag == 0) {
					break;
				}

			case 2: // '\002'
				vpnTypeName = labels[22];
				if (logicFlag == 0) {
					break;
				}

			case 3: // '\003'
				vpnTypeName = labels[19];
				if (logicFlag == 0) {
					break;
				}

			case 4: // '\004'
				vpnTypeName = labels[36];
				if (logicFlag == 0) {
					break;
				}

			case 5: // '\005'
				vpnTypeName = labels[33];
				if (logicFlag == 0) {
					break;
				}

			case 6: // '\006'
				vpnTypeName = labels[37];
				if (logicFlag == 0) {
					break;
				}

			case 7: // '\007'
				vpnTypeName = labels[29];
				if (logicFlag == 0) {
					break;
				}

			case 8: // '\b'
				vpnTypeName = labels[39];
				if (logicFlag == 0) {
					break;
				}

			case 9: // '\t'
				vpnTypeName = labels[28];
				if (logicFlag == 0) {
					break;
				}

			case 10: // '\n'
				vpnTypeName = labels[30];
				if (logicFlag == 0) {
					break;
				}

			default:
				vpnTypeName = labels[23];
				break;
		}
		String vrfIndex = indexOid.substring(dot + 1);
		String rt = "";
		StringTokenizer stringtokenizer = new StringTokenizer(vrfIndex, "");
		stringtokenizer.nextToken();
		int l;
		if (logicFlag != 0) {
			l = 0;
		} else {
			l = 1;
		}
		// Tokens after the first are collected as characters into rt. Once they are used up, a
		// vrfIndex that hasVrf already knows ends the row, so each VRF is built only once.
		while (true) {
			int i1;
			if (l != 0) {
				if (stringtokenizer.hasMoreTokens()) {
					l = 0;
					continue;
				}
				i1 = hasVrf(vrfIndex) ? 1 : 0;
				if (logicFlag == 0) {
					if (i1 != 0) {
						return true;
					}
					String displayRd = routeDistinguisher;
					if (isByteRd) {
						// ridType selects how the 8 bytes split into an address and a number.
						int ridType = ((AtiAsnInteger) atipdu.getValue(labels[43])).value();
						// the 8-byte value holds an address followed by an assigned number
						if (ridType == 4) {
							byte displayBytes[] = new byte[4];
							displayBytes[0] = rdBytes[2];
							displayBytes[1] = rdBytes[3];
							displayBytes[2] = rdBytes[4];
							displayBytes[3] = rdBytes[5];
							String leftPart = AtiConvert.byteToHexString(rdBytes).substring(12);
							String addressPart = new String(String.valueOf((new StringBuilder(String.valueOf(AtiConvert.bytesToIPAddr(displayBytes)))).append("").toString()));
							long number = Long.parseLong(leftPart, 16);
							displayRd = (new StringBuilder(String.valueOf(addressPart))).append(number).toString();
							AtiIPDDebug.msg(atiipdhost, name, (new StringBuilder(labels[41])).append(displayRd).toString());
						}
						// Type 10 reverses bytes 0 to 3 to form the address and reads bytes 4 to 7
						// as the number. Example: 01 00 00 0A 00 00 00 07 gives address bytes 0A
						// 00 00 01 and number 7. A long holds up to 0xFFFFFFFF without overflow.
						if (ridType == 10) {
							byte displayBytes[] = new byte[4];
							displayBytes[0] = rdBytes[3];
							displayBytes[1] = rdBytes[2];
							displayBytes[2] = rdBytes[1];
							displayBytes[3] = rdBytes[0];
							String leftPart = AtiConvert.byteToHexString(rdBytes).substring(8);
							String addressPart = new String(String.valueOf((new StringBuilder(String.valueOf(AtiConvert.bytesToIPAddr(displayBytes)))).append("").toString()));
							long number = Long.parseLong(leftPart, 16);
							displayRd = (new StringBuilder(String.valueOf(addressPart))).append(number).toString();
							AtiIPDDebug.msg(atiipdhost, name, (new StringBuilder(labels[24])).append(displayRd).toString());
						}
					}
					// The class depends on the VPN type: 3 and 5 give L2VPN, 4 and 6 give VPLS, 2
					// gives a plain VRF, and any other type gives VPN.
					AtiIPDMPLSVRF atiipdmplsvrf = new AtiIPDMPLSVRF();
					if (vpnType == 3 || vpnType == 5) {
						atiipdmplsvrf = new AtiIPDMPLSL2VPN();
					} else if (vpnType == 4 || vpnType == 6) {
						atiipdmplsvrf = new AtiIPDMPLSVPLS();
					} else if (vpnType == 2) {
						atiipdmplsvrf = new AtiIPDMPLSVRF();
					} else {
						atiipdmplsvrf = new AtiIPDMPLSVPN();
					}
					// labels[26] holds the readable form and labels[42] the raw route
					// distinguisher text.
					atiipdmplsvrf.setSnmpIndex(indexOid);
					atiipdmplsvrf.setProperty(labels[46], routerName);
					atiipdmplsvrf.setProperty(labels[26], displayRd);
					atiipdmplsvrf.setProperty(labels[34], vpnTypeName);
					atiipdmplsvrf.setProperty(labels[42], routeDistinguisher);
					atiipdmplsvrf.setProperty(labels[18], rt);
					// The VRF is stored under the same vrfIndex key that hasVrf checks.
					storeVrf(vrfIndex, atiipdmplsvrf);
					AtiIPDDebug.msg(atiipdhost, name, (new StringBuilder(labels[44])).append(indexOid).append(labels[21]).append(vrfIndex).append(labels[27]).append(routerName).append(labels[20]).append(displayRd).toString());
					return true;
				}
			} else {
				i1 = Integer.parseInt(stringtokenizer.nextToken());
			}
			rt = (new StringBuilder(String.valueOf(rt))).append((char) i1).toString();
			l = 1;
		}
	}

	/**
	 * Handles a pseudowire row only when both the VC column and the admin status column equal 1.
	 * The index is read as VC type, name length, that many name characters, then the VC id.
	 */
	private boolean processPwEndpointRow(AtiPdu atipdu, AtiIPDHost atiipdhost) {
		int logicFlag = AtiMPLSVendorExtension.branchFlag;
		if (1 != atipdu.getValueAsInt(pwVcOid)) {
			return true;
		}
		if (1 != atipdu.getValueAsInt(pwAdminStatusOid)) {
			return true;
		}
		String remoteAddress = atipdu.getValueAsString(pwRemoteAddrOid);
		// the endpoint table is created once and shared through the node's vendor info
		if (pwEndpoints == null) {
			// The table is created on the first accepted row and reused afterwards, since the
			// field keeps the reference.
			pwEndpoints = new Hashtable<>();
			atiipdhost.node.savedVendorInfo().put(labels[52], pwEndpoints);
		}
		String indexOid = atipdu.indexPortionOf(pwVcOid);
		int indexOidValues[] = atipdu.indexPortionArrayOf(pwVcOid);
		// The index is accepted only when its length equals 3 plus the name length. Example:
		// 5.3.97.98.99.12 has six values, so the type is 5, the name is "abc" and the VC id is 12.
		// Rows that fail this check are dropped but still return true.
		if (indexOidValues != null && indexOidValues.length >= 2 && indexOidValues.length == 3 + indexOidValues[1]) {
			String vcName = "";
			int i = 0;
			if (logicFlag != 0) {
				vcName = new String(String.valueOf((new StringBuilder(String.valueOf(vcName))).append((char) indexOidValues[2]).toString()));
				i++;
			}
			for (; i < indexOidValues[1]; i++) {
				char c = (char) indexOidValues[2 + i];
				vcName = new String(String.valueOf((new StringBuilder(String.valueOf(vcName))).append(c).toString()));
			}

			AtiIPDPWEndpoint atiipdpwendpoint = new AtiIPDPWEndpoint();
			atiipdpwendpoint.vcIndex = indexOid;
			atiipdpwendpoint.vcType = indexOidValues[0];
			atiipdpwendpoint.remoteAddress = remoteAddress;
			// Site IDs are read as longs, while the ifIndex is narrowed to int.
			atiipdpwendpoint.localSiteId = atipdu.getValueAsLong(pwLocalSiteOid);
			atiipdpwendpoint.remoteSiteId = atipdu.getValueAsLong(pwRemoteSiteOid);
			atiipdpwendpoint.derivedIfIndex = (int) atipdu.getValueAsLong(pwIfIndexOid);
			atiipdpwendpoint.name = vcName;
			atiipdpwendpoint.description = vcName;
			atiipdpwendpoint.operStatus = atipdu.getValueAsInt(pwOperStatusOid);
			atiipdpwendpoint.vcId = indexOidValues[indexOidValues.length - 1];
			AtiIPDDebug.msg(atiipdhost, name, (new StringBuilder(labels[47])).append(atiipdpwendpoint.vcId).append(labels[49]).append(atiipdpwendpoint.localSiteId).append("").append(atiipdpwendpoint.remoteSiteId).append(labels[51]).append(atiipdpwendpoint.remoteAddress).append(labels[50]).append(atiipdpwendpoint.name).append(labels[48]).append(atiipdpwendpoint.vcIndex).toString());
			// Entries are keyed by the index string, so a later row with the same index replaces
			// the earlier entry.
			pwEndpoints.put(indexOid, atiipdpwendpoint);
			return true;
		}
		return true;
	}

	/**
	 * Skips rows whose status is not 1. It reads the path length from the ID column, and narrows
	 * the ifIndex and peer columns to int. The LSP type defaults to 2 and is read from the state
	 * column only in lsState, which is the only state that requests it. It is forced back to 2
	 * when branchFlag is nonzero.
	 */
	private boolean processLsRow(AtiPdu atipdu, AtiIPDHost atiipdhost) {
		if (1 != atipdu.getValueAsInt(lsStatusOid)) {
			return true;
		}
		String snmpIndex = atipdu.indexPortionOf(lsIdOid);
		int pathLen = atipdu.getValueAsInt(lsIdOid);
		int inId = (int) atipdu.getValueAsLong(lsIfIndexOid);
		int outId = (int) atipdu.getValueAsLong(lsPeerOid);
		int lspType = 2;
		if (lsState == currentState) {
			lspType = atipdu.getValueAsInt(lsStateOid);
			if (AtiMPLSVendorExtension.branchFlag != 0) {
				lspType = 2;
			}
		}
		return processLS(atiipdhost, snmpIndex, pathLen, inId, outId, lspType);
	}

	/**
	 * Reads the router ID as raw bytes from a single scalar instance, ending in .0, and passes
	 * them to processLSRID. It returns false, while the other handlers here return true.
	 */
	private boolean processRouterIdRow3(AtiPdu atipdu, AtiIPDHost atiipdhost) {
		byte raw[] = atipdu.getValueAsBytes(routerIdOid);
		processLSRID(atiipdhost, raw);
		return false;
	}

	/**
	 * SNMPv1 error status 2 is noSuchName. In the router ID state it is logged and polling moves
	 * on through anotherTable, instead of reaching base error handling.
	 */
	@Override
	public boolean processError(AtiPdu atipdu, AtiIPDHost atiipdhost) {
		if (routerIdState == currentState &&
				atipdu.getErrorStatus() == 2) {
			AtiIPDDebug.msg(atiipdhost, name, labels[53]);
			return anotherTable(atiipdhost);
		} else {
			return super.processError(atipdu, atiipdhost);
		}
	}

	/**
	 * The router ID is one scalar instance, so its state sends a Get instead of the base message
	 * type.
	 */
	@Override
	public void setSnmpType(AtiPdu atipdu, AtiIPDHost atiipdhost) {
		if (routerIdState == currentState) {
			atipdu.setMsgTypeGet();
			if (AtiMPLSVendorExtension.branchFlag == 0) {
				return;
			}
		}
		super.setSnmpType(atipdu, atiipdhost);
	}

	/**
	 * Only single-character arrays get an extra XOR with 15. decodeString then also XORs them with
	 * its position-0 key.
	 */
	private static char[] toCharArray(String string) {
		char ac[] = string.toCharArray();
		if (ac.length == 1) {
			ac[0] = (char) (ac[0] ^ 15);
		}
		return ac;
	}

	/**
	 * XORs each character in place with a key that repeats every five positions (63, 87, 86, 37,
	 * 15). Example: position 7 gives 7 % 5 = 2 and key 86. Interning lets equal results share one
	 * instance.
	 */
	private static String decodeString(char ac[]) {
		char ac1[] = ac;
		int i = ac1.length;
		for (int j = 0; j < i; j++) {
			int k = j % 5;
			ac1[j] = (char) (ac1[j] ^ (k == 1 ? 87 : k == 2 ? 86 : k == 3 ? 37 : k == 0 ? 63 : 15));
		}

		return (new String(ac1)).intern();
	}

	/**
	 * Scalar OID under the enterprise subtree; its trailing 0 marks the single instance.
	 */
	private static final int routerIdOid[];

	private static final int lsIdOid[];

	private static final int lsIfIndexOid[];

	private static final int lsPeerOid[];

	private static final int lsStateOid[];

	private static final int lsStatusOid[];

	/**
	 * These state numbers stay 0 until initialize assigns them, so the state-dependent methods
	 * need initialize to have run.
	 */
	int routerIdState;

	int lsState;

	int lsAltState;

	private static final int pwVcOid[];

	private static final int pwIfIndexOid[];

	private static final int pwLocalSiteOid[];

	private static final int pwRemoteSiteOid[];

	private static final int pwAdminStatusOid[];

	private static final int pwRemoteAddrOid[];

	private static final int pwNameOid[];

	private static final int pwOperStatusOid[];

	int vpnState;

	static final String vendorStringI;

	static final String vendorStringJ;

	static final String vendorStringK;

	static final String vendorStringL;

	static final String vendorStringM;

	int lspState;

	static final String vendorStringO;

	static final String vendorStringP;

	int tunnelState;

	static final String vendorStringR;

	static final String vendorStringS;

	static final String vendorStringT;

	static final String vendorStringU;

	/**
	 * Stays null until the first accepted pseudowire row, then also lives in the node's saved
	 * vendor info under labels[52].
	 */
	Hashtable<String, AtiIPDPWEndpoint> pwEndpoints;

	/**
	 * Indexed 0 to 61 and used as debug messages, property keys and column names.
	 */
	private static final String labels[];

}
