package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

/**
 * Vendor-specific tests for 3Com devices.
 * These tests add strings to the pdu according to <code>this.currentState</code>
 * and process the results in <code>processRow</code>
 */
public class ThreeComNetbuilder_hw extends AtiVendorExtension {
  private static final String constantE;
  private static final String constantC;
  private static final String constantF;
  private static final String constantD;
  private static final String[] decodedStrings;

  private static final int stateBoards = 0;
  private static final int statePorts = 1;

  /**
   * Whether to do anything following this test.
   */
  @Override
  public boolean processHost(AtiIPDHost host){
      return super.processHost(host);
  }

/**
 * Process the results of the PDUs, including storing new data,
 * determining whether or not to end this test, etc.
 * @param pdu An <code>AtiPdu</code> object
 * @return Returns a boolean value indicating whether or not to end the test.
 * (true - end test, false - continue with more pdus)
 */
  @Override
  public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
    switch (this.currentState) {
      case stateBoards:
        return addBoard(pdu, host);
      case statePorts:
        return addPort(pdu, host);
    }
    return true;
  }
/**
 * Add some strings to the PDU, if any, based on which pdu index this is.
 * @param pdu An <code>AtiPdu</code> object, in the middle of filling up with data
 */
 @Override
 public void addVars(AtiPdu pdu, AtiIPDHost host) {
    switch (this.currentState) {
      case stateBoards:
        pdu.addVar(decodedStrings[3]);
        if (DiscoveryProtocolConnection.controlFlag != 0) {
          break;
        }
        return;
      case statePorts:
        break;
      default:
        return;
    }
    pdu.addVar(decodedStrings[2]);
    pdu.addVar(decodedStrings[1]);
  }
 @Override
 public void initialize() {
    super.initialize();
    this.numStates = 2;
    this.checkForTable = new boolean[this.numStates];
    this.checkForTable[stateBoards] = true;
    this.checkForTable[statePorts] = true;
  }

private boolean addBoard(AtiPdu pdu, AtiIPDHost host){
    String boardOid = pdu.getOid(decodedStrings[10]).toString();
    String boardType = ((AtiAsnOctets)pdu.getValue(decodedStrings[9])).toString();
    String subIdx = boardOid.substring(decodedStrings[8].length()+1);
    int idx = Integer.parseInt(subIdx);
    AtiIPDBoard cb = new AtiIPDBoard();
    cb.setIndex(idx);
    cb.setInternalName(""+subIdx);
    cb.setType(boardType);
    host.node.addBoard(cb);
    return true;
}

@Override
public boolean processError(AtiPdu pdu, AtiIPDHost host) {
    switch(this.currentState){
    case stateBoards:
      if(pdu.getErrorStatus() == 2){
        AtiIPDDebug.msg(host, this.name, decodedStrings[0]);
        return false;
      }
    case statePorts:
    }
    return super.processError(pdu, host);
  }
private boolean addPort(AtiPdu pdu, AtiIPDHost host){
      AtiAsnInteger oIdx = (AtiAsnInteger)pdu.getValue(decodedStrings[7]);
      AtiAsnInteger index = (AtiAsnInteger)pdu.getValue(decodedStrings[5]);
      String intf = pdu.getOid(decodedStrings[6]).toString().substring(decodedStrings[4].length()+1);
      int interfaceIndex = Integer.parseInt(intf);
      int oindex = oIdx.value();
      int pindex = index.value();
      AtiIPDPort p = new AtiIPDPort();
      p.setInterfaceIndex(interfaceIndex);
      p.setIndex(pindex);
      p.setOverIndex(oindex);
      host.node.addPort(p);
      return true;
  }

  private static char[] toXorChars(final String s) {final char[] sChars = s.toCharArray();if (sChars.length == 1) { sChars[0] ^= 0x43; }return sChars;}private static String decodeXor(final char[] sChars) {for (int i = 0, len = sChars.length; i < len; i++) { final int key; switch (i % 5) { case 0: key = 0x4B; break; case 1: key = 0x5E; break; case 2: key = 0x55; break; case 3: key = 0x42; break; default: key = 0x43; }sChars[i] ^= key;}return new String(sChars).intern();}
static{
  decodedStrings=new String[11];
  constantE=decodeXor(toXorChars(""));
  constantC=decodeXor(toXorChars(""));
  constantF=decodeXor(toXorChars(""));
  constantD=decodeXor(toXorChars(""));
  decodedStrings[0]=decodeXor(toXorChars(""));
  decodedStrings[1]=decodeXor(toXorChars(""));
  decodedStrings[2]=decodeXor(toXorChars(""));
  decodedStrings[3]=decodeXor(toXorChars(""));
  decodedStrings[4]=decodeXor(toXorChars(""));
  decodedStrings[5]=decodeXor(toXorChars(""));
  decodedStrings[6]=decodeXor(toXorChars(""));
  decodedStrings[7]=decodeXor(toXorChars(""));
  decodedStrings[8]=decodeXor(toXorChars(""));
  decodedStrings[9]=decodeXor(toXorChars(""));
  decodedStrings[10]=decodeXor(toXorChars(""));
  }
}
