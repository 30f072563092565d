package com.zaldavia.discovery.core;

public interface AtiIPDCommunityStringInterface {

    /**
     * initializes the community string interface.  {@link #save()} should be called prior to termination of the
     * application so that any changes to community strings are kept.
     *
     * @return  true if things were initialized ok
     * @see  #save()
     */

    public boolean initialize();

    /**
     * returns the appropriate community string for the given address and requested version.
     *
     * @param  address the IP address to find the community string for
     * @param  version an SNMP version code indicating which version of SNMP we want the credential for.
     *
     * @return  the community string or null if not found.
     */

    public String credential(String address, int version);

    /**
     * returns the last known SNVMP version number for the given address.  this number can be used later to make a
     * call to {@link #credential(String, int)}
     *
     * @param  address device IP address to find the preferred (latest) version of SNMP for.
     *
     * @return  the SNMP version 1,2, or 3 represented by this host, 0 if host does not support SNMP
     */

    public int preferredVersion(String address);

    /**
     * used to add a new community string for the specified IP address and version.
     *
     * @param  address device IP address for the to-be-added community string
     * @param  version an SNMP version code indicating which version this credential is for.
     * @param  credential the community string to add
     */
    public void addCredential(String address, String credential, int version);


    /**
     * saves changes made to community strings through {@link #addCredential(String, String, int)} to a persistent data
     * store.
     */
    public void save();
};
