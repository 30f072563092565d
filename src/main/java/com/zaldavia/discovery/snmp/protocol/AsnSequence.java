/*
 * Groups ASN.1 child objects into one constructed value that can be filled by add or by parsing a
 * stream, measured with size, serialized with write and searched with findPdu. Parsing and writing
 * both walk the children in order, advancing a running offset by each child's header and contents
 * lengths. write takes the header's length from size(), so both depend on the same child list.
 */
package com.zaldavia.discovery.snmp.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

class AsnSequence extends AtiAsnObject {
    private Vector<AtiAsnObject> children;
    
    @Override
    public AtiAsnObject add(final AtiAsnObject child) {
        try {
            // Objects not marked correct are dropped but still returned, so the return value does
            // not show whether the child was stored.
            if (child.isCorrect) {
                this.children.addElement(child);
            }
            return child;
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw ex;
        }
    }
    
    public int getNumChildren() {
        return this.children.size();
    }
    
    /**
     * Counts the contents only, not this sequence's own header, and an empty sequence gives 0.
     * With controlFlag false, children of sizes 3 and 10 give (3 + 1 + lengthOfLength(3)) + (10 +
     * 1 + lengthOfLength(10)).
     */
    @Override
    public int size() {
        final boolean controlFlag = AtiAsnObject.controlFlag;
        int length = 0;
        Enumeration<AtiAsnObject> children = this.children.elements();
        boolean hasMore = !controlFlag;
        while (true) {
            int childLength;
            if (hasMore) {
                if (children.hasMoreElements()) {
                    hasMore = false;
                    continue;
                }
                childLength = length;
                if (!controlFlag) {
                    return childLength;
                }
            } else {
                childLength = children.nextElement().size();
            }
            // each child adds its tag byte, its length bytes and its contents
            length += childLength + (1 + lengthOfLength(childLength));
            hasMore = true;
        }
    }
    
    public void write(final OutputStream oStream) throws IOException {
        this.write(oStream, 0);
    }
    
    /**
     * Tag 48 is 0x30, the BER universal SEQUENCE tag.
     */
    public AsnSequence() {
        this((byte)48);
    }
    
    public AsnSequence(final byte type) {
        this.type = type;
        this.children = new Vector<>(5, 2);
    }
    
    /**
     * Asks each child in order and keeps the first non-null result, so the earliest match in a
     * depth-first search wins; the result is null if no child yields one.
     */
    @Override
    public AtiAsnObject findPdu() {
        final boolean controlFlag = AtiAsnObject.controlFlag;
        AtiAsnObject child = null;
        final Enumeration<AtiAsnObject> children = this.children.elements();
        while (children.hasMoreElements()) {
            child = children.nextElement().findPdu();
            if (child != null) {
                if (controlFlag) {
                    return child;
                }
                break;
            }
        }
        // a PDU found below an incorrect sequence is marked incorrect as well
        if (!this.isCorrect && child != null) {
            child.isCorrect = false;
        }
        return child;
    }
    
    /**
     * Out-of-range indexes, negative ones included, yield a new AtiAsnNull instead of throwing.
     */
    public AtiAsnObject getObj(final int index) {
        AtiAsnObject child = new AtiAsnNull();
        try {
            child = this.children.elementAt(index);
        }
        catch (ArrayIndexOutOfBoundsException ex) {}
        return child;
    }
    
    /**
     * Parses children from startPosition until parseObject returns null, or after one child when
     * controlFlag is set. The offset advances even past children that add discards.
     */
    public AsnSequence(final InputStream iStream, final int length, final int startPosition) throws IOException, ProtocolException {
        this();
        final boolean controlFlag = AtiAsnObject.controlFlag;
        AtiAsnObject child = null;
        int currentPos = startPosition;
        do {
            child = parseObject(iStream, currentPos);
            if (child == null) {
                break;
            }
            currentPos += child.headerLength + child.contentsLength;
            this.add(child);
        } while (!controlFlag);
    }
    
    int getChildCount() {
        return this.children.size();
    }
    
    @Override
    public String toString() {
        return "";
    }
    
    @Override
    public void write(final OutputStream oStream, final int startPosition) throws IOException {
        final boolean controlFlag = AtiAsnObject.controlFlag;
        this.startPos = startPosition;
        writeHeader(oStream, this.type, this.size());
        int currentPos = startPosition + this.headerLength;
        Enumeration<AtiAsnObject> children = this.children.elements();
        boolean hasMore = !controlFlag;
        AtiAsnObject child;
        while (true) {
            if (hasMore) {
                if (!children.hasMoreElements()) {
                    return;
                }
                hasMore = false;
                continue;
            }
            child = children.nextElement();
            child.write(oStream, currentPos);
            child.startPos = currentPos;
            currentPos += child.headerLength + child.contentsLength;
            hasMore = true;
        }
    }
    
    /**
     * Only the first element equal to oldChild is replaced; the result is newChild on success and
     * oldChild when it was not found.
     */
    AtiAsnObject replaceChild(final AtiAsnObject oldChild, final AtiAsnObject newChild) {
        AtiAsnObject replaced = oldChild;
        final int oldChildIndex = this.children.indexOf(oldChild);
        if (oldChildIndex >= 0) {
            this.children.setElementAt(newChild, oldChildIndex);
            replaced = newChild;
        }
        return replaced;
    }
}
