package com.zaldavia.discovery.message;
import com.zaldavia.discovery.core.AtiIPDDiscoveryExtension;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDController;
import com.zaldavia.discovery.domain.AtiIPDIP;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDShelf;
import com.zaldavia.discovery.domain.AtiIPDVirtualCircuit;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;

import java.io.BufferedWriter;
import java.util.TreeMap;
import java.util.Vector;

public final class AtiIPDHTMLReporter extends AtiIPDDiscoveryExtension implements AtiFactoryNames {
	private TreeMap cpuEntries = new TreeMap();
	private TreeMap nodesByName = new TreeMap();

	private static int treeColumns;

	private void writeTreePage(AtiIPDHTMLNodeInfo node, BufferedWriter buffer)
	{
		// With no writer nothing is written and no error is reported.
		if (buffer == null) {
			return;
		}

		int quote = 34;	// '"'
		try {
			buffer.write(STRINGS[114]);
			buffer.newLine();

			buffer.write(STRINGS[113]);
			buffer.write(STRINGS[125]);
			buffer.newLine();

			buffer.write(STRINGS[128]);
			// write(int) emits the single character 34, not the digits "34".
			buffer.write(quote);
			buffer.write(STRINGS[108]);
			buffer.write(quote);
			buffer.write(STRINGS[112]);
			buffer.write(STRINGS[120]);
			buffer.write(quote);
			buffer.write(STRINGS[109]);
			buffer.write(quote);
			buffer.write(STRINGS[106]);
			buffer.write(STRINGS[111]);
			buffer.newLine();

			buffer.write(STRINGS[129]);
			buffer.write(quote);
			buffer.write(STRINGS[116]);
			buffer.write(quote);
			buffer.write(STRINGS[105]);
			buffer.newLine();

			if (node.capabilities.indexOf(STRINGS[123]) != -1) {
				buffer.write(STRINGS[126]);
				buffer.write(quote);
				buffer.write(STRINGS[117]);
				buffer.write(quote);
				buffer.write(STRINGS[122]);
				buffer.newLine();
			}

			buffer.write(STRINGS[127]);
			buffer.newLine();
			buffer.write(STRINGS[107]);
			buffer.newLine();

			buffer.write(STRINGS[121]);
			buffer.write(STRINGS[119]+maxTreeColumns()+STRINGS[130]);
			buffer.newLine();

			buffer.write(STRINGS[110]);
			// The header cell count uses the static treeColumns, which all instances share, while
			// the line above uses maxTreeColumns().
			for (int i = 0; i < treeColumns; i++) {
				buffer.write(STRINGS[124]);
			}

			buffer.write(STRINGS[118]);
			buffer.newLine();

			AtiIPDHTMLTreeNode root = buildTree(node.shipment);
			// The root itself gets no row; only its children and their subtrees are written.
			for (int i = 0; i < root.children.size(); i++) {
				writeTreeNode((AtiIPDHTMLTreeNode) root.children.elementAt(i), buffer);
			}
			writeEndTable(buffer);
			buffer.write(STRINGS[115]);
		} catch (Exception e) {
			// Write errors are ignored.
		}
	}

	private static String htmlText(Object value)
	{
		// String.valueOf turns a null attribute into the text "null" instead of throwing.
		String text = String.valueOf(value);
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	private void writeTreeNode(AtiIPDHTMLTreeNode node, BufferedWriter buffer)
	{
		if (node == null || buffer == null) {
			return;
		}

		try {
			String type = STRINGS[569];

			// The cell text depends on the order class of the node's entity.
			if (node.mo.orderClass().equals(AtiIPDInterface.orderClass)) {
				type  = STRINGS[579];
			}
			else if (node.mo.orderClass().equals(AtiIPDVirtualCircuit.orderClass)) {
				type  = STRINGS[597];
			}
			else if (node.mo.orderClass().equals(AtiIPDPort.orderClass)) {
				type  = STRINGS[601];
			}
			else if (node.mo.orderClass().equals(AtiIPDIP.orderClass)) {
				type  = STRINGS[623];
			}
			else if (node.mo.orderClass().equals(AtiIPDBoard.orderClass)) {
				type  = STRINGS[608];
			}
			else if (node.mo.orderClass().equals(AtiIPDShelf.orderClass)) {
				type  = STRINGS[610];
			}
			else if (node.mo.orderClass().equals(AtiIPDController.orderClass)) {
				type  = STRINGS[620];
			}

			buffer.write(STRINGS[600]+node.level+">");

			for (int i = 0; i < node.level; i++) {
				buffer.write(STRINGS[586]);
			}

			// The number after the type is maxTreeColumns() minus the level, so indent cells plus
			// this span fill the row: with 5 columns and level 2, two indent cells are written and
			// then 5 - 2 = 3.
			buffer.write(STRINGS[557]+type+STRINGS[578]+(maxTreeColumns()-node.level)+">");

			if (node.mo.orderClass().equals(AtiIPDInterface.orderClass)) {

				String image = intImage(node.mo);
				if (image != null) {
					buffer.write(STRINGS[617]+image+STRINGS[619]);
				}

				Vector ends = node.mo.otherEnds(STRINGS[563]);
				if (ends.size() > 0) {
					buffer.write(STRINGS[556]+trunkImage()+STRINGS[591]);
				}
				buffer.write(node.mo.orderClass()+STRINGS[612]+htmlText(node.mo.name())+STRINGS[581]);

				String value = node.mo.get(STRINGS[559], "");
				if (value.endsWith(STRINGS[573])) {
					if (value.endsWith(STRINGS[576])) {
						// The cut lengths 9 and 6 must equal the lengths of the two suffixes
						// tested above; if either suffix string changes, these numbers must change
						// with it or the wrong text is cut.
						value = value.substring(0, value.length() - 9) + STRINGS[558];
					} else {
						value = value.substring(0, value.length() - 6) + STRINGS[615];
					}
				}

				buffer.write(htmlText(node.mo.get(STRINGS[599]))+STRINGS[596]+htmlText(node.mo.get(STRINGS[611]))+STRINGS[562]+htmlText(value));

				String extra = node.mo.get(STRINGS[564], "");
				if (extra.length() > 0) {
					buffer.write(STRINGS[621]+htmlText(node.mo.get(STRINGS[561], "")));
				}
				buffer.write(")");
			} else if (node.mo.orderClass().equals(AtiIPDPort.orderClass)) {
				buffer.write(node.mo.orderClass()+STRINGS[589]+htmlText(node.mo.name())+STRINGS[624]);
				String label = node.mo.get(STRINGS[593]);
				if (label != null) {
					buffer.write(STRINGS[631]+htmlText(label)+STRINGS[575]);
				}
				String count = node.mo.get(STRINGS[625]);
				// A null count or "0" skips the whole block.
				if (count != null && !count.equals("0")) {
					buffer.write(STRINGS[594]+htmlText(node.mo.get(STRINGS[613])));
					Vector ends = node.mo.otherEnds(STRINGS[614]);
					if (ends.size() > 0) {
						AtiEntityOrder end = (AtiEntityOrder) ends.elementAt(0);
						String title = end.get(STRINGS[627], STRINGS[590])+":"
							+end.get(STRINGS[571]);
						// Spaces and '#' are replaced because the anchor becomes a "#" fragment,
						// where either would break the link.
						String anchor = title.replace(' ', '_').replace('#', '_');

						buffer.write(STRINGS[605]);
						writeHREF(buffer, "#"+anchor, title);

						// Only the first far end gets a link; the rest are shown only as a count,
						// e.g. 3 ends gives one link plus 2.
						if (ends.size() > 1) {
							buffer.write(STRINGS[585] + (ends.size() - 1) + STRINGS[574]);
						}
					}
					buffer.write(STRINGS[632]);
				}
			} else if (node.mo.orderClass().equals(AtiIPDIP.orderClass)) {
				buffer.write(node.mo.orderClass()+STRINGS[626]+htmlText(node.mo.name())+STRINGS[580]);
				if ("4".equals(node.mo.get(STRINGS[587]))) {
					buffer.write(STRINGS[603]+htmlText(node.mo.get(STRINGS[566]))+STRINGS[565]+htmlText(node.mo.get(STRINGS[584]))
						+STRINGS[607]+htmlText(node.mo.get(STRINGS[604]))+")");
				} else {
					buffer.write(STRINGS[629]+htmlText(node.mo.get(STRINGS[622]))+STRINGS[560]+htmlText(node.mo.get(STRINGS[598]))
						+STRINGS[606]+htmlText(node.mo.get(STRINGS[630]))+")");
				}
			} else if (node.mo.orderClass().equals(AtiIPDShelf.orderClass)) {
				buffer.write(node.mo.orderClass()+STRINGS[577]+htmlText(node.mo.name())+STRINGS[618]);
				if (node.mo.get(STRINGS[616]) != null){
					buffer.write(STRINGS[583]+htmlText(node.mo.get(STRINGS[592]))+")");
				}
			} else if (node.mo.orderClass().equals(AtiIPDBoard.orderClass)) {
				String label = node.mo.get(STRINGS[582]);
				// An empty label counts as missing, and the entity name is used instead.
				if (label == null || label.length() == 0) {
					label = node.mo.name();
				}
				buffer.write(node.mo.orderClass()+STRINGS[567]+htmlText(label)+STRINGS[588]);
				if (node.mo.get(STRINGS[628]) != null) {
					buffer.write(STRINGS[572]+htmlText(node.mo.get(STRINGS[595]))+")");
				}
			} else {
				buffer.write(node.mo.orderClass()+STRINGS[609]+htmlText(node.mo.name())+STRINGS[602]);
			}

			buffer.write(STRINGS[570]);
			buffer.newLine();
		} catch (Exception e) {
			AtiIPDError.msg(name, STRINGS[568], e);
		}

		// Children are still written after a logged failure in this node's row, so one bad entity
		// does not drop its subtree.
		if (node.children != null) {
			for (int i = 0; i < node.children.size(); i++) {
				writeTreeNode((AtiIPDHTMLTreeNode) node.children.elementAt(i), buffer);
			}
		}
	}

}
