package com.zaldavia.discovery.basicDiscovery;

import com.zaldavia.discovery.domain.AtiIPDManagedObject;

// AtiEntityMIBRecord is a record of one physical entity from the entity MIB.
public class AtiEntityMIBRecord
{
	public int id;					// Record ID.
	public int containerID;			// ID of container containing this record.
	public int containerRelPos;		// Position of this record within container.
	public int classID;				// Entity class, one of the classIDs below.
	public String description;		// Description string.
	public String phyName;			// physical name string.
	public String vendorType;		// Vendor type string.
	public int slotNumber;			// Slot number where this card is located.

	public AtiIPDManagedObject mo;			// Downstream MO object.
	public boolean wasChassis = false;		// Set when a chassis record was changed to a card.

	// Hard coded classIDs.
	private final static int other = 1;
	private final static int unknown = 2;
	private final static int chassis = 3;
	private final static int backplane = 4;
	private final static int container = 5;
	private final static int powerSupply = 6;
	private final static int fan = 7;
	private final static int card = 9;
	private final static int port = 10;
	private final static int stack = 11;


    public static int traceEnabled;
	
	
	// description is a human readable description of the entity
	public AtiEntityMIBRecord(int id, int containerID, int containerRelPos, int classID,
		String description)
	{
		this(id,containerID,containerRelPos,classID,description,null);
	}
	
	
	
	public AtiEntityMIBRecord(int id, int containerID, int containerRelPos, int classID,
		String description, String vendorType)
	{
		this.id = id;
		this.containerID = containerID;
		this.containerRelPos = containerRelPos;
		this.classID = classID;
		this.description = description;
		this.vendorType = vendorType;
	}
	
	
	public void setContainerID(int containerID)
	{
		this.containerID = containerID;
	}
	
	
	public void setClassID(int classID)
	{
		this.classID = classID;
	}
	
	
	public void setContainerRelPos(int containerRelPos)
	{
		this.containerRelPos = containerRelPos;
	}
	
	
	public int classID()
	{
		return classID;
	}
	
	
	public boolean isOther()
	{
		if(classID == other)
			return true;
		return false;
	}
	
	public boolean isUnknown()
	{
		if(classID == unknown)
			return true;
		return false;
	}
	
	
	public boolean isChassis()
	{
		if(classID == chassis)
			return true;
		return false;
	}

	public boolean isBackplane()
	{
		if(classID == backplane)
			return true;
		return false;
	}
	
	
	public boolean isContainer()
	{
		if(classID == container)
			return true;
		return false;
	}
	
	
	public boolean isPowerSupply()
	{
		if(classID == powerSupply)
			return true;
		return false;
	}

	
	public boolean isFan()
	{
		if(classID == fan)
			return true;
		return false;
	}

	
	public boolean isCard()
	{
		if(classID == card)
			return true;
		return false;
	}
	
	
	public boolean isPort()
	{
		if(classID == port)
			return true;
		return false;
	}
	
	
	public boolean isStack()
	{
		if(classID == stack)
			return true;
		return false;
	}
	
	
	public int containerID()
	{
		return(containerID);
	}
	
	
	public int position()
	{
		return(containerRelPos);
	}
	
	
	public int id()
	{
		return(id);
	}

	
	public int slotNumber()
	{
		return(slotNumber);
	}
	
	
	public void slotNumber(int n)
	{
		slotNumber = n;
	}

	
	public AtiIPDManagedObject mo()
	{
		return(mo);
	}
	
	
	public void mo(AtiIPDManagedObject mo)
	{
		this.mo = mo;
	}
	
	
	public String description()
	{
		return(description);
	}

	
	public String physicalName()
	{
		return(phyName);
	}

	
	public void physicalName(String name)
	{
		phyName = name;
	}

	
	public String vendorType()
	{
		return(vendorType);
	}
	
	
	public void setDescription(String d)
	{
		description = d;
	}
	
	
	// Note that the id and containerId are left unchanged.
	public void changeToCard()
	{
		classID = card;
		wasChassis = true;
	}
	

	public boolean wasChassis()
	{
		return(wasChassis);
	}
}
