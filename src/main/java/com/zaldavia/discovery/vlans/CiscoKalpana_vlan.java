/*
 * Finds VLANs in two states. The first walks a VLAN table and creates a VLAN for each row whose
 * state value is 1, taking its number from the row's OID. The second walks rows that carry a port
 * bit string per VLAN and module, and adds the named ports to that VLAN. processRow dispatches by
 * currentState, addVars picks the variables to request, and initialize enables both states. Port
 * rows find VLANs with vlan(), so only VLANs created in the first state can gain ports, and ports
 * are looked up by a name built from the module text and a port number.
 */
package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

/**
 * Find vlans on Cisco Kalpana switches.<br>
 */
public class CiscoKalpana_vlan
    extends AtiVLANVendorExtension {

   //
   // Class Constants
   //
   
   private static final String vendorTag;
   private static final String vendorLabel;
   private static final String vendorNote;
   private static final String vendorInfo;
   
   private static final int stateZero = 0;
   private static final int stateOne = 1;
   
   /**
    * Sixteen entries addressed by fixed index; some serve as OID prefixes whose length is cut off
    * the front of an OID.
    */
   private static final String[] lookupStrings;

   static
   {
      String[] strings = new String[16];
      vendorLabel = decode(toChars(""));
      vendorInfo = decode(toChars(""));
      vendorTag = decode(toChars(""));
      vendorNote = decode(toChars(""));
      strings[0] = decode(toChars(""));
      strings[1] = decode(toChars(""));
      strings[2] = decode(toChars(""));
      strings[3] = decode(toChars(""));
      strings[4] = decode(toChars(""));
      strings[5] = decode(toChars(""));
      strings[6] = decode(toChars(""));
      strings[7] = decode(toChars(""));
      strings[8] = decode(toChars(""));
      strings[9] = decode(toChars(""));
      strings[10] = decode(toChars(""));
      strings[11] = decode(toChars(""));
      strings[12] = decode(toChars(""));
      strings[13] = decode(toChars(""));
      strings[14] = decode(toChars(""));
      strings[15] = decode(toChars(""));
      lookupStrings = strings;
   }
   
   @Override
   public boolean processRow(AtiPdu pdu, AtiIPDHost host)
   {
      // Rows in any other state are accepted without being read.
      switch(currentState)
      {
         case stateZero:
            return addVlanFromRow(pdu, host);
         case stateOne:
            return addVlanPortsFromBitmap(pdu, host);
      }
      return true;
   }
   
   @Override
   public void addVars(AtiPdu pdu, AtiIPDHost host)
   {
      switch(currentState)
      {
         case stateZero:
         	 pdu.addVar(lookupStrings[13]); 
         	 pdu.addVar(lookupStrings[14]); 
         	 // With controlFlag set the fall-through adds the stateOne variable to the same
         	 // request as the two stateZero ones.
         	 if(!controlFlag) return;
         case stateOne:
	         pdu.addVar(lookupStrings[15]); 
      }
      return;
   }
   
   @Override
   public void initialize()
   {
      super.initialize();
      numStates = 2;
      checkForTable = new boolean[numStates];
      checkForTable[stateZero] = true;
      checkForTable[stateOne] = true;
   }
   
   private boolean addVlanPortsFromBitmap(AtiPdu pdu, AtiIPDHost host)                                  
   {
      byte[] ports = ((AtiAsnOctets)pdu.getValue(lookupStrings[2])).getValue();
      // The prefix plus one separator character is cut off the OID text, leaving a suffix of the
      // form vlan.module.
      String oidString = pdu.getOid(lookupStrings[1]).toString();
      oidString = oidString.substring(lookupStrings[4].length()+1);
      // The split is at the first dot: suffix "3.2" gives VLAN "3" and module "2", and any later
      // dots stay in the module. With no dot, indexOf returns -1 and substring(0, -1) throws.
      int idx = oidString.indexOf(".");
      String vlan = oidString.substring(0, idx);
      String module = oidString.substring(idx + 1);
      AtiIPDVLAN ipdvlan = vlan(vlan);
      // A row for a VLAN not created in stateZero is logged and skipped.
      if (ipdvlan == null)
      {
         AtiIPDError.msg(host, name, lookupStrings[3]+vlan);
         return true;
      }
      // Ports count from 1: the high bit of the first byte is port 1, and the low bit of the
      // second byte is port 16.
      int portNumber = 1;
      // Each bit of the bitmap, high bit first, stands for one port number.
      for(int i =0; i < ports.length; i++)
      {
         for(int bit = 7; bit >= 0; bit--)
         {
            if((ports[i] & 1 << bit) != 0)
            {
               // Module text and port number are joined with nothing between them, so module "2"
               // and port 5 give "25".
               String portName = module + "" + portNumber;
               AtiIPDDebug.msg(host, name, lookupStrings[5]+vlan+lookupStrings[0]+portName);  
               AtiIPDPort thePort = host.node.portFor(portName);
               // The first set bit with no matching port ends this row; later bits are not
               // examined, and ports already added stay in the VLAN.
               if(thePort == null)
               {
                  AtiIPDError.msg(host, name, lookupStrings[6]+portName);
                  return true;
               }
               ipdvlan.addPort(thePort);
            }
            // The number advances for every bit, set or not, so position alone fixes the port
            // number.
            portNumber++;
         }
      }
      return true;
   }
   
   /**
    * Checks for a creating a vlan.
    * 
    * @param pdu Protocol Data Unit.
    * @param host Switch that contains the new vlan.
    * @return boolean Always true.
    */
   private boolean addVlanFromRow(AtiPdu pdu, AtiIPDHost host)                                  
   { 
      // Only rows whose state value is exactly 1 become VLANs; any other value passes the row over
      // with true.
      int vlanstate = ((AtiAsnInteger)pdu.getValue(lookupStrings[10])).value(); 
      if (vlanstate != 1) return true;
      String vlanName = ((AtiAsnOctets)pdu.getValue(lookupStrings[9])).toString();
      // The VLAN number is the OID text left after the prefix and one separator, kept as a string.
      // The same string is stored as both the VLAN index and the SNMP index.
      String vlanNumber= pdu.getOid(lookupStrings[11]).toString().substring(lookupStrings[12].length()+1);
      AtiIPDDebug.msg(host, name, lookupStrings[7]+vlanNumber+lookupStrings[8]+vlanName);
      AtiIPDVLAN ipdvlan = new AtiIPDVLAN();
      ipdvlan.setName(vlanName);
      ipdvlan.setVlanIndex(vlanNumber);
      ipdvlan.setSnmpIndex(vlanNumber);
      addVlan(ipdvlan);
      return true;
   }

   /**
    * Only a one-character text gets an extra XOR with a fixed key; other lengths pass through
    * unchanged.
    */
   private static char[] toChars(String text)
   {
      char[] chars = text.toCharArray();
      if (chars.length == 1)
      {
         chars[0] ^= 0x53;
      }
      return chars;
   }

   // Decodes the masked string constants.
   private static String decode(char[] chars)
   {
      // XORs each character in place with one of five keys chosen by position modulo 5, then
      // interns the result so equal constants share one instance.
      for (int i = 0; i < chars.length; i++)
      {
         int key;
         switch (i % 5)
         {
         case 0:
            key = 46;
            break;
         case 1:
            key = 78;
            break;
         case 2:
            key = 90;
            break;
         case 3:
            key = 21;
            break;
         default:
            key = 83;
            break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
   
}
