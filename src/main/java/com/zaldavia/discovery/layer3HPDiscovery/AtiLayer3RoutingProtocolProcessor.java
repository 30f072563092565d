/*
 * Vendor processor for the routing protocol pass of layer 3 discovery, holding the layer 3
 * discovery passed in at construction. As each host finishes, the host's vendor extension, if it
 * has one, finishes first; then this processor counts the host and calls back the discovery with
 * itself and the host. The name and property prefix are the two entries of a string table filled
 * once at class load.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.vendorcore.AtiIPDVendorProcessor;

public class AtiLayer3RoutingProtocolProcessor extends AtiIPDVendorProcessor {

  private static final String[] strings;
  AtiLayer3Discovery layer3Discovery;
  public AtiLayer3RoutingProtocolProcessor(AtiIPDDiscovery discovery,
                                AtiLayer3Discovery layer3) {
    super(discovery);
    layer3Discovery = layer3;
  }


  /**
   * The cast requires an AtiLayer3Host; the callback comes last, so the discovery sees the count
   * already increased.
   */
  @Override
  public void finishedHost(AtiIPDHost h) {

    AtiLayer3Host host = (AtiLayer3Host) h;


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
        // Each char is XORed in place with a key chosen by its index modulo 5, and then interned.
        for (int i1 = 0; i1 < chrs.length; i1++) {
            int key;
            switch (i1 % 5) {
            case 0:
                key = 87;
                break;
            case 1:
                key = 48;
                break;
            case 2:
                key = 124;
                break;
            case 3:
                key = 105;
                break;
            default:
                key = 80;
                break;
            }
            chrs[i1] = (char) (chrs[i1] ^ key);
        }

        return new String(chrs).intern();
    }

    /**
     * A one-char input is masked before decoding; longer inputs are only copied.
     */
    private static char[] xorChars(String s) {

        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x50;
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
