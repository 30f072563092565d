/*
 * Holds an ASN.1 object identifier as an array of sub-identifiers. It can be built from a dotted
 * string, an int or long array, or BER bytes read from a stream, and is written back under type
 * byte 6. size() and write() both pack the first two arcs as first*40+second and the rest as
 * base-128 groups, so the header length matches the body. The compare, prefix and index helpers
 * let callers walk table rows. parseIndex is a cursor that reads arcs from the end backwards.
 */
package com.zaldavia.discovery.snmp.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class AtiAsnObjectId extends AtiAsnObject
{
	/**
	 * Shared by every instance and locked on itself in indexPortion(int[]), so short index strings
	 * map to one String object.
	 */
	private static Hashtable<String,String> 	internCache = new Hashtable<String,String>();

		private long[] 		values;
		/**
		 * Position of the arc getPreviousLong returns next; -1 means the start was passed, and the
		 * next call resets it to the last arc.
		 */
		private int			parseIndex =-1;

	final static char[] DIGITS = {'0','1','2','3','4','5','6','7','8','9'};

    /**
     * Text used for exceptions (0 to 4) and for the two dump type names (5, 6), filled once by the
     * static block.
     */
    private static final String[] strings;
    
    @Override
    public String toString()
    {
        // Capacity guess of three characters per arc.
        StringBuffer sbuf = new StringBuffer(values.length * 3);
        
        for(int i = 0; i < values.length - 1; i++)
        {
        		if(this.values[i] < 0)
        			// Negative values are clamped to zero.
        			this.values[i] = 0;
        		// Single digits come straight from DIGITS, and larger arcs use append(long), so
        		// arcs 1, 3, 6 give "1.3.6".
        		if(this.values[i] > 9)
                	sbuf.append(values[i]);
                else
                	sbuf.append(DIGITS[(int)values[i]]);
            sbuf.append('.');
        }
        // The last value is always appended as a plain number.
        sbuf.append(values[values.length - 1]);
        return sbuf.toString();
    }
    
    /**
     * Counts 7-bit groups by shifting until nothing is left: 300 shifts to 2 (count 2), then to 0,
     * so it returns 2; zero returns 1.
     */
    private int base128Length(long l)
    {
        int i;
        for(i = 1; (l >>= 7) != 0L; i++);
        return i;
    }

    /**
     * Starts at bit 28 with a 4-bit mask, so at most five groups and 32 bits are written; every
     * group but the last carries 0x80. For 300 the zero groups are skipped down to shift 7, then
     * it writes 0x82 and 0x2C.
     */
    private void writeBase128(OutputStream out, long val) throws IOException
    {
        int shift = 28;
        int mask = 15;
        // Skip leading zero groups; the lowest group is always written.
        while(shift > 0 && (val >> shift & mask) == 0L)
        {
        	mask = 127;
        	shift -= 7;
        }
        for(; shift >= 0; shift -= 7)
        {
            out.write((byte)(val >> shift & mask | (shift > 0 ? 128 : 0)));
            mask = 127;
        }
    }

    @Override
    public int size()
    {
        if(values.length > 1)
        {
            int i = base128Length(values[0] * 40L + values[1]);
            for(int j = 2; j < values.length; j++)
                i += base128Length(values[j]);
    
            return i;
        }
        if(values.length == 1)
			return base128Length(values[0] * 40L);
		else
			return base128Length(0);
    }

	/**
	 * Leaves values null.
	 */
	AtiAsnObjectId() {}

	public AtiAsnObjectId(String toParse) throws IllegalArgumentException
	{
		this.values = parseOid(toParse);
		this.parseIndex = this.values.length -1;
	}

	/**
	 * Negative ints are taken as unsigned 32-bit arcs, so -1 is stored as 4294967295.
	 */
	AtiAsnObjectId(int values[])
	{
		this.values = new long[values.length];
		for(int i = 0; i < values.length; i++)
			this.values[i] = (values[i] >= 0) ? values[i] : toUnsigned(values[i]);
		this.parseIndex = this.values.length -1;
	}

	private long toUnsigned(int val) {
		if ( val >= 0) {
			return val;
		} else {
			return val & 0xffffffffL;
		}
	}

	/**
	 * Reads exactly size bytes in chunks of up to 4096 and throws if the stream ends early. Each
	 * byte with its high bit clear ends one arc, plus one because the first byte holds two arcs.
	 * For example 0x2B 0x06 0x01 gives four arcs.
	 */
	AtiAsnObjectId(InputStream in, int size) throws IOException, ProtocolException
	{
		// First read the OID into a byte array.
		if(size <= 0)
			throw new IOException(strings[0]);
		ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(size, 64));
		byte[] chunk = new byte[Math.min(size, 4096)];
		int remaining = size;
		while(remaining > 0)
		{
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if(n <= 0)
				throw new IOException(strings[0]);
			received.write(chunk, 0, n);
			remaining -= n;
		}
		byte[] toParse = received.toByteArray();
		


		int valueCount = 1;
		int offset;
		for(offset = 0; offset < size; offset++)
		{
			if(toParse[offset] < 0)
				continue;
			valueCount++;
		}
		
		values = new long[valueCount];
		// First byte 43 splits into 43/40 = 1 and 43%40 = 3.
		values[0] = toParse[0] / 40;
		values[1] = toParse[0] % 40;

		offset = 1;
		for(int outIdx = 2; outIdx < values.length; outIdx++)
		{
            long l = 0L;
			// Gathers 7 bits per byte until a byte with the high bit clear; throws if the last
			// byte still asks for more.
			do
			{
				if(offset >= size)
					throw new IOException(strings[0]);
				l <<= 7;
				l |= toParse[offset] & 127;
			} while(toParse[offset++] < 0);
			
			values[outIdx] = l;
		}
		parseIndex = values.length -1;
	}	

	/**
	 * Gets the fully parsed set of integers in the OID
	 */
	public long[] asIntegerArray()
	{
		// Hands out the internal array, so changes by the caller alter this OID.
		return values;
	}	

	/**
	 * @param other the OID to compare against
	 * @return the current OID sorts before other (-1), after other (1) or equal to other (0), or can't come up with a reasonable answer (-2)
	 */
	public int compare(AtiAsnObjectId other)
	{
		try
		{
			for(int i = 0; i < this.values.length; i++)
			{
				if(other.values.length <= i)
					return 1;
				if (this.values[i] < other.values[i])
					return -1;
				if (this.values[i] > other.values[i])
					return 1;
			}
			if(other.values.length > this.values.length)
				return -1;
			else
				return 0;
		} catch(Exception e) {
			return -2;
		}
	}
	
	public int firstDifferentIndex(AtiAsnObjectId other)
	{
		try
		{
			for(int i = 0; i < this.values.length; i++)
			{
				if(other.values.length <= i)
					return i;
				if (this.values[i] != other.values[i])
					return i;
			}
			return this.values.length;
		} catch(Exception e) {
			return 0;
		}
	}

	/**
	 * Changes this OID in place; an index out of range throws.
	 */
	public void incrementAtIndex(int which)
	{
		this.values[which] = this.values[which] + 1;
	}

	/**
	 * The cast turns arcs above Integer.MAX_VALUE negative.
	 */
	public int getLastInt() { return (int)this.values[this.values.length-1]; }
	public long getLastLong() { return this.values[this.values.length-1]; }

	public void resetParser() { this.parseIndex = this.values.length -1; }

	/**
	 * @return the next (actually previous) oid portion; wraps around to the last one once the start has been passed
	 */
	public long getPreviousLong()
	{
		// For 1.3.6, calls return 6, 3, 1, then 6 again.
		if(this.parseIndex < 0)
			this.resetParser();
		return this.values[this.parseIndex--];
	}

	/**
	 * Only the length of toDrop is used, not its values. With four entries, 1.3.6.1.2.5 gives
	 * "2.5"; results shorter than 8 characters go through internCache.
	 */
	public String indexPortion(int[] toDrop)
	{
		if(this.values.length <= toDrop.length)
			return "";	// If there's no indices, don't fucking bother, man.
		StringBuffer b = new StringBuffer((this.values.length - toDrop.length) * 3);
		for(int i = toDrop.length; i < this.values.length - 1; i++)
		{
			if(this.values[i] > 9)
	        	b.append(this.values[i]);
	        else
	        	b.append(DIGITS[(int)this.values[i]]);
	        b.append('.');
		}
		b.append(this.values[this.values.length - 1]);
		String parsedIndexPortion = b.toString(); 
		if(parsedIndexPortion.length() < 8)
		{
			synchronized(internCache)
			{
				String cachedValue = internCache.get(parsedIndexPortion);
				if(cachedValue == null)
				{
					internCache.put(parsedIndexPortion, parsedIndexPortion);
					cachedValue = parsedIndexPortion;
				}
				parsedIndexPortion = cachedValue;
			}
		}
		return parsedIndexPortion;
	}

	/**
	 * Same drop rule as indexPortion, with each arc cast to int.
	 */
	public int[] indexPortionArray(int[] toDrop)
	{
		if(this.values.length <= toDrop.length)
			return new int[0];	// If there's no indices, don't fucking bother, man.
		int[] b = new int[this.values.length - toDrop.length];
		for(int i = toDrop.length, c = 0; i < this.values.length; i++, c++)
			b[c] = (int)this.values[i];
		return b;
	}

	public long[] indexPortionLongArray(int[] toDrop)
	{
		if(this.values.length <= toDrop.length)
			return new long[0];	// If there's no indices, don't fucking bother, man.
		long[] b = new long[this.values.length - toDrop.length];
		for(int i = toDrop.length, c = 0; i < this.values.length; i++, c++)
			b[c] = this.values[i];
		return b;
	}

	public String indexPortion(String toDrop)
	{
		String ptString = this.toString();
		if(ptString.length() <= toDrop.length())
			return "";	// If there's no indices, don't fucking bother, man.
		return ptString.substring(toDrop.length()+1);
	}

	public boolean sameSize(AtiAsnObjectId other) { return(this.values.length == other.values.length); }
	/**
	 * True when every arc of toCompare equals the arc at the same place; an empty prefix is true.
	 */
	public boolean startsWith(long[] toCompare)
	{
		if(this.values.length < toCompare.length)
			return false;
		for(int i = 0; i < toCompare.length; i++)
		{
			int result = 0;
			if(this.values[i] < toCompare[i])
				result = -1;
			else if (this.values[i] > toCompare[i])
				result =  1;
			if(result != 0)
				return false;
		}
		return true;
	}
	public boolean startsWith(AtiAsnObjectId toCompare) { return startsWith(toCompare.values); }


    /**
     * The header takes size(), which uses the same packing as the body below.
     */
    @Override
    void write(OutputStream out, int typeFlags) throws IOException
    {
		this.writeHeader(out, (byte)6, this.size());
		if(values.length > 1)
		{
			this.writeBase128(out, values[0] * 40L + values[1]);
			for(int i = 2; i < values.length; i++)
				this.writeBase128(out, values[i]);
		}
		else if(values.length == 1)
			this.writeBase128(out, values[0] * 40);
		else
			this.writeBase128(out, 0);
    }
    
	/**
	 * Throws on null. StringTokenizer skips empty tokens, so "1..3" gives [1, 3]; a token that is
	 * not a number throws IllegalArgumentException that carries the parse message.
	 */
	private long[] parseOid(String toParse) throws IllegalArgumentException
	{
		long[] outLong = new long[0];
		if(toParse == null)
		{
			throw new IllegalArgumentException(strings[2] + toParse + strings[3]);
		}
		// sub-identifiers stand between the dots that toString() writes
		StringTokenizer st = new StringTokenizer(toParse, String.valueOf('.'));
		outLong = new long[st.countTokens()];
		int c = 0;
		while(true)
		{
			if(!st.hasMoreTokens()) break;
			try
			{
				String toDecode = st.nextToken();
				outLong[c] = Long.valueOf(toDecode);
				c++;
			}
			catch(NumberFormatException e)
			{
				throw new IllegalArgumentException(strings[4] + toParse + strings[1] + e.getMessage());
			}
			catch(NoSuchElementException e)
			{
				break;
			}
		}
		return outLong;
	}

	/**
	 * Copies the arcs but leaves parseIndex at -1, so the first getPreviousLong resets to the last
	 * arc.
	 */
	AtiAsnObjectId(long[] toCopy)
	{
		this.values = new long[toCopy.length];
		for(int i = 0; i < toCopy.length; i++)
			this.values[i] = toCopy[i];
	}

	public boolean startsWith(int toCompare[])
	{
		if(this.values.length < toCompare.length)
			return false;
		for(int i = 0; i < toCompare.length; i++)
		{
			int result = 0;
			if(this.values[i] < toCompare[i])
				result = -1;
			else if (this.values[i] > toCompare[i])
				result =  1;
			if(result != 0)
				return false;
		}
		return true;
	}


	@Override
	public String dumpType_MIMIC()
	{
		return strings[5];
	}

	@Override
	public String dumpType_XML()
	{
		return strings[6];
	}

	/**
	 * Runs once at class load, before any constructor can throw with these strings.
	 */
	static
	{
		strings = new String[]
		      {
		     		decodeChars(toXorChars("")),
		     		decodeChars(toXorChars("")),
		     		decodeChars(toXorChars("")),
		     		decodeChars(toXorChars("")),
		     		decodeChars(toXorChars("")),
		     		decodeChars(toXorChars("")),
		     		decodeChars(toXorChars("")),
                  };
	}

    /**
     * Applies the extra XOR only to one-character input; longer input passes through unchanged.
     */
    private static char[] toXorChars(String toDecode)
    {
        char[] chars = toDecode.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x16;
        return chars;
    }

	/**
	 * XORs the given array in place with a key that repeats every five positions, then interns the
	 * result.
	 */
	private static String decodeChars(char[] toDecode)
	{
		char[] gogol = toDecode;
		int	numChars	= gogol.length;
		for(int i = 0; i < numChars; i++)
            gogol[i] ^= (i % 5 == 0) ? 0x45 : (i % 5 == 1 ? 0x5a : (i % 5 == 2 ? 0x33 : (i % 5 == 3 ? 0x4e : 0x16)));
  		return new String(gogol).intern();
	}

}
