package com.zaldavia.discovery.vendorcore;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDProcessor;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

public class AtiOriginalVendorExtension {

	public AtiIPDProcessor processor;
	public String name = "";
	private AtiVendorSpecification vendorProfile;
	
	public static int debugFlag;
	
	public AtiOriginalVendorExtension() {

		super();
	}

	private static final String[] strings;
	static {
		final String[] decodedStrings = {
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray("")),
				decodeString(toCharArray(""))
		};
		strings = decodedStrings;
	}

	public void release () {
		
		this.processor = null;
		this.vendorProfile = null;
	}
	
	public void processor(AtiIPDProcessor proc) {
		
		this.processor = proc;
	}
	
	public boolean checkForTable(AtiIPDHost host) {
		
		return true;
	}
	
	public boolean checkForEndOfTable(AtiIPDHost host) {
		
		return false;
	}
	
	public void finishedHost(AtiIPDHost host) {
		
		AtiIPDDebug.msg(host, name, strings[4]);
	}
	
	public boolean processHost(AtiIPDHost host) {
		
		AtiIPDDebug.msg(host, name, strings[1]);
		return true;
	}
	
	public boolean processRow(AtiPdu result, AtiIPDHost host) {
		
		// no custom handling
		return true;
	}

	public boolean processRow(AtiPdu result, AtiIPDHost host, int rowNum) {
		
		return this.processRow(result, host);
	}
	
	public boolean anotherTable(AtiIPDHost host) {
		
		// no multiple-table processing
		return false;
	}
	
	/**
	 * Adds the variables to request to the pdu; the default adds none.
	 * 
	 * @param pdu
	 *            The pdu being prepared for this host
	 * @param host
	 *            The host object being configured
	 */
	public void addVars(AtiPdu pdu, AtiIPDHost host) {

		// no custom handling
	}

	/**
	 * preparePDU prepares a PDU for this processor.
	 * <p>
	 * It calls setSnmpType and addVars in turn.
	 * 
	 * @param pdu
	 * @param host
	 * 
	 */
	public void preparePDU(AtiPdu pdu, AtiIPDHost host) {
		
		this.setSnmpType(pdu, host);
		this.addVars(pdu, host);
	}

	/**
	 * setCommunity returns the community string to use for this host.
	 * 
	 * <p>
	 * The default keeps the given community string.
	 * 
	 * @param community
	 * @param host
	 * 
	 */
	public String setCommunity(String community, AtiIPDHost host) {

		return community;
	}

	/**
	 * override continueAfterSpinningTable to decide whether to go on after a spinning table.
	 * 
	 * @param host
	 * @return true if should attempt to continue
	 */
	public boolean continueAfterSpinningTable(AtiIPDHost host) {
		
		// never automatically continue
		return false;
	}
	
	/**
	 * Handles a timeout for the current processor/host
	 * 
	 * @param host
	 *            The host that caused the timeout
	 * @return always false
	 */
	public boolean processTimeout(AtiIPDHost host) {

		// mark the host as discarded so that no further processing takes place
		host.discard(true);

		AtiIPDError.msg(host, processor.name(), strings[0], new Object[] {
				processor.name(), host.address(), new Integer(0) });
		return false;
	}
	
	public void setSnmpType(AtiPdu pdu, AtiIPDHost host) {
		
		pdu.setMsgTypeGetNext();
	}

	/**
	 * @param pdu
	 * @param host
	 * @return true if a too-big response should be treated as the end of the table
	 */
	public boolean treatTooBigAsEndOfTable(AtiPdu pdu, AtiIPDHost host) {
		
		return false;
	}
	public String getName() {
		
		return strings[2];
	}
	
	public boolean processError(AtiPdu pdu, AtiIPDHost host) {
		
		AtiIPDError.msg(host, name, strings[3], new Object[] {
				host.address(), new Integer(pdu.getErrorStatus()), new Integer(pdu.getErrorIndex()) });
		pdu.dump();
		return this.anotherTable(host);
	}

	public AtiVendorSpecification profile() {
		return vendorProfile;
	}

	public void profile(AtiVendorSpecification profile) {
		this.vendorProfile = profile;
		this.name = this.getName();
	}

	/**
	 * @param host - Host object being built
	 */
	public void buildForHost(AtiIPDHost host) {
		// NO OP
	}
	
	private static char[] toCharArray(String s) {
		char[] ret = s.toCharArray();
		if (ret.length == 1) ret[0] ^= '3';
		return ret;
	}

	private static String decodeString(char[] ret) {
		for (int x = 0, strl = ret.length; x < strl; ++x) {
			int p = x % 5;
			switch (p) {
				case 0: {
					ret[x] ^= 'P';
					break;
				}
				case 1: {
					ret[x] ^= '\t';
					break;
				}
				case 2: {
					ret[x] ^= 22;
					break;
				}
				case 3: {
					ret[x] ^= 'Z';
					break;
				}
				default: {
					ret[x] ^= '3';
				}
			}
		}
		String result = new String(ret);
		return result.intern();
	}
}
