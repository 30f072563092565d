/*
 * Walks SNMP tables for virtual circuits and ATM switch status through up to five states.
 * processHost picks the first state from the node's ATM interfaces and the processor's ATM VC
 * setting. anotherTable moves on through the two ATM VC tables, the two ATM switch checks and, if
 * the node has frame relay interfaces, the frame relay table. processRow turns each row into an
 * AtiIPDVirtualCircuit added to the node, or marks the node as an ATM switch. addVars supplies the
 * variables of the current state.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.basicDiscovery.AtiIPDVCProcessor;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDVirtualCircuit;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.StringTokenizer;

public class Generic_vc extends AtiVendorExtension implements AtiSnmpConsts {
   private static final int STATE_ATM_VC_PVC = 0;
   private static final int STATE_ATM_VC_SVC = 1;
   private static final int STATE_ATM_SWITCH = 2;
   private static final int STATE_ATM_CHECK = 3;
   private static final int STATE_FRAME_RELAY = 4;
   private static final String[] strings;

   /**
    * States 2 and 3 share one handler: any row in either marks the node as an ATM switch.
    */
   public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
      switch(this.currentState) {
      case 0:
         return this.readAtmVcTwoIndex(pdu, host);
      case 1:
         return this.readAtmVcThreeIndex(pdu, host);
      case 2:
      case 3:
         return this.markAtmSwitch(pdu, host);
      case 4:
         return this.readFrameRelayCircuit(pdu, host);
      default:
         return true;
      }
   }

   public boolean processHost(AtiIPDHost host) {
      boolean fallThrough = DiscoveryProtocolConnection.controlFlag != 0;
      AtiIPDDebug.msg(host, this.name, strings[0]);
      // A node without ATM interfaces starts at frame relay; otherwise ATM VC discovery starts at
      // state 0, else at state 2. With the control flag nonzero each assignment is overwritten and
      // the start is always 2.
      if (!host.node.hasATMInterfaces()) {
         this.currentState = 4;
         if (!fallThrough) {
            return true;
         }
      }

      if (this.doATMVCDiscovery()) {
         this.currentState = 0;
         if (!fallThrough) {
            return true;
         }
      }

      this.currentState = 2;
      return true;
   }

   public boolean anotherTable(AtiIPDHost host) {
      // Order is 0, 1, 2, 3, then 4 only if the node has frame relay interfaces; state 4 is always
      // the last table.
      switch(this.currentState) {
      case 0:
         this.currentState = 1;
         return true;
      case 1:
         this.currentState = 2;
         return true;
      case 2:
         this.currentState = 3;
         return true;
      case 3:
         if (host.node.hasFrameRelayInterfaces()) {
            this.currentState = 4;
            return true;
         }
         break;
      case 4:
         break;
      default:
         return false;
      }

      return false;
   }

   public void addVars(AtiPdu pdu, AtiIPDHost host) {
      boolean fallThrough = DiscoveryProtocolConnection.controlFlag != 0;
      // As in the other state machines, a nonzero control flag makes each case also add the
      // variables of all later states.
      switch(this.currentState) {
      case 0:
         pdu.addVar(strings[4]);
         if (!fallThrough) {
            return;
         }
      case 1:
         pdu.addVar(strings[5]);
         if (!fallThrough) {
            return;
         }
      case 2:
         pdu.addVar(strings[3]);
         if (!fallThrough) {
            return;
         }
      case 3:
         pdu.addVar(strings[6]);
         if (!fallThrough) {
            return;
         }
      case 4:
         pdu.addVar(frCircuitIfIndex_b);
         pdu.addVar(frCircuitDlci_b);
         pdu.addVar(frCircuitState_b);
      default:
      }
   }

   public boolean doATMVCDiscovery() {
      // The processor must be an AtiIPDVCProcessor, or the cast throws ClassCastException.
      AtiIPDVCProcessor vcProcessor = (AtiIPDVCProcessor)this.processor;
      return vcProcessor.doATMVCDiscovery();
   }

   public boolean frameState() {
      return this.currentState == 4;
   }

   public void initialize() {
      super.initialize();
      this.numStates = 5;
      this.checkForTable = new boolean[this.numStates];
      // All five states are walked as tables.
      this.checkForTable[4] = true;
      this.checkForTable[3] = true;
      this.checkForTable[1] = true;
      this.checkForTable[2] = true;
      this.checkForTable[0] = true;
   }

   public boolean processError(AtiPdu pdu, AtiIPDHost host) {
      switch(this.currentState) {
      case 4:
         // Error status 2 in the frame relay state returns false; every other case goes to the
         // base handler.
         if (pdu.getErrorStatus() == 2) {
            return false;
         }
      default:
         return super.processError(pdu, host);
      }
   }

   private boolean readFrameRelayCircuit(AtiPdu pdu, AtiIPDHost host) {
      AtiIPDVirtualCircuit circuit = new AtiIPDVirtualCircuit();
      // The three integer values are read by their column names, matching the variables added for
      // state 4.
      circuit.setIfIndex(((AtiAsnInteger)pdu.getValue(frCircuitIfIndex_b)).value());
      circuit.setIndex(((AtiAsnInteger)pdu.getValue(frCircuitDlci_b)).value());
      circuit.setCircuitState(((AtiAsnInteger)pdu.getValue(frCircuitState_b)).value());
      circuit.setFrame();
      host.node.addVC(circuit);
      return true;
   }

   private boolean markAtmSwitch(AtiPdu pdu, AtiIPDHost host) {
      host.node.isATMSwitch(true);
      // Returns false, so one row is enough to mark the node.
      return false;
   }

   private boolean readAtmVcThreeIndex(AtiPdu pdu, AtiIPDHost host) {
      AtiIPDVirtualCircuit circuit = new AtiIPDVirtualCircuit();
      String indexSuffix = pdu.getOid(strings[8]).toString();
      // Skips the column prefix plus one separator character, leaving the row index components for
      // the tokenizer.
      indexSuffix = indexSuffix.substring(strings[7].length() + 1);
      StringTokenizer tokenizer = new StringTokenizer(indexSuffix, "");
      circuit.setIfIndex(Integer.parseInt(tokenizer.nextToken()));
      // Three-index circuits differ from the two-index case only by the extra secondary index.
      circuit.setIndex(Integer.parseInt(tokenizer.nextToken()));
      circuit.setSecondaryIndex(Integer.parseInt(tokenizer.nextToken()));
      circuit.setATM();
      host.node.addVC(circuit);
      return true;
   }

   private boolean readAtmVcTwoIndex(AtiPdu pdu, AtiIPDHost host) {
      AtiIPDVirtualCircuit circuit = new AtiIPDVirtualCircuit();
      String indexSuffix = pdu.getOid(strings[1]).toString();
      // Tokens are consumed in order as ifIndex then circuit index.
      indexSuffix = indexSuffix.substring(strings[2].length() + 1);
      StringTokenizer tokenizer = new StringTokenizer(indexSuffix, "");
      circuit.setIfIndex(Integer.parseInt(tokenizer.nextToken()));
      circuit.setIndex(Integer.parseInt(tokenizer.nextToken()));
      circuit.setATM();
      host.node.addVC(circuit);
      return true;
   }

   private static char[] toCharArray(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         // A single-character input is XORed with a space before the positional pass.
         chars[0] = (char)(chars[0] ^ ' ');
      }

      return chars;
   }

   // XOR-decodes an obfuscated string with a five-byte repeating key
   private static String decodeString(char[] chars) {
      int length = chars.length;

      // Each character is XORed with a key picked by its position modulo 5; the interned result
      // lets equal values share one instance.
      for(int i = 0; i < length; ++i) {
         char current = chars[i];
         byte key;
         switch(i % 5) {
         case 0:
            key = 112;
            break;
         case 1:
            key = 107;
            break;
         case 2:
            key = 117;
            break;
         case 3:
            key = 35;
            break;
         default:
            key = 32;
         }

         chars[i] = (char)(current ^ key);
      }

      return (new String(chars)).intern();
   }

   static {
      // Filled once at class load; OID names and the debug text come from this table by index.
      strings = new String[]{decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray(""))};
   }
}
