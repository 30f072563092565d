package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.StringTokenizer;

/*
 *	This is the HPUX Vendor Extension, which is used to process
 *	HP-UX systems
 */

public class HPUX_hw extends AtiVendorExtension implements AtiFactoryNames {
	
	//	These are the strings used in this source that need to be encoded
	private static final String[] strings = {
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray(""))
	};

	//	Check the sysdescr of the host to determine if it is handled
	//	by me. If it is, set the OS type, version and model
	public boolean processHost(AtiIPDHost host){
		String osVersion = "";
		String model = "";
				
		String uName = host.node.sysDescr().toUpperCase();  // uppercase the sysdescr
		if(uName.startsWith(strings[4])) {
			host.node.os().setType(strings[1]);
			
			StringTokenizer st = new StringTokenizer(uName);
			int numTokens = st.countTokens();
			st.nextToken();
			st.nextToken();
			numTokens -= 2;
			//	all but the last remaining token make up the version
			for(int i = 1; i < numTokens; i++) {
				osVersion += st.nextToken() + " ";
			}
			host.node.os().setVersion(osVersion);

			//	the last token is the model
			model = st.nextToken();
			host.node.os().setProperty(strings[3], model);
			AtiIPDDebug.msg(host, name, strings[2] + osVersion + strings[0] + model);
		}			
		return false;
	}//end process host

	//	XOR encode strings to keep them characters stored in data segment non-legible
	private static char[] toCharArray(String s) {
		//	get array from string
		char[] b = s.toCharArray();
		
		//	a string shorter than two characters gets its first element xored
		if (b.length == 1) {
			b[0] ^= 0x54;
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
				mask = 0xb;
				break;
			case 1:
				mask = 0x11;
				break;
			case 2:
				mask = 0x1d;
				break;
			case 3:
				mask = 0x16;
				break;
			default:
				mask = 0x54;
				break;
			}
			b[i] ^= mask;
		}
		return new String(b).intern();
	}

	
}//end HPUX.java
