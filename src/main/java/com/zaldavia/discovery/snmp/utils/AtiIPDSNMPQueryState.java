/*
 * Holds public mutable fields (a host reference, two PDUs, counters and timestamps) with no
 * behaviour of its own; responseWaiting starts false and the rest start at Java defaults.
 */
package com.zaldavia.discovery.snmp.utils;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class AtiIPDSNMPQueryState
{
    public AtiIPDHost snmpHost;
    public int timeoutVal;
    public boolean firstTableQuery;
    public AtiPdu snmpOutPdu;
    public AtiPdu snmpRefPdu;
    public int snmpReqIdTab;
    public int numtries;
    public boolean responseWaiting = false;
    public long snmpTime;
    public long snmpTableTime;
    public int originalBulkCount;
    public int spinCheck;
}
