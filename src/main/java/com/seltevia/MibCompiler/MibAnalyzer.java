/*
 * Reads just the header of a MIB file to find its module name and the modules it imports, without
 * parsing the full module. analyzeDependencies opens the file through the inherited init and runs
 * analyze, which sends progress to a Dump. It always closes the parser and gives back a MibDep
 * with the file name, module name and import list, or null when the file cannot be read that far.
 */
package com.seltevia.MibCompiler;

import com.seltevia.General.AppException;
import com.seltevia.General.Dump;

import java.util.Vector;

final class MibAnalyzer extends MibParser
{
  private  MibAnalyzer()
  {
    super ();
  }

  /**
   * Both analysis and close errors are swallowed; a null result means the header could not be
   * read.
   */
  public static MibDep analyzeDependencies(String mibName)
  {
    MibAnalyzer ma = new MibAnalyzer();

    ma.init(mibName);

    MibDep dep = null;
    // The Dump is built with null, which the inherited parser calls receive as its output.
    Dump dump = new Dump(null);

    try
    {
      dep = ma.analyze(dump);
    }
    catch (AppException e)
    {
    }
    finally
    {
      try
      {
        ma.close(dump);
      }
      catch (AppException e)
      {
      }
    }

    return dep;
  }

  /***************************************************************************************************
   *
   * Reads the module name and the modules named in the IMPORTS sections.
   *
   * Returns: MibDep object initialized with name and imports list
   */
  private MibDep analyze(Dump dump) throws AppException
  {
    dump.println("Analyzing file " + getInputFileName() + "...");

    initialize(dump);

    String mibName;

    //
    // Get MIB name
    //
    nextName();     // Mib name
    // The first name in the file is taken as the module name, and everything up to DEFINITIONS is
    // skipped.
    mibName= m_symbol.getName();

    do next(); while (!m_symbol.isKeyword(Symbol.KW_DEFINITIONS)); // DEFINITIONS
    m_la.nextSeparator(Symbol.SEP_eq); // ::=
    m_la.nextKeyword(Symbol.KW_BEGIN); // BEGIN

    // Collects the module names from every IMPORTS section, so repeated sections add to the same
    // list.
    Vector imports= new Vector(2);

    while (true)
    {
      next();

      if (m_symbol.isKeyword(Symbol.KW_EXPORTS)) // Skip exports
      {
        do next(); while (!m_symbol.isSeparator(Symbol.SEP_semicolon)); // ';'
        continue;
      }

      // The first symbol that is neither EXPORTS nor IMPORTS ends the header scan, and the rest of
      // the file is not read.
      if (!m_symbol.isKeyword(Symbol.KW_IMPORTS)) // No (more) IMPORTS
        return new MibDep(getInputFileName(), mibName, imports);

      // Set when a name is seen before FROM, so a FROM is recorded only when at least one imported
      // name preceded it.
      boolean isName= false;

      while (true)
      {
        next();

        if (m_symbol.isSeparator(Symbol.SEP_semicolon))
          // End of imports
          break;

        // Example: "IMPORTS a, b FROM M1 c FROM M2;" yields [M1, M2]; FROM right after another
        // FROM adds nothing.
        if (m_symbol.isKeyword(Symbol.KW_FROM)) // FROM
        {
          nextName(); // Module name
          if (isName)
          {
            isName= false;
            imports.addElement(m_symbol.getName());
          }
        }
        else if (m_symbol.isName())
        {
          isName= true;
        }
      }
    }
  }
}
