/*
 * Feeds a saved NETCONF reply file to the Juniper_nc parser through a data probe, the way a
 * discovery reads a saved reply, and checks that the reply's raw text is saved unchanged as the
 * only report file. Everything runs inside a discovery state. The report directory is a new
 * temporary directory, so any file found in it afterwards comes from this run.
 */
package com.zaldavia.discovery.netconf;

import static org.junit.Assert.assertEquals;

import com.tailf.jnc.NodeSet;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDNullExternalInterface;
import com.zaldavia.discovery.core.DiscoveryRun;
import com.zaldavia.discovery.message.AtiIPDReporter;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * Juniper_nc on a saved rpc-reply of our own (its main's file name is hidden, so the reply is handed in the way a
 * discovery hands a saved reply: the host's NETCONF file, read into a NodeSet by the YangXMLParser path), parsed by
 * the vendor code with the raw save of the data processor switched on. The element names its parsers look for are
 * hidden ("") strings, so they match nothing in the reply.
 */
public class Juniper_ncTest {

    @Test
    public void aSavedReplyIsParsedAndItsRawTextSaved() throws Throwable {
        File reply = new File("src/test/resources/netconf/juniper-config-reply.xml");
        File reports = Files.createTempDirectory("juniper-nc").toFile();
        DiscoveryRun.inState("juniper-nc-test", () -> {
            AtiIPDDiscovery discovery = new AtiIPDDiscovery(new AtiIPDNullExternalInterface(), new Properties());
            // This is set before anything can be saved, so the raw save lands in the temporary
            // directory.
            AtiIPDReporter.setDefaultReportDirectory(reports.getAbsolutePath());
            AtiIPDHost host = discovery.createHost("127.0.0.1", null);
            host.setNCFile(reply.getAbsolutePath());
            AtiNetConfDataProbe probe = new AtiNetConfDataProbe(Thread.currentThread().getThreadGroup(), "nc", false);
            probe.setHostAndProcessor(host, new AtiNetConfDataProcessor(discovery));
            probe.logDetails = true;
            probe.connect();
            Juniper_nc juniper = new Juniper_nc();
            // The parser's probe, host and node are set by field before parseResult is called.
            juniper.probe = probe;
            juniper.host = host;
            juniper.node = host.node;
            NodeSet nodes = NodeSet.fromFile(host.ncFile());
            // The reply's data starts with a configuration element.
            assertEquals("configuration", nodes.first().name);
            juniper.parseResult(nodes);
            return juniper;
        });
        // the raw reply is saved as the host's report, under the discovery's report directory
        java.util.List<java.nio.file.Path> saved;
        // The walk covers the whole tree, since the save may sit in a subdirectory of the report
        // directory.
        try (java.util.stream.Stream<java.nio.file.Path> walk = Files.walk(reports.toPath())) {
            saved = walk.filter(Files::isRegularFile).collect(java.util.stream.Collectors.toList());
        }
        // There must be exactly one file, byte for byte the reply as read from disk.
        assertEquals(1, saved.size());
        assertEquals(new String(Files.readAllBytes(reply.toPath()), "UTF-8"),
                new String(Files.readAllBytes(saved.get(0)), "UTF-8"));
    }
}
