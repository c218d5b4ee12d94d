package com.seltevia.Http2.jsp;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;

/**

<p>
<code>JSPScript</code> class represents a script block in the JSP
page, an object which is translated to the JSP script section in the
Java servlet.  Script blocks in a JSP page are placed within the 
delimeters <code>&lt;%</code> and <code>%&gt;</code>.  Everything 
between these markers represents a block of Java code, which is
copied unchanged into the generated servlet.
</p>

<p>
Script objects are not associated with any attributes.
</p>

*/

public class JSPScript extends JSPLines
{
   /**
   Translates a LineReader input into a <code>JSPScript</code>
   object or returns <code>null</code> if line at the current
   position is not a script block.  Parses the input lines to 
   copy all lines up to the closing tag <code>%&gt;</code>.
   */
	public static JSPObject translate (LineReader is) 
		throws IOException
	{
		// Read one line and check what it looks like
		//
		String line = is.getLine();

		// Check if the tag appears at the beginning of the line
		//
		if (!line.startsWith("<%")) 
		{
			// Pushing the line back leaves the reader where it started, so another translator can
			// try the same line.
			is.ungetLine(line);
			return null;
		}

		// Tags <%!  <%=  <%@ are handled elsewhere, so a line
		// starting with any of them is not a script block.
		//
		if (line.startsWith("<%!") ||
			 line.startsWith("<%=") ||
			 line.startsWith("<%@"))
		{
			// These tags also begin with "<%", so they must be rejected here even though the
			// broader check above passed.
			is.ungetLine(line);
			return null;
		}

		// Copy the script from the original line
		//
		line = line.substring(2);

		// Now copy the script body until we find the end marker %>
		//
		JSPScript script = new JSPScript();
		// The first pass scans the text after "<%", so "<% x(); %>" on one line yields the single
		// script line " x(); ".
		do
		{
			//
			// Check for the end of script marker
			//
			int endOfScriptTag = line.indexOf("%>");
			// Only the first "%>" closes the script; any later "%>" in the pushed-back rest is
			// parsed as ordinary input.
			if (endOfScriptTag != -1)
			{
				//
				// We found the end of script tag.  We should 
				// copy everything to the tag.
				//
				script.addLine(line.substring(0, endOfScriptTag));

				//
				// Push back everything beyond the tag to the
				// LineReader for this text to be treated as a
				// normal input.
				//
				if (endOfScriptTag + 2 < line.length())
				{
					// Anything beyond the tag goes back to
					// normal input for parsing.
					//
					is.ungetLine(line.substring(endOfScriptTag+2));
				}
				else
				{
					//
					// Special case, script tag is at the end
					// of line.  Add a new empty line to
					// compensate for the tag that was processed.  
					//
					script.addLine();
				}
				return script;
			}

			// Copy the entire line
			//
			script.addLine(line);
			// A null line ends the loop, which means end of input was reached while the tag was
			// still open.
			line = is.getLine();
		}
		while (line != null);

		// This is an error, the script did not get closed
		//
		throw new IOException("JSPScript: the script tag <% not closed");
	}

	/**

	Generates the Java code for this JSP page script to the
	output writer <code>ps</code>, assuming we are at position
	<code>nestLevel</code> in source code.
	<pre>
	*/

	public void generateJava (
		      int         nestLevel,
			   PrintWriter ps)
	{
		// Copy the script section
		//
		LinkedList elements = getLines();
		if (elements == null || elements.size() == 0)
			return;

		// Simply copy all elements
		//
		Iterator iter = elements.iterator();
		// The last line gets no line break, so following output continues on it; when "%>" ended
		// its line, translate added an empty last line so the real last line still ends with a
		// break.
		while (iter.hasNext())
		{
			// Get next line
			//
			String line = (String) iter.next();

			// Copy the line, the last one without a line break
			//
			if (iter.hasNext())
				ps.println(line);
			else
				ps.print(line);
		}
	}
}
