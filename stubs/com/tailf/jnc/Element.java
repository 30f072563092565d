/*
 * Replacement written for this project: the com.tailf.jnc NETCONF client
 * library that the discovery code imports is served by no registry, so this
 * package holds only the members that the code calls. Not the original library.
 */
package com.tailf.jnc;

import java.util.LinkedHashMap;
import java.util.Map;

/** One XML element of a parsed NETCONF reply: name, namespace, attributes, text value and children. */
public class Element {
    static int debugLevel;

    public String name;
    String namespace;
    Object value;
    Element parent;
    final Map<String, String> attrs = new LinkedHashMap<>();
    final NodeSet children = new NodeSet();

    Element(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Level 4 and above prints each NETCONF message sent and received. */
    public static void setDebugLevel(int level) {
        debugLevel = level;
    }

    public Object getValue() {
        return value;
    }

    public String getAttrValue(String attrName) {
        return attrs.get(attrName);
    }

    public NodeSet getChildren() {
        return children;
    }

    /** The first child with that name, or null. */
    public Element getChild(String childName) {
        for (Element child : children)
            if (child.name.equals(childName))
                return child;
        return null;
    }

    public ElementChildrenIterator iterator(String childName) {
        return new ElementChildrenIterator(children, childName);
    }

    /**
     * The first element found along a path of child names separated by '/', each name with or without
     * a "prefix:"; an empty path is this element. Null when no element lies on that path.
     */
    public Element getFirst(String path) {
        Element e = this;
        for (String step : path.split("/")) {
            if (step.isEmpty())
                continue;
            // The prefix is cut off and the child's namespace is never compared with it, so a
            // child of the same name in any namespace matches, unlike JNC, whose path expressions
            // resolve the prefix to a namespace.
            e = e.getChild(step.substring(step.indexOf(':') + 1));
            if (e == null)
                return null;
        }
        return e;
    }

    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        appendXML(sb);
        return sb.toString();
    }

    void appendXML(StringBuilder sb) {
        sb.append('<').append(name);
        if (namespace != null && (parent == null || !namespace.equals(parent.namespace)))
            sb.append(" xmlns=\"").append(escape(namespace)).append('"');
        for (Map.Entry<String, String> a : attrs.entrySet())
            sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
        if (value == null && children.isEmpty()) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        if (value != null)
            sb.append(escape(value.toString()));
        for (Element child : children)
            child.appendXML(sb);
        sb.append("</").append(name).append('>');
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
