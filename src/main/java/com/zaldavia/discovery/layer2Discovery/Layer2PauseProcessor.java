/*
 * Runs pause from processHost and returns its result, which is false, without setting any
 * processor state. finishedHost reports the host back to the layer-2 discovery, as the other
 * processors do.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;

/**
 * Pause discovery processor.
 */
class Layer2PauseProcessor extends AtiLayer2Processor
{
    public Layer2PauseProcessor(AtiIPDDiscovery parent, AtiLayer2Discovery layer2)
    {
        super(parent, layer2);
    }

    /**
     * Called when we are finished processing this device.
     */
    @Override
    public void finishedHost(AtiIPDHost host)
    {
        // The host must be an AtiLayer2Host, or the cast throws ClassCastException.
        AtiLayer2Host layer2Host = (AtiLayer2Host)host;
        layer2Discovery.processorFinished(this, layer2Host);
    }

    /**
     * Return the name of this processor for logging purposes.
     */
    @Override
    public String name()
    {
        return strings[2];
    }

    /**
     * Do the pause checking here.
     */
    private boolean pause(AtiIPDHost host)
    {
        AtiLayer2Host layer2Host = (AtiLayer2Host)host;
        long remaining = 0;
        if (remaining > 0) {
            AtiIPDDebug.msg(layer2Host, name, strings[0]+remaining+strings[1]);
            sleep(remaining);
        }
        return false;
    }

    @Override
    public boolean processHost(AtiIPDHost host)
    {
        // The result is pause's false.
        return pause(host);
    }

    // Encoded string table and its decoding helpers
    private static final String[] strings = new String[] {
        decodeChars(xorChars("")),
        decodeChars(xorChars("")),
        decodeChars(xorChars(""))
    };
    /**
     * Only single-character input is XORed; longer input comes back unchanged.
     */
    private static char[] xorChars(String diff) {
        char[] chars = diff.toCharArray();
        if (chars.length == 1)
            chars[0] ^= (3332 - 3327); // 5
        return chars;
    }
    /**
     * Each character is XORed with a key value chosen by i%5, and the string is interned.
     */
    private static String decodeChars(char[] signed) {
        for (int i=0, len=signed.length; i<len; i++)
            signed[i] ^= (i%5)==0?104:(i%5)==1?34:(i%5)==2?67:(i%5)==3?92:5;
        return new String(signed).intern();
    }
}
