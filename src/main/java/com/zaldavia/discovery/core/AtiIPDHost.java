/*
 * Holds what discovery learns about one address: its IP and mask, the SNMP, NETCONF and SSH
 * settings that worked for it, its vendor profile and extensions, traffic counters and discard and
 * break flags. A host is built from either a packed IPv4 int or address text, plus the owning
 * subnet. The discovery agent is attached later through agent(), and the credential-verified
 * callbacks report working credentials back to it. Byte counts roll up into the subnet, and
 * release() drops the links to the node, the subnet and the vendor extensions. Fixed text for
 * messages, discard reasons and file names comes from a static table filled by decodeXor at class
 * load.
 */
package com.zaldavia.discovery.core;

import com.zaldavia.discovery.domain.AtiIPDNode;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiSnmpV3Security;
import com.zaldavia.discovery.snmp.utils.AtiIPDSNMPQueryState;
import com.zaldavia.discovery.snmp.utils.AtiSNMPHostStats;
import com.zaldavia.discovery.utils.utils.AtiIPAddress;
import com.zaldavia.discovery.utils.utils.AtiNetConfCredential;
import com.zaldavia.discovery.utils.utils.AtiSNMPCredential;
import com.zaldavia.discovery.vendorcore.AtiOriginalVendorExtension;
import com.zaldavia.discovery.vendorcore.AtiVendorSpecification;

import java.util.StringTokenizer;
import java.util.Vector;

public class AtiIPDHost {
    private static final String encodedLabel = decodeXor(
        toXorChars(""));
    /**
     * Set through agent(AtiIPDDiscovery). The SNMP, NETCONF and VMware verification methods
     * dereference it, so it must be set before any of them runs.
     */
    private AtiIPDDiscovery discovery;
    private AtiIPDSubnet subnet;
    public AtiIPDNode node;

    protected AtiIPAddress address;
    private AtiIPAddress maskAddress;
    /**
     * Filled lazily by compressedAddress() for non-IPv4 addresses and carried over by copyFrom().
     */
    private String compressedAddressCache;
    AtiSNMPCredential snmpCredential;
    /**
     * Stays null until the first credential is verified, so null means that none worked.
     */
    Vector<AtiSNMPCredential> credentialsWorked;
    boolean bulkGetEnabled;
    /**
     * A positive value here takes precedence over the credential's port in snmpPort().
     */
    int snmpPortOverride;
    private byte[] engineIdBytes;
    private boolean sshEnabled = false;
    private AtiNetConfCredential netConfCredential;
    private String ncFile;
    private AtiVendorSpecification vendorSpecification;
    /**
     * Allocated on the first setVendorExtension call with one slot per vendor processor.
     */
    private AtiOriginalVendorExtension vendorExtensions[];
    private int bytesReceivedCount = 0;
    private int bytesSentCount = 0;
    public AtiSNMPHostStats hostStats = new AtiSNMPHostStats();
    /**
     * A non-null value marks the host as discarded and is also the reason reported.
     */
    private String discardMessage;
    private boolean onBreak;
    private int processorStateValue;
    private AtiIPDSNMPQueryState snmpQueryState;
    public int numV3Contexts;
    public int currentV3Context;
    public String contextPrefix;
    public int initialState;
    private boolean wanBased = false;
    private String broadcastAddressValue = null;
    public long startTimeInARPTable =0;
    /**
     * Shared by every instance. The constructor, discard(boolean) and the null-profile branch of
     * setVendorSpecification return early only when it is zero, and generateFileName also
     * hyphenates the default type only when it is non-zero.
     */
    public static int flag;
    public static int controlFlag;
    /**
     * Twelve entries, decoded once at class load. Index 0 is the default file extension, 1 the
     * discard reason, 2 and 3 the default type and vendor, 4 to 6 the prefixes used by
     * compressedAddress, and 7 to 11 debug text.
     */
    private static final String[] decodedStrings = new String[] {
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))
    };

    /**
     * When addressText is null, the int is unpacked most significant byte first: 0xC0A80101 gives
     * bytes C0 A8 01 01, which is 192.168.1.1.
     */
    public AtiIPDHost(int ipAsInt, String addressText, AtiIPDSubnet subnet) {
        if (addressText == null) {
            byte[] ipBytes = new byte[4];
            // Convert int to byte array for IPv4 address
            ipBytes[0] = (byte) (ipAsInt >>> 24);
            ipBytes[1] = (byte) (ipAsInt >>> 16);
            ipBytes[2] = (byte) (ipAsInt >>> 8);
            ipBytes[3] = (byte) ipAsInt;
            this.address = new AtiIPAddress(ipBytes);
            if (flag == 0) {
                this.subnet = subnet;
                this.discardMessage = null;
                return;
            }
        }
        this.address = new AtiIPAddress(addressText);
        this.subnet = subnet;
        this.discardMessage = null;
    }

    /**
     * Passes null text so the int path of the main constructor is taken.
     */
    public AtiIPDHost(int ipAsInt, AtiIPDSubnet subnet) {
        this(ipAsInt, null, subnet);
    }

    /**
     * The 0 is ignored because the text is non-null.
     */
    public AtiIPDHost(String addressText, AtiIPDSubnet subnet) {
        this(0, addressText, subnet);
    }

    /**
     * Releases the node and each non-null vendor extension, then nulls every slot. Counters,
     * credentials and the address are left as they are.
     */
    public void release() {
        int currentFlag = flag;
        this.subnet = null;
        if (this.node != null) {
            this.node.release();
        }
        this.node = null;
        if (this.vendorExtensions != null) {
            int index = 0;
            // The bounds check is skipped before the first element when the flag is set
            boolean checkBounds = currentFlag == 0;
            while (true) {
                if (checkBounds) {
                    if (index >= this.vendorExtensions.length)
                        return;
                    checkBounds = false;
                } else {
                    if (this.vendorExtensions[index] != null) {
                        this.vendorExtensions[index].release();
                    }
                    this.vendorExtensions[index] = null;
                    index++;
                    checkBounds = true;
                }
            }
        }
    }

    /**
     * Copies the SNMP and vendor settings but not the address, subnet, node or counters.
     * host.snmpCredential must be non-null because lightCopy is called on it. The engine ID array
     * reference is shared rather than copied.
     */
    public void copyFrom(AtiIPDHost host) {
        this.snmpCredential = host.snmpCredential.lightCopy();
        this.vendorSpecification = host.vendorSpecification;
        this.maskAddress = host.maskAddress;
        this.compressedAddressCache = host.compressedAddressCache;
        this.bulkGetEnabled = host.bulkGetEnabled;
        this.snmpPortOverride = host.snmpPortOverride;
        this.engineIdBytes = host.snmpEngineId();
    }

    /**
     * Adds the count to this host's total and, when the host has a subnet, to the subnet's total
     * too.
     */
    public void addBytesReceived(int bytesCount) {
        this.bytesReceivedCount += bytesCount;
        if (this.subnet != null)
            this.subnet.addBytesReceived(bytesCount);
    }

    public void addBytesSent(int bytesCount) {
        this.bytesSentCount += bytesCount;
        if (this.subnet != null)
            this.subnet.addBytesSent(bytesCount);
    }

    public boolean isV4() {
        if (this.address == null)
            return false;
        return this.address.isIPv4();
    }

    public boolean isV6() {
        if (this.address == null)
            return false;
        return this.address.isIPv6();
    }

    public String address() {
        if (this.address == null)
            return null;
        return this.address.IPToString();
    }

    public String broadcastAddress() {
        return this.broadcastAddressValue;
    }

    public void broadcastAddress(String networkAddress) {
        this.broadcastAddressValue = networkAddress;
    }

    /**
     * Returns 0 both for a missing address and when IPv4AddrToInt throws, so a 0 result cannot be
     * told apart from the address 0.0.0.0.
     */
    public int addressAsInt() {
        try {
            if (this.address == null)
                return 0;
        } catch (Exception exception) {
            throw exception;
        }
        int i;
        try {
            return this.address.IPv4AddrToInt();
        } catch (Exception exception) {
            i = 0;
        }
        return i;
    }

    /**
     * Unlike address(), there is no null check here, so the address must already be set.
     */
    public String addressForSNMP() {
        return this.address.IPToString();
    }

    public AtiIPDDiscovery agent() {
        return this.discovery;
    }

    public void agent(AtiIPDDiscovery discovery) {
        this.discovery = discovery;
    }

    public int bytesReceived() {
        return this.bytesReceivedCount;
    }

    public int bytesSent() {
        return this.bytesSentCount;
    }

    public String community() {
        if (snmpCredential() == null)
            return null;
        return snmpCredential().getCommunity();
    }

    public boolean discard() {
        if (this.discardMessage != null)
            return true;
        return false;
    }

    /**
     * true stores the fixed reason in decodedStrings[1]; false clears the reason, so discard()
     * then returns false.
     */
    public void discard(boolean doDiscard) {
        if (doDiscard) {
            discard(decodedStrings[1]);
            if (flag == 0)
                return;
        }
        discard((String) null);
    }

    public void discard(String reason) {
        this.discardMessage = reason;
    }

    public String discardReason() {
        return this.discardMessage;
    }

    public AtiSNMPCredential snmpCredential() {
        return this.snmpCredential;
    }

    public void setSnmpCredential(AtiSNMPCredential credential) {
        this.snmpCredential = credential;
    }

    /**
     * Needs both a credential and its verified mark, which snmpCredentialVerified sets.
     */
    public boolean doesSNMP() {
        if (snmpCredential() != null && this.snmpCredential.isVerified())
            return true;
        return false;
    }

    public boolean doesBulkGet() {
        return this.bulkGetEnabled;
    }

    public void doesBulkGet(boolean bulkGet) {
        this.bulkGetEnabled = bulkGet;
    }

    /**
     * SNMPv3 counts only when the verified credential carries V3 security settings.
     */
    public boolean doesSNMPv3() {
        if (doesSNMP() && snmpCredential().getV3security() != null)
            return true;
        return false;
    }

    public AtiSnmpV3Security getSecurity() {
        if (snmpCredential() == null)
            return null;
        return this.snmpCredential().getV3security();
    }

    public AtiNetConfCredential getNetConfCredential() {
        return this.netConfCredential;
    }

    public AtiOriginalVendorExtension getVendorExtension(int index) {
        if (this.vendorExtensions == null)
            return null;
        return this.vendorExtensions[index];
    }

    /**
     * A host without a subnet is treated as the seed router, so subnet(null) changes this answer.
     */
    public boolean isSeedRouter() {
        if (subnet() == null)
            return true;
        return false;
    }

    public boolean isWANBased() {
        return this.wanBased;
    }

    public void isWANBased(boolean wanBased) {
        this.wanBased = wanBased;
    }

    public String mask() {
        if (this.maskAddress == null)
            return null;
        return this.maskAddress.IPToString();
    }

    public void mask(String maskText) {
        if (maskText == null)
            return;
        this.maskAddress = new AtiIPAddress(maskText);
    }

    public int maskAsInt() {
        try {
            if (this.maskAddress == null)
                return 0;
        } catch (Exception exception) {
            throw exception;
        }
        int i;
        try {
            return this.maskAddress.IPv4AddrToInt();
        } catch (Exception exception) {
            i = 0;
        }
        return i;
    }

    public int processorState() {
        return this.processorStateValue;
    }

    public void processorState(int state) {
        this.processorStateValue = state;
    }

    public AtiVendorSpecification profile() {
        return this.vendorSpecification;
    }

    public String securityString() {
        if (getSecurity() == null)
            return null;
        return getSecurity().securityString();
    }

    /**
     * When the argument is null and flag is zero, the current credential is used instead. The
     * credential is marked verified, registered with the discovery agent and appended to
     * credentialsWorked. Duplicates are not checked, so verifying the same credential twice counts
     * it twice.
     */
    public void snmpCredentialVerified(AtiSNMPCredential credential) {
        AtiSNMPCredential verified = credential;
        if (credential == null) {
            verified = snmpCredential();
            if (flag != 0)
                verified = credential;
        }
        verified.isVerified(true);
        this.discovery.credentialSNMPAdd(this, verified);
        if (this.credentialsWorked == null)
            this.credentialsWorked = new Vector<>();
        this.credentialsWorked.add(verified);
    }

    public int numCredentialsThatWorked() {
        if (this.credentialsWorked == null)
            return 0;
        return this.credentialsWorked.size();
    }

    /**
     * Returns the stored list itself, so caller changes show in numCredentialsThatWorked(). When
     * none has worked, a new empty vector is returned and not stored.
     */
    public Vector<AtiSNMPCredential> credentialsThatWorked() {
        if (this.credentialsWorked == null)
            return new Vector<>();
        return this.credentialsWorked;
    }

    public void netconfCredentialVerified(AtiNetConfCredential credential) {
        this.netConfCredential = credential;
        credential.setVerified(true);
        this.discovery.credentialNetConfAdd(this, credential);
    }

    public void vmwareCredentialVerified(String userName, String password) {
        this.discovery.credentialVMWareAdd(this, userName, password);
    }

    /**
     * A NETCONF file alone is enough. Without one, the host needs a verified NETCONF credential.
     */
    public boolean doesNetConf() {
        if (this.netConfCredential == null && this.ncFile == null)
            return false;
        if (this.ncFile != null)
            return true;
        if (this.netConfCredential.isVerified())
            return true;
        return false;
    }

    public void setNCFile(String ncFile) {
        this.ncFile = ncFile;
    }

    public String ncFile() {
        return this.ncFile;
    }

    public void setSSH() {
        this.sshEnabled = true;
    }

    public boolean doSSH() {
        return this.sshEnabled;
    }

    /**
     * Dropping the SNMP credential makes doesSNMP() false. The node is renamed to the address and
     * the subnet is told this host is not a router. Both node and subnet must be non-null.
     */
    public void setAsVirtualIP() {
        this.snmpCredential = null;
        this.node.setName(address());
        this.node.setAsVirtualIP();
        this.subnet.confirmRouter(this, false);
    }

    /**
     * index must be below AtiVendorSpecification.maxVendorProcessors(), the size the array is
     * first given.
     */
    public void setVendorExtension(int index, AtiOriginalVendorExtension extension) {
        if (this.vendorExtensions == null)
            this.vendorExtensions = new AtiOriginalVendorExtension[AtiVendorSpecification.maxVendorProcessors()];
        this.vendorExtensions[index] = extension;
    }

    public void setVendorSpecification(AtiVendorSpecification specification) {
        this.vendorSpecification = specification;
    }

    /**
     * Looks up the profile by OID. When nothing matches, it logs once and returns if flag is zero.
     * Otherwise it logs the vendor and class name.
     */
    public void setVendorSpecification(String oid) {
        this.vendorSpecification = AtiVendorSpecification.specificationForOID(oid);
        if (this.vendorSpecification == null) {
            AtiIPDDebug.msg(this, decodedStrings[10],
                    decodedStrings[11]);
            if (flag == 0)
                return;
        }
        AtiIPDDebug.msg(this,
            decodedStrings[9],
                (new StringBuilder())
                    .append(decodedStrings[7])
                    .append(this.vendorSpecification.vendor())
                    .append(decodedStrings[8])
                    .append(this.vendorSpecification.className())
                    .toString());
    }

    public AtiIPDSubnet subnet() {
        return this.subnet;
    }

    public int snmpVersion() {
        if (snmpCredential() == null)
            return 0;
        return snmpCredential().getVersion();
    }

    public void subnet(AtiIPDSubnet subnet) {
        this.subnet = subnet;
    }

    public int totalBytes() {
        return this.bytesSentCount + this.bytesReceivedCount;
    }

    public void giveABreak() {
        this.onBreak = true;
    }

    public boolean gotABreak() {
        return this.onBreak;
    }

    public void clearABreak() {
        this.onBreak = false;
    }

    /**
     * IPv4 returns address() without caching. For other addresses, tokens matching
     * decodedStrings[6] add nothing, tokens starting with [5] or [4] lose three or two leading
     * characters, and the rest lose one. The result is cached, so it is not rebuilt after the
     * address changes.
     */
    public String compressedAddress() {
        if (this.compressedAddressCache != null)
            return this.compressedAddressCache;
        if (isV4())
            return address();
        if (address() == null)
            return null;
        StringTokenizer stringTokenizer = new StringTokenizer(address(), "", true);
        this.compressedAddressCache = "";
        while (stringTokenizer.hasMoreTokens()) {
            String token = stringTokenizer.nextToken();
            if (token.equals(decodedStrings[6])) {
                this.compressedAddressCache = (new StringBuilder(String.valueOf(this.compressedAddressCache))).append("").toString();
                continue;
            }
            if (token.startsWith(decodedStrings[5])) {
                this.compressedAddressCache = (new StringBuilder(String.valueOf(this.compressedAddressCache))).append(token.substring(3)).toString();
                continue;
            }
            if (token.startsWith(decodedStrings[4])) {
                this.compressedAddressCache = (new StringBuilder(String.valueOf(this.compressedAddressCache))).append(token.substring(2)).toString();
                continue;
            }
            if (token.startsWith("")) {
                this.compressedAddressCache = (new StringBuilder(String.valueOf(this.compressedAddressCache))).append(token.substring(1)).toString();
                continue;
            }
            this.compressedAddressCache = (new StringBuilder(String.valueOf(this.compressedAddressCache))).append(token).toString();
        }
        return this.compressedAddressCache;
    }

    /**
     * Created on first use and then kept, so every caller shares one query state per host.
     */
    public AtiIPDSNMPQueryState queryState() {
        if (this.snmpQueryState == null)
            this.snmpQueryState = new AtiIPDSNMPQueryState();
        return this.snmpQueryState;
    }

    public String generateFileName(String suffix) {
        return generateFileName(suffix, decodedStrings[0]);
    }

    /**
     * The vendor falls back to decodedStrings[3] when there is no profile or the vendor is empty,
     * and the type falls back to [2] when the node type is empty. Underscores, spaces, asterisks
     * and dots in a node type become hyphens, so "Layer 3_sw.x" becomes "Layer-3-sw-x". Vendor,
     * type, address, an optional suffix and the extension are then joined. node must be non-null.
     */
    public String generateFileName(String suffix, String extension) {
        String vendor = "";
        if (profile() != null)
            vendor = profile().vendor();
        if (vendor == null || vendor.length() == 0)
            vendor = decodedStrings[3];
        String type = this.node.type();
        if (type == null || type.length() == 0) {
            type = decodedStrings[2];
            if (flag != 0)
                type = type.replace('_', '-').replace(' ', '-').replace('*', '-').replace('.', '-');
        } else {
            type = type.replace('_', '-').replace(' ', '-').replace('*', '-').replace('.', '-');
        }
        String fileName = (new StringBuilder())
                .append(vendor)
                .append("")
                .append(type)
                .append("")
                .append(address())
                .toString();
        if (suffix != null)
            fileName = (new StringBuilder(String.valueOf(fileName))).append("").append(suffix).toString();
        fileName = (new StringBuilder(String.valueOf(fileName))).append("").append(extension).toString();
        return fileName;
    }

    /**
     * A host-file override above zero wins, then the credential's port. The result is 0 when
     * neither is set.
     */
    public int snmpPort() {
        if (this.snmpPortOverride > 0)
            return this.snmpPortOverride;
        if (snmpCredential() == null)
            return 0;
        return snmpCredential().getPort();
    }

    public void snmpPortFromHostFile(int port) {
        this.snmpPortOverride = port;
    }

    /**
     * Without a credential this falls back to 161, the standard SNMP port.
     */
    public int snmpSourcePort() {
        if (snmpCredential() == null)
            return 161;
        return snmpCredential().getSourcePort();
    }

    public byte[] snmpEngineId() {
        return this.engineIdBytes;
    }

    public void setSnmpEngineId(byte[] engineId) {
        this.engineIdBytes = engineId;
    }

    public String snmpSourceAddress() {
        if (snmpCredential() == null)
            return null;
        return snmpCredential().getSourceAddress();
    }
    /**
     * Pre-XORs a one-character input with the key decodeXor uses at position 4. Longer inputs pass
     * through unchanged.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 24;
        }
        return chars;
    }
    /**
     * XORs each character in place with one of five fixed keys chosen by position modulo 5, then
     * interns the result so equal strings share one instance.
     */
    private static String decodeXor(char[] chars) {
        int i = chars.length;
        for (int idx = 0; idx < i; idx++) {
            char key;
            switch (idx % 5) {
                case 0: key = (char) 54; break;
                case 1: key = (char) 89; break;
                case 2: key = (char) 21; break;
                case 3: key = (char) 70; break;
                default: key = (char) 24; break;
            }
            chars[idx] = (char)(chars[idx] ^ key);
        }
        return new String(chars).intern();
    }
}
