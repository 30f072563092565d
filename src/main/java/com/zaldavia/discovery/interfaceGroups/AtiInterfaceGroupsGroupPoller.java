/*
 * Polls a set of interface groups over SNMP on its own thread. run sizes the SNMP socket it takes
 * from the shared discovery state using configured buffer sizes, then does a first pass that
 * builds and sends each group's request. It sleeps, does a second pass that reuses those requests,
 * reports back to the owning discovery and closes the socket. Each pass in poll sends to the
 * groups filed under sizeKey, then matches replies to groups by request id through the discovery's
 * table and hands well-formed replies to the group. The discovery and sizeKey fields must be set
 * before the thread starts, since run uses both from its first steps.
 */
package com.zaldavia.discovery.interfaceGroups;

import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.snmp.utils.AtiSnmpPollInterface;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.net.SocketException;
import java.util.Vector;

public class AtiInterfaceGroupsGroupPoller extends Thread implements AtiSnmpConsts {
  // strings are stored masked and unmasked when the class loads
  private static final String crypt[] = {
  
  	/*0*/ unmask(mask("")), /*1*/ unmask(mask("")), /*2*/ unmask(mask("")), 
	/*3*/ unmask(mask("")), /*4*/ unmask(mask("")), /*5*/ unmask(mask("")), 
	/*6*/ unmask(mask("")), /*7*/ unmask(mask("")), /*8*/ unmask(mask("")),
	/*9*/ unmask(mask("")), /*10*/ unmask(mask("")), /*11*/ unmask(mask("")),
	
		
	/*12*/ unmask(mask("")), /*13*/ unmask(mask("")), /*14*/ unmask(mask("")), /*15*/ unmask(mask("")), /*16*/ unmask(mask("")),
   	/*17*/ unmask(mask("")), /*18*/ unmask(mask("")), /*19*/ unmask(mask("")), /*20*/ unmask(mask("")),
	/*21*/ unmask(mask("")), /*22*/ unmask(mask("")), /*23*/ unmask(mask("")), /*24*/ unmask(mask("")), /*25*/ unmask(mask("")),
   	/*26*/ unmask(mask("")), /*27*/ unmask(mask(""))
  };

  /**
   * Set by cleanup or by a receive failure in poll; each later step of run checks it and is
   * skipped once it is true.
   */
  private boolean stopped = false;

  AtiInterfaceGroupsDiscovery discovery = null;
  AtiSnmpPollInterface snmpPoll;
  /**
   * Key of this poller's groups in discovery.groupsByKey, also appended to the thread name and to
   * log messages.
   */
  Long sizeKey = null;
  /**
   * Starts true and is cleared by poll when the replies counted differ from the requests sent;
   * nothing here sets it back to true.
   */
  boolean completed = true;
  
  public
  AtiInterfaceGroupsGroupPoller(ThreadGroup threadGroup,
					   String name) {
    super(threadGroup, name);
  }

  /**
   * Marks the poller stopped and closes the socket, nulling the field so a second call leaves the
   * socket alone; exceptions from close are printed to standard output, not thrown.
   */
  public void
  cleanup() {
    try {
      stopped = true;
      if (snmpPoll != null) {
	snmpPoll.close();
	snmpPoll = null;
      }
    } catch (Exception e) {
      e.printStackTrace(System.out);
    }
  }

  @Override
  public void 
  run() {
    /*
     * Calls poll() twice, with the second pass scheduled after sleeping
     * for the min connector interval.
     */

    Thread.currentThread().setName(crypt[25] + sizeKey);

    // Buffer sizes are applied only when not already stopped, and the socket comes from the shared
    // discovery state rather than being created here.
    if (!stopped) {
      /*
       * Size the shared SNMP socket's buffers from the configuration.
       */
      snmpPoll   = AtiDiscoveryState.getState().getSnmpPoll();
      int sndBuf = AtiProperties.config().getPropertyAsInt(crypt[24], "");
      int recBuf = AtiProperties.config().getPropertyAsInt( crypt[23], "");
      
      snmpPoll.recvBufSize(recBuf);
      snmpPoll.sendBufSize(sndBuf);
      
      AtiDiscoveryState discoState = AtiDiscoveryState.getState();

      try {
       if (discoState.debugBufferAllocation)
	  AtiIPDDebug.msg(discovery.logAddr, discovery.name(),
	    crypt[22] + snmpPoll.recvBufSize() + crypt[27] + snmpPoll.sendBufSize());
      } catch (Exception e) { throw e; }
    }

    try { 
     if (!stopped) {
       AtiIPDDebug.msg(discovery.logAddr, discovery.name(),
	crypt[21] + sizeKey);
       poll(true);	// first pass, we lazy build the requests
     }
    } catch (Exception e) { throw e; }
  
    if (!stopped) {
      try {
        // The interval is read as minutes and converted to milliseconds, e.g. minConnectorCount 5
        // sleeps 5*60*1000 = 300000 ms; an interrupt just ends the sleep early.
        Thread.sleep(discovery.minConnectorCount*60*1000); /* sleep min connector interval */
      } catch (Exception e) { /* ignore */ }
    }

    try {
     if (!stopped) {
      AtiIPDDebug.msg(discovery.logAddr, discovery.name(),
	crypt[26] + sizeKey);

      poll(false);	// second pass - requests already built - don't remake
    }
    } catch (Exception e) { throw e; }

    // The discovery is told this poller finished before the socket is closed, and this also runs
    // when a pass stopped early.
    discovery.onGroupPollerFinished(this);
    cleanup();
  }

  /*
   * Sends the request of every group under this poller's key, then collects
   * replies until all have answered or the timeout passes.  If 'fresh' is
   * true, each group's request is built before it is sent.
   */
  private void
  poll(boolean fresh) { 

    try {
    // With sequenceFlag at 0 the pass skips child and failed groups, gives up after the timeout
    // and keeps receiving until done; with any other value every group is sent to and the receive
    // loop below runs exactly once.
    boolean sequence = AtiInterfaceGroupsGroup.sequenceFlag == 0;
    int sockErrCount = 0;
    int npolls       = 0; 
    Long groupKey    = sizeKey;
    Vector groups = (Vector)discovery.groupsByKey.get(groupKey);
    AtiIPDDebug.msg(discovery.logAddr, discovery.name(),
		  crypt[19]   + groups.size() + 
		  crypt[3] + groupKey);
     
    for (int i=0; i < groups.size(); i++) {
      AtiInterfaceGroupsGroup thisGroup = 
	(AtiInterfaceGroupsGroup)groups.elementAt(i);

      // Groups with a parent are not polled directly in sequence mode.
      if (thisGroup.parentGroup != null && sequence) 
	continue;
      
      if (thisGroup.failed && sequence) {
	AtiIPDDebug.msg(discovery.logAddr, discovery.name(),
	    crypt[4] + thisGroup);
	continue;

      } else {
	if (fresh) {
	  thisGroup.buildGetRequest();
	} 

	try {
	  if (discovery.isDebug())
	    AtiIPDDebug.msg(discovery.logAddr, discovery.name(),
	     crypt[16] + thisGroup);

	} catch (Exception e) { throw e; }

	try {
          snmpPoll.send(thisGroup.pdu,
			thisGroup.host.snmpPort(),
			thisGroup.host.snmpSourcePort(),
			thisGroup.host.snmpSourceAddress());
	  
	  // Counts only sends that did not throw, so a failed send lowers the number of replies the
	  // loop below waits for.
	  npolls++;
	  
	} catch (Exception e) {
	  AtiIPDError.msg(discovery.logAddr, discovery.name(),
              crypt[18] + thisGroup + crypt[8],
              e);
	}
      }
    }

    AtiIPDDebug.msg(discovery.logAddr, discovery.name(),
      crypt[0] + npolls + crypt[12] + sizeKey);

    int npackets = 0x00;
    long startTs = System.currentTimeMillis();
    // The timeout runs from the end of sending, not per request, so all replies share one 10 s
    // window.
    final int timeout = 10000; // ms
    AtiIPDDebug.msg(discovery.logAddr, discovery.name(),
      crypt[2] +  sizeKey);

    do {
      AtiPdu reply;
	
      try {
	// recv(0) is treated as non-blocking: a null result means nothing is waiting, and the loop
	// tries again every 100 ms.
	reply = snmpPoll.recv(0);
      } catch (SocketException e) {
	AtiIPDError.msg(discovery.logAddr, discovery.name(), crypt[11], e);
	stopped = true; 
	// Any receive error stops the poller and abandons the pass, returning before completed is
	// updated.
	return;
      } catch (Exception e) {
	AtiIPDError.msg(discovery.logAddr, discovery.name(), crypt[10], e);
	stopped = true; 
	return;
      }
        
      if (reply == null) {
	long now = System.currentTimeMillis();
	try {
          if ((now - startTs) >= timeout && sequence) {
	      AtiIPDDebug.msg(discovery.logAddr, discovery.name(),
	       crypt[6] + sizeKey + crypt[15]);
	      break;
	  }
	} catch (Exception e) { throw e; }

	try {
	  Thread.sleep(100);
	} catch (Exception e) {}

      } else {
	try {
	  // Replies are matched to groups by the request id their PDU carries, looked up in the
	  // discovery's groupsById table.
	  Integer key = new Integer(reply.getReqId());
	  AtiInterfaceGroupsGroup group = 
		      discovery.groupsById.get(key);

	  if (group == null) {
	   AtiIPDDebug.msg(discovery.logAddr, discovery.name(),
	      crypt[5] + key);
	      if (sequence) continue;
	  }

	  try {
	    if (discovery.isDebug())
	      AtiIPDDebug.msg(discovery.logAddr, discovery.name(),
		crypt[7] + group);
	  } catch (Exception e) { throw e; }

	  String replyingAddress = reply.getHost();
	  boolean failed = false;

	  // A reply whose source address differs from the group's host still counts toward npackets
	  // but is not decoded.
	  if (!group.host.address().equals(replyingAddress)) {
	    AtiIPDDebug.msg(discovery.logAddr, discovery.name(),
	      crypt[9] + replyingAddress);
	    npackets++;
	    if (sequence) continue;
	  } 

	  // The reply is decoded with the security settings of the request that was sent, so they are
	  // copied before decodeSNMP.
	  reply.setSecurity(group.pdu.getSecurity());
	  reply.decodeSNMP(); 

	  if (reply.hasError()) {
	      AtiIPDDebug.msg(
		    group.host.address(), discovery.name(),
			crypt[14] +
			reply.getErrorStatus() +
			crypt[20] +
			reply.getErrorIndex());
	    failed = true;
	  }

	  // A reply carrying fewer variables than were requested, e.g. 3 of 5, is rejected rather than
	  // partly processed.
	  if (group.pdu.getNumVars() > reply.getNumVars()) {
	      AtiIPDDebug.msg(
		    group.host.address(), discovery.name(),
		    crypt[17]);
	    failed = true;
	  }

	  try {
	    if (!failed)
	      group.processResponse(reply, fresh);
	  } catch (Exception e) { throw e; }
          // Rejected and accepted replies both count, so with 4 sends the fourth counted reply
          // ends the loop.
          npackets++;

	  if (npackets >= npolls)
            break;

	} catch (SocketException e) {
	  AtiIPDError.msg(discovery.logAddr, discovery.name(), crypt[11], e);
	  stopped=true;
	  return;
	} catch (Exception e) {
	  AtiIPDError.msg(discovery.logAddr, discovery.name(), crypt[10], e);
	  stopped=true;
	  return;
	}
      }
    } while (sequence);

    AtiIPDDebug.msg(discovery.logAddr, discovery.name(),
      crypt[13] + npackets + crypt[1] + sizeKey);
    // Fewer counted replies than sends, as after a timeout or the single receive attempt outside
    // sequence mode, marks this poller incomplete.
    if (npackets != npolls) {
      this.completed = false;
    }
    } catch (Exception e) { throw e; }
  }

  /**
   * Changes only one-character strings, XORing that character with a fixed value; other strings
   * pass through unchanged.
   */
  private static char[] mask(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) {
      cs[0] ^= 0x78;
    }
    return cs;
  }

  /**
   * XORs each character in place with one of five fixed values chosen by its position modulo 5,
   * then interns the result so equal strings share one instance.
   */
  private static String unmask(char[] cs) {
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
	case 0:
	  key = 30;
	  break;
	case 1:
	  key = 84;
	  break;
	case 2:
	  key = 104;
	  break;
	case 3:
	  key = 79;
	  break;
	default:
	  key = 120;
	  break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }
}
