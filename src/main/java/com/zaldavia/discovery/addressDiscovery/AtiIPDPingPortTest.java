package com.zaldavia.discovery.addressDiscovery;

import com.zaldavia.discovery.message.AtiIPDDebug;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Tries a TCP connection to a port of a host, to check whether the host
 * can be reached on it.
 */
public class AtiIPDPingPortTest extends Thread {

    // -- Our reference back to the ping processor
    AtiIPDPingProcessor processor;
    String host;
    int port;
    int timeout;

    // -- set if we connect
    public boolean success;

    // -- set when the test is finished
    public boolean finished;

    private static final String[] strings = { 
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")),
decodeString(toKeyedChars("")) };

    /**
     * Constructor
     */
    public AtiIPDPingPortTest(AtiIPDPingProcessor processor, String host, int port, int iTimeout) {
        this.processor = processor;
        this.host = host;
        this.port = port;
        timeout = iTimeout;
    }

    public String name() {
        return strings[5];
    }

    @Override
    public void run() {
        Socket service = null;

        try {
            if ( processor.agent().debug )
                AtiIPDDebug.msg(host, name(), new StringBuilder( strings[4] ).append( port ).toString());

            //------------------------------------------
            // open the socket to the host on the port.
            //------------------------------------------
            service = new Socket();
            InetSocketAddress sockAddr = new InetSocketAddress(host, port);
            service.connect(sockAddr, timeout);

            // we made it here, so we have verified connectivity
            AtiIPDDebug.msg(host, name(), new StringBuilder( strings[3] ).append( port ).toString());
            success = true;
            service.close();

        }
        // catch if there is no route to the host
        catch (NoRouteToHostException nhe) {
            AtiIPDDebug.msg(host, name(), new StringBuilder( strings[0] ).append( port ).toString());
        }
        // catch if it timed out
        catch (SocketTimeoutException ste) {
            if ( processor.agent().debug )
                AtiIPDDebug.msg(host, name(), new StringBuilder( strings[2] ).append( port ).toString());
        }
        // catch if it gave up
        catch (IOException giveup) {
        }

        if ( processor.agent().debug ) {
            AtiIPDDebug.msg(host, name(), strings[1]);
        }

        finished = true;
    }

private static char[] toKeyedChars(String target) {
        char[] chars = target.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (74 ^ chars[0]);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] out = chars;
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            char ch = out[i];
            short b;
            switch (i % 5) {
                case 0: b = 81; break;
                case 1: b = 117; break;
                case 2: b = 86; break;
                case 3: b = 47; break;
                default: b = 74; break;
            }
            out[i] = (char)(ch ^ b);
        }
        return new String(out).intern();
    }
}
