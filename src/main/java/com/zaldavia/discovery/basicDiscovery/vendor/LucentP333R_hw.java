/*
 * Reads board, port and node-name data over SNMP and records it on the host's node, as a
 * three-state pass run through inherited hooks. The current state picks the variables addVars
 * requests, the message type setSnmpType sets and the reader processRow calls. anotherTable moves
 * on from the board state. The board and port states use get-next, while the name state sends one
 * get and names the node from a slot number and an IP address.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class LucentP333R_hw extends AtiVendorExtension
{
   private final static String strings[];

   /**
    * Set by readBoard and read by anotherTable to decide whether the port state runs.
    */
   private         boolean boardFound = false;
   private final static String oidIndex,
                              oidBoard,
                              oidName,
                              oidPort,
                              oidAddress,
                              oidBase;
   /**
    * Serve both as currentState values and as checkForTable indexes; anotherTable steps between
    * them with currentState++, so they must stay consecutive from 0.
    */
   private final static int   STATE_BOARD = 0,
                              STATE_PORT  = 1,
                              STATE_NAME  = 2;

   @Override
   public boolean processHost(AtiIPDHost ipdHost)
   {
      // The node is flagged as a bridge before the inherited processing runs.
      ipdHost.node.isBridge(true);

      return(super.processHost(ipdHost));
   }

   @Override
   public boolean processRow(AtiPdu pdu, AtiIPDHost ipdHost)
   {
      // Any state outside the three constants returns true without reading the PDU.
      switch (currentState)
      {
         case STATE_BOARD:
            return(readBoard(pdu, ipdHost));

         case STATE_PORT:
            return(readPort(pdu, ipdHost));

         case STATE_NAME:
            return(readNodeName(pdu, ipdHost));

         default:
            return(true);
      }
   }

   @Override
   public boolean anotherTable(AtiIPDHost ipdHost)
   {
      // After the board state comes the port state, or the name state if no board row arrived;
      // true asks for that table. The port and name states return false, so the name state runs
      // only when the board query gave no row.
      switch (currentState)
      {
         case STATE_BOARD:
         {
            currentState++;

            if (!boardFound)
               currentState++;

            return(true);
         }

         case STATE_PORT:
         {
            return(false);
         }

         case STATE_NAME:
         {
            return(false);
         }
      }

      return(false);
   }

   @Override
   public void addVars(AtiPdu pdu, AtiIPDHost ipdHost)
   {
      switch (currentState)
      {
         case STATE_BOARD:
         {
            pdu.addVar(strings[5]);
            break;
         }

         case STATE_PORT:
         {
            pdu.addVar(strings[4]);
            pdu.addVar(strings[7]);
            break;
         }
         case STATE_NAME:
         {
            pdu.addVar(strings[8]);
            pdu.addVar(strings[6]);
            break;
         }
      }
   }

   @Override
   public void setSnmpType(AtiPdu pdu, AtiIPDHost ipdHost)
   {
      // Get-next fetches the board and port rows; the name state asks for exact instances with a
      // plain get.
      switch (currentState)
      {
         case STATE_BOARD:
         {
            pdu.setMsgTypeGetNext();
            break;
         }

         case STATE_PORT:
         {
            pdu.setMsgTypeGetNext();
            break;
         }
         case STATE_NAME:
         {
            pdu.setMsgTypeGet();
            break;
         }
      }
   }

   @Override
   public void initialize()
   {
      super.initialize();

      numStates = 3;

      // Sized by numStates and indexed by the state constants, so a new state needs both changed;
      // only the name state is false.
      checkForTable = new boolean[numStates];

      checkForTable[STATE_BOARD] = true;
      checkForTable[STATE_PORT]  = true;
      checkForTable[STATE_NAME]  = false;
   }

   private boolean readBoard(AtiPdu pdu, AtiIPDHost ipdHost)
   {
      boardFound = true;

      // Read the pdu

      AtiAsnOctets octVal = (AtiAsnOctets)pdu.getValue(strings[0]);

      String boardType = octVal.toString();

      // Board slot and type

      AtiIPDBoard board = new AtiIPDBoard();

      // The board always gets index 1, whatever row supplied it.
      board.setIndex(1);
      board.setType(boardType);

      ipdHost.node.addBoard(board);

      return(false);
   }

   private boolean readPort(AtiPdu pdu, AtiIPDHost ipdHost)
   {
      // Read the pdu

      AtiAsnInteger intVal = (AtiAsnInteger)pdu.getValue(strings[3]);

      String idInc = pdu.getOid(strings[2]).toString();

      // Pull out snmp index and entity index

      idInc = idInc.substring(strings[1].length()+1);

      // The suffix needs a dot, and the part after the first dot must be an integer: '5' alone
      // makes substring throw and '5.12.3' makes parseInt throw.
      int indexDot = idInc.indexOf('.');

      String snmpIndex = idInc.substring(0, indexDot);
      int    entIndex  = Integer.parseInt(idInc.substring(indexDot+1));

      AtiIPDPort port = new AtiIPDPort();

      port.setInterfaceIndex(intVal.value());
      port.setIndex(entIndex);
      // The whole suffix is kept as the SNMP index, and its first part becomes the over index.
      port.setSnmpIndex(idInc);
      port.setOverIndex(snmpIndex);

      ipdHost.node.addPort(port);

      return(true);
   }

   private boolean readNodeName(AtiPdu pdu, AtiIPDHost ipdHost)
   {
      // Read the pdu

      AtiAsnInteger intVal = (AtiAsnInteger)pdu.getValue(strings[12], false);

      int slot = intVal.value();

      String nodeType = "";

      // Get the ip address

      AtiAsnOctets octVal = (AtiAsnOctets)pdu.getValue(strings[14]);

      String ipAddress = AtiConvert.bytesToIPAddr(octVal.getValue());

      // Remember the slot info along with ip address

      AtiIPDDebug.msg(ipdHost, name, strings[9] + slot +
                                    strings[13] + ipAddress);

      // The name is the strings[10] prefix followed by the slot number and the address.
      ipdHost.node.setName(strings[10] + slot + "" + ipAddress);
      ipdHost.node.setType(strings[11]);

      return(false);
   }

   /**
    * Fills the strings table and the six OID fields at class load; the code uses strings indexes 0
    * to 14.
    */
   static
   {
      strings = new String []
      {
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
      };

      oidBase  = decodeString(toCharArray(""));

      oidBoard = decodeString(toCharArray(""));

      oidIndex = decodeString(toCharArray(""));

      oidName  = decodeString(toCharArray(""));
      oidPort  = decodeString(toCharArray(""));

      oidAddress = decodeString(toCharArray(""));
   }

   //
   // Decoder methods
   //

   private static char[] toCharArray(String string)
   {
      char[] chars = string.toCharArray();

      // Only a one-character input gets this extra XOR, on top of the positional XOR in
      // decodeString.
      if (chars.length == 1)
         chars[0] ^= 0x50;

      return(chars);
   }

   private static String decodeString(char[] chars)
   {
      // XORs each character in place with one of five values chosen by its position modulo 5, then
      // interns the result.
      for (int xx=0; xx<chars.length; xx++)
         chars[xx] ^= (xx % 5 == 0? 78 :
                       xx % 5 == 1? 94 :
                       xx % 5 == 2? 37 :
                       xx % 5 == 3? 5 :
                      80);

      return(new String(chars).intern());
   }
}
