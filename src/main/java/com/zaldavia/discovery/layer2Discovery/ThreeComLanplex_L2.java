package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnObjectId;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.Hashtable;

public class ThreeComLanplex_L2 extends AtiLayer2VendorExtension {
  private static final String lookupKeyG = decodeString(toCharArray(""));
  private static final String lookupKeyD = decodeString(toCharArray(""));
  private static final String lookupKeyH = decodeString(toCharArray(""));
  private static final String lookupKeyF = decodeString(toCharArray(""));
  private static final String lookupKeyC = decodeString(toCharArray(""));
  private static final String lookupKeyE = decodeString(toCharArray(""));

  // first state: reads the index rows
  private static final int STATE_INDEX_ROW = 0;

  // second state: links rows to the values of the first state
  private static final int STATE_NAME_ROW = 1;

  // third state: records the addresses
  private static final int STATE_ADDRESS_ROW = 2;

  private static final String[] decodedStrings = new String[16];
  static {
    decodedStrings[0] = decodeString(toCharArray(""));
    decodedStrings[1] = decodeString(toCharArray(""));
    decodedStrings[2] = decodeString(toCharArray(""));
    decodedStrings[3] = decodeString(toCharArray(""));
    decodedStrings[4] = decodeString(toCharArray(""));
    decodedStrings[5] = decodeString(toCharArray(""));
    decodedStrings[6] = decodeString(toCharArray(""));
    decodedStrings[7] = decodeString(toCharArray(""));
    decodedStrings[8] = decodeString(toCharArray(""));
    decodedStrings[9] = decodeString(toCharArray(""));
    decodedStrings[10] = decodeString(toCharArray(""));
    decodedStrings[11] = decodeString(toCharArray(""));
    decodedStrings[12] = decodeString(toCharArray(""));
    decodedStrings[13] = decodeString(toCharArray(""));
    decodedStrings[14] = decodeString(toCharArray(""));
    decodedStrings[15] = decodeString(toCharArray(""));
  }

  // row index -> values read in the first state
  private Hashtable<Integer, String> indexNames = new Hashtable();
  // OID index -> entry of indexNames, linked in the second state
  private Hashtable<String, String> nameIndexes = new Hashtable();

  @Override
  public void finishedHost(AtiIPDHost host) {
    indexNames.clear();
    nameIndexes.clear();
    super.finishedHost(host);
  }

  @Override
  public void addVars(AtiPdu packet, AtiIPDHost host) {
    int switchCase = 0;
    if (AtiLayer2Device.skipFlag != 0)
      switchCase = 1;

    switch (currentState) {
      case STATE_INDEX_ROW:
        packet.addVar(decodedStrings[12]);
        packet.addVar(decodedStrings[11]);
        packet.addVar(decodedStrings[14]);

        if (switchCase == 0)
          return;
      case STATE_NAME_ROW:
        packet.addVar(decodedStrings[13]);

        if (switchCase == 0)
          return;
      case STATE_ADDRESS_ROW:
        packet.addVar(decodedStrings[15]);
    }
    return;
  }

  @Override
  public void initialize () {
    super.initialize();
    numStates = 3;
    checkForTable = new boolean[numStates]; // sets values to false
    checkForTable[STATE_INDEX_ROW] = true;
    checkForTable[STATE_NAME_ROW] = true;
    checkForTable[STATE_ADDRESS_ROW] = true;
  }

  private boolean recordAddress(AtiPdu pdu, AtiIPDHost host) {
    AtiLayer2Device node = ((AtiLayer2Host)host).node;
    AtiAsnObjectId oid =
      pdu.getOid(decodedStrings[1]);

    // the port entry for this OID does not exist
    if (oid == null)
      return false;

    // take off the base part of the OID
    String index = oid.toString();
    index =
      index.substring(decodedStrings[0].length()+1);
    // drop the last part of the index
    String oidIndex = index.substring(0, index.lastIndexOf('.'));

    String indexTranslation = nameIndexes.get(oidIndex);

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
    AtiAsnOctets val =
            (AtiAsnOctets)pdu.getValue(decodedStrings[2]);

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
      - Skips rows whose status value is 3; otherwise keeps the first two
        values, keyed by the numeric row index.
   */
  private boolean mapIndexToName(AtiPdu pdu, AtiIPDHost host) {
    AtiAsnInteger baseValue =
      (AtiAsnInteger)pdu.getValue(decodedStrings[6]);

    AtiAsnInteger ifIndex = 
      (AtiAsnInteger)pdu.getValue(decodedStrings[4]);

    AtiAsnInteger ifOper = 
      (AtiAsnInteger)pdu.getValue(decodedStrings[7]);

    if (baseValue == null || ifIndex == null || ifOper == null)
      return false;

    if(ifOper.value() == 3) {
      return true;
    }
    
    String index = pdu.getOid(decodedStrings[3]).toString();
    index =
      index.substring(decodedStrings[5].length()+1);

    int port = Integer.parseInt(index);

    int baseNumber = baseValue.value();
    int indexNumber = ifIndex.value();

    indexNames.put(new Integer(port), baseNumber + "" + indexNumber);
    return true;
  }

  /*
      This is the second state.
      - Looks up the value of this row in the values of the first state
        and keeps the match under the OID index of this row.
   */
  private boolean  linkOidToName (AtiPdu pdu, AtiIPDHost host) {
    AtiAsnObjectId oid = pdu.getOid(decodedStrings[10]);
    if (oid == null)
      return false;

    AtiAsnInteger data =
            (AtiAsnInteger)pdu.getValue(decodedStrings[8]);

    int indexTranslation = data.value();
    String indexName =
            indexNames.get(new Integer(indexTranslation));

    if (indexName == null)
      return true;

    // take off the base part of the OID
    String index = oid.toString();

    index =
            index.substring(decodedStrings[9].length()+1);

    nameIndexes.put(index, indexName);

    return true;
  }

  @Override
  public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
    int state = currentState;

    switch (state) {
      case STATE_INDEX_ROW:
        return mapIndexToName(pdu, host);
      case STATE_NAME_ROW:
        return linkOidToName(pdu, host);
      case STATE_ADDRESS_ROW:
        return recordAddress(pdu, host);
    }

    return true;
  }

  private static char[] toCharArray(String str) {
    char [] data = str.toCharArray();
    if (data.length == 1) {
      data[0] ^= 0x4F;
    }
    return data;
  }

  private static String decodeString(char[] combined) {
    final int[] constants =
        {0x5A, 0x48, 0x5B, 0x57, 0x4F};
    final int ModLength = constants.length;

    int length = combined.length;
    for (int i = 0; i < length; i += 1) {
      combined[i] = (char)(combined[i] ^ constants[i % ModLength]);
    }

    return (new String(combined)).intern();
  }
}
