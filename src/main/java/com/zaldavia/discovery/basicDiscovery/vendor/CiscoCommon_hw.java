package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class CiscoCommon_hw extends AtiVendorExtension implements AtiSnmpConsts, AtiFactoryNames {
/** Splits the row index at its first dot and stores the part before it as a cached property
 *  			of the matching <CODE>AtiIPDInterface</CODE>.
 *  			
 * @param pdu Object that contains the SNMP fields that are in the PDU buffer
 * @param host <CODE>AtiIPDHost</CODE> object
 * @return true to continue on to the next variable
 */
protected boolean processVLANInterfaces(AtiPdu pdu, AtiIPDHost host)
	{
		int rowIDIndex = 0;
		int	ifIndex = pdu.getValueAsInt(noIndex);
		String	ifName = pdu.indexPortionOf(rowIDIndex,noIndex);
		
		
		int dotPosition = ifName.indexOf('.');
		String bridgeID = ifName.substring(0,dotPosition);
		String vlanID = ifName.substring(dotPosition+1);
 		
		if (ifIndex == 0)
			return true;
		AtiIPDInterface intfc = host.node.interfaceWithIndex( ifIndex );
		if (intfc == null)
			{
			AtiIPDDebug.msg(host, name, strings[1] + ifIndex );
			return true;
			}
		AtiIPDDebug.msg(host, name, strings[0] + ifIndex + strings[3] + bridgeID +  strings[4] + vlanID);
		intfc.setPropertyCached(strings[2], bridgeID );
		return true;
	}
	
	static final int[] noIndex =
    	{
    	};

	private static final String[] strings = {
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray(""))
		};

	private static char[] toCharArray(String s) {
		char c[] = s.toCharArray();
		if (c.length == 1)
			c[0] = (char) (c[0] ^ 3);
		return c;
	}
	private static String decodeString(char c[]) {
		int j = 0;
		for (int k = c.length; j < k; j++) {
			c[j] = (char) (c[j] ^ keys[j % 5]);
		}

		return (new String(c)).intern();
	}

	private static final char keys[] = {
		'v', '+', 'S', 'V', '\003'
		};
	public void initialize()
		{
		super.initialize();
		}
}
