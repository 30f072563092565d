package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnObjectId;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;

public class Avaya_hw extends AtiVendorExtension
{
   /**
   * Contructor for the Avaya_hw class.
   */
   public Avaya_hw()
   {
      oidValues = new Hashtable();
   }

   /**
   * This method overrides the method from AtiVendorExtension.
   * The node is marked as a bridge and the OS version is taken from
   * sysDescr. If sysDescr holds no version, the superclass handles
   * the host.
   */
   @Override
   public boolean processHost(AtiIPDHost host)
   {
      host.node.isBridge(true);
      String sysDescr = host.node.sysDescr();

      int index = sysDescr.indexOf(labels[versionPrefix]);
      if (index > 0)
      {
         int endIndex = sysDescr.length();
         int startIndex = index + 6;

         String temp = sysDescr.substring(startIndex, endIndex);

         host.node.os().setVersion(temp);

         AtiIPDDebug.msg(host, name,
             labels[osPrefix] + temp);

         return true;
      }

      return super.processHost(host);
   }

   /**
   * This method overrides the method from AtiVendorExtension.
   * This method directs the processing of a row of data according to
   * the current state.
   *
   * @param row the current row of data retrieved from the Avaya MIB.
   * @param host the host being discovered
   * return the result of the state's row processing, true for an
   * unknown state
   */
   @Override
   public boolean processRow(AtiPdu row, AtiIPDHost host)
   {
      switch (currentState)
      {
         case stateTypeLookup:
            return processTypeRow(row, host);
         case stateBoardLookup:
            return processBoardRow(row, host);
         case stateOidLookup:
            return storeOidValue(row, host);
         default:
            return true;
      }
   }

   /**
   * This method overrides the method from AtiVendorExtension.
   * This method adds the variables requested in the current state.
   */
   @Override
   public void addVars(AtiPdu row, AtiIPDHost host)
   {
      int c = DiscoveryProtocolConnection.controlFlag;

      switch (currentState)
      {
         case stateTypeLookup:
            row.addVar(labels[stackTypeOid]);
            if (c == 0x0)
               break;
            // falls through when the control flag is set
         case stateBoardLookup:
            row.addVar(labels[boardIndexOid]);
            row.addVar(labels[boardTypeOid]);
            row.addVar(labels[boardPortsOid]);

            if (c == 0x0)
               break;
            // falls through when the control flag is set
         case stateOidLookup:
            row.addVar(labels[oidNameOid]);
            row.addVar(labels[oidValueOid]);
            break;
      }
   }

   /**
   * This method overrides the method from AtiVendorExtension.
   * This method initializes the number of states and which of them
   * walk a table.
   */
   @Override
   public void initialize()
   {
      super.initialize();

      // This counter contains the number of states
      numStates = 3;
      checkForTable = new boolean[numStates];
      checkForTable[stateTypeLookup] = false;
      checkForTable[stateBoardLookup] = true;
      checkForTable[stateOidLookup] = true;
   }

   //--- Private methods ---

   /**
   * This method looks up the stack type from the first value of the
   * row and sets it as the type of the node.
   *
   * @param row a single row from the private MIB OBJECTS table.
   * @param host a single host on which this extension should run.
   * return always false
   */
   private boolean processTypeRow(AtiPdu row, AtiIPDHost host)
   {
      // Lookup value for stack type and save it to the host's node.
      int stackType =
         ((AtiAsnInteger) row.getValue(0)).value();
      String stackName = (String) typeNames.get(new Integer(stackType));

      if (stackName == null)
      {
         stackName = labels[unknownStackType];
      }

      host.node.setType(stackName);

      return false;
   }

   /**
   * This method adds a board and its ports to the node.
   *
   * @param row a single row from the board table.
   * @param host a single host on which this extension should run.
   * return always true
   */
   private boolean processBoardRow(AtiPdu row, AtiIPDHost host)
   {
      int c = DiscoveryProtocolConnection.controlFlag;
      int boardType = ((AtiAsnInteger) row.getValue(labels[boardTypeColumn])).value();
      String boardName = (String) boardTypeNames.get(new Integer(boardType));

      if (boardName == null)
      {
         boardName = labels[boardNameUnknown];
      }

      int boardIndex = ((AtiAsnInteger) row.getValue(labels[boardIndexColumn])).value();

      String rowIndex =
         row.getOid((labels[boardSnmpIndex])).toString().substring(
             labels[boardOid].length() + 1);

      AtiIPDBoard board = new AtiIPDBoard();
      board.setIndex(boardIndex);
      board.setUniqueIdentifier("" + boardIndex);
      board.setSnmpIndex(rowIndex);
      board.setType(boardName);

      host.node.addBoard(board);

      int numberOfPorts =
          ((AtiAsnInteger) row.getValue(labels[numberOfPortsOid])).value();

      // With the control flag set, the first port is added before the
      // port count is checked.
      int i = 1;
      boolean skipCheck = (c != 0x0);
      while (skipCheck || i <= numberOfPorts)
      {
         skipCheck = false;
         AtiIPDPort port = new AtiIPDPort();
         port.setIndex(i);
         port.setSnmpIndex("" + boardIndex + "" + i);
         port.setOverIndex(boardIndex);
         host.node.addPort(port);
         i++;
      }
      return true;
   }

   /**
   * This method takes the name of an oid and its corresponding value
   * from the row and stores them in a table for later use.
   *
   * @param row a single row from the private MIB OBJECTS table.
   * @param host a single host on which this extension should run.
   * return always true
   */
   private boolean storeOidValue(AtiPdu row, AtiIPDHost host)
   {
      // Get values for OID
      int index = ((AtiAsnInteger) row.getValue(labels[oidValueColumn])).value();
      String identifier =
          ((AtiAsnObjectId) row.getValue(labels[oidNameColumn])).toString();

      // Store the values in a table for later use
      oidValues.put(identifier, new Integer(index));

      return true;
   }

   /**
   * This method overrides the set method from AtiVendorExtension.
   * This method sets the SnmpType: a get request for the type lookup,
   * a request for the next row of data otherwise.
   *
   * @param row the current row of data.
   * @param host the host being discovered
   */
   @Override
   public void setSnmpType(AtiPdu row, AtiIPDHost host)
   {
      switch (currentState)
      {
         case stateTypeLookup:
            row.setMsgTypeGet();

            if (DiscoveryProtocolConnection.controlFlag == 0x0)
               break;

         default:
            row.setMsgTypeGetNext();
      }
   }


   //--- Private data ---

   private Hashtable oidValues;

   private static final String vendorOidPrefix;
   private static final String boardPrefix;
   private static final String stackTypePrefix;
   private static final String portPrefix;
   private static final String modelPrefix;
   private static final String sysDescrPrefix;
   private static final String serialNumberPrefix;

   /** Integer representing the counter for next table type lookup */
   private static final int stateTypeLookup = 0x0;

   /** Integer representing the counter for next table card module type lookup */
   private static final int stateBoardLookup = 0x1;

   /** Integer representing the counter for next table oid value lookup */
   private static final int stateOidLookup = 0x2;

   /** Labels for process row */
   private static final String[] labels;

   private static final int oidValueOid       = 0x0;
   private static final int stackTypeOid      = 0x1;
   private static final int boardIndexOid     = 0x2;
   private static final int oidNameOid        = 0x3;
   private static final int boardTypeOid      = 0x4;
   private static final int boardPortsOid     = 0x5;
   private static final int unknownStackType  = 0x6;
   private static final int versionPrefix     = 0x7;
   private static final int osPrefix          = 0x8;
   private static final int oidNameColumn     = 0x9;
   private static final int oidValueColumn    = 0xA;
   private static final int boardSnmpIndex    = 0xB;
   private static final int boardTypeColumn   = 0xC;
   private static final int boardOid          = 0xD;
   private static final int boardIndexColumn  = 0xE;
   private static final int numberOfPortsOid  = 0xF;
   private static final int boardNameUnknown  = 0x10;


   /** Values set for stack type */
   static Hashtable typeNames;

   /** Names of the board types */
   static Hashtable boardTypeNames;

   /** Names of the module types */
   static Hashtable moduleTypeNames;


   /**
    * Initialize static variables for Avaya platforms
    */
   static
   {
      serialNumberPrefix = decodeString(toCharArray(""));
      stackTypePrefix = decodeString(toCharArray(""));
      sysDescrPrefix = decodeString(toCharArray(""));
      portPrefix = decodeString(toCharArray(""));
      vendorOidPrefix = decodeString(toCharArray(""));
      modelPrefix = decodeString(toCharArray(""));
      boardPrefix = decodeString(toCharArray(""));

      labels = new String[17];

      labels[oidValueOid] = decodeString(toCharArray(""));
      labels[stackTypeOid] = decodeString(toCharArray(""));
      labels[boardIndexOid] = decodeString(toCharArray(""));
      labels[oidNameOid] = decodeString(toCharArray(""));
      labels[boardTypeOid] = decodeString(toCharArray(""));
      labels[boardPortsOid] = decodeString(toCharArray(""));
      labels[unknownStackType] = decodeString(toCharArray(""));
      labels[versionPrefix] = decodeString(toCharArray(""));
      labels[osPrefix] = decodeString(toCharArray(""));
      labels[oidNameColumn] = decodeString(toCharArray(""));
      labels[oidValueColumn] = decodeString(toCharArray(""));
      labels[boardSnmpIndex] = decodeString(toCharArray(""));
      labels[boardTypeColumn] = decodeString(toCharArray(""));
      labels[boardOid] = decodeString(toCharArray(""));
      labels[boardIndexColumn] = decodeString(toCharArray(""));
      labels[numberOfPortsOid] = decodeString(toCharArray(""));
      labels[boardNameUnknown] =  decodeString(toCharArray(""));

      typeNames = new Hashtable();
      typeNames.put(new Integer(0x1), decodeString(toCharArray("")));
      typeNames.put(new Integer(0x2), decodeString(toCharArray("")));
      typeNames.put(new Integer(0x3), decodeString(toCharArray("")));
      typeNames.put(new Integer(0x4), decodeString(toCharArray("")));
      typeNames.put(new Integer(0x5), decodeString(toCharArray("")));
      typeNames.put(new Integer(0x6), decodeString(toCharArray("")));

      boardTypeNames = new Hashtable();
      boardTypeNames.put(new Integer(0x1), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x2), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x3), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x4), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x5), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x6), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x7), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x8), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x9), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0xA), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0xB), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0xC), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0xD), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0xE), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0xF), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x10), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x11), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x12), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x13), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x14), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x15), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x16), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x17), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x18), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x19), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x1A), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x1B), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x1C), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x1D), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x1E), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x1F), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x20), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x21), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x22), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x23), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x24), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x25), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x26), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x27), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x28), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x29), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x2A), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x2B), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x2C), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x2D), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x2E), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x2F), decodeString(toCharArray("")));
      boardTypeNames.put(new Integer(0x30), decodeString(toCharArray("")));

      moduleTypeNames = new Hashtable();
      moduleTypeNames.put(new Integer(0x1), decodeString(toCharArray("")));
      moduleTypeNames.put(new Integer(0x2), decodeString(toCharArray("")));
      moduleTypeNames.put(new Integer(0x3), decodeString(toCharArray("")));
      moduleTypeNames.put(new Integer(0x4), decodeString(toCharArray("")));
      moduleTypeNames.put(new Integer(0x5), decodeString(toCharArray("")));
      moduleTypeNames.put(new Integer(0x6), decodeString(toCharArray("")));
      moduleTypeNames.put(new Integer(0x7), decodeString(toCharArray("")));
   }

	private static char[] toCharArray(String v) {
		char[] src = v.toCharArray();
		if (src.length == 1) src[0] ^= 112;
		return src;
	}

	private static String decodeString(char[] chars) {
        char[] tmpchars = chars;
		for (int i=0, l = tmpchars.length; i<l; i++)
			tmpchars[i] ^= i%5 == 0?127:i%5 == 1?111:i%5 == 2?114:i%5 == 3?5:112;
		return new String(tmpchars).intern();
	}
}
