/*
 * Keeps running totals of PDUs, variables and bytes sent and received for one host. sendPdu and
 * recvPdu update the counters, gotAGetBulkTooBig bumps its own counter, and build stamps the host
 * address as the identifier before delegating. addPropertiesToOrder then copies all eleven
 * counters into an order under keys from a table built once in the static initializer.
 */
package com.zaldavia.discovery.snmp.utils;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class AtiSNMPHostStats extends AtiIPDManagedObject
{
    public long sendPdu;
    public long sendVars;
    public long sendGet;
    public long sendGetNext;
    public long sendGetBulk;
    public long sendUnknown;
    public long sendBytes;
    public long recvPdu;
    public long recvVars;
    public long recvBytes;
    public long recvGetBulkTooBig;
    public String id;
    /**
     * Eleven keys, one per counter. addPropertiesToOrder picks them by index in a fixed mixed
     * order, so reordering this table relabels the counters.
     */
    private static final String[] propertyKeys;
    /**
     * Public and not final, so it can be replaced after the static initializer sets it.
     */
    public static String orderClass;
    private static final String lookupKeyD;
    private static final String lookupKeyE;
    private static final String lookupKeyF;
    private static final String lookupKeyG;
    private static final String lookupKeyH;
    private static final String lookupKeyI;
    private static final String lookupKeyJ;
    private static final String lookupKeyK;
    private static final String lookupKeyL;
    private static final String lookupKeyM;
    private static final String lookupKeyN;
    
    public AtiSNMPHostStats() {
        this.id = "";
    }
    
    /**
     * Null is ignored. With controlFlag false each PDU lands in exactly one type counter, tested
     * in the order get, get-next, get-bulk, with anything else counted as unknown; a PDU reporting
     * both isGet and isGetBulk counts only as a get. Every path adds the variable count and the
     * network bytes once.
     */
    public void sendPdu(final AtiPdu pdu) {
        final boolean controlFlag = AtiSnmpPrivProtocol.controlFlag;
        if (pdu == null) {
            return;
        }
        this.sendPdu++;
        this.sendVars += pdu.getNumVars();
        if (pdu.isGet()) {
            ++this.sendGet;
            if (!controlFlag) {
                this.sendBytes += pdu.networkBytes();
                return;
            }
        }
        if (pdu.isGetNext()) {
            ++this.sendGetNext;
            if (!controlFlag) {
                this.sendBytes += pdu.networkBytes();
                return;
            }
        }
        if (pdu.isGetBulk()) {
            ++this.sendGetBulk;
            if (controlFlag) {
                ++this.sendUnknown;
            }
        }
        else {
            ++this.sendUnknown;
        }
        this.sendBytes += pdu.networkBytes();
    }
    
    public void recvPdu(final AtiPdu pdu) {
        if (pdu == null) {
            return;
        }
        ++this.recvPdu;
        this.recvVars+=pdu.getNumVars();
        this.recvBytes+= (long)pdu.networkBytes();
    }
    
    public void gotAGetBulkTooBig() {
        ++this.recvGetBulkTooBig;
    }
    
    /**
     * id is set before delegating, so uniqueIdentifier reports the host address from then on.
     */
    @Override
    public AtiEntityOrder build(final AtiIPDHost host, final AtiFactoryShipment factory) {
        this.id = host.address();
        return super.build(host, factory);
    }
    
    @Override
    public String orderClass() {
        return AtiSNMPHostStats.orderClass;
    }
    
    @Override
    public String uniqueIdentifier() {
        return this.id;
    }
    
    /**
     * A null order is skipped; each counter is written once, paired with its propertyKeys entry by
     * index.
     */
    @Override
    protected void addPropertiesToOrder(final AtiEntityOrder order) {
        if (order == null) {
            return;
        }
        order.put(AtiSNMPHostStats.propertyKeys[7], this.sendPdu);
        order.put(AtiSNMPHostStats.propertyKeys[0], this.sendVars);
        order.put(AtiSNMPHostStats.propertyKeys[10], this.sendGet);
        order.put(AtiSNMPHostStats.propertyKeys[3], this.sendGetNext);
        order.put(AtiSNMPHostStats.propertyKeys[9], this.sendGetBulk);
        order.put(AtiSNMPHostStats.propertyKeys[2], this.sendUnknown);
        order.put(AtiSNMPHostStats.propertyKeys[6], this.sendBytes);
        order.put(AtiSNMPHostStats.propertyKeys[5], this.recvPdu);
        order.put(AtiSNMPHostStats.propertyKeys[8], this.recvVars);
        order.put(AtiSNMPHostStats.propertyKeys[4], this.recvBytes);
        order.put(AtiSNMPHostStats.propertyKeys[1], this.recvGetBulkTooBig);
    }
    
    
    // strings shorter than two characters get an extra XOR on their first character
    private static char[] prepare(final String str)
    {
    	// toCharArray gives a fresh array, which decode then rewrites in place.
    	final char[] chars = str.toCharArray();
    	if (chars.length == 1)
        	chars[0] = (char)((int)(chars[0] ^ 83));
		return chars;
    }
    
    // XOR with a repeating five-value key
    private static String decode(final char[] cArray)
    {
		final int length = cArray.length;
		for (int i = 0; i < length; ++i) {
			switch (i % 5) {
				case 0: { cArray[i] ^= 106; break; }
				case 1: { cArray[i] ^= 10; break; }
				case 2: { cArray[i] ^= 45; break; }
				case 3: { cArray[i] ^= 3; break; }
				default: { cArray[i] ^= 83; break; }
				}
			}
		// Interning makes equal results share one String instance.
		String to_return = new String(cArray).intern();
		return to_return;
    }
    
	static {
		// Keys are filled into a local array and published to propertyKeys only once all eleven
		// are set.
		final String[] keys = new String[11];
		lookupKeyH = decode(prepare(""));
		lookupKeyD = decode(prepare(""));
		lookupKeyE = decode(prepare(""));
		lookupKeyG = decode(prepare(""));
		lookupKeyN = decode(prepare(""));
		lookupKeyF = decode(prepare(""));
		lookupKeyM = decode(prepare(""));
		lookupKeyJ = decode(prepare(""));
		lookupKeyK = decode(prepare(""));
		lookupKeyI = decode(prepare(""));
		lookupKeyL = decode(prepare(""));
		keys[0] = decode(prepare(""));
		keys[1] = decode(prepare(""));
		keys[2] = decode(prepare(""));
		keys[3] = decode(prepare(""));
		keys[4] = decode(prepare(""));
		keys[5] = decode(prepare(""));
		keys[6] = decode(prepare(""));
		keys[7] = decode(prepare(""));
		keys[8] = decode(prepare(""));
		keys[9] = decode(prepare(""));
		keys[10] = decode(prepare(""));
		propertyKeys = keys;

		AtiSNMPHostStats.orderClass = decode(prepare(""));
	}
	
}
