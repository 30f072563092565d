package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/****
 * Vendor extension that walks five SNMP tables and ships disk,
 * partition and endpoint orders for the host.
 *
 */


public class SunMgmtCenter_ex extends AtiVendorExtension implements AtiFactoryNames {

   // The states of the table walk
   private static final int      stateDiskAlias = 0;
   private static final int      stateFile      = 1;
   private static final int      stateDirectory = 2;
   private static final int      stateIndex     = 3;
   private static final int      stateInteger   = 4;

   public Hashtable<String, AtiEntityOrder> diskOrders = new Hashtable<>();
   public String diskAliasName = null;

   private static final String[] strings;

   @Override
   public void addVars(AtiPdu pdu, AtiIPDHost targetHost) {
      switch (currentState) {       
        case stateDiskAlias:
            pdu.addVar(strings[22]);
            break;
        
        case stateFile:
            pdu.addVar(strings[21]);
            pdu.addVar(strings[17]);
            break;
        case stateDirectory:
            pdu.addVar(strings[19]);
            pdu.addVar(strings[16]);
        	break;    		
        case stateIndex:
        pdu.addVar(strings[18]);
       	break;
       	
       case stateInteger:
        pdu.addVar(strings[20]);

       	break; 
	}	  	
   }

   @Override
   public void finishedHost(AtiIPDHost host) {
      diskOrders.clear();
      super.finishedHost(host);
   }
   
   @Override
   public boolean processHost(AtiIPDHost host) {

      // add to entity the host will want to see

      host.node.factoryOS().put(strings[2], strings[1]);
      AtiEntityOrder order = new AtiEntityOrder(strings[5], strings[0]);
      order.put(strings[3], strings[4]);
      host.node.shipment().addOrder(order);
      return super.processHost(host);
   }

   @Override
   public boolean processRow(AtiPdu pdu, AtiIPDHost targetHost) {
      switch (currentState) {
        case stateDiskAlias:
        return processDiskAliasRow(pdu, targetHost);
        
        case stateFile:
        return processFileRow(pdu, targetHost);
        
        case stateDirectory:
        return processDirectoryRow(pdu, targetHost);
        
       	case stateIndex:
       	return processIndexRow(pdu, targetHost);
       	
       	case stateInteger:
       	return processIntegerRow(pdu, targetHost);


        default: break;
      }
      return true;
   }

  /**
   * Find the disk name for a given path name.
   * Returns the first known disk alias that starts the last
   * segment of the path, or null if there is none.
   */
  public String findDiskName(String path) {
    path = path.substring(path.lastIndexOf('/')+1);
    String diskName = null;
    for (Enumeration keys = diskOrders.keys();keys.hasMoreElements();) {
      diskName = (String) keys.nextElement();

      if (path.startsWith(diskName)) {
        return diskName;
      }
    }
    return null;
  }

   /**
   * Initializes the extension and enables all five tables
   */
   
   @Override
   public void initialize() {
      super.initialize();
     //the size of our flag
      numStates = 5;
      
      checkForTable = new boolean[numStates]; 
      
      
      //enable the states we want to check

      checkForTable[stateIndex] = true;
      checkForTable[stateDiskAlias] = true;
      checkForTable[stateInteger] = true;
      checkForTable[stateFile]= true;
      checkForTable[stateDirectory]= true;
      
   }

   /**
    *  Makes an AtiEntityOrder keyed by the row's OID index
    */

   private boolean processIndexRow(AtiPdu pdu, AtiIPDHost targetHost) {
      AtiEntityOrder order = null;
      String vstring = null;

      //get the OID value
      vstring = pdu.getOid(strings[10]).toString().
                substring(strings[9].length() + 1);

      //new  Order (Key, value);
      order = new AtiEntityOrder(strings[7], new StringBuilder().append(vstring).toString());
      AtiIPDDebug.msg(targetHost, name, new StringBuilder(strings[6]).append(vstring).toString());
      order.put(strings[8], vstring);
      targetHost.node.shipment().addOrder(order);

      return true;
   }

   private boolean processDiskAliasRow(AtiPdu pdu, AtiIPDHost targetHost) {
   	AtiEntityOrder order = null;
    String kstring = "";
    String vstring = null;
    char val;   	

    //get the value
    vstring = ((AtiAsnOctets) pdu.getValue(strings[46])).toString();
    diskAliasName = vstring;
    
    //get the OID 
    vstring = pdu.getOid(strings[37]).toString().substring(strings[40].length() + 1);

    //the OID index holds the name as a list of character codes
    AtiIPDDebug.msg(targetHost, name,
              new StringBuilder(strings[44]).append(vstring).toString());
              
    StringTokenizer st = new StringTokenizer(vstring, "");
    
    //skip the first token
    st.nextToken();
    while (st.hasMoreTokens()) {
		//loop through list of tokens

      val = (char)((new Integer(st.nextToken())).intValue());
      kstring = new StringBuilder(String.valueOf(kstring)).append(new Character(val).toString()).toString();
	}
    //kstring is the name value of the entity order
    //diskAliasName is the disk alias read from the row
    //vstring is the OID index of the row
    order = new AtiEntityOrder(strings[45], kstring);
    order.put(strings[36], strings[42]);
    order.put(strings[41], kstring);
    order.put(strings[38], diskAliasName);
    order.put(strings[39],  vstring);
    AtiIPDDebug.msg(targetHost, name, new StringBuilder(strings[43]).append(kstring).toString());
    targetHost.node.shipment().addOrder(order);

    diskOrders.put(diskAliasName,order);
    return true;
   }
   
   private boolean processIntegerRow(AtiPdu pdu, AtiIPDHost targetHost) {
   	AtiEntityOrder order = null;
    String kstring = "";
    Integer ival = null;  
      
   //get the integer value of the row
   	ival = new Integer(((AtiAsnInteger) pdu.getValue( strings[13] ) ).value());
        
   //put in entity
    order = new AtiEntityOrder(strings[12], kstring);
    order.put(strings[15], new StringBuilder().append(ival.toString()).toString());
    order.put(strings[14], kstring); //kstring = ""

    AtiIPDDebug.msg(targetHost, name,
    	      new StringBuilder(strings[11]).append(ival).toString());

    targetHost.node.shipment().addOrder(order);

   return false;
   }

   private boolean processFileRow(AtiPdu pdu, AtiIPDHost targetHost) {
      AtiEntityOrder order = null;
      AtiEntityOrder partition = null;
      AtiRelationshipOrder relation = null;
      String kstring = null;
      Object val = null;
      String vstring = null;
      String oid = null;

      //partitionPath
      val = (AtiAsnOctets) pdu.getValue(strings[52]);
      vstring = val.toString();

      //endpoint name
      val = (AtiAsnOctets) pdu.getValue(strings[58]);
      kstring = val.toString();

      // OID
      val = pdu.getOid(strings[55]);
      oid = val.toString().substring(strings[47].length() + 1);

      // find the disk that has a partition that starts with this path.
      String diskName = findDiskName(vstring);

      //ADD THE ENDPOINT
      order = new AtiEntityOrder(strings[59], kstring);
      order.put(strings[54], oid);
      AtiIPDDebug.msg(targetHost, name,
      	      new StringBuilder(strings[49]).append(kstring).toString());

      targetHost.node.shipment().addOrder(order);

      // get the name of this partition

      kstring = vstring.substring(vstring.lastIndexOf('/')+1).trim();
      partition = new AtiEntityOrder(strings[53], kstring);
      partition.put(strings[50], oid);
      AtiIPDDebug.msg(targetHost, name,
      	      new StringBuilder(strings[48]).append(kstring).toString());

      targetHost.node.shipment().addOrder(partition);

      relation = new AtiRelationshipOrder(strings[56],partition,order);
      targetHost.node.shipment().addOrder(relation);

      // find the disk that is associated with this partition and relate the two
      if (diskName != null) {
        AtiEntityOrder innerDisk = diskOrders.get(diskName);
        relation = new AtiRelationshipOrder(strings[51], innerDisk, partition);
        targetHost.node.shipment().addOrder(relation);

      //no disk found for this partition
      }  else {
        	AtiIPDError.msg(targetHost, name,
        	      new StringBuilder(strings[57]).append(diskAliasName).toString());
        }
      return true;
   }

   private boolean processDirectoryRow(AtiPdu pdu, AtiIPDHost targetHost) {
      AtiEntityOrder order = null;
      AtiEntityOrder partition = null;
      AtiRelationshipOrder relation = null;
      String kstring = null;
      Object val = null;
      String vstring = null;
      String oid = null;

      //partitionPath
      val = (AtiAsnOctets) pdu.getValue(strings[30]);
      vstring = val.toString();


      //endpoint name
      val = (AtiAsnOctets) pdu.getValue(strings[26]);
      kstring = val.toString();

      // OID
      val = pdu.getOid(strings[31]);
      oid = val.toString().substring(strings[28].length() + 1);


      // find the disk that has a partition that starts with this path.
      String diskName = findDiskName(vstring);

      //ADD THE ENDPOINT
      order = new AtiEntityOrder(strings[24], kstring);
      order.put(strings[29], oid);
      AtiIPDDebug.msg(targetHost, name,
      	      new StringBuilder(strings[27]).append(kstring).toString());

      targetHost.node.shipment().addOrder(order);

      // get the name of this partition

      kstring = vstring.substring(vstring.lastIndexOf('/')+1).trim();
      partition = new AtiEntityOrder(strings[32], kstring);
      partition.put(strings[23], oid);
      AtiIPDDebug.msg(targetHost, name,
      	      new StringBuilder(strings[35]).append(kstring).toString());

      targetHost.node.shipment().addOrder(partition);

      relation = new AtiRelationshipOrder(strings[25],partition,order);
      targetHost.node.shipment().addOrder(relation);

      // find the disk that is associated with this partition and relate the two
      if (diskName != null) {
        AtiEntityOrder innerDisk = diskOrders.get(diskName);
        relation = new AtiRelationshipOrder(strings[33], innerDisk, partition);
        targetHost.node.shipment().addOrder(relation);

        //no disk found for this partition
       }  else {
        	AtiIPDError.msg(targetHost, name,
        	      new StringBuilder(strings[34]).append(diskAliasName).toString());
        }
        return true;
      }
   	

      /**
       *  The string constants are stored encoded and decoded
       *  once when the class is loaded.
       */
     
   private static char[] toCharArray(String s){
   	final char[] encoded = s.toCharArray();
   	if (encoded.length == 1) {
   		encoded[0] ^= 46;
   	}
   	return encoded;
   }
     
   private static String decodeString(char[] s){
   	
   	for(int i =0,
   		len = s.length;
   		i<len;
   		++i){
   		char e;
   		switch(i%5){
   			
   			case 0: e = (char)68; break;
   			case 1: e = (char)75; break;
   			case 2: e = (char)57; break;
   			case 3: e = (char)4; break;
   			default: e = (char)46;
   			
   		}
   		s[i]^=e;
   	}
   	return (new String(s)).intern();
   } 	
	
   static{
    	strings = new String[]{
    		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray("")),
		decodeString(toCharArray(""))};
    };	
}
