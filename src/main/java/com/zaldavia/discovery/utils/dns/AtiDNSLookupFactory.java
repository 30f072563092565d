package com.zaldavia.discovery.utils.dns;

import com.zaldavia.discovery.utils.utils.AtiProperties;

public class AtiDNSLookupFactory {
	//
	// Returns either a local DNS lookup or a proxied one, depending on
	// the configuration.

    public static AtiDNSLookup getDNSLookup() {
	AtiDNSLookup lookup = null;
	String remoteStat = AtiProperties.config().getProperty(strings[2], strings[1]);

	if (remoteStat.equals(strings[5])) {
	    try {
		lookup = new AtiLocalDNSLookup();
	    } catch (Exception e) {
		System.out.println("" + e);
	    }
	}

	if (remoteStat.equals(strings[0])) {
	    String deviceList = "";
	    String ipList = "";
	    int i = 0;
	    String delim = "";

	    // a comma separated list of device:ip pairs
	    String deviceToIP = AtiProperties.config().getProperty(strings[4], strings[3]);

	    while (true) {
		int j = deviceToIP.indexOf(':', i);
		int k = deviceToIP.indexOf(',', i);

		if (-1 == j)
		    break;

		if (-1 == k)
		    k = deviceToIP.length();

		String dev = deviceToIP.substring(i, j).trim();
		String IP = deviceToIP.substring(j + 1, k).trim();

		deviceList = new StringBuilder(String.valueOf(deviceList)).append(delim).append(dev).toString();
		ipList = new StringBuilder(String.valueOf(ipList)).append(delim).append(IP).toString();
		delim = "";

		if (k == deviceToIP.length())
		    break;

		i = k + 1;
	    }

	    try {
		lookup = new AtiRemoteDNSLookup(deviceList, ipList);
	    } catch (Exception e) {
		System.out.println("" + e);
	    }
	}

	return lookup;
    }

	private final static String[] strings = {decodeToString(toKeyChars("")),decodeToString(toKeyChars("")),decodeToString(toKeyChars("")),decodeToString(toKeyChars("")),decodeToString(toKeyChars("")),decodeToString(toKeyChars(""))}
	;
	private static char[] toKeyChars(final String str)
	{
	    final char[] chars = str.toCharArray();
	    if (chars.length == 1)
	    {
	        chars[0] = (char) (chars[0] ^ 0x4b);
	    }
		return chars;
	}

	private static String decodeToString(final char[] chars)
	{
		for (int i = 0, n = chars.length; i < n; i++) {
			char k;
			switch (i % 5)
			{
				case 0  :   k = '/';
							break;
				case 1  :   k = '\u000f';
							break;
				case 2  :   k = 'G';
							break;
				case 3  :   k = '/';
							break;
				default :   k = 'K';
							break;
			}
			chars[i] = (char) (chars[i] ^ k);
		}
		return new String(chars).intern();
	}
}
