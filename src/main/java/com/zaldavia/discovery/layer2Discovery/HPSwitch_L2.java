/*
 * Declares a layer-2 vendor extension for an HP switch with one state, in which addVars adds no
 * variables, processRow accepts every row without reading it, and processHost returns false for
 * every host.
 */
package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiSnmpConsts;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class HPSwitch_L2 extends AtiLayer2VendorExtension
	implements AtiSnmpConsts
{
	protected static final int GET_CDP_CONNECTION = 0;

	public HPSwitch_L2()
	{
	}

	public boolean processHost( AtiIPDHost host )
	{
		return false;
	}


	public void addVars(AtiPdu pdu, AtiIPDHost host)
	{
		switch(currentState) {
			case GET_CDP_CONNECTION :

							break;

		}
	}

	public void initialize()
	{
		super.initialize();
		// With one state, checkForTable has a single slot, index GET_CDP_CONNECTION (0), and that
		// slot is set true.
		numStates = 1;
		checkForTable = new boolean[numStates];
		checkForTable[GET_CDP_CONNECTION] = true;
	}

	public boolean processRow(AtiPdu pdu, AtiIPDHost host)
	{
		// Every row is reported as handled, because the only case does no work.
		boolean retval = true;
		switch(currentState) {
			case GET_CDP_CONNECTION :
					break;

		}
		return retval;
	}

}
