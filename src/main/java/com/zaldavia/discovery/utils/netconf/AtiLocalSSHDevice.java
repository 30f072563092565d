/*
 * Runs plain commands on a device over SSH, standing in for AtiNetConfDevice where NETCONF isn't
 * used. open connects, checks the password login and opens one session. customSSHCmd then either
 * starts a shell and types lines into it or executes one command, and getReply gathers stdout
 * until output stops. The NETCONF-only methods return fixed answers: null, false for 1.0 and true
 * for 1.1.
 */
package com.zaldavia.discovery.utils.netconf;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;

import com.tailf.jnc.NodeSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

public class AtiLocalSSHDevice implements AtiNetConfDevice {
	//
	// This is an alternate device-talking-directly-to-us implementation of
	// AtiNetConfDevice, which sends plain SSH commands instead of NETCONF.

	Connection connection;

	Session session;

    @Override
    public void open(final String aDeviceName, final String aUserName,
	    final String aPassword, int port) throws Exception {
		// A zero or negative port falls back to 22, the standard SSH port.
		if (port <= 0)
			port = 22;

	try {
		connection = new Connection(aDeviceName, port);
		connection.connect();
	    boolean isAuthenticated = connection.authenticateWithPassword(
		    aUserName, aPassword);

	    // A refused login throws here, so no session is opened.
	    if (isAuthenticated == false)
		throw new Exception(strings[0]);
	} catch (Exception e) {
	    throw e;
	}

	session = connection.openSession();
    }

    @Override
    public void close() {
	if (session != null) {
	    session.close();
	}
	if (connection != null) {
	    connection.close();
	}

	// Clearing both fields lets close be called twice, and makes customSSHCmd return null
	// afterwards.
	session = null;
	connection = null;
    }

    @Override
    public String capabilitiesString() {
	return null;
    }

    @Override
    public boolean isVersion10() {
	return false;
    }

    @Override
    public boolean isVersion11() {
	return true;
    }

    @Override
    public String customMethodAsString(final String aCommand) {
	return null;
    }

    @Override
    public NodeSet customMethodAsNodeSet(final String aCommand) throws Exception {
	return null;
    }

    @Override
    public String customSSHCmd(final boolean wantShell,
	    final String anInitialLine, final String aCommand) throws Exception {
	StringBuffer result;

	try {
	    if (session == null)
			return null;

	    if (wantShell) {
		try {
		    session.startShell();

		    // The initial line, when non-empty, is sent before aCommand so the shell receives it
		    // first.
		    if (anInitialLine != null && anInitialLine.length() > 0)
			sendLine(anInitialLine);

		    sendLine(aCommand);
		} catch (Exception e) {
		    throw e;
		}
	    } else {
		try {
		    session.execCommand(aCommand);
		} catch (Exception e) {
		    throw e;
		}
	    }

	    result = getReply();
	    if (result == null)
			return null;

	} catch (Exception e) {
	    throw e;
	}

	return result.toString();
    }

    private void sendLine(final String aCmd) throws Exception {
		PrintWriter pw;

	// The line is flushed at once so it reaches the device before getReply starts waiting.
	pw = new PrintWriter(session.getStdin(), false);
		pw.println(aCmd);
		pw.flush();
    }

    public StringBuffer getReply() throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
		session.getStdout()));
		StringWriter writer = new StringWriter();

		int gotByte;

	int timeout = 3000;

	// Characters are read one at a time while some are buffered. When none are, it waits up to
	// 3000 ms, and a condition with bit 1 set, which is the timeout, returns what was read so far.
	while (true) {
		// if we don't have anything *already* in the socket stream,
		// then issue a call to waitForCondition().
	    if (0 < timeout && !reader.ready()) {
			int condition = session.waitForCondition(-1, timeout);
		if ((condition & 1) == 1) {
		    // timed out
		    return writer.getBuffer();
		}
	    }

		// If the wait ended but still nothing is readable, reading stops.
		if (!(reader.ready()))
		// just ... give up.
		break;

		gotByte = reader.read();
		// End of stream counts as an error, not as the end of the reply.
		if (gotByte == -1)
			throw new IOException(strings[1]);

	    writer.write(gotByte);
	}

		return writer.getBuffer();
    }

	private final static String[] strings = {decodeToString(toKeyChars("")),decodeToString(toKeyChars(""))}
	;
	private static char[] toKeyChars(final String str)
	{
	    final char[] chars = str.toCharArray();
	    if (chars.length == 1)
	    {
	        chars[0] = (char) (chars[0] ^ 022);
	    }
		return chars;
	}
	private static String decodeToString(final char[] chars)
	{
		for (int i = 0, n = chars.length; i < n; i++) {
			char k;
			switch (i % 5)
			{
				case 0  :   k = ')';
							break;
				case 1  :   k = 'M';
							break;
				case 2  :   k = '4';
							break;
				case 3  :   k = '0';
							break;
				default :   k = '\u0012';
							break;
			}
			chars[i] = (char) (chars[i] ^ k);
		}
		return new String(chars).intern();
	}
}
