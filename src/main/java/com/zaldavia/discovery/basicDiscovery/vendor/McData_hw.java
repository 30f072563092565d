/*
 * Fills in a node's OS version and type from three scalar values fetched in a single host state.
 * addVars requests the variables, setSnmpType picks an SNMP Get for that state, and
 * processSystemRow reads the answers by position. Every other state simply accepts its rows.
 */
package com.zaldavia.discovery.basicDiscovery.vendor;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiAsnOctets;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.vendorcore.AtiVendorExtension;

public class McData_hw extends AtiVendorExtension{

    private static final String keyC;
    private static final String keyD;
    private static final String keyE;
    private static final String keyF;
    private static final String keyG;

    /**
     * Decoded string table read by position; the static block fills it at class load.
     */
    private static final String[] strings;
    static{
        keyF = decodeString(toCharArray(""));
        keyE = decodeString(toCharArray(""));
        keyG = decodeString(toCharArray(""));
        keyD = decodeString(toCharArray(""));
        keyC = decodeString(toCharArray(""));
        strings = new String[]{
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray(""))};
    }

    private static final int STATE_HOST = 0;


    @Override
    public boolean processRow(AtiPdu pdu, AtiIPDHost host){
        // Only the host state has a handler; any other state returns true without reading the row.
        switch(currentState){
                case STATE_HOST:
                        return processSystemRow(pdu, host);
                default:
                        return true;
        }
    }

    @Override
    public void addVars(AtiPdu pdu, AtiIPDHost host){
        switch(currentState){
        case STATE_HOST:
            // These three variables are added in the order that processSystemRow later reads as
            // positions 0, 1 and 2.
            pdu.addVar(strings[3]);
            pdu.addVar(strings[1]);
            pdu.addVar(strings[2]);
            break;
        }
    }



    //make sure to set these
    @Override
    public void initialize(){
        super.initialize();
        // A single state, so checkForTable has one slot, and it is false.
        numStates         = 1;
        checkForTable     = new boolean[numStates];
        checkForTable[STATE_HOST]  = false; //for state 0
    }

        /**
         * For system row we have:
         * <OL><LI>oid.0 number description </LI></OL>
         */
    private boolean processSystemRow(AtiPdu pdu, AtiIPDHost host){
        // Position 0 is logged with a prefix label and stored as the OS version.
        String sysInfo = ((AtiAsnOctets)pdu.getValue(0)).toString();
                AtiIPDDebug.msg(host,this.name,strings[0]+sysInfo);
        host.node.os().setVersion(sysInfo);

        String modelNo = ((AtiAsnOctets)pdu.getValue(1)).toString();
        String vendorId = ((AtiAsnOctets)pdu.getValue(2)).toString();

        // The node type joins the model number and then the vendor id.
        host.node.setType(modelNo + "" + vendorId);
        return false;
    }

    //use GetRequest not GetNextRequest
    @Override
    public void setSnmpType(AtiPdu pdu, AtiIPDHost host){
        // The host state uses Get; if the control flag is nonzero the method continues, so the
        // GetNext call below replaces it.
        if(currentState == STATE_HOST){
            pdu.setMsgTypeGet();
            if (DiscoveryProtocolConnection.controlFlag == 0)
                return;
        }
        // Every state other than host always uses GetNext.
        pdu.setMsgTypeGetNext();
    }


    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char[] valRoot){
        char[] val = valRoot;
        for(int i=0, n=val.length; n>i; i++){
            char ret = (char)50;
            switch(i % 5){
            case 0:
                ret = (char)85;
                break;
            case 1:
                ret = (char)47;
                break;
            case 2:
                ret = (char)127;
                break;
            case 3:
                ret = (char)125;
                break;
            default :
                ret = (char)19;
                break;
            }
            val[i] = (char)(val[i]^ret);
        }
        return(new String(val).intern());
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toCharArray(String strVals){
        char[] val = strVals.toCharArray();
        if(val.length == 1){
            val[0] = (char)((int)val[0]^(int)0x13);
        }
        return(val);
    }

}
