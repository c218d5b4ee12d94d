package com.seltevia.SnmpPackage;

import com.seltevia.General.Reference;

/**
 *  Class <code>Asn1ObjectRef</code>. Object reference which can be used as a variable
 *  parameter reference.
 *
 *  @see        Reference
 */

class Asn1ObjectRef
    extends Reference
{
    /** Object being referenced */
    private Asn1Object m_object;

    /**
     *  Constructs uninitialized object reference.
     */
    public Asn1ObjectRef()
    {
        // Starts empty. readSimpleObject fills it through setObject.
        setObject( null );
    }

    /**
     *  Sets object to referenced value.
     */
    public void setObject( Asn1Object m_object )
    {
        // The parameter shadows the field, so the field needs this.
        this.m_object = m_object;
    }

    /**
     *  Returns referenced object.
     */
    public Asn1Object getObject()
    {
        return m_object;
    }

    /**
     *  Constructs object reference and initializes it.
     */
    public Asn1ObjectRef( Asn1Object object )
    {
        setObject( object );
    }
}
