/*
 * Models one port of a layer-2 device: its spanning-tree number, name, level, the MAC addresses
 * seen on or supplied through it, and its peers. The static helpers find or add ports on an
 * AtiLayer2Device by key string. They also keep the device's entryCount at the highest index
 * created. connect links two ports in both directions, while addLink keeps separate parallel lists
 * of linked devices and ports. The MAC sets exist only after the first non-null add.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.factory.AtiFactoryNames;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

class Layer2Port implements AtiFactoryNames {

    /**
     * peerPortId and event start at -1 rather than 0. stpPort becomes the spanning-tree port
     * number.
     */
    Layer2Port(AtiLayer2Device owner, int stpPort, String name) {
        peerPortId = -1;
        event = -1;
        device = owner;
        portName = name;
        spanningTreePort = stpPort;
    }

    /**
     * Before any add, this returns a new empty set that the port does not keep, so adding to it
     * records nothing.
     */
    public HashSet<String> macsSeen() {
        if (null == macsSeen)
            return new HashSet();
        return macsSeen;
    }

    public int numMACsSeen() {
        if (null == macsSeen)
            return 0;
        return macsSeen.size();
    }

    public void removeMACSeen(String mac) {
        if (null == macsSeen)
            return;
        macsSeen.remove(mac);
    }

    /**
     * Dropping the set makes the counts read 0; the next addMACSeen starts a fresh set.
     */
    public void clearMACsSeen() {
        macsSeen = null;
    }

    /**
     * A null MAC is ignored. Being a set, it keeps one copy of a duplicate address.
     */
    public void addMACSeen(String s) {
        if (null == s)
            return;
        if (null == macsSeen)
            macsSeen = new HashSet();
        macsSeen.add(s);
    }

    public HashSet<String> macsSupplied() {
        if (null == macsSupplied)
            return new HashSet();
        return macsSupplied;
    }

    public int numMACsSupplied() {
        if (null == macsSupplied)
            return 0;
        return macsSupplied.size();
    }

    public void addMACSupplied(String s) {
        if (null == s)
            return;
        if (null == macsSupplied)
            macsSupplied = new HashSet();
        macsSupplied.add(s);
    }

    public boolean hasMACBeenSeen(String s) {
        if (null == s)
            return false;
        if (null == macsSeen)
            return false;
        return macsSeen.contains(s);
    }

    int getLevel() {
        return level;
    }

    boolean isPruned() {
        return pruned;
    }

    String getPortName() {
        return portName;
    }

    AtiLayer2Device getDevice() {
        return device;
    }

    /**
     * Records the MAC on the first port, in enumeration order, whose level matches. Nothing is
     * recorded if no port matches or skipFlag is nonzero.
     */
    static void recordMacSeen(int wantedLevel, String mac, AtiLayer2Device device) {
        Layer2Port found = null;
        for (Enumeration ports = device.portElements(); ports.hasMoreElements(); ) {
            Layer2Port candidate = (Layer2Port) ports.nextElement();
            if (candidate.getLevel() != wantedLevel)
                continue;
            found = candidate;
            if (AtiLayer2Device.skipFlag != 0)
                return;
            break;
        }
        if (null == found)
            return;
        found.addMACSeen(mac);
    }

    /**
     * Creates a port only when key is absent, and raises entryCount to the index if larger. With
     * entryCount 4, index 9 sets 9, while index 3 leaves 4. A null MAC adds nothing.
     */
    static Layer2Port getOrCreatePort(int index, String key, String mac, AtiLayer2Device device) {
        Layer2Port port = device.getPortByKey(key);
        if (null == port) {
            port = new Layer2Port(device, index, key);
            device.putPort(port, key);
            if (index > device.entryCount)
                device.entryCount = index;
        }
        port.addMACSeen(mac);
        return port;
    }

    /**
     * Parses the port number from the whole key, or from the text after the separator when one is
     * found. Level and peerRstp are overwritten even on an existing port.
     */
    static Layer2Port findOrCreatePort(String key, int portLevel, AtiLayer2Device device, boolean rstp) {
        Layer2Port port = null;
        int i = key.indexOf("");
        if (-1 == i)
            port = getOrCreatePort(Integer.parseInt(key), key, null, device);
        else
            port = getOrCreatePort(Integer.parseInt(key.substring(1 + i)), key, null, device);
        port.level = portLevel;
        port.peerRstp = rstp;
        return port;
    }

    void prune() {
        pruned = true;
    }

    /**
     * Both sides get the same linkIndex, and each side's earlier peer is replaced.
     */
    public void connect(Layer2Port peer, int i) {
        peerPort = peer;
        peerDevice = peer.device;
        linked = true;
        linkIndex = i;
        peerPort.peerPort = this;
        peerPort.peerDevice = device;
        peerPort.linked = true;
        peerPort.linkIndex = i;
    }

    /**
     * The same position in peerDevices and peerPorts holds a device and its port, so the two
     * vectors always grow together.
     */
    void addLink(AtiLayer2Device linkedDevice, Layer2Port linkedPort) {
        if (null == peerDevices) {
            peerDevices = new Vector();
            peerPorts = new Vector();
        }
        peerDevices.add(linkedDevice);
        peerPorts.add(linkedPort);
    }

    public int spanningTreePort() {
        return spanningTreePort;
    }

    public boolean sawSomeMACs() {
        return sawSomeMACs;
    }

    public void sawSomeMACs(boolean saw) {
        sawSomeMACs = saw;
    }

    AtiLayer2Device device;
    String portName;
    String alias;
    int level = 0;
    boolean sawTraffic = false;
    boolean marked = false;
    private HashSet<String> macsSeen;
    private boolean sawSomeMACs = false;
    private HashSet<String> macsSupplied;
    HashSet<Layer2Port> childPorts;
    int snmpPortId;
    private int spanningTreePort;
    String rstpInterface;
    byte[] ringId;
    boolean rstpCapable;
    boolean peerRstp;
    boolean STPForwarding;
    int peerSpeed;
    int peerPortId;
    int event;
    boolean linked;
    Layer2Port peerPort;
    AtiLayer2Device peerDevice;
    Vector<Layer2Port> peerPorts;
    Vector<AtiLayer2Device> peerDevices;
    int linkIndex;
    boolean visited = false;
    boolean reported = false;
    String nodeLabel = defaultLabel;
    Vector<String> macAddresses;
    String simpleNodeLabel;
    int nodeIndex;
    String aqName;
    private boolean pruned = false;
    String adjacentTag;
    String label;
    String aggKey;
    byte[] rawId;
    String typeTag;
    String description;
    String fallbackLabel;
    String locationTag;
    String vlanName;
    int vlanId;
    boolean isBlocked;
    boolean isUplink;
    Vector<String> macList;
    int interfaceIndex;
    int peerIndex = -1;
    int lastIndex = -1;
    /**
     * Decoded once at class initialization; every new port starts with it as nodeLabel.
     */
    private static final String defaultLabel = Layer2Port.decodeString(Layer2Port.toXorChars(""));

    /**
     * A one-character string is XORed with 1 first.
     */
    private static char[] toXorChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 1;
        return ac;
    }

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decodeString(char ac[]) {
        for (int i = 0; i < ac.length; i++) {
            ac[i] ^= (new int[]{
                    19, 85, 6, 11, 1
            })[i % 5];
        }
        return (new String(ac)).intern();
    }

}
