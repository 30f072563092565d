/*
 * Discovers VLANs and their member ports in two table states. State 0 creates an AtiIPDVLAN for
 * each row whose type column equals 1, using the OID suffix as both its VLAN index and its SNMP
 * index. State 1 takes each membership row's interface index from its OID, finds that port, and
 * adds it to the VLAN that vlan() returns for the row's integer value. addVars chooses the columns
 * for each state, and when controlFlag is set it falls through so that a state-0 request also
 * carries the membership column. OIDs and log texts live in oidTable, which is filled once at
 * class load.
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

public class HPSwitch_vlan extends AtiVLANVendorExtension
{
   private static final String firstSpareText;
   private static final String secondSpareText;
   private static final String thirdSpareText;
   private static final String fourthSpareText;
   private static final String fifthSpareText;
   private static final int STATE_VLAN_ROW = 0;
   private static final int STATE_PORT_ROW = 1;
   private static final String[] oidTable;

   static
   {
      // The table holds sixteen entries, and indexes up to 15 are read.
      String[] table = new String[16];
      secondSpareText = decodeString(toCharArray(""));
      fourthSpareText = decodeString(toCharArray(""));
      thirdSpareText = decodeString(toCharArray(""));
      fifthSpareText = decodeString(toCharArray(""));
      firstSpareText = decodeString(toCharArray(""));
      table[0] = decodeString(toCharArray(""));
      table[1] = decodeString(toCharArray(""));
      table[2] = decodeString(toCharArray(""));
      table[3] = decodeString(toCharArray(""));
      table[4] = decodeString(toCharArray(""));
      table[5] = decodeString(toCharArray(""));
      table[6] = decodeString(toCharArray(""));
      table[7] = decodeString(toCharArray(""));
      table[8] = decodeString(toCharArray(""));
      table[9] = decodeString(toCharArray(""));
      table[10] = decodeString(toCharArray(""));
      table[11] = decodeString(toCharArray(""));
      table[12] = decodeString(toCharArray(""));
      table[13] = decodeString(toCharArray(""));
      table[14] = decodeString(toCharArray(""));
      table[15] = decodeString(toCharArray(""));
      oidTable = table;
   }

   @Override
   public boolean processRow(AtiPdu pdu, AtiIPDHost node)
   {
      switch(currentState)
      {
         case STATE_VLAN_ROW:      return addVlanFromRow(pdu, node);
         case STATE_PORT_ROW:      return addPortToVlan(pdu, node);
         default:               return true;
      }
   }

   @Override
   public void addVars(AtiPdu pdu, AtiIPDHost node)
   {
      boolean snmpVlanIsObjectInTables = controlFlag;
      switch(currentState)
      {
         case STATE_VLAN_ROW:
            pdu.addVar(oidTable[1]);
            pdu.addVar(oidTable[0]);
            // When controlFlag is true, state 0 falls through and also requests the state-1
            // membership column.
            if(!snmpVlanIsObjectInTables)
               break;
         case STATE_PORT_ROW:
            pdu.addVar(oidTable[2]);
            break;
      }
   }

   @Override
   public void initialize()
   {
      super.initialize();
      numStates = 2;
      checkForTable = new boolean[numStates];
      checkForTable[STATE_VLAN_ROW] = true;
      checkForTable[STATE_PORT_ROW] = true;
   }
   private boolean addPortToVlan(AtiPdu pdu, AtiIPDHost node)
   {
      // The VLAN number is the row's integer value. The interface index is parsed from the OID
      // suffix after the prefix and its dot; a non-numeric suffix makes Integer.parseInt throw
      // NumberFormatException.
      int vlan_port_vlanIndex = ((AtiAsnInteger)pdu.getValue(oidTable[3])).value();
      int mib_vlan_membership_port_ifIndex =
         Integer.parseInt(pdu.getOid(oidTable[7]).toString().substring(oidTable[6].length() + 1));
      // A value of 0 is skipped silently, before any log or lookup.
      if(vlan_port_vlanIndex == 0)
         return true;
      AtiIPDDebug.msg(node, name, oidTable[9]+mib_vlan_membership_port_ifIndex+oidTable[5]+vlan_port_vlanIndex);
      AtiIPDPort  mib_vlan_membership_port =
         node.node.portForInterfaceIndex(mib_vlan_membership_port_ifIndex);
      // A missing port, like a missing VLAN below, is logged as an error, and the row still
      // returns true.
      if( mib_vlan_membership_port == null )
      {
         AtiIPDError.msg(node, name, oidTable[8]+mib_vlan_membership_port_ifIndex);
         return true;
      }
      AtiIPDVLAN vlan = vlan(vlan_port_vlanIndex);
      if( vlan == null )
      {
         AtiIPDError.msg(node, name, oidTable[4]+vlan_port_vlanIndex);
         return true;
      }
      vlan.addPort(mib_vlan_membership_port);
      return true;
   }
   private boolean addVlanFromRow(AtiPdu pdu, AtiIPDHost node)
   {
      int vlan_typeIdFlag = ((AtiAsnInteger)pdu.getValue(oidTable[13])).value();
      // Rows whose type column is anything other than 1 are skipped, and they also return true.
      if ( 1 != vlan_typeIdFlag)
         return true;
      String vlan_name =
         ((AtiAsnOctets)pdu.getValue(oidTable[11])).toString();
      String snmpTableIndex =
         pdu.getOid(oidTable[10]).toString().substring(oidTable[12].length() + 1);
      AtiIPDDebug.msg(node, name, oidTable[15]+snmpTableIndex+oidTable[14]+vlan_name);
      AtiIPDVLAN vlan = new AtiIPDVLAN();
      vlan.setName( vlan_name );
      // The same OID suffix is stored as both VLAN index and SNMP index, whereas Extreme_vlan
      // reads its VLAN index from a separate column.
      vlan.setVlanIndex( snmpTableIndex );
      vlan.setSnmpIndex( snmpTableIndex );
      addVlan( vlan );
      return true;
   }
   private static char[] toCharArray(String s)
   {
      // Only a one-character input is altered, by XOR with 123.
      char[] textCharacters = s.toCharArray();
      if(textCharacters.length == 1)
      {
         textCharacters[0] ^= 123 ;
      }
      return textCharacters;
   }
   private static String decodeString(char[] encodedText)
   {
      int len = encodedText.length;
      char[] decodedChars = encodedText;
      char keyChar = (char)0;

      // Each char is XORed in place with a key picked by its position modulo 5, and the resulting
      // string is interned.
      for (int i = 0; i < len; i++)
      {
         switch(i % 5)
         {
            case 0:
               keyChar = (char)(49 ^ decodedChars[i]); break;
            case 1:
               keyChar = (char)(114 ^ decodedChars[i]); break;
            case 2:
               keyChar = (char)(70 ^ decodedChars[i]); break;
            case 3:
               keyChar = (char)(122 ^ decodedChars[i]); break;
            default:
               keyChar = (char)(123 ^ decodedChars[i]); break;
         }
         decodedChars[i] = keyChar;
      }
      return new String(decodedChars).intern();
   }
}
