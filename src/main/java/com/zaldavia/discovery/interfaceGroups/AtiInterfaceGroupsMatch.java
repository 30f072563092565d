/*
 * Holds a pair of interface groups that the pollers treat as one match, and gives it a printable
 * form. Its two fields are package-visible and are read directly by pollers in this package.
 */
package com.zaldavia.discovery.interfaceGroups;

public class AtiInterfaceGroupsMatch {
    AtiInterfaceGroupsGroup first, second;

    public AtiInterfaceGroupsMatch(AtiInterfaceGroupsGroup g0, AtiInterfaceGroupsGroup g1) {
	first = g0;
	second = g1;
    }

    @Override
    public String toString() {
	// The check is on reference identity. A group paired with itself prints once after a prefix,
	// and any other pair prints both groups with a separator between them.
	return (first == second) ?
	    (strings[0] + first) :
	    (first + strings[1] + second);
    }


    /**
     * Each character is XORed in place by a key chosen from its position modulo 5, and the result
     * is interned.
     */
    private static String decode(char[] ac) {
	int j = ac.length;
	char ac1[] = ac;
	for (int i = 0; j > i; i++) {
	    char key;
	    switch (i % 5) {
	    case 0:
		key = '#';
		break;
	    case 1:
		key = 'X';
		break;
	    case 2:
		key = 'u';
		break;
	    case 3:
		key = 'B';
		break;
	    default:
		key = '8';
		break;
	    }
	    ac1[i] ^= key;
	}

	return (new String(ac1)).intern();
    }

    private static char[] toXorChars(String s)
    {
	byte byte0 = 56;
	char ac[] = s.toCharArray();
	if (ac.length == 1)
	    ac[0] ^= byte0;
	return ac;
    }


    private static final String strings[] = {
	decode(toXorChars("")),
	decode(toXorChars(""))
    };
}
