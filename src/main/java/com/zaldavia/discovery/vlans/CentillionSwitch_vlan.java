/*
 * Discovers VLANs in two states. The first walks a table whose rows each give one VLAN number; the
 * second walks rows that pair a slot and module with a VLAN number and attaches the matching port.
 * initialize enables both states, addVars names the variables for the current state, and
 * processRow sends each row to addVlanFromRow or addPortToVlan. Port rows can only join VLANs
 * already registered by addVlanFromRow and looked up through vlan(). Rows naming an unknown port
 * or VLAN are logged as errors and change nothing.
 */
package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

/**
 * Vendor extension for Centillion Switches.<br>
 */
public class CentillionSwitch_vlan 
    extends AtiVLANVendorExtension {

   //
   // Class Constants 
   //
   
   private static final String vendorTag;
   private static final String vendorLabel;
   private static final String vendorNote;
   private static final String vendorInfo;
   private static final String vendorDetail;
   
   private static final int stateZero = 0;
   private static final int stateOne = 1;
   
   /**
    * Fifteen entries, each addressed by a fixed index below.
    */
   private static final String[] lookupStrings;

   /**
    * Each constant passes through toChars and then decode, which works on the fresh array
    * toCharArray returns.
    */
   static
   {
      String[] strings = new String[15];
      vendorLabel = decode(toChars(""));
      vendorNote = decode(toChars(""));
      vendorInfo = decode(toChars(""));
      vendorDetail = decode(toChars(""));
      vendorTag = decode(toChars(""));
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
      lookupStrings = strings;
   }
   
   @Override
   public boolean processRow(AtiPdu pdu, 
         AtiIPDHost host)
   {
      // Rows in any other state are accepted without being read.
      switch(currentState)
      {
      case stateZero:
         return addVlanFromRow(pdu, host);
         
      case stateOne:
         return addPortToVlan(pdu, host);
      
      }
      return true;
   }
   
   @Override
   public void addVars(AtiPdu pdu, 
         AtiIPDHost host)
   {
      switch(currentState)
      {
      case stateZero:
      	  pdu.addVar(lookupStrings[2]); 
      	  // With controlFlag set the case falls through, so one stateZero request also carries the
      	  // three stateOne variables; without it only the single stateZero variable is sent.
      	  if(!controlFlag) return;
         
      case stateOne:
	      pdu.addVar(lookupStrings[0]); 
	      pdu.addVar(lookupStrings[1]); 
	      pdu.addVar(lookupStrings[3]); 
	      
	      }
      return;
   }
   
   @Override
   public void initialize()
   {
      super.initialize();
      // Two states, and both are marked to be checked for a table.
      numStates = 2;
      checkForTable = new boolean[numStates];
      checkForTable[stateZero] = true;
      checkForTable[stateOne] = true;
   }
   
   private boolean addPortToVlan(AtiPdu pdu, 
         AtiIPDHost host)
   {
      // Slot, module and VLAN number are all read as integers; a value of another type throws
      // ClassCastException at the cast.
      int slot = ((AtiAsnInteger)pdu.getValue(lookupStrings[9])).value();
      int module = ((AtiAsnInteger)pdu.getValue(lookupStrings[7])).value();
      int vlan = ((AtiAsnInteger)pdu.getValue(lookupStrings[6])).value();
      AtiIPDDebug.msg(host, name, lookupStrings[11]+slot+lookupStrings[5]+module+lookupStrings[4]+vlan);  
      AtiIPDPort port = host.node.portFor(slot, module);
      AtiIPDVLAN ipdvlan = vlan(vlan);
      // Each missing piece is logged on its own, so a row lacking both gives two errors.
      if (port == null)
      {
         AtiIPDError.msg(host, name, lookupStrings[10]);
      }
      if (ipdvlan == null)
      {
         AtiIPDError.msg(host, name, lookupStrings[8]);
      }
      // Membership changes only when both the port and the VLAN are known; the method returns true
      // in every case.
      if (port!=null && ipdvlan!=null)
      {
         ipdvlan.addPort(port);
      }
      return true;
   }
   private boolean addVlanFromRow(AtiPdu pdu, 
         AtiIPDHost host)                                   
   {
      AtiAsnInteger asnVlanNo = (AtiAsnInteger)pdu.getValue(lookupStrings[12]);
      // A row without the VLAN number returns false rather than failing on value().
      if(asnVlanNo == null)
      {
         return false;
      }
      int vlan = asnVlanNo.value();
      AtiIPDDebug.msg(host, name, lookupStrings[14]+vlan+lookupStrings[13]);
      AtiIPDVLAN ipdvlan = new AtiIPDVLAN();
      // The number in decimal serves as the name, so VLAN 12 is named "12".
      ipdvlan.setName(""+vlan);
      // The integer is used as both the VLAN index and the SNMP index.
      ipdvlan.setVlanIndex(vlan);
      ipdvlan.setSnmpIndex(vlan);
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
         chars[0] ^= 0x6b;
      }
      return chars;
   }

   // Decodes the masked string constants.
   private static String decode(char[] chars)
   {
      // XORs each character in place with one of five keys chosen by position modulo 5, then
      // interns the result.
      for (int i = 0; i < chars.length; i++)
      {
         int key;
         switch (i % 5)
         {
         case 0:
            key = 63;
            break;
         case 1:
            key = 81;
            break;
         case 2:
            key = 32;
            break;
         case 3:
            key = 38;
            break;
         default:
            key = 107;
            break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
      
}
