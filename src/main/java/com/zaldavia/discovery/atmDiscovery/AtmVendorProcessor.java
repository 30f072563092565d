package com.zaldavia.discovery.atmDiscovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.vendorcore.AtiIPDVendorProcessor;

class AtmVendorProcessor extends AtiIPDVendorProcessor {

	AtiATMDiscovery discovery;

	private static final String[] strings;

	static {
		strings = new String[] {
				decodeChars(xorChars("")),
				decodeChars(xorChars(""))
		};
	}

	/**
	 * Make a vendor-specific discovery processor
	 * 
	 * @param d The AtiIPDDiscovery object we're associated with
	 * @param mydiscovery The AtiATMDiscovery object we're associated with
	 */
	public AtmVendorProcessor(AtiIPDDiscovery d, AtiATMDiscovery mydiscovery) {
		super(d);

		discovery = mydiscovery;
	}

	/**
	 * pass a host to its next stop.  In this case, the call routeHost() on AtiATMDiscovery
	 *
	 * @param h host to process
	 */
	@Override
	public void finishedHost(AtiIPDHost h) {
		AtmHost ah = (AtmHost) h;
		
		if (ah.discard()) {
			super.releaseTimedoutHost(ah);
		}
		else {
			if (this.getVendorExtension(ah) != null) this.getVendorExtension(ah).finishedHost(ah);

			discovery.routeHost(this, ah);
		}
	}


	/**
	 * Returns processor name
	 * 
	 * @return return processor name
	 */
	@Override
	public String name() {
		return strings[1];
	}


	/**
	 * Process host 
	 * Basically, this says you are running a device from vendor 'name'
	 * 
	 * @param h AtiIPDHost object being processed by this class
	 * 
	 * @return the result of the superclass processing
	 */
	@Override
	public boolean processHost(AtiIPDHost h) {
		AtiATMVendorExtension e;
		boolean b;
		AtmHost ah = (AtmHost) h;

		b = super.processHost(h);

		if (b) {	
			e = (AtiATMVendorExtension) this.getVendorExtension(h);

			ah.node.setVendorExtension(e);
		}

		return b;
	}

	/**
	 * Property Prefix for this Processor.
	 *
	 * @return AtiVendor Properties prefix for this vendor
	 */
	@Override
	public String propertyPrefix() {
		return strings[0];
	}


	private static char[] xorChars(String s) {
		char[] c;
		
		c = s.toCharArray();
		
		if (c.length == 1) {
			c[0] ^= '(';
		}
		
		return c;
	}
	
	private static String decodeChars(char[] c) {
		int key;
		int len;
		
		len = c.length;
		
		for (int i = 0; len > i; i++) {
			switch (i % 5) {
				case 0: 	key = 'N';
							break;
				case 1:		key = 'p';
							break;
				case 2:		key = 'B';
							break;
				case 3: 	key = '`';
							break;
				default: 	key = '(';
							break;
			}

			c[i] ^= key;
		}
		
		return (new String(c)).intern();
	}
}
