package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

/*
*	This is the HP Switch Vendor Extension, which reads the OS version
*	and the model of the switch from its sysdescr
*/

public class HPSwitch_hw extends AtiVendorExtension implements AtiSnmpConsts {
	//	These are the strings used in this source that need to be encoded
	private static final String[] strings = {
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray(""))
	};
	
	//	Set the OS type of the host and take the OS version and
	//	the model from the sysdescr of the host
	public boolean processHost(AtiIPDHost host){
		host.node.os().setType(strings[3]);
		
		String sysdescr = host.node.sysDescr();

		// grab internal fw version info
		int index = sysdescr.indexOf(strings[1]);
		if (index >= 0) {
			index += 9;		// skip past the prefix
			int endIndex = sysdescr.indexOf("", index);
			if (endIndex > 0) {
				String version = sysdescr.substring(index, endIndex);
				host.node.os().setVersion(version, host);
				AtiIPDDebug.msg(host, name, strings[0] + version);
			}
		}
		index = sysdescr.indexOf(strings[4]);
		if (index >= 0) {
			index += 16;		// skip past the prefix
			int endIndex = sysdescr.indexOf("", index);
			if (endIndex > 0) {
				String model = sysdescr.substring(index, endIndex);
				host.node.setType(model);
				AtiIPDDebug.msg(host, name, strings[2] + model);
			}
		}
		return false;
	}//end process host

	//	XOR encode strings to keep them characters stored in data segment non-legible
	private static char[] toCharArray(String s) {
		//	get array from string
		char[] b = s.toCharArray();
		
		//	a string shorter than two characters gets its first element xored
		if (b.length == 1) {
			b[0] ^= 0x5d;
		}
		return b;
	}
	//	xor cycling mask
	private static String decodeString(char[] b) {
		int count = b.length;
		for (int i = 0; count > i; i++) {
			//	the mask cycles every five characters
			int mask;
			switch (i % 5) {
			case 0:
				mask = 0x29;
				break;
			case 1:
				mask = 0x23;
				break;
			case 2:
				mask = 0xf;
				break;
			case 3:
				mask = 0x1f;
				break;
			default:
				mask = 0x5d;
				break;
			}
			b[i] ^= mask;
		}
		return new String(b).intern();
	}
}//end HP switch
