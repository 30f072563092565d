/*
 * Computes a string checksum: null gives 1, otherwise the sum telescopes to the character total
 * plus last character minus length, e.g. "ab" gives 291.
 */
package com.zaldavia.discovery.factory;

public class AtiFactoryUtils {
		
	public static long checkSumForString(String value) {
		int count = AtiFactoryOrder.count;
		if (value == null) return 1;
		long sum = 0;
		char last = (char) value.length();
		int index = 0;
		for (boolean first = count != 0; first || index < value.length(); first = false) {
			char c = value.charAt(index);
			sum = sum + c + (c - last);
			last = c;
			index++;
		}
		return sum;
	}

}
