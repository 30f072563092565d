/*
 * A SCSI disk entity that differs from its base only in the order class decoded at load. The data
 * center indexes disks by name but does not build them in its own build.
 */
package com.zaldavia.discovery.domain;

@SuppressWarnings("serial")
public class AtiVMWareScsiDisk extends AtiVMWareObject {

    /**
     * Public and non-final, and it is what orderClass() reports.
     */
    public static String orderClass;

	static {
        orderClass = xorDecode(toXorBuffer(""));
	}
	@Override
	public String orderClass()
	{
		return orderClass;
	}
	
	
    private static char[] toXorBuffer(String s)
    {
    	char[] chars = s.toCharArray();

    	if (chars.length == 1)
    		chars[0]^=0x32;

    	return chars;
    }

    private static String xorDecode(char[] c)
    {
        int n=0;

        while (n<c.length)
        {

			
			switch (n % 5)
			{
				case 0: c[n]^=51; break;
				case 1: c[n]^=13; break;
				case 2: c[n]^=108; break;
				case 3: c[n]^=122; break;
				default: c[n]^=50; break;
			}
			
            n++;
        }

        return new String(c).intern();
    }
}
