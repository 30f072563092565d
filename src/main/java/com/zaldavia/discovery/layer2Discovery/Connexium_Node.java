/*
 * Plain holder tying a named, labelled node to its device, with primary and alternate indexes and
 * port entries; it has no behavior.
 */
package com.zaldavia.discovery.layer2Discovery;

public class Connexium_Node
{
	String				name;
	String				label;
	int					index;
	int					alternateIndex;
	AtiLayer2Device		device;
	Layer2Port			entry,
						alternateEntry;
}
