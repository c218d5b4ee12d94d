package com.seltevia.MibCompiler;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Dependency record for one MIB source. It holds the file name, the module name, the module names
 * taken from its IMPORTS, an optional compile list and a compile state.
 */
public class MibDep
{
  private String m_fileName;
  private String m_mibName;
  private Vector m_imports= null;

  private static final int MS_NOT_COMPILED = 0;
  private static final int MS_IN_PROGRESS = 1;
  private static final int MS_COMPILED = 2;
  private static final int MS_CANNOT_COMPILE = 3;

  /**
   * Exactly one of the four states holds at a time. Each setter replaces the previous state, and
   * resetState() returns to not compiled.
   */
  private int m_state= MS_NOT_COMPILED;

  private Vector m_list; // Compile list

  /**
   * Summary: returns source file name
   *
   * @return source file name
   */
  public String getFileName() {
    return m_fileName;
  }

  /**
   * Summary: returns MIB name
   *
   * @return MIB name
   */
  public String getMibName() {
    return m_mibName;
  }

  /**
   * Summary: returns MIB imports list
   */
  public Vector getImports() {
    // Returns the stored Vector itself, so changes made by the caller affect this object.
    return m_imports;
  }

  /**
   * Constructor: create object
   *
   * params: fileName - source file name
   *         mibName - MIB name
   *         imports - MIB imports
   */
  public MibDep(String fileName, String mibName, Vector imports)
  {
    m_fileName= fileName;
    m_mibName= mibName;
    m_imports= imports;
  }

  /**
   * Summary: dumps object to a stream
   *
   * params: out - stream for dump
   */
  public void dump(PrintStream out)
  {
    if (out == null) return;

    out.println("File: " + m_fileName + " (" + m_mibName + ")");

    // m_imports must not be null here; MibAnalyzer always passes a Vector, possibly empty.
    if (m_imports.size() > 0)
    {
      out.println("  IMPORTS FROM:");

      for (Enumeration e = m_imports.elements(); e.hasMoreElements();)
      {
        out.println("    " + ((String)e.nextElement()));
      }
    }
    else out.println("  NO IMPORTS");
  }

  /**
   * Summary: adds compile list to the MIB
   *
   * params: mibDep - dependency to be added to the compile list.
   */
  public void addToList(MibDep mibDep)
  {
    // The list is created on the first add, so hasList() stays false until something has been
    // added.
    if (m_list == null) m_list= new Vector();

    m_list.addElement(mibDep);
  }

  /**
   * Summary: returns whether the object has compile list
   *
   * returns: true if object has a compile list, otherwise false
   */
  public boolean hasList()
  {
    return m_list != null;
  }

  /**
   * Summary: returns compile list
   *
   * returns: Vector with the compile list
   */
  public Vector getList()
  {
    return m_list;
  }

  /**
   * Summary: resets the object state
   */
  public void resetState()
  {
    m_state= MS_NOT_COMPILED;
  }

  /**
   * Summary: sets the flag denoting that the object was picked to compile
   */
  public void setInProgress()
  {
    m_state= MS_IN_PROGRESS;
  }

  /**
   * Summary: sets the flag denoting that the object compilation was unsuccessful
   */
  public void setCannotCompile()
  {
    m_state= MS_CANNOT_COMPILE;
  }

  /**
   * Summary: sets the flag denoting that the object was compiled successfully
   */
  public void setCompiled()
  {
    m_state= MS_COMPILED;
  }

  /**
   * Summary: returns whether the object is picked to compile
   */
  public boolean isInProgress()
  {
    return (m_state == MS_IN_PROGRESS);
  }

  /**
   * Summary: returns whether the object is already compiled
   */
  public boolean isCompiled()
  {
    return (m_state == MS_COMPILED);
  }

  /**
   * Summary: returns whether the object cannot be compiled
   */
  public boolean cannotCompile()
  {
    return (m_state == MS_CANNOT_COMPILE);
  }
}
