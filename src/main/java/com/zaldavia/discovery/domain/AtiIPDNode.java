package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiBasicDiscoveryHost;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDInterfaceType;
import com.zaldavia.discovery.core.AtiIPDProcessor;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.utils.dns.AtiDNSLookup;
import com.zaldavia.discovery.utils.dns.AtiDNSLookupFactory;
import com.zaldavia.discovery.utils.utils.AtiARPCache;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;
import com.zaldavia.discovery.utils.utils.AtiProperties;
import com.zaldavia.discovery.utils.utils.AtiSNMPCredential;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class AtiIPDNode
  extends AtiIPDManagedObject
{
   private static final String sentinel;
   private static final String[] strings;

   public static String orderClass;

   public static String defaultName;

   public static int flowFlag;

   // Node Fields/Properties

   // Name of managed object
   private String nodeName;

   // Flags representing the type of services the MO does
   private int serviceFlags;

   private boolean router;

   private boolean repeater;

   private boolean bridge;

   private boolean atmSwitch;

   private boolean dhcp = false;

   private boolean hsrpAddress;

   private boolean bgp;

   private boolean ospf;

   private boolean isis;

   private boolean lag;

   // Shipment holding the orders built for the node
   private AtiFactoryShipment shipment;

   // Order for the node
   private AtiEntityOrder nodeOrder;

   // Order for os
   private AtiEntityOrder osOrder;

   // Operating system on which the MO is running
   private AtiIPDOS os;

   // A list of boards created on the MO
   private Vector<AtiIPDBoard> boards;

   // A list of physical ports on the MO
   private Vector<AtiIPDPort> ports;

   // A list of ports created for interfaces of the MO
   private Vector<AtiIPDPort> interfacePorts;

   // A collection of all interfaces on the MO, keyed by index
   private Hashtable<String, AtiIPDInterface> interfaces;

   // Interface indexes to drop from the MO
   private HashSet<Integer> excludedInterfaces;

   // The host doing the work for this node
   private AtiIPDHost host;

   // A list of interface indexes representing IPs on the MO
   private Vector<Integer> ipInterfaceIndexes;

   // A list of IP addresses on the MO
   private Vector<String> ipAddresses;

   // A list of masks representing IP addresses on the MO
   private Vector<String> ipMasks;

   // A list of controllers on the MO
   private Vector<AtiIPDController> controllers;

   // A list of disk drives on the MO
   private Vector<AtiIPDDiskDrive> diskDrives;

   // A list of disk partitions on the disk drives of the MO
   private Vector<AtiIPDDiskPartition> diskPartitions;

   // A list of file systems on the MO
   private Vector<AtiIPDFileSystem> fileSystems;

   // Other managed objects found on the node
   private Vector<AtiIPDManagedObject> otherMOs;

   // Virtual circuits of the node
   private Vector<AtiIPDVirtualCircuit> virtualCircuits;

   // A list of all shelf orders
   private Vector<AtiEntityOrder> shelfOrders;

   // The number of invalid LAN interfaces found on the MO
   private int invalidLanCount;

   // Saved vendor specific info
   private Hashtable<String, Object> savedVendorInfo;

   public static int buildCount = 0;

   static {
      String[] table = new String[178];
      sentinel = xorDecode(xorChars(""));
      table[0] = xorDecode(xorChars(""));
      table[1] = xorDecode(xorChars(""));
      table[2] = xorDecode(xorChars(""));
      table[3] = xorDecode(xorChars(""));
      table[4] = xorDecode(xorChars(""));
      table[5] = xorDecode(xorChars(""));
      table[6] = xorDecode(xorChars(""));
      table[7] = xorDecode(xorChars(""));
      table[8] = xorDecode(xorChars(""));
      table[9] = xorDecode(xorChars(""));
      table[10] = xorDecode(xorChars(""));
      table[11] = xorDecode(xorChars(""));
      table[12] = xorDecode(xorChars(""));
      table[13] = xorDecode(xorChars(""));
      table[14] = xorDecode(xorChars(""));
      table[15] = xorDecode(xorChars(""));
      table[16] = xorDecode(xorChars(""));
      table[17] = xorDecode(xorChars(""));
      table[18] = xorDecode(xorChars(""));
      table[19] = xorDecode(xorChars(""));
      table[20] = xorDecode(xorChars(""));
      table[21] = xorDecode(xorChars(""));
      table[22] = xorDecode(xorChars(""));
      table[23] = xorDecode(xorChars(""));
      table[24] = xorDecode(xorChars(""));
      table[25] = xorDecode(xorChars(""));
      table[26] = xorDecode(xorChars(""));
      table[27] = xorDecode(xorChars(""));
      table[28] = xorDecode(xorChars(""));
      table[29] = xorDecode(xorChars(""));
      table[30] = xorDecode(xorChars(""));
      table[31] = xorDecode(xorChars(""));
      table[32] = xorDecode(xorChars(""));
      table[33] = xorDecode(xorChars(""));
      table[34] = xorDecode(xorChars(""));
      table[35] = xorDecode(xorChars(""));
      table[36] = xorDecode(xorChars(""));
      table[37] = xorDecode(xorChars(""));
      table[38] = xorDecode(xorChars(""));
      table[39] = xorDecode(xorChars(""));
      table[40] = xorDecode(xorChars(""));
      table[41] = xorDecode(xorChars(""));
      table[42] = xorDecode(xorChars(""));
      table[43] = xorDecode(xorChars(""));
      table[44] = xorDecode(xorChars(""));
      table[45] = xorDecode(xorChars(""));
      table[46] = xorDecode(xorChars(""));
      table[47] = xorDecode(xorChars(""));
      table[48] = xorDecode(xorChars(""));
      table[49] = xorDecode(xorChars(""));
      table[50] = xorDecode(xorChars(""));
      table[51] = xorDecode(xorChars(""));
      table[52] = xorDecode(xorChars(""));
      table[53] = xorDecode(xorChars(""));
      table[54] = xorDecode(xorChars(""));
      table[55] = xorDecode(xorChars(""));
      table[56] = xorDecode(xorChars(""));
      table[57] = xorDecode(xorChars(""));
      table[58] = xorDecode(xorChars(""));
      table[59] = xorDecode(xorChars(""));
      table[60] = xorDecode(xorChars(""));
      table[61] = xorDecode(xorChars(""));
      table[62] = xorDecode(xorChars(""));
      table[63] = xorDecode(xorChars(""));
      table[64] = xorDecode(xorChars(""));
      table[65] = xorDecode(xorChars(""));
      table[66] = xorDecode(xorChars(""));
      table[67] = xorDecode(xorChars(""));
      table[68] = xorDecode(xorChars(""));
      table[69] = xorDecode(xorChars(""));
      table[70] = xorDecode(xorChars(""));
      table[71] = xorDecode(xorChars(""));
      table[72] = xorDecode(xorChars(""));
      table[73] = xorDecode(xorChars(""));
      table[74] = xorDecode(xorChars(""));
      table[75] = xorDecode(xorChars(""));
      table[76] = xorDecode(xorChars(""));
      table[77] = xorDecode(xorChars(""));
      table[78] = xorDecode(xorChars(""));
      table[79] = xorDecode(xorChars(""));
      table[80] = xorDecode(xorChars(""));
      table[81] = xorDecode(xorChars(""));
      table[82] = xorDecode(xorChars(""));
      table[83] = xorDecode(xorChars(""));
      table[84] = xorDecode(xorChars(""));
      table[85] = xorDecode(xorChars(""));
      table[86] = xorDecode(xorChars(""));
      table[87] = xorDecode(xorChars(""));
      table[88] = xorDecode(xorChars(""));
      table[89] = xorDecode(xorChars(""));
      table[90] = xorDecode(xorChars(""));
      table[91] = xorDecode(xorChars(""));
      table[92] = xorDecode(xorChars(""));
      table[93] = xorDecode(xorChars(""));
      table[94] = xorDecode(xorChars(""));
      table[95] = xorDecode(xorChars(""));
      table[96] = xorDecode(xorChars(""));
      table[97] = xorDecode(xorChars(""));
      table[98] = xorDecode(xorChars(""));
      table[99] = xorDecode(xorChars(""));
      table[100] = xorDecode(xorChars(""));
      table[101] = xorDecode(xorChars(""));
      table[102] = xorDecode(xorChars(""));
      table[103] = xorDecode(xorChars(""));
      table[104] = xorDecode(xorChars(""));
      table[105] = xorDecode(xorChars(""));
      table[106] = xorDecode(xorChars(""));
      table[107] = xorDecode(xorChars(""));
      table[108] = xorDecode(xorChars(""));
      table[109] = xorDecode(xorChars(""));
      table[110] = xorDecode(xorChars(""));
      table[111] = xorDecode(xorChars(""));
      table[112] = xorDecode(xorChars(""));
      table[113] = xorDecode(xorChars(""));
      table[114] = xorDecode(xorChars(""));
      table[115] = xorDecode(xorChars(""));
      table[116] = xorDecode(xorChars(""));
      table[117] = xorDecode(xorChars(""));
      table[118] = xorDecode(xorChars(""));
      table[119] = xorDecode(xorChars(""));
      table[120] = xorDecode(xorChars(""));
      table[121] = xorDecode(xorChars(""));
      table[122] = xorDecode(xorChars(""));
      table[123] = xorDecode(xorChars(""));
      table[124] = xorDecode(xorChars(""));
      table[125] = xorDecode(xorChars(""));
      table[126] = xorDecode(xorChars(""));
      table[127] = xorDecode(xorChars(""));
      table[128] = xorDecode(xorChars(""));
      table[129] = xorDecode(xorChars(""));
      table[130] = xorDecode(xorChars(""));
      table[131] = xorDecode(xorChars(""));
      table[132] = xorDecode(xorChars(""));
      table[133] = xorDecode(xorChars(""));
      table[134] = xorDecode(xorChars(""));
      table[135] = xorDecode(xorChars(""));
      table[136] = xorDecode(xorChars(""));
      table[137] = xorDecode(xorChars(""));
      table[138] = xorDecode(xorChars(""));
      table[139] = xorDecode(xorChars(""));
      table[140] = xorDecode(xorChars(""));
      table[141] = xorDecode(xorChars(""));
      table[142] = xorDecode(xorChars(""));
      table[143] = xorDecode(xorChars(""));
      table[144] = xorDecode(xorChars(""));
      table[145] = xorDecode(xorChars(""));
      table[146] = xorDecode(xorChars(""));
      table[147] = xorDecode(xorChars(""));
      table[148] = xorDecode(xorChars(""));
      table[149] = xorDecode(xorChars(""));
      table[150] = xorDecode(xorChars(""));
      table[151] = xorDecode(xorChars(""));
      table[152] = xorDecode(xorChars(""));
      table[153] = xorDecode(xorChars(""));
      table[154] = xorDecode(xorChars(""));
      table[155] = xorDecode(xorChars(""));
      table[156] = xorDecode(xorChars(""));
      table[157] = xorDecode(xorChars(""));
      table[158] = xorDecode(xorChars(""));
      table[159] = xorDecode(xorChars(""));
      table[160] = xorDecode(xorChars(""));
      table[161] = xorDecode(xorChars(""));
      table[162] = xorDecode(xorChars(""));
      table[163] = xorDecode(xorChars(""));
      table[164] = xorDecode(xorChars(""));
      table[165] = xorDecode(xorChars(""));
      table[166] = xorDecode(xorChars(""));
      table[167] = xorDecode(xorChars(""));
      table[168] = xorDecode(xorChars(""));
      table[169] = xorDecode(xorChars(""));
      table[170] = xorDecode(xorChars(""));
      table[171] = xorDecode(xorChars(""));
      table[172] = xorDecode(xorChars(""));
      table[173] = xorDecode(xorChars(""));
      table[174] = xorDecode(xorChars(""));
      table[175] = xorDecode(xorChars(""));
      table[176] = xorDecode(xorChars(""));
      table[177] = xorDecode(xorChars(""));
      strings = table;
      orderClass = xorDecode(xorChars(""));
      defaultName = xorDecode(xorChars(""));
   }

   /**
    * Initialize all the fields.
    */
   public AtiIPDNode()
   {
      isRouter(false);
      isRepeater(false);
      isBridge(false);
      isATMSwitch(false);

      serviceFlags = 0;

      os = new AtiIPDOS();

      interfaces = new Hashtable();

      ipInterfaceIndexes = new Vector();
      ipAddresses = new Vector();
      ipMasks = new Vector();

      invalidLanCount = 0;
   }

   /**
    * Returns the shared DNS lookup, creating it from the configuration on first use.
    */
   public static AtiDNSLookup dnsLookup() {

      AtiDiscoveryState myState = AtiDiscoveryState.getState();
      if (myState == null) {
         return null;

      }
      if (!myState.doDNSLookup) {
         return null;

      }
      AtiDNSLookup rc = (AtiDNSLookup)myState.dnsLookup;
      if (rc != null) {
         return rc;

      }
      myState.dnsUseProcessor =
         AtiProperties.config().getPropertyAsBoolean(strings[94], strings[86]);
      myState.dnsProcessorMaxConcurrent =
         AtiProperties.config().getPropertyAsInt(strings[87], strings[90]);
      if (myState.dnsUseProcessor) {
         AtiIPDDebug.msg(strings[96], strings[83] + myState.dnsProcessorMaxConcurrent);

      } else {
         AtiIPDDebug.msg(strings[85], strings[82]);

      }
      myState.dnsThreshold = AtiProperties.config().getPropertyAsInt(strings[99], strings[97]);
      myState.dnsMaxViolations =
         AtiProperties.config().getPropertyAsInt(strings[92], "");
      myState.dnsLookupAll =
         AtiProperties.config().getPropertyAsBoolean(strings[95], strings[89]);

      myState.doDNSLookup =
         AtiProperties.config().getPropertyAsBoolean(strings[93], strings[88]);

      if (!myState.doDNSLookup) {
         AtiIPDDebug.msg(strings[98], strings[84]);

      }
      myState.dnsLookup = AtiDNSLookupFactory.getDNSLookup();

      myState.dnsLookupSysName =
         AtiProperties.config().getPropertyAsBoolean(strings[81], strings[91]);

      return (AtiDNSLookup)myState.dnsLookup;

   }

   /**
    * Releases the interfaces and drops the node's references to them and
    * to its addresses, boards, ports, os and host.
    */
   public void
   blowAway()
   {

      // free interfaces
      if (interfaces != null) {

         for (Enumeration e = interfaces.elements(); e.hasMoreElements( ); ) {

            AtiIPDInterface iface = (AtiIPDInterface)e.nextElement();
            iface.release( );

         }

      }
      os = null;
      boards = null;
      ports = null;
      interfaces = null;

      ipInterfaceIndexes = null;
      ipAddresses = null;
      ipMasks = null;

      host = null;

   }

   /**
    * Releases the interfaces and drops all references held by the node.
    */
   @Override
   public void
   release()
   {

      super.release( );

      // Interfaces
      if (interfaces != null) {

         for (Enumeration e = interfaces.elements(); e.hasMoreElements( ); ) {

            AtiIPDInterface iface = (AtiIPDInterface)e.nextElement();
            iface.release( );

         }

      }

      ipAddresses = null;

      nodeOrder = null;

      osOrder = null;

      host = null;

      ipInterfaceIndexes = null;
      interfaces = null;
      ipMasks = null;

      os = null;
      interfacePorts = null;
      savedVendorInfo = null;
      shipment = null;
      virtualCircuits = null;
      boards = null;
      ports = null;

   }

   /**
    * Checks whether any of the Node's interfaces are frame relay.
    */
   public 
   boolean 
   hasFrameRelayInterfaces()
   {

      // check all interfaces
      if (interfaces == null)
         return (false);
      for (Enumeration<AtiIPDInterface> e = interfaces.elements(); e.hasMoreElements( ); ) {

         AtiIPDInterface iFace = e.nextElement();
         if (iFace.isFrameRelay() == true)
            return (true);

      }

      return (false);

   }

    /**
    * Checks whether any of the Node's interfaces are ATM.
    */
   public
   boolean
   hasATMInterfaces()
   {
       //Any of the interfaces is an ATM interface?
       if (interfaces == null)
           return (false);

       for (Enumeration<AtiIPDInterface> enumIface = interfaces.elements(); enumIface.hasMoreElements( ); )
       {   
      
            AtiIPDInterface iFace = enumIface.nextElement();
            if (iFace.isATM() == true)
                return (true);
       }
       return (false);
   } 

   /**
    * Convert the index to a string to allow use of the hashtable.
    */
   public 
   AtiIPDInterface 
   interfaceWithIndex(
      int index )
   {

      return (interfaceWithIndex(index + ""));

   }

   /**
    * Find the bottom-most interface index underneath the given interface index.
    */
   public 
   int
   bottomInterfaceIndexFor(
      int index)
   {

      return bottomInterfaceIndexFor(index, false);

   }

   /**
    * Find the bottom-most interface index underneath the given interface index.
    * Returns 0 if bottomInterfaceIndexFailOnMultiple is true and an interface
    * on the way has multiple over indexes.
    */
   public 
   int
   bottomInterfaceIndexFor(
      int     index,
      boolean bottomInterfaceIndexFailOnMultiple)
   {

      AtiIPDInterface iface = interfaceWithIndex(index);
      if (iface == null)
          return 0;

      for (;;) {

         // find out which interface is at the bottom
         int nextIndex = 0;

         if (bottomInterfaceIndexFailOnMultiple)
         {
            if (iface.hasMultipleOverIndexes())
                return 0;
            nextIndex = iface.overIndex();
         }
         else
         {
            nextIndex = iface.overIndex();
         }

         if (nextIndex == 0)
            break;

         // move down the stack, stopping at an unknown interface
         AtiIPDInterface next = interfaceWithIndex(nextIndex);
         if (next == null)
            break;
         iface = next;

      }
      return iface.index();

   }

   /**
    * Sets the services flags.
    */
   public 
   void 
   setServices(
      int flags )
   {

      serviceFlags = flags;

   }

   public 
   int 
   services( )
   {

      return serviceFlags;

   }

   /**
    * Check if this node repeats.
    */
   public 
   boolean 
   isRepeater()
   {

      return repeater;

   }

   /**
    * Check if this node bridges.
    */
   public 
   boolean 
   isBridge()
   {

      return bridge;

   }

   /**
    * Return concrete status.
    */
   public 
   boolean 
   isRouter()
   {

      return router;

   }

   public 
   boolean 
   isForwardingV4()
   {

      return router;

   }

   public 
   boolean 
   isForwardingV6()
   {

      if (properties().get(strings[60]) != null)
         return true;
      return false;

   }

   /**
    * Is the applications bit (0x40) in the services value set?
    */
   public 
   boolean 
   doesApplications()
   {

      if ((serviceFlags & 0x40) > 0)
         return true;
      return false;

   }

   public 
   String 
   objectId()
   {

      return properties().get(strings[49]);

   }

   /**
    * Sets the node's object id and passes it to the host as vendor specification.
    */
   public 
   void 
   setObjectId(
      AtiIPDHost newHost,
      String     id )
   {

      if ((id == null) || (id.length() == 0))
         return ;
      properties().put(strings[80], id);
      newHost.setVendorSpecification(id);

   }

   public 
   String 
   getObjectId()
   {

      return properties().get(strings[64]);

   }

   /**
    * Checks that the node name is printable, not blank and free of a rejected substring.
    */
   public 
   boolean 
   validateName( )
   {

      if (nodeName == null)
         return (false);
      boolean printable = false;

      for (int i = 0; i < nodeName.length(); i++) {

         char thisChar = nodeName.charAt(i);
         if ((thisChar < 32) || (thisChar > 126)) {

            Object errorData[] = {nodeName, discoveryIP()};
            AtiIPDError.msg(host, strings[130], strings[132], errorData);
            return (false);

         }
         if (thisChar != 32)
            printable = true;

      }

      if ((printable == false) || (nodeName.toLowerCase().indexOf(strings[131]) != -1))
         return (false);
      return (true);

   }

/**
 * Create and build boards, their shelves and their relationships.
 */
private void
buildBoards()
{

   if (boards == null)
      return ;

   // Create orders for all boards
   shelfOrders = new Vector(boards.size(), 10);

   for (int i = 0; i < boards.size(); i++) {

      AtiIPDBoard board = boards.elementAt(i);
      board.build(host, shipment);

   }

   for (int i = 0; i < boards.size(); i++) {

      AtiIPDBoard board = boards.elementAt(i);
      AtiEntityOrder boardOrder = board.order();
      AtiEntityOrder shelfOrder = null;

      // Create shelfs if needed
      if (board.isOnAShelf()) {

         String shelfIndex = board.overIndex();
         shelfOrder = shelfOrderWithIndex(shelfIndex);
         if (shelfOrder == null) {

            AtiIPDShelf shelf = new AtiIPDShelf();
            shelf.setIndex(shelfIndex);
            shelfOrder = shelf.build(host, shipment);
            shelfOrders.addElement(shelfOrder);
            AtiRelationshipOrder order =
               new AtiRelationshipOrder(strings[66], nodeOrder, shelfOrder);
            shipment.addOrder(order);

         }

      } else {

         shelfOrder = boardOrderWithIndex(board.overIndex());

      }

      // Create physical relationships.
      if (shelfOrder == null) {

         AtiRelationshipOrder relnOrder =
        new AtiRelationshipOrder(strings[65], nodeOrder, boardOrder);
         shipment.addOrder(relnOrder);
      }
      else {

         AtiRelationshipOrder relnOrder =
            new AtiRelationshipOrder(strings[67], shelfOrder, boardOrder);
         shipment.addOrder(relnOrder);

      }

   }

}

/**
 * Adds an interface taken from the ARP cache when no interfaces or
 * addresses were discovered via SNMP.
 */
private void
addInterfaceFromARP()
{

   if (host.doesSNMP() == true)
   {
      if (interfaces.size() > 0 || ipAddresses.size() > 0)
         return ;
   }

   AtiARPCache arp = AtiDiscoveryState.getState().arpCache;
   AtiIPDInterface iFace = AtiDiscoveryState.getState().getIPDInterface(1);
   addInterface(iFace);
   iFace.setMACAddress(arp.getFromARPCache(host.address()));

   Integer type = arp.getInterfaceTypeFromARPCache(host.address());
   if (type != null)
   {
      iFace.setSNMPType(type);
      if (iFace.snmpType() == 1)
         iFace.setName("");
      AtiIPDDebug.msg(host, strings[27], strings[26] + (iFace.snmpType()) + strings[25]);
   }

}

/**
 * Get the order based on the given interface index
 */
public 
AtiEntityOrder 
orderWithIndex(
   int interfaceIndex )
{

   AtiIPDInterface iface = interfaceWithIndex(interfaceIndex);
   if (iface != null)
      return iface.order();

   return null;

}

/**
 * Find the order of the interface port associated with an interface index.
 */
public 
AtiEntityOrder
portOrderByIndex(
    int intfIndex )
{

   if( interfacePorts == null || intfIndex == 0 )
    return( null );

   for( int i = 0; i < interfacePorts.size(); i++ ) {

         AtiIPDPort port = interfacePorts.elementAt(i);
       if( intfIndex == port.interfaceIndex() ) {

      return( port.order() );

       }

   }
   return( null );

}

   /**
    * Find the order for the port with the given board index and port index.
    */
   public 
   AtiEntityOrder 
   portOrderFor(
      String vectorIndex,
      int    bridgePortIndex )
   {

      if (ports == null)
         return null;

      for (int i = 0; i < ports.size(); i++) {

         AtiIPDPort port = ports.elementAt(i);

         if ((bridgePortIndex != port.index()) || (!vectorIndex.equals(port.overIndex())))
            continue;

         return port.order();

      }

      return null;

   }

   /**
    * Build ports and chain them up to the node and their respective boards,
    * then build the physical connections of the ports.
    */
   private 
   void
   buildPortRelationships()
   {

      if ((ports == null) || (ports.size() == 0))
         return ;
      AtiIPDDebug.msg(host, strings[79], strings[76]);

      for (int i = 0; i < ports.size(); i++) {
       
         AtiIPDPort port = ports.elementAt(i);
           
        AtiEntityOrder boardOrder = null;
        
        // Ports may refer to their board by its alternate index
        if (port.useAltBoardIndex()) {
                 boardOrder = boardOrderWithAltIndex(port.overIndex());
        }
        else {
                boardOrder = boardOrderWithIndex(port.overIndex());
        }
        
         if ((port.snmpIndex() == null) &&
             ((port.overIndex().equals("")) ||
              (port.overIndex().equals(strings[72]))))
            port.setSnmpIndex(port.index() + "");
         
         else if (port.snmpIndex() == null) {
             port.setSnmpIndex(port.overIndex() + "" + port.index());
         }

         AtiEntityOrder portOrder = port.build(host, shipment);
         if (port.interfaceIndex() > 0) {

            // Merge with the BridgePortIndex from the interface
            AtiIPDInterface iface = interfaceWithIndex(port.interfaceIndex());
            if ((iface != null) &&
                (iface.bridgePortIndex() != null))
               portOrder.put(strings[71], iface.bridgePortIndex());

         }

         AtiRelationshipOrder portOrd = null;
         if (boardOrder == null)
            portOrd = new AtiRelationshipOrder(strings[70], nodeOrder, portOrder);
         else
            portOrd = new AtiRelationshipOrder(strings[73], boardOrder,
                                               portOrder);
         shipment.addOrder(portOrd);

      }

      // Build the physical connections now that all the ports have been built
      AtiIPDDebug.msg(host, strings[69], strings[75]);

      try {

   for (int i = 0; i < ports.size(); i++)
   {

      AtiIPDPort port = ports.elementAt(i);

      if (port.getConnector() != null)
      {
                   
         AtiRelationshipOrder physOrder =
            new AtiRelationshipOrder(strings[78], port.order(),
                         port.getConnector().order());
         shipment.addOrder(physOrder);

      }

   }

      }
      catch (Exception buildPorts) {

         AtiIPDError.msg(host, strings[77], strings[74], buildPorts);

      }

   }
              
   /**
    * Create a port for the specified interface if it has a bridge port index
    * and is not known to be unconnected or inactive.
    */
   private AtiIPDPort
   portForInterface(
      AtiIPDInterface iFace)
 {

      if (iFace.bridgePortIndex() == null)
         return(null);

      if ((iFace.hasConnectorBeenSet() == true) &&
          (iFace.hasConnector() == false))
         return(null);

      if ((iFace.hasOperStatus() == true) &&
          (iFace.isActive() == false))
         return(null);

      AtiIPDPort myPort = new AtiIPDPort();
      myPort.setOverIndex(null);
      myPort.setInterfaceIndex(iFace.index());
      AtiEntityOrder portOrder = myPort.build(host, shipment);
      portOrder.put(strings[160], iFace.bridgePortIndex());

      AtiRelationshipOrder portOrd =
         new AtiRelationshipOrder(strings[159], nodeOrder, portOrder);
      shipment.addOrder(portOrd);

      return(myPort);
  }

   /**
    * Create interfaces and chain them up to the node and their respective ports.
    */
   private 
   void
   buildInterfaces()
 {

      for (Enumeration<AtiIPDInterface> e = interfaces.elements(); e.hasMoreElements( ); ) {

         AtiIPDInterface iFace = e.nextElement();

         // Get the MAC address for the interface from the ARP cache entry of its IP address
         if ((iFace.validMAC() == false) &&
             (AtiIPDInterfaceType.shouldHaveMAC(iFace.snmpType()) == true))
         {
            for (int ipIndex = 0; ipIndex < ipInterfaceIndexes.size(); ipIndex++)
            {
               if (iFace.index() == (ipInterfaceIndexes.elementAt(ipIndex)).intValue())
               {
                  String ip = ipAddresses.elementAt(ipIndex);
                  iFace.setMACAddress(AtiDiscoveryState.getState().arpCache.getFromARPCache(ip));
                  if (iFace.validMAC() == true)
                     AtiIPDDebug.msg(ip, strings[128], strings[125] + iFace.macAddress());
                  break;
               }
            }
         }
         iFace.build(host, shipment);

      }

      // build the ports and their physical connections
      buildPortRelationships();

      for (Enumeration<AtiIPDInterface> e = interfaces.elements(); e.hasMoreElements( ); ) {

         AtiIPDInterface iFace = e.nextElement();

         AtiEntityOrder iFaceOrder = iFace.order();
         AtiEntityOrder overOrder = null;

         if (iFace.overIndex() != 0)
            overOrder = orderWithIndex(iFace.overIndex());

         if (overOrder != null) {

            AtiRelationshipOrder ridOrder = new AtiRelationshipOrder( strings[127], overOrder, iFaceOrder );
            shipment.addOrder( ridOrder );
            continue;

         }

         AtiEntityOrder portOrder = portOrderWithInterfaceIndex(iFace.index());
         if (portOrder == null) {
            // No port for ifType 1 (other) with a null in its name, 53 (propVirtual) or 24 (softwareLoopback)
            if (((iFace.snmpType() != 1) || (!iFace.nameContainsNull())) &&
                (iFace.snmpType() != 53) && (iFace.snmpType() != 24))
            {
               AtiIPDPort myPort = portForInterface(iFace);
               if(myPort != null) {

                  if(interfacePorts == null)
                     interfacePorts = new Vector();
                  interfacePorts.add(myPort);
                  portOrder = myPort.order();

               }

            }

         }

         if (portOrder != null)
         {

            AtiRelationshipOrder ridOrder = new AtiRelationshipOrder( strings[129], portOrder, iFaceOrder );
            shipment.addOrder( ridOrder );
         }

         else if (iFace.overIndex() > 0) {
            AtiIPDDebug.msg(host, strings[123],
                            strings[126] + iFace.overIndex() +
                            strings[124] + iFace.index());

         }

      }

  }

   /**
    * Create an IP order of the correct type from the given address string and mask.
    */
   private 
   AtiEntityOrder
   buildIPOrder(
      String ip,
      String mask )
 {

      AtiIPDIP ipMO = null;

      if ((ip != null) && (ip.contains("")))
         ipMO = new AtiIPDIPv6();
      else
      {
         ipMO = new AtiIPDIP();
         ipMO.setMask(mask);
      }

      ipMO.setAddress(ip);
      return ipMO.build(host, shipment);

  }

/**
 * Builds an IP order for the host address and associates it with the
 * matching interface, if one can be found.
 */
protected void
buildLoneIP()
{

   AtiEntityOrder ifaceOrder = null;
   AtiIPDHost h = host;

   if (interfaces.size() == 1) {

      ifaceOrder = interfaces.elements().nextElement().order();

   }
   else {

      if ( ( interfaces.size() > 1 ) && ( ipAddresses.size() > 0 ) )
      {
      AtiIPDDebug.msg(host, strings[51], strings[57]);
      Vector matchedFaces = new Vector();

         // Add any interfaces to the matchedFaces vector that refer to the same subnet as the host.
         for(int i = 0; i < ipAddresses.size(); i++) {

      boolean match = AtiConvert.subnetFrom(host.address(), host.mask()).equals(AtiConvert.subnetFrom(ipAddresses.elementAt(i), ipMasks.elementAt(i)));

      if(match == true) {

        AtiIPDDebug.msg(host, strings[50], strings[59]);
        AtiIPDInterface matched = interfaceWithIndex((ipInterfaceIndexes.elementAt(i)).intValue());
        if (matched != null) matchedFaces.addElement(matched);

      }

         }

         // If exactly one interface matches, build an IP with it and an association.
         if(matchedFaces.size() == 1) {

      ifaceOrder = orderWithIndex(((AtiIPDInterface)matchedFaces.elementAt(0)).index());
      AtiEntityOrder ipOrder = buildIPOrder(h.address(), h.subnet().maskForAddress(h.addressAsInt()));
      AtiRelationshipOrder assocOrder =
         new AtiRelationshipOrder(strings[53], ifaceOrder, ipOrder);
      shipment.addOrder(assocOrder);
      return;

         }

      }

      if (ipAddresses.size() == 0) {

         AtiIPDDebug.msg(host, strings[54], strings[58]);
         String hwAddress = AtiDiscoveryState.getState().arpCache.getFromARPCache(host.address());
         if ((hwAddress != null) &&
             (hwAddress.length() > 0))
         {

            for (Enumeration<AtiIPDInterface> e = interfaces.elements(); e.hasMoreElements( ); ) {

         AtiIPDInterface iFace = e.nextElement();
           if (((iFace.macAddress() != null) && (iFace.macAddress().equals(hwAddress))))
           {

              AtiIPDDebug.msg(host, strings[55], strings[56]);
              ifaceOrder = iFace.order();
              break;
              }

            }

         }

      }

   }

    // Now make the IP MO and ASSOCIATION order if there is an underlying interface
    AtiEntityOrder ipOrder = buildIPOrder(h.address(), h.subnet().maskForAddress(h.addressAsInt()));

    if (ifaceOrder != null) {

         AtiRelationshipOrder assocOrder = new AtiRelationshipOrder(strings[52],
               ifaceOrder, ipOrder);
         shipment.addOrder(assocOrder);

    }

}

   /**
    * Return the index of the given IP or -1 if not found.
    */
   public 
   int
   findAddressIndex(
      String address )
   {

      for (int i = 0; i < ipAddresses.size(); i++)
         if (address.equals(ipAddresses.elementAt(i)))
            return(i);

      return(-1);

   }

   /**
    * Return the community string used for snmp, or null.
    */
   public 
   String 
   community()
   {

      return properties().get(strings[158]);

   }

   /**
    * Set the community string used for snmp; null removes it.
    */
   public 
   void 
   setCommunity(
      String community )
   {

      if (community == null)
      {
         properties().remove(strings[15]);
         return;
      }
      properties().put(strings[14], community);

   }

   /**
    * Set the sysName of the node; null removes it.
    */
   public 
   void
   setSysName(
      String name )
   {

      if (name == null)
      {
        properties().remove(strings[17]);
        return;
      }
      properties().put(strings[16], name);

   }

   public 
   String
   sysName()
   {

    return properties().get(strings[157]);

   }

   public 
   void
   addBoard(
      AtiIPDBoard board )
   {

    if (boards == null)
      boards = new Vector();
    boards.addElement(board);

    AtiIPDDebug.msg(host, strings[47],
                    strings[48] + board.altIndex() +
                    strings[46] + board.index() +
                    strings[45] + board.type());

   }

   public 
   void
   addController(
      AtiIPDController controller )
   {

      if (controllers == null)
         controllers = new Vector();
      controllers.addElement(controller);

      AtiIPDDebug.msg(host, strings[156],
            strings[155] + controller.snmpIndex() +
            strings[154] + controller.type());

   }

   public 
   void
   addDrive(
      AtiIPDDiskDrive drive )
   {

      if (diskDrives == null)
         diskDrives = new Vector();
      diskDrives.addElement(drive);

      AtiIPDDebug.msg(host, strings[21],
                      strings[20] + drive.snmpIndex() +
                      strings[22] + drive.type());

   }

   public 
   AtiIPDDiskDrive
   driveWithIndex(String index)
   {
       if (diskDrives == null)
           return null;

       for (int i = 0; i < diskDrives.size(); i++)
       {
            AtiIPDDiskDrive drive = diskDrives.elementAt(i);
            if (drive.snmpIndex().equals(index))
                return drive;
       }
       return null;
   }

   public 
   void
   addPartition(
      AtiIPDDiskPartition partition )
   {

    if (diskPartitions == null)
      diskPartitions = new Vector();
    diskPartitions.addElement(partition);

   }

   public 
   Vector<AtiIPDDiskPartition> 
   partitionsForFileSystem(
      String index )
   {

      if (diskPartitions == null)
         return null;

      AtiIPDDiskPartition partition = null;
      Vector<AtiIPDDiskPartition> partitions = new Vector<AtiIPDDiskPartition>();
      for (int i = 0; i < diskPartitions.size (); i++)
      {
         partition = diskPartitions.elementAt(i);
     if ((partition.getFSIndex() != null) && 
          (index.equals(partition.getFSIndex()))) 
        partitions.add(partition);
      }

      if (partitions.size() == 0)
         return null;
      return(partitions);

   }

   public 
   void
   addFileSystem(
      AtiIPDFileSystem fs )
   {

    if (fileSystems == null)
      fileSystems = new Vector();
    fileSystems.addElement(fs);

   }

   /**
    * Counts an invalid LAN interface.
    */
   public 
   void
   addInvalidLanInterface()
   {

      invalidLanCount++;

   }

   /**
    * Add another managed object to the node.
    */
   public 
   void
   addMO(
      AtiIPDManagedObject mo )
   {

      if (mo == null)
         return ;
      if (otherMOs == null)
         otherMOs = new Vector();
      otherMOs.addElement(mo);

      AtiIPDDebug.msg(host, strings[61],
            strings[62] + mo.uniqueIdentifier() +
            strings[63] + mo.orderClass());

   }

   /**
    * Return all the other MOs found, or an empty vector if there are none.
    */
   public 
   Vector<AtiIPDManagedObject>
   otherMOs()
   {

      if (otherMOs == null)
         return (new Vector());
      return otherMOs;

   }

   /**
    * Return all other MOs of a certain order class.
    */
   public 
   Vector<AtiIPDManagedObject>
   otherMOsOfType(
      String oc )
   {

      Vector list = new Vector();

      if (otherMOs == null)
         return (list);
      for (int i = 0; i < otherMOs.size(); i++) {

         AtiIPDManagedObject mo = otherMOs.elementAt(i);
         if (mo.orderClass().equals(oc))
            list.add(mo);

      }

      return list;

   }

   public 
   boolean
   hasOtherMOsOfType(
      String oc )
   {

      if (oc == null) {
         return (false);
      }
      if (otherMOs == null)
         return (false);

      for (int i = 0; i < otherMOs.size(); i++) {

         AtiIPDManagedObject mo = otherMOs.elementAt(i);
         if (mo.orderClass().equals(oc))
            return (true);

      }

      return (false);

   }

   public 
   Vector<AtiIPDManagedObject>
   otherMOsOfType(
      Class<?> type )
 {

      Vector list = new Vector();
      Vector<AtiIPDManagedObject> allMOs = otherMOs();
      for (int i = 0; i < allMOs.size(); i++)
    if (allMOs.elementAt(i).getClass() == type)
       list.add(allMOs.elementAt(i));

      return list;

   }

   public 
   void 
   removeAllInterfaces()
   {

      interfaces = new Hashtable();

   }

   /**
    * Remove the interface and blank out the IP entries that belong to it.
    */
   public void
   removeInterfaceAndIPs(
      AtiIPDInterface iface)
   {

   // Remove the interface.
   String indexKey = iface.index() + "";
   interfaces.remove(indexKey);

   // Mark the IP entries of the interface with index -1 and empty address and mask.
   for(int i = 0; i < ipInterfaceIndexes.size(); i++)
   {
      int tmpIndex = (ipInterfaceIndexes.elementAt(i)).intValue();
      if(iface.index() == tmpIndex)
      {
         ipInterfaceIndexes.set(i, new Integer(-1));
         ipAddresses.set(i, "");
         ipMasks.set(i, "");
      }
   }

  }

   public 
   void 
   removeInterface(
      AtiIPDInterface iface )
   {

   String indexKey = iface.index() + "";
   interfaces.remove(indexKey);

   }

   public 
   void 
   addInterface(
      AtiIPDInterface iface )
   {

      String indexKey = iface.index() + "";
      interfaces.put(indexKey, iface);

   }

   public 
   int
   numInterfaces()
   {

      return interfaces.size();

   }

   /**
    * Add a port to the node.
    */
   public 
   void 
   addPort(
      AtiIPDPort port )
   {

    if (ports == null)
      ports = new Vector();

    ports.addElement(port);

    AtiIPDDebug.msg(host, strings[122],
            strings[119] +
            port.overIndex() +
            strings[120] +
                    port.index() +
            strings[121] +
            port.interfaceIndex());

   }

   /**
    * Adds a VC to the node
    */
   public 
   void 
   addVC(
      AtiIPDVirtualCircuit vc )
   {

    if (virtualCircuits == null)
      virtualCircuits = new Vector();

    virtualCircuits.addElement(vc);

    AtiIPDDebug.msg(host, strings[12],
                    strings[13] +
                    vc.index() +
                    "" + vc.secondaryIndex() +
                    strings[11] +
                    vc.ifIndex());

   }

   /**
    * Find the order for the given board with this alternate index.
    */
   public 
   AtiEntityOrder 
   boardOrderWithAltIndex(
      String altIndex )
 {

      int i = 0;
      if ((boards == null) || (altIndex == null))
         return null;
      for (i = 0; i < boards.size(); i++) {

    AtiIPDBoard board = boards.elementAt(i);
    if (altIndex.equals(board.altIndex()))
      return board.order();

      }

      return null;

  }

   /**
    * Find the order for the given board with this index.
    */
   public 
   AtiEntityOrder 
   boardOrderWithIndex(
      String index )
 {

      int i = 0;
      if ((boards == null) || (index == null))
         return null;
      for (i = 0; i < boards.size(); i++) {

    AtiIPDBoard board = boards.elementAt(i);
    if (board.index().equals(index))
      return board.order();

      }

      return null;

  }

   public 
   AtiIPDBoard 
   boardWithIndex(int index)
   {
     return boardWithIndex( index + "" );
   }

   /**
    * Looks up the board with the given index.
    */
   public 
   AtiIPDBoard 
   boardWithIndex(
      String index )
 {

      int i = 0;
      if ((boards == null) || (index == null))
         return null;
      for (i = 0; i < boards.size(); i++) {

    AtiIPDBoard board = boards.elementAt(i);
    if (board.index().equals(index))
      return board;

      }

      return null;

  }

   public 
   AtiIPDBoard
   boardWithDescription(
      String descr )
 {

      int i = 0;
      if ((boards == null) || (descr == null))
         return null;
      for (i = 0; i < boards.size(); i++) {

    AtiIPDBoard board = boards.elementAt(i);
    String boardDesc = board.getProperty(strings[133]);
    if (((boardDesc != null) && (boardDesc.length() != 0)) &&
        (boardDesc.equals(descr)))
      return board;

      }

      return null;

  }

   // Node order routines

   /**
    * Build the node order, with its host information and capabilities.
    */
   @Override
   public 
   AtiEntityOrder 
   build(
      AtiIPDHost       h,
      AtiFactoryShipment s )
   {

      AtiIPDDebug.msg(host, strings[40], strings[37]);

      AtiDiscoveryState myState = AtiDiscoveryState.getState();
      if ((myState != null) && (!myState.dnsUseProcessor))
      {

        setDNSAndDomain();

      }

      AtiEntityOrder order = super.build(h, s);

      if (!h.agent().reportSecurityInfoInShipment()) {

         order.remove(strings[32]);
         order.remove(strings[31]);
         order.remove(strings[35]);

      }

      if (h.agent().reportSecurityInfoInShipment()) {

         Vector credentialsThatWorked = h.credentialsThatWorked();
         for (int idx = 0; idx < credentialsThatWorked.size(); idx++) {

            AtiSNMPCredential credential = (AtiSNMPCredential)credentialsThatWorked.elementAt(idx);
            AtiIPDSNMPCredentialForShipment credentialOrder = new AtiIPDSNMPCredentialForShipment();
            credentialOrder.buildUsing(h, s, credential);

         }

      }

      s.node(host.address());
      AtiBasicDiscoveryHost bh = (AtiBasicDiscoveryHost)h;
      if (bh.fqdn != null) {
         order.put(strings[38], bh.fqdn);
      }
      if (h.profile() != null) {
         order.put(strings[34], vendor());

         String type = h.profile().type();
         if ((type != null) && (type.length() > 0))
            order.put(strings[43], type);

      }
      order.put(strings[39], host.address());
      order.put(strings[42], bh.hops() + "");

      // Capabilities Info
      String propValue = "";

      Vector<String> caps = getCapabilities();
      if (caps.size() > 0) {

         for (int i = 0; i < caps.size(); i++) {
            String hCap = caps.elementAt(i);
            if (propValue.length() > 0)
               propValue += "";
            propValue += hCap;

         }

         order.put(strings[33], propValue);
         AtiIPDDebug.msg(h, strings[41], strings[36] + propValue);

      }

      return order;

   }

   /**
    * Build the shipment for the node; only done by the host doing the work.
    */
   public 
   void
   build(
      AtiIPDHost h )
   {

      if (h != host)
         return ;

      shipment = new AtiFactoryShipment();
      shipment.type(strings[135]);

      nodeOrder = build(host, shipment);

      osOrder = os.build(host, shipment);

      // Boards
      buildBoards();

      // Interface from the ARP cache if nothing was discovered
      addInterfaceFromARP();

      // Interfaces and ports
      buildInterfaces();

      // Build our Ip addresses
      if ( properties().containsKey( strings[136] ) && ( ipInterfaceIndexes.size() == 0 ) )
      {
         buildLoneIP();

      }

      else if ( properties().containsKey( strings[134] ) )
      {
         buildInterfaceAddresses( h );

      }

      else if ( ( ipInterfaceIndexes.size() == 0 ) || ( !ipAddresses.contains( host.address() ) ) ) {
         buildLoneIP();

      }

      else {
         buildInterfaceAddresses( h );

      }

      // Controllers, drives, file systems and partitions
      buildContainedObjects();

      // Other managed objects
      buildOtherMOs();

      Vector processorExtensions = host.agent().processorExtensions();
      for (int i = 0; i < processorExtensions.size(); i++) {

         AtiIPDProcessor ext = (AtiIPDProcessor)processorExtensions.elementAt(i);
         ext.buildForHost(h);

      }

   }

   /**
    * Build all the interface addresses and their ASSOCIATION relationships with interface orders.
    */
   private
   void 
   buildInterfaceAddresses(
     AtiIPDHost  h)
   {

      AtiEntityOrder IPOrder = null;

      for (int ipIndex = 0; ipIndex < ipInterfaceIndexes.size(); ipIndex++) {

         Integer index = ipInterfaceIndexes.elementAt(ipIndex);
         String address = ipAddresses.elementAt(ipIndex);
         String mask = ipMasks.elementAt(ipIndex);
         if ((hasExcludedInterfaces() == true) &&
             (excludedInterfaces.contains(index) == true)) {

            if (!h.agent().debug)
               continue;
            AtiIPDDebug.msg(h, strings[103],
                            strings[106] + address +
                            strings[105] + index);
            continue;

         }

         int indexVal = index.intValue();

         if (address.contains("") == false) {

            if ((h.agent().trustHostMasks() == false) &&
                (isRouter() == false))
               if ((h.subnet() != null) &&
                   (address.equals(h.address())) &&
                   (!mask.equals(h.subnet().mask()))) {

                  String newMask = h.subnet().maskForAddress(address);
                  AtiIPDDebug.msg(h, strings[101],
                                  strings[104] + newMask +
                                  strings[102] + address);
                  mask = newMask;

            }

            AtiIPDInterface iface = interfaceWithIndex(indexVal);
            if ((iface == null) &&
                (AtiDiscoveryState.getState().minimalDiscovery == false))
            {

               // Missing interface -- make one from the indexVal
               AtiIPDDebug.msg(h, strings[100],
                               strings[108] +
                               indexVal);
               iface = createInferredInterface(indexVal);
               iface.build(host, shipment);

            }

            if (iface == null) {

               IPOrder = buildIPOrder(address, mask);
               continue;

            }

            AtiEntityOrder ifaceOrder = iface.order();

            if (iface.shouldDiscoverAndBuildIP())
            {

               IPOrder = buildIPOrder(address, mask);
               if (ifaceOrder != null)
               {

                  AtiRelationshipOrder assocOrder =
                     new AtiRelationshipOrder(strings[107], ifaceOrder,
                                              IPOrder);
                  shipment.addOrder(assocOrder);

               }

            }

         }

      }

   }

   public 
   AtiIPDInterface 
   createInferredInterface(int index)
   {

      AtiIPDInterface iface = AtiDiscoveryState.getState().getIPDInterface(index);
      iface.inferred();
      addInterface(iface);
      return iface;

   }

   private 
   void
   buildOtherMOs()
 {

       if (otherMOs == null)
         return ;
       for (int i = 0; i < otherMOs.size(); i++) {

     AtiIPDManagedObject mo =
        otherMOs.elementAt(i);
     mo.build(host, shipment);

       }

  }

   /**
    * Searches the node to see if it contains a given address
    */
   public 
   boolean
   containsAddress(
      String newAddress )
 {

      if (findAddressIndex(newAddress) != -1)
         return true;
      return false;
   }

   /**
    * Retrieves the address of the host doing the work for this node
    */
   public 
   String
   discoveryIP( )
 {

      return host.address();
   }

   /**
    * Returns node entityOrder for entity relationships within factory.
    */
   public 
   AtiEntityOrder 
   factoryNode()
 {

      return (nodeOrder);

   }

   /**
    * Returns os entityOrder for entity relationships within factory.
    */
   public 
   AtiEntityOrder 
   factoryOS()
 {

      return (osOrder);

   }

   /**
    * Returns the non-ATM virtual circuit with the given interface index and circuit index
    */
   public 
   AtiIPDVirtualCircuit
   frameVirtualCircuit(
      int ifNumber,
      int vcNumber )
 {

      if (hasVirtualCircuits() == false)
         return null;
      for (int i = 0; i < virtualCircuits.size(); i++) {

    AtiIPDVirtualCircuit vc = virtualCircuits.elementAt(i);
    if ((vc.isATM()) ||
        (vc.ifIndex() != ifNumber))
      continue;

    if (vc.index() == vcNumber)
      return vc;

      }

      return null;

   }

   // *** Discovered Node accessors ***

   /**
    *  Return a vector of the capabilities that the node is felt to have.
    */
   public 
   Vector<String>
   getCapabilities()
   {

      try {

         return computeCapabilities( );

      }
      catch (Exception signal) {

         AtiIPDError.msg( host, strings[110], strings[109], signal );
         return new Vector<String>( );

      }

   }

   /**
    *  Work out the capabilities from the host, the node's flags and the host profile.
    */
   private 
   Vector<String>
   computeCapabilities()
   {

      Hashtable<String, String> hCaps = new Hashtable<String, String>();
      Vector<String> hCapVec = new Vector<String>();

      if (host == null)
         return hCapVec;

      // Check the host itself for capabilities.
      if (host.doesSNMP())
         hCaps.put(strings[142], "");
      if (host.doesNetConf())
         hCaps.put(strings[146], "");

      if (isRouter()) {

         // Only a router if more than one valid interface is left
         if ((interfaces.size() - invalidLanCount) > 1)
            hCaps.put(strings[149], "");
         else
         {

            Object[] errorData = {discoveryIP()};
            AtiIPDError.msg(host, strings[138], strings[143], errorData);
                  isRouter(false);

         }

      }

      if (isDHCP())
         hCaps.put(strings[148], "");

      if (isHSRPAddress())
         hCaps.put(strings[137], "");

      if (isBridge())
         hCaps.put(strings[141], "");

      if (isRepeater())
         hCaps.put(strings[145], "");

      if (isATMSwitch())
         hCaps.put(strings[139], "");

      // Profile properties can add or remove capabilities
      if (host.profile() != null) {

         Hashtable profileProps = host.profile().getPropertiesMatching(strings[144]);
         for (Enumeration e = profileProps.keys(); e.hasMoreElements( ); ) {

            String key = (String)e.nextElement();
            String value = (String)profileProps.get(key);
            if (value.equals(strings[140])) {
               // The capability name follows an 11 character prefix
               hCaps.put(key.substring(11), "");
            }
            else if (value.equals(strings[147])) {
               // Remove the capability, named as above
               hCaps.remove(key.substring(11));

            }

         }

      }

      if (hCaps.size() == 0)
          return(hCapVec);

      for (Enumeration<String> e = hCaps.keys(); e.hasMoreElements( ); ) {
         String key = e.nextElement();
         hCapVec.addElement(key);

      }

   return hCapVec;

   }

   public boolean
   hasVirtualCircuits()
   {
      if ((virtualCircuits != null) && (virtualCircuits.size() > 0))
         return (true);
      return (false);
   }

   public 
   AtiIPDHost
   hostDoingWork()
 {

    return host;

   }

   /**
    * Get all interfaces on the MO
    */
   public 
   Enumeration<AtiIPDInterface>
   interfaces()
 {

      return interfaces.elements();

   }

   /**
    * Find the interface with the given index.
    */
   public 
   AtiIPDInterface
   interfaceWithIndex(
      String index )
   {

      if ((index == null) || (index.length() == 0))
         return null;
      return interfaces.get(index);

   }

   /**
    * Find the interface with the given bridge port index.
    */
   public 
   AtiIPDInterface
   interfaceWithBpIndex(
      String bridgePortIndex )
 {

      for (Enumeration<AtiIPDInterface> e = interfaces.elements(); e.hasMoreElements( ); ) {

    AtiIPDInterface iface = e.nextElement();
    String bpIndex = iface.bridgePortIndex();
    if ((bpIndex != null) && (bpIndex.equals(bridgePortIndex)))
      return iface;

      }

      return null;

  }

   /**
    * Find an interface that has the given name.
    */
   public 
   AtiIPDInterface
   interfaceWithDescription(
      String desc )
   {

      if ((desc == null) || (desc.length() == 0))
         return null;
      for (Enumeration<AtiIPDInterface> e = interfaces.elements(); e.hasMoreElements( ); ) {

         AtiIPDInterface iface = e.nextElement();
         String description = iface.name();
         if ((description != null) && (description.equals(desc)))
            return (iface);
      }

      return null;

   }



public
AtiIPDInterface
interfaceWithIfName( String ifName )
{

   if( (ifName == null) || (ifName.length() == 0))
     return null;

   for (Enumeration<AtiIPDInterface> e = interfaces.elements(); e.hasMoreElements( );)
      {

        AtiIPDInterface iface = e.nextElement();
        String interfaceName = iface.ifName();

        if( (interfaceName != null) && (interfaceName.equals(ifName) ) )
      return iface;
       }

   return null;

}

   /**
    * Find an interface that has the given MAC address.
    */
   public 
   AtiIPDInterface
   interfaceWithMAC(
      String macAddress )
 {

      if ((macAddress == null) || (macAddress.length() == 0))
         return null;
      for (Enumeration<AtiIPDInterface> e = interfaces.elements(); e.hasMoreElements( ); ) {

    AtiIPDInterface iface = e.nextElement();
    String MAC = iface.macAddress();
    if ((MAC != null) && (MAC.equals(macAddress)))
      return iface;

      }

      return null;

  }

   /**
    * Return the interfaces matching the MAC, optionally filtered by whether they have a connector.
    */
   public 
   Vector<AtiIPDInterface>
   interfacesWithMAC(
      String macAddress,
      boolean filterByConnector,
      boolean checkIfConnector )
 {

      if ((macAddress == null) || (macAddress.length() == 0))
         return (null);
      Vector<AtiIPDInterface> canifaces = new Vector();
      for (Enumeration<AtiIPDInterface> e = interfaces.elements(); e.hasMoreElements( ); ) {

     AtiIPDInterface iface = e.nextElement();
     String MAC = iface.macAddress();
     if ((MAC != null) && (MAC.equals(macAddress))) {

        if (filterByConnector == false) {

      canifaces.add(iface);
      continue;

        }
        if ((checkIfConnector == true) && (iface.hasConnector()))
          canifaces.add(iface);
        if ((checkIfConnector == false) && (iface.hasConnector() == false))
          canifaces.add(iface);

     }

      }

      return(canifaces);

  }

   /**
    * Returns number of invalid LAN interfaces found
    */
   public 
   int
   invalidLanInterfaces()
   {

       return invalidLanCount;
   }

   /**
    * Return the vector holding IP addresses.
    */
   public 
   Vector<String> ipAddresses()
 {

    return ipAddresses;
   }

   /**
    * Get the first IP address of the given interface index.
    */
   public 
   String 
   ipAddressForInterfaceIndex(
      int index )
   {

      for (int i = 0; i < ipInterfaceIndexes.size(); i++)
         if (index == (ipInterfaceIndexes.elementAt(i)).intValue())
            return ipAddresses.elementAt(i);
      return null;

   }

   /**
    * Returns a list of IP addresses given a specific interface index
    */
   public 
   Vector<String>
   ipAddressesForInterfaceIndex(
      int inIfIndex )
 {

       Vector<String> rc = new Vector<String>();
       for (int i = 0; i < ipInterfaceIndexes.size(); i++)
       {
          if( inIfIndex == (ipInterfaceIndexes.elementAt(i)).intValue())
             rc.add( ipAddresses.elementAt( i ) );
            
       }
    
       return(rc);

   }

   /**
    * Returns the interface index of the given IP address, or 0 if not found.
    */
   public 
   int
   interfaceIndexForIpAddress(
    String IPaddr )
 {

       for (int i = 0; i < ipAddresses.size(); i++) {

           String candidateAddr = ipAddresses.elementAt(i);
       if ( ( candidateAddr != null ) && ( candidateAddr.equals( IPaddr ) ) ) {

         return (ipInterfaceIndexes.elementAt(i)).intValue();

             }

       }

       return 0;

   }

   /**
    * Return the vector holding indexes of IP addresses. Note that any given interface index may have multiple collocated addresses.
    */
   public 
   Vector<Integer>
   ipInterfaceIndexes()
   {

      return ipInterfaceIndexes;

   }

   /**
    * Return the vector holding masks for IP addresses.
    */
   public 
   Vector<String> ipMasks()
 {

      return ipMasks;
   }

   public 
   boolean
   isATMSwitch()
   {

    return atmSwitch;

   }

   public 
   void
   isATMSwitch(
      boolean atm )
 {

      atmSwitch = atm;

   }

   /**
    * Set the node as a bridge.
    */
   public 
   void 
   isBridge(
      boolean bridgeFlag )
 {

    bridge = bridgeFlag;

   }

   /**
    * Clears the bridge flag unless at least one interface has a bridge port index.
    */
   public 
   void
   verifyBridge()
 {

      if (isBridge() == false)
         return;
      for (Enumeration e = interfaces(); e.hasMoreElements( );) {

    AtiIPDInterface iface = (AtiIPDInterface)e.nextElement();
    if (iface.hasBridgePortIndex()) {

      return;

    }

      }
    isBridge(false);

   }

   /**
    * Return concrete status.
    */
   public 
   boolean 
   isDHCP( )
 {

    return(dhcp);

   }

   /**
    * Set whether this node does dhcp.
    */
   public 
   void 
   isDHCP(boolean dhcpValue)
   {
      dhcp = dhcpValue;
   }

   /**
    * Return whether this node does BGP.
    */
   public 
   boolean 
   doesBGP()
   {

      return bgp;

   }

   /**
    * Set whether this node does bgp.
    */
   public 
   void 
   doesBGP(boolean bgpValue)
   {
      bgp = bgpValue;
   }

   /**
    * Return whether this node does OSPF.
    */
   public 
   boolean 
   doesOSPF()
   {

      return (ospf);
   }

   /**
    * Set whether this node does ospf.
    */
   public 
   void 
   doesOSPF(boolean ospfValue)
   {
    ospf = ospfValue;
   }

   /**
    * Return whether this node does Link Aggregation.
    */
   public 
   boolean 
   doesLAG()
   {

      return (lag);

   }

   /**
    * Set whether this node does Link Aggregation.
    */
   public 
   void 
   doesLAG(
      boolean lagValue )
 {

    lag = lagValue;

   }

   /**
    * Return whether this node does IS-IS.
    */
   public 
   boolean 
   doesISIS()
   {

    return (isis);

   }

   /**
    * Set whether this node does IS-IS.
    */
   public 
   void 
   doesISIS(
      boolean isisValue )
 {

    isis = isisValue;

   }

   public 
   boolean 
   isHSRPAddress()
   {

    return hsrpAddress;

   }

   public 
   void 
   isHSRPAddress(boolean hsrpValue)
   {
    hsrpAddress = hsrpValue;
   }

   public 
   boolean
   isNetworkDevice( )
 {

      if ((isRouter() == false) && (isBridge() == false) &&
          (isRepeater() == false) && (isATMSwitch() == false))
         return false;
      return (true);

   }

   /**
    * Set the host as a repeater.
    */
   public 
   void 
   isRepeater(
      boolean repeaterFlag )
 {

    repeater = repeaterFlag;

   }

   /**
    * Set the node as router.
    */
   public 
   void 
   isRouter(
      boolean routerFlag )
 {

      router = routerFlag;
      updateRouterProperty(router);

   }

   /**
    * Put or remove the router property.
    */
   private 
   void
   updateRouterProperty(
      boolean routerFlag )
 {

    if (routerFlag == true) {

    properties().put(strings[113], strings[112]);
    return;

    }

   properties().remove(strings[114]);

   }

   /**
    * Put or remove the IPv6 forwarding property.
    */
   public 
   void
   isForwardingV6(
      boolean forwardingFlag )
 {

       if (forwardingFlag) {

           properties().put(strings[152], strings[151]);

       }

       else {

           properties().remove(strings[150]);

       }

   }

   /**
    * Is the bridge bit (2) in the services value set?
    */
   public 
   boolean
   mightBeBridge()
 {

      if ((serviceFlags & 2) > 0)
         return true;
      return false;

   }

   public 
   boolean
   mightBeRepeater( )
 {

      if (((serviceFlags & 1) > 0) || (mightBeBridge()))
         return true;
      return false;

   }

   /**
    * Is the router bit (4) in the services value set?
    */
   public 
   boolean 
   mightBeRouter()
   {

      return (serviceFlags & 4) > 0;

   }

   /**
    * Get the name of the Node
    */
   public 
   String 
   name()
   {

    return nodeName;

   }

   /**
    * Returns the number of boards.
    */
   public 
   int
   numBoards()
 {

      if (boards == null)
    return 0;

      return boards.size();

   }

   /**
    * Returns the order class used for building Factory orders.
    */
   @Override
   public 
   String 
   orderClass()
   {

      return orderClass;

   }

   public 
   AtiIPDOS
   os()
 {

    return os;

   }

   public 
   AtiIPDPort 
   portFor(
      int index )
 {

      return portFor(index + "");

   }

   public 
   AtiIPDPort
   portFor(
      int index,
      int subIndex )
 {

      return portFor(index + "", subIndex, false);

   }

   public 
   AtiIPDPort
   portFor(
      int index,
      int subIndex,
      boolean jCWBridgePortMode)
 {

      return portFor(index + "", subIndex, jCWBridgePortMode);

   }

   public 
   AtiIPDPort 
   portFor(
      String index )
 {

      if (ports == null)
         return null;

      for (int i = 0; i < ports.size(); i++) {

         AtiIPDPort port = ports.elementAt(i);
         if ((port.snmpIndex() != null) &&
             (port.snmpIndex().equals(index)))
            return (port);

      }

      return null;

   }

   public 
   AtiIPDPort 
   portFor(
      String index,
      int portIndex )
   {

       return portFor(index, portIndex, false);

   }

   public 
   AtiIPDPort
   portFor(
      String index,
      int portIndex,
      boolean jCWBridgePortMode)
 {

      if (ports == null)
         return null;

      for (int i = 0; i < ports.size(); i++) {

    AtiIPDPort port = ports.elementAt(i);

    if (portIndex != port.index())
      continue;

    if (index.equals(port.overIndex()))
      return (port);

    // Optionally match the board of the port by its alternate index
    if (jCWBridgePortMode)
    {
          AtiIPDBoard board = boardWithIndex(port.overIndex());
                 if ((board != null) && (board.altIndex() != null) &&
                             (board.altIndex().equals(index + "") == true))
                  {

                        return (port);

     }

    }

      }

         return null;

   }

   /**
    * Find the port with this interface index number (e.g. ifIndex)
    */
   public
   AtiIPDPort
   portForInterfaceIndex(
      int index )
 {

      if (ports == null)
    return null;

      for (int i = 0; i < ports.size(); i++) {

    AtiIPDPort port = ports.elementAt(i);
    if (port.interfaceIndex() == index)
      return (port);

      }

      return null;

  }

   public 
   AtiIPDPort 
   portForPortIndex(
      int port )
 {

      int i = 0;
      if (ports == null)
         return null;
      for (i = 0; i < ports.size(); i++) {

         AtiIPDPort iPort = ports.elementAt(i);

         if (iPort.index() == port)
            return iPort;

      }

      return null;

   }

   public 
   AtiEntityOrder
   portOrderForBPIndex(
    int key,
      int portIndex )
 {

   return portOrderFor(key + "", portIndex);

   }

  public
  AtiEntityOrder
  portOrderWithInterfaceIndex(
  int intfIndex )
  {

     if( ports == null || intfIndex == 0 )
        return( null );

     for( int i = 0; i < ports.size(); i++ ) {
        AtiIPDPort port = ports.elementAt(i);
        if( intfIndex == port.interfaceIndex() ) {
           return( port.order() );
     }

   }
     return( null );

  }

  public AtiIPDPort portWithInterfaceIndex( int intfIndex )
  {

     if( ports == null || intfIndex == 0 )
        return null;

     for( int i = 0; i < ports.size(); i++ ) {
        AtiIPDPort port = ports.elementAt(i);
        if( intfIndex == port.interfaceIndex() ) {
           return( port );
     }

   }
     return( null );

   }

   /**
    * Reset the count of invalid LAN interfaces.
    */
   public 
   void 
   resetInvalidLanInterfaces()
   {

      invalidLanCount = 0;

   }

   public 
   Hashtable<String, Object>
   savedVendorInfo()
 {

      if (savedVendorInfo == null)
         savedVendorInfo = new Hashtable(10);
      return savedVendorInfo;

   }

   /**
    * Marks the node as a virtual IP: sets the type, the HSRP flag and drops SNMP data.
    */
   public 
   void
   setAsVirtualIP()
   {

      setType(strings[111]);
      isRouter(false);
      isHSRPAddress(true);
      otherMOs = null;
      setSysName ( null );
      setSysDescr ( null );
      setCommunity ( null);

   }

   public 
   void
   setContainingNode(
   String manager )
   {

      properties().put(strings[10], manager);

   }

   public 
   void
   setEngineId(
      String engineId )
 {

      properties().put(strings[23], engineId);

   }

   public 
   String
   getEngineId()
 {

     String engineId = properties().get(strings[24]);

   if (engineId != null)
      return engineId;

      return null;

   }

   public 
   boolean
   hasEngineId()
 {

      if (properties().get(strings[153]) != null)
         return true;

      return false;
  }

   /**
    * Set the host doing the work for this node.
    */
   public 
   void
   setHostDoingWork(
      AtiIPDHost h )
 {

      host = h;

   }

   /**
    * Set name for the Node
    */
   public 
   void
   setName(
      String name )
 {

      this.nodeName = name;

   }

   public 
   void
   setSecurity(
      String sec )
 {

      properties().put(strings[0], sec);

   }

   public 
   void 
   setShipment(
   AtiFactoryShipment shipment )
   {

      this.shipment = shipment;

   }

   public 
   void 
   clearShipment( )
   {

        shipment = null;

       nodeOrder     = null;
       osOrder       = null;
       interfacePorts = null;

       os            = null;
       boards        = null;
       ports         = null;
       controllers   = null;
       diskDrives    = null;
       diskPartitions= null;
       fileSystems   = null;

       otherMOs      = null;
       shelfOrders   = null;

       savedVendorInfo = null;
       interfaces    = null;
       super.release();

   }

   /**
    * Set the sysDescr of the node; null removes it.
    */
   public 
   void
   setSysDescr(
      String newDesc )
 {

      if (newDesc == null)
      {
          properties().remove(strings[18]);
          return;
      }
      properties().put(strings[19], newDesc);

   }

   /**
    * Find the order for the given shelf with this index.
    */
   public 
   AtiEntityOrder 
   shelfOrderWithIndex(
      String index )
 {

      int i = 0;
      if ((shelfOrders == null) || (index == null))
          return null;

      for (i = 0; i < shelfOrders.size(); i++) {

          AtiEntityOrder shelfOrder = shelfOrders.elementAt(i);
          if (shelfOrder.name().equals(index))
              return shelfOrder;
      }

      return null;
   }

   public 
   AtiFactoryShipment
   shipment()
   {

       return shipment;

   }

   public 
   String
   sysDescr()
 {

      return properties().get(strings[68]);

   }

   /**
    * Returns the unique string identifier for this instance, in this case, the Node name.
    */
   @Override
   public String uniqueIdentifier()
   {
      if ( nodeName != null ) {

         return nodeName;
     }

        nodeName = defaultName;
     return nodeName;

   }

   /**
   * Get the vendor of the NODE
   */
   public 
   String
   vendor()
 {

      if (host.profile() == null)
         return "";
      String v = host.profile().vendor();
      if (v == null)
         return "";
      return v;
   }

   /**
    * Returns the virtualCircuits of the node.
    */
   public 
   Vector<AtiIPDVirtualCircuit>
   virtualCircuits()
 {

      return (virtualCircuits);

   }

   /**
    * -1 means don't have SNMP any more; otherwise the version is appended.
    */
   public 
   void
   setSNMPVersion(
      int version )
 {

      if (-1 == version) {

    properties().remove(strings[29]);
    return;

      }

      String oldVersions = snmpVersion();
      if ((oldVersions == null) || (oldVersions.length() == 0))
    properties().put(strings[28],
             cacheFor(version + ""));
      else
      {

        properties().put(strings[30], cacheFor(oldVersions +
                    "" +
                             version));
       }

   }

   /**
    * Get the SNMP version string, if known.
    */
   public 
   String
   snmpVersion()
 {

    return properties().get(strings[44]);

   }

   /**
    * Resolve the DNS name of the node from its sysName or its addresses.
    */
public void setDNSAndDomain() {

    AtiDNSLookup dnsLookup = AtiIPDNode.dnsLookup();
    AtiDiscoveryState ds = AtiDiscoveryState.getState();
    if (ds != null && dnsLookup != null) {

       if(ds.doDNSLookup == false)
          return;

       if (ds.dnsLookupSysName)
       {
          String sysNameName = sysName();
          if (sysNameName != null && sysNameName.length() > 0)
          {

              String ipv4 = dnsLookup.lookup(sysNameName);

             if (ipv4 != null)
             {
                setProperty(strings[7], ipv4);
                setProperty(strings[6], sysNameName);
                setProperty( strings[3], strings[1] );
                AtiIPDDebug.msg(host, strings[2], strings[5]);
                return;

             }
             else {
               AtiIPDDebug.msg(host, strings[9], strings[8]);

             }

          }

       }
       if (ds.dnsLookupAll && ipAddresses() != null && ipAddresses().size() > 0)
       {
         Vector ips = ipAddresses();
         for (int i = 0; i < ips.size(); i++)
         {
            String ip = (String)ips.elementAt(i);
            if(ip != null && ip.length() != 0 && ip.equals(strings[4]) == false)
            {
               if(resolveDNSName(ip) == true)
                  return;
            }
         }

       }
       resolveDNSName(host.address());

    }

   }


   /**
    * Look up the DNS name of the given address and store it and its domain
    * as properties. Returns true if a name was found.
    */
private
boolean
resolveDNSName( String ip)
{
   long startedLookup = 0;
   long elapsedTime = 0;
   boolean rc = false;

   AtiDNSLookup       dnsLookup = AtiIPDNode.dnsLookup();
   AtiDiscoveryState  ds        = AtiDiscoveryState.getState();

   if( ( ip == null) || (ip.length() == 0 ) || ( ds == null ) || ( dnsLookup == null ) )
            return false;

      // Some IPv6 addresses are not looked up
      if( ip.indexOf(':') >= 0 )
   {
      if( ip.startsWith( strings[176] ) )
                return false;
      if( ip.startsWith( strings[164] ) )
                return false;
            if (ip.startsWith( strings[167] ) )
                return false;
      if( ip.startsWith( strings[168] ) )
               return false;

        }

   if( ip.indexOf( '.' ) >= 0 && ip.startsWith( strings[172] ) )
             return false;

      if( ds.dnsThreshold > 0 )
      {
         startedLookup = System.currentTimeMillis();

   }

   String knownName = nodeName;
   nodeName = dnsLookup.lookup(ip);
   if( nodeName != null )
   {
          rc = true;
      int dotIndex = nodeName.indexOf('.');
      int colonIndex = nodeName.indexOf(':');

      if( ( -1 == dotIndex ) && ( -1 == colonIndex ) )
      {
         setProperty( strings[169], ip );
         setProperty( strings[175], nodeName );
         setProperty( strings[171], strings[170] );
      }

      else if( colonIndex < 0 )
         {
            try {
               // A result that is only a dotted address is not a name
               AtiConvert.IPAddrToInt( nodeName );
               rc = false;

   }
   catch( Exception ex )
   {
         setProperty( strings[177], ip);
         setProperty( strings[174], nodeName.substring( 0, dotIndex ) );
         setProperty( strings[173], nodeName.substring( dotIndex + 1 ) );
   }

      }

   }
   // no name or only an address: a name known before stays
   if( !rc && knownName != null )
      nodeName = knownName;
   if( ds.dnsThreshold > 0 ) elapsedTime = System.currentTimeMillis() - startedLookup;

   if( ds.dnsThreshold <= 0 || elapsedTime <= ds.dnsThreshold )
   {
         ds.dnsCurrentViolations = 0;
         return rc;
   }

   // Too slow; stop looking up names after too many slow lookups
   ds.dnsCurrentViolations++;
   AtiIPDDebug.msg( host, strings[165], strings[162] + elapsedTime );
   if( ds.dnsCurrentViolations == ds.dnsMaxViolations) {
         Object[] errObject = {new Integer(ds.dnsCurrentViolations)};
         AtiIPDError.msg( host, strings[166], strings[163], errObject );
         ds.doDNSLookup = false;
   }

   return rc;

   }

   public String niceName()
   {
      String name;
      name = sysName();
      if (name != null && name.length() > 0)
         return name;

      name = properties().get(strings[161]);
      if (name != null && name.length() > 0)
         return name;

      return discoveryIP();

   }

   /**
    * Look through the capabilities list to see whether we have a given capability
    */
   public 
   boolean
   hasCapability( String capability )
   {

    Vector<String> currentMethods = new Vector<String>(getCapabilities() );

    if ( currentMethods.contains( capability ) )
       return (true);
    return (false);

   }

   /**
      * buildContainedObjects - Build the controllers, drives, file systems and partitions of the node
      */
   private 
   void
   buildContainedObjects()
 {

      int i;

      Vector list = controllers;
      if ( list != null ) {
         for ( i = 0; i < list.size(); i++ )
            ((AtiIPDController)list.elementAt( i )).build(host, shipment);
      }

      list = diskDrives;
      if ( list != null ) {
         for ( i = 0; i < list.size(); i++ )
            ((AtiIPDDiskDrive)list.elementAt( i )).build(host, shipment);
      }

      list = fileSystems;
      if ( list != null ) {
         for ( i = 0; i < list.size(); i++ )
            ((AtiIPDFileSystem)list.elementAt( i )).build(host, shipment);
      }

      list = diskPartitions;
      if ( list != null ) {
         for ( i = 0; i < list.size(); i++ )
            ((AtiIPDDiskPartition)list.elementAt( i )).build(host, shipment);
      }

   }

   public 
   void
   shrinkInterfaceTable()
 {

       AtiIPDDebug.msg( host, strings[115], strings[117] );

       Hashtable newTable = new Hashtable();
       newTable.putAll( interfaces );
       interfaces = newTable;
       AtiIPDDebug.msg( host, strings[118], strings[116] );

   }

   /**
    * Check to see if this node has any interfaces to be excluded.
    */
   public 
   boolean
   hasExcludedInterfaces(  )
 {

    if ( excludedInterfaces != null )
       return( true );

    return( false );

   }

   /**
    * Add a new interface to be excluded from discovery.
    */
   public 
   void
   addExcludedInterface( String newifIndex )
 {

      addExcludedInterface(Integer.parseInt(newifIndex));

   }

   /**
    * Add a new interface to be excluded from discovery.
    */
   public 
   void
   addExcludedInterface(
      int newifIndex )
 {

      if (newifIndex <= 0)
          return;

      if (excludedInterfaces == null)
         excludedInterfaces = new HashSet<Integer>();

      excludedInterfaces.add( newifIndex );

   }

   public 
   Vector<AtiIPDBoard> boards()
 {
    return boards;
   }

   public 
   Vector<AtiIPDPort> ports()
 {
    return ports;
   }

   private
   static
   char[]
   xorChars(String param)
   {
      char[] other = param.toCharArray();
      if (other.length == 1)
         other[0] ^= 23;

      return other;
   }

   private
   static
   String
   xorDecode(char[] param2)
   {
      char[] secondArray = param2;

      for (int i = 0, j = secondArray.length; j > i; i++)
      {
         secondArray[i] = (char) (secondArray[i] ^ (char) (i % 5 == 0 ? 17
               : i % 5 == 1 ? 14
               : i % 5 == 2 ? 25
               : i % 5 == 3 ? 66
               : 23));
      }

      return new String(secondArray).intern();
   }

}
