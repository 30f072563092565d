/*
 * Runs the collision discovery once for the whole class and lets two tests read what it recorded.
 * discover walks the records and keeps the shipment count, the timeout flag and whether any record
 * carried a ClassCastException; the tests only compare those fields.
 */
package com.zaldavia.discovery.connectionDiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zaldavia.discovery.core.DiscoveryRun;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import java.io.File;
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
		File dir = DiscoveryRun.directory("collision-run");
		for (Object[] r : DiscoveryRun.records(dir, "seeds = 127.0.0.41\nsnmp.credential.1 = 2:161:public\n"
				+ "snmp.timeout = 400\nsnmp.retries = 0\nping.timeout = 500\nextension.wait = 15000\n"
				+ "extensions = com.zaldavia.discovery.message.AtiIPDHTMLReporter " + AtiConnectionDiscovery.class.getName()
				+ "\nreport.directory = " + dir)) {
			if (r[2] instanceof AtiFactoryShipment)
				shipments++;
			if (r[2] instanceof Boolean)
				timedOut = (Boolean) r[2];
			// Or-assigned so one ClassCastException anywhere in the records keeps the flag true.
			classCast |= r.length > 3 && r[3] instanceof ClassCastException;
		}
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
		// Two: the host's own shipment and the one sent after the connection discovery takes it;
		// no link means no device shipment.
		assertEquals(2, shipments);
	}
}
