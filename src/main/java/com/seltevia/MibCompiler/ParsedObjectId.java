/*
 * Holds an object identifier as it was parsed: an optional parent name plus the numeric components
 * that follow it, kept until the full ObjectId can be built. A definition without a parent is
 * resolved as soon as resetState runs; the others stay ST_NotResolved until a caller passes the
 * parent's resolved id to resolve, which appends the components. After resolution the component
 * array is dropped and only m_objectId is kept.
 */
package com.seltevia.MibCompiler;

import com.seltevia.MibAccess.ObjectId;

final class ParsedObjectId
{
    private String m_name;
    private String m_parent;
    
    /** Complete ObjectId is parent's id + m_ids[0, .. ,m_length). */
    private int[] m_ids;
    private int m_length;
    
    private int m_state;
        
    private ObjectId m_objectId;
    
    public static final int ST_NotResolved = 0;
    public static final int ST_InProgress = 1;
    public static final int ST_Resolved = 2;
    
    public ParsedObjectId()
    {
    }

    public ParsedObjectId(String parent)
    {
        m_parent = parent;
    }
    
    public void setName(String name)
    {
        m_name = name;
    }
    
    public String getName()
    {
        return m_name;
    }
    
    public String getParentName()
    {
        return m_parent;
    }
    
    public void add(int id)
    {
        if (m_ids == null)
        {
            m_ids = new int[2];
            m_length = 0;
        }
        if (m_ids.length <= m_length)
        {
            // Capacity doubles when full: the first array holds 2, the third add grows it to 4,
            // and the fifth to 8.
            int[] temp = new int[2 * m_length];
            System.arraycopy(m_ids, 0, temp, 0, m_ids.length);
            m_ids = temp;
        }
        m_ids[m_length++] = id;
    }
    
    public int getState()
    {
        return m_state;
    }

    public void resetState()
    {
        m_state = ST_NotResolved;
        if (m_parent == null)
        {
            //Resolve right now
            ObjectId oid = new ObjectId("");
            for(int i = 0;i < m_length;i++)
            {
                oid.add(m_ids[i]);
            }
            m_objectId = oid;
            // The component array is released once built; getObjectId returns null until the state
            // is ST_Resolved.
            m_ids = null;
            m_state = ST_Resolved;
        }
    }

    public void setInProgress()
    {
        m_state = ST_InProgress;
    }

    public ObjectId getObjectId()
    {
        return m_objectId;
    }

    public ObjectId resolve(ObjectId parent)
    {
        // The components are appended to parent.clone(), not to the parent object that was passed
        // in.
        ObjectId entire = (ObjectId)parent.clone();
        for(int i = 0;i < m_length;i++)
        {
            entire.add(m_ids[i]);
        }
        m_objectId = entire;
        m_ids = null;
        m_state = ST_Resolved;
        return entire;
    }

}
