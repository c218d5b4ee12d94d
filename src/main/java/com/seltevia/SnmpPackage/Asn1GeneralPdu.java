package com.seltevia.SnmpPackage;

import com.seltevia.MibAccess.MibFileCollection;

import java.io.PrintStream;

/**
 *
 * The class represents a general PDU exchanged between SNMP agent and
 * management station. It holds references to the list of VarBinds.
 *
 */
public abstract class Asn1GeneralPdu extends Asn1Object {

	/**
	 * Creates a general PDU belonging to the class 'cls' (integer constant from 
	 * the Asn1Object class, CONTEXT ...).
     */
	public Asn1GeneralPdu (int cls) { this (cls, null); }

	/**
	 * Creates a general PDU belonging to the class 'cls' (integer constant from 
	 * the Asn1Object class, CONTEXT ...).
     */
	public Asn1GeneralPdu (int cls, MibFileCollection mibCollection) { 
		// Every PDU starts with an empty varbind list, so adding a varbind works right after
		// construction.
		super (cls, 0, mibCollection);
		m_vbList = new Asn1VarBindList (mibCollection);
	}

    public Asn1VarBindList getVarBindList () { return m_vbList; }
    public void setVarBindList (Asn1VarBindList list) { 
		// The list is stored as given, not copied. It must not be null, because the length
		// computation reads it.
		m_vbList = list; 
		computeLength(); 
	}

    public void printSelf (PrintStream ps) {
        if (ps == null) return;
		m_vbList.printSelf (ps);
    }

	/**
	 * Each subclass sums the encoded sizes of its own fields plus the varbind list.
	 */
	protected abstract void computeLength ();

	/**
	 * Adds the var bind to the list maintained by the PDU.
	 *
	 * @param vb a VarBind to be added to the list
	 */
	public void addVarBind (Asn1VarBind vb) {
		m_vbList.addVarBind (vb);
		// The length is recomputed after every addition, so the encoded PDU length counts the new
		// varbind.
		computeLength ();
	}

	/**
	 * the reference to VarBindList contained in the GeneralPdu. The VarBindList
	 * stores individual VarBinds.
	 */
	protected Asn1VarBindList m_vbList = null;

} // Asn1GeneralPdu
