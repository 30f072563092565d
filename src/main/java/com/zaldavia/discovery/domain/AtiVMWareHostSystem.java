/*
 * Holds the virtual machines that belong to one host and emits their orders. The build method
 * first gets the host's own order from the superclass, then builds each virtual machine and adds a
 * relationship order from the host to that machine. Two static strings are decoded at class load:
 * orderClass is what orderClass() returns, and orderClassName is the type of the host-to-VM
 * relationship.
 */
package com.zaldavia.discovery.domain;

import com.zaldavia.discovery.core.AtiIPDHost;
import com.zaldavia.discovery.factory.AtiEntityOrder;
import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.factory.AtiRelationshipOrder;

import java.util.Vector;

@SuppressWarnings("serial")
public class AtiVMWareHostSystem extends AtiVMWareObject {

	Vector<AtiVMWareVirtualMachine> virtualMachines = new Vector<AtiVMWareVirtualMachine>();

	/**
	 * Public and non-final, separate from orderClassName; it is the value orderClass() reports for
	 * hosts.
	 */
	public static String orderClass;
	
    private static final String orderClassName;

	static {
		// Both strings are decoded in the static block before any instance can call orderClass().
		orderClassName = xorDecode(toXorBuffer(""));
		orderClass = xorDecode(toXorBuffer(""));
	}
	@Override
	public String orderClass()
	{
		return orderClass;
	}
	
	/**
	 * Not synchronized and does no duplicate check, so adding the same machine twice builds it and
	 * links it twice.
	 */
	public void addVM(AtiVMWareVirtualMachine vm)
	{
		virtualMachines.add(vm);
	}

	@Override
	public AtiEntityOrder build(AtiIPDHost host, AtiFactoryShipment factoryShipment)
	{
		// Perform build
		AtiEntityOrder order = super.build(host, factoryShipment);

		// Build our virtual machines
		for(int i=0;i<virtualMachines.size();i++)
		{
			AtiVMWareVirtualMachine vm = virtualMachines.elementAt(i);
			// The order returned by the machine's build becomes the target of the relationship,
			// whose type is orderClassName rather than orderClass.
			AtiEntityOrder vmOrder = vm.build(host, factoryShipment);
			// Create relationship from host system object to vm object
			factoryShipment.addOrder(new AtiRelationshipOrder(orderClassName, order, vmOrder));
		}
		
		return order;
	}

	private static char[] toXorBuffer(String s)
	{
		char[] chars = s.toCharArray();
	
		if (chars.length == 1)
			chars[0]^=0x54;
	
		return chars;
	}
	
	private static String xorDecode(char[] c)
	{
		int n=0;
	
		while (n<c.length)
		{
	
			
			// Index 4 takes the default mask 84, and index 5 starts the cycle again at 16.
			switch (n % 5)
			{
				case 0: c[n]^=16; break;
				case 1: c[n]^=45; break;
				case 2: c[n]^=38; break;
				case 3: c[n]^=28; break;
				default: c[n]^=84; break;
			}
			
			n++;
		}
	
		return new String(c).intern();
	}
}
