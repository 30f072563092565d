package com.zaldavia.discovery.message;
import com.zaldavia.discovery.core.AtiIPDDiscoveryExtension;
import com.zaldavia.discovery.factory.AtiFactoryNames;

import java.io.BufferedWriter;
import java.util.Iterator;
import java.util.TreeMap;

public final class AtiIPDHTMLReporter extends AtiIPDDiscoveryExtension implements AtiFactoryNames {
	private TreeMap cpuEntries							= new TreeMap();
	private TreeMap allNodes							= new TreeMap();
	private TreeMap categoryMap							= new TreeMap();
	private TreeMap hostsByProperty						= new TreeMap();
	private TreeMap nodesByName							= new TreeMap();

	private static String escapeHtml(String s) {
		if (s == null) {
			return s;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void writeAllNodesPage() {

		BufferedWriter out = openHTMLFile(lookupStrings[476]);

		if (out == null) {
			return;
		}

		try {
			writeHeader(out, lookupStrings[485]);
			writeStartBody(out, lookupStrings[489]);

			out.write(lookupStrings[494] + allNodes.size() + lookupStrings[490]);

			writeTableOpen(out);

			out.write(lookupStrings[496]);
			out.newLine();

			Iterator itr = allNodes.values().iterator();

			int i = 1;

			while (itr.hasNext()) {
				++i;

				if (i % 2 == 0) {
					out.write(lookupStrings[486]);
				} else {
					out.write(lookupStrings[477]);
				}

				AtiIPDHTMLNodeInfo info = (AtiIPDHTMLNodeInfo) itr.next();

				if (info.capabilities.length() == 0) {
					out.write(lookupStrings[481]);
					writeHREF(out, lookupStrings[483] + info.subnet, info.ip);
					out.write(lookupStrings[475]);
					out.write(escapeHtml(info.name));
				} else {
					out.write(lookupStrings[481]);
					writeHREF(out, lookupStrings[483] + info.subnet, info.ip);
					out.write(lookupStrings[482]);
					writeHREF(out, info.file, escapeHtml(info.name));
				}

				out.write(lookupStrings[484]);
				out.write(escapeHtml(info.vendor));
				out.write(lookupStrings[492]);
				out.write(escapeHtml(info.deviceType));
				out.write(lookupStrings[493]);
				out.write(escapeHtml(info.capabilities));
				out.write(lookupStrings[491]);
				out.newLine();
			}

			writeEndTable(out);

			out.write(lookupStrings[495]);
			out.write(lookupStrings[478]);
			out.write(lookupStrings[479]);
			out.write(lookupStrings[480]);
			out.write(lookupStrings[488]);

			writeEndDocument(out);

			closeFile(out);

		} catch (Exception ee) {
			AtiIPDError.msg(name, lookupStrings[487], ee);

			closeFile(out);
		}
	}

	/**
	 * Generates a document divided by category into sections listing all
	 * nodes belonging to that category. 
	 */
	private void writeGroupedReport() {
		BufferedWriter out = openHTMLFile(lookupStrings[193]);

		if (out == null) {
			return;
		}

		try {
			writeHeader(out, lookupStrings[206]);
			writeStartBody(out, lookupStrings[204]);

			out.write(lookupStrings[192]);

			Iterator keyItr = categoryMap.keySet().iterator();

			while (keyItr.hasNext()) {
				String nextKey = (String) keyItr.next();

				writeHREF(out, lookupStrings[196] + nextKey, nextKey);
				out.write(lookupStrings[185]);
			}

			out.write(lookupStrings[199]);
			out.newLine();

			keyItr = categoryMap.keySet().iterator();

			while (keyItr.hasNext()) {
				String nextKey = (String) keyItr.next();

				TreeMap subMap = (TreeMap) categoryMap.get(nextKey);

				out.write(lookupStrings[194] + nextKey + ">" + nextKey + lookupStrings[200] + subMap.size() + lookupStrings[205]);
				out.newLine();

				writeTableOpen(out);

				out.write(lookupStrings[198]);
				out.newLine();

				Iterator itr = subMap.values().iterator();
				int i = 1;

				while (itr.hasNext()) {
					++i;

					if (i % 2 == 0) {
						out.write(lookupStrings[203]);
					} else {
						out.write(lookupStrings[202]);
					}

					AtiIPDHTMLNodeInfo info = (AtiIPDHTMLNodeInfo) itr.next();

					if (info.capabilities.length() == 0) {
						out.write(lookupStrings[186]);
						out.write(escapeHtml(info.name));
					} else {
						out.write(lookupStrings[207]);
						writeHREF(out, info.file, escapeHtml(info.name));
					}

					out.write(lookupStrings[197]);
					writeHREF(out, lookupStrings[201] + info.subnet, info.ip);
					out.write(lookupStrings[189]);
					out.write(escapeHtml(info.vendor));
					out.write(lookupStrings[188]);
					out.write(escapeHtml(info.deviceType));
					out.write(lookupStrings[182]);
					out.write(escapeHtml(info.capabilities));
					out.write(lookupStrings[183]);
					out.newLine();
				}

				writeEndTable(out);
			}

			out.write(lookupStrings[190]);
			out.write(lookupStrings[187]);
			out.write(lookupStrings[191]);
			out.write(lookupStrings[195]);

			writeEndDocument(out);

			closeFile(out);

		} catch (Exception ee) {
			AtiIPDError.msg(name, lookupStrings[184], ee);

			closeFile(out);
		}
	}

	private void writeCategoryReport() {
		BufferedWriter out = openHTMLFile(lookupStrings[273]);

		if (out == null) {
			return;
		}

		try {
			writeHeader(out, lookupStrings[278]);
			writeStartBody(out, lookupStrings[262]);

			out.write(lookupStrings[276]);

			Iterator keyItr = hostsByProperty.keySet().iterator();

			while (keyItr.hasNext()) {
				String nextKey = (String) keyItr.next();

				writeHREF(out, lookupStrings[269] + nextKey, nextKey);
				out.write(lookupStrings[282]);
			}

			out.write(lookupStrings[264]);
			out.newLine();

			keyItr = hostsByProperty.keySet().iterator();

			while (keyItr.hasNext()) {
				String nextKey = (String) keyItr.next();

				TreeMap subMap = (TreeMap) hostsByProperty.get(nextKey);

				out.write(lookupStrings[263] + nextKey + ">" + nextKey + lookupStrings[277] + subMap.size() + lookupStrings[270]);
				out.newLine();

				writeTableOpen(out);

				out.write(lookupStrings[272]);
				out.newLine();

				Iterator itr = subMap.values().iterator();
				int i = 1;

				while (itr.hasNext()) {
					++i;

					if (i % 2 == 0) {
						out.write(lookupStrings[284]);
					} else {
						out.write(lookupStrings[280]);
					}

					AtiIPDHTMLNodeInfo info = (AtiIPDHTMLNodeInfo) itr.next();

					out.write(lookupStrings[283]);
					writeHREF(out, info.file, escapeHtml(info.name));
					out.write(lookupStrings[285]);
					writeHREF(out, lookupStrings[281] + info.subnet, info.ip);
					out.write(lookupStrings[268]);
					out.write(escapeHtml(info.vendor));
					out.write(lookupStrings[265]);
					out.write(escapeHtml(info.deviceType));
					out.write(lookupStrings[279]);
					out.newLine();
				}

				writeEndTable(out);
			}

			out.write(lookupStrings[266]);
			out.write(lookupStrings[275]);
			out.write(lookupStrings[267]);
			out.write(lookupStrings[274]);

			writeEndDocument(out);

			closeFile(out);

		} catch (Exception ee) {
			
			AtiIPDError.msg(name, lookupStrings[271], ee);

			closeFile(out);
		}
	}

	private void writeTypeReport() {
		BufferedWriter out = openHTMLFile(lookupStrings[369]);

		if (out == null) {
			return;
		}

		try {
			writeHeader(out, lookupStrings[381]);
			writeStartBody(out, lookupStrings[376]);

			out.write(lookupStrings[383]);

			Iterator keyItr = nodesByName.keySet().iterator();

			while (keyItr.hasNext()) {
				String nextKey = (String) keyItr.next();

				writeHREF(out, lookupStrings[387] + nextKey, nextKey);
				out.write(lookupStrings[377]);
			}

			out.write(lookupStrings[378]);
			out.newLine();

			keyItr = nodesByName.keySet().iterator();

			while (keyItr.hasNext()) {
				String nextKey = (String) keyItr.next();

				TreeMap subMap = (TreeMap) nodesByName.get(nextKey);

				out.write(lookupStrings[371] + nextKey + ">" + nextKey + lookupStrings[374] + subMap.size() + lookupStrings[379]);
				out.newLine();

				writeTableOpen(out);

				out.write(lookupStrings[380]);
				out.newLine();

				Iterator itr = subMap.values().iterator();
				int i = 1;

				while (itr.hasNext()) {
					++i;

					if (i % 2 == 0) {
						out.write(lookupStrings[384]);
					} else {
						out.write(lookupStrings[370]);
					}

					AtiIPDHTMLNodeInfo info = (AtiIPDHTMLNodeInfo) itr.next();

					out.write(lookupStrings[386]);
					writeHREF(out, info.file, escapeHtml(info.name));
					out.write(lookupStrings[373]);
					writeHREF(out, lookupStrings[368] + info.subnet, info.ip);
					out.write(lookupStrings[367]);
					out.write(escapeHtml(info.deviceType));
					out.write(lookupStrings[372]);
					out.newLine();
				}

				writeEndTable(out);
			}

			out.write(lookupStrings[382]);
			out.write(lookupStrings[385]);
			out.write(lookupStrings[375]);
			out.write(lookupStrings[366]);

			writeEndDocument(out);

			closeFile(out);

		} catch (Exception ee) {
			
			AtiIPDError.msg(name, lookupStrings[365], ee);

			closeFile(out);
		}
	}

	private void writeIpNodesPage() {
		BufferedWriter out = openHTMLFile(lookupStrings[156]);

		if (out == null) {
			return;
		}

		try {
			writeHeader(out, lookupStrings[153]);
			writeStartBody(out, lookupStrings[151]);

			out.write(lookupStrings[138] + cpuEntries.size() + lookupStrings[144]);

			writeTableOpen(out);

			out.write(lookupStrings[135]);
			out.newLine();

			Iterator itr = cpuEntries.values().iterator();

			int i = 1;

			while (itr.hasNext()) {
				++i;

				if (i % 2 == 0) {
					out.write(lookupStrings[154]);
				} else {
					out.write(lookupStrings[143]);
				}

				AtiIPDHTMLNodeInfo info = (AtiIPDHTMLNodeInfo) itr.next();

				if (info.capabilities.length() == 0) {
					out.write(lookupStrings[136]);
					out.write(escapeHtml(info.name));
				} else {
					out.write(lookupStrings[148]);
					writeHREF(out, info.file, escapeHtml(info.name));
				}

				out.write(lookupStrings[150]);
				writeHREF(out, lookupStrings[155] + info.subnet, info.ip);
				out.write(lookupStrings[137]);
				out.write(escapeHtml(info.vendor));
				out.write(lookupStrings[145]);
				out.write(escapeHtml(info.deviceType));
				out.write(lookupStrings[142]);
				out.write(escapeHtml(info.capabilities));
				out.write(lookupStrings[140]);
				out.newLine();
			}

			writeEndTable(out);

			out.write(lookupStrings[147]);
			out.write(lookupStrings[141]);
			out.write(lookupStrings[149]);
			out.write(lookupStrings[134]);
			out.write(lookupStrings[139]);
			out.write(lookupStrings[152]);

			writeEndDocument(out);

			closeFile(out);

		} catch (Exception ee) {
			AtiIPDError.msg(name, lookupStrings[146], ee);

			closeFile(out);
		}
	}

	
}
