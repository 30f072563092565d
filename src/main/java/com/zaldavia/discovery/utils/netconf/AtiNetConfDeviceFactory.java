package com.zaldavia.discovery.utils.netconf;

import com.zaldavia.discovery.utils.utils.AtiProperties;

public class AtiNetConfDeviceFactory {

    public static AtiNetConfDevice getNetConfDevice(boolean wantSSHDevice) {
		AtiNetConfDevice device = null;
		String remoteStat = AtiProperties.config().getProperty(strings[3], strings[1]);

	if (remoteStat.equals(strings[5])) {
			if (wantSSHDevice == true) {
		try {
		    device = new AtiLocalSSHDevice();
		} catch (Exception e) {
		    System.out.println("" + e);
		}
	    } else {
		try {
		    device = new AtiLocalNetConfDevice();
		} catch (Exception e) {
		    System.out.println("" + e);
		}
	    }
	}

		if (remoteStat.equals(strings[2])) {
	    String deviceList = "";
	    String ipList = "";
			int i = 0;
			String delim = "";

			// a comma separated list of device:ip pairs
			String deviceToIP = AtiProperties.config().getProperty(strings[4], strings[0]);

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
		device = new AtiRemoteNetConfDevice(deviceList, ipList);
	    } catch (Exception e) {
		System.out.println("" + e);
	    }
	}

		return device;

    }

	private static final String[] strings = {decodeToString(toKeyChars("")),decodeToString(toKeyChars("")),decodeToString(toKeyChars("")),decodeToString(toKeyChars("")),decodeToString(toKeyChars("")),decodeToString(toKeyChars("")),}
	;
	private static char[] toKeyChars(final String str)
	{
	    final char[] chars = str.toCharArray();
	    if (chars.length == 1)
	    {
	        chars[0] = (char) (chars[0] ^ 077);
	    }
		return chars;
	}
	private static String decodeToString(final char[] chars)
	{
		for (int i = 0, n = chars.length; i < n; i++) {
			char k;
			switch (i % 5)
			{
				case 0  :   k = '-';
							break;
				case 1  :   k = 'w';
							break;
				case 2  :   k = '\u0007';
							break;
				case 3  :   k = 'S';
							break;
				default :   k = '?';
							break;
			}
			chars[i] = (char) (chars[i] ^ k);
		}
		return new String(chars).intern();
	}

}
