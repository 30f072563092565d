/*
 * Collects VLANs from SNMP rows and ties each one to the node's interfaces and ports. VLANs are
 * kept in two tables, one keyed by SNMP index and one by VLAN index. addVlanRow creates a VLAN
 * from a row and passes the row's membership bitmap to addPortsFromBitmap. That method maps each
 * set bit to an interface through the bridge port table built by indexInterfaces, then records the
 * pairing. buildForHost applies the recorded interface and port pairings before building the
 * VLANs, and finishedHost stores the VLAN table on the node when any were found.
 */
package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.domain.AtiIPDNode;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDVLAN;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Vendor independent VLAN discovery. Reads VLAN rows and their port
 *  membership bitmaps and maps them onto the interfaces and ports of
 *  the discovered node.
 */
public class AtiVLANVendorExtension extends AtiVendorExtension
implements AtiFactoryNames {

  /**
   * Keyed by VLAN index; vlan(String) and vlan(int) look up here. Created lazily by
   * vlansByVLANIndex.
   */
  private Hashtable<String, AtiIPDVLAN> vlanByVLANIndex;
  /**
   * Keyed by SNMP index; this is the table vlans() returns, numVLANs counts and finishedHost
   * stores on the node. Created lazily.
   */
  private Hashtable<String, AtiIPDVLAN> vlanBySnmpIndex;

  /**
   * VLANs recorded per interface by addInterfaceVlan, later marked as supported by that interface
   * in applyInterfaceVlans; null until the first entry.
   */
  private Hashtable<AtiIPDInterface, Vector<AtiIPDVLAN>> interfaceVlans;
  /**
   * VLANs recorded per interface from bitmap bits by addPortVlan; applyPortVlans treats an
   * interface with exactly one entry as a member of that VLAN.
   */
  private Hashtable<AtiIPDInterface, Vector<AtiIPDVLAN>> portVlans;

  private static final String propertyKeyG;

  static final String vlanIndexKey;
  static final String vlanNameKey;
  static final String snmpIndexKey;

  static final String managementKey;

  /**
   * Interfaces keyed by their bridge port index string. indexInterfaces builds it when the first
   * bitmap needs it, and later rows reuse it.
   */
  Hashtable<String, AtiIPDInterface> interfaceByBridgePort;
  /**
   * Highest numeric bridge port index seen. While it is not positive, addPortsFromBitmap reads
   * every bit of the bitmap.
   */
  int maxBridgePortIndex = -1;

  /**
   * portMarker's result is compared against this by reference, so an override must return this
   * same instance to reach the interface-support branch; another Integer holding 1 does not match.
   */
  static final Integer integerOne;
  static final Integer integerTwo;

  public static boolean controlFlag;

  private static final String[] decodedStrings;

  static {
    String[] strings = new String[27];
    vlanIndexKey = decodeString(toCharArray(""));
    vlanNameKey = decodeString(toCharArray(""));
    managementKey = decodeString(toCharArray(""));
    snmpIndexKey = decodeString(toCharArray(""));
    propertyKeyG = decodeString(toCharArray(""));
    strings[0] = decodeString(toCharArray(""));
    strings[1] = decodeString(toCharArray(""));
    strings[2] = decodeString(toCharArray(""));
    strings[3] = decodeString(toCharArray(""));
    strings[4] = decodeString(toCharArray(""));
    strings[5] = decodeString(toCharArray(""));
    strings[6] = decodeString(toCharArray(""));
    strings[7] = decodeString(toCharArray(""));
    strings[8] = decodeString(toCharArray(""));
    strings[9] = decodeString(toCharArray(""));
    strings[10] = decodeString(toCharArray(""));
    strings[11] = decodeString(toCharArray(""));
    strings[12] = decodeString(toCharArray(""));
    strings[13] = decodeString(toCharArray(""));
    strings[14] = decodeString(toCharArray(""));
    strings[15] = decodeString(toCharArray(""));
    strings[16] = decodeString(toCharArray(""));
    strings[17] = decodeString(toCharArray(""));
    strings[18] = decodeString(toCharArray(""));
    strings[19] = decodeString(toCharArray(""));
    strings[20] = decodeString(toCharArray(""));
    strings[21] = decodeString(toCharArray(""));
    strings[22] = decodeString(toCharArray(""));
    strings[23] = decodeString(toCharArray(""));
    strings[24] = decodeString(toCharArray(""));
    strings[25] = decodeString(toCharArray(""));
    strings[26] = decodeString(toCharArray(""));
    decodedStrings = strings;
    integerOne = new Integer(1);
    integerTwo = new Integer(2);
  }

  /**
   * Logs the timeout as an error with the host's address and returns false.
   */
  @Override
  public boolean processTimeout(AtiIPDHost h) {
    Object[] m = {decodedStrings[9], h.address()};
    AtiIPDError.msg(h, name, decodedStrings[8], m);
    return false;
  }

  /**
   * Creates the table on first use so callers never get null; an empty table means no VLAN has
   * been added.
   */
  public Hashtable<String, AtiIPDVLAN> vlans() {
    if (vlanBySnmpIndex == null)
      vlanBySnmpIndex = new Hashtable<String, AtiIPDVLAN>();
    return vlanBySnmpIndex;
  }

  public Hashtable<String, AtiIPDVLAN> vlansByVLANIndex() {
    if (vlanByVLANIndex == null)
      vlanByVLANIndex = new Hashtable<String, AtiIPDVLAN>();
    return vlanByVLANIndex;
  }

  public int numVLANs() {
    return vlans().size();
  }

  /**
   * The VLAN table is saved only when at least one VLAN was added, and the saved value is the live
   * table itself.
   */
  @Override
  public void finishedHost(AtiIPDHost h) {
    if (numVLANs() > 0) {
      h.node.savedVendorInfo().put(decodedStrings[0], decodedStrings[2]);
      h.node.savedVendorInfo().put(decodedStrings[1], vlans());
    }
    super.finishedHost(h);
  }

  /**
   * A null key leaves the VLAN out of that table only, so a VLAN with both keys null is not
   * stored. A later VLAN with the same key replaces the earlier one.
   */
  public void addVlan(AtiIPDVLAN vlan) {
    if (vlan.snmpIndex() != null)
      vlans().put(vlan.snmpIndex(), vlan);
    if (vlan.vlanIndex() != null)
      vlansByVLANIndex().put(vlan.vlanIndex(), vlan);
  }

  /**
   * vlan(10) looks up the key "10" in the VLAN-index table.
   */
  public AtiIPDVLAN vlan(int i) {
    return vlan(String.valueOf(i));
  }

  /**
   * Returns null, without creating the table, when no VLAN has been added yet.
   */
  public AtiIPDVLAN vlan(String s) {
    if (vlanByVLANIndex == null || s == null)
      return null;
    return vlanByVLANIndex.get(s);
  }

  public AtiIPDVLAN vlanWithSNMPIndex(String s) {
    if (vlanBySnmpIndex == null || s == null)
      return null;
    return vlanBySnmpIndex.get(s);
  }

  /**
   * Interface support is applied first, then port membership, and only then is each VLAN built, so
   * both kinds of pairing are in place before any build.
   */
  @Override
  public void buildForHost(AtiIPDHost h) {
    boolean flag = controlFlag;
    applyInterfaceVlans(h);
    applyPortVlans(h);
    Enumeration e = vlans().elements();
    // with the flag set the first element is taken without checking
    boolean checkNext = !flag;
    while (!checkNext || e.hasMoreElements()) {
      checkNext = true;
      ((AtiIPDVLAN) e.nextElement()).build(h, h.node.shipment());
    } // while (more elements)
  }

  /**
   * Logs the new value, then stores it as a node property.
   */
  public void setManagementDomain(AtiIPDHost h, String s) {
    AtiIPDDebug.msg(h, name, new StringBuilder(decodedStrings[16]).append(s).toString());
    h.node.setProperty(decodedStrings[15], s);
  }

  public String managementDomain(AtiIPDHost h) {
    return h.node.getProperty(decodedStrings[10]);
  }

  /**
   * Rebuilds the bridge port table on each call. maxBridgePortIndex is only raised here, never
   * reset.
   */
  void indexInterfaces(AtiIPDHost h, AtiIPDNode n) {
    boolean flag = controlFlag;
    interfaceByBridgePort = new Hashtable<String, AtiIPDInterface>();
    Enumeration e = n.interfaces();
    // with the flag set the first element is taken unchecked and the loop never returns
    boolean checkNext = !flag;
    while (true) {
      if (checkNext && !e.hasMoreElements()) {
        AtiIPDDebug.msg(h, name, new StringBuilder(decodedStrings[19]).append(maxBridgePortIndex).toString());
        if (!flag)
          return;
        continue;
      }
      checkNext = true;
      AtiIPDInterface intf = (AtiIPDInterface) e.nextElement();
      String port = intf.bridgePortIndex();
      // An interface without a bridge port index cannot be reached from a bitmap bit, so it is
      // skipped.
      if (port == null || port.length() <= 0)
        continue;
      interfaceByBridgePort.put(port, intf);
      try {
        // An index such as "12" raises the maximum to 12 if it was lower. The string key has
        // already been stored whether or not it parses.
        int i = Integer.parseInt(port);
        if (i > maxBridgePortIndex)
          maxBridgePortIndex = i;
      } catch (Exception ee) {
        // non-numeric bridge port index does not count towards the maximum
      }
    }
  }

  /**
   * With this default, every set bit records a port pairing through addPortVlan; returning
   * integerOne instead marks the interface as supporting the VLAN directly.
   */
  Integer portMarker(String s) {
    return integerTwo;
  }

  /**
   * Bit 7 of the first octet is bridge port baseVlanIndex() and bit 0 is that port plus 7; the
   * next octet continues from there. With base 1, octet 0x80 at offset 0 selects port 1, 0x01
   * there selects port 8, and 0x40 at offset 1 selects port 10. Set bits with no matching
   * interface are ignored. Every return yields true.
   */
  boolean addPortsFromBitmap(AtiPdu pdu, AtiIPDHost h,
                             AtiIPDVLAN vlan, String index) {
    boolean flag = controlFlag;
    int byteOffset = 1;
    // The bridge port table is built once per extension instance and then reused for later rows.
    if (interfaceByBridgePort == null)
      indexInterfaces(h, h.node);
    AtiAsnOctets bitmap =
      (AtiAsnOctets) pdu.getValue(decodedStrings[17]);
    byte[] b = bitmap.getValue();
    AtiIPDDebug.msg(h, name, new StringBuilder(decodedStrings[18]).append(AtiConvert.byteToHexString(b)).toString());
    int k = baseVlanIndex();
    // each bit, highest first, stands for one bridge port
    boolean checkNext = !flag;
    for (int i = 0; !checkNext || i < b.length; i++) {
      checkNext = true;
      int j = 7;
      while (true) {
        if (j >= 0) {
          if ((b[i] & (byteOffset << j)) != 0) {
            AtiIPDInterface intf =
              interfaceByBridgePort.get(new StringBuilder().append(k).toString());
            if (intf != null) {
              Integer marker = portMarker(new StringBuilder().append(k).toString());
              if (integerOne == marker) {
                vlan.supportedByInterface(intf);
                if (flag)
                  addPortVlan(intf, vlan);
              } else {
                addPortVlan(intf, vlan);
              }
            } // if (intf...)
          }
          // k advances for every bit, set or not, so after each step it is the port number of the
          // next bit.
          k++;
        } else if (!flag) {
          break;
        }
        // Stops once the highest known bridge port is passed. With a maximum of 10 and base 1,
        // this fires after the bit for port 10, and the trailing bits are never read.
        if (maxBridgePortIndex > 0 && k > maxBridgePortIndex)
          return true;
        j--;
      }
    } // for (each octet)
    return true;
  }

  /**
   * Builds one VLAN per row, named from the row value. The index is the row OID with the table
   * prefix and one separator character removed; for example, the prefix followed by ".5" gives
   * "5". That index serves as both VLAN index and SNMP index.
   */
  boolean addVlanRow(AtiPdu pdu, AtiIPDHost h) {
    boolean flag = controlFlag;
    String vlanName =
        ((AtiAsnOctets) pdu.getValue(decodedStrings[5])).toString();
    String index = pdu.getOid(decodedStrings[6]).toString().substring(decodedStrings[7].length() + 1);
    AtiIPDDebug.msg(h, name, new StringBuilder(decodedStrings[4]).append(index).append(decodedStrings[3]).append(vlanName).toString());
    AtiIPDVLAN vlan = new AtiIPDVLAN();
    vlan.setName(vlanName);
    vlan.setVlanIndex(index);
    vlan.setSnmpIndex(index);
    addVlan(vlan);
    addPortsFromBitmap(pdu, h, vlan, index);
    if (AtiIPDManagedObject.counter != 0)
      controlFlag = !flag;
    return true;
  }

  /**
   * Bridge port number of the first bitmap bit. A subclass can override it for another numbering
   * base.
   */
  int baseVlanIndex() {
    return 1;
  }

  /**
   * Null arguments are ignored. Entries are appended without a duplicate check, so a pairing added
   * twice is applied twice.
   */
  void addInterfaceVlan(AtiIPDInterface intf, AtiIPDVLAN vlan) {
    if (intf == null || vlan == null) return;
    if (interfaceVlans == null)
      interfaceVlans = new Hashtable<AtiIPDInterface, Vector<AtiIPDVLAN>>();
    Vector<AtiIPDVLAN> v =
	interfaceVlans.get(intf);
    if (v == null) {
      v = new Vector<AtiIPDVLAN>();
      interfaceVlans.put(intf, v);
    }
    v.add(vlan);
  }

  /**
   * Marks each recorded VLAN as supported by its interface. Does nothing when no pairing was ever
   * recorded.
   */
  void applyInterfaceVlans(AtiIPDHost h) {
    boolean flag = controlFlag;
    if (interfaceVlans == null) return;
    AtiIPDDebug.msg(h, name, new StringBuilder(decodedStrings[13]).append(interfaceVlans.size()).toString());
    Enumeration e = interfaceVlans.keys();
    // with the flag set the first element is taken unchecked and the loop never returns
    boolean checkNext = !flag;
    while (true) {
      if (checkNext && !e.hasMoreElements()) {
        if (!flag)
          return;
        continue;
      }
      checkNext = true;
      AtiIPDInterface intf =
	(AtiIPDInterface) e.nextElement();
      Vector<AtiIPDVLAN> v = interfaceVlans.get(intf);
      if (v == null && !flag)
	continue;
      AtiIPDDebug.msg(h, name, new StringBuilder(decodedStrings[12]).append(intf.index()).append(decodedStrings[11]).append(v.size()).append(decodedStrings[14]).toString());
      for (int i = 0; (flag && i == 0) || i < v.size(); i++) {
        AtiIPDVLAN vlan =
	  v.elementAt(i);
        vlan.supportedByInterface(intf);
      } // for (each vlan)
    } // for (each interface)
  }

  /**
   * Null arguments are ignored and duplicates are kept. applyPortVlans counts them, so one VLAN
   * added twice for an interface makes that interface look like it carries two VLANs.
   */
  void addPortVlan(AtiIPDInterface intf, AtiIPDVLAN vlan) {
    if (intf == null || vlan == null)
      return;
    if (portVlans == null)
      portVlans = new Hashtable<AtiIPDInterface, Vector<AtiIPDVLAN>>();
    Vector<AtiIPDVLAN> v = portVlans.get(intf);
    if (v == null) {
      v = new Vector<AtiIPDVLAN>();
      portVlans.put(intf, v);
    }
    v.add(vlan);
  }

  /**
   * An interface in exactly one VLAN becomes a member of it. If the node has a port for the
   * interface index, that port is added. Otherwise the index is added when the interface has a
   * connector, or else the interface itself is added. An interface in several VLANs is only marked
   * as supporting each of them.
   */
  void applyPortVlans(AtiIPDHost h) {
    boolean flag = controlFlag;
    if (portVlans == null) return;
    AtiIPDDebug.msg(h, name, new StringBuilder(decodedStrings[21]).append(portVlans.size()).toString());
    Enumeration e = portVlans.keys();
    // with the flag set the first element is taken unchecked and the loop never returns
    boolean checkNext = !flag;
    while (true) {
      if (checkNext && !e.hasMoreElements()) {
        if (!flag)
          return;
        continue;
      }
      checkNext = true;
      AtiIPDInterface intf =
	(AtiIPDInterface) e.nextElement();
      Vector<AtiIPDVLAN> v = portVlans.get(intf);
      if (v == null && !flag)
	continue;
      if (v.size() == 1) {
        AtiIPDVLAN vlan = v.elementAt(0);
        int i = intf.index();
        AtiIPDPort port = h.node.portWithInterfaceIndex(i);
        // No port object exists for this interface index, so membership is recorded by index or by
        // interface instead.
        if (port == null) {
          if (intf.hasConnector()) {
            vlan.addPort(i);
            if (flag) vlan.addInterface(intf);
          } else {
            vlan.addInterface(intf);
          }
          AtiIPDDebug.msg(h, name,
                          new StringBuilder(decodedStrings[26]).append(vlan.name()).append(decodedStrings[24]).append(i).toString());
          if (!flag) continue;
        }
        vlan.addPort(port);
        AtiIPDDebug.msg(h, name,
                        new StringBuilder(decodedStrings[25]).append(vlan.name()).append(decodedStrings[23]).append(port.index()).toString());
        if (!flag) continue;
      }
      AtiIPDDebug.msg(h, name, new StringBuilder(decodedStrings[20]).append(intf.index()).append(decodedStrings[22]).append(v.size()).toString());
      for (int i = 0; (flag && i == 0) || i < v.size(); i++) {
        AtiIPDVLAN vlan =
	  v.elementAt(i);
        vlan.supportedByInterface(intf);
      } // for (each vlan)
    } // for (each interface)
  }

  /**
   * Only single-character input gets this extra XOR before decodeString; other input comes back as
   * its characters unchanged.
   */
  private static char[] toCharArray(String s) {
    char[] data = s.toCharArray();
    if (data.length == 1)
      data[0] ^= 0x14;
    return data;
  }
  
  /**
   * XORs each character in place with one of five keys chosen by its position modulo 5. The result
   * is interned, so equal results share one instance.
   */
  private static String decodeString(char[] data) {
    for (int i = 0, l = data.length; i < l; ++i) {
      switch (i % 5) {
      case 0:
	data[i] ^= 101;
	break;
      case 1:
	data[i] ^= 37;
	break;
      case 2:
	data[i] ^= 109;
	break;
      case 3:
	data[i] ^= 73;
	break;
      default:
	data[i] ^= 20;
	break;
      }
    }
    return (new String(data)).intern();
  }
}
