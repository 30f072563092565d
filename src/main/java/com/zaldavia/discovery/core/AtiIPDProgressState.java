/*
 * Mutable record of discovery progress. The pinging, basic and extended phases write its public
 * fields directly, and readers use the accessors. Some accessors combine several fields into
 * completed counts and percentages, so the same field can count toward different totals depending
 * on which ping phase is under way.
 */
package com.zaldavia.discovery.core;

public class AtiIPDProgressState {
    public long startTime;
    public long basicEndTime;   // when basic discovery ended
    public long endTime;

    public boolean discoveryCompleted = false;

    // config parsing
    public boolean pingParsedConfig = false;
    public int pingNumConfiguredSubnets = 0;
    public int pingNumConfiguredSubnetsCompleted = 0;
    public int pingNumConfiguredAddresses = 0;
    public int pingNumConfiguredAddressesCompleted = 0;
    /**
     * Addresses finished in the subnet now being pinged; the accessors add it to the configured
     * count while configured subnets remain, and to the expansion count afterwards.
     */
    public int pingNumAddressesCompletedInCurrentSubnet = 0;

    // expanded parsing
    public boolean morePossibleExpansionSubnets = false;
    public boolean morePossibleExpansionAddresses = false;
    public int pingNumExpansionSubnets = 0;
    public int pingNumExpansionSubnetsCompleted = 0;
    public int pingNumExpansionAddresses = 0;
    public int pingNumExpansionAddressesCompleted = 0;

    public int pingNumHosts = 0;

    public int bdPercentCompleted = 0;
    public boolean bdCompleted = false;

    public int extPercentCompleted = 0;
    public boolean extCompleted = false;

    public long startTime() { return startTime; }
    public long bdEndTime() { return basicEndTime; }
    public long endTime() { return endTime; }

    public boolean discoveryCompleted() { return discoveryCompleted; }

    public boolean pingsCalculated() { return pingParsedConfig; }

    public int pingNumHosts() { return pingNumHosts; }

    public int pingNumConfiguredSubnets() { return pingNumConfiguredSubnets; }
    public int pingNumConfiguredSubnetsCompleted() { return pingNumConfiguredSubnetsCompleted; }
    public boolean pingAreConfiguredSubnetsCompleted() {
        // Equal counts mean done, so a state with no configured subnets counts as completed.
        if (pingNumConfiguredSubnets == pingNumConfiguredSubnetsCompleted)
            return true;

        return false;
    }

    public int pingNumConfiguredAddresses() { return pingNumConfiguredAddresses; }
    public int pingNumConfiguredAddressesCompleted() {
        if (pingAreConfiguredSubnetsCompleted())
            return pingNumConfiguredAddressesCompleted;

        // While configured subnets are still in progress, the current subnet's finished addresses
        // are added on top of the configured total.
        return pingNumConfiguredAddressesCompleted + pingNumAddressesCompletedInCurrentSubnet;
    }

    public int pingPercentConfiguredAddressesCompleted() {
        int completed = pingNumConfiguredAddressesCompleted();
        int total = pingNumConfiguredAddresses();

        if (total == 0)
            return 0;

        // Integer division truncates: 37 of 120 gives 30, and with no addresses the result is 0
        // rather than a division by zero.
        return ((completed * 100) / total);
    }

    public int pingNumExpansionSubnets() { return pingNumExpansionSubnets; }
    public int pingNumExpansionSubnetsCompleted() { return pingNumExpansionSubnetsCompleted; }
    public boolean pingAreExpansionSubnetsCompleted() {
        if (pingNumExpansionSubnets == pingNumExpansionSubnetsCompleted)
            return true;

        return false;
    }

    public int pingNumExpansionAddresses() { return pingNumExpansionAddresses; }
    public int pingNumExpansionAddressesCompleted() {
        // Before the configured subnets are done, the current subnet's progress belongs to the
        // configured count, so it is left out here.
        if (!pingAreConfiguredSubnetsCompleted())
            return pingNumExpansionAddressesCompleted;

        return pingNumExpansionAddressesCompleted + pingNumAddressesCompletedInCurrentSubnet;
    }

    public int pingPercentExpansionAddressesCompleted() {
        int completed = pingNumExpansionAddressesCompleted();
        int total = pingNumExpansionAddresses();

        if (total == 0)
            return 0;

        return ((completed * 100) / total);
    }

    public boolean bdCompleted() { return bdCompleted; }
    public int bdPercentCompleted() { return bdPercentCompleted; }

    public boolean extCompleted() { return extCompleted; }
    public int extPercentCompleted() { return extPercentCompleted; }


}  // end class AtiIPDProgressState
