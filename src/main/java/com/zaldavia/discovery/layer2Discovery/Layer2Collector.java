/*
 * Decides where a host goes after the MAC table processor: back to the throttle processor for
 * another pass, or on through processorFinished.
 */
package com.zaldavia.discovery.layer2Discovery;

/**
 * Collects the MAC tables of a switch in two passes: after the first pass of
 * the MAC table processor the host waits in the throttle processor and is read
 * again, so ports whose index changed between the passes can be dropped; after
 * the second pass the host goes back to the layer 2 discovery.
 */
final class Layer2Collector {

	static final int PASSES = 2;

	private Layer2Collector() {
	}

	static void hostFinished(MacTableProcessor processor, AtiLayer2Host host) {
		AtiLayer2Discovery discovery = processor.layer2Discovery;
		// A host whose getCount is below PASSES and that is not discarded goes round again; a
		// discarded host is finished at once.
		if (host.getCount() < PASSES && !host.discard())
			discovery.throttleProcessor.addHost(host);
		else
			discovery.processorFinished(processor, host);
	}
}
