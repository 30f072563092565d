package com.zaldavia.discovery.message;
import com.zaldavia.discovery.core.AtiIPDDiscoveryExtension;
import com.zaldavia.discovery.domain.AtiIPDCPU;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDMPLSLabelSpace;
import com.zaldavia.discovery.domain.AtiIPDMPLSLabelSpaceInterface;
import com.zaldavia.discovery.domain.AtiIPDMPLSVRF;
import com.zaldavia.discovery.domain.AtiIPDPowerSource;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;

import java.io.BufferedWriter;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The HTML reporter. Writes the discovered node details as HTML tables.
 */
public final class AtiIPDHTMLReporter extends AtiIPDDiscoveryExtension implements AtiFactoryNames
{
    /**
     * TreeMaps keep their keys in natural order, so anything iterated from these maps comes out
     * sorted by key.
     */
    private TreeMap cpuEntries = new TreeMap();
    /**
     * writePendingNodes walks this map, so node pages are written in key order.
     */
    private TreeMap allNodes = new TreeMap();
    private TreeMap nodesByName = new TreeMap();

    /**
     * Writes the CPU table of a node.
     */
    private void writeCpuTable(AtiIPDHTMLNodeInfo nodeInfo, BufferedWriter writer)
    {
        if (null == writer) return;
        AtiFactoryShipment shipment = nodeInfo.shipment;
        // A node with no CPU orders gets no heading and no table at all.
        if (!shipment.hasEntityOrders(AtiIPDCPU.orderClass)) return;

        try
        {
            writer.write(lookupStrings[684]);
            writer.newLine();
            writeStartTable(writer);
            writer.write(lookupStrings[686]);
            writer.newLine();

            Iterator iterator;
            // Keyed by one CPU attribute so that rows come out sorted by it. Two orders with the
            // same value keep only the later one. If an order lacks the value, the null key makes
            // put throw, and the catch below ends the method before any rows are written.
            TreeMap cpuOrders = new TreeMap();

            for (
                iterator = shipment.entityOrders(AtiIPDCPU.orderClass).values().iterator();
                iterator.hasNext(); )
            {
                AtiEntityOrder order = (AtiEntityOrder) iterator.next();
                cpuOrders.put(order.get(lookupStrings[678]), order);
            }

            // The count line is written only for four or more CPUs.
            if (cpuOrders.size() > 3)
            {
                writer.write(lookupStrings[687] + cpuOrders.size() + lookupStrings[685]);
                writer.newLine();
            }

            // The pre-increment makes the first row count 2, so rows alternate starting with the
            // even style. For three rows the counts are 2, 3, 4: even, odd, even.
            int rowCount = 1;

            for (
                iterator = cpuOrders.values().iterator();
                iterator.hasNext(); )
            {
                AtiEntityOrder order = (AtiEntityOrder) iterator.next();
                if (0 == ++rowCount % 2)
                {
                    writer.write(lookupStrings[683]);
                }
                else
                {
                    writer.write(lookupStrings[675]);
                }

                writer.write(lookupStrings[679]);
                // A missing attribute is written as "?" rather than left empty.
                writer.write(htmlText(order.get(lookupStrings[681], "?")));
                writer.write(lookupStrings[682]);
                writer.write(htmlText(order.get(lookupStrings[676], "?")));
                writer.write(lookupStrings[680]);
                writer.write(htmlText(order.get(lookupStrings[688], "?")));
                writer.write(lookupStrings[677]);
                writer.newLine();
            }

            // If a write fails before this point, the exception skips writeEndTable and the table
            // stays open.
            writeEndTable(writer);
        }
        catch (Exception e)
        {
            // write errors end the table silently
        }
    }

    /**
     * Writes the power source table of a node.
     */
    private void writePowerSourceTable(AtiIPDHTMLNodeInfo nodeInfo, BufferedWriter writer)
    {
        if (null == writer) return;
        AtiFactoryShipment shipment = nodeInfo.shipment;
        if (!shipment.hasEntityOrders(AtiIPDPowerSource.orderClass)) return;

        try
        {
            writer.write(lookupStrings[394]);
            writer.newLine();
            writeStartTable(writer);
            writer.write(lookupStrings[402]);
            writer.newLine();

            Iterator iterator;
            TreeMap powerOrders = new TreeMap();

            for (iterator = shipment.entityOrders(AtiIPDPowerSource.orderClass).values().iterator();
                iterator.hasNext();
                )
            {
                AtiEntityOrder order = (AtiEntityOrder) iterator.next();
                // Rows are sorted by this attribute, and duplicate values keep only the last
                // order, as in the CPU table.
                powerOrders.put(order.get(lookupStrings[390]), order);
            }

            int rowCount = 1;

            for (iterator = powerOrders.values().iterator(); iterator.hasNext();)
            {
                AtiEntityOrder order = (AtiEntityOrder) iterator.next();

                if (0 == ++rowCount % 2)
                {
                    writer.write(lookupStrings[398]);
                }
                else
                {
                    writer.write(lookupStrings[391]);
                }

                writer.write(lookupStrings[395]);
                // The fallback strings from htmlValue are written without encoding.
                writer.write(htmlValue(order, lookupStrings[396], lookupStrings[397]));
                writer.write(lookupStrings[389]);
                writer.write(htmlText(order.get(lookupStrings[401], "?")));
                writer.write(lookupStrings[400]);
                writer.write(htmlValue(order, lookupStrings[392], lookupStrings[405]));
                writer.write(lookupStrings[388]);
                // An empty default keeps writer.write from receiving null when the attribute is
                // missing.
                writer.write(htmlText(order.get(lookupStrings[403], "")));
                writer.write(lookupStrings[393]);
                writer.write(htmlText(order.get(lookupStrings[399], "")));
                writer.write(lookupStrings[404]);
                writer.newLine();
            }

            writeEndTable(writer);
        }
        catch (Exception e)
        {
            // write errors end the table silently
        }
    }

    /**
     * Writes the MPLS section of a node: the VRF table and the label space tables.
     */
    private void writeMplsSection(AtiIPDHTMLNodeInfo nodeInfo, BufferedWriter writer)
    {
        if (null == writer) return;
        AtiFactoryShipment shipment = nodeInfo.shipment;
        boolean hasVrfOrders = shipment.hasEntityOrders(AtiIPDMPLSVRF.orderClass);
        boolean hasLabelSpaceOrders = shipment.hasEntityOrders(AtiIPDMPLSLabelSpace.orderClass);
        boolean hasLabelSpaceInterfaceOrders =
            shipment.hasEntityOrders(AtiIPDMPLSLabelSpaceInterface.orderClass);

        // The section heading is written only when at least one of the three MPLS order kinds is
        // present.
        if (!hasVrfOrders && !hasLabelSpaceOrders && !hasLabelSpaceInterfaceOrders) return;

        try
        {
            writer.newLine();
            writer.write(lookupStrings[71]);

            if (hasVrfOrders)
            {
                writeVrfTable(nodeInfo, writer);
            }

            // lsrId must be non-null here, because length() is called on it. A non-empty LSR id
            // alone is enough to write the label space tables. This return exits after the heading
            // and any VRF tables.
            if (!hasLabelSpaceOrders && !hasLabelSpaceInterfaceOrders && nodeInfo.lsrId.length() <= 0)
                return;

            writeLabelSpaceTables(nodeInfo, writer);
        }
        catch (Exception e)
        {
            // write errors end the section silently
        }
    }

    /**
     * Writes the label space and label space interface tables.
     * Each part is written on its own; a part that fails is skipped.
     */
    private void writeLabelSpaceTables(AtiIPDHTMLNodeInfo nodeInfo, BufferedWriter writer)
    {
        Iterator iterator;

        // Each step has its own try block, so a failing step is skipped and later steps still run.
        // This includes the table ends.
        try
        {
            writer.newLine();
            writer.write(lookupStrings[331]);
            writer.newLine();
        }
        catch (Exception e) {}

        try
        {
            if (nodeInfo.lsrId.length() > 0)
            {
                writer.write(lookupStrings[357] + htmlText(nodeInfo.lsrId) + lookupStrings[359]);
                writer.newLine();
            }
        }
        catch (Exception e) {}

        try
        {
            writer.write(lookupStrings[338]);
            // Adding a char to a String appends the character, so this writes the digit 4.
            writer.write(lookupStrings[334] + '4' + lookupStrings[329] + "150>");
            writer.newLine();
            writer.write(lookupStrings[340]);
            writer.newLine();
            writer.write(lookupStrings[330]);
        }
        catch (Exception e) {}

        try
        {
            AtiFactoryShipment shipment = nodeInfo.shipment;

            // Copying into a TreeMap orders the rows by the shipment's keys.
            for (
                iterator = new TreeMap(shipment.entityOrders(AtiIPDMPLSLabelSpace.orderClass)).values().iterator();
                iterator.hasNext(); )
            {
                AtiEntityOrder order = (AtiEntityOrder) iterator.next();
                String label = order.get(lookupStrings[351]);
                String labelType = order.get(lookupStrings[347]);
                String perPlatformLabels = order.get(lookupStrings[362]);
                String labelRange = order.get(lookupStrings[342]);
                // htmlText returns null for a missing attribute, and string concatenation then
                // writes the text "null".
                writer.write(lookupStrings[337] + htmlText(label) + lookupStrings[344] + htmlText(labelType)
                    + lookupStrings[360] + htmlText(perPlatformLabels) + lookupStrings[356]
                    + htmlText(labelRange));
            }
        }
        catch (Exception e) {}

        try
        {
            // Runs even if a row failed, so the first table is always closed once it was started.
            writeEndTable(writer);
            writer.write(lookupStrings[358]);
        }
        catch (Exception e) {}

        try
        {
            writer.write(lookupStrings[354]);
            writer.write(lookupStrings[348] + '4' + lookupStrings[350] + "150>");
            writer.newLine();
            // The char quotes around "2" make this a quoted attribute value.
            writer.write(lookupStrings[352] + '"' + "2" + '"' + lookupStrings[364]);
            writer.newLine();
            writer.write(lookupStrings[336]);
        }
        catch (Exception e) {}

        try
        {
            AtiFactoryShipment shipment = nodeInfo.shipment;

            for (
                iterator = new TreeMap(shipment.entityOrders(AtiIPDMPLSLabelSpaceInterface.orderClass)).values().iterator();
                iterator.hasNext();
                )
            {
                AtiEntityOrder order = (AtiEntityOrder) iterator.next();
                String ifname = order.get(lookupStrings[341]);
                writer.write(lookupStrings[335]);
                AtiEntityOrder interfaceOrder = nodeInfo.shipment.entityOrder(
                        AtiIPDInterface.orderClass, ifname);

                // An interface name with no matching interface order gets no image. Its row text
                // is still written.
                if (null != interfaceOrder)
                {
                    String imgName = intImage(interfaceOrder);

                    if (null != imgName)
                    {
                        writer.write(lookupStrings[361] + imgName + lookupStrings[353]);
                    }
                }

                String tmRange = order.get(lookupStrings[339]);

                // Missing ranges use a fixed fallback that is not encoded. Present values are
                // encoded.
                if (null == tmRange)
                {
                    tmRange = lookupStrings[349];
                }
                else
                {
                    tmRange = htmlText(tmRange);
                }

                String intrange = order.get(lookupStrings[333]);

                if (null == intrange)
                {
                    intrange = lookupStrings[345];
                }
                else
                {
                    intrange = htmlText(intrange);
                }

                String attrs = order.get(lookupStrings[363]);
                writer.write(htmlText(ifname) + lookupStrings[332] + tmRange + lookupStrings[343] + intrange
                    + lookupStrings[355] + htmlText(attrs));
            }
        }
        catch (Exception e) {}

        try
        {
            writeEndTable(writer);
            writer.write(lookupStrings[346]);
        }
        catch (Exception e) {}
    }

    /**
     * Writes one table per MPLS VRF with its route targets and its interfaces.
     */
    private void writeVrfTable(AtiIPDHTMLNodeInfo nodeInfo, BufferedWriter writer)
    {
        try
        {
            // One heading is written for all VRFs, and then each VRF gets its own table.
            writer.newLine();
            writer.write(lookupStrings[662]);
            writer.write(lookupStrings[652]);
            writer.newLine();

            Iterator vrfIter;
            AtiFactoryShipment shipment = nodeInfo.shipment;

            for (
                vrfIter = new TreeMap(shipment.entityOrders(AtiIPDMPLSVRF.orderClass)).values().iterator();
                vrfIter.hasNext();
                )
            {
                writer.write(lookupStrings[659]);
                writer.write(lookupStrings[640] + '4' + lookupStrings[636] + "150>");
                writer.newLine();
                writer.write(lookupStrings[645]);

                // Writes the same header cell four times, one per column.
                for (int i = 0; i < 4; i++)
                {
                    writer.write(lookupStrings[668]);
                }

                writer.write(lookupStrings[650]);
                writer.newLine();

                AtiEntityOrder vrfOrder = (AtiEntityOrder) vrfIter.next();
                String mgmtNo = vrfOrder.get(lookupStrings[657]);

                // Replaced by an empty string so that the name never ends in "null". The other two
                // parts are not replaced.
                if (null == mgmtNo)
                {
                    mgmtNo = "";
                }

                String vrfName =
                    vrfOrder.get(lookupStrings[639]) + lookupStrings[669] + vrfOrder.get(lookupStrings[655])
                    + lookupStrings[670] + mgmtNo;
                // Spaces and '#' become underscores for the link target. For example, "blue
                // 65000#1" becomes "blue_65000_1".
                String vrfLink = vrfName.replace(' ', '_').replace('#', '_');
                writer.write(lookupStrings[643] + htmlText(vrfLink) + lookupStrings[656] + htmlText(vrfName)
                    + lookupStrings[672]);
                writer.newLine();
                Vector vrfToRoutesRels = vrfOrder.relationships(lookupStrings[637]);
                writer.write(lookupStrings[663]);
                writer.newLine();

                for (int i = 0; i < vrfToRoutesRels.size(); i++)
                {
                    AtiRelationshipOrder vrfToRoutesRelOrder =
                        (AtiRelationshipOrder) vrfToRoutesRels.elementAt(i);
                    writer.newLine();
                    writer.write(lookupStrings[666]);
                    AtiEntityOrder routeTarget = vrfToRoutesRelOrder.child();
                    // Records each route target against the node and VRF before its row is
                    // written.
                    addRouteTarget(nodeInfo, routeTarget, vrfOrder);
                    writer.write(lookupStrings[665] + htmlText(routeTarget.get(lookupStrings[671]))
                        + lookupStrings[654] + htmlText(routeTarget.get(lookupStrings[638]))
                        + lookupStrings[641] + htmlText(routeTarget.get(lookupStrings[633])));
                }

                // Reuses the variable for the second relationship kind. In this loop the
                // relationship's parent, not its child, supplies the row.
                vrfToRoutesRels = vrfOrder.relationships(lookupStrings[648]);
                writer.write(lookupStrings[664]);
                writer.newLine();

                for (int i = 0; i < vrfToRoutesRels.size(); i++)
                {
                    AtiRelationshipOrder vrfToRoutesRelOrder =
                        (AtiRelationshipOrder) vrfToRoutesRels.elementAt(i);
                    writer.newLine();
                    writer.write(lookupStrings[644]);
                    AtiEntityOrder routeTarget = vrfToRoutesRelOrder.parent();
                    AtiEntityOrder interfaceOrder =
                        nodeInfo.shipment.entityOrder(AtiIPDInterface.orderClass, routeTarget.get(lookupStrings[667]));

                    // With no matching interface, neither an image nor the fallback cell is
                    // written.
                    if (null != interfaceOrder)
                    {
                        String imgName = intImage(interfaceOrder);

                        if (null != imgName)
                        {
                            writer.write(lookupStrings[649] + imgName + lookupStrings[642]);
                        }
                        else
                        {
                            writer.write(lookupStrings[651]);
                        }
                    }

                    String vrf1Name =
                        htmlText(routeTarget.get(lookupStrings[647])) + lookupStrings[635]
                        + htmlText(routeTarget.get(lookupStrings[661])) + lookupStrings[634]
                        + htmlText(routeTarget.get(lookupStrings[653])) + lookupStrings[660]
                        + htmlText(routeTarget.get(lookupStrings[658]));
                    writer.write(vrf1Name);
                }

                writeEndTable(writer);
                writer.write(lookupStrings[646]);
            }
        }
        catch (Exception e)
        {
            // write errors end the VRF tables silently
        }
    }

    /**
     * Encodes a plain text value for use in HTML.
     */
    private static String htmlText(String text)
    {
        // A null input stays null, so callers that concatenate the result write the text "null".
        if (null == text) return null;
        // The buffer starts at the input length and grows as entities are added. For example,
        // "a<b" becomes "a&lt;b".
        StringBuffer buffer = new StringBuffer(text.length());

        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);

            switch (c)
            {
                case '&': buffer.append("&amp;"); break;
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                case '"': buffer.append("&quot;"); break;
                case '\'': buffer.append("&#39;"); break;
                default: buffer.append(c);
            }
        }

        return buffer.toString();
    }

    /**
     * Returns the encoded value of an order attribute, or the fallback if it is not set.
     */
    private static String htmlValue(AtiEntityOrder order, String key, String fallback)
    {
        String value = order.get(key);
        // The fallback is returned as given, so it must already be valid HTML.
        return null == value ? fallback : htmlText(value);
    }

    /**
     * Writes the page of every known node.
     */
    private void writePendingNodes()
    {
        Iterator iterator;

        for (iterator = allNodes.values().iterator(); iterator.hasNext();)
        {
            AtiIPDHTMLNodeInfo nodeInfo = (AtiIPDHTMLNodeInfo) iterator.next();
            writePage(nodeInfo);
        }
    }
}
