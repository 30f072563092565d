/*
 * Adds one extra table to the base link-aggregation walk, marked by processor state 88. It is
 * entered only after the base tables finish and only if the node has no aggregators yet. Rows of
 * that table create aggregators, when missing, and their member ports through readAggregatorRow.
 * skipRow replaces the base row handling by turning an aggregator's port bitmap into member ports.
 * Error status 2 in state 88 ends the walk through anotherTable, which returns false in that
 * state.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnInteger;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiConvert;

/**
 * Cisco specific link aggregation vendor extension.
 */
public class CiscoSwitch_LAG extends LagVendorExtension implements AtiSnmpConsts
{
	static final String encodedTextN; static final String encodedTextO; static final String encodedTextP; static final String encodedTextQ;
	/**
	 * These texts are used by position: indexes 10–12 as the table's variables, and the others as
	 * OID prefixes, column names and log prefixes.
	 */
	private static final String[] encodedTexts; static
{
	encodedTextQ = decodeString(toCharArray(""));
	encodedTextN = decodeString(toCharArray(""));
	encodedTextP = decodeString(toCharArray(""));
	encodedTextO = decodeString(toCharArray(""));
	encodedTexts = new String[]
	{
			decodeString(toCharArray("")),
			decodeString(toCharArray("")), 
			decodeString(toCharArray("")),
			decodeString(toCharArray("")),
			decodeString(toCharArray("")),
			decodeString(toCharArray("")),
			decodeString(toCharArray("")),
			decodeString(toCharArray("")),
			decodeString(toCharArray("")),
			decodeString(toCharArray("")),
			decodeString(toCharArray("")),
			decodeString(toCharArray("")),
			decodeString(toCharArray("")),
	};
}

	/**
	 * Processor state marking the aggregator table; anotherTable, addVars, processRow and
	 * processError all switch on it.
	 */
	private static final int aggregatorProcessorState = 88;

	@Override
	public boolean anotherTable(AtiIPDHost host)
	{
		AtiLayer2Host lhost = (AtiLayer2Host)host;
		// Once the aggregator table has run, no further tables follow.
		if (host.processorState() == aggregatorProcessorState)
			return false;	// There is only one table

		final boolean ret = super.anotherTable(host);
		if (ret)
			return ret;

		// The base can perform its own or it called aggregator.  If not
		// done for aggregator yet, lets do.
		if (lhost.node.hasAggregators())
			return false;

		AtiIPDDebug.msg(host, name, encodedTexts[0]);
		host.processorState(aggregatorProcessorState);
		return true;
	}

	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host)
	{
	    /* ---------------------------------------------------------------------
	     *   Add OID's to the packet.
		 * ------------------------------------------------------------------- */
		final boolean skipping = AtiLayer2Device.skipFlag == 0;
		switch(host.processorState())
		{
		case aggregatorProcessorState:
			pdu.addVar(encodedTexts[12]);
			pdu.addVar(encodedTexts[11]);
			pdu.addVar(encodedTexts[10]);
			// With skipFlag 0, only the three aggregator columns are requested; otherwise the base
			// variables are added as well.
			if (skipping)
				break;
		default:
			super.addVars(pdu,host);
		}
	}

	@Override
	public boolean processRow(
							AtiPdu pdu, 
							AtiIPDHost host)
	{
		AtiLayer2Host lhost = (AtiLayer2Host)host;
		switch(lhost.processorState())
		{
		case aggregatorProcessorState:
			return readAggregatorRow(pdu,host);
		default:
			return super.processRow(pdu,host);
		}
	}

	/**
	 * Read an aggregator member row and create its port on the aggregator.
	 */
	boolean readAggregatorRow(AtiPdu pdu, AtiIPDHost host)
	{
		AtiLayer2Host lhost = (AtiLayer2Host)host;
		final AtiLayer2Device node = lhost.node;
		final int ifType = 
			((AtiAsnInteger)pdu.getValue(encodedTexts[5])).value();
		// Rows whose value equals 1 are skipped.
		if (1 == ifType)
			return true;

		// Ignore invalid aggregator indexes
		final int port =
			((AtiAsnInteger)pdu.getValue(encodedTexts[2])).value();

		// Ignore invalid port indexes
		final String idxString = 
			pdu.getOid(encodedTexts[3]).toString().substring(encodedTexts[1].length() + 1);
		// Skips index 0 and rows whose index equals the aggregator index read above.
		int idx = Integer.parseInt(idxString);
		if (idx == 0 || idx == port)
			return true;

		// Find host and create aggregator port
		final byte[] sysId =
			((AtiAsnOctets)pdu.getValue(encodedTexts[4])).getValue();
		final String mac = AtiConvert.byteToHexString(sysId);
		// Aggregators are keyed by the decimal string of their index and are created with the hex
		// system id when none exists yet.
		Layer2Node n = node.aggregator(new StringBuilder().append(port).toString());
		if (n == null)
			n = createAggregator(host, port, mac, null);

		NeighborEntry aggPort = createAggPort(lhost, node, n, idx);
		aggPort.remoteName = idxString;
		return true;
	}

	/**
	 * Read the bitmap value for an aggregator, and create port for each
	 * member.
	 */
	@Override
	boolean skipRow(AtiPdu pdu, AtiIPDHost host)
	{
		final boolean skipping = AtiLayer2Device.skipFlag == 0;
		final AtiLayer2Host lhost = (AtiLayer2Host)host;
		final AtiLayer2Device node = lhost.node;

		// The aggregator id is the OID suffix after the prefix and its dot; an unknown id is
		// logged and the row is skipped.
		final String id = 
			pdu.getOid(encodedTexts[7]).toString().substring(encodedTexts[6].length()+1);
		final AtiAsnOctets bOct = 
			(AtiAsnOctets)pdu.getValue(encodedTexts[8]);
		final Layer2Node agg = node.aggregator(id);
		if (agg == null)
		{
			final String msg = 
				new StringBuilder(encodedTexts[9]).append(id).toString();
			AtiIPDDebug.msg(lhost, name, msg);
			return true;	// Skip it
		}

		final byte[] values = bOct.getValue();
		// Bits map to ports from the most significant bit first: in the first octet, 0x80 gives
		// -2+1+258 = 257 and 0x01 gives 264; the next octet starts at 265.
		int startId = -2;
		final int portBase = 258;
		int octet = 0;
		// The bounds are checked before each octet is read
		boolean checkBounds = skipping;
		// With skipFlag 0, the bounds are checked before each octet and the method returns once
		// all octets are read, so an empty bitmap creates no ports.
		while (true)
		{
			byte val;
			if (checkBounds)
			{
				if (octet < values.length)
				{
					checkBounds = false;
					continue;
				}
				val = 1;
				if (skipping)
					return true;
			}
			else
				val = values[octet];
			if ((val & 0x80) > 0)
			{
				createAggPort(lhost, node, agg, startId + 1 + portBase);
			}
			if ((val & 0x40) > 0)
			{
				createAggPort(lhost, node, agg, startId + 2 + portBase);
			}
			if ((val & 0x20) > 0)
			{
				createAggPort(lhost, node, agg, startId + 3 + portBase);
			}
			if ((val & 0x10) > 0)
			{
				createAggPort(lhost, node, agg, startId + 4 + portBase);
			}
			if ((val & 0x08) > 0)
			{
				createAggPort(lhost, node, agg, startId + 5 + portBase);
			}
			if ((val & 0x04) > 0)
			{
				createAggPort(lhost, node, agg, startId + 6 + portBase);
			}
			if ((val & 0x02) > 0)
			{
				createAggPort(lhost, node, agg, startId + 7 + portBase);
			}
			if ((val & 0x01) > 0)
			{
				createAggPort(lhost, node, agg, startId + 8 + portBase);
			}
			// Moves the port numbering on by the eight bits just handled.
			startId += 8;
			octet++;
			checkBounds = true;
		}
	}

	@Override
	public boolean processError(AtiPdu pdu, AtiIPDHost host)
	{
		switch (host.processorState())
		{
		case aggregatorProcessorState:
			// Error status 2 in the aggregator state calls anotherTable, which returns false for
			// this state and so ends the walk.
			if (pdu.getErrorStatus() == 2)
				return anotherTable(host);
		default:
			return super.processError(pdu,host);
		}
	}

	private static char[] toCharArray(final String string) {
	    final char chars[] = string.toCharArray();
	    // A single character is XORed once here, then again in decodeString.
	    if (chars.length == 1) chars[0] ^= 29;
	    return chars;
	}

	private static String decodeString(final char[] chars) {
	    char xorCode;
	    for (int i=0, length = chars.length; i < length; ++i) {
	        // The XOR key cycles every five characters through the five constants below.
	        switch (i % 5) {
	            case 0: xorCode = 63; break;
	            case 1: xorCode = 111; break;
	            case 2: xorCode = 117; break;
	            case 3: xorCode = 45; break;
	            default: xorCode = 29; break;
	        }
	        chars[i] ^= xorCode;
	    }
	    return new String(chars).intern();
	}

}
