package com.seltevia.General;

import java.io.File;
import java.io.FilenameFilter;

// can be used to apply filtering to list of files
// Example of usage:
//
//    WildcardFilter filter = new WildcardFilter("tmp", ".txt");
//	  String files[] = directory.list(filter);
//
public class WildcardFilter implements FilenameFilter {

	// parameters to match the candidate file name
	// default values match anything
	protected String m_start = "";
	protected String m_extension = "";
			
	//--------------------

	// If start is null, then no check will be performed on file name
	// If extension is null, then no check will be performed on extension
	// Otherwise the specified parameters will be used for matching 
	// (note: extension leading "." is always used, and is added if not specified)
	//
	public WildcardFilter(String start, String extension) {
		// A null start leaves m_start empty, which accept treats as match-anything. Both values
		// are lowercased and trimmed, so matching is case-insensitive.
		if ( start != null ) {
			m_start = start.toLowerCase().trim();
		}
		if ( extension != null ) {
			m_extension = extension.toLowerCase().trim();
			// "txt" becomes ".txt". An empty extension becomes "." and then only matches names
			// ending in a dot.
			if ( !m_extension.startsWith(".") ) {
				m_extension = "." + m_extension;
			}
		}
	}
	

	/**
	 * Method to check if the file name  matches the specified parameters.
	 * 
	 * @param dir	directory in which this file is located
	 * @param name	name of file to check
	 * @return true if file is accepted
	 */
	@Override
    public boolean accept(File dir, String name) {
		// The candidate name is lowercased but not trimmed.
		if ( m_start.length() > 0 && !name.toLowerCase().startsWith(m_start) ) {
			return false;
		}
		if ( m_extension.length() > 0 && !name.toLowerCase().endsWith(m_extension) ) {
			return false;
		}
		return true;
	}
	
}
