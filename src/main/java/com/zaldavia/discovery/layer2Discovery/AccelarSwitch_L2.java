/*
 * Walks three SNMP tables on a layer-2 device to find ports, MAC addresses and per-port
 * aggregation data. State 0 creates ports from rows whose status column is 3. State 1 registers
 * each MAC address with layer2Discovery and stores it in indexToMac under its OID suffix. State 2
 * reads port entries, skips those whose MACs match the stored entry or a fixed value, and sets
 * aggKey and rawId on ports that already exist. indexToMac links states 1 and 2, so state-2
 * filtering sees only MACs that state 1 has already recorded.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.Hashtable;

public class AccelarSwitch_L2 extends AtiLayer2VendorExtension {

	private static final String oidPrefixC =decodeString(toCharArray(""));
	private static final String oidPrefixH =decodeString(toCharArray(""));
	private static final String oidPrefixF =decodeString(toCharArray(""));
	private static final String oidPrefixN =decodeString(toCharArray(""));
	private static final String oidPrefixI =decodeString(toCharArray(""));
	private static final String oidPrefixE =decodeString(toCharArray(""));
	private static final String oidPrefixD =decodeString(toCharArray(""));
	private static final String oidPrefixG =decodeString(toCharArray(""));
	/**
	 * Indexes 16 to 22 are the columns requested in addVars. The lower indexes are the columns,
	 * OID prefixes, fixed values and message text the row handlers read.
	 */
	private static final String[] lookupStrings = new String[]{
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
	};

    @Override
	public void initialize() {
		super.initialize();
		// Replaces the base class's states with exactly three. The state-1 table is flagged false,
		// unlike the other two.
		super.numStates=3;

		super.checkForTable=new boolean[super.numStates];
		super.checkForTable[STATE_MAC_TABLE]=true;
		super.checkForTable[STATE_VLAN]=false;
		super.checkForTable[STATE_PORT]=true;
	}

    @Override
	public void addVars(final AtiPdu pdu, final AtiIPDHost atiIPDHost) {
        // The columns requested per state match what the matching process handler reads. An
        // unknown state adds nothing.
        switch (currentState) {
		case STATE_MAC_TABLE:
			pdu.addVar(lookupStrings[17]);
			pdu.addVar(lookupStrings[20]);
			pdu.addVar(lookupStrings[22]);
			break;
		case STATE_VLAN:
			pdu.addVar(lookupStrings[18]);
			break;
		case STATE_PORT:
			pdu.addVar(lookupStrings[21]);
			pdu.addVar(lookupStrings[16]);
			pdu.addVar(lookupStrings[19]);
			break;
		default:

		}
	}

	/**
	 * Only one-character inputs get this extra XOR with 'o' before decodeString.
	 */
	private static char[] toCharArray(String oidPrefixN){
		char[] chars =oidPrefixN.toCharArray();
        if(chars.length==1)
                chars[0] =(char) (chars[0]^'o');

        return chars;
}

    // reverses the XOR encoding of the string constants
    private static String decodeString(char[] lookupString)
    {
        char [] chars =lookupString;
        int length=chars.length;

        // The key at each position cycles by i % 5 through 'I', 'a', '#', '\022', 'o'. The input
        // array is changed in place.
        for(int i=0;length>i;i++)
        {
            char c=chars[i];

            switch (i%5)
            {
            case 0:
                c = (char) (c ^ 'I');
                break;
            case 1:
                c = (char) (c ^ 'a');
                break;
            case 2:
                c = (char) (c ^ '#');
                break;
            case 3:
                c = (char) (c ^ '\022');
                break;
            default:
                c = (char) (c ^ 'o');
                break;
            }
            chars[i] = c;
        }
        return new  String(chars).intern();
    }

    private static final int STATE_MAC_TABLE = 0;
	private static final int STATE_VLAN = 1;
	private static final int STATE_PORT = 2;
	/**
	 * Maps an OID index suffix to the MAC recorded in state 1 for it. State 2 reads it to filter
	 * rows, and as an instance field it keeps entries between rows.
	 */
	private Hashtable<String, String> indexToMac = new Hashtable<String, String>();

	private boolean processLearnedRow(final AtiPdu pdu, final AtiIPDHost atiIPDHost) {
		final AtiLayer2Device node = ((AtiLayer2Host)atiIPDHost).node;

			// Only rows whose status value is 3 create a port; all others are ignored but still
			// return true.
			if(3 == (((AtiAsnInteger)pdu.getValue(lookupStrings[4])).value())) {
				final int port = ((AtiAsnInteger)pdu.getValue(lookupStrings[6])).value();
				final byte[] originMac = ((AtiAsnOctets)pdu.getValue(lookupStrings[5])).getValue();
				String macAddr = null;
				// A six-byte value is rendered as hex. Any other length is turned into text with
				// the platform's default charset.
				if(6 == originMac.length) {
					macAddr = AtiConvert.byteToHexString(originMac);
				} else {
					macAddr = new String(originMac);
				}

                // The port number serves both as the port's index and as its name.
                Layer2Port.getOrCreatePort(port, port + "", macAddr, node);
			}


		return true;
	}

	private boolean processMacAddressRow(final AtiPdu pdu, final AtiIPDHost atiIPDHost) {
		final AtiLayer2Host host = (AtiLayer2Host)atiIPDHost;
		final AtiLayer2Device node = host.node;
		final AtiLayer2VendorProcessor processor = (AtiLayer2VendorProcessor)this.processor;

		final AtiAsnOctets macOctets = (AtiAsnOctets)pdu.getValue(lookupStrings[3]);
		// Rows without a MAC value are skipped.
		if(null != macOctets) {
			String macAddr = AtiConvert.byteToHexString(macOctets.getValue());

            AtiIPDDebug.msg(host, this.name, lookupStrings[1] + macAddr);

			processor.layer2Discovery.registerMac(macAddr, node);

			final String index = pdu.getOid(lookupStrings[2]).toString();
			// The key is the OID text after the prefix in lookupStrings[0] and one separator. For
			// example, prefix "P" and OID "P.5.7" give key "5.7".
			final String key = index.substring(lookupStrings[0].length() + 1);
			this.indexToMac.put(key, macAddr);
		}

		// This is the only handler that returns false.
		return false;
	}

	private boolean processPortEntryRow(final AtiPdu pdu, final AtiIPDHost atiIPDHost) {
		final AtiLayer2Host host = (AtiLayer2Host)atiIPDHost;
		final AtiLayer2Device node = host.node;
		// The first four characters of the hex string are dropped before comparison.
		final String agIDMac = AtiConvert.byteToHexString(((AtiAsnOctets)pdu.getValue(lookupStrings[14])).getValue()).substring(4);

		final String index = pdu.getOid(lookupStrings[12]).toString();

		final String portInfo= index.substring(lookupStrings[13].length() + 1);
		final String portOid= portInfo.substring(0,portInfo.indexOf('.'));
		final String key = portInfo.substring(portInfo.indexOf('.')+1);

		final int agIndex = Integer.parseInt(portOid);
		final String entryMac = this.indexToMac.get(key);
		// A row is skipped when the MAC stored for its key equals its aggregator MAC.
		if(null != entryMac && entryMac.equals(agIDMac)) {
			return true;
		}

		String macAddr = AtiConvert.byteToHexString(((AtiAsnOctets)pdu.getValue(lookupStrings[8])).getValue()).substring(4);
		// A row is also skipped when its MAC equals the fixed value lookupStrings[11] or the
		// stored entry's MAC.
		if(macAddr.equals(lookupStrings[11]) || (null != entryMac && entryMac.equals(macAddr))) {
			return true;
		}
		final byte[] rawID = ((AtiAsnOctets)pdu.getValue(lookupStrings[9])).getValue();
		// Only ports already on the node are updated; none are created here.
		final Layer2Port ap = node.getPort(agIndex);
		if(null != ap) {
             // Reads rawID[0] and rawID[1], so the value needs at least two bytes.
             AtiIPDDebug.msg(host, this.name, lookupStrings[15] + rawID[0] + " " + rawID[1] + lookupStrings[7] + macAddr + lookupStrings[10] + portOid);
			ap.aggKey = macAddr;
			ap.rawId = rawID;
		}

		return true;
	}

	@Override
	public boolean processRow(final AtiPdu pdu, final AtiIPDHost atiIPDHost) {
		// STATE_VLAN handles the MAC address rows whose suffixes state 2 later looks up.
		switch(this.currentState) {
		case STATE_MAC_TABLE:
			return this.processLearnedRow(pdu, atiIPDHost);
		case STATE_VLAN:
            return this.processMacAddressRow(pdu, atiIPDHost);
		case STATE_PORT:
			return this.processPortEntryRow(pdu, atiIPDHost);
		default:
			return true;
		}
	}

	}
