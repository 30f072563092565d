/*
 * Plain data holder for one node's shipment, domain, subnet, IP, file, name and device details; it
 * has no methods, so code in this package reads and writes the fields directly.
 */
package com.zaldavia.discovery.message;

import com.zaldavia.discovery.factory.AtiFactoryShipment;

public final class AtiIPDHTMLNodeInfo {

    protected AtiFactoryShipment	shipment;
	protected String				managementDomain;
	protected String				subnet;
	protected String				ip;
	protected String				file;
	protected String				name;
	protected String				lsrId;
	protected String				vendor;
	protected String				deviceType;
	protected String				capabilities;

}
