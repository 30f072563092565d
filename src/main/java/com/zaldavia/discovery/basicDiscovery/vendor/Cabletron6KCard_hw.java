/*
 * Vendor extension for a chassis card that walks three states in order: board type, containing
 * node, then the port table. The first two are single values, and the port table is walked row by
 * row. processHost first takes an OS version out of sysDescr. anotherTable moves the inherited
 * currentState forward. After the containing node is read, a node whose object ID matches one of
 * two texts gets 8 or 6 board records, is marked as a repeater and moves on to the port table; any
 * other node stops after the containing node.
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

public class Cabletron6KCard_hw extends AtiVendorExtension 
{
   private static final int BOARD_TYPE_TABLE = 0;
   private static final int CONTAINING_NODE_TABLE = 1;
   private static final int PORT_TABLE = 2;
    /**
     * Sized maxBoard+1 by buildRepeaters so boards 1..maxBoard index it directly; slot 0 goes
     * unused.
     */
    private int[] boardFlags;

    /**
     * start > 0 skips a marker found at position 0 as well as a missing one. Example: marker at
     * 10, start becomes 14, next space at 19, so the version is characters 14-18; with no later
     * space, nothing is set. Always returns true.
     */
    public boolean processHost(AtiIPDHost host) {
        String sysDescr = host.node.sysDescr();
        
        int start = sysDescr.indexOf(lookupStrings[15]);
        
        if (start>0) {
            start += 4;
            int end = sysDescr.indexOf(" ", start);
            
            if (end > 0) {
                String version = sysDescr.substring(start, end);
                host.node.os().setVersion(version);
                AtiIPDDebug.msg(host, name, new StringBuilder().append(lookupStrings[16]).append(version).toString());
            }
        }
        
        return true;
    }
    
   /**
    * readBoardType and readContainingNode return false after one row because they read single
    * values; readPort returns true so the table walk goes on.
    */
   public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
      boolean continueProcessing = true;
      
      switch (currentState) {
         case BOARD_TYPE_TABLE :
            continueProcessing = readBoardType(pdu, host);
            break;
            
         case CONTAINING_NODE_TABLE :
            continueProcessing = readContainingNode(pdu, host);
            break;
            
         case PORT_TABLE :
            continueProcessing = readPort(pdu, host);
            break;
      }
      
      return continueProcessing;
   }
   
   /**
    * With the flag at 0, board type asks for two variables, containing node asks for one and the
    * port table asks for one.
    */
   public void addVars(AtiPdu pdu, AtiIPDHost host) {
      int unusedFlag = DiscoveryProtocolConnection.controlFlag;
      // each state falls through to the next one unless the control flag is 0
      switch (currentState) {
         case BOARD_TYPE_TABLE :
            pdu.addVar(lookupStrings[8]);
            pdu.addVar(lookupStrings[6]);
            if (unusedFlag == 0) {
               break;
            }
         case CONTAINING_NODE_TABLE :
            pdu.addVar(lookupStrings[7]);
            if (unusedFlag == 0) {
               break;
            }
         case PORT_TABLE :
            pdu.addVar(lookupStrings[9]);
            break;
      }
   }
   
   /**
    * Board type always moves on to containing node and returns true; the port table and an
    * unmatched containing node return false, which ends the walk.
    */
   public boolean anotherTable(AtiIPDHost host) {
      boolean anotherTable = false;
      
      int unusedFlag = DiscoveryProtocolConnection.controlFlag;
      
      switch (currentState) {
         case BOARD_TYPE_TABLE :
            currentState = CONTAINING_NODE_TABLE;
            anotherTable = true;
            break;
            
         case CONTAINING_NODE_TABLE :
            if (host.node.objectId().equals(lookupStrings[19])) {
               AtiIPDDebug.msg(host, name, lookupStrings[17]);
               buildRepeaters(host, 8);
               host.node.isRepeater(true);
               if(unusedFlag == 0) { 
                  currentState = PORT_TABLE;
                  anotherTable = true;
                  break;
               }
            }
            if (host.node.objectId().equals(lookupStrings[18])) {
               AtiIPDDebug.msg(host, name, lookupStrings[20]);
               buildRepeaters(host, 6);
               host.node.isRepeater(true);
               if(unusedFlag == 0) { 
                  currentState = PORT_TABLE;
                  anotherTable = true;
               }
            }
            break;
         case PORT_TABLE :
            break;
         default :
            anotherTable = super.anotherTable(host);
            break;
      }
      
      return anotherTable;
   }
   
    /**
     * Example: maxBoard 6 makes boardFlags length 7 and adds boards 1-6, each with over-index 0
     * and type lookupStrings[0].
     */
    public void buildRepeaters(AtiIPDHost host, int maxBoard) {
        boardFlags = new int[maxBoard+1];
        
        for (int i=1; i<=maxBoard; i++) {       // build all the boards
            boardFlags[i] = 0;     
            AtiIPDBoard board = new AtiIPDBoard();
            board.setIndex(i);
            board.setOverIndex(0);
            board.setType(lookupStrings[0]);
            
            host.node.addBoard(board);
        }
    }
    
    /**
     * Only the port table is marked true; the first two states hold single variables.
     */
    public void initialize() {
        super.initialize();
        
        numStates = 3;
        checkForTable = new boolean[numStates];
        checkForTable[BOARD_TYPE_TABLE] = false;
        checkForTable[CONTAINING_NODE_TABLE] = false;
        checkForTable[PORT_TABLE] = true;
    }
    
    private boolean readContainingNode(AtiPdu pdu, AtiIPDHost host) {
        int unusedFlag = DiscoveryProtocolConnection.controlFlag;  
        
        // get the octets
        AtiAsnOctets value = (AtiAsnOctets)pdu.getValue(lookupStrings[21]);
        byte[] nodeBytes = value.getValue();
        
        // verify all the bytes are printable ASCII
        boolean allPrintable = true;
        // Java bytes are signed, so bytes 0x80-0xFF are negative and count as non-printable along
        // with control bytes; an empty value stays printable and gives an empty name.
        for (int position = 0; position < nodeBytes.length; position++) {
            if (nodeBytes[position] < 32) {
                allPrintable = false;
                break;
            }
        }
        
      String nodeName = null;
      
        if (allPrintable && unusedFlag == 0) {
            nodeName = new String(nodeBytes);
        }
        else {
            // Names with any non-printable byte are kept as hex text so no raw control bytes end
            // up in the name.
            nodeName = AtiConvert.byteToHexString(nodeBytes);
        }
      
      AtiIPDDebug.msg(host, name, new StringBuilder().append(lookupStrings[22]).append(nodeName).toString());
      host.node.setContainingNode(nodeName);
      
        return false;
    }
    
   public boolean processError(AtiPdu pdu, AtiIPDHost host) {
       boolean continueAttempt = false;
       
       switch (currentState) {
         case BOARD_TYPE_TABLE :
             // Status 2 while reading board type is logged and the walk moves on to the containing
             // node through anotherTable, which returns true here, so the attempt continues.
             if (pdu.getErrorStatus()==2) {
                 AtiIPDDebug.msg(host, name, lookupStrings[5]);
                 continueAttempt = anotherTable(host);
                 break;
             }
         
         default:
             continueAttempt = super.processError(pdu, host);
             break;
       }
       
       return continueAttempt;
   }
   
    /**
     * The module number is only logged; the trimmed board type text becomes the node type.
     */
    private boolean readBoardType(AtiPdu pdu, AtiIPDHost host) {
        AtiAsnOctets typeOctets = (AtiAsnOctets)pdu.getValue(lookupStrings[4]);
        String boardType = typeOctets.toString().trim();
        
        AtiAsnInteger intValue = (AtiAsnInteger)pdu.getValue(lookupStrings[3]);
        int module = intValue.value();
        
      AtiIPDDebug.msg(host, name, new StringBuilder().append(lookupStrings[2]).append(boardType).append(lookupStrings[1]).append(module).toString());
      host.node.setType(boardType);
      
      return false;
    }
    
    private boolean readPort(AtiPdu pdu, AtiIPDHost host) {
      String indexText = pdu.getOid(lookupStrings[13]).toString();
      // Removes the base text plus one more character, leaving the instance suffix as the port
      // index; for example, with a 20-character base, characters from 21 on are kept.
      indexText = indexText.substring(lookupStrings[10].length()+1);
        AtiAsnInteger intValue = (AtiAsnInteger)pdu.getValue(lookupStrings[12]);
        int index = intValue.value();
        
      AtiIPDDebug.msg(host, name, new StringBuilder().append(lookupStrings[14]).append(indexText).append(lookupStrings[11]).append(index).toString());
      AtiIPDPort newPort = new AtiIPDPort();
        newPort.setIndex(indexText);
        newPort.setOverIndex(index);
        host.node.addPort(newPort);
        
        return true;
    }
    
   private static final String unusedTextA = decodeString(toCharArray(""));
   private static final String unusedTextB = decodeString(toCharArray(""));
   private static final String unusedTextC = decodeString(toCharArray(""));
   private static final String unusedTextD = decodeString(toCharArray(""));
   private static final String unusedTextE = decodeString(toCharArray(""));
   
   /**
    * Filled with 23 entries in the static block below.
    */
   private static final String[] lookupStrings;
   
   static {
      String[] temp = new String[23];
      temp[0] = decodeString(toCharArray(""));
      temp[1] = decodeString(toCharArray(""));
      temp[2] = decodeString(toCharArray(""));
      temp[3] = decodeString(toCharArray(""));
      temp[4] = decodeString(toCharArray(""));
      temp[5] = decodeString(toCharArray(""));
      temp[6] = decodeString(toCharArray(""));
      temp[7] = decodeString(toCharArray(""));
      temp[8] = decodeString(toCharArray(""));
      temp[9] = decodeString(toCharArray(""));
      temp[10] = decodeString(toCharArray(""));
      temp[11] = decodeString(toCharArray(""));
      temp[12] = decodeString(toCharArray(""));
      temp[13] = decodeString(toCharArray(""));
      temp[14] = decodeString(toCharArray(""));
      temp[15] = decodeString(toCharArray(""));
      temp[16] = decodeString(toCharArray(""));
      temp[17] = decodeString(toCharArray(""));
      temp[18] = decodeString(toCharArray(""));
      temp[19] = decodeString(toCharArray(""));
      temp[20] = decodeString(toCharArray(""));
      temp[21] = decodeString(toCharArray(""));
      temp[22] = decodeString(toCharArray(""));
      lookupStrings = temp;
   }
   /**
    *  Make the given string into a char array that is safe for modification
    */
  private static char[] toCharArray(String s) {
      char[] workArray = s.toCharArray();
      if (workArray.length == 1) {
        workArray[0] ^= 55;
      }
      return workArray;
   }
   /**
   * Return the decoded string using the char[] as an overlay
   */
   private static String decodeString(char[] theArray) {
     for (int i=0, j=theArray.length; j>i; i++) {
       int key;
       switch (i % 5) {
         case 0:
           key = 85;
           break;
         case 1:
           key = 8;
           break;
         case 2:
           key = 75;
           break;
         case 3:
           key = 3;
           break;
         default:
           key = 55;
           break;
       }
       theArray[i] ^= key;
     }
     return new String(theArray).intern();
  }
}
