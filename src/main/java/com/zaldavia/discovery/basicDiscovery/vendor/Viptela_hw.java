/*
 * Collects hardware, interface and ARP data from a device over SNMP, moving through three states:
 * system, interfaces and ARP. In each state, addVars puts that state's OIDs into the request, and
 * processRow sends each reply row to the matching handler. The system handler fills in the node's
 * OS, memory, CPUs, board and hardware type. The interface handler updates interfaces already on
 * the node and adds IP addresses. The ARP handler feeds the shared ARP cache and can widen
 * discovery to the addresses it finds. The hardware and board name tables are static and shared by
 * all instances.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDCPU;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDMemory;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiProperties;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;

public class Viptela_hw extends AtiVendorExtension implements AtiFactoryNames {

	
	// Generic
	private static final int[] osTypeOid;
	private static final int[] osVersionOid;
	
	// Hardware
	private static final int[] memorySizeOid;
	private static final int[] cpuUsageOid;
	private static final int[] cpuLoadOid;
	private static final int[] boardTypeOid;
	private static final int[] hwTypeOid;
	private static final int[] cpuCountOid;
	
	// Interface
	private static final int[] ifDescrOid;
	private static final int[] ifAliasOid;
	private static final int[] ifPropertyOid;
	private static final int[] ifIndexOid;
	private static final int[] ifMacOid;
	private static final int[] ifSpeedOid;

	private static final int[] arpMacOid;
	private static final int[] arpTypeOid;

	/**
	 * These state values also index checkForTable, so they must stay within 0 to numStates-1.
	 */
	private static final int STATE_SYSTEM = 0;
	private static final int STATE_INTERFACES = 1;
	private static final int STATE_ARP = 2;
	
	private boolean expandToAddresses;
	
	// Translation tables.
	static Hashtable<Integer,String> hwTypeNames;
	static Hashtable<Integer,String> boardTypeNames;

	static {
		osTypeOid = new int[] {};
		osVersionOid = new int[] {};
		memorySizeOid = new int[] {};
		cpuUsageOid = new int[] {};
		cpuLoadOid =		new int[] {};
		boardTypeOid = new int[] {};
		hwTypeOid = new int[] {};
		cpuCountOid = new int[] {};
		
		ifDescrOid = new int[] {}; 
		ifAliasOid = new int[] {};
		ifPropertyOid = new int[] {};
		ifIndexOid = new int[] {};
		ifMacOid = new int[] {};
		ifSpeedOid = new int[] {};
		
		arpMacOid = new int[] {};
		arpTypeOid = new int[] {};
		
		// Read the enums
		synchronized(AtiDiscoveryState.getState().fileLock) {
			// The parse runs under the shared discovery file lock, and the null check skips it
			// when the tables are already filled.
			if(hwTypeNames == null) {
				AtiIPDDebug.msg(decodeString(toCharArray("")),decodeString(toCharArray("")));
				hwTypeNames = new Hashtable<Integer,String>();
				parseNumericEnumFile(decodeString(toCharArray("")),hwTypeNames,decodeString(toCharArray("")));
				boardTypeNames = new Hashtable<Integer,String>();
				parseNumericEnumFile(decodeString(toCharArray("")),boardTypeNames,decodeString(toCharArray("")));
			}
		}
	}

	@Override
	public void finishedHost(AtiIPDHost host) {
		super.finishedHost(host);
	}

	@Override
	public boolean processHost(AtiIPDHost host) {
		return super.processHost(host);
	}

	@Override
	public void initialize() {
		super.initialize();
		// Only the interface and ARP states are flagged as tables; the system state is read as a
		// single set of values.
		numStates = 3;
		checkForTable = new boolean[numStates];
		checkForTable[STATE_SYSTEM] = false;
		checkForTable[STATE_INTERFACES] = true;
		checkForTable[STATE_ARP] = true;
		
		// Read from configuration; it is used only in processArpRow, and only together with the
		// agent's connectivity setting.
		expandToAddresses = AtiProperties.config().getPropertyAsBoolean(stringTable[0],stringTable[1]);
	}

	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
		// A state with no case here returns true without doing anything.
		switch(currentState) {
		case STATE_SYSTEM:
			return processSystemRow(pdu, host);
		case STATE_ARP:
			return processArpRow(pdu, host);
		case STATE_INTERFACES:
			return processInterfaceRow(pdu, host);
		}
		return true;
	}
	

	
	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host) {
		// When the control flag is non-zero, the cases below fall through, so the system state
		// also requests the interface and ARP OIDs, and the interface state also requests the ARP
		// OIDs.
		boolean all = DiscoveryProtocolConnection.controlFlag!=0;
		
		switch(currentState) {
		case STATE_SYSTEM:
			pdu.addVar(osTypeOid);
			pdu.addVar(osVersionOid);
			pdu.addVar(memorySizeOid);
			pdu.addVar(cpuUsageOid);
			pdu.addVar(cpuLoadOid);
			pdu.addVar(boardTypeOid);
			pdu.addVar(hwTypeOid);
			pdu.addVar(cpuCountOid);
			if(!all) break;
			
		case STATE_INTERFACES:
			pdu.addVar(ifDescrOid);
			pdu.addVar(ifAliasOid);
			pdu.addVar(ifPropertyOid);
			pdu.addVar(ifIndexOid);
			pdu.addVar(ifMacOid);
			pdu.addVar(ifSpeedOid);	
			if(!all) break;
					
		case STATE_ARP:
			pdu.addVar(arpMacOid);
			pdu.addVar(arpTypeOid);
			break;
		}		
	}
		
	
	/**
	 * Takes a 17-character MAC with a separator after every pair and keeps the six pairs at
	 * offsets 0, 3, 6, 9, 12 and 15, whatever the separator is. For example, "0a:1b:2c:3d:4e:5f"
	 * becomes "0A1B2C3D4E5F". Any other length returns null.
	 */
	private String normalizeMac(String mac) {
		if(mac == null || mac.length() != 17) {
			return null;
		}
		String mac2 = mac.subSequence(0, 2) + "" + mac.subSequence(3, 5) + "" + mac.subSequence(6, 8)+
					"" + mac.subSequence(9, 11) + "" + mac.subSequence(12, 14) + "" + mac.subSequence(15, 17);

		return mac2.toUpperCase();
	}
	
	private boolean processArpRow(AtiPdu pdu, AtiIPDHost host) {
		
		int type = pdu.getValueAsInt(arpTypeOid);
		// Rows whose type is 2 are skipped before their MAC is read.
		if(2 == type) return true;
		
		String mac = normalizeMac(pdu.getValueAsString(arpMacOid));
		
		// Returns null from normalizeMac, and a MAC equal to that one constant, are both skipped.
		if(mac == null || mac.equals(stringTable[4])) return true;

		int indexes[] = pdu.indexPortionArrayOf(arpMacOid);
		// indexes[1] is treated as a length: skipping it plus the two leading entries reaches the
		// next length field. For example, if indexes[1] is 3, then nextIndex is 5. indexes[5] must
		// be 4, and the address is read starting at indexes[6]. Any other value is logged and the
		// row is skipped.
		int nextIndex = indexes[1] + 2;
		if(4 != indexes[nextIndex]) {
			AtiIPDDebug.msg(host, name,stringTable[3]+indexes);
			return true;
		}
		
		String ip = AtiConvert.intsToIPAddr(indexes, nextIndex+1);
		
		AtiIPDDebug.msg(host, name,stringTable[2]+mac+stringTable[5]+ip);
		AtiDiscoveryState.getState().arpCache.addToArpCache(ip,mac,null);
		
		
		// Expansion needs both the agent's connectivity setting and the expandToAddresses
		// property.
		if(processor.agent().expandUsingConnectivity() && expandToAddresses){
			processor.agent().expandToAddress(host,ip);
		}
				
		return true;		
	}
	
	
	private boolean processInterfaceRow(AtiPdu pdu, AtiIPDHost host) {
		
		int index = (int)pdu.getValueAsLong(ifIndexOid);
		// Only interfaces the node already has are updated; an unknown index is logged and the row
		// is skipped.
		AtiIPDInterface iface = host.node.interfaceWithIndex(index);
		
		if(iface == null) {
			AtiIPDDebug.msg(host, name ,stringTable[18]+index);
			return true;
		}
		// The interface name comes from the row's index portion, converted to text starting at
		// offset 2.
		int[] desc = pdu.indexPortionArrayOf(0, ifDescrOid);	
		iface.setIfName(AtiConvert.intsToString(desc,2));
		
		String prop = pdu.getValueAsString(ifPropertyOid);
		if(prop != null && prop.length() > 0){
			iface.setProperty(stringTable[15], prop);
		}
		
		String mac = normalizeMac(pdu.getValueAsString(ifMacOid));
		
		// A MAC that fails to normalize, or that equals this constant, leaves the interface MAC
		// unchanged.
		if(mac!= null && !mac.equals(stringTable[16])) iface.setMACAddress(mac);
			
		long speed = pdu.getValueAsLong(ifSpeedOid);
		// A speed of zero or less is ignored.
		if(speed>0) iface.setSpeed(speed);
		
		String descr = pdu.getValueAsString(ifDescrOid);
		if(descr != null && descr.length() > 0){
			int slashIndex = descr.indexOf('/');
			if(-1 != slashIndex){					
				String addr = descr.substring(0,slashIndex);

				String mask = AtiConvert.subnetMaskFromMaskSizeString(descr.substring(slashIndex+1));
				
				// The index, address and mask vectors are appended together, so entries at the
				// same position belong together.
				host.node.ipInterfaceIndexes().addElement(new Integer(index));
				host.node.ipAddresses().addElement(addr);
				host.node.ipMasks().addElement(mask);
				AtiIPDDebug.msg(host, name ,stringTable[13]+descr+stringTable[17]+index);
			}
		}
		
		// The alias is only logged
		String alias = pdu.getValueAsString(ifAliasOid);
		// The alias is logged only when the description is also non-empty.
		if(descr != null && descr.length() > 0 && alias != null && !alias.equals("")){
			AtiIPDDebug.msg(host, name ,stringTable[14]+alias +stringTable[12]+ index);
		}
		
		return true;
	}
	
	private boolean processSystemRow(AtiPdu pdu, AtiIPDHost host) {
		
		String type = pdu.getValueAsString(osTypeOid);
		String version = pdu.getValueAsString(osVersionOid);
		// The OS is set only when both type and version are present.
		if(version !=null && type != null ){
			host.node.os().setType(type);
			host.node.os().setVersion(version);
			AtiIPDDebug.msg(host,name,stringTable[8]+ type + stringTable[7] + version);
		}
		
		// Memory
		
		String memStr = pdu.getValueAsString(memorySizeOid);
		int size = 0;
		
		// A null or non-numeric value leaves size at 0, so no memory object is added.
		try{ size =Integer.parseInt(memStr); } catch(Exception e){}
		if(0 != size) {
			// Integer division truncates. For example, 8000000 becomes 8000, and 999 becomes 0.
			size = size / 1000;	
			AtiIPDMemory mem = new AtiIPDMemory();
			mem.setSize(size);
			host.node.addMO(mem);	
			
			AtiIPDDebug.msg(host, name ,stringTable[11] + size);
		}
		// CPU
		
		long cpuCount = 0;
		
		// If the count cannot be read, a message is logged and the count stays 0, so no CPUs are
		// added.
		try{ cpuCount = pdu.getValueAsLong(cpuCountOid); } catch(Exception e){
			AtiIPDDebug.msg(host, name ,stringTable[6]);
		}
		if(cpuCount >0) {
			// One CPU object is added per count, with SNMP indexes 1 through cpuCount. For
			// example, a count of 4 gives indexes 1, 2, 3 and 4.
			for(int cpuIndex = 1; cpuIndex <= cpuCount; cpuIndex++) {
				AtiIPDCPU cpu = new AtiIPDCPU();
				cpu.setSnmpIndex(cpuIndex);	
				host.node.addMO(cpu);
			}
		}
		
		// Board
		
		int boardTypeInt = pdu.getValueAsInt(boardTypeOid);
		// A board type of 3 adds no board; any other value adds one board at index 0.
		if(3 != boardTypeInt){
		
			String boardType = boardTypeNames.get(new Integer(boardTypeInt));
			// Unknown codes get the prefix constant followed by the number.
			if(boardType == null) boardType = stringTable[10] + boardTypeInt + "";
			
			AtiIPDBoard board = new AtiIPDBoard();
			board.setIndex(0);
			board.setType(boardType);
			host.node.addBoard(board);
		}		

		// HwType

		int hwTypeInt = pdu.getValueAsInt(hwTypeOid);
		
		String hwType = hwTypeNames.get(new Integer(hwTypeInt));
		// The hardware type is always set, using the same fallback as for boards when the code is
		// not in the table.
		if(hwType == null) hwType = stringTable[9] + hwTypeInt + "";
		host.node.setType(hwType);
		
		// Returns false, unlike the interface and ARP handlers, which return true for every row.
		return false;
	}

	// String constants are stored XOR-encoded and decoded on class load
	private static final String stringTable[] = new String[]{decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray("")),decodeString(toCharArray(""))};  private static char[] toCharArray(String s) {    char[] c = s.toCharArray();    if(c.length==1) { c[0] ^=10; }    return c;  }  private static String decodeString(char[] c) {	    int length=c.length;	    int index=0;	    int key=0;    for ( index = 0;(length = length)>index; index++ ) {switch (index % 5) {		case 0: key=37;     break;		case 1: key=122;     break;		case 2: key=46;     break;		case 3: key=62;     break;	    default: key=10;     break;	    }c[index] = (char) (((int)c[index]) ^ ((int)key)); }return new String(c).intern();}}
