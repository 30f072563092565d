package com.zaldavia.discovery.atmDiscovery;

import com.zaldavia.discovery.domain.AtiIPDManagedObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

class AtmSwitch  {

	/* ---- Instance Variables ---- */
    /** The name of the ATM device. */
    private String nodeName;
    /** IP address(es) for this device */
    private Vector<String> ips;
    /** A map of all ATM interfaces for this ATM device, keyed by index */
    private HashMap<Integer,AtmInterface> atmInterfacesByIndex;
    /** A map of all ATM interfaces for this ATM device, keyed by name */
    private HashMap<String,AtmInterface> atmInterfacesByName;
    /** The sysName of the ATM device, or null */
    private String sysName;
    /** The vendor extension for this ATM device, or null */
    private AtiATMVendorExtension vendorExtension;

    /* ---- Constructors ---- */


    public AtmSwitch(String nodeName) {
        this.nodeName = nodeName;
        atmInterfacesByIndex = new HashMap<Integer,AtmInterface>();
        atmInterfacesByName  = new HashMap<String,AtmInterface>();
        ips = new Vector<String>();
        AtiATMProcessor.debugFlag = (AtiIPDManagedObject.counter == 0) ? AtiATMProcessor.debugFlag : ++AtiATMProcessor.debugFlag;
    }


    /* ---- Access Methods ---- */

    public String getNodeName() {
        return this.nodeName;
    }
    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
    public Iterator<String> getIps() {
    	return ips.iterator();
    }
    public boolean hasAtmInterfaceForIndex(int index) {
        return (atmInterfacesByIndex.get(new Integer(index)) != null);
    }
    public Iterator<AtmInterface> getAtmInterfaces() {
        return atmInterfacesByIndex.values().iterator();
    }
    /** Create if needed, and initialize AtmInterface by index */
    public AtmInterface createAtmInterface(int index) {
        AtmInterface ai = atmInterfacesByIndex.get(new Integer(index));
        if (ai == null) {
            ai = new AtmInterface(this, index);
            atmInterfacesByIndex.put(new Integer(index), ai);
        }
        return ai;
    }
    /** Return AtmInterface by index */
    public AtmInterface getAtmInterfaceByIndex(int index) {
        return atmInterfacesByIndex.get(new Integer(index));
    }


    public AtmInterface getAtmInterfaceByName(String ifName) {
        return atmInterfacesByName.get(ifName);
    }


    public String getSysName() {
        return sysName;
    }
    public AtiATMVendorExtension getVendorExtension() {
    	return vendorExtension;
    }

    /** set AtmInterface by ifName */
    public void setAtmInterfaceByName(String ifName, AtmInterface atmInterface) {
        atmInterfacesByName.put(ifName, atmInterface);
    }

    public void setIps(Vector<String> ips) {
    	this.ips = ips;
    }
    public void setSysName(String sysName) {
        this.sysName = sysName;
    }
    public void setVendorExtension(AtiATMVendorExtension e) {
    	this.vendorExtension = e;
    }
}
