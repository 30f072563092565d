/*
 * Replacement written for this project: the com.tailf.jnc NETCONF client
 * library that the discovery code imports is served by no registry, so this
 * package holds only the members that the code calls. Not the original library.
 */
package com.tailf.jnc;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.xml.sax.InputSource;

/** A list of elements: the contents of an rpc-reply, with the reply's raw text when it came from a device. */
public class NodeSet extends ArrayList<Element> {
    private static final long serialVersionUID = 1L;

    /** The reply as received, before parsing; null when the set was not read from a reply. */
    public String rawResult;

    public Element first() {
        return isEmpty() ? null : get(0);
    }

    public Element getElement(int i) {
        return get(i);
    }

    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        for (Element e : this)
            e.appendXML(sb);
        return sb.toString();
    }

    /** Reads a saved reply: an rpc-reply gives its contents, any other document its root element. */
    public static NodeSet fromFile(String fileName) throws Exception {
        try (InputStream in = new FileInputStream(fileName)) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            NodeSet set = replyContents(new YangXMLParser().parse(new InputSource(new java.io.StringReader(text))));
            set.rawResult = text;
            return set;
        }
    }

    static NodeSet replyContents(Element root) {
        NodeSet set = new NodeSet();
        if (root.name.equals("rpc-reply"))
            set.addAll(root.children);
        else
            set.add(root);
        return set;
    }
}
