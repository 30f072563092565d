/*
 * Reads one SNMP value in a single state and stores it as the node's OS version. Before the base
 * class processes the host, it also gives two named interfaces MAC addresses taken from the node's
 * engine ID. The second address is the first one with its last hex digit raised by one, and both
 * are added to the shared ARP cache. The base class drives the state through addVars, setSnmpType,
 * processRow and processError, and initialize sets up that single state.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiARPCache;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class Brocade_hw extends AtiVendorExtension 
{
   private static final String unusedTextA;
   private static final String unusedTextB;
   private static final String unusedTextC;
   
    /**
     * Interface MACs are set before the base class runs, so its processing already sees them; the
     * result is the base class's result.
     */
    public boolean processHost(AtiIPDHost host) {
        setInterfaceMacFromEngineId(host);
        return super.processHost(host);
    }
    
   /**
    * Returning false from readVersion ends the rows for this state after the first one; any other
    * state keeps going with true.
    */
   public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
      boolean continueProcessing = true;   // continue with further processing
      
      switch (currentState) {
         case DESCRIPTION_TABLE :
            continueProcessing = readVersion(pdu, host);
            break;
      }
      
      return continueProcessing;
   }
   
    /**
     * The single state asks for exactly one variable, the text at lookupStrings[8].
     */
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        switch (currentState) {
            case DESCRIPTION_TABLE :
                pdu.addVar(lookupStrings[8]);
                break;
        }
    }
    
    /**
     * Error status 2 on the first variable (noSuchName in SNMPv1) ends the attempt here without
     * calling the base class.
     */
    public boolean processError(AtiPdu pdu, AtiIPDHost host) {
        boolean continueAttempt = false;
        
        switch (currentState) {
            case DESCRIPTION_TABLE :
                if (pdu.getErrorStatus()==2 && pdu.getErrorIndex()==1) {
                    continueAttempt = false;
                    break;
                }
            
            // A description-state error that is not status 2 at index 1 falls through to here, as
            // does an error in any other state.
            default:
                continueAttempt = super.processError(pdu, host);
                break;
        }
        
        return continueAttempt;
    }
   
    /**
     * Index of the only state; it is used as both a switch case and an index into checkForTable.
     */
    private static final int DESCRIPTION_TABLE = 0;

   /**
    * super.initialize() must run first, because the lines after it overwrite numStates and replace
    * checkForTable with an array sized to the new count.
    */
   public void initialize() {
      super.initialize();
      
      // modify the super class initialization
      numStates = 1;
      
      // state DESCRIPTION_TABLE is a single variable, not a table
      checkForTable = new boolean[numStates];
      checkForTable[DESCRIPTION_TABLE] = false;
   }
   
   /**
    * Value 0 must be an AtiAsnOctets or the cast throws; its text is logged and stored as the OS
    * version, and false stops further rows.
    */
   private boolean readVersion(AtiPdu pdu, AtiIPDHost host) {
      AtiAsnOctets descr = (AtiAsnOctets)pdu.getValue(0);
      String versionTxt = descr.toString();
      
      AtiIPDDebug.msg(host, name, new StringBuilder().append(lookupStrings[7]).append(versionTxt).toString());
      
      host.node.os().setVersion(versionTxt);
      
      return false;
   }
   
   /**
    * With the control flag at 0 the description state sends a Get; otherwise it falls into the
    * GetNext of the default case.
    */
   public void setSnmpType(AtiPdu pdu, AtiIPDHost host) {
      switch (currentState) {
         case DESCRIPTION_TABLE :
            pdu.setMsgTypeGet();
            if(DiscoveryProtocolConnection.controlFlag == 0) {
               break;
            }
         default : 
            pdu.setMsgTypeGetNext();
            break;
      }
   }
   
   /**
    * Needs an engine ID of at least 26 characters, so substring(14) leaves 12 or more characters;
    * for example, a 26-character ID yields exactly 12 hex digits.
    */
   private void setInterfaceMacFromEngineId(AtiIPDHost host) {
      int unusedFlag = DiscoveryProtocolConnection.controlFlag;
      try {
         AtiIPDDebug.msg(host, name, lookupStrings[5]);
         
         String engineId = host.node.getEngineId();
         
         if (engineId==null || engineId.length()<26) {
            AtiIPDDebug.msg(host, name, lookupStrings[1]);
            return;    // do this only if we have an engineId
         }
         
         AtiIPDInterface firstIf = host.node.interfaceWithIfName(lookupStrings[0]);
         if (firstIf==null) {
            return;    // no such interface
         }
         
         AtiIPDInterface secondIf = host.node.interfaceWithIfName(lookupStrings[3]);
         if (secondIf==null) {
            return;    // no such interface
         }
         
         // use the engineId from position 14 on as a MAC address for the firstIf
         String macAddr1 = engineId.substring(14).toUpperCase();
         AtiIPDDebug.msg(host, name, new StringBuilder().append(lookupStrings[6]).append(macAddr1).toString());
         firstIf.setMACAddress(macAddr1);
         
         // create a MAC address that is 1 more than the first one
         StringBuilder macAddr2 = new StringBuilder(macAddr1);
         // Only the last character is stepped, so "00112233445A" becomes "00112233445B"; a
         // character outside 0-9/A-F matches no case and the second MAC equals the first.
         char lastChar = macAddr2.charAt(macAddr2.length()-1);
         
         // With the control flag at 0, each case moves the digit up by one and stops; toUpperCase
         // above means lowercase a-f arrive here as A-F.
         switch (lastChar) {
            case '0':
               lastChar = '1';
               if(unusedFlag == 0) {
                  break;
               }
            case '1':
               lastChar = '2';
               if(unusedFlag == 0) {
                  break;
               }
            case '2':
               lastChar = '3';
               if(unusedFlag == 0) {
                  break;
               }
            case '3':
               lastChar = '4';
               if(unusedFlag == 0) {
                  break;
               }
            case '4':
               lastChar = '5';
               if(unusedFlag == 0) {
                  break;
               }
            case '5':
               lastChar = '6';
               if(unusedFlag == 0) {
                  break;
               }
            case '6':
               lastChar = '7';
               if(unusedFlag == 0) {
                  break;
               }
            case '7':
               lastChar = '8';
               if(unusedFlag == 0) {
                  break;
               }
            case '8':
               lastChar = '9';
               if(unusedFlag == 0) {
                  break;
               }
            case '9':
               lastChar = 'A';
               if(unusedFlag == 0) {
                  break;
               }
            case 'A':
               lastChar = 'B';
               if(unusedFlag == 0) {
                  break;
               }
            case 'B':
               lastChar = 'C';
               if(unusedFlag == 0) {
                  break;
               }
            case 'C':
               lastChar = 'D';
               if(unusedFlag == 0) {
                  break;
               }
            case 'D':
               lastChar = 'E';
               if(unusedFlag == 0) {
                  break;
               }
            case 'E':
               lastChar = 'F';
               if(unusedFlag == 0) {
                  break;
               }
            case 'F':
               // F becomes 0 and carries one into the digits before it
               lastChar = '0';
               // Example: "00112233445F" gives an 11-digit prefix "00112233445", which becomes
               // "00112233446" zero-padded to 11 digits; with lastChar '0' the result is
               // "001122334460". If the prefix is all F it gains one digit, and a prefix longer
               // than 16 hex digits makes parseLong throw, which the catch below logs.
               int carryLength = macAddr2.length()-1;
               macAddr2.replace(0, carryLength, String.format("%0" + carryLength + "X",
                     Long.parseLong(macAddr2.substring(0, carryLength), 16) + 1));
         }
         
         // Drops the last character of the buffer, which holds the carried prefix after an F, and
         // appends the new last digit.
         String macAddr = macAddr2.substring(0, macAddr2.length()-1);
         macAddr += lastChar;  // increment the appropriate digit by one
         
         secondIf.setMACAddress(macAddr);
         
         AtiIPDDebug.msg(host, name, new StringBuilder().append(lookupStrings[4]).append(macAddr).toString());
         
         // The ARP cache belongs to the global discovery state, so these entries are visible
         // beyond this host; each interface is added with the host's address and then mapped to
         // its MAC.
         AtiARPCache arp = AtiDiscoveryState.getState().arpCache;
         
         arp.addToArpCache(host.address(), macAddr1, firstIf, host.address());
         arp.addInterfaceMACMapping(host, firstIf);
         arp.addToArpCache(host.address(), macAddr, secondIf, host.address());
         arp.addInterfaceMACMapping(host, secondIf);
      } catch (Exception e) {
         // Any failure is only logged, so processHost still goes on to the base class.
         AtiIPDError.msg(host, name, new StringBuilder().append(lookupStrings[2]).append(e).toString(), e);
      }
   }
   
   /**
    * Fixed texts built once at class load; methods pick them by index 0 to 8.
    */
   private static final String[] lookupStrings;
   
   static {
      String[] temp = new String[9];
      unusedTextB = decodeString(toCharArray(""));
      unusedTextA = decodeString(toCharArray(""));
      unusedTextC = decodeString(toCharArray(""));
      temp[0] = decodeString(toCharArray(""));
      temp[1] = decodeString(toCharArray(""));
      temp[2] = decodeString(toCharArray(""));
      temp[3] = decodeString(toCharArray(""));
      temp[4] = decodeString(toCharArray(""));
      temp[5] = decodeString(toCharArray(""));
      temp[6] = decodeString(toCharArray(""));
      temp[7] = decodeString(toCharArray(""));
      temp[8] = decodeString(toCharArray(""));
      lookupStrings = temp;
   }
   
   /**
    *  Make the given string into a char array that is safe for modification
    */
  private static char[] toCharArray(String s) {
      char[] workArray = s.toCharArray();
      if (workArray.length == 1) {
        workArray[0] ^= 9;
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
           key = 99;
           break;
         case 1:
           key = 111;
           break;
         case 2:
           key = 23;
           break;
         case 3:
           key = 80;
           break;
         default:
           key = 9;
           break;
       }
       theArray[i] ^= key;
     }
     return new String(theArray).intern();
  }
}
