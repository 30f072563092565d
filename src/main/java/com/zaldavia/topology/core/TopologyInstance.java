/*
 * One concrete version of a definition; all of its behaviour comes from VersionedObject.
 */
package com.zaldavia.topology.core;

public class TopologyInstance extends VersionedObject
{

   public TopologyInstance(DefinitionObject definitionObject, String version)
   {
      super(definitionObject, version);
   }

}
