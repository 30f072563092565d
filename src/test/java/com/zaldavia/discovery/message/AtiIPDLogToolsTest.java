/*
 * Runs the log formatter, the log analyser and the layer 3 results analyser through their main
 * methods on small logs written to a temporary folder, then compares their output files line by
 * line. Each tool takes the directory first, then its file names and, for two of them, one more
 * argument. The last test covers a malformed line, an empty log, a missing file and too few
 * arguments.
 */
package com.zaldavia.discovery.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The formatter, the analyser and the layer 3 results analyser on logs in the layout the message classes
 * write: time (8), type (column 9), function (11-23), address (24-38), text.
 */
public class AtiIPDLogToolsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private static String line(String function, String address, String text) {
		// String.format pads but never cuts, so a function longer than 13 characters or an address
		// longer than 15 would shift every later column.
		return String.format("%-8s %s %-13s%-15s%s", "00:00:01", "P", function, address, text);
	}

	private File write(String name, String... lines) throws Exception {
		return Files.write(new File(tmp.getRoot(), name).toPath(), Arrays.asList(lines)).toFile();
	}

	private List<String> read(String name) throws Exception {
		return Files.readAllLines(new File(tmp.getRoot(), name).toPath());
	}

	@Test
	public void formatterWritesItsHeaderButNoLineOfTheHiddenRecordType() throws Exception {
		write("run.log", line("ping", "127.0.0.10", "reply from host"), line("snmp", "127.0.0.11", "sysDescr read"));
		// the separator in the header is hidden (""): the type before it is empty, the key prefix is what follows
		// the first character, and a line's one-character type column never equals the hidden message type
		AtiIPDLogFormatter.main(new String[] {tmp.getRoot().getPath(), "run.log", "out.txt", "P127.0.0."});
		// The output holds only the header, the input's name and the key prefix with empty lines
		// around them, and neither of the two log lines.
		assertEquals(Arrays.asList("run.log", "", "127.0.0.", "", ""), read("out.txt"));
	}

	@Test
	public void analyzerCountsTheGroupsOfEachAddress() throws Exception {
		write("run.log", line("ping", "127.0.0.10", "reply from host"), line("snmp", "127.0.0.10", "sysDescr read"),
				line("ping", "127.0.0.11", "reply from host"), "short line", line("dns", "host-a", "name looked up"));
		AtiIPDLogAnalyzer.main(new String[] {tmp.getRoot().getPath(), "run.log", "out.txt", "summary"});
		List<String> out = read("out.txt");
		// The first lines list each address seen, cut from its fixed-width column with the
		// trailing padding kept, followed by counts; the short line and the non-numeric address
		// add no entry to that list.
		assertEquals(Arrays.asList("127.0.0.10     ", "127.0.0.11     ", "2", "2", "0", "0", "0", "0"), out.subList(0, 8));
		// Log lines are echoed near the end, the last ping line third from the end.
		assertEquals(line("ping", "127.0.0.11", "reply from host"), out.get(out.size() - 3));
	}

	private static String route(String router, String subnet, String nextRouter, String gateway) {
		// The subnet goes in the function column, and the router, gateway and next router go in
		// the text.
		return line(subnet, "127.0.0.30", router + " via mask " + gateway + " to " + nextRouter);
	}

	@Test
	public void layer3AnalyzerComparesTheRoutersAndSubnetsOfTwoLogs() throws Exception {
		write("a.log", route("R1", "10.1.0.0", "R2", "10.9.0.1"), route("R3", "10.3.0.0", "R4", "10.9.0.3"),
				route("R5", "10.5.0.0", "R6", "10.9.0.5"));
		write("b.log", route("R1", "10.1.0.0", "R2", "10.9.0.1"), route("R3", "10.3.0.0", "R7", "10.9.0.7"),
				route("R8", "10.8.0.0", "R9", "10.9.0.9"));
		AtiIPDLogL3ResultsAnalyzer.main(new String[] {tmp.getRoot().getPath(), "a.log", "b.log", "out.txt"});
		// R1's route is the same in both logs and is not listed. R3's route, whose next router and
		// gateway changed, is listed with both versions joined; the route only in a.log (R5) and
		// the route only in b.log (R8) follow in separate sections, with counts between them.
		assertEquals(Arrays.asList("R310.3.0.0R410.9.0.3R710.9.0.7", "", "", "3", "1", "", "", "1", "", "",
				"R610.9.0.5R510.5.0.0", "", "", "1", "", "", "R810.8.0.0R910.9.0.9"), read("out.txt"));
	}

	@Test
	public void malformedEmptyAndMissingInputAndTooFewArguments() throws Exception {
		String dir = tmp.getRoot().getPath();
		// a long line with too few fields stops the layer 3 analyser before it reports
		write("a.log", route("R1", "10.1.0.0", "R2", "10.9.0.1"));
		write("bad.log", line("l3", "127.0.0.30", "R1 only"));
		AtiIPDLogL3ResultsAnalyzer.main(new String[] {dir, "a.log", "bad.log", "out.txt"});
		// The output file is still created, but it is left empty.
		assertEquals(0, read("out.txt").size());

		// an empty log gives zero counts
		write("empty.log");
		AtiIPDLogAnalyzer.main(new String[] {dir, "empty.log", "sum.txt", "summary"});
		// An empty log still writes its count lines, all zero.
		assertEquals(Arrays.asList("0", "0", "0", "0", "0", "0"), read("sum.txt").subList(0, 6));

		// a missing input file: nothing is written
		AtiIPDLogFormatter.main(new String[] {dir, "absent.log", "fmt.txt", "P"});
		AtiIPDLogAnalyzer.main(new String[] {dir, "absent.log", "an.txt", "summary"});
		// A missing input file stops both tools before their output file is opened.
		assertFalse(new File(dir, "fmt.txt").exists() || new File(dir, "an.txt").exists());

		// too few arguments: each prints its usage and returns
		AtiIPDLogFormatter.main(new String[] {dir});
		AtiIPDLogAnalyzer.main(new String[] {dir});
		AtiIPDLogL3ResultsAnalyzer.main(new String[] {dir});
	}
}
