/*
 * Moves discovery shipments from any number of callers to one worker thread, which hands each to
 * the discovery object's sendQueuedShipment and counts them. The constructor starts the worker at
 * once. addShipment enqueues, run dequeues and forwards, and cleanup ends the loop by setting a
 * flag and enqueueing null. Puts, gets and size reads are each done while holding the queue's
 * monitor, so a size read never interleaves with a put or a get.
 */
package com.zaldavia.discovery.core;

import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.utils.queue.AtiQueue;

public class AtiIPDDiscoveryShipmentQueue implements Runnable {
   private static final String shipmentThreadName;
   
   Thread                      worker;
   AtiQueue                  queue;
   /**
    * Set only by cleanup. run checks it after each item, so once it is set the worker exits after
    * the current pass even if shipments are still queued.
    */
   private boolean             stopped  = false;                              // not
                                                                               // use
                                                                               // for
                                                                               // pause!!!!!!
   AtiIPDDiscovery             discovery;
   /**
    * Incremented only by the worker, and only after sendQueuedShipment returns normally.
    * numProcessed reads it without locking.
    */
   int                         processedCount = 0;
   
   private static final String [] strings;

   public AtiIPDDiscoveryShipmentQueue(AtiIPDDiscovery d) {
      this.discovery = d;
      queue = new AtiQueue();
      // The worker joins the caller's thread group and is started before the constructor returns,
      // so shipments added right after construction are picked up.
      worker = new Thread(
            Thread.currentThread().getThreadGroup(),// group
            this,// runnable
            strings[8]// name
         );
      worker.start();
   }

   public synchronized void cleanup() {
      stopped = true;
      if (queue != null) {
         synchronized (queue) {
            queue.putQ(null);
         }
      }
   }

   public synchronized void addShipment(AtiFactoryShipment s) {
      if (queue == null) {
         return;
      }
      // Holding the queue's monitor keeps this put from overlapping a get or a size read.
      synchronized (queue) { // in sync to keep getQ's from messing
         // up the getQsize's
         queue.putQ(s);
      }
   }

   @Override
   public void run() {
      AtiFactoryShipment s = null;
      AtiIPDDebug.msg(strings[4], strings[5]);
      while (true) {
         try {
            // Reset on every pass, so if getQ throws, s stays null and the loop ends below instead
            // of reusing the previous shipment.
            s = null;
            synchronized (queue) { // in sync to keep addQ's from messing
               // up the getQsize's
               s = (AtiFactoryShipment) queue.getQ();
               if (s != null) {
                  AtiIPDDebug.msg(strings[7], strings[3], strings[6] + s.node() + strings[1] + s.type());
                  // If this throws, the error is logged, s is still non-null and the loop goes on
                  // with the next item; the shipment is not counted.
                  discovery.sendQueuedShipment(s);
                  processedCount++;
               }
            }
         } catch (Exception e) {
            AtiIPDError.msg(strings[2], strings[0], e);
         }
         if (stopped) {
            break;
         }
         // A null item is the sentinel that cleanup enqueues.
         if (s == null) {
            break;
         }
      }
   }

   public int size() {
      if (queue == null) {
         return 0;
      }
      synchronized (queue) { // synchronized to wait for adding to finish
         return queue.size();
      }
   }
   
   public int numProcessed() {
      return processedCount;
   }
   
   static {
      // Filled once when the class loads. Index 8 names the worker thread, and the other entries
      // are log labels.
      String [] values = new String[9];
      shipmentThreadName = charsToString(stringToChars(""));
      values[0] = charsToString(stringToChars(""));
      values[1] = charsToString(stringToChars(""));
      values[2] = charsToString(stringToChars(""));
      values[3] = charsToString(stringToChars(""));
      values[4] = charsToString(stringToChars(""));
      values[5] = charsToString(stringToChars(""));
      values[6] = charsToString(stringToChars(""));
      values[7] = charsToString(stringToChars(""));
      values[8] = charsToString(stringToChars(""));
      strings = values;
   }
   
   private static char[] stringToChars(String s) {
      char [] c = s.toCharArray();
      if (c.length == 1) {
         c[0] ^= 'i';
      }
      return c;
   }

   /**
    * XORs each character with a key that cycles through five values by position, then interns the
    * result.
    */
   private static String charsToString(char [] chars) {
      int i,len;
      for (i=0, len=chars.length; i<len; ++i) {
         chars[i] ^= i % 5 == 0 ? 'G' : i % 5 == 1 ? 'y' : i % 5 == 2 ? 28 : i % 5 == 3 ? 29 : 'i';
      }
      return new String(chars).intern();
   }

}
