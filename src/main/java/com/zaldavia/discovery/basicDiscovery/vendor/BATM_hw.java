package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class BATM_hw extends AtiVendorExtension
{
   /**
   * This method overrides the method from AtiVendorExtension
   * This method directs the processing of a row of data according to
   * the current state.
   *
   * @param row the current row of data
   * @param host the host being discovered
   */
   @Override
   public boolean processRow(AtiPdu row, AtiIPDHost host)
   {
      switch (currentState)
      {
         case stateVersionLookup :
            return processVersionRow(row, host);
         default:
            return true;
      }
   }

   /**
   * This method overrides the method from AtiVendorExtension
   * This method adds the variables requested in the current state.
   *
   */
   @Override
   public void addVars(AtiPdu row, AtiIPDHost host)
   {
      switch (currentState)
      {
         case stateVersionLookup :
            row.addVar(labels[lsuiteVersionOid]);
            break;
         default:
            break;
      }
   }

   /**
   * This method overrides the method from AtiVendorExtension
   * This method initializes the number of states and which of them
   * walk a table.
   *
   */
   @Override
   public void initialize()
   {
      super.initialize();

      numStates = 1; // Number of states.
                     // Note that state value begins at 0.
      checkForTable = new boolean[numStates];
      checkForTable[stateVersionLookup] = false;
   }

   /**
   * This method sets the type of the node from the row and takes the
   * OS version from sysDescr.
   *
   * @param row a single row from the private MIB OBJECTS table
   */
   private boolean processVersionRow(AtiPdu row, AtiIPDHost host)
   {
      if (row.getValue(labels[opticalVersionOid]) == null)
         return false;

      AtiAsnOctets typeValue = (AtiAsnOctets)row.getValue(labels[typeOid]);
      String type = typeValue == null ? null : typeValue.toString();

      if (type == null)
         type = labels[unknownType];

      host.node.setType(type);

      String version = null;

      String sysDescr = host.node.sysDescr();

      if (sysDescr != null)
      {
         int startIndex = sysDescr.indexOf(labels[opticalVersionPrefix]);
         if (startIndex >= 0x0)
         {
            startIndex += 15;
            int stopIndex = sysDescr.indexOf(labels[dotVersionPrefix],
                                             startIndex);

            if (stopIndex >= 0x0)
            {
               version = sysDescr.substring(startIndex, stopIndex);
               host.node.os().setVersion(version);
            }
         }
      }

      return false;
   }

   /************************************************************************/
   /*                            Private Data                              */
   /************************************************************************/

   private static final String vendorPrefix;
   private static final String osPrefix;

   /** Row identifier containing OS information */
   private static final int stateVersionLookup = 0x0;

   private static final String[] labels;

   private static final int opticalVersionPrefix = 0x0;
   private static final int unknownType = 0x1;
   private static final int dotVersionPrefix = 0x2;
   private static final int typeOid = 0x3;
   private static final int opticalVersionOid = 0x4;
   private static final int lsuiteVersionOid  = 0x5;

   static
   {
      osPrefix = decodeString(toCharArray(""));
      vendorPrefix = decodeString(toCharArray(""));

      labels = new String[6];
      labels[opticalVersionPrefix] = decodeString(toCharArray(""));
      labels[unknownType] = decodeString(toCharArray(""));
      labels[dotVersionPrefix] = decodeString(toCharArray(""));
      labels[typeOid] = decodeString(toCharArray(""));
      labels[opticalVersionOid] = decodeString(toCharArray(""));
      labels[lsuiteVersionOid] = decodeString(toCharArray(""));

   }

	private static char[] toCharArray(String v) {
		char[] src = v.toCharArray();
		if (src.length == 1) src[0] ^= 54;
		return src;
	}

	private static String decodeString(char[] chars) {
        char[] tmpchars = chars;
		for (int i=0, l = tmpchars.length; i<l; i++)
			tmpchars[i] ^= i%5 == 0?8:i%5 == 1?78:i%5 == 2?101:i%5 == 3?124:54;
		return new String(tmpchars).intern();
    }
}
