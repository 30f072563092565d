/*
 * Collects what a discovery extension reports: shipments into one list, and every error, debug and
 * progress text into another. Tests then search these with shipment and said. run executes the
 * body on a new thread in the discovery state's thread group, waits for it, and rethrows whatever
 * it threw.
 */
package com.zaldavia.discovery.vmware;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDExternalInterface;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDNode;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiProperties;
import com.zaldavia.discovery.utils.utils.AtiSNMPCredential;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Runs discovery extensions as the engine joins them (settings loaded, an engine as their agent) in a
 * thread of a discovery state whose external interface keeps the shipments and messages it is sent.
 * The engine hands each shipment straight to the external interface, as its shipment queue would.
 */
public class ExtensionRun implements AtiIPDExternalInterface {

	public interface Body {
		void run(ExtensionRun run) throws Exception;
	}

	public final Vector<AtiFactoryShipment> shipments = new Vector<AtiFactoryShipment>();
	public final Vector<String> messages = new Vector<String>();
	public AtiIPDDiscovery agent;

	public static ExtensionRun run(Properties settings, Body body) throws Exception {
		ExtensionRun run = new ExtensionRun();
		AtiDiscoveryState state = new AtiDiscoveryState("extensions");
		// A one-slot array lets the lambda hand its failure out to the joining thread.
		Throwable[] failure = new Throwable[1];
		// The AtiDiscoveryState is passed as the thread's ThreadGroup, so the body runs inside
		// that state's group.
		Thread thread = new Thread(state, () -> {
			try {
				AtiProperties.loadProperties(settings);
				state.externalInterface = run;
				run.agent = new AtiIPDDiscovery(run, settings) {
					@Override
					public void sendShipment(AtiFactoryShipment s) {
						sendQueuedShipment(s);
					}
				};
				body.run(run);
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		thread.start();
		thread.join();
		// An Exception is rethrown as it is. Anything else, such as a failed assert in the body,
		// is wrapped in an AssertionError so the test still fails.
		if (failure[0] instanceof Exception)
			throw (Exception) failure[0];
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
		return run;
	}

	/** A host as basic discovery hands it on: its node, and the SNMP credential (v2c public) it answered */
	public static AtiIPDHost snmpHost(String address) {
		AtiIPDHost h = new AtiIPDHost(address, null);
		h.node = new AtiIPDNode();
		AtiSNMPCredential c = new AtiSNMPCredential();
		c.setVersion(2);
		c.setPort(161);
		c.setCommunity("public");
		c.isVerified(true);
		h.setSnmpCredential(c);
		return h;
	}

	public AtiFactoryShipment shipment(String node) {
		// Returns the first shipment with that node name, or null when none matches.
		for (AtiFactoryShipment s : shipments)
			if (node.equals(s.node()))
				return s;
		return null;
	}

	public boolean said(String text) {
		// Matches a substring of any stored message, skipping messages whose text was null.
		for (String m : messages)
			if (m != null && m.contains(text))
				return true;
		return false;
	}

	public String getName() {
		return "test";
	}

	/**
	 * Only the text is kept; the label, tag and exception are dropped.
	 */
	public void errorMessage(String label, String tag, String text, Exception e) {
		messages.add(text);
	}

	public void debugMessage(String label, String tag, String text) {
		messages.add(text);
	}

	public void progressMessage(String label, String tag, String text) {
		messages.add(text);
	}

	public synchronized void shipment(AtiFactoryShipment s) {
		shipments.add(s);
	}

	public void discoveryComplete(boolean timedOut) {
	}

	public void basicDiscoveryComplete(Hashtable hosts) {
	}
}
