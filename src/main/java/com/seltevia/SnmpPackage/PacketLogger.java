package com.seltevia.SnmpPackage;

import com.seltevia.General.CSThread;
import com.seltevia.General.DateTime;
import com.seltevia.General.FlatLogFile;
import com.seltevia.General.IpAddress;
import com.seltevia.General.Tools;

import java.net.DatagramPacket;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * SnmpSession logs outgoing and incoming packets for further off-line testing.
 * When the PacketLogger is enabled, each packet is logged as an incoming or
 * outgoing packet with a time stamp. The log format looks like this:
 * <pre>
 * # From: address:port      (or "# To: address:port" for outgoing packets)
 * # Time: time string
 * # Length: number of bytes
 * hex bytes, 32 per line
 * (empty line)
 * </pre>
 * The packet data is written in groups of 32 bytes per line. The idea
 * is to dump the packets to an external log file that can be run again
 * through the PacketDumpDecoder tool to investigate the problem being reported.
 * You can set the packet logger using the following JVM system properties:
 * <ul>
 *  <li><b>com.seltevia.SnmpPackage.LogFileName</b> optional log file name, where
 *      the packets will be logged (default com.seltevia.SnmpPackage.Packet.log).
 *  <li><b>com.seltevia.SnmpPackage.Logging</b> define if we should log packets (by default we do not).
 *      <code>-Dcom.seltevia.SnmpPackage.Logging</code>
 * </ul>
 */   
public class PacketLogger extends CSThread
{
   /** So we can use the singleton pattern. */
   private static volatile PacketLogger   m_logger = null;
   /** Object to avoid multiple instantiation. */
   private static Object         m_sync = new Object();
   
   /**
    * Get logger object.
    * @return the singleton packet logging object.
    */
   public static PacketLogger get()
   {
      // Checking outside the lock skips synchronization once the logger exists; the inner check
      // stops two racing callers from both constructing it.
      if (m_logger == null)
      {
         synchronized (m_sync)
         {
            if (m_logger == null)
            {
               m_logger = new PacketLogger();
            }
         }
      }
      return m_logger;
   }
   
   /**
    * Singleton Constructor.
    */
   private PacketLogger()
   {
      // Make sure we only log the sent/received packets when the super user wants to.
      m_logging = System.getProperty("com.seltevia.SnmpPackage.Logging") != null;

      // We will write packet to files.
      m_queue = new LinkedList();
      
      // Open the packet log file.
      m_log = new FlatLogFile(getLogFileName());
      
      // Let's go.
      setDaemon(true);
      // The thread starts even when logging is disabled.
      start();
   }
   
   /** Log file name (static so same for all instances). */
   private static String   m_logFileName = null;
   /** Default log file name if not specified on command line. */
   private static final String LOGFILENAME = "com.seltevia.SnmpPackage.Packet.log";
   
   /**
    * Get logging file name.
    * @return log file as defined by the super user.
    */
   public static String getLogFileName()
   {
      if (m_logFileName != null) return m_logFileName;
      String   filename = System.getProperty("com.seltevia.SnmpPackage.LogFileName", LOGFILENAME);
      // An empty property value falls back to the default name.
      if (filename.length() == 0)
         filename = LOGFILENAME;
      return filename;
   }
   
   /**
    * Define log file name if not already done.
    * @param name log file name.
    */
   public static void setLogFileName(String name)
   {
      // The first name set wins; later calls are ignored.
      if (m_logFileName == null)
         m_logFileName = name;
   }

   /** Output for captured packet data. */
   private FlatLogFile  m_log = null;
   /** Guards the log file between writing and closing. */
   private final Object m_logLock = new Object();

   //
   // These variables control the storage thread.
   // 

   /**
    * Stop the logging thread and close the log file.
    */
   public void close()
   {
      // The closed state is set before waking the thread so its loop test sees it and exits
      // instead of waiting again.
      super.close();

      // Release waiting thread.
      wakeUp();

      // Clear up our stuff.
      synchronized (m_logLock)
      {
         if (m_log != null)
         {
            m_log.close();
            m_log = null;
         }
      }
   }
   
   /**
    * Flag telling whether packets are logged.
    */
   private boolean   m_logging = false;

   /**
    * Instruct packet logging to happen or not. If the logger is enabled for a
    * while and then disabled, then we should immediately stop logging packets.<p>
    * Note that the logging thread is started even when the logger is disabled.
    * @param flag true logging enabled, false logging disabled.
    */
   public void enable(boolean flag)
   {
      // Disabling only stops new puts; entries already queued are still written.
      m_logging = flag;
   }
   
   /**
    * Logging enablement interrogation method.
    * @return true if the writing should be enabled.
    */
   public boolean enabled()
   {
      return m_logging;
   }

   /**
    * Essentially a minimal C struct.
    */
   private class Entry
   {
      /**
       * Constructor: sets up stuff.
       * @param dp the datagram packet to enqueue.
       * @param receiving receiving vs. sending.
       */
      public Entry(DatagramPacket dp, boolean receiving)
      {
         m_packet = dp;
         m_incoming = receiving;
      }

      /** The datagram packet to process. */
      public DatagramPacket   m_packet = null;
      /** The receiving vs sending flag. */
      public boolean          m_incoming = true;
   }
   
   /**
    * Queue of packets waiting to be logged.
    */
   private List    m_queue = null;

   /**
    * Enqueue the packet to be written to the packet log file, if enabled.
    * The packet is stored and the logging thread is woken up.
    * @param dp the packet to log.
    * @param receiving true for a received packet, false for a sent packet. 
    */
   public void put(DatagramPacket dp, boolean receiving)
   {
      // When disabled the packet is dropped, not queued.
      if (enabled() == false) return;

      // Store the packet.
      synchronized (m_queue)
      {
         // The packet is stored by reference; its data is only read when the thread logs it.
         m_queue.add(new Entry(dp, receiving));
      }

      // We wake up the thread!
      wakeUp();
   }
   
   /**
    * Logging thread: waits for queued packets and writes them to the log file
    * until the logger is closed.
    */
   public void run()
   {
      while (closed() == false)
      {
         // Dequeue as much as we can at this point into a local queue.
         List  l = null;
         // The queue is moved out under the lock so file writing happens outside it and put never
         // waits on I/O.
         synchronized (m_queue)
         {
            if (m_queue.size() > 0)
            {
               l = new LinkedList(m_queue);
               m_queue.clear();
            }
         }
         
         // Nothing queued: wait until woken up.
         if (l == null)
         {
            // Sleeps until put or close wakes the thread.
            waitTillInterrupted();
            continue;
         }
         
         // Write the queued packets to the log.
         writePackets(l);
      }
   }

   /**
    * Write the packets to the log file.
    * @param queue the queue of packets to write from.
    */
   private void writePackets(List queue)
   {
      Iterator it = queue.iterator();
      // Closing stops mid-batch; the remaining entries are not written.
      synchronized (m_logLock)
      {
         while (closed() == false && it.hasNext())
         {
            logPacket((Entry) it.next());
         }
      }
   }

   /**
    * Log the specified packet.
    * @param e the queued entry to log.
    */
   private void logPacket(Entry e)
   {
      // Get address and format differently for send
      IpAddress addr = new IpAddress(e.m_packet.getAddress());
      if (e.m_incoming)
      {
         m_log.println("# From: " + addr.toString() + ":" + e.m_packet.getPort());
      }
      else
      {
         m_log.println("# To: " + addr.toString() + ":" + e.m_packet.getPort());
      }

      // Write packet time stamp.
      m_log.println("# Time: " + DateTime.getTimeStr());

      // Write packet length.
      byte ba[] = new byte[e.m_packet.getLength()];
      System.arraycopy(e.m_packet.getData(), e.m_packet.getOffset(), ba, 0, ba.length);
      m_log.println("# Length: " + ba.length);

      // Log each line with 32 hex bytes per line.
      StringBuffer line = new StringBuffer();
      for (int i=0; i<ba.length; i++)
      {
         line.append(Tools.byteToHex(ba[i]).toUpperCase());
         // 70 bytes give lines of 32, 32 and 6; bytes are separated by single spaces, which
         // PacketDumpDecoder.addLine expects.
         if ((i + 1) % 32 == 0)
         {
            m_log.println(line.toString());
            line.setLength(0);
         }
         else
            line.append(" ");
      }
      // A partial last line ends with a space, which the decoder trims.
      if (line.length() > 0)
         m_log.println(line.toString());

      // End of packet uses a blank line to separate.
      m_log.println();
   }
}
