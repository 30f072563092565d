/*
 * Builds a two-step SNMP table walk that groups MAC addresses by an integer value and then
 * attaches those MACs to device ports. The first state asks for one column; recordMac turns each
 * row's OID suffix into a six-byte MAC and files its hex form under the row's integer value in
 * macVender. anotherTable moves to the second state only if at least one MAC was stored. In that
 * state linkMacsToPort reads the same kind of integer key, looks up the stored MACs and creates or
 * reuses a port for each one, so the MAC state must run first.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class MarconiPowerHub_L2 extends AtiLayer2VendorExtension implements AtiSnmpConsts {
  private final static String  SPARE_TEXT = decode(unmask(""));
  private final static String  RESERVED_TEXT = decode(unmask(""));
  private final static int  STATE_MACS = 0;
  private final static int  STATE_PORTS = 1;
  /**
   * Maps the decimal string of a row's integer value to a Vector of hex MAC strings; recordMac
   * fills it and linkMacsToPort only reads it.
   */
  private Hashtable macVender = new Hashtable();
  private static final String[] decodedStrings = {
    decode(unmask("")), decode(unmask("")), decode(unmask("")),
    decode(unmask("")), decode(unmask("")), decode(unmask("")),
    decode(unmask("")), decode(unmask("")), decode(unmask("")),
    decode(unmask("")), decode(unmask("")), decode(unmask("")),
    decode(unmask("")), decode(unmask("")), decode(unmask("")),
    decode(unmask("")), decode(unmask("")), decode(unmask("")),
    decode(unmask("")), decode(unmask("")), decode(unmask(""))
  };


  @Override
  public void addVars(AtiPdu pdu, AtiIPDHost host) {
    // Each state requests its own column; with xruntime at 0 the MAC state adds only its column
    // and returns.
    switch (currentState) {
      case STATE_MACS:
        pdu.addVar(decodedStrings[19]);
        if (AtiLayer2Device.xruntime == 0) return;
      case STATE_PORTS:
        pdu.addVar(decodedStrings[18]);
        break;
    }
  }


  @Override
  public boolean anotherTable(AtiIPDHost host) {
    switch (currentState) {
      case STATE_MACS:
        // An empty map means the port rows could not be matched to anything, so the walk ends
        // after logging.
        if (macVender.size() == 0) {
          AtiIPDDebug.msg(host, name, decodedStrings[20]);
          return false;
        }

        // Changing currentState makes the next addVars and processRow calls use the port column
        // and linkMacsToPort.
        currentState = STATE_PORTS;
        return true;

      case STATE_PORTS:
        return false;
    }

    return false;
  }


  @Override
  public void initialize() {
    super.initialize();
    // Two states, indexed by STATE_MACS and STATE_PORTS, and both are flagged in checkForTable.
    numStates = 2;
    checkForTable = new boolean[numStates];
    checkForTable[STATE_MACS] = true;
    checkForTable[STATE_PORTS] = true;
  }


  @Override
  public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
    // Any state other than the two known ones returns true without reading the row.
    switch (currentState) {
      case STATE_MACS:
        return recordMac(pdu, host);
      case STATE_PORTS:
        return linkMacsToPort(pdu, host);
    }

    return true;
  }


  /**
   * Parses one MAC row and appends its MAC to the list for the row's integer value; every path
   * returns true.
   */
  private boolean recordMac(AtiPdu pdu, AtiIPDHost host) {
    int ii;
    int runtime = AtiLayer2Device.xruntime;
    AtiLayer2Host layer2Host = (AtiLayer2Host) host;

    byte[] mac_address = new byte[6];

    // ii becomes the map key as a string, so a value of 5 is stored under "5".
    ii = ((AtiAsnInteger)pdu.getValue(decodedStrings[4])).value();

    // The OID suffix after the column prefix holds the six MAC address bytes
    int str_len = decodedStrings[3].length();
    // The cut skips the prefix's length plus one more character, the separator before the suffix.
    String oid_suffix = pdu.getOid(decodedStrings[1]).toString().substring(str_len+1);
    StringTokenizer tokenizer = new StringTokenizer(oid_suffix, "");
    int token_cnt = tokenizer.countTokens();
    // Only a suffix with exactly six tokens yields a MAC; any other count falls through to the log
    // message at the end.
    if (token_cnt == 6) {
      // byteValue keeps the low eight bits, so a token of 255 becomes the byte -1.
      mac_address[0] = new Integer(tokenizer.nextToken()).byteValue();
      mac_address[1] = new Integer(tokenizer.nextToken()).byteValue();
      mac_address[2] = new Integer(tokenizer.nextToken()).byteValue();
      mac_address[3] = new Integer(tokenizer.nextToken()).byteValue();
      mac_address[4] = new Integer(tokenizer.nextToken()).byteValue();
      mac_address[5] = new Integer(tokenizer.nextToken()).byteValue();

      Vector mac_list;

      // The first MAC for a key starts a new Vector; later MACs for that key are added to the
      // stored list.
      if (macVender.get(ii+"") == null) {
        mac_list = new Vector();
        if (runtime != 0)
          mac_list = (Vector)macVender.get(ii+"");
      }
      else
        mac_list = (Vector)macVender.get(ii+"");

      AtiIPDDebug.msg(layer2Host, name, new StringBuilder(
        decodedStrings[5]).append(
          AtiConvert.byteToHexString(mac_address)).append(
            decodedStrings[2]).append(
              ii).toString());

      mac_list.add(AtiConvert.byteToHexString(mac_address));
      // The put is what stores a newly created list; for an existing list it writes back the same
      // object.
      macVender.put(ii+"", mac_list);

      // With xruntime at 0 a parsed row returns here, so the final message is logged only for rows
      // without six tokens.
      if (runtime == 0)
        return true;
    }

    AtiIPDDebug.msg(layer2Host, name, new StringBuilder(
      decodedStrings[0]).append(oid_suffix).toString());
    return true;
  }


  /**
   * Reads one port row and creates or reuses a port on the host's device for every MAC stored
   * under the row's integer value.
   */
  private boolean linkMacsToPort(AtiPdu pdu, AtiIPDHost host) {
    String mac = "";
    int foo_int = -1;
    int lport_num = -1;
    int rport_num = -1;

    int runtime = AtiLayer2Device.xruntime;
    AtiLayer2Host layer2Host = (AtiLayer2Host) host;

    AtiLayer2Device device = layer2Host.node;

    AtiIPDDebug.msg(layer2Host, name, decodedStrings[15]);
    foo_int = ((AtiAsnInteger)pdu.getValue(decodedStrings[13])).value();

    int str_len = decodedStrings[14].length();
    // The first two suffix tokens are taken as the remote and local port numbers; parseInt throws
    // NumberFormatException if a token is not a number.
    String oid_suffix = pdu.getOid(decodedStrings[9]).toString().substring(str_len+1);
    StringTokenizer tokenizer = new StringTokenizer(oid_suffix, "");
    rport_num = Integer.parseInt(tokenizer.nextToken());
    lport_num = Integer.parseInt(tokenizer.nextToken());

    Vector mac_list;
    Enumeration enumeration;

    // A key with no stored MACs is logged with both port numbers and the row is skipped.
    if (macVender.get(foo_int+"") == null) {
      AtiIPDDebug.msg(layer2Host, name, new StringBuilder(
        decodedStrings[12]).append(
          foo_int).append(
            decodedStrings[7]).append(
              rport_num).append(
                decodedStrings[17]).append(
                  lport_num).toString());
      return true;
    }
    else
      mac_list = (Vector)macVender.get(foo_int+"");

    AtiIPDDebug.msg(layer2Host, name, new StringBuilder(
      decodedStrings[11]).append(
        foo_int).append(
          decodedStrings[16]).append(
            rport_num).append(
              decodedStrings[6]).append(
                lport_num).toString());

    enumeration = mac_list.elements();

    // With xruntime at 0 skipCheck starts false, so this is a plain walk over every MAC in the
    // list.
    for (boolean skipCheck = runtime != 0; skipCheck || enumeration.hasMoreElements(); skipCheck = false) {
      mac = ((String)enumeration.nextElement());
      AtiIPDDebug.msg(layer2Host, name, new StringBuilder(
        decodedStrings[10]).append(
          mac).append(
            decodedStrings[8]).append(
              foo_int).toString());
      // Ports are created by the local number and tagged with the key string; rport_num is only
      // used in log messages.
      Layer2Port.getOrCreatePort(lport_num, foo_int + "",mac, device);
    }
    return true;
  }


  // First step of reversing the XOR masking of the string constants
  private static char[] unmask(String clazz) {
    char[] pre_char = clazz.toCharArray();
    // Only a one-character input gets this extra XOR; longer arrays pass through unchanged.
    if (pre_char.length == 1) pre_char[0] ^= 0x55;
    return pre_char;
  }


  // XORs every character with a five-value repeating key
  private static String decode(char[] clazz) {
    int xid = 0;
    int len = clazz.length;

    for (xid = 0; xid < len; xid++) {
      // The key position cycles with the index mod 5, so index 7 uses case 2.
      switch (xid%5) {
        case 0:
          clazz[xid] ^= 0x62;
          break;
        case 1:
          clazz[xid] ^= 0x3d;
          break;
        case 2:
          clazz[xid] ^= 0x6a;
          break;
        case 3:
          clazz[xid] ^= 0x23;
          break;
        default:
          clazz[xid] ^= 0x55; 
          break;
      }
    }

    // intern returns the pooled instance, so equal constants share one String object.
    return new String(clazz).intern();
  }


}
