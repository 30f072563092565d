/*
 * Holds the mutable state of a MIB dump as public fields with no methods. Callers read and write
 * them directly; the defaults are to dump all variables in a first round with no skipped or
 * while-table entry, and numRows starts at zero.
 */
package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.snmp.protocol.AtiAsnObjectId;

import java.io.BufferedWriter;
import java.util.HashSet;
import java.util.Vector;

public class AtiIPDMIBDumpState
{
	public BufferedWriter walkFile;
	public BufferedWriter xmlFile;
	public boolean dumpAllVars = true;
	public HashSet<String> skipOIDs;
	public HashSet<String> whileOIDs;
	public String skipped = null;
	public String whileTable = null;
	public boolean dumpFirstRound = true;
	public Vector<String> dumpCommunities = new Vector<String>();
	public boolean loopingMIB = false;
	public AtiAsnObjectId previousOID = null;
	public int numRows;
}
