package com.zaldavia.discovery.message;

import com.zaldavia.discovery.core.AtiIPDDiscoveryExtension;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public final class AtiIPDHTMLReporter extends AtiIPDDiscoveryExtension implements AtiFactoryNames {
    private static boolean compactLayout;

    private static File htmlFile;
    private static File htmlStaticDirectory;
    private static File htmlDirectory;

    private static String defaultPath;

    private TreeMap nodesByName = new TreeMap();
    private TreeMap deviceMap = new TreeMap();
    private TreeMap devicesByGroup = new TreeMap();
    private TreeMap portMap = new TreeMap();
    private TreeMap issueMap = new TreeMap();

    @Override
    public void updateProgress() {

        //  Set completed to 100

        if (extensionCompleted()) {
            percentCompleted = 100;
        } else {
            percentCompleted = 0;
        }
    }

    private void writeRouteTargetTable(BufferedWriter out, TreeSet targets) {

        //  Write one row per route target, preceded by a heading

        try {
            boolean heading = true;
            Iterator entries = targets.iterator();
            while (entries.hasNext()) {
                AtiIPDHTMLRouteTarget target = (AtiIPDHTMLRouteTarget) entries.next();
                if (heading) {
                    heading = false;
                    out.write(lookupStrings[543]);
                    out.write(lookupStrings[528]);
                    out.newLine();
                    out.write(lookupStrings[526] + target.rt.get(lookupStrings[534]) + lookupStrings[545]);
                    out.newLine();
                    out.write(lookupStrings[548]);
                    out.write(lookupStrings[532]);
                }
                out.write(lookupStrings[533]);
                out.write(lookupStrings[549] + escapeHtml(target.n.ip));
                out.write(lookupStrings[527] + target.n.file + lookupStrings[544] + escapeHtml(target.n.name)
                        + lookupStrings[540]);
                out.write(lookupStrings[529] + escapeHtml(target.rt.get(lookupStrings[537])));
                out.write(lookupStrings[539] + escapeHtml(target.rt.get(lookupStrings[538])));
                out.write(lookupStrings[541] + escapeHtml(target.vrf.get(lookupStrings[542])));
                String value = target.vrf.get(lookupStrings[531]);
                if (value != null && value.length() > 0) {
                    out.write(lookupStrings[530] + escapeHtml(value));
                } else {
                    out.write(lookupStrings[547]);
                }
                out.write(lookupStrings[536] + escapeHtml(target.vrf.get(lookupStrings[535])));
            }
        } catch (Exception e) {
        }
        try {
            writeEndTable(out);
            out.write(lookupStrings[546]);
        } catch (Exception e) {
        }
    }

    private void writeDeviceReport() {

        //  Open file

        BufferedWriter out = openHTMLFile(lookupStrings[209]);
        if (out == null) {
            return;
        }
        AtiIPDHTMLNodeInfo ndi;
        try {

            //  Write header and body

            writeHeader(out, lookupStrings[213]);
            writeStartBody(out, lookupStrings[224]);

            //  Write device type report

            String dgroup;
            Iterator groups = devicesByGroup.keySet().iterator();
            while (groups.hasNext()) {
                dgroup = (String) groups.next();
                TreeMap nodes = (TreeMap) devicesByGroup.get(dgroup);
                out.write(lookupStrings[221] + escapeHtml(dgroup) + lookupStrings[217]);
                out.newLine();
                writeTableOpen(out);
                out.write(lookupStrings[210]);
                out.newLine();

                //  Loop through devices of specified type

                int incr = 1;
                Iterator np = nodes.values().iterator();
                while (np.hasNext()) {
                    ndi = (AtiIPDHTMLNodeInfo) np.next();
                    if (++incr % 2 == 0) {
                        out.write(lookupStrings[216]);
                    } else {
                        out.write(lookupStrings[215]);
                    }

                    //  Write node name

                    if (ndi.capabilities.length() == 0) {
                        out.write(lookupStrings[211]);
                        out.write(escapeHtml(ndi.name));
                    } else {
                        out.write(lookupStrings[225]);
                        out.write(lookupStrings[219]);
                        out.write('"');
                        out.write(ndi.file);
                        out.write('"');
                        out.write(">");
                        out.write(escapeHtml(ndi.name));
                        out.write(lookupStrings[223]);
                    }

                    //  Write remaining node information

                    out.write(lookupStrings[212]);
                    out.write(escapeHtml(ndi.ip));
                    out.write(lookupStrings[214]);
                    out.write(escapeHtml(ndi.vendor));
                    out.write(lookupStrings[218]);
                    out.write(escapeHtml(ndi.deviceType));
                    out.write(lookupStrings[208]);
                    out.write(escapeHtml(ndi.capabilities));
                    out.write(lookupStrings[222]);
                    out.newLine();
                }

                //  Close table

                writeEndTable(out);
            }

            //  Write end of document

            writeEndDocument(out);
            closeFile(out);
        } catch (Exception e) {
            AtiIPDError.msg(name, lookupStrings[220], e);
            closeFile(out);
        }
    }

    private void writeVlanReport() {

        //  Open file

        BufferedWriter out = openHTMLFile(lookupStrings[52]);
        if (out == null) {
            return;
        }
        AtiIPDHTMLNodeInfo ndi;
        AtiEntityOrder eo;
        try {

            //  Write header and body

            writeHeader(out, lookupStrings[68]);
            writeStartBody(out, lookupStrings[67]);
            out.write(lookupStrings[60] + issueMap.size() + lookupStrings[64]);
            out.write(lookupStrings[56]);
            out.write(lookupStrings[66]);
            out.write(lookupStrings[69]);
            out.write(lookupStrings[57]);
            out.newLine();

            //  Write vlan report per group

            String dgroup;
            Iterator groups = issueMap.keySet().iterator();
            while (groups.hasNext()) {
                dgroup = (String) groups.next();
                TreeMap nodes = (TreeMap) issueMap.get(dgroup);
                out.write(lookupStrings[53] + dgroup + lookupStrings[61] + nodes.size());
                out.newLine();

                //  Loop through devices of specified type

                Iterator np = nodes.keySet().iterator();
                while (np.hasNext()) {
                    dgroup = (String) np.next();
                    TreeMap table = (TreeMap) nodes.get(dgroup);
                    boolean heading = true;

                    //  Process entry for each device, listed by group name

                    Iterator entries = table.keySet().iterator();
                    while (entries.hasNext()) {
                        String id = (String) entries.next();
                        ndi = (AtiIPDHTMLNodeInfo) table.get(id);

                        //  Get vlan information

                        eo = ndi.shipment.entityOrder(AtiIPDVLAN.orderClass, dgroup);

                        if (heading) {
                            heading = false;
                            String vgroup = eo.get(lookupStrings[59]);
                            out.write(lookupStrings[62] + vgroup + lookupStrings[70]);
                            out.newLine();
                            out.write(lookupStrings[58]);
                            out.write(lookupStrings[54]);
                            out.newLine();
                        }

                        //  Process device

                        out.write(lookupStrings[63]);
                        out.newLine();
                        writeRelationshipTable(out, eo, ndi, id + lookupStrings[55] + ndi.name, true);
                        out.newLine();
                        out.write(lookupStrings[51]);
                        out.newLine();
                    }
                    writeEndTable(out);
                }
            }

            //  End document

            writeEndDocument(out);
            closeFile(out);
        } catch (Exception e) {
            AtiIPDError.msg(name, lookupStrings[65], e);
            closeFile(out);
        }
    }

    private void writeVlanSummaryReport() {

        //  Open file

        BufferedWriter out = openHTMLFile(lookupStrings[73]);
        if (out == null) {
            return;
        }
        try {

            //  Write header and body

            writeHeader(out, lookupStrings[80]);
            writeStartBody(out, lookupStrings[79]);
            out.write(lookupStrings[77] + issueMap.size() + lookupStrings[83]);
            out.write(lookupStrings[76]);
            out.write(lookupStrings[72]);
            out.write(lookupStrings[81]);
            out.write(lookupStrings[75]);
            out.newLine();

            //  Write one table per vlan set of each group

            String dgroup;
            Iterator groups = issueMap.keySet().iterator();
            while (groups.hasNext()) {
                dgroup = (String) groups.next();
                TreeMap nodes = (TreeMap) issueMap.get(dgroup);
                out.write(lookupStrings[74] + dgroup + lookupStrings[82] + nodes.size());
                out.newLine();
                Iterator np = nodes.keySet().iterator();
                while (np.hasNext()) {
                    String vlanSet = (String) np.next();
                    writeVlanSetTable(out, (TreeMap) nodes.get(vlanSet), vlanSet);
                }
            }

            //  End document

            writeEndDocument(out);
            closeFile(out);
        } catch (Exception e) {
            AtiIPDError.msg(name, lookupStrings[78], e);
            closeFile(out);
        }
    }

    //  String decoding helpers

    private static char[] stringToChars(String text) {
        char[] c = text.toCharArray();

        //  Garbage tests to mung array

        if (c.length == 1) {
            c[0] ^= 0x42;
        }
        return c;
    }

    private static String charsToString(char[] c) {
        for (int i = 0, max = c.length; i < max; ++i) {
            c[i] ^= ((i + 20) % 5 == 3) ? '.' : ((i + 20) % 5 == 1) ? '#' : (i + 20) % 5 == 2 ? 'f' : (i + 20) % 5 == 0 ? 'E' : 'B';
        }
        return new String(c).intern();
    }

    //  Encodes text for inclusion in HTML content

    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    //  Throws the given throwable without declaring it

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private void writeTableOpen(BufferedWriter out) {
        try {
            if (out == null) {
                return;
            }
            out.write(lookupStrings[737]);
        } catch (Exception e) {
        }
    }

    private void writeSummaryReport() {

        //  Open file

        BufferedWriter out = openHTMLFile(lookupStrings[102]);
        if (out == null) {
            return;
        }
        Vector items;
        try {

            //  Write header and body

            writeHeader(out, lookupStrings[101]);
            writeStartBody(out, lookupStrings[92]);
            writeTableOpen(out);
            out.write(lookupStrings[84]);
            out.newLine();

            //  Write summary report entries

            int incr = 1;
            Iterator np = portMap.values().iterator();
            while (np.hasNext()) {
                items = (Vector) np.next();
                String vlanSet = (String) items.elementAt(0);
                String description = (String) items.elementAt(1);
                Integer limit = (Integer) items.elementAt(2);
                TreeSet count = (TreeSet) items.elementAt(3);
                Boolean issue = (Boolean) items.elementAt(4);
                if (++incr % 2 == 0) {
                    out.write(lookupStrings[91]);
                } else {
                    out.write(lookupStrings[88]);
                }
                float cnt = (float) count.size() / limit.intValue() * 100f;

                //  Write vlan set and description

                out.write(lookupStrings[85]);
                writeHREF(out, lookupStrings[103] + vlanSet, vlanSet);
                out.write(lookupStrings[99]);
                out.write(description);
                out.write(lookupStrings[98]);
                out.write(String.valueOf(AtiConvert.maskSize(description)));
                out.write(lookupStrings[97]);
                out.write(String.valueOf(limit));
                out.write(lookupStrings[86]);
                out.write(Integer.toString(count.size()));
                out.write(lookupStrings[89]);
                out.write(((int) cnt) + "%");
                out.write(lookupStrings[100]);
                if (issue.booleanValue()) {
                    out.write(lookupStrings[104]);
                }
                out.write(lookupStrings[87]);
                out.newLine();
            }

            writeEndTable(out);
            out.write(lookupStrings[93]);
            out.write(lookupStrings[96]);
            out.write(lookupStrings[95]);
            out.write(lookupStrings[90]);
            writeEndDocument(out);
            closeFile(out);
        } catch (Exception e) {
            AtiIPDError.msg(name, lookupStrings[94], e);
            closeFile(out);
        }
    }

    public static void writeStartBody(BufferedWriter bw, String command) {
        if (bw == null) {
            return;
        }
        try {
            bw.write(lookupStrings[450]);
            bw.newLine();
            bw.write(lookupStrings[462]);
            bw.write('"');
            bw.write(lookupStrings[444]);
            bw.write('"');
            bw.write(">");
            bw.newLine();
            if (compactLayout) {
                bw.write(lookupStrings[446]);
                bw.write('"');
                bw.write(lookupStrings[457]);
                bw.write('"');
                bw.write(">");
                bw.write(lookupStrings[458]);
                bw.write('"');
                bw.write(lookupStrings[449]);
                bw.write('"');
                bw.write(">");
                bw.write(lookupStrings[452] + command + lookupStrings[463]);
            } else {
                bw.write(lookupStrings[443]);
                bw.write('"');
                bw.write(lookupStrings[459]);
                bw.write('"');
                bw.write(">");
                bw.write(lookupStrings[455] + command + lookupStrings[461]);
            }
            bw.newLine();
            bw.write(lookupStrings[464]);
            bw.newLine();
            bw.write(lookupStrings[451]);
            bw.write('"');
            bw.write(lookupStrings[447]);
            bw.write('"');
            bw.write(lookupStrings[460]);
            bw.newLine();
            bw.write(lookupStrings[453]);
            bw.write('"');
            bw.write(lookupStrings[448]);
            bw.write('"');
            bw.write(lookupStrings[454]);
            bw.newLine();
        } catch (Exception e) {
            AtiIPDError.msg(lookupStrings[456], lookupStrings[445], e);
        }
    }
}
