/*
 * Reads one SNMP table in a single state and turns each row into a VLAN on the host, with member
 * ports taken from a bit string in the row. initialize sets up that state, addVars names the three
 * variables to request, and processRow hands each returned row to addVlanFromRow. addVlanFromRow
 * registers the VLAN through addVlan before addPortsFromBitmap fills in its ports, which are
 * resolved through host.node by interface index. Bits with no matching port are still recorded by
 * number. The static block builds lookupStrings once; it holds the variable keys and log text used
 * below.
 */
package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class BayS5000_5500_vlan 
    extends AtiVLANVendorExtension
    implements AtiSnmpConsts {

   //
   // Class Constants 
   //
   
   private static final String vendorTag;
   private static final String vendorLabel;
   private static final String vendorNote;
   private static final String vendorInfo;

   private static final int defaultState = 0;
   
   /**
    * Every use site hardcodes an index into this array, so its thirteen entries must stay in this
    * order.
    */
   private static final String[] lookupStrings;

   /**
    * toCharArray hands back a fresh array, so decode's in-place changes never touch the literal.
    */
   static
   {
      String[] strings = new String[13];
      vendorNote = decode(toChars(""));
      vendorLabel = decode(toChars(""));
      vendorInfo = decode(toChars(""));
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
      lookupStrings = strings;
   }
   
   @Override
   public void initialize()
   {
      super.initialize();
      // There is only one state, so checkForTable gets a single slot.
      numStates = 1;
      checkForTable = new boolean[numStates];
      checkForTable[defaultState] = true;
   }
   
   @Override
   public boolean processRow(AtiPdu pdu, 
         AtiIPDHost host)
   {
      // Rows arriving in any other state are accepted without being read.
      switch(currentState)
      {
      case defaultState:
         return addVlanFromRow(pdu, host);
      
      }
      return true;
   }
   
   @Override
   public boolean processError(AtiPdu pdu, 
         AtiIPDHost host)
   {
      switch(currentState)
      {
      case defaultState:
         // Error status 2 is SNMPv1 noSuchName; it is logged at debug level, and any error in this
         // state returns false without reaching the superclass handler.
         if (pdu.getErrorStatus() == 2)
         {
            AtiIPDDebug.msg(host, name, lookupStrings[9]); 
         }
         return false;
      }
      // Reached only when currentState is not defaultState.
      return super.processError(pdu, host);
   }
   
   @Override
   public void addVars(AtiPdu pdu, 
         AtiIPDHost host)
   {
      switch(currentState)
      {
      case defaultState:
         // In defaultState all three variables go into one request; other states add nothing.
         pdu.addVar(lookupStrings[10]); 
         pdu.addVar(lookupStrings[11]); 
         pdu.addVar(lookupStrings[12]); 
         break;
      
      }
      return;
   }
      
   // private methods

   private boolean addVlanFromRow(AtiPdu pdu, 
         AtiIPDHost host)                                   
   {
      // The casts assume the name and bitmap arrive as octet strings and the index as an integer;
      // any other type throws ClassCastException here.
      String name = (((AtiAsnOctets)pdu.getValue(lookupStrings[0])).toString());
      String idx = (((AtiAsnInteger)pdu.getValue(lookupStrings[4])).toString());
      byte[] ports = ((AtiAsnOctets)pdu.getValue(lookupStrings[3])).getValue();
      AtiIPDDebug.msg(host, this.name, lookupStrings[1]+idx+lookupStrings[2]+name);
      AtiIPDVLAN vlan = new AtiIPDVLAN();
      vlan.setName(name);
      // The same index string serves as both the VLAN index and the SNMP index.
      vlan.setVlanIndex(idx);
      vlan.setSnmpIndex(idx);
      // The VLAN is registered before its ports are read, so it is kept even when the bitmap has
      // no set bits.
      addVlan(vlan);
      addPortsFromBitmap(host, vlan, ports);
      return true;
   }

   // Each bit of the bitmap, high bit first, stands for one interface index.
   private void addPortsFromBitmap(AtiIPDHost host, AtiIPDVLAN vlan, byte[] ports)
   {
      // The counter advances on every bit, set or not, from 0, so position alone fixes the index:
      // a first byte of 0x40 sets bit 6, the second bit read, giving interface index 1.
      int port_idx = 0;
      
      for (int i=0; i<ports.length; i++)
      {
         for (int bit=7; bit>=0; bit--)
         {
            if ((ports[i] & 1 << bit) != 0)
            {
               AtiIPDPort thePort = host.node.portForInterfaceIndex(port_idx);
               // No port is known for this index, so the bare number is recorded to keep the
               // membership.
               if (thePort == null)
               {
                  vlan.addPort(port_idx);
                  AtiIPDDebug.msg(host, name, lookupStrings[5]+vlan.name()+lookupStrings[6]+port_idx);  
               }
               else
               {
                  vlan.addPort(thePort);
                  AtiIPDDebug.msg(host, name, lookupStrings[8]+vlan.name()+lookupStrings[7]+thePort.index());  
               }
            }
            port_idx++;
         }
      }
   }

   /**
    * Only a one-character text gets an extra XOR with a fixed key; empty and longer texts pass
    * through unchanged.
    */
   private static char[] toChars(String text)
   {
      char[] chars = text.toCharArray();
      if (chars.length == 1)
      {
         chars[0] ^= 0x1e;
      }
      return chars;
   }

   // Decodes the masked string constants.
   private static String decode(char[] chars)
   {
      // Each character is XORed in place with one of five keys picked by its position modulo 5, so
      // positions 0, 5 and 10 share a key.
      for (int i = 0; i < chars.length; i++)
      {
         int key;
         switch (i % 5)
         {
         case 0:
            key = 66;
            break;
         case 1:
            key = 32;
            break;
         case 2:
            key = 43;
            break;
         case 3:
            key = 62;
            break;
         default:
            key = 30;
            break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      // Interning makes equal constants share one String instance.
      return new String(chars).intern();
   }
	   
}
