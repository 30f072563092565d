/*
 * A stored object that belongs to a definition and is named by its version string. It records who
 * opened and closed it, and when, as plain strings. setAttribute sends the four known keys to
 * these fields and passes any other key to the superclass. collectAttributes adds the non-null
 * fields after the superclass's entries. The four keys are built by XOR helpers when the class is
 * initialised.
 */
package com.zaldavia.topology.core;

import java.io.File;
import java.util.TreeMap;

public abstract class VersionedObject extends StoredObject
{
   /**
    * The attribute keys are built during static initialisation and shared by setAttribute and
    * collectAttributes, so loading and saving use the same names.
    */
   private static String openedByKey = xorToString(xorToChars(""));
   private static String openedWhenKey = xorToString(xorToChars(""));
   private static String closedByKey = xorToString(xorToChars(""));
   private static String closedWhenKey = xorToString(xorToChars(""));
   /**
    * The owning definition; when it is null, getDirectory returns no location.
    */
   private DefinitionObject definition;
   private String version;
   private String openedBy;
   private String openedWhen;
   private String closedBy;
   private String closedWhen;

   public VersionedObject(DefinitionObject definition, String version)
   {
      this.definition = definition;
      this.version = version;
      // The name is set to the version, so getDirectory and any name-based storage use the version
      // string.
      setName(this.version);
   }

   protected File getDirectory()
   {
      if (definition == null)
         return null;
      // The version directory sits inside the definition's directory and is named after the
      // version.
      return new File(definition.getDirectory(), getName());
   }

   public String getVersion()
   {
      return version;
   }

   public String getOpenedBy()
   {
      return openedBy;
   }

   public String getOpenedWhen()
   {
      return openedWhen;
   }

   public String getClosedBy()
   {
      return closedBy;
   }

   public String getClosedWhen()
   {
      return closedWhen;
   }

   public void setOpenedBy(String openedBy)
   {
      this.openedBy = openedBy;
   }

   public void setOpenedWhen(String openedWhen)
   {
      this.openedWhen = openedWhen;
   }

   public void setClosedBy(String closedBy)
   {
      this.closedBy = closedBy;
   }

   public void setClosedWhen(String closedWhen)
   {
      this.closedWhen = closedWhen;
   }

   /**
    * Matching uses equals in a fixed order, so if two keys were equal the earlier branch would
    * win. A name that matches none of the four falls through to the superclass.
    */
   protected void setAttribute(String name, String value)
   {
      if (name.equals(openedByKey))
         setOpenedBy(value);
      else if (name.equals(openedWhenKey))
         setOpenedWhen(value);
      else if (name.equals(closedByKey))
         setClosedBy(value);
      else if (name.equals(closedWhenKey))
         setClosedWhen(value);
      else
         super.setAttribute(name, value);
   }

   /**
    * The superclass entries go in first, and TreeMap.put replaces an earlier entry that has the
    * same key. Null fields are skipped, so unset values are never written.
    */
   protected void collectAttributes(TreeMap attributes)
   {
      super.collectAttributes(attributes);
      if (getOpenedBy() != null)
         attributes.put(openedByKey, getOpenedBy());
      if (getOpenedWhen() != null)
         attributes.put(openedWhenKey, getOpenedWhen());
      if (closedBy != null)
         attributes.put(closedByKey, getClosedBy());
      if (getClosedWhen() != null)
         attributes.put(closedWhenKey, getClosedWhen());
   }

   public DefinitionObject getDefinition()
   {
      return definition;
   }

   /**
    * Delegates to StoredObject.create through a private helper and returns its success flag.
    */
   public boolean create() throws TopologyException
   {
      return createStored();
   }

   private boolean createStored() throws TopologyException
   {
      return super.create();
   }

   /**
    * Only single-character input gets an extra XOR with '{'; longer input is returned unchanged.
    */
   private static char[] xorToChars(String value) {
      char[] charArray = value.toCharArray();
      if (charArray.length == 1) {
         charArray[0] ^= '{'; // 123
      }
      return charArray;
   }

   /**
    * XORs in place with a five-position repeating key: l, o, space, ", {. For example, index 4
    * uses '{'. The result is interned.
    */
   private static String xorToString(char[] charArray) {
      for (int i = 0, l = charArray.length; i < l; i++) {
         charArray[i] ^= (i % 5) == 0 ? 'l' // 108
                  : (i % 5) == 1 ? 'o' // 111
                           : (i % 5) == 2 ? ' ' // 32
                                    : (i % 5) == 3 ? '"' // 34
                                             : '{'; // 123
      }
      return new String(charArray).intern();
   }

}
