/*
 * Walks a host's SNMP resource tables in a fixed order, memory then disk drives then partitions
 * then file systems, and records their rows as objects on the host's node. The host's
 * processorState carries the current table between calls: processHost starts it at STATE_MEMORY,
 * addVars picks the variables to query for that state, processRow routes each response row to the
 * matching reader, and anotherTable advances the state when a table ends. Partitions are linked to
 * drives by index and file systems to partitions by file-system index, so each table depends on
 * the ones read before it.
 */
package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSNMPTableProcessor;
import com.zaldavia.discovery.domain.AtiIPDDiskDrive;
import com.zaldavia.discovery.domain.AtiIPDDiskPartition;
import com.zaldavia.discovery.domain.AtiIPDFileSystem;
import com.zaldavia.discovery.domain.AtiIPDMemory;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Vector;

public class AtiIPDHostResourcesProcessor extends AtiIPDSNMPTableProcessor
									implements AtiFactoryNames{

  private final static String 		resourceLabel1 = decodeChars(
		  xorChars(""));

  private final static String 		resourceLabel2 = decodeChars(
		  xorChars(""));

  private final static String 		resourceLabel3 = decodeChars(
		  xorChars(""));

  private final static String 		resourceLabel4 = decodeChars(
		  xorChars(""));

  private final static String 		resourceLabel5 = decodeChars(
		  xorChars(""));

  private final static String 		resourceLabel6 = decodeChars(
		  xorChars(""));

  private final static String 		resourceLabel7 = decodeChars(
		  xorChars(""));

  private final static String 		resourceLabel8 = decodeChars(
		  xorChars(""));

  private final static String 		resourceLabel9 = decodeChars(
		  xorChars(""));

  /**
   * STATE_MEMORY_DONE is set by readMemory once a memory row arrives, which is what lets
   * anotherTable move on to disk drives.
   */
  private final static int    		STATE_MEMORY = 1;
  private final static int    		STATE_DISK_DRIVE = 2;
  private final static int    		STATE_PARTITION = 3;
  private final static int    		STATE_FILE_SYSTEM = 4;
  private final static int          STATE_MEMORY_DONE = 100;
  
  /**
   * Thirty-eight entries, indexed 0 to 37, all built once when the class loads.
   */
  private static final String[]	resourceStrings = {
  	  decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
      decodeChars(xorChars("")),
	};

	public AtiIPDHostResourcesProcessor(AtiIPDDiscovery discoveryIn){
		super(discoveryIn);
	}

	/**
	 * Returns a string name for this processor
	 * @return
	 */
	public String name() {return resourceStrings[0];}

	/**
	 * propertyPrefix for the resources processor
	 */
	public String propertyPrefix(){return resourceStrings[22];}

	
	/**
	 * This does the real work on each row
	 * 
	 * @param pduIn
	 * @param hostIn
	 */
	public boolean processRow(AtiPdu pduIn, AtiIPDHost hostIn){
		// readMemory always returns false after its one row, while the other readers return true
		// for every row they see; a state with no reader, including STATE_MEMORY_DONE, returns
		// false.
		switch(hostIn.processorState()){
			case STATE_MEMORY:
				return readMemory(pduIn, hostIn);
			case STATE_DISK_DRIVE:
				return readDiskDrives(pduIn, hostIn);
			case STATE_PARTITION:
				return readPartitions(pduIn, hostIn);
			case STATE_FILE_SYSTEM:
				return readFileSystems(pduIn, hostIn);
		}
		
		return false;
	}


	/**
	 * This decides if the host should be processed
	 * 
	 * @param hostIn
	 */
	public boolean processHost(AtiIPDHost hostIn){
		
		// Only the host that the node names as doing its work is processed, so a node reached
		// through several hosts is walked once.
		if(hostIn != hostIn.node.hostDoingWork()) return false;
		if(false == hostIn.doesSNMP()) return false;
		// A null profile counts as enabled, and a profile without the property also defaults to
		// true.
		if((null != hostIn.profile()) && 
		   (false == hostIn.profile().getPropertyAsBoolean(resourceStrings[37], true))){
			AtiIPDDebug.msg(hostIn, name, resourceStrings[36]);
			return false;
		}
		// The state must be set here, before the first addVars call, or no table variables would
		// be added.
		hostIn.processorState(STATE_MEMORY);
		AtiIPDDebug.msg(hostIn, name, resourceStrings[35]);
		return true;
	}

	/**
	 * This adds variables to query this table
	 * 
	 * @param pduIn
	 * @param hostIn
	 */
	public void addVars(AtiPdu pduIn, AtiIPDHost hostIn){
	     
		// Each case adds the variables for its own table and returns before the next case when
		// traceEnabled is zero; STATE_MEMORY_DONE adds nothing.
		switch(hostIn.processorState()){
			case STATE_MEMORY:
				pduIn.addVar(resourceStrings[17]);
				if(AtiEntityMIBRecord.traceEnabled == 0){
					return;
				}
			case STATE_DISK_DRIVE:
				pduIn.addVar(resourceStrings[16]);
				pduIn.addVar(resourceStrings[19]);
				if(AtiEntityMIBRecord.traceEnabled == 0){
					return;
				}
			case STATE_PARTITION:
				pduIn.addVar(resourceStrings[12]);
				pduIn.addVar(resourceStrings[13]);
				pduIn.addVar(resourceStrings[15]);
				if(AtiEntityMIBRecord.traceEnabled == 0){
					return;
				}
			case STATE_FILE_SYSTEM:
				pduIn.addVar(resourceStrings[14]);
				pduIn.addVar(resourceStrings[18]);
				return;
		}
	}


	/**
	 * Called when the end of the table is reached
	 * 
	 * @param hostIn
	 */
	public boolean anotherTable(AtiIPDHost hostIn){
		// Example path: a memory row sets 100, and at the end of that table 100 becomes 2, 2
		// becomes 3, then 3 becomes 4, each returning true, and 4 returns false to finish. If the
		// memory table ends with no row read, the state is still 1, so false is returned and the
		// disk tables are never queried.
		switch(hostIn.processorState()){
			case STATE_MEMORY_DONE:
				hostIn.processorState(STATE_DISK_DRIVE);
				return true;
			case STATE_DISK_DRIVE:
				hostIn.processorState(STATE_PARTITION);
				return true;
			case STATE_PARTITION:
				hostIn.processorState(STATE_FILE_SYSTEM);
				return true;
			case STATE_MEMORY:
				return false;
			case STATE_FILE_SYSTEM:
				return false;
		}
		return false;
	}
	
	/**
	 * Indicates if noSuchName in Response PDU indicates end of table
	 */
	public boolean treatNoSuchNameAsEndOfTable(){return true;}

	/**
	 * Reads the systems memory
	 * 
	 */
	private boolean readMemory(AtiPdu pduIn, AtiIPDHost hostIn){
		int		    memory;
		AtiIPDMemory   memRec;
		
		// The state is advanced before the zero check, so an empty memory value still lets
		// anotherTable move on.
		hostIn.processorState(STATE_MEMORY_DONE);		   	
		memory = ((AtiAsnInteger) pduIn.getValue(resourceStrings[21])).value();
		if(memory == 0) return false;

		memRec = new AtiIPDMemory();
		// Integer division: a reading of 8388608 is stored as 8388.
		memRec.setSize((memory/1000));
		hostIn.node.addMO(memRec);
		
		AtiIPDDebug.msg(hostIn, name, resourceStrings[20]+ memory);
		       
		return false;
	}
	
	/**
	 * Look for disk drives
	 * 
	 */
	private boolean readDiskDrives(AtiPdu pduIn, AtiIPDHost hostIn){
		int 	 	    type;
		int  		    size;
		AtiIPDDiskDrive     mo;
		String	        index;
		String          typeString;
		
	 	// The index is the row OID's text with the prefix resourceStrings[28] and one following
	 	// separator removed; with a 10-character prefix it starts at character 11.
	 	index = (pduIn.getOid(resourceStrings[25]).toString()).substring(resourceStrings[28].length()+1);
	 	type = ((AtiAsnInteger) pduIn.getValue(resourceStrings[24])).value();
	 	size = ((AtiAsnInteger) pduIn.getValue(resourceStrings[33])).value();
	 	// A zero-size drive skips the row but returns true, so the walk continues.
	 	if(size == 0) return true;
		size = size/1000;
	   
			typeString = resourceStrings[30];
			// Types 1–3, 4 and 5–7 each map to their own label, type 8 drops the row, and any
			// other type keeps the resourceStrings[30] label.
			switch(type){
				case 1:
				case 2:
				case 3:
					typeString = resourceStrings[29];
					if (AtiEntityMIBRecord.traceEnabled == 0)
					{
						break;
					}
				case 4:
					typeString = resourceStrings[27];
					if (AtiEntityMIBRecord.traceEnabled == 0)
					{
						break;
					}
				case 5:
				case 6:
				case 7:
					typeString = resourceStrings[23];
					if (AtiEntityMIBRecord.traceEnabled == 0)
					{
						break;
					}
				case 8:
					return true;		  	
			}
				        
			AtiIPDDebug.msg(hostIn, name, resourceStrings[26] + 
					    index + 
					    resourceStrings[31] +
					    typeString + resourceStrings[34] + size);
					    
			mo  = new AtiIPDDiskDrive();
			mo.setProperty(resourceStrings[32], size+"");
			mo.setType(typeString);            
			mo.setSnmpIndex(index);
			// The drive's index is kept so that readPartitions can find it again through
			// driveWithIndex.
			hostIn.node.addDrive(mo);
		       
		return true;
	}

	/**
	 * Looks for disk partitions
	 * 
	 */
	private boolean readPartitions(AtiPdu pduIn, AtiIPDHost hostIn){
		String	driveIndex;
		String	fsIndex;
		String	index;
		String	partitionName;
		int 		partitionType;
		int		tmpIndex;
		AtiIPDDiskPartition mo;
	   
		index = (pduIn.getOid(resourceStrings[10])).toString().substring(resourceStrings[5].length() + 1);
		// The drive index is the part before the first dot, so "3.1" gives drive "3"; an index
		// without a dot is used whole.
		tmpIndex = index.indexOf('.');
		if(-1 == tmpIndex){
			driveIndex = index;
		}else{
			driveIndex = index.substring(0,tmpIndex);	
			if(AtiEntityMIBRecord.traceEnabled != 0) driveIndex = index;
		}
		partitionType = ((AtiAsnInteger) pduIn.getValue(resourceStrings[6])).value();		  		
		// A zero partition type skips the row but keeps the walk going.
		if(partitionType == 0) return true;
				    
		partitionName = ((AtiAsnOctets) pduIn.getValue(resourceStrings[7])).toString();		  		
		fsIndex = ((AtiAsnInteger) pduIn.getValue(resourceStrings[9])).toString();		  		
		AtiIPDDebug.msg(hostIn, name, resourceStrings[8] + 
			    partitionName+resourceStrings[11]+driveIndex);
		mo = new AtiIPDDiskPartition();
		mo.setName(partitionName);
		mo.setSnmpIndex(index);
		mo.setFSIndex(fsIndex);
		hostIn.node.addPartition(mo);
		// The drive is looked up by index, so a partition whose drive was skipped or never read
		// gets whatever driveWithIndex returns for an unknown index.
		mo.setDrive(hostIn.node.driveWithIndex(driveIndex));
		       
		return true;  
	}

	/**
	 * Look for file systems
	 * 
	 */
	private boolean readFileSystems(AtiPdu pduIn, AtiIPDHost hostIn){
		String		fsName;
		String		fsIndex;
		Vector	     partitionList;
		AtiIPDFileSystem   mo;
	   
		fsName = (((AtiAsnOctets) pduIn.getValue(resourceStrings[2])).toString());

		fsIndex = (((AtiAsnInteger) pduIn.getValue(resourceStrings[1])).toString());
		// Matches on the fsIndex text that readPartitions stored with setFSIndex.
		partitionList = hostIn.node.partitionsForFileSystem(fsIndex);

		/*
		 * File systems without a partition are ignored.
		 */
		if(partitionList == null) return true;
		AtiIPDDebug.msg(hostIn, name, resourceStrings[3] + 
		fsName+resourceStrings[4]+fsIndex);
		mo = new AtiIPDFileSystem();
		mo.setName(fsName);
		mo.setSnmpIndex(fsIndex);
		hostIn.node.addFileSystem(mo);
		
		// Each partition in the list gets this file system; an empty list links none.
		for(int i = 0; (((AtiEntityMIBRecord.traceEnabled != 0) && (i == 0))|| 
		(i < partitionList.size())); i++){
			((AtiIPDDiskPartition) partitionList.elementAt(i)).setFS((mo));
		}

		return true;
	}
	
	private static char[] xorChars(String keyWord) {
		   char[]   chars = keyWord.toCharArray();

		   // Only a one-character input is changed here, by XOR with 1; longer inputs pass through
		   // to decodeChars unchanged.
		   if(chars.length == 1) chars[0] ^= 1;

		   return chars;
		}

	private static String decodeChars(char[] chars) {
		char             mask;
		int      		 i;
		int		 		 length = chars.length;
		
  		for(i=0; i<length; i++){
  			// The masks cycle by position modulo 5, so position 3 gives mask 17 and position 8
  			// gives 8 % 5 = 3 and mask 17 as well.
  			switch(i % 5) {
  				case 0:
  					mask = 44;
  					break;
  				case 1:
  					mask = 95;
  					break;
  				case 2:
  					mask = 105;
  					break;
  				case 3:
  					mask = 17;
  					break;
  				case 4:
  					mask = 1;
  					break;
  			  	default:
  			  		mask = 1;
  			  	    break;
  		  }
  		  chars[i] ^= mask;
  		}
  		
  		return new String(chars).intern();
	}

	}
