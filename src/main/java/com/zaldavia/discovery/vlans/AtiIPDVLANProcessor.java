/*
 * Runs the shared vendor-extension processing only for hosts that answer SNMP and whose node is a
 * bridge, returning false for every other host without further work. The processor's name and
 * property prefix come from a two-entry static string table filled when the class loads.
 */
package com.zaldavia.discovery.vlans;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.vendorcore.AtiIPDVendorProcessor;

public class AtiIPDVLANProcessor extends AtiIPDVendorProcessor
{

    @Override
    public boolean processHost(AtiIPDHost host)
    {
        // Both checks must pass before any VLAN work starts; the superclass result is returned as
        // is.
        if (host.doesSNMP() && host.node.isBridge())
            return super.processHost(host);
        else
            return false;
    }

    public AtiIPDVLANProcessor(AtiIPDDiscovery discovery)
    {
        super(discovery);
    }
	
	@Override
	public String name() {
        return strings[1];
    }

    @Override
    public String propertyPrefix() {
        return strings[0];
    }

	private static final String[] strings;
	
	static {
		strings = new String[] {
	    		decodeChars(xorChars("")), 
	    		
	    		decodeChars(xorChars("")),
	    		};
	}

	/**
	 * A one-character string gets an extra XOR with the backslash character; longer strings pass
	 * through unchanged.
	 */
	private static char[] xorChars(String s) {
	    char c[] = s.toCharArray();
	    if (c.length == 1)
	      c[0] ^= '\\';
	    return c;
	  }
	  
	  /**
	   * XORs each character in place with one of five keys chosen by position mod 5, repeating
	   * every five characters, and interns the result.
	   */
	  private static String decodeChars(char[] paramArrayOfChar)
	  {
	    for (int i = 0; i < paramArrayOfChar.length; i++)
	      switch (i % 5) {
	      case 0:
	        paramArrayOfChar[i] = (char)(paramArrayOfChar[i] ^ 0x4E);
	        break;
	      case 1:
	        paramArrayOfChar[i] = (char)(paramArrayOfChar[i] ^ 0x4A);
	        break;
	      case 2:
	        paramArrayOfChar[i] = (char)(paramArrayOfChar[i] ^ 0x44);
	        break;
	      case 3:
	        paramArrayOfChar[i] = (char)(paramArrayOfChar[i] ^ 0xE);
	        break;
	      default:
	        paramArrayOfChar[i] = (char)(paramArrayOfChar[i] ^ 0x5C);
	      }
	    return new String(paramArrayOfChar).intern();
	  }

}
