/*
 * Holds the settings and shared objects of one discovery run, as a ThreadGroup, so any thread
 * started inside the group can reach the same instance through getState without it being passed
 * around. Besides configuration flags, log and report locations and lookup tables, it keeps a
 * bounded string cache that hands back one shared instance per distinct string and prunes entries
 * never requested again. Factory methods build SNMP pollers, PDUs, hosts, nodes, interfaces,
 * subnets and credentials, and the two SNMP flags choose which implementation comes back. Its
 * message texts come from a static table filled once when the class is initialised.
 */
package com.zaldavia.discovery.utils.utils;

import com.zaldavia.discovery.core.AtiBasicDiscoveryHost;
import com.zaldavia.discovery.core.AtiIPDDiscovery;
import com.zaldavia.discovery.core.AtiIPDSubnet;
import com.zaldavia.discovery.domain.AtiIPDInterface;
import com.zaldavia.discovery.domain.AtiIPDManagedObject;
import com.zaldavia.discovery.domain.AtiIPDNode;
import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.snmp.protocol.AtiPdu;
import com.zaldavia.discovery.snmp.protocol.AtiPduOptimized;
import com.zaldavia.discovery.snmp.utils.AtiSnmpPoll;
import com.zaldavia.discovery.snmp.utils.AtiSnmpPollBuffered;
import com.zaldavia.discovery.snmp.utils.AtiSnmpPollInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AtiDiscoveryState extends ThreadGroup {
   public AtiIPDDiscovery discovery;
   public boolean minimalDiscovery = false;
   /**
    * Upper bound on stringCache entries; cacheFor stops inserting once the size reaches it.
    */
   public static final int CACHE_MAX = 10000;
   /**
    * cacheFor runs an eviction pass only after more than this many calls, and only while the cache
    * is exactly full.
    */
   public static final int CACHE_ATTEMPTS_BEFORECLEAN = 30000;
   /**
    * Set once an eviction pass removes fewer than 100 entries; after that, no further pass runs
    * for this state.
    */
   public boolean cacheDoneCleaning = false;
   /**
    * Counts every cacheFor call with a non-null key, hits and misses alike, and is updated under
    * the stringCache lock.
    */
   public long cacheAttempts = 0L;
   /**
    * Maps each cached string to its member; a member's hits is 0 right after insertion and rises
    * with each later lookup, so 0 means never requested again.
    */
   public Hashtable<String, AtiCacheMember> stringCache = new Hashtable<>(CACHE_MAX);
   public Object config;
   public boolean configLoaded;
   public boolean useOptimizedSNMP = false;
   public boolean useBufferedSNMP = false;
   public String simulateTimeoutProcessor = null;
   public String simulateTimeoutAddress = null;
   public Object dnsLookup;
   public boolean dnsUseProcessor = false;
   public int dnsProcessorMaxConcurrent = 25;
   public int dnsCurrentViolations = 0;
   public int dnsMaxViolations = 0;
   public long dnsThreshold = 0L;
   public boolean doDNSLookup = true;
   public boolean dnsLookupAll = false;
   public boolean dnsLookupSysName = false;
   public boolean logsClosed = false;
   public boolean checkedLogEnable = false;
   public boolean logEnable = false;
   public boolean checkedWriteRawLog = false;
   public boolean checkedWriteStackLog = false;
   public BufferedWriter rawLog = null;
   public BufferedWriter stackLog = null;
   /**
    * strings is static, so it is filled at class initialisation, before this instance initializer
    * reads it.
    */
   public String defaultLogDirectory = strings[23];
   public File logDirectory = null;
   public File logFile = null;
   public File exceptionFile = null;
   public Object externalInterface;
   public Object recorderInterface;
   public int numErrors = 0;
   public BufferedWriter errorLog = null;
   public boolean checkedWriteErrorLog = false;
   public boolean checkedLogDebug = false;
   public boolean logDebug = true;
   public boolean checkedReportDirectory = false;
   public File reportDirectory = null;
   public String defaultReportDirectory;
   public File vendorDirectory;
   public File vendorCustomDirectory;
   public Hashtable<String, Object> nodeTable;
   public Object rootNode;
   public Hashtable<String, Object> classOIDTable;
   public Hashtable<String, Object> oidMatches;
   public int nextProcessorIndex;
   public Object fileLock;
   public AtiARPCache arpCache;
   public boolean debugBufferAllocation;
   public boolean firstTime;
   /**
    * Message texts for this class, used by position; each entry passes through stringToChars and
    * then decodeStrings once, when the class is initialised.
    */
   private static final String[] strings = new String[]{
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars("")),
      decodeStrings(stringToChars(""))
   };

   /**
    * Names the group, creates the file lock and an empty ARP cache, and sets the default report
    * directory; AtiConvert.counter goes up by one only when AtiIPDManagedObject.counter is
    * non-zero.
    */
   public AtiDiscoveryState(String name) {
      super(name);
      int counter = AtiConvert.counter;
      this.fileLock = new Object();
      this.arpCache = new AtiARPCache();
      this.firstTime = true;
      if(AtiIPDManagedObject.counter != 0) {
         ++counter;
         AtiConvert.counter = counter;
      }

      this.defaultReportDirectory = strings[24];
   }

   /**
    * Threads created inside an AtiDiscoveryState inherit that group by default; a thread in any
    * other group gets null through the caught ClassCastException.
    */
   public static AtiDiscoveryState getState() {
      try {
         return (AtiDiscoveryState)Thread.currentThread().getThreadGroup();
      } catch (ClassCastException e) {
         return null;
      }
   }

   /**
    * Returns the calling thread's state name, or a fixed text from the table when the thread is
    * not inside a state.
    */
   public static String discoveryName() {
      AtiDiscoveryState state = getState();

      try {
         if(state == null) {
            return strings[22];
         }
      } catch (ClassCastException e) {
         throw e;
      }

      return state.getName();
   }

   /**
    * Returns a shared instance of the given string, interning it in the
    * bounded string cache. Once the cache is full, entries that have not
    * been hit since they were added are evicted.
    */
   public String cacheFor(String key) {
      // A null key bypasses both the cache and the attempt counter.
      if(key == null) {
         return key;
      }

      try {
         synchronized(this.stringCache) {
            AtiCacheMember member = this.stringCache.get(key);
            this.cacheAttempts += 1L;
            if(member == null) {
               // cacheFor itself never grows the table beyond CACHE_MAX, because it inserts only
               // while the size is below it.
               if(this.stringCache.size() > CACHE_MAX) {
                  return key;
               }

               if(this.stringCache.size() < CACHE_MAX) {
                  member = new AtiCacheMember();
                  member.key = key;
                  // hits starts at 1 so the pass below cannot evict the entry being added; it is
                  // set back to 0 before returning.
                  member.hits = 1;
                  this.stringCache.put(key, member);
               }

               // Example: if the 30001st call is a miss that fills the table to 10000, the pass
               // runs at once and removes every other entry still at 0 hits.
               if(!this.cacheDoneCleaning && this.cacheAttempts > CACHE_ATTEMPTS_BEFORECLEAN
                     && this.stringCache.size() == CACHE_MAX) {
                  AtiIPDDebug.msg(strings[6], strings[5] + this.stringCache.size());
                  Enumeration<AtiCacheMember> members = this.stringCache.elements();
                  Vector<AtiCacheMember> unused = new Vector<>();
                  while(members.hasMoreElements()) {
                     AtiCacheMember candidate = members.nextElement();
                     if(candidate.hits == 0) {
                        unused.add(candidate);
                     }
                  }

                  for(int i = 0; i < unused.size(); i++) {
                     AtiCacheMember removed = unused.elementAt(i);
                     this.stringCache.remove(removed.key);
                  }

                  // Few evictions means the cache holds mostly live entries; stop cleaning.
                  if(unused.size() < 100) {
                     this.cacheDoneCleaning = true;
                     AtiIPDDebug.msg(strings[0], strings[2]);
                  }

                  AtiIPDDebug.msg(strings[1], strings[4] + this.stringCache.size() + strings[3] + unused.size());
               }

               // The new entry drops to 0 hits; member stays null when the table was full, and
               // then the caller simply gets its own key back.
               if(member != null) {
                  member.hits = 0;
               }

               return key;
            }

            // A hit returns the stored instance, so equal strings from different callers end up
            // sharing one object.
            member.hits++;
            return member.key;
         }
      } catch (Exception e) {
         return key;
      }
   }

   /**
    * Logs the cache size, total hits, counts by key length (under 20, 20 to 100, over 100 chars)
    * and by hits (0, 1, 2 to 4); entries with 5 or more hits appear only in the total, and each
    * entry with 100 or more hits also gets its own line.
    */
   public void dumpCacheStats() {
      int shortKeys = 0;
      int mediumKeys = 0;
      int longKeys = 0;
      int noHits = 0;
      int oneHit = 0;
      int fewHits = 0;
      int totalHits = 0;
      Enumeration<AtiCacheMember> members = this.stringCache.elements();
      while(members.hasMoreElements()) {
         AtiCacheMember member = members.nextElement();
         if(member.hits >= 100) {
            AtiIPDDebug.msg(strings[7], strings[18] + member.hits + strings[9] + member.key);
         }

         String key = member.key;
         if(key.length() < 20) {
            shortKeys++;
         } else if(key.length() <= 100) {
            mediumKeys++;
         } else {
            longKeys++;
         }

         if(member.hits == 0) {
            noHits++;
         } else if(member.hits == 1) {
            oneHit++;
         } else if(member.hits < 5) {
            fewHits++;
         }

         totalHits += member.hits;
      }

      AtiIPDDebug.msg(strings[8], strings[17] + this.stringCache.size());
      AtiIPDDebug.msg(strings[20], strings[21] + totalHits);
      AtiIPDDebug.msg(strings[12], strings[13] + shortKeys + strings[15] + mediumKeys + strings[19] + longKeys);
      AtiIPDDebug.msg(strings[10], strings[14] + noHits + strings[16] + oneHit + strings[11] + fewHits);
   }

   /**
    * Each call builds a fresh poller: the buffered kind when useBufferedSNMP is set, otherwise a
    * plain AtiSnmpPoll.
    */
   public AtiSnmpPollInterface getSnmpPoll() {
      try {
         if(this.useBufferedSNMP) {
            return new AtiSnmpPollBuffered();
         }
      } catch (ClassCastException e) {
         throw e;
      }

      return new AtiSnmpPoll();
   }

   /**
    * These factories just construct the standard types; callers obtain such objects through the
    * state instead of calling the constructors themselves.
    */
   public AtiBasicDiscoveryHost getBasicDiscoveryHost(int address, AtiIPDSubnet subnet) {
      return new AtiBasicDiscoveryHost(address, subnet);
   }

   public AtiBasicDiscoveryHost getBasicDiscoveryHost(String address, AtiIPDSubnet subnet) {
      return new AtiBasicDiscoveryHost(address, subnet);
   }

   public AtiIPDNode getIPDNode() {
      return new AtiIPDNode();
   }

   public AtiIPDInterface getIPDInterface() {
      return new AtiIPDInterface();
   }

   public AtiIPDInterface getIPDInterface(int index) {
      return new AtiIPDInterface(index);
   }

   /**
    * Picks AtiPduOptimized over AtiPdu when useOptimizedSNMP is set; the three-argument form
    * applies the same choice.
    */
   public AtiPdu getPdu() {
      try {
         if(this.useOptimizedSNMP) {
            return new AtiPduOptimized();
         }
      } catch (ClassCastException e) {
         throw e;
      }

      return new AtiPdu();
   }

   public AtiPdu getPdu(String target, String community, int type) {
      try {
         if(this.useOptimizedSNMP) {
            return new AtiPduOptimized(target, community, type);
         }
      } catch (ClassCastException e) {
         throw e;
      }

      return new AtiPdu(target, community, type);
   }

   public AtiIPDSubnet getSubnet(int address, int mask) {
      return new AtiIPDSubnet(address, mask);
   }

   public AtiSNMPCredential getSNMPCredential() {
      return new AtiSNMPCredential();
   }

   /**
    * Only a single-character value is XOR-ed here, with 58; empty and longer arrays pass through
    * unchanged to decodeStrings.
    */
   private static char[] stringToChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= 58;
      }

      return chars;
   }

   // Decodes an encoded string by XOR-ing each char with a key cycling over five values.
   private static String decodeStrings(char[] chars) {
      int length = chars.length;
      for(int i = 0; i < length; i++) {
         char current = chars[i];
         int keyPart;
         switch(i % 5) {
         case 0:
            keyPart = 118;
            break;
         case 1:
            keyPart = 101;
            break;
         case 2:
            keyPart = 83;
            break;
         case 3:
            keyPart = 124;
            break;
         default:
            keyPart = 58;
         }

         // The key value depends on position: for example, index 7 gives 7 % 5 = 2, so that char
         // is XOR-ed with 83.
         chars[i] = (char)(current ^ keyPart);
      }

      // Interning makes each table entry the JVM's canonical instance of its text.
      return (new String(chars)).intern();
   }
}
