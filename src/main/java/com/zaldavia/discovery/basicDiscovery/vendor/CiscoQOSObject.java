/*
 * Represents one node in a tree of QoS objects, which is printed or turned into traffic policers.
 * Each node carries SNMP-style index strings, a numeric type, an optional config, optional
 * attached interfaces, optional children and an optional traffic policer. printTree walks the tree
 * depth-first and logs one indented line per node, or one line per attached interface.
 * buildPolicers walks the same tree from a root at level 0. It creates a policer for type 1 nodes
 * and reuses a policer taken from a type 6 or 7 child for other nodes, then links each policer
 * under its parent's policer or onto the host node.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDTrafficPolicer;
import com.zaldavia.discovery.message.AtiIPDDebug;

import java.util.Vector;

public class CiscoQOSObject {
    public String parentIndex;
    CiscoQOSObject parent;
    /**
     * Created lazily by addChild and stays null for a leaf, so every walker checks for null before
     * iterating.
     */
    Vector<CiscoQOSObject> children;
    public String index;
    public String policyIndex;
    public String qosIndex;
    public String configIndex;
    /**
     * Compared only through the isType helpers: 1 makes buildPolicers create a fresh policer,
     * while 6 and 7 mark children whose trafficPolicer is borrowed by findPolicer.
     */
    long type;
    /**
     * Stays null until the first non-null addInterface call; printTree uses null to choose the
     * single-line form.
     */
    Vector<CiscoQOSInterface> interfaces;
    CiscoQOSConfig config;
    /**
     * Read by findPolicer from type 6 or 7 children, and summarised by printTree when no config is
     * present.
     */
    AtiIPDTrafficPolicer trafficPolicer;
    /**
     * Message fragments filled once at class load and used only to build the debug text in
     * printTree and buildPolicers.
     */
    private static final String[] strings;

    static {
        String[] stringArray = new String[18];

        // Each entry passes through stringToChars and then xorDecode, so every fragment is decoded
        // by the same two steps before use.
        stringArray[0] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[1] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[2] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[3] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[4] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[5] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[6] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[7] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[8] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[9] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[10] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[11] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[12] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[13] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[14] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[15] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[16] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        stringArray[17] = CiscoQOSObject.xorDecode(CiscoQOSObject.stringToChars(""));
        strings = stringArray;
    }

    boolean isTypeOne() {
        if (this.type == 1L) {
            return true;
        } else {
            return false;
        }
    }

    boolean isTypeTwo() {
        if (this.type == 2L) {
            return true;
        } else {
            return false;
        }
    }

    boolean isTypeSeven() {
        if (this.type == 7L) {
            return true;
        } else {
            return false;
        }
    }

    boolean isTypeSix() {
        if (this.type == 6L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null interface is ignored, so the list is never created just for a null.
     */
    void addInterface(CiscoQOSInterface cqi) {
        if (cqi == null) {
            return;
        }

        if (interfaces == null) {
            interfaces = new Vector<CiscoQOSInterface>();
        }

        interfaces.add(cqi);
    }

    Vector<CiscoQOSInterface> getInterfaces() {
        return interfaces;
    }

    /**
     * Unlike addInterface, this does not reject null; a null child would make printTree or
     * findPolicer throw when they reach it.
     */
    void addChild(CiscoQOSObject obj) {
        if (children == null) {
            children = new Vector<CiscoQOSObject>();
        }

        children.add(obj);

    }

    /**
     * The level argument controls both the header and the indent: only level 0 logs the policy
     * header, and each recursion passes level + 1. For example, a grandchild is printed at level 2
     * with the indent fragment repeated twice.
     */
    void printTree(AtiIPDHost ipdHost, String spaces, int level) {
        if (level == 0) {
            AtiIPDDebug.msg(ipdHost, spaces, strings[3] + policyIndex);
        }

        int inc = 0;
        String levelIndent = "";

        while (inc < level) {
            levelIndent += strings[5];
            inc++;
        }

        String name = "";
        String type = "";

        // The label comes from the config if there is one, otherwise from a shaping/bandwidth/type
        // summary of the policer, otherwise from fixed placeholder fragments.
        if (config != null) {
            name = config.name;
            type = config.description;

            if (type == null) {
                type = "";
            }
        } else if (trafficPolicer != null) {
            name    = strings[10];
            type    = strings[9] + trafficPolicer.getShaping()
                    + strings[2] + trafficPolicer.getBandWidth()
                    + strings[11] + trafficPolicer.getType();
        } else {
            name    = strings[8];
            type    = strings[12];
        }

        // With no interfaces the node gets one line; otherwise it gets one line per interface,
        // each repeating the name and type with that interface's ifIndex and direction.
        if (interfaces == null) {
            AtiIPDDebug.msg(ipdHost, spaces, levelIndent + this.type + strings[4] + name + strings[7] + type);
        } else {
            int inc2 = 0;
            while (inc2 < interfaces.size()) {
                CiscoQOSInterface cqifc = interfaces.elementAt(inc2);
                int ifIndex = cqifc.ifIndex;
                String direction = cqifc.direction;
                AtiIPDDebug.msg(ipdHost, spaces, levelIndent + this.type + strings[13] + name + strings[6] + type + strings[1] + ifIndex + strings[0] + direction);

                inc2++;
            }
        }

        if (children != null) {
            int ndx = 0;

            while (ndx < children.size()) {
                CiscoQOSObject cqoo = children.elementAt(ndx);
                cqoo.printTree(ipdHost, spaces, level + 1);

                ndx++;
            }
        }

    }

    /**
     * Builds the policer tree depth-first: each node's policer becomes the parent argument for its
     * children. A node without config produces nothing, and its whole subtree is skipped.
     */
    void buildPolicers(AtiIPDHost ipdHost, String spaces, AtiIPDTrafficPolicer parent, int level) {
        if (level == 0) {
            AtiIPDDebug.msg(ipdHost, spaces, strings[16] + policyIndex);
        }

        int inc = 0;
        String levelIndent = "";

        while (inc < level) {
            levelIndent += strings[15];
            inc++;
        }

        if (config != null) {
            String name = config.name;
            String type = config.description;

            if (type == null) {
                type = "";
            }

            AtiIPDTrafficPolicer tp = null;
            // Type 1 nodes get a new policer keyed by this node's index. Any other type takes the
            // first type 6 or 7 child's policer and renames it from the config.
            if (isTypeOne()) {
                tp = new AtiIPDTrafficPolicer();
                tp.setSnmpIndex(index);
                tp.setName(name);
                tp.setDescription(type);
            } else {
                tp = findPolicer();
                // Without such a child policer this node and all its descendants are dropped from
                // the result.
                if (tp == null) {
                    return;
                }

                tp.setName(name);
                tp.setDescription(type);
            }

            // Top-level policers go straight onto the host node, while nested ones hang under the
            // policer built one level up.
            if (parent == null) {
                ipdHost.node.addMO(tp);
            } else {
                parent.addChild(tp);
            }

            if (interfaces != null) {
                int ndx = 0;

                while (ndx < interfaces.size()) {
                    CiscoQOSInterface cqifc = interfaces.elementAt(ndx);

                    // The interfaces are only logged here; an ifIndex with no matching node
                    // interface produces no output.
                    AtiIPDInterface ipdInt = ipdHost.node.interfaceWithIndex(cqifc.ifIndex);

                    if (ipdInt != null) {
                        AtiIPDDebug.msg(ipdHost, spaces, levelIndent + strings[14] + cqifc.snmpIndex + strings[17] + ipdInt.index());
                    }

                    ndx++;
                }
            }

            if (children != null) {
                int ndx = 0;

                while (ndx < children.size()) {
                    CiscoQOSObject cqoo = children.elementAt(ndx);

                    // Type 6 and 7 children are not walked as nodes, because their policer is
                    // reached through findPolicer instead.
                    if (!cqoo.isTypeSeven() && !cqoo.isTypeSix()) {
                        cqoo.buildPolicers(ipdHost, spaces, tp, level + 1);
                    }

                    ndx++;
                }
            }
        }

    }

    /**
     * Only the first type 6 or 7 child is considered; its trafficPolicer is returned even if null,
     * and later children are not searched.
     */
    AtiIPDTrafficPolicer findPolicer() {
        if (children == null) {
            return null;
        }

        int ndx = 0;
        while (ndx < children.size()) {
            CiscoQOSObject c = children.elementAt(ndx);

            if (c.isTypeSeven() || c.isTypeSix()) {
                return c.trafficPolicer;
            }

            ndx++;
        }

        return null;
    }

    private static char[] stringToChars(String s) {
        // A one-character input gets an extra XOR with 0x15 before the positional XOR in
        // xorDecode.
        char[] ca = s.toCharArray(); if (ca.length == 1) ca[0] ^= 0x15;
        return ca;
    }

    /**
     * The array is changed in place, because both locals alias the argument. The key cycles every
     * five positions; for example, index 7 gives 7 % 5 = 2 and is XORed with 0x2B. The result is
     * interned.
     */
    private static String xorDecode(char[] ctext) {
        char[] ctextCopy = ctext;
        char[] ctextLocalCopy = ctextCopy;
        for (int i = 0, length = ctextCopy.length; i < length; i++) {
            ctextLocalCopy[i] ^= switch (i % 5) {   case 4: yield 0x15; case 3: yield 0x62; case 2: yield 0x2B; case 1: yield 0x62; default: yield 0x70; };
        }
        String decodedString = new String(ctextLocalCopy);

        return decodedString.intern();
    }

}
