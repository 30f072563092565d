package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.vendorcore.AtiIPDVendorProcessor;

public class AtiIPDQOSProcessor extends AtiIPDVendorProcessor {
    private static final String[] literals;

    public AtiIPDQOSProcessor(final AtiIPDDiscovery inAgent) {
        super(inAgent);
    }

    @Override
    public boolean processHost(final AtiIPDHost atiIPDHost) {
        if (!atiIPDHost.doesSNMP()) {
            return false;
        }
        return super.processHost(atiIPDHost);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public String name() {
        return AtiIPDQOSProcessor.literals[1];
    }

    @Override
    public String propertyPrefix() {
        return AtiIPDQOSProcessor.literals[0];
    }

    static {
        literals = (new String[]{decodeChars(xorChars("")), decodeChars(xorChars(""))});
    }

    private static char[] xorChars(final String inChars) {
        final char[] chars = inChars.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u001c';
        }
        return chars;
    }

    private static String decodeChars(final char[] inChars) {
        final char[] chars = inChars;
        for (int i = chars.length, b = 0; i > b; ++b) {
            chars[b] ^= (char)(((b % 5 == 0) ? 'e' : ((b % 5 == 1) ? 'a' : ((b % 5 == 2) ? '\u0002' : ((b % 5 == 3) ? 'L' : '\u001c')))));
        }
        return new String(inChars).intern();
    }
}
