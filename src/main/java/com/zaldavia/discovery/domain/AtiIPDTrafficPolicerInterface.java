/*
 * Links a traffic policer to a network interface. The static factory checks its inputs and fills
 * in a default mode and direction. It records the SNMP index, the interface index, the mode and
 * the direction on the new object. It then registers the object with the policer, whose build
 * later builds it and links it.
 */
package com.zaldavia.discovery.domain;

public class AtiIPDTrafficPolicerInterface extends AtiIPDManagedObject
{
    private static final String strings[] = {
        decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))
    };
    public static String orderClass;
    public static String DIRECTION_INPUT;
    public static String DIRECTION_OUTPUT;
    public static String DIRECTION_BOTH;
    public static String DIRECTION_UNKNOWN;

    static
    {
        orderClass = decodeString(toCharBuffer(""));
        DIRECTION_INPUT = decodeString(toCharBuffer(""));
        DIRECTION_OUTPUT = decodeString(toCharBuffer(""));
        DIRECTION_BOTH = decodeString(toCharBuffer(""));
        DIRECTION_UNKNOWN = decodeString(toCharBuffer(""));
    }

    /**
     * Returns the first entry of the string table, not the static orderClass field set in the
     * static block.
     */
    public String orderClass()
    {
        return strings[0];
    }

    public static AtiIPDTrafficPolicerInterface createPolicerInterface(AtiIPDTrafficPolicer policer, AtiIPDInterface networkInterface, String snmpIndex, String direction, String mode)
    {
        // Returns null without changing the policer when the policer or interface is missing or
        // the SNMP index is null or empty, so callers must check the result.
        if(policer == null || networkInterface == null || snmpIndex == null || snmpIndex.length() == 0)
        {
            return null;
        } else
        {
            // A null mode becomes the default from the string table, and a null direction becomes
            // DIRECTION_UNKNOWN; any other value, even an empty one, is stored as given.
            if(mode == null)
                mode = strings[1];
            if(direction == null)
                direction = DIRECTION_UNKNOWN;
            AtiIPDTrafficPolicerInterface policerInterface = new AtiIPDTrafficPolicerInterface();
            policerInterface.setSnmpIndex(snmpIndex);
            policerInterface.setProperty(strings[4], networkInterface.index());
            policerInterface.setProperty(strings[2], mode);
            policerInterface.setProperty(strings[3], direction);
            // Registration happens here, so the caller does not need to call addInterface itself;
            // calling it again would add the same object to the policer twice.
            policer.addInterface(policerInterface);
            return policerInterface;
        }
    }

    private static char[] toCharBuffer(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= '#';
        }
        return chars;
    }

    private static String decodeString(char chars[]) {
        int i = chars.length;
        for(int j = 0; j < i; j++)
            chars[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 == 3 ? 'S' : '#' : '"' : '\035' : 'T';        
        return (new String(chars)).intern();
    }
}
