package com.zaldavia.discovery.message;

import com.zaldavia.discovery.core.AtiIPDDiscoveryExtension;
import com.zaldavia.discovery.domain.AtiIPDIP;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.domain.AtiIPDVirtualIP;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Class to generate HTML reports on the Shipment.
 *
 **/
public final class AtiIPDHTMLReporter
extends AtiIPDDiscoveryExtension
implements AtiFactoryNames
{

   private static String reportDirName;
   private static File reportDir;

   private TreeMap nodesByName = new TreeMap();
   private TreeMap nodeIndex = new TreeMap();

   private TreeMap portMap = new TreeMap();
   private TreeMap issueMap = new TreeMap();

   //  MPLSVPN stuff
   private TreeMap cardMap = new TreeMap();

   /**
    * Null in gives null out. Otherwise each character is handled on its own, so "a<b&c" becomes
    * "a&lt;b&amp;c" and no output is escaped twice.
    */
   private static String escapeHtml(String s) {
      if (s == null) return null;
      StringBuilder sb = new StringBuilder(s.length());
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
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

   private void writeVirtualIPs(AtiIPDHTMLNodeInfo nodeInfo,
                 BufferedWriter writer) {
      if (writer == null) return;
      if (!nodeInfo.shipment.hasEntityOrders(AtiIPDVirtualIP.orderClass)) return;

      try {
      writer.write(lookupStrings[173]);
      writer.newLine();
                 AtiFactoryShipment shipment = nodeInfo.shipment;
                writeTableOpen(writer);
      writer.write(lookupStrings[162]);
             writer.newLine();

      // order the IPs
      TreeMap ipMap = new TreeMap();
      Iterator iter = shipment.entityOrders(AtiIPDVirtualIP.orderClass).values().iterator();
      while (iter.hasNext()) {
         AtiEntityOrder eo = (AtiEntityOrder) iter.next();
         Long key = null;
         try { key = new Long(AtiConvert.IPAddrToLong(eo.get(lookupStrings[175]))); }
         catch (Exception ignore) { }
         ipMap.put(key, eo);
      }

      // emit the virtual IPs
      iter = ipMap.values().iterator();
      // Starting at 1 and counting up before the test makes the first row even, so rows alternate
      // starting with lookupStrings[176].
      int rowCount = 1;
      while (iter.hasNext()) {
         AtiEntityOrder eo = (AtiEntityOrder) iter.next();
         rowCount++;
         if ((rowCount % 2) == 0) writer.write(lookupStrings[176]);
         else           writer.write(lookupStrings[168]);
         AtiEntityOrder ipi =
             shipment.entityOrder(AtiIPDIP.orderClass, eo.get(lookupStrings[170], ""));
         // If the virtual IP has no matching AtiIPDIP entity, its own field is shown as plain
         // text, with "?" when that field is absent.
         if (ipi == null) {
            writer.write(lookupStrings[169]);
            writer.write(escapeHtml(eo.get(lookupStrings[159], "?")));
         }
         else {
            String ipAddress = ipi.get(lookupStrings[161], "");
            Long key = null;
            try { key = new Long(AtiConvert.IPAddrToLong(ipAddress)); }
            catch (Exception ignore) { }
            // A link is written only when portMap holds the same numeric address. Otherwise the
            // cell is plain text.
            if (portMap.containsKey(key)) {
               writer.write(lookupStrings[164]);
               writeHREF(writer, new StringBuilder(lookupStrings[167]).append(escapeHtml(ipAddress)).toString(), escapeHtml(eo.get(lookupStrings[163], "?")));
            }
            else {
               writer.write(lookupStrings[177]);
               writer.write(escapeHtml(eo.get(lookupStrings[166], "?")));
            }
         }
         writer.write(lookupStrings[172]);
         writer.write(escapeHtml(eo.get(lookupStrings[158], "?")));
         writer.write(lookupStrings[160]);
         writer.write(escapeHtml(eo.get(lookupStrings[171], "?")));
         writer.write(lookupStrings[174]);
         writer.write(escapeHtml(eo.get(lookupStrings[157], "?")));
         writer.write(lookupStrings[165]);
         writer.newLine();
      }
                writeEndTable(writer);
      } catch (Exception e) {
      }

   }

   private void indexByDomain(AtiEntityOrder vlan,
               AtiIPDHTMLNodeInfo nodeInfo) {
      String vlanDomain = vlan.get(lookupStrings[307]);
      // VLANs without this field are never added to issueMap.
      if (vlanDomain == null) return;
      String nodeDomain = nodeInfo.managementDomain.trim();
      // An empty management domain and a domain that is exactly two double quotes are each filed
      // under their own fixed label, so neither turns into an empty or quoted key.
      if (nodeDomain == null || nodeDomain.length() == 0)
  nodeDomain = lookupStrings[306];
      if ( (nodeDomain.length() == 2) &&
  (nodeDomain.charAt(0) == '"') &&
  (nodeDomain.charAt(1) == '"') )
  nodeDomain = lookupStrings[308];
      // issueMap nests management domain, then VLAN domain, then node IP, then node info. A second
      // node info with the same IP in the same bucket replaces the first.
      TreeMap vlanMap = (TreeMap) issueMap.get(nodeDomain);
      if (vlanMap == null) {
         vlanMap = new TreeMap();
         issueMap.put(nodeDomain, vlanMap);
      }
      TreeMap nodeMap = (TreeMap) vlanMap.get(vlanDomain);
      if (nodeMap == null) {
         nodeMap = new TreeMap();
         vlanMap.put(vlanDomain, nodeMap);
      }
      nodeMap.put(nodeInfo.ip, nodeInfo);
   }

   private void addRouteTarget(AtiIPDHTMLNodeInfo nodeInfo, AtiEntityOrder routeTarget, AtiEntityOrder vrf) {

      String rtString = routeTarget.get(lookupStrings[261]);
      // Route targets without this field are not grouped.
      if (rtString == null) return;
      // cardMap groups every router and VRF that carries the same route-target string. The TreeSet
      // keeps each group sorted and drops entries that compare equal.
      TreeSet routeTargetMap = (TreeSet) cardMap.get(rtString);

      if (routeTargetMap == null) {
         routeTargetMap = new TreeSet();
         cardMap.put(rtString, routeTargetMap);
      }

      AtiIPDHTMLRouteTarget rt = new AtiIPDHTMLRouteTarget ();
      rt.routerIP   = nodeInfo.ip;
      rt.n          = nodeInfo;
      rt.rt         = routeTarget;
      rt.vrf        = vrf;

      routeTargetMap.add(rt);
   }

   private void writeVlans(AtiIPDHTMLNodeInfo nodeInfo,
                 BufferedWriter writer) {
      if (writer == null) return;
      if (!nodeInfo.shipment.hasEntityOrders(AtiIPDVLAN.orderClass)) return;

      try {
         writer.newLine();
         writer.write(lookupStrings[552]);
          writer.newLine();
          if (nodeInfo.managementDomain.length() > 0) {
             writer.write(new StringBuilder(lookupStrings[555]).append(escapeHtml(nodeInfo.managementDomain)).append(lookupStrings[554]).toString());
             writer.newLine();
          }
      writer.write(lookupStrings[553]);
      writer.newLine();
      AtiFactoryShipment shp = nodeInfo.shipment;
      // Copied into a TreeMap so VLANs are written in key order whatever order the shipment
      // returns them in.
      Iterator vlanIter = new TreeMap(shp.entityOrders(AtiIPDVLAN.orderClass)).values().iterator();
      while (vlanIter.hasNext()) {
         AtiEntityOrder vlan = (AtiEntityOrder) vlanIter.next();
         // Indexing happens while writing, so issueMap only holds VLANs from nodes whose VLAN
         // section was written.
         indexByDomain(vlan, nodeInfo);
         writeRelationshipTable(writer, vlan, nodeInfo,
          vlan.get(lookupStrings[551]) + ":" + vlan.get(lookupStrings[550]), false);
      }
      } catch (Exception e) {
      }
   }

   private void writeRelationshipTable(BufferedWriter writer,
               AtiEntityOrder entity,
               AtiIPDHTMLNodeInfo nodeInfo,
               String idString,
               boolean writeFileReference)
   {
      final int maxCols = 5;
      // Counting starts at maxCols + 1 so that i % maxCols == 1 falls on the first cell. With
      // maxCols 5, i runs 6, 7, 8 and so on, and new rows start at i = 6, 11, 16, which are
      // elements 0, 5 and 10.
      final int baseNumber = maxCols + 1;
      final int colWidth = 140;
      try {
      writer.write(lookupStrings[235]);
      writer.write(new StringBuilder(lookupStrings[250]).append(maxCols).append(lookupStrings[260]).append(colWidth).append(">").toString());
      writer.newLine();
      writer.write(lookupStrings[226]);
      for (int i = 0; i < maxCols;  i++)
          writer.write(lookupStrings[244]);
      writer.write(lookupStrings[242]);
      writer.newLine();

      String anchor = idString;
      // Spaces and '#' become '_' so the anchor works as a fragment id. "VLAN 10#a" becomes
      // "VLAN_10_a".
      anchor = anchor.replace(' ','_');
      anchor = anchor.replace('#','_');
      anchor = escapeHtml(anchor);
      // Escaped before it is wrapped in the file link, so the link markup added below is not
      // itself escaped.
      idString = escapeHtml(idString);
      if (writeFileReference) {
         StringBuilder ref = new StringBuilder(lookupStrings[233]);
         ref.append(nodeInfo.file);
         ref.append(">");
         ref.append(idString);
         ref.append(lookupStrings[241]);
         idString = ref.toString();
      }
      writer.write(new StringBuilder(lookupStrings[248]).append(anchor).append(lookupStrings[247]).append(idString).append(lookupStrings[259]).toString());
      writer.newLine();
      Vector rels = entity.relationships(lookupStrings[227]);
      writer.write(new StringBuilder(lookupStrings[243]).append(rels.size()).append(lookupStrings[239]).toString());
      writer.newLine();
      for (int i = baseNumber; i - baseNumber < rels.size(); i++) {
          AtiRelationshipOrder ro = (AtiRelationshipOrder) rels.elementAt(i-baseNumber);
          // start a new row every maxCols cells
          if ((i % maxCols) == 1) {
              writer.newLine();
              writer.write(lookupStrings[228]);
          }
          AtiEntityOrder child = ro.child();
          AtiEntityOrder ei =
              nodeInfo.shipment.entityOrder(AtiIPDInterface.orderClass,
               child.get(lookupStrings[255]));
          // The image cell is written only for children that resolve to an interface in this
          // node's shipment.
          if (ei != null) {
              String intImageFile = intImage(ei);
              if (intImageFile != null)
                  writer.write(new StringBuilder(lookupStrings[236]).append(intImageFile).append(lookupStrings[256]).toString());
              else
                  writer.write(lookupStrings[253]);
          }
          String href = child.get(lookupStrings[249]);
          if (href == null)
              writer.write(new StringBuilder(String.valueOf(child.orderClass())).append(lookupStrings[238]).append(escapeHtml(child.name())).append(lookupStrings[232]).toString());
          else
              writer.write(new StringBuilder(String.valueOf(child.orderClass())).append(lookupStrings[252]).append(escapeHtml(child.name())).append(lookupStrings[246]).append(escapeHtml(child.get(lookupStrings[245]))).toString());
      }
      rels = entity.relationships(lookupStrings[229]);
      writer.write(new StringBuilder(lookupStrings[231]).append(rels.size()).append(lookupStrings[230]).toString());
      writer.newLine();
      for (int i = baseNumber; i - baseNumber < rels.size(); i++) {
          AtiRelationshipOrder ro = (AtiRelationshipOrder) rels.elementAt(i-baseNumber);
          if ((i % maxCols) == 1) {
              writer.newLine();
              writer.write(lookupStrings[254]);
          }
          AtiEntityOrder parent = ro.parent();
          String intImageFile = intImage(parent);
          if (intImageFile != null)
              writer.write(new StringBuilder(lookupStrings[257]).append(intImageFile).append(lookupStrings[237]).toString());
          else
              writer.write(lookupStrings[240]);
          writer.write(new StringBuilder(String.valueOf(parent.orderClass())).append(lookupStrings[234]).append(escapeHtml(parent.name())).append(lookupStrings[258]).toString());
      }
      writeEndTable(writer);
      writer.write(lookupStrings[251]);
      } catch (Exception e) {
      }
   }

   private void writeVlanSummary(BufferedWriter writer, TreeMap nodeMap, String vlanDomain) {
      int nodes = 0;
      int fwds = 0;
      int bcs = 0;
      try {
      // The table header comes from the first node's VLAN entity. When nodeMap is empty, no header
      // is written, but the totals row below still is.
      boolean first = true;
      Iterator iter = nodeMap.keySet().iterator();
      while (iter.hasNext()) {
    // Counted before the node is looked up, so a node whose row then fails is still included in
    // the total.
    nodes++;
         AtiIPDHTMLNodeInfo nodeInfo = (AtiIPDHTMLNodeInfo) nodeMap.get((String)iter.next());
         AtiEntityOrder vlanEntity = nodeInfo.shipment.entityOrder(AtiIPDVLAN.orderClass, vlanDomain);
         if (first) {
            first = false;
            writer.write(lookupStrings[290]);
            writer.write(lookupStrings[295]);
            writer.newLine();
            writer.write(new StringBuilder(lookupStrings[304]).append(escapeHtml(vlanEntity.get(lookupStrings[297]))).append(lookupStrings[302]).toString());
            writer.newLine();
            writer.write(lookupStrings[292]);
         }
         String nodeLabel = new StringBuilder(lookupStrings[286])
                      .append(nodeInfo.file)
                      .append(lookupStrings[305])
                      .append(escapeHtml(nodeInfo.ip))
                      .append(lookupStrings[298]).append(escapeHtml(nodeInfo.name))
                      .append(lookupStrings[288])
                      .toString();
         int fwdCount = vlanEntity.relationships(lookupStrings[289]).size();
         fwds += fwdCount;
         int bcCount = vlanEntity.relationships(lookupStrings[293]).size();
         bcs += bcCount;
         writer.write(new StringBuilder(lookupStrings[291])
      .append(nodeLabel)
      .append(lookupStrings[294])
               .append(fwdCount)
               .append(lookupStrings[300])
               .append(bcCount).toString());
      }
      } catch (Exception e) {
      }
      // This is a separate try so the totals row and table end are written even when the per-node
      // loop stopped early.
      try {
      writer.write(new StringBuilder(lookupStrings[299])
                   .append(nodes)
                   .append(lookupStrings[303])
                   .append(fwds)
                   .append(lookupStrings[301])
                   .append(bcs)
                   .append(lookupStrings[287]).toString());
      writeEndTable(writer);
      writer.write(lookupStrings[296]);
      } catch (Exception e) {
      }
   }

   private void writeRouteTargetReport() {
       BufferedWriter writer = openHTMLFile(lookupStrings[518]);
       // If the file cannot be opened, no route-target report is produced.
       if (writer == null) return;

       try {
           writeHeader(writer, lookupStrings[512]);
           writeStartBody(writer, lookupStrings[515]);

           writer.write(lookupStrings[517]);
           writer.write(lookupStrings[511]);
           writer.write(lookupStrings[514]);
           writer.write(lookupStrings[519]);

           writer.write(lookupStrings[510]);
           writer.newLine();
           writer.write(new StringBuilder(lookupStrings[509]).append(cardMap.size()).append(lookupStrings[516]).toString());

           // One table is written per route-target string, in sorted key order.
           Iterator iter = cardMap.keySet().iterator();
           while (iter.hasNext()) {
               String key = (String) iter.next();
               writeRouteTable(writer, (TreeSet)cardMap.get(key));
           }
           writeEndDocument(writer);
           closeFile(writer);
       } catch (Exception e) {
           // On failure the error is logged and the file is still closed, so a partial report may
           // remain on disk.
           AtiIPDError.msg(name, lookupStrings[513], e);
           closeFile(writer);
       }
   }

   
}
