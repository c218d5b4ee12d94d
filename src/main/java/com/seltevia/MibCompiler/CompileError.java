/*
 * Holds one compile error message with an optional file, line and position, and prints it in one
 * of three layouts chosen by how much location is known.
 */
package com.seltevia.MibCompiler;

import com.seltevia.General.FileName;

import java.io.PrintStream;

public class CompileError
{
	public void write(PrintStream ps) {
		if (file == null) {
			// general error, no file nor location
			ps.println();
			ps.println("# Error: " + error);
			ps.println();
		} else if (line == 0) {
			// location not present, just file
			ps.println();
			ps.println("# File : " + file);
			ps.println("# Error: " + error);
			ps.println();
		} else {
			// the most verbose alernative
			ps.println();
			ps.println("# Line : " + line + ", Position: " + position + ", File " + file);
			ps.println("# Error: " + error);
			ps.println();
		}
		ps.println("Error encountered during compilation.");
	}

	String error = null;
	long line = 0;
	int position = 0;
	String file = null;

	CompileError(String err) {
		error = err;
	}
	CompileError(String err, String f) {
		error = err;
		// The path is stored relative to the current working directory, so printed locations stay
		// short.
		file = FileName.getRelativePathToCwd(f);
	}
	CompileError(String err, long l, int p, String f) {
		error = err;
		line = l;
		position = p;
		file = FileName.getRelativePathToCwd(f);
	}
}
