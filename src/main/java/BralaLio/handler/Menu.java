package BralaLio.handler;

import com.seltevia.General.FileName;
import com.seltevia.General.Tools;
import com.seltevia.Http2.HttpParams;
import com.seltevia.HtmlTree.HtmlTree;
import com.seltevia.HtmlTree.HtmlTreeNode;
import com.seltevia.HtmlTree.HtmlTreeRootNode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * The program's navigation tree. initialize() reads its definition, menu.cfg in the working
 * directory: one node per line, "name = URL" (a node without URL only groups others), each
 * node's children indented deeper below it; '#' starts a comment line. The Menu page's template
 * renders the tree with the macro BralaLio.handler.Menu.tree(), its links opening in the frame
 * "main"; each session keeps its own open and selected nodes.
 */
public class Menu extends HtmlHandler
{
	private static final String DEFINITION = "menu.cfg";
	
	private static Vector m_nodes = new Vector ();
	
	private static HtmlTreeRootNode m_root = new HtmlTreeRootNode ()
	{
		public Iterator getHtmlTreeNodeChildren ()
		{ return m_nodes.iterator (); }
	};
	
	public static void initialize () throws IOException
	{
		Vector lines = new Vector ();
		BufferedReader in = null;
		try
		{
			in = new BufferedReader (new FileReader (FileName.getAbsoluteFile (DEFINITION)));
			for (String line = in.readLine (); line != null; line = in.readLine ())
				if (line.trim ().length () > 0 && !line.trim ().startsWith ("#"))
					lines.addElement (line);
		}
		catch (IOException e)
		{
			throw new IOException ("Cannot read the menu definition " + DEFINITION + ": " + e.getMessage ());
		}
		finally
		{
			Tools.closeStream (in);
		}
		m_nodes = nodes (lines, 0, lines.size ());
	}
	
	// The nodes of lines [from, to): each line with the nodes of the deeper indented lines after it.
	private static Vector nodes (Vector lines, int from, int to)
	{
		Vector v = new Vector ();
		for (int i = from, j; i < to; i = j)
		{
			String line = (String)lines.elementAt (i);
			for (j = i + 1; j < to && indent ((String)lines.elementAt (j)) > indent (line); j++)
				;
			int eq = line.indexOf ('=');
			String name = (eq < 0 ? line : line.substring (0, eq)).trim ();
			String url = eq < 0 ? null : line.substring (eq + 1).trim ();
			v.addElement (new HtmlTreeNode (name, url, j > i + 1 ? nodes (lines, i + 1, j) : null));
		}
		return v;
	}
	
	private static int indent (String line)
	{
		int i = 0;
		while (Character.isWhitespace (line.charAt (i)))
			i++;
		return i;
	}
	
	public Menu ()
	{
		super ("handler/Menu.html");
	}
	
	// Macro: renders the tree; the links carry the session id.
	public void tree (Vector args, HttpParams params) throws IOException
	{
		if (m_expired)
			return;
		HtmlTree tree = null;
		if (params.session () != null)
			tree = (HtmlTree)params.session ().getObject ("BralaLio.handler.Menu.tree");
		if (tree == null)
		{
			tree = new HtmlTree (m_root, "main", "BralaLio.handler.Menu.class?", null);
			if (params.session () != null)
			{
				tree.setParams (params.session ().getAsid ());
				params.session ().putObject ("BralaLio.handler.Menu.tree", tree);
			}
		}
		tree.renderHtml (params.ps (), params.getParams ());
	}
}
