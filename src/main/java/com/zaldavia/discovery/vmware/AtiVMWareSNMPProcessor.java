/*
 * Walks three SNMP tables for each host in order, tracked through host.processorState: 1 reads the
 * host system's name and description, 2 reads virtual-machine rows, and 3 reads power states.
 * processHost admits only hosts that speak SNMP and have a profile, and sets state 1. For the
 * current state, addVars picks the OIDs to request and processRow sends each reply row to the
 * matching parser; anotherTable moves the state from 1 to 2 to 3 and then ends the walk. The order
 * matters: the host system built in state 1 receives the VMs from state 2, and those VMs are
 * looked up by row index in state 3.
 */
package com.zaldavia.discovery.vmware;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSNMPTableProcessor;
import com.zaldavia.discovery.domain.AtiVMWareHostSystem;
import com.zaldavia.discovery.domain.AtiVMWareVirtualMachine;
import com.zaldavia.discovery.factory.AtiFactoryNames;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

import java.util.Hashtable;

public class AtiVMWareSNMPProcessor
				extends AtiIPDSNMPTableProcessor
				implements AtiFactoryNames {
	
	/**
	 * Holds the host system from the most recent state-1 row; state-2 rows attach their VMs to it.
	 */
	AtiVMWareHostSystem hostSystem;
	/**
	 * Maps each VM's row index, as taken from its name OID, to the VM. State-3 rows use the same
	 * index to find the VM.
	 */
	Hashtable<String, AtiVMWareVirtualMachine> machinesByIndex =
					new Hashtable<String, AtiVMWareVirtualMachine>();
	private static final int[] hostNameOid;
	private static final int[] hostDescOid;
	private static final int[] vmNameOid;
	private static final int[] vmConfigOid;
	private static final int[] vmMemoryOid;
	private static final int[] vmGuestOid;
	private static final int[] vmCpuOid;
	private static final int[] vmStateOid;
	/**
	 * Same values as the literal states 1, 2 and 3 used in the methods below.
	 */
	private static final int STATE_HOST = 1;
	private static final int STATE_TABLE = 2;
	private static final int STATE_POWER = 3;
	
	static {
		hostNameOid = new int[] { };
		hostDescOid = new int[] { };
		vmNameOid = new int[] { };
		vmConfigOid = new int[] { };
		vmMemoryOid = new int[] { };
		vmGuestOid = new int[] { };
		vmCpuOid = new int[] { };
		vmStateOid = new int[] { };
	}
	
	public AtiVMWareSNMPProcessor(AtiIPDDiscovery discovery) {
		super(discovery);
	}
	
	@Override
	public String name() {
		return AtiVMWareSNMPProcessor.strings[1];
	}
	
	@Override
	public boolean processHost(AtiIPDHost host) {
		// Returning false keeps hosts without SNMP or without a profile out of this processor.
		if (!host.doesSNMP() || host.profile() == null) {
			return false;
		}
		AtiIPDDebug.msg(
						host,
						this.name,
						AtiVMWareSNMPProcessor.strings[0]);
		host.processorState(1);
		return true;
	}
	
	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host) {
		boolean bfs = AtiVMWareProcessor.bypassFlag;
		// When the bypass flag is false, each case adds only its own state's OIDs and returns. For
		// example, state 2 adds the five VM columns.
		switch (host.processorState()) {
			case 1: {
				pdu.addVar(hostNameOid);
				pdu.addVar(hostDescOid);
				if (!bfs) {
					return;
				}
			}
			case 2: {
				pdu.addVar(vmNameOid);
				pdu.addVar(vmConfigOid);
				pdu.addVar(vmMemoryOid);
				pdu.addVar(vmGuestOid);
				pdu.addVar(vmCpuOid);
				if (!bfs) {
					return;
				}
			}
			case 3: {
				pdu.addVar(vmStateOid);
				if (!bfs) {
					return;
				}
			}
		}
	}
	
	@Override
	protected boolean anotherTable(AtiIPDHost host) {
		// State 3 is the last table, so returning false there ends the walk.
		if (host.processorState() == 1) {
			host.processorState(2);
			return true;
		}
		if (host.processorState() == 2) {
			host.processorState(3);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean processRow(AtiPdu pdu, AtiIPDHost host) {
		if (host.processorState() == 1) {
			return this.parseHostSystem(pdu, host);
		}
		if (host.processorState() == 2) {
			return this.parseVirtualMachine(pdu, host);
		}
		if (host.processorState() == 3) {
			return this.parsePowerState(pdu, host);
		}
		return false;
	}
	
	/**
	 * Creates a new host system, records the node's discovery IP on it, and adds it to the node.
	 * Unlike the other two parsers, it returns false.
	 */
	private boolean parseHostSystem(AtiPdu pdu, AtiIPDHost host) {
		String hostName = pdu.getValueAsString(hostNameOid);
		String hostDesc = pdu.getValueAsString(hostDescOid);
		AtiIPDDebug.msg(
						host,
						this.name,
						new StringBuilder(AtiVMWareSNMPProcessor.strings[14]).append(hostName).append(
										AtiVMWareSNMPProcessor.strings[16]).append(hostDesc).toString());
		this.hostSystem = new AtiVMWareHostSystem();
		this.hostSystem.setName(hostName);
		this.hostSystem.setProperty(AtiVMWareSNMPProcessor.strings[15], host.node.discoveryIP());
		host.node.addMO(this.hostSystem);
		return false;
	}
	
	private boolean parseVirtualMachine(AtiPdu pdu, AtiIPDHost host) {
		String vmName = pdu.getValueAsString(vmNameOid);
		String index = pdu.indexPortionOf(vmNameOid);
		String vmConfig = pdu.getValueAsString(vmConfigOid);
		String vmGuest = pdu.getValueAsString(vmGuestOid);
		// CPU and memory are read as ints and stored as properties on the VM.
		int vmMemory = pdu.getValueAsInt(vmMemoryOid);
		int vmCpu = pdu.getValueAsInt(vmCpuOid);
		AtiIPDDebug.msg(
						host,
						this.name,
						new StringBuilder(AtiVMWareSNMPProcessor.strings[6]).append(vmName).append(
										AtiVMWareSNMPProcessor.strings[2]).append(vmCpu).append(
										AtiVMWareSNMPProcessor.strings[10]).append(vmMemory).append(
										AtiVMWareSNMPProcessor.strings[8]).append(vmGuest).append(
										AtiVMWareSNMPProcessor.strings[7]).append(vmConfig).toString());
		AtiVMWareVirtualMachine vm =
						new AtiVMWareVirtualMachine();
		vm.setName(vmName);
		vm.setSnmpIndex(index);
		vm.setProperty(
						AtiVMWareSNMPProcessor.strings[5],
						vmCpu);
		vm.setProperty(
						AtiVMWareSNMPProcessor.strings[9],
						vmMemory);
		// The config value is stored only when the guest value equals one specific entry in the
		// text table.
		if (vmGuest != null && vmGuest.equals(AtiVMWareSNMPProcessor.strings[4])) {
			vm.setProperty(
							AtiVMWareSNMPProcessor.strings[3],
							vmConfig);
		}
		this.hostSystem.addVM(vm);
		this.machinesByIndex.put(index, vm);
		return true;
	}
	
	private boolean parsePowerState(AtiPdu pdu, AtiIPDHost host) {
		String index = pdu.indexPortionOf(vmStateOid);
		AtiVMWareVirtualMachine vm =
						this.machinesByIndex.get(index);
		// A power-state row whose index matched no VM row is skipped, and the walk goes on.
		if (vm == null) return true;
		String state = pdu.getValueAsString(vmStateOid);
		AtiIPDDebug.msg(
						host,
						this.name,
						new StringBuilder(AtiVMWareSNMPProcessor.strings[13]).append(vm.getName()).append(
										AtiVMWareSNMPProcessor.strings[11]).append(state).toString());
		// A null or empty state is not stored, so the VM keeps any earlier value.
		if (state != null && state.length() > 0) {
			vm.setProperty(AtiVMWareSNMPProcessor.strings[12], state);
		}
		return true;
	}
	
	@Override
	public boolean treatNoSuchNameAsEndOfTable() {
		// Returning true makes a noSuchName reply end the current table.
		return true;
	}
	
	private static char[] xorChars(String s) {
		char[] arrc = s.toCharArray();
		if (arrc.length == 1) {
			arrc[0] = (char) (arrc[0] ^ 109);
		}
		return arrc;
	}
	
	private static String decodeChars(char[] arrc) {
		char arrc2[] = arrc;
		int bl = arrc2.length;
		int n = 0;
		// Each character is XORed with a key chosen by its index modulo 5; a one-character input
		// was XORed with 109 first in xorChars.
		for (bl = bl; bl > n; ++n) {
			char[] c = arrc2;
			n = n;
			char c2 = c[n];
			int xor = 0;
			switch (n % 5) {
				case 0: {
					xor = 99;
					break;
				}
				case 1: {
					xor = 6;
					break;
				}
				case 2: {
					xor = 81;
					break;
				}
				case 3: {
					xor = 45;
					break;
				}
				default:
					xor = 109;
			}
			c[n] = (char) (c2 ^ xor);
		}
		return new String(arrc2).intern();
	}
	
	private static final String[] strings = new String[] {
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars("")),
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars("")),
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars("")),
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars("")),
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars("")),
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars("")),
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars("")),
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars("")),
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars("")),
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars("")),
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars("")),
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars("")),
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars("")),
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars("")),
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars("")),
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars("")),
					AtiVMWareSNMPProcessor.decodeChars(AtiVMWareSNMPProcessor.xorChars(""))
	};
	
}
