package com.zaldavia.discovery.core;

import com.zaldavia.discovery.factory.AtiFactoryShipment;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;
import com.zaldavia.discovery.message.AtiIPDHTMLReporter;
import com.zaldavia.discovery.message.AtiIPDReporter;
import com.zaldavia.discovery.utils.queue.AtiQueue;
import com.zaldavia.discovery.utils.utils.AtiProperties;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashSet;

public abstract class AtiIPDDiscoveryExtension implements Runnable {
   /**
    * Abstract function for use by extension. Must be overridden.
    */
   protected abstract void monitorProgress();

   /**
    * Returns the name of this extension. 
    * Note that the constructor also assigns a
    * non-null string to this.name using this function. You can use either
    * this.name or call this function to retrieve the name.
    */
   protected abstract String name();

   /**
    * Access to name field for convenience.
    */
   protected String name = strings[9];

   /**
    * ATI Discovery object which receives the shipments of this extension.
    */
   protected AtiIPDDiscovery agent;

   /**
    * Thread which handles work for this extension.
    */
   private Thread            workerThread;

   /**
    * Queue which this extension monitors for work (hosts to examine, subnets
    * to explore, etc...).
    */
   private AtiQueue          queue;

   /**
    * Set once this extension's own end-of-discovery marker was taken from the queue.
    */
   private boolean           lastHostSeen        = false;
   
   /**
    * Properties member used to retrieve configuration settings.
    */
   private AtiProperties     properties;

   /**
    * True if all discovery activities for this extension have completed.
    */
   private boolean           completed           = false;

   /**
    * Percentage of the work of this extension that is completed, reported
    * through percentCompleted().
    */
   protected int             percentCompleted    = 0;

   /**
    * Number of hosts the extension expects to handle.
    */
   protected int             numHostsExpected    = 0;

   /**
    * "Units of work" is an abstract value defined and maintained by the
    * extension based on the actions taken.
    */
   protected int             unitsWorked;

   /**
    * Overall sent/received monitoring.
    */
   private int               bytesSentCount      = 0;
   private int               bytesReceivedCount  = 0;

   /**
    * Return the number of bytes received through this extension.
    */
   public final int          bytesReceived() {
      return this.bytesReceivedCount;
   }

   /**
    * Return the number of bytes sent through this extension.
    */
   public final int          bytesSent() {
      return this.bytesSentCount;
   }

   /**
    * Cleans up references.
    */
   public void               cleanup() {
      try {
         if (queue != null) { 
            queue.putQ(null);
         }
         queue = null;
         agent = null;
      } catch (Exception e) {
      }
   }

   /**
    * Returns true when the extension is done processing all hosts and/or
    * subnets.
    */
   public final boolean extensionCompleted() {
      return completed;
   }

   /**
    * Sets the completed boolean. This should be called by the discovery
    * extension implementation when it has processed all hosts/subnets.
    * Also closes the raw dump file.
    */
   protected final void extensionCompleted(boolean val) {
      completed = val;
      closeFile(rawDumpWriter); // just to make sure...
      rawDumpWriter = null;
   }

   private boolean createQueue() {
      try {
         queue = new AtiQueue();
      } catch (Exception e) {
         AtiIPDError.msg(this.name, strings[20], e);
         return false;
      }
      return true;
   }

   protected final AtiProperties properties() {
      return properties;
   }
   
   /**
    * Create a new instance of an extension and start its worker thread.
    */
   public AtiIPDDiscoveryExtension(AtiIPDDiscovery parent) {
      this.agent = parent;
      this.name = name();
      createQueue();
      this.properties = AtiProperties.config().getPropertiesMatching(strings[8]+name, true);

      workerThread = new Thread(
            Thread.currentThread().getThreadGroup(),// group
            this,// runnable
            name // name
         );
      workerThread.start();
      AtiIPDDebug.msg(name, strings[10]);
   }

   protected Object acceptHost(AtiIPDHost host) {
      // Default extension does nothing with this object. 
      // Subclass can override and return an object which is then
      // put on the queue and passed to processQueueObject().
      return null;
   }

   protected Object acceptSubnet(AtiIPDSubnet subnet) {
      // Default extension does nothing with this object. 
      // Subclass can override and return an object which is then
      // put on the queue and passed to processQueueObject().
      return null;
   }

   protected Object acceptDiscoveryComplete()  {
      // Default extension does nothing with this object. 
      // Subclass can override and return an object which is then
      // put on the queue and passed to processQueueObject().
      return null;
   }
   
   protected void closeFile(BufferedWriter bw) {
      try {
         if (bw != null) {
            bw.close();
         }
      } catch (Exception e) {}
   }
   
   
   protected void closeFileForReading(BufferedReader br, String filename) {
      synchronized (filesOpenForReading) {
         try {
            if (br != null) {
               br.close();
            }
         } catch (Exception e) {}
         filesOpenForReading.remove(filename);
      }
   }

   protected BufferedWriter openFile(String filename) {
      if (AtiIPDReporter.getReportDirectory() == null) {
         return null;
      }
      BufferedWriter bw = null;
      File file = new File(AtiIPDReporter.getReportDirectory(), filename);
      try {
         bw = new BufferedWriter(
            new OutputStreamWriter(
               new FileOutputStream(file)));
      } catch (Exception e) {
         AtiIPDError.msg(name(), strings[0], e);
      }
      return bw;
   }

   public BufferedWriter openHTMLFile(String filename) {
      if (AtiIPDHTMLReporter.getHTMLDirectory() == null) {
         return null;
      }
      BufferedWriter bw = null;
      File file = new File(AtiIPDHTMLReporter.getHTMLDirectory(), filename);
      try {
         bw = new BufferedWriter(
            new OutputStreamWriter(
               new FileOutputStream(file)));
      } catch (Exception e) {
         AtiIPDError.msg(name(), strings[21], e);
      }
      return bw;
   }

   private HashSet<String> filesOpenForReading = new HashSet<String>();
      
   /**
    * Shortcut which allows external classes to read the HTML generated
    * during discovery if needed.
    */
   public BufferedReader openHTMLFileForReading(String filename) {
      return openHTMLFileForReading(filename, true);
   }
   
   public BufferedReader openHTMLFileForReading(String filename, boolean reportErrors) {
      if (AtiIPDHTMLReporter.getHTMLDirectory() == null) {
         return null;
      }
      boolean done = false;
      BufferedReader reader = null;
      // waits until no other reader holds the file
      while (!done) {
         synchronized (filesOpenForReading) {
            if (!filesOpenForReading.contains(filename)) {
               filesOpenForReading.add(filename);
               done = true;
               File file = new File(AtiIPDHTMLReporter.getHTMLDirectory(), filename);
               try {
                  reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
               } catch (Exception e) {
                  if (reportErrors)
                     AtiIPDError.msg(name(), strings[1], e);
                  filesOpenForReading.remove(filename);
               }
            }
         }
         if (!done) 
            sleep(100);
      }
      return reader;
   }
   
   protected boolean shouldOpenCSVFiles() {
      if (!AtiProperties.config().getPropertyAsBoolean(strings[3], strings[6])) {
         return false;
      }
      if (!AtiProperties.config().getPropertyAsBoolean(strings[5], strings[4])) {
         return false;
      }
      return true;
   }

   protected boolean shouldOpenHTMLFiles() {
      if (!AtiProperties.config().getPropertyAsBoolean(strings[13], strings[14])) {
         return false;
      }
      if (!AtiProperties.config().getPropertyAsBoolean(strings[15], strings[12])) {
         return false;
      }
      return true;
   }
   
   /**
    * Provides a way to write the contents of a shipment to the raw dump file.
    */
   protected void writeRawDump(BufferedWriter bw, AtiFactoryShipment s) {
      AtiIPDReporter.dumpShipment(bw, s);
   }

   /**
    * If accept discovery complete returns an object that is not null, it will
    * be put on the queue. The extension itself is then put on the queue as the
    * marker of the last host.
    */
   public final void addDiscoveryComplete() {
      try {
         Object obj = acceptDiscoveryComplete();
         if (obj != null) { 
            queue.putQ(obj);
         }
         queue.putQ(this);
      } catch (Exception e) {
         AtiIPDError.msg(this.name, strings[2], e);
      }
   }
   
   /**
    * If accept host returns an object that is not null, it will be put on the
    * queue. You can use this to do async processing of host discoveries in
    * the separate thread with processQueueObject().
    */
   public final void addHost(AtiIPDHost host) {
      try {
         Object obj = acceptHost(host);
         if (obj != null)
            queue.putQ(obj);
      } catch (Exception e) {
         AtiIPDError.msg(this.name, strings[11], e);
      }
   }

   /**
    * If accept subnet returns an object that is not null, it will be put on the
    * queue. You can use this to do async processing of subnet discoveries in
    * the separate thread with processQueueObject().
    */
   public final void addSubnet(AtiIPDSubnet subnet) {
      try {
         Object obj = acceptSubnet(subnet);
         if (obj != null)
            queue.putQ(obj);
      } catch (Exception e) {
         AtiIPDError.msg(this.name, strings[7], e);
      }
   }

   /**
    * Override this if you wish. Not required. Objects placed on the queue will
    * be passed to this method for processing. This obviously will occur in the
    * thread created for this extension.
    */
   protected void processQueueObject(Object o) {
   }

   @Override
   public void run() {
      runIt();
   }
   
   /**
    * Main method for this extension. Calls various subclass overridable methods
    * as needed.
    */
   public final void runIt() {
      try {
         this.sleep(1000);
         while (true) {
            Object o = queue.getQ();
            if (o == null) {
               return; // null is put on the queue by cleanup()
            }
            if (o.getClass().equals(getClass())) {
               lastHostSeen = true;
               break;
            }
            processQueueObject(o);
         }
         while (agent != null) {
            if (!agent.isPaused()) {
               monitorProgress();
            }
            this.sleep(1000);
         }
      } catch (Exception e) {
         AtiIPDError.msg(this.name, strings[19], e);
      }
   }

   protected final boolean seenLastHost() {
      return lastHostSeen;
   }
   
   protected final void sleep(long milliseconds) {
      try {
         Thread.sleep(milliseconds);
      } catch (Exception e) {}
   }
   
   /**
    * Returns the units of work done since the last call and resets the count.
    */
   public final int unitsWorked() {
      int retval = unitsWorked;
      unitsWorked = 0; // reset
      return retval;
   }

   /**
    * Return percent completed.
    */
   public int percentCompleted() {
      return percentCompleted;
   }

   /**
    * Override this function to update the progress of the extension.
    */
   public abstract void updateProgress();

   public boolean passShipment() {
      return false;
   }

   private BufferedWriter rawDumpWriter = null;
   
   /**
    * If open csv files set, then opens a raw dump file with the specified prefix.
    */
   public void openRawDumpFile(String rawDumpFileName) {
      openRawDumpFile(rawDumpFileName, strings[22]);
   }
   
   public void openRawDumpFile(String rawDumpFileName, String header) {
      if (rawDumpFileName == null) {
         return;
      }
      if (!shouldOpenCSVFiles()) {
         return;
      }
      boolean openRaw = AtiProperties.config().getPropertyAsBoolean(strings[18], strings[17]);
      if (openRaw) {
         rawDumpWriter = openFile(rawDumpFileName + strings[16]);
         try {
            rawDumpWriter.write(header);
            rawDumpWriter.newLine();
         } catch (Exception e) {
         }
      }
   }
   /**
    * Sends a shipment to the discovery agent and writes it to the raw dump
    * file if that is open.
    */
   public void sendShipment(AtiFactoryShipment s) {
      sendShipment(s, false);
   }
   /**
    * Called by receiving extension - won't send to the agent but will allow
    * writes to the dump file.
    */
   public void sendShipment(AtiFactoryShipment s, boolean receiving) {
      if (s == null || agent == null) {
         return;
      }
      if (!receiving) {
         agent.sendShipment(s);
      }
      if (rawDumpWriter == null) {
         return;
      }
      writeRawDump(rawDumpWriter, s);
   }


   private static final String[] strings = {
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars("")),
         charsToString(stringToChars(""))
   };

   private static char[] stringToChars(String s) {
      char [] c = s.toCharArray();
      if (c.length == 1) {
         c[0] ^= 7;
      }
      return c;
   }

   private static String charsToString(char [] chars) {
      int i,len;
      for (i=0, len=chars.length; i<len; ++i) {
         chars[i] ^= i % 5 == 0 ? 'C' : i % 5 == 1 ? '\f' : i % 5 == 2 ? 'm' : i % 5 == 3 ? 'F' : 7;
      }
      return new String(chars).intern();
   }

}
