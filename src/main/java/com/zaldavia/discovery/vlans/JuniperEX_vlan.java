/*
 * Adds a third SNMP state to the parent VLAN walk, GET_INDEX, which reads an index column with
 * GetNext and records each row's integer value under its OID index in vlanIndexByOid. Requests and
 * rows for the other states go to the parent. In finishedHost, each VLAN the parent collected
 * looks up its snmpIndex() in that table and, on a match, takes the stored value as its VLAN index
 * before the parent's own finish runs.
 */
package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Enumeration;
import java.util.Hashtable;

public class JuniperEX_vlan
   extends Juniper_vlan
   implements AtiSnmpConsts {

   /**
    * Written only during GET_INDEX and read in finishedHost; keys are OID index strings and values
    * are decimal text.
    */
   Hashtable<String, String> vlanIndexByOid;

   public JuniperEX_vlan() {
      vlanIndexByOid = new Hashtable<String, String>();
   }

   // static OIDs
   private final static int[] indexOid;

   // state API
   protected final static int GET_INDEX = 2;

	/**
	 * super.initialize() runs first so the three-state table set here replaces the parent's
	 * two-state one.
	 */
	public void initialize() {
      super.initialize();

      numStates = 3;
      checkForTable = new boolean[numStates];
      checkForTable[GET_VLAN] = true;
      checkForTable[GET_MEMBERS] = true;
      checkForTable[GET_INDEX] = true;
	}

	/**
	 * Only GET_INDEX builds its own request; every other state uses the parent's request.
	 */
	public void preparePDU(AtiPdu pdu, AtiIPDHost host) {
      switch (currentState) {
         default:
            super.preparePDU(pdu, host);
            break;
         case GET_INDEX:
            pdu.setMsgTypeGetNext();
            pdu.addVar(indexOid);
            if (!controlFlag) return;
            super.preparePDU(pdu, host);
            break;
      }
   }

	public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
      switch (currentState) {
         default:
            return super.processRow(pdu, host);
         case GET_INDEX:
            return recordVlanIndex(pdu, host);
      }
   }

   private boolean recordVlanIndex(AtiPdu pdu, AtiIPDHost host) {
      // The key is the row OID with the indexOid prefix removed, so it can match the snmpIndex
      // each VLAN got from the parent.
      String oid = pdu.indexPortionOf(0, indexOid);
      long index = pdu.getValueAsLong(0);
      AtiIPDDebug.msg(host, name,
         messages[0] + index + messages[1] + oid);
      // The value is stored as text, so 17 becomes "17"; a repeated key overwrites the earlier
      // value.
      vlanIndexByOid.put(oid, ""+index);
      return true;
   }

   public void finishedHost(AtiIPDHost host) {
      // record the indexes to the VLAN DOMAIN objects
      int v = numVLANs();
		// With no VLANs there is nothing to relabel and only the parent's finish runs.
		if (v > 0) {
         Enumeration e = vlans().elements();
         AtiIPDVLAN vlan;
         String newIndex;
         boolean skipCheck = controlFlag;
			while (skipCheck || e.hasMoreElements()) {
            skipCheck = false;
				vlan = (AtiIPDVLAN)e.nextElement();
            // VLANs with no matching row keep the index the parent gave them.
            newIndex = vlanIndexByOid.get(vlan.snmpIndex());
            if (newIndex != null) {
               vlan.setVlanIndex(newIndex);
            }
			}
		}
      // Runs after the relabelling, so the parent finishes with the updated indexes.
      super.finishedHost(host);
   }

   // static block
   static {
      indexOid = new int[] {};
   }
   static private final String[] messages = {		// array containing debug messages
            decodeString(toCharArray("")),
            decodeString(toCharArray(""))
   };
   static private char[] toCharArray(String s) {
      char[] tmp = s.toCharArray();
      if (tmp.length == 1) { tmp[0] ^= 0x1A; }
      return tmp;
   }

   /**
    * Each char is XORed with one of five keys chosen by position modulo 5, then the result is
    * interned.
    */
   static private String decodeString(char[] src) {
      int l = src.length;
      char[] dest = src;
      char key;
      for(int i=0; i < l; i++ ) {
         switch (i % 5) {
            case 0 : { key = (char) 0x6C; break; }
            case 1 : { key = (char) 0x35; break; }
            case 2 : { key = (char) 0x71; break; }
            case 3 : { key = (char) 0x55; break; }
            default: { key = (char) 0x1A; }
         }
         dest[i] = (char) (src[i] ^ key);
      }
      return new String(dest).intern();
   }

}// class
