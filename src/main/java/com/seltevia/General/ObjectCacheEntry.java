/*
 * One cache slot: the object, its key so eviction can remove it from the table, and its last-use
 * stamp.
 */
package com.seltevia.General;

class ObjectCacheEntry
{
      public Object
            m_object = null,
            m_key = null;
      
      public long
            m_stamp = 0;
      
      public ObjectCacheEntry(Object o, Object key, long stamp)
      {
            m_object = o;
            m_key = key;
            m_stamp = stamp;
      }
}
