/*
 * Runs AtiFactoryFileParser.main on files in a temporary folder and checks only what happens to
 * those files. The arguments are the folder, the file name and a third, empty argument. With all
 * three the input is emptied; with the file absent or the third argument missing, no file is
 * created.
 */
package com.zaldavia.discovery.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The parser reads a text shipment (header, "id class name attr=value" entity orders, "class parent child"
 * relationship orders). Its token separator and its output file's suffix are hidden (""): each line is one
 * token, and the output file is the input file itself, which it opens for writing, and so empties, before
 * it reads.
 */
public class AtiFactoryFileParserTest {
	/**
	 * A fresh folder per test, removed by JUnit afterwards.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parsingAShipmentFileEmptiesIt() throws Exception {
		File file = Files.write(new File(tmp.getRoot(), "shipment.txt").toPath(),
				Arrays.asList("1 node R1 sysName=R1", "2 interface R1.1 ifIndex=1", "contains 1 2")).toFile();
		AtiFactoryFileParser.main(new String[] {tmp.getRoot().getPath(), "shipment.txt", ""});
		// Zero length shows the file was opened for writing before it was read.
		assertEquals(0, file.length());
	}

	@Test
	public void aMissingFileAndTooFewArgumentsWriteNothing() throws Exception {
		AtiFactoryFileParser.main(new String[] {tmp.getRoot().getPath(), "absent.txt", ""});
		AtiFactoryFileParser.main(new String[] {tmp.getRoot().getPath(), "absent.txt"});
		// Neither call creates the named file.
		assertFalse(new File(tmp.getRoot(), "absent.txt").exists());
	}
}
