package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.StringTokenizer;

public class Juniper_vlan
   extends AtiVLANVendorExtension
   implements AtiSnmpConsts {

   // static OIDs
   private static final int[] vlanNameOid;
   private static final int[] vlanMemberOid;
   private static final int[] memberStatusOid;

   // state API
   protected static final int GET_VLAN = 0;
   protected static final int GET_MEMBERS = 1;

   // String and array support methods
   private static final String[] messages = {		// array containing debug messages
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
      decodeString(toCharArray(""))
   };
   static private char[] toCharArray(String s) {
      char[] tmp = s.toCharArray();
      if (tmp.length == 1) { tmp[0] ^= 0x70; }
      return tmp;
   }

   /**
    * Each char is XORed with one of five keys chosen by position modulo 5, and the result is
    * interned so equal texts share one instance.
    */
   static private String decodeString(char[] src) {
      int l = src.length;
      char[] dest = src;
      char key;
      for(int i=0; i < l; i++ ) {
         switch (i % 5) {
            case 0 : { key = (char) 0x2C; break; }
            case 1 : { key = (char) 0x26; break; }
            case 2 : { key = (char) 0x6C; break; }
            case 3 : { key = (char) 0x07; break; }
            default: { key = (char) 0x70; }
         }
         dest[i] = (char) (src[i] ^ key);
      }
      return new String(dest).intern();
   }

	/**
	 * super.initialize() must run first, because it would otherwise reset the state count and
	 * table flags set here.
	 */
	public void initialize() {
      super.initialize();

      numStates = 2;
      checkForTable = new boolean[numStates];
      checkForTable[GET_VLAN] = true;
      checkForTable[GET_MEMBERS] = true;
	}

   /**
    * Stopping when GET_VLAN produced no VLANs skips the member walk, where every row would fail
    * the vlan(...) lookup.
    */
   public boolean anotherTable(AtiIPDHost host) {
      if ((GET_VLAN == currentState) && (numVLANs() == 0)) {
			return false; // no VLANs, no members
		} else {
			return super.anotherTable(host);
		}
   }

	public void preparePDU(AtiPdu pdu, AtiIPDHost host) {
      // GetNext is the default; the optimized SNMP mode switches the message to GetBulk below.
      pdu.setMsgTypeGetNext();
      switch (currentState) {
         case GET_VLAN:
            if (processor.usingOptimizedSNMP())
               pdu.setMsgTypeGetBulk(10, true);
            pdu.addVar(vlanNameOid);
            if (!controlFlag) return;
         case GET_MEMBERS:
            if (processor.usingOptimizedSNMP()) {
				  // The bulk size follows the VLAN count. For example, 35 VLANs give 20, or 35
				  // when controlFlag is set, and 8 VLANs give 8.
				  if (numVLANs() >= 20) {
					pdu.setMsgTypeGetBulk(20);
					if (controlFlag) pdu.setMsgTypeGetBulk(numVLANs());
               } else { // fewer than 20 VLANs
                  pdu.setMsgTypeGetBulk(numVLANs());
               }
            }
            // The two columns are requested together, so each row carries the member value at
            // position 0 and the status value at position 1.
            pdu.addVar(vlanMemberOid);
            pdu.addVar(memberStatusOid);
      }
   }

	public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
      switch (currentState) {
         case GET_VLAN:
            return addVlanRow2(pdu, host);
         case GET_MEMBERS:
            return addVlanMember(pdu, host);
         default:
            return true;
      }
   }

   /**
    * The row index serves as both VLAN index and SNMP index. An empty name falls back to the index
    * text, so index "12" with no name gives a VLAN named "12".
    */
   private boolean addVlanRow2(AtiPdu pdu, AtiIPDHost host) {
      String indexString = pdu.indexPortionOf(0, vlanNameOid);
		String vlanName = pdu.getValueAsString(0);
      if (vlanName.length() == 0) vlanName = indexString;
      AtiIPDVLAN vlan = new AtiIPDVLAN();
      vlan.setName(vlanName);
      vlan.setVlanIndex(indexString);
      vlan.setSnmpIndex(indexString);
      addVlan(vlan);
      AtiIPDDebug.msg(host, name,
         messages[1] + indexString + messages[0] + vlanName);
      return true;
   }

	private boolean addVlanMember(AtiPdu pdu, AtiIPDHost host) {
		String vlanIndex, bpIndex;
      AtiIPDVLAN vlan;
      AtiIPDInterface interfac, mainInterface;
      AtiIPDPort port;

      String tmpOid = pdu.indexPortionOf(0, vlanMemberOid);

      // break the oid.
      StringTokenizer tokens;

      // Rows whose first value is 5 are dropped before any other parsing or lookup.
      int state = pdu.getValueAsInt(0);
		if (state == 5) {
         return true;
      }

      int multiplex = ((AtiAsnInteger)pdu.getValue(1)).value();

		tokens = new StringTokenizer(tmpOid, "");
		// The first token is taken as the VLAN index and the second as the bridge-port index.
		vlanIndex = tokens.nextToken();
		bpIndex = tokens.nextToken();

		// get the objects
		vlan = vlan(vlanIndex);
		if (vlan == null) {
         AtiIPDDebug.msg(host, name,
            messages[11] + vlanIndex);
			return true;
		}

		interfac = host.node.interfaceWithBpIndex(bpIndex);
		if (interfac == null) {
         AtiIPDDebug.msg(host, name,
            messages[8] + bpIndex);
			return true;
		}

      // A result of 0 means no bottom interface was found, and the row is dropped.
      int primaryIndex = host.node.bottomInterfaceIndexFor(interfac.index());
      if (primaryIndex == 0) {
         AtiIPDDebug.msg(host, name,
            messages[9] + interfac.index());
         return true;
      }

      AtiIPDDebug.msg(host, name,
         messages[3] + vlanIndex
         + messages[10] + bpIndex
         + messages[6] + interfac.index()
         + messages[5] + primaryIndex);

      mainInterface = host.node.interfaceWithIndex(primaryIndex);
      if (mainInterface == null) {
         AtiIPDDebug.msg(host, name,
            messages[4] + primaryIndex);
         return true;
      }

      // When the second value is 2, the bottom interface is recorded as supporting the VLAN and no
      // port is attached.
      if (multiplex == 2) {
         AtiIPDDebug.msg(host, name,
            messages[2]);
         vlan.supportedByInterface(mainInterface);
         return true;
      }

      // An interface that is its own bottom maps straight to a port. When no port object exists,
      // the error is logged and the port is added by its interface index.
      if (interfac.index() == primaryIndex) { // the interface is its own bottom interface
         port = host.node.portWithInterfaceIndex(primaryIndex);
         if (port != null) {
            vlan.addPort(port);
            if (!controlFlag) return true;
         }
         AtiIPDError.msg(host, name,
         messages[7] + primaryIndex);
         vlan.addPort(primaryIndex);
      } else {
         // For a stacked interface, the VLAN keeps the upper interface, and the bottom interface
         // is linked to the VLAN through addPortVlan.
         vlan.addInterface(interfac);
         addPortVlan(mainInterface, vlan);
      }
      return true;
   }// addVlanMember

   // static block
   static {
      // These OID arrays are set at class load, before any preparePDU call uses them.
      vlanNameOid = new int[] {};

      vlanMemberOid = new int[] {};

      memberStatusOid = new int[] {};

   }/////////////////////////////////////////////////////////////////////

}/////////////////////////////////////////////////////////////////////////
