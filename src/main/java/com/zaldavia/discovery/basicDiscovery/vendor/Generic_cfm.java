/*
 * Reads three SNMP tables in a fixed order (maintenance domains, then associations, then
 * endpoints) and turns each active row into a domain-model object linked under the node. The base
 * AtiVendorExtension drives the walk through currentState, numStates and checkForTable, and calls
 * addVars, processRow and anotherTable for each step. The two per-instance maps carry results from
 * one state to the next: domains are found by their index and associations by theirs. Rows must
 * therefore arrive in state order, and if the domain table yields no row at all the later tables
 * are not walked.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.domain.AtiIPDCFMMaintenanceAssociation;
import com.zaldavia.discovery.domain.AtiIPDCFMMaintenanceDomain;
import com.zaldavia.discovery.domain.AtiIPDCFMMaintenanceEndPoint;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Hashtable;

public class Generic_cfm extends AtiVendorExtension implements AtiSnmpConsts, AtiFactoryNames
{
  /**
   * Column OID prefixes, one per value read. Each is added to the request in addVars and then used
   * to read that column's value and row index from each reply.
   */
  private static final int[] domainNameOids;
  private static final int[] domainLevelOids;
  private static final int[] domainStatusOids;
  private static final int[] associationNameOids;
  private static final int[] associationStatusOids;
  private static final int[] endpointIdOids;
  private static final int[] endpointDirectionOids;
  private static final int[] endpointStatusOids;
  /**
   * These numbers index checkForTable and are compared with currentState, so their order is the
   * order in which the tables are visited.
   */
  private static final int STATE_DOMAIN = 0;
  private static final int STATE_ASSOCIATION = 1;
  private static final int STATE_ENDPOINT = 2;
  /**
   * Filled by addDomain and keyed by the domain row's index string. addAssociation looks a domain
   * up by the first index part alone, so that association rows can find their domain.
   */
  private Hashtable<String, AtiIPDCFMMaintenanceDomain> domainsByIndex = new Hashtable<String, AtiIPDCFMMaintenanceDomain>();
  /**
   * One association object per full association index. A repeated row reuses the existing object
   * instead of creating a duplicate.
   */
  private Hashtable<String, AtiIPDCFMMaintenanceAssociation> associationsByIndex = new Hashtable<String, AtiIPDCFMMaintenanceAssociation>();
  /**
   * Set by the first domain row. anotherTable reads it to decide whether the association and
   * endpoint tables are worth requesting.
   */
  boolean domainsFound = false;

  /**
   * Property keys and debug-message fragments, built once at class load and referenced by position
   * throughout the class.
   */
  private static final String[] stringTable = { decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")) };

  static
  {
    domainNameOids = new int[] {};
    domainLevelOids = new int[] {};
    domainStatusOids = new int[] {};
    associationNameOids = new int[] {};
    associationStatusOids = new int[] {};
    endpointIdOids = new int[] {};
    endpointDirectionOids = new int[] {};
    endpointStatusOids = new int[] {};
  }

  @Override
  public void initialize()
  {
    super.initialize();

    // Each of the three tables is marked for checking.
    this.numStates = 3;
    this.checkForTable = new boolean[this.numStates];
    this.checkForTable[STATE_DOMAIN] = true;
    this.checkForTable[STATE_ASSOCIATION] = true;
    this.checkForTable[STATE_ENDPOINT] = true;
  }

  @Override
  public boolean processHost(AtiIPDHost host)
  {
    if (!super.processHost(host)) {
      return false;
    }
    return true;
  }

  @Override
  public void addVars(AtiPdu pdu, AtiIPDHost host) {
    int flag = DiscoveryProtocolConnection.controlFlag;
    // Adds the columns of the table for the current state to the outgoing request.
    switch (this.currentState) {
    case STATE_DOMAIN:
      pdu.addVar(domainNameOids);
      pdu.addVar(domainLevelOids);
      pdu.addVar(domainStatusOids);

      if (flag == 0) {
        return;
      }
    case STATE_ASSOCIATION:
      pdu.addVar(associationNameOids);
      pdu.addVar(associationStatusOids);

      if (flag == 0) {
        return;
      }
    case STATE_ENDPOINT:
      pdu.addVar(endpointIdOids);
      pdu.addVar(endpointDirectionOids);
      pdu.addVar(endpointStatusOids);
    }
  }

  @Override
  public boolean anotherTable(AtiIPDHost host)
  {
    // With no domains there is nothing for associations or endpoints to attach to, so the walk
    // stops here instead of asking the base class for the next table.
    if (!this.domainsFound) {
      return false;
    }
    return super.anotherTable(host);
  }

  @Override
  public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
    switch (this.currentState) {
    case STATE_DOMAIN:
      // Marks that the domain table answered, which keeps anotherTable going, and registers
      // domainsByIndex in the node's saved vendor info under a stringTable key.
      this.domainsFound = true;
      host.node.savedVendorInfo().put(stringTable[4], this.domainsByIndex);
      return addDomain(pdu, host);
    case STATE_ASSOCIATION:
      return addAssociation(pdu, host);
    case STATE_ENDPOINT:
      return addEndpoint(pdu, host);
    }
    return true;
  }

  private boolean addDomain(AtiPdu pdu, AtiIPDHost host)
  {
    // Only rows whose status column is 1 are kept. Any other value (for example 2) skips the row,
    // but the method still returns true so the walk goes on.
    if (pdu.getValueAsInt(domainStatusOids) != 1) {
      return true;
    }
    String domainName = pdu.getValueAsString(domainNameOids);
    // A null or empty name falls back to the default name in stringTable[0].
    if ((domainName == null) || (domainName.length() == 0)) {
      domainName = stringTable[0];
    }
    String index = pdu.indexPortionOf(domainNameOids);
    int level = pdu.getValueAsInt(domainLevelOids);

    AtiIPDCFMMaintenanceDomain domain = new AtiIPDCFMMaintenanceDomain();
    domain.setSnmpIndex(index);
    domain.setProperty(stringTable[1], index);
    domain.setProperty(stringTable[3], domainName);
    domain.setProperty(stringTable[2], level);
    domain.ip = host.node.discoveryIP();
    host.node.addMO(domain);
    // A later row with the same index replaces the map entry, although the earlier object has
    // already been added to the node.
    this.domainsByIndex.put(index, domain);
    return true;
  }

  private boolean addAssociation(AtiPdu pdu, AtiIPDHost host)
  {
    // Inactive association rows are skipped the same way as domain rows.
    if (pdu.getValueAsInt(associationStatusOids) != 1) {
      return true;
    }
    String associationName = pdu.getValueAsString(associationNameOids);
    if ((associationName == null) || (associationName.length() == 0)) {
      associationName = stringTable[21];
    }
    String index = pdu.indexPortionOf(associationNameOids);
    // Index parts: [0] is the owning domain's number and [1] is the association's own number,
    // which is stored as a property.
    int[] indexParts = pdu.indexPortionArrayOf(associationNameOids);

    // The name and number properties are set only when the object is first created, so later rows
    // with the same index leave them unchanged.
    AtiIPDCFMMaintenanceAssociation association = this.associationsByIndex.get(index);
    if (association == null) {
      association = new AtiIPDCFMMaintenanceAssociation();
      association.setSnmpIndex(index);
      association.setProperty(stringTable[20], indexParts[1] + "");
      association.setProperty(stringTable[19], associationName);
      this.associationsByIndex.put(index, association);
    }

    // The first index part identifies the owning maintenance domain.
    AtiIPDCFMMaintenanceDomain domain = this.domainsByIndex.get(indexParts[0] + "");
    // When no domain with that number has been recorded, a debug message names both the domain
    // number and the full index.
    if (domain == null) {
      AtiIPDDebug.msg(host, this.name, new StringBuilder(stringTable[15]).append(indexParts[0]).append(stringTable[16]).append(index).toString());

      if (DiscoveryProtocolConnection.controlFlag == 0) return true;
    }
    AtiIPDDebug.msg(host, this.name, new StringBuilder(stringTable[17]).append(associationName).append(stringTable[18]).append(indexParts[0]).toString());

    domain.addMA(association);
    return true;
  }

  private boolean addEndpoint(AtiPdu pdu, AtiIPDHost host) {
    int flag = DiscoveryProtocolConnection.controlFlag;
    if (pdu.getValueAsInt(endpointStatusOids) != 1) {
      return true;
    }
    // The index comes from the status column. Part [2] is the endpoint's own number; parts [0] and
    // [1] locate the association.
    String index = pdu.indexPortionOf(endpointStatusOids);
    int[] indexParts = pdu.indexPortionArrayOf(endpointStatusOids);

    // Both values are read even when the direction is neither 1 nor 2.
    int direction = pdu.getValueAsInt(endpointDirectionOids);
    int endpointId = pdu.getValueAsInt(endpointIdOids);

    AtiIPDCFMMaintenanceEndPoint endpoint = new AtiIPDCFMMaintenanceEndPoint();
    endpoint.setSnmpIndex(index);
    String endpointIndex = indexParts[2] + "";
    endpoint.setProperty(stringTable[7], endpointIndex);
    endpoint.setProperty(stringTable[10], endpointId);

    // Direction 1 and direction 2 each set a different property pair. Any other value sets no
    // direction property.
    if (direction == 1) {
      endpoint.setProperty(stringTable[13], stringTable[12]);
    }
    else if (direction == 2) {
      endpoint.setProperty(stringTable[6], stringTable[5]);
    }

    // The first two index parts identify the owning maintenance association.
    String associationIndex = indexParts[0] + "" + indexParts[1];
    // The parts are joined with no separator: domain 1 and association 2 give the key "12".
    AtiIPDCFMMaintenanceAssociation association = this.associationsByIndex.get(associationIndex);
    if (association == null) {
      AtiIPDDebug.msg(host, this.name, new StringBuilder(stringTable[14]).append(associationIndex).append(stringTable[11]).append(endpointIndex).toString());

      if (flag == 0) return true;
    }
    AtiIPDDebug.msg(host, this.name, new StringBuilder(stringTable[9]).append(index).append(stringTable[8]).append(associationIndex).toString());

    association.addMEP(endpoint);
    return true;
  }

  @Override
  public boolean processError(AtiPdu pdu, AtiIPDHost host)
  {
    // SNMP error-status 2 (noSuchName) on the first variable is answered with false here, instead
    // of being passed to the base class's error handling.
    if ((pdu.getErrorStatus() == 2) && (pdu.getErrorIndex() == 1))
    {
      return false;
    }
    return super.processError(pdu, host);
  }

  /**
   * A one-character input has its character XORed with 0xF before decodeString runs; inputs of any
   * other length pass through unchanged.
   */
  private static char[] toCharArray(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0xF);
    return chars;
  }

  // Strings are stored XOR-encoded with a five-character repeating key.
  private static String decodeString(char[] s) {
    // The array is changed in place, and the result is interned so equal strings share one
    // instance.
    for (int i = 0; s.length > i; i++) {
      s[i] = (char)(s[i] ^ "U8\002I\017".toCharArray()[(i % 5)]);
    }
    return new String(s).intern();
  }
}
