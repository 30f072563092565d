/*
 * Collects the String names shared across discovery code: entity types (ENT_), relationships
 * (REL_), attribute keys (mostly ATTR_, plus the LAG_ group), ping methods, subnet and connection
 * types, shipment descriptors, statistics keys and discard reasons. The interface holds nothing
 * but constants, which Java makes implicitly public, static and final, so a class can implement it
 * to use the names unqualified or refer to them as AtiFactoryNames.X. Each value is a compile-time
 * constant that is copied into calling classes when they compile, so changing one here reaches
 * only code that is recompiled. String.equals is case-sensitive, so any match depends on the exact
 * value, not on the constant's name.
 */
package com.zaldavia.discovery.factory;

public interface AtiFactoryNames {
	/**
	 * Entity type names start with a capital letter, and several values spell out what the
	 * constant abbreviates. For example, ENT_LSI is "LSInterface", ENT_SI is "ServiceInstance" and
	 * ENT_PWVC is "PWVirtualCircuit", so code that builds or compares these names has to use the
	 * value.
	 */
	public static final String ENT_BOARD="Board";
	public static final String ENT_INTERFACE="Interface";
	public static final String ENT_IPSTACK="IPStack";
	public static final String ENT_NODE="Node";
	public static final String ENT_OS="OS";
	public static final String ENT_PORT="Port";
	public static final String ENT_PROGRAM="Program";
	public static final String ENT_SHELF="Shelf";
	public static final String ENT_SNMP_CREDENTIAL="SNMPCredential";
	public static final String ENT_SUBNET="Subnet";
	public static final String ENT_VCENDPOINT="VCEndpoint";
	public static final String ENT_VIRTUALIPSTACK="VirtualIPStack";
	public static final String ENT_VIRTUALROUTER="VirtualRouter";
	public static final String ENT_VLAN="VLAN";
	public static final String ENT_CONTROLLER="Controller";
	public static final String ENT_CPU="CPU";
	public static final String ENT_DISKPARTITION="DiskPartition";
	public static final String ENT_DRIVE="Drive";
	public static final String ENT_FAN="Fan";
	public static final String ENT_FILESYSTEM="FileSystem";
	public static final String ENT_MEMORY="Memory";
	public static final String ENT_POWERSOURCE="PowerSource";
	public static final String ENT_LDPPEER="LDPPeer";
	public static final String ENT_LS="LS";
	public static final String ENT_LSI="LSInterface";
	public static final String ENT_LSP="LSP";
	public static final String ENT_PWVC="PWVirtualCircuit";
	public static final String ENT_VRF="VRF";
	public static final String ENT_VRFI="VRFInterface";
	public static final String ENT_VRFRT="VRFRouteTarget";
	public static final String ENT_VPN="VPN";
	public static final String ENT_VPNI="VPNInterface";
	public static final String ENT_VPNRT="VPNRouteTarget";
	public static final String ENT_L2VPN="L2VPN";
	public static final String ENT_L2VPNI="L2VPNInterface";
	public static final String ENT_L2VPNRT="L2VPNRouteTarget";
	/**
	 * The value carries an L2 prefix that the constant name lacks, as do ENT_VPLSI and ENT_VPLSRT,
	 * so a comparison against plain "VPLS" would not match this entity.
	 */
	public static final String ENT_VPLS="L2VPLS";
	public static final String ENT_VPLSI="L2VPLSInterface";
	public static final String ENT_VPLSRT="L2VPLSRouteTarget";
	public static final String ENT_SI="ServiceInstance";
	public static final String ENT_BGPGROUP="BGPGroup";
	public static final String ENT_BGPPEER="BGPPeer";
	public static final String ENT_OSPF="OSPF";
	public static final String ENT_OSPFINT="OSPFInterface";
	public static final String ENT_OSPFNEIGHBOR="OSPFNeighbor";
	public static final String ENT_ISIS="ISIS";
	public static final String ENT_ISISINT="ISISInterface";
	public static final String ENT_ISISADJ="ISISAdjacency";
	public static final String ENT_BFDEP="BFDEndpoint";
	/**
	 * The three LAG entity values differ in style: "LinkAggregation" and "LinkAggregator" spell
	 * out Link, while "LagInterface" keeps the short form.
	 */
	public static final String ENT_LAG_AGGREGATION="LinkAggregation";
	public static final String ENT_LAG_AGGREGATOR="LinkAggregator";
	public static final String ENT_LAG_INTERFACE="LagInterface";
	public static final String ENT_VIRTUALMACHINE="VirtualMachine";
	public static final String ENT_VMWARE_HOSTSYSTEM="VMWareHostSystem";
	public static final String ENT_VMWARE_DATACENTER="VMWareDataCenter";
	public static final String ENT_VMWARE_DATASTORE="VMWareDataStore";
	public static final String ENT_VMWARE_NETWORKSTORAGE="VMWareNetworkStorage";
	
	/**
	 * Most attribute keys start in lower case, unlike entity names. The exceptions that start with
	 * a capital are ATTR_MAC, ATTR_VRID, ATTR_VPNID, the six PW keys, ATTR_CFM_MDINDEX and
	 * ATTR_CFM_MDLEVEL.
	 */
	public static final String ATTR_NUM_CPU="numCPU";
	/**
	 * This differs from the value of ENT_MEMORY only by its first letter. Because equals is
	 * case-sensitive, "memory" and "Memory" are distinct strings, and neither constant can stand
	 * in for the other.
	 */
	public static final String ATTR_MEMORY="memory";
	public static final String ATTR_GUEST_OS="guestOS";
	public static final String ATTR_UUID="uuid";
	
	
	/**
	 * The CFM entity values spell out the MD, MA and MEP abbreviations used in the constant names.
	 */
	public static final String ENT_CFM_MD="MaintenanceDomain";
	public static final String ENT_CFM_MA="MaintenanceAssociation";
	public static final String ENT_CFM_MEP="MaintenanceEndPoint";
	
	// Relationship names
	public static final String REL_USES="uses";
	/**
	 * This entity name sits among the relationship constants. Its value is capitalised like the
	 * other ENT_ values, whereas every REL_ value here starts in lower case.
	 */
	public static final String ENT_SNMP_STATS="SNMPStats";
	public static final String REL_ACCESS="access";
	public static final String REL_CONTAINS="contains";
	/**
	 * This holds the same string as ATTR_INTERFACE, so the value alone does not tell a
	 * relationship from an attribute key; only the place where it is used tells them apart.
	 */
	public static final String REL_INTERFACE="interface";
	public static final String REL_SUPPORTS="supports";
	public static final String REL_GROUPS="groups";
	public static final String REL_VLANMEMBER="vlanMember";
	public static final String REL_CONTROLS="controls";
	public static final String REL_DISKPARTITION="diskPartition";
	public static final String REL_FILEPARTITION="filePartition";
	public static final String REL_VIRTUALCONNECTION="virtualConnection";
	public static final String REL_ONETOONE="oneToOne";
	public static final String REL_ONETOMANY="oneToMany";
	public static final String REL_ATMCONNECTION="atmConnection";
	public static final String REL_MIRRORS="mirrors";
	public static final String REL_CONNECTS="connects";
	
	/**
	 * The prefix "z_" begins exactly five other values here: ATTR_DISCOVERYIP, ATTR_PING_METHOD,
	 * ATTR_REMOTE_DISCOVERYIP, ATTR_REMOTE_DISCOVERYMAC and ATTR_RESPONDING_IP. A
	 * startsWith(DYNAMIC_ATTR) test therefore picks out those keys and no other constant in this
	 * interface.
	 */
	public static final String DYNAMIC_ATTR="z_";
	public static final String ATTR_ADDRESS="address";
	public static final String ATTR_ADMINSTATUS="adminStatus";
	public static final String ATTR_ALIAS="alias";
	public static final String ATTR_BOTTOMINDEX="bottomIndex";
	public static final String ATTR_BPINDEX="bpIndex";
	public static final String ATTR_BUILD="build";
	public static final String ATTR_CAPABILITIES="capabilities";
	public static final String ATTR_CAPACITY="capacity";
	public static final String ATTR_CLUSTER="cluster";
	public static final String ATTR_COMMUNITY="community";
	public static final String ATTR_CONNECTIONID="connectionId";
	public static final String ATTR_CONNECTIONTYPE="connectionType";
	public static final String ATTR_CONNECTOR="connector";
	public static final String ATTR_CONTACT="contact";
	public static final String ATTR_CONTAININGNODE="containingNode";
	public static final String ATTR_CREDENTIALS="credentials";
	public static final String ATTR_DESCRIPTION="description";
	public static final String ATTR_DIRECTION="direction";
	/**
	 * The z_ prefix is written into this literal rather than built from DYNAMIC_ATTR. Editing
	 * DYNAMIC_ATTR would leave this key and the other z_ keys unchanged, and they would no longer
	 * start with it.
	 */
	public static final String ATTR_DISCOVERYIP="z_discoveryIP";
	public static final String ATTR_DOMAIN="domain";

	public static final String ATTR_DNS="dns";
	public static final String ATTR_DNSIP="dnsIP";
	
	/**
	 * This value is all lower case, unlike the camel case of its neighbours, so "engineId" would
	 * not match it.
	 */
	public static final String ATTR_ENGINEID="engineid";

	public static final String ATTR_FOUNDVIAST="foundViaST";
	public static final String ATTR_FQDN="fqdn";

	public static final String ATTR_GRPNUMBER="grpNumber";
	/**
	 * The value starts with capitals and ends in lower case, "VRid", and any match needs that
	 * exact spelling.
	 */
	public static final String ATTR_VRID="VRid";
	
	public static final String ATTR_HASBATTERY="hasBattery";
	public static final String ATTR_HIGHSPEED="highSpeed";
	public static final String ATTR_HOPS="hops";
	public static final String ATTR_IFADDRESS="ifAddress";
	public static final String ATTR_IFALIAS="ifAlias";
	public static final String ATTR_IFINDEX="ifIndex";
	public static final String ATTR_IFNAME="ifName";
	public static final String ATTR_IFTYPE="ifType";
	public static final String ATTR_INDEX="index";
	public static final String ATTR_INTERFACE="interface";
	public static final String ATTR_INTINDEX="intIndex";
	public static final String ATTR_LAGINDEXES="lagIndexes";
	public static final String ATTR_LEVEL="level";
	public static final String ATTR_LLDP_CHASSIS_ID="lldpChassisId";
	public static final String ATTR_LOCAL_IFINDEX="localIfIndex";
	public static final String ATTR_LOCATION="location";
	
	/**
	 * This is the same string as TYPE_MAC, so a bare "MAC" can be either an attribute key or a
	 * connection type.
	 */
	public static final String ATTR_MAC="MAC";
	public static final String ATTR_MANAGEMENTDOMAIN="managementDomain";
	public static final String ATTR_MASK="mask";
	
	public static final String ATTR_NAME="name";
	
	public static final String ATTR_OID="oid";
	public static final String ATTR_OPERSTATUS="operStatus";
	public static final String ATTR_OUTLETNAME="outletName";
	public static final String ATTR_OVERINDEX="overIndex";
	public static final String ATTR_OVERINDEXES="overIndexes";
	
	public static final String ATTR_PING_METHOD="z_pingMethod";
	public static final String ATTR_PORT="port";
	public static final String ATTR_PROTOCOL="protocol";
	
	public static final String ATTR_REMOTE_ADDRESS="remoteAddress";
	public static final String ATTR_REMOTE_ADDRESSES="remoteAddresses";
	/**
	 * The lower-case b in "remotebpIndex" does not follow the camel case of ATTR_BPINDEX.
	 * ATTR_REMOTE_IFINDEX below is spelled "remoteifIndex" the same way, while
	 * ATTR_REMOTE_SNMPINDEX uses "remoteSnmpIndex".
	 */
	public static final String ATTR_REMOTE_BPINDEX="remotebpIndex";
	public static final String ATTR_REMOTE_DISCOVERYIP="z_remoteDiscoveryIP";
	public static final String ATTR_REMOTE_DISCOVERYMAC="z_remoteDiscoveryMAC";
	public static final String ATTR_REMOTE_IFINDEX="remoteifIndex";
	public static final String ATTR_REMOTE_MAC="remoteMAC";
	public static final String ATTR_REMOTE_SNMPINDEX="remoteSnmpIndex";
	public static final String ATTR_REMOTE_SYSNAME="remoteSysName";
	public static final String ATTR_RESPONDING_IP="z_respondingIP";
	public static final String ATTR_ROUTED_VLANID="routedVlanID";
	
	public static final String ATTR_SERIAL="serial";
	public static final String ATTR_SIZE="size";
	public static final String ATTR_SLOT="slot";
	public static final String ATTR_SNMPINDEX="snmpIndex";
	public static final String ATTR_SNMPVERSION="snmpVersion";
	public static final String ATTR_SPECIFICTYPE="specificType";
	public static final String ATTR_SPEED="speed";
	public static final String ATTR_STATE="state";
	public static final String ATTR_SUBIFINDEX="subIfIndex";
	public static final String ATTR_SUBNET="subnet";
	public static final String ATTR_SUSPICIOUS="suspicious";
	public static final String ATTR_SYSDESCR="sysDescr";
	public static final String ATTR_SYSNAME="sysName";
	public static final String ATTR_SYSOBJECTID="sysObjectID";
	
	public static final String ATTR_TYPE="type";
	
	public static final String ATTR_UNKNOWNCONNECTION="unknownConnection";
	
	public static final String ATTR_VCI="vci";
	public static final String ATTR_VERSION="version";
	public static final String ATTR_VENDOR="vendor";
	public static final String ATTR_VLANNAME="vlanName";
	public static final String ATTR_VPC="vPC";
	public static final String ATTR_VPI="vpi";

	/* per user credential attributes for version 3 snmp */
	public static final String ATTR_V3_USERNAME="userName";
	/**
	 * Like the user name key, these SNMP v3 keys carry no version marker in their values.
	 * "context" and "userName" look the same as any other attribute key with those names.
	 */
	public static final String ATTR_V3_CONTEXT="context";
	public static final String ATTR_V3_AUTHPROTOCOL="authProtocol";
	public static final String ATTR_V3_PRIVPROTOCOL="privProtocol";
	public static final String ATTR_V3_AUTHPWD="authPwd";
	public static final String ATTR_V3_PRIVPWD="privPwd";
	
	public static final String ATTR_ZONE_INDEX="zoneIndex";
	public static final String ATTR_PREFIX_LTH="prefixLength";
	public static final String ATTR_SCOPE="scope";
	
	/* VPN Connector Attributes */
	public static final String ATTR_BANDWIDTH="bandwidth";
	public static final String ATTR_CLASSIFICATION="classification";
	/**
	 * The values expand the abbreviated constant names: DISTPROTS is "distProtocols" and LETYPE is
	 * "labelEdgeType".
	 */
	public static final String ATTR_DISTPROTS="distProtocols";
	public static final String ATTR_EGRESS_IP="egressIP";
	public static final String ATTR_INGRESS_IP="ingressIP";
	public static final String ATTR_LETYPE="labelEdgeType";
	public static final String ATTR_LOCAL_LDPADDRESS="localLDPAddress";
	public static final String ATTR_LOCAL_LS="localLS";
	public static final String ATTR_MPLSLSRID="mplsLSRId";
	public static final String ATTR_PATH="path";
	
	public static final String ATTR_PERPLATFORM="perPlatform";
	public static final String ATTR_PERINTERFACE="perInterface";
	
	public static final String ATTR_RAWNAME="rawName";
	/**
	 * ATTR_RD spells out "routeDistinguisher", while ATTR_RT below keeps the short "rt", so the
	 * two do not follow one pattern.
	 */
	public static final String ATTR_RD="routeDistinguisher";
	public static final String ATTR_REMOTE_LDPADDRESS="remoteLDPAddress";
	public static final String ATTR_REMOTE_LS="remoteLS";
	public static final String ATTR_RT="rt";
	public static final String ATTR_RTTYPE="rtType";
	
	public static final String ATTR_SESSION_EXIST="sessionExist";
	/**
	 * The session keys mostly drop the session word from their values: ATTR_SESSION_ROLE is "role"
	 * and ATTR_SESSION_KEEP is "keepAlive", while ATTR_SESSION_EXIST keeps "sessionExist".
	 */
	public static final String ATTR_SESSION_ROLE="role";
	public static final String ATTR_SESSION_KEEP="keepAlive";
	public static final String ATTR_TCPPORT="tcpPort";
	public static final String ATTR_UDPPORT="udpPort";
	public static final String ATTR_TARGETED="targetedPeer";
	public static final String ATTR_VPNID="VPNId";
	
	/**
	 * The PW keys are all upper case, unlike the camel case used for most other attribute keys.
	 */
	public static final String ATTR_PWVCID="PWVCID";
	public static final String ATTR_PWVCIFINDEX="PWVCIFINDEX";
	/**
	 * The value leaves out the VC that the constant name contains: it is "PWPORTIFINDEX", not
	 * "PWVCPORTIFINDEX".
	 */
	public static final String ATTR_PWVCPORTIFINDEX="PWPORTIFINDEX";
	public static final String ATTR_PWVLAN="PWVLAN";
	public static final String ATTR_PWSI="PWSI";
	public static final String ATTR_PWDERIVEDIFINDEX="PWDERIVEDIFINDEX";
	
	/**
	 * Service instance keys drop the SI prefix from their values; for example, ATTR_SI_BD is
	 * "bridgeDomain".
	 */
	public static final String ATTR_SI_EVCINDEX="evcIndex";
	public static final String ATTR_SI_FWDTYPE="fwdType";
	public static final String ATTR_SI_BD="bridgeDomain";
	public static final String ATTR_SI_PVLAN_BEGIN="pVLANBegin";
	public static final String ATTR_SI_PVLAN_END="pVLANEnd";
	public static final String ATTR_SI_SVLAN_BEGIN="sVLANBegin";
	public static final String ATTR_SI_SVLAN_END="sVLANEnd";
	
	/* BGP and OSPF */
	public static final String ATTR_AREAID="areaId";
	public static final String ATTR_BGPID="bgpId";
	public static final String ATTR_BGPVERSION="bgpVersion";
	public static final String ATTR_BGPAS="bgpAS";
	public static final String ATTR_FORWARD_V4="forwardV4";
	public static final String ATTR_FORWARD_V6="forwardV6";
	public static final String ATTR_HELLO="hello";
	public static final String ATTR_LOCAL_BGPADDRESS="localBGPAddress";
	public static final String ATTR_LOCAL_OSPFINDEX="localOSPFIndex";
	public static final String ATTR_LOCAL_OSPFADDRESS="localOSPFAddress";
	public static final String ATTR_LOCAL_PORT="localPort";
	public static final String ATTR_REMOTE_BGPAS="remoteBGPAS";
	public static final String ATTR_REMOTE_BGPADDRESS="remoteBGPAddress";
	public static final String ATTR_REMOTE_BGPID="remoteBGPID";
	public static final String ATTR_REMOTE_ROUTERID="remoteRouterId";
	public static final String ATTR_REMOTE_OSPFINDEX="remoteOSPFIndex";
	public static final String ATTR_REMOTE_OSPFADDRESS="remoteOSPFAddress";
	public static final String ATTR_REMOTE_PORT="remotePort";
	public static final String ATTR_ROUTERID="routerId";
	
	/**
	 * The ISIS values spell out the abbreviations: EXTCIRCID is "extendedCircuitId" and
	 * CIRCUITLEVEL is "circuitLevelType".
	 */
	public static final String ATTR_ISISEXTCIRCID="extendedCircuitId";
	public static final String ATTR_ISISCIRCUITLEVEL="circuitLevelType";

	/**
	 * The BFD discriminator keys follow the local/remote pairing used by the BGP and OSPF keys
	 * above.
	 */
	public static final String ATTR_LOCAL_BFDDISC="localDiscriminator";
	public static final String ATTR_REMOTE_BFDDISC="remoteDiscriminator";
	public static final String ATTR_REMOTE_BFDADDRESS="remoteBFDAddress";
	
	/* LAG discovery */
	public static final String LAG_PARTNER_SYSID="partnerSystemId";
	/**
	 * The LAG keys lack the ATTR_ prefix but hold lower camel case values in attribute style.
	 * LAG_PARTNER_INDEX is "partnerLocalIndex", not "partnerIndex".
	 */
	public static final String LAG_SYSID="systemId";
	public static final String LAG_LOCAL_IP="localIP";
	public static final String LAG_LOCAL_INDEX="localIndex";
	public static final String LAG_PARTNER_INDEX="partnerLocalIndex";
	
	/* QOS */
	public static final String ENT_TRAFFIC_POLICER="TrafficPolicer";
	/**
	 * This group mixes entity names, ENT_TRAFFIC_POLICER and ENT_TRAFFIC_POLICERINTERFACE, with
	 * the attribute keys ATTR_BURST and ATTR_SHAPING.
	 */
	public static final String ATTR_BURST="burst";
	public static final String ATTR_SHAPING="shaping";
	public static final String ENT_TRAFFIC_POLICERINTERFACE="TrafficPolicerInterface";
	
	/* CFM */
	public static final String ATTR_CFM_MDINDEX="MDIndex";
	/**
	 * MDIndex and MDLevel start with a capital, while the remaining CFM keys start in lower case.
	 */
	public static final String ATTR_CFM_MDLEVEL="MDLevel";
	public static final String ATTR_CFM_LOCAL_MA_INDEX="localMAIndex";
	public static final String ATTR_CFM_LOCAL_MEP_INDEX="localMEPIndex";
	public static final String ATTR_CFM_SERVICE_NAME="serviceName";
	public static final String ATTR_CFM_LOCAL_DIRECTION="localDirection";
	public static final String ATTR_CFM_REMOTE_MA_INDEX="remoteMAIndex";
	public static final String ATTR_CFM_REMOTE_MEP_INDEX="remoteMEPIndex";
	
	/******************************
	 *   Ping types (per node) 
	 ******************************/
	public static final String PING_TYPE_ARP="ARP";
	/**
	 * PING_TYPE_ARP holds "ARP", the same string as TYPE_ARP among the connection types, and
	 * PING_TYPE_ICMP holds "ping" rather than "ICMP". The values, not the names, decide a match.
	 */
	public static final String PING_TYPE_ASSUME="assume";
	public static final String PING_TYPE_HF="hostFile";
	public static final String PING_TYPE_ICMP="ping";
	public static final String PING_TYPE_PORT="portTest";
	public static final String PING_TYPE_RT="routingTable";
	public static final String PING_TYPE_SEED="seedRouter";
	
	/***************************
	 *     Subnet Types 
	 ***************************/
	public static final String TYPE_WANCLOUD="WANCLOUD";
	/**
	 * Subnet types are upper case. TYPE_UNKNOWN is "UNKNOWN", a different string from the
	 * connection type TYPE_UNDEFINED, "undefined".
	 */
	public static final String TYPE_LANCLOUD="LANCLOUD";
	public static final String TYPE_WANDIRECT="WANDIRECT";
	public static final String TYPE_LANDIRECT="LANDIRECT";
	public static final String TYPE_LANINDIRECT="LANINDIRECT";
	public static final String TYPE_UNKNOWN="UNKNOWN";
	
	// CONNECTION TYPES
	public static final String TYPE_CEF="CEF";
	/**
	 * Connection types are upper case apart from TYPE_UNDEFINED. TYPE_ARP and TYPE_MAC share their
	 * values with PING_TYPE_ARP and ATTR_MAC.
	 */
	public static final String TYPE_CDP="CDP";
	public static final String TYPE_FDP="FDP";
	public static final String TYPE_ARP="ARP";
	public static final String TYPE_CEF_ARP="CEF_ARP";
	public static final String TYPE_CDP_STACK="CDP_STACK";
	public static final String TYPE_ARPSWRT="ARPSWRT";
	public static final String TYPE_LAG="LAG";
	public static final String TYPE_CDPLAG="CDPLAG";
	public static final String TYPE_LLDP="LLDP";
	public static final String TYPE_CFM="CFM";
	public static final String TYPE_UNDEFINED="undefined";
	public static final String TYPE_GVRP="GVRP";
	public static final String TYPE_EDP="EDP";
	public static final String TYPE_MAC="MAC";
	public static final String TYPE_L3="L3";
	
	// SHIPMENT DESCRIPTORS
	public static final String SHIPMENT_STATS="stats";
	/**
	 * Shipment descriptors are lower camel case strings. Three of the five L2 descriptors carry a
	 * layer2 prefix; SHIPMENT_L2_UNCONNECTEDIPS is "unconnectedIPs" and SHIPMENT_L2_VLANGROUPS is
	 * the singular "vlanGroup", both without it.
	 */
	public static final String SHIPMENT_BASIC="basicNode";
	public static final String SHIPMENT_L2_CONNECTIONS="layer2Connections";
	public static final String SHIPMENT_L2_DUMBREPEATER="layer2DumbRepeater";
	public static final String SHIPMENT_L2_UNCONNECTEDIPS="unconnectedIPs";
	public static final String SHIPMENT_L2_VLANGROUPS="vlanGroup";
	public static final String SHIPMENT_L2_MACS="layer2MACs";
	
	public static final String SHIPMENT_L3_CONNECTIONS="layer3Connections";
	public static final String SHIPMENT_L3_SUBNETGROUPING="layer3SubnetGrouping";
	public static final String SHIPMENT_VMWARE_DC="vmwareDataCenter";
	public static final String SHIPMENT_ATMCONNECTIONS="atmConnections";
	public static final String SHIPMENT_FEXCONNECTIONS="fexConnections";
	
	public static final String STATS_SKIPPED_SUBNETS="skippedSubnets";
	public static final String STATS_PING_TIMEOUTS="pingTimeouts";
	public static final String STATS_DISCARDS="discards";
	public static final String STATS_MULTINODES="multiNodes";
	
	/**
	 * The discard reason values are fuller than the constant names: DISCARD_REASON_IFCOUNT is
	 * "interfaceCount", and DISCARD_REASON_SUSPICIOUS is "suspiciousIP", not the "suspicious" of
	 * ATTR_SUSPICIOUS.
	 */
	public static final String DISCARD_REASON_TIMEOUT="timeout";
	public static final String DISCARD_REASON_SYSNAME_NOMATCH="sysNameNoMatch";
	public static final String DISCARD_REASON_SYSNAME_DUP="sysNameDuplicate";
	public static final String DISCARD_REASON_OIDKEY_DUP="oidKeyDuplicate";
	public static final String DISCARD_REASON_IFCOUNT="interfaceCount";
	public static final String DISCARD_REASON_BADOID="badOID";
	public static final String DISCARD_REASON_VSP_REJECT="vspReject";
	public static final String DISCARD_REASON_IFTYPE_REJECT="ifTypeReject";
	public static final String DISCARD_REASON_BROADCAST="broadcastAddress";
	public static final String DISCARD_REASON_SUSPICIOUS="suspiciousIP";
	public static final String DISCARD_REASON_NO_SNMP="noSNMP";
}
