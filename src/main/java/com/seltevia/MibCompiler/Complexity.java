/*
 * Walks every root node of a MibFile recursively, counting non-leaf nodes, tables, variables,
 * settable variables and indexes, optionally tracing the tree with indentation to a stream.
 * compute clears earlier counts, fills them, and then derives a weighted score, so printResult
 * shows meaningful numbers only after compute has run.
 */
package com.seltevia.MibCompiler;

import com.seltevia.General.AppException;
import com.seltevia.MibAccess.MibFile;
import com.seltevia.MibAccess.MibNode;
import com.seltevia.MibAccess.MibObject;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

// computes relative complexity of a mib file
class Complexity
{
	private String m_name = "";
	private int m_nodes = 0;				// nodes count without leaf
	private int m_vars = 0;					// variables overall
	private int m_settableVars = 0;			// settable variables
	private int m_tables = 0;				// tables
	private int m_indexes = 0;				// indexes in them
	private int m_complexity = 0;
	/**
	 * When null, the print helpers below write nothing, so tracing is optional.
	 */
	private PrintStream m_ps = null;			// print out of the process

	private void reset() {
		m_name = "";
		m_nodes = 0;
		m_vars = 0;
		m_settableVars = 0;
		m_tables = 0;
		m_indexes = 0;
		m_complexity = 0;
		m_ps = null;
	}

	private void print(String s) {
		if ((m_ps != null) && (s != null)) {
			m_ps.print(s);
		}
	}

	private void println(String s) {
		if ((m_ps != null) && (s != null)) {
			m_ps.println(s);
		}
	}

	private void println() {
		println("");
	}

	/**
	 * Builds a string of no blanks; zero or a negative count gives an empty string.
	 */
	private String spaces(int no) {
		StringBuffer sb = new StringBuffer(no);
		for (; no-- > 0;) {
			sb.append(' ');
		}
		return sb.toString();
	}

	public void printResult(PrintStream ps) {
		if (ps == null) return;
		ps.println("Relative complexity of mib " + m_name);
		ps.println();
		ps.println("  Tables [total/total indexes]    : " + m_tables + "/" + m_indexes);
		ps.println("  Total variables [total/settable]: " + m_vars + "/" + m_settableVars);
		ps.println("  Non-leaf nodes                  : " + m_nodes);
		ps.println();
		ps.println("  Relative complexity             : " + m_complexity);
		ps.println();
	}

	// computes all the stuff
	public void compute(MibFile mf, PrintStream ps)
		throws AppException
	{
		reset();
		if (mf == null) throw new AppException("Complexity.compute: missing mib parameter");
		// Set after reset, which clears the stream too, so only this call's stream receives the
		// trace.
		m_ps = ps;
		m_name = mf.getMibName();
		println("Computing relative complexity of MIB " + m_name);
		// for each root start the algorhitm
		for (Enumeration ens = mf.getRootNodeNames(); ens.hasMoreElements();) {
			// Roots start indented by 2 and every level below adds 2 more.
			recCompute(mf.getObject((String)ens.nextElement()), mf, 2);
		}
		// Settable variables and indexes weigh 2 and tables 5; for 10 nodes, 20 variables, 4
		// settable, 2 tables and 3 indexes the score is 10 + 20 + 8 + 10 + 6 = 54.
		m_complexity = m_nodes + m_vars + 2 * m_settableVars + 5 * m_tables + 2 * m_indexes;
	}

	private void recCompute(MibNode mn, MibFile mf, int spaces)
		throws AppException
	{
		if (mn instanceof MibObject) {
			// leaf
			MibObject mo = (MibObject)mn;
			// A table counts only as a table, not as a variable, and its settability and indexes
			// are not examined here.
			if (mo.isTable()) {
				// table
				println(spaces(spaces + 1) +
						"TABLE " + mo.getName());
				m_tables++;
			} else {
				// just variable
				println(spaces(spaces + 1) +
						"VARIABLE " + mo.getName());
				m_vars++;
				if (mo.isSettable()) {
					m_settableVars++;
				}
				// hasIndexes may be true while getIndexes returns null, in which case nothing is
				// added.
				if (mo.hasIndexes()) {
					Vector indexes = mo.getIndexes();
					if (indexes != null) {
						println(spaces(spaces + 3) +
								"INDEXES: " + indexes.size());
						m_indexes += indexes.size();
					}
				}
			}
		} else {
			m_nodes++;
			println(spaces(spaces) +
					"." + mn.getName());
		}
		// recurse into the child nodes
		Vector children = mf.getChildNodes(mn.getName());
		if (children == null) return;
		for (Enumeration ens = children.elements(); ens.hasMoreElements();) {
			recCompute((MibNode)ens.nextElement(), mf, spaces + 2);
		}
	}
}
