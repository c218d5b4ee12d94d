/*
 * Bounded key-to-object map that evicts the least recently used entry when full. A counter is
 * bumped on every put() and get(), and the touched entry is stamped with it; eviction scans all
 * entries for the smallest stamp. put() returns any object it displaced, so the caller can release
 * it. get() also counts tries and hits for getHitRatio(). Every public method that touches the
 * table, except size(), is synchronized.
 */
package com.seltevia.General;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/********************************************
 * 
 *      ObjectCache
 * 
 *********************************************/
public class ObjectCache
{
      private Hashtable
            m_cache = null;
      /**
       * Logical clock that grows by one on each put() and get() and supplies every entry's stamp.
       */
      private long
            m_counter = 0;
      private int
            m_maxSize;
      private long
            m_getTries = 0,
            m_hits = 0;
      
      /**
       * Integer percentage rounded down, and 100 when nothing has been looked up yet; for example,
       * 3 hits in 4 tries give 300/4 = 75.
       */
      public synchronized int getHitRatio()
      {
            if(m_getTries == 0)
                  return 100;
            return (int)(100 * m_hits/m_getTries);
      }
     
      public ObjectCache(int maxSize)
      {
            m_maxSize = maxSize;
            m_counter = 0;
            // The initial capacity is about a third above the limit; for example, 64 gives
            // (int)(85.12) = 85.
            m_cache = new Hashtable((int)(m_maxSize * 1.33));
      }

      public synchronized Object put(Object key, Object val)
      {
            m_counter++;
            if(m_cache.containsKey(key))
            {
                  ObjectCacheEntry en = (ObjectCacheEntry)m_cache.get(key);
                  Object old = null;
                  // An existing key keeps its entry. The old object is returned only when a
                  // different object replaces it, compared by identity, and the stamp is refreshed
                  // either way.
                  if(en.m_object != val)
                  {
                        old = en.m_object;
                        en.m_object = val;
                  }
                  en.m_stamp = m_counter;
                  return old;
            }
            if(m_cache.size() < m_maxSize)
            {
                  m_cache.put(key, new ObjectCacheEntry(val, key, m_counter));
                  return null;
            }
            // The table is full, so the entry with the smallest stamp is removed and its object
            // returned, which LogFiles then closes. With a maximum of 0 or less and an empty
            // table, no entry is found and nothing is stored.
            ObjectCacheEntry en = getOldestEntry();
            if(en != null)
            {
                  Object old = en.m_object;
                  m_cache.remove(en.m_key);
                  m_cache.put(key, new ObjectCacheEntry(val, key, m_counter));
                  return old;
            }
            return null;
      }

      public synchronized Object getOldest()
      {
            ObjectCacheEntry en = getOldestEntry();
            return (en != null) ? en.m_object : null;
      }
      
      /**
       * Linear scan over all entries, called under the cache lock from getOldest() and put(); it
       * returns null only when the table is empty.
       */
      protected ObjectCacheEntry getOldestEntry()
      {
            ObjectCacheEntry en = null;
            for(Enumeration e = m_cache.elements(); e.hasMoreElements();)
            {
                  ObjectCacheEntry enTemp = (ObjectCacheEntry)e.nextElement();
                  if(en == null)
                  {
                        en = enTemp;
                        continue;
                  }
                  if(enTemp.m_stamp < en.m_stamp)
                        en = enTemp;
            }
            return en;      
      }
      
      public synchronized boolean containsKey(Object key)
      {
            return m_cache.containsKey(key);
      }

      /**
       * A miss counts as a try but stamps nothing, while a hit also marks the entry as most
       * recently used.
       */
      public synchronized Object get(Object key)
      {
            m_counter++;
            m_getTries++;
            ObjectCacheEntry en = (ObjectCacheEntry)m_cache.get(key);
            if(en == null)                  
                  return null;
            m_hits++;
            en.m_stamp = m_counter;
            return en.m_object;
      }

      public synchronized Enumeration elements()
      {
            Vector v = new Vector(m_cache.size());
            for(Enumeration e = m_cache.elements(); e.hasMoreElements();)
            {
                  ObjectCacheEntry en = (ObjectCacheEntry)e.nextElement();
                  v.addElement(en.m_object);
            }
            return v.elements();
      }

      public synchronized Enumeration keys()
      {
            // Returns the table's own enumeration, not a copy as elements() does.
            return m_cache.keys();
      }

      public synchronized void remove(Object key)
      {
            m_cache.remove(key);
      }
      
      public synchronized void removeObject(Object object)
      {
            for(Enumeration e = m_cache.elements(); e.hasMoreElements();)
            {
                  ObjectCacheEntry en = (ObjectCacheEntry)e.nextElement();
                  // Compares by identity and removes only the first matching entry found.
                  if(en.m_object == object)
                  {
                        m_cache.remove(en.m_key);
                        break;
                  }
            }
      }
      
      public synchronized void reset()
      {
            m_cache.clear();
      }
      
      /**
       * Collecting and clearing under one lock means no put() can slip in between; LogFiles uses
       * the returned objects to close every cached file.
       */
      public synchronized Vector resetReturnObjects()
      {
            Vector v = new Vector(m_cache.size());
            for(Enumeration e = m_cache.elements(); e.hasMoreElements();)
            {
                  ObjectCacheEntry en = (ObjectCacheEntry)e.nextElement();
                  v.addElement(en.m_object);
            }
            reset();
            return v;
      }

      public int size() {return m_cache.size();}
      public int getMaxSize() 
      {
            return m_maxSize;
      }

      public synchronized void dump(PrintStream out)
      {
            if(out == null) return;
            out.println("Object Cache - maximum size : " + m_maxSize);
            out.println("             - hit ratio [%]: " + getHitRatio());
            out.println();
            for(Enumeration e = m_cache.keys(); e.hasMoreElements();)
            {
                  Object key = e.nextElement();
                  ObjectCacheEntry en = (ObjectCacheEntry)m_cache.get(key);
                  // The printed age is the stamp, so a larger number means more recently used.
                  out.println("    age: " + en.m_stamp + " key: " + key.toString() + ", object: " + en.m_object.toString());
            }
            out.println("============");
      }
}
