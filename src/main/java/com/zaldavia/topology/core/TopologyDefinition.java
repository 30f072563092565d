/*
 * Models a named topology definition kept as a directory under a fixed subdirectory of the root
 * directory, with each of its versions kept as a child directory. getDefinitions scans that
 * subdirectory and builds and reads one definition for each child directory. getVersions does the
 * same one level down and yields TopologyInstance objects. createVersion takes a version name from
 * determineVersion and stores a new instance only when none exists yet. The subdirectory name and
 * the error messages are built by two XOR helpers when the class is initialised.
 */
package com.zaldavia.topology.core;

import java.io.File;
import java.util.Vector;

public class TopologyDefinition extends DefinitionObject
{

   /**
    * The literal goes through xorToChars and then xorToString during static initialisation, before
    * any method can use the subdirectory name.
    */
   private static String          definitionsSubdir = xorToString(xorToChars(""));                                                                                //$NON-NLS-1$
   /**
    * Error messages: index 0 is for a missing root directory and index 3 is for getVersion;
    * createVersion puts 2 before the version and 1 after it.
    */
   private static final String [] encodedStrings    =
   { xorToString(xorToChars("")),                                                                       //$NON-NLS-1$
            xorToString(xorToChars("")),                                                  //$NON-NLS-1$
            xorToString(xorToChars("")), xorToString(xorToChars("")) };                 //$NON-NLS-1$ //$NON-NLS-2$

   /**
    * Throws when no root directory is set, and returns an empty vector when the definitions
    * subdirectory does not exist.
    */
   public static Vector<TopologyDefinition> getDefinitions() throws TopologyException
   {
      // check the root directory
      if (getRootDirectory() == null)
         throw new TopologyException(encodedStrings[0]);

      // check the topology definitions directory
      File parentDirectory = new File(getRootDirectory(), definitionsSubdir);
      // A missing subdirectory means no definitions are stored yet, so it is not an error.
      if (!parentDirectory.exists())
         return new Vector<>();

      // collect all the existing occurrences
      File[] dirs = parentDirectory.listFiles();
      Vector<TopologyDefinition> topologyDefinitions = new Vector<>();
      // Plain files are skipped, and each child directory name becomes a definition name; the
      // order is whatever listFiles returns.
      for (int i = 0; i < dirs.length; ++i) {
         File dir = dirs[i];
         if (dir.isDirectory()) {
            TopologyDefinition topologyDefinition = new TopologyDefinition(dir.getName());
            // Each definition is loaded from its stored data before it is added, so callers get
            // filled-in objects.
            topologyDefinition.read();
            topologyDefinitions.add(topologyDefinition);
         }
      }

      // return result of collection
      return topologyDefinitions;
   }

   public TopologyDefinition(String name)
   {
      super(name);
   }

   /**
    * This is the same path getDefinitions scans, so definitions found there resolve back to their
    * own directories.
    */
   protected File getSubrootDirectory()
   {
      return new File(getRootDirectory(), definitionsSubdir);
   }

   /**
    * The result is root/subdirectory/name, and VersionedObject nests each version's directory
    * inside it.
    */
   protected File getDirectory()
   {
      return new File(getSubrootDirectory(), getName());
   }

   /**
    * Each child directory of this definition becomes a TopologyInstance bound to this definition
    * and is read before it is returned.
    */
   public Vector<TopologyInstance> getVersions() throws TopologyException
   {
      // check whether we have a directory
      if (getDirectory() == null)
         return new Vector<>();

      // check whether directory exists
      File versionDirectory = getDirectory();
      if (!versionDirectory.exists())
         return new Vector<>();

      // collect all the existing occurrences
      File[] dirs = versionDirectory.listFiles();
      Vector<TopologyInstance> allVersions = new Vector<>();
      for (int i = 0; i < dirs.length; ++i) {
         File dir = dirs[i];
         if (dir.isDirectory()) {
            TopologyInstance instance = new TopologyInstance(this, dir.getName());
            instance.read();
            allVersions.add(instance);
         }
      }

      // return result of collection
      return allVersions;
   }

   /**
    * Only the definition's directory is checked, and null comes back when it is missing; the
    * requested version is built and read without checking that its own directory exists.
    */
   public TopologyInstance getVersion(String version) throws TopologyException
   {
      // check whether we have a directory
      if (getDirectory() == null)
         throw new TopologyException(encodedStrings[3]);

      // check whether directory exists
      File versionDirectory = getDirectory();
      if (!versionDirectory.exists())
         return null;

      // create version instance
      TopologyInstance instance = new TopologyInstance(this, version);
      instance.read();
      return instance;
   }

   /**
    * Returns null when the version already exists or when create reports failure, and returns the
    * stored instance otherwise.
    */
   public TopologyInstance createVersion(String before, String comment, String createdBy)
            throws TopologyException
   {
      // create and check the version as being constructed
      String constructedVersion = determineVersion(before);
      if (constructedVersion == null)
         throw new TopologyException(new StringBuilder().append(encodedStrings[2])
                  .append(constructedVersion).append(encodedStrings[1]).toString());

      // create the actual version and checks whether it already exists
      TopologyInstance instance = new TopologyInstance(this, constructedVersion);
      // The comment and creator are set before create, so they are included in what gets stored.
      instance.setComment(comment);
      instance.setCreatedBy(createdBy);
      // An existing version is never overwritten; the caller gets null instead.
      if (instance.exists())
         return null;

      // create the instance
      if (instance.create())
         return instance;
      return null;
   }

   /**
    * Only single-character input gets an extra XOR with 'm'; longer input passes through
    * unchanged. The array comes fresh from toCharArray, so xorToString can change it in place.
    */
   private static char[] xorToChars(String value) {
      char[] charArray = value.toCharArray();
      if (charArray.length == 1) {
         charArray[0] ^= 'm'; // 109
      }
      return charArray;
   }

   /**
    * XORs each char in place with a key that repeats every five positions: q, ^, \, [, m. For
    * example, index 7 gives 7 % 5 = 2, so the key is '\'. The result is interned, so equal results
    * share one instance.
    */
   private static String xorToString(char[] charArray) {
      for (int i = 0, l = charArray.length; i < l; i++) {
         charArray[i] ^= (i % 5) == 0 ? 'q' // 113
                  : (i % 5) == 1 ? '^' // 94
                           : (i % 5) == 2 ? '\\' // 92
                                    : (i % 5) == 3 ? '[' // 91
                                             : 'm'; // 109
      }
      return new String(charArray).intern();
   }

}
