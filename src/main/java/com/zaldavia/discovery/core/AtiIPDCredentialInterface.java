package com.zaldavia.discovery.core;

import com.zaldavia.discovery.utils.utils.AtiNetConfCredential;
import com.zaldavia.discovery.utils.utils.AtiSNMPCredential;
import com.zaldavia.discovery.utils.utils.AtiVMWareCredential;

public interface AtiIPDCredentialInterface {
    public void addSNMPCredential(String address, AtiSNMPCredential credential);

    /**
     * returns the SNMP credential for the given address and version.
     *
     * @param  address device IP address to find the credential for.
     * @param  version the SNMP version the credential is wanted for.
     *
     * @return  the SNMP credential
     */

    public AtiSNMPCredential getSNMPCredential(String address, int version);


    /**
     * used to add a new NETCONF credential for the specified IP address.
     *
     * @param  address device IP address for the to-be-added credential
     * @param  credential the credential to add
     */
    public void addNetConfCredential(String address, AtiNetConfCredential credential);

    /**
     * returns the NETCONF credential for the given address and version.
     *
     * @param  address the IP address to find the credential for
     * @param  version the version the credential is wanted for.
     *
     * @return  the NETCONF credential
     */

    public AtiNetConfCredential getNetConfCredential(String address, int version);

    public void addVMWareCredential(String address, AtiVMWareCredential credential);

    public AtiVMWareCredential getVMWareCredential(String address, int version);

    /**
     * initializes the credential interface.
     *
     * @return  true if things were initialized ok
     */
    public boolean initialize();


    /**
     * saves changes made to credentials to a persistent data store.
     */
    public void save();
};
