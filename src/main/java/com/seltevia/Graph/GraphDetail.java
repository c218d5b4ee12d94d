package com.seltevia.Graph;

import com.seltevia.General.AppLog;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

/** Graph log and associated data structure.
@see GraphLog
@see GraphOne
@short Graph log structure
*/
public class GraphDetail
   {
   /**
    * File extensions used for graph files. Nothing in this class reads the array.
    */
   public static final String[] extensions = { "log", "conf", "gh", "gh6", "gd", "gw", "gm", "gy" };
   private int m_type = 0;
   private long m_period = 5000;
   private GraphLog m_log = null;
   private long m_nextWork = 0;
   private GraphVariable m_variable = null;
   private long m_nextFlush;
   private boolean m_first = false;
   
   /** Create new graph detail (log) structure.
   @param type type of log
   @param variable variable
   @param period logging period
   @param nextWorkTime next log run time in milliseconds
   */
   public GraphDetail(int type, GraphVariable variable, long period, long nextWorkTime)
      {
      m_variable = variable;
      m_type = type;
      
      // Log type 0 always uses 360 samples
      int samples = variable.getParent().getParams().m_samples;
      // Log type 0 ignores the sample count from the parent's params and always keeps 360 samples.
      if (type == 0)
         samples = 360;
      m_log = new GraphLog(variable, samples, period, type);
      m_period = period;
      
      // The flush schedule starts from nextWorkTime and is moved forward at once. With a period of
      // 5000 and nextWorkTime T, the first flush is due at T + 30000.
      m_nextFlush = nextWorkTime;
      setNextFlushTime();
      }

   /** Set next flush time. The log is not flushed on every write.
   If period < 30 seconds, next flush time is set 30 seconds after previous flush,
   otherwise one period after previous flush.
   */
   protected void setNextFlushTime()
      {
      // The flush time advances from the previous due time, not from the current clock. A period
      // of 10000 gives +30000 and a period of 60000 gives +60000. If writes stall for a long time,
      // several consecutive writes each flush until the due time catches up with the clock.
      if (m_period < 30000)
         m_nextFlush += 30000;
      else
         m_nextFlush += m_period;
      }
      
   /** Put data for this detail. 
   Aggregate data values are updated but no need to flush.
   @param value value to be placed in log file
   @param time time of value occur
   @param realTime real time of value occur
   @param counterRefresh the counter was refreshed, so no delta is taken
   @return result of the log write, false if the log is not initialised
    */
   public boolean putDataSCAN(BigInteger value, long time, long realTime,
         boolean counterRefresh)
      {
      // The log is initialised lazily with the time of the first value. If that fails, nothing is
      // written and the next call tries again.
      if (!m_log.m_initialised)
         m_log.initialize(time);
      if (!m_log.m_initialised)
         return false;

      boolean retval = false;
      try
         {
         // Write values
         retval = m_log.writeSCAN(value, time, realTime, counterRefresh);

         // Every time check to flush
         if (System.currentTimeMillis() >= m_nextFlush)
            {
            m_log.flush();
            setNextFlushTime();
            }
         }
      catch (IOException e)
         {
         // If the write succeeded but the flush threw, the write's result is still returned.
         AppLog.logln("Cannot write log value");
         return retval;
         }
      catch (Exception e)
         {
         AppLog.logln("Put Data SCAN exception " + e.getMessage());
         }
      return retval;	
      }
      
   /** Put data for this detail. 
   Aggregate data values are updated but no need to flush.
   @param value value to be placed in log file
   @param time time of value occur
   @param realTime real time of value occur
   @param counterRefresh the counter was refreshed, so no delta is taken
   @return list returned by the log write, or null
    */
   public ArrayList putData(BigInteger value, long time,
         long realTime, boolean counterRefresh)
      {
      ArrayList retval = null;

      if (!m_log.m_initialised)
         m_log.initialize(time);
      if (!m_log.m_initialised)
         return retval;
      
      try
         {
         // Write values
         retval = m_log.write(value, time, realTime, counterRefresh);

         // Every time check to flush
         if (System.currentTimeMillis() >= m_nextFlush)
            {
            m_log.flush();
            setNextFlushTime();
            }
         }
      catch (IOException e)
         {
         AppLog.logln("Cannot write log value");
         return retval;
         }
      catch (Exception e)
         {
         AppLog.logln("Put Data exception " + e.getMessage());
         return retval;
         }
	return retval;	
      }

   /** Put data for this detail. 
   Aggregate data values are updated but no need to flush.
   @param entries array of GraphLogEntry
   @param time value used to initialise the log if it is not initialised yet
   @param collect if true, collect the entries reported by the log writes
   @return collected entries, or null if there are none
    */
   public ArrayList putDataCompress(ArrayList entries,	long time,
         boolean collect)
      {
      ArrayList retval = null;

      if (!m_log.m_initialised)
         m_log.initialize(time);
      if (!m_log.m_initialised)
         return null;
      
      if (entries == null || entries.isEmpty())
         return null;
      
      try
         {
         // The result list exists only when collect is true. Otherwise writeCompress receives null
         // and nothing is collected.
         if (collect)
            retval = new ArrayList();

         for (int i = 0; i < entries.size(); i++)
            {
            // Every element must be a GraphLogEntry. A ClassCastException is caught below, and any
            // entries collected before it are still returned.
            GraphLogEntry entry = (GraphLogEntry)entries.get(i);
            m_log.writeCompress(entry, retval);
            }

         // Every time check to flush
         if (System.currentTimeMillis() >= m_nextFlush)
            {
            m_log.flush();
            setNextFlushTime();
            }
         }
      catch (IOException e)
         {
         // On an I/O failure, entries collected so far are dropped and null is returned.
         AppLog.logln("Cannot write log value");
         return null;
         }
      catch (Exception e)
         {
         AppLog.logln("Put Data compress exception " + e.getMessage());
         }
	// An empty collection is reported as null, so callers only need a null check.
	if (retval != null && !retval.isEmpty())
		return retval;
	else
		return null;
      }
   
   /** Get graph log
   @return graph log
   @see GraphLog
    */
   public GraphLog getLog()
      {   
      return m_log;
      }
   
   /** Set graph variable
   @param variable variable
    */
   public void setVariable(GraphVariable variable)
      {
      m_variable = variable;
      }
   
   /** Set period
   @param period period
    */
   public void setPeriod(long period)
      {
      // The log gets the new period too. The already scheduled flush time is kept; the new period
      // only affects the spacing after the next flush.
      m_period = period;
      m_log.setPeriod(period);
      }
   }
