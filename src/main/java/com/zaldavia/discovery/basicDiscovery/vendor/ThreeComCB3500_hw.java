/*
 * Runs an SNMP discovery test for one device family in three states kept in the base class's
 * currentState: node type, then boards, then ports. For each state, addVars adds the variables to
 * request to the outgoing PDU, and processRow sends each returned row to setNodeType, addBoard or
 * addPort, which write onto host.node. processHost takes a version out of sysDescr and marks the
 * node as a bridge before handing off to the base class. The variable names, prefixes, log
 * messages and lookup-table values come from decodedStrings, which the static initializer fills
 * before it builds the tables.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;

/**
 * Vendor-specific tests for 3Com devices.
 * These tests add strings to the pdu according to <code>this.currentState</code>
 * and process the results in <code>processRow</code>
 */
public class ThreeComCB3500_hw extends AtiVendorExtension {
  private static final String constantH;
  private static final String constantC;
  private static final String constantI;
  private static final String constantE;
  private static final String constantG;
  private static final String constantF;
  private static final String constantD;
  /**
   * Filled by position in the static block, and the methods pick entries by fixed index, so
   * reordering the assignments changes which variable, prefix or message each method uses.
   */
  private static final String[] decodedStrings;

  /**
   * State numbers also index checkForTable in initialize, so each must stay below numStates
   * (three).
   */
  private static final int stateNodeType = 0;
  private static final int stateBoards = 1;
  private static final int statePorts = 2;
  /**
   * Compared with the port-type value in addPort, where only a row whose type equals 4 gets an
   * over-index.
   */
  private static final int flagFour = 4;
  /**
   * Static, so all instances share these tables, and initializeAllLookups replaces all three with
   * new ones.
   */
  private static Hashtable<String, String> boardTypes;
  private static Hashtable<String, String> extraTypes;
  private static Hashtable<String, String> nodeTypes;

  static{
  // Sized at 75 so that indexes 0 through 74 are valid; a higher index would throw
  // ArrayIndexOutOfBoundsException while the class loads.
  decodedStrings=new String[75];
  constantH=decodeXor(toXorChars(""));
  constantC=decodeXor(toXorChars(""));
  constantI=decodeXor(toXorChars(""));
  constantE=decodeXor(toXorChars(""));
  constantG=decodeXor(toXorChars(""));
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
  decodedStrings[11]=decodeXor(toXorChars(""));
  decodedStrings[12]=decodeXor(toXorChars(""));
  decodedStrings[13]=decodeXor(toXorChars(""));
  decodedStrings[14]=decodeXor(toXorChars(""));
  decodedStrings[15]=decodeXor(toXorChars(""));
  decodedStrings[16]=decodeXor(toXorChars(""));
  decodedStrings[17]=decodeXor(toXorChars(""));
  decodedStrings[18]=decodeXor(toXorChars(""));
  decodedStrings[19]=decodeXor(toXorChars(""));
  decodedStrings[20]=decodeXor(toXorChars(""));
  decodedStrings[21]=decodeXor(toXorChars(""));
  decodedStrings[22]=decodeXor(toXorChars(""));
  decodedStrings[23]=decodeXor(toXorChars(""));
  decodedStrings[24]=decodeXor(toXorChars(""));
  decodedStrings[25]=decodeXor(toXorChars(""));
  decodedStrings[26]=decodeXor(toXorChars(""));
  decodedStrings[27]=decodeXor(toXorChars(""));
  decodedStrings[28]=decodeXor(toXorChars(""));
  decodedStrings[29]=decodeXor(toXorChars(""));
  decodedStrings[30]=decodeXor(toXorChars(""));
  decodedStrings[31]=decodeXor(toXorChars(""));
  decodedStrings[32]=decodeXor(toXorChars(""));
  decodedStrings[33]=decodeXor(toXorChars(""));
  decodedStrings[34]=decodeXor(toXorChars(""));
  decodedStrings[35]=decodeXor(toXorChars(""));
  decodedStrings[36]=decodeXor(toXorChars(""));
  decodedStrings[37]=decodeXor(toXorChars(""));
  decodedStrings[38]=decodeXor(toXorChars(""));
  decodedStrings[39]=decodeXor(toXorChars(""));
  decodedStrings[40]=decodeXor(toXorChars(""));
  decodedStrings[41]=decodeXor(toXorChars(""));
  decodedStrings[42]=decodeXor(toXorChars(""));
  decodedStrings[43]=decodeXor(toXorChars(""));
  decodedStrings[44]=decodeXor(toXorChars(""));
  decodedStrings[45]=decodeXor(toXorChars(""));
  decodedStrings[46]=decodeXor(toXorChars(""));
  decodedStrings[47]=decodeXor(toXorChars(""));
  decodedStrings[48]=decodeXor(toXorChars(""));
  decodedStrings[49]=decodeXor(toXorChars(""));
  decodedStrings[50]=decodeXor(toXorChars(""));
  decodedStrings[51]=decodeXor(toXorChars(""));
  decodedStrings[52]=decodeXor(toXorChars(""));
  decodedStrings[53]=decodeXor(toXorChars(""));
  decodedStrings[54]=decodeXor(toXorChars(""));
  decodedStrings[55]=decodeXor(toXorChars(""));
  decodedStrings[56]=decodeXor(toXorChars(""));
  decodedStrings[57]=decodeXor(toXorChars(""));
  decodedStrings[58]=decodeXor(toXorChars(""));
  decodedStrings[59]=decodeXor(toXorChars(""));
  decodedStrings[60]=decodeXor(toXorChars(""));
  decodedStrings[61]=decodeXor(toXorChars(""));
  decodedStrings[62]=decodeXor(toXorChars(""));
  decodedStrings[63]=decodeXor(toXorChars(""));
  decodedStrings[64]=decodeXor(toXorChars(""));
  decodedStrings[65]=decodeXor(toXorChars(""));
  decodedStrings[66]=decodeXor(toXorChars(""));
  decodedStrings[67]=decodeXor(toXorChars(""));
  decodedStrings[68]=decodeXor(toXorChars(""));
  decodedStrings[69]=decodeXor(toXorChars(""));
  decodedStrings[70]=decodeXor(toXorChars(""));
  decodedStrings[71]=decodeXor(toXorChars(""));
  decodedStrings[72]=decodeXor(toXorChars(""));
  decodedStrings[73]=decodeXor(toXorChars(""));
  decodedStrings[74]=decodeXor(toXorChars(""));

  // Must run after the array is filled, because the table entries read from decodedStrings; run
  // earlier, the entries would be null and Hashtable.put would throw NullPointerException.
  initializeAllLookups();
  } // initializer ends

  /**
   * Initializes all data structures for lookups to define Node, Board,
   * and other types.
   */
  public static void initializeAllLookups(){
    // Each call builds new tables, so calling it again throws away any entries added to the old
    // ones.
    nodeTypes = new Hashtable<String,String>();
    boardTypes = new Hashtable<String,String>();
    extraTypes = new Hashtable<String,String>();

    nodeTypes.put("",decodedStrings[25]);
    nodeTypes.put("",decodedStrings[31]);
    nodeTypes.put("",decodedStrings[46]);
    nodeTypes.put("",decodedStrings[23]);
    nodeTypes.put("",decodedStrings[37]);
    nodeTypes.put("",decodedStrings[41]);
    nodeTypes.put("",decodedStrings[30]);

    boardTypes.put("",decodedStrings[51]);
    boardTypes.put("",decodedStrings[62]);
    boardTypes.put("",decodedStrings[24]);
    boardTypes.put("",decodedStrings[13]);
    boardTypes.put("",decodedStrings[39]);
    boardTypes.put("",decodedStrings[64]);
    boardTypes.put("",decodedStrings[40]);
    // Keys are matched against the string form of the board-type integer that addBoard reads.
    boardTypes.put(decodedStrings[49],decodedStrings[43]);
    boardTypes.put(decodedStrings[47],decodedStrings[66]);
    boardTypes.put(decodedStrings[26],decodedStrings[57]);
    boardTypes.put(decodedStrings[42],decodedStrings[33]);

    // Keyed by the string form of the class integer; a matching value is appended to the board
    // type in addBoard.
    extraTypes.put(decodedStrings[50],decodedStrings[32]);
    extraTypes.put(decodedStrings[63],decodedStrings[48]);
    extraTypes.put(decodedStrings[15],decodedStrings[55]);
    extraTypes.put(decodedStrings[17],decodedStrings[61]);
    extraTypes.put(decodedStrings[18],decodedStrings[34]);
    extraTypes.put(decodedStrings[20],decodedStrings[53]);
    extraTypes.put(decodedStrings[60],decodedStrings[27]);
    extraTypes.put(decodedStrings[21],decodedStrings[65]);
    extraTypes.put(decodedStrings[22],decodedStrings[19]);
    extraTypes.put(decodedStrings[45],decodedStrings[54]);
    extraTypes.put(decodedStrings[36],decodedStrings[58]);
    extraTypes.put(decodedStrings[44],decodedStrings[35]);
    extraTypes.put(decodedStrings[52],decodedStrings[56]);
    extraTypes.put(decodedStrings[14],decodedStrings[38]);
    extraTypes.put(decodedStrings[59],decodedStrings[16]);
    extraTypes.put(decodedStrings[28],decodedStrings[29]);
  }

/**
 * Add some strings to the PDU, if any, based on which pdu index this is.
 * @param pdu An <code>AtiPdu</code> object, in the middle of filling up with data
 */
  @Override
  public void addVars(AtiPdu pdu, AtiIPDHost host) {
    int flag = DiscoveryProtocolConnection.controlFlag;
    // State 0 requests one variable, state 1 goes straight to the shared tail below, state 2
    // requests its three port variables and returns, and any other state adds nothing.
    switch (this.currentState) {
    case stateNodeType:
      pdu.addVar(decodedStrings[9]);
      if (flag != 0) {
        break;
      }
      return;
    case stateBoards:
      break;
    case statePorts:
      pdu.addVar(decodedStrings[12]);
      pdu.addVar(decodedStrings[7]);
      pdu.addVar(decodedStrings[11]);
      return;
    default:
      return;
    }
    // Reached for state 1, and also for state 0 when the flag is nonzero.
    pdu.addVar(decodedStrings[10]);
    pdu.addVar(decodedStrings[8]);
    if (flag == 0) {
      return;
    }
    pdu.addVar(decodedStrings[12]);
    pdu.addVar(decodedStrings[7]);
    pdu.addVar(decodedStrings[11]);
  }

private boolean addBoard(AtiPdu pdu, AtiIPDHost host){
    // Both integers are turned into strings because the lookup tables are keyed by text.
    String boardType = ((AtiAsnInteger)pdu.getValue(decodedStrings[6])).toString();
    String className = ((AtiAsnInteger)pdu.getValue(decodedStrings[4])).toString();
    // The board index is the OID text after the table prefix and one separator character; with a
    // 20-character prefix and a 22-character OID, only the last character is kept.
    String subIdx = pdu.getOid(decodedStrings[5]).toString().substring(decodedStrings[2].length()+1);
    String foundType = boardTypes.get(boardType);
    // An unknown board type gets a default name instead of null, so setType is always given a
    // string.
    if(null == foundType) { foundType = decodedStrings[3]; }
    String extraTypeName = extraTypes.get(className);
    // An optional suffix from extraTypes is appended when the class value is known.
    if(null != extraTypeName){ foundType += ""+extraTypeName; }
    AtiIPDBoard cb = new AtiIPDBoard();
    cb.setIndex(subIdx);
    cb.setInternalName(""+subIdx);
    cb.setType(foundType);
    host.node.addBoard(cb);
    // Always true, so processRow returns true for each board row.
    return true;
}

private boolean setNodeType(AtiPdu pdu, AtiIPDHost host){
    // When the value is a known key, the mapped type is set and, with controlFlag zero, kept; in
    // every other case the node gets the type at index 73. Every path returns false.
    String nodeType = ((AtiAsnInteger)pdu.getValue(decodedStrings[74])).toString();
    if(nodeTypes.containsKey(nodeType)){
      host.node.setType(nodeTypes.get(nodeType));
      if(DiscoveryProtocolConnection.controlFlag == 0){
        return false;
      }
    }
    host.node.setType(decodedStrings[73]);
    return false;
  }
private boolean addPort(AtiPdu pdu, AtiIPDHost host){
      int portType = ((AtiAsnInteger)pdu.getValue(decodedStrings[68])).value();
      int overIndex = ((AtiAsnInteger)pdu.getValue(decodedStrings[71])).value();
      int index = ((AtiAsnInteger)pdu.getValue(decodedStrings[67])).value();
      // The interface index is the OID suffix after the prefix and one separator; a suffix that is
      // not a number throws NumberFormatException.
      int interfaceIndex = Integer.parseInt(pdu.getOid(decodedStrings[69]).toString().substring(decodedStrings[70].length()+1));
      AtiIPDPort p = new AtiIPDPort();
      p.setInterfaceIndex(interfaceIndex);
      p.setIndex(index);
      // The same row value is used as both the index and the SNMP index.
      p.setSnmpIndex(index);
      // The over-index is set only for type 4, and other ports keep AtiIPDPort's starting value.
      if(portType == flagFour){ p.setOverIndex(overIndex); }
      host.node.addPort(p);
      // Returns false for each port row, unlike addBoard.
      return false;
  }


@Override
public boolean processHost(AtiIPDHost host){
    String version = null;
    String s = host.node.sysDescr();
    // vStart > 0 treats a match at position 0 like no match, so in that case no version is set and
    // nothing is logged.
    int vStart = s.indexOf(decodedStrings[0]);
    if (vStart > 0) {
      // the version text starts 9 characters after the match
      vStart += 9;
      int vLast = s.indexOf("", vStart);
      if (-1 == vLast) {
        // With no end found, the version runs to the end of sysDescr; a match at index 12 gives
        // the text from index 21 onward.
        version = s.substring(vStart);
        if(DiscoveryProtocolConnection.controlFlag != 0){
        version = s.substring(vStart, vLast);
      }
      }
      else {
        version = s.substring(vStart, vLast);
      }
      // Stores the version on the node's OS and logs it after the message at index 1.
      host.node.os().setVersion(version);
      AtiIPDDebug.msg(host, this.name, new StringBuilder(decodedStrings[1])
                                            .append(version).toString());
    }

    // Each host handled here is marked as a bridge, whether or not a version was found.
    host.node.isBridge(true);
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
public boolean processRow(AtiPdu pdu, AtiIPDHost host){
    // Sends each returned row to its handler by current state; a state outside 0 to 2 returns
    // true.
    switch (this.currentState) {
    case stateNodeType:
      return setNodeType(pdu, host);
    case stateBoards:
      return addBoard(pdu, host);
      
    case statePorts:
      return addPort(pdu, host);
      
    }
    return true;
}

@Override
public void initialize() {
    super.initialize();
    // numStates sizes checkForTable, so it must stay above the largest state constant, and these
    // assignments come after super.initialize so they are set after anything the base sets.
    this.numStates = 3;
    this.checkForTable = new boolean[this.numStates];
    // The node-type state is not flagged for table handling, while the board and port states are.
    this.checkForTable[stateNodeType] = false;
    this.checkForTable[stateBoards] = true;
    this.checkForTable[statePorts] = true;
}

 /**
  * Processes an SNMP Error, using the error-status from the PDU.
  *
  * @return boolean, true to stop processing pdus, false otherwise.
  */
@Override
public boolean processError(AtiPdu pdu, AtiIPDHost host) {
   // Only error status 2 in the node-type state is handled here: it is logged and false is
   // returned. Any other status, and every error in the board and port states, falls through to
   // the base handler.
   switch(this.currentState){
    case stateNodeType:
      if (pdu.getErrorStatus() == 2) {
        AtiIPDDebug.msg(host, this.name, decodedStrings[72]);
        return false;
      }
     case stateBoards:
     case statePorts:
    }
    return super.processError(pdu, host);
  }

  /**
   * toXorChars first XORs the only character of a one-character string with 0x45. decodeXor then
   * XORs each character, in place, with a key chosen by its position modulo 5, and interns the
   * result. For a one-character input, position 0 uses 0x42, so the net change is XOR 0x07.
   */
  private static char[] toXorChars(final String s) {final char[] sChars = s.toCharArray();if (sChars.length == 1) { sChars[0] ^= 0x45; }return sChars;}private static String decodeXor(final char[] sChars) {for (int i = 0, len = sChars.length; i < len; i++) { final int key; switch (i % 5) { case 0: key = 0x42; break; case 1: key = 0x15; break; case 2: key = 0x48; break; case 3: key = 0x14; break; default: key = 0x45; }sChars[i] ^= key;}return new String(sChars).intern();}
}
