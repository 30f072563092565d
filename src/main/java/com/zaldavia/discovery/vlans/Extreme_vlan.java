/*
 * Builds a host's VLAN list in two table states. State 0 turns each row into a new AtiIPDVLAN
 * whose SNMP index is the row's OID suffix. State 1 reads port bitmaps from each row and adds the
 * matching ports to the VLAN found by that suffix, so it relies on state 0 having registered the
 * VLANs first. addVars picks the columns for the current state, and when controlFlag is set it
 * falls through to also request the port columns. All OIDs and log texts come from oidTable, which
 * the static block fills once.
 */
package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.StringTokenizer;

public class Extreme_vlan extends AtiVLANVendorExtension implements AtiSnmpConsts
{
   private static final String firstSpareText;
   private static final String secondSpareText;
   private static final String thirdSpareText;
   private static final String fourthSpareText;
   private static final String fifthSpareText;
   private static final int STATE_VLAN_ROW = 0;
   private static final int STATE_PORT_ROW = 1;
   /**
    * Call sites use entries by index only, so reordering the assignments in the static block
    * changes which OID or message each call site gets.
    */
   private static final String[] oidTable;

   static
   {
      // The size of 19 has to cover the highest index read, which is 18 in addPortsFromBitmap.
      String[] table = new String[19];
      firstSpareText = decodeString(toCharArray(""));
      fourthSpareText = decodeString(toCharArray(""));
      thirdSpareText = decodeString(toCharArray(""));
      secondSpareText = decodeString(toCharArray(""));
      fifthSpareText = decodeString(toCharArray(""));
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
      table[16] = decodeString(toCharArray(""));
      table[17] = decodeString(toCharArray(""));
      table[18] = decodeString(toCharArray(""));
      oidTable = table;
   }

   @Override
   public boolean processRow(AtiPdu pdu, AtiIPDHost node)
   {
      switch(currentState)
      {
         case STATE_VLAN_ROW:    return addVlanFromRow(pdu, node);
         case STATE_PORT_ROW:    return addPortsFromBitmap(pdu, node);
         default:                return true;
      }
   }

   @Override
   public void addVars(AtiPdu pdu, AtiIPDHost node)
   {
      // When controlFlag is true the state-0 case falls through, so a single request carries both
      // the VLAN columns and the port columns.
      boolean snmpVlanIsObjectInTable = controlFlag;
      switch(currentState)
      {
         case STATE_VLAN_ROW:
            pdu.addVar(oidTable[3]);
            pdu.addVar(oidTable[1]);
            if(!snmpVlanIsObjectInTable)
               break;
         case STATE_PORT_ROW:
            pdu.addVar(oidTable[2]);
            pdu.addVar(oidTable[0]);
            break;
         default:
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

   @Override
   public boolean processError(AtiPdu pdu, AtiIPDHost node)
   {
      // In state 0 every error returns false, and only error status 2 is logged first. State 1 and
      // any other state use the inherited handling.
      switch(currentState)
      {
         case STATE_VLAN_ROW:
         {
            int errStatus = pdu.getErrorStatus();
            // error status 2 (noSuchName) is only logged
            if(errStatus == 2)
            {
               AtiIPDDebug.msg(node, name, oidTable[4]);
            }
            return false;
         }
         case STATE_PORT_ROW:
         default:
            return super.processError(pdu, node);
      }
   }

   /**
    * Adds the ports set in the row's port bitmaps to the vlan
    * found by the snmp index taken from the row's oid.
    */
   private boolean addPortsFromBitmap(AtiPdu pdu, AtiIPDHost node)
   {
      boolean usePortListForKeys = AtiVLANVendorExtension.controlFlag;
      // The row index is the OID text after the column prefix and its separating dot, so a prefix
      // of length n gives substring(n + 1).
      String rowIndex = pdu.getOid(oidTable[13]).toString().substring( oidTable[12].length() + 1);
      StringTokenizer tok = new StringTokenizer(rowIndex, "");
      // The first token selects the VLAN through vlanWithSNMPIndex, matching the SNMP index stored
      // by addVlanFromRow. The second token goes to portFor together with each bit number.
      String vlanSnmpIndex = tok.nextToken();
      String mib_vlanIndex = tok.nextToken();
      AtiIPDVLAN vlan = vlanWithSNMPIndex(vlanSnmpIndex);
      // A row whose VLAN was not created in state 0 is logged as an error and skipped, and the
      // method still returns true.
      if( vlan == null )
      {
         AtiIPDError.msg(node, name, oidTable[14]+vlanSnmpIndex);
         return true;
      }

      // bitmap 1 and bitmap 2 are read in turn
      int bitMapIndex = 1;
      // With controlFlag false, the loop reads bitmap 1 from oidTable[18] and then bitmap 2 from
      // oidTable[17]. It returns true once bitMapIndex passes 2.
      boolean checkBitMapIndex = !usePortListForKeys;
      while(true)
      {
         if(checkBitMapIndex)
         {
            if(bitMapIndex <= 2)
            {
               checkBitMapIndex = false;
               continue;
            }
            if(!usePortListForKeys)
               return true;
         }

         byte[] portList;
         if( bitMapIndex == 1)
         {
            portList = ((AtiAsnOctets)pdu.getValue(oidTable[18])).getValue();
            if(usePortListForKeys)
               portList = ((AtiAsnOctets)pdu.getValue(oidTable[17])).getValue();
         }
         else
            portList = ((AtiAsnOctets)pdu.getValue(oidTable[17])).getValue();

         // Port numbering restarts at 1 for each bitmap.
         int oid_index = 1;
         int byteIndex = 0;
         boolean checkByteIndex = !usePortListForKeys;
         while(true)
         {
            if(checkByteIndex)
            {
               if(byteIndex >= portList.length)
               {
                  ++bitMapIndex;
                  checkBitMapIndex = true;
                  break;
               }
               checkByteIndex = false;
               continue;
            }

            // bits are read from the highest to the lowest, one port each
            int inByte = 7;
            boolean checkBit = !usePortListForKeys;
            while(true)
            {
               if(checkBit)
               {
                  if(inByte >= 0)
                  {
                     checkBit = false;
                     continue;
                  }
                  if(!usePortListForKeys)
                  {
                     byteIndex++;
                     checkByteIndex = true;
                     break;
                  }
               }
               else
               {
                  // Bit 7 of byte 0 is port 1, and bit 0 of byte 1 is port 16. For example, a byte
                  // 0xA0 at index 0 has bits 7 and 5 set, which adds ports 1 and 3.
                  if((portList[byteIndex] & (1 << inByte)) != 0)
                  {
                     AtiIPDPort port = node.node.portFor(mib_vlanIndex, oid_index);
                     // A set bit with no matching port logs a debug message and returns true at
                     // once. The remaining bits of this row, and its second bitmap, are then not
                     // read.
                     if( port == null )
                     {
                        AtiIPDDebug.msg(node, name, oidTable[15]+mib_vlanIndex+oidTable[16]+oid_index);
                        return true;
                     }
                     vlan.addPort(port);
                  }
                  // oid_index advances for every bit, set or clear, so it tracks bit position
                  // rather than the number of ports added.
                  oid_index++;
               }
               --inByte;
               checkBit = true;
            }
         }
      }
   }

   private boolean addVlanFromRow(AtiPdu pdu, AtiIPDHost node)
   {
      // The name and the VLAN index are read from the row's columns, while the SNMP index is taken
      // from the OID suffix.
      String vlanName = ((AtiAsnOctets)pdu.getValue(oidTable[8])).toString();
      String vlanIndex = ((AtiAsnInteger)pdu.getValue(oidTable[6])).toString();

      // The suffix is cut the same way as in addPortsFromBitmap, so both states derive the same
      // key for a row.
      String snmpIndex = pdu.getOid(oidTable[11]).toString().substring(oidTable[10].length() + 1);

      AtiIPDDebug.msg(node, name, oidTable[9]+snmpIndex+oidTable[7]+vlanName+oidTable[5]+vlanIndex);

      AtiIPDVLAN vlan = new AtiIPDVLAN();
      vlan.setName( vlanName );
      vlan.setVlanIndex( vlanIndex );
      vlan.setSnmpIndex( snmpIndex );  // snmp table index for finding rows
      addVlan( vlan );
      return true;
   }
   private static char[] toCharArray(String s)
   {
      // Only a one-character input is changed, by XOR with 72. Other inputs are returned as they
      // are.
      char[] textCharacters = s.toCharArray();
      if(textCharacters.length == 1)
      {
         textCharacters[0] ^= 72 ;
      }
      return textCharacters;
   }
   private static String decodeString(char[] encodedText)
   {
      int len = encodedText.length;
      char[] decodedChars = encodedText;
      char keyChar = (char)0;

      // Each char is XORed in place with a key that cycles every five positions. The decoded text
      // is interned.
      for (int i = 0; i < len; i++)
      {
         switch(i % 5)
         {
            case 0:
               keyChar = (char)(117 ^ decodedChars[i]); break;
            case 1:
               keyChar = (char)(33 ^ decodedChars[i]); break;
            case 2:
               keyChar = (char)(53 ^ decodedChars[i]); break;
            case 3:
               keyChar = (char)(40 ^ decodedChars[i]); break;
            default:
               keyChar = (char)(72 ^ decodedChars[i]); break;
         }
         decodedChars[i] = keyChar;
      }
      return new String(decodedChars).intern();
   }
}
