/*
 * Builds virtual circuits for SNMP hosts whose node has ATM or frame relay interfaces. processHost
 * filters hosts, then defers to the superclass. buildForHost walks the node's circuit list and
 * asks each circuit to build itself against the host and the node's shipment. The ATM discovery
 * flag stays false until initialize reads it from the processor's properties, after the superclass
 * has initialized.
 */
package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDVirtualCircuit;
import com.zaldavia.discovery.vendorcore.AtiIPDVendorProcessor;

import java.util.Vector;

public class AtiIPDVCProcessor extends AtiIPDVendorProcessor {
    /**
     * Set only in initialize and returned by doATMVCDiscovery, so callers see false before
     * initialize runs.
     */
    private boolean atmDiscoveryEnabled;
    private static final String[] literals;

    @Override
    public boolean processHost(AtiIPDHost host) {
        if (!host.doesSNMP()) {
            return false;
        }

        // A host is skipped only when its node has neither interface type; either type alone is
        // enough to go on.
        if (!host.node.hasATMInterfaces() && !host.node.hasFrameRelayInterfaces()) {
            return false;
        }

        return super.processHost(host);
    }

    public AtiIPDVCProcessor(AtiIPDDiscovery inAgent) {
        super(inAgent);
    }

    @Override
    public void buildForHost(AtiIPDHost host) {
        int trace = AtiEntityMIBRecord.traceEnabled;
        Vector v = host.node.virtualCircuits();
        // A node without a circuit list builds nothing and returns before the loop.
        if (v == null) {
            return;
        }

        int i = 0;
        // with the trace flag set, the first circuit is built before the bound is checked
        boolean skipCheck = trace != 0;
        while (skipCheck || i < v.size()) {
            skipCheck = false;
            // The Vector is raw, so each element is cast; an element of any other type throws
            // ClassCastException here.
            AtiIPDVirtualCircuit vc = (AtiIPDVirtualCircuit) v.elementAt(i);
            // Every circuit receives the same host and the same shipment object, fetched from the
            // node on each pass.
            vc.build(host, host.node.shipment());
            ++i;
        }
    }

    public boolean doATMVCDiscovery() {
        return atmDiscoveryEnabled;
    }

    @Override
    public void initialize() {
        super.initialize();
        atmDiscoveryEnabled = properties().getPropertyAsBoolean(AtiIPDVCProcessor.literals[0], AtiIPDVCProcessor.literals[1]);
    }

    @Override
    public String name() {
        return AtiIPDVCProcessor.literals[2];
    }

    @Override
    public String propertyPrefix() {
        return AtiIPDVCProcessor.literals[3];
    }

    static {
        literals = (new String[]{decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars(""))});
    }

    private static char[] xorChars(final String inChars) {
        final char[] chars = inChars.toCharArray();
        if (chars.length == 1) {
            // A one-char input gets one extra XOR with the same key that decodeChars applies at
            // indices where the index mod 5 is 4.
            chars[0] ^= 'i';
        }
        return chars;
    }

    private static String decodeChars(final char[] inChars) {
        final char[] array = inChars;
        // Keys cycle by index mod 5; for example, index 7 gives 7 mod 5 = 2, which selects the
        // third key.
        for (int i = array.length, b = 0; i > b; ++b) {
            array[b] ^= (char)(((b % 5 == 0) ? 'G' : ((b % 5 == 1) ? 'O' : ((b % 5 == 2) ? '<' : ((b % 5 == 3) ? '\u0013' : 'i')))));
        }
        return new String(inChars).intern();
    }
}
