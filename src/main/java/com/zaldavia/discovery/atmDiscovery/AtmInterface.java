package com.zaldavia.discovery.atmDiscovery;

class AtmInterface {

	/* ---- Instance Variables ---- */
    /** The node that this ATM interface belongs to */
    private AtmSwitch atmDevice;
    /** The index of this interface within that node */
    private int index;
    /** the ifType (SNMP-level) of this interface */
    private int ifType;
    /** the ifPhysAddress of this interface */
    private String ifPhysAddress;
    /** the ifName of this interface */
    private String ifName;
    /* ---- RFC1695 Neighbor Info ---- */
    /** The IP address of this interface's neighbor */
    private String rfc1695NeighborIp;
    /** The ifName of this interface's neighbor */
    private String rfc1695NeighborIfName;

    /* ---- PNNI Links & Neighbor Info ---- */
    /** The pnniIfNodeId of this interface */
    private String pnniIfNodeId;
    /** The pnniIfPortId for this interface */
    private long pnniIfPortId;
    /** The remote node ID for this interface's neighbor (if PNNI is enabled) */
    private String pnniLinkRemoteNodeId;
    /** The remote port ID for the remote node ID for this interface's neighbor */
    private long pnniLinkRemotePortId;
    /** The neighbor interface that we are attached to */
    private AtmInterface neighborInterface;

    /* ---- Public Accessor Methods ---- */

    public int getIndex() {
      return index;
    }
    public int getIfType() {
      return ifType;
    }
    public void setIfType(int ifType) {
      this.ifType = ifType;
    }
    public String getIfName() {
      return ifName;
    }
    public void setIfName(String ifName) {
      this.ifName = ifName;
    }
    public String getIfPhysAddress() {
        return ifPhysAddress;
      }
      public void setIfPhysAddress(String ifPhysAddress) {
        this.ifPhysAddress = ifPhysAddress;
    }
    public String getRfc1695NeighborIp() {
      return rfc1695NeighborIp;
    }
    public void setRfc1695NeighborIp(String rfc1695NeighborIp) {
      this.rfc1695NeighborIp = rfc1695NeighborIp;
    }
    public String getRfc1695NeighborIfName() {
      return rfc1695NeighborIfName;
    }
    public void setRfc1695NeighborIfName(String rfc1695NeighborIfName) {
      this.rfc1695NeighborIfName = rfc1695NeighborIfName;
    }

    /** Returns true if this neighbor is non-null */
    public boolean hasNeighbor() {
      return (neighborInterface != null);
    }

    /* ---- Class Methods ---- */
    /** Return true if this ifType (RFC1695) is for ATM */
    public static final boolean isATM(int ifType) {
      return (ifType == 0x25) ||
             (ifType == 0x31) ||
             (ifType == 0x3b) ||
             (ifType == 0x3c) ||
             (ifType == 0x3d) ||
             (ifType == 0x86);
    }

    /* ---- Constructors ---- */

    protected AtmInterface(AtmSwitch atmSwitch, int index) {
      atmDevice = atmSwitch;
      this.index = index;
      ifType = 0;
      ifPhysAddress = "";
    }

    public AtmSwitch getAtmDevice() {
      return atmDevice;
    }
    public AtmInterface getNeighborInterface() {
        return neighborInterface;
    }
    public String getPnniIfNodeId() {
      return pnniIfNodeId;
    }
    public long getPnniIfPortId() {
      return pnniIfPortId;
    }
    public String getPnniLinkRemoteNodeId() {
      return pnniLinkRemoteNodeId;
    }
    public long getPnniLinkRemotePortId() {
      return pnniLinkRemotePortId;
    }
    /** Set the neighbor interface and if no reverse linking reverse link to us */
    public void setNeighborInterface(AtmInterface neighborInterface) {
        this.neighborInterface = neighborInterface;
        if (!this.neighborInterface.hasNeighbor()) {
            this.neighborInterface.setNeighborInterface(this);
        }
    }
    public void setPnniIfNodeId(String pnniIfNodeId) {
      this.pnniIfNodeId = pnniIfNodeId;
    }
    public void setPnniIfPortId(long pnniIfPortId) {
      this.pnniIfPortId = pnniIfPortId;
    }
    public void setPnniLinkRemoteNodeId(String pnniLinkRemoteNodeId) {
      this.pnniLinkRemoteNodeId = pnniLinkRemoteNodeId;
    }
    public void setPnniLinkRemotePortId(long pnniLinkRemotePortId) {
      this.pnniLinkRemotePortId = pnniLinkRemotePortId;
    }
}
