/*
 * Models one discovered network interface: its index, SNMP type code, name, MAC, bridge port
 * index, the interfaces it sits over, its connector state and an L2VPN flag, plus values kept in
 * the inherited property map. Every type query resolves the current type code through
 * AtiIPDInterfaceType, and the code 9999 set by inferred() short-circuits type, specificType and
 * shouldDiscoverAndBuildIP. build lets the superclass create the entity order, then populateOrder
 * copies the fields into it under fixed keys. All keys and the order class name are built at class
 * load by decodeString, so they exist before any instance is used.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDInterfaceType;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.Vector;

public class AtiIPDInterface
  extends AtiIPDManagedObject
{
  /**
   * Public, static and not final, so any code can reassign the order class name returned by
   * orderClass().
   */
  public static String orderClass = decodeString(toXorChars(""));
  
  /**
   * Code for an interface whose real type was never read; inferred() sets it and type(),
   * specificType() and shouldDiscoverAndBuildIP() test for it before any table lookup.
   */
  private static final int UNKNOWN_SNMP_TYPE = 9999;
  private int snmpTypeCode;
  private String name = null;
  /**
   * Package-private, so code in this package can assign it directly without going through
   * setMACAddress.
   */
  String macAddressValue = null;
  private int ifIndex;
  private int overIndex;
  /**
   * Stays null until setOverIndex runs while overIndex is already non-zero; from then on it holds
   * every over-index in call order, starting with the first one.
   */
  private Vector<Integer> otherOverIndexList;
  private String bridgePortIndexValue;
  /**
   * 0 means never set, 1 means the interface has a connector, 2 means it was set to have none;
   * hasConnector(int) accepts only 1 or 2.
   */
  private int connectorType;
  /**
   * Long copies of ifIndex and overIndex made with AtiConvert.intToLong; the constructor,
   * setOverIndex and replaceOverIndex update both forms together, and the long forms are what
   * orders and the fallback identifier use.
   */
  private long ifIndexAsLong;
  private long overIndexAsLong;
  private boolean l2vpnFlag;
  /**
   * Property and order keys, addressed by position throughout the class, so inserting or
   * reordering entries changes which key every method reads or writes.
   */
  private static final String[] encodedStrings = {
    decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
    decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
    decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
    decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
    decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
    decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
    decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
    decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
    decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
    decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };
  
  /**
   * Leaves ifIndex and ifIndexAsLong at 0.
   */
  public AtiIPDInterface() {}
  
  public AtiIPDInterface(int index)
  {
    // overIndex starts at 0 so the first setOverIndex call records a value without starting the
    // over-index list.
    this.ifIndex = index;
    this.ifIndexAsLong = AtiConvert.intToLong(this.ifIndex);
    this.overIndex = 0;
    this.bridgePortIndexValue = null;
  }
  
  public boolean isFrameRelay()
  {
    // Compares the general type name found for the current SNMP code with one fixed key; isATM,
    // isEthernet and isFDDI follow the same pattern with other keys.
    return AtiIPDInterfaceType.getType(snmpType()).generalName().equals(encodedStrings[37]);
  }
  
  public String macAddress()
  {
    return this.macAddressValue;
  }
  
  @Override
  public String orderClass()
  {
    return orderClass;
  }
  
  public boolean validMAC()
  {
    // Requires exactly 12 characters, so a colon-separated form (17 characters) fails, and rejects
    // the one reserved value held in encodedStrings[25].
    if ((this.macAddressValue != null) && (this.macAddressValue.length() == 12) && (!encodedStrings[25].equals(this.macAddressValue))) {
      return true;
    }
    return false;
  }
  
  public boolean isATM()
  {
    return AtiIPDInterfaceType.getType(snmpType()).generalName().equals(encodedStrings[31]);
  }
  
  public boolean isEthernet()
  {
    return AtiIPDInterfaceType.getType(snmpType()).generalName().equals(encodedStrings[32]);
  }
  
  public String bridgePortIndex()
  {
    return this.bridgePortIndexValue;
  }
  
  @Override
  public AtiEntityOrder build(AtiIPDHost ipdh, AtiFactoryShipment afs)
  {
    // The superclass must create the order first; populateOrder only adds interface fields to it.
    AtiEntityOrder ao = super.build(ipdh, afs);
    populateOrder(ipdh, afs, ao);
    return ao;
  }
  
  void populateOrder(AtiIPDHost ipdh, AtiFactoryShipment afs, AtiEntityOrder ao)
  {
    // True once AtiIPDNode.buildCount is non-zero; it only affects the connector entries at the
    // end.
    boolean selected = AtiIPDNode.buildCount != 0;
    if ((this.macAddressValue != null) && (!this.macAddressValue.equals(""))) {
      ao.put(encodedStrings[14], macAddress());
    }
    if ((this.name != null) && (!this.name.equals(""))) {
      ao.put(encodedStrings[10], this.name);
    }
    // The index is written as the decimal string of its long form.
    ao.put(encodedStrings[20], "" + this.ifIndexAsLong);
    ao.put(encodedStrings[21], type());
    ao.put(encodedStrings[11], specificType());
    ao.put(encodedStrings[13], "" + snmpType());
    // A list of over-indexes replaces the single over-index entry
    if (this.otherOverIndexList != null)
    {
      String indexList = "";
      // Joins the indexes in list order, each appended as its decimal text.
      for (int i = 0; i < this.otherOverIndexList.size(); i++)
      {
        Integer index = this.otherOverIndexList.elementAt(i);
        indexList = "" + indexList + index;
        if (i != this.otherOverIndexList.size() - 1) {
          indexList = indexList + "";
        }
      }
      ao.put(encodedStrings[9], "" + indexList);
    }
    else
    {
      // Without a list the single over-index is written, 0 when it was never set.
      ao.put(encodedStrings[12], "" + this.overIndexAsLong);
    }
    if (hasBridgePortIndex()) {
      ao.put(encodedStrings[15], this.bridgePortIndexValue);
    }
    // Connector state 0 adds nothing; 2 adds only the encodedStrings[17] entry; 1 adds the
    // encodedStrings[18] entry and adds the encodedStrings[17] entry too only when selected is
    // true.
    if (this.connectorType != 0)
    {
      if (1 == this.connectorType)
      {
        ao.put(encodedStrings[18], encodedStrings[16]);
        if (!selected) {
          return;
        }
      }
      ao.put(encodedStrings[17], encodedStrings[19]);
    }
  }
  
  public boolean hasBridgePortIndex()
  {
    if ((this.bridgePortIndexValue != null) && (this.bridgePortIndexValue.length() > 0)) {
      return true;
    }
    return false;
  }
  
  public boolean hasAdminStatus()
  {
    return properties().containsKey(encodedStrings[7]);
  }
  
  public boolean hasOperStatus()
  {
    return properties().containsKey(encodedStrings[30]);
  }
  
  public boolean hasSpeed()
  {
    return properties().containsKey(encodedStrings[38]);
  }
  
  public long getSpeed()
  {
    // Reads encodedStrings[29] and falls back to encodedStrings[28]; returns 0 when both are
    // missing or empty, and Long.parseLong throws NumberFormatException on non-numeric text.
    String speedStr = properties().get(encodedStrings[29]);
    if ((speedStr == null) || (speedStr.length() == 0))
    {
      speedStr = properties().get(encodedStrings[28]);
      if ((speedStr == null) || (speedStr.length() == 0)) {
        return 0L;
      }
    }
    return Long.parseLong(speedStr);
  }
  
  public boolean hasHighSpeed()
  {
    return properties().containsKey(encodedStrings[24]);
  }
  
  public String ifName()
  {
    return properties().get(encodedStrings[8]);
  }
  
  public String ifAlias()
  {
    return properties().get(encodedStrings[39]);
  }
  
  public int index()
  {
    return this.ifIndex;
  }
  
  public void inferred()
  {
    // For an interface known only by its index: unknown type code, a fixed speed, and a name made
    // of a fixed prefix followed by the index, so index 7 ends in "7".
    setSNMPType(UNKNOWN_SNMP_TYPE);
    setSpeed(encodedStrings[34]);
    setName(encodedStrings[33] + this.ifIndex);
  }
  
  public boolean isActive()
  {
    String activeStr = properties().get(encodedStrings[3]);
    // A missing or empty value counts as active.
    if ((activeStr == null) || (activeStr.length() == 0)) {
      return true;
    }
    return activeStr.equals("");
  }
  
  public boolean isFDDI()
  {
    return AtiIPDInterfaceType.getType(snmpType()).generalName().equals(encodedStrings[2]);
  }
  
  public String name()
  {
    return this.name;
  }
  
  public boolean nameContainsNull()
  {
    // Names shorter than four characters return false without searching; longer names are
    // lowercased before the search.
    if ((name() == null) || (name().length() < 4)) {
      return false;
    }
    return name().toLowerCase().indexOf(encodedStrings[22]) != -1;
  }
  
  public int overIndex()
  {
    return this.overIndex;
  }
  
  public void setAdminStatus(int status)
  {
    setAdminStatus(String.valueOf(status));
  }
  
  public void setAdminStatus(String status)
  {
    properties().put(encodedStrings[1], cacheFor(status));
  }
  
  public void setBridgePortIndex(int index)
  {
    setBridgePortIndex(String.valueOf(index));
  }
  
  public void setBridgePortIndex(String index)
  {
    this.bridgePortIndexValue = cacheFor(index);
  }
  
  public void setMACAddress(String macStr)
  {
    // Null and non-empty values are stored as given; an empty string first goes through cacheFor,
    // and when AtiIPDNode.buildCount is zero the method returns with that cached value, otherwise
    // the assignment below stores the argument itself.
    if ((macStr != null) && (macStr.length() == 0))
    {
      this.macAddressValue = cacheFor(macStr);
      if (AtiIPDNode.buildCount == 0) {
        return;
      }
    }
    this.macAddressValue = macStr;
  }
  
  public void setName(String newName)
  {
    // Null or empty names are ignored, so an earlier name is kept.
    if ((newName == null) || (newName.length() == 0)) {
      return;
    }
    this.name = cacheFor(newName);
  }
  
  public void setOperStatus(int status)
  {
    setOperStatus(String.valueOf(status));
  }
  
  public void setOperStatus(String status)
  {
    properties().put(encodedStrings[36], cacheFor(status));
  }
  
  public void setIfName(String ifName)
  {
    properties().put(encodedStrings[6], cacheFor(ifName));
  }
  
  public void setIfAlias(String ifAlias)
  {
    // Stores the alias as given, without passing it through cacheFor as the other setters do.
    properties().put(encodedStrings[0], ifAlias);
  }
  
  public void setOverIndex(int index)
  {
    // Example: calls with 5 then 8 leave overIndex 8 and the list [5, 8]; a further call with 3
    // gives [5, 8, 3]. A first call never creates the list because overIndex is still 0.
    if (this.overIndex != 0)
    {
      if (this.otherOverIndexList == null)
      {
        this.otherOverIndexList = new Vector();
        this.otherOverIndexList.add(Integer.valueOf(this.overIndex));
      }
      this.otherOverIndexList.add(Integer.valueOf(index));
    }
    this.overIndex = index;
    this.overIndexAsLong = AtiConvert.intToLong(this.overIndex);
  }
  
  public void replaceOverIndex(int index)
  {
    // Changes the current over-index and its long copy without touching the list.
    this.overIndex = index;
    this.overIndexAsLong = AtiConvert.intToLong(this.overIndex);
  }
  
  public void clearOverIndexes()
  {
    // Leaves overIndex as it is, so populateOrder goes back to writing the single value.
    this.otherOverIndexList = null;
  }
  
  public void setSNMPType(int type)
  {
    this.snmpTypeCode = type;
  }
  
  public void setSpeed(long speed)
  {
    setSpeed(String.valueOf(speed));
  }
  
  public void setSpeed(String speed)
  {
    properties().put(encodedStrings[35], cacheFor(speed));
  }
  
  public void setHighSpeed(long highSpeed)
  {
    properties().put(encodedStrings[26], cacheFor(String.valueOf(highSpeed)));
  }
  
  public boolean shouldDiscoverAndBuildIP()
  {
    // An interface of unknown type is always a candidate, without consulting the type table.
    if (UNKNOWN_SNMP_TYPE == this.snmpTypeCode) {
      return true;
    }
    return AtiIPDInterfaceType.shouldDiscoverAndBuildIP(snmpType());
  }
  
  public boolean shouldExpandWAN()
  {
    return AtiIPDInterfaceType.shouldExpandWAN(snmpType());
  }
  
  public boolean shouldHaveMAC()
  {
    return AtiIPDInterfaceType.shouldHaveMAC(snmpType());
  }
  
  public boolean shouldProcessARP()
  {
    return AtiIPDInterfaceType.shouldProcessARP(snmpType());
  }
  
  public int snmpType()
  {
    return this.snmpTypeCode;
  }
  
  public String specificType()
  {
    // Unknown types get a fixed name instead of a table lookup; type() below does the same with
    // another key.
    if (UNKNOWN_SNMP_TYPE == this.snmpTypeCode) {
      return encodedStrings[27];
    }
    return AtiIPDInterfaceType.getType(snmpType()).specificName();
  }
  
  @Override
  public String type()
  {
    if (UNKNOWN_SNMP_TYPE == this.snmpTypeCode) {
      return encodedStrings[23];
    }
    return AtiIPDInterfaceType.getType(snmpType()).generalName();
  }
  
  @Override
  public String uniqueIdentifier()
  {
    // Falls back to the interface index as a decimal string when the superclass has no identifier.
    String uid = super.uniqueIdentifier();
    if (uid == null) {
      uid = "" + this.ifIndexAsLong;
    }
    return uid;
  }
  
  public Vector<Integer> otherOverIndexes()
  {
    // Returns the field itself, so changes made through it show up in the next populateOrder.
    return this.otherOverIndexList;
  }
  
  public boolean hasMultipleOverIndexes()
  {
    if (this.otherOverIndexList != null) {
      return true;
    }
    return false;
  }
  
  public boolean hasConnectorBeenSet()
  {
    if (this.connectorType == 0) {
      return false;
    }
    return true;
  }
  
  public boolean hasConnector()
  {
    if (1 == this.connectorType) {
      return true;
    }
    return false;
  }
  
  public void hasConnector(int conType)
  {
    // Any other value is ignored, so this method cannot reset the state to 0.
    if ((conType == 1) || (conType == 2)) {
      this.connectorType = conType;
    }
  }
  
  public void setVPC()
  {
    setProperty(encodedStrings[4], true);
  }
  
  public boolean isVPC()
  {
    // Tests only that the property is present, not its value.
    if (getProperty(encodedStrings[5]) != null) {
      return true;
    }
    return false;
  }
  
  public void setL2VPN()
  {
    this.l2vpnFlag = true;
  }
  
  public boolean isL2VPN()
  {
    return this.l2vpnFlag;
  }
  
  /**
   * XORs a one-character input with a constant and returns longer inputs unchanged; toCharArray
   * gives a new array, which decodeString then changes in place.
   */
  private static char[] toXorChars(String in)
  {
    char[] out = in.toCharArray();
    if (out.length == 1) {
      out[0] ^= 0x34;
    }
    return out;
  }
  
  /**
   * XORs each character with a key picked by its position modulo 5 (23, 123, 109, 69, 52,
   * repeating), so position 7 uses 109, then interns the result so equal keys share one instance.
   */
  private static String decodeString(char[] in)
  {
    int len = in.length;
    for (int i = 0; i < len; i++)
    {
      int sub;
      switch (i % 5)
      {
      case 0: 
        sub = 23;
        break;
      case 1: 
        sub = 123;
        break;
      case 2: 
        sub = 109;
        break;
      case 3: 
        sub = 69;
        break;
      default: 
        sub = 52;
      }
      in[i] = ((char)(in[i] ^ sub));
    }
    return new String(in).intern();
  }
}
