/*
 * Replacement written for this project: the com.tailf.jnc NETCONF client
 * library that the discovery code imports is served by no registry, so this
 * package holds only the members that the code calls. Not the original library.
 */
package com.tailf.jnc;

/** A user known locally by one name and on the device by a login name and password. */
public class DeviceUser {
    final String localUser;
    final String remoteUser;
    final String password;

    public DeviceUser(String localUser, String remoteUser, String password) {
        this.localUser = localUser;
        this.remoteUser = remoteUser;
        this.password = password;
    }
}
