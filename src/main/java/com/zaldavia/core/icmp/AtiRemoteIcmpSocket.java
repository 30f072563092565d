package com.zaldavia.core.icmp;

import com.zaldavia.discovery.utils.commproxy.AtiAbstractProxyClient;

import java.io.IOException;
import java.net.SocketException;

/**
 * This is the remote ICMP socket that communicates with a remote Cascade to send ICMP (ping) requests.
 * 
 * <b>Note</b>: This extends AtiAbstractProxyClient so follow the protocol required by that class when
 * communicating with the remote Cascade.
 */
public class AtiRemoteIcmpSocket extends AtiAbstractProxyClient implements AtiIcmpPing {
   /**
    * Value for an infinite number of pings.
    */
   public static final int INFINITE = -1;

   /**
    * Constructor.
    * 
    * @param hosts
    *           The hosts of the remote ICMP socket.
    * @param ports
    *           The ports to be used.
    * @exception java.net.SocketException
    *               if the construction of the socket failed.
    */
   public AtiRemoteIcmpSocket(String hosts, String ports)
      throws SocketException {
      super(hosts, ports);
   }

   /*
    * (non-Javadoc)
    * @see com.zaldavia.discovery.utils.commproxy.AtiAbstractProxyClient#cascadeIdentifier()
    */
   @Override
   protected byte cascadeIdentifier() {
      return 4;
   }

   /*
    * (non-Javadoc)
    * @see com.zaldavia.discovery.utils.commproxy.AtiAbstractProxyClient#leafIdentifier()
    */
   @Override
   protected byte leafIdentifier() {
      return 3;
   }

   /*
    * (non-Javadoc)
    * @see com.zaldavia.discovery.utils.commproxy.AtiAbstractProxyClient#description()
    */
   @Override
   public String description() {
      return new StringBuilder(lookupStrings[4]).append(super.host).toString();
   }

   /*
    * (non-Javadoc)
    * @see com.zaldavia.core.icmp.AtiIcmpPing#maxPings()
    */
   @Override
   public int maxPings() {
      return AtiIcmpSocketFactory.MAX_REMOTE_PINGS;
   }

   /*
    * (non-Javadoc)
    * @see com.zaldavia.core.icmp.AtiIcmpPing#ping(int, int)
    */
   @Override
   public void ping(int numPings, int maxIndex)
         throws IOException {
      if (null == this.socket) {
         throw new SocketException(lookupStrings[6]);
      }

      try {
         this.sendChunk(new StringBuilder().append(numPings).toString());
         this.sendChunk(new StringBuilder().append(maxIndex).toString());
      }
      catch (Exception e) {
         System.out.println(new StringBuilder().append(Thread.currentThread().getName())
               .append(lookupStrings[5]).append(e).toString());
      }
   }

   /*
    * (non-Javadoc)
    * @see com.zaldavia.core.icmp.AtiIcmpPing#getPingResponse(int)
    */
   @Override
   public AtiPingResult getPingResponse(int timeout)
      throws SocketException {
      if (null == this.socket) {
         throw new SocketException(lookupStrings[3]);
      }

      if (0 == timeout) {
         timeout = 1;
      }

      String sGlobal = waitForInput(timeout);

      if (null == sGlobal) {
         return null;
      }

      try {
         int iGlobal;
         int iLocal;
         int iReplyIndex;

         String sLocal;
         String sReplyIndex;

         if (null == (sLocal = getChunk())) {
            return null;
         }

         iGlobal = Integer.parseInt(new StringBuilder(sGlobal).append(sLocal).toString());

         if (null == (sLocal = getChunk())) {
            return null;
         }

         iLocal = Integer.parseInt(sLocal);

         if (null == (sReplyIndex = getChunk())) {
            return null;
         }

         iReplyIndex = Integer.parseInt(sReplyIndex);

         if (-1 == iGlobal) {
            throw new SocketException(lookupStrings[2]);
         }

         return new AtiPingResult(iGlobal, iLocal, 0, iReplyIndex, 0);
      }
      catch (Exception e) {
         System.out.println(Thread.currentThread().getName() + lookupStrings[0] + e);
      }

      throw new SocketException(lookupStrings[1]);
   }

   /*
    * (non-Javadoc)
    * @see com.zaldavia.core.icmp.AtiIcmpPing#close()
    */
   @Override
   public synchronized boolean close() {
      super.cleanup();

      return true;
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Object#finalize()
    */
   @Override
   public void finalize() {
      this.close();
   }

   
   private static final String
	[] lookupStrings={
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars(""))};


	   private static char[] toXorChars(String s)
	   {
	    	   char[] c = s.toCharArray();
	           
	    	   if(c.length==1){
	    		  c[0]^=(char)94;
	    	   }
	    	   
	    	   return c;
	   }
	   private static String decode(char[] c)
	   {
	       for(int i=0,j=c.length;i<j;i++){
            	  c[i]^=(char)((i%5==0)?62:(i%5==1)?105:(i%5==2)?5:(i%5==3)?74:94);
	       }
	       return new String(c).intern();
	   }
}
