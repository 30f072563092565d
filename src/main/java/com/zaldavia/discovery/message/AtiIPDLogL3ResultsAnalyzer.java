/*
 * Compares two log files that each record pairs of two-part names, and writes a report of where
 * they agree and where they differ. Each file is read line by line into a map from one combined
 * name to its paired name. The secondary file also fills a reverse map. writeReport then walks the
 * primary map against the other two, counts matches, lists mismatches and unmatched entries, and
 * finally lists the secondary pairs nothing consumed. execute sets this order: open all three
 * files, load the primary file, load the secondary file, then report.
 */
package com.zaldavia.discovery.message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class AtiIPDLogL3ResultsAnalyzer
{

   private BufferedWriter                   writer            = null;

   private BufferedReader                   primaryReader     = null;

   private BufferedReader                   secondaryReader   = null;

   /**
    * Keyed by the combined first-plus-last name from the first pair in each matching primary line;
    * the value is the combined name from the second pair.
    */
   private Hashtable<String, String>        primaryMap        = new Hashtable<String, String>();

   /**
    * Filled the same way from the secondary file; writeReport removes each entry it pairs up, so
    * what is left at the end is the unreferenced secondary pairs.
    */
   private Hashtable<String, String>        secondaryMap      = new Hashtable<String, String>();

   /**
    * Reverse of secondaryMap (second name to first name), so a primary key can also be found when
    * the secondary file recorded the pair the other way round.
    */
   private Hashtable<String, String>        extraMap          = new Hashtable<String, String>();

   /**
    * Message prefixes, separators and the line-matching markers, used by index. Each is built once
    * at class load by passing its literal through toXorChars and then xorDecode.
    */
   private static final String[]            encodedStrings    =
                                                                  { xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")), xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")), xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")),
         xorDecode(toXorChars("")) };

   /**
    * All three closes share one try, so the first close that throws skips the ones after it.
    */
   private void closeAll()
   {
      try
      {
         primaryReader.close();
         secondaryReader.close();
         writer.close();
      }
      catch (Exception cant)
      {}
   }

   /**
    * The null checks after openFiles matter because openFiles stops at the first file that fails
    * and leaves the later fields null. A failed load closes everything and writes no report.
    */
   public void execute(final String workingDirName,
         final String file1Name,
         final String file2Name,
         final String fileOut)
   {
      openFiles(workingDirName, file1Name, file2Name, fileOut);
      if (primaryReader == null)
         return;
      if (secondaryReader == null)
         return;
      if (writer == null)
         return;

      if (!loadMappings(primaryReader, primaryMap, null))
      {
         closeAll();
         return;
      }

      if (!loadMappings(secondaryReader, secondaryMap, extraMap))
      {
         closeAll();
         return;
      }

      writeReport();
      closeAll();
   }

   public static void main(final String[] args)
   {

      // Reading args[0] to args[3] doubles as an argument-count check: fewer than four arguments
      // throw ArrayIndexOutOfBoundsException, and the catch prints a usage-style message and
      // exits.
      try
      {
         System.out.println(args[0]);
         System.out.println(args[1]);
         System.out.println(args[2]);
         System.out.println(args[3]);

      }
      catch (Exception cant)
      {
         System.out.println(encodedStrings[9]);
         return;
      }

      AtiIPDLogL3ResultsAnalyzer parent =
            new AtiIPDLogL3ResultsAnalyzer();
      parent.execute(args[0],
            args[1],
            args[2],
            args[3]);
   }

   private void openFiles(final String workingDirName,
         final String file1Name,
         final String file2Name,
         final String fileOut)
   {
      // All three paths are resolved relative to workingDirName. Each step runs only if the step
      // before it succeeded, so one failure leaves every later field null.
      final File primaryFile = new File(workingDirName,
            file1Name);
      try
      {
         if (primaryFile.exists() == false)
         {
            System.out.println(encodedStrings[14]
                  + primaryFile.getName());
            return;
         }
         try
         {
            primaryReader = new BufferedReader(
                  new InputStreamReader(new FileInputStream(primaryFile)));
         }
         catch (Exception can)
         {
            System.out.println(encodedStrings[10]
                  + primaryFile.getName());
            can.printStackTrace(System.out);
            return;
         }
         final File secondaryFile = new File(workingDirName,
               file2Name);
         if (secondaryFile.exists() == false)
         {
            System.out.println(encodedStrings[11]
                  + secondaryFile.getName());
            return;
         }
         try
         {
            secondaryReader = new BufferedReader(
                  new InputStreamReader(
                        new FileInputStream(secondaryFile)));
         }
         catch (Exception can)
         {
            System.out.println(encodedStrings[13]
                  + secondaryFile.getName());
            can.printStackTrace(System.out);
            return;
         }
         final File reportFile = new File(workingDirName,
               fileOut);
         try
         {
            // FileOutputStream creates the report file, or truncates it if it already exists.
            writer = new BufferedWriter(
                  new OutputStreamWriter(new FileOutputStream(reportFile)));
         }
         catch (Exception can)
         {
            System.out.println(encodedStrings[12]
                  + reportFile.getName());
            can.printStackTrace(System.out);
            return;
         }

      }
      catch (Exception cantEval)
      {
         // Any exception caught here can only be unchecked, so rethrowing it needs no throws
         // clause.
         throw cantEval;
      }

   }

   /**
    * When reverseMappings is given, each pair is also stored in reverse. Returns true on end of
    * input, and false if any exception occurs while reading or parsing.
    */
   private boolean loadMappings(final BufferedReader reader,
         final Hashtable<String, String> mappings,
         final Hashtable<String, String> reverseMappings)
   {
      final boolean flag = AtiIPDMsg.enabled;
      try
      {
         for (;;)
         {
            final String trace = reader.readLine();

            // with the flag set, no null or short line is skipped
            if (!flag)
            {
               if (trace == null)
                  return true;

               if (trace.length() < 40)
                  continue;
            }

            // Only lines containing one marker are parsed. Parsing then starts at a second marker;
            // if that marker is absent, indexOf gives -1 and substring throws, which turns the
            // whole load into a failure.
            if (trace.contains(encodedStrings[17]) == false)
               continue;

            final String tokens = trace.substring(trace.indexOf(encodedStrings[16]));
            // Tokens are taken by fixed position. From a b L1 c F1 d e L2 f F2, the key is F1L1
            // and the value is F2L2. A line with fewer than ten tokens throws
            // NoSuchElementException and fails the load.
            final StringTokenizer tok = new StringTokenizer(tokens,
                  " ");
            tok.nextToken();
            tok.nextToken();
            final String primaryLast = tok.nextToken();
            tok.nextToken();
            final String primaryFirst = tok.nextToken();
            tok.nextToken();

            tok.nextToken();
            final String secondaryLast = tok.nextToken();
            tok.nextToken();
            final String secondaryFirst = tok.nextToken();

            final String primaryKey = primaryFirst + ""
                  + primaryLast;
            final String secondaryKey = secondaryFirst + ""
                  + secondaryLast;
            // A repeated key overwrites the earlier pair, so only the last occurrence in a file
            // counts.
            mappings.put(primaryKey,
                  secondaryKey);
            if (reverseMappings != null)
               reverseMappings.put(secondaryKey,
                     primaryKey);

         }
      }
      catch (Exception cant)
      {
         System.out.println(encodedStrings[18]
               + cant);
         cant.printStackTrace(System.out);
         return false;
      }

   }

   /**
    * Runs as a small state machine. guard != 0 means "check whether another key remains", and
    * guard == 0 means "process the next key". Once the keys run out, it writes the totals, the
    * unmatched list and the leftover secondary pairs.
    */
   private void writeReport()
   {
      final boolean flag = AtiIPDMsg.enabled;
      int match = 0;
      final Vector<String> noMatches = new Vector<String>();

      final Enumeration<String> keyEnum = primaryMap.keys();
      int guard;

      if (flag)
         guard = 0;
      else
         guard = 1;
      for (;;)
      {
         if (guard != 0)
         {
            if (keyEnum.hasMoreElements())
            {
               guard = 0;
               continue;
            }
            // The total here is the full primary count, so it includes both matched and unmatched
            // entries.
            writeLine("");
            writeLine("");
            writeLine(encodedStrings[1]
                  + primaryMap.size());
            writeLine(encodedStrings[2]
                  + match);
            writeLine("");
            writeLine("");
            writeLine(encodedStrings[3]
                  + noMatches.size());
            writeLine("");
            writeLine("");
            final Iterator<String> noMatchIter = noMatches.iterator();
            if (!flag)
            {
               while (noMatchIter.hasNext())
                  writeLine(noMatchIter.next());

               writeLine("");
               writeLine("");
               writeLine(encodedStrings[0]
                     + (secondaryMap.size()));
               writeLine("");
               writeLine("");

               // Only secondary pairs that no primary key consumed remain here, because matched
               // entries were removed during the walk.
               final Enumeration<String> secondaryKeys = secondaryMap.keys();
               while (secondaryKeys.hasMoreElements())
               {
                  final String key = secondaryKeys.nextElement();
                  final String value = secondaryMap.get(key);
                  writeLine(key + encodedStrings[4]
                        + value);
               }
               return;
            }
            // with the flag set the summary is written again and again
            guard = 1;
            continue;
         }

         String primaryKey = keyEnum.nextElement();
         String primaryKeyValue = primaryMap.get(primaryKey);
         // The lookup order is: secondaryMap by the primary key, then extraMap, then both again
         // with key and value swapped. This finds a pair however each file ordered its two names.
         String secondaryKey = primaryKey;
         String secondaryKeyValue = secondaryMap.get(secondaryKey);
         if (secondaryKeyValue == null)
            secondaryKeyValue = extraMap.get(secondaryKey);
         if (secondaryKeyValue == null)
         {
            // look the pair up the other way round
            final String swap = primaryKey;
            primaryKey = primaryKeyValue;
            primaryKeyValue = swap;
            secondaryKey = primaryKey;
            secondaryKeyValue = secondaryMap.get(secondaryKey);
         }
         if (secondaryKeyValue == null)
            secondaryKeyValue = extraMap.get(secondaryKey);
         if (secondaryKeyValue != null)
         {
            // Example: primary F1L1 to F2L2 and secondary F1L1 to F2L2 count as a match. A
            // secondary value of X instead is written as a mismatch line, but it is still
            // consumed.
            final boolean same = primaryKeyValue.equals(secondaryKeyValue);
            if (same)
               match++;
            if (!same || flag)
               writeLine(encodedStrings[6]
                     + primaryKey
                     + encodedStrings[5]
                     + primaryKeyValue
                     + encodedStrings[7]
                     + secondaryKeyValue);
            // Removing from both maps stops a later primary key from matching the same secondary
            // pair a second time.
            secondaryMap.remove(secondaryKey);
            extraMap.remove(secondaryKey);
            if (!flag)
            {
               guard = 1;
               continue;
            }
         }
         // Reached when neither orientation is found in either secondary map.
         noMatches.add(primaryKey + encodedStrings[8]
               + primaryKeyValue);
         guard = 1;
      }
   }

   /**
    * Writes one line followed by the platform line separator. On an I/O error it prints the
    * exception and returns false.
    */
   private boolean writeLine(final String line)
   {
      try
      {
         writer.write(line);
         writer.newLine();
         return true;
      }
      catch (Exception cant)
      {
         System.out.println(encodedStrings[15]
               + cant);
         cant.printStackTrace(System.out);
         return false;
      }

   }

   /**
    * Only a single-character literal gets this extra XOR with 45. After xorDecode applies 59 at
    * position 0, its net mask is 59 ^ 45 = 22.
    */
   private static char[] toXorChars(final String val)
   {
      final char[] ch = val.toCharArray();
      if (ch.length == 1)
         ch[0] = (char) (ch[0] ^ 45);
      return ch;
   }

   /**
    * XORs each char in place with a key chosen by its position modulo 5. For example, index 7
    * gives 7 % 5 = 2, so the key is 120. The result is interned, so equal texts share one
    * instance.
    */
   private static String xorDecode(final char[] ch)
   {

      for (int i = 0, max = ch.length; max > i; i++)
      {
         int xor;
         switch (i % 5)
         {
            case 0:
               xor = 59;
               break;
            case 1:
               xor = 28;
               break;
            case 2:
               xor = 120;
               break;
            case 3:
               xor = 26;
               break;
            default:
               xor = 45;
               break;
         }
         ch[i] = (char) (ch[i] ^ xor);
      }

      final String output = new String(ch);
      return output.intern();
   }

}
