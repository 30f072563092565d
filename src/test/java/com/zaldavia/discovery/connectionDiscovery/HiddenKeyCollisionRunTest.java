package com.zaldavia.discovery.connectionDiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One run through the start of the chassis switch 127.0.0.41 with the HTML reporter and the connection discovery.
 * Hidden classes, names and keys are all "": the switch's node and interface orders are one order, so its port and
 * that order link each other; and every processor saves its vendor value under the same key, the bridge port
 * processor last (an Integer).
 */
public class HiddenKeyCollisionRunTest {

	private static Boolean timedOut;
	private static int shipments;
	private static boolean classCast;

	@BeforeClass
	public static void discover() throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"), "collision-run-" + System.nanoTime());
		dir.mkdirs();
		File settings = new File(dir, "discovery.properties");
		FileWriter w = new FileWriter(settings);
		w.write("seeds = 127.0.0.41\nsnmp.credential.1 = 2:161:public\nsnmp.timeout = 400\nsnmp.retries = 0\n"
				+ "ping.timeout = 500\nextension.wait = 15000\nextensions = com.zaldavia.discovery.message.AtiIPDHTMLReporter "
				+ AtiConnectionDiscovery.class.getName() + "\noutput.directory = " + dir + "\nreport.directory = " + dir + "\n");
		w.close();
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(AtiIPDDiscovery.runDiscovery(settings)));
		for (Object[] r = (Object[]) in.readObject(); r[0] != null; r = (Object[]) in.readObject()) {
			if (r[2] instanceof AtiFactoryShipment)
				shipments++;
			if (r[2] instanceof Boolean)
				timedOut = (Boolean) r[2];
			classCast |= r.length > 3 && r[3] instanceof ClassCastException;
		}
		in.close();
	}

	/** The tree of the switch's page ends although its links close a loop: the reporter finishes in time. */
	@Test
	public void htmlReporterFinishesOnLinksThatCloseALoop() {
		assertEquals(Boolean.FALSE, timedOut);
	}

	/**
	 * The connection discovery reads a value of another type under its keys as none and takes the bridge: after the
	 * host's own shipment comes the one it sends once it has taken a host (no link found, so no device shipment).
	 */
	@Test
	public void connectionDiscoveryTakesTheBridgeWhoseSavedValueIsAnInteger() {
		assertFalse(classCast);
		assertEquals(2, shipments);
	}
}
