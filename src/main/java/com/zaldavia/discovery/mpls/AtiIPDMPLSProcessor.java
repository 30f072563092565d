package com.zaldavia.discovery.mpls;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.utils.utils.AtiProperties;
import com.zaldavia.discovery.vendorcore.AtiIPDVendorProcessor;

/*_____________________________________________________

	Vendor processor that handles MPLS discovery as an
	extension of the AtiIPDVendorProcessor object.
_____________________________________________________*/

public class AtiIPDMPLSProcessor extends AtiIPDVendorProcessor
	{
	public AtiIPDMPLSProcessor(AtiIPDDiscovery newDiscovery)
		{
		super(newDiscovery);
		}

	/*_____________________________________________________

	    This method must provide the name for this service
	    as seen by humans.
	_____________________________________________________*/

	@Override
	public String name()
		{
		return S00;
		}

@Override
public String propertyPrefix()
	{
	return S04;
	}
	/*_____________________________________________________

	    This method must return the preferred receive
	    socket buffer size, read from the configuration
	    properties.
	_____________________________________________________*/

	@Override
	public int preferredRecvBufSize()
		{
		return AtiProperties.config().getPropertyAsInt(S03, "");
		}
	/*_____________________________________________________

	    Proceed with discovery only for routers that speak
	    SNMP; otherwise return false.
	_____________________________________________________*/

	@Override
	public boolean processHost(AtiIPDHost host)
		{
		if (host.doesSNMP()) if (host.node.isRouter()) return super.processHost(host);
		return false;
		}
	// Report a timeout during discovery of this host.
	@Override
	public boolean processTimeout(AtiIPDHost host)
		{
		Object[] object = {S01, host.address()};
		AtiIPDError.msg(host, name, S02, object);
		return false;
		}


private static final String[] strings0 = {
decodeChars(xorChars("")),decodeChars(xorChars("")),decodeChars(xorChars("")),decodeChars(xorChars("")),
decodeChars(xorChars(""))
};
private static final String S00 = strings0[0];
private static final String S01 = strings0[1];
private static final String S02 = strings0[2];
private static final String S03 = strings0[3];
private static final String S04 = strings0[4];

private static char[] xorChars(String S){ // Decode obfuscated strings shipped in class files.
	char[] buff = S.toCharArray();
	if (buff.length==1) buff[0] ^= 58;
	return buff;
	}
private static String decodeChars(char[] buff) {
	for (int i = 0, mod, n = buff.length; i < n; i++) {
	buff[i] ^= (mod=i%5)==0?103:mod==1?8:mod==2?55:mod==3?56:58;
	}
	return new String(buff).intern();
	}
	}
