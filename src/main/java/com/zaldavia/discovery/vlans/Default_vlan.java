/*
 * Discovers VLANs through a single table walk. initialize sets up one state that is checked as a
 * table, addVars requests two oidTable columns for that state, and processRow hands each returned
 * row to the inherited addVlanRow. The OID strings are built once, when the class loads, by
 * decodeString.
 */
package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class Default_vlan extends AtiVLANVendorExtension
{
   private static final int NO_OP_FLAG = 0;
   /**
    * addVars requests index 1 before index 0; both entries are fixed at class load.
    */
   private static final String[] oidTable = {
         decodeString(toCharArray("")),
         decodeString(toCharArray(""))
   };

   @Override
   public void initialize()
   {
      super.initialize();
      // There is only one state, so currentState 0 is the sole case that addVars and processRow
      // act on. Any other value adds no variables and returns true.
      numStates = 1;
      checkForTable = new boolean[numStates];
      checkForTable[0] = true;
   }

   @Override
   public void addVars(AtiPdu pdu, AtiIPDHost host)
   {
      switch(currentState)
      {
         case 0:
            pdu.addVar(oidTable[1]);
            pdu.addVar(oidTable[0]);
            break;
         default:
            break;
      }
   }

   @Override
   public boolean processRow(AtiPdu pdu, AtiIPDHost host)
   {
      switch(currentState)
      {
         case 0:
            return addVlanRow(pdu, host);
         default:
            return true;
      }
   }

   @Override
   public boolean treatTooBigAsEndOfTable(AtiPdu pdu, AtiIPDHost host)
   {
      // Returns true for every PDU and host, whatever they hold.
      return true;
   }
   private static char[] toCharArray(String s)
   {
      char[] textCharacters = s.toCharArray();
      // Only a one-character input has its single char XORed with 124. Empty and longer inputs
      // come back unchanged.
      if(textCharacters.length == 1)
      {
         textCharacters[0] ^= 124 ;
      }
      return textCharacters;
   }
   private static String decodeString(char[] encodedText)
   {
      int len = encodedText.length;
      char[] decodedChars = encodedText;
      char keyChar = (char)0;

      // Each char is XORed with a key chosen by its position modulo 5, overwriting the passed
      // array in place. The result is interned.
      for (int i = 0; i < len; i++)
      {
         switch(i % 5)
         {
            case 0:
               keyChar = (char)(54 ^ decodedChars[i]); break;
            case 1:
               keyChar = (char)(87 ^ decodedChars[i]); break;
            case 2:
               keyChar = (char)(30 ^ decodedChars[i]); break;
            case 3:
               keyChar = (char)(90 ^ decodedChars[i]); break;
            default:
               keyChar = (char)(124 ^ decodedChars[i]); break;
         }
         decodedChars[i] = keyChar;
      }
      return new String(decodedChars).intern();
   }
}
