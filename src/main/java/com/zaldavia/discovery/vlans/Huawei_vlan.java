/*
 * Records, for each VLAN id, which marker portMarker should report, and separately walks a VLAN
 * name table. State 0 takes the single-number index of each row under vlanIndexOid and stores
 * integerOne or integerTwo in indexToVlan, depending on the row's first value. State 1 passes its
 * rows to the inherited addVlanRow. portMarker later answers from indexToVlan.
 */
package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Hashtable;

public class Huawei_vlan extends AtiVLANVendorExtension
{
   final static int[] vlanIndexOid = {};
   private final static int STATE_VLAN_INDEX = 0;
   private final static int STATE_VLAN_NAME = 1;
   private static final String[] oidTable = new String[] {
      decodeString(toCharArray("")),
      decodeString(toCharArray("")),
      decodeString(toCharArray(""))};
   /**
    * Keys are VLAN ids as decimal strings built by vlanId+"", so callers of portMarker must pass
    * ids in the same form.
    */
   private Hashtable<String, Integer> indexToVlan = new Hashtable<String, Integer>();
   int vlanCount;

   @Override
   public void initialize()
   {
      super.initialize();
      numStates = 2;
      checkForTable = new boolean[numStates];
      checkForTable[STATE_VLAN_INDEX] = true;
      checkForTable[STATE_VLAN_NAME] = true;
   }

   @Override
   public void addVars(AtiPdu pdu, AtiIPDHost node)
   {
      boolean snmpVlanIsObjectInTables = controlFlag;
      switch(currentState)
      {
         case STATE_VLAN_INDEX:
            // With controlFlag true this case falls through, so the same request also carries both
            // name-table columns.
            pdu.addVar( vlanIndexOid );
            if(!snmpVlanIsObjectInTables)
               break;
         case STATE_VLAN_NAME:
            pdu.addVar(oidTable[2]);
            pdu.addVar(oidTable[1]);
            break;
         default:
            break;
      }
   }

   @Override
   public boolean processRow(AtiPdu pdu, AtiIPDHost node)
   {
      switch(currentState)
      {
         case STATE_VLAN_INDEX:   return addVlanIndexMapping(pdu, node);
         case STATE_VLAN_NAME:      return addVlanRow(pdu, node);
         default:               return true;
      }
   }

   /*
    * Returns true on success, false otherwise
    */
   private boolean addVlanIndexMapping(AtiPdu pdu, AtiIPDHost node)
   {
      // Only an index with exactly one component is accepted; a null index or a longer one returns
      // false.
      int[] oid = pdu.indexPortionArrayOf( 0, vlanIndexOid);
      if( oid != null && oid.length == 1)
      {
         int vlanId = oid[0];
         int vlanType = pdu.getValueAsInt( 0 );
         // For example, VLAN 10 with type 2 and controlFlag false maps "10" to integerTwo and
         // returns. With controlFlag true, or with any other type, the entry ends as integerOne
         // and is logged.
         if(  2 == vlanType )
         {
            indexToVlan.put( vlanId+"", integerTwo );
            if(! controlFlag)
               return true;
         }
         indexToVlan.put( vlanId+"", integerOne );
         AtiIPDDebug.msg(node, name, oidTable[0]+vlanId);
      }
      else
      {
         return false;
      }
      return true;
   }

   int getBaseIndex()
   {
      return 0;
   }

   @Override
   Integer  portMarker( String vlanId )
   {
      // A null map, a null or empty id, or an id never seen in state 0 all fall back to
      // integerTwo.
      if( indexToVlan == null || vlanId == null || vlanId.length() == 0)
         return integerTwo;
      Integer ret = indexToVlan.get(vlanId);
      if( ret == null )
      {
         return integerTwo;
      }
      return ret;
   }
   private static char[] toCharArray(String s)
   {
      char[] textCharacters = s.toCharArray();
      if(textCharacters.length == 1)
      {
         textCharacters[0] ^= 80 ;
      }
      return textCharacters;
   }
   private static String decodeString(char[] encodedText)
   {
      int len = encodedText.length;
      char[] decodedChars = encodedText;
      char keyChar = (char)0;

      // Each char is XORed with a position-based key that repeats every five characters. The
      // passed array is overwritten and the result is interned.
      for (int i = 0; i < len; i++)
      {
         switch(i % 5)
         {
            case 0:
               keyChar = (char)(37 ^ decodedChars[i]); break;
            case 1:
               keyChar = (char)(15 ^ decodedChars[i]); break;
            case 2:
               keyChar = (char)(41 ^ decodedChars[i]); break;
            case 3:
               keyChar = (char)(31 ^ decodedChars[i]); break;
            default:
               keyChar = (char)(80 ^ decodedChars[i]); break;
         }
         decodedChars[i] = keyChar;
      }
      return new String(decodedChars).intern();
   }
}
