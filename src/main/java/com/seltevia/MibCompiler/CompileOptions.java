package com.seltevia.MibCompiler;

import com.seltevia.General.AppException;
import com.seltevia.General.Cwd;
import com.seltevia.General.ParamParser;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class CompileOptions
{
	public static void credits() {
		System.out.println();
		System.out.println(Version.getVersion());
		System.out.println();
	}

	public void help() {
		System.out.println("PARAMETERS: < file or directory> [ -o <output file> ] [ -d [ <dump file>]] [-c <config file>] [-l] [-s] [-dir <working directory>] [-p]");
		System.out.println("            or -h");
		System.out.println();
		System.out.println("            <mib file> ............ input mib file");
		System.out.println("            -a .................... compiles all files inside the directory");
		System.out.println("            <output file> ......... output binary file");
		System.out.println("            -d [ <dump file> ] .... dump requested, optionaly to the file");
		System.out.println("                                    and dumps it to the file");
		System.out.println("            -c <config file> ...... configuration file, default is mibs.txt");
		System.out.println("            -l .................... generate MIB as a java class file");
		System.out.println("            -s .................... computes complexity for each mib");
		System.out.println("            -dir [ <working dir> ]. working directory for compilation");
		System.out.println("            -p .................... be more pedantic");
		System.out.println("            -h .................... prints this information");
		System.out.println();
	}

	/**
	 * Always returns false, so callers can write "return error(...)". It blocks until Enter is
	 * pressed.
	 */
	public boolean error(String msg)
	{
		System.out.println(msg);
		System.out.println();
		help();
		cont();
		return false;
	}

	/**
	 * Waits for one line on standard input. Any read failure is ignored.
	 */
	public static void cont()
	{
		System.out.println("Press enter to continue ...");
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		try {
			br.readLine();
		} catch (Exception ex) {}
	}

	public String m_inputFileName = null;			// file if file not directory
	public String m_outputFileName = null;			// output file name
	public String m_configFileName = null;			// config file name
	public PrintStream m_dump = null;						// dump stream if requested
	private boolean m_closeDump = false;	// whether m_dump must be closed
	public PrintStream m_check = null;					// dump of the consistency check
	private boolean m_closeCheck = false;	// whether m_check must be closed
	public boolean m_compileAll = false;			// compile all directory
	public boolean m_generateClass = false;			// whether to output also the MIB be a class file
	public boolean m_complexity = false;			// complexity computation requested
	public String m_description = null;				// description
	public int m_pedanticLevel = 0;					// level of pedantism

	public CompileOptions()
	{
		reset();
	}

	/**
	 * Calls reset so that dump or check files opened here get closed.
	 */
	protected void finalize()
		throws Throwable
	{
		super.finalize();
		reset();
	}

	/**
	 * Closes only streams this object opened, as marked by m_closeDump and m_closeCheck.
	 * System.out is never closed.
	 */
	public void reset()
	{
		m_inputFileName = null;
		m_outputFileName = null;
		m_configFileName = "mibs.txt";
		if ((m_dump != null) && m_closeDump) { m_dump.close(); m_dump = null; }
		m_closeDump = false;
		if ((m_check != null) && m_closeCheck) { m_check.close(); m_check = null; }
		m_closeCheck = false;
		m_compileAll = false;
		m_description = null;
		m_generateClass = false;
		m_complexity = false;
		m_pedanticLevel = 0;
	}

	public boolean parseOptions(String[] params)
	{
		try {
			return throwingParseOptions(params);
		} catch (AppException ex) {
			return error(ex.toString());
		}
	}

	/**
	 * Returns false when only help was shown (no arguments or -h), and true when the options are
	 * ready. Bad input throws. The reset clears values left over from an earlier call.
	 */
	public boolean throwingParseOptions(String[] params)
		throws AppException
	{
		reset();
		if (params.length == 0) {
			credits();
			help();
			cont();
			return false;
		}
		boolean reqDump = false;		// dump screen  was requested explicitly
		String dumpFN = null;	// dump file name, if -d was used
		boolean reqCheck = false;		// -x was used
		String checkFN = null;	// check file name, if -x was used
		boolean reqConfig = false;	// configuration requested, default assumed
		ParamParser pp = new ParamParser(params);
		while (pp.hasMoreParams()) {
			String p = pp.nextParam();
			// Options match regardless of case. The input file name below keeps its original case
			// from p.
			String lcp = p.toLowerCase();
			if (lcp.equals("-h")) {
				// help requested
				help();
				cont();
				return false;
			} else if (lcp.equals("-a")) {
				m_compileAll = true;		// compile whole directory
			} else if (lcp.equals("-s")) {
				m_complexity = true;		// compute relative complexity
			} else if (lcp.equals("-l")) {
				m_generateClass = true;		// generate class file
			} else if (lcp.equals("-o")) {
				// output file required
				String tmp = pp.nextParam();
				// A following word starting with '-' counts as a missing value, so file names
				// beginning with '-' cannot be given.
				if ((tmp == null) || tmp.startsWith("-")) {
					throw new AppException("Output file name expected, got: " + tmp);
				}
				if (m_outputFileName != null) {
					throw new AppException("Output file already specified.");
				}
				m_outputFileName = tmp;
			} else if (lcp.equals("-d")) {
				reqDump = true;
				// if the dump file name follows, it gets dumped to the file
				String tmp = pp.nextParam();
				if ((tmp == null) || tmp.startsWith("-")) {
					// The value is optional. A missing or option-like next word is pushed back so
					// the loop handles it as an option.
					pp.ungetParam(tmp);
				} else {
					// Repeating -d without a name is allowed. A second file name is rejected.
					if (dumpFN != null) {
						throw new AppException("Dump file already specified.");
					}
					dumpFN = tmp;
				}
			} else if (lcp.equals("-x")) {
				reqCheck = true;
				// if the check file name follows, it gets dumped also there
				String tmp = pp.nextParam();
				if ((tmp == null) || tmp.startsWith("-")) {
					pp.ungetParam(tmp);
				} else {
					if (checkFN != null) {
						throw new AppException("Check file already specified.");
					}
					checkFN = tmp;
				}
			} else if (lcp.equals("-c")) {
				// configuration file name specified
				if (reqConfig) {
					throw new AppException("Configuration file already specified.");
				}
				reqConfig = true;
				String tmp = pp.nextParam();
				if ((tmp == null) || tmp.startsWith("-")) {
					throw new AppException("Configuration (mibs.txt) file name expected, got: " + tmp);
				}
				m_configFileName = tmp;
			} else if (lcp.equals("-dir")) {
				// starting directory
				String tmp = pp.nextParam();
				if ((tmp == null) || tmp.startsWith("-")) {
					pp.ungetParam(tmp);
					// -dir without a value uses the directory the JVM was started in.
					Cwd.set(System.getProperty("user.dir"));
				} else {
					Cwd.set(tmp);
				}
			} else if (lcp.equals("-p")) {
				// make compiler more pedant
				m_pedanticLevel = 1;
			} else if (lcp.charAt(0) == '-') {
				// unknown option
				throw new AppException("Unknown parameter " + lcp + " .");
			} else {
				// this one must be the input mib file
				if (m_inputFileName != null) {
					throw new AppException("Input MIB file already specified.");
				}
				m_inputFileName = p;
			}
		}
		// test if all parameters have been set
		// configuration file is optional
		if (m_inputFileName == null) {
			if (!m_compileAll) {
				throw new AppException("Input mib file missing.");
			}
			// With -a and no input name, the current directory is compiled.
			m_inputFileName = ".";
		}
		if (m_configFileName == null) {
			if (reqConfig) {
				throw new AppException("Missing configuration file name.");
			}
			m_configFileName = "mibs.txt";
		}
		// open files
		if (dumpFN != null) {
			// the output must go with the file
			try {
				// Autoflush is on, so dump lines appear as they are printed. m_closeDump makes
				// reset close this file.
				m_dump = new PrintStream(new BufferedOutputStream(new FileOutputStream(dumpFN)), true);
			} catch (Exception ex) {
				throw new AppException("Cannot create dump file " + dumpFN + ".");
			}
			m_closeDump = true;
		} else if (reqDump) {
			// -d without a file name dumps to the console, which must not be closed.
			m_dump = System.out;
			m_closeDump = false;
		}
		if (reqCheck) {
			if (checkFN != null) {
				// the output must go with the file
				try {
					m_check = new PrintStream(new BufferedOutputStream(new FileOutputStream(checkFN)), true);
				} catch (Exception ex) {
					throw new AppException("Cannot create check file " + checkFN + ".");
				}
				m_closeCheck = true;
			} else if (reqCheck) {
				m_check = System.out;
				m_closeCheck = false;
			}
		}
		return true;
	}

	/**
	 * Does nothing when no dump was requested.
	 */
	public void dumpln(String s) {
		if (m_dump != null) {
			m_dump.println(s);
		}
	}

	public void dumpln() {
		dumpln("");
	}

	/**
	 * Reports only whether the dump and check streams are set, not where they go.
	 */
	public void dump(PrintStream ps) {
		if (ps == null) {
			return;
		}
		ps.println("Input File:  " + m_inputFileName);
		ps.println("Output File: " + m_outputFileName);
		ps.println("Description: " + m_description);
		ps.println("mibs.txt:    " + m_configFileName);
		if (m_dump != null) {
			ps.println("Dump file:   set");
		} else {
			ps.println("Dump file:   not set");
		}
		if (m_check != null) {
			ps.println("Check file:  set");
		} else {
			ps.println("Check file:  not set");
		}
		if (m_compileAll) {
			ps.println("Compile all requested");
		}
		if (m_generateClass) {
			ps.println("Generate class requested");
		}
		if (m_complexity) {
			ps.println("Complexity computation requested");
		}
	}
}
