/*
 * Drives MIB compilation, either for one source file or for every file in a directory in
 * dependency order, and also reports a complexity measure for a MIB that is already compiled. Each
 * mode first loads the registry of previously compiled MIBs through CompiledMibs. Batch
 * compilation scans each file with MibAnalyzer and keeps the first definition of each module name.
 * It then orders modules so that imports come before importers, rejecting missing and circular
 * imports, and compiles them in that order through MibCompiler. A successful compile can
 * optionally be checked and turned into a generated parser class.
 */
package com.seltevia.MibCompiler;

import com.seltevia.General.AppException;
import com.seltevia.General.FileName;
import com.seltevia.MibAccess.CompiledMibs;
import com.seltevia.MibAccess.MibFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Complr
{

  /**
   * Returns null on success or the compiler's error; the compile result decides whether the output
   * is deleted or checked and used for class generation.
   */
  public static CompileError compile(CompileOptions options)
  {
    CompileError err = null;
    printCopyrightMessage(options.m_dump);
    if (options.m_outputFileName == null)
    {
      // Only the suffix is appended, so "IF-MIB.txt" becomes "IF-MIB.txt.bin".
      options.m_outputFileName = options.m_inputFileName + ".bin";
    }

    // read file with the list of previously compiled mibs
    CompiledMibs.read(options.m_configFileName, options.m_dump);
    err = MibCompiler.compileMib(options);
    // The registry is written back whether or not compilation failed.
    CompiledMibs.write(options.m_dump);
    if (err != null)
    {
      // remove output file if errors were returned
      File out = new File(FileName.getAbsolutePath(options.m_outputFileName));
      // A failed compile must not leave a partial output file that a later check or run could
      // open.
      out.delete();
      out = null;
      if (options.m_dump != null)
      {
        err.write(options.m_dump);
      }
    }
    else 
    {
      if (options.m_dump != null)
      {
        options.m_dump.println("Compilation finished without errors.");
      }
      if (options.m_check != null) 
      {
        options.m_check.println("Starts checking mib");
        try {
          // The check reopens the file just written, so it only runs on the success branch where
          // the output still exists.
          MibFile mib = new MibFile();
          mib.open(options.m_outputFileName);
          try {
            mib.check(options.m_check);
          } finally {
            // Closing in finally releases the file even when check throws; the outer catch then
            // reports the exception and the "Finished" line still prints.
            mib.close();
          }
          mib = null;
        } catch (Exception ex) {
          options.m_check.println();
          options.m_check.println(ex.toString());
          options.m_check.println("Exception encountered");
        }
        options.m_check.println("Finished checking mib");
      }

      if (options.m_generateClass)
      {
        // generate a class in the same package that will parse this mib
        generateClass(options.m_outputFileName, options.m_dump);
      }
    }
    return err;
  }

//-----------------------------------------------------------------------------
  
  public static void computeComplexity(CompileOptions options)
  {
    // Every lookup failure surfaces as an AppException printed to standard output; nothing is
    // returned to the caller.
    try {
      // read file with the list of previously compiled mibs
      CompiledMibs.read(options.m_configFileName, System.out);
      
      // The source file name is mapped to a module name and then to its compiled file, so the MIB
      // must appear in the registry from an earlier compilation.
      String mibName = CompiledMibs.mibNameFromSource(options.m_inputFileName);
      if (mibName == null)
      {
        throw new AppException("Cannot locate compiled MIB file for : " + options.m_inputFileName);
      }
      
      String fileName = CompiledMibs.mibFileFromName(mibName);
      if (fileName == null)
      {
        throw new AppException("Cannot locate MIB file for : " + options.m_inputFileName);
      }
      
      MibFile mib = MibFile.create(fileName);
      
      try {
        Complexity complexity = new Complexity();
        complexity.compute(mib, options.m_dump);
      
        complexity.printResult(System.out);
      } finally {
        try {
          // Errors on close are ignored so they cannot hide the result already printed.
          mib.close();
        } catch (Exception exc1) {
        }
      }
    } catch (AppException exc) {
      System.out.println(exc.toString());
    }
    
  }

//-----------------------------------------------------------------------------
  
  public static void main(String[] args)
  {
    CompileOptions options = new CompileOptions();
    // A false return from option parsing ends the run before any mode is chosen.
    if (!options.parseOptions(args))
    {
      return;
    }
    // Complexity mode takes precedence over both compile modes.
    if (options.m_complexity) {
      computeComplexity(options);
    } else {
      if (options.m_compileAll)
      {
        compileAll(options);
      }
      else
      {
        compile(options);
      }
    }
    System.out.println();
  }

//-----------------------------------------------------------------------------
  
  private static int m_mibNo = 1;

  /**
   * Clears the registry first, then rebuilds it from every MIB in the directory that can be
   * compiled, writing it again at the end even if scanning throws.
   */
  public static void compileAll(CompileOptions options)
  {
    printCopyrightMessage(options.m_dump);
    MibDep dep;

    // read file with the list of previously compiled mibs
    CompiledMibs.read(options.m_configFileName, options.m_dump);

    // remove all previously compiled files from the collection before overwriting them
    CompiledMibs.removeAll();

    // we assume that list of compiled mibs will be overriden.
    CompiledMibs.write(options.m_dump);

    // Restarts the progress numbering that doCompile prints for each module.
    m_mibNo = 1;

    String directory = FileName.getDirectory(options.m_inputFileName);
    File dir = new File(directory);

    options.dumpln("Compiling all MIB files inside directory " + FileName.getRelativePathToCwd(dir.getPath()));

    try {
      if (!dir.isDirectory()) {
        throw new AppException("Path " + directory + " is not a directory.");
      }
      String[] list = dir.list();
      if (list == null) {
        throw new AppException("Cannot enumerate files in directory " + directory);
      }

      // in this loop we will analyze dependencies between the files, 
      // and see which files we should compile.
      Vector vDep = new Vector();
      String name;
      for (int i = 0; i < list.length; i++) {
        name = list[i];
        File f = new File(dir, name);
        if (!f.isDirectory()) {
          options.dumpln((i + 1) + " (of " + list.length + "), scanning " + name);
          // Compiled outputs sitting beside their sources are skipped, but they still count in the
          // "of N" total shown above.
          if (name.endsWith(".bin"))
          {
            continue;
          }
          dep = MibAnalyzer.analyzeDependencies(directory + name);
          // A null result means analysis failed; the file is reported and left out of dependency
          // checking, so any module importing it will be rejected as importing a missing mib.
          if (dep != null)
          {
            vDep.addElement(dep);
          }
          else
          {
            options.dumpln();
            options.dumpln("  # Error: failed while analyzing dependencies");
            options.dumpln();
          }
        }
      }

      // prepare list of files to be compiled

      // maps each mib name to its first definition
      Hashtable mibNames = new Hashtable();
      // The returned vector lists modules with their imports ahead of them, and mibNames
      // afterwards maps each module name to its first definition.
      Vector vCompile = checkDependencies(vDep, mibNames, options.m_dump);

      // reset dependency records so we can use it for mib compilation
      Enumeration e = vCompile.elements();
      while (e.hasMoreElements()) {
        dep = (MibDep) e.nextElement();
        // The dependency check marked these records as compiled, so the state is cleared;
        // doCompile then sets compiled or cannot-compile from real compile results.
        dep.resetState();
      }

      // here we actually compile all mibs

      int total = vCompile.size();

      e = vCompile.elements();
      while (e.hasMoreElements()) {
        dep = (MibDep) e.nextElement();
        // Because of the ordering, every import of dep has already been compiled or marked failed
        // when it is reached here.
        doCompile(dep, mibNames, options.m_dump, total, options.m_generateClass, options.m_pedanticLevel);
      }

    } catch (AppException exc) {
      options.dumpln(exc.toString());
    }
    CompiledMibs.write(options.m_dump);
  }

//-----------------------------------------------------------------------------
  
  private static boolean firstError = true;

  /**
   * Returns the modules that can be compiled, in compile order. Two passes run: the first groups
   * records by module name, and the second walks the imports of each first definition depth-first.
   */
  private static Vector checkDependencies(Vector deps, Hashtable mibNames, PrintStream dump)
  {
    firstError = true;
    MibDep[] list = new MibDep[deps.size()];
    int num = 0;
    MibDep dep, dep2;
    String mibName;

    Enumeration e = deps.elements();
    while (e.hasMoreElements()) {
      dep = (MibDep) e.nextElement();
      mibName = dep.getMibName();
      dep2 = (MibDep) mibNames.get(mibName);
      if (dep2 != null) {
        // A later file defining the same module is attached to the first one and never compiled;
        // only the first file's definition takes part in the rest of the check.
        dep2.addToList(dep);
      } else {
        mibNames.put(mibName, dep);
        list[num++] = dep;
      }
    }

    // display information about duplicate MIBs
    Vector v;
    for (int i = 0; i < num; i++) {
      dep = list[i];
      if (dep.hasList()) {
        v = dep.getList();
        if (dump != null) {
          if (firstError) {
            dump.println();
            firstError = false;
          }
          // The count includes the first definition, so one attached duplicate prints "defined in
          // 2 files".
          dump.println("  # Error: module " + dep.getMibName() + " is defined in " + (v.size() + 1) + " files:");
          dump.println("           " + FileName.getRelativePathToCwd(dep.getFileName()));
          e = v.elements();
          while (e.hasMoreElements()) {
            dep2 = (MibDep) e.nextElement();
            dump.println("           " + FileName.getRelativePathToCwd(dep2.getFileName()));
          }
          dump.println("    only definition in " + FileName.getRelativePathToCwd(dep.getFileName()) + " is used");
          dump.println();
        }
      }
      // States are cleared so recursiveCheck starts with no record in progress, compiled or
      // rejected.
      dep.resetState();
    }

    // calculate recursively which mibs can be compiled and which mibs cannot

    v = new Vector();

    for (int i = 0; i < num; i++)
    {
      dep = list[i];
      // Records already reached through an earlier module's imports are skipped, so each module is
      // added to the result at most once.
      if (dep.isCompiled() || dep.cannotCompile())
      {
        continue;
      }
      recursiveCheck(dep, mibNames, v, dump);
    }

    return v;
  }

//-----------------------------------------------------------------------------
  
  private static boolean recursiveCheck(MibDep dep, Hashtable mibNames, Vector v, PrintStream dump)
  {
    if (dep.cannotCompile())
    {
      return false;
    }

    // Marking dep before visiting its imports lets a module met again on the current path be seen
    // as a cycle: if A imports B and B imports A, checking B finds A in progress.
    dep.setInProgress();

    MibDep dep2;
    String mib;
    boolean res;

    Enumeration e = dep.getImports().elements();
    while (e.hasMoreElements()) {
      mib = (String) e.nextElement();
      dep2 = (MibDep) mibNames.get(mib);
      if (dep2 == null) {
        // print message if we cannot import from unknown mib
        dep.setCannotCompile();
        if (dump != null) {
          if (firstError) {
            dump.println();
            firstError = false;
          }
          dump.println("  # Error: Cannot compile " + dep.getMibName() + " (" + FileName.getRelativePathToCwd(dep.getFileName()) + ")");
          dump.println("           " + dep.getMibName() + " imports from missing mib " + mib);
          dump.println();
        }
        return false;
      }

      // An import already accepted through another path needs no second visit.
      if (dep2.isCompiled())
      {
        continue;
      }

      if (dep2.isInProgress()) {
        // we are currently handling this mib 
        // which means we have a circular dependence between 2 mibs
        dep.setCannotCompile();
        if (dump != null) {
          if (firstError) {
            dump.println();
            firstError = false;
          }
          dump.println();
          dump.println("  # Error: Cannot compile " + dep.getMibName() + " (" + FileName.getRelativePathToCwd(dep.getFileName()) + ")");
          dump.println("           There is circular dependence between " + dep.getMibName() + " and " + mib);
          dump.println();
        }
        return false;
      }

      res = recursiveCheck(dep2, mibNames, v, dump);
      if (!res) {
        // mark this mib as one that cannot be compiled
        dep.setCannotCompile();
        if (dump != null) {
          if (firstError) {
            dump.println();
            firstError = false;
          }
          dump.println("  # Error: Cannot compile " + dep.getMibName() + " (" + FileName.getRelativePathToCwd(dep.getFileName()) + ")");
          dump.println("           " + dep.getMibName() + " imports from mib " + mib + " which can not be compiled");
          dump.println();
        }
        return false;
      }
    }
    dep.setCompiled();
    v.addElement(dep);
    return true;
  }

//-----------------------------------------------------------------------------
  
  private static boolean doCompile(MibDep dep, Hashtable mibNames, PrintStream dump, int total, boolean bGenClass, int pedantic)
  {
    if (dump != null) {
      // display a message before compilation
      dump.print("" + (m_mibNo++) + " (of " + total + ") ");
      dump.print("Compiling " + dep.getMibName() + " (" + FileName.getRelativePathToCwd(dep.getFileName()) + ")");
      dump.println();
    }

    // to avoid wasting time, check if some of the dependant mibs failed to compile
    MibDep dep2;
    Enumeration e = dep.getImports().elements();
    while (e.hasMoreElements()) {
      dep2 = (MibDep) mibNames.get((String) e.nextElement());
      // An import that failed earlier in this run makes compiling dep pointless, so dep is marked
      // failed without calling the compiler, and modules importing dep fail the same way.
      if (dep2.cannotCompile()) {
        if (dump != null) {
          dump.println("  # Error: " + dep.getMibName() + " imports from " + dep2.getMibName() + " which failed to compile previously.");
        }
        dep.setCannotCompile();
        return false;
      }
    }
    // Each compiled file goes next to its source with ".bin" appended to the full file name.
    String outFile = dep.getFileName() + ".bin";
    CompileError err = MibCompiler.compileMib(dep.getFileName(), outFile, null, null, pedantic);
    if (err != null) {
      if (dump != null) {
        err.write(dump);
      }
      // remove output file if errors were returned
      File out = new File(FileName.getAbsolutePath(outFile));
      out.delete();
      out = null;
      dep.setCannotCompile();
    } else {
      if (dump != null) {
        dump.println("  " + dep.getMibName() + " compiled OK");
      }
      dep.setCompiled();
      if (bGenClass) {
        // generate a class in the same package that will parse this mib
        generateClass(outFile, dump);
      }
    }

    return dep.isCompiled();
  }

//-----------------------------------------------------------------------------
  
  private static String spaces(int n)
  {
    // n must not be negative, since StringBuffer rejects a negative capacity; for n of 3 the loop
    // appends three spaces.
    StringBuffer sb = new StringBuffer(n);

    while (n-- > 0) {
      sb.append(" ");
    }

    return sb.toString();
  }

//-----------------------------------------------------------------------------
  
  private static void generateClass(String fileName, PrintStream dump)
  {
    // Failures are reported to dump when one is given and otherwise dropped, so class generation
    // never stops compilation.
    try {
      throwingGenerateClass(fileName);
    } catch (Exception exc) {
      if (dump != null) {
        dump.println(exc.toString());
      }
    }
  }

//-----------------------------------------------------------------------------
  
  private static final int BUF_LEN = 16384;

  private static void throwingGenerateClass(String fileName) throws IOException, AppException
  {
    // The compiled file is opened only to read its module name, which names the generated class,
    // and is closed before its raw bytes are read again below.
    MibFile mib = new MibFile();
    mib.open(fileName);

    String mibName = mib.getMibName().trim();
    mib.close();
    mib = null;

    MibClassWriter writer = new MibClassWriter(mibName);

    BufferedInputStream is = null;

    try {
      is = new BufferedInputStream(new FileInputStream(FileName.getAbsolutePath(fileName)));
      int len;
      byte[] buffer = new byte[BUF_LEN];

      while (true) {
        len = is.read(buffer, 0, BUF_LEN);
        // A read count of zero or less ends the copy; read returns -1 at end of file.
        if (len <= 0) {
          break;
        }
        writer.write(buffer, 0, len);
      }

    } catch (IOException exc) {
      throw exc;
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception exc1) {
        }
        is = null;
      }
    }

    // The writer is closed only after every chunk has been written.
    writer.close();
  }

//-----------------------------------------------------------------------------
  
  private static void printCopyrightMessage(PrintStream out)
  {
    // A null stream means no output is wanted, so nothing is printed.
    if (out == null) {
      return;
    }
    out.println();
    out.println(Version.getVersion());
    out.println();
  }

//-----------------------------------------------------------------------------
  
  public static String setExtension(String fileName, String ext)
  {
    // Replaces everything after the last dot of the file name with ext, or appends it when there
    // is no dot: "dir/IF-MIB.txt" with "bin" gives "dir" + separator + "IF-MIB.bin", and "a.b.c"
    // gives "a.b.bin".
    File mibFile = new File(fileName);
    String path = mibFile.getParent();
    String name = mibFile.getName();
    int pos = name.lastIndexOf('.');
    if (pos != -1) {
      name = name.substring(0, pos);
    }

    String newName = name + "." + ext;
    mibFile = null;

    // A bare name has no parent, so no separator is prefixed.
    if (path == null) {
      return newName;
    } else {
      return path + File.separator + newName;
    }
  }

//-----------------------------------------------------------------------------
  
  public static void credits()
  {
    CompileOptions.credits();
  }

//-----------------------------------------------------------------------------
  
  public static CompileError compile(String inputFileName, String outputFileName, String compiledMibsFile, String description, PrintStream dump, PrintStream check)
  {
    // Options not set here keep CompileOptions defaults, such as the class generation and
    // complexity flags.
    CompileOptions options = new CompileOptions();

    options.m_inputFileName = inputFileName;
    options.m_outputFileName = outputFileName;
    options.m_configFileName = compiledMibsFile;
    options.m_description = description;
    options.m_dump = dump;
    options.m_check = check;

    return compile(options);
  }

//-----------------------------------------------------------------------------
  
  public static void compileAll(String inputDirectory, String compiledMibsFile, PrintStream dump, PrintStream check)
  {
    CompileOptions options = new CompileOptions();

    options.m_inputFileName = inputDirectory;

    // A null registry file name falls back to "mibs.txt".
    if (compiledMibsFile == null) {
      options.m_configFileName = "mibs.txt";
    } else {
      options.m_configFileName = compiledMibsFile;
    }

    options.m_dump = dump;
    options.m_check = check;

    compileAll(options);
  }

//-----------------------------------------------------------------------------
  
}
