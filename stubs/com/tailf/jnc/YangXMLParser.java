/*
 * Replacement written for this project: the com.tailf.jnc NETCONF client
 * library that the discovery code imports is served by no registry, so this
 * package holds only the members that the code calls. Not the original library.
 */
package com.tailf.jnc;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Parses an XML document, with the JDK's parser, into a tree of Elements. */
public class YangXMLParser {

    public Element parse(InputSource is) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(false);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return convert(f.newDocumentBuilder().parse(is).getDocumentElement(), null);
    }

    private static Element convert(org.w3c.dom.Element dom, Element parent) {
        // Every node becomes a plain Element, whereas JNC's YangXMLParser creates generated
        // YangElement classes for namespaces whose packages have been registered.
        Element e = new Element(dom.getNamespaceURI(), dom.getLocalName());
        e.parent = parent;
        NamedNodeMap attrs = dom.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            if (!"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI()))
                e.attrs.put(a.getLocalName() != null ? a.getLocalName() : a.getName(), a.getValue());
        }
        StringBuilder text = new StringBuilder();
        for (Node n = dom.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE)
                e.children.add(convert((org.w3c.dom.Element) n, e));
            else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                text.append(n.getNodeValue());
        }
        String value = text.toString().trim();
        if (e.children.isEmpty() && !value.isEmpty())
            e.value = value;
        return e;
    }
}
