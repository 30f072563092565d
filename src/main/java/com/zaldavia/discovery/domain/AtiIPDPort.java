/*
 * Port item identified by an SNMP index, an interface index or a port index, with an optional
 * numeric suffix appended to keep names apart. uniqueIdentifier chooses from those to name the
 * order, and build then writes the chosen index under a key of its own plus both the port and the
 * interface index as order entries. The over-index, the alternate-board flag and the connector are
 * kept only in fields for callers to read and are not written to the order.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;

public class AtiIPDPort extends AtiIPDManagedObject {

    /**
     * Class constants
     */
    public static String orderClass = AtiIPDPort.decodeXor(toXorChars(""));
    
    //XOR-encoded string constants
	private static final String[] strings =  new String[] {
    										AtiIPDPort.decodeXor(AtiIPDPort.toXorChars("")),
    										AtiIPDPort.decodeXor(AtiIPDPort.toXorChars("")),
    										AtiIPDPort.decodeXor(AtiIPDPort.toXorChars("")),
    										AtiIPDPort.decodeXor(AtiIPDPort.toXorChars("")),
    										AtiIPDPort.decodeXor(AtiIPDPort.toXorChars("")),
    										AtiIPDPort.decodeXor(AtiIPDPort.toXorChars("")),
    										AtiIPDPort.decodeXor(AtiIPDPort.toXorChars("")),
    										};

    //~ Instance/static variables .............................................

    private int portIndex;

    private boolean useAltBoard = false;

    private int ifIndex;

    private AtiIPDPort connector;

    /**
     * Only a positive value is appended to the identifier; zero or a negative value means no
     * suffix.
     */
    private int uniqueSuffix = 0;

    /**
     * Starts as a class constant and is replaced by setOverIndex; it is never written to the
     * order.
     */
    private String overIndexName = strings[6];

    //~ Constructors ..........................................................

    public AtiIPDPort() {
    }

    //~ Methods ...............................................................
    /**
     * Adds exactly one of the SNMP index, the interface index or the port
     * index as the identifying entry, then both indexes.
     */
    @Override
    public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment factoryShipment) {
        // The base build names the order through this class's uniqueIdentifier, so the fallbacks
        // and the suffix apply to that name.
        AtiEntityOrder portOrder = super.build(host, factoryShipment);

        if (this.snmpIndex() != null) {
        	portOrder.put(strings[2], snmpIndex());
        } else if ((index() == 0) && (interfaceIndex() != 0)) {
        	portOrder.put(strings[5], interfaceIndex() + "");
        }else {
        	portOrder.put(strings[3], index() + "");
        }

        // Written on every build, whichever identifying entry was chosen above.
        portOrder.put(strings[4], index() + "");

        //Add Interface Index
        portOrder.put(strings[1], interfaceIndex() + "");
        return portOrder;
    }

    public int index() {
        return portIndex;
    }

    public int interfaceIndex() {
        return ifIndex;
    }

    @Override
    public String orderClass() {
        return orderClass;
    }

    public String overIndex() {
        return overIndexName;
    }

    public void setIndex(int portIndex) {
        this.portIndex = portIndex;
    }

    public void setIndex(String indexString) {
        // Integer.valueOf throws NumberFormatException for null or non-numeric text such as "a1",
        // and the index then keeps its old value.
        this.setIndex(Integer.valueOf(indexString).intValue());
    }

    public void setInterfaceIndex(int ifIndex) {
        this.ifIndex = ifIndex;
    }

    public void setOverIndex(int oIndex) {
        setOverIndex(String.valueOf(oIndex));
    }

    public void setOverIndex(String overIndexString) {
        // Cached through the discovery state; the int form converts the value to decimal text
        // first.
        overIndexName = cacheFor(overIndexString);

    }

    public void setUniqueInt(int uniqueInt) {
        uniqueSuffix = uniqueInt;
    }

    public void setUseAltBoardIndex(boolean useAlternateIndex) {
        useAltBoard = useAlternateIndex;
    }

    /**
     * Falls back to the interface index or the port index when there is no
     * SNMP index, and appends the unique suffix when one is set.
     */
    @Override
    public String uniqueIdentifier() {
        String uniqueId = super.uniqueIdentifier();

        if (uniqueId == null) {
            // Same fallback rule as build: port 0 with ifIndex 17 gives "17", while port 3 with
            // ifIndex 17 gives "3".
            uniqueId = ((portIndex == 0) && (ifIndex != 0)) ? ifIndex + "" : portIndex +"";
        }

        // The suffix applies whether the identifier came from the SNMP index or from a fallback.
        if (uniqueSuffix > 0) {
            uniqueId += "" + uniqueSuffix;
        }

        return uniqueId;
    }

    public boolean useAltBoardIndex() {
        return useAltBoard;
    }

    public void setDescription(String description) {
    	properties().put(strings[0], description);
    }

    public void setConnector(AtiIPDPort connector) {
        // Only the reference is kept; the connector is not built here or related to this port's
        // order.
        this.connector = connector;
    }

    public AtiIPDPort getConnector() {
        return this.connector;
    }
    
    private static char[] toXorChars(String value) {
    	char[] charArr = value.toCharArray();
    	if(charArr.length == 1) charArr[0] ^= 0x74; //Obfuscate Short Strings
    	
    	return charArr;
    }

    private static String decodeXor(char[] xorCharArr) {
    	char[] key = new char[] {0x7A, 0x7B, 0x50, 0x2D, 0x74};
    	for(int i = 0, len = xorCharArr.length; i < len; i++)
    		xorCharArr[i] ^= key[i%key.length];
    	
    	String retVal = new String(xorCharArr);
    	return retVal.intern();
    }

}
