package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.core.AtiBasicDiscoveryHost;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.core.AtiIPDProcessor;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.utils.utils.AtiProperties;

public class AtiIPDDHCPProcessor extends AtiIPDProcessor
{
    private static final int[]  xorKey =   {46,92,105,117,114};

    private final static String[] strings = {
        decodeChars(xorChars("")), 
        decodeChars(xorChars("")), 
        decodeChars(xorChars("")), 
        decodeChars(xorChars("")),
    };
    
  // This variable holds the current number of hosts currently being tested.
  int hostsInPlay = 0;
  
  // Boolean set to true if enabled.
  boolean enabled = true;
  
  // maximum number of testers to create.
  int maxTesters;
  
 //
  // Called to know if we are allowed to test the host.
  
  @Override
  public boolean processHost(AtiIPDHost host)
    {
    // If the maxTesters is set to zero, it means no DHCP Testing was enabled
    // in the config file.
    if (maxTesters == 0)
      return false;
      
    // Can only test the host if it's not a network device or a HSRP address.
    if (!host.node.isNetworkDevice() && !host.node.isHSRPAddress())
      return true;

    return false;
  }

  
public void finishedTester(AtiIPDHost host)
  {
  hostsInPlay--;
  finishedHost(host);
}

  //
  // Constructor
  
public AtiIPDDHCPProcessor(AtiIPDDiscovery discoveryObject)
  {
  super(discoveryObject);
}

  //
  // Called by discovery manager to start a DHCP tester for the host.
  
@Override
protected boolean beginHost(AtiIPDHost host)
  {
  new AtiIPDDHCPTester(this, (AtiBasicDiscoveryHost) host);

  // One more host is being tested.
  hostsInPlay++;
    return true;
  }

  //
  // Called by discovery manager to know whether no more testers are allowed.
  
@Override
public boolean canAcceptHost()
  {
    // We can always create a new thread as long as we're under the limit.
    if ( (hostsInPlay >= maxTesters) && (maxTesters != 0) )
      return false;
    return true;
  }

  //
  // Let's figure out whether we should do this or not.
  
  @Override
  public void initialize()
    {
    super.initialize();
    
    // Grab property off property file.
    maxTesters = AtiProperties.config().getPropertyAsInt(strings[0], "");
    if (maxTesters == 0)
      {
        AtiIPDDebug.msg(name, strings[2]);
        if (AtiEntityMIBRecord.traceEnabled == 0)
          return;
      }
    AtiIPDDebug.msg(name, strings[1]);
  }

  //
  // Count of number testers.

@Override
public int hostsInPlay()
  {
  return hostsInPlay;
}

  //
  // Return name.
  
@Override
public String name()
{
	return strings[3];
}
    
    private static char[] xorChars(String in) {
       char[] out = in.toCharArray();
       if (out.length == 1) {
           out[0] = (char) (out[0] ^ 114);
       }
       return out;
    }
 
 
    private static String decodeChars(char[] decodeArray) {
       int len=decodeArray.length;
       for (int i1=0;len>i1;i1++) {
           decodeArray[i1] = (char)(decodeArray[i1] ^ (xorKey[i1%xorKey.length]));
       }
       return (new String(decodeArray)).intern();
    }
}
