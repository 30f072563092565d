/*
 * Schedules repeated SNMP polling of pseudowire groups across routers. buildPeers must run first:
 * it walks each router's type 32 interfaces that have connections, pairs the active pseudowires at
 * both ends of each link into one numbered FrameRelayDlciDiscovery entry, and fills entries. run
 * then loops until entries is empty, starting due entries while free slots remain and matching
 * replies to entries through the request ids in slotIds. Entries leave the list only when their
 * handleResponse or handleTimeout returns true.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.snmp.utils.AtiSnmpPollInterface;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class PollScheduler
{
  AtiLayer3Discovery discovery;
  AtiSnmpPollInterface snmpPoll;
  FrameRelayDlciDiscovery[] slots;
  int[] slotIds;
  Vector<FrameRelayDlciDiscovery> entries;
  int concurrency = 1;
  int tableSize = 256;
  /**
   * Used as the count of free slots: run starts it at tableSize, nextDue needs it to cover an
   * entry's activeRouterCount, and replies are awaited only while it is below tableSize.
   */
  int usedSlots;
  int timeoutMs = 3000;
  
  int pollRetries = 5;
  int intervalMs = 300000;
  
  private static final String[] strings = {
    decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
    decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
    decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
    decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
    decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
    decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
    decodeString(toCharArray("")) };
  
  /**
   * Entries hold these values in their state field: 0 ready to send, 1 awaiting replies, 2 waiting
   * for nextPollTime; the methods here compare against the literals.
   */
  static final int STATE_IDLE = 0;
  static final int STATE_ACTIVE = 1;
  static final int STATE_DONE = 2;
  
  public PollScheduler(AtiLayer3Discovery discovery)
  {
    this.discovery = discovery;
  }
  
  void run()
  {
    // entries is null until buildPeers has run, so that call must come first.
    if (this.entries.isEmpty()) {
      return;
    }
    try
    {
      this.pollRetries = this.discovery.getPollRetries();
      // Fewer than two retries are raised to two.
      if (this.pollRetries < 2) {
        this.pollRetries = 2;
      }
      // Values under 100 are converted as minutes, so 5 becomes 300000; values of 100 or more are
      // used as they are.
      if (this.discovery.getPollInterval() < 100)
      {
        this.intervalMs = (this.discovery.getPollInterval() * 60000);
        AtiIPDDebug.msg(this.discovery.logAddr, strings[2], new StringBuilder(strings[3]).append(this.pollRetries).append(strings[4]).append(this.intervalMs / 60000).append(strings[9]).toString());
      }
      else
      {
        this.intervalMs = this.discovery.getPollInterval();
        AtiIPDDebug.msg(this.discovery.logAddr, strings[1], new StringBuilder(strings[6]).append(this.pollRetries).append(strings[8]).append(this.intervalMs).append(strings[5]).toString());
      }
      this.snmpPoll = AtiDiscoveryState.getState().getSnmpPoll();
      this.slots = new FrameRelayDlciDiscovery[this.tableSize];
      this.slotIds = new int[this.tableSize];
      
      this.concurrency = 1;
      this.usedSlots = this.tableSize;
      
      // The loop has no other exit, so polling continues until every entry has been removed by a
      // response or timeout handler.
      while (!this.entries.isEmpty())
      {
        // start every due entry that fits into the free slots
        while (this.usedSlots > 0)
        {
          FrameRelayDlciDiscovery entry = nextDue();
          if (entry == null) {
            break;
          }
          entry.sendRequests();
        }
        // When all slots are free nothing is in flight, so it sleeps one second instead of waiting
        // for a reply.
        if (this.usedSlots < this.tableSize)
        {
          receiveResponse();
        }
        else
        {
          try
          {
            Thread.sleep(1000L);
          }
          catch (InterruptedException ignored) {}
        }
      }
    }
    catch (Exception ex)
    {
      AtiIPDError.msg(this.discovery.logAddr, this.discovery.name(), strings[7], ex);
    }
    finally
    {
      // The poll handle is closed whether the loop ends normally or by an exception.
      this.snmpPoll.close();
    }
  }
  
  boolean removeExpired()
  {
    boolean timedOut = false;
    long now = System.currentTimeMillis();
    int i = 0;
    while (i < this.entries.size())
    {
      FrameRelayDlciDiscovery entry = this.entries.elementAt(i);
      // Only entries awaiting replies can expire, once more than timeoutMs has passed since their
      // last poll.
      if ((entry.state == 1) && (now - entry.lastPollTime > this.timeoutMs))
      {
        timedOut = true;
        if (entry.handleTimeout())
        {
          AtiIPDDebug.msg(this.discovery.logAddr, this.discovery.name(), new StringBuilder(strings[0]).append(entry.groupIndex).toString());
          

          this.entries.removeElementAt(i);
          // Skips the increment because removal shifts the next entry into position i.
          continue;
        }
      }
      i++;
    }
    // True if any entry timed out, even when its handler kept it in the list.
    return timedOut;
  }
  


  FrameRelayDlciDiscovery nextDue()
  {
    long now = System.currentTimeMillis();
    for (int i = 0; i < this.entries.size(); i++)
    {
      FrameRelayDlciDiscovery entry = this.entries.elementAt(i);
      // An entry whose wait has passed becomes ready here, so it is rescheduled only when nextDue
      // scans it.
      if ((entry.state == 2) && (now >= entry.nextPollTime)) {
        entry.state = 0;
      }
      // The first ready entry that fits is returned, so earlier entries are started before later
      // ones.
      if ((entry.state == 0) && (this.usedSlots >= entry.activeRouterCount))
      {
        return entry;
      }
    }
    return null;
  }
  
  void receiveResponse()
    throws IOException
  {
    // Polls without waiting first; if nothing arrived but something expired, it returns so the
    // caller can restart those entries before waiting.
    AtiPdu pdu = this.snmpPoll.recv(0);
    if (pdu == null)
    {
      if (removeExpired()) {
        return;
      }
      // A second attempt waits with a 1000 timeout, then expires entries again if still empty.
      pdu = this.snmpPoll.recv(1000);
      if (pdu == null)
      {
        removeExpired();
        return;
      }
    }
    int reqId = pdu.getReqId();
    
    // hand the response to the entry waiting on this request id
    for (int i = 0; i < this.tableSize; i++)
    {
      FrameRelayDlciDiscovery entry = this.slots[i];
      // Only the first slot holding this request id gets the reply; a reply matching no slot is
      // dropped.
      if ((entry != null) && (this.slotIds[i] == reqId))
      {
        if (entry.handleResponse(pdu))
        {
          AtiIPDDebug.msg(this.discovery.logAddr, this.discovery.name(), new StringBuilder(strings[18]).append(entry.groupIndex).toString());
          

          this.entries.removeElement(entry);
        }
        return;
      }
    }
  }
  
  void buildPeers()
  {
    AtiIPDDebug.msg(this.discovery.logAddr, this.discovery.name(), strings[13]);
    
    this.entries = new Vector<>();
    for (int i = 0; i < this.discovery.getHosts().size(); i++)
    {
      AtiLayer3Router router = this.discovery.getHosts().elementAt(i).node;
      // Routers with no connections cannot contribute a link and are skipped.
      if (router.connectionsByKey.isEmpty()) {
        continue;
      }
      Enumeration interfaces = router.interfacesByIndex.elements();
      while (interfaces.hasMoreElements())
      {
        Layer3Interface current = (Layer3Interface)interfaces.nextElement();
        if ((current.interfaceType != 32) || (!current.hasConnections())) {
          continue;
        }
        // A subinterface is handled through its parent, so the parent's checked flag covers all
        // its children.
        Layer3Interface local = current.parent != null ? current.parent : current;
        if (local.checked) {
          continue;
        }
        Vector connected = router.findConnectedInterfaces(local);
        if (connected.isEmpty()) {
          continue;
        }
        Layer3Interface match;
        Vector remotes;
        // With several remote ends this side is kept as the match; with one, the check moves to
        // the remote interface and its own connected list.
        if (connected.size() > 1)
        {
          match = local;
          remotes = connected;
        }
        else
        {
          // a single remote end: look at the connection from its side
          match = (Layer3Interface)connected.firstElement();
          if (match.checked) {
            continue;
          }
          remotes = match.router.findConnectedInterfaces(match);
        }
        // Marking the match checked stops the same link being added again when the other router is
        // scanned.
        match.checked = true;
        Vector localPws = match.router.findActivePwsFor(match);
        if (localPws.isEmpty())
        {
          AtiIPDDebug.msg(this.discovery.logAddr, strings[16], new StringBuilder(strings[12]).append(match.index).append(strings[14]).append(match.router.ipAddress).append(strings[17]).toString());
          continue;
        }
        Vector remotePws = new Vector<>();
        for (int j = 0; j < remotes.size(); j++)
        {
          Layer3Interface remote = (Layer3Interface)remotes.elementAt(j);
          remotePws.addAll(remote.router.findActivePwsFor(remote));
        }
        if (remotePws.isEmpty())
        {
          AtiIPDDebug.msg(this.discovery.logAddr, this.discovery.name(), new StringBuilder(strings[15]).append(match.index).append(strings[11]).append(match.router.ipAddress).append(strings[10]).toString());
          continue;
        }
        // Group indexes run from 1 in the order entries are added.
        this.entries.addElement(new FrameRelayDlciDiscovery(this, this.entries.size() + 1, localPws, remotePws));
      }
    }
  }
  
  private static char[] toCharArray(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // Single-character input gets an extra XOR before decodeString runs over it.
      chars[0] = (char) (chars[0] ^ 0x2);
    }
    return chars;
  }
  
  // XOR-decodes an encoded string constant with a five-value key cycle
  private static String decodeString(char[] chars)
  {
    // The key repeats every five positions, so position 5 uses 69 again; the array is changed in
    // place and the result is interned.
    for (int i = 0; chars.length > i; i++) {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 69;
        break;
      case 1: 
        key = 67;
        break;
      case 2: 
        key = 110;
        break;
      case 3: 
        key = 119;
        break;
      default: 
        key = 2;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
