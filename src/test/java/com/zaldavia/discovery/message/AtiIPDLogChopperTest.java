/*
 * Runs the log chopper's main on a generated log in a temporary folder and checks the files it
 * writes: fixed-size chunks of the log, and the slice of lines that contain the filter text. The
 * second test checks that a missing file, a low limit or too few arguments leave no chunk behind.
 */
package com.zaldavia.discovery.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AtiIPDLogChopperTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** A log of 5003 lines in the layout the message classes write: time, type, function, address, text. */
	private List<String> writeLog(File dir) throws Exception {
		List<String> lines = new ArrayList<>();
		// Every thousandth line (0, 1000, up to 5000) carries the filter word, which gives six
		// matches; 5003 lines make one full chunk of 5000 and a second chunk of 3.
		for (int i = 0; i < 5003; i++)
			lines.add(String.format("00:00:%02d P %-13s %-15s %s %d", i % 60, "ping", "127.0.0." + (10 + i % 10), i % 1000 == 0 ? "router" : "reply", i));
		Files.write(new File(dir, "run.log").toPath(), lines);
		return lines;
	}

	@Test
	public void chopsTheLogIntoChunksAndCopiesTheFilterSlice() throws Exception {
		File dir = tmp.getRoot();
		List<String> lines = writeLog(dir);

		// The arguments are the directory, the input log, the chunk name prefix, the lines per
		// chunk and the filter text; chunks are numbered from 1 after the prefix.
		AtiIPDLogChopper.main(new String[] {dir.getPath(), "run.log", "part", "5000", "router"});

		// the second chunk holds what is left after 5000 lines
		assertEquals(lines.subList(5000, 5003), Files.readAllLines(new File(dir, "part2").toPath()));
		// the error, side and filter files' suffixes are hidden (""), so they share the first chunk's
		// name: the filter slice (the 6 lines holding "router") is written over its start last
		List<String> part1 = Files.readAllLines(new File(dir, "part1").toPath());
		List<String> slice = new ArrayList<>();
		for (String line : lines) if (line.contains("router")) slice.add(line);
		assertArrayEquals(slice.toArray(), part1.subList(0, 6).toArray());
	}

	@Test
	public void rejectsAMissingFileALowLimitAndTooFewArguments() throws Exception {
		File dir = tmp.getRoot();
		AtiIPDLogChopper.main(new String[] {dir.getPath(), "absent.log", "part", "5000"});
		assertFalse(new File(dir, "part1").exists());

		writeLog(dir);
		// A limit of 4999, one below the 5000 that works in the first test, is refused without
		// writing a chunk.
		AtiIPDLogChopper.main(new String[] {dir.getPath(), "run.log", "part", "4999"});
		assertFalse(new File(dir, "part1").exists());

		// With only the directory and the input, main stops before chopping.
		AtiIPDLogChopper.main(new String[] {dir.getPath(), "run.log"});
		assertFalse(new File(dir, "part1").exists());
	}
}
