/*
 * Replacement written for this project: the com.tailf.jnc NETCONF client
 * library that the discovery code imports is served by no registry, so this
 * package holds only the members that the code calls. Not the original library.
 */
package com.tailf.jnc;

import ch.ethz.ssh2.Session;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.xml.sax.InputSource;

/**
 * A NETCONF 1.0 session (RFC 4741/4742): hello with capabilities, then RPCs, each message ended by
 * the ]]>]]> marker; each rpc-reply is parsed into Elements.
 */
public class NetconfSession {
    static final String BASE_NS = "urn:ietf:params:xml:ns:netconf:base:1.0";
    static final byte[] END = "]]>]]>".getBytes(StandardCharsets.US_ASCII);

    /** Strings removed from every reply before it is parsed. */
    public static String[] BADXMLSTRINGS = {};

    private final Session ssh;
    private final InputStream in;
    private final OutputStream out;
    private final Capabilities capabilities = new Capabilities();
    private int messageId;

    NetconfSession(Session ssh, InputStream in, OutputStream out) throws IOException {
        this.ssh = ssh;
        this.in = new BufferedInputStream(in);
        this.out = out;
        send("<?xml version=\"1.0\" encoding=\"UTF-8\"?><hello xmlns=\"" + BASE_NS
                + "\"><capabilities><capability>urn:ietf:params:netconf:base:1.0</capability></capabilities></hello>");
        Element hello = parse(receive());
        Element caps = hello.getChild("capabilities");
        if (!hello.name.equals("hello") || caps == null)
            throw new IOException("no hello from the server");
        for (Element c : caps.children)
            if (c.value != null)
                capabilities.capas.add(c.value.toString());
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    /** Sends the given XML as the body of an rpc; returns the reply's contents, or throws on rpc-error. */
    public synchronized NodeSet customMethod(String method) throws IOException {
        String id = String.valueOf(++messageId);
        send("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rpc xmlns=\"" + BASE_NS + "\" message-id=\"" + id + "\">"
                + method + "</rpc>");
        String raw = receive();
        String text = raw;
        for (String bad : BADXMLSTRINGS)
            if (bad != null && !bad.isEmpty())
                text = text.replace(bad, "");
        Element reply = parse(text);
        if (!reply.name.equals("rpc-reply"))
            throw new IOException("not an rpc-reply: " + reply.name);
        if (!id.equals(reply.getAttrValue("message-id")))
            throw new IOException("rpc-reply for message " + reply.getAttrValue("message-id") + ", expected " + id);
        Element error = reply.getChild("rpc-error");
        if (error != null) {
            Element message = error.getChild("error-message");
            Element tag = error.getChild("error-tag");
            throw new IOException("rpc-error: " + (tag != null ? tag.value : "")
                    + (message != null ? ": " + message.value : ""));
        }
        NodeSet set = NodeSet.replyContents(reply);
        set.rawResult = raw;
        return set;
    }

    void close() {
        if (ssh != null)
            ssh.close();
    }

    private void send(String message) throws IOException {
        if (Element.debugLevel >= 4)
            System.out.println("netconf send: " + message);
        out.write(message.getBytes(StandardCharsets.UTF_8));
        out.write(END);
        out.flush();
    }

    /** Reads one message up to its ]]>]]> marker, however the bytes arrive. */
    String receive() throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] tail = new byte[END.length];
        while (!java.util.Arrays.equals(tail, END)) {
            int b = in.read();
            if (b < 0)
                throw new IOException("session closed by the server");
            buf.write(b);
            System.arraycopy(tail, 1, tail, 0, tail.length - 1);
            tail[tail.length - 1] = (byte) b;
        }
        byte[] bytes = buf.toByteArray();
        String message = new String(bytes, 0, bytes.length - END.length, StandardCharsets.UTF_8);
        if (Element.debugLevel >= 4)
            System.out.println("netconf received: " + message);
        return message;
    }

    private static Element parse(String xml) throws IOException {
        try {
            return new YangXMLParser().parse(new InputSource(new StringReader(xml)));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad XML from the server: " + e.getMessage(), e);
        }
    }
}
