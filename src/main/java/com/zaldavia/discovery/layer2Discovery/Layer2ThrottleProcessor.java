/*
 * Keeps a minimum interval per host. The profile property strings[2] gives a number of seconds,
 * and processHost sleeps until that long has passed since the host's timestamp, then returns
 * false. Zero, negative or missing settings skip the wait entirely.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;

/**
 * Throttle discovery processor.
 */
class Layer2ThrottleProcessor extends AtiLayer2Processor
{
    public Layer2ThrottleProcessor(AtiIPDDiscovery parent, AtiLayer2Discovery layer2)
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
        return strings[0];
    }

    /**
     * Do the pause checking here.
     */
    private boolean throttle(AtiIPDHost host)
    {
        AtiLayer2Host layer2Host = (AtiLayer2Host)host;
        long sleepMillis;
        long remaining;
        String propertyName = strings[2];
        // Defaults to 0, which turns throttling off.
        int sleepSeconds = layer2Host.profile().getPropertyAsInt(propertyName, 0);
        if (sleepSeconds <= 0)
            return false;
        // The multiplication is done in int before widening, so values above 2,147,483 seconds
        // overflow.
        sleepMillis = (sleepSeconds * 1000);
        // With a 5-second setting and a timestamp 1200 ms old, remaining is 3800 and the thread
        // sleeps 3800 ms. After 6000 ms, remaining is -1000 and no sleep happens.
        remaining = sleepMillis - (System.currentTimeMillis() - layer2Host.getTimestamp());
        if (remaining > 0) {
            AtiIPDDebug.msg(layer2Host, name, strings[1]+remaining+strings[3]);
            sleep(remaining);
        }
        // Returns false whether or not it slept.
        return false;
    }

    @Override
    public boolean processHost(AtiIPDHost host)
    {
        return throttle(host);
    }

    // Encoded string table and its decoding helpers
    private static final String[] strings = new String[] {
        decodeChars(xorChars("")),
        decodeChars(xorChars("")),
        decodeChars(xorChars("")),
        decodeChars(xorChars(""))
    };
    /**
     * Only single-character input is XORed with 0x51.
     */
    private static char[] xorChars(String diff) {
        char[] chars = diff.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x51;
        return chars;
    }
    /**
     * Each character is XORed with a key value chosen by i%5, and the result is interned.
     */
    private static String decodeChars(char[] signed) {
        for (int i=0, len=signed.length; i<len; i++)
            signed[i] ^= (i%5)==0?55:(i%5)==1?81:(i%5)==2?27:(i%5)==3?2:81;
        return new String(signed).intern();
    }
}
