/*
 * Holds an enabled flag, a count and a Long size; the Integer setter widens its value to Long.
 */
package com.zaldavia.discovery.interfaceGroups;

public class AtiInterfaceGroupsSizeInfo {
    boolean  enabled = false;
    int      count;
    Long     size;

    void setSize(Integer size) {
        this.size = new Long(size.intValue());
    }

    void setSize(Long size) {
        this.size = size;
    }

    Long getSize() {
        return size;
    }
}
