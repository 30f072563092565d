/*
 * Turns saved vendor data for a host into entity and relationship orders for shelves, boards and
 * modem ports. processHost first rebuilds the per-card modem table with modemsByCard, then
 * addShelfOrders walks the saved shelf and board data and adds orders to the node's shipment. The
 * order matters because getModemsForCard reads the table that modemsByCard sets. A board counts as
 * a modem card only when its vendor OID is a key in the static cardTypes table.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.domain.AtiIPDShelf;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CiscoAS5800_ex extends AtiVendorExtension {
    /**
     * Maps a card key to a Hashtable from port key to the raw saved value; each call to
     * modemsByCard replaces it.
     */
    protected Hashtable modemsByCard;
    /**
     * Keys are vendor OIDs; only their presence matters, since every stored value is an empty
     * string.
     */
    private static Hashtable cardTypes;
    private static final String[] strings;

    static {
        String[] tempArray = new String[16];
        tempArray[0] = decodeString(toCharArray(""));
        tempArray[1] = decodeString(toCharArray(""));
        tempArray[2] = decodeString(toCharArray(""));
        tempArray[3] = decodeString(toCharArray(""));
        tempArray[4] = decodeString(toCharArray(""));
        tempArray[5] = decodeString(toCharArray(""));
        tempArray[6] = decodeString(toCharArray(""));
        tempArray[7] = decodeString(toCharArray(""));
        tempArray[8] = decodeString(toCharArray(""));
        tempArray[9] = decodeString(toCharArray(""));
        tempArray[10] = decodeString(toCharArray(""));
        tempArray[11] = decodeString(toCharArray(""));
        tempArray[12] = decodeString(toCharArray(""));
        tempArray[13] = decodeString(toCharArray(""));
        tempArray[14] = decodeString(toCharArray(""));
        tempArray[15] = decodeString(toCharArray(""));
        strings = tempArray;
        // The table is created after strings is set because initCardTypes reads entries 13 and 14.
        cardTypes = new Hashtable();
        initCardTypes();
    }

    private static void initCardTypes() {
        cardTypes.put(strings[13], "");
        cardTypes.put(strings[14], "");
    }

    static String lookupCardType(String OID) {
        // Returns null for an unknown OID, which isModemCard treats as not a modem card.
        return (String) cardTypes.get(OID);
    }

    protected void modemsByCard(AtiIPDHost host) {
        int flag = DiscoveryProtocolConnection.controlFlag;
        // The field is reset before the saved entry is checked, so a host without that entry ends
        // with an empty table rather than a stale or null one.
        modemsByCard = new Hashtable();
        Hashtable raw = (Hashtable) host.node.savedVendorInfo().get(strings[15]);
        if (raw == null) {
            return;
        }
        Enumeration keys = raw.keys();
        // with the flag set, the first element is taken without checking and the loop never ends
        boolean checkNext = flag == 0;
        while (true) {
            if (checkNext) {
                if (!keys.hasMoreElements()) {
                    if (flag == 0) {
                        return;
                    }
                    continue;
                }
            }
            checkNext = true;
            String str = (String) keys.nextElement();
            StringTokenizer token = new StringTokenizer(str, "");
            // The first token of each raw key names the card and the second names the port.
            String card = token.nextToken();
            String port = token.nextToken();
            // The first port seen for a card creates that card's inner table holding the port's
            // value.
            if (modemsByCard.get(card) == null) {
                Hashtable modemSlot = new Hashtable();
                modemSlot.put(port, raw.get(str));
                modemsByCard.put(card, modemSlot);
                if (flag == 0) {
                    continue;
                }
            }
            // When two raw keys yield the same card and port, the value enumerated first is kept
            // and later ones are ignored.
            if (((Hashtable) modemsByCard.get(card)).get(port) == null) {
                ((Hashtable) modemsByCard.get(card)).put(port, raw.get(str));
            }
        }
    }

    void addShelfOrders(AtiIPDHost host) {
        int flag = DiscoveryProtocolConnection.controlFlag;
        // Both saved entries must be present; if either is missing, a message is logged and no
        // orders are added.
        if (host.node.savedVendorInfo().get(strings[6]) == null) {
            AtiIPDDebug.msg(host, name, strings[2]);
            return;
        }
        if (host.node.savedVendorInfo().get(strings[5]) == null) {
            AtiIPDDebug.msg(host, name, strings[1]);
            return;
        }
        // One shelf is created per element of this vector. Board tables come from a different
        // saved vector at the same index, so that vector must have at least as many elements.
        Vector apsState = (Vector) host.node.savedVendorInfo().get(strings[7]);
        int j = 0;
        // with the flag set, the first pass of each loop skips its end check
        boolean checkShelf = flag == 0;
        while (true) {
            if (checkShelf) {
                if (j >= apsState.size()) {
                    return;
                }
            }
            checkShelf = true;
            // Shelf indexes are the loop counter as text: "0", "1", and so on.
            String index = new StringBuilder().append(j).toString();
            AtiEntityOrder shelf = new AtiEntityOrder(AtiIPDShelf.orderClass, index);
            host.node.shipment().addOrder(shelf);
            // Each shelf is linked to the host's factory node before its boards are added.
            host.node.shipment().addOrder(new AtiRelationshipOrder(strings[4], host.node.factoryNode(), shelf));
            Hashtable boardHash = (Hashtable) ((Vector) host.node.savedVendorInfo().get(strings[3])).elementAt(j);
            Enumeration e = boardHash.keys();
            boolean checkBoard = flag == 0;
            boards:
            while (true) {
                if (checkBoard) {
                    if (!e.hasMoreElements()) {
                        if (flag == 0) {
                            j++;
                            break;
                        }
                        continue;
                    }
                }
                checkBoard = true;
                String str = (String) e.nextElement();
                // Only the first instance in a board's vector supplies the board description.
                EntityMIBInst inst = (EntityMIBInst) ((Vector) boardHash.get(str)).firstElement();
                // The board index joins the shelf index and the board key, so shelf 1 with key "3"
                // gives "13".
                String boardIndex = new StringBuilder().append(j).append("").append(str).toString();
                AtiEntityOrder board = new AtiEntityOrder(AtiIPDBoard.orderClass, boardIndex);
                board.put(strings[0], inst.description);
                host.node.shipment().addOrder(board);
                host.node.shipment().addOrder(new AtiRelationshipOrder(strings[9], shelf, board));
                if (isModemCard(inst)) {
                    // The board key is shifted by slotOffSet to match the modem table's card
                    // numbers, so key "3" looks up card "103".
                    Enumeration e2 = getModemsForCard(Integer.parseInt(str) + slotOffSet(), host).keys();
                    boolean checkModem = flag == 0;
                    while (true) {
                        if (checkModem) {
                            if (!e2.hasMoreElements()) {
                                // When a board's modems run out, control resumes the board loop
                                // rather than the shelf loop.
                                continue boards;
                            }
                        }
                        checkModem = true;
                        String item = (String) e2.nextElement();
                        // The port id joins the board key and the modem key; the order key
                        // prefixes it with strings[11].
                        String port = new StringBuilder(String.valueOf(str)).append("").append(item).toString();
                        AtiEntityOrder modem = new AtiEntityOrder(AtiIPDPort.orderClass, new StringBuilder(strings[11]).append(port).toString());
                        modem.put(strings[10], port);
                        host.node.shipment().addOrder(modem);
                        host.node.shipment().addOrder(new AtiRelationshipOrder(strings[8], board, modem));
                    }
                }
            }
        }
    }

    /**
     * Returns an empty table for a card with no modems, so the caller adds no port orders.
     * modemsByCard must have run first, since this reads the field it sets.
     */
    Hashtable getModemsForCard(int cardNumber, AtiIPDHost host) {
        if (modemsByCard.get(new StringBuilder().append(cardNumber).toString()) != null) {
            return (Hashtable) modemsByCard.get(new StringBuilder().append(cardNumber).toString());
        }
        return new Hashtable();
    }

    @Override
    public boolean processHost(AtiIPDHost host) {
        AtiIPDDebug.msg(host, name, new StringBuilder(strings[12]).append(host.address()).toString());
        modemsByCard(host);
        addShelfOrders(host);
        // Always returns false after the orders are added.
        return false;
    }

    public static int slotOffSet() {
        // Fixed gap of 100 between board keys and the card numbers used in the modem table.
        return 100;
    }

    public static boolean isModemCard(EntityMIBInst forTest) {
        // A card is a modem card exactly when its vendor OID has an entry in cardTypes.
        if (lookupCardType(forTest.myVendorOid()) == null) {
            return false;
        }
        return true;
    }

    private static char[] toCharArray(String s) {
        char[] result = s.toCharArray();
        // A one-character input is XORed with 'e' here and with 118 at position 0 in decodeString,
        // for a net key of 101 ^ 118 = 19.
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 'e');
        }
        return result;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char[] unencoded) {
        char[] result;
        int length = unencoded.length;
        result = unencoded;
        for (int pos = 0; length > pos; pos++) {
            int code;
            char[] chars = result;
            int index = pos;
            char c = result[pos];
            // Keys repeat every five positions: 118, 14, 34, 2, 101. The input array is
            // overwritten in place.
            switch (pos % 5) {
                case 0:
                    code = 118;
                    break;
                case 1:
                    code = 14;
                    break;
                case 2:
                    code = 34;
                    break;
                case 3:
                    code = 2;
                    break;
                default:
                    code = 101;
                    break;
            }
            chars[index] = (char) (c ^ code);
        }
        // Interning makes equal results share one instance.
        return new String(result).intern();
    }
}
