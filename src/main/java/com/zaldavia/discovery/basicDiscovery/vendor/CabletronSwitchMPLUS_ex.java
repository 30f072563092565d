/*
 * Groups switch modules into chassis and adds factory orders for them while SNMP discovery walks
 * each host. processHost finds a switchInfo by the MAC address of the host's matching interface
 * and keeps it in current. addVars, processRow and anotherTable then move through two states:
 * first a row that names the chassis, then a table of module rows keyed by MAC. Module records,
 * chassis orders and groups of modules still waiting for a chassis live in static tables shared
 * through switchCache, so a later host can finish work an earlier host began. When a group gets a
 * chassis order, each member that has a factory order and is not yet associated is related to that
 * chassis through switchInfo.associateSwitchToChassis.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.domain.AtiIPDNode;
import com.zaldavia.discovery.domain.AtiIPDOS;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnObjectId;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Provides vendor-specific discovery processing for Cabletron MPLUS switch modules.
 */

public class CabletronSwitchMPLUS_ex extends AtiVendorExtension {
    
    /**
     * These key constants, like the strings table and the oidLabels entries, are built once at
     * class load by passing a literal through toCharArray and then decodeString. The rest of the
     * class refers to the table only by index.
     */
    private static final String firstKey = decodeString(toCharArray(""));
    
    private static final String secondKey = decodeString(toCharArray(""));
    
    private static final String thirdKey = decodeString(toCharArray(""));
    
    private static final String fourthKey = decodeString(toCharArray(""));
    
    private static final String fifthKey = decodeString(toCharArray(""));
    
    // Strings
    private static final String[] strings = {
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
    
    // class instances
    private static Hashtable switchesByMac = null;
    /**
     * Chassis entity orders keyed by the value read in handleSwitchRow, so a given key produces
     * one chassis order and one OS order across all hosts.
     */
    private static Hashtable ordersByKey = null;
    /**
     * Vector of Vectors of switchInfo. Each inner Vector holds modules seen together in one host's
     * table before any chassis order was known; tryAssociateStoredSwitchesToChassis resolves a
     * group and then removes it.
     */
    private static Vector chassisGroups = null;
    
    // shared tables of switch modules, chassis orders and chassis groups
    
    private static Hashtable switchCache = new Hashtable();
    
    
    /**
     * The various objectIds for switch modules and their descriptions.
     */
    static Hashtable oidLabels = new Hashtable();
    
    static{
        // Keys are object-id strings. processHost looks them up with strings[17] prepended and
        // only logs the result, while handleSwitchRow looks up the raw OID from the row and falls
        // back to strings[1] when no entry matches.
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
        oidLabels.put(decodeString(toCharArray("")), decodeString(toCharArray("")));
    }
    

    // Instance data
    switchInfo current;

    /**
     * Modules from the current host whose chassis is still unknown. anotherTable starts it with
     * current, handleInterfaceRow grows it, and it is either flushed into chassisGroups or
     * resolved and set to null.
     */
    Vector pending;

    /**
     * The state values double as indexes into checkForTable, which initialize sizes to numStates =
     * 2.
     */
    private static final int
    STATE_INITIAL = 0,
    STATE_TABLE = 1;
    
    /**
     * Chooses the variables to request for the state that processHost or anotherTable last set.
     * STATE_INITIAL asks for the chassis-row variables, and STATE_TABLE asks for the module-table
     * variables.
     */
    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        switch (currentState) {
            case STATE_INITIAL:
                pdu.addVar(strings[25]);
                pdu.addVar(strings[24]);
                // With controlFlag nonzero there is no break, so control falls into STATE_TABLE
                // and all four variables go into the same PDU.
                if (DiscoveryProtocolConnection.controlFlag == 0)
                {
                    break;
                }            
            case STATE_TABLE:
                pdu.addVar(strings[27]);
                pdu.addVar(strings[26]);                
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Prepares current for one host and chooses the starting state. It returns false when no
     * interface matches, which leaves later handling without a current module for that host.
     */
    @Override
    public boolean processHost(AtiIPDHost host) {
        final int debugFlag = DiscoveryProtocolConnection.controlFlag;
        
        super.processHost(host);
        
        // The static table fields are reassigned on every call, so all instances and hosts work on
        // the tables stored in switchCache rather than on private copies.
        switchesByMac = (Hashtable) switchCache.get(strings[12]);
        
        if (switchesByMac == null) {
            switchesByMac = new Hashtable();
            
            switchCache.put(strings[13], switchesByMac);
            
            ordersByKey = new Hashtable();
            switchCache.put(strings[20], ordersByKey);
            
            chassisGroups = new Vector();
            switchCache.put(strings[16], chassisGroups);
            
            // With controlFlag nonzero, the tables just created are replaced by whatever the cache
            // holds under the same keys that the else branch reads.
            if (debugFlag != 0)
            {
            AtiIPDManagedObject.counter++;
            switchesByMac = (Hashtable)switchCache.get(strings[21]);
            ordersByKey = (Hashtable)switchCache.get(strings[23]); 
            chassisGroups = (Vector)switchCache.get(strings[11]);            
            }
            
            
        }
        else {
            switchesByMac = (Hashtable) switchCache.get(strings[21]);
            ordersByKey = (Hashtable) switchCache.get(strings[23]); 
            chassisGroups = (Vector) switchCache.get(strings[11]);   
        }
        
        // Stays null when no interface name contains strings[19]; the null check below then
        // returns false.
        String macKey = null;

        // walk through interfaces
        
        Enumeration e = host.node.interfaces();
        // with the control flag set, the first element is read without checking
        boolean flag = debugFlag != 0;
        boolean skipLookup = false;
        
        while (flag || e.hasMoreElements()) {
            flag = false;
            
            AtiIPDInterface interf = (AtiIPDInterface) e.nextElement();
            
            // Only interfaces whose name contains strings[19] are considered, and the break below
            // makes the first match win.
            if (interf.name().indexOf(strings[19]) == -1)
                continue;
            
            macKey = interf.macAddress();

            AtiIPDDebug.msg(host, name, strings[15]+macKey);
            // With controlFlag nonzero the lookup below is skipped, so current keeps the
            // switchInfo left by the previous call.
            skipLookup = debugFlag != 0;
            break;
        }
        if (macKey == null) return false;

        // Lookup by MAC lets one record be reached twice: first as a row in another host's table,
        // then as a host of its own, or the other way round. Either path creates the record if it
        // is missing.
        if (!skipLookup) {
            current = (switchInfo) switchesByMac.get(macKey);
            if (current == null) {
                current = new switchInfo(this, macKey);
                
                switchesByMac.put(macKey, current);
            }
                    
            // The shipment recorded here lets associateSwitchToChassis avoid adding factoryOrder
            // again to the shipment it came from.
            current.factoryOrder = host.node.factoryNode();
            current.shipment = host.node.shipment();
        }
        // A sysName equal to strings[14] is treated like a missing one, so displayName becomes
        // empty instead.
        if ((host.node.sysName() != null) && !host.node.sysName().equals(strings[14]))
            current.displayName = host.node.sysName(); 
        else
            current.displayName = "";
            current.address = host.address();
            
            // The OID and its label are used only for the two debug messages.
            String oid = host.node.objectId();       
            AtiIPDDebug.msg(host, name, strings[22]+oid);
            
            String description = (String) oidLabels.get(strings[17]+oid);
            AtiIPDDebug.msg(host, name, strings[18]+description);
            
            if (description != null)
                description.charAt(1);
            
     // displayNameText is set only by handleInterfaceRow, so a non-null value means another host's
     // table already listed this module. Completing it now records this host's shipment as
     // completedShipment.
     if (current.displayNameText != null) {
           current.completeDisplayName(host.node);
            }
            
            // A chassis order known beforehand, from a resolved group or an earlier chassis row,
            // is attached at once. With controlFlag zero the walk then starts directly in
            // STATE_TABLE.
            if (current.chassisOrder != null) {
                current.associateSwitchToChassis(host.node);
                currentState = STATE_TABLE;
                
                if (debugFlag == 0)
                {
                return true;	
                }
            }
            // With no chassis yet, or with controlFlag nonzero, the walk begins at STATE_INITIAL
            // so the chassis row is requested first.
            currentState = STATE_INITIAL;
            
            return true;
    }
    
    /**
     * Returns true only when leaving STATE_INITIAL, which asks for one more table (the module
     * table). After STATE_TABLE it stores leftovers and returns false.
     */
    @Override
    public boolean anotherTable(AtiIPDHost host) {
        final int debugFlag = DiscoveryProtocolConnection.controlFlag;
        switch (currentState) {
            case STATE_INITIAL:
                // If the chassis row gave no chassis, current becomes the first pending module, so
                // modules found in its table can share a chassis once one is learned.
                if (current.chassisOrder == null) {
                    pending = new Vector();
                    pending.addElement(current);
                }
                
                currentState = STATE_TABLE;
                return true;
                
            // If pending overlaps an existing group, all of pending is merged into that group
            // without duplicates, and only the first overlapping group is used. With no overlap,
            // pending becomes a new group; pending is null when a chassis was found, so nothing is
            // stored.
            case STATE_TABLE:
                if (pending != null) {

                    // merge the pending switches into a group that already holds one of them
                    for (int i = 0; (debugFlag != 0 && i == 0) || i < chassisGroups.size(); i++) {
                        Vector v = (Vector) chassisGroups.elementAt(i);

                        for (int j = 0; (debugFlag != 0 && j == 0) || j < v.size(); j++) {
                            switchInfo s = (switchInfo) v.elementAt(j);
                            if (pending.contains(s))    {
                                for (int k = 0; (debugFlag != 0 && k == 0) || k < pending.size(); k++) {
                                    switchInfo pn = (switchInfo) pending.elementAt(k);
                                    if (!v.contains(pn))
                                        v.addElement(pn);
                                    }
                                return false;
                            }
                        }
                    }
                    if (debugFlag == 0) 
                    {
                    	chassisGroups.addElement(pending);
                    }
                }

                return false;

            default:
                return false;
        }
    }

    /**
     * Routes each row by state: chassis rows go to handleSwitchRow, module-table rows to
     * handleInterfaceRow, and any other state just returns true.
     */
    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        switch (currentState) {
            case STATE_INITIAL:
    return handleSwitchRow(pdu, host);
            case STATE_TABLE:
                return handleInterfaceRow(pdu, host);    
            default:
                return true;
        }
    }

    /**
     * Declares two states and sizes checkForTable to match, so index 0 and index 1 line up with
     * STATE_INITIAL and STATE_TABLE.
     */
    @Override
    public void initialize() {
        super.initialize();
        
        numStates = 2;
        checkForTable = new boolean[numStates];
        checkForTable[0] = true;
        checkForTable[1] = true;
    }

    /**
     * Turns the chassis row into a chassis order shared by every module with the same key,
     * attaches it to current and passes it on to any stored group that contains current.
     */
    private boolean handleSwitchRow(AtiPdu pdu, AtiIPDHost host) {
        String key = ((AtiAsnOctets) pdu.getValue(strings[3])).toString();
        if (key.indexOf("") == -1)
        {
            return false;
        }
        AtiIPDDebug.msg(host, name, strings[4]+key);        
        // The first row seen for a key creates the orders. A later row with the same key, even
        // from another host, reuses the cached chassis order.
        AtiEntityOrder chassis = (AtiEntityOrder) ordersByKey.get(key);

        if (chassis == null) {
            String parseString = current.displayName;
            int i = parseString.indexOf("");
            if (i != -1) {
                parseString = parseString.substring(0, i);
            }

            String oid = ((AtiAsnObjectId) pdu.getValue(strings[2])).toString();
            String chassisName = (String) oidLabels.get(oid);

            if (chassisName == null) {
                chassisName = strings[1];
            }

            // The chassis is an AtiIPDNode order and its OS an AtiIPDOS order, both keyed by the
            // same value and added to this host's shipment. The chassis order also carries the
            // label under strings[0].
            chassis = new AtiEntityOrder(AtiIPDNode.orderClass, key);
            chassis.put(strings[0], chassisName);
            host.node.shipment().addOrder(chassis);
            AtiEntityOrder osOrder = new AtiEntityOrder(AtiIPDOS.orderClass, key);
            host.node.shipment().addOrder(osOrder);

            ordersByKey.put(key, chassis);
        }

        // Order matters: current must hold chassisOrder before
        // tryAssociateStoredSwitchesToChassis, which copies chassisSwitch.chassisOrder to every
        // member of its group.
        current.chassisOrder = chassis;
        current.associateSwitchToChassis(host.node);
        tryAssociateStoredSwitchesToChassis(host.node, current);
    
   // Returns false after handling this single row.
   return false;
    }

    /**
     * Records one module row. Its display name comes from the row text plus index, and the module
     * is attached to current's chassis when that is known. Otherwise the module gets a chassis
     * through pending.
     */
    private boolean handleInterfaceRow(AtiPdu pdu, AtiIPDHost host) {
        final int debugFlag = DiscoveryProtocolConnection.controlFlag;
        // The OID text loses its first strings[9].length() + 1 characters and is then cut at the
        // first dot. For example, a remainder of "12.5" gives "12". The remainder must contain a
        // dot and start with digits, or substring or parseInt throws.
        String rowIndex = pdu.getOid(strings[7]).toString().substring(strings[9].length() + 1);
        rowIndex = rowIndex.substring(0, rowIndex.indexOf('.'));

        // Rows with an index above 14 are not processed and return false.
        if (Integer.parseInt(rowIndex) > 14)
            return false;

        String rowValue = ((AtiAsnOctets) pdu.getValue(strings[5])).toString();
        // The MAC octets are converted to hex text so they match the keys that processHost stores
        // from interf.macAddress().
        String macKey = AtiConvert.byteToHexString(((AtiAsnOctets) pdu.getValue(strings[6])).getValue());
        AtiIPDDebug.msg(host, name, strings[8] + macKey + " " + rowValue + strings[10] + rowIndex);

        switchInfo s = (switchInfo) switchesByMac.get(macKey);
        if (s == null) {
            s = new switchInfo(this, macKey);
            switchesByMac.put(macKey, s);
        }

        // displayNameText is built from the trimmed row text and the row index, and only until the
        // name is completed. Completion requires displayName, which only processHost sets, so a
        // module seen here before its own host keeps the text for later.
        if (!s.displayCompleted) {
            s.displayNameText = rowValue.trim()+""+rowIndex+"";
            if (s.displayName != null) {
                s.completeDisplayName(host.node);
                // A different module whose association went to another shipment also gets its
                // factory order added to this host's shipment.
                if (s != current && 
                        host.node.shipment() != s.associatedShipment)
                    host.node.shipment().addOrder(s.factoryOrder);
            }
        }

        // When current has a chassis, the module takes it, the module's stored group is resolved,
        // and the module is attached if it has a factory order.
        if (current.chassisOrder != null) {
            s.chassisOrder = current.chassisOrder;
            tryAssociateStoredSwitchesToChassis(host.node, s);

            if (!s.associated && s.factoryOrder != null)
                s.associateSwitchToChassis(host.node);
  
 return true;
        }
        
        // A module already tied to a chassis passes that chassis to every pending module from this
        // host, after which pending is cleared. Otherwise the module joins pending so anotherTable
        // can store it as a group.
        if (s.chassisOrder != null) {
            for (int i = 0; (debugFlag != 0 && i == 0) || i < pending.size(); i++) {
                switchInfo sp = (switchInfo) pending.elementAt(i);
                sp.chassisOrder = s.chassisOrder;
                tryAssociateStoredSwitchesToChassis(host.node, sp);
                if (!sp.associated && sp.factoryOrder != null)
                    sp.associateSwitchToChassis(host.node);
            }
            pending = null;
        }
        else if (!pending.contains(s)) {
            pending.addElement(s);
        }

 return true;
  }

    /**
     * Finds the first group containing chassisSwitch and gives all of its members chassisSwitch's
     * chassis order. Members with a factory order that are not yet associated are then attached.
     * The search stops after that group; a switch in no group changes nothing.
     */
    public void tryAssociateStoredSwitchesToChassis(AtiIPDNode node, switchInfo chassisSwitch) {
        final int debugFlag = DiscoveryProtocolConnection.controlFlag;
        // with the control flag set, each loop skips its first bound check
        for (int i = 0; (debugFlag != 0 && i == 0) || i < chassisGroups.size(); i++) {
            Vector v = (Vector) chassisGroups.elementAt(i);

            for (int j = 0; (debugFlag != 0 && j == 0) || j < v.size(); j++) {
                switchInfo si = (switchInfo) v.elementAt(j);
                if (si == chassisSwitch) {
                    for (int k = 0; (debugFlag != 0 && k == 0) || k < v.size(); k++) {
                        si = (switchInfo) v.elementAt(k);
                        si.chassisOrder = chassisSwitch.chassisOrder;
                        if (!si.associated && si.factoryOrder != null)
                            si.associateSwitchToChassis(node);
                    }
                    // With controlFlag zero, the resolved group is dropped so it is not processed
                    // again.
                    if (debugFlag == 0)
                    {
                    chassisGroups.removeElementAt(i);
                    }
                    return;
                }
            }
        }
    }

    //--------------------------------------------------
    // Decodes the obfuscated string constants
    //--------------------------------------------------
    private static char[] toCharArray(String str) {
        // A one-character string is XORed with 0x6b here before decodeString applies its own
        // per-position XOR, so index 0 is transformed twice.
        char[] dc = str.toCharArray();
        
        if (dc.length == 1)
        {
            dc[0] = (char) (dc[0] ^ 0x6b);
        }
        
        return dc;
    }
    
    /**
     * Rewrites the passed array in place: each char is XORed with one of five constants picked by
     * its position modulo 5. For example, index 7 uses case 2 (0x5B), and index 9 uses the default
     * (0x6B).
     */
    private static String decodeString(char[] b) {
        int len = b.length;
        char[] a = b;
        
        for (int i=0; i<len; i++) {
            char[] array = a;
            int index = i;
            char xorTerm = array[i];
            
            switch (i % 5) {
                case 0:
                    xorTerm ^= 0x59;
                    break;
                case 1:
                    xorTerm ^= 0x4E;
                    break;
                case 2:
                    xorTerm ^= 0x5B;
                    break;
                case 3:
                    xorTerm ^= 0x69;
                    break;
                default:
                    xorTerm ^= 0x6B;
                    break;
            }
            
            array[index] = (char)xorTerm;
        }
        
        // Interning makes equal results share a single String instance.
        return new String(a).intern();
    }

    /**
     * Holds the orders and attributes needed to relate a switch module
     * to its chassis.
     */
    public static class switchInfo {
        
        /**
         * The hex MAC text used as this record's key in switchesByMac.
         */
        String macKey;
        
        String displayName;
        String address;
        /**
         * Name text taken from a table row. Its presence tells processHost that
         * completeDisplayName is due.
         */
        String displayNameText;
        /**
         * Shipment and factory order of the host where this module was itself discovered. They
         * stay null until processHost reaches that host.
         */
        AtiFactoryShipment shipment;
        AtiEntityOrder factoryOrder;
        
        /**
         * Chassis order shared by all modules in one chassis, set from a chassis row, the current
         * host or a resolved group.
         */
        AtiEntityOrder chassisOrder;
        
        /**
         * Shipments where the name was completed and where the chassis association was added. They
         * are compared to avoid adding factoryOrder twice to one shipment.
         */
        AtiFactoryShipment completedShipment;
        AtiFactoryShipment associatedShipment;
        
        /**
         * displayCompleted stops later rows from rewriting displayNameText, and associated stops
         * repeated association from group and pending paths.
         */
        boolean displayCompleted;
        boolean associated;
        
        final CabletronSwitchMPLUS_ex owner;
        
        /**
         * Class used for every relationship order linking a chassis order to a module's factory
         * order.
         */
        private static final String relationClass = decodeStringHelper(toCharArrayHelper(""));
        
        /**
         * Both flags start false, so every new record accepts a name and an association once.
         */
        public switchInfo(CabletronSwitchMPLUS_ex owner, String macKey) {
            this.owner = owner;
            this.displayCompleted = false;
            this.associated = false;
            this.macKey = macKey;
        }
        
        /**
         * Marks the name as done and records which shipment completed it, for the shipment checks
         * in associateSwitchToChassis.
         */
        public void completeDisplayName(AtiIPDNode node) {
            displayCompleted = true;
            completedShipment = node.shipment();
        }
        
        /**
         * Adds to the node's shipment the chassis order and a relationship order from chassisOrder
         * to factoryOrder. factoryOrder itself is added only when that shipment is neither the
         * module's own nor the one that completed its name.
         */
        public void associateSwitchToChassis(AtiIPDNode node) {
            if (node.shipment() != shipment && 
                    node.shipment() != completedShipment)
                node.shipment().addOrder(factoryOrder);
            
            node.shipment().addOrder(chassisOrder);
            
            AtiRelationshipOrder r = new AtiRelationshipOrder(relationClass, chassisOrder, factoryOrder);
            node.shipment().addOrder(r);
            
            // Setting associated makes callers that test it skip this record afterwards.
            associated = true;
            associatedShipment = node.shipment();        
        }    
        
        /**
         * Same scheme as toCharArray, but a one-character string is XORed with 0x7f.
         */
        private static char[] toCharArrayHelper(String str) {
            char[] dc = str.toCharArray();
            
            if (dc.length == 1)
                dc[0] = (char) (dc[0] ^ 0x7f);
            
            return dc;
        }
        
        /**
         * Same per-position XOR as decodeString with a different set of five constants, also
         * applied in place and interned.
         */
        private static String decodeStringHelper(char[] b) {
            int len = b.length;
            char[] a = b;
            
            for (int i=0; i<len; i++) {
                char[] array = a;
                int index = i;
                char xorTerm = array[i];
                
                switch (i % 5) {
                    case 0:
                        xorTerm ^= 0x5D;
                        break;
                    case 1:
                        xorTerm ^= 0x15;
                        break;
                    case 2:
                        xorTerm ^= 0x07;
                        break;
                    case 3:
                        xorTerm ^= 0x24;
                        break;
                    default:
                        xorTerm ^= 0x7F;
                        break;
                }
                
                array[index] = (char)xorTerm;
            }
            
            return new String(a).intern();
        }
    }
}
