/*
 * Gives NetConf vendor work units a common base tied to a probe. Subclasses implement doWork and
 * must first call setUpForWork, which checks the probe, its host, the host's node and the
 * connection, then caches host and node. executeCommand either loads a reply file named by the
 * host or sends a custom RPC through the probe's device under a ten-minute work timer, cancelling
 * the timer on each exit path. The logging helpers write to the host's debug or error channel once
 * a host with a node is cached, and also print to standard output when the probe is verbose or no
 * host is cached.
 */
package com.zaldavia.discovery.netconf;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDNode;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.tailf.jnc.Element;
import com.tailf.jnc.NodeSet;

import java.io.InterruptedIOException;

public abstract class AtiNetConfVendorCode {
    /**
     * Starts from a table entry and is replaced by name() on each call to setUpForWork.
     */
    public  String  name        = strings[12];
    AtiNetConfDataProbe probe;
    /**
     * host and node stay null until setUpForWork passes every check; debug and error test host to
     * pick their output path.
     */
    AtiIPDHost  host    = null;
    AtiIPDNode  node    = null;

    abstract void doWork();
    /**
     * Checks run in order and the first failure logs and returns false, leaving host and node as
     * they were. Only a full pass caches them, and executeCommand reads host without a null check,
     * so it needs a successful call here first.
     */
    protected boolean setUpForWork()
    {
        name = name();
        if (probe == null) {
            AtiIPDDebug.msg(strings[7], name, strings[4]);
            return false;
        }
        if (probe.host() == null) {
            AtiIPDDebug.msg(strings[3], name, strings[9]);
            return false;
        }
        if (probe.host().node == null) {
            AtiIPDDebug.msg(host, name, strings[8]);
            return false;
        }
        if (probe.isConnected() == false) {
            AtiIPDDebug.msg(probe.host(), name, strings[6]);
            return false;
        }

        host    = probe.host();
        node    = host.node;

        AtiIPDDebug.msg(probe.host(), name, new StringBuilder(strings[5]).append(name).toString());
        return true;
    }

    /**
     * Subclasses override this to give the name that setUpForWork copies into the field and uses
     * in its log messages.
     */
    protected String name()     { return strings[10]; }
    /**
     * Delegates to the probe, so it throws if no probe is attached.
     */
    protected boolean debug()   { return probe.debug(); }

    /**
     * With a host and node cached, the message goes to the host's debug log and is printed too
     * only in verbose mode; otherwise it is only printed.
     */
    protected void debug(String message)
    {
        if (host != null && host.node != null) {
            AtiIPDDebug.msg(host, probe.name(), message);
            if (AtiNetConfProbe.verbose == false) { return; }
        }
        System.out.println(message);
    }

    /**
     * Follows the same routing as debug; e may be null, in which case only the message is printed.
     */
    protected void error(String message, Exception e)
    {
        if (host != null && host.node != null) {
            AtiIPDError.msg(host, probe.name(), message, e);
            if (AtiNetConfProbe.verbose == false) { return; }
        }
        System.out.println(message);

        if (e == null) { return; }
        System.out.println(new StringBuilder(strings[11]).append(e.getMessage()).toString());
    }

    /**
     * Both overloads do nothing when no probe is attached.
     */
    protected void setWorkTimer()
    {
        if (probe != null) {
            probe.setWorkTimer(new AtiNetConfProbeTimer());
        }
    }

    protected void setWorkTimer(long delay)
    {
        if (probe != null) {
            probe.setWorkTimer( new AtiNetConfProbeTimer(), delay);
        }
    }

    protected void cancelWorkTimer()
    {
        if (probe != null) {
            probe.cancelWorkTimer();
        }
    }

    //% returns the value of the named child element, or the fallback value
    protected String valueOfField(Element node, String field, String failed)
    {
        //% no node or no tag name produce failure
        if (node == null || field == null) { return failed; }

        //% let's get the tag
        String s;
        // Any exception from getChild or from the cast, such as a value that is not a String,
        // yields the fallback.
        try {
            Element elt = node.getChild(field);
            s = elt != null ? (String) elt.getValue() : failed;
        }
        catch (Exception exception) {
            return failed;
        }
        return s;
    }

    //% returns the value of the named attribute, or the fallback value
    protected String attributeValue(Element node, String field, String failed)
    {
        //% no node or no attribute name produce failure
        if (node == null || field == null || field.length() == 0) {
            return failed;
        }

        //% let's get the attribute
        String s;
        try {
            s = node.getAttrValue(field);
            // A missing attribute maps to the fallback, so the result is null only when the caller
            // passes null as failed.
            if (s == null) { s = failed; }
        }
        catch (Exception exception) {
            return failed;
        }
        return s;
    }

    //% true when the named attribute equals the given value
    protected boolean hasAttributeWithValue(Element node, String field, String value)
    {
        //% no value produces failure
        if (value == null || value.length() == 0) { return false; }

        //% let's get the attribute
        String s = attributeValue(node, field, null);
        // The null fallback lets an absent attribute be told apart from a present one; the
        // comparison is exact and case-sensitive.
        if (s == null) { return false; }
        return value.equals(s);
    }

    //% looks for the tag itself, then prefixed with the base,
    //% then prefixed with the namespace and the base
    protected Element getFromTop(Element elt, String ns, String base, String tag)
    {
        Element child = null;

        try {
            // With ns "a:", base "b" and tag "c", the lookups are "c", then "bc", then "a:bc"; the
            // empty strings add nothing. A null elt or any lookup exception returns null.
            child = elt.getFirst(tag);
            if (child == null) { child = elt.getFirst(base + "" + tag); }
            if (child == null) { child = elt.getFirst(ns + "" + base + "" + tag); }
        } catch (Exception expt) {
            return null;
        }

        return child;
    }

    protected NodeSet executeCommand(String command)
    {
        NodeSet nodes = null;

        // A null or empty command returns null without touching the device.
        if (command == null || command.length() == 0)   { return nodes; }

        //% a saved reply file takes the place of the device when one is set
        try {
            // A reply file set on the host replaces the device call, and no timer is started.
            if (host.ncFile() != null) {
                nodes = NodeSet.fromFile(host.ncFile());
            }
            else {
                setWorkTimer(600000);    //% we're giving it ten minutes to complete
                debug(new StringBuilder(strings[2]).append(command).toString());
                nodes   = probe.device.customMethodAsNodeSet(command);
                // Reached only on success; each catch block cancels the timer itself so no timer
                // is left running after a failure.
                cancelWorkTimer();
            }
        }
        catch (InterruptedIOException rpcException) {
            cancelWorkTimer();
            debug(strings[0]);
        }
        catch (Exception exception) {
            cancelWorkTimer();
            error(new StringBuilder(strings[1]).append(exception).toString(), exception);
        }

        // Null on an empty command or on any failure, so callers must check before use.
        return nodes;
    }
    
    /**
     * A one-character string gets an extra XOR with 46 before the positional step.
     */
    private static char[] toXorChars(String s) {
        char[] dstChars = s.toCharArray();
        if(dstChars.length == 1) dstChars[0] ^= 46;
        return dstChars;
    }

    private static String decodeStrings(char[] chArr) {
        // Each character is XORed with a key picked by its index mod 5, cycling 18, 47, 21, 10,
        // 46.
        for(int i = 0, len = chArr.length; i < len; i++)
            chArr[i] = (char)(chArr[i] ^ (char)(i % 5 == 0 ? 18 : (i % 5 == 1 ? 47  : (i % 5 == 2 ? 21 : (i % 5 == 3 ? 10    : 46)))));
        return new String(chArr).intern();
    }

    /**
     * Built once at class load; code elsewhere in this class reads entries by fixed index.
     */
    private static final String[] strings = {
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars(""))
    };
}
