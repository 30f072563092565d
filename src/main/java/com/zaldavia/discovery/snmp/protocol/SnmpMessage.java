/*
 * Reads an SNMP message as a sequence whose children sit at fixed positions: integers at indexes
 * 0, 1 and 2, and a nested sequence at index 3 that getPdu returns. Its constructor parses
 * children like AsnSequence does, but any exception from parseObject ends parsing quietly instead
 * of propagating.
 */
package com.zaldavia.discovery.snmp.protocol;

import java.io.IOException;
import java.io.InputStream;

class SnmpMessage extends AsnSequence {
    int getRequestId() {
        return ((AtiAsnInteger)this.getObj(1)).value();
    }
    
    int getErrorStatus() {
        return ((AtiAsnInteger)this.getObj(2)).value();
    }
    
    
    @Override
    public AtiAsnObject findPdu() {
        // Returning itself makes an enclosing AsnSequence.findPdu stop at this message.
        return this;
    }
    
    /**
     * Reads the integer at index 1 of the first sequence inside the sequence at index 3.
     */
    public int value() {
        return ((AtiAsnInteger)((AsnSequence)((AsnSequence)this.getObj(3)).getObj(0)).getObj(1)).value();
    }
    
    
    boolean hasRequestId() {
        // A request id of 0 counts as absent.
        return this.getRequestId() != 0;
    }
    
    int getVersion() {
        return ((AtiAsnInteger)this.getObj(0)).value();
    }
    
    public SnmpMessage(final InputStream iStream, final int actualLength, final int startPosition) throws IOException, ProtocolException {
        super();
        final boolean controlFlag = AtiAsnObject.controlFlag;
        AtiAsnObject child = null;
        int currentPosition = startPosition;
        do {
            try {
                child = parseObject(iStream, currentPosition);
            }
            catch (Exception e) {
                child = null;
            }
            if (child == null) {
                break;
            }
            this.add(child);
            currentPosition += child.headerLength + child.contentsLength;
        } while (!controlFlag);
    }
    
    AsnSequence getPdu() {
        return (AsnSequence)this.getObj(3);
    }
}
