package com.zaldavia.discovery.message;

import com.zaldavia.discovery.core.AtiIPDDiscoveryExtension;
import com.zaldavia.discovery.domain.AtiIPDController;
import com.zaldavia.discovery.domain.AtiIPDDiskDrive;
import com.zaldavia.discovery.domain.AtiIPDDiskPartition;
import com.zaldavia.discovery.domain.AtiIPDFileSystem;
import com.zaldavia.discovery.factory.AtiFactoryNames;

import java.io.BufferedWriter;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Writes an HTML report with one table per port, listing each node found on that port, and tree
 * tables of a node's controllers, drives, partitions and file systems.
 */
public final class AtiIPDHTMLReporter extends AtiIPDDiscoveryExtension implements AtiFactoryNames {

    private TreeMap cpuEntries = new TreeMap();
    private TreeMap allNodes = new TreeMap(); // key: ip addr or cpu name, value: AtiIPDHTMLNodeInfo
    private TreeMap nodesByName = new TreeMap();
    private TreeMap portMap = new TreeMap(); // value: Vector of (0: String port title, 2: Integer port, 3: TreeSet of ip addrs)
    private static int treeColumns;

    private void writeReport() {

		BufferedWriter writer = openHTMLFile(lookupStrings[710]);
        if (writer == null) {
            return;
        }
        try {

            // Write the header:

		    writeHeader(writer, lookupStrings[718]);
            writeStartBody(writer, lookupStrings[723]);

            // Write a table for each port.

            Iterator iter_ports = portMap.values().iterator();
            while (iter_ports.hasNext()) {
                Vector portEntry = (Vector)iter_ports.next();
                String portTitle = (String)portEntry.elementAt(0);
                // Only elements 0, 2 and 3 of the port entry are read.
                Integer portNum = (Integer)portEntry.elementAt(2);
                TreeSet ipaddresses = (TreeSet)portEntry.elementAt(3);

                writer.write(lookupStrings[721] + portTitle + ">" + portTitle + lookupStrings[715]);
                writer.newLine();
                writer.write(lookupStrings[719] + portNum + lookupStrings[727] + ipaddresses.size());
                writer.newLine();

                writeTableOpen(writer);

                writer.write(lookupStrings[714]);
                writer.newLine();

                // Write configuration data for each ip address found for this port.

                int counter = 1;
                Iterator iter_ipaddresses = ipaddresses.iterator();
                while (iter_ipaddresses.hasNext()) {
                    // The counter is advanced before the lookups, so a skipped address still flips
                    // the row style. With counter starting at 1, the first row sees 2 and takes
                    // the even style.
                    counter++;
                    String ipaddress = (String)iter_ipaddresses.next();
                    // Nodes are stored under either an IP address or a CPU name. An address not
                    // found directly is mapped through the agent's multi-node table to a CPU name,
                    // and looked up again under that name.
                    AtiIPDHTMLNodeInfo nodeInfo = (AtiIPDHTMLNodeInfo)allNodes.get(ipaddress);
                    if (nodeInfo == null) {
                        String cpuname = (String)(agent.multiNodeAddresses().get(ipaddress));
                        if (cpuname == null) {
                            AtiIPDDebug.msg(ipaddress, name, lookupStrings[716]);
                            continue;
                        }
                        nodeInfo = (AtiIPDHTMLNodeInfo)allNodes.get(cpuname);
                    }
                    if (nodeInfo == null) {
                        AtiIPDDebug.msg(name, lookupStrings[717] + ipaddress);
                        continue;
                    }
                    // alternate row styles
                    if (counter % 2 == 0) {
                        writer.write(lookupStrings[712]);
                    } else {
                        writer.write(lookupStrings[725]);
                    }
                    writer.write(lookupStrings[726]);
                    writer.write(escapeHtml(ipaddress));
                    // capabilities must not be null here. An empty value writes the name as plain
                    // text, and anything else links the name to the node's own file.
                    if (nodeInfo.capabilities.length() == 0) {
                        writer.write(lookupStrings[720]);
                        writer.write(escapeHtml(nodeInfo.name));
                    } else {
                        writer.write(lookupStrings[722]);
                        writeHREF(writer, nodeInfo.file, escapeHtml(nodeInfo.name));
                    }
                    writer.write(lookupStrings[729]);
                    writer.write(escapeHtml(nodeInfo.vendor));
                    writer.write(lookupStrings[724]);
                    writer.write(escapeHtml(nodeInfo.deviceType));
                    writer.write(lookupStrings[713]);
                    writer.write(escapeHtml(nodeInfo.capabilities));
                    writer.write(lookupStrings[711]);
                    writer.newLine();
                }
                writeEndTable(writer);

                writer.write(lookupStrings[709]);
            }
            writeEndDocument(writer);
            closeFile(writer);
        } catch (Exception e) {
            AtiIPDError.msg(name, lookupStrings[728], e);
            closeFile(writer);
        }
    }

    /**
        Writes an HTML tree table for the tree built from the node's shipment.
        Nothing is written if the tree has no children.
    */

    private void writeTreeTable(AtiIPDHTMLNodeInfo node, BufferedWriter writer) {
        if (writer == null) {
            return;
        }
        // buildTree2 must return a non-null root. The root itself is never written, only its
        // descendants.
        AtiIPDHTMLTreeNode rootTreeNode = buildTree2(node.shipment);
        if (rootTreeNode.children.size() == 0) { // don't write a tree for no items in it
            return;
        }
        try {
            writer.write(lookupStrings[508]);
            writer.newLine();
            writer.write(lookupStrings[502]);
            writer.write(lookupStrings[507]);
            writer.newLine();
            writer.newLine();

            writer.write(lookupStrings[498]);
            writer.newLine();
            writer.write(lookupStrings[505]);
            writer.newLine();
            writer.write(lookupStrings[504]); 
            // The header spans maxTreeColumns(), which is the same width writeTreeNode2 fills per
            // row.
            writer.write(lookupStrings[501] + maxTreeColumns() + lookupStrings[503]);
            writer.newLine();
            writer.write(lookupStrings[499]);

            for (int counter = 0; counter < treeColumns; counter++) {
                writer.write(lookupStrings[497]);
            }
            writer.write(lookupStrings[506]);
            writer.newLine();

            for (int counter = 0; counter < rootTreeNode.children.size(); counter++) {
                AtiIPDHTMLTreeNode child = (AtiIPDHTMLTreeNode)(rootTreeNode.children.elementAt(counter));
                writeTreeNode2(child, writer);
            }
            writeEndTable(writer);

            writer.write(lookupStrings[500]);

        } catch (Exception e) {
        }
    }
    private void writeTreeNode2(AtiIPDHTMLTreeNode treeNode, BufferedWriter writer) {
        if (treeNode == null || writer == null) {
            return;
        }
        try {
            String cssClass = lookupStrings[18];
            if (treeNode.mo.orderClass().equals(AtiIPDDiskPartition.orderClass)) {
                cssClass = lookupStrings[41];
            } else if (treeNode.mo.orderClass().equals(AtiIPDFileSystem.orderClass)) {
                cssClass = lookupStrings[11];
            }
            writer.write(lookupStrings[26] + (treeNode.level) + ">");
            for (int counter = 0; counter < treeNode.level; counter++) {
                writer.write(lookupStrings[38]);
            }
                // The indent cells plus this cell's span always add up to maxTreeColumns(). For
                // example, with 5 columns and level 2 there are two indent cells and a span of 3.
                // This needs level to be no greater than maxTreeColumns().
                writer.write(lookupStrings[8] + cssClass + lookupStrings[14] + (maxTreeColumns() - treeNode.level) + ">");

                if (treeNode.mo.orderClass().equals(AtiIPDFileSystem.orderClass)) {
                    // For a file system, the presence of the lookupStrings[27] key decides which
                    // label form and which key is shown.
                    if (treeNode.mo.get(lookupStrings[27]) != null) {
                        writer.write(treeNode.mo.orderClass() + lookupStrings[19] + escapeHtml(treeNode.mo.get(lookupStrings[16])) + lookupStrings[39]);
                    } else {
                        writer.write(treeNode.mo.orderClass() + lookupStrings[34] + escapeHtml(treeNode.mo.get(lookupStrings[13])) + lookupStrings[29]);
                    }
                } else if (treeNode.mo.orderClass().equals(AtiIPDDiskPartition.orderClass)) {
                    writer.write(treeNode.mo.orderClass() + lookupStrings[9] + escapeHtml(treeNode.mo.name()) + lookupStrings[23]);
                } else if (treeNode.mo.orderClass().equals(AtiIPDDiskDrive.orderClass)) {
                    writer.write(treeNode.mo.orderClass() + lookupStrings[25] + escapeHtml(treeNode.mo.name()) + lookupStrings[12]);
                    // The two-argument get supplies the fallback text when the key is absent.
                    writer.write(lookupStrings[32] + escapeHtml(treeNode.mo.get(lookupStrings[44], lookupStrings[43])));
                    writer.write(lookupStrings[20] + escapeHtml(treeNode.mo.get(lookupStrings[40], "?")) + lookupStrings[42]);
                    writer.write(lookupStrings[22] + escapeHtml(treeNode.mo.get(lookupStrings[10], lookupStrings[15])));
                    writer.write(lookupStrings[31] + escapeHtml(treeNode.mo.get(lookupStrings[24], lookupStrings[7])));
                    writer.write(")");
                } else if (treeNode.mo.orderClass().equals(AtiIPDController.orderClass)) {
                    writer.write(treeNode.mo.orderClass() + lookupStrings[28] + escapeHtml(treeNode.mo.name()) + lookupStrings[37]);
                    writer.write(lookupStrings[35] + escapeHtml(treeNode.mo.get(lookupStrings[30], "?")));
                    writer.write(lookupStrings[6] + escapeHtml(treeNode.mo.get(lookupStrings[21], lookupStrings[17])));
                    writer.write(")");
                }
                writer.write(lookupStrings[33]);
                writer.newLine();
        } catch (Exception e) {
            AtiIPDError.msg(name, lookupStrings[36], e);
        }
        // Children are written outside the try block, so a failure on one row still writes its
        // subtree. The output order is depth-first, parent before children, in Vector order.
        if (treeNode.children != null) {
            for (int counter = 0; counter < treeNode.children.size(); counter++) {
                AtiIPDHTMLTreeNode child = (AtiIPDHTMLTreeNode)(treeNode.children.elementAt(counter));
                writeTreeNode2(child, writer);
            }
        }
    }

    /**
     * A null input returns null rather than an empty string. Only & < > " and ' are replaced, and
     * every other character passes through. For example, a<b & 'c' becomes a&lt;b &amp;
     * &#39;c&#39;.
     */
    private static String escapeHtml(Object value) {
        if (value == null) {
            return null;
        }
        String text = value.toString();
        // The initial capacity is the input length, and the buffer grows when entities make the
        // output longer.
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
}
