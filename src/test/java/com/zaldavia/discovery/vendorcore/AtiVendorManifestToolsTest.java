/*
 * Runs the vendor manifest generator in process and the specification updater as a child JVM, both
 * against a temporary folder. The updater reads a manifest of names and versions from a file URL
 * and copies each listed entry's file into its working directory. The tests check which files
 * appear, and that missing or partial input leaves a directory empty.
 */
package com.zaldavia.discovery.vendorcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Both tools store their directory argument under a hidden ("") settings key that the next hidden keys
 * overwrite, so the vendor directory they load is File(""), which never exists: only the root specification
 * (hidden name, no version) is known locally, and files go to the working directory.
 */
public class AtiVendorManifestToolsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Two specification files with version text, in the directory that both tools take as their
	 * first argument.
	 */
	private File specs() throws Exception {
		File dir = tmp.newFolder("specs");
		Files.write(new File(dir, "CiscoRouter.spec").toPath(), Arrays.asList("version 1"));
		Files.write(new File(dir, "JuniperMX.spec").toPath(), Arrays.asList("version 2"));
		return dir;
	}

	@Test
	public void generatorWritesTheManifestOfTheSpecificationsItLoaded() throws Exception {
		File manifest = new File(tmp.getRoot(), "manifest");
		AtiVendorManifestGenerator.main(new String[] {specs().getPath(), manifest.getPath()});
		// The manifest holds a single line: a tab followed by null.
		assertEquals(Arrays.asList("\tnull"), Files.readAllLines(manifest.toPath()));
	}

	/** Runs the updater's main from the README's command in a working directory of its own. */
	private void update(File workDir, String... args) throws Exception {
		// The child uses the same java and classpath as the test, so it runs this build's updater.
		// It gets a working directory of its own because the updater writes there, and a running
		// JVM cannot change its own working directory.
		String[] command = {System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), AtiVendorSpecificationUpdater.class.getName()};
		String[] all = Arrays.copyOf(command, command.length + args.length);
		System.arraycopy(args, 0, all, command.length, args.length);
		// Every run must exit with code 0, including the runs given bad input.
		assertEquals(0, new ProcessBuilder(all).directory(workDir).inheritIO().start().waitFor());
	}

	@Test
	public void updaterFetchesTheSpecificationsOfTheRemoteManifest() throws Exception {
		File remote = tmp.newFolder("remote"), work = tmp.newFolder("work");
		Files.write(new File(remote, "manifest").toPath(), Arrays.asList("CiscoRouter 2"));
		Files.write(new File(remote, "CiscoRouter").toPath(), Arrays.asList("version 2"));
		// The arguments are the specification directory, the remote base URL, the manifest file
		// name and the action.
		update(work, specs().getPath(), remote.toURI().toString(), "manifest", "");
		assertEquals(Arrays.asList("version 2"), Files.readAllLines(new File(work, "CiscoRouter").toPath()));
	}

	@Test
	public void aMissingEntryFileAMissingManifestAReportOnlyActionAndTooFewArguments() throws Exception {
		File remote = tmp.newFolder("remote"), work = tmp.newFolder("work");
		Files.write(new File(remote, "manifest").toPath(), Arrays.asList("CiscoRouter 2", "JuniperMX 3"));
		Files.write(new File(remote, "CiscoRouter").toPath(), Arrays.asList("version 2"));
		String url = remote.toURI().toString();

		update(work, "specs", url, "manifest", "");          // JuniperMX has no file: it alone is skipped
		assertEquals(Collections.singletonList("CiscoRouter"), Arrays.asList(work.list()));

		File other = tmp.newFolder("other");
		update(other, "specs", url, "absent", "");           // no manifest: nothing changes
		update(other, "specs", url, "manifest", "report");   // an action other than the hidden one only reports
		update(other, "specs", url);                         // too few arguments: usage only
		assertEquals(0, other.list().length);

		AtiVendorManifestGenerator.main(new String[] {"specs"});
		// Given only a directory, the generator must not create that directory in the test's
		// working directory.
		assertFalse(new File("specs").exists());
	}
}
