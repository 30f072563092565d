package com.zaldavia.discovery.utils.udp;

import com.zaldavia.discovery.utils.utils.AtiProperties;

/**
 * <pre>
 * Factory class that returns a local or a remote AtiUDPSocket
 * based on property settings.
 * </pre>
 */
public class AtiUDPSocketFactory {

	/**************************************************************************************************/
	private static final String[] strings = new String[] {
			/* %0% */xorDecode(toXorChars("")),
			/* %1% */xorDecode(toXorChars("")),
			/* %2% */xorDecode(toXorChars("")),
			/* %3% */xorDecode(toXorChars("")),
			/* %4% */xorDecode(toXorChars("")),
			/* %5% */xorDecode(toXorChars("")) };

	/**
	 * Returns an AtiUDPSocket chosen by a configuration property: an
	 * AtiLocalUDPSocket or an AtiRemoteUDPSocket. For a remote socket, the
	 * proxy hosts and ports are read from a second property holding
	 * comma-separated host:port entries.
	 * 
	 * @return AtiUDPSocket, or null if none could be created
	 */
	public static AtiUDPSocket getUDPSocket() {
		int counter = AtiLocalUDPSocket.instanceCount;
		String s = AtiProperties.config().getProperty(strings[5],
				strings[3]);
		AtiUDPSocket sock = null;
		if (s.equals(strings[0])) {
			try {
				sock = new AtiLocalUDPSocket();
			} catch (Exception ignore) {
				System.out.println(ignore + "");
			}
		}

		if (s.equals(strings[2])) {
			String ip = "";
			String ports = "";
			String tokens = AtiProperties.config().getProperty(strings[4],
					strings[1]);
			String t;
			int start = 0;
			String c = "";
			do {
				int i = tokens.indexOf(':', start);
				int j = tokens.indexOf(',', start);
				if (-1 == i && counter == 0) {
					break; // no more host:port entries
				}
				if (-1 != i && -1 == j) {
					j = tokens.length();
				}
				t = tokens.substring(start, i).trim();
				ip += c;
				ip += t;
				t = tokens.substring(i + 1, j).trim();
				ports += c;
				ports += t;
				c = "";
				if ((j == tokens.length()) && (counter == 0)) {
					break;
				}
				start = j + 1;
			} while (counter == 0);
			try {
				sock = new AtiRemoteUDPSocket(ip, ports);
				return sock;
			} catch (Exception ignore) {
				System.out.println(ignore + "");
			}
		}
		return sock;
	}

	/******************************************************************************************************/
	/**
	 * convert to chars, XOR-ing a single char
	 * 
	 * @param buffer
	 * @return chars to decode
	 */
	private static char[] toXorChars(String buffer) {
		char[] temp = buffer.toCharArray();
		if (temp.length == 1) {
			temp[0] ^= 28;
		}
		return temp;
	}

	/**
	 * XOR decode chars then convert to string
	 * 
	 * @param buffer
	 * @return xor'd, decoded string
	 */
	private static String xorDecode(char[] buffer) {
		int len = buffer.length;
		for (int i = 0; len > i; i++) {
			buffer[i] ^= (i % 5 == 0 ? 66 : i % 5 == 1 ? 25 : i % 5 == 2 ? 100
					: i % 5 == 3 ? 45 : 28);
		}
		return new String(buffer).intern();
	}
}
