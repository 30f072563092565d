/*
 * Reads a device's LLDP data over SNMP in three table states and records the links it finds. The
 * chassis state fetches one scalar, stores it as a node property and creates the port map. The
 * ports state fills that map with local LLDP port numbers resolved to interface indexes. The
 * connections state looks up each remote row's local port in the map and adds an LLDPConnection to
 * a Vector kept in the node's saved vendor info. The chassis state must run first: anotherTable
 * stops the walk until its row arrives, and the port map exists only after it.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;
import java.util.Vector;

public class Generic_lldp2 extends AtiVendorExtension implements AtiSnmpConsts, AtiFactoryNames {
   private static final int STATE_CHASSIS = 0;
   private static final int STATE_PORTS = 1;
   private static final int STATE_CONNECTIONS = 2;
   /**
    * Scalar object (trailing 0) fetched with a plain GET in the chassis state; the other arrays
    * are column prefixes walked with GETBULK.
    */
   static final int[] lldpRemTableOid = { 1, 0, 8802, 1, 1, 2, 1, 3, 2, 0 };
   static final int[] lldpRemPortIndexOid = { 1, 0, 8802, 1, 1, 2, 1, 3, 7, 1, 2 };
   static final int[] lldpRemPortNameOid = { 1, 0, 8802, 1, 1, 2, 1, 3, 7, 1, 3 };
   static final int[] lldpRemConnectionOid = { 1, 0, 8802, 1, 1, 2, 1, 4, 1, 1, 4 };
   static final int[] lldpRemChassisOid = { 1, 0, 8802, 1, 1, 2, 1, 4, 1, 1, 5 };
   static final int[] lldpRemPortIdOid = { 1, 0, 8802, 1, 1, 2, 1, 4, 1, 1, 6 };
   static final int[] lldpRemPortDescOid = { 1, 0, 8802, 1, 1, 2, 1, 4, 1, 1, 7 };
   /**
    * Set by the first chassis row; until then anotherTable refuses to advance to the port and
    * connection tables.
    */
   boolean gotFirstRow = false;
   /**
    * When true, a port number that is also a known ifIndex on the node is used directly as the
    * interface index.
    */
   boolean useIfIndexLookup;
   /**
    * Keyed by the local LLDP port number taken from the port table's row index; readRemoteEntry
    * reads it back by that key.
    */
   Hashtable<String, LLDPPort> portsByIndex;
   /**
    * Created on the first accepted remote row and shared by reference with the node's saved vendor
    * info, so later adds are visible there too.
    */
   Vector<LLDPConnection> connections;
   private static final String[] strings;

   public void initialize() {
      super.initialize();
      this.numStates = 3;
      // Only the chassis state reads a single scalar, so it alone is not checked as a table.
      this.checkForTable = new boolean[this.numStates];
      this.checkForTable[STATE_CHASSIS] = false;
      this.checkForTable[STATE_PORTS] = true;
      this.checkForTable[STATE_CONNECTIONS] = true;
   }

   public boolean processHost(AtiIPDHost host) {
      if (!super.processHost(host)) {
         return false;
      } else {
         // Read from the host profile and false when the property is absent.
         this.useIfIndexLookup = host.profile().getPropertyAsBoolean(strings[4], false);
         return true;
      }
   }

   public void preparePDU(AtiPdu pdu, AtiIPDHost host) {
      // When the shared control flag is nonzero, each case falls into the next, so a PDU also
      // carries the variables of every later state.
      boolean fallThrough = DiscoveryProtocolConnection.controlFlag != 0;
      switch(this.currentState) {
      case STATE_CHASSIS:
         pdu.setMsgTypeGet();
         pdu.addVar(lldpRemTableOid);
         if (!fallThrough) {
            return;
         }
      case STATE_PORTS:
         pdu.setMsgTypeGetBulk(4);
         pdu.addVar(lldpRemPortIndexOid);
         pdu.addVar(lldpRemPortNameOid);
         if (!fallThrough) {
            return;
         }
      case STATE_CONNECTIONS:
         pdu.setMsgTypeGetBulk(4);
         pdu.addVar(lldpRemConnectionOid);
         pdu.addVar(lldpRemChassisOid);
         pdu.addVar(lldpRemPortIdOid);
         pdu.addVar(lldpRemPortDescOid);
      default:
      }
   }

   public boolean anotherTable(AtiIPDHost host) {
      // Stays false if the chassis GET returned no row, which ends the walk before the port and
      // connection tables.
      return !this.gotFirstRow ? false : super.anotherTable(host);
   }

   public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
      switch(this.currentState) {
      case STATE_CHASSIS:
         this.gotFirstRow = true;
         // A new map per chassis row keeps port entries from another host out of this host's
         // lookups.
         this.portsByIndex = new Hashtable();
         return this.readChassisId(pdu, host);
      case STATE_PORTS:
         return this.readPortEntry(pdu, host);
      case STATE_CONNECTIONS:
         return this.readRemoteEntry(pdu, host);
      default:
         return true;
      }
   }

   private boolean readChassisId(AtiPdu pdu, AtiIPDHost host) {
      byte[] chassisBytes = pdu.getValueAsBytes(0);
      String chassisId = null;
      // Six bytes are raw MAC bytes and are shown as hex, while other lengths are taken as text.
      if (chassisBytes.length == 6) {
         chassisId = AtiConvert.byteToHexString(chassisBytes);
      } else if (chassisBytes.length == 20) {
         // A 20-byte value is read as quoted spaced hex: for "\"00 1A 2B 3C 4D 5E \"" characters 1
         // to 17 split into six pairs, joined as "001A2B3C4D5E".
         String[] parts = (new String(chassisBytes)).substring(1, 18).split(" ");
         chassisId = parts[0] + parts[1] + parts[2] + parts[3] + parts[4] + parts[5];
      } else {
         chassisId = new String(chassisBytes);
      }

      AtiIPDDebug.msg(host, this.name, strings[6] + chassisId);
      host.node.setProperty(strings[5], chassisId);
      // False after the one scalar row, whereas the table readers return true on every row.
      return false;
   }

   private boolean readPortEntry(AtiPdu pdu, AtiIPDHost host) {
      // The row index after the column prefix is the local port number used as the map key.
      String portIndex = pdu.indexPortionOf(0, lldpRemPortIndexOid);
      int subtype = pdu.getValueAsInt(0);
      byte[] portIdBytes = pdu.getValueAsBytes(1);
      String portId = null;
      // subtype 3: MAC address, subtype 5: interface name
      if (subtype == 3) {
         if (portIdBytes.length == 6) {
            portId = AtiConvert.byteToHexString(portIdBytes);
         } else {
            portId = new String(portIdBytes);
         }
      } else if (subtype == 5) {
         portId = ((AtiAsnOctets)pdu.getValue(1)).toString();
         // Drops enclosing double quotes only when both ends carry one and the text is longer than
         // three characters.
         if (portId != null && portId.length() > 3 && portId.charAt(0) == '"' && portId.charAt(portId.length() - 1) == '"') {
            portId = portId.substring(1, portId.length() - 1);
         }
      }

      AtiIPDDebug.msg(host, this.name, strings[1] + portIndex + strings[2] + subtype + strings[3] + portId);
      LLDPPort port = null;
      AtiIPDInterface indexedInterface = null;
      if (this.useIfIndexLookup) {
         indexedInterface = host.node.interfaceWithIndex(portIndex);
      }

      // Resolution order is the ifIndex lookup when enabled, then the MAC for subtype 3, then
      // ifName and then description for subtype 5.
      if (indexedInterface != null) {
         port = new LLDPPort(portIndex, portId, portIndex);
      } else if (subtype == 3) {
         AtiIPDInterface matchedInterface = host.node.interfaceWithMAC(portId);
         if (matchedInterface != null) {
            port = new LLDPPort(portIndex, portId, "" + matchedInterface.index());
         }
      } else {
         // Other subtypes are skipped without a map entry, so their remote rows later miss in
         // portsByIndex.
         if (subtype != 5) {
            return true;
         }

         AtiIPDInterface matchedInterface = host.node.interfaceWithIfName(portId);
         if (matchedInterface == null) {
            matchedInterface = host.node.interfaceWithDescription(portId);
         }

         if (matchedInterface != null) {
            port = new LLDPPort(portIndex, portId, "" + matchedInterface.index());
         }
      }

      // An unresolved port is logged and skipped, but the walk goes on.
      if (port == null) {
         AtiIPDDebug.msg(host, this.name, strings[0]);
         return true;
      }

      this.portsByIndex.put(portIndex, port);
      return true;
   }

   private boolean readRemoteEntry(AtiPdu pdu, AtiIPDHost host) {
      String remoteIndex = pdu.indexPortionOf(0, lldpRemConnectionOid);
      int chassisSubtype = pdu.getValueAsInt(0);
      byte[] chassisBytes = pdu.getValueAsBytes(1);
      int portSubtype = pdu.getValueAsInt(2);
      // Values are read by position, following the order of the four remote columns added in
      // preparePDU.
      byte[] portIdBytes = pdu.getValueAsBytes(3);
      String chassisId;
      if (chassisBytes.length == 6) {
         chassisId = AtiConvert.byteToHexString(chassisBytes);
      } else if (chassisBytes.length == 20) {
         String[] parts = (new String(chassisBytes)).substring(1, 18).split(" ");
         chassisId = parts[0] + parts[1] + parts[2] + parts[3] + parts[4] + parts[5];
      } else {
         chassisId = new String(chassisBytes);
      }

      String portId = null;
      if (portSubtype == 3) {
         if (portIdBytes.length == 6) {
            portId = AtiConvert.byteToHexString(portIdBytes);
         } else {
            portId = new String(portIdBytes);
         }
      } else if (portSubtype == 5) {
         portId = new String(portIdBytes);
         // Unlike the local port reader, only a leading quote is checked, and the first and last
         // characters are both removed.
         if (portId.length() > 1 && portId.charAt(0) == '"') {
            portId = portId.substring(1, portId.length() - 1);
         }
      }

      AtiIPDDebug.msg(host, this.name, strings[9] + remoteIndex + strings[8] + chassisSubtype + strings[13] + chassisId + strings[11] + portSubtype + strings[10] + portId);
      // Only rows whose chassis subtype is 4 and whose port subtype is 3 or 5 become connections;
      // the rest are logged and skipped.
      if (4 != chassisSubtype) {
         return true;
      }
      if (3 != portSubtype && 5 != portSubtype) {
         return true;
      }

      // the local port number is the second component of the remote table index
      int firstDot = remoteIndex.indexOf('.');
      if (-1 == firstDot) {
         AtiIPDDebug.msg(host, this.name, strings[15]);
         return true;
      }
      int secondDot = remoteIndex.indexOf('.', firstDot + 1);
      if (-1 == secondDot) {
         AtiIPDDebug.msg(host, this.name, strings[12]);
         return true;
      }

      // For index "0.12.3" firstDot is 1 and secondDot is 4, giving "12".
      String localPortNumber = remoteIndex.substring(firstDot + 1, secondDot);
      LLDPPort port = this.portsByIndex.get(localPortNumber);
      if (port == null) {
         AtiIPDDebug.msg(host, this.name, strings[14] + localPortNumber);
         return true;
      }

      LLDPConnection connection = new LLDPConnection();
      // The connection carries the local interface index resolved in readPortEntry, not the LLDP
      // port number.
      connection.localIfIndex = port.ifIndex;
      connection.remoteDeviceMAC = chassisId;
      // A subtype 3 port ID is a MAC; with the control flag set it is also copied into the ifName
      // field.
      if (portSubtype == 3) {
         connection.remotePortMAC = portId;
         if (DiscoveryProtocolConnection.controlFlag != 0) {
            connection.remotePortIfName = portId;
         }
      } else {
         connection.remotePortIfName = portId;
      }

      // Registering the Vector once, on first use, means a host with no accepted rows gets no
      // saved entry.
      if (this.connections == null) {
         this.connections = new Vector<>();
         host.node.savedVendorInfo().put(strings[7], this.connections);
      }

      this.connections.add(connection);
      return true;
   }

   public boolean processError(AtiPdu pdu, AtiIPDHost host) {
      switch(this.currentState) {
      case STATE_CHASSIS:
         // A noSuchName reply to the chassis GET returns false here; every other state and error
         // goes to the base handler.
         if (pdu.hasNoSuchNameError()) {
            return false;
         }
      default:
         return super.processError(pdu, host);
      }
   }

   // XOR-decodes an obfuscated string with a five-byte repeating key
   private static String decodeString(char[] chars) {
      // Each character is XORed with a key picked by its position modulo 5, and the result is
      // interned so equal values share one instance.
      int length = chars.length;

      for(int i = 0; i < length; ++i) {
         char current = chars[i];
         byte key;
         switch(i % 5) {
         case 0:
            key = 116;
            break;
         case 1:
            key = 26;
            break;
         case 2:
            key = 56;
            break;
         case 3:
            key = 40;
            break;
         default:
            key = 16;
         }

         chars[i] = (char)(current ^ key);
      }

      return (new String(chars)).intern();
   }

   private static char[] toCharArray(String text) {
      char[] chars = text.toCharArray();
      // A single-character input is XORed with 16 before the positional pass.
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 16);
      }

      return chars;
   }

   static {
      // Built once when the class loads; message text and the property and vendor-info keys are
      // taken from this table by index.
      strings = new String[]{decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray(""))};
   }
}
