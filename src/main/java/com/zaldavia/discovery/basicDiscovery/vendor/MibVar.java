/*
 * Holds an OID, a class type and a name for one variable, and can strip its own OID prefix from a
 * longer OID.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

public class MibVar {
    String oid;
    String classType;
    String name;

    public MibVar() {
    }

    public MibVar(String oid, String classType, String name) {
        setName(name);
        setOid(oid);
        classType(classType);
    }

    public String classType() {
        return classType;
    }

    public void classType(String type) {
        classType = type;
    }

    /**
     * For example, with oid "1.3.6" and input "1.3.6.1.2" the result is "1.2"; an input shorter
     * than the OID plus one character throws StringIndexOutOfBoundsException.
     */
    public String getOtherOid(String inputOid) {
        return inputOid.substring(oid().length() + 1);
    }

    String getName() {
        return name;
    }

    void setName(String s) {
        name = s;
    }

    public String oid() {
        return oid;
    }

    void setOid(String s) {
        oid = s;
    }
}
