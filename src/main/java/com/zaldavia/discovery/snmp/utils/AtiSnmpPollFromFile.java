package com.zaldavia.discovery.snmp.utils;

import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.utils.utils.AtiDiscoveryState;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;

/**
 * A polling implementation that returns an SNMP PDU read from a file
 * instead of the network.
 * <p>
 * The file holds a raw SNMP PDU encoded in hex, two characters per
 * byte. Each 'recv' reads and decodes the whole file again.
 *
 * @see         AtiSnmpPollInterface
 * @see         AtiSnmpPoll
 * @see         AtiSnmpPollBuffered
 * @see         AtiPdu
 * @see         AtiDiscoveryState
 */


public class AtiSnmpPollFromFile extends AtiSnmpPoll
{
    private static final String[] encodedStrings = new String[] {
        AtiSnmpPollFromFile.decodeString(AtiSnmpPollFromFile.decodeChars("")),
        AtiSnmpPollFromFile.decodeString(AtiSnmpPollFromFile.decodeChars("")),
         AtiSnmpPollFromFile.decodeString(AtiSnmpPollFromFile.decodeChars("")),
         AtiSnmpPollFromFile.decodeString(AtiSnmpPollFromFile.decodeChars(""))};
    
    /**
     * Gets a 'Pdu' object decoded from the hex contents of the file.
     *
     * @param  waitMillis       not used
     * @return                  the recreated Pdu instance
     * @exception IOException   file I/O error
     * @see    AtiPdu
     */
public AtiPdu recv(int waitMillis) throws IOException, SocketException
{
    AtiPdu pdu = null;
    File netFile;
    FileInputStream fileIn;
    byte [] buf;

    netFile = new File(encodedStrings[1]);


    fileIn = new FileInputStream (netFile);
    buf = new byte[(int)netFile.length ()];


    fileIn.read (buf);
    fileIn.close ();
    
    String str = new String (buf, encodedStrings[0]);

    buf = new byte[str.length () / 2];

    int i = 0;
    while (i < str.length ())
    {
	String byte1 = str.substring (i, i + 2);
	
        buf [i / 2] = (byte) Integer.parseInt (byte1, 16);
	
	i += 2;
    }

    ByteArrayInputStream in = new ByteArrayInputStream (buf, 0, buf.length);

    AtiDiscoveryState state = AtiDiscoveryState.getState ();

    pdu = ((state == null) ? new AtiPdu() : state.getPdu ());

    try
    {
	pdu.setHost (encodedStrings[2]);
    }
    catch (Exception e)
    {
	pdu.setHost (encodedStrings[3]);
    }

    try
    {
	pdu.setPort (defaultPort);
    }
    catch (Exception e)
    {
	pdu.setPort (0);
    }

    pdu.preDecodeSNMP (in);

    pdu.setReqId (1);

    pdu.setNetworkBytes (buf.length);

    return pdu;
}


      private static char[] decodeChars(String str) {
        char[] ret = str.toCharArray();
        if (ret.length == 1) 
            ret[0] ^= 14;
        return ret;
    }
    
    private static String decodeString(char[] encStr) {
        int len = encStr.length;
        for (int i=0; len > i; ++i) { 
            int mag;
            switch (i % 5) {
                case 0: 
                    mag = 0x19;
                    break;
                case 1: 
                    mag = 0x62;
                    break;
                case 2: 
                    mag = 0x47;
                    break;
                case 3: 
                    mag = 0x40;
                    break;
                 default:
                    mag = 0xe;
                    break;
            }
            encStr[i] ^= mag;
        }
        String tmp = new String(encStr);
        return tmp.intern();
    }

}
