/*
 * Port handling for one switch type on top of CiscoSwitch_hw: initialize moves the walk to state
 * 2, which this class serves itself, while other states go to the superclass. In state 2, addVars
 * requests three port variables and processRow turns each row into a port through getPort.
 * processHost sets the node type before handing over to the superclass.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class Cisco1900Switch_hw
  extends CiscoSwitch_hw
{
  private static final String portIndexKey;
  private static final String portNameKey;
  private static final String portTypeKey;
  private static final String portDescKey;
  private static final String[] strings;
  
  /**
   * State 2 adds its own three variables; every other state delegates to the superclass directly.
   */
  public void addVars(AtiPdu paramAtiPdu, AtiIPDHost paramAtiIPDHost)
  {
    int i;
    switch (currentState)
    {
    case 2: 
      paramAtiPdu.addVar(strings[3]);
      paramAtiPdu.addVar(strings[1]);
      paramAtiPdu.addVar(strings[2]);
      // the superclass variables are only added here as well when the flag is set
      i = DiscoveryProtocolConnection.controlFlag;
      if (i != 0) {
        break;
      }
      return;
    }
    super.addVars(paramAtiPdu, paramAtiIPDHost);
  }
  
  /**
   * The port number is the tail of the OID of the variable named by strings[5], after dropping
   * strings[6].length() plus one characters; if strings[6] had 20 characters, the number would
   * start at index 21. Integer.parseInt throws NumberFormatException when that tail is not a plain
   * integer. The same number serves as interface index and port index, the over-index is 0, and an
   * empty octet string from strings[4] leaves the type unset.
   */
  public boolean getPort(AtiPdu paramAtiPdu, AtiIPDHost paramAtiIPDHost)
  {
    String str1 = paramAtiPdu.getOid(strings[5]).toString();
    int i = strings[6].length();
    int j = 1;
    int k = i + j;
    String str2 = str1.substring(k);
    str1 = ((AtiAsnOctets)paramAtiPdu.getValue(strings[4])).toString();
    if (str1.equals("")) {
      str1 = null;
    }
    AtiIPDPort localAtiIPDPort = new AtiIPDPort();
    
    j = Integer.parseInt(str2);
    localAtiIPDPort.setInterfaceIndex(j);
    localAtiIPDPort.setIndex(j);
    localAtiIPDPort.setOverIndex(0);
    if (str1 != null) {
      localAtiIPDPort.setType(str1);
    }
    paramAtiIPDHost.node.addPort(localAtiIPDPort);
    
    return true;
  }
  
  /**
   * Returns whatever the superclass returns, after setting the node type to strings[0].
   */
  public boolean processHost(AtiIPDHost paramAtiIPDHost)
  {
    paramAtiIPDHost.node.setType(strings[0]);
    
    return super.processHost(paramAtiIPDHost);
  }
  
  public boolean processRow(AtiPdu paramAtiPdu, AtiIPDHost paramAtiIPDHost)
  {
    switch (currentState)
    {
    case 2: 
      return getPort(paramAtiPdu, paramAtiIPDHost);
    }
    return super.processRow(paramAtiPdu, paramAtiIPDHost);
  }
  
  /**
   * Runs after the base setup, so the walk begins at state 2 whatever state the base chose.
   */
  public void initialize()
  {
    super.initialize();
    currentState = 2;
  }
  
  /**
   * A one-character input is XORed with 0x2E before decodeString applies its key.
   */
  private static char[] toCharArray(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] ^= 0x2E;
    }
    return arrayOfChar;
  }
  
  // XOR-decodes an obfuscated string with a repeating five-value key
  private static String decodeString(char[] paramArrayOfChar)
  {
    int i = paramArrayOfChar.length;
    for (int j = 0; j < i; j++)
    {
      int k;
      switch (j % 5)
      {
      case 0: 
        k = 47;
        break;
      case 1: 
        k = 52;
        break;
      case 2: 
        k = 109;
        break;
      case 3: 
        k = 98;
        break;
      default: 
        k = 46;
      }
      paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ k));
    }
    return new String(paramArrayOfChar).intern();
  }
  
  static
  {
    String[] arrayOfString = new String[7];
    portNameKey = decodeString(toCharArray(""));
    portTypeKey = decodeString(toCharArray(""));
    portIndexKey = decodeString(toCharArray(""));
    portDescKey = decodeString(toCharArray(""));
    arrayOfString[0] = decodeString(toCharArray(""));
    arrayOfString[1] = decodeString(toCharArray(""));
    arrayOfString[2] = decodeString(toCharArray(""));
    arrayOfString[3] = decodeString(toCharArray(""));
    arrayOfString[4] = decodeString(toCharArray(""));
    arrayOfString[5] = decodeString(toCharArray(""));
    arrayOfString[6] = decodeString(toCharArray(""));
    strings = arrayOfString;
  }
}
