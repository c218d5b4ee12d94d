/*
 * Renders an HtmlTree to a string for a series of request parameters and checks the HTML. Nodes
 * start closed, and tree_id with tree_ac opens, selects or closes one of them. The open state
 * carries from one render to the next because the same tree object is reused. The second test
 * checks that ids keep a child apart from a sibling whose name equals the parent's and child's
 * names joined.
 */
package com.seltevia.HtmlTree;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;

import org.junit.Test;

public class HtmlTreeTest
{
	// hex codes of the node names, the tree's ids; a child's follows its parent's after '_'
	static final String HOSTS = "486f737473";
	static final String ROUTER = HOSTS + "_726f75746572";

	/**
	 * Builds the parameters for one tree action; a null id sets no action, which renders the tree
	 * as it stands.
	 */
	static Properties action(String id, String ac)
	{
		Properties p = new Properties();
		if (id != null)
		{
			p.setProperty("tree_id", id);
			p.setProperty("tree_ac", ac);
		}
		return p;
	}

	private static String render(HtmlTree tree, Properties params) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		tree.renderHtml(new PrintStream(buf, true), params);
		return buf.toString();
	}

	@Test
	public void opensAndClosesByTreeIdAndAction() throws IOException
	{
		// A folder node with two leaves; the & in the second name must come out escaped as &amp;.
		final HtmlTreeNode hosts = new HtmlTreeNode("Hosts", Arrays.asList(new Object[] {
			new HtmlTreeNode("router", "host.jsp?h=1"), new HtmlTreeNode("switch & hub", "host.jsp?h=2") }));
		HtmlTreeRootNode root = new HtmlTreeRootNode() {
			public Iterator getHtmlTreeNodeChildren()
			{
				return Arrays.asList(new Object[] { hosts, new HtmlTreeNode("Graphs", "graphs.jsp") }).iterator();
			}
		};
		HtmlTree tree = new HtmlTree(root, "main", "tree.jsp", null);
		// Where a node URL already has a query, this one is appended after it; for example,
		// host.jsp?h=1 becomes host.jsp?h=1&amp;user=admin.
		tree.setParams("?user=admin");

		String closed = render(tree, action(null, null));
		assertTrue(closed, closed.contains("<a href=\"tree.jsp?user=admin&amp;tree_ac=o&amp;tree_id=" + HOSTS
			+ "#" + HOSTS + "\" target=\"_self\"><img src='img/ic.gif' border='0'></a>"));
		assertTrue(closed, closed.contains("href=\"graphs.jsp?user=admin\" target=\"main\">Graphs</a>"));
		assertFalse(closed, closed.contains("router"));

		String open = render(tree, action(HOSTS, "o"));
		assertTrue(open, open.contains("img/ioc.gif"));
		assertTrue(open, open.contains("tree_ac=c&amp;tree_id=" + HOSTS));
		assertTrue(open, open.contains("href=\"host.jsp?h=1&amp;user=admin\" target=\"main\">router</a>"));
		assertTrue(open, open.contains(">switch &amp; hub</a>"));

		// Selecting the child router marks it bold, and its folder stays open.
		String selected = render(tree, action(ROUTER, "s"));
		assertTrue(selected, selected.contains("img/io.gif"));
		assertTrue(selected, selected.contains("<strong>router</strong>"));

		String closedAgain = render(tree, action(HOSTS, "c"));
		assertTrue(closedAgain, closedAgain.contains("img/icc.gif"));
		assertFalse(closedAgain, closedAgain.contains("router"));
	}

	@Test
	public void childAndSiblingWithTheSameJoinedNameHaveTheirOwnIds() throws IOException
	{
		final HtmlTreeNode a = new HtmlTreeNode("a", Arrays.asList(new Object[] { new HtmlTreeNode("b", "b.jsp") }));
		HtmlTreeRootNode root = new HtmlTreeRootNode() {
			public Iterator getHtmlTreeNodeChildren()
			{
				return Arrays.asList(new Object[] { a, new HtmlTreeNode("ab", "ab.jsp") }).iterator();
			}
		};
		HtmlTree tree = new HtmlTree(root, "main", "tree.jsp?", null);
		// Opens a first, so its child b is rendered and could wrongly match the selection of ab.
		render(tree, action("61", "o"));
		// selecting "ab" (its id is "6162") leaves the child "b" of "a" unselected
		String selected = render(tree, action("6162", "s"));
		assertTrue(selected, selected.contains("<strong>ab</strong>"));
		assertFalse(selected, selected.contains("<strong>b</strong>"));
	}
}
