package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnObjectId;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.Hashtable;

/*
    A 3Com Discovery extension for Layer2 discovery.
 */
public class ThreeComCB3500_L2 extends AtiLayer2VendorExtension {

  private static final String lookupKeyF = decodeString(toCharArray(""));
  private static final String lookupKeyC = decodeString(toCharArray(""));
  private static final String lookupKeyE = decodeString(toCharArray(""));
  private static final String lookupKeyG;
  private static final String lookupKeyD;
  // row index -> values read in the first state
  private Hashtable<String, String> indexValues = new Hashtable();
  // OID index -> entry of indexValues, linked in the second state
  private Hashtable<String, String> portNames = new Hashtable();

  // first state: reads the index rows
  private static final int STATE_INDEX_ROW = 0;

  // second state: links rows to the values of the first state
  private static final int STATE_NAME_ROW = 1;

  // third state: records the addresses
  private static final int STATE_ADDRESS_ROW = 2;

  private static final String[] decodedStrings = new String[17];
  static {
    lookupKeyG =
        decodeString(toCharArray(""));
    lookupKeyD =
        decodeString(toCharArray(""));
    decodedStrings[0] =
        decodeString(toCharArray(""));
    decodedStrings[1] =
        decodeString(toCharArray(""));
    decodedStrings[2] =
        decodeString(toCharArray(""));
    decodedStrings[3] =
        decodeString(toCharArray(""));
    decodedStrings[4] =
        decodeString(toCharArray(""));
    decodedStrings[5] =
        decodeString(toCharArray(""));
    decodedStrings[6] =
        decodeString(toCharArray(""));
    decodedStrings[7] =
        decodeString(toCharArray(""));
    decodedStrings[8] =
        decodeString(toCharArray(""));
    decodedStrings[9] =
        decodeString(toCharArray(""));
    decodedStrings[10] =
        decodeString(toCharArray(""));
    decodedStrings[11] =
        decodeString(toCharArray(""));
    decodedStrings[12] =
        decodeString(toCharArray(""));
    decodedStrings[13] =
        decodeString(toCharArray(""));
    decodedStrings[14] =
        decodeString(toCharArray(""));
    decodedStrings[15] =
        decodeString(toCharArray(""));
    decodedStrings[16] =
        decodeString(toCharArray(""));
  }

  /*
      Sets the number of states and marks each state as walking a table.
   */
  @Override
  public void initialize () {
    super.initialize();

    // set the total number of states
    numStates = 3;

    // set up indicators if this device can be queried for the -
    // specific state
    checkForTable = new boolean[numStates]; // sets values to false
    checkForTable[STATE_INDEX_ROW] = true;
    checkForTable[STATE_NAME_ROW] = true;
    checkForTable[STATE_ADDRESS_ROW] = true;
  }

  /*
    Setting the OIDs on each state. All rows may not use the same OID,
    which is what this method takes care of.
   */
  @Override
  public void addVars(AtiPdu packet, AtiIPDHost host) {
    int switchCase = 0;
    if (AtiLayer2Device.skipFlag != 0)
      switchCase = 1;

    switch (currentState) {
      case STATE_INDEX_ROW:
        packet.addVar(decodedStrings[10]);
        packet.addVar(decodedStrings[12]);
        packet.addVar(decodedStrings[13]);

        if (switchCase == 0)
          return;        
      case STATE_NAME_ROW:
        packet.addVar(decodedStrings[11]);

        if (switchCase == 0)
          return;
      case STATE_ADDRESS_ROW:
        packet.addVar(decodedStrings[9]);
    }
    return;
  }

  /*
      In the first state an error status of 2 is logged and the row
      is not processed further; other errors go to the base class.
   */
  @Override
  public boolean processError (AtiPdu pdu, AtiIPDHost host) {
    int state = currentState;

    switch (state) {
      case STATE_INDEX_ROW:
        if (pdu.getErrorStatus() == 2) {
          AtiIPDDebug.msg(host, name, decodedStrings[8]);
          return false;
        }
    }

    return super.processError(pdu, host);
  }

  /*
      This is the third state.
      - Looks up the row linked in the second state and records the
        address value of this row on the port taken from that entry.
   */
  private boolean recordAddress(AtiPdu pdu, AtiIPDHost host) {
    AtiLayer2Device node = ((AtiLayer2Host)host).node;

    AtiAsnObjectId oid = pdu.getOid(decodedStrings[6]);
    // the port entry for this OID does not exist
    if (oid == null)
      return false;

    // take off the base part of the OID
    String index = oid.toString();
    index =
        index.substring(decodedStrings[5].length()+1);
    // drop the last part of the index
    String oidIndex = index.substring(0, index.lastIndexOf('.'));

    String indexTranslation = portNames.get(oidIndex);
    // the port entry for this OID does not exist
    if (indexTranslation == null)
      return true;

    // the port number follows the first '.' of the entry
    int port =
        Integer.parseInt(indexTranslation.substring(indexTranslation.indexOf('.')+1));

    //*************
    // lookup address value of other devices
    //*************
    // The address strings are numbers, so get the bytes
    AtiAsnOctets val = (AtiAsnOctets)pdu.getValue(decodedStrings[7]);
    byte [] data = val.getValue();
    String addrString = null; // used to format address to a string
    if (6 == data.length) { // six bytes are formatted as a hex address
      addrString = AtiConvert.byteToHexString(data);
      if (AtiLayer2Device.skipFlag == 0) {
        Layer2Port.getOrCreatePort(port, oidIndex, addrString, node);
      }
      else {
        addrString = new String (data);
        Layer2Port.getOrCreatePort(port, oidIndex, addrString, node);
      }
      return true;
    }

    // any other value is recorded as text
    addrString = new String (data);

    Layer2Port.getOrCreatePort(port, oidIndex, addrString, node);

    return true;
  }


  /*
      This is the first state.
      - Reads three integer values of the row and keeps the first two,
        keyed by the row index, when the third one is 4.
   */
  private boolean mapIndex(AtiPdu pdu, AtiIPDHost host) {
    int ifTypeIndex = ((AtiAsnInteger)pdu.getValue(decodedStrings[4])).value();
    int port = ((AtiAsnInteger)pdu.getValue(decodedStrings[1])).value();
    int type = ((AtiAsnInteger)pdu.getValue(decodedStrings[2])).value();
    
    String key = pdu.getOid(decodedStrings[3]).toString();
    key =
        key.substring(decodedStrings[0].length()+1);

    if (type == 4) {
      indexValues.put(key, ifTypeIndex + "" + port);
      return true;
    }
    return false;
  }

  /*
      This is the second state.
      - Looks up the value of this row in the values of the first state
        and keeps the match under the OID index of this row.
   */
  private boolean  linkIndex (AtiPdu pdu, AtiIPDHost host) {
    // get full OID of this row
    AtiAsnObjectId oid = pdu.getOid(decodedStrings[14]);
    // the port entry for this OID does not exist
    if (oid == null)
      return false;

    // get the actual data at this location
    AtiAsnInteger data = (AtiAsnInteger)pdu.getValue(decodedStrings[16]);
    String indexTranslation = data.toString();

    // lookup the entry for this index number
    String type = indexValues.get(indexTranslation);
    if (type == null)
      return true;

    // strip location of this value from the OID index
    String index = oid.toString();
    index =
        index.substring(decodedStrings[15].length()+1);

    // save location of this value and the value
    portNames.put(index, type);

    return true;
  }

  /*
    Depending on the state return a different translation parser. This deals
    with the different rows you have to parse for this extension.
   */
  @Override
  public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
    int state = currentState;

    switch (state) {
      case STATE_INDEX_ROW:
        return mapIndex(pdu, host);
      case STATE_NAME_ROW:
        return linkIndex(pdu, host);
      case STATE_ADDRESS_ROW:
        return recordAddress(pdu, host);
    }

    return true;
  }
  
  private static char[] toCharArray(String str) {
    char [] data = str.toCharArray();
    if (data.length == 1) {
      data[0] ^= 0xF;
    }
    return data;
  }

  private static String decodeString(char[] combined) {
    final int[] constants =
        {0x44, 0x4a, 0x12, 0x5f, 0x0f};
    final int ModLength = constants.length;

    int length = combined.length;
    for (int i = 0; i < length; i += 1) {
      combined[i] = (char)(combined[i] ^ constants[i % ModLength]);
    }

    return (new String(combined)).intern();
  }
}
