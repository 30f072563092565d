/*
 * Common contract for both pingers: send by int address and id, poll for results, report a limit,
 * close, describe.
 */
package com.zaldavia.core.icmp;

import java.io.IOException;
import java.net.SocketException;

public interface AtiIcmpPing {

	public int maxPings();
	
	public void ping(int dest_addr, int ping_id) throws IOException;
	
	public AtiPingResult getPingResponse(int id) throws SocketException;
	
	public boolean close();

	public String description();
}
