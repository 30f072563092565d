/*
 * Builds SNMP requests and reads their replies into the same object. Callers set the type, version
 * or security and the OIDs, and encodeSNMP produces the bytes; after receipt, preDecodeSNMP and
 * decodeSNMP fill the same fields back in from the reply. pduSequence is shared by every encoding
 * and readPdu by every decoding path, so the varbinds vector is what both directions work on. A
 * received SNMPv3 message keeps its raw bytes, digest offset and any encrypted PDU in fields until
 * decodeSNMP has run with a security, and toGetNext and toGetNextBulk turn a reply into the next
 * request of a walk.
 */
package com.zaldavia.discovery.snmp.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Vector;

/**
 * An SNMP message: its PDU (a get, get-next or get-bulk request, or a reply),
 * its varbinds, and the BER encoding and decoding of the whole message in
 * SNMPv1 and SNMPv2c (with a community) or SNMPv3 (with the USM security
 * of an AtiSnmpV3Security).
 * <p>
 * A new PDU is SNMPv1; setSNMPV2() makes it SNMPv2c and setSecurity(...)
 * with a security makes it SNMPv3, whichever comes last. A get-bulk of an
 * SNMPv1 PDU goes out as SNMPv2c, since SNMPv1 has no get-bulk.
 * A received message is decoded in two steps: preDecodeSNMP reads the
 * message, decodeSNMP checks the authentication and decrypts an SNMPv3 PDU
 * with the security set on the PDU. As the USM of RFC 3414 (3.2) does, an
 * SNMPv3 message for a user and engine that a PDU was sent with is already
 * checked and decrypted by preDecodeSNMP, so that its PDU can be read at once.
 */
public class AtiPdu {
    /**
     * PDU tags: the request types this class builds, and REPORT, which an SNMPv3 agent can send
     * back in place of a response.
     */
    static final byte GET = (byte) 0xA0;
    static final byte GETNEXT = (byte) 0xA1;
    static final byte GETBULK = (byte) 0xA5;
    static final byte REPORT = (byte) 0xA8;
    /**
     * Values of the msgVersion field; SNMPv3 is 3, not 2.
     */
    private static final int V1 = 0;
    private static final int V2C = 1;
    private static final int V3 = 3;
    private static final int NO_SUCH_NAME = 2;
    /**
     * Sent as msgMaxSize in the SNMPv3 header.
     */
    private static final int MAX_MESSAGE_SIZE = 65507;

    protected Vector<Ativarbind> varbinds = new Vector<>();
    private String host;
    private int port = 161;
    private String community;
    private AtiSnmpV3Security security;
    private int version = V1;
    private byte msgType = GET;
    /**
     * The request id, or, for a received SNMPv3 message, the msgID from its header.
     */
    private int reqId;
    private int errorStatus;
    private int errorIndex;
    /**
     * Sent in the error-index slot of a get-bulk.
     */
    private int maxRepetitions;
    private int networkBytes;

    // SNMPv3 parts of a received message
    private byte[] received;
    /**
     * The first byte of msgFlags; bit 0x01 marks an authenticated message and 0x02 an encrypted
     * one.
     */
    private int msgFlags;
    private byte[] engineId;
    private int engineBoots;
    private int engineTime;
    private byte[] authParams;
    /**
     * Absolute offset in received of the 12 digest bytes, so that decodeSNMP can zero them before
     * recomputing the MAC.
     */
    private int authParamsOffset;
    private byte[] privParams;
    /**
     * Non-null while the scoped PDU is still encrypted; cleared once decodeSNMP has decrypted it.
     */
    private byte[] encryptedPdu;
    private String userName;
    /**
     * Set once an authenticated message has been fully decoded, so a second decodeSNMP does
     * nothing.
     */
    private boolean processed;

    public AtiPdu() {
    }

    /** @param logFlags not kept: nothing reads them back */
    public AtiPdu(String host, String community, int logFlags) {
        this.host = host;
        this.community = community;
    }

    // ---- building a request

    public void setMsgTypeGet() {
        msgType = GET;
    }

    public void setMsgTypeGetNext() {
        msgType = GETNEXT;
    }

    public void setMsgTypeGetBulk(int maxRepetitions) {
        msgType = GETBULK;
        this.maxRepetitions = maxRepetitions;
    }

    /** The same get-bulk; no caller shows what the flag would change, so it changes nothing. */
    public void setMsgTypeGetBulk(int maxRepetitions, boolean flag) {
        setMsgTypeGetBulk(maxRepetitions);
    }

    public boolean isGet() {
        return msgType == GET;
    }

    public boolean isGetNext() {
        return msgType == GETNEXT;
    }

    public boolean isGetBulk() {
        return msgType == GETBULK;
    }

    public void addVar(String oid) {
        varbinds.addElement(new Ativarbind(oid));
    }

    public void addVar(int[] oid) {
        varbinds.addElement(new Ativarbind(oid));
    }

    public void setRowSize() {
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getCommunity() {
        return community;
    }

    public void setSNMPV2() {
        version = V2C;
    }

    public void setSecurity(AtiSnmpV3Security security) {
        this.security = security;
        if (security != null) {
            version = V3;
        }
    }

    public AtiSnmpV3Security getSecurity() {
        return security;
    }

    /** SNMPv3 with no user, to learn the agent's engine id, boots and time. */
    public void setDiscoverySecurity() {
        setSecurity(new AtiSnmpV3Security());
    }

    public byte[] getEngineId() {
        return engineId;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setReqId(int reqId) {
        this.reqId = reqId;
    }

    public int getReqId() {
        return reqId;
    }

    public void setNetworkBytes(int networkBytes) {
        this.networkBytes = networkBytes;
    }

    public int networkBytes() {
        return networkBytes;
    }

    // ---- follow-up requests

    public AtiPdu toGetNext(String source) {
        // The source becomes the host of the new PDU, and the community is copied from this one.
        return buildGetNext(new AtiPdu(source, getCommunity(), 0), source);
    }

    public AtiPdu toGetNextBulk(String source, int nonrep, int maxrep) {
        return buildGetBulk(new AtiPdu(source, getCommunity(), 0), source, nonrep, maxrep);
    }

    /** Fills s with a get-next of this PDU's OIDs, sent the same way as this one. */
    protected AtiPdu buildGetNext(AtiPdu s, String source) {
        // The new PDU shares this PDU's AtiSnmpV3Security object itself, along with its version
        // and port.
        s.version = version;
        s.security = security;
        s.port = port;
        s.setMsgTypeGetNext();
        for (int i = 0; i < getNumVars(); i++) {
            // Each OID is requested with a NULL value.
            s.varbinds.addElement(new Ativarbind(getOid(i), new AtiAsnNull()));
        }
        return s;
    }

    protected AtiPdu buildGetBulk(AtiPdu s, String source, int nonrep, int maxrep) {
        buildGetNext(s, source);
        s.setMsgTypeGetBulk(maxrep);
        return s;
    }

    /** True when each OID of r extends the OID at the same place in this PDU. */
    public boolean inSameTable(AtiPdu r) {
        // A different number of varbinds means the reply does not continue this request.
        if (getNumVars() != r.getNumVars()) {
            return false;
        }
        for (int i = 0; i < getNumVars(); i++) {
            AtiAsnObjectId theirs = r.getOid(i);
            // An OID of the same length fails even when equal, so only longer OIDs under the
            // requested one count; after 1.3.6.1.2.1.2.2.1.2, the OID 1.3.6.1.2.1.2.2.1.2.5 passes
            // but 1.3.6.1.2.1.2.2.1.3.1 does not.
            if (theirs.sameSize(getOid(i)) || !theirs.startsWith(getOid(i))) {
                return false;
            }
        }
        return true;
    }

    // ---- reading the varbinds

    public int getNumVars() {
        return varbinds.size();
    }

    public AtiAsnObjectId getOid(int i) {
        // Out-of-range indexes, including the -1 that find returns, give null instead of throwing.
        return i >= 0 && i < varbinds.size() ? varbinds.elementAt(i).get_Oid() : null;
    }

    public AtiAsnObject getValue(int i) {
        return i >= 0 && i < varbinds.size() ? varbinds.elementAt(i).get_value() : null;
    }

    /** The first varbind whose OID starts with id (or equals it), or -1; an empty id names none. */
    private int find(long[] id, boolean exact) {
        // The id.length test in the loop condition makes an empty id match nothing, though every
        // OID starts with an empty prefix.
        for (int i = 0; id.length > 0 && i < varbinds.size(); i++) {
            AtiAsnObjectId oid = varbinds.elementAt(i).get_Oid();
            // With prefix matching, the first varbind under id wins when several rows of a table
            // are in one reply.
            if (oid.startsWith(id) && (!exact || oid.asIntegerArray().length == id.length)) {
                return i;
            }
        }
        return -1;
    }

    public AtiAsnObjectId getOid(int[] id) {
        return getOid(find(toLongs(id), false));
    }

    public AtiAsnObjectId getOid(String id) {
        return getOid(find(new AtiAsnObjectId(id).asIntegerArray(), false));
    }

    public AtiAsnObject getValue(int[] id) {
        return getValue(find(toLongs(id), false));
    }

    public AtiAsnObject getValue(String id) {
        return getValue(id, false);
    }

    /** @param exact true: only the varbind with exactly this OID */
    public AtiAsnObject getValue(String id, boolean exact) {
        return getValue(find(new AtiAsnObjectId(id).asIntegerArray(), exact));
    }

    /**
     * The cast keeps the low 32 bits, so an unsigned 4294967295 comes back as -1.
     */
    public int getValueAsInt(int i) {
        return (int) asLong(getValue(i));
    }

    public int getValueAsInt(int[] id) {
        return (int) asLong(getValue(id));
    }

    public long getValueAsLong(int i) {
        return asLong(getValue(i));
    }

    public long getValueAsLong(int[] id) {
        return asLong(getValue(id));
    }

    public String getValueAsString(int i) {
        AtiAsnObject value = getValue(i);
        return value == null ? null : value.toString();
    }

    public String getValueAsString(int[] id) {
        AtiAsnObject value = getValue(id);
        return value == null ? null : value.toString();
    }

    public byte[] getValueAsBytes(int i) {
        AtiAsnObject value = getValue(i);
        return value == null ? null : value.getValue();
    }

    public byte[] getValueAsBytes(int[] id) {
        AtiAsnObject value = getValue(id);
        return value == null ? null : value.getValue();
    }

    /** A number's value, or -1 for a missing value or one that is no number. */
    private static long asLong(AtiAsnObject value) {
        // Each numeric ASN.1 class is checked in turn; octets, OIDs, NULL and exception values all
        // fall through to -1.
        if (value instanceof AtiAsnInteger) {
            return ((AtiAsnInteger) value).value();
        }
        if (value instanceof AtiAsnUnsInteger) {
            return ((AtiAsnUnsInteger) value).value();
        }
        if (value instanceof AtiAsnUnsInteger64) {
            return ((AtiAsnUnsInteger64) value).value();
        }
        return -1;
    }

    /** The index part (after id) of the OID of the i'th varbind. */
    public String indexPortionOf(int i, int[] id) {
        AtiAsnObjectId oid = getOid(i);
        return oid == null ? null : oid.indexPortion(id);
    }

    public String indexPortionOf(int[] id) {
        AtiAsnObjectId oid = getOid(id);
        return oid == null ? null : oid.indexPortion(id);
    }

    public String indexPortionOf(String id) {
        AtiAsnObjectId oid = getOid(id);
        return oid == null ? null : oid.indexPortion(id);
    }

    public int[] indexPortionArrayOf(int i, int[] id) {
        AtiAsnObjectId oid = getOid(i);
        return oid == null ? null : oid.indexPortionArray(id);
    }

    public int[] indexPortionArrayOf(int[] id) {
        AtiAsnObjectId oid = getOid(id);
        return oid == null ? null : oid.indexPortionArray(id);
    }

    private static long[] toLongs(int[] id) {
        long[] l = new long[id.length];
        for (int i = 0; i < id.length; i++) {
            // Masking reads each int as unsigned, so an arc given as -1 becomes 4294967295.
            l[i] = id[i] & 0xffffffffL;
        }
        return l;
    }

    // ---- errors

    /** An error status, a report, or the end of the MIB view reached by a walk. */
    public boolean hasError() {
        // A REPORT counts as an error because it arrives in place of the expected response.
        return errorStatus != 0 || msgType == REPORT || endOfMibView();
    }

    /** noSuchName, or (SNMPv2c/v3) the end of the MIB view that stands for it in a walk. */
    public boolean hasNoSuchNameError() {
        return errorStatus == NO_SUCH_NAME || endOfMibView();
    }

    private boolean endOfMibView() {
        for (Ativarbind vb : varbinds) {
            // Exception values carry only their tag, and 0x82 is endOfMibView; noSuchObject and
            // noSuchInstance (0x80, 0x81) do not count here.
            if (vb.get_value() instanceof AtiAsnPrimitive && vb.get_value().type == (byte) 0x82) {
                return true;
            }
        }
        return false;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public int getErrorIndex() {
        return errorIndex;
    }

    public void dump() {
        for (Ativarbind vb : varbinds) {
            System.out.println(vb);
        }
    }

    // ---- encoding

    private AsnSequence pduSequence() {
        // The sequence's tag is the message type, so one layout serves gets, get-nexts and
        // get-bulks.
        AsnSequence pdu = new AsnSequence(msgType);
        boolean bulk = msgType == GETBULK;
        pdu.add(new AtiAsnInteger(reqId));
        // In a get-bulk the error-status and error-index slots hold non-repeaters and
        // max-repetitions, so every get-bulk here goes out with 0 non-repeaters and
        // maxRepetitions.
        pdu.add(new AtiAsnInteger(bulk ? 0 : errorStatus));
        pdu.add(new AtiAsnInteger(bulk ? maxRepetitions : errorIndex));
        AsnSequence list = new AsnSequence();
        for (Ativarbind vb : varbinds) {
            AsnSequence pair = new AsnSequence();
            pair.add(vb.get_Oid());
            pair.add(vb.get_value());
            list.add(pair);
        }
        pdu.add(list);
        return pdu;
    }

    private static byte[] bytesOf(AsnSequence seq) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        seq.write(out);
        return out.toByteArray();
    }

    private static byte[] bytesOf(String s) {
        // A missing community or name encodes as an empty OCTET STRING.
        return s == null ? new byte[0] : s.getBytes();
    }

    /** The whole message, BER encoded (and for SNMPv3 encrypted and signed as its security says). */
    public byte[] encodeSNMP() throws IOException {
        // A PDU whose version is 3 but that has no security falls back to the community layout,
        // with 3 in its version field.
        if (version != V3 || security == null) {
            AsnSequence msg = new AsnSequence();
            // SNMPv1 has no get-bulk, so version 0 with a GETBULK type is sent as 1; every other
            // combination keeps its version.
            msg.add(new AtiAsnInteger(version == V1 && msgType == GETBULK ? V2C : version));
            msg.add(new AtiAsnOctets(bytesOf(community)));
            msg.add(pduSequence());
            return bytesOf(msg);
        }
        AtiSnmpV3Security sec = security;
        byte[] engine = sec.getEngineId();
        boolean auth = sec.usesAuthentication();
        // Privacy is used only together with authentication, so a security with privacy but no
        // authentication sends in the clear.
        boolean priv = auth && sec.usesPrivacy();
        int boots = sec.getEngineBoots();
        int time = sec.getEngineTime();

        AsnSequence scoped = new AsnSequence();
        scoped.add(new AtiAsnOctets(engine));
        scoped.add(new AtiAsnOctets(bytesOf(sec.getContextName())));
        scoped.add(pduSequence());
        AtiAsnObject scopedPdu = scoped;
        // The salt goes out as msgPrivacyParameters: empty without privacy, otherwise the 8-byte
        // array handed to encrypt.
        byte[] salt = new byte[0];
        if (priv) {
            salt = new byte[8];
            // The scoped PDU is encoded first and encrypted whole, then sent in its place as an
            // OCTET STRING.
            byte[] encrypted = sec.getPrivProtocol().encrypt(sec.privacyKey(), bytesOf(scoped), boots, time, salt);
            scopedPdu = new AtiAsnOctets(encrypted);
        }

        AsnSequence usm = new AsnSequence();
        usm.add(new AtiAsnOctets(engine));
        usm.add(new AtiAsnInteger(boots));
        usm.add(new AtiAsnInteger(time));
        usm.add(new AtiAsnOctets(bytesOf(sec.getUserName())));
        // Twelve zero bytes hold the digest's place, because the MAC is computed over the finished
        // message and then copied into this slot.
        AtiAsnOctets digest = new AtiAsnOctets(new byte[auth ? 12 : 0]);
        usm.add(digest);
        usm.add(new AtiAsnOctets(salt));
        // The USM parameters travel as an OCTET STRING wrapping their own SEQUENCE encoding.
        AtiAsnOctets usmOctets = new AtiAsnOctets(bytesOf(usm));

        AsnSequence global = new AsnSequence();
        global.add(new AtiAsnInteger(reqId));
        global.add(new AtiAsnInteger(MAX_MESSAGE_SIZE));
        // msgFlags: 1 for authentication, 2 for privacy and 4 for reportable, so authentication
        // with privacy gives 7 and neither gives 4.
        global.add(new AtiAsnOctets(new byte[] {(byte) ((auth ? 1 : 0) | (priv ? 2 : 0) | 4)}));
        // msgSecurityModel 3 is the USM.
        global.add(new AtiAsnInteger(3));

        AsnSequence msg = new AsnSequence();
        msg.add(new AtiAsnInteger(V3));
        msg.add(global);
        msg.add(usmOctets);
        msg.add(scopedPdu);
        byte[] bytes = bytesOf(msg);
        if (auth) {
            // Only authenticated sends call remember; preDecodeSNMP likewise looks a user up with
            // localUser only for authenticated replies.
            AtiSnmpV3Security.remember(sec);
            // The digest's offset is where the USM OCTET STRING's contents start in the message,
            // plus where the digest's contents start within the USM encoding.
            int at = usmOctets.startPos + usmOctets.headerLength + digest.startPos + digest.headerLength;
            // The MAC is taken over the whole message with the digest still zero, and its first 12
            // bytes replace the placeholder; decodeSNMP repeats these steps to check a reply.
            byte[] mac = sec.getAuthProtocol().authenticate(sec.authenticationKey(), bytes);
            System.arraycopy(mac, 0, bytes, at, 12);
        }
        return bytes;
    }

    // ---- decoding

    private static int intAt(AsnSequence seq, int i) throws ProtocolException {
        AtiAsnObject o = seq.getObj(i);
        // Each of these checks turns a wrong type into a ProtocolException naming the child index,
        // which preDecodeSNMP and decodeSNMP wrap in an IOException.
        if (!(o instanceof AtiAsnInteger)) {
            throw new ProtocolException("INTEGER expected at " + i);
        }
        return ((AtiAsnInteger) o).value();
    }

    private static byte[] octetsAt(AsnSequence seq, int i) throws ProtocolException {
        AtiAsnObject o = seq.getObj(i);
        if (!(o instanceof AtiAsnOctets)) {
            throw new ProtocolException("OCTET STRING expected at " + i);
        }
        return ((AtiAsnOctets) o).getValue();
    }

    private static AsnSequence sequenceAt(AsnSequence seq, int i) throws ProtocolException {
        AtiAsnObject o = seq.getObj(i);
        if (!(o instanceof AsnSequence)) {
            throw new ProtocolException("SEQUENCE expected at " + i);
        }
        return (AsnSequence) o;
    }

    private void readPdu(AsnSequence pdu) throws ProtocolException {
        // The message type comes from the received tag, so after decoding a response (0xA2),
        // isGet, isGetNext and isGetBulk are all false.
        msgType = pdu.type;
        reqId = intAt(pdu, 0);
        errorStatus = intAt(pdu, 1);
        errorIndex = intAt(pdu, 2);
        AsnSequence list = sequenceAt(pdu, 3);
        // Received varbinds replace the request's, so the OIDs read after decoding are the
        // agent's.
        varbinds.removeAllElements();
        for (int i = 0; i < list.getNumChildren(); i++) {
            AsnSequence pair = sequenceAt(list, i);
            // Each varbind must start with an OID; its value may be any parsed type.
            if (!(pair.getObj(0) instanceof AtiAsnObjectId)) {
                throw new ProtocolException("OID expected in varbind " + i);
            }
            varbinds.addElement(new Ativarbind(pair));
        }
    }

    private void readScopedPdu(AsnSequence scoped) throws ProtocolException {
        // The PDU is the third element, after the context engine id and the context name.
        AtiAsnObject pdu = scoped.getObj(2);
        if (!(pdu instanceof SnmpMessage)) {
            throw new ProtocolException("PDU expected");
        }
        readPdu((AsnSequence) pdu);
    }

    /**
     * Reads a received message. An SNMPv3 PDU that is encrypted, for a user
     * that no PDU was sent with, is kept for decodeSNMP; until then getReqId
     * gives the message id.
     */
    public void preDecodeSNMP(ByteArrayInputStream in) throws IOException {
        // The raw bytes are kept because an SNMPv3 digest must be recomputed over exactly what
        // arrived.
        received = in.readAllBytes();
        // State from an earlier message is reset, so a reused PDU does not carry an old error or
        // encrypted part.
        encryptedPdu = null;
        processed = false;
        errorStatus = 0;
        errorIndex = 0;
        try {
            AtiAsnObject top = AtiAsnObject.parseObject(new ByteArrayInputStream(received), 0);
            if (!(top instanceof AsnSequence)) {
                throw new ProtocolException("SEQUENCE expected");
            }
            AsnSequence msg = (AsnSequence) top;
            version = intAt(msg, 0);
            // Any version other than 3, including unknown ones, is read as community-based.
            if (version != V3) {
                community = new String(octetsAt(msg, 1));
                AtiAsnObject pdu = msg.getObj(2);
                if (!(pdu instanceof SnmpMessage)) {
                    throw new ProtocolException("PDU expected");
                }
                readPdu((AsnSequence) pdu);
                return;
            }
            AsnSequence global = sequenceAt(msg, 1);
            reqId = intAt(global, 0);
            byte[] flags = octetsAt(global, 2);
            // A missing flags byte reads as 0: neither authenticated nor encrypted.
            msgFlags = flags.length > 0 ? flags[0] : 0;
            AtiAsnObject params = msg.getObj(2);
            // Called only to reject USM parameters that are not an OCTET STRING; params is the
            // object used below.
            octetsAt(msg, 2);
            // The USM bytes are parsed with their own offset in received as the base, so the
            // digest's startPos plus headerLength is an absolute offset into received.
            AtiAsnObject usmObject = AtiAsnObject.parseObject(
                    new ByteArrayInputStream(params.getValue()), params.startPos + params.headerLength);
            if (!(usmObject instanceof AsnSequence)) {
                throw new ProtocolException("USM SEQUENCE expected");
            }
            AsnSequence usm = (AsnSequence) usmObject;
            engineId = octetsAt(usm, 0);
            engineBoots = intAt(usm, 1);
            engineTime = intAt(usm, 2);
            userName = new String(octetsAt(usm, 3));
            authParams = octetsAt(usm, 4);
            authParamsOffset = usm.getObj(4).startPos + usm.getObj(4).headerLength;
            privParams = octetsAt(usm, 5);
            AtiAsnObject scoped = msg.getObj(3);
            // An OCTET STRING here is an encrypted scoped PDU, left for decodeSNMP; the old
            // varbinds are cleared so none are read before it is decrypted.
            if (scoped instanceof AtiAsnOctets) {
                encryptedPdu = scoped.getValue();
                varbinds.removeAllElements();
            } else if (scoped instanceof AsnSequence) {
                readScopedPdu((AsnSequence) scoped);
            } else {
                throw new ProtocolException("scoped PDU expected");
            }
        } catch (ProtocolException | RuntimeException e) {
            // Runtime failures on malformed input are reported as IOException, the same as
            // protocol errors.
            throw new IOException(e.getMessage(), e);
        }
        // Only an authenticated message is tried with a remembered user, and that security is
        // never left on this PDU afterwards.
        AtiSnmpV3Security known = (msgFlags & 1) != 0 ? AtiSnmpV3Security.localUser(engineId, userName) : null;
        if (known != null) {
            AtiSnmpV3Security set = security;
            security = known;
            try {
                // A failure here is not final: processed stays false, so the caller's decodeSNMP
                // can try again with its own security.
                decodeSNMP();
            } catch (IOException e) {
                // left for decodeSNMP with the security that the caller sets
            }
            // The caller's security is restored whether or not the automatic decode worked.
            security = set;
        }
    }

    /**
     * Completes an SNMPv3 message with the security set on this PDU: takes
     * the agent's boots and time, checks the digest and decrypts the PDU.
     */
    public void decodeSNMP() throws IOException {
        // Returns early for community messages, without a security, before any message has
        // arrived, or once an authenticated message is complete.
        if (version != V3 || security == null || received == null || processed) {
            return;
        }
        AtiSnmpV3Security sec = security;
        boolean authenticated = (msgFlags & 1) != 0;
        if (authenticated) {
            // An authenticated message needs a security that uses authentication and exactly 12
            // digest bytes.
            if (!sec.usesAuthentication() || authParams.length != 12) {
                throw new IOException("unexpected authentication");
            }
            byte[] copy = received.clone();
            // The digest field is zeroed in a copy, as it was when the sender computed the MAC.
            Arrays.fill(copy, authParamsOffset, authParamsOffset + 12, (byte) 0);
            byte[] mac = sec.getAuthProtocol().authenticate(sec.authenticationKey(), copy);
            // Only the first 12 bytes of the MAC are sent, so only those are compared.
            if (!MessageDigest.isEqual(Arrays.copyOf(mac, 12), authParams)) {
                throw new IOException("wrong digest");
            }
        } else if (sec.usesAuthentication() && msgType != REPORT) {
            throw new IOException("authentication expected");
        }
        // The agent's boots and time are stored only from an authenticated message or a report,
        // such as the answer to a request made after setDiscoverySecurity.
        if (authenticated || msgType == REPORT) {
            AtiSnmpV3Security.setEngineClock(engineId, engineBoots, engineTime);
        }
        if (encryptedPdu != null) {
            // Decryption needs an authenticated message and a security with privacy, matching the
            // send side, where privacy is used only with authentication.
            if (!authenticated || !sec.usesPrivacy()) {
                throw new IOException("encrypted PDU without privacy");
            }
            // privParams holds the salt the agent sent, used with its boots and time to decrypt.
            byte[] plain = sec.getPrivProtocol().decrypt(sec.privacyKey(), encryptedPdu, engineBoots, engineTime,
                    privParams);
            try {
                AtiAsnObject scoped = AtiAsnObject.parseObject(new ByteArrayInputStream(plain), 0);
                if (!(scoped instanceof AsnSequence)) {
                    throw new ProtocolException("scoped PDU expected");
                }
                readScopedPdu((AsnSequence) scoped);
            } catch (ProtocolException | RuntimeException e) {
                throw new IOException(e.getMessage(), e);
            }
            encryptedPdu = null;
        }
        // Only an authenticated message is marked done, so an unauthenticated report can be
        // decoded again, for example once the caller sets a different security.
        processed = authenticated;
    }
}
