/*
 * Pairs a layer-2 device with a flag and a list of MAC address strings.
 */
package com.zaldavia.discovery.layer2Discovery;

import java.util.Vector;

class DeviceRecord {

    DeviceRecord(AtiLayer2Device owner) {
        macs = new Vector();
        device = owner;
    }

    AtiLayer2Device device;
    boolean flagged;
    Vector<String> macs;
}
