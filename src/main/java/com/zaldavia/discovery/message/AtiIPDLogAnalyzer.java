/*
 * Groups the lines of a text log by a 15-character key cut from columns 24 to 38, and writes a
 * report about those groups to a second file. main checks that four arguments were given and
 * passes them to execute. execute opens the input and output files in one directory and loads
 * every line into the shared sorted map entries. Depending on the options string, it then either
 * writes the pattern summary to the output file or only prints single-line groups to the console.
 * writeLine and writeGroup write through the shared writer, so openFiles and loadLines must run
 * before them, and closeFiles must run last.
 */
package com.zaldavia.discovery.message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public class AtiIPDLogAnalyzer {
	/**
	 * Stays null when the output file could not be opened; execute checks for that before any
	 * report is written.
	 */
	private BufferedWriter writer = null;
	private BufferedReader reader = null;
	/**
	 * A TreeMap, so every report walks the groups in key order; each Vector keeps its lines in the
	 * order they were read.
	 */
	private TreeMap<String, Vector<String>> entries = new TreeMap<String, Vector<String>>();

	/**
	 * Closing the BufferedWriter flushes it, so report text reaches the output file only once this
	 * runs.
	 */
	private void closeFiles() 
	{
		try {
			reader.close();
			writer.close();
		}	catch (Exception e) 	{ }
	}
	/**
	 * Touching args[0] to args[3] throws when fewer than four arguments are given; the catch then
	 * prints the strings[50] message and exits without starting the analysis.
	 */
	public static void main(String[] args) 
	{	
		try{
			System.out.println(args[0]);
			System.out.println(args[1]);
			System.out.println(args[2]);
			System.out.println(args[3]);
		}	catch(Exception e)	{
			System.out.println(strings[50]);
			return;
		}
		new AtiIPDLogAnalyzer().execute(args[0],args[1],args[2],args[3]);
	}
	/**
	 * Runs the whole analysis. sDir is the folder for both files, sIn and sOut are file names
	 * inside it, and options selects the summary report when it contains strings[51].
	 */
	public void execute(String sDir, String sIn, String sOut, String options)
	{
		openFiles(sDir,sIn,sOut);
		// openFiles leaves a field null when it fails, so this check keeps the reports from
		// running on a missing file.
		if (reader == null || writer == null) return;
		if(!loadLines()) { closeFiles(); return; }
		if (options.contains(strings[51]))
		{
			writeSummary();
			if(AtiIPDMsg.enabled)
			{
				reportSingles();
			}
		}
		else
		{
			reportSingles();
		}
		closeFiles();
		return;
	}

	/**
	 * Sets reader and then writer, returning early after printing a message if the input file is
	 * missing or either file cannot be opened.
	 */
	private void openFiles(String sDir, String sIn, String sOut) 
	{
		File inFile = new File(sDir, sIn);
		try {
			if(!inFile.exists())
			{
				System.out.println(strings[19] + inFile.getName());
				return;
			}
		}
		catch (Exception e) { throw e; }
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
		}
		catch (Exception e) 
		{
			System.out.println(strings[18] + inFile.getName());
			e.printStackTrace(System.out);
			return;
		}
		File outFile = new File(sDir, sOut);
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile)));
		}
		catch (Exception e) 
		{
			System.out.println(strings[20] + outFile.getName());
			e.printStackTrace(System.out);
			return;
		}
	}
	/**
	 * Reads until the end of the file and appends each line to the group for its key. It returns
	 * true at the end of the file and false after printing the error if reading fails.
	 */
	private boolean loadLines() 
	{
		String sEntry = null;
		String sKey = null;
		Vector<String> vGroup = null;
		try	{
			while(true)
			{
				sEntry = reader.readLine();
				if(sEntry == null && AtiIPDMsg.enabled == false) return true;
				// When AtiIPDMsg.enabled is false, lines under 40 characters are skipped, so the
				// next substring always has its 15 characters; for example, a 40-character line
				// gives the key from its characters 24 to 38.
				if(sEntry.length() < 40 && AtiIPDMsg.enabled == false) continue;
				sKey = sEntry.substring(24, 39);
				vGroup = entries.get(sKey);
				if(vGroup == null) entries.put(sKey, vGroup = new Vector<String>());
				vGroup.addElement(sEntry);
			}
		} 	catch (Exception e) {
			System.out.println(strings[21] + e);
			e.printStackTrace(System.out);
			return false;
		}
	}
	/**
	 * Returns whatever countSingles returns, which is true whenever countSingles finishes.
	 */
	private boolean reportSingles()
	{
		if(!countSingles()) return false;
		return true;
	}
	/**
	 * For each group whose key starts with a digit (when AtiIPDMsg.enabled is false), scans the
	 * lines in order. A line with the marker strings[15] sets bMarked. The first line that holds
	 * one of four patterns either counts that pattern or, if no marker came before it, writes the
	 * key with that pattern's note. Six totals follow, then the lines of groups that had a marker
	 * but no pattern.
	 */
	private boolean writeSummary()
	{
		String sKey = null;
		Vector<String> vLines = null;
		Vector<String> vUnmatched = new Vector<String>();
		// 0: groups, 1-4: per-pattern matches, 5: marked but unmatched groups
		int[] counts = new int[6];
		Iterator<String> itKeys = entries.keySet().iterator();
		boolean bMarked = false;
		boolean bMatched = false;
		String sLine = null;
		while(itKeys.hasNext())
		{
			sKey = itKeys.next();
			if(sKey.length() == 0 && AtiIPDMsg.enabled == false) continue;
			if(!Character.isDigit(sKey.charAt(0)) && AtiIPDMsg.enabled == false) continue;
			vLines = entries.get(sKey);
			// Counted up front and taken back below if the group holds a strings[5] line, so
			// counts[0] ends as the number of groups kept.
			++counts[0];
			bMarked = false;
			bMatched = false;
			for(int i=0; i<vLines.size(); ++i)
			{
				sLine = vLines.elementAt(i);
				
				if(sLine.contains(strings[15]))
				{
					bMarked = true;
					// When AtiIPDMsg.enabled is false, a marker line is not checked for patterns,
					// so a pattern counts only on a later line.
					if (AtiIPDMsg.enabled == false) continue;
				}
				
				if(sLine.contains(strings[11]))
				{
					// Report if no marker seen yet
					if(bMarked == false)
					{
						writeLine(sKey + strings[14]);
						// When AtiIPDMsg.enabled is false, a pattern seen before any marker ends
						// the group's scan without counting it or setting bMatched, so the group
						// does not reach the unmatched list.
						if (AtiIPDMsg.enabled == false) break;
					}
					
					++counts[4];
					bMatched = true;
					if (AtiIPDMsg.enabled == false) break;
				}
				
				if(sLine.contains(strings[12]))
				{
					// Report if no marker seen yet
					if(bMarked == false)
					{
						writeLine(sKey + strings[10]);
						if (AtiIPDMsg.enabled == false) break;
					}
					
					++counts[3];
					bMatched = true;
					if (AtiIPDMsg.enabled == false) break;
				}
				
				if(sLine.contains(strings[13]))
				{
					// Report if no marker seen yet
					if(bMarked == false)
					{
						writeLine(sKey + strings[4]);
						if (AtiIPDMsg.enabled == false) break;
					}
					
					++counts[2];
					bMatched = true;
					if (AtiIPDMsg.enabled == false) break;
				}
				
				if(sLine.contains(strings[16]))
				{
					// Report if no marker seen yet
					if(bMarked == false)
					{
						writeLine(sKey + strings[1]);
						if (AtiIPDMsg.enabled == false) break;
					}
					
					++counts[1];
					bMatched = true;
					if (AtiIPDMsg.enabled == false) break;
				}
				
				// This group is not counted
				if(sLine.contains(strings[5]))
				{
					--counts[0];
					if (AtiIPDMsg.enabled == false) break;
				}
			}
			
			// Marked but no pattern matched: keep key for the separate listing
			if (bMatched == false && bMarked == true) 
			{
				++counts[5];
				vUnmatched.add(sKey);
				writeLine(sKey + strings[0]);
			}
		}
		// Report summary information
		writeLine(strings[9] + counts[0]);
		writeLine(strings[17] + counts[5]);
		writeLine(strings[8] + counts[4]);
		writeLine(strings[2] + counts[3]);
		writeLine(strings[6] + counts[1]);
		writeLine(strings[3] + counts[2]);
		
		// Report lines of the marked but unmatched groups
		writeGroup(strings[7], vUnmatched);
		return true;
	}
	/**
	 * Writes two blank lines and the heading, then every stored line of each key in vKeys. When
	 * vKeys is empty, the strings[46] line is written instead. Write errors are printed to the
	 * console and not returned.
	 */
	private void writeGroup(String sMsg, Vector<String> vKeys) 
	{
		try	{
			writer.newLine();
			writer.newLine();
			writer.write(sMsg);
			writer.newLine();
			if (vKeys.size() == 0) { writer.write(strings[46]); writer.newLine(); return; }
			for(int i = 0; i < vKeys.size(); ++i)
			{
				String sKey = vKeys.elementAt(i);
				Vector<String> vValues = entries.get(sKey);
				for(int j = 0; j < vValues.size(); ++j)
				{
					String sEntry = vValues.elementAt(j);					
					writer.write(sEntry);
					writer.newLine();
				}
				writer.newLine();
				// When AtiIPDMsg.enabled is false, groups are set apart by two blank lines instead
				// of one.
				if(AtiIPDMsg.enabled == false) writer.newLine();
			}
		} 	catch (Exception e) {
			System.out.println(strings[47] + e);
			e.printStackTrace(System.out);
		}
	}
	/**
	 * Prints each single-line key to the console, not to the output file. When AtiIPDMsg.enabled
	 * is false, it counts only groups with two or more lines. For example, group sizes 1, 3 and 2
	 * print one key and a count of 2.
	 */
	private boolean countSingles() 
	{
		String sKey = null;
		
		int iCount = 0;
		Iterator<String> itKeys = entries.keySet().iterator();
		while(itKeys.hasNext())
		{
			sKey = itKeys.next();
			Vector<String> vValues = entries.get(sKey);
			if(vValues.size() == 1) 
			{
				System.out.println(sKey + strings[49]);
				if(AtiIPDMsg.enabled == false) continue;
			}
			++iCount;
		}
		System.out.println(strings[48] + iCount);
		return true;
	}
	/**
	 * For each line that holds strings[44] or strings[45], runs checkMarker or checkStatus on the
	 * whole group. A group can therefore be reported once per such line. It stops at the first
	 * write that fails.
	 */
	private boolean validateGroups()
	{
		String sKey = null;
		Vector<String> vLines = null;
		String sLine;
		Iterator<String> itKeys = entries.keySet().iterator();
		while(itKeys.hasNext())
		{
			sKey = itKeys.next();
			vLines = entries.get(sKey);
			for(int i = 0; i < vLines.size(); ++i)
			{
				sLine = vLines.elementAt(i);
				if(sLine.contains(strings[44]))
				{
					if(!checkMarker(sKey, vLines)) return false;
				}
				else if(sLine.contains(strings[45]))
				{
					if(!checkStatus(sKey, vLines)) return false;
				}
			}
		}
		return true;
	}
	/**
	 * Writes one of two messages for the key, depending on whether any line holds strings[40]. It
	 * returns false only when that write fails.
	 */
	private boolean checkMarker(String sKey, Vector<String> vLines)
	{
		String sLine = null;
		for(int i = 0; i < vLines.size(); ++i)
		{
			sLine = vLines.elementAt(i);
			if(sLine.contains(strings[40])) 
			{
				if(!writeLine(strings[43] + sKey + strings[42])) return false;
				return true;
			}
		}
		if(!writeLine(strings[39] + sKey + strings[41])) return false;
		return true;
	}
	private boolean checkStatus(String sKey, Vector<String> vLines)
	{
		// The first considered line that holds this stop text ends the scan, and it writes the
		// match count gathered so far.
		String sStop = strings[22];
		boolean bCheckRepeats = false;
		boolean bAlternate = false;
		String sLine = null;
		int iMatches = 0;
		for(int i = 0; i < vLines.size(); ++i)
		{
			sLine = vLines.elementAt(i);
			// When AtiIPDMsg.enabled is false, only lines holding strings[27] are looked at. A
			// line that sets a count or a flag skips the checks after it, so that line is never
			// taken as the stop line.
			if(sLine.contains(strings[27]) || AtiIPDMsg.enabled == true) 
			{
				if(sLine.contains(strings[28]))
				{
					++iMatches;
					if(AtiIPDMsg.enabled == false) continue;
				}
				if(sLine.contains(strings[36]))
				{
					bCheckRepeats = true;
					if(AtiIPDMsg.enabled == false) continue;
				}
				if(sLine.contains(strings[31]))
				{
					bAlternate = true;
					if(AtiIPDMsg.enabled == false) continue;
				}
				if(sLine.contains(sStop))		
				{
					if(bAlternate) 
					{
						if(!writeLine(strings[30] + sKey + strings[34] + iMatches + "")) return false;
					}
					if(bAlternate == false) 
					{
						if(!writeLine(strings[23] + sKey + strings[35] + iMatches + "")) return false;
					}
					return true;
				}
			}
		}
		// Reached only when no stop line was found. Without the strings[36] flag, one message is
		// written; with it, the group is searched for a repeated line ending.
		if(!bCheckRepeats) if(!writeLine(strings[29] + sKey + strings[25])) return false;
		if(bCheckRepeats) 
		{
			String sPart = findDuplicateSuffix(sKey, vLines);
			if(sPart == null) 
			{
				if(!writeLine(strings[26] + sKey + strings[32] + iMatches + "")) return false;
			}
			else
			{
				if(!writeLine(strings[24] + sKey + strings[33] + sPart)) return false;
			}
		}
		return true;
	}
	/**
	 * Looks only at lines holding both strings[37] and strings[38] (when AtiIPDMsg.enabled is
	 * false) and returns the first ending seen twice, or null.
	 */
	private String findDuplicateSuffix(String sKey, Vector<String> vLines)
	{
		String sLine = null;
		TreeSet<String> ts = new TreeSet<String>();
		String sTail = null;
		for(int i = 0; i < vLines.size(); ++i)
		{
			sLine = vLines.elementAt(i);
			if(!sLine.contains(strings[37]) && !AtiIPDMsg.enabled) continue;
			if(!sLine.contains(strings[38]) && !AtiIPDMsg.enabled) continue;
			// Text from the space found within the last 16 characters
			sTail = sLine.substring(sLine.indexOf(' ', sLine.length() - 16));
			if(ts.contains(sTail)) return sTail;
			ts.add(sTail);
		}
		return null;
	}
	/**
	 * Returns false after printing the error, so the check methods can stop at the first write
	 * that fails.
	 */
	private boolean writeLine(String sLine)
	{
		try	{
			writer.write(sLine);
			writer.newLine();
		} catch (Exception e) { 
			System.out.println(strings[52] + e);
			e.printStackTrace(System.out);
			return false;
		}
		return true;
	}

    /**
     * Only a one-character input is changed, by XOR with the character '6'; longer inputs come
     * back as they were.
     */
    private static char[] decodeChars( String str )
    {
        char[] chars = str.toCharArray();
        if ( chars.length == 1 )
            chars[0] ^= '6';
        return chars;
    }

    /**
     * XORs each character with one of five masks picked by its index modulo 5; for example, index
     * 7 gives 7 % 5 = 2 and uses mask 108. The result is interned.
     */
    private static String decodeString( char[] chars )
    {
        char[] dest = new char[chars.length];
        int i = 0;
        for ( char c : chars )
        {
            int mask;
            switch ( i % 5 )
            {
                case 0:
                    mask = 90;
                    break;

                case 1:
                    mask = 73;
                    break;

                case 2:
                    mask = 108;
                    break;

                case 3:
                    mask = 51;
                    break;

                default:
                    mask = 54;
                    break;
            }
            dest[i++] = (char)(c ^ mask);
        }
        return new String(dest).intern();
    }

	/**
	 * Indexed by number throughout the class; each entry is built by passing its literal through
	 * decodeChars and then decodeString when the class loads.
	 */
	private static final String[] strings =
	{
		decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars(""))
	};
}
