/*
 * Reads a file of fixed-column text records, keeps those matching the record type and optional key
 * prefix given in the header argument, groups them by the characters at columns 24 to 47 and
 * writes the groups in sorted key order. execute runs openFiles, parseHeader, groupLines and
 * writeGroups in that order, closing both streams and stopping when parseHeader or groupLines
 * fails. parseHeader sets recordType and keyPrefix, which groupLines then uses to filter lines
 * into the groups map, and writeGroups emits each group with an optional summary line.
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
import java.util.Vector;

/**
 * Bundle log records into groups by key.
 *
 * This program reads a list of log records, groups them by a key field,
 * and writes each group followed by an optional summary line.
 *
 *    Optional filtering is performed:
 *    - Keys are filtered with the keyPrefix taken from the header argument
 **/

  public class AtiIPDLogFormatter
  {
    /**
     * Text used by index: 7, 8 and 13 are the accepted record types, 21 and 23 are types that also
     * filter by message token, 0 to 4 serve pickRepresentative with 1 as its summary line, and the
     * rest are header labels and console message prefixes.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private BufferedWriter             outWriter  = null;
    private BufferedReader             inReader = null;
    private String inputName = null;

    private String recordType = null;
    /**
     * TreeMap makes writeGroups emit keys in ascending String order, and each Vector keeps its
     * lines in input order.
     */
    private TreeMap<String, Vector<String>> groups = new TreeMap<>();
    private String keyPrefix = null;

    /**
     * Process the header argument and write the header of the output file.
     */

    private boolean parseHeader(String firstLine)
    {
int id;
      id = firstLine.indexOf("");
      if(id == -1)  // no separator was found; whole line is the type string
      {
        recordType = firstLine;
        keyPrefix = null;
      }
      else
      {
        // Text before the first separator is the record type and the remainder after it is the key
        // prefix.
        recordType = firstLine.substring(0,id);
        keyPrefix = firstLine.substring(id+1);
      }
      // Any other type writes a two-line explanation into the output file and returns false, so
      // execute stops without grouping.
      if(recordType.equals(strings[7]) || 
         recordType.equals(strings[13]) ||
         recordType.equals(strings[8]))
      { // accept these types
      }
      else
      {
        try
        {
          outWriter.write(strings[10] + recordType +strings[14]);
          outWriter.newLine();
          outWriter.write(strings[9]);
          outWriter.newLine();
          return false;
        }
        catch(Exception e)
        {
          System.out.println(strings[16] + e);
          return false;
        }
      }

      try
      {
        // String concatenation writes "null" for the prefix when none was given.
        outWriter.write(strings[15] +inputName); outWriter.newLine();
        outWriter.write(strings[6] + recordType);
        outWriter.newLine();
        outWriter.write(strings[12] +keyPrefix);
        outWriter.newLine();
      }
      catch(Exception e)
      {
        System.out.println(strings[11] + e);
        return false;
      }

      return true;
    }

    private void closeStreams()
    {
      try
      {
        // One try block covers both closes, so a failure closing the reader leaves the writer
        // unclosed and unflushed.
        inReader.close();
        outWriter.close();
      }
      catch(Exception whatever){}
    }

    /**
     * Run the Formatter process.
     *
     * @param dirname  the directory that contains the input and output files
     * @param inName   the name of the input scan file
     * @param outName  the name of the output file
     * @param header   the record type, optionally followed by a prefix for the matching key
     */

    public void execute(String dirname, String inName, String outName, String header)
    {
      openFiles(inName,outName,dirname);
      if((inReader == null) || (outWriter == null)) return;

      if(!parseHeader(header))
      {
        closeStreams();
        return;
      }

      // writeGroups' result is not checked; closeStreams runs whether or not writing succeeded.
      if(!groupLines())
      {
        closeStreams();
        return;
      }

      writeGroups();

      closeStreams();
    }

    /**
     * Fewer than four arguments make the echo throw, printing the usage text instead of running.
     */
    public static void main(String[] args)
    {
      try
      {// report parameters
        System.out.println(args[0]);
        System.out.println(args[1]);
        System.out.println(args[2]);
        System.out.println(args[3]);
      }
      catch(Exception usage)
      {
        System.out.println(strings[5]);
        return;
      }

      AtiIPDLogFormatter app = new AtiIPDLogFormatter();
      app.execute(args[0],args[1],args[2],args[3]);
    }

    /**
     * Creates the output, truncating any existing file, only after the input has opened, and sets
     * inputName only when both succeed.
     */
    private void openFiles(String inName, String outName, String dirName)
    {
      File inFile = new File(dirName, inName);
      if(!inFile.exists())
      {
        System.out.println(strings[17] + inFile.getName());
        return;
      }

      try
      {
        inReader = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
      }
      catch(Exception e)
      {
        System.out.println(strings[18] + inFile.getName());
        e.printStackTrace(System.out);
        return;
      }

      File outFile = new File(dirName, outName);
      try
      {
        outWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile)));
      }
      catch(Exception e)
      {
        System.out.println(strings[19] + outFile.getName());
        e.printStackTrace(System.out);
        return;
      }

      inputName = inFile.getName();
    }


    /**
     * Returns true at end of input and false after printing any exception.
     */
    private boolean groupLines()
    {
      try
      {
        while(true)
        {
          String line = inReader.readLine();
          if(line == null) return true;
          // Lines shorter than 48 characters are skipped because the key is taken with
          // substring(24,48); a 47-character line is dropped.
          if(line.length() < 48) continue;

            // filter by the message type token at column 9
          if(recordType.equals(strings[21]))
          {
            // The single character at index 9 must equal the token from AtiIPDProgress.msgType()
            // for the line to be kept.
            String token = line.substring(9,10);
            if(token.equals(AtiIPDProgress.msgType())) {}
            else continue;
          }

           else if(recordType.equals(strings[23]))
          {
            String token = line.substring(9,10);
            if(token.equals(AtiIPDError.msgType())) {}
            else continue;
          }

              // extract key field for grouping
          String key = line.substring(24,48);

          // With a prefix, a key such as one beginning "AB" is kept for prefix "A" and dropped for
          // prefix "B".
          if(keyPrefix != null)   // config optional
          {
            if(!key.startsWith(keyPrefix)) continue;
          }

          // accept currently returns true, so this check never drops a line.
          if(!accept(line)) continue;

          // The first line for a key creates its Vector, and later lines with the same key append
          // to it.
          Vector<String> lines = groups.get(key);
          if(lines == null)
          {
            lines = new Vector<>();
            groups.put(key,lines);
          }
          lines.addElement(line);
        }
      }
      catch(Exception e)
      {
        System.out.println(strings[22]+ e);
        e.printStackTrace(System.out);
        return false;
      }
    }

    private boolean accept(String line)
    { // every line is accepted
      return true;
    }


        /**
         * Output the summary for each group.
         *
         */

    private boolean writeGroups()
    {
      // Writes two blank lines after the header, then for each key its lines, an optional summary
      // line and two blank lines; it returns false after printing any write error.
      try
      {
        outWriter.newLine();
        outWriter.newLine();
        Iterator<String> iter = groups.keySet().iterator();
        while(true)
        {
          if(!iter.hasNext()) return true;
          String key = iter.next();
          Vector<String> lines = groups.get(key);
          for(int index = 0; index < lines.size(); index++)
          {
            String line = lines.elementAt(index);
            outWriter.write(line);
            outWriter.newLine();
          }

          String line = pickRepresentative(lines);
          if(line != null)
          {
            outWriter.write(line);
            outWriter.newLine();
          }
          outWriter.newLine();
          outWriter.newLine();                 // empty line separates groups
        }
      }
      catch(Exception e)
      {
        System.out.println(strings[20] + e);
        e.printStackTrace(System.out);
        return false;
      }
    }

    /**
     * Returns null, meaning no summary, as soon as a line of at least 10 characters contains
     * strings[2] or strings[3], or contains both strings[4] and strings[0]; otherwise it returns
     * the fixed text strings[1].
     */
    private String pickRepresentative(Vector<String> lines)
    {
      for(int index = 0; index < lines.size(); index++)
      {
        String line = lines.elementAt(index);
        if(line.length() < 10) continue;
        if(line.contains(strings[2])) return null;
        if(line.contains(strings[3])) return null;
        if(line.contains(strings[4]) && line.contains(strings[0])) return null;
      }
      return strings[1];
    }

    /**
     * Only a one-character string has its character XORed with 0x24; other strings pass through
     * unchanged.
     */
    private static char[] decodeChars(String s)
    {
      char[] chars = s.toCharArray();
      if(chars.length == 1)
      {
        chars[0] ^= 0x24;
      }
      return chars;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, so position 6 uses 6 % 5 = 1
     * and key 82, then interns the result.
     */
    private static String decodeString(char[] chars)
    {
      for(int index = 0; index < chars.length; index++)
      {
        int key;
        switch(index % 5)
        {
          case 0:
            key = 62;
            break;
          case 1:
            key = 82;
            break;
          case 2:
            key = 17;
            break;
          case 3:
            key = 8;
            break;
          default:
            key = 36;
            break;
        }
        chars[index] = (char) (chars[index] ^ key);
      }
      return new String(chars).intern();
    }

}
