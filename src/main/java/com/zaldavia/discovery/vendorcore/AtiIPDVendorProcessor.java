package com.zaldavia.discovery.vendorcore;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDSNMPTableProcessor;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;

/**
 * SNMP table processor that delegates its work to a vendor-specific
 * extension (a subclass of AtiOriginalVendorExtension), which is created
 * per host from the host's profile.
 *   
 * @see com.zaldavia.discovery.vendorcore.AtiVendorSpecification
 */
public abstract class AtiIPDVendorProcessor extends AtiIPDSNMPTableProcessor {

	private static final String[] strings;
	static {
		final String[] decodedStrings = {
				decodeChars(xorChars("")),
				decodeChars(xorChars("")),
				decodeChars(xorChars("")),
				decodeChars(xorChars("")),
				decodeChars(xorChars(""))
		};
		strings = decodedStrings;
	}

	/**
	 * @param host A host object
	 * @return the answer of the host's vendor extension
	 */
	@Override
	public boolean checkForTable(AtiIPDHost host) {
		return this.getVendorExtension(host).checkForTable(host);
	}
	
	/**
	 * @param host A host object
	 * @return the answer of the host's vendor extension
	 */
	@Override
	protected boolean checkForEndOfTable(AtiIPDHost host) {
		return this.getVendorExtension(host).checkForEndOfTable(host);
	}
	
	/**
	 * Releases a discarded host, otherwise lets the extension finish it and
	 * hands the host back to the agent.
	 * @param host A host object
	 */
	@Override
	public void finishedHost(AtiIPDHost host) {
		
		if (host.discard()) {
			super.releaseTimedoutHost(host);
			return;
		}
		AtiOriginalVendorExtension extension = this.getVendorExtension(host);
		if (extension != null) {
			extension.finishedHost(host);
		}
		agent.finishedHost(this, host);
		return;
	}
	
	/**
	 * Creates the vendor extension for the host and lets it process the host.
	 * 
	 * @param host A host object
	 * @return A boolean indicating whether processing can continue for this host
	 */
	@Override
	public boolean processHost(AtiIPDHost host) {
		
		if (!host.doesSNMP()) return false;
		if (!this.createVendorExtension(host)) return false;
		return this.getVendorExtension(host).processHost(host);
	}

	@Override
	public boolean processRow(AtiPdu result, AtiIPDHost host) {
		return this.getVendorExtension(host).processRow(result, host);
	}
	
	@Override
	public boolean processRow(AtiPdu result, AtiIPDHost host, int rowNum) {
		return this.getVendorExtension(host).processRow(result, host, rowNum);
	}
	
	@Override
	public boolean continueAfterSpinningTable(AtiIPDHost host) {
		return this.getVendorExtension(host).continueAfterSpinningTable(host);
	}
	
	@Override
	public boolean anotherTable(AtiIPDHost host) {
		return this.getVendorExtension(host).anotherTable(host);
	}

	// vendor-specific vars
	@Override
	public void addVars(AtiPdu pdu, AtiIPDHost host) {
		this.getVendorExtension(host).addVars(pdu, host);
	}

	@Override
	public void preparePDU(AtiPdu pdu, AtiIPDHost host) {
		this.getVendorExtension(host).preparePDU(pdu, host);
	}

	@Override
	public String setCommunity(String community, AtiIPDHost host) {
		return this.getVendorExtension(host).setCommunity(community, host);
	}
	
	@Override
	public boolean treatTooBigAsEndOfTable(AtiPdu pdu, AtiIPDHost host) {
		return this.getVendorExtension(host).treatTooBigAsEndOfTable(pdu, host);
	}
	
	@Override
	public void setSnmpType(AtiPdu pdu, AtiIPDHost host) {
		this.getVendorExtension(host).setSnmpType(pdu, host);
	}
	
	@Override
	public boolean processTimeout(AtiIPDHost host) {
		return this.getVendorExtension(host).processTimeout(host);
	}

	/**
	 * @param ifd A discovery engine object
	 */
	public AtiIPDVendorProcessor(AtiIPDDiscovery ifd) {
		super(ifd);
	}

	int vendorProcessorId;
	/**
	 * Creates the vendor-specific extension class (a subclass of AtiOriginalVendorExtension)
	 * that the host's profile maps to this processor.
	 * 
	 * <p>
	 * If a class cannot be created an error is logged and the resource is not
	 * registered for this host.
	 * 
	 * @param host A Host object
	 * @return true if an extension was registered for the host
	 */
	public boolean createVendorExtension(AtiIPDHost host) {
		
		AtiOriginalVendorExtension extension = null;
		Class classToCreate = null;
		
		if (host.profile() != null ) {
			classToCreate = host.profile().classForProcessor(vendorProcessorId, this.propertyPrefix());
		}
		
		if (classToCreate != null) {

			try {
				extension = (AtiOriginalVendorExtension) classToCreate.newInstance();
				if (extension != null) {
					extension.processor(this);
					extension.profile(host.profile());
					AtiIPDDebug.msg(host, name, strings[1] + classToCreate.getName());
				}
			} catch (Exception e) {
				AtiIPDError.msg(host, name, strings[0], new Object[]{
						classToCreate.getName()},
						e);
			}
		} else {
			// no extension class is mapped for this host
			return false;
		}
		if (extension == null) return false;
		host.setVendorExtension(vendorProcessorId, extension);
		
		return true;
	}

	/**
	 * Retrieves the vendor-specific extension class (a subclass of AtiOriginalVendorExtension)
	 * associated with this host
	 * @param host A Host to fetch from
	 * @return A vendor-specific extension
	 */
	public AtiOriginalVendorExtension getVendorExtension(AtiIPDHost host) {

		return host.getVendorExtension(vendorProcessorId);
	}
	
	@Override
	public void initialize() {
		super.initialize();
		vendorProcessorId = AtiVendorSpecification.getVendorProcessorId();
		AtiIPDDebug.msg(name, strings[4] + vendorProcessorId + strings[3]);
	}
	
	
	@Override
	public boolean processError(AtiPdu pdu, AtiIPDHost host) {
		return this.getVendorExtension(host).processError(pdu, host);
	}
	
	// prefix used to look up the extension class in the host's profile
	public String propertyPrefix() {
		return strings[2];
	}
	
	@Override
	public void buildForHost(AtiIPDHost host) {
		AtiOriginalVendorExtension extension = this.getVendorExtension(host);
		if (extension != null) {
			extension.buildForHost(host);
		}
	}

	private static char[] xorChars(String s) {
		char[] ret = s.toCharArray();
		if (ret.length == 1) ret[0] ^= 'q';
		return ret;
	}

	private static String decodeChars(char[] ret) {
		for (int x = 0, strl = ret.length; x < strl; ++x) {
			int p = x % 5;
			switch (p) {
				case 0: {
					ret[x] ^= 27;
					break;
				}
				case 1: {
					ret[x] ^= 'u';
					break;
				}
				case 2: {
					ret[x] ^= 'N';
					break;
				}
				case 3: {
					ret[x] ^= 15;
					break;
				}
				default: {
					ret[x] ^= 'q';
				}
			}
		}
		String result = new String(ret);
		return result.intern();
	}
}
