package com.zaldavia.core.icmp;

import java.net.InetAddress;

/**
 * The PingThread that does all the hard work.
 */
class PingThread extends Thread {
   /**
    * The associated AtiIcmpJava.
    */
   AtiIcmpJava owner;

   /**
    * The destination address of the packet, as an int.
    */
   int hostAddress;

   /**
    * The ping id given to ping().
    */
   int pingId;

   /**
    * The timeout period.
    */
   int timeout;

   /**
    * The destination address of the packet.
    */
   InetAddress address = null;

   
   private static final String threadNamePrefix = decodeChars(toXorChars(""));
   /**
    * Constructor.
    */
   PingThread(AtiIcmpJava owner, int hostAddress, InetAddress address, int pingId, int timeout) {
      super();
      this.owner = owner;
      this.hostAddress = hostAddress;
      this.address = address;
      this.pingId = pingId;
      this.timeout = timeout;

      this.setName(new StringBuilder(threadNamePrefix)
            .append(address.toString()).toString());
   }

   /**
    * All the executable code for this thread.
    */
   @Override
   public void run() {
      if (null == this.address) {
         return;
      }

      boolean bPong = false;

      try {
         bPong = this.address.isReachable(this.timeout);
      }
      catch (Exception e) {
          // An error while pinging is reported as unreachable below, as is no reply
      }
      
      if(bPong)
      {
          AtiPingResult pingNew = new AtiPingResult(0, this.hostAddress, this.hostAddress, this.pingId, 0);
		  owner.queueResult(pingNew);
		  this.owner = null;
		  this.address = null;
		  return;
	 }

	 AtiPingResult pingNew = new AtiPingResult(2, this.hostAddress, this.hostAddress, this.pingId, 0);
	 owner.queueResult(pingNew);
	 this.owner = null;
	 this.address = null;
   }

   
   private static char[] toXorChars(String s)
   {
	    	   char[] c = s.toCharArray();
	    	   if(c.length==1){
	    		  c[0]^=(char)78;
	    	   }
	    	   return c;
   }
    private static String decodeChars(char[] c)
    {
    	   for(int i=0,j=c.length;i<j;i++){
           		  c[i]^=(char)((i%5==0)?27:(i%5==1)?70:(i%5==2)?108:(i%5==3)?1:78);
    	   }
    	   return new String(c).intern();
    }
 
}
