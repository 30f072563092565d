/*
 * Generic vendor processor for layer 3 discovery. It holds the layer 3 discovery given at
 * construction, and uses it to report each finished host after that host's vendor extension, when
 * present, has finished and the host has been counted. Its name and property prefix come from two
 * strings built once by the static initializer through two char helpers.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.vendorcore.AtiIPDVendorProcessor;

public class AtiLayer3VendorProcessor extends AtiIPDVendorProcessor {

    private static final String[] strings;

    AtiLayer3Discovery layer3Discovery;

    public AtiLayer3VendorProcessor(AtiIPDDiscovery ad, AtiLayer3Discovery layer3) {
        super(ad);
        layer3Discovery = layer3;
    }

    /**
     * The host must be an AtiLayer3Host; this order of extension, then count, then callback is the
     * same as in the sibling processors.
     */
    @Override
    public void finishedHost(AtiIPDHost ah) {
        AtiLayer3Host host = (AtiLayer3Host) ah;
        if (getVendorExtension(host) != null) {
            getVendorExtension(host).finishedHost(host);
        }
        numProcessed++;
        layer3Discovery.hostFinished(this, host);
    }

    @Override
    public String name() { return strings[1]; }

    @Override
    public String propertyPrefix() { return strings[0]; }

    // Decodes an obfuscated string constant with a five-key XOR cycle.
    private static String decodeChars(char[] chrs) {
        // Each char is XORed in place with a key chosen by its index modulo 5, and the result is
        // interned.
        for (int i1 = 0; i1 < chrs.length; i1++) {
            int key;
            switch (i1 % 5) {
            case 0:
                key = 118;
                break;
            case 1:
                key = 117;
                break;
            case 2:
                key = 100;
                break;
            case 3:
                key = 21;
                break;
            default:
                key = 19;
                break;
            }
            chrs[i1] = (char) (chrs[i1] ^ key);
        }

        return new String(chrs).intern();
    }

    /**
     * Only a one-char input has its char pre-masked; the array is then passed to decodeChars.
     */
    private static char[] xorChars(String s) {

        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x13;
        }
        return result;
    }

    static {
        strings = new String[] {
            decodeChars(xorChars("")),
            decodeChars(xorChars(""))
        };
    }
}
