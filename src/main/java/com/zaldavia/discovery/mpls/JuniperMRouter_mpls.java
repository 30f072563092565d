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

public class JuniperMRouter_mpls extends AtiMPLSVendorExtension {
	static {

		//all the static strings are encoded
		vendorStringT = decodeString(toCharArray(""));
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
		lsIfIndexOid = (new int[] {});
		lsPeerOid = (new int[] {});
		lsStateOid = (new int[] {});
		lsStatusOid = (new int[] {});

		//pwEndPoint
		pwVcOid = (new int[] {});
		pwIfIndexOid = (new int[] {});
		pwLocalSiteOid = (new int[] {});
		pwRemoteSiteOid = (new int[] {});
		pwAdminStatusOid = (new int[] {});
		pwRemoteAddrOid = (new int[] {});
		pwNameOid = (new int[] {});
		pwOperStatusOid = (new int[] {});
	}

	@Override
	public void initialize() {
		int i = AtiMPLSVendorExtension.branchFlag;
		super.initialize();
		boolean aflag[] = new boolean[numStates + 6];
		int j = 0;
		int k;
		if (i != 0) {
			k = 0;
		} else {
			k = 1;
		}

		// copy the existing table flags, then append the six Juniper states
		while (true) {
			if (k != 0) {
				if (j < numStates) {
					k = 0;
					continue;
				}
				checkForTable = aflag;
				routerIdState = numStates;
				lsState = numStates + 1;
				lsAltState = numStates + 2;
				vpnState = numStates + 3;
				lspState = numStates + 4;
				tunnelState = numStates + 5;
				numStates += 6;
				checkForTable[routerIdState] = false;
				checkForTable[lsState] = true;
				checkForTable[lsAltState] = true;
				checkForTable[vpnState] = true;
				checkForTable[lspState] = true;
				checkForTable[tunnelState] = true;

				if (i == 0) {
					if (AtiIPDManagedObject.counter != 0) {
						i++;
						AtiMPLSVendorExtension.branchFlag = i;
					}
					return;
				}
			} else {
				aflag[j] = checkForTable[j];
			}
			j++;
			k = 1;
		}
	}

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
		return super.anotherTable(atiipdhost);
	}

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

	private boolean processTunnelRow(AtiPdu atipdu, AtiIPDHost atiipdhost) {
		int logicFlag = AtiMPLSVendorExtension.branchFlag;
		if (1 != ((AtiAsnInteger) atipdu.getValue(labels[55])).value()) {
			return true;
		}
		int j = ((AtiAsnInteger) atipdu.getValue(labels[58])).value();
		String s = ((AtiAsnOctets) atipdu.getValue(labels[57])).toString();
		String s1 = atipdu.getOid(labels[56]).toString().substring(labels[54].length() + 1);
		int k = s1.indexOf(46);
		if (k < 0) {
			return true;
		}
		String s3 = s1.substring(k + 1);
		String s4 = "";
		int i = 0;
		StringTokenizer stringtokenizer = new StringTokenizer(s3, "");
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
				addRouteTarget(atiipdhost, s1, s3, (new StringBuilder()).append(i).toString(), j, s, null);
				j1 = 1;
				if (logicFlag == 0) {
					return j1 != 0;
				}
			} else {
				j1 = Integer.parseInt(stringtokenizer.nextToken());
			}
			if (stringtokenizer.hasMoreTokens()) {
				s4 = (new StringBuilder(String.valueOf(s4))).append((char) j1).toString();
				if (logicFlag == 0) {
					l = 1;
					continue;
				}
			}
			i = j1;
			l = 1;
		}
	}

	private boolean processLspRow(AtiPdu atipdu, AtiIPDHost atiipdhost) {
		int logicFlag = AtiMPLSVendorExtension.branchFlag;
		if (1 != ((AtiAsnInteger) atipdu.getValue(labels[61])).value()) {
			return true;
		}
		String s3 = atipdu.getOid(labels[60]).toString().substring(labels[59].length() + 1);
		int j = s3.indexOf(46);
		if (j < 0) {
			return true;
		}
		String s4 = s3.substring(0, j);
		String s1 = s3.substring(j + 1);
		String s6 = "";
		int i = 0;
		StringTokenizer stringtokenizer = new StringTokenizer(s1, "");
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
				addVrfInterface(atiipdhost, s3, s1, i, null, null, null);
				k = 1;
				if (logicFlag == 0) {
					return k != 0;
				}
			} else {
				k = Integer.parseInt(stringtokenizer.nextToken());
			}
			if (stringtokenizer.hasMoreTokens()) {
				s6 = (new StringBuilder(String.valueOf(s6))).append((char) k).toString();
				if (logicFlag == 0) {
					l = 1;
					continue;
				}
			}
			i = k;
			l = 1;
		}
	}

	private boolean processVpnRow(AtiPdu atipdu, AtiIPDHost atiipdhost) {
		int logicFlag = AtiMPLSVendorExtension.branchFlag;
		if (1 != ((AtiAsnInteger) atipdu.getValue(labels[25])).value()) {
			return true;
		}
		String s2 = ((AtiAsnOctets) atipdu.getValue(labels[40], false)).toString();
		byte abyte0[] = ((AtiAsnOctets) atipdu.getValue(labels[31], false)).getValue();
		boolean flag = false;
		String s3;
		if (abyte0.length == 8) {
			flag = true;
			s3 = AtiConvert.byteToHexString(abyte0);
			if (logicFlag != 0) {
				s3 = ((AtiAsnOctets) atipdu.getValue(labels[45], false)).toString();
			}
		} else {
			s3 = ((AtiAsnOctets) atipdu.getValue(labels[45], false)).toString();
		}
		String s5 = atipdu.getOid(labels[38]).toString().substring(labels[35].length() + 1);
		int j = s5.indexOf(46);
		if (j < 0) {
			return true;
		}
		int k = Integer.parseInt(s5.substring(0, j));
		String s7;
		switch (k) {
			case 1: // '\001'
				s7 = labels[32];
				if (logicFlag == 0) {
					break;
				}

			case 2: // '\002'
				s7 = labels[22];
				if (logicFlag == 0) {
					break;
				}

			case 3: // '\003'
				s7 = labels[19];
				if (logicFlag == 0) {
					break;
				}

			case 4: // '\004'
				s7 = labels[36];
				if (logicFlag == 0) {
					break;
				}

			case 5: // '\005'
				s7 = labels[33];
				if (logicFlag == 0) {
					break;
				}

			case 6: // '\006'
				s7 = labels[37];
				if (logicFlag == 0) {
					break;
				}

			case 7: // '\007'
				s7 = labels[29];
				if (logicFlag == 0) {
					break;
				}

			case 8: // '\b'
				s7 = labels[39];
				if (logicFlag == 0) {
					break;
				}

			case 9: // '\t'
				s7 = labels[28];
				if (logicFlag == 0) {
					break;
				}

			case 10: // '\n'
				s7 = labels[30];
				if (logicFlag == 0) {
					break;
				}

			default:
				s7 = labels[23];
				break;
		}
		String s8 = s5.substring(j + 1);
		String s9 = "";
		StringTokenizer stringtokenizer = new StringTokenizer(s8, "");
		stringtokenizer.nextToken();
		int l;
		if (logicFlag != 0) {
			l = 0;
		} else {
			l = 1;
		}
		while (true) {
			int i1;
			if (l != 0) {
				if (stringtokenizer.hasMoreTokens()) {
					l = 0;
					continue;
				}
				i1 = hasVrf(s8) ? 1 : 0;
				if (logicFlag == 0) {
					if (i1 != 0) {
						return true;
					}
					String s10 = s3;
					if (flag) {
						int j1 = ((AtiAsnInteger) atipdu.getValue(labels[43])).value();
						// the 8-byte value holds an address followed by an assigned number
						if (j1 == 4) {
							byte abyte1[] = new byte[4];
							abyte1[0] = abyte0[2];
							abyte1[1] = abyte0[3];
							abyte1[2] = abyte0[4];
							abyte1[3] = abyte0[5];
							String s11 = AtiConvert.byteToHexString(abyte0).substring(12);
							String s12 = new String(String.valueOf((new StringBuilder(String.valueOf(AtiConvert.bytesToIPAddr(abyte1)))).append("").toString()));
							long l1 = Long.parseLong(s11, 16);
							s10 = (new StringBuilder(String.valueOf(s12))).append(l1).toString();
							AtiIPDDebug.msg(atiipdhost, name, (new StringBuilder(labels[41])).append(s10).toString());
						}
						if (j1 == 10) {
							byte abyte2[] = new byte[4];
							abyte2[0] = abyte0[3];
							abyte2[1] = abyte0[2];
							abyte2[2] = abyte0[1];
							abyte2[3] = abyte0[0];
							String s13 = AtiConvert.byteToHexString(abyte0).substring(8);
							String s14 = new String(String.valueOf((new StringBuilder(String.valueOf(AtiConvert.bytesToIPAddr(abyte2)))).append("").toString()));
							long l2 = Long.parseLong(s13, 16);
							s10 = (new StringBuilder(String.valueOf(s14))).append(l2).toString();
							AtiIPDDebug.msg(atiipdhost, name, (new StringBuilder(labels[24])).append(s10).toString());
						}
					}
					AtiIPDMPLSVRF atiipdmplsvrf = new AtiIPDMPLSVRF();
					if (k == 3 || k == 5) {
						atiipdmplsvrf = new AtiIPDMPLSL2VPN();
					} else if (k == 4 || k == 6) {
						atiipdmplsvrf = new AtiIPDMPLSVPLS();
					} else if (k == 2) {
						atiipdmplsvrf = new AtiIPDMPLSVRF();
					} else {
						atiipdmplsvrf = new AtiIPDMPLSVPN();
					}
					atiipdmplsvrf.setSnmpIndex(s5);
					atiipdmplsvrf.setProperty(labels[46], s2);
					atiipdmplsvrf.setProperty(labels[26], s10);
					atiipdmplsvrf.setProperty(labels[34], s7);
					atiipdmplsvrf.setProperty(labels[42], s3);
					atiipdmplsvrf.setProperty(labels[18], s9);
					storeVrf(s8, atiipdmplsvrf);
					AtiIPDDebug.msg(atiipdhost, name, (new StringBuilder(labels[44])).append(s5).append(labels[21]).append(s8).append(labels[27]).append(s2).append(labels[20]).append(s10).toString());
					return true;
				}
			} else {
				i1 = Integer.parseInt(stringtokenizer.nextToken());
			}
			s9 = (new StringBuilder(String.valueOf(s9))).append((char) i1).toString();
			l = 1;
		}
	}

	private boolean processPwEndpointRow(AtiPdu atipdu, AtiIPDHost atiipdhost) {
		int logicFlag = AtiMPLSVendorExtension.branchFlag;
		if (1 != atipdu.getValueAsInt(pwVcOid)) {
			return true;
		}
		if (1 != atipdu.getValueAsInt(pwAdminStatusOid)) {
			return true;
		}
		String s = atipdu.getValueAsString(pwRemoteAddrOid);
		// the endpoint table is created once and shared through the node's vendor info
		if (pwEndpoints == null) {
			pwEndpoints = new Hashtable<>();
			atiipdhost.node.savedVendorInfo().put(labels[52], pwEndpoints);
		}
		String s1 = atipdu.indexPortionOf(pwVcOid);
		int ai[] = atipdu.indexPortionArrayOf(pwVcOid);
		if (ai != null && ai.length >= 2 && ai.length == 3 + ai[1]) {
			String s2 = "";
			int i = 0;
			if (logicFlag != 0) {
				s2 = new String(String.valueOf((new StringBuilder(String.valueOf(s2))).append((char) ai[2]).toString()));
				i++;
			}
			for (; i < ai[1]; i++) {
				char c = (char) ai[2 + i];
				s2 = new String(String.valueOf((new StringBuilder(String.valueOf(s2))).append(c).toString()));
			}

			AtiIPDPWEndpoint atiipdpwendpoint = new AtiIPDPWEndpoint();
			atiipdpwendpoint.vcIndex = s1;
			atiipdpwendpoint.vcType = ai[0];
			atiipdpwendpoint.remoteAddress = s;
			atiipdpwendpoint.localSiteId = atipdu.getValueAsLong(pwLocalSiteOid);
			atiipdpwendpoint.remoteSiteId = atipdu.getValueAsLong(pwRemoteSiteOid);
			atiipdpwendpoint.derivedIfIndex = (int) atipdu.getValueAsLong(pwIfIndexOid);
			atiipdpwendpoint.name = s2;
			atiipdpwendpoint.description = s2;
			atiipdpwendpoint.operStatus = atipdu.getValueAsInt(pwOperStatusOid);
			atiipdpwendpoint.vcId = ai[ai.length - 1];
			AtiIPDDebug.msg(atiipdhost, name, (new StringBuilder(labels[47])).append(atiipdpwendpoint.vcId).append(labels[49]).append(atiipdpwendpoint.localSiteId).append("").append(atiipdpwendpoint.remoteSiteId).append(labels[51]).append(atiipdpwendpoint.remoteAddress).append(labels[50]).append(atiipdpwendpoint.name).append(labels[48]).append(atiipdpwendpoint.vcIndex).toString());
			pwEndpoints.put(s1, atiipdpwendpoint);
			return true;
		}
		return true;
	}

	private boolean processLsRow(AtiPdu atipdu, AtiIPDHost atiipdhost) {
		if (1 != atipdu.getValueAsInt(lsStatusOid)) {
			return true;
		}
		String s = atipdu.indexPortionOf(lsIdOid);
		int i = atipdu.getValueAsInt(lsIdOid);
		int j = (int) atipdu.getValueAsLong(lsIfIndexOid);
		int k = (int) atipdu.getValueAsLong(lsPeerOid);
		int l = 2;
		if (lsState == currentState) {
			l = atipdu.getValueAsInt(lsStateOid);
			if (AtiMPLSVendorExtension.branchFlag != 0) {
				l = 2;
			}
		}
		return processLS(atiipdhost, s, i, j, k, l);
	}

	private boolean processRouterIdRow3(AtiPdu atipdu, AtiIPDHost atiipdhost) {
		byte abyte0[] = atipdu.getValueAsBytes(routerIdOid);
		processLSRID(atiipdhost, abyte0);
		return false;
	}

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

	private static char[] toCharArray(String string) {
		char ac[] = string.toCharArray();
		if (ac.length == 1) {
			ac[0] = (char) (ac[0] ^ 15);
		}
		return ac;
	}

	private static String decodeString(char ac[]) {
		char ac1[] = ac;
		int i = ac1.length;
		for (int j = 0; j < i; j++) {
			int k = j % 5;
			ac1[j] = (char) (ac1[j] ^ (k == 1 ? 87 : k == 2 ? 86 : k == 3 ? 37 : k == 0 ? 63 : 15));
		}

		return (new String(ac1)).intern();
	}

	private static final int routerIdOid[];

	private static final int lsIdOid[];

	private static final int lsIfIndexOid[];

	private static final int lsPeerOid[];

	private static final int lsStateOid[];

	private static final int lsStatusOid[];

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

	Hashtable<String, AtiIPDPWEndpoint> pwEndpoints;

	private static final String labels[];

}
