/*
 * Runs one discovery with both reporters loaded as extensions, then reads what they wrote: an HTML
 * page for each discovered host and, in the same directory, text dumps of the nodes. The class
 * setup runs the discovery once and fills two shared fields, the discovered host set and the
 * report directory, which every test only reads. The HTML reporter's static resolution flag is
 * reset before the run.
 */
package com.zaldavia.discovery.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldavia.discovery.core.DiscoveryRun;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.TreeSet;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One discovery run through the start with both reporters joined by the engine's `extensions` setting, on
 * snmpd 127.0.0.1 and the snmpsim devices 127.0.0.10, .11, .62 and .19 (no interfaces, community "r&d<x>"),
 * .12 (a community the run does not know). The node's name is kept under a hidden key, so it is the last
 * value stored there: the community and the SNMP version ("r&d<x>2" for .19).
 */
public class AtiIPDReportersTest {

    /**
     * This is one level below report.directory, and discover sets it after the run.
     */
    private static File reports;
    /**
     * Holds the node address of every shipment the run produced; as a TreeSet its toString order
     * is fixed for the comparison below.
     */
    private static final TreeSet<String> hosts = new TreeSet<String>();

    @BeforeClass
    public static void discover() throws Exception {
        File dir = DiscoveryRun.directory("reports-job");
        // The HTML directory is resolved once per program; start unresolved, as a program of its own would.
        Field resolved = AtiIPDHTMLReporter.class.getDeclaredField("directoriesResolved");
        resolved.setAccessible(true);
        resolved.setBoolean(null, false);

        for (Object[] record : DiscoveryRun.records(dir,
                "seeds = 127.0.0.1, 127.0.0.10-127.0.0.12, 127.0.0.19, 127.0.0.62\n"
                + "snmp.credential.1 = 2:161:public\nsnmp.credential.2 = 1:161:private\n"
                + "snmp.credential.3 = 2:161:r&d<x>\n"
                + "snmp.timeout = 400\nsnmp.retries = 0\nping.timeout = 500\n"
                + "extensions = com.zaldavia.discovery.message.AtiIPDReporter,"
                + " com.zaldavia.discovery.message.AtiIPDHTMLReporter\n"
                + "discovery.name = reports\n"
                + "report.directory = " + new File(dir, "reports"))) {
            // Only shipments count, each adding its node's address; the seed whose community the
            // run lacks ships none and so has no entry.
            if (record[2] instanceof AtiFactoryShipment)
                hosts.add(((AtiFactoryShipment) record[2]).node());
        }
        reports = new File(new File(dir, "reports"), "reports");
    }

    private static String page(String address) throws Exception {
        // Finds a host's page through the reporter's own name mapping, so a host without a page
        // fails the test with an exception.
        return new String(Files.readAllBytes(new File(reports, AtiIPDHTMLReporter.fileNameFor(address)).toPath()));
    }

    @Test
    public void htmlReportHasAPagePerHostWithItsTree() throws Exception {
        assertEquals("[127.0.0.1, 127.0.0.10, 127.0.0.11, 127.0.0.19, 127.0.0.62]", hosts.toString());
        assertTrue(AtiIPDHTMLReporter.finished());
        assertEquals(reports.getCanonicalFile(), AtiIPDHTMLReporter.getHTMLDirectory().getCanonicalFile());
        for (String host : hosts) {
            String page = page(host);
            // the host's address, linked to its subnet's table, and the rows of its tree table
            assertTrue(host, page.contains("\"127.0.0.0\">" + host));
            assertTrue(host, page.contains("0>" + AtiIPDHTMLReporter.maxTreeColumns() + ">"));
        }
    }

    @Test
    public void textReportListsHostsOfTheRun() throws Exception {
        // Every file but the host pages is a node's dump (named by a hidden-keyed attribute of the node);
        // each line starts with the shipment's type (hidden) and the node's address.
        TreeSet<String> listed = new TreeSet<String>();
        for (File file : reports.listFiles()) {
            // Host pages are named by address alone, so they are skipped here; every other file is
            // a node dump.
            if (hosts.contains(file.getName()))
                continue;
            for (String line : Files.readAllLines(file.toPath())) {
                String host = null;
                for (String h : hosts)
                    if (line.startsWith(h) && (host == null || h.length() > host.length()))
                        host = h;
                assertTrue(line, host != null);
                listed.add(host);
            }
        }
        // Both .19 and .62 must appear in at least one dump line.
        assertTrue(listed.toString(), listed.contains("127.0.0.19") && listed.contains("127.0.0.62"));
    }

    @Test
    public void pageOfAHostWithoutInterfacesEscapesItsName() throws Exception {
        String page = page("127.0.0.19");
        assertTrue(page.contains("\"127.0.0.0\">127.0.0.19"));
        // The node's name is written with &, < and > escaped as &amp;, &lt; and &gt;, and its raw
        // form never appears.
        assertTrue(page.contains("r&amp;d&lt;x&gt;2"));
        assertFalse(page.contains("r&d<x>"));
    }

    @Test
    public void fileNamesAreMadeFromAddresses() {
        // Colons become dots, so an IPv6 address can serve as a file name.
        assertEquals("fe80..1", AtiIPDHTMLReporter.fileNameFor("fe80::1"));
        // fileExistFor gives the file name only when the page exists, and null otherwise.
        assertEquals("127.0.0.19", AtiIPDHTMLReporter.fileExistFor("127.0.0.19"));
        // .12 answers no credential of the run: no host, so no page
        assertNull(AtiIPDHTMLReporter.fileExistFor("127.0.0.12"));
    }
}
