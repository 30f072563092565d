package com.zaldavia.core.icmp;

import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.utils.utils.AtiProperties;

public class AtiIcmpSocketFactory {
    /**
     * The maximum number of concurrent pings for a remote socket.
     */
    public static final int MAX_REMOTE_PINGS = 255;

    /**
     * Create an ICMP socket of the type selected in the config: a native ICMP socket, a pure Java socket
     * or a remote ICMP socket built from the configured host:port list.
     * 
     * @param timeout
     *            The timeout period.
     * @param stopOnReplyLocal
     *            Selects, together with the config, which native socket type is used.
     * @param pingLimit
     *            The maximum number of pings possible for the pure Java socket.
     */
    public static AtiIcmpPing getIcmpSocket(int timeout, boolean stopOnReplyLocal, int pingLimit) {
        AtiIcmpPing           icmpSocket = null;

        int icmpSocketType = 0;

        String icmpMode = AtiProperties.config().getProperty(
                                            lookupStrings[8], lookupStrings[16]);

        boolean useNative = AtiProperties.config().getPropertyAsBoolean(
                                            lookupStrings[10], lookupStrings[6]);

        boolean useLocal = AtiProperties.config().getPropertyAsBoolean(
                                            lookupStrings[11], lookupStrings[9]);

        if (icmpMode.equals(lookupStrings[13])) {

               if (useNative) {

                       // The native socket type is 0, 1, 10 or 11 depending on stopOnReplyLocal and useLocal.
                       if(!stopOnReplyLocal && !useLocal){
                               AtiIPDDebug.msg(lookupStrings[3],
                                               lookupStrings[17]);
                               icmpSocketType = 0;
                       }
                       if(stopOnReplyLocal && !useLocal){
                               AtiIPDDebug.msg(lookupStrings[1],
                                               lookupStrings[15]);
                               icmpSocketType = 1;
                       }
                       if(!stopOnReplyLocal && useLocal){
                               AtiIPDDebug.msg(lookupStrings[7],
                                               lookupStrings[12]);
                               icmpSocketType = 10;
                       }
                       if(stopOnReplyLocal && useLocal ) {
                               AtiIPDDebug.msg(lookupStrings[5],
                                               lookupStrings[4]);
                               icmpSocketType = 11;
                       }
                       try {
                               icmpSocket = new AtiIcmpSocket(timeout, icmpSocketType);
                       }
                       catch(Throwable ex) {
                               // UnsatisfiedLinkError when the native library is absent: the Java socket serves
                               System.out.println(ex + "");
                       }

               }
               if (icmpSocket == null) {
                       try {
                               icmpSocket = new AtiIcmpJava(pingLimit, timeout);
                       }
                       catch(Exception ex) {
                               System.out.println(ex + "");
                       }
               }
        }

        if (icmpMode.equals(lookupStrings[14]) ) {

                String   remoteIPs = AtiProperties.config().getProperty(lookupStrings[0], lookupStrings[2]);

                int      pos1   = 0;                     // The starting position for the search
                int      pos2h;                         // The next delimiter position for the host
                int      pos2p;                         // The next delimiter posiiton for the port
                String   oHost  = "";                   // The old hosts we have processed so far.
                String   oPorts = "";                   // The old ports we have processed so far.
                String   nHost;                         // The new host to add to oHost
                String   nPort;                         // The new port to add to oPort
                String   comma  = "";

                while (true) {
                        pos2h = remoteIPs.indexOf(':', pos1);
                        pos2p = remoteIPs.indexOf(',', pos1);

                        // No further host:port entry
                        if (-1 == pos2h) {
                                break;
                        }

                        pos2p = (-1 == pos2p) ? remoteIPs.length() : pos2p;

                        nHost = remoteIPs.substring(pos1, pos2h).trim();
                        nPort = remoteIPs.substring(pos2h + 1, pos2p).trim();

                        oHost = oHost + comma + nHost;
                        oPorts = oPorts + comma + nPort;

                        comma = "";

                        if (pos2p == remoteIPs.length()) {
                                break;
                        }

                        pos1 = pos2p + 1;
                }

                try {
                       return new AtiRemoteIcmpSocket(oHost, oPorts);
                       }
                catch(Exception ex) {
                       System.out.println(ex + "");
                       return icmpSocket;
                }

        }
        return icmpSocket;
    }

    /**
     * Create an ICMP socket with a ping limit of 100.
     * 
     * @param timeout
     *            The timeout period.
     * @param stopOnReplyLocal
     *            Selects, together with the config, which native socket type is used.
     */
    public static AtiIcmpPing getIcmpSocket(int timeout, boolean stopOnReplyLocal) {
        return AtiIcmpSocketFactory.getIcmpSocket(timeout, stopOnReplyLocal, 100);
    }

    
    private static final String
    [] lookupStrings={
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars("")),
        		decodeChars(toXorChars(""))
    };
    
    private static char[] toXorChars(String s)
    {
    	   char[] c = s.toCharArray();
    	   
    	   if(c.length==1){
    		  c[0]^=(char)57;
    	   }
    	   
    	   return c;
    }
    
    private static String decodeChars(char[] c)
    {
    	   for(int i=0,j=c.length;i<j;i++){
           		  c[i]^=(char)((i%5==0)?28:(i%5==1)?127:(i%5==2)?66:(i%5==3)?122:57);
    	   }
    	   return new String(c).intern();
    }
}
