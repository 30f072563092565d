/*
 * Pairs a key with a hit count, which toString prints as key, a colon, and then the count.
 */
package com.zaldavia.discovery.utils.utils;

public class AtiCacheMember
{
    public String key;
    public int    hits = 0;
    public String toString()
    {
        StringBuffer s = new StringBuffer();
        s.append(key);
        s.append(":");
        s.append(hits);
        return s.toString();
    }
}
