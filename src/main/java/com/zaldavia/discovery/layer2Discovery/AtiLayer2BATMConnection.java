/*
 * Links one port of a source device to a target device during layer 2 discovery, recording the
 * peer and a fresh connection id on that port. Callers set the four package-private fields after
 * the empty constructor, and hookup needs all of them set first.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.message.AtiIPDDebug;

public class AtiLayer2BATMConnection
{
    private static final String[] strTable = {
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars("")),
        xorDecode(xorToChars(""))
    };

    AtiLayer2Discovery discovery;
    AtiLayer2Device sourceNode;
    AtiLayer2Device targetNode;
    Layer2Port port;

    AtiLayer2BATMConnection() {}

    /**
     * A port already linked only gets a log line, so it keeps its first peer and uses no second
     * connection id.
     */
    protected void hookup(String tag, String name)
    {
        if (port.linked)
        {
            AtiIPDDebug.msg(tag, name,
                    strTable[5] + sourceNode.getNodeId() + strTable[3] +
                            port.getPortName() + strTable[2]);
            return;
        }

        AtiIPDDebug.msg(tag, name,
                strTable[4] + port.getPortName() + strTable[1] +
                        sourceNode.getNodeId() + strTable[0] + targetNode.getNodeId());

        // The id comes from discovery only for an unlinked port and becomes the port's link index.
        int sid = discovery.nextConnectionId();

        port.peerDevice = targetNode;
        port.linked = true;
        port.linkIndex = sid;
        // The location tag holds the target's node id.
        port.locationTag = targetNode.getNodeId();
    }

    // single-character strings get an extra XOR before decoding
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 5 ^ 15);
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] = (char) (chars[i] ^ getXorKey(i % 5));
        }
        return new String(chars).intern();
    }

    private static int getXorKey(int mod) {
        switch (mod) {
            case 0: return 78;
            case 1: return 125;
            case 2: return 38;
            case 3: return 94;
            default: return 10;
        }
    }
}
