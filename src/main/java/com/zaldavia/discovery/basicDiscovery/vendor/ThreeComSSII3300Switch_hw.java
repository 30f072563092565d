/*
 * Discovers a switch's boards, ports and interface MAC addresses over SNMP, as a vendor extension
 * that runs two table states in turn, GET_CARD then GET_PORT. addVars picks the columns to request
 * for the current state, and processRow sends each returned row to processBoardRow or
 * processPortRow, which add boards and ports to host.node. The first board is held in pendingBoard
 * with osVersion until a second board row releases it; if none does, finishedHost uses it for the
 * node and OS settings. processHost sets the node type and rewrites Ethernet MAC addresses before
 * the superclass runs. All string constants are built once, at class load.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Hardware discovery for the 3Com switch: boards, ports and
 * interface MAC addresses.
 */
public class ThreeComSSII3300Switch_hw extends AtiVendorExtension implements AtiSnmpConsts {

    /**
     * Counts board rows seen and doubles as the board index, so the first board gets index 1; rows
     * from the fifth on are refused.
     */
    private int boardCount = 0;
    /**
     * Holds the first board until a later board row adds it, or until finishedHost reads it.
     */
    AtiIPDBoard pendingBoard = null;
    String osVersion = null;


    /**
     * State indices used by addVars and processRow, and as slots in checkForTable, sized by
     * numStates in initialize.
     */
    protected static final int GET_CARD = 0;
    protected static final int GET_PORT = 1;

	/**
	 * Filled only by initializeAllLookups, which replaces the whole table each time it is called.
	 */
	private static Hashtable boardTypeMap = null;

	/**
	 * Each constant passes through toCharArray and then decodeString once, in static initializer
	 * order.
	 */
	private static final String keyOne; static { String s = ""; keyOne = decodeString(toCharArray(s)); }
	private static final String keyTwo; static { String s = ""; keyTwo = decodeString(toCharArray(s)); }
	private static final String keyThree; static { String s = ""; keyThree = decodeString(toCharArray(s)); }
	private static final String keyFour; static { String s = ""; keyFour = decodeString(toCharArray(s)); }
	private static final String keyFive; static { String s = ""; keyFive = decodeString(toCharArray(s)); }
	private static final String[] lookupStrings;
	static {
		int i = 0;
		// Holds 48 entries, indices 0 to 47, in the order assigned below; every lookupStrings
		// index used in this class depends on that order.
		String[] ss = new String[48];
		ss[i] = decodeString(toCharArray("")); i++;
		ss[i] = decodeString(toCharArray("")); i++;
		ss[i] = decodeString(toCharArray("")); i++;
		ss[i] = decodeString(toCharArray("")); i++;
		ss[i] = decodeString(toCharArray("")); i++;
		ss[i] = decodeString(toCharArray("")); i++;
		ss[i] = decodeString(toCharArray("")); i++;
		ss[i] = decodeString(toCharArray("")); i++;
		ss[i] = decodeString(toCharArray("")); i++;
		ss[i] = decodeString(toCharArray("")); i++;
		ss[i] = decodeString(toCharArray("")); i++;
		ss[i] = decodeString(toCharArray("")); i++;
		ss[i] = decodeString(toCharArray("")); i++;
		ss[i] = decodeString(toCharArray("")); i++;
		ss[i] = decodeString(toCharArray("")); i++;
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); i++; 
		ss[i] = decodeString(toCharArray("")); 
		lookupStrings = ss;
	}

	/**
	 * Puts 14 key/value pairs, all taken from lookupStrings, into a fresh Hashtable.
	 */
	public static void initializeAllLookups(){
		ThreeComSSII3300Switch_hw.boardTypeMap = new Hashtable();
		boardTypeMap.put(lookupStrings[17], lookupStrings[21]);
		boardTypeMap.put(lookupStrings[25], lookupStrings[27]);
		boardTypeMap.put(lookupStrings[39], lookupStrings[32]);
		boardTypeMap.put(lookupStrings[26], lookupStrings[19]);
		boardTypeMap.put(lookupStrings[20], lookupStrings[12]);
		boardTypeMap.put(lookupStrings[22], lookupStrings[34]);
		boardTypeMap.put(lookupStrings[30], lookupStrings[14]);
		boardTypeMap.put(lookupStrings[35], lookupStrings[37]);
		boardTypeMap.put(lookupStrings[15], lookupStrings[24]);
		boardTypeMap.put(lookupStrings[18], lookupStrings[28]);
		boardTypeMap.put(lookupStrings[31], lookupStrings[38]);
		boardTypeMap.put(lookupStrings[33], lookupStrings[29]);
		boardTypeMap.put(lookupStrings[36], lookupStrings[13]);
		boardTypeMap.put(lookupStrings[16], lookupStrings[23]);
	}

	static{
		// Must stay below the lookupStrings initializer, because static blocks run in source order
		// and lookupStrings would still be null here otherwise.
		initializeAllLookups();
	}

	@Override
	public void addVars(AtiPdu p, AtiIPDHost h) {
		// GET_CARD always asks for four columns and adds the GET_PORT column too when controlFlag
		// is nonzero; any other state adds nothing.
		switch( currentState ) {
		  case GET_CARD: {
			  p.addVar(lookupStrings[40]);
			  p.addVar(lookupStrings[41]);
			  p.addVar(lookupStrings[42]);
			  p.addVar(lookupStrings[43]);
			  if (DiscoveryProtocolConnection.controlFlag != 0) {
				  p.addVar(lookupStrings[44]);
			  }
			  break;
		  }
		  case GET_PORT: {
			  p.addVar(lookupStrings[44]);
			  break;
		  }
		  default: {
			  break;
		  }
		}
    }

    @Override
    public boolean processHost(AtiIPDHost host) {
        // The node type is set to this extension's name before the MAC rewrite and the superclass
        // processing.
        host.node.setType( name );
        // each port's MAC address is the base MAC address plus its bridge port index
	    fixInterfaceMacAddresses( host );

	    return super.processHost(host);
    }
    /**
     * Corrects the interface MAC addresses: the base address is taken from the
     * first Ethernet interface that reports one, and each Ethernet interface
     * with a positive bridge port index gets base address + bridge port index.
     * @param host
     */
	private void fixInterfaceMacAddresses(AtiIPDHost host) {
		// Stays 0 when no interface has a MAC address, and each new address is then just the
		// bridge port index.
		long cached_mac = 0;
		Enumeration eIf = host.node.interfaces();
		while(eIf.hasMoreElements()){
			// grab the Cached MAC address
			AtiIPDInterface iface = (AtiIPDInterface)eIf.nextElement();
			// With controlFlag nonzero, non-Ethernet interfaces are considered as well.
			if (!iface.isEthernet() && DiscoveryProtocolConnection.controlFlag == 0) {
				continue;
			}
			String strMacAddress = iface.macAddress();
			if (null == strMacAddress || strMacAddress.length() == 0) {
				continue;
			}
			// parseLong in base 16 accepts only hex digits, so a MAC string containing separators
			// throws NumberFormatException.
			cached_mac = Long.parseLong(strMacAddress , 16);
			AtiIPDDebug.msg(host, name, new StringBuilder(lookupStrings[47]).append(Long.toString(cached_mac,16).toUpperCase()).toString());
			// Only the first qualifying interface supplies the base address.
			break;
		}

		Enumeration e = host.node.interfaces();
		while(e.hasMoreElements()){
			// grab Port Bridge Index
			AtiIPDInterface iface = (AtiIPDInterface)e.nextElement();
			if (!iface.isEthernet() && DiscoveryProtocolConnection.controlFlag == 0) {
				continue;
			}
			String bridgeIndex = iface.bridgePortIndex();
			// A null index is always skipped; an empty one is skipped only while controlFlag is
			// zero.
			if (null == bridgeIndex || (bridgeIndex.length() == 0 && DiscoveryProtocolConnection.controlFlag == 0)) {
				continue;
			}
			int index = Integer.parseInt(bridgeIndex);
			if(index<=0 && DiscoveryProtocolConnection.controlFlag==0){
				continue;
			}
			// Example: base 001122334400 plus index 5 gives "1122334405", ten digits, which the
			// loop below pads to "001122334405".
			String retAddr = Long.toString((cached_mac + index), 16 ).toUpperCase();
			// pad with leading zeros to a full 12-digit address
			boolean padded = false;
			// Prepends zeros one at a time until there are at least 12 digits; a longer string is
			// set unchanged.
			while(!padded){
				if(retAddr.length() >= 12){
					iface.setMACAddress( retAddr );
					AtiIPDDebug.msg(host, name, new StringBuilder(lookupStrings[46]).append(retAddr).append(lookupStrings[45]).append(iface.index()).toString());
					padded = true;
				}else{
					retAddr = new StringBuilder("0").append(retAddr).toString();
				}
			}
		}
	}

    @Override
    public void finishedHost(AtiIPDHost host) {
        // Non-null only when the first board row was held back and no later board row released it;
        // that board is never added, but its type becomes the node type.
        if( pendingBoard != null ){
          // 'default' board
          host.node.os().setType(lookupStrings[0]);
          host.node.os().setVersion(osVersion);
          host.node.setType(pendingBoard.type());
        }
        super.finishedHost(host);
    }

    @Override
    public boolean processRow(AtiPdu p,  AtiIPDHost host){
        boolean result = true;
        // Any other state leaves result true.
        switch( currentState ){
          case GET_CARD:{
	          result = processBoardRow(p, host);
	          break;
          }
          case GET_PORT:{
	          result = processPortRow(p, host);
              break;
          }
        }
	    return result;
    }

    private boolean processBoardRow(AtiPdu p, AtiIPDHost host){
        // The count rises before the limit check, so the fifth and later rows still log their
        // serial and then return false.
        boardCount++;
	    AtiAsnInteger boardNumber = (AtiAsnInteger)p.getValue(lookupStrings[5]);
        AtiAsnOctets serialNumber = (AtiAsnOctets)p.getValue(lookupStrings[7]);
        String sn = serialNumber.toString();
		AtiIPDDebug.msg(host, name, new StringBuilder(lookupStrings[2]).append(sn).toString());
		if(boardCount>=5)
			return false;
	    String boardType = (String)boardTypeMap.get(boardNumber.toString());
	    // the model lookup is not used; the board type always comes from the description
	    boardType = null;
	    if(boardType == null){
		    AtiAsnOctets desc = (AtiAsnOctets)p.getValue(lookupStrings[6]);
		    boardType = desc.toString();
		    // Exactly seven characters are cut, whatever the length of the prefix tested.
		    if((null!=boardType)&&(boardType.startsWith(lookupStrings[3])))
		    	boardType=boardType.substring(7);
		    // An empty description is logged as an error together with the board number and
		    // replaced by a fixed fallback type.
		    if(null==boardType|| boardType.length()==0){
			    AtiIPDError.msg(host, name, new StringBuilder(lookupStrings[4]).append(boardNumber).toString());
			    boardType = lookupStrings[8];
		    }

	    }
	    AtiIPDBoard board = new AtiIPDBoard();
	    board.setIndex(boardCount);
	    board.setOverIndex(0); // Assume ALWAYS 0 (zero)
	    board.setInternalName(sn);
	    board.setSerial(sn);
	    board.setType(boardType);
	    // Only the first row is held; while controlFlag is zero it returns here without adding
	    // anything.
	    if( 1 == boardCount ){
          pendingBoard = board;
		    // get OsVersion
		    AtiAsnOctets vers = (AtiAsnOctets)p.getValue(lookupStrings[1]);
          osVersion = vers.toString();
	      if( DiscoveryProtocolConnection.controlFlag == 0 ){
              return true;
          }
      }
      // On the second row the held first board is added before the current one, so boards go in
      // with indices 1 then 2.
      if( pendingBoard != null ){
		    host.node.addBoard(pendingBoard);
		    pendingBoard = null;
      }
	  host.node.addBoard(board);
      return true;
    }

    private boolean processPortRow(AtiPdu p, AtiIPDHost host) {
	    AtiAsnInteger pifIndex = (AtiAsnInteger) p.getValue(lookupStrings[9]);
	    int ifIndex = pifIndex.value();

	    // The bridge port number is the OID with its column prefix and the following dot removed,
	    // so that prefix must match the OID exactly.
	    String bifIndex = p.getOid(lookupStrings[11]).toString().substring(lookupStrings[10].length() + 1);
	    // Only bridge ports 101 to 499 become ports; all other rows are skipped, returning true.
	    if(Integer.parseInt(bifIndex)<101||Integer.parseInt(bifIndex)>=500)
	        return true;

	    // card number from the interface index, port number from the bridge port
	    int overIdx = ifIndex / 100;
	    // Example: ifIndex 205 with bridge port 203 gives overIdx 2 and portIdx 3.
	    int portIdx = Integer.parseInt(bifIndex) % 100;

	    AtiIPDPort port = new AtiIPDPort();
	    port.setInterfaceIndex(ifIndex);
	    port.setIndex(portIdx);
	    port.setOverIndex(overIdx);
        host.node.addPort(port);
        return true;
    }

    /* Two table states: boards, then ports.
	 */
    @Override
    public void initialize(){
        super.initialize();
        // numStates sizes checkForTable, and both states are marked as table walks.
        numStates = 2;
        checkForTable = new boolean[numStates];
        checkForTable[GET_CARD]= true;
        checkForTable[GET_PORT]= true;
    }

	private static char[] toCharArray( String s ) {
		char[] cs = s.toCharArray();
		// Only a one-character string has its lowest bit flipped; longer strings pass through
		// unchanged.
		if( cs.length == 1 ) cs[0] ^= 1;
		return cs;
	}
	private static String decodeString( char[] cs ) {
		for( int i = 0, l = cs.length; i < l; ++i ) {
			// XORs each character with a five-value key cycle chosen by position modulo 5, then
			// interns the result.
			cs[i] = (char)( cs[i] ^ (i%5==0?62:i%5==1?76:i%5==2?105:i%5==3?15:1) );
		}
		return new String( cs ).intern();
	}
}
