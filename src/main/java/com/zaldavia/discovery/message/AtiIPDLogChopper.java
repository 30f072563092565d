/*
 * Splits a text file into successive chunk files of at most a given number of lines, numbered from
 * 1, and copies selected lines into three extra files that stay open for the whole run. execute
 * opens the reader, validates the limit, normalizes the filter and opens the three extra writers.
 * It then loops: openChunkWriter closes the previous chunk and opens the next, and splitLines
 * fills it until the limit is reached (true, so another chunk follows) or input ends or fails
 * (false, so the run stops). The reader, writers, limit, filter and chunk counter are instance
 * fields shared by these methods, and closeAll releases them at the end.
 */
package com.zaldavia.discovery.message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Chops a log file into numbered chunk files with a fixed line count.
 *
 * Lines matching certain markers are also copied to separate side files,
 * and lines containing an optional filter string are copied to a filter file.
 */

public class AtiIPDLogChopper {
    /**
     * Text used by index: 0 and 2 are markers tested in splitLines, 8 is the file-name suffix, 9
     * to 11 are name parts for the extra files, and the rest prefix console messages; each entry
     * is built at class load by decodeChars and then decodeString.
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
            decodeString(decodeChars(""))
    };

    /**
     * Replaced for every chunk; errorWriter takes lines containing strings[2], sideWriter takes
     * lines containing strings[0] but not strings[2], and filterWriter takes lines containing
     * filter.
     */
    private BufferedWriter chunkWriter = null;
    private BufferedWriter errorWriter = null;
    private BufferedWriter sideWriter = null;
    private BufferedWriter filterWriter = null;

    private int maxLines;
    /**
     * Used in chunk file names; the extra files are opened while it is still 1, so their names
     * always carry index 1.
     */
    private int chunkIndex = 1;
    private BufferedReader reader = null;
    private String filter;


    /**
     * Sets maxLines from the text and returns false after a console message when it is not an
     * integer (for example "abc" or null) or is below 5000; "4999" is rejected and "5000"
     * accepted, and maxLines keeps the parsed value even when rejected.
     */
    private boolean parseLimit(String maxStr)
    {
      try
      {
        maxLines = Integer.parseInt(maxStr);
      }
      catch(Exception e)
      {
        System.out.println(strings[3] + e);
        return false;
      }

      if(maxLines < 5000)
      {
        System.out.println(strings[4] + maxLines);
        return false;
      }

      return true;
    }

    private void closeAll()
    {
      // All closes share one try block, so an exception from any of them, including a
      // NullPointerException for a writer that was never opened, skips the remaining closes and is
      // swallowed.
      try
      {
        reader.close();
        chunkWriter.close();
        errorWriter.close();
        sideWriter.close();
        filterWriter.close();
      }
      catch(Exception ignore){}
    }

    /**
     * Break up the specified log file.
     *
     * @param dirname       the directory that contains the input file, and is the target for output files
     * @param filename      the name of the input file
     * @param chunkName     the name-template for output chunk files
     * @param maxLinesStr   the maximum number of lines to output in each chunk
     * @param filterString  (Optional) Any non-null, non-empty content causes lines containing this string to be copied to the filter file.
     */
    public void execute(String dirname, String filename, String chunkName, String maxLinesStr, String filterString)
    {
      openReader(dirname,filename);
      // openReader leaves reader null when the file is missing or cannot be opened, and the run
      // ends before any output file is created.
      if(reader == null) return;
      if(!parseLimit(maxLinesStr))
      {
        closeAll();
        return;
      }

      filter = filterString;   // do once
      // An empty filter becomes null, so splitLines needs only one null check before testing
      // contains.
      if(filter == null || (filter.length() <= 0))
      {
        filter = null;
      }

      errorWriter = openChunkWriter(dirname, chunkName + strings[9],chunkIndex);
      sideWriter = openChunkWriter(dirname, chunkName + strings[11],chunkIndex);
      filterWriter = openChunkWriter(dirname, chunkName + strings[10],chunkIndex);
      
      // With maxLines 5000 and 12000 input lines, chunks 1 and 2 get 5000 lines each and chunk 3
      // gets 2000, after which splitLines returns false; with exactly 10000 lines a third, empty
      // chunk is created because the end is only seen on the next read.
      do
      {
        chunkWriter = openChunkWriter(dirname, chunkName, chunkIndex);
        if(chunkWriter == null) break; // error

        if(!splitLines()) break;

        chunkIndex++;
      }
      while(true);

      closeAll();
    }

    /**
     * Reading args[0] through args[3] throws when fewer than four arguments are given, and that
     * prints the usage text instead; a fifth argument becomes the filter.
     */
    public static void main(String[] args)
    {
      try
      {
        System.out.println(args[0]);
        System.out.println(args[1]);
        System.out.println(args[2]);
        System.out.println(args[3]);
      }
      catch(Exception usage)
      {
        System.out.println(strings[12]);
        return;
      }

      String filter = null;            // optional
      if(args.length >= 5) filter = args[4];

      AtiIPDLogChopper chopper = new AtiIPDLogChopper();
      chopper.execute(args[0],args[1],args[2],args[3],filter);
    }


    private void openReader(String dirname, String filename)
    {
        File file = new File(dirname, filename);

        if(!file.exists())
        {
          System.out.println(strings[6] + file.getName());
          return;
        }

      try
      {
        // InputStreamReader without a charset decodes with the platform default encoding.
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
      }
      catch(Exception e)
      {
        System.out.println(strings[5] + file.getName());
        e.printStackTrace(System.out);
        return;
      }
    }


    /**
     * Closes the current chunk writer first, flushing it, then opens dirname/rootname + index +
     * strings[8], truncating any existing file; for example rootname "part" and index 3 give
     * "part3" followed by that suffix. It returns null after printing the error when opening
     * fails.
     */
    private BufferedWriter openChunkWriter(String dirname, String rootname, int index)
    {
      if(chunkWriter != null)
      {
        try
        {
          chunkWriter.close();
        }
        catch(Exception ignore)
        {
        }
      }

      File file = new File(dirname, rootname + index + strings[8]);

      BufferedWriter writer = null;

      try
      {
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
      }
      catch(Exception e)
      {
        System.out.println(strings[7] + file.getName());
        e.printStackTrace(System.out);
      }

      return writer;
    }

    /**
     * Copies up to maxLines lines into the current chunk, sending each line also to at most one of
     * the error and side files and, independently, to the filter file.
     */
    private boolean splitLines()
    {
      int lineCount = 0;
      try
      {
        while(true)
        {
          // The limit is checked before reading, so the line after a full chunk stays unread and
          // starts the next chunk.
          if(lineCount >= maxLines) return true;

          String line = reader.readLine();
          if(line == null) return false;

          if(line.contains(strings[2]))
          {
            errorWriter.write(line);
            errorWriter.newLine();
          }
          else
          {
            if(line.contains(strings[0]))
            {
              sideWriter.write(line);
              sideWriter.newLine();
            }
          }

          if((filter != null) && line.contains(filter))
          {
            filterWriter.write(line);
            filterWriter.newLine();
          }

          chunkWriter.write(line);
          chunkWriter.newLine();
          lineCount++;
        }
      }
      catch(Exception e)
      {
        System.out.println(strings[1] + e);
        e.printStackTrace(System.out);
        // Any exception, including a write to a writer that failed to open, ends the whole run
        // because execute stops on false.
        return false;
      }
    }

    /**
     * Only a one-character string has its character XORed with 0x27; longer or empty strings pass
     * through unchanged.
     */
    private static char[] decodeChars(String s)
    {
      char[] chars = s.toCharArray();
      if(chars.length == 1)
      {
        chars[0] ^= 0x27;
      }
      return chars;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, so position 7 uses 7 % 5 = 2
     * and key 37, then interns the result.
     */
    private static String decodeString(char[] chars)
    {
      for(int index = 0; index < chars.length; index++)
      {
        int key;
        switch(index % 5)
        {
          case 0:
            key = 60;
            break;
          case 1:
            key = 113;
            break;
          case 2:
            key = 37;
            break;
          case 3:
            key = 34;
            break;
          default:
            key = 39;
            break;
        }
        chars[index] = (char) (chars[index] ^ key);
      }
      return new String(chars).intern();
    }

}
