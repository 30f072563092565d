/*
 * A checked exception for topology operations, with or without a message.
 */
package com.zaldavia.topology.core;

public class TopologyException extends Exception
{

   public TopologyException()
   {
      super();
   }

   public TopologyException(String message)
   {
      super(message);
   }
}
