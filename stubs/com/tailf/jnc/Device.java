/*
 * Replacement written for this project: the com.tailf.jnc NETCONF client
 * library that the discovery code imports is served by no registry, so this
 * package holds only the members that the code calls. Not the original library.
 */
package com.tailf.jnc;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** A NETCONF device reached over SSH: one connection, named NETCONF sessions over the netconf subsystem. */
public class Device {
    final String name;
    final DeviceUser user;
    final String host;
    final int port;
    Connection connection;
    final Map<String, NetconfSession> sessions = new HashMap<>();

    public Device(String name, DeviceUser user, String host, int port) {
        this.name = name;
        this.user = user;
        this.host = host;
        this.port = port;
    }

    /** Opens the SSH connection and authenticates with the password of the user known locally by that name. */
    public void connect(String localUser, int timeoutMillis) throws IOException {
        // Only the one DeviceUser given to the constructor is checked here, whereas JNC's Device
        // looks the local name up among all the users added to it.
        if (!user.localUser.equals(localUser))
            throw new IOException("no such local user: " + localUser);
        Connection c = new Connection(host, port);
        c.connect(null, timeoutMillis, timeoutMillis);
        if (!c.authenticateWithPassword(user.remoteUser, user.password)) {
            c.close();
            throw new IOException("Authentication failed");
        }
        connection = c;
    }

    /** Opens an SSH session on the netconf subsystem and exchanges hello messages. */
    public void newSession(String sessionName) throws IOException {
        if (connection == null)
            throw new IOException("not connected");
        Session ssh = connection.openSession();
        ssh.startSubSystem("netconf");
        sessions.put(sessionName, new NetconfSession(ssh, ssh.getStdout(), ssh.getStdin()));
    }

    public NetconfSession getSession(String sessionName) {
        return sessions.get(sessionName);
    }

    public void close() {
        for (NetconfSession s : sessions.values())
            s.close();
        sessions.clear();
        if (connection != null)
            connection.close();
        connection = null;
    }
}
