/*
 * Collects named OBJECT IDENTIFIER definitions and resolves each one to a full ObjectId through
 * its parent name. The registry starts with iso(1), org(3), dod(6) and internet(1). The first
 * definition of each name is kept, and later definitions go to a duplicate list. resolveAll
 * resolves every first definition, following local parents recursively and asking the supplied MIB
 * collection for the others. It then accepts a duplicate only if it resolves to the same value as
 * the first definition.
 */
package com.seltevia.MibCompiler;

import com.seltevia.General.AppException;
import com.seltevia.MibAccess.MibFileCollection;
import com.seltevia.MibAccess.ObjectId;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class Identifiers
{
  /**
   * Name to first definition; m_list keeps the same entries in insertion order.
   */
  private Hashtable m_identifiers = new Hashtable();
  private Vector m_list = new Vector();
  private Vector m_duplicate = new Vector();
  /**
   * Set by resolveAll; parents not defined locally are looked up here, so it must be set before
   * any resolution.
   */
  private MibFileCollection m_mibs;

//-----------------------------------------------------------------------------

  public Identifiers()
  {
    addDefault("iso", null, 1);
    addDefault("org", "iso", 3);
    addDefault("dod", "org", 6);
    addDefault("internet", "dod", 1);
  }

//-----------------------------------------------------------------------------
  
  private void addDefault(String name, String parent, int id)
  {
    // A null parent makes iso the root; each default holds one component below its parent.
    ParsedObjectId oId = new ParsedObjectId(parent);
    oId.add(id);
    try {
      add(name, oId);
    } catch (AppException exc) {
      // will not get exception here
    }
  }

//-----------------------------------------------------------------------------
  
  public void add(String name, ParsedObjectId oId) throws AppException
  {
    // The name is set even on a duplicate, so resolveAll can later compare it with the first
    // definition under that name.
    oId.setName(name);
    ParsedObjectId dup = (ParsedObjectId) m_identifiers.get(name);
    if (dup == null) {
      m_identifiers.put(name, oId);
      m_list.addElement(oId);
    } else {
      m_duplicate.addElement(oId);
    }
  }

//-----------------------------------------------------------------------------
  
  public void resolveAll(MibFileCollection mibs) throws AppException
  {
    m_mibs = mibs;
    int size = m_list.size();

    // A snapshot in definition order, resolved after every state has been reset so that a repeated
    // call starts over.
    ParsedObjectId[] array = new ParsedObjectId[size];
    m_list.copyInto(array);

    for (int i = 0; i < size; i++) {
      array[i].resetState();
    }

    for (int i = 0; i < size; i++) {
      recursiveResolve(array[i]);
    }

// check duplicated names
    Enumeration e = m_duplicate.elements();
    while (e.hasMoreElements()) {
      ParsedObjectId oId = (ParsedObjectId) e.nextElement();
      oId.resetState();
      ObjectId prev = recursiveResolve(oId);
      ObjectId current = name2ObjectId(oId.getName());
      // A duplicate passes only when both values exist and are equal; anything else, including a
      // failed resolution, is an error.
      if (prev != null && current != null && prev.equals(current))
      {
        continue;
      }
      throw new AppException("OBJECT IDENTIFIER: duplicated name " + oId.getName());
    }
  }

//-----------------------------------------------------------------------------
  
  private ObjectId recursiveResolve(ParsedObjectId oId) throws AppException
  {
    // Resolved values are cached on the ParsedObjectId, so shared parents are resolved once.
    int state = oId.getState();
    ObjectId oParent;

    // already resolved, or resolution in progress
    if (state == ParsedObjectId.ST_Resolved) {
      return oId.getObjectId();
    } else if (state == ParsedObjectId.ST_InProgress) {
      throw new AppException("Circular dependence in definition of OBJECT IDENTIFIER: " + oId.getName());
    }

    String parentName = oId.getParentName();
    ParsedObjectId oParentId = (ParsedObjectId) m_identifiers.get(parentName);
    if (oParentId == null) {
      // could not find such an identifier in the list of identifiers
      // so look up in regular mibs
      oParent = m_mibs.getObjectIdFromName(parentName);
    } else {
      // The in-progress mark is set only when the parent is local; if a has parent b and b has
      // parent a, resolving a reaches a again and throws.
      oId.setInProgress();
      oParent = recursiveResolve(oParentId);
    }

    return oId.resolve(oParent);
  }

//-----------------------------------------------------------------------------
  
  public ObjectId name2ObjectId(String idName)
  {
    // Returns null for unknown names; known names give the first definition's value.
    ParsedObjectId oId = (ParsedObjectId) m_identifiers.get(idName);
    if (oId == null) {
      return null;
    } else {
      return oId.getObjectId();
    }
  }

//-----------------------------------------------------------------------------
  
  public ParsedObjectId name2ParsedObjectId(String idName)
  {
    return (ParsedObjectId) m_identifiers.get(idName);
  }

//-----------------------------------------------------------------------------
  
}
