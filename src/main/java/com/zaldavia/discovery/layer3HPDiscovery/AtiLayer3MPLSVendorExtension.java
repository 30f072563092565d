/*
 * Per-host SNMP extension for MPLS label space discovery. It walks a label space table only in
 * STATE_DONE, and turns each active row into properties on an MPLS path owned by the head router.
 * Routers are looked up through the layer 3 discovery that the owning AtiLayer3MPLSProcessor
 * holds. It also maps session role and state codes to names, and parses a 13-part LDP peer index
 * into addresses that link the peer to a router. All text comes from a string table built by the
 * static initializer.
 */
package com.zaldavia.discovery.layer3HPDiscovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDMPLSLabelSpacePath;
import com.zaldavia.discovery.domain.AtiLDPPeer;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.utils.utils.AtiIPAddress;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.StringTokenizer;

public class AtiLayer3MPLSVendorExtension extends AtiVendorExtension implements AtiFactoryNames{

  /**
   * States index checkForTable, so they must stay 0, 1 and 2.
   */
  static final int STATE_INITIAL = 0;
  static final int STATE_RUNNING = 1;
  static final int STATE_DONE = 2;
  private static final String []  strings;

  /**
   * Column OIDs requested in STATE_DONE and read back per row; indexOid also supplies each row's
   * index parts.
   */
  private static final int[] indexOid = new int[]{};
  private static final int[] labelOid = new int[]{};
  private static final int[] ifIndexOid = new int[]{};
  private static final int[] bytesOid = new int[]{};
  private static final int[] typeOid = new int[]{};
  private static final int[] holdTimeOid = new int[]{};
  private static final int[] peerOid = new int[]{};
  private static final int[] rowStatusOid = new int[]{};




  /**
   * Logs the router of this host; nothing else is done here.
   */
  @Override
  public boolean processHost(AtiIPDHost host) {

    // The host's router link must already be set, since its routerId is read.
    AtiLayer3Host l3host = (AtiLayer3Host) host;
    AtiLayer3Router r = l3host.node;


    AtiIPDDebug.msg(l3host, name, strings[25] + r.routerId);

    return true;
  }


  @Override
  public void initialize() {

    // The base setup runs first, and then numStates and checkForTable are replaced so that every
    // state is treated as a table walk.
    super.initialize();

    // All three states look for table rows.
    numStates = 3;
    // Sized by numStates and indexed by the state constants 0 to 2.
    checkForTable = new boolean[numStates];

    checkForTable[STATE_INITIAL] = true;
    checkForTable[STATE_RUNNING] = true;
    checkForTable[STATE_DONE] = true;
  }

  @Override
  public void addVars(AtiPdu pdu, AtiIPDHost host) {

    // Only STATE_DONE adds columns, all eight of them; the other states add nothing here.
    switch (currentState) {
    case STATE_DONE:
      pdu.addVar(indexOid);
      pdu.addVar(labelOid);
      pdu.addVar(ifIndexOid);
      pdu.addVar(bytesOid);
      pdu.addVar(typeOid);
      pdu.addVar(holdTimeOid);
      pdu.addVar(peerOid);
      pdu.addVar(rowStatusOid);
    }
  }


  /**
   * Process this row. All states return true.
   * @param pdu AtiPdu
   * @param host AtiIPDHost
   * @return boolean
   */
    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {

      boolean beenProcessed = false;

      // STATE_DONE rows go to the label space parser; rows in any other state are handed to the
      // base class and reported as processed.
      switch (currentState) {
      case STATE_DONE:
        beenProcessed = processLabelSpaceRow(pdu,host);
        break;

      default:
        super.processRow(pdu,host);
        beenProcessed = true;
      }

      return beenProcessed;
    }


    /**
     * Every exit returns true, so each row counts as consumed even when it is skipped. Rows are
     * filtered in order: inactive rows, then empty type 1 labels, then rows not headed or tailed
     * here, then a missing interface, then a missing head router.
     */
    boolean processLabelSpaceRow(AtiPdu pdu,AtiIPDHost host) {

      int debugLevel = AtiLayer3Host.debugLevel;
      AtiLayer3Host l3host = (AtiLayer3Host) host;
      AtiLayer3Router r = l3host.node;

      // Must check RowStatus
      if ( 1 != pdu.getValueAsInt(rowStatusOid) ) {
        // This row is not active. Just return.
        return true;
      }

      // The index must hold at least four parts: lsp id, lsg id, then head and tail addresses as
      // ints.
      int indexParts[] = pdu.indexPortionArrayOf(indexOid);
      String indexPortion = pdu.indexPortionOf(indexOid);
      int lspid = indexParts[0];
      int lsgid = indexParts[1];
      int headAddressInt = indexParts[2];
      int tailAddressInt  = indexParts[3];
      // The addresses are turned into text so they can be compared with routerId and used for
      // router lookup.
      String headAddressText = new AtiIPAddress(headAddressInt).toString();
      String tailAddressText = new AtiIPAddress(tailAddressInt).toString();
      String label = pdu.getValueAsString(indexOid);
      int lsType = pdu.getValueAsInt(typeOid);

      // Skip label rows that carry no label.
      if ( 1 == lsType &&
          (label == null || label.length() == 0) ) {
        return true;
      }
      // Types other than 1, 2 and 3 keep this default name.
      String lsTypeName = strings[5];

      if ( 1 == lsType) {
        lsTypeName = strings[11];
      } else if ( 2 == lsType) {
        lsTypeName = strings[8];
      } else if ( 3 == lsType) {
        lsTypeName = strings[23];
      }
      int ifIndex = pdu.getValueAsInt(ifIndexOid);

      // Logs every row that passes the first two checks, before any filtering by router.
      AtiIPDDebug.msg(l3host, name, strings[9] + lspid + strings[18] +
                      lsgid + strings[17] + lsTypeName + strings[13] + label + strings[10] +
                      ifIndex + strings[22] + headAddressText + strings[19] + tailAddressText);

      // Except for type 2 rows, only use rows whose head or tail is this router.
      if (2 != lsType &&
          !(  r.routerId.equals(headAddressText) ||
            r.routerId.equals(tailAddressText)) ) {
        AtiIPDDebug.msg(l3host, name, strings[20]);
        return true;
      }

      // Type 1 rows need the interface to be known already, because the row's ifIndex becomes the
      // path's head interface.
      if (1 == lsType && r.getInterfaceByIndex(ifIndex) == null) {
        AtiIPDDebug.msg(l3host, name, strings[4] +
                        ifIndex + strings[12]);

        // We can't process this row because we haven't found the interface yet.

        return true;
      }

      // The processor must be an AtiLayer3MPLSProcessor to reach the layer 3 discovery.
      AtiLayer3MPLSProcessor myProcessor = (AtiLayer3MPLSProcessor) processor;

      // Find the head router.

      AtiLayer3Router head = myProcessor.layer3Discovery.findRouterById(headAddressText);

      // Rows whose head router has not been found yet are dropped and are not kept for later.
      if (head == null) {
        AtiIPDDebug.msg(l3host, name, strings[16] + headAddressText);

        // We can't process this row because we haven't found the head router
        return true;
      }

      // The path comes from the head router, not from r, so rows seen on other routers for this
      // lspid update the head router's entry.
      AtiIPDMPLSLabelSpacePath lsPath = head.getOrCreateMplsPath(lspid,
              headAddressText, tailAddressText, true);

      // Also, set other properties from the row, if they exist.

      if (1 == lsType) {

        // The next hop is stored as hex only when bytes are present.
        byte ipNextHop[] = pdu.
                           getValueAsBytes(AtiLayer3MPLSVendorExtension.bytesOid);

        if (ipNextHop != null && ipNextHop.length > 0) {
          String ipNextHopText = AtiConvert.byteToHexString(ipNextHop);
          lsPath.setProperty(strings[15], ipNextHopText);
        }
        lsPath.setProperty(strings[24], label);
        lsPath.setProperty(strings[14], pdu.getValueAsString(labelOid));
        lsPath.setProperty(strings[21], pdu.getValueAsInt(holdTimeOid));

        lsPath.setProperty(strings[7], pdu.getValueAsInt(peerOid));

        // The full index text is kept so the path can be matched to this row again.
        lsPath.setSnmpIndex(indexPortion);

        // The head's interface and discovery IP come only from type 1 rows.
        lsPath.headIf = "" + ifIndex;
        lsPath.headDiscoveryIP = head.getIpAddress();
      }

      if (2 == lsType) {
        // Each type 2 row appends this router's IP, so the path order follows the order in which
        // rows are processed.
        lsPath.path.add(r.getIpAddress());
      }

      if (3 == lsType) {
        // The tail is looked up by the row's tail address text.
        AtiLayer3Router tail = myProcessor.layer3Discovery.findRouterById(tailAddressText);

        if (tail == null) {
          AtiIPDDebug.msg( l3host, name, strings[6] +
                          tailAddressText);
          // We can't process this row because we haven't found the tail router
          if (debugLevel == 0) {
            // When the tail is missing, the row is skipped only while the debug level is 0.
            return true;
          }
        }

        // Add the tail.

        lsPath.tailDiscoveryIP = tail.getIpAddress();
        // The tail interface is taken from the tail router, not from this row.
        lsPath.tailIf = "" + tail.ifIndex;
      }

      return true;
    }

  /**
   * Maps roles 1 to 3 to their names; any other role gets the default strings[0].
   */
  public String translateSessionRole( int role) {

      String roleName = strings[0];

        switch (role) {
        case 1:
          roleName = strings[3];
          break;

        case 2:
          roleName = strings[2];
          break;

        case 3:
          roleName = strings[1];
          break;

        default:
          // We already set default value before the switch.
          break;
        }
        return roleName;
      }

    /**
     * Maps states 1 to 5 to their names; any other state gets strings[40]. It uses a different
     * range of the table than the role names do.
     */
    public String translateSessionState( int state) {

      String stateName = strings[40];

      switch (state) {
        case 1:
          stateName = strings[37];
          break;

        case 2:
          stateName = strings[41];
          break;

        case 3:
          stateName = strings[39];
          break;

        case 4:
          stateName = strings[38];
          break;

        case 5:
          stateName = strings[36];
          break;

        default:
          // We already set default value before the switch.
          break;
      }

    return stateName;

  }

  /**
    * Given the SNMP index of an LDP peer, sets the peer's address and
    * label space properties and links it to the remote router.
    */
   public void setLabelSpaces(AtiIPDHost host, AtiLDPPeer ldpPeer, String labelSpaces) {

     // Read once, so a change during the call has no effect.
     int debugLevel = AtiLayer3Host.debugLevel;

     StringTokenizer st = new StringTokenizer(labelSpaces, "");

     // Expect 13 tokens in the string

     if (13 != st.countTokens()) {
       // A malformed index is logged and the peer is left untouched.
       AtiIPDDebug.msg( host, name, strings[33] + labelSpaces);
       return;
     }
     // Both addresses are built by appending tokens to these strings.
     String remoteAddrText = "";
     String localAddrText = "";

     // First 6 tokens: remote address.
     for (int octetNum1 = 0; octetNum1 < 6; octetNum1++) {
       // Takes the first six tokens, with a separator after each of the first five but not the
       // sixth.
       remoteAddrText += st.nextToken();

       if (octetNum1 != 5) {
         remoteAddrText += "";
       }
     }

     // The label is the remote address followed by the next token.
     String label = remoteAddrText + "" + st.nextToken();

     // Last 6 tokens: local address.
     for (int octetNum2 = 0; octetNum2 < 6; octetNum2++) {
       // The last six tokens form the local address; the one token between the two groups finishes
       // the label.
       localAddrText += st.nextToken();

       if (octetNum2 != 5) {
         localAddrText += "";
       }
     }

     AtiIPDDebug.msg( host, name, strings[29] +
                     remoteAddrText + strings[35] + localAddrText + strings[30] + label);
     // The raw index string is stored as given, without parsing.
     ldpPeer.setSnmpIndex(labelSpaces);

     // Set the flag and the local/remote peer addr

     ldpPeer.setProperty(strings[34], false);
     // Sets the parsed local and remote address texts as separate properties.
     ldpPeer.setProperty(strings[26], localAddrText);
     ldpPeer.setProperty(strings[28], remoteAddrText);

     // The processor must be an AtiLayer3MPLSProcessor for the router and LDP lookups.
     AtiLayer3MPLSProcessor mp = (AtiLayer3MPLSProcessor) processor;

     String ldpId = mp.layer3Discovery.findLdpId(label);

     // The LDP id property is set only when a match is found.
     if (ldpId != null) {
       ldpPeer.setProperty(strings[31], ldpId);
     }

     // Set the link to the remote router.

     AtiLayer3Router remoteRouter = mp.layer3Discovery.findRouterByAddress(
             localAddrText);

     // The router is found by the local address text, and the result is stored as the peer's
     // remote router.
     if (remoteRouter == null) {
       AtiIPDDebug.msg( host, name, strings[32] +
                       localAddrText);
       // When no router matches, the method returns only while the debug level is 0.
       if (debugLevel == 0) {
         return;
       }

     }

     ldpPeer.setProperty(strings[27], remoteRouter.getIpAddress());

     // Links the peer object directly, alongside the IP property set above.
     ldpPeer.remoteRouter = remoteRouter;
   }


     /**
      * Only a one-char input has its char masked before decoding.
      */
     private static char[] toCharArray(String s) {

        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x46;
        }
        return result;
    }

    // Decodes an obfuscated string constant with a five-key XOR cycle.
    private static String decodeString(char[] chrs) {
        // Each char is XORed in place with a key chosen by its index modulo 5, and the result is
        // interned.
        for (int i1 = 0; i1 < chrs.length; i1++) {
            int key;
            switch (i1 % 5) {
            case 0:
                key = 85;
                break;
            case 1:
                key = 82;
                break;
            case 2:
                key = 8;
                break;
            case 3:
                key = 58;
                break;
            default:
                key = 70;
                break;
            }
            chrs[i1] = (char) (chrs[i1] ^ key);
        }

        return new String(chrs).intern();
    }

  static {
    // Runs once at class load; the code in this class reads indices up to 41.
    strings = new String[] {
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
  }
}
