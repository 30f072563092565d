package com.zaldavia.discovery.layer2Discovery;

import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.vendorcore.AtiIPDVendorProcessor;

/** Subclass to handle Layer2 host processing for vendor specific extensions. */
public class AtiLayer2VendorProcessor extends AtiIPDVendorProcessor
  {
  AtiLayer2Discovery layer2Discovery;
  private static final String[] strings = {decodeChars(xorChars("")), decodeChars(xorChars(""))};

public AtiLayer2VendorProcessor(AtiIPDDiscovery discovery, AtiLayer2Discovery layer2Discovery)
  {
  super(discovery);
  this.layer2Discovery = layer2Discovery;
  }
/** Once host processing is finished, pass the host on to its
    vendor-specific extension unless it is discarded; then pass
    it on to the layer2Discovery.
 */
@Override
public void finishedHost(AtiIPDHost host) 
  {
  AtiLayer2Host hostTmp = (AtiLayer2Host)host;
  if ((!hostTmp.discard()) && (getVendorExtension(hostTmp) != null)) 
    getVendorExtension(hostTmp).finishedHost(hostTmp);

  layer2Discovery.vendorHostFinished(this, hostTmp);
  }
/** Return the vendor name. */
@Override
public String name()
  {
  return(strings[1]);
  }
/** Return the property prefix for the vendor. */
@Override
public String propertyPrefix()
  {
  return(strings[0]);
  }
  private static char[] xorChars(String s)
{
char[] chars = s.toCharArray();
if (chars.length == 1) {
	chars[0] ^= 0x16;
}
return chars;
}
private static String decodeChars(char[] chars)
{
for (int i = 0, iLen = chars.length; i < iLen; i++)
	chars[i] ^= (i % 5 == 0) ? 0x77 :
				(i % 5 == 1) ? 0x3E :
				(i % 5 == 2) ? 0x16 :
				(i % 5 == 3) ? 0x19 :
				(i % 5 == 4) ? 0x16 : 0;
return (new String(chars)).intern();
}
}
