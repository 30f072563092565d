package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSNMPTableProcessor;
import com.zaldavia.discovery.domain.AtiIPDBoard;
import com.zaldavia.discovery.domain.AtiIPDPort;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class AtiIPDRepeaterProcessor extends AtiIPDSNMPTableProcessor {
    private static final String[] literals;
    private static final int stateProbe = 1;
    private static final int stateRows = 2;

    @Override
    public boolean checkForTable(AtiIPDHost host) {
        switch (host.processorState()) {
            case stateProbe:
                return false;

            case stateRows:
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
        switch (host.processorState()) {
            case stateProbe:
                if (pdu.getOid(0).toString().startsWith(AtiIPDRepeaterProcessor.literals[0])) {
                    AtiIPDDebug.msg(host, name, AtiIPDRepeaterProcessor.literals[2]);
                    host.node.isRepeater(true);
                }
                return false;

            case stateRows:
                int repeaterIndex = ((AtiAsnInteger) pdu.getValue(AtiIPDRepeaterProcessor.literals[3])).value();
                int portCount = ((AtiAsnInteger) pdu.getValue(AtiIPDRepeaterProcessor.literals[1])).value();
                addBoardsAndPorts(host, repeaterIndex, portCount);
                return true;
        }

        return false;
    }

    @Override
    public boolean processHost(AtiIPDHost host) {
        if (host != host.node.hostDoingWork()) {
            return false;
        }

        if (!host.doesSNMP()) {
            return false;
        }

        if (host.profile() == null) {
            return false;
        }

        boolean proceed = host.profile().getPropertyAsBoolean(AtiIPDRepeaterProcessor.literals[7], true);
        if (!proceed) {
            return false;
        }

        boolean isrepeater;
        if (host.profile() != null && host.profile().getPropertyAsBoolean(AtiIPDRepeaterProcessor.literals[10], false)) {
            AtiIPDDebug.msg(host, name, AtiIPDRepeaterProcessor.literals[9]);
            host.node.isRepeater(true);
            host.processorState(stateRows);
            isrepeater = true;
            if (AtiEntityMIBRecord.traceEnabled != 0) {
                isrepeater = host.node.mightBeRepeater();
                host.processorState(stateProbe);
            }
        } else {
            isrepeater = host.node.mightBeRepeater();
            host.processorState(stateProbe);
        }

        if (isrepeater) {
            AtiIPDDebug.msg(host, name, AtiIPDRepeaterProcessor.literals[8]);
        }

        return isrepeater;
    }

    public AtiIPDRepeaterProcessor(AtiIPDDiscovery inAgent) {
        super(inAgent);
    }

    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host) {
        switch (host.processorState()) {
            case stateProbe:
                pdu.addVar(AtiIPDRepeaterProcessor.literals[5]);
                if (AtiEntityMIBRecord.traceEnabled == 0) {
                    break;
                }
                // falls through
            case stateRows:
                pdu.addVar(AtiIPDRepeaterProcessor.literals[4]);
                pdu.addVar(AtiIPDRepeaterProcessor.literals[6]);
                break;
        }
    }

    @Override
    public boolean anotherTable(AtiIPDHost host) {
        switch (host.processorState()) {
            case stateProbe:
                host.processorState(stateRows);
                return true;

            case stateRows:
                return false;

            default:
                return false;
        }
    }

    private void addBoardsAndPorts(AtiIPDHost host, int repeaterIndex, int portCount) {
        int trace = AtiEntityMIBRecord.traceEnabled;
        String boardindex = "" + repeaterIndex;
        AtiIPDBoard board = new AtiIPDBoard();
        board.setIndex(repeaterIndex);
        board.setInternalName(boardindex);
        host.node.addBoard(board);
        int p = 1;
        // with the trace flag set, the first port is added before the bound is checked
        boolean skipCheck = trace != 0;
        while (skipCheck || p <= portCount) {
            skipCheck = false;
            AtiIPDPort port = new AtiIPDPort();
            port.setIndex(p);
            port.setOverIndex(repeaterIndex);
            host.node.addPort(port);
            ++p;
        }
    }

    @Override
    public String name() {
        return AtiIPDRepeaterProcessor.literals[11];
    }

    @Override
    public boolean treatNoSuchNameAsEndOfTable() {
        return true;
    }

    static {
        literals = (new String[]{decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars(""))});
    }

    private static char[] xorChars(final String inChars) {
        final char[] chars = inChars.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0019';
        }
        return chars;
    }

    private static String decodeChars(final char[] inChars) {
        final char[] chars = inChars;
        for (int i = chars.length, b = 0; i > b; ++b) {
            chars[b] ^= (char)(((b % 5 == 0) ? '4' : ((b % 5 == 1) ? 'i' : ((b % 5 == 2) ? '\u0007' : ((b % 5 == 3) ? 'W' : '\u0019')))));
        }
        return new String(inChars).intern();
    }
}
