/*
 * Replacement written for this project: the com.tailf.jnc NETCONF client
 * library that the discovery code imports is served by no registry, so this
 * package holds only the members that the code calls. Not the original library.
 */
package com.tailf.jnc;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates the children of an element that have a given name. */
public class ElementChildrenIterator implements Iterator<Element> {
    private final Iterator<Element> children;
    private final String name;
    private Element next;

    ElementChildrenIterator(NodeSet children, String name) {
        this.children = children.iterator();
        this.name = name;
    }

    @Override
    public boolean hasNext() {
        while (next == null && children.hasNext()) {
            Element child = children.next();
            if (child.name.equals(name))
                next = child;
        }
        return next != null;
    }

    @Override
    public Element next() {
        if (!hasNext())
            throw new NoSuchElementException(name);
        Element e = next;
        next = null;
        return e;
    }
}
